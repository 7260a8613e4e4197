/*
 * Holds the basic details of a purchaser. Every setter follows one pattern: store the new value
 * and save the shared MerchantSettleCacheImpl only when the value differs, then validate it and
 * return the result. Because storing comes first, an invalid value is still kept and cached, and
 * the caller only learns of it from the false return. The display, title and msg arguments are
 * passed straight on to SettleInputCheckUtils.
 */
package com.taobao.alijk.business.out;

import com.taobao.alijk.model.MerchantSettleCacheImpl;
import com.taobao.alijk.utils.SettleInputCheckUtils;

public class BasicInfo {
    public String name;
    public boolean licenseInOne;
    public String eid;
    public String property;
    public String address;
    public String contactPerson;
    public String contactMobile;


    public boolean checkAndSetAddress(String address, boolean display, String title, String msg) {
        boolean valid=true;
        // Skipping save when the value is unchanged avoids rewriting the cache on every check.
        if(!SettleInputCheckUtils.equals(this.address,address)) {
            this.address = address;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Checked with bounds 2 and 100.
        if (!SettleInputCheckUtils.checkStringValid(address,display,title,msg,2,100)) {
            valid=false;
        }
        return valid;
    }

    public boolean checkAndSetProperty(String eid,String property, boolean display, String title) {
        boolean valid=true;

        // Property is updated only when eid changes. For example, the same eid with a different
        // property leaves the old property in place.
        if(!SettleInputCheckUtils.equals(this.eid,eid)) {
            this.eid = eid;
            this.property = property;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Uses a fixed select-enterprise-type message instead of a caller-supplied one, with
        // bounds 0 and 1000.
        if (!SettleInputCheckUtils.checkStringValid(eid,display,title,"请选择企业类型",0,1000)) {
            valid=false;
        }
        return valid;
    }

    public boolean checkAndSetContactPerson(String contactPerson, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.contactPerson,contactPerson)) {
            this.contactPerson = contactPerson;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Checked with bounds 2 and 20.
        if (!SettleInputCheckUtils.checkStringValid(contactPerson,display,title,msg,2,20)) {
            valid=false;
        }

        return valid;
    }

    public boolean checkAndSetName(String name, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.name,name)) {
            this.name = name;
            MerchantSettleCacheImpl.getInstance().save();
        }
        if (!SettleInputCheckUtils.checkEnterpriseName(name,display,title,msg)) {
            valid=false;
        }

        return valid;
    }

    /**
     * No check is made, and the cache is saved on every call, even when the value is the same.
     */
    public void checkAndSetLicenseInOne(boolean licenseInOne) {
        this.licenseInOne = licenseInOne;
        MerchantSettleCacheImpl.getInstance().save();
    }

    public boolean checkAndSetContactMobile(String contactMobile, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.contactMobile,contactMobile)) {
            this.contactMobile = contactMobile;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Passes null as the message, so this method's msg argument is not used.
        if (!SettleInputCheckUtils.checkMobilePhone(contactMobile,display,title,null)) {
            valid=false;
        }

        return valid;
    }
}
