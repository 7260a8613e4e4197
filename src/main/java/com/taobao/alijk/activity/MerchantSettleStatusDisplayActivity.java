/*
 * Shows the merchant's registration review status and sends the user onward from it. On creation,
 * a non-empty "regStatus" intent extra, together with "rejectReason", is wrapped in a
 * PurchaserInfoOutData and rendered at once. Without that extra, the screen shows loading and asks
 * MerchantSettleBusiness for the current user's register info, with this activity as listener. The
 * reply then arrives in onSuccess or onError. updateUIBySettleStatus picks the image, texts and
 * action button for each status string, or leaves for the portal once the status is passed.
 */
package com.taobao.alijk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.alijk.business.MerchantSettleBusiness;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.RegInfo;
import com.taobao.alijk.view.B2bConfirmDialog;
import com.taobao.alijk.view.ICustomBack;
import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.login4android.Login;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 商家入驻状态显示页
 */
public class MerchantSettleStatusDisplayActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener {
    private JKUrlImageView alijkB2bSettleStatusDisplayImageView;
    private TextView alijkB2bSettleStatusDisplayTextView;
    private TextView alijkB2bSettleStatusDisplayStatusTitleTextView;
    private TextView alijkB2bSettleStatusDisplayStatusDescribeTextView;
    /**
     * Created and bound to this listener in onCreate and released in onDestroy; requestData skips
     * the request while it is null.
     */
    private MerchantSettleBusiness business;

    /**
     * The String codes are the regStatus values matched by the switch in updateUIBySettleStatus,
     * so they must stay compile-time constants to be usable as case labels; codes "1" and "4"
     * render the same under-review screen.
     */
    public final static int REG_STATUS_INIT = 0;
    public final static String REG_STATUS_AUDITING = "1";//审核中
    public final static String REG_STATUS_PASSED = "2";//审核通过
    public final static String REG_STATUS_REJECTED = "3";//审核不通过
    public final static String REG_STATUS_AGAIN = "4";//审核中
    public final static int REG_STATUS_EXPIRED_SOON = 5;//即将过期
    public final static int REG_STATUS_ALREADY_EXPIRED = 6;//已经过期


    /**
     * 通用浮层点击刷新按钮事件
     *
     * @param view
     */
    public void onRefreshBtnClicked(View view) {
        // Shows loading again and re-requests the register info; the screen is rebuilt when
        // onSuccess or onError answers.
        requestData();
    }

    /**
     * init action bar
     */
    private void initActionBar() {

        // The back button is labelled as exit-login because onBackPressed treats leaving this
        // screen as logging out.
        this.showActionBar(R.string.alijk_b2b_merchant_settle);
        // 自定义标题栏
        final ICustomBack actionBar = getCustomActionBar();
        // 设置回退按钮文字
        actionBar.setBackBtnText(getResources().getString(R.string.alijk_b2b_exit_login));
        this.setOptionMenuEnabled(null,false);
        //不显示菜单按钮
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.alijk_b2b_settle_status_display_layout);
        this.alijkB2bSettleStatusDisplayImageView = findViewById(R.id.alijk_b2b_settle_status_display_imageview);
        this.alijkB2bSettleStatusDisplayTextView = findViewById(R.id.alijk_b2b_settle_status_display_textview);
        this.alijkB2bSettleStatusDisplayStatusTitleTextView = findViewById(R.id.alijk_b2b_settle_status_display_status_title_textview);
        this.alijkB2bSettleStatusDisplayStatusDescribeTextView = findViewById(R.id.alijk_b2b_settle_status_display_status_describe_textview);

        // The listener is attached before initActionBar and any requestData call, so the first
        // reply already reaches onSuccess or onError.
        this.business = new MerchantSettleBusiness();
        this.business.setRemoteBusinessRequestListener(this);

        //init titlebar
        initActionBar();

        // An intent with regStatus "3" and rejectReason "x" renders the rejected screen with no
        // network call; a missing or empty regStatus falls through to requestData.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("regStatus"))) {
            //intent中带有入驻状态时，直接显示状态页面
            PurchaserInfoOutData purchaserInfoOutData = new PurchaserInfoOutData();
            purchaserInfoOutData.regInfo = new RegInfo();
            purchaserInfoOutData.regInfo.regStatus = getIntent().getStringExtra("regStatus");
            purchaserInfoOutData.regInfo.rejectReason = getIntent().getStringExtra("rejectReason");
            updateUIBySettleStatus(purchaserInfoOutData);
        } else {
            requestData();
        }
    }

    public void requestData() {
        // Loading is shown before the request; onSuccess, onError and onDestroy each dismiss it.
        showLoading();
        if (this.business != null) {
            this.business.getRegisterInfo(Login.getUserId());
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only when the confirm dialog's
        // callback runs.
        new B2bConfirmDialog.Builder(this)
                .setCallback(new B2bConfirmDialog.Callback() {
                    @Override
                    public void callback() {
                        // Passes null to mLoginUtil.setWeedOut. It then opens LoginSelectActivity
                        // with from_settle set to true and finishes this screen.
                        mLoginUtil.setWeedOut(null);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("from_settle", true);
                        ActivityJumpUtil.getInstance().switchPanel(MerchantSettleStatusDisplayActivity.this, "com.taobao.alijk.activity.LoginSelectActivity", bundle);
                        MerchantSettleStatusDisplayActivity.this.finish();
                    }
                }).create(getResources().getString(R.string.alijk_b2b_exit_login_inquiry)).show();
    }
    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
        dismissLoading();
        // The error view replaces the content; onRefreshBtnClicked can start the request again.
        showErrorView();
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
        dismissLoading();
        // Clears any error view left by an earlier onError before the new data is drawn.
        hideAllExceptionView();
        // Only the register info reply is treated as carrying registration data; other replies
        // hide the loading and exception views and leave the screen unchanged.
        if (requestType == MerchantSettleBusiness.t_GET_REGISTER_INFO) {
            // The cast relies on the business returning PurchaserInfoOutData for this request
            // type; a null result reaches the error branch of updateUIBySettleStatus.
            PurchaserInfoOutData outData = (PurchaserInfoOutData) data;
            this.updateUIBySettleStatus(outData);
        }
    }

    /**
     * A null outData, regInfo or regStatus shows the error view instead. The String switch
     * compares by equals, so "2" finishes this screen and opens PortalActivity, while "1" or "4"
     * shows the reviewing layout.
     */
    private void updateUIBySettleStatus(PurchaserInfoOutData outData) {
        if (outData != null && outData.regInfo != null && outData.regInfo.regStatus != null) {
            String status = outData.regInfo.regStatus;
            // Kept final so the rejected case's click listener can capture it and forward it to
            // the basic info screen.
            final String rejectReason = outData.regInfo.rejectReason;
            // A status matching no case leaves the views as they were.
            switch (status) {
                case REG_STATUS_AUDITING:
                case REG_STATUS_AGAIN:
                    if (alijkB2bSettleStatusDisplayImageView != null) {
                        alijkB2bSettleStatusDisplayImageView.setVisibility(View.VISIBLE);
                        alijkB2bSettleStatusDisplayImageView.setImageResource(R.drawable.alijk_b2b_settle_status_reviewing_image);
                    }
                    if (alijkB2bSettleStatusDisplayStatusTitleTextView != null) {
                        alijkB2bSettleStatusDisplayStatusTitleTextView.setText(getResources().getString(R.string.alijk_b2b_merchant_settle_awaiting_audit));
                    }
                    if (alijkB2bSettleStatusDisplayStatusDescribeTextView != null) {
                        alijkB2bSettleStatusDisplayStatusDescribeTextView.setText(getResources().getString(R.string.alijk_b2b_merchant_settle_awaiting_audit_prompt));
                    }
                    if (alijkB2bSettleStatusDisplayTextView != null) {
                        alijkB2bSettleStatusDisplayTextView.setVisibility(View.VISIBLE);
                        alijkB2bSettleStatusDisplayTextView.setText(getResources().getString(R.string.alijk_b2b_merchant_settle_reference));
                        // Each render sets a new listener, replacing the previous one, so the
                        // button always re-requests the status for the current user.
                        alijkB2bSettleStatusDisplayTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestData();//重新刷新状态
                            }
                        });
                    }
                    break;
                case REG_STATUS_REJECTED:
                    if (alijkB2bSettleStatusDisplayImageView != null) {
                        alijkB2bSettleStatusDisplayImageView.setVisibility(View.VISIBLE);
                        alijkB2bSettleStatusDisplayImageView.setImageResource(R.drawable.alijk_b2b_settle_status_rejected_image);
                    }
                    if (alijkB2bSettleStatusDisplayStatusTitleTextView != null) {
                        alijkB2bSettleStatusDisplayStatusTitleTextView.setText(getResources().getString(R.string.alijk_b2b_merchant_settle_rejected));
                    }
                    if (alijkB2bSettleStatusDisplayStatusDescribeTextView != null) {
                        // The title says rejected and the description shows the server's reason as
                        // given.
                        alijkB2bSettleStatusDisplayStatusDescribeTextView.setText(rejectReason);
                    }
                    if (alijkB2bSettleStatusDisplayTextView != null) {
                        alijkB2bSettleStatusDisplayTextView.setVisibility(View.VISIBLE);
                        alijkB2bSettleStatusDisplayTextView.setText(getResources().getString(R.string.alijk_b2b_merchant_settle_modify_data));
                        alijkB2bSettleStatusDisplayTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //进行数据修改,跳转到基本信息页
                                finish();
                                Bundle bundle = new Bundle();
                                if(getIntent()!=null&&getIntent().getExtras()!=null){
                                    bundle.putAll(getIntent().getExtras());
                                }
                                bundle.putString("rejectReason", rejectReason);
                                ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.MerchantSettleBasicInfoActivity", bundle);
                            }
                        });
                    }
                    break;
                case REG_STATUS_PASSED:
                    // No views are updated for a passed status; the screen closes and the portal
                    // opens instead.
                    finish();
                    ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.PortalActivity");
                    break;
            }
        } else {
            //没有入驻信息
            showErrorView();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any loading indicator still showing if the screen is destroyed while a request
        // is pending; business.destroy then releases the request object.
        dismissLoading();
        if (business != null) {
            business.destroy();
        }
    }
}
