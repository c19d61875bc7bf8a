/*
 * Clears the app cache when the user confirms the dialog on the settings screen. It then shows a
 * success toast and writes the newly measured cache size into that screen's text view.
 */
package com.garnevex.wallet.module.user.info;

import android.content.DialogInterface;

import com.garnevex.wallet.R;
import com.garnevex.wallet.util.CacheUtils;
import com.garnevex.wallet.util.ToastUtils;

/**
 * 清除缓存Listener
 */
class ClearCacheListener implements DialogInterface.OnClickListener {
    /**
     * The settings screen whose cacheSizeText is rewritten after each clear.
     */
    final SettingActivity activity;

    ClearCacheListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CacheUtils.clearCache(activity.getApplicationContext());
        ToastUtils.showShortResId(R.string.api_clear_cache_success);
        try {
            // The size is measured again instead of being set to zero, so the text shows whatever
            // is still left after the clear. If measuring throws, the error is only printed and
            // the old text stays.
            activity.cacheSizeText.setText(CacheUtils.getCacheSize(activity.getApplicationContext()) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
