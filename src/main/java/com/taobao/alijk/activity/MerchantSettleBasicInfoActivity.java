/*
 * Builds and runs the first step of a merchant settlement form: basic company info, delivery info
 * and invoice info, with each field row backed by a check-and-set callback that writes into the
 * shared PurchaserInfoOutData. composeViews takes the template and purchaser data and must run
 * after getContentView, because addView drops views while container is still null. Every field
 * view goes through addView, which puts it on screen and into baseMerchantInfoViews, so that list
 * drives validation, saving and editable state alike. Read-only and final modes come from intent
 * extras read in onCreate and decide which of the submit bar, status bar and modify area are
 * shown. Next validates with alerts and opens the qualification step with request code 101, and an
 * OK result from that step closes this screen.
 */
package com.taobao.alijk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taobao.alijk.address.AddressInitializer;
import com.taobao.alijk.address.TMAreaSelectorFragment;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.EnterPriseTypeTemplate;
import com.taobao.alijk.business.out.InvoiceTypeTemplate;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.alijk.model.BottomSelectDialogItem;
import com.taobao.alijk.model.MerchantSettleSelectDialogItem;
import com.taobao.alijk.mvp.view.BaseActivityView;
import com.taobao.alijk.presenter.MerchantSettleBasicInfoPresenter;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.B2bConfirmDialog;
import com.taobao.alijk.view.BaseMerchantInfoView;
import com.taobao.alijk.view.BottomSelectDialog;
import com.taobao.alijk.view.CustomActionBar;
import com.taobao.alijk.view.ICustomBack;
import com.taobao.alijk.view.MenuItem;
import com.taobao.alijk.view.MerchantInfoCategoryView;
import com.taobao.alijk.view.MerchantInfoChooseView;
import com.taobao.alijk.view.MerchantInfoEditView;
import com.taobao.alijk.view.MerchantInfoSubmitView;
import com.taobao.alijk.view.SettleStatusView;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;
import com.tmall.wireless.address.bean.AddressInfo;
import com.tmall.wireless.address.bean.District;
import com.tmall.wireless.address.core.AddressEditPresenter;
import com.tmall.wireless.address.core.AddressEditView;

import java.util.LinkedList;
import java.util.List;

/**
 * Form screen whose state lives in the registered view list and the two mode flags; its presenter
 * is built in producePresenter from the intent extras.
 */
public class MerchantSettleBasicInfoActivity extends BaseActivityView<MerchantSettleBasicInfoPresenter> {

    private View contentView;

    private LinearLayout container;
    /**
     * Every BaseMerchantInfoView passed to addView, in on-screen order. checkPurchaserInfo walks
     * it to validate and changeReadOnlyMode walks it to set the editable flag. Views of other
     * types are placed on screen but not listed.
     */
    private List<BaseMerchantInfoView> baseMerchantInfoViews = new LinkedList<BaseMerchantInfoView>();

    private ScrollView scroll;

    private SettleStatusView settleStatusView;

    /**
     * Header of the delivery section. Its category button copies the basic-info address and
     * contact rows into the delivery rows, and the button title is cleared in read-only mode.
     */
    private MerchantInfoCategoryView deliveryAutoFillBtn;

    /**
     * The three basic-info rows are kept as fields because they are the auto-fill sources.
     */
    private MerchantInfoEditView baseInfoAddress;
    private MerchantInfoEditView baseInfoContact;
    private MerchantInfoEditView baseInfoContactNumber;

    /**
     * Auto-fill targets, paired one to one with the basic-info rows above.
     */
    private MerchantInfoEditView deliveryInfoAddress;
    private MerchantInfoEditView deliveryInfoContact;
    private MerchantInfoEditView deliveryInfoContactNumber;

    /**
     * Set in composeViews; hidden in read-only mode.
     */
    private View submitView;
    /**
     * Shown only in read-only mode, unless readOnlyAndFinal hides it; its modify text switches the
     * form to editing.
     */
    private View modifyArea;
    private TextView modify;

    /**
     * True when the MERCHANT_INFO_READ_ONLY extra is true. The form then opens locked, and back
     * press skips the exit-login dialog. Clicking modify unlocks the rows but leaves this flag
     * set, so back press stays plain.
     */
    private boolean readOnly;
    /**
     * Set by the MERCHANT_INFO_FINAL extra; it keeps the modify area hidden, so a read-only form
     * has no way to be unlocked.
     */
    private boolean readOnlyAndFinal;

    /**
     * Boolean intent extra keys. The Next button forces the read-only key to false for the
     * qualification step.
     */
    public static final String MERCHANT_INFO_READ_ONLY = "MERCHANT_INFO_READ_ONLY";
    public static final String MERCHANT_INFO_FINAL = "MERCHANT_INFO_FINAL";
    public static final String MERCHANT_INFO_NO_JUMP_STATUS = "MERCHANT_INFO_NO_JUMP_STATUS";

    @Override
    protected void initCustomView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flags are set before super.onCreate so they are already in place for any setup the
        // base class runs from there. A missing extra counts as false.
        if (getIntent() != null){
            if (getIntent().getBooleanExtra(MERCHANT_INFO_READ_ONLY, false)){
                readOnly = true;
            }
            if (getIntent().getBooleanExtra(MERCHANT_INFO_FINAL, false)){
                readOnlyAndFinal = true;
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from getContentView. An editable form relabels the back button with the exit-login
     * text, because onBackPressed then leads to the login selection screen.
     */
    private void initActionBar(){
        if (!readOnly){
            ICustomBack actionBar = getCustomActionBar();
            actionBar.setBackBtnText(getResources().getString(R.string.alijk_b2b_exit_login));
        }
        // A non-empty rejectReason extra is stored and exposed through one colored menu item;
        // clicking that item opens the reason in a dialog.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("rejectReason"))){
            rejectReason = getIntent().getStringExtra("rejectReason");
            setOptionMenus(new MenuItem[]{new MenuItem(MENUID,
                    getResources().getString(R.string.alijk_b2b_merchant_settle_rejected_reason), Color.parseColor("#FCB240"))});
        }
    }

    /**
     * Id of the only option menu item; onOptionItemSelected matches on it.
     */
    private static final int MENUID = 0;
    /**
     * Starts empty and is set only by initActionBar, when the extra is non-empty.
     */
    private String rejectReason = "";

    @Override
    public void onOptionItemSelected(int id) {
        // Shows the stored reject reason in a confirm dialog.
        if (id == MENUID){
            new B2bConfirmDialog.Builder(this).setCallback(new B2bConfirmDialog.Callback() {
                @Override
                public void callback() {
                    dismissLoading();
                }
            }).create(rejectReason).show();
        }
    }

    @Override
    public void onBackPressed() {
        // An editable form asks for confirmation before leaving. A read-only form falls through to
        // the default back behavior.
        if (!readOnly){
            new B2bConfirmDialog.Builder(this).setCallback(new B2bConfirmDialog.Callback() {
                @Override
                public void callback() {
                    // On confirm, the login util is told setWeedOut(null). The login selection
                    // screen is then opened with from_settle set to true, and this screen
                    // finishes.
                    mLoginUtil.setWeedOut(null);
                    Bundle b = new Bundle();
                    b.putBoolean("from_settle",true);
                    ActivityJumpUtil.getInstance().switchPanel(MerchantSettleBasicInfoActivity.this, "com.taobao.alijk.activity.LoginSelectActivity", b);
                    finish();
                }
            }).create(getResources().getString(R.string.alijk_b2b_exit_login_inquiry)).show();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected MerchantSettleBasicInfoPresenter producePresenter() {
        // Hands the intent extras to the presenter, or null when there is no intent.
        return new MerchantSettleBasicInfoPresenter(this, getIntent() != null ? getIntent().getExtras() : null);
    }

    @Override
    protected String getActionBarTitle() {
        return "商家入驻";
    }

    @Override
    protected CustomActionBar.Style getActionBarType() {
        return null;
    }

    @Override
    protected boolean requireLogin() {
        return true;
    }

    @Override
    protected boolean requireNetWorkAtLoaing() {
        return true;
    }

    @Override
    protected View getContentView() {
        // Inflated without a parent, and the base class receives it as the return value.
        contentView = LayoutInflater.from(this).inflate(R.layout.alijk_b2b_settle_layout, null);
        // A tap on the background hides the soft keyboard.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideIMM();
            }
        });
        // Once this lookup has run, addView works; views added before it are dropped.
        container = contentView.findViewById(R.id.alijk_b2b_settle_container);
        scroll = contentView.findViewById(R.id.alijk_b2b_settle_scroll);
        modifyArea = contentView.findViewById(R.id.alijk_b2b_modify_area);
        modify = modifyArea.findViewById(R.id.alijk_b2b_modify);
        settleStatusView = contentView.findViewById(R.id.alijk_b2b_settle_status_bar);
        // Marks the current step in the status bar as the data-completion step.
        settleStatusView.setStatus(SettleStatusView.STEP_PERFECT_DATA);
        // Runs here, after the flags are set in onCreate, so the back-button label follows the
        // read-only mode.
        initActionBar();
        return contentView;
    }

    /**
     * Call order sets both the on-screen order and the validation order: basic info, then
     * delivery, then invoice, then submit. Next stops at the first failing field in that order.
     * readOnlyModeCheck must run last so that every registered field gets the right editable
     * state.
     */
    public void composeViews(final SettleDataTemplateOutData templateOutData, final PurchaserInfoOutData purchaserInfoOutData) {

        // Each compose method appends to the same container and view list, so the order of these
        // calls is the screen order.
        composeBasicInfoViews(templateOutData, purchaserInfoOutData);

        composeDeliveryInfoViews(templateOutData, purchaserInfoOutData);

        composeInvoiceInfoViews(templateOutData, purchaserInfoOutData);

        submitView = addView(MerchantInfoSubmitView.createView(getActivity(), getString(R.string.alijk_b2b_settle_next_qualification), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates with alerts. The bundle for the next step is built only when every
                // visible row passes.
                if (checkPurchaserInfo(true)) {
                    Bundle bundle;
                    // Reuses the incoming extras so the next step gets the same keys this screen
                    // got, then sets the three keys below on top of them.
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        bundle = getIntent().getExtras();
                    } else {
                        bundle = new Bundle();
                    }
                    // Passes the property and eid chosen in the enterprise-type row on to the
                    // qualification step.
                    bundle.putString("PURCHASER_PROPERTY", purchaserInfoOutData.basicInfo.property);
                    bundle.putString("purchaser_eid", purchaserInfoOutData.basicInfo.eid);
                    // The qualification step always opens editable, whatever mode this screen is
                    // in.
                    bundle.putBoolean(MERCHANT_INFO_READ_ONLY, false);
                    // onActivityResult matches request code 101.
                    ActivityJumpUtil.getInstance().switchPanelForResult(MerchantSettleBasicInfoActivity.this, MerchantSettleQualificationActivity.class, bundle, 101);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save checks without alerts, so every visible row writes its value even when an
                // earlier one fails. The success toast does not depend on the check result.
                checkPurchaserInfo(false);
                MessageUtils.showToast(getString(R.string.alijk_b2b_settle_save_success));
            }
        }));

        // Keeps the keyboard from opening on the freshly built rows.
        hideIMM();
        // Must come after every row is registered; otherwise rows added later would keep their
        // default editable state.
        readOnlyModeCheck();
    }

    /**
     * Picks the starting mode from the readOnly field. Only a read-only form gets a modify click
     * handler.
     */
    private void readOnlyModeCheck() {
        if (readOnly){
            changeReadOnlyMode(true);
            modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlocks the rows and shows the submit and status bars. The readOnly field is
                    // not changed here.
                    changeReadOnlyMode(false);
                }
            });
        }else{
            // An editable form still runs through changeReadOnlyMode, so every row is explicitly
            // made editable and the auto-fill button is set up.
            changeReadOnlyMode(false);
        }
    }

    /**
     * The parameter shadows the readOnly field, and only the UI changes here. Each null check
     * covers a view that may not have been looked up or built yet.
     */
    private void changeReadOnlyMode(boolean readOnly) {
        if (submitView != null){
            submitView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        }
        if (settleStatusView != null){
            settleStatusView.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        }
        if (modifyArea != null){
            modifyArea.setVisibility(readOnly ? View.VISIBLE : View.GONE);
        }
        // Overrides the line above: a final form never shows the modify area, in either mode.
        if (readOnlyAndFinal){
            modifyArea.setVisibility(View.GONE);
        }
        // Applies to every registered row, including the rows hidden for non-special invoice
        // types.
        for (BaseMerchantInfoView baseMerchantInfoView : baseMerchantInfoViews){
            baseMerchantInfoView.setEditable(!readOnly);
        }
        // Clears the auto-fill button title in read-only mode and restores it with its handler
        // otherwise.
        showDeliveryAutoFillBtn(readOnly);
    }

    /**
     * Adds the basic-info header and five rows: the enterprise-type chooser at the top, then name,
     * address and contact, with the phone row at the bottom.
     */
    private void composeBasicInfoViews(final SettleDataTemplateOutData templateOutData, final PurchaserInfoOutData purchaserInfoOutData) {
        addView(MerchantInfoCategoryView.createView(getActivity(), getString(R.string.alijk_b2b_category_base_info)));
        // The chooser id packs eid and property as "eid,property". For example, eid E1 and
        // property P1 give "E1,P1". The id stays null unless both parts are non-empty.
        String eidAndProperty = null;
        if (!TextUtils.isEmpty(purchaserInfoOutData.basicInfo.eid) && !TextUtils.isEmpty(purchaserInfoOutData.basicInfo.property)) {
            eidAndProperty = purchaserInfoOutData.basicInfo.eid + "," + purchaserInfoOutData.basicInfo.property;
        }
        addView(MerchantInfoChooseView.createView(getActivity(), getString(R.string.alijk_b2b_enterprise_type),
                eidAndProperty, getEnterpriseType(templateOutData, purchaserInfoOutData), new MerchantInfoChooseView.OnClickListener() {
                    @Override
                    public void onClick(final MerchantInfoChooseView.ChooseCallback chooseCallback) {
                        // With an empty template list, the click opens nothing.
                        if (templateOutData.enterPriseType.size() > 0){
                            BottomSelectDialog dialog = new BottomSelectDialog(MerchantSettleBasicInfoActivity.this);
                            dialog.setTitle(getString(R.string.alijk_b2b_enterprise_type));
                            dialog.showRadio(true);
                            dialog.setItemClolor(Color.parseColor("#333333"));

                            List<BottomSelectDialogItem> dataList = new LinkedList<BottomSelectDialogItem>();
                            MerchantSettleSelectDialogItem selectedDialogItem = null;
                            // The preselected item carries only the packed id at first. Its name
                            // is filled in by the loop from the template whose packed id matches.
                            if (!TextUtils.isEmpty(purchaserInfoOutData.basicInfo.eid) && !TextUtils.isEmpty(purchaserInfoOutData.basicInfo.property)) {
                                String eidAndProperty = purchaserInfoOutData.basicInfo.eid + "," + purchaserInfoOutData.basicInfo.property;
                                selectedDialogItem = new MerchantSettleSelectDialogItem(eidAndProperty,null);
                            }
                            for (EnterPriseTypeTemplate enterPriseType:templateOutData.enterPriseType){
                                String eidAndProperty = enterPriseType.eid + "," + enterPriseType.property;
                                dataList.add(new MerchantSettleSelectDialogItem(eidAndProperty,enterPriseType.name));
                                if (selectedDialogItem != null && selectedDialogItem.getId().equals(eidAndProperty)){
                                    selectedDialogItem.setName(enterPriseType.name);
                                }
                            }
                            dialog.setDataList(dataList);
                            if (selectedDialogItem != null) {
                                dialog.setCurrent(selectedDialogItem);
                            }
                            dialog.setOnItemSelectListener(new BottomSelectDialog.OnItemSelectListener() {
                                @Override
                                public void onItemSelected(int index, BottomSelectDialogItem bottomSelectDialogItem) {
                                    MerchantSettleSelectDialogItem item = (MerchantSettleSelectDialogItem)bottomSelectDialogItem;
                                    if (item != null){
                                        // Passes the packed id and display name back to the row.
                                        // The row later hands them to doCheckAndSet.
                                        chooseCallback.choose(item.getId(), item.getName());
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                }, new MerchantInfoChooseView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String id, String choice, String title) {
                        boolean valid = false;
                        // An empty id returns false without touching the data. Otherwise "E1,P1"
                        // splits into "E1" and "P1", which are written as eid and property.
                        if (!TextUtils.isEmpty(id)){
                            String[] idArray = id.split(",");
                            valid = purchaserInfoOutData.basicInfo.checkAndSetProperty(idArray[0],idArray[1],alert, title);
                        }
                        return valid;
                    }
                }).setViewType(BaseMerchantInfoView.VIEW_TYPE_TOP));

        // Name row. It is not kept in a field because auto-fill does not use it.
        addView(MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_enterprise_name),
                getString(R.string.alijk_b2b_enterprise_name_hint), purchaserInfoOutData.basicInfo.name,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.basicInfo.checkAndSetName(choice, alert, title, hint);
                    }
                }));

        baseInfoAddress = MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_enterprise_address),
                getString(R.string.alijk_b2b_enterprise_address_hint), purchaserInfoOutData.basicInfo.address,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.basicInfo.checkAndSetAddress(choice, alert, title, hint);
                    }
                });
        addView(baseInfoAddress);

        baseInfoContact = MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_contact),
                getString(R.string.alijk_b2b_contact_hint), purchaserInfoOutData.basicInfo.contactPerson,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.basicInfo.checkAndSetContactPerson(choice, alert, title, hint);
                    }
                });
        addView(baseInfoContact);

        baseInfoContactNumber = MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_contact_number),
                getString(R.string.alijk_b2b_contact_number_hint), purchaserInfoOutData.basicInfo.contactMobile,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.basicInfo.checkAndSetContactMobile(choice, alert, title, hint);
                    }
                }, InputType.TYPE_CLASS_PHONE,
                EditorInfo.IME_ACTION_NEXT);
        // Marks this as the last row of the basic-info group.
        baseInfoContactNumber.setViewType(BaseMerchantInfoView.VIEW_TYPE_BOTTOM);
        addView(baseInfoContactNumber);
    }

    /**
     * Adds the delivery header with its auto-fill button, then the area chooser, address, contact
     * and phone rows.
     */
    private void composeDeliveryInfoViews(final SettleDataTemplateOutData templateOutData, final PurchaserInfoOutData purchaserInfoOutData) {
        deliveryAutoFillBtn = MerchantInfoCategoryView.createView(getActivity(), getString(R.string.alijk_b2b_category_delivery_info));
        addView(deliveryAutoFillBtn);
        // Sets the button for the current mode now; changeReadOnlyMode sets it again later in
        // composeViews.
        showDeliveryAutoFillBtn(readOnly);

        addView(MerchantInfoChooseView.createView(getActivity(), getString(R.string.alijk_b2b_delivery_area),
                purchaserInfoOutData.deliverInfo.deliverAreaCode, purchaserInfoOutData.deliverInfo.deliverArea, new MerchantInfoChooseView.OnClickListener() {
                    @Override
                    public void onClick(final MerchantInfoChooseView.ChooseCallback chooseCallback) {
                        // The current area code is written into the shared AddressInfo before each
                        // show, so mAddressEditView.editingAddress returns it.
                        AddressInitializer.ensureInit();
                        mAddressInfo.divisionCode = purchaserInfoOutData.deliverInfo.deliverAreaCode;
                        // The fragment and its listener are built once, on the first click, and
                        // reused afterwards. The listener keeps the chooseCallback from that first
                        // click.
                        if (fragment == null) {
                            AddressEditPresenter presenter = new AddressEditPresenter(mAddressEditView, true);
                            fragment = TMAreaSelectorFragment.newInstance(presenter);
                            fragment.setStyle(0xff2aa7dc, 0xff2aa7dc, 0xff070707);
                            fragment.supportAbroad(false);
                            fragment.setOnAreaSelectListener(new TMAreaSelectorFragment.OnAreaSelectListener() {
                                public void onAreaSelect(District district) {
                                    // Fires only when a city is present. The id is the city
                                    // division code, and the label joins province, city and area
                                    // names, with any missing part contributing "".
                                    if (district != null && district.city() != null) {
                                        chooseCallback.choose(district.city().divisionCode,
                                                (district.province() == null ? "" : district.province().divisionName)
                                                        + (district.city() == null ? "" : district.city().divisionName)
                                                        + (district.area() == null ? "" : district.area().divisionName)
                                        );
                                    }
                                }
                            });
                        }
                        fragment.show(getSupportFragmentManager(), null);
                    }
                }, new MerchantInfoChooseView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String id, String choice, String title) {
                        // The area name is checked first, and because of short-circuit evaluation
                        // the code is checked only if the name passes.
                        return purchaserInfoOutData.deliverInfo.checkAndSetDeliverArea(choice, alert, title) &&
                                purchaserInfoOutData.deliverInfo.checkAndSetDeliverAreaCode(id, alert, title);
                    }
                }).setViewType(BaseMerchantInfoView.VIEW_TYPE_TOP));

        // Delivery address, contact and phone rows are kept in fields as the auto-fill targets.
        deliveryInfoAddress = MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_delivery_address),
                getString(R.string.alijk_b2b_delivery_address_hint), purchaserInfoOutData.deliverInfo.deliverAddress,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.deliverInfo.checkAndSetDeliverAddress(choice, alert, title, hint);
                    }
                });
        addView(deliveryInfoAddress);

        deliveryInfoContact = MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_delivery_contact),
                getString(R.string.alijk_b2b_delivery_contact_hint), purchaserInfoOutData.deliverInfo.deliverContact,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.deliverInfo.checkAndSetDeliverContact(choice, alert, title, hint);
                    }
                });
        addView(deliveryInfoContact);

        deliveryInfoContactNumber = MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_delivery_contact_number),
                getString(R.string.alijk_b2b_delivery_contact_number_hint), purchaserInfoOutData.deliverInfo.deliverMobile,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.deliverInfo.checkAndSetDeliverMobile(choice, alert, title, hint);
                    }
                }, InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_NEXT);
        // Marks this as the last row of the delivery group.
        deliveryInfoContactNumber.setViewType(BaseMerchantInfoView.VIEW_TYPE_BOTTOM);
        addView(deliveryInfoContactNumber);
    }

    /**
     * Adds the invoice header, the type chooser, a fixed title row and the taxpayer-id row,
     * followed by four rows used only for the special invoice type.
     */
    private void composeInvoiceInfoViews(final SettleDataTemplateOutData templateOutData, final PurchaserInfoOutData purchaserInfoOutData) {
        addView(MerchantInfoCategoryView.createView(getActivity(), getString(R.string.alijk_b2b_category_receipt_info)));

        // Holds the four special-type rows. checkPurchaserInfo skips hidden rows, so hiding them
        // also removes them from validation.
        final List<View> specialInvoiceTypeViews = new LinkedList<View>();

        // Created early so the type chooser's listener can reshape it, but added to the screen
        // after the title row.
        final MerchantInfoEditView invoiceRecognizeNumber = MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_receipt_recognize_number),
                getString(R.string.alijk_b2b_receipt_recognize_number_hint), purchaserInfoOutData.invoiceInfo.taxpayerId,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.invoiceInfo.checkAndSetTaxpayerId(choice, alert, title, hint);
                    }
                });

        // The chooser is given no id; only the type name is stored and checked.
        addView(MerchantInfoChooseView.createView(getActivity(), getString(R.string.alijk_b2b_receipt_type),
                null, purchaserInfoOutData.invoiceInfo.invoiceType, new MerchantInfoChooseView.OnClickListener() {
            @Override
            public void onClick(final MerchantInfoChooseView.ChooseCallback chooseCallback) {
                if (templateOutData.invoiceType.size() > 0){
                    BottomSelectDialog dialog = new BottomSelectDialog(MerchantSettleBasicInfoActivity.this);
                    dialog.setTitle(getString(R.string.alijk_b2b_receipt_type));
                    dialog.showRadio(true);
                    dialog.setItemClolor(Color.parseColor("#333333"));

                    List<BottomSelectDialogItem> dataList = new LinkedList<BottomSelectDialogItem>();
                    MerchantSettleSelectDialogItem selectedDialogItem = null;
                    // The preselected item is matched by name alone, with a null id.
                    if (!TextUtils.isEmpty(purchaserInfoOutData.invoiceInfo.invoiceType)) {
                        selectedDialogItem = new MerchantSettleSelectDialogItem(null, purchaserInfoOutData.invoiceInfo.invoiceType);
                    }
                    for (InvoiceTypeTemplate invoiceType:templateOutData.invoiceType){
                        dataList.add(new MerchantSettleSelectDialogItem(invoiceType.typeId,invoiceType.name));
                    }
                    dialog.setDataList(dataList);
                    if (selectedDialogItem != null) {
                        dialog.setCurrent(selectedDialogItem);
                    }
                    dialog.setOnItemSelectListener(new BottomSelectDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int index, BottomSelectDialogItem bottomSelectDialogItem) {
                            MerchantSettleSelectDialogItem item = (MerchantSettleSelectDialogItem)bottomSelectDialogItem;
                            if (item != null){
                                chooseCallback.choose(item.getId(), item.getName());
                                // Visibility reads invoiceType from the data after choose returns,
                                // not from the picked item.
                                for (View view : specialInvoiceTypeViews) {
                                    view.setVisibility(getString(R.string.alijk_b2b_receipt_special_type).equals(purchaserInfoOutData.invoiceInfo.invoiceType) ?
                                            View.VISIBLE : View.GONE);
                                }
                                // With the special type shown, the taxpayer-id row is a middle row
                                // whose IME action moves to the next field. Otherwise it ends the
                                // group and its IME action is done.
                                if (getString(R.string.alijk_b2b_receipt_special_type).equals(purchaserInfoOutData.invoiceInfo.invoiceType)) {
                                    invoiceRecognizeNumber.setInputTypeAndImeOption(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NEXT);
                                    invoiceRecognizeNumber.setViewType(BaseMerchantInfoView.VIEW_TYPE_MIDDLE);
                                }else{
                                    invoiceRecognizeNumber.setInputTypeAndImeOption(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
                                    invoiceRecognizeNumber.setViewType(BaseMerchantInfoView.VIEW_TYPE_BOTTOM);
                                }
                            }
                        }
                    });
                    dialog.show();
                }
            }
        }, new MerchantInfoChooseView.CheckAndSetAction() {
            @Override
            public boolean doCheckAndSet(boolean alert, String id, String choice, String title) {
                // Only the choice name is written; the id argument is ignored.
                return purchaserInfoOutData.invoiceInfo.checkAndSetInvoiceType(choice, alert,title);
            }
        }).setViewType(BaseMerchantInfoView.VIEW_TYPE_TOP));

        // Row with fixed content.
        addView(MerchantInfoEditView.createViewWithFixedContent(getActivity(), getString(R.string.alijk_b2b_receipt_title),
                getString(R.string.alijk_b2b_receipt_title_text)));

        // Added after the title row although it was created first, so its screen position follows
        // this call.
        addView(invoiceRecognizeNumber);

        specialInvoiceTypeViews.add(addView(MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_receipt_address),
                getString(R.string.alijk_b2b_receipt_address_hint), purchaserInfoOutData.invoiceInfo.invoiceAddr,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.invoiceInfo.checkAndSetInvoiceAddr(choice, alert, title, hint);
                    }
                })));

        specialInvoiceTypeViews.add(addView(MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_receipt_contact_number),
                getString(R.string.alijk_b2b_receipt_contact_number_hint), purchaserInfoOutData.invoiceInfo.invoiceMobile,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.invoiceInfo.checkAndSetInvoiceMobile(choice, alert, title, hint);
                    }
                }, InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_NEXT)));

        specialInvoiceTypeViews.add(addView(MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_receipt_bank),
                getString(R.string.alijk_b2b_receipt_bank_hint), purchaserInfoOutData.invoiceInfo.bank,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.invoiceInfo.checkAndSetBank(choice, alert, title, hint);
                    }
                })));

        specialInvoiceTypeViews.add(addView(MerchantInfoEditView.createView(getActivity(), getString(R.string.alijk_b2b_receipt_bank_account),
                getString(R.string.alijk_b2b_receipt_bank_account_hint), purchaserInfoOutData.invoiceInfo.bankAccount,
                new MerchantInfoEditView.CheckAndSetAction() {
                    @Override
                    public boolean doCheckAndSet(boolean alert, String choice, String title, String hint) {
                        return purchaserInfoOutData.invoiceInfo.checkAndSetBankAccount(choice, alert, title, hint);
                    }
                }, InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_DONE).setViewType(BaseMerchantInfoView.VIEW_TYPE_BOTTOM)));

        // Applies the chooser listener's rules to the loaded data, so the first layout matches the
        // stored invoice type.
        for (View view : specialInvoiceTypeViews) {
            view.setVisibility(getString(R.string.alijk_b2b_receipt_special_type).equals(purchaserInfoOutData.invoiceInfo.invoiceType) ? View.VISIBLE : View.GONE);
        }

        if (getString(R.string.alijk_b2b_receipt_special_type).equals(purchaserInfoOutData.invoiceInfo.invoiceType)) {
            invoiceRecognizeNumber.setInputTypeAndImeOption(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_NEXT);
            invoiceRecognizeNumber.setViewType(BaseMerchantInfoView.VIEW_TYPE_MIDDLE);
        }else{
            invoiceRecognizeNumber.setInputTypeAndImeOption(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_DONE);
            invoiceRecognizeNumber.setViewType(BaseMerchantInfoView.VIEW_TYPE_BOTTOM);
        }
    }

    /**
     * Matches on eid alone and keeps the last match. It returns null, which the chooser receives
     * as its label, when eid is empty or no template matches.
     */
    private String getEnterpriseType(final SettleDataTemplateOutData templateOutData, final PurchaserInfoOutData purchaserInfoOutData){
        String name = null;
        if (!TextUtils.isEmpty(purchaserInfoOutData.basicInfo.eid)) {
            for (EnterPriseTypeTemplate enterPriseType:templateOutData.enterPriseType){
                if (purchaserInfoOutData.basicInfo.eid.equals(enterPriseType.eid)){
                    name = enterPriseType.name;
                }
            }
        }
        return name;
    }

    /**
     * Only visible fields are checked, in list order. With alerts on it stops at the first failure
     * and scrolls to it; without (save) it goes on, so every later field is still written.
     */
    private boolean checkPurchaserInfo(boolean alert) {
        boolean isOk = true;
        for (BaseMerchantInfoView view:baseMerchantInfoViews) {
            // Hidden rows are never checked, so their stored values stay as they were.
            if (view.getVisibility() == View.VISIBLE && !view.checkAndSet(alert)) {
                if (scroll != null && alert) {
                    // Scrolls to the failing row's top, measured inside the container.
                    scroll.smoothScrollTo(0, view.getTop());
                }
                if (alert) {
                    return false;
                }
                // Without alerts the failure is only recorded and the loop goes on.
                isOk = false;
            }
        }
        return isOk;
    }

    /**
     * Returns its argument so calls can be chained. When container is still null, the view is
     * neither shown nor registered.
     */
    private View addView(View view) {
        if (container != null) {
            container.addView(view);
            if (view instanceof BaseMerchantInfoView) {
                baseMerchantInfoViews.add((BaseMerchantInfoView) view);
            }
        }
        return view;
    }

    /**
     * Each call in edit mode installs a fresh click handler on the button.
     */
    private void showDeliveryAutoFillBtn(boolean isReadOnly){
        if (isReadOnly){
            deliveryAutoFillBtn.setCategoryButtonTitle(null);
        }else{
            deliveryAutoFillBtn.setCategoryButtonTitle(getString(R.string.alijk_b2b_category_btn_delivery));
            deliveryAutoFillBtn.setCategoryButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All three copies always run, because autoFill is the left operand of &&. For
                    // example, if the address is filled, the contact is blank and the phone is
                    // filled, address and phone are copied, isComplete ends false and the toast is
                    // shown.
                    boolean isComplete = autoFill(baseInfoAddress, deliveryInfoAddress);

                    isComplete = autoFill(baseInfoContact, deliveryInfoContact) && isComplete;

                    isComplete = autoFill(baseInfoContactNumber, deliveryInfoContactNumber) && isComplete;

                    if (!isComplete){
                        MessageUtils.showToast(getString(R.string.alijk_b2b_merchant_settle_tip_auto_fill_incomplete));
                    }
                }
            });

        }
    }

    /**
     * Trims the source text and copies it only when the result is non-empty. checkAndSet(false)
     * then writes it to the data without alerts. Returns false for blank source text, leaving the
     * target untouched.
     */
    private boolean autoFill(MerchantInfoEditView srcView, MerchantInfoEditView targetView){
        boolean filled = false;
        String content = srcView.getContent();
        content = content.trim();
        if (!TextUtils.isEmpty(content)){
            targetView.setContent(content);
            targetView.checkAndSet(false);
            filled = true;
        }
        return filled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful result from the qualification step, started with request code 101, closes
        // this screen too.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Shared with the address presenter through mAddressEditView; it is replaced whenever
     * finishEdit is called.
     */
    private AddressInfo mAddressInfo = new AddressInfo();
    /**
     * Null until the delivery-area row is first clicked.
     */
    private TMAreaSelectorFragment fragment;

    /**
     * Minimal view for AddressEditPresenter. Only context, editingAddress and finishEdit carry
     * state; the other callbacks do nothing, and alive reports false.
     */
    private AddressEditView mAddressEditView = new AddressEditView() {

        public Context context() {
            return MerchantSettleBasicInfoActivity.this;
        }

        public void toast(String toast) {
        }

        public void loading(String title) {
        }

        public void dismissLoading() {
        }

        public AddressInfo editingAddress() {
            return mAddressInfo;
        }

        public void finishEdit(AddressInfo addressInfo) {
            mAddressInfo = addressInfo;
        }

        public void notifyEvent(int event, Object preParam, Object curParam) {
        }

        public boolean alive() {
            return false;
        }

        public void onBackPressed() {
        }
    };
}
