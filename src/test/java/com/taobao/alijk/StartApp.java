package com.taobao.alijk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: opens a screen (the launcher screen unless -Dstart.activity names another, with
 * -Dstart.extras="key=value,..." as its Intent extras) under Robolectric, signed in as -Dsettle.user, prints the
 * texts it shows and writes a picture of it to target/start-screen.png. Not part of the test run (no Test in its
 * name); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // With no start.activity property the launcher screen named here opens.
        String name = System.getProperty("start.activity", "com.taobao.alijk.activity.MerchantSettleCheckoutActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), (Class<? extends Activity>) Class.forName(name));
        String extras = System.getProperty("start.extras", "");
        // An empty property splits into one empty pair, and pairs without "=" are skipped, so no
        // extras are added. The limit of 2 keeps any further "=" in the value.
        for (String pair : extras.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                // Only the exact lowercase words become boolean extras. Everything else, numbers
                // included, goes in as a String, so "regStatus=4" gives the string "4".
                if ("true".equals(kv[1]) || "false".equals(kv[1])) {
                    intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        TestSupport.settle();
        System.out.println("user: " + System.getProperty("settle.user") + ", screen: " + name
                + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        TestSupport.visibleTexts(root, texts);
        for (String text : texts) {
            if (!text.isEmpty()) {
                System.out.println(text);
            }
        }
        // The configured 360dp x 720dp at xhdpi (2 px per dp) gives a 720 x 1440 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is transparent, and PNG would keep that.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("picture: " + out.getAbsolutePath());
    }
}
