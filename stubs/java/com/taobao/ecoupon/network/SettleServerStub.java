package com.taobao.ecoupon.network;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.login4android.Login;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Stand-in for the settlement server (the mtop.alihealth.bbclient.purchaser.* APIs), living in
 * this process; RemoteBusiness calls handle() on its background thread. Its data comes from
 * stubs/resources/settle-server: template.json (the settle template), accounts.json (the Alipay
 * account of each user and the agreement) and purchasers.json (stored purchasers, the seed of the
 * purchasers kept in memory; savepurchaser adds to them for the life of the process).
 * The signed-in user is the session of the request (Login.getUserId(), setting settle.user).
 * With the setting settle.server.offline=true the server cannot be reached: every request
 * answers ANDROID_SYS_NETWORK_ERROR.
 */
public final class SettleServerStub {

    private static final String API_GET_PURCHASER_INFO = "mtop.alihealth.bbclient.purchaser.getpurchaserinfo";
    private static final String API_GET_REGIST_COMMON_INFO = "mtop.alihealth.bbclient.purchaser.getregistcommoninfo";
    private static final String API_GET_ACCOUNT_INFO = "mtop.alihealth.bbclient.purchaser.getaccountinfo";
    private static final String API_SAVE_PURCHASER = "mtop.alihealth.bbclient.purchaser.savepurchaser";

    private static final String RET_NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    private static final String RET_API_NOT_FOUND = "FAIL_SYS_API_NOT_FOUNDED";
    private static final String RET_SESSION_EXPIRED = "FAIL_SYS_SESSION_EXPIRED";
    private static final String RET_PARAM_ERROR = "FAIL_BIZ_PARAM_ERROR";

    private static final String DATA_DIR = "settle-server/";

    /** The version each API is served in. */
    private static final Map<String, String> VERSIONS = new HashMap<String, String>();

    static {
        VERSIONS.put(API_GET_PURCHASER_INFO, "2.0");
        VERSIONS.put(API_GET_REGIST_COMMON_INFO, "2.0");
        VERSIONS.put(API_GET_ACCOUNT_INFO, "1.0");
        VERSIONS.put(API_SAVE_PURCHASER, "2.0");
    }

    /** Stored purchasers by user id; loaded from purchasers.json on first use. */
    private static Map<String, JsonObject> purchasers;

    private SettleServerStub() {
    }

    /**
     * Answers one request. A name or version the server does not serve is an error reply, as is
     * every request while settle.server.offline is "true".
     */
    public static synchronized MtopResponse handle(String api, String version, Map<String, String> params) {
        if (Boolean.parseBoolean(System.getProperty("settle.server.offline"))) {
            return error(api, version, RET_NETWORK_ERROR, "网络连接失败，请检查网络后重试");
        }
        String served = VERSIONS.get(api);
        if (served == null || !served.equals(version)) {
            return error(api, version, RET_API_NOT_FOUND, "API不存在");
        }
        if (API_GET_REGIST_COMMON_INFO.equals(api)) {
            return success(api, version, readResource("template.json"));
        } else if (API_GET_ACCOUNT_INFO.equals(api)) {
            return getAccountInfo(api, version);
        } else if (API_GET_PURCHASER_INFO.equals(api)) {
            return getPurchaserInfo(api, version, params.get("tbUserId"));
        } else {
            return savePurchaser(api, version, params.get("purchaserInfo"));
        }
    }

    /** Forgets every purchaser saved since the start: the stored ones are the data file's again. */
    public static synchronized void reset() {
        purchasers = null;
    }

    /** The purchaser the server holds for this user as JSON text, or null when it holds none. */
    public static synchronized String storedPurchaser(String userId) {
        JsonObject purchaser = purchasers().get(userId);
        return purchaser == null ? null : purchaser.toString();
    }

    private static MtopResponse getAccountInfo(String api, String version) {
        String userId = Login.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return error(api, version, RET_SESSION_EXPIRED, "登录已过期，请重新登录");
        }
        JsonObject file = JsonParser.parseString(readResource("accounts.json")).getAsJsonObject();
        JsonObject account;
        JsonElement known = file.getAsJsonObject("accounts").get(userId);
        if (known != null) {
            account = known.getAsJsonObject().deepCopy();
        } else {
            // A user the server does not know has no Alipay account bound.
            account = new JsonObject();
            account.addProperty("alipayAccount", "");
            account.addProperty("alipayCertify", false);
        }
        account.add("aggreementTitle", file.get("aggreementTitle"));
        account.add("aggreementUrl", file.get("aggreementUrl"));
        return success(api, version, account.toString());
    }

    private static MtopResponse getPurchaserInfo(String api, String version, String tbUserId) {
        if (TextUtils.isEmpty(tbUserId)) {
            return error(api, version, RET_PARAM_ERROR, "参数错误，缺少用户ID");
        }
        JsonObject purchaser = purchasers().get(tbUserId);
        if (purchaser == null) {
            // Not registered yet.
            purchaser = new JsonObject();
            purchaser.addProperty("uicId", tbUserId);
            JsonObject regInfo = new JsonObject();
            regInfo.addProperty("regStatus", "0");
            purchaser.add("regInfo", regInfo);
        }
        return success(api, version, purchaser.toString());
    }

    /**
     * Stores the purchaser for the signed-in user, waiting for review: regStatus "1" and
     * qualification status "1". It keeps the purchaserId sent, else the one stored, else makes one.
     */
    private static MtopResponse savePurchaser(String api, String version, String purchaserInfo) {
        String userId = Login.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return error(api, version, RET_SESSION_EXPIRED, "登录已过期，请重新登录");
        }
        if (TextUtils.isEmpty(purchaserInfo)) {
            return error(api, version, RET_PARAM_ERROR, "入驻信息不能为空");
        }
        JsonObject purchaser;
        try {
            purchaser = JsonParser.parseString(purchaserInfo).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(api, version, RET_PARAM_ERROR, "入驻信息格式错误");
        }
        String purchaserId = string(purchaser, "purchaserId");
        JsonObject old = purchasers().get(userId);
        if (TextUtils.isEmpty(purchaserId) && old != null) {
            purchaserId = string(old, "purchaserId");
        }
        if (TextUtils.isEmpty(purchaserId)) {
            purchaserId = "PC" + userId;
        }
        purchaser.addProperty("purchaserId", purchaserId);
        purchaser.addProperty("uicId", userId);

        JsonObject regInfo = new JsonObject();
        regInfo.addProperty("regStatus", "1");
        purchaser.add("regInfo", regInfo);

        JsonElement qualification = purchaser.get("qualificationInfo");
        if (qualification == null || !qualification.isJsonObject()) {
            qualification = new JsonObject();
            purchaser.add("qualificationInfo", qualification);
        }
        qualification.getAsJsonObject().addProperty("status", "1");

        purchasers().put(userId, purchaser);

        JsonObject reply = new JsonObject();
        reply.addProperty("purchaserId", purchaserId);
        return success(api, version, reply.toString());
    }

    private static Map<String, JsonObject> purchasers() {
        if (purchasers == null) {
            purchasers = new HashMap<String, JsonObject>();
            JsonObject file = JsonParser.parseString(readResource("purchasers.json")).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : file.entrySet()) {
                purchasers.put(entry.getKey(), entry.getValue().getAsJsonObject());
            }
        }
        return purchasers;
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static MtopResponse success(String api, String version, String dataJson) {
        return new MtopResponse(api, version, MtopResponse.RET_SUCCESS, "调用成功", dataJson);
    }

    private static MtopResponse error(String api, String version, String ret, String retMsg) {
        return new MtopResponse(api, version, ret, retMsg, null);
    }

    private static String readResource(String name) {
        try (InputStream in = SettleServerStub.class.getClassLoader().getResourceAsStream(DATA_DIR + name)) {
            if (in == null) {
                throw new IllegalStateException("missing data file " + DATA_DIR + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_DIR + name, e);
        }
    }
}
