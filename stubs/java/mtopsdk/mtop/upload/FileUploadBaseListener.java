package mtopsdk.mtop.upload;

import mtopsdk.mtop.upload.domain.UploadFileInfo;

/**
 * Stand-in for the mtop upload SDK's listener: what an upload reports. FileUploadStub calls every
 * method on the Handler given with the upload, never inside the call that starts it. A finished
 * upload calls both onFinish forms (the full one first), a failed one both onError forms (the
 * full one first).
 */
public interface FileUploadBaseListener {

    /** The upload has started. */
    void onStart();

    /** Sent bytes in percent, 0 to 100. */
    void onProgress(int percent);

    /** Short form of {@link #onError(String, String, String)}. */
    void onError(String errCode, String errMsg);

    /** The file is stored; locationUrl is where the image server shows it. */
    void onFinish(UploadFileInfo uploadFileInfo, String locationUrl);

    /** Short form of {@link #onFinish(UploadFileInfo, String)}. */
    void onFinish(String locationUrl);

    /** The upload failed; errType names the stage, errCode and errMsg the cause. */
    void onError(String errType, String errCode, String errMsg);
}
