// Stands in for Apache Cordova-Android 3.x class org.apache.cordova.CordovaWebViewClient; the framework is not available.
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page events of a CordovaWebView: posts "onPageStarted", "onPageFinished" and "onReceivedError" to the
 * activity, adds the cordova.exec bridge script to each loaded page that has none, keeps whitelisted URLs in
 * the view and opens the rest with an ACTION_VIEW intent.
 */
public class CordovaWebViewClient extends WebViewClient {
    private static final String TAG = "CordovaWebViewClient";

    /** window.cordova.exec(success, fail, service, action, args) and cordova.callbackFromNative, then deviceready. */
    private static final String BRIDGE_JS = "(function(){if(window.cordova)return;var cbs={},n=0;"
            + "window.cordova={exec:function(s,f,service,action,args){var id=service+(n++);"
            + "cbs[id]={s:s,f:f};_cordovaNative.exec(service,action,id,JSON.stringify(args||[]));},"
            + "callbackFromNative:function(id,ok,status,args,keep){var c=cbs[id];if(!c)return;"
            + "var fn=ok?c.s:c.f;if(!keep)delete cbs[id];if(fn)fn.apply(null,args);}};"
            + "var e=document.createEvent('Events');e.initEvent('deviceready',false,false);"
            + "document.dispatchEvent(e);})();";

    private final CordovaInterface cordova;
    private final CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.cordova = cordova;
        this.appView = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("file://") || url.startsWith("data:") || appView.internalWhitelist.isUrlWhiteListed(url)) {
            return false;
        }
        try {
            cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + url, e);
        }
        return true;
    }

    /**
     * Unlike Cordova, the plugins and the pending native-to-JS messages are not reset when a page
     * starts.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        appView.postMessage("onPageStarted", url);
    }

    /**
     * Unlike Cordova, finishing a load of about:blank posts no "exit" message.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Cordova injects no such script, as its pages load cordova.js themselves; here it runs
        // after every finished load.
        view.evaluateJavascript(BRIDGE_JS, null);
        appView.postMessage("onPageFinished", url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", errorCode);
            data.put("description", description);
            data.put("url", failingUrl);
        } catch (JSONException e) {
            Log.e(TAG, "cannot build error data", e);
        }
        appView.postMessage("onReceivedError", data);
    }
}
