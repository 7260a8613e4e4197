/*
 * Presenter for the qualification settle screen, wired like the basic-info presenter: produceModel
 * builds the model from this presenter (passed twice) and the arguments Bundle, and
 * requestDataArrived passes the model's template and purchaser-info outputs together to the view's
 * composeViews.
 */
package com.taobao.alijk.presenter;

import android.os.Bundle;

import com.taobao.alijk.activity.MerchantSettleQualificationActivity;
import com.taobao.alijk.model.MerchantSettleQualificationModel;
import com.taobao.alijk.mvp.presenter.BasePresenter;

public class MerchantSettleQualificationPresenter extends BasePresenter<MerchantSettleQualificationActivity, MerchantSettleQualificationModel> {
    public MerchantSettleQualificationPresenter(MerchantSettleQualificationActivity view, Bundle arguments) {
        super(view, arguments);
    }

    @Override
    protected MerchantSettleQualificationModel produceModel() {
        return new MerchantSettleQualificationModel(this, this, getArguments());
    }

    protected void requestDataArrived() {
        getView().composeViews(getModel().getTemplateOutData(), getModel().getPurchaserInfoOutData());
    }
}
