// Stands in for Umeng social SDK 4.x class com.umeng.socialize.sso.UMSsoHandler; the SDK is not available.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * A platform's single-sign-on handler. No platform client is installed.
 */
public abstract class UMSsoHandler {
    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** Adds this handler to the SDK so getSsoHandler(requestCode) finds it. */
    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /** The platform's app is not installed. */
    public boolean isClientInstalled() {
        // A fixed false here, unlike the SDK, which checks whether the platform's app is installed
        // on the device.
        return false;
    }

    /** No client ran, so there is nothing to finish. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
