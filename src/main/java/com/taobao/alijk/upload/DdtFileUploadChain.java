package com.taobao.alijk.upload;

import android.os.Handler;

import com.taobao.alijk.GlobalConfig;

import mtopsdk.mtop.upload.FileUploadBaseListener;
import mtopsdk.mtop.upload.FileUploadStub;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

/**
 * Uploads one local file to the picture upload service. startUpload returns at once; the listener
 * is called later through the given handler, never inside startUpload, so a caller may start it
 * while holding a lock and then wait on that lock.
 */
public class DdtFileUploadChain {

    private final String mFilePath;
    private final Handler mHandler;
    private volatile FileUploadStub.Task mTask;

    public DdtFileUploadChain(String filePath, Handler handler) {
        mFilePath = filePath;
        mHandler = handler;
    }

    public void startUpload(FileUploadBaseListener listener) {
        UploadFileInfo fileInfo = new UploadFileInfo();
        fileInfo.setFilePath(mFilePath);
        mTask = FileUploadStub.upload(GlobalConfig.getApplication(), fileInfo, mHandler, listener);
    }

    /**
     * Stops the upload's callbacks: none not yet delivered reaches the listener. Safe from any
     * thread.
     */
    public void destroy() {
        FileUploadStub.Task task = mTask;
        if (task != null) {
            task.cancel();
        }
    }
}
