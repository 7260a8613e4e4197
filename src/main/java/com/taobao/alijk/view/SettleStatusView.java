/*
 * Draws a three-step progress bar for the settling-in flow, made of three step labels separated by
 * two divider images. setStatus gives every step up to and including the given one one text color
 * and later steps another, and shows the selected divider image between reached steps. It acts
 * only on the three step constants.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.view.widget.JKUrlImageView;

/**
 * 入驻流程步骤状态View
 */
public class SettleStatusView extends LinearLayout{

    /**
     * Step numbers accepted by setStatus, in flow order.
     */
    public static final int STEP_CHECKOUT = 1;

    public static final int STEP_PERFECT_DATA = 2;

    public static final int STEP_SUBMIT = 3;

    /**
     * Step labels: setStatus highlights the first at every step, the second from STEP_PERFECT_DATA
     * on, and the third only at STEP_SUBMIT.
     */
    private TextView alijkB2bSettleStatusCheckoutTextView;

    private TextView alijkB2bSettleStatusDataTextView;

    private TextView alijkB2bSettleStatusSubmitTextView;

    /**
     * Shows the selected image from STEP_PERFECT_DATA on; the second divider is selected only at
     * STEP_SUBMIT.
     */
    private JKUrlImageView alijkB2bSettleStatusDivide1ImageView;

    private JKUrlImageView alijkB2bSettleStatusDivide2ImageView;

    public SettleStatusView(Context context) {
        // Each constructor calls init itself instead of chaining, so every path inflates the
        // layout once.
        super(context);
        init(context);
    }

    public SettleStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettleStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates into this view and keeps the five child views that setStatus changes; setStatus
     * needs all five ids to be present in the layout.
     */
    private void init(Context context){
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.alijk_b2b_settle_status_layout, this);
        alijkB2bSettleStatusCheckoutTextView = findViewById(R.id.alijk_b2b_settle_status_checkout_textview);
        alijkB2bSettleStatusDataTextView = findViewById(R.id.alijk_b2b_settle_status_data_textview);
        alijkB2bSettleStatusSubmitTextView = findViewById(R.id.alijk_b2b_settle_status_submit_textview);
        alijkB2bSettleStatusDivide1ImageView = findViewById(R.id.alijk_b2b_settle_status_divide1_imageview);
        alijkB2bSettleStatusDivide2ImageView = findViewById(R.id.alijk_b2b_settle_status_divide2_imageview);
    }

    /**
     * Example: STEP_PERFECT_DATA gives the first two labels the same color and the third the
     * other, selects the first divider and leaves the second unselected. Any other value, such as
     * 0 or 4, leaves the view unchanged.
     */
    public void setStatus(int step){
        switch (step){
            case STEP_CHECKOUT:
                alijkB2bSettleStatusCheckoutTextView.setTextColor(Color.parseColor("#2AA7DC"));
                alijkB2bSettleStatusDataTextView.setTextColor(Color.parseColor("#BABABA"));
                alijkB2bSettleStatusSubmitTextView.setTextColor(Color.parseColor("#BABABA"));
                alijkB2bSettleStatusDivide1ImageView.setImageResource(R.drawable.alijk_b2b_settle_status_divide_unselected);
                alijkB2bSettleStatusDivide2ImageView.setImageResource(R.drawable.alijk_b2b_settle_status_divide_unselected);
                break;
            case STEP_PERFECT_DATA:
                alijkB2bSettleStatusCheckoutTextView.setTextColor(Color.parseColor("#2AA7DC"));
                alijkB2bSettleStatusDataTextView.setTextColor(Color.parseColor("#2AA7DC"));
                alijkB2bSettleStatusSubmitTextView.setTextColor(Color.parseColor("#BABABA"));
                alijkB2bSettleStatusDivide1ImageView.setImageResource(R.drawable.alijk_b2b_settle_status_divide_selected);
                alijkB2bSettleStatusDivide2ImageView.setImageResource(R.drawable.alijk_b2b_settle_status_divide_unselected);
                break;
            case STEP_SUBMIT:
                alijkB2bSettleStatusCheckoutTextView.setTextColor(Color.parseColor("#2AA7DC"));
                alijkB2bSettleStatusDataTextView.setTextColor(Color.parseColor("#2AA7DC"));
                alijkB2bSettleStatusSubmitTextView.setTextColor(Color.parseColor("#2AA7DC"));
                alijkB2bSettleStatusDivide1ImageView.setImageResource(R.drawable.alijk_b2b_settle_status_divide_selected);
                alijkB2bSettleStatusDivide2ImageView.setImageResource(R.drawable.alijk_b2b_settle_status_divide_selected);
                break;
            default:
                break;
        }
    }
}
