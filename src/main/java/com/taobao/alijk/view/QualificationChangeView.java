/*
 * Shows the images uploaded for one change qualification as a two-column grid of upload tiles,
 * with an empty add tile at the end while editing. setData takes the first change template for a
 * property, splits that qualification's stored comma-separated image list into one list entry per
 * URL, and calls updateData. updateData cleans the list and refreshes the views:
 * addMerchantPictureUploadView makes the tile count match the list size, and
 * updateQualificationView binds entry i to tile i. An upload writes its URL into the entry,
 * rewrites the stored image list through checkImageList, then rebuilds the list and the tiles.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.alijk.SettleConstants;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.EntQualificationItemTemplate;
import com.taobao.alijk.business.out.EntQualificationListItem;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.business.out.SettleDataTemplateOutData;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.view.widget.TagLayout.FlowLayout;
import com.taobao.mobile.dipei.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class QualificationChangeView extends QualificationBaseView {


    private Context mContext;
    /**
     * Image width of one tile and the padding put on every side of each tile, both in pixels.
     */
    private int oneQualificationViewWidthPx;
    private int paddingLeftOrRightPx;
    private FlowLayout mMerchantQualificationFlowView;
    private String TAG = "MerchantQualificationChange";
    private boolean isEditable = true;
    private String mTypeId;
    /**
     * First change template for the property; each list entry, including the add entry, is a copy
     * of it.
     */
    private EntQualificationItemTemplate mOriginTemplate;
    /**
     * One entry per tile, in tile order: entries with a URL come first, and at most one add entry
     * with no URL ends the list.
     */
    private List<EntQualificationItemTemplate> mFinalList = new ArrayList<>();
    /**
     * While editing, the add tile is appended only when the list holds fewer entries than this.
     */
    private static final int MAX_COUNT = 8;
    private SettleDataTemplateOutData mTemplateOutData;
    private PurchaserInfoOutData mPurchaserInfoOutData;
    private List<EntQualificationItemTemplate> mQualificationList;
    private String mProperty;


    public QualificationChangeView(Context context) {
        this(context, null);
    }

    public QualificationChangeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QualificationChangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout into this view, keeps the flow layout that holds the tiles, and computes
     * the tile sizes that addMerchantPictureUploadView uses.
     */
    @Override
    public void init(Context context) {
        mContext = context;
        inflate(getContext(), R.layout.alijk_qualification_change_layout, this);
        mMerchantQualificationFlowView = findViewById(R.id.alijk_merchant_qualification_gird_view);
        calculateQualificationViewSize();
    }

    @Override
    public void calculateQualificationViewSize() {
        oneQualificationViewWidthPx = getContext().getResources().getDimensionPixelSize(R.dimen.alijk_merchant_qua_pic_width);
        //两列图片，剩余宽度分给四个左右内边距
        int restWidthPx = Constants.screen_width - oneQualificationViewWidthPx * 2;
        // Example: a 1080 px screen with 300 px images leaves 480 px, so the padding is 120 px and
        // each tile is 540 px wide; two tiles fill the row.
        paddingLeftOrRightPx = restWidthPx / 4;
    }

    public void setData(SettleDataTemplateOutData templateOutData, PurchaserInfoOutData purchaserInfoOutData, String property) {
        mTemplateOutData = templateOutData;
        mPurchaserInfoOutData = purchaserInfoOutData;
        mProperty = property;
        // Nothing is built unless both the template data and the purchaser data are present; with
        // either null, the fields are still replaced but the tiles are left as they were.
        if (mTemplateOutData != null && mPurchaserInfoOutData != null) {
            mQualificationList = mTemplateOutData.getChangeQualificationList(mProperty);
            if (mQualificationList != null && mQualificationList.size() > 0) {
                if (mQualificationList.get(0) != null) {
                    mOriginTemplate = mQualificationList.get(0);
                    mTypeId = mOriginTemplate.typeId;

                    // Stored images are matched by the template's typeId. String.split drops
                    // trailing empty strings, so a stored "a,b," as written by checkImageList
                    // gives two entries. An empty stored string gives one empty URL, which
                    // updateData removes.
                    String imageList = mPurchaserInfoOutData.qualificationInfo.getEntQualificationItem(mOriginTemplate.typeId).imgList;

                    if (imageList != null) {
                        String[] urls = imageList.split(",");
                        if (urls.length > 0) {
                            for (int i = 0; i < urls.length; i++) {
                                EntQualificationItemTemplate itemTemplate = new EntQualificationItemTemplate(mOriginTemplate);
                                itemTemplate.qualificationUrl = urls[i];
                                mFinalList.add(itemTemplate);
                            }
                        }
                    }
                }
            }

            // Runs whenever both inputs are present, even when no template or image was found.
            updateData();
        }
    }

    /**
     * Removes every entry without a URL, including any earlier add entry, then appends a fresh add
     * entry when editable and under MAX_COUNT, so the list never holds two add entries. Example:
     * three images while editable give four entries; eight images give eight.
     */
    private void updateData() {
        if (mFinalList != null) {
            Iterator<EntQualificationItemTemplate> iterator = mFinalList.iterator();
            while (iterator.hasNext()) {
                EntQualificationItemTemplate template = iterator.next();
                if (TextUtils.isEmpty(template.qualificationUrl)) {
                    iterator.remove();
                }
            }

            if (isEditable && mFinalList.size() < MAX_COUNT) {//需要添加list的最后一位
                EntQualificationItemTemplate plusItem = new EntQualificationItemTemplate(mOriginTemplate);
                plusItem.typeId = mTypeId;
                plusItem.qualificationUrl = null;
                mFinalList.add(plusItem);
            }


            logd("updateData mFinalList.size(): " + mFinalList.size());

            updateQualificationView();
        }
    }


    /**
     * For each entry, binds the tile at the same index: a URL string is split on commas and shown,
     * and an empty list turns the tile into an add tile. The upload listener captures that entry,
     * so an upload into the add tile gives it a URL, and the rebuild keeps it as an image and
     * appends a new add tile.
     */
    @Override
    public void updateQualificationView() {
        if (mFinalList != null && mFinalList.size() != 0) {
            // Must run first so that getChildAt(i) finds a tile for every index.
            addMerchantPictureUploadView();

            for (int i = 0; i < mFinalList.size(); i++) {
                final EntQualificationItemTemplate itemTemplate = mFinalList.get(i);
                if (itemTemplate != null) {
                    MerchantPictureUploadView pictureUploadView = (MerchantPictureUploadView) mMerchantQualificationFlowView.getChildAt(i);

                    if (!TextUtils.isEmpty(itemTemplate.qualificationUrl)) {//有图片
                        // Splitting lets an entry whose URL string contains commas show each part
                        // as its own image.
                        List<String> urlList = Arrays.asList(itemTemplate.qualificationUrl.split(","));
                        pictureUploadView.addImageListToPicturesInContainer(urlList, false);

                    } else {//添加图片
                        pictureUploadView.addImageListToPicturesInContainer(new ArrayList<>(), false);
                    }


                    pictureUploadView.setEditableState(isEditable);
                    pictureUploadView.setOnUploadSuccessListener(new MerchantPictureUploadView.OnUploadCallbackListener() {
                        @Override
                        public void uploadImageCallback(String images) {
                            TaoLog.Logi("MerchantPictureContainerView", "images:" + images);
                            itemTemplate.qualificationUrl = images;

                            // Passes false for the alert flag; only checkQualifications passes
                            // true.
                            checkImageList(itemTemplate, false);

                            // Rebuilds the list, so the new image stays and a new add tile is
                            // appended while below MAX_COUNT.
                            onQualificationChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuilds imgList from every non-empty URL in mFinalList, each one followed by a comma. For
     * example, entries "a" and "b" give "a,b,". The validity date is always set to "2099-01-01".
     * Without a change template (none for the property) there is nothing to write.
     */
    private void checkImageList(EntQualificationItemTemplate itemTemplate, boolean alert) {

        if (mPurchaserInfoOutData != null && itemTemplate != null) {
            // The stored item is looked up by typeId. Its imgList is rebuilt from the whole list,
            // not just this entry, so any entry's template serves as the key.
            EntQualificationListItem entQualificationItem = mPurchaserInfoOutData.qualificationInfo.getEntQualificationItem(itemTemplate.typeId);

            entQualificationItem.name = itemTemplate.name;
            entQualificationItem.imgList = "";
            StringBuilder imgListBuilder = new StringBuilder("");
            for (int i = 0; i < mFinalList.size(); i++) {
                EntQualificationItemTemplate template = mFinalList.get(i);
                if (template != null && !TextUtils.isEmpty(template.qualificationUrl)) {
                    imgListBuilder.append(template.qualificationUrl).append(",");
                }
            }
            entQualificationItem.imgList = imgListBuilder.toString();


            // The alert flag goes only to the image list check; the validity date check gets the
            // fixed long-term constant with alert off.
            entQualificationItem.checkAndSetImgList(alert, entQualificationItem.imgList, itemTemplate);
            entQualificationItem.checkAndSetValidityDate(false, SettleConstants.LONG_TERM_VALIDATE_DATE, itemTemplate);
        }
    }

    /**
     * Only adds or removes tiles until the child count equals the list size;
     * updateQualificationView fills them in afterwards.
     */
    @Override
    public void addMerchantPictureUploadView() {
        if (mFinalList != null && mFinalList.size() != 0) {

            int childViewLen = mMerchantQualificationFlowView.getChildCount();
            int templateLen = mFinalList.size();
            int diff = 0;
            if (childViewLen < templateLen) {
                diff = templateLen - childViewLen;
                for (int i = 0; i < diff; i++) {
                    MerchantPictureUploadView pictureUploadView = new MerchantPictureUploadView(mContext);
                    mMerchantQualificationFlowView.addView(pictureUploadView);
                    // Each tile has equal padding on all four sides and is a square of the image
                    // width plus two paddings, so two tiles span the screen width.
                    pictureUploadView.setPadding(paddingLeftOrRightPx, paddingLeftOrRightPx, paddingLeftOrRightPx, paddingLeftOrRightPx);
                    // Read after addView, because addView gives a child without layout params a
                    // default set.
                    ViewGroup.LayoutParams params = pictureUploadView.getLayoutParams();
                    params.width = oneQualificationViewWidthPx + paddingLeftOrRightPx * 2;
                    params.height = oneQualificationViewWidthPx + paddingLeftOrRightPx * 2;
                }
            } else if (childViewLen > templateLen) {
                diff = childViewLen - templateLen;
                for (int i = 0; i < diff; i++) {
                    // Removing from the front does no harm, because every remaining tile is
                    // rebound by index right after.
                    mMerchantQualificationFlowView.removeViewAt(0);
                }
            }

        }
    }

    /**
     * Reruns updateData so that the add tile and the tiles follow the new images.
     */
    public void onQualificationChanged() {
        updateData();

    }


    /**
     * Rebuilds the list before deciding visibility. Leaving edit mode drops the add tile, so a
     * read-only view with no images is hidden. Example: while editable with no images, the list
     * holds only the add tile; setEditable(false) empties it and hides the view.
     */
    @Override
    public void setEditable(boolean editable) {
        isEditable = editable;
        updateData();
        if (!isEditable && mFinalList.size() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            setPictureEditableState(editable);
        }

    }

    /**
     * Applies the state to every existing tile, whatever the list holds.
     */
    @Override
    public void setPictureEditableState(boolean editable) {
        int childViewLen = mMerchantQualificationFlowView.getChildCount();
        for (int i = 0; i < childViewLen; i++) {
            MerchantPictureUploadView pictureUploadView = (MerchantPictureUploadView) mMerchantQualificationFlowView.getChildAt(i);
            pictureUploadView.setEditableState(editable);
        }
    }

    /**
     * Rewrites the stored image list against the first template with alert on, then returns true
     * whatever that check found.
     */
    @Override
    public boolean checkQualifications() {
        checkImageList(mOriginTemplate, true);
        return true;
    }

    /**
     * Returns true without checking anything.
     */
    @Override
    public boolean checkAndSet(boolean alert) {
        return true;
    }


    private void logd(String message) {
        TaoLog.Logd(TAG, message);
    }


}
