// Stands in for the WeChat SDK (libammsdk) request base class com.tencent.mm.sdk.modelbase.BaseReq; the SDK is not available.
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app hands to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {
    public String transaction;
}
