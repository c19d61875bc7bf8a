/*
 * Receives the result of a third-party account authorization that the personal info screen starts.
 * If the result carries a non-empty uid, the listener passes the screen's pending bind type and
 * that uid to the screen's presenter to bind the account. An error, a cancel or an empty uid
 * instead closes the screen's progress dialog and shows a failure toast. The listener holds no
 * state of its own and only reads and drives the activity it was given.
 */
package com.garnevex.wallet.module.user.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnevex.wallet.util.ViewUtils;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 第三方授权监听器
 */
class PersonalInfoAuthListener implements SocializeListeners.UMAuthListener {
    final PersonalInfoActivity activity;

    PersonalInfoAuthListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing happens at start. The progress dialog is dismissed only in the error, cancel and
     * empty-uid paths below.
     */
    @Override
    public void onStart(com.umeng.socialize.bean.SHARE_MEDIA platform) {
    }

    @Override
    public void onError(com.umeng.socialize.exception.SocializeException e, com.umeng.socialize.bean.SHARE_MEDIA platform) {
        ViewUtils.dismissDialog(activity.progressDialog);
        Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(Bundle value, com.umeng.socialize.bean.SHARE_MEDIA platform) {
        String uid =  value.getString("uid");
        if (!TextUtils.isEmpty(uid )) {
            // The bind type is sent as its decimal string. Unlike the other outcomes, the progress
            // dialog stays open on this path.
            activity.infoPresenter.bindAccount(String.valueOf(activity.pendingBindType), uid);
        } else {
            ViewUtils.dismissDialog(activity.progressDialog);
            Toast.makeText(activity, "授权失败...", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
        ViewUtils.dismissDialog(activity.progressDialog);
        Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();
    }
}
