/*
 * Shows an editable grid of enterprise qualification items for one property, plus a toggle between
 * three-in-one and separate licences. setData stores the template and purchaser data and copies
 * each saved image list and validity date into the template items. It then builds the item list
 * for the current licence mode and redraws the grid through the base view. Tapping the toggle text
 * or icon flips the mode, writes it into the purchaser's basic info and rebuilds the list.
 * checkAndSet validates item images, and checks validity dates only when the images pass.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.EntQualificationItemTemplate;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;

import java.util.List;

/**
 * Custom view used to edit merchant qualification information.
 * Mainly include a flow layout and a switch view, the flow layout
 * is used to show mQualificationList and the switch view shows
 * a text about to switch three in one or not.
 */
public class MerchantQualificationView extends QualificationBaseView implements View.OnClickListener, CheckAndSetter {

    /**
     * Mirrors basicInfo.licenseInOne. updateData overwrites it each time it runs.
     */
    private boolean isThreeInOne = true;

    private boolean isEditable = true;

    /**
     * Assigned in init, which runs inside the superclass constructor. These fields have no
     * initializer because one would reset them after init returns.
     */
    private ImageView mSwitchThreeInOne;
    private TextView mThreeInOneTextView;

    public MerchantQualificationView(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        // Called from QualificationBaseView's constructor, before this class's own field
        // initializers have run.
        mContext = context;

        inflate(getContext(), R.layout.alijk_merchant_qualification_layout, this);

        mMerchantQualificationFlowLayout = findViewById(R.id.alijk_merchant_qualification_gird_view);

        mThreeInOneTextView = findViewById(R.id.alijk_three_in_one_des);
        mThreeInOneTextView.setOnClickListener(this);

        mSwitchThreeInOne = findViewById(R.id.alijk_switch_three_in_img_);
        mSwitchThreeInOne.setOnClickListener(this);

        // Item size and padding must be known before addMerchantPictureUploadView creates item
        // views.
        calculateQualificationViewSize();
    }

    public void setData(SettleDataTemplateOutData templateOutData, PurchaserInfoOutData purchaserInfoOutData,
                        String property, CheckQualificationAction checkAndSetImagesAction) {
        mTemplateOutData = templateOutData;
        mPurchaserInfoOutData = purchaserInfoOutData;
        mProperty = property;
        // initCacheData runs before updateData so the template items already carry saved URLs and
        // dates when the item views are bound.
        initCacheData();
        updateData();
    }

    private void initCacheData() {
        // Seeds every template item returned for the property. This call takes no licence mode, so
        // items of both modes receive saved values.
        List<EntQualificationItemTemplate> list = mTemplateOutData.getEntAllQualificationList(mProperty);
        if (list != null) {
            for (int i = 0; i < list.size(); i ++) {
                EntQualificationItemTemplate item = list.get(i);
                if (item != null) {
                    // Looks up the purchaser's saved entry by typeId and copies its image list and
                    // validity date into the shared template item.
                    item.qualificationUrl = mPurchaserInfoOutData.qualificationInfo.getEntQualificationItem(item.typeId).imgList;
                    item.validityDate = mPurchaserInfoOutData.qualificationInfo.getEntQualificationItem(item.typeId).validityDate;
                }
            }
        }
    }

    private void updateData() {
        // The displayed list depends on licenseInOne, and the local flag is re-read so the view
        // and the data agree.
        mQualificationList = mTemplateOutData.getEntQualificationListWithoutChange(mProperty, mPurchaserInfoOutData.basicInfo.licenseInOne);
        isThreeInOne = mPurchaserInfoOutData.basicInfo.licenseInOne;
        setThreeInOneState();
        updateQualificationView();
    }

    private void setThreeInOneState() {
        // The toggle is offered only while editing and only when isSameThreeInOne reports false
        // for this property.
        if (isEditable && (!mTemplateOutData.isSameThreeInOne(mProperty))) {
            mThreeInOneTextView.setVisibility(VISIBLE);
            mSwitchThreeInOne.setVisibility(VISIBLE);
        } else {
            mThreeInOneTextView.setVisibility(GONE);
            mSwitchThreeInOne.setVisibility(GONE);
        }
        // The label names the mode a tap switches to, not the current one.
        if (isThreeInOne) {
            mThreeInOneTextView.setText("切换为非三证合一企业");
        } else {
            mThreeInOneTextView.setText("切换为三证合一企业");
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.alijk_three_in_one_des || viewId == R.id.alijk_switch_three_in_img_) {
            if (isEditable) {
                // updateData re-reads licenseInOne after the write, so the grid follows whatever
                // the purchaser data holds afterwards.
                isThreeInOne = ! isThreeInOne;
                setThreeInOneState();
                mPurchaserInfoOutData.basicInfo.checkAndSetLicenseInOne(isThreeInOne);
                updateData();
            }
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // Hides or shows the toggle and passes the editable state down to every item view.
        isEditable = editable;
        setThreeInOneState();
        setPictureEditableState(editable);
    }


    @Override
    public boolean checkAndSet(boolean isSubmit) {
        // Short-circuit: checkValidDates is skipped once checkQualifications fails.
        boolean result = true;
        result = result && checkQualifications();
        result = result && checkValidDates();
        return result;
    }

    /**
     * Check and set callback listener.
     */
    public interface CheckQualificationAction {
        boolean doCheckAndSetUrls(boolean isSubmit, String property);
        boolean doCheckAndSet(boolean isSubmit, String property);
    }
}
