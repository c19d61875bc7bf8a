// Stands in for Umeng social SDK 4.x class com.umeng.socialize.bean.SocializeEntity; the SDK is not available.
package com.umeng.socialize.bean;

/**
 * The share/login session of one service descriptor, handed to result listeners.
 */
public class SocializeEntity {
    public final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
