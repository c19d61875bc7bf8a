/*
 * ActiveAndroid row of the notification table, built either empty for loading or from a push
 * message's JSON. Every column starts non-null (0 or 0L), so the int and long getters can unbox
 * without a null check. A new row is created unread (0), and this class has no setter for isRead.
 */
package com.garnevex.wallet.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.garnevex.wallet.util.UserUtils;

import org.json.JSONObject;

/**
 * A received notification message, stored for the customer ("mid") who was logged in.
 */
@Table(name = "notification")
public class NotificationItemModel extends Model {

    @Column(name = "type")
    private Integer type = 0;
    @Column(name = "notification_id")
    private Integer notificationId = 0;
    @Column(name = "mid")
    private Integer customerId = 0;
    @Column(name = "title")
    private String title;
    @Column(name = "msg")
    private String msg;
    @Column(name = "img")
    private String img;
    @Column(name = "url")
    private String url;
    /** In seconds. */
    @Column(name = "create_time")
    private Long createTime = 0L;
    /** 1 once read, else 0. */
    @Column(name = "isRead")
    private Integer isRead = 0;

    /**
     * ActiveAndroid creates the rows it loads through this no-argument constructor and then fills
     * in the columns, so it has to stay.
     */
    public NotificationItemModel() {
    }

    /**
     * From a push message. A message without "customerId" belongs to the logged-in customer,
     * whose alias it was pushed to.
     */
    public NotificationItemModel(JSONObject obj) {
        // org.json's opt readers never throw on a missing key: absent numbers read 0 and absent
        // strings read as an empty string. A sparse message therefore still yields a full row,
        // e.g. {"title":"Hi"} gives type 0, msg "" and createTime 0.
        type = obj.optInt("type");
        notificationId = obj.optInt("notificationId");
        // The fallback is read from the session when the message is parsed, so it belongs to
        // whoever is logged in at that moment.
        customerId = obj.optInt("customerId", UserUtils.getInstance().getCustomerId());
        title = obj.optString("title");
        msg = obj.optString("msg");
        img = obj.optString("img");
        url = obj.optString("url");
        createTime = obj.optLong("createTime");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getIsRead() {
        return isRead;
    }
}
