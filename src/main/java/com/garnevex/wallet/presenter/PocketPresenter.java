/*
 * Presenter behind the flow-card screens. The list loaders page through all, bought and sold
 * cards, each with its own counter, and the action methods exchange, sell, give, pay for, take
 * down or update one card. Every request passes this object to PocketApi, so every reply comes
 * back to onResponse. onResponse checks the status, saves user info, picks a branch from the task
 * id and posts one Message. List replies read the "action" stored in the request extras to reset
 * or advance the matching counter, and the loading flag keeps list loads from overlapping.
 */
package com.garnevex.wallet.presenter;

import android.os.Bundle;
import android.os.Message;

import com.garnevex.wallet.api.PocketApi;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.CardProductPage;
import com.garnevex.wallet.model.CardStats;
import com.garnevex.wallet.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the flow-card requests and turns each response into a Message for the UI. The handler sees
 * result codes in msg.what, which are not the TYPE_ values: gift success posts 10, which is also
 * the value of TYPE_FLOWCARD_GIFT_SHORT_URL.
 */
public class PocketPresenter extends BasePresenter {


    /**
     * Posted what values on success: pocket index 1, all cards 2, bought 3, sold 4, exchange 5,
     * sale 6, put-off 7, update 8, pay 9 or 12, gift 10, short link 11.
     */
    public static final int TYPE_FLOWCARD_LIST = 1;//获取流量卡列表
    public static final int TYPE_FLOWCARD_BUIED_LIST = 2;//获取已购买列表

    public static final int TYPE_FLOWCARD_SALED_LIST = 3;//获取已上架列表
    public static final int TYPE_FLOWCARD_EXCHANGE = 4;//兑换流量卡
    public static final int TYPE_FLOWCARD_GIFT = 5;//赠送流量卡
    public static final int TYPE_FLOWCARD_SALE = 6;//上架流量卡
    public static final int TYPE_FLOWCARD_PUTOFF = 7;//下架流量卡
    public static final int TYPE_FLOWCARD_REFRESH = 8;//刷新流量卡
    public static final int TYPE_FLOWCARD_PAY = 9;//支付流量卡
    public static final int TYPE_FLOWCARD_GIFT_SHORT_URL = 10;//获取赠送短链接

    /**
     * The RESULT_ values are posted as what directly, unlike the TYPE_ values, which only pick a
     * branch in onResponse.
     */
    public static final int RESULT_SHORT_URL = 11;//赠送获取短链接
    public static final int RESULT_CARD_EMPTY = 12;//流量卡为空

    /**
     * Last page each list has shown. A counter moves only in onResponse, after a page arrives, so
     * a failed load-more asks for the same page again.
     */
    private int listPage = 1;
    /**
     * Same rule as listPage, for the bought list.
     */
    private int buiedListPage = 1;
    /**
     * One counter for every type of the sold list.
     */
    private int saledListPage = 1;
    /**
     * Set by the list loaders and cleared by their responses, so only one list load is pending at
     * a time. The action requests below neither check nor set it; a put-off or update success
     * clears it, as the screen then loads the list again.
     */
    private boolean loading = false;
    private PocketApi pocketApi;
    private SharedPrefsCache cache = SharedPrefsCache.getInstance();

    public PocketPresenter(HandlerCallback respListener) {
        super(respListener);
        pocketApi = new PocketApi();
    }

    /**
     * Ignored while a load is pending. A non-null extra is changed in place. Its "action" key
     * comes back in onResponse and decides whether the page counter resets or advances.
     */
    public void refreshList(Map<String, Object> extra) {
        if (loading) {
            return;
        }
        loading = true;
        if (extra == null) {
            extra = new HashMap<>();
        }
        // The "type" and "page" entries travel with the request, but onResponse reads only
        // "action" from the map.
        extra.put("type", TYPE_FLOWCARD_LIST);
        extra.put("action", "refresh");
        extra.put("page", 1);
        // The page argument and the "page" entry are both 1; listPage returns to 1 only when the
        // reply arrives.
        pocketApi.loadFlowcardList(this, 1, extra);
    }

    public void loadMoreList(Map<String, Object> extra) {
        if (loading) {
            return;
        }
        loading = true;
        // Next page after the last one loaded. For example, after pages 1 and 2 listPage is 2, so
        // this asks for 3.
        int page = listPage + 1;
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("type", TYPE_FLOWCARD_LIST);
        extra.put("action", "loadMore");
        extra.put("page", page);
        pocketApi.loadFlowcardList(this, page, extra);
    }

    public void refreshBuiedList(Map<String, Object> extra) {
        if (loading) {
            return;
        }
        loading = true;
        if (extra == null) {
            extra = new HashMap<>();
        }
        // onResponse dispatches on the transaction id, not on this "type" entry.
        extra.put("type", TYPE_FLOWCARD_LIST);
        extra.put("action", "refresh");
        extra.put("page", 1);
        pocketApi.loadBuiedFlowcards(this, 1, extra);
    }

    public void loadMoreBuiedList(Map<String, Object> extra) {
        if (loading) {
            return;
        }
        loading = true;
        // For example, buiedListPage 1 gives a request for page 2.
        int page = buiedListPage + 1;
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("type", TYPE_FLOWCARD_LIST);
        extra.put("action", "loadMore");
        extra.put("page", page);
        pocketApi.loadBuiedFlowcards(this, page, extra);
    }

    /**
     * The sold list has one counter whatever the type. After load-more on one type, refresh before
     * switching, or paging continues from the old count.
     */
    public void refreshListByType(int type, Map<String, Object> extra) {
        if (loading) {
            return;
        }
        loading = true;
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("type", TYPE_FLOWCARD_LIST);
        extra.put("action", "refresh");
        extra.put("page", 1);
        // type goes only to loadSaledFlowcards; the extra still records TYPE_FLOWCARD_LIST.
        pocketApi.loadSaledFlowcards(this, 1, type, extra);
    }

    public void loadMoreListByType(int type, Map<String, Object> extra) {
        if (loading) {
            return;
        }
        loading = true;
        // For example, after a refresh and one load-more on one type saledListPage is 2, so a
        // load-more on another type asks for page 3.
        int page = saledListPage + 1;
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("type", TYPE_FLOWCARD_LIST);
        extra.put("action", "loadMore");
        extra.put("page", page);
        pocketApi.loadSaledFlowcards(this, page, type, extra);
    }

    /**
     * True from a list load until its response, or until a put-off or update success.
     */
    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Issues loadPocket and leaves the loading flag unchanged.
     */
    public void loadPocket() {
        pocketApi.loadPocket(this);
    }

    /**
     * These action requests skip the loading guard, so they go out even while a list load is
     * pending.
     */
    public void exchangeFlowcard(String cardId) {
        pocketApi.exchangeFlowcard(this, cardId);
    }

    public void saleFlowcard(String cardId, int price, int count) {
        // Success posts what 6 with no obj.
        pocketApi.saleFlowcard(this, cardId, price, count);
    }

    public void giftFlowcard(String toMobile, String cardId) {
        // Success posts what 10 with no obj.
        pocketApi.giftFlowcard(this, toMobile, cardId);
    }
    public void payFlowcard(String tradeId){
        // Success posts what 9, or 12 when the returned cardId is "0"; obj holds the cardId
        // string.
        pocketApi.payFlowcard(this,tradeId);
    }
    public void requestPutOff(String launchId){
        // Success posts what 7 and clears loading.
        pocketApi.putoffFlowcard(this,launchId);
    }
    public void refreshFlowcard(String launchId){
        // Success posts what 8 and clears loading.
        pocketApi.refreshFlowcard(this,launchId);
    }

    public void loadDonateShortUrl(String mobile,String flow) {
        // Success posts what 11 with the shortUrl string in obj.
        pocketApi.loadDonateShortUrl(this,mobile,flow);
    }




    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        // The transaction id picks the branch below. A null id fails the string switch and ends as
        // 9999.
        String transactionId = request.getTaskId();
        Message msg = obtainMessage();
        Map<String, Object> userExtra = request.getExtras();
        // Cleared before parsing, so a failed response still lets the next list load run. Only the
        // list loaders send extras, so an action response leaves a pending list load guarded,
        // except a put-off or update success below.
        if (userExtra != null) {
            loading = false;
        }

        try {
            response.getContent();
            // Everything from here sits inside the try, so a bad body, a failed status check or a
            // missing data object each end in one of the catches below.
            JSONObject rawData = response.getJson();

            // 检验status状态
            checkResponse(rawData, request);

            // 获取用户信息，更新
            saveUserInfo(rawData);

            // 获取内容主体
            JSONObject json = rawData.optJSONObject("data");
            // A missing "data" object is reported like any runtime failure, with what 9999.
            if (json == null) {
                throw new RuntimeException("data cannot be null");
            }
            // An unknown transaction id leaves type at -1. No branch then sets what or obj.
            int type = -1;
            switch (transactionId) {
                case "TASK_POCKET_INDEX"://获取口袋首页信息
                    type = 0;
                    break;
                case "TASK_FLOWCARD_LIST"://获取流量卡列表（全部流量卡）
                    type = TYPE_FLOWCARD_LIST;
                    break;
                case "TASK_FLOWCARD_BUIED_LIST"://已购买流量卡列表
                    type = TYPE_FLOWCARD_BUIED_LIST;
                    break;
                case "TASK_FLOWCARD_SALED_LIST"://已发布流量卡列表
                    type = TYPE_FLOWCARD_SALED_LIST;
                    break;
                case "TASK_FLOWCARD_EXCHANGE"://兑换流量卡
                    type=TYPE_FLOWCARD_EXCHANGE;
                    break;
                case "TASK_FLOWCARD_GIFT"://赠送流量卡
                    type=TYPE_FLOWCARD_GIFT;
                    break;
                case "TASK_FLOWCARD_SALE"://上架流量卡
                    type=TYPE_FLOWCARD_SALE;
                    break;
                case "TASK_FLOWCARD_PUTOFF"://下架流量卡
                    type=TYPE_FLOWCARD_PUTOFF;
                    break;
                case "TASK_FLOWCARD_GIFT_SHORT_URL":
                    type=TYPE_FLOWCARD_GIFT_SHORT_URL;
                    break;
                case "TASK_FLOWCARD_REFRESH":
                    type=TYPE_FLOWCARD_REFRESH;
                    break;
                case "TASK_FLOWCARD_PAY":
                    type=TYPE_FLOWCARD_PAY;
                    break;
            }

            // The second switch turns the branch key into the posted what. The numbers differ from
            // the TYPE_ values: for example, TYPE_FLOWCARD_LIST, which is 1, posts 2.
            switch (type) {
                case 0://获取口袋首页信息
                    CardStats cardStats = new CardStats(json);
                    // The pocket index needs a "user" object at the top level. Without it,
                    // optJSONObject gives null and the NullPointerException ends as 9999.
                    JSONObject user = rawData.optJSONObject("user");
                    cardStats.setCoin(user.optInt("coin"));
                    msg.obj = cardStats;
                    // what 1 here is the pocket index result, not TYPE_FLOWCARD_LIST.
                    msg.what = 1;
                    break;
                case TYPE_FLOWCARD_LIST://获取流量卡列表（全部流量卡）
                    // Reads the "action" the list loader stored in extra. A missing map or key
                    // fails here and is posted as 9999.
                    String action = (String) userExtra.get("action");
                    if (action.equals("refresh")) {
                        listPage = 1;
                    } else {
                        // Matches the page just requested. For example, listPage 2 becomes 3 after
                        // page 3 arrives.
                        listPage++;
                    }
                    msg.obj = new CardProductPage(json);
                    msg.what = 2;
                    // Passes the action on so the UI can tell whether to replace the list or
                    // append to it.
                    Bundle data = new Bundle();
                    data.putString("action", action);
                    msg.setData(data);
                    break;
                case TYPE_FLOWCARD_BUIED_LIST://已购买流量卡列表
                    // Same page rule as the full list, applied to buiedListPage.
                    String action2 = (String) userExtra.get("action");
                    if (action2.equals("refresh")) {
                        buiedListPage = 1;
                    } else {
                        buiedListPage++;
                    }
                    msg.obj = new CardProductPage(json);
                    msg.what = 3;
                    Bundle data2 = new Bundle();
                    data2.putString("action", action2);
                    msg.setData(data2);
                    break;
                case TYPE_FLOWCARD_SALED_LIST://已发布流量卡列表
                    String action3 = (String) userExtra.get("action");
                    // Same page rule again, applied to the shared saledListPage.
                    if (action3.equals("refresh")) {
                        saledListPage = 1;
                    } else {
                        saledListPage++;
                    }
                    msg.obj = new CardProductPage(json);
                    msg.what = 4;
                    Bundle data3 = new Bundle();
                    data3.putString("action", action3);
                    msg.setData(data3);
                    break;
                case TYPE_FLOWCARD_EXCHANGE://兑换流量卡
                    // Exchange success carries no obj.
                    msg.what = 5;
                    break;
                case TYPE_FLOWCARD_GIFT://赠送流量卡
                    msg.what = 10;
                    break;
                case TYPE_FLOWCARD_GIFT_SHORT_URL://获取赠送短链接
                    msg.what = RESULT_SHORT_URL;
                    // optString gives an empty string when "shortUrl" is absent, so obj is never
                    // null here.
                    msg.obj = json.optString("shortUrl");
                    break;
                case TYPE_FLOWCARD_SALE://上架流量卡
                    msg.what = 6;
                    break;
                case TYPE_FLOWCARD_PUTOFF://下架流量卡
                    msg.what = 7;
                    loading = false;
                    break;
                case TYPE_FLOWCARD_REFRESH:
                    msg.what=8;
                    loading = false;
                    break;
                case TYPE_FLOWCARD_PAY:
                    String result=json.optString("cardId");
                    // A cardId of "0" means no card was issued. A missing cardId reads as "" and
                    // counts as success with what 9. obj carries the id either way.
                    if(!result.equals("0")){
                        msg.what=9;
                    }else{
                        msg.what=RESULT_CARD_EMPTY;
                    }
                    msg.obj=result;
                    break;
            }
        } catch (WalletException e) {
            Logger.error("LOG", "APIException error", e);
            // The server's error code goes into the same what field as the success codes.
            msg.what = e.getCode();
            msg.obj = e.getMessage();
        } catch (RuntimeException e) {
            Logger.error("LOG", "HttpException error", e);
            // 9999 is the catch-all code for missing data, bad ids and parse failures.
            msg.what = 9999;
        } catch (JSONException e) {
            Logger.error("LOG", "JSON parse error", e);
            msg.what = 9999;
        }
        // Exactly one message is sent per response, on success and on every caught failure.
        msg.sendToTarget();
    }
}
