/*
 * Data model for one activity entry, filled either field by field through setters or from a JSON
 * object. The JSON constructor uses org.json opt accessors, so a missing key gives 0 for numbers
 * and an empty string for text instead of throwing. The date string is what SectionIndexerAdapter
 * compares with its section titles to place the item.
 */
package com.garnevex.wallet.model;

import org.json.JSONObject;

public class ActivityItem extends BaseModel {

    private int resultId;
    private String title;
    private String image;
    private String desc;
    private int totalCount;
    private int leftCount;
    private int leftTimes;
    private long startTime;
    private long endTime;
    /**
     * Compared with equals against section titles, so its text must match a title exactly for the
     * item to be found.
     */
    private String date;

    private String link;

    /**
     * extra and enabled are never read from JSON; they stay null and false until their setters
     * run.
     */
    private String extra;
    private boolean enabled;

    /**
     * Reads every key into a local first, then copies the locals into the fields; the boxed
     * Integer and Long locals unbox back into the primitive fields.
     */
    public ActivityItem(JSONObject jsonObject) {
        Integer resultId = jsonObject.optInt("resultId");
        String title = jsonObject.optString("title");
        String image = jsonObject.optString("image");
        String desc = jsonObject.optString("desc");
        Integer total = jsonObject.optInt("totalCount");
        Integer left = jsonObject.optInt("leftCount");
        Long startTime = jsonObject.optLong("starTime");
        Long endTime = jsonObject.optLong("endTime");
        String date = jsonObject.optString("date");
        Integer leftTimes = jsonObject.optInt("leftTimes");
        String link = jsonObject.optString("link");
        this.resultId = resultId;
        this.title = title;
        this.image = image;
        this.desc = desc;
        this.totalCount = total;
        this.leftCount = left;
        this.startTime = startTime;
        // startTime and endTime are kept as raw longs, with no unit conversion here.
        this.endTime = endTime;
        this.date = date;
        this.leftTimes = leftTimes;
        this.link = link;
    }

    /**
     * Leaves every field at its Java default: null strings, zeros and false.
     */
    public ActivityItem() {

    }

    public int getResultId() {
        return resultId;
    }

    public void setResultId(int resultId) {
        this.resultId = resultId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public int getLeftTimes() {
        return leftTimes;
    }

    public void setLeftTimes(int leftTimes) {
        this.leftTimes = leftTimes;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
