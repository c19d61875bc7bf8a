// Stands in for the Alipay mobile payment SDK (alipaySdk) class com.alipay.sdk.app.PayTask; the SDK is not available.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Hands a signed order string to Alipay and blocks until the user is done. No Alipay is present: every
 * payment is answered unpaid, resultStatus 6001 (the user left the payment), in the SDK's result format
 * "resultStatus={..};memo={..};result={..}".
 */
public class PayTask {
    private static String nextResultStatus;

    /** For tests only: the resultStatus the next payment is answered with (once), e.g. "9000" for paid. */
    public static void setNextResult(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    /** Pays the order string; called off the main thread. Returns the SDK's result string. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Returns at once without opening any payment page and ignores isShowPayLoading, whereas
        // the SDK opens Alipay and blocks until the user finishes.
        String status = "6001";
        if (nextResultStatus != null) {
            status = nextResultStatus;
            nextResultStatus = null;
        }
        String memo = "9000".equals(status) ? "" : "用户中途取消";
        String result = "9000".equals(status) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
