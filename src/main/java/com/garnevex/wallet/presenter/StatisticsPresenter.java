/*
 * Records page opens, closes and numbered events into a local database, then later uploads them
 * and deletes each stored row when its HTTP reply arrives. Every record call funnels into
 * saveStatistic. It gathers the page key and query string from the activity's intent or the event
 * URL, plus device ID, network type, app version, channel, customer ID and referer. It hashes most
 * of these and hands the model to StatisticsDao.saveOrIncrement. uploadStatistics reads every
 * stored row, attaches a name from EventNameMap and sends it through StatisticsApi with this
 * object as callback. onResponse then treats the task ID as the row ID to delete.
 */
package com.garnevex.wallet.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.garnevex.wallet.api.StatisticsApi;
import com.garnevex.wallet.dao.StatisticsDao;
import com.garnevex.wallet.model.db.StatisticsModel;
import com.garnevex.wallet.util.crypto.HashUtils;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.UserUtils;

import java.util.HashMap;
import java.util.List;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.framework.http.core.HttpCallback;

/**
 * 后台统计接口，保存至数据库等数据处理
 */
public class StatisticsPresenter implements HttpCallback {

    /**
     * Action codes stored with each record. Opens and closes carry event -1; events carry a code
     * of 0 or more.
     */
    public interface ActionType {
        int ACTION_OPEN = 0;
        int ACTION_CLOSE = 1;
        int ACTION_EVENT = 2;
    }

    /**
     * Event codes double as keys into EventNameMap, which relies on them running from 0 to 47
     * without gaps.
     */
    public static final int EVENT_CLICK_MAIN_BANNER = 0; //赚流量 -> 点击主Banner
    public static final int EVENT_CLICK_MAIN_EARN = 1; //赚流量->点击主界面试玩赚
    public static final int EVENT_INDEX_DH_LIULIANG_RECHARGE = 2; //兑换 -> 点击 流量充值

    public static final int EVENT_SHARE_CIRCLE = 3; //赚流量 -> 点击试玩完成分享
    public static final int EVENT_CLICK_YOUMI = 4; //赚流量 -> 点击有米SDK赚流量条目
    public static final int EVENT_OPEN_DIALOG = 5; //试玩赚流量 -> 打开 试玩赚流量 页面成功
    public static final int EVENT_EXCHANGE_SHARE_CIRCLE = 6; //导航 -> 点击 分享圈
    public static final int EVENT_INDEX_DH_QIANDAO = 7; //兑换 -> 点击 签到
    public static final int EVENT_OPEN_COIN_EXCHANGE = 8; //打开 星币兑换 页面
    public static final int EVENT_OPEN_RMB_EXCHANGE = 9; //打开 人民币兑换 页面
    public static final int EVENT_CLICK_COMPARE_PRICE = 10; //点击 价格对比 按钮
    public static final int EVENT_COIN_EXCHANGE_RMB_SUCCESS = 11; //星币兑换 兑换人民币成功
    public static final int EVENT_COIN_EXCHANGE_COIN_SUCCESS = 12; //星币兑换 兑换流量成功
    public static final int EVENT_RMB_EXCHANGE_SUCCESS = 13; //人民币兑换成功
    public static final int EVENT_OPEN_FLOWCARD_EXCHANGE = 14; //打开 兑换流量卡 界面
    public static final int EVENT_OPEN_FLOWCARD_SALE = 15; //打开 上架流量卡 界面
    public static final int EVENT_OPEN_FLOWCARD_GIFT = 16; //打开 赠送流量卡 界面
    public static final int EVENT_CLICK_FLOWCARD_EXCHANGE = 17; //兑换流量卡 点击 兑换流量卡
    public static final int EVENT_CLICK_FLOWCARD_SALE = 18; //上架流量卡 点击确认 上架流量卡
    public static final int EVENT_CLICK_FLOWCARD_GIFT = 19; //赠送流量卡 点击赠送 赠送流量卡
    public static final int EVENT_CLICK_DOMOB = 20; //点击 赚星币
    public static final int EVENT_INDEX_ZTL_CHEBIANLAN = 21; //首页 -> 打开 侧边栏
    public static final int EVENT_INDEX_ZTL_XIAOXI = 22; //首页 -> 打开 消息
    public static final int EVENT_INDEX_DH_HUAFEI_RECHARGE = 23; //兑换 -> 点击 话费充值
    public static final int EVENT_INDEX_DH_XIANSHI_QIANGGOU = 24; //兑换 -> 点击 限时抢购
    public static final int EVENT_INDEX_DH_SUIPIAN = 25; //兑换 -> 点击 流量碎片


    public static final int EVENT_INDEX_DH_XINGBI_RECHARGE = 26; //兑换 -> 点击 星币充值

    public static final int EVENT_SIDEBAR_PERSONAL_INFO = 27; //兑换 -> 点击侧栏 个人信息
    public static final int EVENT_SIDEBAR_QIANDAO = 28; //兑换 -> 点击侧栏 签到
    public static final int EVENT_SIDEBAR_BILL = 29; //兑换 -> 点击侧栏 账本
    public static final int EVENT_SIDEBAR_FLOWCARD = 30; //兑换 -> 点击侧栏 流量卡
    public static final int EVENT_SIDEBAR_FLOWCARD_ALT = 31; //兑换 -> 点击侧栏 流量卡
    public static final int EVENT_SIDEBAR_ADD_FLOWCARD = 32; //兑换 -> 点击侧栏 添加卡券
    public static final int EVENT_SIDEBAR_FEEDBACK = 33; //兑换 -> 点击侧栏 意见反馈
    public static final int EVENT_SIDEBAR_SETTINGS = 34; //点击侧边栏 设置
    public static final int EVENT_SIDEBAR_LOGOUT = 35; //点击侧边栏 登出 退出登录
    public static final int EVENT_INDEX_HD = 36; //点击首页 活动

    public static final int EVENT_RECHARGE_COIN = 37; //进入星币兑换 流量星币界面
    public static final int EVENT_RECHARGE_RMB = 38; //进入星币兑换 人民币界面
    public static final int EVENT_RECHARGE_BILL = 39; //点击流量星币兑换界面的 面值
    public static final int EVENT_RECHARGE_SHARE = 40; //点击流量星币兑换界面的 分享流量星币
    public static final int EVENT_RECHARGE_BUY = 41; //点击流量星币兑换界面的 购买

    public static final int EVENT_XB_RECHARGE_BILL = 42; //星币充值 点击 面值
    public static final int EVENT_XB_RECHARGE_GOUMAI = 43; //点击星币充值界面下的 购买按钮（区别另一个星币兑换中的购买，目标不同）

    public static final int EVENT_BILL_COIN = 44; //账本界面->点击星币兑换
    public static final int EVENT_BILL_FLOWCARD = 45; //账本界面->点击流量卡
    public static final int EVENT_BILL_FLOWCARD_DATA = 46; //账本界面->点击流量包
    public static final int EVENT_BILL_RECHARGE = 47; //账本界面->点击话费

    private final HashMap<Integer, String> eventNames = new EventNameMap(this);

    private StatisticsApi uploader;

    public StatisticsPresenter() {
        uploader = new StatisticsApi();
    }

    /**
     * 记录关闭的页面
     */
    public void recordClose(Activity activity) {
        // Passing event -1 keeps saveStatistic from parsing the empty URL, so the query string
        // comes only from the intent's data.
        saveStatistic(activity, ActionType.ACTION_CLOSE, -1, "");

    }

    /**
     * 记录打开的页面
     */
    public void recordOpen(Activity activity) {
        saveStatistic(activity, ActionType.ACTION_OPEN, -1, "");
    }

    /**
     * 记录页面事件
     *
     * @param event 事件参数
     */
    public void recordEvent(Activity activity, int event, String url) {
        // The name lookup here feeds only the debug log. An unknown code logs null but is still
        // saved.
        Logger.debug("statistics-event", eventNames.get(event));
        saveStatistic(activity, ActionType.ACTION_EVENT, event, url);
    }

    private void saveStatistic(Activity activity, int action, int event, String url) {
        Intent intent = activity.getIntent();
        String key = null;
        String params = null;
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            String domain = uri.getHost();
            String path = uri.getPath();
            key = scheme + "://" + domain + path;
            params = uri.getEncodedQuery();
        }

        // For events, the URL's query replaces the intent's query, while the key still names the
        // page.
        if (event >= 0) {
            uri = Uri.parse(url);
            params = uri.getEncodedQuery();
        }

        // 获取包名失败时使用的默认应用名
        String appName = "示例应用";

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();

        ConnectivityManager mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Classification checks the 2G subtypes first, whatever the network type, then mobile,
        // then Wi-Fi. An EDGE connection reports 2g, an LTE mobile connection reports 3g+, and no
        // active network reports unknown.
        String netType;
        // 2G
        if (mNetworkInfo != null && (mNetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE || mNetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS || mNetworkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA)) {
            netType = "2g";
        }
        // 3G及以上
        else if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            netType = "3g+";
        }
        // WIFI
        else if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else {
            netType = "unknown";
        }

        // If getPackageInfo fails, appName already holds the package name while the version stays
        // empty. The failure is ignored so recording goes on.
        String mVersionName = "";
        try {
            appName = activity.getPackageName();
            // 获取packagemanager的实例
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(appName, 0);
            mVersionName = packInfo.versionName;
        } catch (Exception e) {
        }

        Integer customerId = UserUtils.getInstance().getCustomerId();
        String market = "";
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // The channel comes from the UMENG_CHANNEL manifest meta-data entry and stays empty if
            // the package is not found.
            market = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The hash covers every field except the referer, so two records that differ only in
        // referer produce the same hash. Null values take part as the text null through string
        // concatenation.
        String hash = HashUtils.hash(
                appName + mVersionName + market + deviceId + key +
                        params + netType + customerId + action + event);

        String referer = "";
        // The referer is read from an optional _referer intent extra and defaults to empty.
        if (intent.hasExtra("_referer")) {
            referer = intent.getStringExtra("_referer");
        }

        try {
            StatisticsModel statistics = new StatisticsModel();
            statistics.setHash(hash);
            statistics.setAppName(appName);
            statistics.setAppVersion(mVersionName);
            statistics.setMarket(market);
            statistics.setDeviceUUID(deviceId);
            statistics.setKey(key);
            statistics.setParams(params);
            statistics.setNetType(netType);
            statistics.setReferer(referer);
            statistics.setCustomerId(customerId);
            statistics.setAction(action);
            statistics.setEvent(event);
            // Failures while saving are printed and dropped, so a record call does not throw from
            // this point on.
            StatisticsDao.saveOrIncrement(statistics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every stored row is sent through its own logStatistics call. Rows stay in the database until
     * their reply arrives, so a second call before then sends them again.
     */
    public void uploadStatistics() {
        List<StatisticsModel> list = StatisticsDao.getAll();
        for (StatisticsModel model : list) {
            Integer event = model.getEvent();
            String eventName = null;
            // The size check assumes the map's keys run from 0 with no gaps. Out-of-range codes,
            // such as -1 for opens and closes, upload with a null name.
            if (event < eventNames.size() && event >= 0) {
                eventName = eventNames.get(event);
            }
            model.setEventName(eventName);
            uploader.logStatistics(this, model);
        }
    }

    /**
     * The task ID is expected to be the row's numeric ID; a non-numeric ID is printed and the row
     * is kept. The response body is not inspected before deleting.
     */
    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        // 删除本地数据
        try {
            long id = Long.parseLong(request.getTaskId());
            StatisticsDao.deleteById(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
