/*
 * Promotional entry with image, link, name, description, participant text and a category number,
 * built from JSON or through setters. The JSON constructor uses opt accessors, so absent text keys
 * become empty strings and an absent category becomes 0.
 */
package com.garnevex.wallet.model;

import org.json.JSONObject;

public class PromoItem extends BaseModel {

    /**
     * Two category values, 0 and 1. A missing category reads as 0, so such an item cannot be told
     * apart from kindFirst.
     */
    public interface CategoryKinds {
        public static final int kindFirst = 0;
        public static final int kindSecond = 1;
    }

    private String img;
    private String url;
    private String name;
    private String desc;
    private String participant;
    /**
     * Boxed, so the no-arg constructor leaves it null, while the JSON constructor always sets a
     * number.
     */
    private Integer category;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getParticipant() {
        return participant;
    }

    public void setParticipant(String participant) {
        this.participant = participant;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public PromoItem() {
    }

    public PromoItem(JSONObject jsonObject) {
        String img = jsonObject.optString("img");
        String url = jsonObject.optString("url");
        String name = jsonObject.optString("name");
        String desc = jsonObject.optString("desc");
        String participant = jsonObject.optString("participant");
        Integer category = jsonObject.optInt("category");
        this.img = img;
        this.url = url;
        this.name = name;
        this.desc = desc;
        this.participant = participant;
        this.category = category;
    }
}
