/*
 * Cordova web view built from layout XML that hands its long presses to the hosting activity's
 * context menu.
 */
package com.garnevex.wallet.module.web;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import org.apache.cordova.CordovaWebView;

/**
 * The web view of WebViewActivity (layout activity_web, id webview). A long press goes to the
 * activity's context menu, where an image can be saved.
 */
public class CustomCordovaWebView extends CordovaWebView {

    public CustomCordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registration is skipped when the context passed in is not itself an Activity.
        if (context instanceof Activity) {
            ((Activity) context).registerForContextMenu(this);
        }
    }
}
