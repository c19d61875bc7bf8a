/*
 * Settings screen that reads the cache size once, while the views are set up. A tap on the clear
 * row shows a confirm dialog: the positive button gets this activity, and the negative button only
 * dismisses the dialog.
 */
package com.garnevex.wallet.module.user.info;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.util.CacheUtils;
import com.garnevex.wallet.util.ViewUtils;

/**
 * 系统设置页 (com.garnevex.wallet://setting): shows the cache size; the clear-cache row asks for
 * confirmation and ClearCacheListener clears it and redraws cacheSizeText.
 */
public class SettingActivity extends TitleBarActivity implements View.OnClickListener {

    /** Package-visible because ClearCacheListener redraws it after clearing. */
    TextView cacheSizeText;
    private View clearCacheLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        initViews();
    }

    private void initViews() {
        setAbTitle("系统设置");

        cacheSizeText = (TextView) findViewById(R.id.setting_cache_size);
        clearCacheLayout = findViewById(R.id.setting_clear_cache);
        clearCacheLayout.setOnClickListener(this);

        // A failure to read the size is only logged, so the label keeps the text it has from the
        // layout.
        try {
            cacheSizeText.setText(CacheUtils.getCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Compared by reference with the row stored in initViews, so taps from any other view do
        // nothing.
        if (v == clearCacheLayout) {
            // 清除缓存
            new AlertDialog.Builder(this).setMessage("确定要清除缓存吗？")
                    .setPositiveButton("清除", new ClearCacheListener(this))
                    .setNegativeButton("取消", new ViewUtils.DismissClickListener()).create().show();
        }
    }
}
