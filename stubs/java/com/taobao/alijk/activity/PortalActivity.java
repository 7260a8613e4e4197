package com.taobao.alijk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the host app's portal (home) screen, opened once a registration has passed: a
 * plain screen showing its name. Opened by class name only.
 */
public class PortalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("PortalActivity");
        text.setGravity(Gravity.CENTER);
        setContentView(text);
    }
}
