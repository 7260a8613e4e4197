package com.taobao.alijk.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taobao.alijk.GlobalConfig;
import com.taobao.login4android.Login;

/**
 * Keeps what the B2B client knows of the signed-in user. The purchaser's base info (the JSON
 * committed at settlement) is stored in the SharedPreferences named SP_NAME, under the user id.
 */
public class B2BUserInfoManager {

    private static final String SP_NAME = "B2B_PURCHASER_BASE_INFO";

    private static B2BUserInfoManager mInstance;

    private B2BUserInfoManager() {
    }

    public static synchronized B2BUserInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new B2BUserInfoManager();
        }
        return mInstance;
    }

    /**
     * Stores the base info for the signed-in user; with no one signed in nothing is stored.
     */
    public void setPurchaserBaseInfo(String purchaserBaseInfo) {
        String userId = Login.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        SharedPreferences sp = GlobalConfig.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(userId, purchaserBaseInfo).apply();
    }
}
