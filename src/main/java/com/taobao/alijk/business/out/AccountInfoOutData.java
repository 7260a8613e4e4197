package com.taobao.alijk.business.out;

/**
 * 用来对信替通账户详情的描述
 */
public class AccountInfoOutData {

    /**
     * Fields are filled by name from the account-info response, so they must match the server's
     * keys.
     */
    public String imageUrl; //信替通相关图片
    public String aggreementTitle; //支付宝直付通协议标题
    public String aggreementUrl; //支付宝直付通协议链接

    public String alipayAccount; //支付宝直付通帐号
    public boolean alipayCertify; //支付宝是否实名认证
    public String describe; //描述文字
}
