/*
 * Server-supplied settlement template: enterprise and invoice types, plus one
 * qualification-and-scope template each for pharmacies, for-profit clinics and non-profit clinics.
 * Every query first picks a template by enterprise type id through getQualificationItemTemplate,
 * then reads or combines its licence, other, change and scope lists. The list builders skip null
 * sub-lists and return an empty list when the chosen template is null.
 */
package com.taobao.alijk.business.out;

import android.text.TextUtils;

import com.taobao.alijk.SettleConstants;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 入驻数据模板.
 *
 */
public class SettleDataTemplateOutData implements IMTOPDataObject {

	/**
	 * 经营商类型
	 */
	public List<EnterPriseTypeTemplate> enterPriseType = new ArrayList<EnterPriseTypeTemplate>();

	/**
	 * 发票类型.
	 */
	public List<InvoiceTypeTemplate> invoiceType = new ArrayList<InvoiceTypeTemplate>();
	/**
	 * The pharmacy template doubles as the fallback for any enterprise type id matching neither
	 * clinic constant.
	 */
	public EntQualificationScopeTemplate pharmacy;//药店模板
	public EntQualificationScopeTemplate clinicProfit;//营利诊所模板
	public EntQualificationScopeTemplate clinicProfitNot;//非营利诊所模板

	/**
	 * The two clinic ids map to their own templates and every other eid maps to pharmacy. The
	 * result is null when the selected field was never filled.
	 */
	public EntQualificationScopeTemplate getQualificationItemTemplate(String eid) {

		EntQualificationScopeTemplate qualificationItemTemplate;
		if (SettleConstants.ENT_TYPE_CLINIC_NONPROFIT.equals(eid)) {
			qualificationItemTemplate = clinicProfitNot;
		} else if (SettleConstants.ENT_TYPE_CLINIC_FOR_PROFIT.equals(eid)) {
			qualificationItemTemplate = clinicProfit;
		} else {
			qualificationItemTemplate = pharmacy;
		}
		return qualificationItemTemplate;
	}

	/**
	 * Collects the items in the order one-license, three-license, others, changes; a sub-list the
	 * server left out adds nothing.
	 */
	public List<EntQualificationItemTemplate> getEntAllQualificationList(String eid) {
		List<EntQualificationItemTemplate> itemList = new ArrayList<EntQualificationItemTemplate>();
		EntQualificationScopeTemplate itemTemplate = getQualificationItemTemplate(eid);
		if (itemTemplate != null) {
			addAll(itemList, itemTemplate.licenseInOne);
			addAll(itemList, itemTemplate.licenseInThree);
			addAll(itemList, itemTemplate.others);
			addAll(itemList, itemTemplate.changes);
		}
		return itemList;
	}

	/**
	 * Takes licenseInOne when isThreeInOne is true and licenseInThree otherwise, then appends
	 * others and changes. The result matches getEntQualificationList for the same arguments.
	 */
	public List<EntQualificationItemTemplate> getEntAllQualificationListThreeInOne(String eid, boolean isThreeInOne) {
		List<EntQualificationItemTemplate> itemList = new ArrayList<EntQualificationItemTemplate>();
		EntQualificationScopeTemplate itemTemplate = getQualificationItemTemplate(eid);
		if (itemTemplate != null) {
			if (isThreeInOne) {
				addAll(itemList, itemTemplate.licenseInOne);
			} else {
				addAll(itemList, itemTemplate.licenseInThree);
			}
			addAll(itemList, itemTemplate.others);
			addAll(itemList, itemTemplate.changes);
		}
		return itemList;
	}

	public List<EntQualificationItemTemplate> getEntQualificationList(String eid, boolean isThreeInOne) {
		List<EntQualificationItemTemplate> itemList = new ArrayList<EntQualificationItemTemplate>();
		EntQualificationScopeTemplate itemTemplate = getQualificationItemTemplate(eid);
		if (itemTemplate != null) {
			if (isThreeInOne) {
				addAll(itemList, itemTemplate.licenseInOne);
			} else {
				addAll(itemList, itemTemplate.licenseInThree);
			}
			addAll(itemList, itemTemplate.others);
			addAll(itemList, itemTemplate.changes);
		}
		return itemList;
	}

	/**
	 * Like getEntQualificationList, but without the change items.
	 */
	public List<EntQualificationItemTemplate> getEntQualificationListWithoutChange(String eid, boolean isThreeInOne) {
		List<EntQualificationItemTemplate> itemList = new ArrayList<EntQualificationItemTemplate>();
		EntQualificationScopeTemplate itemTemplate = getQualificationItemTemplate(eid);
		if (itemTemplate != null) {
			if (isThreeInOne) {
				addAll(itemList, itemTemplate.licenseInOne);
			} else {
				addAll(itemList, itemTemplate.licenseInThree);
			}
			addAll(itemList, itemTemplate.others);
		}
		return itemList;
	}

	/**
	 * Returns true when both licence lists are null, both empty, or hold equal typeIds position by
	 * position. For example, [a, b] against [a, b] counts 2 of 2 and is the same, while [a, b]
	 * against [b, a] counts 0 and is not.
	 */
	public boolean isSameThreeInOne(String eid) {
		boolean isSame = false;
		EntQualificationScopeTemplate itemTemplate = getQualificationItemTemplate(eid);
		if (itemTemplate != null) {
			List<EntQualificationItemTemplate> listA = itemTemplate.licenseInOne;
			List<EntQualificationItemTemplate> listB = itemTemplate.licenseInThree;
			if (listA == null && listB == null) {
				isSame = true;
			} else if ((listA == null && listB != null) || (listA != null && listB == null)) {
				// 只有一个列表为空，不相同
			} else if (listA.size() != listB.size()) {
				// 长度不同，不相同
			} else if (listA.size() == 0 && listB.size() == 0) {
				isSame = true;
			} else if (listA.size() > 0 && listB.size() > 0) {
				int count = 0;
				for (int i = 0; i < listA.size(); i++) {
					EntQualificationItemTemplate itemA = listA.get(i);
					EntQualificationItemTemplate itemB = listB.get(i);
					// A pair counts only when both items exist and itemA has a typeId, so a null
					// item or null typeId in listA makes the lists differ.
					if (itemA != null && itemB != null && itemA.typeId != null) {
						if (itemA.typeId.equals(itemB.typeId)) {
							count++;
						}
					}
				}
				if (count == listA.size()) {
					isSame = true;
				}
			}
		}
		return isSame;
	}

	/**
	 * Null-tolerant append, so a sub-list absent from the server data contributes nothing.
	 */
	private static void addAll(List<EntQualificationItemTemplate> itemList, List<EntQualificationItemTemplate> items) {
		if (items != null) {
			itemList.addAll(items);
		}
	}

	/**
	 * Returns the chosen template's own scopeList reference, so changes to the result change the
	 * template. A fresh empty list is returned only when no template is selected.
	 */
	public List<ScopeItemTemplate> getScopeList(String eid) {
		List<ScopeItemTemplate> itemList = new ArrayList<ScopeItemTemplate>();
		EntQualificationScopeTemplate itemTemplate = getQualificationItemTemplate(eid);
		if (itemTemplate != null) {
			itemList = itemTemplate.scopeList;
		}
		return itemList;
	}

	/**
	 * Returns the template's own changes reference, or a fresh empty list when no template is
	 * selected.
	 */
	public List<EntQualificationItemTemplate> getChangeQualificationList(String eid) {
		List<EntQualificationItemTemplate> itemList = new ArrayList<EntQualificationItemTemplate>();
		EntQualificationScopeTemplate itemTemplate = getQualificationItemTemplate(eid);
		if (itemTemplate != null) {
			itemList = itemTemplate.changes;
		}
		return itemList;
	}

	/**
	 * Finds the first scope template of eid whose scopeId matches by linear search; returns null
	 * when scopeId is empty or nothing matches.
	 */
	public ScopeItemTemplate getScopeItemTemplate(String eid, String scopeId) {
		if (!TextUtils.isEmpty(scopeId)) {
			ScopeItemTemplate item = null;
			List<ScopeItemTemplate> itemList = getScopeList(eid);
			for (ScopeItemTemplate scopeItemTemplate : itemList) {
				if (scopeItemTemplate != null && scopeId.equals(scopeItemTemplate.scopeId)) {
					item = scopeItemTemplate;
					break;
				}
			}
			return item;
		}
		return null;
	}
}
