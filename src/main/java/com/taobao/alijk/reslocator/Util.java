package com.taobao.alijk.reslocator;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens pages of the app by URL.
 */
public class Util {

    /**
     * Opens url with an ACTION_VIEW intent from the calling screen. The flag argument is not used
     * by this module.
     */
    public static void openAlijk(Context context, String url, boolean flag) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
