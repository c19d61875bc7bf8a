/*
 * Receives the social platform's user-info result and copies a nickname and an avatar URL onto the
 * login activity's screenName and profileImage fields. Only status 200 writes those fields; any
 * other status shows a failure toast and leaves them unchanged.
 */
package com.garnevex.wallet.module.user.account;

import android.widget.Toast;

import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

/**
 * 获取用户信息的回调
 */
class UserInfoListener implements SocializeListeners.UMDataListener {

    final AccountLoginActivity activity;

    UserInfoListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Start callback does nothing; the result arrives in onComplete.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(int status, Map<String, Object> info) {
        if (status == 200) {
            //根据登录类型取昵称和头像
            if (activity.loginType == 7) {
                activity.screenName = (String) info.get("screen_name");
                activity.profileImage = (String) info.get("profile_image_url");
            } else {
                activity.screenName = (String) info.get("nickname");
                activity.profileImage = (String) info.get("headimgurl");
            }
        } else {
            Toast.makeText(activity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
        }
    }
}
