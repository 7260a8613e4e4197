package com.taobao.alijk;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.alijk.model.MerchantSettleCacheImpl;
import com.taobao.ecoupon.network.SettleServerStub;

import java.lang.reflect.Field;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Lets the stand-ins' background threads answer and runs what they post to the main thread. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Signs in as the given user (null: no one) with the server stand-in reachable, and drops what an earlier test
     * left in the process: the purchasers saved to the server stand-in and the draft cache held in memory.
     */
    public static void signIn(String userId) throws Exception {
        if (userId == null) {
            // System.setProperty throws NullPointerException for a null value, so no one signed in
            // means removing the property.
            System.clearProperty("settle.user");
        } else {
            System.setProperty("settle.user", userId);
        }
        // These switches are system properties and outlive a test, so every sign-in starts with
        // the server reachable and uploads working.
        System.clearProperty("settle.server.offline");
        System.clearProperty("settle.upload.fail");
        SettleServerStub.reset();
        // Clearing the singleton field makes the next access build a fresh cache. Renaming the
        // field makes this throw NoSuchFieldException.
        Field instance = MerchantSettleCacheImpl.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Adds the texts of the visible TextViews under view (view included), in screen order. */
    public static void visibleTexts(View view, List<String> out) {
        // A hidden or gone view hides its whole subtree. Buttons and EditTexts are TextViews, so
        // their texts are included too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Idles the main looper until nothing more arrives for a while (at most about ten seconds). */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        // 200 rounds of 50 ms cap the wait at about 10 s. Eight idle checks in a row (about 400 ms
        // of quiet) end it early.
        for (int i = 0; i < 200 && quiet < 8; i++) {
            Thread.sleep(50);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                quiet = 0;
            }
            // Runs after the check so that work posted during the sleep still runs even when it
            // ends the wait.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
