/*
 * Shared constants for merchant settlement: integer registration states, string codes for
 * enterprise types, and a fixed date string named for long-term validity.
 */
package com.taobao.alijk;

public class SettleConstants {

	public static final int REG_STATUS_INIT = 0;     //未注册
	public static final int REG_STATUS_AUDITING = 1;   //审核中
	public static final int REG_STATUS_PASSED = 2;    // 审核通过
	public static final int REG_STATUS_REJECTED = 3;  // 已经驳回
	
	/**
	 * Values 4 to 6 continue the same numbering after the four basic review states.
	 */
	public static final int REG_STATUS_AGAIN = 4;     //重新入驻
	public static final int REG_STATUS_EXPIRED_SOON = 5;  // 即将到期
	public static final int REG_STATUS_ALREADY_EXPIRED = 6;  // 已经过期

	public static final String ENT_TYPE_PHARMACY = "1";   //药店
	public static final String ENT_TYPE_CLINIC_FOR_PROFIT = "2";   //医院营利机构
	public static final String ENT_TYPE_CLINIC_NONPROFIT = "3";    //医院非营利机构
	
	public static final String LONG_TERM_VALIDATE_DATE = "2099-01-01";
}
