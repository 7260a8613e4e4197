package com.taobao.alijk.utils;

import android.content.Context;

/**
 * Sizes of views built in code.
 */
public class DensityUtil {

    /**
     * The pixels of dp density-independent pixels on this screen, rounded.
     */
    public static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
