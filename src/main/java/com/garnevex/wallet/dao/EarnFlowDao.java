/*
 * Static queries and deletes on the EarnFlowItemModel table, built with ActiveAndroid's Select and
 * Delete builders; each call runs its own statement and no state is shared between calls.
 */
package com.garnevex.wallet.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garnevex.wallet.model.db.EarnFlowItemModel;

import java.util.List;

public class EarnFlowDao extends BaseDao {

    public static List<EarnFlowItemModel> getAll() {
        return new Select().from(EarnFlowItemModel.class).execute();
    }

    /**
     * Returns the first row whose id matches, or null when none does.
     */
    public static EarnFlowItemModel getById(long id) {
        List<EarnFlowItemModel> items = new Select().from(EarnFlowItemModel.class)
                .where("id=?", id)
                .execute();
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * Finds the first row for the given package whose extra column is 'download'; returns null if
     * there is none.
     */
    public static EarnFlowItemModel getDownloadByPackage(String pkg) {
        List<EarnFlowItemModel> items = new Select().from(EarnFlowItemModel.class)
                .where("package=? and extra='download'", pkg)
                .execute();
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * Deletes every row that shares the model's activity id, not just the model's own row.
     */
    public static void deleteByActivity(EarnFlowItemModel model) {
        int activityId = model.getActivityId();
        new Delete().from(EarnFlowItemModel.class).where("activity_id="+activityId).execute();
    }

    public static void deleteByActivityId(int activityId)
    {
        new Delete().from(EarnFlowItemModel.class).where("activity_id="+activityId).execute();
    }
}
