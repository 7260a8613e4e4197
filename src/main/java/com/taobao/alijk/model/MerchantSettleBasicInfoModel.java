/*
 * Loads the settlement template and purchaser info for the basic-info screen from
 * MerchantSettleCacheImpl and reports the outcome through BaseModel's onSuccess and onError.
 * saveRequestData holds the two results in fields, which the getters expose.
 */
package com.taobao.alijk.model;

import android.os.Bundle;

import com.taobao.alijk.business.MerchantSettleBusiness;
import com.taobao.alijk.business.in.RegisterInfoInData;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.alijk.mvp.model.BaseModel;
import com.taobao.alijk.presenter.MerchantSettleBasicInfoPresenter;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

public class MerchantSettleBasicInfoModel extends
        BaseModel<MerchantSettleBusiness, MerchantSettleBasicInfoPresenter, MerchantSettleBasicInfoPresenter, RegisterInfoInData> {
    
    /**
     * Both fields are written only by saveRequestData and stay null until it runs.
     */
    private SettleDataTemplateOutData templateOutData;
    private PurchaserInfoOutData purchaserInfoOutData;
    
    public MerchantSettleBasicInfoModel(MerchantSettleBasicInfoPresenter presenter, MerchantSettleBasicInfoPresenter sessionListener, Bundle arguments) {
        super(presenter, sessionListener, arguments);
    }
    
    protected boolean openMock() {
        return false;
    }
    
    protected Object mockData() {
        return null;
    }
    
    /**
     * makeRequest never reads this in-data, so a blank instance is enough.
     */
    @Override
    protected RegisterInfoInData produceApiInData() {
        return new RegisterInfoInData();
    }
    
    /**
     * The cache read gets a null first argument and a callback. The method returns 0 in every
     * case, so the return value says nothing about whether the read succeeded.
     */
    @Override
    protected int makeRequest(MerchantSettleBusiness merchantSettleBusiness, RegisterInfoInData inData) {
        // The purchaser info string comes from the "purchaserInfo" argument, and null is passed
        // when there are no arguments. On success the template is passed as requestContext and the
        // purchaser info as data, and saveRequestData later casts them back in that order, so the
        // two positions must match.
        MerchantSettleCacheImpl.getInstance().readData(null, getArguments() != null ? getArguments().getString("purchaserInfo") : null, new MerchantSettleCacheImpl.ReadDataCallBack() {
            @Override
            public void onSuccess(SettleDataTemplateOutData template, PurchaserInfoOutData purchaserInfo) {
                // Routes a cache success into this model's onSuccess, with no RemoteBusiness and
                // request type 0.
                MerchantSettleBasicInfoModel.this.onSuccess(null, template, 0, purchaserInfo);
            }
            
            @Override
            public void onError(String msg) {
                // The error text msg is dropped; every argument passed on is null or 0, so no
                // response details reach the error path.
                MerchantSettleBasicInfoModel.this.onError(null, null, 0, null);
            }
        });
        return 0;
    }
    
    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
        super.onError(remoteBusiness, requestContext, requestType, mtopResponse);
    }
    
    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
        super.onSuccess(remoteBusiness, requestContext, requestType, data);
    }
    
    @Override
    protected MerchantSettleBusiness produceBussiness() {
        return new MerchantSettleBusiness();
    }
    
    protected void onSuccessForSecondaryRequest(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
        
    }
    
    protected void onFailForSecondaryRequest(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
        
    }
    
    /**
     * requestContext must be a SettleDataTemplateOutData and data a PurchaserInfoOutData, matching
     * the order used in makeRequest; any other type throws ClassCastException.
     */
    protected void saveRequestData(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
        // A null argument is stored as null without error, since casting null always succeeds.
        templateOutData = (SettleDataTemplateOutData) requestContext;
        purchaserInfoOutData = (PurchaserInfoOutData) data;
    }
    
    /**
     * Returns null until saveRequestData has stored a template.
     */
    public SettleDataTemplateOutData getTemplateOutData() {
        return templateOutData;
    }
    
    public PurchaserInfoOutData getPurchaserInfoOutData() {
        return purchaserInfoOutData;
    }
}
