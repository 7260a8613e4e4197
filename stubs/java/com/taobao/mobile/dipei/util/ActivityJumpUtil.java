package com.taobao.mobile.dipei.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the host app's ActivityJumpUtil: opens a screen of this app, named by its class or
 * by its class name, with the bundle as the intent's extras. The context is always the calling
 * Activity; the ForResult forms start it for a result.
 */
public class ActivityJumpUtil {

    private static final ActivityJumpUtil INSTANCE = new ActivityJumpUtil();

    public static ActivityJumpUtil getInstance() {
        return INSTANCE;
    }

    public void switchPanel(Context context, Class<?> target) {
        switchPanel(context, target, null);
    }

    public void switchPanel(Context context, Class<?> target, Bundle bundle) {
        start(context, new Intent(context, target), bundle, -1);
    }

    public void switchPanel(Context context, String className) {
        switchPanel(context, className, null);
    }

    public void switchPanel(Context context, String className, Bundle bundle) {
        start(context, new Intent().setClassName(context, className), bundle, -1);
    }

    public void switchPanelForResult(Context context, Class<?> target, Bundle bundle, int requestCode) {
        start(context, new Intent(context, target), bundle, requestCode);
    }

    public void switchPanelForResult(Context context, String className, Bundle bundle, int requestCode) {
        start(context, new Intent().setClassName(context, className), bundle, requestCode);
    }

    private void start(Context context, Intent intent, Bundle bundle, int requestCode) {
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }
}
