package com.taobao.alijk.mvp.presenter;

import android.os.Bundle;

import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.alijk.mvp.contract.BaseContract;
import com.taobao.alijk.mvp.model.BaseModel;

/**
 * Joins a screen (V) and its model (M): requestData shows the loading view and asks the model;
 * the model's answer for the primary request ends up in requestDataArrived, or shows the
 * screen's error view when it failed.
 */
public abstract class BasePresenter<V extends DdtBaseActivity, M extends BaseModel<?, ?, ?, ?>>
        implements BaseContract.IPresenter {

    private final V mView;
    private final Bundle mArguments;
    private final M mModel;

    public BasePresenter(V view, Bundle arguments) {
        mView = view;
        mArguments = arguments;
        mModel = produceModel();
    }

    protected abstract M produceModel();

    /**
     * The model's data for the primary request is ready.
     */
    protected abstract void requestDataArrived();

    public V getView() {
        return mView;
    }

    public M getModel() {
        return mModel;
    }

    /**
     * The arguments the screen was started with (may be null).
     */
    protected Bundle getArguments() {
        return mArguments;
    }

    @Override
    public void requestData() {
        mView.showLoading();
        mModel.requestData();
    }

    /**
     * Called by the model when the primary request answered; its data is saved in the model.
     */
    public void onRequestDataArrived() {
        mView.dismissLoading();
        mView.hideAllExceptionView();
        requestDataArrived();
    }

    /**
     * Called by the model when the primary request failed.
     */
    public void onRequestDataFailed() {
        mView.dismissLoading();
        mView.showErrorView();
    }
}
