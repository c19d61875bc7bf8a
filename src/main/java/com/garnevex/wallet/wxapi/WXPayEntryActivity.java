/*
 * Receives payment outcomes from WeChat through the SDK and forwards each request or response to a
 * handler kept in a static field, which the paying screen sets beforehand. The starting intent is
 * handled in onCreate and the activity finishes at once. A later intent arriving through
 * onNewIntent is handled the same way with the same api.
 */
package com.garnevex.wallet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garnevex.wallet.module.pay.PayLauncher;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with the outcome of a payment. It hands the outcome to the handler
 * the paying screen registered before the payment, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static so the registration outlives this short-lived activity; with no handler registered,
     * outcomes are dropped.
     */
    private static IWXAPIEventHandler eventHandler;

    private IWXAPI api;

    /**
     * Registers the handler that receives the next payment outcome.
     */
    public static void setEventHandler(IWXAPIEventHandler handler) {
        eventHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PayLauncher.WX_APP_ID);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        if (eventHandler != null) {
            eventHandler.onReq(req);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (eventHandler != null) {
            eventHandler.onResp(resp);
        }
    }
}
