/*
 * Serializable card coupon entity, built from one JSON object of a card list or field by field
 * through setters. The JSON constructor reads snake_case keys with org.json opt accessors, parses
 * the two timestamps with a fixed pattern and falls back to the current time when parsing fails.
 * imagePrefix and sortIndex are not in the item JSON; CardProductPage fills them after
 * construction, and getImageUrl joins imagePrefix with mainLogo to form the image address.
 */
package com.garnevex.wallet.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 卡券实体，icon/名称等
 */

public class CardProduct extends BaseModel implements Serializable{

    /**
     * Four int constants, 0 through 3, grouped under one nested interface so they can be
     * referenced as CardStates.stateOne and so on.
     */
    public static interface CardStates {
        public static final int stateOne = 0,
                stateTwo = 1, stateThree = 2, stateFour = 3;
    }


    private Integer prodId;
    private Integer cardId;
    private String prodName;
    private String mainName;
    private String mainLogo;
    /**
     * Set from the page-level resDomain by CardProductPage; null until then.
     */
    private String imagePrefix;
    private String validDate;
    private Integer scope;
    /**
     * Filled from the JSON key minaleCoin, not from a key named coin.
     */
    private Integer coin;
    private Integer status;
    private Integer fromCustomerId;
    private String fromCustomerMobile;
    /**
     * 剩余数量
     */
    private Integer remain;
    private Integer launchPrice;
    private Integer count;
    /**
     * CardProductPage stores the page-level orderTimeout value here, so every card of one page
     * gets the same number.
     */
    private Integer sortIndex;
    /**
     * After the JSON constructor neither Date is null, since a failed parse substitutes new
     * Date(); after the no-arg constructor both are null.
     */
    private Date refreshTime;
    private Date tradeTime;
    private Integer carrierId;
    private Integer launchId;
    private Long tradeId;
    private Integer minPrice;

    private Integer parValue;

    /**
     * Leaves all fields null, including the boxed numbers, so getters such as getCount return null
     * rather than 0.
     */
    public CardProduct() {
    }


    /**
     * Most values go to locals and are assigned at the end, while minPrice, fromCustomerMobile and
     * parValue are written to the fields directly. Missing numeric keys yield 0 and missing text
     * keys an empty string.
     */
    public CardProduct(JSONObject jsonObject) {
        Integer prodId = jsonObject.optInt("prod_id");
        Integer cardId = jsonObject.optInt("card_id");
        String prodName = jsonObject.optString("prod_name");
        String mainName = jsonObject.optString("main_name");
        String mainLogo = jsonObject.optString("main_logo");
        String validDate = jsonObject.optString("valid_date");
        Integer scope = jsonObject.optInt("scope");
        Integer coin = jsonObject.optInt("minaleCoin");
        Integer status = jsonObject.optInt("status");
        Integer fromCustomerId = jsonObject.optInt("from_customer_id");
        Integer remain = jsonObject.optInt("remain", 0);
        Integer launchPrice = jsonObject.optInt("launch_price", 0);
        Integer count = jsonObject.optInt("count", 0);
        Integer carrierId = jsonObject.optInt("carrier_id", 0);
        Integer launchId = jsonObject.optInt("launch_id", 0);
        // tradeId is read with optLong, so values beyond int range are kept.
        Long tradeId = jsonObject.optLong("trade_id", 0);
        // A new formatter on each call, using the default locale and time zone; the pattern
        // expects a year-month-day date followed by hours:minutes:seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String refreshTime = jsonObject.optString("refresh_time");
        String tradeTime = jsonObject.optString("trade_time");
        minPrice = jsonObject.optInt("min_price");
        fromCustomerMobile = jsonObject.optString("from_customer_mobile");
        parValue = jsonObject.optInt("par_value", 0);

        // A missing refresh_time arrives as an empty string, which parse rejects with
        // ParseException, so the field becomes the time of construction instead of staying null.
        try {
            this.refreshTime = sdf.parse(refreshTime);
        } catch (ParseException e) {
            this.refreshTime = new Date();
        }
        // Same fallback as above: an unparseable trade_time is replaced by the current time.
        try {
            this.tradeTime = sdf.parse(tradeTime);
        } catch (ParseException e) {
            this.tradeTime = new Date();
        }


        this.prodId = prodId;
        this.cardId = cardId;
        this.prodName = prodName;
        this.mainName = mainName;
        this.mainLogo = mainLogo;
        this.validDate = validDate;
        this.scope = scope;
        this.coin = coin;
        this.status = status;
        this.fromCustomerId = fromCustomerId;
        this.remain = remain;
        this.launchPrice = launchPrice;
        this.count = count;
        this.carrierId = carrierId;
        this.launchId = launchId;
        this.tradeId = tradeId;
    }


    public Integer getFromCustomerId() {
        return fromCustomerId;
    }


    public void setRefreshTime(Date refreshTime) {
        this.refreshTime = refreshTime;
    }


    public void setFromCustomerId(Integer fromCustomerId) {
        this.fromCustomerId = fromCustomerId;
    }

    public void setTradeId(Long tradeId) {
        this.tradeId = tradeId;
    }


    public void setProdName(String prodName) {
        this.prodName = prodName;
    }


    public Integer getLaunchPrice() {
        return launchPrice;
    }


    public void setTradeTime(Date tradeTime) {
        this.tradeTime = tradeTime;
    }


    public void setLaunchPrice(Integer launchPrice) {
        this.launchPrice = launchPrice;
    }


    public void setMainName(String mainName) {
        this.mainName = mainName;
    }


    public Integer getCount() {
        return count;
    }


    public void setCount(Integer count) {
        this.count = count;
    }


    public void setMainLogo(String mainLogo) {
        this.mainLogo = mainLogo;
    }


    public Integer getRemain() {
        return remain;
    }


    public void setRemain(Integer remain) {
        this.remain = remain;
    }


    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }


    public Integer getProdId() {
        return prodId;
    }


    public void setProdId(Integer prodId) {
        this.prodId = prodId;
    }


    public void setFromCustomerMobile(String fromCustomerMobile) {
        this.fromCustomerMobile = fromCustomerMobile;
    }


    public Integer getCardId() {
        return cardId;
    }


    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }


    public void setImagePrefix(String imagePrefix) {
        this.imagePrefix = imagePrefix;
    }


    public String getProdName() {
        return prodName;
    }


    public void setScope(Integer scope) {
        this.scope = scope;
    }


    public String getMainName() {
        return mainName;
    }


    public void setCoin(Integer coin) {
        this.coin = coin;
    }


    /**
     * Plain string concatenation: prefix res/ and logo a.png give res/a.png. If imagePrefix was
     * never set, Java renders it as the text null in front of the logo.
     */
    public String getImageUrl() {
        return imagePrefix + mainLogo;
    }


    public void setStatus(Integer status) {
        this.status = status;
    }


    public String getValidDate() {
        return validDate;
    }


    public void setCarrierId(Integer carrierId) {
        this.carrierId = carrierId;
    }


    public Integer getScope() {
        return scope;
    }


    public void setLaunchId(Integer launchId) {
        this.launchId = launchId;
    }


    public Integer getCoin() {
        return coin;
    }


    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }


    public Integer getStatus() {
        return status;
    }


    public void setMinPrice(Integer minPrice) {
        this.minPrice = minPrice;
    }


    public Integer getCarrierId() {
        return carrierId;
    }


    public void setParValue(Integer parValue) {
        this.parValue = parValue;
    }


    public Integer getLaunchId() {
        return launchId;
    }


    public Date getRefreshTime() {
        return refreshTime;
    }


    public Date getTradeTime() {
        return tradeTime;
    }


    public Long getTradeId() {
        return tradeId;
    }


    public Integer getSortIndex() {
        return sortIndex;
    }


    public Integer getMinPrice() {
        return minPrice;
    }


    public String getFromCustomerMobile() {
        return fromCustomerMobile;
    }


    public String getImagePrefix() {
        return imagePrefix;
    }


    public Integer getParValue() {
        return parValue;
    }
}
