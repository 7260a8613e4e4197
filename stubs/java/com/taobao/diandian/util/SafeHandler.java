package com.taobao.diandian.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the diandian library's SafeHandler: a Handler bound to the main looper whatever
 * thread creates it, so what is posted to it always runs on the main thread.
 */
public class SafeHandler extends Handler {

    public SafeHandler() {
        super(Looper.getMainLooper());
    }
}
