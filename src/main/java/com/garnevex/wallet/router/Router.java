/*
 * Turns a URL string into an ACTION_VIEW intent and starts it. The public overloads only choose
 * the Context, the extra Serializable and the new-task choice before the private open does the
 * work. The overloads without a Context depend on init having stored the application Context
 * first.
 */
package com.garnevex.wallet.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Opens a URL: an http(s) URL in the in-app WebViewActivity, a com.garnevex.wallet:// URI in the
 * activity whose manifest intent filter names its host (main, detail, sec, login, setting,
 * personal, invite). The URI's path goes in the extra "_path", each query parameter in a String
 * extra of its name, and a Serializable in "_data"; the URI stays the intent's data.
 */
public final class Router {

    private static final String WEB_ACTIVITY = "com.garnevex.wallet.module.web.WebViewActivity";

    private static Context appContext;

    private Router() {
    }

    /** Stores the application Context that the context-less calls start from. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Opens url from the application Context, in a new task. */
    public static void open(String url) {
        open(url, appContext, null, true);
    }

    /** Opens url from context. */
    public static void open(String url, Context context) {
        open(url, context, null, false);
    }

    /** Opens url from the application Context; newTask starts it in a new task. */
    public static void open(String url, boolean newTask) {
        open(url, appContext, null, newTask);
    }

    /** Opens url from the application Context with data as the extra "_data". */
    public static void open(String url, boolean newTask, Serializable data) {
        open(url, appContext, data, newTask);
    }

    private static void open(String url, Context context, Serializable data, boolean newTask) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // http and https go to one fixed activity in this app by class name, not to a browser;
            // the URL itself travels in the "url" extra.
            intent.setClassName(context.getPackageName(), WEB_ACTIVITY);
            try {
                // WebViewActivity URL-decodes this extra.
                intent.putExtra("url", URLEncoder.encode(url, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                intent.putExtra("url", url);
            }
        } else {
            // setPackage limits resolution to this app's own activities, so a custom-scheme URI
            // cannot open another app's activity.
            intent.setPackage(context.getPackageName());
            intent.putExtra("_path", uri.getPath());
            putQuery(intent, url);
        }
        if (data != null) {
            intent.putExtra("_data", data);
        }
        // Starting an activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added then even when newTask is false.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Puts each query parameter of url as a String extra. The values are taken as written
     * (Chinese text, line breaks, nested URIs), so the query is split on "&" and the first "="
     * only, with no decoding.
     */
    private static void putQuery(Intent intent, String url) {
        // Everything after the first "?" is taken, including any "#fragment", because the query is
        // cut by hand rather than read through Uri.
        int start = url.indexOf('?');
        if (start < 0) {
            return;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            // Only the first "=" splits, so "u=a=b" gives extra u with value "a=b"; a bare "flag"
            // gives an empty value, and a repeated name keeps its last value because putExtra
            // overwrites.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                intent.putExtra(pair, "");
            } else {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
    }
}
