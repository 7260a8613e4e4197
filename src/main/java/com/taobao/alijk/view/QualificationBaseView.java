/*
 * Provides the shared FrameLayout base for qualification sections. It holds the template, the
 * purchaser data, the property key and the current qualification list, and keeps a FlowLayout of
 * MerchantQualificationItemView children in step with that list. Each constructor ends in init,
 * which subclasses override to inflate a layout, find mMerchantQualificationFlowLayout and compute
 * item sizes. updateQualificationView then matches the child count to the list and binds child i
 * to item i. The checks walk the children and stop at the first failure, while the listener
 * callbacks, checkAndSet and setEditable defaults do nothing or return true.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.EntQualificationItemTemplate;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.ecoupon.view.widget.TagLayout.FlowLayout;
import com.taobao.mobile.dipei.util.Constants;

import java.util.List;

public class QualificationBaseView extends FrameLayout implements CheckAndSetter, MerchantQualificationItemView.QuaItemChangedListener {

    protected SettleDataTemplateOutData mTemplateOutData;

    protected PurchaserInfoOutData mPurchaserInfoOutData;

    protected String mProperty;

    /**
     * Must be assigned by a subclass's init before any method here touches it.
     */
    protected FlowLayout mMerchantQualificationFlowLayout;

    /**
     * Item i of this list is bound to child view i of the flow layout.
     */
    protected List<EntQualificationItemTemplate> mQualificationList;

    protected boolean mEditable = true;

    protected Context mContext;

    /**
     * View size in pixel.
     */
    protected int paddingLeftOrRightPx;
    protected int oneQualificationViewWidthPx;
    protected int oneQualificationViewHeightPx;


    public QualificationBaseView(Context context) {
        this(context, null);
    }

    public QualificationBaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init runs before subclass field initializers, so overrides must not rely on values those
     * initializers set.
     */
    public QualificationBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
    }

    /**
     * Calculate the qualification view size and padding in pixel according to the screen width.
     */
    protected void calculateQualificationViewSize() {
        // Get the view size in pixel.
        oneQualificationViewWidthPx =
                getContext().getResources().getDimensionPixelSize(R.dimen.alijk_merchant_qua_item_width);
        oneQualificationViewHeightPx =
                getContext().getResources().getDimensionPixelSize(R.dimen.alijk_merchant_qua_item_height);

        // The width left after two items is split into four paddings, one on each side of each
        // item. For example, a 1080 px screen with 300 px items leaves 480, so padding is 120 and
        // each cell is 540 wide, making two cells fill one row.
        int restWidthPx = Constants.screen_width - 2 * oneQualificationViewWidthPx;
        paddingLeftOrRightPx = restWidthPx / 4;
    }

    /**
     * Update the qualification view according to mQualificationList.
     */
    protected void updateQualificationView() {
        // A null or empty list returns early and leaves any existing item views in place.
        if (mQualificationList == null || mQualificationList.size() == 0) {
            return;
        }
        // Brings the child count in line with the list first, so getChildAt(i) below is non-null
        // for each index.
        addMerchantPictureUploadView();

        for (int i = 0; i < mQualificationList.size(); i ++) {
            EntQualificationItemTemplate itemTemplate = mQualificationList.get(i);
            MerchantQualificationItemView pictureUploadView = (MerchantQualificationItemView)
                    mMerchantQualificationFlowLayout.getChildAt(i);
            if (itemTemplate != null && pictureUploadView != null) {
                pictureUploadView.setData(itemTemplate, mPurchaserInfoOutData,
                        mQualificationList);
                // Only scope sections register for item change callbacks; the other sections'
                // items report to no listener.
                if (this instanceof MerchantScopeView) {
                    pictureUploadView.setUrlChangedListener(this);
                }
            }
        }
    }

    /**
     * Add or del MerchantQualificationItemView according to mQualificationList.
     */
    protected void addMerchantPictureUploadView() {
        if (mQualificationList == null || mQualificationList.size() == 0) {
            return;
        }
        int childViewLen = mMerchantQualificationFlowLayout.getChildCount();
        int templateLen = mQualificationList.size();
        // New item views are appended. Their layout params exist only after addView, so they are
        // adjusted afterwards.
        if (childViewLen < templateLen) {
            int diff = templateLen - childViewLen;
            for (int i = 0; i < diff; i ++) {
                MerchantQualificationItemView pictureUploadView = new MerchantQualificationItemView(mContext);
                mMerchantQualificationFlowLayout.addView(pictureUploadView);
                pictureUploadView.setPadding(paddingLeftOrRightPx, 0, paddingLeftOrRightPx, 0);
                ViewGroup.LayoutParams lp = pictureUploadView.getLayoutParams();
                lp.width = oneQualificationViewWidthPx + 2 * paddingLeftOrRightPx;
                lp.height = oneQualificationViewHeightPx;
            }
        } else if (childViewLen > templateLen) {
            int diff = childViewLen - templateLen;
            for (int i = 0; i < diff; i ++) {
                // Surplus views are removed from the front. For example, 5 children and 3 items
                // remove the first two, and the remaining three are rebound by index.
                mMerchantQualificationFlowLayout.removeViewAt(0);
            }
        }
    }

    /**
     * Check qualification urls.
     */
    public boolean checkQualifications() {
        boolean result = true;
        int childLen = mMerchantQualificationFlowLayout.getChildCount();
        for (int i = 0; i < childLen; i ++) {
            MerchantQualificationItemView qualificationItemView =
                    (MerchantQualificationItemView) mMerchantQualificationFlowLayout.getChildAt(i);
            if (qualificationItemView != null) {
                // Each item view checks its image URL with isSubmit true, and the loop stops at
                // the first failure.
                if (! qualificationItemView.checkUrl(true)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Check valid dates.
     */
    public boolean checkValidDates() {
        boolean result = true;
        int childLen = mMerchantQualificationFlowLayout.getChildCount();
        for (int i = 0; i < childLen; i ++) {
            MerchantQualificationItemView qualificationItemView =
                    (MerchantQualificationItemView) mMerchantQualificationFlowLayout.getChildAt(i);
            if (qualificationItemView != null) {
                // Same walk as checkQualifications, but checks each item's validity date.
                if (! qualificationItemView.checkValidDate(true)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Applies the editable flag to every current item view, so views added later do not receive it
     * from here.
     */
    public void setPictureEditableState(boolean isEditable) {
        int childLen = mMerchantQualificationFlowLayout.getChildCount();
        for (int i = 0; i < childLen; i ++) {
            MerchantQualificationItemView qualificationItemView =
                    (MerchantQualificationItemView) mMerchantQualificationFlowLayout.getChildAt(i);
            if (qualificationItemView != null) {
                qualificationItemView.setEditableState(isEditable);
            }
        }
    }

    @Override
    public void onUrlChanged(boolean isSubmit) {

    }

    @Override
    public void onValidDateChanged(boolean isSubmit) {

    }

    @Override
    public boolean checkAndSet(boolean isSubmit) {
        // Default validation passes; subclasses override it with their own checks.
        return true;
    }

    public void setEditable(boolean isEditable) {
    }
}
