/*
 * Shows one picture slot that either offers to add an image or displays the chosen one, and
 * uploads a newly picked local picture in the background. In the add state a tap opens the album
 * for a single photo, and the result goes through addImageListToPicturesInContainer. That method
 * either shows an already uploaded URL directly or calls upLoadImage, which displays the picture
 * and starts an UploadTask. Each task is kept in uploadTaskMap under its image view, so delete,
 * reset and reupload can cancel or replace it. On success the task marks the view complete and
 * passes the comma-joined upload URLs to the registered OnUploadCallbackListener; on error or
 * timeout the view shows a reupload button instead.
 */
package com.taobao.alijk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taobao.alijk.album.helper.AlbumHelper;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.upload.DdtFileUploadChain;
import com.taobao.alijk.utils.PictureCompressUtils;
import com.taobao.diandian.util.SafeHandler;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.gallery.JKGalleryActivity;
import com.taobao.phenix.request.SchemeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.mtop.upload.FileUploadBaseListener;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

/***
 * the picture(image) container view in merchant module
 *
 */

public class MerchantPictureUploadView extends RelativeLayout implements MerchantPictureImageView.OnMerchantPictureImageViewDeleteListener, View.OnClickListener {


    private final static String TAG = "MerchantPictureUploadView";
    //最大添加图片个数
    private final static int SELECT_PHOTO_COUNT = 1;
    /**
     * Shared by all instances; a cached pool hands each upload its own thread, which matters
     * because every task blocks its thread for up to 60 seconds waiting on the upload callback.
     */
    private final static ExecutorService TASK_POOL_EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The only picture slot, and also the sole entry in viewList, so findUploadSuccessUrls reads
     * only this view.
     */
    private MerchantPictureImageView addImageView;
    /**
     * Handed to each DdtFileUploadChain the tasks create.
     */
    private final SafeHandler handler = new SafeHandler();
    private OnUploadCallbackListener onUploadCallbackListener;
    private List<MerchantPictureImageView> viewList = new ArrayList<>();
    /**
     * Holds the running or failed task for each view; upLoadImage starts a task only when the view
     * has no entry, and a successful upload, deleteView or cancelAllUpload removes it.
     */
    private Map<MerchantPictureImageView, UploadTask> uploadTaskMap = new HashMap<>();
    /**
     * True while the slot shows the add drawable; onClick then opens the album instead of the
     * gallery.
     */
    private boolean canAdd = true;
    /**
     * Decides whether upLoadImage shows the delete button; nothing in this class changes it from
     * true.
     */
    private boolean available = true;
    /**
     * The current picture list as last given to addImageListToPicturesInContainer; only its first
     * entry is used, and null means no picture, which setEditableState and onClick rely on.
     */
    public List<String> urlList;

    public MerchantPictureUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MerchantPictureUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MerchantPictureUploadView(Context context) {
        this(context, null);
    }

    /***
     * creates the image view and puts it into the can-add state
     */
    private void initView() {
        addImageView = new MerchantPictureImageView(getContext());
        addImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //默认情况下显示添加图片按钮
        addImageView.setVisibility(VISIBLE);
        //创建MerchantPictureImageView对象后，通过点击事件弹窗获取图片
        addImageView.setOnClickListener(this);
        addImageView.setOnMerchantPictureImageViewDeleteListener(this);
        MerchantPictureUploadView.this.addView(addImageView);
        logd("initView addImageView: " + addImageView.hashCode());
        setCanAddState();
        // Registering the slot here makes its locationUrl part of what the success callback
        // reports.
        viewList.add(addImageView);
    }

    /***
     * open album to add image
     */
    public void openAlbumToAddImage() {
        // The album allows SELECT_PHOTO_COUNT picks, and the chosen paths are treated as local
        // files that still need uploading; a cancel leaves the slot as it is.
        AlbumHelper.getInstance().openAlbum(getContext(), new AlbumHelper.Callback() {
                                            @Override
                                            public void success(String[] paths) {
                                                logd("openAlbumToAddImage success");
                                                addImageListToPicturesInContainer(Arrays.asList(paths), true);
                                            }

                                            @Override
                                            public void cancel() {

                                            }
                                        },
                SELECT_PHOTO_COUNT,
                Color.parseColor("#2AA7DC"));
    }

    /***
     * upload task's callback to get locationUrls
     *
     */
    public void setOnUploadSuccessListener(final OnUploadCallbackListener onUploadCallbackListener) {
        this.onUploadCallbackListener = onUploadCallbackListener;
    }

    /**
     * An empty list resets to the add state, clears urlList and cancels the upload still running
     * or failed, so the next picture starts its own. A null list is ignored. Only the
     * first entry is shown or uploaded. With isNeedUpload false the entry is taken as an already
     * uploaded remote URL.
     */
    public void addImageListToPicturesInContainer(final List<String> imageUrlList, boolean isNeedUpload) {
        if (imageUrlList != null) {
            if (imageUrlList.size() == 0) {
                // Marking the slot complete with empty URLs keeps findUploadSuccessUrls from
                // reporting the previous picture.
                addImageView.uploadComplete = true;
                addImageView.url  = "";
                addImageView.locationUrl="";
                setCanAddState();
                urlList=null;
                cancelAllUpload();
                return;
            }

            // A remote URL counts as finished at once, so its locationUrl is simply the URL
            // itself.
            addImageView.uploadComplete = !isNeedUpload;
            String picUrl = imageUrlList.get(0);
            logd("addImageListToPicturesInContainer picUrl: " + picUrl);
            addImageView.url = picUrl;
            urlList = imageUrlList;
            if (addImageView.uploadComplete) {
                addImageView.locationUrl = picUrl;
                // An empty first entry falls back to the add state instead of loading nothing.
                if (TextUtils.isEmpty(picUrl)) {
                    setCanAddState();
                } else {
                    logd("addImageListToPicturesInContainer setImageUrl url: " + picUrl);
                    canAdd = false;
                    addImageView.setImageUrl(picUrl, Uri.parse(picUrl).getPath());
                }
            } else {
                // upLoadImage reads urlList, so urlList has to be assigned before this call.
                upLoadImage();
            }
        }
    }

    /***
     * to switch MerchantPictureImageView display mode for appending image
     *
     */
    private void setCanAddState() {
        // Resets only the display and canAdd; url, locationUrl and urlList are left for the
        // callers to clear.
        canAdd = true;
        logd("addImageListToPicturesInContainer setCanAddState");
        addImageView.setImageUrl(SchemeInfo.wrapRes(R.drawable.alijk_b2b_settle_add_image), null);
        addImageView.hideDeleteButton();
        addImageView.hideReuploadButton();
    }

    /***
     * only show the picture, without delete button
     *
     */
    public void setOnlyShowPictureState() {
        // With canAdd false a tap opens the gallery, or does nothing while urlList is null.
        canAdd = false;
        addImageView.hideDeleteButton();
    }

    /***
     * show the picture with delete button
     *
     */
    public void setPictureEditableState() {
        canAdd = false;
        addImageView.displayDeleteButton();
    }

    /***
     * to switch MerchantPictureImageView display mode for appending image
     *
     */
    public void setCanAddPictureState(){
        setCanAddState();
    }

    /*
    *   根据状态设置照片区域展示方式
    * */
    public void setEditableState(boolean editable){
        // Editable with no picture shows the add state, editable with a picture shows the delete
        // button, and read-only hides the delete button whatever the content.
        if(editable){
            if(urlList==null){
                setCanAddPictureState();
            }else{
                setPictureEditableState();
            }
        }else{
            setOnlyShowPictureState();
        }
    }

    /**
     * Precondition: urlList is non-null and non-empty. The picture is shown at once from its local
     * location, then an upload starts unless the view is complete or already has a task; the
     * reupload listener lets the view's reupload button start a fresh task for the same view.
     */
    private void upLoadImage() {
        String picUrl = urlList.get(0);
        addImageView.url = picUrl;
        canAdd = false;
        logd("upLoadImage setImageUrl url: " + picUrl);
        addImageView.setImageUrl(picUrl, Uri.parse(picUrl).getPath());

        // 资质证照片上传
        if (available) {
            addImageView.displayDeleteButton();
        } else {
            addImageView.hideDeleteButton();
        }
        if (!addImageView.uploadComplete) {
            UploadTask uploadTask = uploadTaskMap.get(addImageView);
            if (uploadTask == null) {
                createUploadTask(addImageView);
                addImageView.setOnMerchantPictureImageViewReUploadListener(new MerchantPictureImageView.OnMerchantPictureImageViewReUploadListener() {
                    @Override
                    public void reupload(String url, MerchantPictureImageView imageView) {
                        createUploadTask(imageView);
                    }
                });
            }
        }
    }


    /***
     * put UploadTask object in map which has MerchantPictureImageView as key
     *
     */
    public void createUploadTask(MerchantPictureImageView imageView) {
        // The task is stored before it starts, so a delete arriving mid-upload can find and cancel
        // it; the view's current url becomes the path handed to doInBackground.
        UploadTask uploadTask = new UploadTask(imageView);
        uploadTaskMap.put(imageView, uploadTask);
        //start to upload image
        uploadTask.executeOnExecutor(TASK_POOL_EXECUTOR, imageView.url);
    }

    /***
     * the string handed over in return to upLoadImage Callback
     */
    private String findUploadSuccessUrls() {
        // Joins the locationUrl of every complete view with commas and drops the trailing one,
        // e.g. "a" and "b" give "a,b," and then "a,b"; with nothing complete the result is an
        // empty string.
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < viewList.size(); i++) {
            MerchantPictureImageView imageView = viewList.get(i);
            if (!TextUtils.isEmpty(imageView.locationUrl) && imageView.uploadComplete) {
                builder.append(imageView.locationUrl);
                builder.append(",");
            }
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    @Override
    public void deleteView(String url, MerchantPictureImageView view) {
        // Called from the image view's delete button: resets the slot, drops the picture list,
        // cancels any task for the view and reports an empty string so the owner clears its stored
        // URL.
        if (view != null) {
            logd("deleteView");

            setCanAddState();
            urlList = null;
            UploadTask uploadTask = uploadTaskMap.get(view);
            if (uploadTask != null) {
                uploadTask.cancelTask();
                uploadTaskMap.remove(view);
            }

            if (onUploadCallbackListener != null) {
                onUploadCallbackListener.uploadImageCallback("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In the add state a tap picks a new picture; otherwise it opens the first picture in the
        // gallery, which requires this view's context to be an Activity.
        if (canAdd) {
            openAlbumToAddImage();
        } else {
            //show the picture in the gallery
            if (urlList != null && urlList.size() > 0) {
                String[] pics = new String[1];
                pics[0] = urlList.get(0);
                JKGalleryActivity.start((Activity) getContext(), pics, 0);
            }
        }
    }

    /***
     * cancel all pending upload tasks
     */
    public void cancelAllUpload() {
        // Each entry is removed and its task marked cancelled; the task still ends through
        // onPostExecute, which for CANCEL only hides its progress and reupload controls.
        Set<MerchantPictureImageView> viewSet = uploadTaskMap.keySet();
        for (MerchantPictureImageView key : viewSet) {
            UploadTask task = uploadTaskMap.remove(key);
            if (task != null) {
                task.cancelTask();
            }
        }
    }

    /**
     * Receives the comma-joined URLs after each successful upload, or an empty string after a
     * delete.
     */
    public interface OnUploadCallbackListener {
        void uploadImageCallback(String locationUrls);
    }

    /***
     *
     * upload the image at the given path and return its location url
     */
    private class UploadTask extends AsyncTask<String, Integer, UploadTask.UploadResult> {

        /**
         * The view this task reports to; onPostExecute writes the result into it.
         */
        private final MerchantPictureImageView merchantPictureImageView;
        /**
         * Shared by the worker thread, the upload callbacks and cancelTask; its monitor guards
         * status and carries the wait/notify handoff.
         */
        private final UploadResult uploadResult;
        /**
         * Assigned inside doInBackground, so cancelTask can destroy it only once the upload has
         * begun.
         */
        private DdtFileUploadChain chain;

        public UploadTask(MerchantPictureImageView imageView) {
            this.merchantPictureImageView = imageView;
            uploadResult = new UploadResult();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears a reupload button left over from an earlier failure.
            if (merchantPictureImageView != null) {
                merchantPictureImageView.displayProgressBar();
                merchantPictureImageView.hideReuploadButton();

            }
        }

        @Override
        protected UploadResult doInBackground(String... params) {
            // The worker holds this lock except while inside wait, so callbacks and cancelTask can
            // only change status during the wait or before the worker begins. If cancelTask ran
            // first, status is already CANCEL and nothing is compressed or uploaded.
            synchronized (uploadResult) {
                if (uploadResult.status != UploadResult.CANCEL) {
                    final String path = params[0];
                    TaoLog.Logi(TAG, "upload start:" + "path=" + path);
                    // A compressed copy is uploaded rather than the picked file itself.
                    String compressPath = PictureCompressUtils.compressPicture(path);
                    chain = new DdtFileUploadChain(compressPath, handler);
                    chain.startUpload(new FileUploadBaseListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(int i) {

                        }

                        @Override
                        public void onError(String errCode, String errMsg) {

                        }

                        @Override
                        public void onFinish(UploadFileInfo uploadFileInfo, String locationUrl) {
                            synchronized (uploadResult) {
                                TaoLog.Logi("MerchantPictureContainerView", "SUCCESS: path=" + path + " url=" + locationUrl);
                                // Ignored once cancelled, so a late success cannot overwrite
                                // CANCEL; notify wakes the waiting worker either way.
                                if (uploadResult.status != UploadResult.CANCEL) {
                                    uploadResult.status = UploadResult.SUCCESS;
                                    uploadResult.locationUrl = locationUrl;
                                }
                                uploadResult.notify();
                            }
                        }

                        @Override
                        public void onFinish(String locationUrl) {

                        }

                        @Override
                        public void onError(String type, String code, String msg) {
                            synchronized (uploadResult) {
                                TaoLog.Loge("MerchantPictureContainerView", "ERROR:errType=" + type
                                        + " errCode=" + code + " errMsg=" + msg);
                                // Same rule as on success: CANCEL is kept, and the worker is woken
                                // regardless.
                                if (uploadResult.status != UploadResult.CANCEL) {
                                    uploadResult.status = UploadResult.ERROR;
                                }
                                uploadResult.notify();
                            }
                        }
                    });
                    TaoLog.Logi("MerchantPictureContainerView", "UploadTask: wait path=" + path);
                    try {
                        //wait up to 60 seconds for the upload callback or a cancel
                        uploadResult.wait(60000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        TaoLog.Loge("MerchantPictureContainerView", "UploadTask: Exception path=" + path);
                    }
                    TaoLog.Loge("MerchantPictureContainerView", "UploadTask: continue path=" + path);
                    // A wait that ends by timeout or interruption without any callback leaves
                    // status at INIT, which becomes ERROR so the reupload button appears.
                    if (uploadResult.status == UploadResult.INIT) {
                        uploadResult.status = UploadResult.ERROR;
                    }
                    // The chain is destroyed after every attempt, whatever the outcome.
                    chain.destroy();
                }
                return uploadResult;
            }
        }

        private void cancelTask() {
            // Setting CANCEL under the lock and notifying ends an ongoing wait early;
            // doInBackground then destroys the same chain again on its way out.
            synchronized (uploadResult) {
                uploadResult.status = UploadResult.CANCEL;
                if (chain != null) {
                    chain.destroy();
                }
                uploadResult.notify();
            }
        }

        @Override
        protected void onPostExecute(UploadResult uploadResult) {
            TaoLog.Logi("MerchantPictureContainerView", "onPostExecute");
            // CANCEL matches no case, so a cancelled task only hides its controls. A successful
            // task removes itself from the map; a failed one stays there, so upLoadImage starts no
            // new task for this view until a reupload, delete or reset replaces or removes it.
            if (merchantPictureImageView != null) {
                merchantPictureImageView.hideProgressBar();
                merchantPictureImageView.hideReuploadButton();
                switch (uploadResult.status) {
                    case UploadResult.SUCCESS:
                        merchantPictureImageView.locationUrl = uploadResult.locationUrl;
                        merchantPictureImageView.uploadComplete=true;
                        //remove key form uploadTaskMap
                        uploadTaskMap.remove(merchantPictureImageView);

                        //give back upload success callback
                        if (onUploadCallbackListener != null) {
                            onUploadCallbackListener.uploadImageCallback(findUploadSuccessUrls());
                        }
                        break;
                    case UploadResult.ERROR:
                        merchantPictureImageView.displayReuploadButton();
                        break;
                }
            }
        }

        /**
         * status starts at INIT; the callbacks set SUCCESS or ERROR only while it is not CANCEL,
         * and cancelTask sets CANCEL whatever it held before.
         */
        class UploadResult {
            private final static int CANCEL = -1;
            private final static int INIT = 0;
            private final static int ERROR = 2;
            private final static int SUCCESS = 1;

            private volatile int status;
            private volatile String locationUrl;

            public UploadResult() {
                status = INIT;
            }
        }
    }

    /**
     * Prefixes the instance's hash code so log lines from several slots can be told apart.
     */
    private void logd(String log) {
        TaoLog.Logd(TAG, hashCode() + ", " + log);
    }

}
