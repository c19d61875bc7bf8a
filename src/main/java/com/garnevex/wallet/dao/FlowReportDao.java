/*
 * Instance methods that list, insert and delete FlowReportModel rows through ActiveAndroid, where
 * deletion is keyed by start time.
 */
package com.garnevex.wallet.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garnevex.wallet.model.db.FlowReportModel;

import java.util.List;

public class FlowReportDao extends BaseDao {

    public List<FlowReportModel> getAll() {
        return new Select().from(FlowReportModel.class).execute();
    }

    public void deleteByStartTime(long startTime) {
        new Delete().from(FlowReportModel.class).where("start_time = ?", startTime).execute();
    }

    /**
     * Builds a new row from the token, the JSON report and the start time, and returns the id that
     * save() gives back.
     */
    public long saveReport(String token, String report, long startTime) {
        FlowReportModel item = new FlowReportModel();
        item.setJson(report);
        item.setStartTime(startTime);
        item.setToken(token);
        return item.save();
    }
}
