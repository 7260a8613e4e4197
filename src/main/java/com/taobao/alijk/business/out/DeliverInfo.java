/*
 * Holds the delivery contact details. Each setter stores the value and saves
 * MerchantSettleCacheImpl only when it differs, then validates it and returns the result. An
 * invalid value therefore stays stored and cached. Area and area code are stored by separate
 * methods, so a caller that updates one must also call the other to keep the pair consistent.
 */
package com.taobao.alijk.business.out;

import com.taobao.alijk.model.MerchantSettleCacheImpl;
import com.taobao.alijk.utils.SettleInputCheckUtils;

public class DeliverInfo {
    public String deliverMobile;
    public String deliverAddress;
    public String deliverArea;
    public String deliverAreaCode;
    public String deliverContact;

    public boolean checkAndSetDeliverAddress(String deliverAddress, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.deliverAddress,deliverAddress)) {
            this.deliverAddress = deliverAddress;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Checked with bounds 2 and 100, the same bounds BasicInfo uses for address.
        if (!SettleInputCheckUtils.checkStringValid(deliverAddress,display,title,msg,2,100)) {
            valid=false;
        }
        return valid;
    }

    public boolean checkAndSetDeliverMobile(String deliverMobile, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.deliverMobile,deliverMobile)) {
            this.deliverMobile = deliverMobile;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Checked with checkAllPhone rather than checkMobilePhone, with a null message, so msg is
        // not used.
        if (!SettleInputCheckUtils.checkAllPhone(deliverMobile,display,title,null)) {
            valid=false;
        }
        return valid;
    }

    public boolean checkAndSetDeliverContact(String deliverContact, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.deliverContact,deliverContact)) {
            this.deliverContact = deliverContact;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Checked with bounds 2 and 20.
        if (!SettleInputCheckUtils.checkStringValid(deliverContact,display,title,msg,2,20)) {
            valid=false;
        }
        return valid;
    }


    public boolean checkAndSetDeliverArea(String area,boolean display, String title) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.deliverArea,area)) {
            this.deliverArea = area;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Uses a fixed select-your-area message with bounds 0 and 1000.
        if (!SettleInputCheckUtils.checkStringValid(area,display,title,"请选择所在地区",0,1000)) {
            valid=false;
        }

        return valid;
    }

    public boolean checkAndSetDeliverAreaCode(String areaCode,boolean display, String title) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.deliverAreaCode,areaCode)) {
            this.deliverAreaCode = areaCode;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Carries the same fixed message as the area check, so a failure from either one shows the
        // same text.
        if (!SettleInputCheckUtils.checkStringValid(areaCode,display,title,"请选择所在地区",0,1000)) {
            valid=false;
        }
        return valid;
    }
}
