// Stands in for Umeng social SDK 4.x class com.umeng.socialize.bean.SocializeConfig (the return of UMSocialService.getConfig); the SDK is not available.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide SDK configuration: the SSO handlers added to the SDK, looked up by their request code.
 */
public class SocializeConfig {
    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final Map<Integer, UMSsoHandler> handlers = new LinkedHashMap<Integer, UMSsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        return INSTANCE;
    }

    /** The handler added under that request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }

    /** Adds the handler under its request code. */
    public void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequestCode(), handler);
    }

    /** The accounts that a login on the platform follows; nothing here follows them. */
    public void addFollow(SHARE_MEDIA platform, String... uids) {
    }
}
