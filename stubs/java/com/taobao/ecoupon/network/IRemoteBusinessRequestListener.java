package com.taobao.ecoupon.network;

import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Stand-in for the ecoupon network library's listener of a RemoteBusiness request. Both methods
 * are called on the main thread. requestType is the type the request was started with;
 * requestContext is the object handed in when it was started (null if none).
 */
public interface IRemoteBusinessRequestListener {

    /** data is the reply parsed into the request's out class. */
    void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object data);

    /** mtopResponse holds the error code (getRet) and the message for the user (getRetMsg). */
    void onError(RemoteBusiness remoteBusiness, Object requestContext, int requestType, MtopResponse mtopResponse);
}
