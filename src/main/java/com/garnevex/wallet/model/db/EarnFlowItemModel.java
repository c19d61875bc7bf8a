/*
 * Maps one earn-flow activity to a row of the ActiveAndroid table earn_flow, and builds that row
 * from a server JSON object. The JSON constructor reads each key with org.json's opt methods and
 * stores the results through the setters. A parsed item therefore carries no nulls: missing
 * numbers become 0 and missing strings become empty. Saving relies on the unique activity_id
 * column, where a conflicting insert replaces the stored row. The nested interfaces only hold int
 * and string constants for activity kinds, the extra marker and download states.
 */
package com.garnevex.wallet.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONObject;

@Table(name = "earn_flow")
public class EarnFlowItemModel extends Model {
    /**
     * 活动id
     */
    @Column(name = "activity_id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private Integer activityId;
    /**
     * 图片地址
     */
    @Column(name = "img")
    private String img;
    /**
     * 图片宽度
     */
    @Column(name = "img_w")
    private Integer imgW;
    /**
     * 图片高度
     */
    @Column(name = "img_h")
    private Integer imgH;
    /**
     * 活动url
     */
    @Column(name = "url")
    private String url;

    /**
     * 活动名称
     */
    @Column(name = "name")
    private String name;

    /**
     * Read from the "remain" key with an explicit default of 0, which is the same value optInt
     * gives for a missing key anyway.
     */
    @Column(name = "remain")
    private Integer remain;

    /**
     * 星币最小值
     */
    @Column(name = "min_coin")
    private Integer minCoin;

    /**
     * 星币最大值
     */
    @Column(name = "max_coin")
    private Integer maxCoin;
    /**
     * 参与数量
     */
    @Column(name = "participate_count")
    private Integer participateCount;

    /**
     * 完成率
     */
    private Integer completeRate;

    /**
     *  APP包名
     */
    @Column(name = "package")
    private String appPackage;

    /**
     * 描述
     */
    @Column(name = "desc")
    private String desc;

    /**
     * 额外信息
     */
    @Column(name = "extra")
    private String extraDesc;

    /**
     * ActiveAndroid creates instances through this no-argument constructor when it loads rows, so
     * it must stay even though its body is empty.
     */
    public EarnFlowItemModel(){

    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Integer getImgW() {
        return imgW;
    }

    public void setImgW(Integer imgW) {
        this.imgW = imgW;
    }

    public Integer getImgH() {
        return imgH;
    }

    public void setImgH(Integer imgH) {
        this.imgH = imgH;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getRemain() {
        return remain;
    }

    public void setRemain(Integer remain) {
        this.remain = remain;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCompleteRate() {
        return completeRate;
    }

    public void setCompleteRate(Integer completeRate) {
        this.completeRate = completeRate;
    }

    public Integer getParticipateCount() {
        return participateCount;
    }

    public void setParticipateCount(Integer participateCount) {
        this.participateCount = participateCount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getExtraDesc() {
        return extraDesc;
    }

    public void setExtraDesc(String extraDesc) {
        this.extraDesc = extraDesc;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public Integer getMinCoin() {
        return minCoin;
    }

    public void setMinCoin(Integer minCoin) {
        this.minCoin = minCoin;
    }

    public Integer getMaxCoin() {
        return maxCoin;
    }

    public void setMaxCoin(Integer maxCoin) {
        this.maxCoin = maxCoin;
    }

    /**
     * Key names differ from field names: "id" feeds activityId and "participant" feeds
     * participateCount. optInt yields 0 for absent keys, so every item without "id" gets activity
     * id 0, and those items replace one another on save. "extra" feeds extraDesc: "download" marks
     * an app to download (EXTRA_TYPE.DOWNLOAD).
     */
    public EarnFlowItemModel(JSONObject obj){
        // optInt also converts numeric strings, so {"id":"7"} gives 7, while a non-numeric value
        // gives 0 just like a missing key.
        Integer activityId = obj.optInt("id");
        // optString returns an empty string rather than null when the key is missing.
        String img = obj.optString("img");
        // imgW and imgH fall back to 0 when absent, so there is no default image size.
        Integer imgW = obj.optInt("imgW");
        Integer imgH = obj.optInt("imgH");

        String url = obj.optString("url");
        Integer remain = obj.optInt("remain",0);
        Integer participateCount= obj.optInt("participant",0);

        // Parsed and kept on the instance, but this value is lost once the item is saved and
        // reloaded, because the field has no column.
        Integer completeRate = obj.optInt("completeRate");

        String desc = obj.optString("desc");
        String name = obj.optString("name");

        String appPackage = obj.optString("appPackage");

        // Nothing checks minCoin against maxCoin; both are stored as received, each 0 when absent.
        Integer minCoin = obj.optInt("minCoin");
        Integer maxCoin = obj.optInt("maxCoin");

        // The setters run only after every key has been read, and no opt call throws, so for a
        // non-null obj the constructor never stops partway over missing or mistyped keys.
        setActivityId(activityId);
        setImg(img);
        setImgW(imgW);
        setImgH(imgH);

        setUrl(url);
        setName(name);
        setRemain(remain);

        setMinCoin(minCoin);
        setMaxCoin(maxCoin);

        setParticipateCount(participateCount);
        setCompleteRate(completeRate);

        setAppPackage(appPackage);
        setDesc(desc);
        setExtraDesc(obj.optString("extra"));
    }

    /**
     * Activity kind codes: 0 to 13 for earn activities, 100 to 102 for coin operations, and 1000
     * on its own; no field of this model holds one of them.
     */
    public interface EVENT_TYPE{
        public static final int TYPE_GENERIC = 0;  // 通用类别
        public static final int TYPE_DOWNLOAD_APP = 1; // 下载 APP
        public static final int TYPE_TASK = 2;     // 任务
        public static final int TYPE_PLAY = 3;    // 试玩
        public static final int TYPE_ANSWER = 4;  // 答题
        public static final int TYPE_SIGN_IN = 5; // 签到
        public static final int TYPE_FOLLOW = 6;   // 关注
        public static final int TYPE_AD = 7;     // 广告
        public static final int TYPE_TICKET = 8;  // 券
        public static final int TYPE_REFERRAL = 9;  // 邀请好友
        public static final int TYPE_FEEDBACK = 10;  // 问卷
        public static final int TYPE_SHARE_ACTIVITY = 11;  // 分享
        /**
         * Codes 11 and 12 carry the same comment but are separate values, so compare by number,
         * not by label.
         */
        public static final int TYPE_SHARE_PACKET = 12;  // 分享
        public static final int TYPE_SHARE_APP = 13; // 分享APP

        public static final int TYPE_COIN_EXCHANGE = 100;
        public static final int TYPE_COIN_BUY = 101;
        public static final int TYPE_COIN_GIFT = 102;

        public static final int TYPE_OFFLINE = 1000;
    }

    public interface EXTRA_TYPE{
        public static final String DOWNLOAD = "download";
    }




    /**
     * Download states are all negative, so none of them equals any EVENT_TYPE code.
     */
    public interface DOWNLOAD_TYPE{
        public static final int DOWNLOAD_START = -1;
        public static final int DOWNLOAD_ING = -2;
        public static final int DOWNLOAD_COMPLETE = -3;
        public static final int DOWNLOAD_FAIL = -4;
    }
}
