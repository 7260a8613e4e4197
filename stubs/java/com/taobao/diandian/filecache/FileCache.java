package com.taobao.diandian.filecache;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the diandian library's FileCache: hands out cache folders (FileDir) inside the
 * app's files dir, <filesDir>/<name>. External storage is not modelled: both storage choices give
 * that folder.
 */
public class FileCache {

    private final Context context;

    private FileCache(Context context) {
        this.context = context.getApplicationContext();
    }

    /** [sic] The cache of the app the context belongs to. */
    public static FileCache getInsatance(Context context) {
        return new FileCache(context);
    }

    /**
     * The cache folder of this name, or null when it cannot be made.
     *
     * @param external asks for the external storage, which the stand-in does not tell apart
     */
    public FileDir getFileDirInstance(String name, boolean external) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new FileDir(dir);
    }
}
