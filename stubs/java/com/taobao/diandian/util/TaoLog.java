package com.taobao.diandian.util;

import android.util.Log;

/**
 * Stand-in for the diandian library's TaoLog: writes to android.util.Log at the level its name
 * says.
 */
public class TaoLog {

    public static void Logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void Logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void Logw(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
