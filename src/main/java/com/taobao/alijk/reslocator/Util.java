package com.taobao.alijk.reslocator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens pages of the app by URL.
 */
public class Util {

    /**
     * Opens url with an ACTION_VIEW intent. A context that is not an Activity gets
     * FLAG_ACTIVITY_NEW_TASK, since it has no task to start in. The flag argument is not used by
     * this module.
     */
    public static void openAlijk(Context context, String url, boolean flag) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
