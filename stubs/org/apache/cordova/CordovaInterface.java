// Stands in for Apache Cordova-Android 3.x interface org.apache.cordova.CordovaInterface; the framework is not available.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * What the hosting activity offers plugins and the web view.
 */
public interface CordovaInterface {
    /** Starts an activity whose result goes to the plugin's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /** Receives the web view's messages: "onPageStarted", "onPageFinished" (data: url), "onReceivedError" (data: JSONObject). */
    Object onMessage(String id, Object data);

    ExecutorService getThreadPool();
}
