/*
 * Presenter for the user's own settle info: unlike the other settle presenters, requestDataArrived
 * does nothing here, and new data reaches the view through notifySettleInfoChanged, which both
 * refreshes and stores it.
 */
package com.taobao.alijk.presenter;

import android.os.Bundle;

import com.taobao.alijk.activity.MySettleInfoActivity;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.model.MySettleInfoModel;
import com.taobao.alijk.mvp.presenter.BasePresenter;

public class MySettleInfoPresenter extends BasePresenter<MySettleInfoActivity,MySettleInfoModel> {

    public MySettleInfoPresenter(MySettleInfoActivity view, Bundle arguments) {
        super(view, arguments);
    }

    @Override
    protected MySettleInfoModel produceModel() {
        // Null is passed instead of getArguments(), so the Bundle given to the constructor never
        // reaches this model.
        return new MySettleInfoModel(this,this,null);
    }

    protected void requestDataArrived() {
    }

    /**
     * 数据改变，通知UI刷新
     * @param purchaserInfoOutData
     */
    public void notifySettleInfoChanged(PurchaserInfoOutData purchaserInfoOutData){
        // The view redraws from the new data before saving it.
        getView().notifySettleInfoChanged(purchaserInfoOutData);
        getView().saveData(purchaserInfoOutData);
    }
}
