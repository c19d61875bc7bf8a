/*
 * Maps the integer event codes defined in StatisticsPresenter to the string names attached to
 * statistics records before upload. StatisticsPresenter creates one instance per presenter object.
 * It reads names from the map for debug logging in recordEvent, and in uploadStatistics it checks
 * each code against the map's size before reading.
 */
package com.garnevex.wallet.presenter;

import java.util.HashMap;

import static com.garnevex.wallet.presenter.StatisticsPresenter.*;

/**
 * Keys must stay the contiguous run 0 to 47. uploadStatistics treats any code below size() as
 * present, so a gap or a code added out of sequence would upload with a null name.
 */
class EventNameMap extends HashMap<Integer, String> {
    final StatisticsPresenter presenter;

    /**
     * Every entry is added here, so the map holds 48 entries once the constructor returns.
     */
    EventNameMap(StatisticsPresenter presenter) {
        this.presenter = presenter;
        // 赚流量
        put(EVENT_CLICK_MAIN_BANNER, "click_main_banner");
        put(EVENT_CLICK_MAIN_EARN, "click_main_earn");
        put(EVENT_INDEX_DH_LIULIANG_RECHARGE, "index_dh_liuliangchongzhi");
        put(EVENT_SHARE_CIRCLE, "share_circle");
        put(EVENT_CLICK_YOUMI, "click_youmi");
        put(EVENT_OPEN_DIALOG, "open_dialog");
        put(EVENT_EXCHANGE_SHARE_CIRCLE, "exchange_share_circle");

        // 兑换
        put(EVENT_INDEX_DH_QIANDAO, "index_dh_qiandao");
        put(EVENT_OPEN_COIN_EXCHANGE, "open_coin_exchange");
        put(EVENT_OPEN_RMB_EXCHANGE, "open_rmb_exchange");
        put(EVENT_CLICK_COMPARE_PRICE, "click_compare_price");
        put(EVENT_COIN_EXCHANGE_RMB_SUCCESS, "coin_exchange_rmb_success");
        put(EVENT_COIN_EXCHANGE_COIN_SUCCESS, "coin_exchange_coin_success");
        put(EVENT_RMB_EXCHANGE_SUCCESS, "rmb_exchange_success");
        put(EVENT_OPEN_FLOWCARD_EXCHANGE, "open_flowcard_exchange");
        put(EVENT_OPEN_FLOWCARD_SALE, "open_flowcard_sale");
        put(EVENT_OPEN_FLOWCARD_GIFT, "open_flowcard_gift");
        put(EVENT_CLICK_FLOWCARD_EXCHANGE, "click_flowcard_exchange");
        put(EVENT_CLICK_FLOWCARD_SALE, "click_flowcard_sale");
        put(EVENT_CLICK_FLOWCARD_GIFT, "click_flowcard_gift");
        put(EVENT_CLICK_DOMOB, "click_domob");
        put(EVENT_INDEX_ZTL_CHEBIANLAN, "index_ztl_chebianlan");
        put(EVENT_INDEX_ZTL_XIAOXI, "index_ztl_xiaoxi");
        put(EVENT_INDEX_DH_HUAFEI_RECHARGE, "index_dh_huafeichongzhi");
        put(EVENT_INDEX_DH_XIANSHI_QIANGGOU, "index_dh_xianshiqianggou");
        put(EVENT_INDEX_DH_SUIPIAN, "index_dh_suipian");

        put(EVENT_INDEX_DH_XINGBI_RECHARGE, "index_dh_xingbichongzhi");
        put(EVENT_SIDEBAR_PERSONAL_INFO, "Sidebar_gerenxinxi");
        put(EVENT_SIDEBAR_QIANDAO, "Sidebar_qiandao");
        put(EVENT_SIDEBAR_BILL, "Sidebar_zhangben");
        put(EVENT_SIDEBAR_FLOWCARD, "Sidebar_liuliangka");
        // Codes 30 and 31 share this name, so both upload under the same label even though their
        // stored event codes differ.
        put(EVENT_SIDEBAR_FLOWCARD_ALT, "Sidebar_liuliangka");
        put(EVENT_SIDEBAR_ADD_FLOWCARD, "Sidebar_tianjiakaquan");
        put(EVENT_SIDEBAR_FEEDBACK, "Sidebar_yijianfank");
        put(EVENT_SIDEBAR_SETTINGS, "Sidebar_shezhi");
        put(EVENT_SIDEBAR_LOGOUT, "Sidebar_tuichu");
        put(EVENT_INDEX_HD, "index_hd");

        // Names from here on mix capitalisation styles. They are sent exactly as written, so
        // changing one alters the uploaded label.
        put(EVENT_RECHARGE_COIN, "Recharge_xingbi");
        put(EVENT_RECHARGE_RMB, "Recharge_RMB");
        put(EVENT_RECHARGE_BILL, "Recharge_mainzhi");
        put(EVENT_RECHARGE_SHARE, "Recharge_fenxiang");
        put(EVENT_RECHARGE_BUY, "Recharge_goumai");

        put(EVENT_XB_RECHARGE_BILL, "XBRecharge_mainzhi");
        put(EVENT_XB_RECHARGE_GOUMAI, "XBRecharge_goumai");

        put(EVENT_BILL_COIN, "Bill_xinbi");
        put(EVENT_BILL_FLOWCARD, "Bill_liuliangka");
        put(EVENT_BILL_FLOWCARD_DATA, "Bill_liuliang");
        put(EVENT_BILL_RECHARGE, "Bill_huafei");
    }
}
