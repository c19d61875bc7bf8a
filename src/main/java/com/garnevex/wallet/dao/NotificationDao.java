/*
 * Reads and updates notification rows. Save stores a message only while a customer is logged in.
 * The isRead flag is set for one row or for all unread rows, and countUnread counts the rows still
 * at 0.
 */
package com.garnevex.wallet.dao;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.garnevex.wallet.model.db.NotificationItemModel;
import com.garnevex.wallet.util.UserUtils;

import java.util.List;

public class NotificationDao extends BaseDao {

    /**
     * Returns the rows matching the mid column, newest create_time first; if the query throws, it
     * returns null instead of a list.
     */
    public static List<NotificationItemModel> getByMessageId(int id) {
        List<NotificationItemModel> items = null;
        try {
            items = new Select().from(NotificationItemModel.class).where("mid=" + id).orderBy("create_time desc").execute();
        } catch (Exception ex) {

        }
        return items;
    }

    /**
     * Returns the new row id, or -1 when getCustomerId is not positive; in that case nothing is
     * stored.
     */
    public static long save(int type, int messageId, String title, String msg, String img, String link, long createTime) {
        long id = -1;
        int loginMid = UserUtils.getInstance().getCustomerId();
        if (loginMid > 0) {
            NotificationItemModel item = new NotificationItemModel();
            item.setType(type);
            item.setNotificationId(messageId);
            item.setCustomerId(loginMid);
            item.setTitle(title);
            item.setMsg(msg);
            item.setImg(img);
            item.setUrl(link);
            item.setCreateTime(createTime);
            id = item.save();
        }
        return id;

    }

    public static void markRead(Long id) {
        try {
            new Update(NotificationItemModel.class).set("isRead = 1").where("id = ?", id).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows with isRead=0 across the whole table; any failure yields 0.
     */
    public static int countUnread() {
        int unreadCnt = 0;
        try {
            unreadCnt = SQLiteUtils.intQuery("select count(1) from notification where isRead=0", null);
        } catch (Exception e) {

        }
        return unreadCnt;
    }

    /**
     * Touches only unread rows; failures are printed, not thrown.
     */
    public static void markAllRead() {
        try {
            String sql = "update notification set isRead = 1 where isRead=0";
            SQLiteUtils.execSql(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
