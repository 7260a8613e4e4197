/*
 * Shows one qualification entry: its name, a picture slot backed by MerchantPictureUploadView and
 * an optional validity-date field. setData binds a template and the purchaser data, fills the
 * picture slot from the template's comma-separated URLs, and registers the upload callback that
 * writes new URLs back into the template. Picked dates and uploaded URLs are copied into the
 * template and then either reported to the QuaItemChangedListener or checked directly against the
 * purchaser's qualification item with the same typeId. setEditableState gates both the date dialog
 * and the picture slot's controls.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.SettleConstants;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.business.out.EntQualificationItemTemplate;
import com.taobao.alijk.business.out.EntQualificationListItem;
import com.taobao.alijk.business.out.PurchaserInfoOutData;
import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MerchantQualificationItemView extends FrameLayout {
    private  List<EntQualificationItemTemplate> mQualificationItemTemplateList=new ArrayList<>();
    private Context mContext;
    /**
     * The bound template; uploads and picked dates are written into it.
     */
    private EntQualificationItemTemplate mEntQualificationItemTemplate;
    /**
     * When null, checkUrl and checkValidDate have nothing to check and return true.
     */
    private PurchaserInfoOutData mPurchaserInfoOutData;
    /**
     * Formats today's date as the picker's lower bound.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public MerchantPictureUploadView mQualificationImg;
    private BorderTextView mExpiryDate;
    private TextView mQualificationDesText;
    private RelativeLayout mDesLayout;
    /**
     * When set, it takes the place of the direct checkUrl and checkValidDate calls after a change.
     */
    private QuaItemChangedListener mUrlChangedListener;
    /**
     * Read by setData to choose the picture state and by the date field's click handler at click
     * time.
     */
    private boolean mIsEditable=true;
    /**
     * This class passes false for showToast in both callbacks.
     */
    public interface QuaItemChangedListener{
        void onUrlChanged(boolean showToast);
        void onValidDateChanged(boolean showToast);
    }
    public void setUrlChangedListener(QuaItemChangedListener listener){
        mUrlChangedListener=listener;
    }

    public MerchantQualificationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MerchantQualificationItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MerchantQualificationItemView(Context context) {
        this(context, null);
    }


    private void init(Context context){
        mContext=context;
        inflate(getContext(), R.layout.alijk_merchant_qualification_item_layout,this);
        mQualificationImg=findViewById(R.id.alijk_qualication_img);
        mExpiryDate=findViewById(R.id.alijk_expiry_date);
        mQualificationDesText=findViewById(R.id.alijk_qualication_des_text);
        mDesLayout=findViewById(R.id.alijk_qualification_des_layout);
    }

    public void setData(EntQualificationItemTemplate data,
                        PurchaserInfoOutData purchaserInfoOutData,
                        List<EntQualificationItemTemplate> templateList){
       // The fields are stored before the null check, so a null argument still replaces the
       // earlier binding while the views and the upload callback stay as they were.
       mEntQualificationItemTemplate=data;
       mPurchaserInfoOutData=purchaserInfoOutData;
       mQualificationItemTemplateList=templateList;
       if(mEntQualificationItemTemplate==null||mPurchaserInfoOutData==null){
           return;
       }
       List<String> imageList=null;
       String qualificationUrl="";
       if(data.qualificationUrl!=null){
           String urlStrings=data.qualificationUrl;
           // For example "a,b" gives ["a","b"] and shows "a"; an empty string splits into [""],
           // whose empty first entry leads to the add state.
           String[] urls=urlStrings.split(",");
           imageList=Arrays.asList(urls);
           if(imageList.size()>0){
               qualificationUrl=imageList.get(0);
           }
       }
       if(!TextUtils.isEmpty(qualificationUrl)){
           // false marks the URL as already uploaded, so it is shown without starting an upload.
           mQualificationImg.addImageListToPicturesInContainer(imageList,false);
           if(mIsEditable){
               mQualificationImg.setPictureEditableState();
           }else{
               mQualificationImg.setOnlyShowPictureState();
           }
       }else{
           // An empty list clears the slot and cancels any upload still running from an earlier
           // binding.
           mQualificationImg.addImageListToPicturesInContainer(new ArrayList<String>(),false);
           mQualificationImg.setCanAddPictureState();
       }
        bindData(mContext,mEntQualificationItemTemplate);
        // Re-registered on every binding, replacing the earlier callback; the joined URLs
        // overwrite the template's qualificationUrl, and the empty string sent after a delete
        // clears it.
        mQualificationImg.setOnUploadSuccessListener(new MerchantPictureUploadView.OnUploadCallbackListener() {
            @Override
            public void uploadImageCallback(String locationUrls) {
                TaoLog.Logi("MerchantPictureContainerView", "images:" + locationUrls);
                mEntQualificationItemTemplate.qualificationUrl=locationUrls;
                if(mUrlChangedListener!=null){
                    mUrlChangedListener.onUrlChanged(false);
                }else{
                    checkUrl(false);
                }
            }
        });
    }

    /**
     * Copies the template's name into the purchaser's item for this typeId and lets that item
     * validate and store the URL string; expects qualificationInfo and that item to exist.
     */
    public boolean checkUrl(boolean showToast){
        boolean isOk=true;
        if(mPurchaserInfoOutData!=null){
            EntQualificationListItem value = mPurchaserInfoOutData.qualificationInfo.getEntQualificationItem(mEntQualificationItemTemplate.typeId);
            value.name=mEntQualificationItemTemplate.name;
            isOk = value.checkAndSetImgList(showToast, mEntQualificationItemTemplate.qualificationUrl, mEntQualificationItemTemplate);
        }
        return isOk;
    }

    /**
     * Same lookup as checkUrl, but validates and stores the template's validity date.
     */
    public boolean checkValidDate(boolean showToast) {
        boolean isOk=true;
        if(mPurchaserInfoOutData!=null){
            EntQualificationListItem value = mPurchaserInfoOutData.qualificationInfo.getEntQualificationItem(mEntQualificationItemTemplate.typeId);
            return value.checkAndSetValidityDate(showToast, mEntQualificationItemTemplate.validityDate, mEntQualificationItemTemplate);
        }
        return isOk;
    }

    private void bindData(final Context context, final EntQualificationItemTemplate data){
        if(data.required){
            //拼接一个红色的*
            SpannableString spannableString = new SpannableString("* " + data.name);
            //设置颜色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#F3304B"));
            //setSpan 的参数：颜色样式、起始位置、结束位置、Span 的规则
            spannableString.setSpan(colorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mQualificationDesText.setText(spannableString);
        }else{
            mQualificationDesText.setText(data.name);
        }
        // With no validity needed the field is hidden and the purchaser's item gets the long-term
        // date, while the template's own validityDate is left unchanged.
        if(data.needValidity){
            mExpiryDate.setVisibility(View.VISIBLE);
        }else{
            mExpiryDate.setVisibility(View.GONE);
            if(mPurchaserInfoOutData!=null){
                EntQualificationListItem value = mPurchaserInfoOutData.qualificationInfo.getEntQualificationItem(mEntQualificationItemTemplate.typeId);
                value.checkAndSetValidityDate(false, SettleConstants.LONG_TERM_VALIDATE_DATE, mEntQualificationItemTemplate);
            }
        }

        // Runs on every binding, so a template that already holds a date reports a date change as
        // soon as it is bound.
        setValidDate(context, data);

        mExpiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler stays registered; editability is checked only when the field is
                // tapped.
                if(mIsEditable){
                    showSelectDialog(context, data);
                }

            }
        });
    }

    private void setValidDate(Context context, EntQualificationItemTemplate data) {
        // An empty date shows the prompt and reports nothing; otherwise the picker's LONG_VALIDITY
        // marker is turned into SettleConstants.LONG_TERM_VALIDATE_DATE before the date is shown
        // and checked.
        if (TextUtils.isEmpty(data.validityDate)) {
            mExpiryDate.setText("选择有效期");
        } else {
            if (ValidityDatePickerImpl.LONG_VALIDITY.equals(data.validityDate)) {
                data.validityDate = SettleConstants.LONG_TERM_VALIDATE_DATE;
            }
            if (SettleConstants.LONG_TERM_VALIDATE_DATE.equals(data.validityDate)) {
                mExpiryDate.setText(context.getString(R.string.alijk_b2b_validate_date_long));
            } else {
                mExpiryDate.setText(data.validityDate);
            }
            if(mUrlChangedListener!=null){
                mUrlChangedListener.onValidDateChanged(false);
            }else{
                checkValidDate(false);
            }
        }
    }

    private void showSelectDialog(final Context context, final EntQualificationItemTemplate data) {
        // The picker starts at the purchaser's stored date, with the long-term constant mapped
        // back to the picker's marker, or at that marker when there is no purchaser data.
        final String min=dateFormat.format(new Date());
        String stringDate=ValidityDatePickerImpl.LONG_VALIDITY;
        if(mPurchaserInfoOutData!=null){
            EntQualificationListItem value = mPurchaserInfoOutData.qualificationInfo.getEntQualificationItem(data.typeId);
            stringDate=convertValidateDate(value.validityDate);
        }
        ValidityDatePickerImpl validityDatePicker = new ValidityDatePickerImpl();
        validityDatePicker.pickDate(mContext, stringDate, "2098-12-31",min, true, new ValidityDatePickerImpl.DateConfirmListener() {
            @Override
            public void onConfirm(DatePickerDialog dialog, int year,
                                  int monthOfYear, int dayOfMonth) {
                String stringDate=ValidityDatePickerImpl.LONG_VALIDITY;
                // A year of -1 is the picker's long-term choice; it is stored as LONG_VALIDITY and
                // normalized later by setValidDate.
                if(year!=-1){
                    String monthStr=null,dayStr=null;
                    // Month and day are zero-padded, e.g. 3 and 7 become "03" and "07", while 11
                    // stays "11".
                    if(monthOfYear<10){
                        monthStr="0"+monthOfYear;
                    }else{
                        monthStr=String.valueOf(monthOfYear);
                    }
                    if(dayOfMonth<10){
                        dayStr="0"+dayOfMonth;
                    }else{
                        dayStr=String.valueOf(dayOfMonth);
                    }
                    stringDate=year+"-"+monthStr+"-"+dayStr;
                    // A date that fails either bound check shows a toast and leaves the dialog
                    // open; only an accepted date dismisses it and is written into the template.
                    if(DateTimeUtil.compare(stringDate, min, "yyyy-MM-dd")){
                        MessageUtils.showToast("选择的日期不能小于"+min);
                    }else{
                        if (DateTimeUtil.compare("2098-12-31", stringDate, "yyyy-MM-dd")) {
                            MessageUtils.showToast("选择的日期不能大于2098-12-31");
                        } else {
                            dialog.dismiss();
                            data.validityDate=stringDate;
                            setValidDate(context, data);
                        }
                    }
                }else{
                    dialog.dismiss();
                    data.validityDate=stringDate;
                    setValidDate(context, data);
                }
            }
        });
    }

    /**
     * The inverse of the normalization in setValidDate: the long-term constant becomes the
     * picker's marker, and any other value passes through unchanged.
     */
    private String convertValidateDate(String source){
        String target=source;
        if(SettleConstants.LONG_TERM_VALIDATE_DATE.equals(source)){
            target=ValidityDatePickerImpl.LONG_VALIDITY;
        }
        return target;
    }

    /**
     * Call order matters: setData reads mIsEditable, so calling this first decides the initial
     * picture state, while calling it afterwards overrides the state setData chose.
     */
    public void setEditableState(boolean isEditable) {
        mIsEditable=isEditable;
        mQualificationImg.setEditableState(isEditable);
    }
}
