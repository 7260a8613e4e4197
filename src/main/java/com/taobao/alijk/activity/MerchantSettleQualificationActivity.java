/*
 * Builds the merchant settlement form, in which a purchaser fills in qualifications and business
 * scopes, and controls its read-only, editing and submit states. composeViews takes the template
 * and purchaser data and adds sections to the container through addView, which also records them
 * in qualificationViews, categoryViews and, for scope rows, scopeViewMap. Read-only mode hides the
 * submit bar and status bar and locks the views until the modify button is tapped. Scope picks
 * come back from MerchantSettleSelectScopeActivity through onActivityResult, keyed by scope id.
 * Submitting validates the views and then commits through the presenter's model, and
 * jumpToCommitSuccess closes the page.
 */
package com.taobao.alijk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taobao.alijk.SettleConstants;
import com.taobao.alijk.album.helper.AlbumHelper;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.CategoryInfoTemplate;
import com.taobao.alijk.business.out.EntQualificationItemTemplate;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.ScopeItem;
import com.taobao.alijk.business.out.ScopeItemTemplate;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.alijk.mvp.view.BaseActivityView;
import com.taobao.alijk.presenter.MerchantSettleQualificationPresenter;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.utils.PictureCompressUtils;
import com.taobao.alijk.view.B2bConfirmDialog;
import com.taobao.alijk.view.CustomActionBar;
import com.taobao.alijk.view.MenuItem;
import com.taobao.alijk.view.MerchantInfoSubmitView;
import com.taobao.alijk.view.MerchantQualificationView;
import com.taobao.alijk.view.MerchantScopeView;
import com.taobao.alijk.view.QualificationBaseView;
import com.taobao.alijk.view.QualificationChangeView;
import com.taobao.alijk.view.ScopeQualificationDividerView;
import com.taobao.alijk.view.SettleStatusView;
import com.taobao.alijk.view.ValidityDatePickerImpl;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Description : 企业信息提交页面(资质,经营范围)
 */
public class MerchantSettleQualificationActivity extends BaseActivityView<MerchantSettleQualificationPresenter> implements MerchantQualificationView.CheckQualificationAction {
    /**
     * Intent extra key for the purchaser property code, and below it the codes this class compares
     * against; onCreate finishes when the extra is empty. In selectAtLeastOne, "2" and "3" skip
     * the category requirement, while "1" and any other value do not.
     */
    public static final String PURCHASER_PROPERTY = "PURCHASER_PROPERTY";
    public static final String PURCHASER_PROPERTY_CLINIC_FOR_PROFIT = "2";
    public static final String PURCHASER_PROPERTY_PHARMACY = "1";
    public static final String PURCHASER_PROPERTY_CLINIC_NONPROFIT = "3";
    /**
     * Intent extra key for the eid; each section view receives it, and the template uses it to
     * choose the scope and change-qualification lists.
     */
    public static final String PURCHASER_EID = "purchaser_eid";

    /**
     * Id of the only option menu that initActionBar creates; onOptionItemSelected ignores every
     * other id.
     */
    private static final int MENUID = 0;
    private ScrollView scroll;

    private LinearLayout container;
    private View modifyArea;
    private TextView modify;
    private View contentView;
    private SettleStatusView settleStatusView;
    private View submitView;
    private String property;
    private String eid;
    /**
     * Initial display mode, read once in onCreate; changeReadOnlyMode takes its own parameter and
     * never alters this field.
     */
    private boolean readOnly;
    /**
     * When true, the modify area stays hidden in every mode, so a read-only form cannot be
     * unlocked.
     */
    private boolean readOnlyAndFinal;
    /**
     * When true, jumpToCommitSuccess only returns RESULT_OK and does not open the status display
     * page.
     */
    private boolean noJumpStatus;
    /**
     * Every QualificationBaseView added through addView, in on-screen order; that order decides
     * which failing view checkPurchaserInfo scrolls to.
     */
    private List<QualificationBaseView> qualificationViews = new LinkedList<QualificationBaseView>();
    private List<MerchantScopeView> categoryViews = new LinkedList<MerchantScopeView>();
    private PurchaserInfoOutData purchaserInfoOutData;
    private SettleDataTemplateOutData templateOutData;
    private ScopeQualificationDividerView mScopeQualificationDividerView;
    /**
     * Maps a scope id to its row so that a picker result reaches the right view; if a scope id
     * appears twice, the later row replaces the earlier one.
     */
    private Map<String, MerchantScopeView> scopeViewMap = new HashMap<String, MerchantScopeView>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Starts empty and is filled only by initActionBar when the intent carries a non-empty
     * rejection reason.
     */
    private String rejectReason = "";

    /**
     * The rejection-reason menu item exists only when that extra is non-empty, so
     * onOptionItemSelected has nothing to react to otherwise.
     */
    private void initActionBar(){
        if(getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("rejectReason"))){
            rejectReason = getIntent().getStringExtra("rejectReason");
            MenuItem menuItem = new MenuItem(MENUID,
                    getResources().getString(R.string.alijk_b2b_merchant_settle_rejected_reason),
                    Color.parseColor("#FCB240"));
            setOptionMenus(new MenuItem[]{menuItem});
        }
    }

    /**
     * Shows rejectReason in a confirm dialog; closing the dialog calls dismissLoading.
     */
    public void onOptionItemSelected(int menuId) {
        if(menuId == MENUID){
            new B2bConfirmDialog.Builder(this)
                    .setCallback(new B2bConfirmDialog.Callback(){
                        @Override
                        public void callback() {
                            dismissLoading();
                        }
                    })
                    .create(rejectReason).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flags and ids are read before super.onCreate, so they are already set if the base
        // setup calls back into producePresenter or getContentView.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            readOnly = intent.getBooleanExtra("MERCHANT_INFO_READ_ONLY", false);
            readOnlyAndFinal = intent.getBooleanExtra("MERCHANT_INFO_FINAL", false);
            noJumpStatus = intent.getBooleanExtra("MERCHANT_INFO_NO_JUMP_STATUS", false);
            property = intent.getStringExtra(PURCHASER_PROPERTY);
            eid = intent.getStringExtra(PURCHASER_EID);
            // finish() only asks for the activity to close and does not return, so super.onCreate
            // below still runs, as Android requires in onCreate.
            if (TextUtils.isEmpty(property) || TextUtils.isEmpty(eid)) {
                finish();
            }
            super.onCreate(savedInstanceState);
        }
    }

    protected void initCustomView() {}

    @Override
    protected MerchantSettleQualificationPresenter producePresenter() {
        // The presenter receives every intent extra, or null when there is no intent.
        return new MerchantSettleQualificationPresenter(this, getIntent() != null ? getIntent().getExtras() : null);
    }

    protected String getActionBarTitle() {
        return "商家入驻";
    }

    protected boolean requireLogin() {
        return true;
    }

    protected boolean requireNetWorkAtLoaing() {
        return true;
    }

    protected CustomActionBar.Style getActionBarType() {
        return null;
    }

    /**
     * Caches container, scroll and the modify views, which addView, checkPurchaserInfo and
     * changeReadOnlyMode use later. It also sets the status bar to the perfect-data step and adds
     * the rejection menu.
     */
    protected View getContentView() {
        contentView = LayoutInflater.from(this).inflate(R.layout.alijk_b2b_settle_qualification_layout, null);
        this.container = contentView.findViewById(R.id.alijk_b2b_settle_container);
        scroll = contentView.findViewById(R.id.alijk_b2b_settle_scroll);
        this.modifyArea = contentView.findViewById(R.id.alijk_b2b_modify_area);
        this.modify = modifyArea.findViewById(R.id.alijk_b2b_modify);

        this.settleStatusView = contentView.findViewById(R.id.alijk_b2b_settle_status_bar);
        settleStatusView.setStatus(SettleStatusView.STEP_PERFECT_DATA);
        initActionBar();
        return contentView;
    }

    /**
     * Both data objects are stored before the null check, even when one of them is null, and
     * onActivityResult tests the stored purchaserInfoOutData. The order of the addView calls sets
     * the on-screen order: qualifications, scopes, then the submit bar. The submit button
     * validates with check=true and commits only on success. The save button runs
     * checkPurchaserInfo(false) and shows the save toast whatever the check returns.
     */
    public void composeViews(SettleDataTemplateOutData templateOutData, PurchaserInfoOutData purchaserInfoOutData) {
        this.purchaserInfoOutData = purchaserInfoOutData;
        this.templateOutData = templateOutData;
        if (null == purchaserInfoOutData || templateOutData == null) {
            return;
        }
        composeQualificationViews(templateOutData, purchaserInfoOutData);
        composeScopeViews(templateOutData, purchaserInfoOutData);
        submitView = addView(MerchantInfoSubmitView.createView(getActivity(), getString(R.string.alijk_b2b_settle_submit), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkPurchaserInfo(true)) {
                    getPresenter().getModel().commitPurchaserInfo();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPurchaserInfo(false);
                MessageUtils.showToast(getString(R.string.alijk_b2b_settle_save_success));
            }
        }));
        // This must run after submitView is assigned, because changeReadOnlyMode skips the submit
        // bar while it is null.
        readOnlyModeCheck();
    }

    /**
     * In read-only mode the modify button only unlocks the form; nothing in this class returns it
     * to read-only afterwards.
     */
    private void readOnlyModeCheck() {
        if (readOnly) {
            changeReadOnlyMode(true);
            modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeReadOnlyMode(false);
                }
            });
        } else {
            changeReadOnlyMode(false);
        }
    }

    /**
     * Example: readOnly=true with readOnlyAndFinal=false gives a hidden submit bar and status bar,
     * a visible modify area, and non-editable qualification views and divider. Passing false
     * reverses each of these.
     */
    private void changeReadOnlyMode(boolean readOnly) {
        if (submitView != null) {
            submitView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        }
        if (modifyArea != null) {
            modifyArea.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        }
        // This runs after the line above, so in both modes the final flag overrides the visibility
        // just set for the modify area.
        if (readOnlyAndFinal) {
            modifyArea.setVisibility(View.GONE);
        }
        for (QualificationBaseView qualificationView : qualificationViews) {
            qualificationView.setEditable(!readOnly);
        }
        if (settleStatusView != null) {
            settleStatusView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        }
        if (mScopeQualificationDividerView != null) {
            mScopeQualificationDividerView.setEditable(!readOnly);
        }
    }

    private void composeQualificationViews(SettleDataTemplateOutData templateOutData, PurchaserInfoOutData purchaserInfoOutData) {
            MerchantQualificationView merchantQualificationView = new MerchantQualificationView(getActivity());
            merchantQualificationView.setData(templateOutData, purchaserInfoOutData, eid, this);
            addView(merchantQualificationView);
    }

    private void composeScopeViews(SettleDataTemplateOutData templateOutData, PurchaserInfoOutData purchaserInfoOutData) {
        // With no scope templates for this eid, the method returns early and adds no divider, no
        // scope rows and no change-qualification section.
        List<ScopeItemTemplate> scopeItemTemplateList = templateOutData.getScopeList(eid);
        if (scopeItemTemplateList ==null || scopeItemTemplateList.size() <= 0) {
            return;
        }
        mScopeQualificationDividerView = new ScopeQualificationDividerView(getActivity());
        addView(mScopeQualificationDividerView);
        // This stays true unless some row reports isSelected; a read-only form with no selected
        // scope hides the divider.
        boolean noScopeSelected = true;
        for (ScopeItemTemplate scopeItemTemplate : scopeItemTemplateList) {
            MerchantScopeView merchantSettleScopeView = new MerchantScopeView(getContext());
            merchantSettleScopeView.setData(templateOutData, purchaserInfoOutData, eid, scopeItemTemplate);
            addView(merchantSettleScopeView);
            scopeViewMap.put(scopeItemTemplate.scopeId, merchantSettleScopeView);
            if (merchantSettleScopeView.isSelected) {
                noScopeSelected = false;
            }
        }
        if (noScopeSelected && readOnly) {
            mScopeQualificationDividerView.setVisibility(View.GONE);
        }

        // The change-qualification section goes below the scope rows, and only when the template
        // lists entries for this eid.
        List<EntQualificationItemTemplate> list = templateOutData.getChangeQualificationList(eid);
        if (list != null && list.size() > 0) {
            QualificationChangeView qualificationChangeView = new QualificationChangeView(getActivity());
            qualificationChangeView.setData(templateOutData, purchaserInfoOutData, eid);
            addView(qualificationChangeView);
        }
    }

    /**
     * Both interface checks return true, so any check a qualification view routes through this
     * callback passes.
     */
    @Override
    public boolean doCheckAndSetUrls(boolean showMsg, String qualificationId) {
        return true;
    }

    @Override
    public boolean doCheckAndSet(boolean showMsg, String qualificationId) {
        return true;
    }

    /**
     * Any RESULT_OK result carrying data is treated as a scope pick; requestCode is not consulted.
     * An empty name string, which the picker sends when nothing is checked, shows the "choose"
     * prompt instead. The picked ids are then written into the model's ScopeItem, validated
     * against the matching scope template.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || purchaserInfoOutData == null || data == null) {
            return;
        }
        String scopeItemId = data.getStringExtra(MerchantSettleSelectScopeActivity.INTENT_BUNDLE_KEY_SCOPE_ID);
        String typeIds = data.getStringExtra(MerchantSettleSelectScopeActivity.INTENT_BUNDLE_KEY_CATEGORY_TYPE_IDS);
        String categoryNames = data.getStringExtra(MerchantSettleSelectScopeActivity.INTENT_BUNDLE_KEY_CATEGORY_NAMES);
        MerchantScopeView merchantScopeView = scopeViewMap.get(scopeItemId);
        if (merchantScopeView != null) {
            if (TextUtils.isEmpty(categoryNames)) {
                categoryNames = getString(R.string.alijk_b2b_settle_choose);
            }
            merchantScopeView.setScopeText(categoryNames);
            merchantScopeView.setScopeIds(typeIds);
        }
        ScopeItem scopeItem = purchaserInfoOutData.qualificationInfo.getScopeItem(scopeItemId);
        scopeItem.checkAndSetCategoryInfo(typeIds, false, templateOutData.getScopeItemTemplate(eid, scopeItemId));
    }

    /**
     *
     * @param check 是否为提交时的校验
     */
    private boolean checkPurchaserInfo(boolean check) {
        // Hidden views are skipped, and the loop stops at the first failing view, so later views
        // are not passed to checkAndSet in that call. Only the submit path scrolls to the failure.
        for (QualificationBaseView qualificationView : qualificationViews) {
            if (qualificationView.getVisibility() == View.VISIBLE && !qualificationView.checkAndSet(check)) {
                if (scroll != null && check) {
                    scroll.smoothScrollTo(0, qualificationView.getTop());
                }
                return false;
            }
        }

        if (!selectAtLeastOne()) {
            MessageUtils.showToast(getString(R.string.alijk_b2b_category_at_least_one));
            return false;
        }
        return true;
    }

    /**
     * Maps the long-term constant from SettleConstants to the picker's LONG_VALIDITY value. Any
     * other value, including null, comes back unchanged, because equals is called on the constant.
     */
    private String convertValidateDate(String finishDate) {
        if(SettleConstants.LONG_TERM_VALIDATE_DATE.equals(finishDate)) {
            return ValidityDatePickerImpl.LONG_VALIDITY;
        } else {
            return finishDate;
        }
    }

    private boolean selectAtLeastOne() {
        // For the clinic properties no category has to be checked; the others need at least one
        // checked scope view.
        if (PURCHASER_PROPERTY_CLINIC_NONPROFIT.equals(property) || PURCHASER_PROPERTY_CLINIC_FOR_PROFIT.equals(property)) {
            return true;
        } else {
            // Example: for property "1" with no scope rows, categoryViews is empty, so the method
            // returns false and submit is blocked with the at-least-one toast.
            for (MerchantScopeView categoryView : categoryViews) {
                if (categoryView.isChecked()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Turns the model's comma-separated type ids into template names. For example, categoryInfo
     * "a,b" with template entries a→X and b→Y gives "X,Y". It returns null when the template or
     * scope id is missing, when the model holds no ids, or when no id matches.
     */
    private String getScope(ScopeItemTemplate template, PurchaserInfoOutData infoOutData) {
        if (template == null || TextUtils.isEmpty(template.scopeId)) {
            return null;
        }
        ScopeItem scopeItem = infoOutData.qualificationInfo.getScopeItem(template.scopeId);
        if(TextUtils.isEmpty(scopeItem.categoryInfo)){
            return null;
        }

        StringBuilder sb = new StringBuilder();
        String[] typeIds = scopeItem.categoryInfo.split(",");
        int index = 0;
        for(String typeId : typeIds){
            for(CategoryInfoTemplate categoryInfoTemplate:template.categoryInfo){
                if(typeId.equals(categoryInfoTemplate.typeId)){
                    if(index != 0){
                        sb.append(",");
                    }
                    sb.append(categoryInfoTemplate.name);
                }
            }
            index ++;
        }
        String returnString = sb.toString();
        if(!TextUtils.isEmpty(returnString)){
            return returnString;
        }else{
            return null;
        }
    }

    /**
     * 增加view
     */
    private View addView(View view) {
        // Without a container, the view is returned unattached and is not recorded. A view is
        // recorded in each list whose type it matches.
        if (container != null) {
            container.addView(view);
            if (view instanceof QualificationBaseView) {
                qualificationViews.add((QualificationBaseView) view);
            }
            if (view instanceof MerchantScopeView) {
                categoryViews.add((MerchantScopeView) view);
            }
        }
        return view;
    }

    /**
     * RESULT_OK tells the launching screen that the commit succeeded.
     */
    public void jumpToCommitSuccess() {
        if (!noJumpStatus) {
            ActivityJumpUtil.getInstance().switchPanel(this, MerchantSettleStatusDisplayActivity.class);
        }
        setResult(RESULT_OK);
        finish();
    }

    public void showCommitError(String msg) {
        MessageUtils.showToast(msg);
    }

    @Override
    public void onDestroy() {
        // Clears the camera and image-compression caches before the base teardown.
        AlbumHelper.getInstance().clearCameraCache(this);
        PictureCompressUtils.clearCompressCache();
        super.onDestroy();
    }
}
