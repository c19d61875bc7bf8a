// Stands in for Umeng social SDK 4.x class com.umeng.socialize.weixin.controller.UMWXHandler; the SDK is not available.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * WeChat (or, with setToCircle, WeChat Moments) handler. WeChat is not installed.
 */
public class UMWXHandler extends UMSsoHandler {
    private boolean toCircle;
    private boolean refreshTokenAvailable = true;

    public UMWXHandler(Context context, String appId, String appSecret) {
        // The context, appId and appSecret are ignored here; the SDK uses them to register with
        // WeChat.
        super(10086);
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void setRefreshTokenAvailable(boolean available) {
        this.refreshTokenAvailable = available;
    }
}
