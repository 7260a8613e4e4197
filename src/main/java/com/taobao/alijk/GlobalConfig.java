package com.taobao.alijk;

import android.app.Application;
import android.util.DisplayMetrics;

import com.taobao.mobile.dipei.util.Constants;

/**
 * The module's Application (named in the manifest). It keeps the instance for code that has no
 * context of its own, and records the screen size in Constants.
 */
public class GlobalConfig extends Application {

    private static Application sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Constants.screen_width = metrics.widthPixels;
        Constants.screen_height = metrics.heightPixels;
    }

    /**
     * The running application, set in onCreate.
     */
    public static Application getApplication() {
        return sApplication;
    }
}
