package com.taobao.alijk.album.helper;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Lets the user pick images with the system picker and answers with local file paths. Picked
 * content is copied into a cache folder under the app's cache dir; clearCameraCache deletes it.
 * The picker runs from AlbumPickActivity, an invisible screen that hands its result back here.
 */
public class AlbumHelper {

    private static final String CACHE_DIR = "album";

    private static AlbumHelper sInstance;

    /** The callback of the open request; only one is pending at a time. */
    private Callback mPendingCallback;

    public interface Callback {
        void success(String[] paths);

        void cancel();
    }

    public static synchronized AlbumHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AlbumHelper();
        }
        return sInstance;
    }

    /**
     * Opens the system picker for up to maxCount images. The callback hears success with the
     * paths, or cancel. The system picker draws its own colours, so color is not applied.
     */
    public void openAlbum(Context context, Callback callback, int maxCount, int color) {
        mPendingCallback = callback;
        Intent intent = new Intent(context, AlbumPickActivity.class);
        intent.putExtra(AlbumPickActivity.EXTRA_MAX_COUNT, maxCount);
        context.startActivity(intent);
    }

    /** Deletes the cache folder holding the copies of picked content. */
    public void clearCameraCache(Context context) {
        delete(getCacheDir(context));
    }

    static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    /** Hands the picker's answer to the pending callback: paths, or null/empty for cancel. */
    void deliver(String[] paths) {
        Callback callback = mPendingCallback;
        mPendingCallback = null;
        if (callback == null) {
            return;
        }
        if (paths != null && paths.length > 0) {
            callback.success(paths);
        } else {
            callback.cancel();
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
