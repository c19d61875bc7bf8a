// Stands in for the WeChat SDK (libammsdk) factory com.tencent.mm.sdk.openapi.WXAPIFactory; the SDK is not available.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Makes the IWXAPI handle. No WeChat app is present: a payment request is answered unpaid (ERR_USER_CANCEL) the
 * way WeChat answers, by starting the app's {@code <package>.wxapi.WXPayEntryActivity} with the response, which
 * handleIntent then hands to the handler.
 */
public class WXAPIFactory {
    private static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String KEY_PREPAY_ID = "_wxapi_payresp_prepayid";
    private static final String KEY_EXT_DATA = "_wxapi_payresp_extdata";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only payment requests are answered here; the real SDK also sends other requests,
            // such as SendMessageToWX and SendAuth, to the WeChat app, while this stub returns
            // false for them.
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq payReq = (PayReq) req;
            int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.putExtra(KEY_COMMAND_TYPE, PayReq.TYPE);
            intent.putExtra(KEY_ERR_CODE, errCode);
            intent.putExtra(KEY_TRANSACTION, payReq.transaction);
            intent.putExtra(KEY_PREPAY_ID, payReq.prepayId);
            intent.putExtra(KEY_EXT_DATA, payReq.extData);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only pay responses reach the handler here. The real SDK checks that the intent came
            // from WeChat and also passes other responses, and requests to onReq.
            if (intent == null || handler == null
                    || intent.getIntExtra(KEY_COMMAND_TYPE, 0) != PayReq.TYPE) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
            resp.prepayId = intent.getStringExtra(KEY_PREPAY_ID);
            resp.extData = intent.getStringExtra(KEY_EXT_DATA);
            handler.onResp(resp);
            return true;
        }
    }
}
