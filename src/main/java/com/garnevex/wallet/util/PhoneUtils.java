/*
 * Phone-string checks in which the literal text "null" counts as blank, alongside null and empty.
 */
package com.garnevex.wallet.util;

import android.text.TextUtils;

public class PhoneUtils {

    public static boolean isPhoneNumber(String phone) {
        // Only the length of 11 and the leading "1" are checked, so "13800000000" passes; the
        // remaining characters are not inspected.
        return !isBlank(phone) && phone.length() == 11 && phone.startsWith("1");
    }

    public static boolean isBlank(String s) {
        return TextUtils.isEmpty(s) || s.equals("null");
    }
}
