/*
 * Models one journal entry parsed from JSON by reading eleven keys: ids, a type, an order number,
 * three coin figures, an order type, a timestamp, a description and a url. The JSON constructor
 * reads every key into a local first and then assigns the fields. The no-arg constructor leaves
 * every field null for callers that fill it through setters. JournalKind groups integer constants
 * inside the same class.
 */
package com.garnevex.wallet.model;

import org.json.JSONObject;

public class JournalRecord extends BaseModel {

    private Integer journalId;
    private Integer journalType;
    private Integer customerId;
    private String orderNo;
    private Integer beforeCoin;
    private Integer afterCoin;
    private Integer coin;
    private Integer orderType;
    private Long createTime;
    private String journalDesc;
    private String url;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * With this constructor every field stays null, so unboxing a getter result such as getCoin()
     * into an int throws NullPointerException until the matching setter has run.
     */
    public JournalRecord() {

    }

    public JournalRecord(JSONObject obj) {
        // The locals only stage values. Each optInt or optLong default (0) and each optString
        // default flows straight into its field, so no field is null after this constructor.
        Integer _journalId = obj.optInt("journalId");
        Integer _journalType = obj.optInt("journalType");
        Integer _customerId = obj.optInt("customerId");
        String _orderNo = obj.optString("orderNo");
        Integer _beforeCoin = obj.optInt("beforeCoin");
        Integer _afterCoin = obj.optInt("afterCoin");
        Integer _coin = obj.optInt("coin");
        Integer _orderType = obj.optInt("orderType");
        // createTime is kept exactly as sent, with no unit conversion, unlike ShareReward, which
        // scales its timestamp.
        Long _createTime = obj.optLong("createTime");
        String _journalDesc = obj.optString("journalDesc");
        String _url = obj.optString("url");

        journalId = _journalId;
        journalType = _journalType;
        customerId = _customerId;
        orderNo = _orderNo;
        beforeCoin = _beforeCoin;
        afterCoin = _afterCoin;
        coin = _coin;
        orderType = _orderType;
        createTime = _createTime;
        journalDesc = _journalDesc;
        url = _url;
    }

    public Integer getJournalId() {
        return journalId;
    }

    public void setJournalId(Integer journalId) {
        this.journalId = journalId;
    }

    public Integer getJournalType() {
        return journalType;
    }

    public void setJournalType(Integer journalType) {
        this.journalType = journalType;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Integer getBeforeCoin() {
        return beforeCoin;
    }

    public void setBeforeCoin(Integer beforeCoin) {
        this.beforeCoin = beforeCoin;
    }

    public Integer getAfterCoin() {
        return afterCoin;
    }

    public void setAfterCoin(Integer afterCoin) {
        this.afterCoin = afterCoin;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getJournalDesc() {
        return journalDesc;
    }

    public void setJournalDesc(String journalDesc) {
        this.journalDesc = journalDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    /**
     * Interface members are implicitly public static final, so these are compile-time constants
     * referenced as JournalRecord.JournalKind.KIND_1 and inlined into the classes that use them.
     * Changing a value therefore requires recompiling those classes.
     */
    public interface JournalKind {

        int KIND_1 = 1;
        int KIND_2 = 2;
        int KIND_3 = 3;
        int KIND_4 = 4;
        int KIND_5 = 5;
        int KIND_6 = 6;
        int KIND_7 = 7;
        int KIND_8 = 8;
    }
}
