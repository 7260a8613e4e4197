/*
 * Stores one uploaded qualification, its image list and its validity date. The methods come in two
 * overloaded pairs: one for enterprise qualifications (EntQualificationItemTemplate) and one for
 * business-scope items (ScopeItemTemplate). Each stores a differing value and saves
 * MerchantSettleCacheImpl. When validate is true, it also checks the value and on failure passes a
 * formatted string resource to MessageUtils.showToast. The two pairs apply different emptiness
 * rules.
 */
package com.taobao.alijk.business.out;

import android.text.TextUtils;

import com.taobao.alijk.SettleConstants;
import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.b2b.settle.R;
import com.taobao.alijk.model.MerchantSettleCacheImpl;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.utils.SettleInputCheckUtils;

public class EntQualificationListItem {
    public String typeId;
    public String name;
    public String validityDate;// 企业资质有效期，年-月-日格式
    public String imgList;


    public boolean checkAndSetValidityDate(boolean validate, String date, EntQualificationItemTemplate  qt) {
        boolean valid = true;

        // qt is read here before any null test, so it must not be null. When no validity is
        // needed, the date becomes the long-term constant, the cache is not saved, and the result
        // is always true.
        if (!qt.needValidity) {
            validityDate = SettleConstants.LONG_TERM_VALIDATE_DATE;
        } else {
            if (!SettleInputCheckUtils.equals(validityDate, date)) {
                validityDate = date;
                MerchantSettleCacheImpl.getInstance().save();
            }

            if (validate) {
                // An empty date fails only once images exist. For example, no images and no date
                // passes, while images with no date fails.
                if (TextUtils.isEmpty(date)) {
                    if (qt != null && !TextUtils.isEmpty(imgList)) {
                        String msg = GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_qualification_date_empty, qt.name);
                        MessageUtils.showToast(msg);
                        valid = false;
                    }
                }
            }
        }
        return valid;
    }

    public boolean checkAndSetImgList(boolean validate, String imgs, EntQualificationItemTemplate qt) {
        boolean valid = true;

        if (!SettleInputCheckUtils.equals(imgList, imgs)) {
            imgList = imgs;
            MerchantSettleCacheImpl.getInstance().save();
        }

        if (validate) {
            // An empty image list fails only for required items. Optional items may stay empty.
            if (qt.required && TextUtils.isEmpty(imgList)) {
                // 如果为空但不为必填项,可以为空
                String msg= GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_qualification_pictures_empty,qt.name);
                MessageUtils.showToast(msg);
                valid = false;
            }
        }

        return valid;
    }

    /**
     * For scope items an empty date always fails when validating, whether or not images exist.
     */
    public boolean checkAndSetValidityDate(boolean validate, String date, ScopeItemTemplate st) {
        boolean valid = true;

        if (!SettleInputCheckUtils.equals(validityDate,date)) {
            validityDate = date;
            MerchantSettleCacheImpl.getInstance().save();
        }

        if (validate) {
            if(TextUtils.isEmpty(date)) {
                // The message is formatted with the scope name and this item's name.
                String msg= GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_scope_date_empty,st.scopeName,name);
                MessageUtils.showToast(msg);
                valid = false;
            }
        }

        return valid;
    }

    public boolean checkAndSetImgList(boolean validate, String imgs, ScopeItemTemplate st) {
        boolean valid = true;

        if (!SettleInputCheckUtils.equals(imgList,imgs)) {
            imgList = imgs;
            MerchantSettleCacheImpl.getInstance().save();
        }

        if (validate) {
            // For scope items the image list is always required when validating.
            if(TextUtils.isEmpty(imgList)) {
                String msg= GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_scope_pictures_empty,st.scopeName,name);
                MessageUtils.showToast(msg);
                valid = false;
            }
        }

        return valid;


    }
}
