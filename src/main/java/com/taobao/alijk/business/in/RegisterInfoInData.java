/*
 * Request data that adds a tbUserId field to the base API input.
 */
package com.taobao.alijk.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class RegisterInfoInData extends DianApiInData {
    public String tbUserId;
}
