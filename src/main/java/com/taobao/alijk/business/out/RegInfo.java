/*
 * Carries a registration state and the reason given for a rejected registration.
 */
package com.taobao.alijk.business.out;

public class RegInfo {
	//注册状态
	public String regStatus;
	//注册失败原因
	public String rejectReason;
}
