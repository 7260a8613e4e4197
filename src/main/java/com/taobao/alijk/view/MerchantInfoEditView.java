/*
 * Provides a titled text-entry row that checks its text through a CheckAndSetAction and marks
 * failures in red. setCheckAndSetAction wraps the given action so that a failed check turns the
 * text and hint red. It also runs the check with alerting when the field loses focus with text in
 * it, and restores the normal colours on any edit. checkAndSet runs the same wrapped check on
 * demand; on failure it hands the field to the host activity's showIMM. Rows built with fixed
 * content stay read-only.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.base.DdtBaseActivity;

public class MerchantInfoEditView extends BaseMerchantInfoView {

	public static interface TextEditCompleteListener{
		/**编辑完成回调
		 * @param text
		 */
		void textEditCompleted(String text);
	}

	public static interface CheckAndSetAction{
		/**编辑之后需要将该选项进行检查处理
		 * @param alert
		 * @param text
		 * @param titleText
		 * @param hintText
		 * @return
		 */
		boolean doCheckAndSet(boolean alert, String text, String titleText, String hintText);
	}

	public static MerchantInfoEditView createView(Context context, String title, String hint, String text, CheckAndSetAction checkAndSetAction){
		MerchantInfoEditView view = new MerchantInfoEditView(context);
		view.setTitle(title);
		view.setHint(hint);
		view.setCheckAndSetAction(checkAndSetAction);
		if(!TextUtils.isEmpty(text)){
			view.setContent(text);
		}
		return view;
	}

	/**
	 * alwaysReadOnly is set after setEditable(false), and setEditable then forces false on every
	 * later call, so this row can never become editable. No check action is set, so checkAndSet
	 * always passes.
	 */
	public static MerchantInfoEditView createViewWithFixedContent(Context context, String title, String content) {
		MerchantInfoEditView view = new MerchantInfoEditView(context);
		view.setTitle(title);
		view.setContent(content);
		view.setEditable(false);
		view.alwaysReadOnly = true;
		return view;
	}

	/**
	 * Same as the five-argument createView, then sets the keyboard input type and IME action on
	 * the field.
	 */
	public static MerchantInfoEditView createView(Context context, String title, String hint, String text, CheckAndSetAction checkAndSetAction, int inputType, int imeOptions){
		MerchantInfoEditView view = createView(context, title, hint, text, checkAndSetAction);
		view.setInputTypeAndImeOption(inputType, imeOptions);
		return view;
	}

	private TextView titleTextView;
	private EditText editText;
	private CheckAndSetAction mCheckAndSetAction;
	private boolean alwaysReadOnly;

	public MerchantInfoEditView(Context context) {
		super(context);
	}

	public MerchantInfoEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MerchantInfoEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setInputTypeAndImeOption(int inputType, int imeOption){
		editText.setInputType(inputType);
		editText.setImeOptions(imeOption);
	}

	public View initView(){
		View v = LayoutInflater.from(getContext()).inflate(R.layout.alijk_b2b_settle_edit_view, null);
		titleTextView = v.findViewById(R.id.alijk_b2b_edit_title);
		editText = v.findViewById(R.id.alijk_b2b_edit_text);
		return v;
	}

	public void setTitle(String title){
		titleTextView.setText(title);
	}

	public void setContent(String text){
		editText.setText(text);
	}

	public String getContent(){
		return editText.getText().toString();
	}

	public void setHint(String hint){
		editText.setHint(hint);
	}

	/**
	 * The action must be non-null, because the wrapper calls it directly, and the hint must be
	 * non-null, because the focus handler calls toString on it. Each call adds another text
	 * watcher, since addTextChangedListener keeps the earlier ones, while the focus listener is
	 * replaced.
	 */
	public void setCheckAndSetAction(final CheckAndSetAction checkAndSetAction){
		this.mCheckAndSetAction = new CheckAndSetAction() {
			@Override
			public boolean doCheckAndSet(boolean alert, String text, String titleText, String hintText) {
				boolean checkResult =  checkAndSetAction.doCheckAndSet(alert, text, titleText, hintText);
				if(!checkResult) {
					editText.setTextColor(Color.RED);
					editText.setHintTextColor(Color.RED);
				}
				return checkResult;
			}
		};
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus && !TextUtils.isEmpty(editText.getText().toString())) {
					mCheckAndSetAction.doCheckAndSet(true, editText.getText().toString(), titleTextView.getText().toString(), editText.getHint().toString());
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit resets the red failure colours to the fixed normal text and hint
				// colours.
				editText.setTextColor(Color.parseColor("#333333"));
				editText.setHintTextColor(Color.parseColor("#858585"));
			}
		});
	}

	/**
	 * Making a row editable also requests focus on its field, so enabling several rows in turn
	 * leaves focus on the last one.
	 */
	public void setEditable(boolean editable){
		if (alwaysReadOnly) {
			editable = false;
		}
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
		if (editable) {
			editText.requestFocus();
		}
	}

	/**
	 * With no action, the row passes. Otherwise the wrapper has already turned a failing field
	 * red, and the field is passed to showIMM only when the context is a DdtBaseActivity.
	 */
	public boolean checkAndSet(boolean alert){
		boolean result = true;
		if(mCheckAndSetAction != null){
			result = mCheckAndSetAction.doCheckAndSet(alert, editText.getText().toString(), titleTextView.getText().toString(), editText.getHint().toString());
			if(!result){
				if (getContext() instanceof DdtBaseActivity){
					((DdtBaseActivity)(getContext())).showIMM(editText);
				}
			}
		}
		return result;
	}
}
