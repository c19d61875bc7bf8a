// Stands in for the WeChat SDK (libammsdk) callback interface com.tencent.mm.sdk.openapi.IWXAPIEventHandler; the SDK is not available.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Receives what IWXAPI.handleIntent finds in the intent WeChat started the entry activity with.
 */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
