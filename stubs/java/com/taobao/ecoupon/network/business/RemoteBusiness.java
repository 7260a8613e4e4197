package com.taobao.ecoupon.network.business;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.SettleServerStub;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Stand-in for the ecoupon network library's RemoteBusiness: one mtop request. start() sends it
 * on a background thread to the in-process settlement server stand-in (SettleServerStub), parses
 * a successful reply's JSON into the out class with the fastjson stand-in and posts the answer to
 * the listener on the main looper. Once cancelRequest() is called the listener hears nothing.
 * Nothing here opens a connection.
 */
public class RemoteBusiness {

    private static final String TAG = "RemoteBusiness";

    /** Requests are answered one after the other, in the order they were started. */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RemoteBusiness-network");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final DianApiInData inData;
    private final Class<?> outClass;
    private final int requestType;
    private final Object requestContext;
    private final IRemoteBusinessRequestListener listener;
    private volatile boolean cancelled;

    /**
     * @param outClass       the class the reply data is parsed into
     * @param requestType    handed back to the listener to tell the calls apart
     * @param requestContext handed back to the listener as it is (may be null)
     */
    public RemoteBusiness(DianApiInData inData, Class<?> outClass, int requestType, Object requestContext,
                          IRemoteBusinessRequestListener listener) {
        this.inData = inData;
        this.outClass = outClass;
        this.requestType = requestType;
        this.requestContext = requestContext;
        this.listener = listener;
    }

    /** Sends the request; the answer comes later, never inside this call. */
    public RemoteBusiness start() {
        NETWORK.execute(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                MtopResponse response = SettleServerStub.handle(inData.getAPI_NAME(), inData.getVERSION(), inData.getParams());
                Object data = null;
                if (response.isApiSuccess()) {
                    try {
                        data = JSON.parseObject(response.getDataJson(), outClass);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "reply of " + inData.getAPI_NAME() + " cannot be parsed", e);
                        response = new MtopResponse(response.getApi(), response.getV(),
                                "ANDROID_SYS_JSONDATA_PARSE_ERROR", "数据解析错误", null);
                    }
                }
                final MtopResponse answer = response;
                final Object parsed = data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(answer, parsed);
                    }
                });
            }
        });
        return this;
    }

    private void deliver(MtopResponse response, Object data) {
        if (cancelled) {
            return;
        }
        if (response.isApiSuccess()) {
            listener.onSuccess(this, requestContext, requestType, data);
        } else {
            listener.onError(this, requestContext, requestType, response);
        }
    }

    /** Drops the answer: the listener is not called for this request any more. */
    public void cancelRequest() {
        cancelled = true;
    }
}
