// Stands in for Umeng social SDK 4.x class com.umeng.socialize.sso.SinaSsoHandler (obfuscated as com.umeng.socialize.c.b_2 in the code); the SDK is not available.
package com.umeng.socialize.c;

/**
 * Sina Weibo single-sign-on handler.
 */
public class b_2 extends g {
    public b_2() {
        super(5650);
    }
}
