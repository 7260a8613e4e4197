/*
 * Validates settle form fields before submission. Each field check first runs checkEmpty, which
 * fails on null or empty input and toasts tipText, then tests a length range or a regex and
 * returns true only when both pass. With needToast false the checks just report the result
 * silently. equals is a null-safe string comparison.
 */
package com.taobao.alijk.utils;

import android.text.TextUtils;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.b2b.settle.R;

import java.util.regex.Pattern;

/**
 * input check before submit
 */
public class SettleInputCheckUtils {
    
    /**
     * A 1 followed by exactly ten digits, eleven in all; spaces or a country prefix make it fail.
     */
    private static final String REGEX_MOBILE = "^1\\d{10}$";
    /**
     * A 0, two or three more area digits, an optional hyphen, then seven or eight digits; e.g.
     * 010-12345678 matches, as does the same string without the hyphen.
     */
    private static final String REGEX_PHONE = "^0\\d{2,3}-?\\d{7,8}$";
    /**
     * 15 to 20 ASCII letters or digits and nothing else.
     */
    private static final String REGEX_TAXPAYER_ID = "^[A-Za-z0-9]{15,20}$";
    /**
     * 2 to 50 characters, none of them a digit; spaces and punctuation are allowed, and the bounds
     * match the 2 and 50 passed to the message in checkEnterpriseName.
     */
    private static final String REGEX_ENTERPRISE_NAME = "^[^0-9]{2,50}$";
    /**
     * 5 to 50 digits only.
     */
    private static final String REGEX_BANK_ID = "^\\d{5,50}$";

    /**
     * 校验输入字符串是否为空，以及字符个数是否在指定范围内
     * @param input
     * @param needToast
     * @param shortName
     * @param tipText
     * @param minLength
     * @param maxLength
     * @return true when string ok
     */
    public static boolean checkStringValid(String input,
            boolean needToast, String shortName, String tipText, int minLength, int maxLength) {
        boolean checkOk = false;
        if (!checkEmpty(input, needToast, tipText)) return checkOk;
        //校验字符长度
        if (input.length() < minLength || input.length() > maxLength) {
            if (needToast) {
                String errMsg = shortName;
                // Equal bounds mean a fixed length, so the single-length message is built from
                // maxLength; otherwise the range message gets both bounds. Either message is
                // appended to shortName.
                if (minLength != maxLength) {
                    errMsg += GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_length_range_error, minLength, maxLength);
                } else {
                    errMsg += GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_length_error, maxLength);
                }
                MessageUtils.showToast(errMsg);
            }
            return checkOk;
        }
        return true;
    }

    /**
     * 检测是否为手机号码
     * @param mobile
     * @param needToast
     * @param shortName
     * @param tipText
     * @return
     */
    public static boolean checkMobilePhone(String mobile,
            boolean needToast,String shortName, String tipText) {
        boolean checkOk = false;
        if (!checkEmpty(mobile, needToast, tipText)) return checkOk;
        //校验是否为手机号
        Pattern pattern = Pattern.compile(REGEX_MOBILE);
        if (!pattern.matcher(mobile).matches()) {
            if (needToast) {
                // A non-empty tipText replaces the default format message, so the same text covers
                // both the empty-input and bad-format failures.
                String errText = tipText;
                if (TextUtils.isEmpty(errText)) {
                    errText = GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_mobile_error,shortName);
                }
                MessageUtils.showToast(errText);
            }
        } else {
            checkOk = true;
        }
        return checkOk;
    }
    /**
     * 检测是否为电话
     * @param phone
     * @param needToast
     * @param shortName
     * @param tipText
     * @return
     */
    public static boolean checkTelephone(String phone,
            boolean needToast,String shortName, String tipText) {
        boolean checkOk = false;
        if (!checkEmpty(phone, needToast, tipText)) return checkOk;
        //校验是否为电话
        Pattern pattern = Pattern.compile(REGEX_PHONE);
        if (!pattern.matcher(phone).matches()) {
            if (needToast) {
                // As in checkMobilePhone, a non-empty tipText replaces the default message built
                // from shortName.
                String errText = tipText;
                if (TextUtils.isEmpty(errText)) {
                    errText = GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_phone,shortName);
                }
                MessageUtils.showToast(errText);
            }
        } else {
            checkOk = true;
        }
        return checkOk;
    }
    /**
     * 检测号码是否为手机号或电话
     * @param phone
     * @param needToast
     * @param shortName
     * @param tipText
     * @return
     */
    public static boolean checkAllPhone(String phone,
            boolean needToast, String shortName, String tipText) {
        boolean checkOk = false;
        if (!checkEmpty(phone, needToast, tipText)) return checkOk;
        //校验是否为手机号或电话
        Pattern patternPhone = Pattern.compile(REGEX_PHONE);
        Pattern patternMobile = Pattern.compile(REGEX_MOBILE);
        // Passes if either pattern matches; the format message is always built from shortName, and
        // tipText is used only for empty input.
        if (!patternPhone.matcher(phone).matches() && !patternMobile.matcher(phone).matches()) {
            if (needToast) {
                String errText = GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_all_phone, shortName);
                MessageUtils.showToast(errText);
            }
        } else {
            checkOk = true;
        }
        return checkOk;
    }

    /**
     * 判断输入字符不为空
     * @param input
     * @param needToast
     * @param tipText
     * @return
     */
    public static boolean checkEmpty(String input,
            boolean needToast, String tipText) {
        boolean checkOk = false;
        // TextUtils.isEmpty is true for null and "", so whitespace-only input passes this check.
        if (TextUtils.isEmpty(input)) {
            if (needToast) {
                MessageUtils.showToast(tipText);
            }
        } else {
            checkOk = true;
        }
        return checkOk;
    }
    /**
     * 校验纳税人识别号
     * @param id
     * @param needToast
     * @param shortName
     * @param tipText
     * @return
     */
    public static boolean checkTaxpayerId(String id,boolean needToast,String shortName, String tipText) {
        boolean checkOk = false;
        if (!checkEmpty(id, needToast, tipText)) return checkOk;
        //校验识别号必须是15到20位数字或字母
        Pattern pattern = Pattern.compile(REGEX_TAXPAYER_ID);
        if (!pattern.matcher(id).matches()) {
            if (needToast) {
                // Format failures always get the letters-or-digits message with shortName,
                // whatever tipText holds.
                String errText = GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_number_or_letter, shortName);
                MessageUtils.showToast(errText);
            }
        } else {
            checkOk = true;
        }
        return checkOk;
    }

    public static boolean checkBankId(String id,boolean needToast,String shortName, String tipText) {
        boolean checkOk = false;
        if (!checkEmpty(id, needToast, tipText)) return checkOk;
        //校验账号必须是数字
        Pattern pattern = Pattern.compile(REGEX_BANK_ID);
        if (!pattern.matcher(id).matches()) {
            if (needToast) {
                // Format failures use this fixed text; shortName is unused here and tipText is
                // used only for empty input.
                String errText = "请输入合法的银行账号";
                MessageUtils.showToast(errText);
            }
        } else {
            checkOk = true;
        }
        return checkOk;
    }
    /**
     * 校验企业名称
     * @param name
     * @param needToast
     * @param shortName
     * @param tipText
     * @return
     */
    public static boolean checkEnterpriseName(String name, boolean needToast, String shortName, String tipText) {
        boolean checkOk = false;
        if (!checkEmpty(name, needToast, tipText)) return checkOk;
        //校验名称不含数字，长度2到50
        Pattern pattern = Pattern.compile(REGEX_ENTERPRISE_NAME);
        if (!pattern.matcher(name).matches()) {
            if (needToast) {
                String errText = GlobalConfig.getApplication().getString(R.string.alijk_b2b_merchant_settle_tip_enterprise_name, shortName, 2, 50);
                MessageUtils.showToast(errText);
            }
        } else {
            checkOk = true;
        }
        return checkOk;
    }
    
    /**
     * Null-safe equality: two nulls are equal, and null against non-null is false in either order,
     * e.g. equals(null, "a") and equals("a", null) both return false.
     */
    public static boolean equals(String s1, String s2) {
        if(s1 == null && s2 == null)
            return true;
        if(s1 != null)
            return s1.equals(s2);
        return false;
    }
}
