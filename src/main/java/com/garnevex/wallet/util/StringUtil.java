package com.garnevex.wallet.util;

import android.text.TextUtils;

public class StringUtil {

    /** Null, "" or the literal text "null" (the same test as PhoneUtils.isBlank). */
    public static boolean isBlank(String s) {
        return PhoneUtils.isBlank(s);
    }

    /** Null or "". */
    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** 11 characters starting with "1" (the same test as PhoneUtils.isPhoneNumber). */
    public static boolean isMobileNumber(String phone) {
        return PhoneUtils.isPhoneNumber(phone);
    }
}
