// Stands in for the WeChat SDK (libammsdk) payment response com.tencent.mm.sdk.modelpay.PayResp; the SDK is not available.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The outcome of a PayReq; errCode says whether the order was paid.
 */
public class PayResp extends BaseResp {
    public String prepayId;
    public String extData;
}
