package mtopsdk.mtop.domain;

/**
 * Stand-in for the mtop SDK's MtopResponse: one reply of the settlement server stand-in
 * (com.taobao.ecoupon.network.SettleServerStub). It carries the API it answers, a ret code
 * ("SUCCESS" or an error code such as "ANDROID_SYS_NETWORK_ERROR"), the message shown to the user
 * and, on success, the reply data as JSON text.
 */
public class MtopResponse {

    public static final String RET_SUCCESS = "SUCCESS";

    private final String api;
    private final String version;
    private final String ret;
    private final String retMsg;
    private final String dataJson;

    public MtopResponse(String api, String version, String ret, String retMsg, String dataJson) {
        this.api = api;
        this.version = version;
        this.ret = ret;
        this.retMsg = retMsg;
        this.dataJson = dataJson;
    }

    public String getApi() {
        return api;
    }

    public String getV() {
        return version;
    }

    /** The ret code, "SUCCESS" for an answered call. */
    public String getRet() {
        return ret;
    }

    /** The message of the reply, in Chinese, meant to be shown to the user. */
    public String getRetMsg() {
        return retMsg;
    }

    /** The reply data as JSON text; null for an error reply. */
    public String getDataJson() {
        return dataJson;
    }

    public boolean isApiSuccess() {
        return RET_SUCCESS.equals(ret);
    }
}
