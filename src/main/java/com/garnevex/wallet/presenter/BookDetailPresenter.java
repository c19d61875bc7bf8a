/*
 * Requests one kind of order detail at a time through OrderApi, passing itself as the response
 * target. onResponse runs BasePresenter's checks, then picks a branch by task id; most branches
 * post WHAT_DETAIL with an OrderDetail built from "data". A WalletException's code and message
 * become the message's what and obj. JSON and runtime errors become 9999. One message is sent for
 * every response.
 */
package com.garnevex.wallet.presenter;

import android.os.Message;

import com.garnevex.wallet.api.OrderApi;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.order.OrderDetail;
import com.garnevex.wallet.util.Logger;

import org.common.os.handler.HandlerCallback;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailPresenter extends BasePresenter {

    public static final int WHAT_DETAIL = 1;

    private final String tag = "BooksDeitelPresenter";
    private OrderApi api;

    public BookDetailPresenter(HandlerCallback listener){
        super(listener);
        api = new OrderApi();
    }

    public void loadRechargeDetail(String orderId) {
        api.getRechargeDetail(this, orderId);
    }

    public void loadExchangeDetail(String orderId) {
        api.getExchangeDetail(this, orderId);
    }

    public void loadBillBookDetail(String orderId) {
        api.getBillBookDetail(this, orderId);
    }

    public void loadFlowBookDetail(String orderId) {
        api.getFlowBookDetail(this, orderId);
    }

    public void loadFlowCardBuyDetail(String orderId) {
        api.getFlowCardBuyDetail(this, orderId);
    }

    public void loadFlowCardSellDetail(String orderId) {
        api.getFlowCardSellDetail(this, orderId);
    }

    public void loadFlowCardExchangeDetail(String orderId) {
        api.getFlowCardExchangeDetail(this, orderId);
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        // The message is taken before the try, so every path, including each catch, sends it at
        // the end.
        Message message = obtainMessage();
        String task = request.getTaskId();
        try {
            JSONObject result = response.getJson();
            checkResponse(result, request);
            saveUserInfo(result);
            // A null reply already throws a NullPointerException inside checkResponse, which is
            // caught below as a RuntimeException; either way it ends as 9999.
            if(result == null){
                throw new RuntimeException("data cannot be null");
            }
            JSONObject data = result.optJSONObject("data");
            OrderDetail orderDetail;
			// TASK_SE_DETAIL and TASK_PA_DETAIL post WHAT_DETAIL with no obj. A task id that
			// matches no branch is sent without setting what.
			if (task.equals("TASK_RE_DETAIL")){
				orderDetail = new OrderDetail(data);
				message.what = WHAT_DETAIL;
				message.obj = orderDetail;
			}else if (task.equals("TASK_SE_DETAIL")){
				message.what = WHAT_DETAIL;
			}else if (task.equals("TASK_EX_DETAIL")){
				orderDetail = new OrderDetail(data);
				message.what = WHAT_DETAIL;
				message.obj = orderDetail;
			}else if (task.equals("TASK_PA_DETAIL")){
				message.what = WHAT_DETAIL;
			}else if (task.equals("TASK_FLOW_CARD_BUY_DETAIL") || task.equals("TASK_FLOW_CARD_SELL_DETAIL") || task.equals("TASK_FLOW_CARD_GIVE_DETAIL")){
				orderDetail = new OrderDetail(data);
				message.what = WHAT_DETAIL;
				message.obj = orderDetail;
			}else if (task.equals("TASK_BILL_BOOK_DETAIL")){
				orderDetail = new OrderDetail(data);
				message.what = WHAT_DETAIL;
				message.obj = orderDetail;
			}else if (task.equals("TASK_FLOW_BOOK_DETAIL")){
				orderDetail = new OrderDetail(data);
				message.what = WHAT_DETAIL;
				message.obj = orderDetail;
			}else if (task.equals("TASK_FLOW_CARD_EXCHANGE_DETAIL")){
				orderDetail = new OrderDetail(data);
				message.what = WHAT_DETAIL;
				message.obj = orderDetail;
			}
        } catch (WalletException ex) {
            // A server code such as 410, or 449 after its resends, reaches the listener as what,
            // with the server message as obj.
            message.what = ex.getCode();
            message.obj = ex.getMessage();
        } catch (JSONException json) {
            Logger.error(tag, "JSON Exception", json);
            message.what = 9999;
        } catch (RuntimeException ex) {
            Logger.error(tag, "Network Exception", ex);
            message.what = 9999;
        }
        message.sendToTarget();
    }
}
