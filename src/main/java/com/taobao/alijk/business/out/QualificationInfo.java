/*
 * Holds a merchant's registration status, its business scopes and its qualification entries, with
 * find-or-create lookups by id into the two lists.
 */
package com.taobao.alijk.business.out;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资质信息.
 *
 */
public class QualificationInfo {
	/**
	 * 注册结果
	 */
	public String status;

	/**
	 * 经营范围.
	 */
	public List<ScopeItem> scopeList = new ArrayList<ScopeItem>();

	/**
	 * 各类资质列表.
	 */
	public List<EntQualificationListItem> entQualificationList = new ArrayList<EntQualificationListItem>();

	/**
	 * Returns the first non-null scope whose scopeId equals the id. If none matches, it appends a
	 * new ScopeItem carrying only that id, so repeated calls with one id yield the same object. A
	 * null or empty id returns null and leaves scopeList unchanged.
	 */
	public ScopeItem getScopeItem(String scopeId) {
		if (!TextUtils.isEmpty(scopeId)) {
			ScopeItem scopeItem = null;
			for (ScopeItem item : scopeList) {
				if (item != null && scopeId.equals(item.scopeId)) {
					scopeItem = item;
					break;
				}
			}
			if (scopeItem == null) {
				scopeItem = new ScopeItem();
				scopeItem.scopeId = scopeId;
				scopeList.add(scopeItem);
			}
			return scopeItem;
		}
		return null;
	}

	/**
	 * Uses the same find-or-create rule keyed on typeId over entQualificationList, returning only
	 * the first match.
	 */
	public EntQualificationListItem getEntQualificationItem(String typeId) {
		if (!TextUtils.isEmpty(typeId)) {
			EntQualificationListItem item = null;
			for (EntQualificationListItem entQualificationListItem : entQualificationList) {
				if (entQualificationListItem != null && typeId.equals(entQualificationListItem.typeId)) {
					item = entQualificationListItem;
					break;
				}
			}

			if (item == null) {
				item = new EntQualificationListItem();
				item.typeId = typeId;
				entQualificationList.add(item);
			}
			return item;
		}
		return null;
	}
}
