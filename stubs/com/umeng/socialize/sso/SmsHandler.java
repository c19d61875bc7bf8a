// Stands in for Umeng social SDK 4.x class com.umeng.socialize.sso.SmsHandler; the SDK is not available.
package com.umeng.socialize.sso;

/**
 * SMS share handler.
 */
public class SmsHandler extends UMSsoHandler {
    public SmsHandler() {
        super(5651);
    }
}
