// Stands in for Apache Cordova-Android 3.x class org.apache.cordova.CallbackContext; the framework is not available.
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Hands one exec call's result back to the page: the page's callback registered under callbackId gets it
 * through cordova.callbackFromNative. Only the first result is delivered, as in Cordova.
 */
public class CallbackContext {
    /** Cordova's PluginResult.Status ordinals. */
    static final int STATUS_OK = 1;
    static final int STATUS_CLASS_NOT_FOUND = 2;
    static final int STATUS_INVALID_ACTION = 7;
    static final int STATUS_JSON_EXCEPTION = 8;
    static final int STATUS_ERROR = 9;

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success() {
        send(STATUS_OK, JSONObject.quote("OK"));
    }

    public void success(String message) {
        send(STATUS_OK, JSONObject.quote(message));
    }

    public void success(JSONObject message) {
        send(STATUS_OK, String.valueOf(message));
    }

    public void error(int message) {
        send(STATUS_ERROR, String.valueOf(message));
    }

    public void error(JSONObject message) {
        send(STATUS_ERROR, String.valueOf(message));
    }

    /** Sends a result with the given status and JSON-encoded message. */
    synchronized void send(int status, String encodedMessage) {
        if (finished) {
            return;
        }
        finished = true;
        // keepCallback is always false here, so the page drops its callback after this one result,
        // unlike Cordova, where a plugin can keep it open for more.
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + (status == STATUS_OK) + "," + status + ",[" + encodedMessage + "],false);";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(js, null);
                }
            });
        }
    }
}
