// Stands in for Apache Cordova-Android 3.x class org.apache.cordova.CordovaWebView; the framework is not available.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The web view that shows the pages and runs the plugins named in res/xml/config.xml. The page calls
 * {@code _cordovaNative.exec(service, action, callbackId, argsJson)} (cordova.exec of the bridge script the
 * web client adds once a page has loaded); the call runs on the main thread as
 * {@link #exec(String, String, String, String)}, and the plugin answers through its CallbackContext.
 */
public class CordovaWebView extends WebView {
    private static final String TAG = "CordovaWebView";

    private final Map<String, PluginEntry> entries = new LinkedHashMap<String, PluginEntry>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CordovaInterface cordova;
    Whitelist internalWhitelist;

    public CordovaWebView(Context context) {
        super(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Unlike Cordova, the external whitelist and the preferences are ignored here.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(CordovaInterface cordova, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient,
                     List<PluginEntry> pluginEntries, Whitelist internalWhitelist, Whitelist externalWhitelist,
                     CordovaPreferences preferences) {
        this.cordova = cordova;
        this.internalWhitelist = internalWhitelist;
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
        entries.clear();
        plugins.clear();
        for (PluginEntry entry : pluginEntries) {
            entries.put(entry.service, entry);
        }
        for (PluginEntry entry : pluginEntries) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /**
     * Runs one call from the page: the plugin of {@code service} executes {@code action} with the
     * JSON-encoded argument array {@code args}; its result goes to the page's callback {@code callbackId}.
     */
    public void exec(String service, String action, String args, String callbackId) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.send(CallbackContext.STATUS_CLASS_NOT_FOUND, JSONObject.quote("Class not found"));
            return;
        }
        try {
            if (!plugin.execute(action, args, callbackContext)) {
                callbackContext.send(CallbackContext.STATUS_INVALID_ACTION, JSONObject.quote("Invalid action"));
            }
        } catch (JSONException e) {
            callbackContext.send(CallbackContext.STATUS_JSON_EXCEPTION, JSONObject.quote("JSON error"));
        }
    }

    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            PluginEntry entry = entries.get(service);
            if (entry == null) {
                return null;
            }
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot create plugin " + entry.pluginClass, e);
                return null;
            }
            plugin.initialize(cordova, this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** Hands a page event to the activity (CordovaInterface.onMessage). */
    Object postMessage(String id, Object data) {
        return cordova.onMessage(id, data);
    }

    /**
     * Unlike Cordova, no pause event is fired in the page.
     */
    public void handlePause(boolean keepRunning) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onPause(keepRunning);
        }
        if (!keepRunning) {
            pauseTimers();
        }
    }

    /**
     * Only resumes the timers and ignores both arguments; Cordova also tells the plugins and fires
     * a resume event in the page.
     */
    public void handleResume(boolean keepRunning, boolean activityResultKeepRunning) {
        resumeTimers();
    }

    /**
     * Plugins are dropped with no destroy callback and the page gets no destroy event, unlike
     * Cordova.
     */
    public void handleDestroy() {
        plugins.clear();
        loadUrl("about:blank");
    }

    /** Back goes back in the page history, or closes the activity when there is none. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
            } else {
                cordova.getActivity().finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** The object the page's script reaches as _cordovaNative; calls arrive on a binder thread. */
    private class ExposedJsApi {
        /**
         * Always returns an empty string and runs the call later on the main thread; Cordova runs
         * it on the calling thread and returns pending plugin results to the page.
         */
        @JavascriptInterface
        public String exec(final String service, final String action, final String callbackId, final String arguments) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CordovaWebView.this.exec(service, action, arguments, callbackId);
                }
            });
            return "";
        }
    }
}
