/*
 * Runs the settlement checkout step. When its content is built, it inflates the layout, wires a
 * MerchantSettleBusiness with this activity as listener, and requests account info. On success it
 * builds a list: a local row for the logged-in nick first, then the returned account when present.
 * It feeds that list to MerchantSettleStatusAdapter and arms the settle-now button. That button
 * moves on only when the returned account has a non-empty alipayAccount, alipayCertify is true and
 * the agreement box is checked. It then opens the basic-info step, stores a per-user skip flag and
 * finishes.
 */
package com.taobao.alijk.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.alijk.adapter.MerchantSettleStatusAdapter;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.MerchantSettleBusiness;
import com.taobao.alijk.business.out.AccountInfoOutData;
import com.taobao.alijk.mvp.contract.BaseContract;
import com.taobao.alijk.mvp.view.BaseActivityView;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.B2bConfirmDialog;
import com.taobao.alijk.view.CustomActionBar;
import com.taobao.alijk.view.ICustomBack;
import com.taobao.alijk.view.SettleStatusView;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.login4android.Login;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Receives account-info replies through IRemoteBusinessRequestListener; mAccountInfo stays null
 * until a successful reply and is read by both click handlers.
 */
public class MerchantSettleCheckoutActivity extends BaseActivityView implements IRemoteBusinessRequestListener {

    private SettleStatusView alijkB2bSettleStatusSettlestatusview;
    private ListView alijkB2bSettleStatusListview;
    private TextView alijkB2bSettleStatusSettleNowTextview;
    private TextView alijkB2bSettleStatusAgreementTextview;
    private CheckBox alijkB2bSettleStatusAgreementCheckBox;
    private LinearLayout alijkB2bSettleStatusAgreementAgreeLinearLayout;
    private View mContentView;
    /**
     * Created in getContentView and destroyed in onDestroy; the null checks in requestData and
     * onDestroy cover calls made before it exists.
     */
    private MerchantSettleBusiness business;
    /**
     * Replaced on every success, even by null, so the agreement link and settle button act on the
     * latest reply.
     */
    private AccountInfoOutData mAccountInfo;
    
    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.alijk_b2b_merchant_settle);
    }

    @Override
    protected void initCustomView() {

    }

    @Override
    protected boolean requireLogin() {
        return true;
    }

    @Override
    protected boolean requireNetWorkAtLoaing() {
        return true;
    }

    @Override
    protected CustomActionBar.Style getActionBarType() {
        return null;
    }

    @Override
    protected BaseContract.IPresenter producePresenter() {
        return null;
    }

    /**
     * Relabels the action bar's back button with the exit-login string.
     */
    private void initActionBar(){
        ICustomBack actionBar = getCustomActionBar();
        actionBar.setBackBtnText(getResources().getString(R.string.alijk_b2b_exit_login));
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: a confirmation dialog asks whether to exit login, and only
        // its callback acts.
        new B2bConfirmDialog.Builder(this)
                .setCallback(new B2bConfirmDialog.Callback() {
                    @Override
                    public void callback() {
                     	mLoginUtil.setWeedOut(null);
                        // The jump to the login selector carries from_settle set to true in its
                        // bundle.
                        Bundle b = new Bundle();
                        b.putBoolean("from_settle", true);
                        ActivityJumpUtil.getInstance().switchPanel(MerchantSettleCheckoutActivity.this, "com.taobao.alijk.activity.LoginSelectActivity", b);
                        // finish removes this checkout screen from the back stack after the
                        // switch.
                        finish();
                    }
                })
                .create(getResources().getString(R.string.alijk_b2b_exit_login_inquiry)).show();
    }

    @Override
    protected View getContentView() {
        mContentView = getInflater().inflate(R.layout.alijk_b2b_settle_checkout_merchants_layout, null);
        alijkB2bSettleStatusSettlestatusview = mContentView.findViewById(R.id.alijk_b2b_settle_status_settlestatusview);
        alijkB2bSettleStatusListview = mContentView.findViewById(R.id.alijk_b2b_settle_status_listview);
        alijkB2bSettleStatusSettleNowTextview = mContentView.findViewById(R.id.alijk_b2b_settle_status_settle_now_textview);
        alijkB2bSettleStatusAgreementTextview = mContentView.findViewById(R.id.alijk_b2b_settle_status_agreement_textview);
        // Wraps the layout's existing agreement text in underline tags so Html.fromHtml renders it
        // underlined.
        alijkB2bSettleStatusAgreementTextview.setText(Html.fromHtml("<u>" + alijkB2bSettleStatusAgreementTextview.getText() + "</u>"));
        alijkB2bSettleStatusAgreementCheckBox = mContentView.findViewById(R.id.alijk_b2b_settle_status_agreement_checkbox);
        // The agreement starts checked, so the settle button passes this check unless the user
        // unticks the box.
        alijkB2bSettleStatusAgreementCheckBox.setChecked(true);
        alijkB2bSettleStatusAgreementAgreeLinearLayout = mContentView.findViewById(R.id.alijk_b2b_settle_status_agreement_agree_ll);
        alijkB2bSettleStatusSettlestatusview.setStatus(SettleStatusView.STEP_CHECKOUT);
        business = new MerchantSettleBusiness();
        // The listener is set before any request, so replies reach onSuccess and onError here.
        business.setRemoteBusinessRequestListener(this);

        // Tapping anywhere in the agree row flips the checkbox state.
        alijkB2bSettleStatusAgreementAgreeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != alijkB2bSettleStatusAgreementCheckBox) {
                	alijkB2bSettleStatusAgreementCheckBox.setChecked(!alijkB2bSettleStatusAgreementCheckBox.isChecked());
            	}
            }
        });

        alijkB2bSettleStatusAgreementTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a reply with a non-empty aggreementUrl has arrived.
                if(null != mAccountInfo && !TextUtils.isEmpty(mAccountInfo.aggreementUrl)){
                    Util.openAlijk(MerchantSettleCheckoutActivity.this, mAccountInfo.aggreementUrl, false);
                }
            }
        });

        initActionBar();
        // The request goes out last, once business and its listener are set up.
        requestData();
        return mContentView;
    }

    /**
     * Public with a View parameter, so it can be bound as a layout onClick handler; it repeats the
     * account-info request.
     */
    public void onRefreshBtnClicked(View view) {
        requestData();
    }

    public void requestData() {
        // Loading is shown before the request; onSuccess and onError both dismiss it.
        showLoading();
        if (business != null) {
            business.getAccountInfo();
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
        // Any failed request hides loading and shows the error view, whatever its requestType.
        dismissLoading();
        showErrorView();
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
        dismissLoading();
        switch (requestType) {
        // Replies other than the account info only dismiss loading.
        case MerchantSettleBusiness.t_GET_ACCOUNT_INFO:
            // Clears an earlier error view, so a retry that succeeds shows the content again.
            hideAllExceptionView();
            List<AccountInfoOutData> outList = new ArrayList<AccountInfoOutData>();
            // The first row is built locally from the logged-in nick and marked certified; it is
            // only displayed and never checked by the settle button.
            AccountInfoOutData itemTaobao = new AccountInfoOutData();
            itemTaobao.alipayCertify = true;//淘宝账号都是打通了的
            itemTaobao.alipayAccount = Login.getNick();
            itemTaobao.describe = getResources().getString(R.string.alijk_b2b_merchant_taobao_item_describe);
            itemTaobao.imageUrl = "http://gw.alicdn.com/tfs/TB1CwV1RpXXXXbEXVXXXXXXXXXX-146-146.png";
            outList.add(itemTaobao);
            // A null reply still overwrites mAccountInfo, leaving one row; the agreement link then
            // does nothing and the settle button shows the bind prompt.
            mAccountInfo = (AccountInfoOutData) data;
            if (null != mAccountInfo) {
                // describe and imageUrl of the returned object are overwritten with local display
                // values before it joins the list.
                mAccountInfo.describe = getResources().getString(R.string.alijk_b2b_merchant_alipay_item_describe);
                mAccountInfo.imageUrl = "http://gw.alicdn.com/tfs/TB1gZ9vRpXXXXbKXXXXXXXXXXXX-150-150.png";
                outList.add(mAccountInfo);
                ((TextView)(findViewById(R.id.alijk_b2b_settle_status_agreement_title))).setText(getString(R.string.alijk_b2b_merchant_settle_protocol_agree, mAccountInfo.aggreementTitle));
            }
            if(alijkB2bSettleStatusSettleNowTextview != null) {
                // Each success sets a new listener, replacing the previous one; it reads
                // mAccountInfo at click time.
                alijkB2bSettleStatusSettleNowTextview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: a non-empty alipayAccount, else the bind prompt;
                        // then alipayCertify, else the certification prompt; then the agreement
                        // box, else the review prompt. For example, a certified account with the
                        // box unticked gives the review-protocol toast.
                        if(null != mAccountInfo && !TextUtils.isEmpty(mAccountInfo.alipayAccount)){
                            if(!mAccountInfo.alipayCertify){
                                MessageUtils.showToast(getResources().getString(R.string.alijk_b2b_merchant_settle_prompt_certification));
                            }else {
                                if(null != alijkB2bSettleStatusAgreementCheckBox) {
                                    if (alijkB2bSettleStatusAgreementCheckBox.isChecked()) {
                                    	Bundle bundle = null;
                                    	// The extras that started this activity are passed on to
                                    	// the basic-info screen, or null if there are none.
                                    	if(getIntent() != null && getIntent().getExtras() != null){
                    						bundle = getIntent().getExtras();
                    					}
                                        ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.MerchantSettleBasicInfoActivity", bundle);
                                        // Stores true under the current user id in
                                        // SP_SKIP_SETTLE_CHECKOUT, so the flag is kept per user;
                                        // apply writes it asynchronously.
                                        SharedPreferences sp=getSharedPreferences("SP_SKIP_SETTLE_CHECKOUT", MODE_PRIVATE);
                                        sp.edit().putBoolean(mLoginUtil.getUserId(), true).apply();
                                        finish();
                                    } else {
                                        MessageUtils.showToast(getResources().getString(R.string.alijk_b2b_merchant_settle_prompt_review_protocol));
                                    }
                                }
                            }
                        }else{
                            MessageUtils.showToast(getResources().getString(R.string.alijk_b2b_merchant_settle_prompt_bind_alipay));
                        }
                    }
                });
            }
            // The adapter gets one or two rows, with the local row first.
            MerchantSettleStatusAdapter merchantSettleStatusAdapter = new MerchantSettleStatusAdapter(getContext(), outList);
            if(alijkB2bSettleStatusListview != null)
                alijkB2bSettleStatusListview.setAdapter(merchantSettleStatusAdapter);
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After super, loading is dismissed and business.destroy releases the helper created in
        // getContentView.
        dismissLoading();
        if(business != null)
            business.destroy();
    }
}
