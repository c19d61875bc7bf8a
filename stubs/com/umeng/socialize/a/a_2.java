// Stands in for Umeng social SDK 4.x class com.umeng.socialize.exception.SocializeException (obfuscated as com.umeng.socialize.a.a_2 in the code); the SDK is not available.
package com.umeng.socialize.a;

/**
 * The error handed to UMAuthListener's error callback.
 */
public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
