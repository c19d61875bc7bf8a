/*
 * Loads a paged coin record list for one of two directions fixed at construction and reports each
 * result to the handler as a Message. refresh and loadMore send requests through CoinListApi with
 * an extras map that tags the action. onResponse reads that tag back to reset or advance the page
 * counter, and passes it on so the receiver knows whether to replace or append. Failures reach the
 * handler as an error code instead of a page.
 */
package com.garnevex.wallet.presenter;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.garnevex.wallet.api.CoinListApi;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.response.RecordPage;
import com.garnevex.wallet.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinBookPresenter extends BasePresenter {

    private final String TAG = "CoinBookPresenter";

    public static final int TYPE_OUT = 0;
    public static final int TYPE_PUT = 1;
    /**
     * Chosen once in the constructor; it selects the task id and the second numeric argument of
     * every list request.
     */
    private int type;

    /**
     * Last page loaded successfully; it changes only in onResponse, so a failed loadMore leaves it
     * as is and the next loadMore asks for the same page again.
     */
    private int page = 1;
    private CoinListApi request;
    /**
     * Set by refresh and loadMore and cleared by onResponse; neither request method checks it, so
     * callers consult isLoading to avoid overlapping requests.
     */
    private Boolean loading = false;

    public CoinBookPresenter(int type, HandlerCallback activity) {
        super(activity);
        this.type = type;
        request = new CoinListApi();
    }

    public void refresh() {
        loading = true;
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put("action", "refresh");
        // TYPE_PUT sends 1 with task id TASK_COIN_OUT_LIST, and anything else sends 2 with
        // TASK_COIN_PUT_LIST; onResponse reads the task id back to pick message.what.
        if (type == TYPE_PUT) {
            request.getCoinList(this, 1, 1, "TASK_COIN_OUT_LIST", ext);
        } else {
            request.getCoinList(this, 1, 2, "TASK_COIN_PUT_LIST", ext);
        }
    }

    public void loadMore() {
        loading = true;
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put("action", "loadMore");
        if (type == TYPE_PUT) {
            // Requests the page after the last one loaded, e.g. page 3 when page is 2, without
            // moving page until the response succeeds.
            request.getCoinList(this, page + 1, 1, "TASK_COIN_OUT_LIST", ext);
        } else {
            request.getCoinList(this, page + 1, 2, "TASK_COIN_PUT_LIST", ext);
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
            // Cleared before any parsing so that every outcome, success or error, ends the loading
            // state.
            loading = false;
            final JSONObject json = response.getJson();
            Log.i("TAGG", "" + json);
            checkResponse(json, request);
            saveUserInfo(json);
            JSONObject data = json.optJSONObject("data");
            // A reply without a data object is routed to the RuntimeException handler and reported
            // as 9999.
            if (data == null) throw new RuntimeException("data cannot be null");
            String action = (String) requestMap.get("action");
            // The tag comes from the extras set by refresh or loadMore; refresh resets page to 1,
            // and any other tag advances it by one.
            if (action.equals("refresh")) {
                page = 1;
            } else {
                page++;
            }
            RecordPage coinPage;
            // Both branches build the same RecordPage; only message.what differs, TYPE_OUT for
            // TASK_COIN_OUT_LIST and TYPE_PUT otherwise.
            if (taskId.equals("TASK_COIN_OUT_LIST")) {
                coinPage = new RecordPage(data);
                message.what = TYPE_OUT;
            } else {
                coinPage = new RecordPage(data);
                message.what = TYPE_PUT;
            }
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            message.setData(bundle);
            message.obj = coinPage;
        } catch (WalletException ex) {
            message.what = ex.getCode();
            message.obj = ex.getMessage();
        } catch (JSONException ex) {
            Logger.error(TAG, "JSON Exception", ex);
            message.what = 9999;
        } catch (RuntimeException ex) {
            Logger.error(TAG, "Network Exception", ex);
            message.what = 9999;
        }
        // Sent in every case, so the handler gets exactly one message per response.
        message.sendToTarget();
    }
}
