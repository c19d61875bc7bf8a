/*
 * Describes a product read from JSON, with lookup arrays for region and carrier display names and
 * a derived getSaving figure. The JSON constructor fills all fourteen declared fields plus
 * _donate; the no-arg constructor leaves those fourteen null. It extends BaseModel and is
 * Serializable, and its nested interfaces add integer kind codes.
 */
package com.garnevex.wallet.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Product extends BaseModel implements Serializable {

    /**
     * -1 lies outside both name arrays, so a value equal to NO_PROVINCE or NO_OPERATOR must be
     * checked before it is used as an index.
     */
    public static final int NO_PROVINCE = -1;
    public static final int NO_OPERATOR = -1;
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    /**
     * Position is the only link between a number and its name. Inserting or reordering entries
     * changes the name shown for every later index.
     */
    public static final String[] PROVINCE_NAMES = {"未知地区", "", "浙江", "广西", "重庆", "北京", "上海", "天津", "江苏", "广东", "河北", "山西", "黑龙江", "河南", "辽宁",
            "吉林", "内蒙古", "福建", "山东", "安徽", "江西", "湖北", "湖南", "海南", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "宁夏", "青海", "新疆",};
    /**
     * Index 0 holds the unknown-carrier label. The comments on OperatorKind.CODE_2 and CODE_3
     * match the labels at positions 2 and 3 here, so those codes line up with this array.
     */
    public static final String[] CARRIER_NAMES = {"未知运营商", "移动", "电信", "联通"};

    private String prodId;
    private String prodName;
    private String prodDesc;
    private Integer appPrice;
    private Integer prodOfficialPrice;
    private Integer prodParValue;
    private Integer recommend;                                  // 是否推荐商品
    private Integer prodType;
    private Integer prodScope;
    private Integer coin;                                       // 金币定价
    private Integer activityCoin;                               // 活动金币
    private Integer sales;
    private String prodValidDate;
    private Integer prodStatus;

    public Integer getActivityCoin() {
        return activityCoin;
    }

    /**
     * Computed on each call as appPrice - prodOfficialPrice + activityCoin; for example, 95 - 100
     * + 3 gives -2. If any of the three is null, as after the no-arg constructor, the intValue()
     * call throws NullPointerException, so the setters must run first.
     */
    public Integer getSaving() {
        return appPrice.intValue() - prodOfficialPrice.intValue() + activityCoin.intValue();
    }

    public Integer getProdScope() {
        return prodScope;
    }

    public void setProdScope(Integer prodScope) {
        this.prodScope = prodScope;
    }

    public void setActivityCoin(Integer activityCoin) {
        this.activityCoin = activityCoin;
    }

    public Product() {

    }

    /**
     * optInt gives 0 for an absent numeric key, so after this constructor every Integer field is
     * non-null and getSaving can be called.
     */
    public Product(JSONObject obj) {
        String _prodId = obj.optString("prodId");
        String _prodName = obj.optString("prodName");
        String _prodDesc = obj.optString("prodDesc");
        String _prodValidDate = obj.optString("prodValidDate");

        Integer _appPrice = obj.optInt("appPrice");
        Integer _prodParValue = obj.optInt("prodParValue");
        Integer _prodOfficialPrice = obj.optInt("prodOfficialPrice");
        Integer _recommend = obj.optInt("recommend");
        Integer _prodType = obj.optInt("prodType");
        Integer _prodScope = obj.optInt("prodScope");
        Integer _coin = obj.optInt("coin");
        Integer _activityCoin = obj.optInt("activityCoin");
        Integer _sales = obj.optInt("sales");
        Integer _prodStatus = obj.optInt("prodStatus");
        // This assigns _donate before its declaration further down. Field initializers run before
        // the constructor body, so the "= 0" initializer is overwritten here and the value read
        // from JSON wins.
        _donate = obj.optInt("donate", 0);

        prodId = _prodId;
        prodName = _prodName;
        prodDesc = _prodDesc;
        appPrice = _appPrice;

        prodOfficialPrice = _prodOfficialPrice;
        prodParValue = _prodParValue;
        recommend = _recommend;
        prodType = _prodType;
        prodScope = _prodScope;
        coin = _coin;
        activityCoin = _activityCoin;
        sales = _sales;
        prodValidDate = _prodValidDate;
        prodStatus = _prodStatus;
    }

    public String getProdId() {
        return prodId;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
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

    public Integer getAppPrice() {
        return appPrice;
    }

    public void setAppPrice(Integer appPrice) {
        this.appPrice = appPrice;
    }

    public Integer getRecommend() {
        return recommend;
    }

    public void setRecommend(Integer recommend) {
        this.recommend = recommend;
    }

    public Integer getProdType() {
        return prodType;
    }

    public void setProdType(Integer prodType) {
        this.prodType = prodType;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public Integer getSales() {
        return sales;
    }

    public void setSales(Integer sales) {
        this.sales = sales;
    }

    public String getProdValidDate() {
        return prodValidDate;
    }

    public void setProdValidDate(String prodValidDate) {
        this.prodValidDate = prodValidDate;
    }

    public Integer getProdOfficialPrice() {
        return prodOfficialPrice;
    }

    public void setProdOfficialPrice(Integer prodOfficialPrice) {
        this.prodOfficialPrice = prodOfficialPrice;
    }

    public Integer getProdParValue() {
        return prodParValue;
    }

    public void setProdParValue(Integer prodParValue) {
        this.prodParValue = prodParValue;
    }

    public Integer getProdStatus() {
        return prodStatus;
    }

    public void setProdStatus(Integer prodStatus) {
        this.prodStatus = prodStatus;
    }

    /**
     * The "= 0" initializer is what the no-arg constructor leaves, so getDonate returns null only
     * if setDonate(null) is called.
     */
    private Integer _donate = 0;

    public Integer getDonate() {
        return _donate;
    }

    public void setDonate(Integer donate) {
        this._donate = donate;
    }

    /**
     * Two kinds, 0 and 1. Product's CODE_0 and CODE_1 share those numbers but are separate
     * constants.
     */
    public interface ProdKind {

        int KIND_0 = 0;
        int KIND_1 = 1;
    }

    public interface OperatorKind {

        int CODE_0 = 0;                                                // 未知运营商
        int CODE_2 = 2;                                                // 电信
        int CODE_3 = 3;                                                // 联通
    }
}
