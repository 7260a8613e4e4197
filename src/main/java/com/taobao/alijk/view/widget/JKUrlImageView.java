package com.taobao.alijk.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.taobao.windvane.util.ImageTool;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.taobao.phenix.request.SchemeInfo;

import java.io.File;

import mtopsdk.mtop.upload.FileUploadStub;

/**
 * ImageView showing a picture named by a URL: resource URLs made by SchemeInfo.wrapRes, local file
 * paths and file:// URLs, and http(s) URLs of the image server (the upload location URLs). Files are
 * read at once, sampled to the screen size; anything that cannot be shown (no URL, an unknown
 * http URL, an unreadable file) leaves a plain placeholder colour. No network is used.
 */
public class JKUrlImageView extends ImageView {

    /**
     * ARGB with alpha FF, so the placeholder is fully opaque.
     */
    private static final int PLACEHOLDER_COLOR = 0xFFEEEEEE;

    public JKUrlImageView(Context context) {
        super(context);
    }

    public JKUrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    /**
     * @param placeholderKey cache key of a picture to show while the URL loads. Pictures here are
     *                       read at once, so there is no loading phase and the key is not used.
     */
    public void setImageUrl(String url, String placeholderKey) {
        // A null or empty URL also replaces any picture shown before.
        if (TextUtils.isEmpty(url)) {
            showPlaceholder();
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The resource id is the URI host, written as a decimal number.
        if (SchemeInfo.RES_SCHEME.equals(scheme)) {
            int resId = parseResId(uri.getHost());
            if (resId != 0) {
                setImageResource(resId);
            } else {
                showPlaceholder();
            }
            return;
        }

        String path = null;
        // With no scheme, the URL is taken as a plain file path.
        if (scheme == null) {
            path = url;
        } else if ("file".equals(scheme)) {
            path = uri.getPath();
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // Only URLs that FileUploadStub maps to a stored file are shown. Any other URL gets
            // the placeholder.
            File stored = FileUploadStub.resolve(getContext(), url);
            path = stored != null ? stored.getPath() : null;
        }
        // Any other scheme leaves the path null and shows the placeholder.
        Bitmap bitmap = path != null ? ImageTool.readZoomImage(path, maxSide()) : null;
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            showPlaceholder();
        }
    }

    /**
     * Clips the view to a rectangle with corners of the given radius, in pixels.
     */
    public void setRoundCornerViewFeature(final float radius) {
        // The outline is computed from the view's current size, so the corners follow any resize.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    private void showPlaceholder() {
        setImageDrawable(new ColorDrawable(PLACEHOLDER_COLOR));
    }

    private int maxSide() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The longer side is used so the limit is the same in either orientation, e.g. 2400 for a
        // 1080 x 2400 screen.
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * A missing or non-numeric host gives 0, which is never a resource id.
     */
    private static int parseResId(String value) {
        try {
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
