/*
 * Loads one of two paged history lists and reports the results to the handler, and also stores the
 * first page of the order list in SharedPrefsCache under history. A type of 1000 selects the coin
 * history request, and any other type selects order history. refresh and loadMore tag requests
 * with an action that onResponse reads to reset or advance page and to decide on caching.
 * loadCache replays the stored order page as a refresh marked with arg1 = 1, so a screen can show
 * it before the network reply.
 */
package com.garnevex.wallet.presenter;

import android.os.Bundle;
import android.os.Message;

import com.garnevex.wallet.api.HistoryApi;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.BaseModel;
import com.garnevex.wallet.model.response.ListPage;
import com.garnevex.wallet.model.response.RecordPage;
import com.garnevex.wallet.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPresenter extends BasePresenter {

    private final String TAG = "HistoryPresenter";

    /**
     * Success codes: WHAT_ORDER_LIST for the order history reply, and WHAT_OTHER_LIST for every
     * other task.
     */
    public static final int WHAT_OTHER_LIST = 0;
    public static final int WHAT_ORDER_LIST = 1;

    /**
     * Last page loaded; loadMore requests page + 1, and onResponse advances it only on success.
     */
    private int page = 1;
    /**
     * Fixed at construction and compared with 1000 after unboxing.
     */
    private Integer type;
    private HistoryApi request;
    private Boolean loading = false;
    private SharedPrefsCache cache;

    public HistoryPresenter(int type, HandlerCallback activity) {
        super(activity);
        this.type = type;
        this.request = new HistoryApi();
        this.cache = SharedPrefsCache.getInstance();
    }

    public void refresh() {
        loading = true;
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put("action", "refresh");
        if (type == 1000) {
            request.getCoinHistoryList(this, 1, ext);
        } else {
            request.getOrderHistoryList(this, 1, ext);
        }
    }

    public void loadMore() {
        loading = true;
        Map<String, Object> ext = new HashMap<String, Object>();
        ext.put("action", "loadMore");
        if (type == 1000) {
            request.getCoinHistoryList(this, page + 1, ext);
        } else {
            request.getOrderHistoryList(this, page + 1, ext);
        }
    }

    public void loadCache() {
        // Only order history is ever written to this key, so the replay always uses ListPage and
        // WHAT_ORDER_LIST, whatever type this presenter has.
        String cacheContent = cache.getString("history");
        if (cacheContent != null) {
            try {
                JSONObject json = new JSONObject(cacheContent).optJSONObject("data");
                // An entry without a data object sends nothing, and text that fails to parse is
                // only logged.
                if (json == null) return;
                ListPage orderResult = new ListPage(json);
                Bundle bundle = new Bundle();
                bundle.putString("action", "refresh");
                Message message = obtainMessage();
                message.setData(bundle);
                message.what = WHAT_ORDER_LIST;
                message.obj = orderResult;
                message.arg1 = 1; // loaded from cache
                message.sendToTarget();
            } catch (JSONException ex) {
                Logger.warn(TAG, "json exception in cache", ex);
            }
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
            // Cleared before parsing so that errors also end the loading state.
            loading = false;
            final JSONObject json = response.getJson();
            checkResponse(json, request);
            saveUserInfo(json);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                throw new RuntimeException("data cannot be null");
            }
            String action = (String) requestMap.get("action");
            if (action.equals("refresh")) {
                page = 1;
            } else {
                page++;
            }
            BaseModel result;
            // Task ids other than TASK_ORDER_HISTORY_LIST are parsed as RecordPage and are never
            // cached.
            if (taskId.equals("TASK_ORDER_HISTORY_LIST")) {
                result = new ListPage(data);
                message.what = WHAT_ORDER_LIST;
                // Cached only on refresh, so the stored text is always the first page and loadMore
                // replies never overwrite it; the raw body is stored so loadCache can reparse it.
                if (action.equals("refresh")) { // only the first page is cached
                    cache.put("history", response.getContent());
                }
            } else {
                result = new RecordPage(data);
                message.what = WHAT_OTHER_LIST;
            }
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            message.setData(bundle);
            message.obj = result;
        } catch (WalletException ex) {
            // Server-reported errors pass their code and text; JSON and runtime failures,
            // including missing data, send 9999.
            message.what = ex.getCode();
            message.obj = ex.getMessage();
        }  catch (JSONException ex) {
            Logger.error(TAG, "JSON Exception", ex);
            message.what = 9999;
        } catch (RuntimeException ex) {
            Logger.error(TAG, "Network Exception", ex);
            message.what = 9999;
        }
        // One message is sent per response, on success or failure.
        message.sendToTarget();
    }
}
