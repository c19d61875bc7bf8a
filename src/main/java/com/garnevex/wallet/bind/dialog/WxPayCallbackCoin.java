/*
 * Receives the WeChat Pay response for a coin recharge and turns it into ExchangeCoinDialog's
 * order-result page. User cancel and general error each open the failure result with their own
 * hint, and success opens result code 0. Any other errCode leaves the screen unchanged.
 */
package com.garnevex.wallet.bind.dialog;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

class WxPayCallbackCoin implements IWXAPIEventHandler {
    final ExchangeCoinDialog dialog;

    WxPayCallbackCoin(ExchangeCoinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                dialog.showResultWithHint(1, "您已放弃付款");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                dialog.showResultWithHint(1, "支付失败");
                break;
            case BaseResp.ErrCode.ERR_OK:
                dialog.showResultWithHint(0, "支付成功");
                break;
            // Error codes other than the three above fall through and open no result page.
            default:
                break;
        }
    }
}
