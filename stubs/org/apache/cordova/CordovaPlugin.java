// Stands in for Apache Cordova-Android 3.x class org.apache.cordova.CordovaPlugin; the framework is not available.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the plugins named in res/xml/config.xml. The web view makes one instance per service and hands it
 * the page's exec calls.
 */
public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Runs an action with the page's JSON-encoded argument array; returns false for an unknown action. */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    /** Runs an action; returns false for an unknown action. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returns false at once; Cordova's method instead wraps the arguments in CordovaArgs and
        // calls that overload, which returns false unless overridden.
        return false;
    }

    /** The activity is pausing. */
    public void onPause(boolean multitasking) {
    }

    /** The result of an activity started through CordovaInterface.startActivityForResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
