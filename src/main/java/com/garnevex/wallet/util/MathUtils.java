/*
 * Rounds a double to two decimals by formatting it with "%.2f" in the US locale, which keeps a dot
 * for parseDouble, and parsing it back; on failure the input comes back unchanged.
 */
package com.garnevex.wallet.util;

import android.text.TextUtils;

import java.util.Locale;

public class MathUtils {
    private static final String LOG = "LOG";

    public static double roundTwoDecimals(double d) {
        String fstr = String.format(Locale.US, "%.2f", d);
        try {
            if (!TextUtils.isEmpty(fstr))
                return Double.parseDouble(fstr);
        } catch (NumberFormatException e) {
            Logger.error(LOG, "MathUtils -- getTwoDecimalDouble: NumberFormatException", e);
        }
        Logger.error(LOG, "MathUtils -- getTwoDecimalDouble: failed.");
        return d;
    }
}
