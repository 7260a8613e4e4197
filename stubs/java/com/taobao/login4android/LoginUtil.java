package com.taobao.login4android;

/**
 * Stand-in for the sign-in library's LoginUtil helper that screens hold: the signed-in user's id,
 * and the weed-out state (why the user was pushed out of the session; null clears it). The state
 * belongs to the session, so it is shared by every LoginUtil of the process.
 */
public class LoginUtil {

    private static volatile String weedOut;

    /** The signed-in user's id (see Login.getUserId), or null when no one is signed in. */
    public String getUserId() {
        return Login.getUserId();
    }

    public void setWeedOut(String reason) {
        weedOut = reason;
    }
}
