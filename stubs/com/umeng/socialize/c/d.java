// Stands in for Umeng social SDK 4.x class com.umeng.socialize.sso.TencentWBSsoHandler (obfuscated as com.umeng.socialize.c.d in the code); the SDK is not available.
package com.umeng.socialize.c;

/**
 * Tencent Weibo single-sign-on handler.
 */
public class d extends g {
    public d() {
        super(5651);
    }
}
