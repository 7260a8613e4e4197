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
    protected int makeRequest(MerchantSettleBusiness bis, DianApiInData device) {
        // The user id comes from the hosting activity, so the view must be a MySettleInfoActivity
        // when the request is made.
        String userId = ((MySettleInfoActivity) getDataListener().getView()).mLoginUtil.getUserId();
        bis.getRegisterInfo(userId);
        return MerchantSettleBusiness.t_GET_REGISTER_INFO;
    }

    @Override
    protected MerchantSettleBusiness produceBussiness() {
        return new MerchantSettleBusiness();
    }

    @Override
    public void onSuccess(RemoteBusiness req, final Object headData, int flag, Object res) {
        // The base class handles the response first; only a non-null result is then pushed to the
        // presenter.
        super.onSuccess(req, headData, flag, res);
        if (res != null) {
            getDataListener().notifySettleInfoChanged((PurchaserInfoOutData) res);
        }
    }

    @Override
    public void onError(RemoteBusiness req, final Object headData, int errorCode, MtopResponse mtopResponse) {
        super.onError(req, headData, errorCode, mtopResponse);
    }

}
