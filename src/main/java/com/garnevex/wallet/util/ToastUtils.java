/*
 * Two toast helpers sharing one application Context, which init must store before either is
 * called; holding the application Context keeps no Activity referenced from this static field.
 */
package com.garnevex.wallet.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts shown from the application Context stored by init.
 */
public class ToastUtils {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void showShort(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShortResId(int resId) {
        Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
    }
}
