/*
 * Models one order row parsed from JSON, combining product fields, prices, a coin value, a status,
 * a phone string and several further integers. The constructor reads eighteen keys. The last five
 * fields (phone, amount, payStatus, total and actuallyPaid) have getters but no setters, so JSON
 * is their only source. Three nested interfaces supply integer code constants.
 */
package com.garnevex.wallet.model;

import org.json.JSONObject;

public class OrderRecord extends BaseModel {

    private Integer orderId;
    private Integer orderType;
    private String prodName;
    private String url;
    private Integer coin;
    private Integer prodParValue;
    private Integer prodOfficialPrice;
    private Integer appPrice;
    private Long createTime;
    private Integer status;
    private Integer prodType;
    private Integer prodAppPrice;
    private Integer price;
    private String phone;
    private Integer amount;
    private Integer payStatus;
    private Integer total;
    private Integer actuallyPaid;

    /**
     * Leaves every field null. Because phone, amount, payStatus, total and actuallyPaid have no
     * setters, an instance built here can never give them a value.
     */
    public OrderRecord() {

    }

    public OrderRecord(JSONObject obj) {
        Integer _orderId = obj.optInt("orderId");
        Integer _orderType = obj.optInt("orderType");
        String _prodName = obj.optString("prodName");
        String _url = obj.optString("url");
        Integer _coin = obj.optInt("coin");
        Integer _prodParValue = obj.optInt("prodParValue");
        Integer _prodOfficialPrice = obj.optInt("prodOfficialPrice");
        Integer _appPrice = obj.optInt("appPrice");
        // createTime is stored as sent, with no conversion to another unit.
        Long _createTime = obj.optLong("createTime");
        Integer _status = obj.optInt("status");

        Integer _prodType = obj.optInt("prodType");
        Integer _prodAppPrice = obj.optInt("prodAppPrice");
        Integer _price = obj.optInt("price");

        prodType = _prodType;
        prodAppPrice = _prodAppPrice;
        price = _price;
        // These five are read straight from obj instead of through locals, with the same outcome.
        // A missing amount, payStatus, total or actuallyPaid becomes 0, not null.
        phone = obj.optString("phone");
        amount = obj.optInt("amount");
        payStatus = obj.optInt("payStatus");
        total = obj.optInt("total");
        actuallyPaid = obj.optInt("actuallyPaid");

        orderId = _orderId;
        orderType = _orderType;
        prodName = _prodName;
        url = _url;
        coin = _coin;
        prodParValue = _prodParValue;
        prodOfficialPrice = _prodOfficialPrice;
        appPrice = _appPrice;
        createTime = _createTime;
        status = _status;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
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

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    /**
     * The fields from here down have getters only, so they cannot change once the object is
     * constructed.
     */
    public String getPhone() {
        return phone;
    }

    public Integer getAmount() {
        return amount;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getActuallyPaid() {
        return actuallyPaid;
    }

    /**
     * Status codes 0 to 5. The same numbers appear in OrderDetail.PayStatus, but the two
     * interfaces are separate types.
     */
    public interface OrderStatus {

        int STATUS_0 = 0;
        int STATUS_1 = 1;
        int STATUS_2 = 2;
        int STATUS_3 = 3;
        int STATUS_4 = 4;
        int STATUS_5 = 5;
    }

    /**
     * The codes fall into three blocks: 1000 to 1008 plus 1999, 2000 to 2002 plus 2999, and 3000
     * to 3002.
     */
    public interface ProdCode {
        int CODE_1000 = 1000;
        int CODE_1001 = 1001;
        int CODE_1002 = 1002;
        int CODE_1003 = 1003;
        int CODE_1004 = 1004;
        int CODE_1005 = 1005;
        int CODE_1006 = 1006;
        int CODE_1007 = 1007;
        int CODE_1008 = 1008;
        int CODE_1999 = 1999;

        int CODE_2000 = 2000;
        int CODE_2001 = 2001;
        int CODE_2002 = 2002;
        int CODE_2999 = 2999;

        int CODE_3000 = 3000;
        int CODE_3001 = 3001;
        int CODE_3002 = 3002;
    }

    /**
     * CODE_1000 and CODE_2000 here have the same names and values as ProdCode's constants. A class
     * implementing both interfaces that uses the bare name CODE_1000 gets an ambiguity error and
     * fails to compile, so qualify the interface name.
     */
    public interface CoinCode {
        int CODE_1000 = 1000;
        int CODE_2000 = 2000;
    }
}
