package com.taobao.login4android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Stand-in for the sign-in library's LoginBroadcastHelper. Sign-in broadcasts are app-local
 * broadcasts whose intent action is the name of a LoginAction, e.g. a successful sign-in is
 * new Intent("NOTIFY_LOGIN_SUCCESS") sent with Context.sendBroadcast.
 */
public class LoginBroadcastHelper {

    /** Registers the receiver for the sign-in broadcasts, one action per LoginAction value. */
    public static void registerLoginReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        for (LoginAction action : LoginAction.values()) {
            filter.addAction(action.name());
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
