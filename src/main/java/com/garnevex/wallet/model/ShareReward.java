/*
 * Parses one share reward entry from JSON: coin and remain integers, a creation time, a
 * description, and a share title, text, image and url. The key names live in instance fields, and
 * the JSON constructor reads through them into locals before assigning. The no-arg constructor
 * leaves the strings null and the primitives 0. Unlike the other timestamped models here, it
 * rescales createTime.
 */
package com.garnevex.wallet.model;

import com.garnevex.wallet.config.AppConfig;

import org.json.JSONObject;

public class ShareReward {

    private int coin;
    private long createTime;
    private String desc;
    private int remain;
    private String url;
    private String shareTitle;
    private String shareText;
    private String shareImage;
    /**
     * Instance fields, not static. They are initialized before the constructor body runs, which
     * the lookups there rely on.
     */
    final String coinKey = "coin";
    final String createTimeKey = "createTime";
    final String descKey = "desc";
    final String remainKey = "remain";
    final String urlKey = "url";
    final String shareTitleKey = "shareTitle";
    final String shareTextKey = "shareText";
    final String shareImageKey = "shareImage";

    public ShareReward() {

    }

    /**
     * A missing numeric key gives 0 rather than an error, and each string field receives the
     * library default instead of null.
     */
    public ShareReward(JSONObject obj) {
        // optInt's int is boxed into an Integer and unboxed again when assigned to the int field;
        // the box never holds null here.
        Integer _coin = obj.optInt(coinKey);
        // Read as a long, so the scaling below multiplies in long arithmetic. Second values beyond
        // the int range convert without int overflow.
        long _createTime = obj.optLong(createTimeKey);
        String _desc = obj.optString(descKey);
        int _remain = obj.optInt(remainKey);
        String _shareTitle = obj.optString(shareTitleKey);
        String _shareText = obj.optString(shareTextKey);
        String _url = obj.optString(urlKey);
        String _shareImage = obj.optString(shareImageKey);

        coin = _coin;
        // the server sends seconds; stored as milliseconds
        createTime = _createTime * AppConfig.MILLIS_PER_SECOND;
        desc = _desc;
        remain = _remain;
        shareTitle = _shareTitle;
        shareText = _shareText;
        url = _url;
        shareImage = _shareImage;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    /**
     * Returns the value already multiplied in the constructor. setCreateTime stores its argument
     * unchanged, so a caller setting it must pass the scaled unit.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
