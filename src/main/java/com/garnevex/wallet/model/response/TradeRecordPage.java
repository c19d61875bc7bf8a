/*
 * Builds one page of OrderRecord items from one of three reply shapes. The extra String arguments
 * are never read; only how many are passed selects the constructor. The first two forms map each
 * item's keys onto OrderRecord setters by hand. The third copies the counters and the list that
 * OrderPage produces.
 */
package com.garnevex.wallet.model.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.garnevex.wallet.model.OrderPage;
import com.garnevex.wallet.model.order.OrderRecord;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the flow-card ledger (model.order.OrderRecord items), plus the paging counters. The
 * overload picks how an item is read: (data) a bought card, (data, "") a sold or gifted card, both
 * from the card keys (snake_case, as CardProduct reads them), and (data, "", "") a redeem order,
 * read by OrderPage.
 */
public class TradeRecordPage {

    private int currentPage;
    private int pages;
    private List<OrderRecord> items;

    /** A page of bought cards. */
    public TradeRecordPage(JSONObject jsonObject) {
        items = new ArrayList<OrderRecord>();
        currentPage = jsonObject.optInt("currentPage");
        pages = jsonObject.optInt("pages");
        JSONArray array = jsonObject.optJSONArray("items");
        if (null != array) {
            // One formatter per page, created only when an items array exists. It parses every
            // trade_time with the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                if (null != itemJson) {
                    OrderRecord item = new OrderRecord();
                    item.setSubtitle(itemJson.optString("orderNo"));
                    item.setTitle(itemJson.optString("prod_name"));
                    item.setRemark(itemJson.optString("remark"));
                    item.setRecordType(itemJson.optInt("launch_price"));
                    item.setState(itemJson.optInt("status"));
                    // The raw trade_time string is kept as well: it is parsed for the record date
                    // and also stored unparsed through setName below.
                    String tradeTime = itemJson.optString("trade_time");
                    try {
                        item.setRecordDate(sdf.parse(tradeTime));
                    } catch (ParseException e) {
                        // An unparsable or missing trade_time falls back to the moment of parsing
                        // instead of dropping the item. A missing key is read by optString as an
                        // empty string, which fails to parse.
                        item.setRecordDate(new Date());
                    }
                    // what GiftCardDetailFragment shows of a gifted card
                    item.setToken(itemJson.optString("prod_name"));
                    item.setName(tradeTime);
                    item.setAddress(itemJson.optString("from_customer_mobile"));
                    item.setPhone(itemJson.optString("to_customer_mobile"));
                    item.setAmount(itemJson.optInt("gift_type"));
                    item.setCardNo(itemJson.optString("valid_date"));
                    item.setBalance(itemJson.optInt("scope"));
                    item.setFee(itemJson.optInt("carrier_id"));
                    item.setAccountNo(itemJson.optString("main_logo"));
                    items.add(item);
                }
            }
        }
    }

    /** A page of sold or gifted cards. */
    public TradeRecordPage(JSONObject jsonObject, String variant) {
        // variant is not read. This delegates entirely, so sold and gifted pages are read exactly
        // like bought ones.
        this(jsonObject);
    }

    /** A page of redeem orders, read as OrderPage reads them. */
    public TradeRecordPage(JSONObject jsonObject, String variant, String kind) {
        // Neither variant nor kind is read. The counters and the list are taken as OrderPage
        // parsed them, so its handling of missing keys applies here.
        OrderPage page = new OrderPage(jsonObject);
        currentPage = page.getCurrentPage();
        pages = page.getPages();
        items = page.getItems();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPages() {
        return pages;
    }

    public List<OrderRecord> getItems() {
        return items;
    }
}
