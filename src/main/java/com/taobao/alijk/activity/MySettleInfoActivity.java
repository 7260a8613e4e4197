/*
 * Lists the merchant's two settle sections, basic info and qualification info, each with a status
 * label, and opens either one read-only. The presenter made in producePresenter is asked for data
 * on every onResume, so the labels refresh whenever the screen comes back into view. The result
 * arrives in notifySettleInfoChanged, which keeps the object and its JSON string and maps each
 * numeric status to a label through REG_STATUS. Row clicks pass that JSON string and view flags to
 * the detail screens. saveData stores a result in the MerchantSettleCacheImpl singleton.
 */
package com.taobao.alijk.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.taobao.alijk.SettleConstants;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.model.MerchantSettleCacheImpl;
import com.taobao.alijk.mvp.view.BaseActivityView;
import com.taobao.alijk.presenter.MySettleInfoPresenter;
import com.taobao.alijk.view.CustomActionBar;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

public class MySettleInfoActivity extends BaseActivityView<MySettleInfoPresenter> {

    private View mContentView;
    private RelativeLayout mBaseInfoLayout;
    private RelativeLayout mQualificationInfoLayout;
    private TextView mBaseInfoStatus, mQualificationInfoStatus;
    private String mOutDataString;
    private PurchaserInfoOutData mOutData;
    /**
     * Parsed regStatus, or 0 when it is missing or not numeric; both rows compare it with
     * SettleConstants.REG_STATUS_AGAIN to set MERCHANT_INFO_FINAL.
     */
    private int mRegStatus;
    /**
     * Labels indexed by status code 0 to 6. Codes 0 and 2 map to an empty label; for example,
     * regStatus "3" shows 审核不通过.
     */
    private static final String[] REG_STATUS = new String[]{"", "审核中", "", "审核不通过", "审核中", "即将过期", "已经过期"};
    private static final String TAG = "MySettleInfoActivity";

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than only once at creation means edits made in a detail screen
        // show up on return.
        mPresenter.requestData();
    }

    @Override
    protected void initCustomView() {

    }

    @Override
    protected MySettleInfoPresenter producePresenter() {
        return new MySettleInfoPresenter(this, null);
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.alijk_b2b_my_settle_info_title);
    }

    protected boolean requireLogin() {
        return true;
    }

    protected boolean requireNetWorkAtLoaing() {
        return true;
    }

    @Override
    protected CustomActionBar.Style getActionBarType() {
        return null;
    }

    @Override
    protected View getContentView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.alijk_b2b_my_settle_info_layout, null);
        mBaseInfoLayout = mContentView.findViewById(R.id.alijk_b2b_base_info_layout);
        mBaseInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens before the data has been loaded. Status 4 marks the info as final.
                if (mOutData == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // mOutDataString and mOutData are set together in notifySettleInfoChanged, so a
                // non-null mOutData means the JSON string is ready too.
                bundle.putString("purchaserInfo", mOutDataString);
                bundle.putBoolean("MERCHANT_INFO_READ_ONLY",true);
                bundle.putBoolean("MERCHANT_INFO_FINAL", mRegStatus == SettleConstants.REG_STATUS_AGAIN);
                bundle.putBoolean("MERCHANT_INFO_NO_JUMP_STATUS",true);
                ActivityJumpUtil.getInstance().switchPanel(MySettleInfoActivity.this, MerchantSettleBasicInfoActivity.class, bundle);
            }
        });

        mQualificationInfoLayout = mContentView.findViewById(R.id.alijk_b2b_qualification_info_layout);
        mQualificationInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens before the data has been loaded, or when it holds no basic info.
                if (mOutData == null || mOutData.basicInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("purchaserInfo", mOutDataString);
                // Property and eid go as separate extras next to the full JSON, read from
                // basicInfo, which the guard above ensures is present.
                bundle.putString("PURCHASER_PROPERTY", mOutData.basicInfo.property);
                bundle.putString("purchaser_eid", mOutData.basicInfo.eid);
                bundle.putBoolean("MERCHANT_INFO_READ_ONLY",true);
                bundle.putBoolean("MERCHANT_INFO_FINAL", mRegStatus == SettleConstants.REG_STATUS_AGAIN);
                bundle.putBoolean("MERCHANT_INFO_NO_JUMP_STATUS",true);
                ActivityJumpUtil.getInstance().switchPanel(MySettleInfoActivity.this, MerchantSettleQualificationActivity.class, bundle);
            }
        });
        mBaseInfoStatus = mContentView.findViewById(R.id.alijk_b2b_base_info_status);
        mQualificationInfoStatus = mContentView.findViewById(R.id.alijk_b2b_qualification_info_status);
        return mContentView;
    }

    public void notifySettleInfoChanged(PurchaserInfoOutData result) {
        // The JSON copy is taken before any parsing, so the detail screens get the full result
        // even when the status fields are malformed.
        mOutDataString = JSON.toJSONString(result);
        mOutData = result;
        int status = 0;
        try {
            // A missing regInfo or a null or non-numeric regStatus throws inside the try block and
            // leaves status at 0, which shows an empty label.
            status = Integer.valueOf(result.regInfo.regStatus);
        } catch (Exception e) {
            TaoLog.Loge(TAG, "regStatus data error");
        }
        mRegStatus = status;
        // Parsed values outside 0 to 6, such as "7" or "-1", leave the label unchanged, yet
        // mRegStatus still stores them.
        if (status >= 0 && status < REG_STATUS.length) {
            mBaseInfoStatus.setText(REG_STATUS[status]);
        }

        int qualificationStatus = 0;
        try {
            // The qualification status is parsed on its own and looked up in the same label table,
            // so a bad value here does not affect the basic info label.
            qualificationStatus = Integer.valueOf(result.qualificationInfo.status);
        } catch (Exception e) {
            TaoLog.Loge(TAG, "qualificationStatus data error");
        }
        if (qualificationStatus >= 0 && qualificationStatus < REG_STATUS.length) {
            mQualificationInfoStatus.setText(REG_STATUS[qualificationStatus]);
        }
    }

    public void saveData(PurchaserInfoOutData result){
        // Stores the given result through MerchantSettleCacheImpl.getInstance(); it does not
        // change the fields or labels of this screen.
        MerchantSettleCacheImpl.getInstance().savePurchaserInfo(result);
    }
}
