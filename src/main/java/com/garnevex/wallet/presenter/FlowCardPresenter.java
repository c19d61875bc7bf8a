/*
 * Loads one of four paged flow card lists, chosen by the type given at construction, and delivers
 * each page or error to the handler as a Message. refresh and loadMore pick the FlowCardApi call
 * from type and tag the request with its action. onResponse uses that tag to reset or advance
 * page, and picks the parser and message.what from the task id. The TYPE_ constants serve both as
 * the list selector and as the success message.what.
 */
package com.garnevex.wallet.presenter;

import android.os.Bundle;
import android.os.Message;

import com.garnevex.wallet.api.FlowCardApi;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.response.TradeRecordPage;
import com.garnevex.wallet.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowCardPresenter extends BasePresenter {

    private final String TAG = "FlowCardPresenter";

    public static final int TYPE_OUT = 1;
    public static final int TYPE_PUT = 2;
    public static final int TYPE_EXCHANGE = 3;
    public static final int TYPE_GIVE = 4;
    /**
     * Last page loaded; it advances only after a successful loadMore reply, so a failed one is
     * retried at the same page number.
     */
    private int page = 1;
    /**
     * Any value other than TYPE_OUT, TYPE_PUT or TYPE_EXCHANGE falls through to the give list.
     */
    private int type;
    private FlowCardApi request;
    /**
     * Set by the request methods and cleared in onResponse; it is not checked here, so callers use
     * isLoading.
     */
    private Boolean loading = false;

    public FlowCardPresenter(int type, HandlerCallback activity) {
        super(activity);
        this.type = type;
        request = new FlowCardApi();
    }

    public void refresh() {
        loading = true;
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put("action", "refresh");
        if (type == TYPE_OUT) {
            request.getFlowCardOutList(this, 1, ext);
        } else if (type == TYPE_PUT) {
            request.getFlowCardPutList(this, 1, ext);
        } else if (type == TYPE_EXCHANGE) {
            request.getFlowCardExchangeList(this, 1, ext);
        } else {
            request.getFlowCardGiveList(this, 1, ext);
        }
    }

    public void loadMore() {
        loading = true;
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put("action", "loadMore");
        if (type == TYPE_OUT) {
            // Asks for page + 1, e.g. 4 after page 3.
            request.getFlowCardOutList(this, page + 1, ext);
        } else if (type == TYPE_PUT) {
            request.getFlowCardPutList(this, page + 1, ext);
        } else if (type == TYPE_EXCHANGE) {
            request.getFlowCardExchangeList(this, page + 1, ext);
        } else {
            request.getFlowCardGiveList(this, page + 1, ext);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        Message message = obtainMessage();
        String taskId = request.getTaskId();
        Map<String, Object> requestMap = request.getExtras();
        try {
            loading = false;
            final JSONObject json = response.getJson();
            checkResponse(json, request);
            saveUserInfo(json);
            JSONObject data = json.optJSONObject("data");
            // A missing data object is reported like a network failure, with code 9999.
            if (data == null) throw new RuntimeException("data cannot be null");
            String action = (String) requestMap.get("action");
            // Any action other than refresh counts as a page advance.
            if (action.equals("refresh")) {
                page = 1;
            } else {
                page++;
            }
            if (taskId.equals("TASK_FLOW_CARD_OUT_LIST")) {
                TradeRecordPage orderPage = new TradeRecordPage(data);
                message.what = TYPE_OUT;
                message.obj = orderPage;
            } else if (taskId.equals("TASK_FLOW_CARD_PUT_LIST")) {
                // The list kinds differ only in which TradeRecordPage constructor is called,
                // selected by the number of extra string arguments.
                TradeRecordPage orderPage = new TradeRecordPage(data, "");
                message.what = TYPE_PUT;
                message.obj = orderPage;
            } else if (taskId.equals("TASK_FLOW_CARD_EXCHANGE_LIST")) {
                TradeRecordPage orderPage = new TradeRecordPage(data, "", "");
                message.what = TYPE_EXCHANGE;
                message.obj = orderPage;
            } else if (taskId.equals("TASK_FLOW_CARD_GIVE_LIST")) {
                TradeRecordPage orderPage = new TradeRecordPage(data, "");
                message.what = TYPE_GIVE;
                message.obj = orderPage;
            }
            // The action bundle is attached even when the task id matched no branch, in which case
            // what and obj stay as obtainMessage left them.
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            message.setData(bundle);
        } catch (WalletException ex) {
            // Server errors keep their own code and text; JSON and runtime failures both send 9999
            // without text.
            message.what = ex.getCode();
            message.obj = ex.getMessage();
        } catch (JSONException ex) {
            Logger.error(TAG, "JSON Exception", ex);
            message.what = 9999;
        } catch (RuntimeException ex) {
            Logger.error(TAG, "Network Exception", ex);
            message.what = 9999;
        }
        message.sendToTarget();
    }
}
