/*
 * Static helpers that read device and app facts from system services and the PackageManager: the
 * channel, push tags, network and SIM state, installed packages and a storage path, plus time
 * formatting and hiding the soft keyboard. No state is kept; each call queries the system afresh.
 */
package com.garnevex.wallet.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garnevex.wallet.WalletApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SystemUtils {

    /** Mobile operators, numbered as Product.CARRIER_NAMES: 0 unknown, 1 mobile, 2 telecom, 3 unicom. */
    public static final int OPERATOR_UNKNOWN = 0, OPERATOR_MOBILE = 1, OPERATOR_TELECOM = 2, OPERATOR_UNICOM = 3;

    /** The distribution channel: the manifest meta-data "UMENG_CHANNEL". */
    public static String getChannel() {
        // Uses the application instance rather than a caller's Context, so WalletApplication must
        // already exist.
        Context context = WalletApplication.getInstance();
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned when the package lookup fails, while a missing meta-data
            // key still gives null from getString.
            return "";
        }
    }

    /** Push tags naming the Android API level and the app version, e.g. "api35" and "v1_6_0". */
    public static Set<String> getApiVersionTags(Context context) {
        Set<String> tags = new HashSet<>();
        tags.add("api" + Build.VERSION.SDK_INT);
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null) {
                // Every character other than a letter or digit becomes "_", so version name
                // "1.6.0-beta" gives the tag "v1_6_0_beta".
                tags.add("v" + versionName.replaceAll("[^A-Za-z0-9]", "_"));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return tags;
    }

    /** The external storage root when mounted, else the app's cache directory. */
    public static String getCacheDirectory(Context context) {
        // The internal cache directory is used for any state other than MEDIA_MOUNTED, for example
        // MEDIA_MOUNTED_READ_ONLY or MEDIA_REMOVED; when mounted, the storage root itself is
        // returned, not a folder under it.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getCacheDir().getAbsolutePath();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only the active network is checked, so a connected mobile network gives false here but
        // true from isNetworkConnected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which both callers
        // treat as not connected.
        return manager.getActiveNetworkInfo();
    }

    /** The SIM's operator, from its MCC+MNC. */
    public static int getMobileOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the MCC followed by the MNC, so "46001" returns OPERATOR_UNICOM; an
        // empty string, as when no SIM is ready, falls to the default case like any unlisted code.
        String operator = tm.getSimOperator();
        if (operator == null) {
            return OPERATOR_UNKNOWN;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return OPERATOR_MOBILE;
            case "46003":
            case "46005":
            case "46011":
                return OPERATOR_TELECOM;
            case "46001":
            case "46006":
            case "46009":
                return OPERATOR_UNICOM;
            default:
                return OPERATOR_UNKNOWN;
        }
    }

    public static List<String> getInstalledPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        // Flags 0 asks for no extra package details, as only packageName is read; the list keeps
        // PackageManager's order, unsorted.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    /** Formats a time in milliseconds with the given SimpleDateFormat pattern. */
    public static String formatTimestamp(long millis, String pattern) {
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; it uses the
        // default locale and time zone, and an invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to close; flags 0 sets no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
