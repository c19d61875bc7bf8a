// Stands in for Apache Cordova-Android 3.x class org.apache.cordova.CordovaChromeClient; the framework is not available.
package org.apache.cordova;

import android.webkit.WebChromeClient;

/**
 * Chrome client of a CordovaWebView. Progress and JS dialogs are WebChromeClient's own (the web view shows
 * alerts itself); the page reaches plugins through the _cordovaNative interface, not through prompts.
 */
public class CordovaChromeClient extends WebChromeClient {
    /**
     * Ignores both arguments; Cordova's constructor keeps them.
     */
    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
    }
}
