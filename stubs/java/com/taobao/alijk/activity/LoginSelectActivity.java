package com.taobao.alijk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the host app's sign-in selection screen (where leaving the settlement flow goes):
 * a plain screen showing its name. Opened by class name only.
 */
public class LoginSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("LoginSelectActivity");
        text.setGravity(Gravity.CENTER);
        setContentView(text);
    }
}
