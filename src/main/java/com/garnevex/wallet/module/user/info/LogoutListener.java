/*
 * Dialog button handler that logs the user out from the personal centre. It broadcasts the account
 * change, confirms with a toast, clears the session and closes the activity, in that order.
 */
package com.garnevex.wallet.module.user.info;

import android.content.DialogInterface;
import android.content.Intent;

import com.garnevex.wallet.R;
import com.garnevex.wallet.util.ToastUtils;

/**
 * 个人中心退出登录Listener: the personal centre's twin of module.main.LogoutDialogListener, which
 * takes the main screen. The personal centre closes afterwards, since it shows a logged-in user.
 */
class LogoutListener implements DialogInterface.OnClickListener {
    final PersonalActivity activity;

    LogoutListener(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // onClick ignores which, so every button this listener is set on logs out.
        activity.sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));
        ToastUtils.showShortResId(R.string.api_logout_success);
        activity.userSession.clearUser();
        activity.finish();
    }
}
