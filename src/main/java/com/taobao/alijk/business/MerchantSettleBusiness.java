/*
 * Builds the requests for four purchaser endpoints. Each method fills a DianApiInData (or its
 * subclass) with an API name, a version and any parameters. It then hands that to the inherited
 * startRequest or startPostRequest, together with an out-data class and one of the t_ codes, and
 * returns the resulting RemoteBusiness. Only the save call goes through startPostRequest.
 */
package com.taobao.alijk.business;

import com.taobao.alijk.business.in.PurchaserInData;
import com.taobao.alijk.business.out.AccountInfoOutData;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class MerchantSettleBusiness extends BaseRemoteBusiness {


    /**
     * Each API name below is paired with the t_ code of the same suffix.
     */
    public static final String API_GET_REGISTER_INFO = "mtop.alihealth.bbclient.purchaser.getpurchaserinfo";
    public static final String API_GET_REGISTER_COMMON_INFO = "mtop.alihealth.bbclient.purchaser.getregistcommoninfo";
    public static final String API_GET_ACCOUNT_INFO = "mtop.alihealth.bbclient.purchaser.getaccountinfo";
    public static final String API_POST_SAVE_PURCHASER = "mtop.alihealth.bbclient.purchaser.savepurchaser";

    /**
     * Distinct codes 100 to 103, passed with each request so that its responses can be told apart.
     */
    public static final int t_GET_REGISTER_INFO = 100;//获取注册信息
    public static final int t_GET_REGISTER_COMMON_INFO = 101;//获取常用的注册信息
    public static final int t_GET_ACCOUNT_INFO = 102;//获取信替通账户信息
    public static final int t_POST_SAVE_PURCHASER = 103;//保存商家信息

    /**
     * 获取注册信息
     * @param tbUserId
     */
    public RemoteBusiness getRegisterInfo(String tbUserId) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_REGISTER_INFO);
        // The register and save calls use version 2.0, while getAccountInfo uses 1.0.
        inData.setVERSION("2.0");

        // Sent as the data parameter "tbUserId"; the value is passed through as given.
        inData.addDataParam("tbUserId", tbUserId);

        return startRequest(inData, PurchaserInfoOutData.class, t_GET_REGISTER_INFO);
    }
    /**
     * 获取常用的注册信息
     */
    public RemoteBusiness getRegisterCommonInfo() {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_REGISTER_COMMON_INFO);
        inData.setVERSION("2.0");
        return startRequest(inData, SettleDataTemplateOutData.class, t_GET_REGISTER_COMMON_INFO);
    }

    /**
     * 获取信替通账户信息
     */
    public RemoteBusiness getAccountInfo(){
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_ACCOUNT_INFO);
        inData.setVERSION("1.0");
        return startRequest(inData, AccountInfoOutData.class, t_GET_ACCOUNT_INFO);
    }

    /**
     * 提交信息
     * @param json 信息的json字符串
     */
    public RemoteBusiness postPurchaserInfo(String json){
        PurchaserInData inData = new PurchaserInData();
        // The JSON is set on the purchaserInfo field and is also passed separately to
        // startPostRequest below.
        inData.purchaserInfo = json;
        inData.setAPI_NAME(API_POST_SAVE_PURCHASER);
        inData.setVERSION("2.0");
        // The save response is typed as AccountInfoOutData, the same class getAccountInfo uses.
        return startPostRequest(inData, AccountInfoOutData.class, t_POST_SAVE_PURCHASER, json);
    }


}
