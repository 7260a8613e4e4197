/*
 * Shows one business scope section: a switch that selects the scope, a row that opens a category
 * picker, and a grid of qualification items the scope needs. setData links the scope template to
 * the purchaser's ScopeItem with the same scopeId. It sets the initial selection, copies saved
 * images and dates into the template items and fills in the category text. Item views report edits
 * through onUrlChanged and onValidDateChanged, which write into the matching entries of that
 * ScopeItem's categoryQualificationList. checkAndSet validates the category ids, images and dates,
 * but only while the scope is selected.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.SettleConstants;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.CategoryInfoTemplate;
import com.taobao.alijk.business.out.EntQualificationItemTemplate;
import com.taobao.alijk.business.out.EntQualificationListItem;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.ScopeItem;
import com.taobao.alijk.business.out.ScopeItemTemplate;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import java.util.ArrayList;

public class MerchantScopeView extends QualificationBaseView implements View.OnClickListener, MerchantQualificationItemView.QuaItemChangedListener {

    private ScopeItemTemplate mScopeItemTemplate;

    /**
     * Purchaser entry whose scopeId matches the template, found when setData runs. It is null when
     * none matches.
     */
    private ScopeItem mScopeItem;

    private ImageView mSelectImg;

    private TextView mScopeText;

    private TextView mScopesText;

    private RelativeLayout mScopeSelectLayout;

    /**
     * Whether the scope is chosen. It drives setSelectState and is written back to the purchaser
     * ScopeItem on toggle.
     */
    public boolean isSelected;

    /**
     * Raw category-name text last given to setScopeText. It may be null even while the placeholder
     * is displayed.
     */
    private String mScopeContent;

    /**
     * Comma-separated category type ids that checkAndSet passes to checkAndSetCategoryInfo. They
     * are filled from purchaser data or replaced through setScopeIds.
     */
    private String mScopeIds;

    public MerchantScopeView(Context context) {
        // Routes to the two-argument base constructor, which calls init, so the child views are
        // looked up before setData.
        super(context, null);
    }

    @Override
    public void init(Context context) {
        mContext = context;

        inflate(getContext(), R.layout.alijk_scope_layout, this);

        mScopeSelectLayout = findViewById(R.id.alijk_scope_select_layout);
        mScopeSelectLayout.setOnClickListener(this);
        mMerchantQualificationFlowLayout = findViewById(R.id.alijk_merchant_qualification_gird_view);
        mScopeText = findViewById(R.id.alijk_scope_text);
        mSelectImg = findViewById(R.id.alijk_switch_button_img);
        mSelectImg.setOnClickListener(this);
        mScopesText = findViewById(R.id.alijk_scopes);
        // Sizes must be computed before updateQualificationView adds item views.
        calculateQualificationViewSize();
    }

    public void setData(SettleDataTemplateOutData templateOutData, PurchaserInfoOutData purchaserInfoOutData,
                        String property, ScopeItemTemplate scopeItemTemplate) {
        mTemplateOutData = templateOutData;
        mPurchaserInfoOutData = purchaserInfoOutData;
        mProperty = property;
        mScopeItemTemplate = scopeItemTemplate;
        mScopeItem = getPurchaserInfoScopeItem();
        // Selection is resolved before updateData, because setEditableViewState inside it reads
        // isSelected to choose visibility.
        initSelectState();
        updateData();
        // Runs last, reading the ScopeItem found above to fill mScopeIds and the category label.
        setIdsAndScopeContent();
    }

    /**
     * When the template hides the switch, the scope is forced on both here and in the purchaser
     * data. Otherwise the saved flag is used. With no matching ScopeItem, isSelected keeps its
     * prior value.
     */
    private void initSelectState() {
        ScopeItem item = getPurchaserInfoScopeItem();
        if (item != null) {
            if (!mScopeItemTemplate.dispSwitch) {
                isSelected = true;
                item.isSelected = true;
            } else {
                isSelected = item.isSelected;
            }
        }
    }

    /**
     * Linear scan that returns the first entry with a non-empty scopeId equal to the template's,
     * or null.
     */
    private ScopeItem getPurchaserInfoScopeItem() {
        ScopeItem item = null;
        for (ScopeItem scope : mPurchaserInfoOutData.qualificationInfo.scopeList) {
            if (scope != null && !TextUtils.isEmpty(scope.scopeId) && scope.scopeId.equals(mScopeItemTemplate.scopeId)) {
                item = scope;
                break;
            }
        }
        return item;
    }

    /**
     * A null or empty value shows the placeholder, but the raw value is still stored in
     * mScopeContent.
     */
    public void setScopeText(String scopeText) {
        if (TextUtils.isEmpty(scopeText)) {
            mScopesText.setText("请选择");
        } else {
            mScopesText.setText(scopeText);
        }
        mScopeContent = scopeText;
    }

    /**
     * Replaces only the ids used by checkAndSet. The label is left unchanged; setScopeText updates
     * it separately.
     */
    public void setScopeIds(String scopeIds) {
        this.mScopeIds = scopeIds;
    }

    public void setIdsAndScopeContent() {
        if (mPurchaserInfoOutData != null) {
            // A missing ScopeItem leaves mScopeIds as an empty string rather than null.
            ScopeItem item = mPurchaserInfoOutData.qualificationInfo.getScopeItem(mScopeItemTemplate.scopeId);
            if (item != null) {
                mScopeIds = item.categoryInfo;
            } else {
                mScopeIds = "";
            }
            String scope = getScope(mScopeItemTemplate, mPurchaserInfoOutData);
            setScopeText(scope);
        }
    }

    /**
     * Turns the saved id list into display names in saved order. For example, categoryInfo "3,7"
     * with template categories 3 named A and 7 named B gives "A,B". It returns null when the
     * template, the ScopeItem or the ids are empty, or when no id matches, so the caller shows the
     * placeholder.
     */
    private String getScope(ScopeItemTemplate scopeItemTemplate, PurchaserInfoOutData purchaserInfoOutData) {
        if (scopeItemTemplate == null || TextUtils.isEmpty(scopeItemTemplate.scopeId)) {
            return null;
        }
        ScopeItem scopeItem = purchaserInfoOutData.qualificationInfo.getScopeItem(scopeItemTemplate.scopeId);
        if (scopeItem == null || TextUtils.isEmpty(scopeItem.categoryInfo)) {
            return null;
        }
        StringBuilder scope = new StringBuilder();
        String[] scopes = scopeItem.categoryInfo.split(",");
        int pos = 0;
        for (String id : scopes) {
            for (CategoryInfoTemplate c : scopeItemTemplate.categoryInfo) {
                if (id.equals(c.typeId)) {
                    if (pos != 0) {
                        scope.append(",");
                    }
                    scope.append(c.name);
                }
            }
            // pos counts ids, not appended names; a comma precedes every match after the first id.
            pos ++;
        }
        if (!TextUtils.isEmpty(scope.toString())) {
            return scope.toString();
        }
        return null;
    }

    /**
     * Refreshes the switch and visibility, shows the scope name and adopts the template's category
     * qualification list. It copies saved images and dates into those items before the grid is
     * rebuilt. With no matching ScopeItem, the template values are left as they are.
     */
    private void updateData() {
        setEditableViewState();
        mScopeText.setText(mScopeItemTemplate.scopeName);
        mQualificationList = mScopeItemTemplate.categoryQualificationList;
        ScopeItem item = getPurchaserInfoScopeItem();
        if (mQualificationList != null) {
            for (int i = 0; i < mQualificationList.size(); i ++) {
                EntQualificationItemTemplate itemTemplate = mQualificationList.get(i);
                if (itemTemplate != null && item != null) {
                    itemTemplate.qualificationUrl = item.getEntQualificationItem(itemTemplate.typeId).imgList;
                    itemTemplate.validityDate = item.getEntQualificationItem(itemTemplate.typeId).validityDate;
                }
            }
        }
        updateQualificationView();
    }

    private void setEditableViewState() {
        // The switch icon appears only when the template allows switching and the section is
        // editable.
        if (mScopeItemTemplate.dispSwitch && mEditable) {
            mSelectImg.setVisibility(VISIBLE);
        } else {
            mSelectImg.setVisibility(GONE);
        }
        setSelectState();
    }

    /**
     * Three cases. A selected scope shows everything with the on icon. An unselected scope in edit
     * mode keeps only the header, with the off icon, so it can be switched back on. An unselected
     * read-only scope hides the whole section.
     */
    private void setSelectState() {
        if (isSelected) {
            setVisibility(VISIBLE);
            mScopeSelectLayout.setVisibility(VISIBLE);
            mMerchantQualificationFlowLayout.setVisibility(VISIBLE);
            mSelectImg.setImageResource(R.drawable.alijk_switch_button_img);
        } else {
            if (mEditable) {
                setVisibility(VISIBLE);
                mScopeSelectLayout.setVisibility(GONE);
                mMerchantQualificationFlowLayout.setVisibility(GONE);
                mSelectImg.setImageResource(R.drawable.alijk_alijk_switch_not_select_img);
            } else {
                setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.alijk_switch_button_img) {
            // The UI updates first, then every matching ScopeItem is updated. Unlike
            // getPurchaserInfoScopeItem, this loop does not stop at the first match.
            isSelected = !isSelected;
            setSelectState();
            for (ScopeItem scope : mPurchaserInfoOutData.qualificationInfo.scopeList) {
                if (scope != null && !TextUtils.isEmpty(scope.scopeId)
                        && scope.scopeId.equals(mScopeItemTemplate.scopeId)) {
                    scope.checkAndSetSelected(isSelected, false);
                }
            }
        } else if (viewId == R.id.alijk_scope_select_layout) {
            // The picker opens only when the template lists categories. The list is copied because
            // Bundle.putParcelableArrayList needs an ArrayList.
            if (mScopeItemTemplate.categoryInfo.size() > 0) {
                ArrayList<CategoryInfoTemplate> arrayList = new ArrayList<CategoryInfoTemplate>();
                for (CategoryInfoTemplate c : mScopeItemTemplate.categoryInfo) {
                    arrayList.add(c);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("template_list", arrayList);
                bundle.putBoolean("editable", mEditable);
                // Passes the raw saved id string so the picker can pre-select it, with request
                // code 0 on the jump below.
                bundle.putString("category_type_ids", getCategoryInfo(mScopeItemTemplate, mPurchaserInfoOutData));
                bundle.putString("scope_id", mScopeItemTemplate.scopeId);
                ActivityJumpUtil.getInstance().switchPanelForResult(
                        mContext, "com.taobao.alijk.activity.MerchantSettleSelectScopeActivity", bundle, 0);
            }
        }
    }

    /**
     * Returns the first matching entry's raw id string, or "" when the template, the purchaser
     * data or a match is missing.
     */
    private String getCategoryInfo(ScopeItemTemplate scopeItemTemplate, PurchaserInfoOutData purchaserInfoOutData) {
        if (scopeItemTemplate == null || TextUtils.isEmpty(scopeItemTemplate.scopeId) || purchaserInfoOutData == null) {
            return "";
        }
        for (ScopeItem item : purchaserInfoOutData.qualificationInfo.scopeList) {
            if (item != null && !TextUtils.isEmpty(item.scopeId) && item.scopeId.equals(scopeItemTemplate.scopeId)) {
                return item.categoryInfo;
            }
        }
        return "";
    }

    /**
     * Writes each template item's image list into the matching purchaser entry. Items with an
     * empty URL are not written. Items that need no validity date also get the long-term date
     * constant.
     */
    @Override
    public void onUrlChanged(boolean isSubmit) {
        ScopeItem item = getPurchaserInfoScopeItem();
        if (item != null) {
            for (EntQualificationItemTemplate template : mQualificationList) {
                if (template != null && !TextUtils.isEmpty(template.qualificationUrl)) {
                    EntQualificationListItem qualificationItem = getScopeQualificationItem(template.typeId);
                    if (qualificationItem != null) {
                        qualificationItem.name = template.name;
                        qualificationItem.checkAndSetImgList(isSubmit, template.qualificationUrl, template);
                        if (!template.needValidity) {
                            qualificationItem.checkAndSetValidityDate(isSubmit, SettleConstants.LONG_TERM_VALIDATE_DATE, template);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pushes each non-empty validity date from the template items into the matching purchaser
     * entries. Items with an empty date are skipped.
     */
    @Override
    public void onValidDateChanged(boolean isSubmit) {
        ScopeItem item = getPurchaserInfoScopeItem();
        if (item != null) {
            for (EntQualificationItemTemplate template : mQualificationList) {
                if (template != null && !TextUtils.isEmpty(template.validityDate)) {
                    EntQualificationListItem qualificationItem = getScopeQualificationItem(template.typeId);
                    if (qualificationItem != null) {
                        qualificationItem.checkAndSetValidityDate(isSubmit, template.validityDate, template);
                    }
                }
            }
        }
    }

    /**
     * Looks up the purchaser ScopeItem again on every call, then finds the category entry with the
     * same typeId. It returns null for an empty typeId or no match.
     */
    private EntQualificationListItem getScopeQualificationItem(String typeId) {
        if (TextUtils.isEmpty(typeId)) {
            return null;
        }
        ScopeItem scopeItem = getPurchaserInfoScopeItem();
        if (scopeItem != null && scopeItem.categoryQualificationList != null) {
            for (EntQualificationListItem item : scopeItem.categoryQualificationList) {
                if (item != null && typeId.equals(item.typeId)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public boolean checkAndSet(boolean isSubmit) {
        boolean result = true;
        // An unselected scope always passes. The non-short-circuit & makes all three checks run
        // even after one fails.
        if (isSelected) {
            boolean categoryValid = mPurchaserInfoOutData.qualificationInfo.getScopeItem(mScopeItemTemplate.scopeId)
                    .checkAndSetCategoryInfo(mScopeIds, true, mScopeItemTemplate);
            boolean imagesValid = checkImageList();
            boolean datesValid = checkValidDates();
            result = categoryValid & imagesValid & datesValid;
        }
        return result;
    }

    /**
     * Validates against the purchaser entries with isSubmit true and stops at the first failure.
     * Template items without a matching entry, or a missing ScopeItem, count as valid.
     */
    private boolean checkImageList() {
        boolean result = true;
        ScopeItem item = getPurchaserInfoScopeItem();
        if (item != null) {
            for (EntQualificationItemTemplate template : mQualificationList) {
                if (template != null) {
                    EntQualificationListItem qualificationItem = getScopeQualificationItem(template.typeId);
                    if (qualificationItem != null) {
                        if (!qualificationItem.checkAndSetImgList(true, template.qualificationUrl, template)) {
                            result = false;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Unlike the base version, which asks the item views, this checks dates stored in the
     * purchaser's scope entries against the template items.
     */
    @Override
    public boolean checkValidDates() {
        boolean result = true;
        ScopeItem item = getPurchaserInfoScopeItem();
        if (item != null) {
            for (EntQualificationItemTemplate template : mQualificationList) {
                if (template != null) {
                    EntQualificationListItem qualificationItem = getScopeQualificationItem(template.typeId);
                    if (qualificationItem != null) {
                        if (!qualificationItem.checkAndSetValidityDate(true, template.validityDate, template)) {
                            result = false;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void setEditable(boolean editable) {
        // Also recomputes the switch and section visibility, since both depend on mEditable.
        mEditable = editable;
        setEditableViewState();
        setPictureEditableState(editable);
    }

    /**
     * false locks editing off and hides an unselected scope. true only makes the section visible
     * and leaves mEditable unchanged.
     */
    public void showCheck(boolean isEdit) {
        if (!isEdit) {
            mEditable = false;
            if (!isSelected) {
                setVisibility(GONE);
            }
        } else {
            setVisibility(VISIBLE);
        }
        setEditableViewState();
    }

    public boolean isChecked() {
        return isSelected;
    }
}
