package com.taobao.alijk.utils;

import android.widget.Toast;

import com.taobao.alijk.GlobalConfig;

/**
 * Short messages to the user.
 */
public class MessageUtils {

    /**
     * Shows msg in a short Toast on the application context, so it outlives the screen that
     * asked for it.
     */
    public static void showToast(String msg) {
        Toast.makeText(GlobalConfig.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
