package com.taobao.alijk.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.alijk.GlobalConfig;

/**
 * Short messages to the user.
 */
public class MessageUtils {

    /**
     * Shows msg in a short Toast on the application context, so it outlives the screen that
     * asked for it. An empty or null msg (a check given no prompt) shows nothing.
     */
    public static void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(GlobalConfig.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
