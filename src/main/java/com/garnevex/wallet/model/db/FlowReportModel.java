/*
 * ActiveAndroid row of the flow_report table holding one report's JSON text, start time and token.
 * It is filled only through the three setters and persisted through the inherited Model methods;
 * nothing in this class reads the values back.
 */
package com.garnevex.wallet.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A flow report kept until it is sent: its JSON text, the time it starts at and the token.
 */
@Table(name = "flow_report")
public class FlowReportModel extends Model {

    @Column(name = "json")
    private String json;
    @Column(name = "start_time")
    private Long startTime;
    @Column(name = "token")
    private String token;

    public void setJson(String json) {
        this.json = json;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
