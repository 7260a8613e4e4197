package com.taobao.ecoupon.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.alijk.view.widget.JKUrlImageView;

/**
 * Stand-in for the app's picture gallery screen: shows the picture at the given index of the given
 * URLs, filling the screen.
 */
public class JKGalleryActivity extends Activity {

    private static final String EXTRA_URLS = "urls";
    private static final String EXTRA_INDEX = "index";

    public static void start(Activity activity, String[] urls, int index) {
        Intent intent = new Intent(activity, JKGalleryActivity.class);
        intent.putExtra(EXTRA_URLS, urls);
        intent.putExtra(EXTRA_INDEX, index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JKUrlImageView imageView = new JKUrlImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        String[] urls = getIntent().getStringArrayExtra(EXTRA_URLS);
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        imageView.setImageUrl(urls != null && index >= 0 && index < urls.length ? urls[index] : null);
    }
}
