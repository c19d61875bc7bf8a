/*
 * Maps one JSON object into an article record with mixed snake_case and camelCase keys, and can
 * turn itself into a ShareContent for sharing. The constructor fills the fields once through the
 * org.json opt* readers, so a missing key yields the library default instead of an exception. The
 * setters let callers change the fields afterwards.
 */
package com.garnevex.wallet.model;

import org.json.JSONObject;

public class Article extends BaseModel {

    private Integer scId;
    private String title;
    private String content;
    private String url;
    private String img;
    private String channelTitle;
    private Boolean showAll;
    private Integer customerId;
    private String orderNo;

    /**
     * After this constructor no field is null: optInt gives 0 and optBoolean gives false when a
     * key is absent or has the wrong type. The key spellings, such as "sc_id" beside "showAll",
     * must match the JSON exactly.
     */
    public Article(JSONObject obj) {
        scId = obj.optInt("sc_id");
        title = obj.optString("title");
        content = obj.optString("content");
        url = obj.optString("url");
        img = obj.optString("img");
        channelTitle = obj.optString("channel_title");
        showAll = obj.optBoolean("showAll");
        // The explicit 0 equals optInt's own default, so this behaves the same as the one-argument
        // form.
        customerId = obj.optInt("customer_id", 0);
        orderNo = obj.optString("order_no");
    }

    public ShareContent toShareContent() {
        // Only title, content, url and img are copied. The new object's customerId stays 0 until a
        // caller sets it, and getUrlWithCustomerId appends that value.
        ShareContent item = new ShareContent();
        item.setTitle(title);
        item.setContent(content);
        item.setUrl(url);
        item.setImg(img);
        return item;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public Integer getScId() {
        return scId;
    }

    public void setScId(Integer scId) {
        this.scId = scId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Boolean getShowAll() {
        return showAll;
    }

    public void setShowAll(Boolean showAll) {
        this.showAll = showAll;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
