// Stands in for the WeChat SDK (libammsdk) response base class com.tencent.mm.sdk.modelbase.BaseResp; the SDK is not available.
package com.tencent.mm.sdk.modelbase;

/**
 * The answer WeChat gives to a request, handed to IWXAPIEventHandler.onResp.
 */
public abstract class BaseResp {
    public int errCode;
    public String transaction;

    /**
     * Lacks the SDK's other codes, such as ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }
}
