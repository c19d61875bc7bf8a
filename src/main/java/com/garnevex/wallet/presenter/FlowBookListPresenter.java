/*
 * Loads the flow book a page at a time through FlowBookApi and posts each reply as a Message.
 * Success is what 1000 with a TypedOrderPage in obj and the request's "action" in the data Bundle;
 * failure is an error code. refresh asks for page 1 and loadMore for the page after the last one
 * loaded. page moves only when a reply succeeds, so a failed load can simply be retried.
 */
package com.garnevex.wallet.presenter;

import android.os.Bundle;
import android.os.Message;

import com.garnevex.wallet.api.FlowBookApi;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.TypedOrderPage;
import com.garnevex.wallet.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowBookListPresenter extends BasePresenter {

    private final String TAG = "FlowBookPresenter";

    /**
     * Last page loaded, 1 before any reply.
     */
    private int page = 1;
    private int pageSize;
    private FlowBookApi request;
    /**
     * True from a request until its reply. Neither loader checks it, so callers use isLoading to
     * avoid overlapping loads.
     */
    private Boolean loading = false;

    public FlowBookListPresenter(HandlerCallback activity) {
        super(activity);
        request = new FlowBookApi();
    }

    public void refresh() {
        loading = true;
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put("action", "refresh");
        request.getFlowBookList(this, 1, ext);
    }

    public void loadMore() {
        loading = true;
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put("action", "loadMore");
        request.getFlowBookList(this, page + 1, ext);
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
            // Cleared first so that any failure below still ends the loading state.
            loading = false;
            final JSONObject json = response.getJson();
            checkResponse(json, request);
            saveUserInfo(json);
            JSONObject data = json.optJSONObject("data");
            // A reply without data goes to the RuntimeException catch and is posted as 9999.
            if (data == null) throw new RuntimeException("data cannot be null");
            String action = (String) requestMap.get("action");
            // A missing extras map or action key throws NullPointerException here and ends as
            // 9999. Any action other than "refresh" advances page, for example from 2 to 3.
            if (action.equals("refresh")) {
                page = 1;
            } else {
                page++;
            }
            TypedOrderPage ordersPage = new TypedOrderPage(data);
            message.what = 1000;
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            message.setData(bundle);
            message.obj = ordersPage;
        } catch (WalletException ex) {
            // Server errors keep their own code as what, with the server message in obj. Local
            // failures post 9999 and set no obj here.
            message.what = ex.getCode();
            message.obj = ex.getMessage();
        }  catch (JSONException ex) {
            Logger.error(TAG, "JSON Exception", ex);
            message.what = 9999;
        } catch (RuntimeException ex) {
            Logger.error(TAG, "Network Exception", ex);
            message.what = 9999;
        }
        message.sendToTarget();
    }
}
