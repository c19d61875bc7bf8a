/*
 * Handles the social-platform authorization callbacks for the login screen. onStart opens a
 * progress dialog kept on the activity, and onComplete reads uid and token from the result bundle.
 * When both are present, it binds the platform and calls the account API's platform login. The
 * error, cancel and missing-credential paths each dismiss that dialog, set the activity as click
 * listener on both login buttons again, and show a toast.
 */
package com.garnevex.wallet.module.user.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnevex.wallet.util.ViewUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 授权回调
 */
class LoginAuthListener implements SocializeListeners.UMAuthListener {

    final AccountLoginActivity activity;

    LoginAuthListener(final AccountLoginActivity activity) {
        this.activity = activity;
    }

    // 授权开始
    @Override
    public void onStart(SHARE_MEDIA platform) {
        // Stored in the activity's field so that each failure callback below can dismiss it.
        activity.progressDialog = ProgressDialog.show(activity, null,
                "正在登录，请稍候...");
    }

    // 授权出错
    @Override
    public void onError(com.umeng.socialize.exception.SocializeException error, SHARE_MEDIA platform) {
        ViewUtils.dismissDialog(activity.progressDialog);
        activity.wechatLoginButton.setOnClickListener(activity);
        activity.weiboLoginButton.setOnClickListener(activity);
        Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
    }

    // 授权完成
    @Override
    public void onComplete(Bundle bundle, final SHARE_MEDIA platform) {
        // 获取uid, access_token
        String uid = bundle.getString("uid");
        String accessToken;
        // Login type 7 prefers the access_key entry and falls back to access_token when that is
        // empty or absent; every other type reads access_token only.
        if (activity.loginType == 7) {
            accessToken = bundle.getString("access_key");
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = bundle.getString("access_token");
            }
        } else {
            accessToken = bundle.getString("access_token");
        }

        // TextUtils.isEmpty treats null as empty, so a missing uid or token key also takes the
        // failure branch.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(accessToken)) {
            activity.bindWithPlatform(platform);
            // 调用登录接口
            activity.accountApi.loginByPlatform(activity.loginType,
                    accessToken, uid);
        } else {
            ViewUtils.dismissDialog(activity.progressDialog);
            activity.wechatLoginButton.setOnClickListener(activity);
            activity.weiboLoginButton.setOnClickListener(activity);
            Toast.makeText(activity, "授权失败...", Toast.LENGTH_LONG).show();
        }
    }

    // 授权取消
    @Override
    public void onCancel(SHARE_MEDIA platform) {
        ViewUtils.dismissDialog(activity.progressDialog);
        activity.wechatLoginButton.setOnClickListener(activity);
        activity.weiboLoginButton.setOnClickListener(activity);
        Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();
    }

}
