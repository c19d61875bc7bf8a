/*
 * Static entry point for paying an order. It branches on payType and either sends a WeChat PayReq
 * directly or builds an Alipay order string and hands it to a new AlipayTask. Nothing is returned,
 * and the callback is used only on the Alipay path.
 */
package com.garnevex.wallet.module.pay;

import android.app.Activity;

import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.OrderDetail;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;

/**
 * Starts the payment of an order. payType 2 is WeChat Pay, whose result comes back through
 * wxapi.WXPayEntryActivity to the handler the caller registered there; any other payType is Alipay,
 * whose result comes back to the callback. The amount is the order's prodParValue in fen.
 */
public class PayLauncher {

    public static final int PAY_TYPE_WECHAT = 2;

    public static final String WX_APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String WX_PARTNER_ID = "YOUR_WEIXIN_PARTNER_ID";
    private static final String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER";
    private static final String ALIPAY_SELLER = "YOUR_ALIPAY_SELLER";

    public static void launchPayment(Activity activity, OrderDetail order,
                                     AlipayTask.AlipayCallback callback, int payType) {
        if (payType == PAY_TYPE_WECHAT) {
            IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
            // The app is registered with the WeChat SDK before the request is sent through the
            // same api instance.
            api.registerApp(WX_APP_ID);
            PayReq req = new PayReq();
            req.appId = WX_APP_ID;
            req.partnerId = WX_PARTNER_ID;
            req.prepayId = order.getOrderNo();
            // nanoTime gives a fresh value for each request. timeStamp is Unix time in seconds,
            // hence the division by 1000.
            req.nonceStr = String.valueOf(System.nanoTime());
            req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            req.packageValue = "Sign=WXPay";
            // The order number also travels in extData and transaction, which the WeChat SDK hands
            // back with its response.
            req.extData = order.getOrderNo();
            req.transaction = order.getOrderNo();
            api.sendReq(req);
        } else {
            new AlipayTask(activity, order, callback).execute(buildAlipayOrder(order));
        }
    }

    /**
     * The order string Alipay's mobile payment takes: the order number, name and amount in yuan.
     */
    private static String buildAlipayOrder(OrderDetail order) {
        Integer fen = order.getProdParValue();
        // Fen to yuan with two decimals: 1999 becomes "19.99", 5 becomes "0.05", and a null par
        // value becomes "0.00".
        String totalFee = new DecimalFormat("0.00").format((fen == null ? 0 : fen) / 100.0);
        String subject = order.getProdName() == null ? "" : order.getProdName();
        // Every value is wrapped in double quotes and the pairs are joined with &. The product
        // name serves as both subject and body.
        return "partner=\"" + ALIPAY_PARTNER + "\""
                + "&seller_id=\"" + ALIPAY_SELLER + "\""
                + "&out_trade_no=\"" + order.getOrderNo() + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + subject + "\""
                + "&total_fee=\"" + totalFee + "\""
                + "&notify_url=\"" + AppConfig.API_BASE_URL + "order/notify\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }
}
