// Stands in for Umeng social SDK 4.x class com.umeng.socialize.exception.SocializeException; the SDK is not available.
package com.umeng.socialize.exception;

/**
 * The error handed to UMAuthListener's error callback.
 */
public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
