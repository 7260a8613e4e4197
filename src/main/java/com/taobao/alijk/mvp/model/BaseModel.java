package com.taobao.alijk.mvp.model;

import android.os.Bundle;

import com.taobao.alijk.business.BaseRemoteBusiness;
import com.taobao.alijk.mvp.presenter.BasePresenter;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * A screen's data. requestData starts the primary request through makeRequest on the business
 * this model listens to. The answer of the primary request is kept with saveRequestData and then
 * handed to the presenter (DataListener); answers of any other request go to the
 * ...SecondaryRequest methods.
 */
public abstract class BaseModel<Business extends BaseRemoteBusiness, DataListener extends BasePresenter<?, ?>,
        SessionListener, InData extends DianApiInData> implements IRemoteBusinessRequestListener {

    /** No primary request made yet. */
    private static final int NO_REQUEST = Integer.MIN_VALUE;

    private final DataListener mDataListener;
    private final Bundle mArguments;
    private Business mBusiness;
    private int mPrimaryType = NO_REQUEST;
    /** True while makeRequest runs: whatever answers then answers the primary request. */
    private boolean mMakingRequest;

    /**
     * sessionListener would hear of an expired session; the session listener is not used by this
     * module's models, so it is not kept.
     */
    public BaseModel(DataListener dataListener, SessionListener sessionListener, Bundle arguments) {
        mDataListener = dataListener;
        mArguments = arguments;
    }

    protected abstract InData produceApiInData();

    /**
     * Starts the primary request and returns its request type. It may answer before it returns
     * (data read from a cache).
     */
    protected abstract int makeRequest(Business business, InData inData);

    protected abstract Business produceBussiness();

    /**
     * Starts the primary request; the business is made on the first call.
     */
    public void requestData() {
        if (mBusiness == null) {
            mBusiness = produceBussiness();
            mBusiness.setRemoteBusinessRequestListener(this);
        }
        mMakingRequest = true;
        try {
            mPrimaryType = makeRequest(mBusiness, produceApiInData());
        } finally {
            mMakingRequest = false;
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
        if (isPrimary(requestType)) {
            saveRequestData(remoteBusiness, requestContext, requestType, data);
            mDataListener.onRequestDataArrived();
        } else {
            onSuccessForSecondaryRequest(remoteBusiness, requestContext, requestType, data);
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
        if (isPrimary(requestType)) {
            mDataListener.onRequestDataFailed();
        } else {
            onFailForSecondaryRequest(remoteBusiness, requestContext, requestType, mtopResponse);
        }
    }

    /**
     * Keeps the primary request's answer. Does nothing here.
     */
    protected void saveRequestData(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
    }

    /**
     * Another request than the primary one answered. Does nothing here.
     */
    protected void onSuccessForSecondaryRequest(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
    }

    /**
     * Another request than the primary one failed. Does nothing here.
     */
    protected void onFailForSecondaryRequest(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
    }

    protected Bundle getArguments() {
        return mArguments;
    }

    protected DataListener getDataListener() {
        return mDataListener;
    }

    private boolean isPrimary(int requestType) {
        return mMakingRequest || (mPrimaryType != NO_REQUEST && requestType == mPrimaryType);
    }
}
