/*
 * Loads the current user's settlement registration for the settle-info screen straight from the
 * server, without going through MerchantSettleCacheImpl. makeRequest reads the user id from the
 * activity's login helper, asks the business object for the register info, and returns that
 * request's type. onSuccess lets the base model process the reply first, then passes any non-null
 * data to the presenter as a PurchaserInfoOutData.
 */
package com.taobao.alijk.model;

import android.os.Bundle;

import com.taobao.alijk.activity.MySettleInfoActivity;
import com.taobao.alijk.business.MerchantSettleBusiness;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.mvp.model.BaseModel;
import com.taobao.alijk.presenter.MySettleInfoPresenter;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

public class MySettleInfoModel extends BaseModel<MerchantSettleBusiness, MySettleInfoPresenter, MySettleInfoPresenter, DianApiInData> {

    public MySettleInfoModel(MySettleInfoPresenter presenter, MySettleInfoPresenter sessionListener, Bundle args) {
        super(presenter, sessionListener, args);
    }

    protected boolean openMock() {
        return false;
    }

    protected Object mockData() {
        return null;
    }

    @Override
    protected DianApiInData produceApiInData() {
        return new DianApiInData();
    }

    @Override
    protected int makeRequest(MerchantSettleBusiness business, DianApiInData inData) {
        // The view must be a MySettleInfoActivity, because the user id comes from its mLoginUtil
        // field.
        String userId = ((MySettleInfoActivity) getDataListener().getView()).mLoginUtil.getUserId();
        business.getRegisterInfo(userId);
        return MerchantSettleBusiness.t_GET_REGISTER_INFO;
    }

    @Override
    protected MerchantSettleBusiness produceBussiness() {
        return new MerchantSettleBusiness();
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, final Object requestContext, int requestType, Object data) {
        super.onSuccess(remoteBusiness, requestContext, requestType, data);
        // A null reply goes only through the base model's handling; the presenter is not told.
        if (data != null) {
            getDataListener().notifySettleInfoChanged((PurchaserInfoOutData) data);
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, final Object requestContext, int requestType, MtopResponse mtopResponse) {
        // Error handling is left entirely to the base model.
        super.onError(remoteBusiness, requestContext, requestType, mtopResponse);
    }

}
