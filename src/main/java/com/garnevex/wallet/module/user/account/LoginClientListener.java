/*
 * Client listener for the social SDK whose onStart and onComplete are both empty, so a call given
 * this listener has its status and result ignored.
 */
package com.garnevex.wallet.module.user.account;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 不做任何处理的客户端回调
 */
class LoginClientListener implements SocializeListeners.SocializeClientListener {

    final AccountLoginActivity activity;

    LoginClientListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(int status, SocializeEntity info) {
    }
}
