/*
 * Presenter for the basic-info settle screen: produceModel, overridden from BasePresenter, builds
 * the model from this presenter and its arguments Bundle, and requestDataArrived hands the model's
 * template and purchaser-info outputs to the view's composeViews in a single call.
 */
package com.taobao.alijk.presenter;

import android.os.Bundle;

import com.taobao.alijk.activity.MerchantSettleBasicInfoActivity;
import com.taobao.alijk.model.MerchantSettleBasicInfoModel;
import com.taobao.alijk.mvp.presenter.BasePresenter;

public class MerchantSettleBasicInfoPresenter extends BasePresenter<MerchantSettleBasicInfoActivity,MerchantSettleBasicInfoModel> {

    public MerchantSettleBasicInfoPresenter(MerchantSettleBasicInfoActivity view, Bundle arguments) {
        super(view, arguments);
    }

    @Override
    protected MerchantSettleBasicInfoModel produceModel() {
        return new MerchantSettleBasicInfoModel(this,this,getArguments());
    }

    protected void requestDataArrived() {
        getView().composeViews(getModel().getTemplateOutData(), getModel().getPurchaserInfoOutData());
    }
}
