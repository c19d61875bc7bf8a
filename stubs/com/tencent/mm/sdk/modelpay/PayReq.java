// Stands in for the WeChat SDK (libammsdk) payment request com.tencent.mm.sdk.modelpay.PayReq; the SDK is not available.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A WeChat Pay request: the signed prepay order the app's server returned.
 */
public class PayReq extends BaseReq {
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
