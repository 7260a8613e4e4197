/*
 * Request data that carries purchaser info as a JSON string.
 */
package com.taobao.alijk.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class PurchaserInData extends DianApiInData {
    public String purchaserInfo;
}
