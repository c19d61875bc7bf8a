/*
 * Passes a wx payment response to its RechargeDialog's result page. ERR_OK shows success, while
 * user cancel and ERR_COMM show failure with different hints. Incoming requests are ignored.
 */
package com.garnevex.wallet.bind.dialog;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

class WxPayResultHandler implements IWXAPIEventHandler {

    final RechargeDialog dialog;

    WxPayResultHandler(RechargeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                dialog.showResultWithHint(0, "支付成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                dialog.showResultWithHint(1, "您已放弃付款");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                dialog.showResultWithHint(1, "支付失败");
                break;
            // Any other error code opens no result page at all.
            default:
                break;
        }
    }
}
