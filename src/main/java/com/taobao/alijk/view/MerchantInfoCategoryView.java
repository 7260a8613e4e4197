/*
 * Shows a category header with a title, an on/off switch and an optional labelled button, and
 * shows or hides a group of connected rows when the switch flips. Rows are added through connect,
 * which also reveals the switch. setOnCheckedChangeListener must be called for switch changes to
 * reach those rows; createView always calls it, even with a null callback. showCheck then decides
 * whether the switch and the header itself stay visible.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;

import java.util.LinkedList;
import java.util.List;

public class MerchantInfoCategoryView extends RelativeLayout implements CategoryViewConnector{

	public static interface OnCheckedChangeListener{
		void onCheckedChanged(boolean isChecked);
	}

	/**创建类目视图，并设置开关变化的监听
	 * @param context
	 * @param title
	 * @param onCheckedChangeListener
	 * @return
	 */
	public static MerchantInfoCategoryView createView(Context context, String title, OnCheckedChangeListener onCheckedChangeListener){
		MerchantInfoCategoryView view = new MerchantInfoCategoryView(context);
		view.setTitle(title);
		view.setOnCheckedChangeListener(onCheckedChangeListener);
		return view;
	}

	/**创建类目视图
	 * @param context
	 * @param title
	 * @return
	 */
	public static MerchantInfoCategoryView createView(Context context, String title){
		return createView(context, title, null);
	}

	private TextView titleTextView;
	private Switch switchView;
	private List<View> views;
	private BorderTextView categoryButton;

	public MerchantInfoCategoryView(Context context) {
		super(context);
		initView();
	}
	public MerchantInfoCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public MerchantInfoCategoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public void initView(){
		inflate(getContext(), R.layout.alijk_b2b_settle_category_view, this);
		titleTextView = findViewById(R.id.alijk_b2b_category_title);
		switchView = findViewById(R.id.alijk_b2b_category_switch);
		categoryButton = findViewById(R.id.alijk_b2b_category_button);
	}

	/**
	 * Replaces any earlier switch listener. On each change, every connected row becomes VISIBLE
	 * when the switch is on and GONE when it is off, and then the state goes to the optional
	 * callback. Rows connected after the last change keep their own visibility until the next
	 * toggle.
	 */
	public void setOnCheckedChangeListener(final OnCheckedChangeListener onCheckedChangeListener){
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(views != null){
					for(View view : views){
						view.setVisibility(isChecked ? VISIBLE : GONE);
					}
				}
				if(onCheckedChangeListener != null){
					onCheckedChangeListener.onCheckedChanged(isChecked);
				}
			}
		});
	}

	public void setChecked(boolean checked){
		if(switchView != null){
			switchView.setChecked(checked);
		}
	}

	/**
	 * Returns false whenever the switch is hidden, even if it is on, so a category whose switch is
	 * not shown counts as unchecked.
	 */
	public boolean isChecked(){
		return switchView != null && switchView.getVisibility() == VISIBLE ? switchView.isChecked() : false;
	}

	/**
	 * With no connected rows, the switch is hidden and the header's own visibility is left as it
	 * is. Otherwise, hiding the switch also hides the whole header unless the switch is on. For
	 * example, showCheck(false) with the switch off sets this view GONE.
	 */
	public void showCheck(boolean show){
		if(views == null || views.size() <= 0){
			switchView.setVisibility(GONE);
		}else{
			switchView.setVisibility(show ? VISIBLE : GONE);
			if(show){
				setVisibility(VISIBLE);
			}else{
				setVisibility(switchView.isChecked() ? VISIBLE : GONE);
			}
		}
	}

	public void setTitle(String title){
		titleTextView.setText(title);
	}
	
	public void setCategoryButtonTitle(String title){
		if(!TextUtils.isEmpty(title)){
			categoryButton.setVisibility(VISIBLE);
			categoryButton.setText(title);
		}else{
			categoryButton.setVisibility(GONE);
		}
	}

	public void setCategoryButtonClickListener(OnClickListener onclicklistener){
		categoryButton.setOnClickListener(onclicklistener);
	}

	@Override
	public void connect(View view) {
		if(view != null){
			if(switchView.getVisibility() != VISIBLE){
				switchView.setVisibility(VISIBLE);
			}
			if(views == null){
				views = new LinkedList<View>();
			}
			views.add(view);
		}
	}
}
