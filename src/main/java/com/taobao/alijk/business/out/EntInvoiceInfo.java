/*
 * Holds the invoice details of an enterprise. Every setter stores a differing value and saves
 * MerchantSettleCacheImpl before validating, then returns the check's result, so invalid input is
 * kept and cached anyway. Most checks receive the caller's display, title and msg. The mobile and
 * type setters instead substitute fixed messages of their own.
 */
package com.taobao.alijk.business.out;

import com.taobao.alijk.model.MerchantSettleCacheImpl;
import com.taobao.alijk.utils.SettleInputCheckUtils;

public class EntInvoiceInfo {
    public String taxpayerId;
    public String invoiceType;
    public String invoiceTitle;
    public String invoiceAddr;
    public String invoiceMobile;
    public String bank;
    public String bankAccount;

    public boolean checkAndSetInvoiceAddr(String invoiceAddr, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.invoiceAddr,invoiceAddr)) {
            this.invoiceAddr = invoiceAddr;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Checked with bounds 2 and 100.
        if (!SettleInputCheckUtils.checkStringValid(invoiceAddr,display,title,msg,2,100)) {
            valid=false;
        }
        return valid;
    }

    public boolean checkAndSetTaxpayerId(String taxpayerId, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.taxpayerId,taxpayerId)) {
            this.taxpayerId = taxpayerId;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Validated by the dedicated checkTaxpayerId rather than by length bounds.
        if (!SettleInputCheckUtils.checkTaxpayerId(taxpayerId,display,title,msg)) {
            valid=false;
        }
        return valid;
    }

    public boolean checkAndSetInvoiceMobile(String  invoiceMobile, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.invoiceMobile,invoiceMobile)) {
            this.invoiceMobile = invoiceMobile;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Validated as a landline through checkTelephone. The caller's msg is replaced by a fixed
        // format message whose example is 010-9988776.
        if (!SettleInputCheckUtils.checkTelephone(invoiceMobile,display,title,"发票联系电话格式错误，请填写正确的座机号码，格式示例：010-9988776")) {
            valid=false;
        }
        return valid;
    }
    public boolean checkAndSetBank(String bank, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.bank,bank)) {
            this.bank = bank;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Checked with bounds 2 and 50.
        if (!SettleInputCheckUtils.checkStringValid(bank,display,title,msg,2,50)) {
            valid=false;
        }
        return valid;
    }
    public boolean checkAndSetBankAccount(String  bankAccount, boolean display, String title, String msg) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.bankAccount,bankAccount)) {
            this.bankAccount = bankAccount;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Validated by checkBankId rather than by length bounds.
        if (!SettleInputCheckUtils.checkBankId(bankAccount,display,title,msg)) {
            valid=false;
        }
        return valid;
    }
    public boolean checkAndSetInvoiceType(String invoiceType,boolean display, String title) {
        boolean valid=true;
        if(!SettleInputCheckUtils.equals(this.invoiceType,invoiceType)) {
            this.invoiceType = invoiceType;
            MerchantSettleCacheImpl.getInstance().save();
        }
        // Uses a fixed select-invoice-type message with bounds 0 and 1000.
        if (!SettleInputCheckUtils.checkStringValid(invoiceType,display,title,"请选择发票类型",0,1000)) {
            valid=false;
        }

        return valid;
    }
}
