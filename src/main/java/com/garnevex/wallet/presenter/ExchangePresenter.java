/*
 * Requests product lists and single-product details through ProductApi, registering itself as the
 * callback. Each HTTP reply is turned into one android Message for the HandlerCallback passed to
 * the constructor. The load methods only forward their arguments; the result arrives later in
 * onResponse. onResponse tells requests apart by the request's task ID, validates and parses the
 * JSON, and fills what, obj, arg1 and arg2. Any exception raised while doing this becomes an error
 * message instead, so the listener gets one message per handled reply.
 */
package com.garnevex.wallet.presenter;

import android.os.Message;

import com.garnevex.wallet.api.ProductApi;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.model.response.ShareResponse;
import com.garnevex.wallet.util.Logger;

import java.util.Map;

import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONObject;

/**
 * 兑换商品列表
 */
public class ExchangePresenter extends BasePresenter {
    private static final String TAG = "ExchangePresenter";

    private ProductApi exchangeRepository;

    /**
     * These codes go into Message.what. Error codes from WalletException and the value 9999 share
     * the same field, so new codes must not collide with them.
     */
    public static final int RESULT_PRODUCT_LIST = 0;//商品列表
    public static final int RESULT_PRODUCT_INFO = 1;//商品信息
    public static final int RESULT_RMB_PRODUCT_LIST = 98;//人民币商品列表
    public static final int RESULT_PRODUCT_RECHARGE = 99;//商品充值

    public ExchangePresenter(HandlerCallback respListener) {
        super(respListener);
        exchangeRepository = new ProductApi();
    }

    /**
     * 获取充值商品列表
     *
     * @param extra 其它参数
     */
    public void loadRechargeProducts(Map<String, Object> extra) {
        exchangeRepository.loadRechargeProducts(this, extra);
    }

    /**
     * 获取充值商品列表
     *
     * @param customer 手机号
     * @param confirm 是否确认
     * @param extra   其它参数
     */
    public void loadProductList(String customer, Boolean confirm, Map<String, Object> extra) {
        exchangeRepository.loadProductList(this, customer, confirm, extra);
    }

    /**
     * 获取充值商品列表
     *
     * @param customer 手机号
     */
    public void loadRmbProductList(String customer) {
        exchangeRepository.loadRmbProductList(this, customer);
    }

    /**
     * 根据商品类型获取商品列表（人民币，流量）
     *
     * @param goodsId 商品ID
     * @param confirm 是否确认
     * @param extra   其它参数
     */
    public void loadProductInfo(String goodsId, boolean confirm, Map<String, Object> extra) {
        exchangeRepository.loadProductInfo(this, goodsId, confirm, extra);
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        // The message is obtained before parsing so that every catch branch can fill it. The
        // single sendToTarget at the end then delivers success and failure alike.
        Message msg = obtainMessage();
        String transactionId = request.getTaskId();

        try {
            JSONObject resp = response.getJson();

            // 检验status状态
            checkResponse(resp, request);

            // 获取用户信息，更新
            saveUserInfo(resp);

            // 获取内容主体
            JSONObject data = resp.optJSONObject(KEY_DATA);
            // A reply without a data object becomes the generic 9999 error through the
            // RuntimeException branch.
            if (data == null) {
                throw new RuntimeException("data cannot be null");
            }

            // Switching on a null task ID throws NullPointerException, which also ends as 9999. An
            // unmatched ID leaves what and obj as obtainMessage returned them.
            switch (transactionId) {
                case "TASK_ID_GET_PRODUCT_LIST":
                    ShareResponse productList = new ShareResponse(data);
                    JSONObject user = data.optJSONObject("user");
                    msg.what = RESULT_PRODUCT_LIST;
                    msg.obj = productList;
                    // arg1 and arg2 carry the user's area and carrier values. optInt gives 0 when
                    // a key is missing, and without a user object both stay as obtained.
                    if (user != null) {
                        msg.arg1 = user.optInt("area");
                        msg.arg2 = user.optInt("carrier");
                    }
                    break;
                case "TASK_ID_GET_RMB_PRODUCT_LIST":
                    ShareResponse rmbProductList = new ShareResponse(data);
                    JSONObject user2 = data.optJSONObject("user");
                    msg.what = RESULT_RMB_PRODUCT_LIST;
                    msg.obj = rmbProductList;
                    if (user2 != null) {
                        msg.arg1 = user2.optInt("area");
                        msg.arg2 = user2.optInt("carrier");
                    }
                    break;
                case "TASK_ID_GET_PRODUCT_RECHARGE":
                    ShareResponse rechargeProductList = new ShareResponse(data);
                    boolean isFirst = data.optBoolean("isFirst");
                    msg.what = RESULT_PRODUCT_RECHARGE;
                    msg.obj = rechargeProductList;
                    // isFirst is packed into arg1 as 1 or 0 because Message has no boolean slot.
                    msg.arg1 = isFirst ? 1 : 0;
                    break;
                case "TASK_ID_GET_PRODUCT_INFO":
                    Product product = new Product(data);
                    msg.what = RESULT_PRODUCT_INFO;
                    msg.obj = product;
                    break;
            }
        } catch (WalletException e) {
            Logger.error(TAG, "api exception", e);
            // The exception's own code and message go to the listener, so callers can tell API
            // errors apart from the 9999 parse failure.
            msg.what = e.getCode();
            msg.obj = e.getMessage();
        } catch (RuntimeException e) {
            Logger.error(TAG, "ExchangeListPresenter RuntimeException", e);
            msg.what = 9999;
        } catch (Exception e) {
            Logger.error(TAG, "ExchangeListPresenter Exception", e);
            msg.what = 9999;
        }

        msg.sendToTarget();
    }
}
