/*
 * Loads the bill book through BillBookApi one page at a time, either from page 1 or from the page
 * after the last one loaded. Each request carries an "action" extra that onResponse reads back to
 * reset or advance page. loading stays true from request to reply, so callers can check isLoading
 * before asking again.
 */
package com.garnevex.wallet.presenter;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.garnevex.wallet.api.BillBookApi;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.OrderPage;
import com.garnevex.wallet.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.common.os.handler.HandlerCallback;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged bill list. page is the last page loaded, and callers get what 1000 with an OrderPage and a
 * Bundle holding "action".
 */
public class BillBookPresenter extends BasePresenter {

    /**
     * Set by both loaders and cleared in onResponse. The loaders do not check it themselves, so a
     * second call while a reply is pending still sends a request.
     */
    private Boolean loading = false;
    private BillBookApi api;

    private int pageSize;
    private int page = 1;
    private final String tag = "FlowBookPresenter";

    public BillBookPresenter(HandlerCallback listener){
        super(listener);
        api = new BillBookApi();
    }

    public void refresh(){
        this.loading = true;
        Map<String,Object> params = new HashMap<>();
        params.put("action","refresh");
        // Always asks for page 1; page itself returns to 1 only when the reply arrives.
        api.getBillBookList(this, 1, params);
    }

    public void loadMore(){
        this.loading = true;
        Map<String,Object> params = new HashMap<>();
        params.put("action","loadMore");
        // Asks for the next page. page moves forward only after a successful reply, so a failed
        // load asks for the same page again.
        api.getBillBookList(this, page + 1, params);
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        Message message = obtainMessage();
        String task = request.getTaskId();
        Map<String, Object> extras = request.getExtras();
        try {
            // Cleared before parsing so errors also end the loading state.
            loading = false;
            JSONObject result = response.getJson();
            Log.i("TAG",""+result);
            checkResponse(result, request);
            saveUserInfo(result);
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                throw new RuntimeException("data cannot be null");
            }
            // "action" is the extra set by refresh or loadMore. Anything other than "refresh"
            // counts as loading more.
            String action = (String)extras.get("action");
            // For example, after pages 1 and 2 page is 2; a loadMore reply makes it 3, and a
            // refresh reply makes it 1 again. A missing extras map or action key throws
            // NullPointerException here and ends as 9999.
            if(action.equals("refresh")) {
                page = 1;
            } else {
                page++;
            }
            OrderPage list = new OrderPage(data);
            message.what = 1000;
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            message.setData(bundle);
            message.obj = list;
        } catch (WalletException ex) {
            // Server errors pass their code as what and their message as obj. JSON and runtime
            // errors map to 9999.
            message.what = ex.getCode();
            message.obj = ex.getMessage();
        } catch (JSONException json) {
            Logger.error(tag, "JSON Exception", json);
            message.what = 9999;
        } catch (RuntimeException ex) {
            Logger.error(tag, "Network Exception", ex);
            message.what = 9999;
        }
        // Always sent, success or failure.
        message.sendToTarget();
    }
}
