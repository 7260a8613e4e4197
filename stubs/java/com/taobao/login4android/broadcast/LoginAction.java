package com.taobao.login4android.broadcast;

/**
 * Stand-in for the sign-in library's LoginAction: what a sign-in broadcast tells. The name of
 * the value is the broadcast's intent action (e.g. "NOTIFY_LOGIN_SUCCESS"), see
 * LoginBroadcastHelper.
 */
public enum LoginAction {
    NOTIFY_LOGIN_SUCCESS,
    NOTIFY_LOGOUT
}
