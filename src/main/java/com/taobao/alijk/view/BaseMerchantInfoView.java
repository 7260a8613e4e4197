/*
 * Provides the shared frame for the merchant-info rows. Each constructor inflates a common layout
 * that holds a background, a divider and a container, then calls the subclass's initView and
 * places the view it returns in that container. setViewType picks the background and divider
 * visibility for the row's position in a group. Subclasses supply setEditable and the checkAndSet
 * check from CheckAndSetter.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.taobao.alijk.b2b.settle.R;

public abstract class BaseMerchantInfoView extends RelativeLayout implements CheckAndSetter{
	public static final int VIEW_TYPE_TOP = 1;
	public static final int VIEW_TYPE_MIDDLE = 2;
	public static final int VIEW_TYPE_BOTTOM = 3;
	public static final int VIEW_TYPE_TOP_BOTTOM = 4;

	private View background;
	private View divider;

	public BaseMerchantInfoView(Context context) {
		super(context);
		initBaseView();
	}
	public BaseMerchantInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBaseView();
	}
	public BaseMerchantInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBaseView();
	}

	/**
	 * Runs inside the superclass constructor, before the subclass's own fields are initialised.
	 * Subclass fields assigned in initView must therefore have no initializers of their own, or
	 * those initializers would overwrite them.
	 */
	private void initBaseView(){
		inflate(getContext(), R.layout.alijk_b2b_settle_base_view, this);

		background = findViewById(R.id.alijk_b2b_settle_base_bak);
		divider = findViewById(R.id.alijk_b2b_settle_base_divider);

		FrameLayout frame = findViewById(R.id.alijk_b2b_settle_base_container);
		frame.addView(initView());
	}

	public abstract View initView();

	/**
	 * An unknown type matches no case and leaves the look unchanged. Rows with a bottom edge
	 * (BOTTOM and TOP_BOTTOM) hide the divider. Returns this so calls can be chained.
	 */
	public BaseMerchantInfoView setViewType(int type) {
		switch(type){
		case VIEW_TYPE_TOP:
			background.setBackgroundResource(R.drawable.alijk_b2b_settle_view_top);
			divider.setVisibility(VISIBLE);
			break;
		case VIEW_TYPE_BOTTOM:
			background.setBackgroundResource(R.drawable.alijk_b2b_settle_view_bottom);
			divider.setVisibility(GONE);
			break;
		case VIEW_TYPE_MIDDLE:
			background.setBackgroundResource(R.color.alijk_ui_color_white_ffffff);
			divider.setVisibility(VISIBLE);
			break;
		case VIEW_TYPE_TOP_BOTTOM:
			background.setBackgroundResource(R.drawable.alijk_b2b_settle_view_top_and_bottom);
			divider.setVisibility(GONE);
			break;
		}
		return this;
	}

	public abstract void setEditable(boolean editable);
}
