/*
 * Forwards order queries and order creation to OrderCreateApi, with this presenter receiving the
 * replies. onResponse maps the reply's task id to a type, builds an OrderDetail from the reply's
 * data object and sends it to the listener. A WalletException sends its own code and message. Any
 * other exception sends 9999 with MSG_NETWORK_FAILED.
 */
package com.garnevex.wallet.presenter;

import android.os.Message;

import com.garnevex.wallet.api.OrderCreateApi;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.OrderDetail;
import com.garnevex.wallet.util.Logger;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONObject;

public class OrderPresenter extends BasePresenter {

    public final static int TYPE_DETAIL = 0;
    public final static int TYPE_CREATE = 1;
    public final static int TYPE_RMB = 2;
    public final static int TYPE_CHARGE = 3;

    public final static int TYPE_PAY_RESULT = 4;
    public final static int TYPE_PAY_FAILED = 5;

    private OrderCreateApi orderRequest;

    public OrderPresenter(HandlerCallback listener) {
        super(listener);
        orderRequest = new OrderCreateApi();
    }

    public void queryOrder(String orderNo) {
        orderRequest.loadOrderDetail(this, orderNo);
    }

    public void createRmbOrder(String prodId, String customer) {
        orderRequest.createRmbOrder(this, prodId, customer);
    }

    /**
     * payment and activityId are boxed and handed to the API exactly as given.
     */
    public void createOrder(String prodId, String customer, Boolean payment, Integer activityId) {
        orderRequest.createOrder(this, prodId, customer, payment, activityId);
    }

    public void createChargeOrder(String prodId, int coin) {
        orderRequest.createChargeOrder(this, prodId, coin);
    }

    public void queryRechargingStatus(String orderNo) {
        orderRequest.loadRechargingStatus(this, orderNo);
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        String taskId = request.getTaskId();
        // Recharging-status replies return here before a message is obtained, so
        // queryRechargingStatus produces no message through this presenter.
        if (taskId.equals("TASKID_ORDER_RECHARGING_STATUS")) return;
        // An unknown task id leaves -1, which matches no case, so the message goes out without
        // what or obj set here.
        int mType = -1;
        Message msg = obtainMessage();
        try {

            JSONObject contentJson = response.getJson();

            checkResponse(contentJson, request);

            saveUserInfo(contentJson);

            JSONObject data = contentJson.optJSONObject(KEY_DATA);
            // Checked before the task switch, so any reply without a data object becomes 9999
            // through the Exception branch.
            if (null == data) throw new RuntimeException("Data Object cannot be null");
            // Reads the same key as data, so both variables hold the same object.
            JSONObject dataObj = contentJson.optJSONObject(KEY_DATA);
            switch (taskId) {
                case "TASKID_ORDER_DETAIL":
                    mType = TYPE_DETAIL;
                    break;
                case "TASKID_CREATE_ORDER":
                    mType = TYPE_CREATE;
                    break;
                case "TASKID_CREATE_CHARGE_ORDER":
                    mType = TYPE_CHARGE;
                    break;
                case "TASKID_ORDER_CREATE_RMB":
                    mType = TYPE_RMB;
                    break;
            }

            switch (mType) {
                case TYPE_DETAIL:
                    OrderDetail detailData = new OrderDetail(dataObj);
                    msg.what = TYPE_DETAIL;
                    msg.obj = detailData;
                    break;
                case TYPE_CREATE:
                    OrderDetail createOrderDetail = new OrderDetail(data);
                    msg.what = TYPE_RMB;
                    msg.obj = createOrderDetail;
                    break;
                case TYPE_RMB:
                    OrderDetail createRmbOrderDetail = new OrderDetail(data);
                    msg.what = TYPE_PAY_FAILED;
                    msg.obj = createRmbOrderDetail;
                    break;
                case TYPE_CHARGE:
                    OrderDetail chargeOrderDetail = new OrderDetail(data);
                    msg.what = TYPE_PAY_RESULT;
                    msg.obj = chargeOrderDetail;
                    break;
            }
        } catch (WalletException e) {
            // The listener gets the exception's own code and message unchanged.
            msg.what = e.getCode();
            msg.obj = e.getMessage();
        } catch (Exception e) {
            Logger.error("LOG", "OrderPresenter Exception", e);
            msg.what = 9999;
            msg.obj = MSG_NETWORK_FAILED;
        }
        msg.sendToTarget();
    }
}
