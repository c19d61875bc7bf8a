/*
 * Runs Alipay's PayTask.pay on AsyncTask's worker thread with the order string passed to execute.
 * Then, in onPostExecute, it pulls resultStatus and memo out of the returned text and calls
 * exactly one callback method. The task holds the activity, order and callback until it finishes.
 */
package com.garnevex.wallet.module.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.garnevex.wallet.model.OrderDetail;

/**
 * Pays one order through Alipay off the main thread and reports the outcome on the main thread:
 * resultStatus 9000 is paid, any other status is a failure with that status as its code.
 */
public class AlipayTask extends AsyncTask<String, Void, String> {

    private static final String STATUS_PAID = "9000";

    private final Activity activity;
    private final OrderDetail order;
    private final AlipayCallback callback;

    public AlipayTask(Activity activity, OrderDetail order, AlipayCallback callback) {
        this.activity = activity;
        this.order = order;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... orderInfo) {
        PayTask payTask = new PayTask(activity);
        // Only the first argument is used, so execute must be given the order string as its first
        // value.
        return payTask.pay(orderInfo[0], true);
    }

    @Override
    protected void onPostExecute(String result) {
        String status = readField(result, "resultStatus");
        if (STATUS_PAID.equals(status)) {
            callback.onAlipaySuccess(order);
        } else {
            int code;
            try {
                // A missing or non-numeric status, which readField returns as "", becomes code -1;
                // e.g. "6001" becomes 6001.
                code = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                code = -1;
            }
            callback.onAlipayFail(code, readField(result, "memo"));
        }
    }

    /**
     * Reads one "key={value}" field of the SDK's result string; empty when it is absent.
     */
    private static String readField(String result, String key) {
        if (result == null) {
            return "";
        }
        // Example: in resultStatus={9000};memo={} the key resultStatus gives "9000" and memo gives
        // "". A value with no closing brace runs to the end of the string.
        String prefix = key + "={";
        int start = result.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        int end = result.indexOf("}", start);
        return end < 0 ? result.substring(start) : result.substring(start, end);
    }

    /**
     * The outcome of an Alipay payment, delivered on the main thread.
     */
    public interface AlipayCallback {
        void onAlipaySuccess(OrderDetail order);

        void onAlipayFail(int code, String msg);
    }
}
