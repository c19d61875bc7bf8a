/*
 * Static Android view helpers: PNG encoding of bitmaps, dp and pixel conversion by display
 * density, screen size in both units, and dismissal of dialogs and popups that checks for null and
 * for whether they are showing.
 */
package com.garnevex.wallet.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.PopupWindow;

import java.io.ByteArrayOutputStream;

public class ViewUtils {
    /**
     * 图片转成byte数组
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        byte[] result = null;

        ByteArrayOutputStream baos;
        baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // Recycling happens after compress, once the bytes are already in the stream; the caller
        // must not touch the bitmap afterwards when needRecycle is true.
        if (needRecycle){
            bitmap.recycle();
        }

        result = baos.toByteArray();

        try {
            baos.close();
        } catch (Exception e) {
            Logger.error("LOG","ViewUtils -- bmpToByteArray Exception", e);
        }
        return result;
    }

    public static int dpToPx(Context context, float dp) {
        if (context != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at
            // density 1.5 gives 15.5, which becomes 15, and at density 2.0 gives 20.5, which
            // becomes 20.
            return (int) (dp * scale + 0.5f);
        } else {
            // Without a context the value is only truncated, as if the density were 1.
            return (int) dp;
        }
    }

    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounded the same way as dpToPx: 45 px at density 2.0 gives 23.
        return (int) (px / scale + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenWidthDp(Activity activity) {
        // Reads the pixel width and then divides by density, so 1080 px at density 3.0 returns
        // 360.
        return pxToDp(activity, getScreenWidth(activity));
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getScreenHeightDp(Activity activity) {
        return pxToDp(activity, getScreenHeight(activity));
    }

    public static void dismissDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        ProgressDialog pd = ProgressDialog.show(context, title, message);
        // Cancelable so the back key can close the dialog, and dismissDialog can still be called
        // afterwards because it checks isShowing.
        pd.setCancelable(true);
        return pd;
    }

    public static void dismissPopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * A button listener that only closes the dialog it belongs to, ignoring which button was
     * pressed.
     */
    public static class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (null != dialog) {
                dialog.dismiss();
            }
        }
    }
}
