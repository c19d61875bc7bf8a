/*
 * Holds one order parsed from a server JSON object, with card fields taken from a nested card_info
 * object. The JSON constructor first reads every top-level key, then tries the nested object, then
 * stores the top-level values. As a result, a missing card_info leaves only the four card fields
 * null while the rest is filled. Values come from org.json opt methods, which give 0, empty
 * strings or NaN for absent keys instead of throwing.
 */
package com.garnevex.wallet.model.order;

import org.json.JSONObject;

/**
 * A plain mutable holder; the no-argument constructor leaves every field null for callers that
 * fill it through setters.
 */
public class OrderDetail {
    private Long createTime;
    private Integer orderType;
    private String orderNo;
    private String mobile;
    private String customer;
    private Integer prodType;
    private Integer prodParValue;
    private Integer prodAppPrice;
    private String cardName;
    private String validDate;
    private Integer areaId;
    private Integer scope;
    private String mainLogo;
    private Integer coin;
    /**
     * No JSON key feeds description, so it stays null unless setDescription is called.
     */
    private String description;
    private Integer status;
    private String statusText; //订单状态描述
    /**
     * Filled by optDouble, so a missing or non-numeric price becomes NaN, which fails every
     * numeric comparison, including against itself.
     */
    private Double price;
    private Integer payType;

    public OrderDetail(){

    }

    public OrderDetail(JSONObject obj){
        String orderNo = obj.optString("orderNo");
        Integer orderType = obj.optInt("orderType");
        String customer = obj.optString("customer");
        // optLong yields 0 for a missing createTime, so an absent value shows up as 0 rather than
        // null.
        Long createTime = obj.optLong("createTime");
        Integer prodAppPrice = obj.optInt("prodAppPrice");
        String mobile = obj.optString("mobile");
        Integer prodType = obj.optInt("prodType");
        Integer prodParValue = obj.optInt("prodParValue");
        Double price = obj.optDouble("price");
        Integer coin = obj.optInt("coin");
        Integer status = obj.optInt("status");
        // Reads the same "status" key as the line above, as text: {"status":2} gives status 2 and
        // statusText "2".
        String statusText = obj.optString("status");
        Integer payType = obj.optInt("payType");

        // card_name sits at the top level, unlike the other card fields below, though it uses the
        // same snake_case naming.
        String cardName = obj.optString("card_name");
        try{
            // getJSONObject throws when card_info is missing or is not an object. All four card
            // values are read before any setter runs, so they are set together or not at all.
            JSONObject cardInfo = obj.getJSONObject("card_info");
            String validDate = cardInfo.optString("valid_date");
            Integer areaId = cardInfo.optInt("area_id");
            Integer scope = cardInfo.optInt("scope");
            String mainLogo = cardInfo.optString("main_logo");

            setValidDate(validDate);
            setAreaId(areaId);
            setScope(scope);
            setMainLogo(mainLogo);
        }catch (Exception e){
            // The failure is only logged, and parsing goes on with the remaining setters.
            e.printStackTrace();
        }
        // These setters run whether or not card_info parsed, using the values read before the try
        // block.
        setPayType(payType);
        setStatusText(statusText);
        setStatus(status);
        setCoin(coin);
        setPrice(price);
        setProdParValue(prodParValue);
        setProdType(prodType);
        setMobile(mobile);
        setOrderNo(orderNo);
        setCustomer(customer);
        setProdAppPrice(prodAppPrice);
        setOrderType(orderType);
        setCreateTime(createTime);
        setCardName(cardName);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public Integer getProdType() {
        return prodType;
    }

    public void setProdType(Integer prodType) {
        this.prodType = prodType;
    }

    public Integer getProdParValue() {
        return prodParValue;
    }

    public void setProdParValue(Integer prodParValue) {
        this.prodParValue = prodParValue;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getProdAppPrice() {
        return prodAppPrice;
    }

    public void setProdAppPrice(Integer prodAppPrice) {
        this.prodAppPrice = prodAppPrice;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }

    public Integer getScope() {
        return scope;
    }

    public void setScope(Integer scope) {
        this.scope = scope;
    }

    public String getMainLogo() {
        return mainLogo;
    }

    public void setMainLogo(String mainLogo) {
        this.mainLogo = mainLogo;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }
}
