/*
 * An enterprise-type choice: id, display name and property value.
 */
package com.taobao.alijk.business.out;

public class EnterPriseTypeTemplate {
	public String eid;
	public String name;
	public String property;
}
