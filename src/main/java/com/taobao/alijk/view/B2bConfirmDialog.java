package com.taobao.alijk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;

import static com.taobao.alijk.utils.DensityUtil.dp;

/**
 * A dialog with a message and two buttons: confirm runs the Builder's callback, both buttons
 * close it.
 */
public class B2bConfirmDialog extends Dialog {

    /**
     * Run when the user confirms.
     */
    public interface Callback {
        void callback();
    }

    private B2bConfirmDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context mContext;
        private Callback mCallback;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * Builds the dialog showing message; it is not shown yet.
         */
        public Dialog create(String message) {
            final B2bConfirmDialog dialog = new B2bConfirmDialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFFFFFFFF);
            background.setCornerRadius(dp(mContext, 6));
            root.setBackground(background);
            root.setMinimumWidth(dp(mContext, 280));

            TextView messageView = new TextView(mContext);
            messageView.setId(R.id.alijk_base_dialog_message);
            messageView.setText(message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageView.setTextColor(mContext.getResources().getColor(R.color.alijk_base_text_dark));
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(dp(mContext, 20), dp(mContext, 24), dp(mContext, 20), dp(mContext, 24));
            root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            View divider = new View(mContext);
            divider.setBackgroundColor(0xFFE5E5E5);
            root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            LinearLayout buttons = new LinearLayout(mContext);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            TextView cancel = createButton(R.id.alijk_base_dialog_cancel, R.string.alijk_base_dialog_cancel,
                    R.color.alijk_base_text_light);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView confirm = createButton(R.id.alijk_base_dialog_confirm, R.string.alijk_base_dialog_confirm,
                    R.color.alijk_base_accent);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closed first, so a callback that finishes the screen leaves no window behind.
                    dialog.dismiss();
                    if (mCallback != null) {
                        mCallback.callback();
                    }
                }
            });
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(mContext, 48), 1));
            View buttonDivider = new View(mContext);
            buttonDivider.setBackgroundColor(0xFFE5E5E5);
            buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            buttons.addView(confirm, new LinearLayout.LayoutParams(0, dp(mContext, 48), 1));
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.setContentView(root);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            return dialog;
        }

        private TextView createButton(int id, int textRes, int colorRes) {
            TextView button = new TextView(mContext);
            button.setId(id);
            button.setText(textRes);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setTextColor(mContext.getResources().getColor(colorRes));
            button.setGravity(Gravity.CENTER);
            return button;
        }
    }
}
