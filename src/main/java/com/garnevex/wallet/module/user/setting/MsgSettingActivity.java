/*
 * Message settings screen that binds each switch in the layout to one stored boolean. Toggling a
 * switch writes that boolean back through SharedPrefsCache.
 */
package com.garnevex.wallet.module.user.setting;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.cache.SharedPrefsCache;

/**
 * 消息设置页: one switch for each SWITCH_MSG_* preference that WalletApplication sets on the first
 * run and JPushReceiver reads before showing a notification. A change is stored at once.
 */
public class MsgSettingActivity extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * KEYS and IDS are parallel: entry i of one goes with entry i of the other. A new switch needs
     * an entry in both at the same index, and the loop runs over IDS.length.
     */
    private static final String[] KEYS = {"SWITCH_MSG_OVERALL", "SWITCH_MSG_ACTIVITY",
            "SWITCH_MSG_ACTIVITY_RESULT", "SWITCH_MSG_ORDER", "SWITCH_MSG_PACKET", "SWITCH_MSG_FRIEND",
            "SWITCH_MSG_FROM_FRIEND", "SWITCH_MSG_GIFT"};
    private static final int[] IDS = {R.id.msg_setting_overall, R.id.msg_setting_activity,
            R.id.msg_setting_activity_result, R.id.msg_setting_order, R.id.msg_setting_packet,
            R.id.msg_setting_friend, R.id.msg_setting_from_friend, R.id.msg_setting_gift};

    private SharedPrefsCache cache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_setting);

        initViews();
    }

    private void initViews() {
        setAbTitle("消息设置");
        cache = SharedPrefsCache.getInstance();
        for (int i = 0; i < IDS.length; i++) {
            CheckBox checkBox = (CheckBox) findViewById(IDS[i]);
            // The saved value is set before the listener is attached, so filling in the screen
            // writes nothing back to the cache.
            checkBox.setChecked(cache.getBoolean(KEYS[i]));
            // The tag carries the preference key, so one shared listener can tell which key a
            // switch owns.
            checkBox.setTag(KEYS[i]);
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        cache.put((String) buttonView.getTag(), isChecked);
    }
}
