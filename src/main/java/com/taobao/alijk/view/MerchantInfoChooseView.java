/*
 * Builds a tappable row that shows a title and a chosen value. A tap lets the host pick new ids
 * and text, and the pick is checked through a CheckAndSetAction. The tap gives the host's
 * OnClickListener a ChooseCallback; calling choose stores the ids, shows the text and runs the
 * check with alerting on. The placeholder choose string stands for no value: it is shown when no
 * text is given, and it reaches the check as null.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;

public class MerchantInfoChooseView extends BaseMerchantInfoView {

	public static interface CheckAndSetAction{
		/**Choose产生之后需要将该选项进行检查处理
		 * @param alert
		 * @param ids
		 * @param contentText
		 * @param titleText
		 * @return
		 */
		public boolean doCheckAndSet(boolean alert, String ids, String contentText, String titleText);
	}

	public static interface ChooseCallback{
		/**选择回调，将数据回传到主页面
		 * @param ids
		 * @param text
		 */
		void choose(String ids, String text);
	}

	public static interface OnClickListener{
		/**点击回调，通过主界面处理ids
		 * @param callback
		 */
		void onClick(ChooseCallback callback);
	}

	/**
	 * Both onClickListener and checkAndSetAction must be non-null, because the tap and choose
	 * paths call them directly. The click listener is also kept in viewClickListener so that
	 * setEditable(true) can reinstall it.
	 */
	public static MerchantInfoChooseView createView(final Context context, final String title, final String ids, String text, final OnClickListener onClickListener, final CheckAndSetAction checkAndSetAction){
		final MerchantInfoChooseView view = new MerchantInfoChooseView(context);
		view.setTitle(title);
		view.setCheckAndSetAction(checkAndSetAction);
		view.ids = ids;
		if(!TextUtils.isEmpty(text)){
			view.setContent(text);
		}else{
			view.setContent(context.getString(R.string.alijk_b2b_settle_choose));
		}
		view.viewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickListener.onClick(new ChooseCallback() {
					@Override
					public void choose(String ids, String text) {
						view.ids = ids;
						view.setContent(text);
						if(context.getString(R.string.alijk_b2b_settle_choose).equals(text)){
							text = null;
						}
						checkAndSetAction.doCheckAndSet(true, ids, text, title);
					}
				});
			}
		};
		view.setOnClickListener(view.viewClickListener);
		return view;
	}

	/**
	 * Same as the six-argument createView, then hands the new row to the connector, if one is
	 * given, so that category can control it.
	 */
	public static MerchantInfoChooseView createView(final Context context, final String title, final String ids, String text, final OnClickListener onClickListener, CheckAndSetAction checkAndSetAction, CategoryViewConnector view2Connect){
		MerchantInfoChooseView view = createView(context, title, ids, text, onClickListener, checkAndSetAction);
		if(view2Connect != null){
			view2Connect.connect(view);
		}
		return view;
	}

	private TextView titleTextView;
	private TextView contentTextView;
	private CheckAndSetAction checkAndSetAction;
	private View.OnClickListener viewClickListener;
	private View arrow;
	private String ids;

	public MerchantInfoChooseView(Context context) {
		super(context);
	}

	public MerchantInfoChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MerchantInfoChooseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public View initView(){
		View v = LayoutInflater.from(getContext()).inflate(R.layout.alijk_b2b_settle_choose_view, null);
		titleTextView = v.findViewById(R.id.alijk_b2b_choose_title);
		contentTextView = v.findViewById(R.id.alijk_b2b_choose_content);
		arrow = v.findViewById(R.id.alijk_b2b_choose_arrow);
		return v;
	}

	public void setIds(String ids){
		this.ids = ids;
	}

	public void setTitle(String title){
		titleTextView.setText(title);
	}

	public void setContent(String text){
		contentTextView.setText(text);
	}

	/**
	 * Disabling hides the arrow and makes the row unclickable but leaves the listener in place.
	 * Enabling reinstalls viewClickListener, which stays null for rows not built by createView.
	 */
	public void setEditable(boolean editable){
		arrow.setVisibility(editable ? VISIBLE : GONE);
        setClickable(editable);
		if(editable){
			setOnClickListener(viewClickListener);
		}
	}

	/**
	 * Passes the current ids, shown text and title to the action. The placeholder text becomes
	 * null, so the action sees an empty choice. With no action set, the row always passes.
	 */
	public boolean checkAndSet(boolean alert){
		boolean result = true;
		if(checkAndSetAction != null){
			String contentText = contentTextView.getText().toString();
			if(getContext().getString(R.string.alijk_b2b_settle_choose).equals(contentTextView.getText().toString())){
				contentText = null;
			}
			result = checkAndSetAction.doCheckAndSet(alert, ids, contentText, titleTextView.getText().toString());
		}
		return result;
	}

	public void setCheckAndSetAction(CheckAndSetAction checkAndSetAction) {
		this.checkAndSetAction = checkAndSetAction;
	}
}
