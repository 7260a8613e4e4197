/*
 * Shows a bottom bar with two text buttons, a next button labelled through setTitle and a save
 * button. Each tap goes to the listener given to createView; the listener setters are private, so
 * createView is the only way to attach them.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;

public class MerchantInfoSubmitView extends RelativeLayout{

	/**
	 * Either listener may be null. The button then gets no tap handler.
	 */
	public static MerchantInfoSubmitView createView(Context context, String title, OnClickListener nextClickListener, OnClickListener saveClickListener){
		MerchantInfoSubmitView view = new MerchantInfoSubmitView(context);
		view.setTitle(title);
		view.setNextListener(nextClickListener);
		view.setSaveListener(saveClickListener);
		return view;
	}

	private TextView nextText;
	private TextView saveText;

	public MerchantInfoSubmitView(Context context) {
		super(context);
		initView();
	}
	
	public MerchantInfoSubmitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public MerchantInfoSubmitView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView(){
		inflate(getContext(), R.layout.alijk_b2b_settle_submit_view, this);
		nextText = findViewById(R.id.alijk_b2b_submit);
		saveText = findViewById(R.id.alijk_b2b_submit_save);
	}
	
	private void setNextListener(OnClickListener listener){
		nextText.setOnClickListener(listener);
	}
	
	private void setSaveListener(OnClickListener listener){
		saveText.setOnClickListener(listener);
	}
	
	public void setTitle(String text){
		nextText.setText(text);
	}
}
