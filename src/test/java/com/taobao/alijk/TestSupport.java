package com.taobao.alijk;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Lets the stand-ins' background threads answer and runs what they post to the main thread. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the main looper until nothing more arrives for a while (at most about five seconds). */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 100 && quiet < 5; i++) {
            Thread.sleep(50);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
