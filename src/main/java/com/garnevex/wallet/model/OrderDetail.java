/*
 * Models one order's detail read from a JSON object: product names and prices, order and product
 * types, customer and mobile strings, a status with its message, an extra string, and creation and
 * finish times. The JSON constructor reads all twenty-one keys into locals and then assigns them.
 * The no-arg constructor and the setters serve callers that build or adjust an instance by hand.
 * It does not extend BaseModel; it implements Serializable itself and carries two sets of integer
 * constants.
 */
package com.garnevex.wallet.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure. Adding,
 * removing or retyping a field changes that value, and instances serialized before the change then
 * fail to deserialize. Every field is a String or a boxed number, so each one serializes without
 * extra code.
 */
public class OrderDetail implements Serializable {

    private Integer orderType;
    private Integer prodType;
    private String orderNo;
    private String prodName;
    private String prodDesc;
    private Boolean payment;
    private Integer prodParValue;
    private Integer prodOfficialPrice;
    private Integer appPrice;
    private String customer;
    private String mobile;
    private Integer status;
    private String statusMessage;
    private Integer prodScope;
    private String extra;
    private Long createTime;
    private Long finishTime;
    private String cardName;
    private Integer prodAppPrice;
    private Integer price;
    private Integer coin;

    /**
     * As static final ints initialized with literals, these are inlined at compile time into any
     * class that reads them.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_6 = 6;

    /**
     * Leaves every field null. The getters return null, and unboxing their results throws until
     * the matching setter runs.
     */
    public OrderDetail() {

    }

    public OrderDetail(JSONObject obj) {
        String _orderNo = obj.optString("orderNo");
        String _prodName = obj.optString("prodName");
        String _prodDesc = obj.optString("prodDesc");
        // optBoolean returns false when "payment" is absent or not boolean-like, so false covers
        // both an explicit false and a missing key.
        Boolean _payment = obj.optBoolean("payment");
        Integer _prodParValue = obj.optInt("prodParValue");
        Integer _prodOfficialPrice = obj.optInt("prodOfficialPrice");
        Integer _appPrice = obj.optInt("appPrice");
        String _customer = obj.optString("customer");
        String _mobile = obj.optString("mobile");
        Integer _status = obj.optInt("status");
        String _statusMessage = obj.optString("statusMessage");
        Integer _prodScope = obj.optInt("prodScope");
        String _extra = obj.optString("extra");
        // Both timestamps default to 0 when absent. They are stored as sent, without the scaling
        // that ShareReward applies.
        Long _createTime = obj.optLong("createTime");
        Long _finishTime = obj.optLong("finishTime");
        // This is the only snake_case key in this constructor, and it must stay spelled this way
        // for the card name to be read.
        String _cardName = obj.optString("card_name");

        Integer _orderType = obj.optInt("orderType");
        Integer _prodType = obj.optInt("prodType");

        Integer _prodAppPrice = obj.optInt("prodAppPrice");
        Integer _price = obj.optInt("price");
        Integer _coin = obj.optInt("coin");

        // The order of these assignments does not matter: every local is already read, and each
        // field receives exactly one value.
        orderType = _orderType;
        prodType = _prodType;

        prodAppPrice = _prodAppPrice;
        price = _price;
        coin = _coin;

        orderNo = _orderNo;
        prodName = _prodName;
        prodDesc = _prodDesc;
        payment = _payment;
        prodParValue = _prodParValue;
        prodOfficialPrice = _prodOfficialPrice;
        appPrice = _appPrice;
        customer = _customer;
        mobile = _mobile;
        status = _status;
        statusMessage = _statusMessage;
        prodScope = _prodScope;
        extra = _extra;
        createTime = _createTime;
        finishTime = _finishTime;
        cardName = _cardName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getProdDesc() {
        return prodDesc;
    }

    public void setProdDesc(String prodDesc) {
        this.prodDesc = prodDesc;
    }

    public Boolean getPayment() {
        return payment;
    }

    public void setPayment(Boolean payment) {
        this.payment = payment;
    }

    public Integer getProdParValue() {
        return prodParValue;
    }

    public void setProdParValue(Integer prodParValue) {
        this.prodParValue = prodParValue;
    }

    public Integer getProdOfficialPrice() {
        return prodOfficialPrice;
    }

    public void setProdOfficialPrice(Integer prodOfficialPrice) {
        this.prodOfficialPrice = prodOfficialPrice;
    }

    public Integer getAppPrice() {
        return appPrice;
    }

    public void setAppPrice(Integer appPrice) {
        this.appPrice = appPrice;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Integer getProdScope() {
        return prodScope;
    }

    public void setProdScope(Integer prodScope) {
        this.prodScope = prodScope;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public Integer getProdType() {
        return prodType;
    }

    public void setProdType(Integer prodType) {
        this.prodType = prodType;
    }

    public Integer getProdAppPrice() {
        return prodAppPrice;
    }

    public void setProdAppPrice(Integer prodAppPrice) {
        this.prodAppPrice = prodAppPrice;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    /**
     * Six consecutive codes from 0 to 5. As interface members they are implicitly public static
     * final and are referenced as OrderDetail.PayStatus.STATUS_0.
     */
    public interface PayStatus {

        int STATUS_0 = 0;
        int STATUS_1 = 1;
        int STATUS_2 = 2;
        int STATUS_3 = 3;
        int STATUS_4 = 4;
        int STATUS_5 = 5;
    }
}
