package com.taobao.alijk.business.out;

import java.util.ArrayList;
import java.util.List;

/**
 * 经营范围模板.
 *
 */
public class ScopeItemTemplate {
	/**
	 * 经营范围ID.
	 */
	public String scopeId;
	/**
	 * 经营范围名称.
	 */
	public String scopeName;
	/**
	 * 经营范围类型.
	 */
	public List<CategoryInfoTemplate> categoryInfo = new ArrayList<CategoryInfoTemplate>();

	/**
	 * 展示开关
	 */
	public boolean dispSwitch;

	/**
	 * 经营范围所需资质
	 */
	public List<EntQualificationItemTemplate> categoryQualificationList = new ArrayList<EntQualificationItemTemplate>();
}
