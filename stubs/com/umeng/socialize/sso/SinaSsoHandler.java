// Stands in for Umeng social SDK 4.x class com.umeng.socialize.sso.SinaSsoHandler; the SDK is not available.
package com.umeng.socialize.sso;

/**
 * Sina Weibo single-sign-on handler.
 */
public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(5650);
    }
}
