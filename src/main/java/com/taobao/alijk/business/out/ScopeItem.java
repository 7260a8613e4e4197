/*
 * Holds one business scope a merchant filled in: its id, name, typed category text, qualification
 * entries and selection flag. Category edits are written through to MerchantSettleCacheImpl, and
 * qualification entries are found or created by type id.
 */
package com.taobao.alijk.business.out;

import android.text.TextUtils;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.model.MerchantSettleCacheImpl;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.utils.SettleInputCheckUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 经营范围.
 *
 */
public class ScopeItem {
	/**
	 * 经营范围id.
	 */
	public String scopeId = "";

	/**
	 * 经营范围名称.
	 */
	public String scopeName;

	/**
	 * 经营范围类型(名称).
	 */
	public String categoryInfo;

	/**
	 * 经营范围资质列表.
	 */
	public List<EntQualificationListItem> categoryQualificationList = new ArrayList<EntQualificationListItem>();

	/**
	 * 是否选中
	 */
	public Boolean isSelected = false;

	/**
	 * This is a shallow copy: the copy and the original share one categoryQualificationList, so
	 * adding an entry through either changes both.
	 */
	public ScopeItem copy() {
		ScopeItem scope = new ScopeItem();
		scope.scopeId = this.scopeId;
		scope.categoryQualificationList = this.categoryQualificationList;
		scope.scopeName = this.scopeName;
		scope.categoryInfo = this.categoryInfo;
		scope.isSelected = this.isSelected;
		return scope;
	}

	/**
	 * The scope counts as selected when it has any qualification entry or non-empty category text;
	 * an empty list with categoryInfo "" gives false.
	 */
	public void resetSelected(){
		if (categoryQualificationList.isEmpty() && TextUtils.isEmpty(categoryInfo)) {
			isSelected = false;
		} else {
			isSelected = true;
		}
	}

	/**
	 * Returns the first entry whose typeId matches, otherwise appends a new entry with that
	 * typeId; a null or empty typeId returns null.
	 */
	public EntQualificationListItem getEntQualificationItem(String typeId) {
		if (!TextUtils.isEmpty(typeId)) {
			EntQualificationListItem item = null;
			for (EntQualificationListItem entQualificationListItem : categoryQualificationList) {
				if (entQualificationListItem != null && typeId.equals(entQualificationListItem.typeId)) {
					item = entQualificationListItem;
					break;
				}
			}

			if (item == null) {
				item = new EntQualificationListItem();
				item.typeId = typeId;
				categoryQualificationList.add(item);
			}
			return item;
		}
		return null;
	}

	/**
	 * Saves the cache only when the text changed, and keeps the text even when it is empty. The
	 * check fails only when alertError is set and the text is empty; curScopeTemplate is read only
	 * then, to name the scope in the toast.
	 */
	public boolean checkAndSetCategoryInfo(String editText, boolean alertError, ScopeItemTemplate curScopeTemplate) {
		boolean checkSuccess = true;
		if (!SettleInputCheckUtils.equals(this.categoryInfo, editText)) {
			this.categoryInfo = editText;
			MerchantSettleCacheImpl.getInstance().save();
		}
		if (alertError && TextUtils.isEmpty(editText)) {
			String errorText = GlobalConfig.getApplication().
					getString(R.string.alijk_b2b_merchant_settle_tip_scope_category_empty, curScopeTemplate.scopeName);
			MessageUtils.showToast(errorText);
			checkSuccess = false;
		}
		return checkSuccess;
	}

	/**
	 * Sets the flag and always reports success; alertError is not read.
	 */
	public boolean checkAndSetSelected(boolean isSelected, boolean alertError) {
		boolean checkSuccess = true;
		this.isSelected = new Boolean(isSelected);
		return checkSuccess;
	}


}
