package com.taobao.alijk.business;

import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Base of the request wrappers. It starts the requests, keeps those not answered yet and hands
 * every answer to the listener on the main thread: onSuccess with the reply parsed into the out
 * class, or onError with the MtopResponse. Meant to be used from the main thread.
 */
public class BaseRemoteBusiness {

    private IRemoteBusinessRequestListener mListener;

    private final List<RemoteBusiness> mPendingRequests = new ArrayList<RemoteBusiness>();

    /**
     * Receives the answers of this object's requests; the listener is read when an answer
     * arrives, so one set after the start still hears it.
     */
    private final IRemoteBusinessRequestListener mDispatcher = new IRemoteBusinessRequestListener() {
        @Override
        public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data) {
            mPendingRequests.remove(remoteBusiness);
            if (mListener != null) {
                mListener.onSuccess(remoteBusiness, requestContext, requestType, data);
            }
        }

        @Override
        public void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse) {
            mPendingRequests.remove(remoteBusiness);
            if (mListener != null) {
                mListener.onError(remoteBusiness, requestContext, requestType, mtopResponse);
            }
        }
    };

    public void setRemoteBusinessRequestListener(IRemoteBusinessRequestListener listener) {
        mListener = listener;
    }

    /**
     * Starts a request; the listener gets requestType back and a null requestContext.
     */
    public RemoteBusiness startRequest(DianApiInData inData, Class<?> outClass, int requestType) {
        return startPostRequest(inData, outClass, requestType, null);
    }

    /**
     * Starts a request whose parameters go in the body (the stand-in server reads them the same
     * way); the listener gets requestType and requestContext back with the answer.
     */
    public RemoteBusiness startPostRequest(DianApiInData inData, Class<?> outClass, int requestType, Object requestContext) {
        RemoteBusiness remoteBusiness = new RemoteBusiness(inData, outClass, requestType, requestContext, mDispatcher);
        mPendingRequests.add(remoteBusiness);
        return remoteBusiness.start();
    }

    /**
     * Cancels every request not answered yet and drops the listener, so nothing is heard after.
     */
    public void destroy() {
        for (RemoteBusiness remoteBusiness : mPendingRequests) {
            remoteBusiness.cancelRequest();
        }
        mPendingRequests.clear();
        mListener = null;
    }
}
