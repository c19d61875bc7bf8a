/*
 * Stores statistics rows deduplicated by hash: saveOrIncrement either inserts a row or bumps the
 * count of the stored one. Every write method takes the LOCK monitor so that writes don't
 * interleave, while getAll reads without it.
 */
package com.garnevex.wallet.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garnevex.wallet.model.db.StatisticsModel;

import java.util.List;

public class StatisticsDao extends BaseDao {

    private static final Integer LOCK = 0;

    public static List<StatisticsModel> getAll() {
        return new Select().from(StatisticsModel.class).execute();
    }

    public static void delete(StatisticsModel item) {
        synchronized (LOCK) {
            Long id = item.getId();
            new Delete().from(StatisticsModel.class).where("id = ?", id).execute();
        }
    }

    public static void deleteById(Long id) {
        synchronized (LOCK) {
            new Delete().from(StatisticsModel.class).where("id= ?", id).execute();
        }
    }

    /**
     * The lookup and the write run under one lock, so two callers with the same hash cannot both
     * insert. For example, a stored count of 3 becomes 4, and the passed item itself is then not
     * saved.
     */
    public static void saveOrIncrement(StatisticsModel item) {
        Select select = new Select();
        synchronized (LOCK) {
            List<StatisticsModel> items = select.from(StatisticsModel.class).where("hash = ?", item.getHash()).execute();
            if (items.size() == 0) {
                item.save();
            } else {
                StatisticsModel localItem = items.get(0);
                localItem.setCount(localItem.getCount() + 1);
                localItem.save();
            }
        }
    }

    public static void clearAll() {
        synchronized (LOCK) {
            ActiveAndroid.getDatabase().execSQL("delete from statistics");
        }
    }

}
