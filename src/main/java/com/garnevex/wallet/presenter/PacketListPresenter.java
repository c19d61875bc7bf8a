/*
 * Loads a paged record list, scoped by token, through PacketApi. refresh and loadMore set loading
 * and carry action, page and token in the request extras. onResponse clears loading, caches the
 * raw first page under "TASK_PACKET_LIST" plus that token, moves currentPage and sends a
 * RecordPage. loadListFromCache replays the cached first page. Results from both refresh and
 * loadMore arrive as TYPE_REFRESH, told apart by the "action" string in the message bundle.
 */
package com.garnevex.wallet.presenter;

import android.os.Bundle;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import com.garnevex.wallet.api.PacketApi;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.RecordPage;
import com.garnevex.wallet.util.Logger;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包记录
 */
public class PacketListPresenter extends BasePresenter {

    public final static int TYPE_REFRESH = 1;
    public final static int TYPE_LOAD_MORE = 2;

    /**
     * Last page applied. loadMore requests currentPage + 1, and only a successful reply advances
     * the counter, for example from 2 to 3.
     */
    private int currentPage = 1;
    private boolean loading = false;
    private PacketApi packetRequest;
    private SharedPrefsCache cache;

    public PacketListPresenter(HandlerCallback listener) {
        super(listener);
        packetRequest = new PacketApi();
        cache = SharedPrefsCache.getInstance();
    }

    /**
     * 刷新
     */
    public void refresh(String token, Map<String, Object> payload) {
        // Blocks overlapping list requests until a list response arrives, a rejected one included.
        if (loading) {
            return;
        }
        loading = true;
        if (null == payload) {
            payload = new HashMap<>();
        }
        // A map from the caller is changed in place and becomes the request extras, which
        // onResponse reads back.
        payload.put("action", "refresh");
        payload.put("page", 1);
        payload.put("token", token);
        packetRequest.loadPacketList(this, 1, payload);
    }

    /**
     * 加载更多
     */
    public void loadMore(String token, Map<String, Object> payload) {
        if (loading) {
            return;
        }
        loading = true;
        // Computed from the counter now, but the counter itself changes only in onResponse.
        int nextPage = currentPage + 1;
        if (null == payload) {
            payload = new HashMap<>();
        }
        payload.put("action", "loadMore");
        payload.put("page", nextPage);
        payload.put("token", token);
        packetRequest.loadPacketList(this, nextPage, payload);
    }

    /**
     * 从缓存中读取
     */
    public void loadListFromCache(String token) {
        try {
            // Must equal the key onResponse builds from the token in the extras, or the replay
            // finds nothing.
            String key = "TASK_PACKET_LIST" + token; //本地缓存key
            String cacheContent = cache.getString(key);
            if (null != cacheContent) {
                JSONObject contentJson = (new JSONObject(cacheContent)).optJSONObject("data");
                if (null != contentJson) {
                    RecordPage data = new RecordPage(contentJson);
                    Message msg = obtainMessage();
                    msg.obj = data;
                    msg.what = TYPE_REFRESH;
                    // onResponse never sets arg1, so 1 marks a page read from the cache. The
                    // "refresh" action matches a fresh first page.
                    msg.arg1 = 1;
                    Bundle payload = new Bundle();
                    payload.putString("action", "refresh");
                    msg.setData(payload);
                    msg.sendToTarget();
                }
            }
        } catch (JSONException e) {
            Logger.error("LOG", "load cache error", e);
        }
    }

    public boolean isLoading() {
        return loading;
    }


    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        String taskId = request.getTaskId();
        int mType = -1;
        Message msg = obtainMessage();
        Map<String, Object> payload = request.getExtras();
        // Cleared before checkResponse, so a rejected response still allows the next request.
        loading = false;
        try {
            String content = response.getContent();
            JSONObject contentJson = response.getJson();
            checkResponse(contentJson, request);
            saveUserInfo(contentJson);
            // Only this task id is handled. Any other leaves mType at -1 and sends a message with
            // nothing set here.
            switch (taskId) {
                case "TASK_PACKET_LIST":
                    mType = TYPE_REFRESH;
                    break;
            }
            switch (mType) {
                case TYPE_REFRESH:
                    Integer page = (Integer) payload.get("page");
                    String action = (String) payload.get("action");
                    String token = (String) payload.get("token");
                    JSONObject dataObj = contentJson.optJSONObject("data");
                    if (null == dataObj) throw new RuntimeException("data cannot be null");
                    String cacheKey = "TASK_PACKET_LIST" + token; //本地缓存key
                    // Only page 1 is cached, as the whole raw reply. loadMore never asks for page
                    // 1, because currentPage starts at 1.
                    if (page == 1) {
                        cache.put(cacheKey, content);
                    }
                    // refresh resets the counter, and loadMore adds one, which matches the
                    // nextPage it requested.
                    if (action.equals("refresh")) {
                        currentPage = 1;
                    } else {
                        currentPage = currentPage + 1;
                    }
                    msg.obj = new RecordPage(dataObj);
                    msg.what = TYPE_REFRESH;
                    Bundle listBundle = new Bundle();
                    listBundle.putString("action", action);
                    msg.setData(listBundle);
                    break;
            }
        } catch (WalletException e) {
            Logger.error("LOG", "APIException error", e);
            msg.what = e.getCode();
            msg.obj = e.getMessage();
        } catch (RuntimeException e) {
            // Catches the null-data throw and any cast or unboxing failure on the extras. 9999 is
            // sent with no obj.
            Logger.error("LOG", "HttpException error", e);
            msg.what = 9999;
        } catch (JSONException e) {
            Logger.error("LOG", "JSON parse error", e);
            msg.what = 9999;
        }
        msg.sendToTarget();
    }
}
