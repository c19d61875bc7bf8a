// Stands in for the WeChat SDK (libammsdk) API interface com.tencent.mm.sdk.openapi.IWXAPI; the SDK is not available.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat, made by WXAPIFactory.createWXAPI.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** Sends a request to WeChat; the answer comes back through the app's wxapi entry activity. */
    boolean sendReq(BaseReq req);

    /** Hands the response carried by an entry-activity intent to the handler; false if it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
