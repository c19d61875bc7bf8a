/*
 * Sends invite requests through InviteApi and turns each reply into one Handler message for the
 * listener. Paged list loading runs through refresh or loadMore. Both set loading and put action,
 * page and token into the request extras. onResponse reads those extras back to update the page
 * counter and to build the cache key, and it stores the raw first page in SharedPrefsCache for
 * loadListFromCache to replay later. The info reply is split between userManager preferences and a
 * ShareContent message. A WalletException passes its code on as msg.what, and other failures send
 * 9999.
 */
package com.garnevex.wallet.presenter;

import android.os.Bundle;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import com.garnevex.wallet.api.InviteApi;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.ItemPage;
import com.garnevex.wallet.model.ShareContent;
import com.garnevex.wallet.util.Logger;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitePresenter extends BasePresenter {

    public static final int TYPE_INVITE_CODE = 0;
    public static final int TYPE_INFO = 1;
    public static final int TYPE_LIST = 2;
    public static final int TYPE_SHARE = 4;
    public static final int TYPE_REFRESH = 5;
    /**
     * Last page applied by a successful list reply. loadMore asks for currentPage + 1, and only
     * onResponse moves the counter, so a failed loadMore asks for the same page next time.
     * Example: at 3, loadMore requests 4, and a good reply sets 4.
     */
    private int currentPage = 1;
    private boolean loading = false;

    private InviteApi inviteRequest;
    private SharedPrefsCache cache;

    public InvitePresenter(HandlerCallback listener) {
        super(listener);
        inviteRequest = new InviteApi();
        cache = SharedPrefsCache.getInstance();
    }

    public void completeInvite(String code) {
        inviteRequest.completeInvite(this, code);
    }

    public void getInviteInfo() {
        inviteRequest.getInviteInfo(this);
    }

    /**
     *  刷新
     */
    public void refresh(Map<String, Object> payload) {
        // Blocks overlapping list requests. The flag is cleared by any list response, a rejected
        // one included.
        if (loading) {
            return;
        }
        loading = true;
        if (null == payload) {
            payload = new HashMap<>();
        }
        // A map from the caller is changed in place and sent as the request extras. onResponse
        // reads action, page and token back from it, so all three must be set before the call.
        payload.put("action", "refresh");
        payload.put("page", 1);
        payload.put("token", userManager.getToken());
        inviteRequest.getInviteList(this, 1, payload);
    }

    /**
     * 读取更多
     */
    public void loadMore(Map<String, Object> payload) {
        if (loading) {
            return;
        }
        loading = true;
        int nextPage = currentPage + 1;
        if (null == payload) {
            payload = new HashMap<>();
        }
        payload.put("action", "loadMore");
        payload.put("page", nextPage);
        payload.put("token", userManager.getToken());
        inviteRequest.getInviteList(this, nextPage, payload);
    }

    /**
     * 从本地cache中读取
     */
    public void loadListFromCache(String token) {
        try {
            // Must match the key built in onResponse from the token refresh and loadMore put in
            // the payload.
            String key = "TASK_INVITE_LIST" + token;
            String cacheContent = cache.getString(key);
            if (null != cacheContent) {
                // Only the "data" object of the stored reply is used. A cache entry without it
                // sends nothing, and malformed JSON is only logged.
                JSONObject contentJson = (new JSONObject(cacheContent)).optJSONObject("data");
                if (null != contentJson) {
                    ItemPage data = new ItemPage(contentJson);
                    Message msg = obtainMessage();
                    msg.obj = data;
                    msg.what = TYPE_LIST;
                    // onResponse never sets arg1, so 1 marks this page as replayed from cache. The
                    // "refresh" action matches the one a fresh first page carries.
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
        // Stays -1 for an unknown task id, so neither switch matches and the message goes out with
        // what as obtainMessage left it.
        int mType = -1;
        Message msg = obtainMessage();
        Map<String, Object> payload = request.getExtras();
        // Cleared before checkResponse, so a rejected list response still allows the next refresh
        // or loadMore.
        if ("TASK_INVITE_LIST".equals(taskId)) {
            loading = false;
        }
        try {
            String content = response.getContent();
            JSONObject contentJson = response.getJson();
            // A WalletException thrown here or in saveUserInfo skips both switches and sends its
            // code as msg.what and its message as obj.
            checkResponse(contentJson, request);
            saveUserInfo(contentJson);
            switch (taskId) {
                case "TASK_INVITE_COMPLETE":
                    mType = TYPE_INVITE_CODE;
                    break;
                case "TASK_INVITE_INFO":
                    mType = TYPE_INFO;
                    break;
                case "TASK_INVITE_LIST":
                    mType = TYPE_LIST;
                    break;
            }
            switch (mType) {
                case TYPE_INVITE_CODE:
                    // The code is read back from the request extras, not from the reply body.
                    String inviteCode = (String) payload.get("inviteCode");
                    msg.what = TYPE_INVITE_CODE;
                    msg.obj = inviteCode;
                    break;
                case TYPE_INFO:
                    // With no data object, the optInt call below throws a NullPointerException,
                    // which the RuntimeException branch turns into 9999.
                    JSONObject data = contentJson.optJSONObject(KEY_DATA);
                    int inviteCount = data.optInt("userCount");
                    int coinFromTudi = data.optInt("coin");
                    String master = data.optString("master");
                    String inInviteCode = data.optString("inviteCode");
                    userManager.setTuhaoCount(inviteCount);
                    userManager.setCoinFromTudi(coinFromTudi);
                    userManager.setInviteCodeFilled(master);
                    userManager.setInviteCode(inInviteCode);
                    userManager.commitPrefs();

                    //分享内容
                    ShareContent shareContent = new ShareContent();
                    String shareTitle = data.optString("shareTitle");
                    String shareText = data.optString("shareText");
                    String shareImage = data.optString("shareImage");
                    String shareUrl = data.optString("url");
                    shareContent.setTitle(shareTitle);
                    shareContent.setContent(shareText);
                    shareContent.setImg(shareImage);
                    shareContent.setUrl(shareUrl);

                    // optInt and optString return 0 and an empty string for missing keys, so
                    // percent and the share fields are never null.
                    Integer sharePercent = data.optInt("percent");
                    String shareMsg = data.optString("message");
                    
                    Bundle bundle = new Bundle();
                    bundle.putInt("percent", sharePercent);
                    bundle.putString("message", shareMsg);

                    msg.what = TYPE_INFO;
                    msg.obj = shareContent;
                    msg.setData(bundle);
                    break;
                case TYPE_LIST:
                    Integer page = (Integer) payload.get("page");
                    String action = (String) payload.get("action");
                    String token = (String) payload.get("token");
                    JSONObject dataObj = contentJson.optJSONObject("data");
                    if (null == dataObj) throw new RuntimeException("data cannot be null");
                    String cacheKey = "TASK_INVITE_LIST" + token;//本地缓存key
                    // Only a page-1 reply is cached, as the whole raw body keyed by the token that
                    // was sent. loadMore never asks for page 1, because currentPage starts at 1.
                    if (page == 1) {
                        cache.put(cacheKey, content);
                    }
                    // refresh resets the counter to 1, and any other action adds one, which
                    // matches the nextPage that loadMore requested. Example: at 2, loadMore asks
                    // for 3, and this sets 3.
                    if (action.equals("refresh")) {
                        currentPage = 1;
                    } else {
                        currentPage = currentPage + 1;
                    }
                    msg.obj = new ItemPage(dataObj);
                    msg.what = TYPE_LIST;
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
            Logger.error("LOG", "HttpException error", e);
            msg.what = 9999;
        } catch (JSONException e) {
            Logger.error("LOG", "JSON parse error", e);
            msg.what = 9999;

        }
        // Reached on every path through the try, so each reply yields one message.
        msg.sendToTarget();
    }
}
