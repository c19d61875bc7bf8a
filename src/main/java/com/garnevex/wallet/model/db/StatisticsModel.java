/*
 * ActiveAndroid row of the statistics table describing one page-open, page-close or event hit,
 * together with the app, market, device, network and customer context it happened in. All columns
 * are boxed, so a column that was never set reads back as null. The hash decides which records
 * share a row, and eventName lives only in memory.
 */
package com.garnevex.wallet.model.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * One page-open, page-close or event record waiting for upload. Records with equal hashes are
 * counted in one row (StatisticsDao.saveOrIncrement).
 */
@Table(name = "statistics")
public class StatisticsModel extends Model {

    /**
     * Equal hashes are treated as the same record. The hash therefore has to cover every field
     * that should keep two records apart; records differing only in fields left out of it are
     * merged into one row.
     */
    @Column(name = "hash")
    private String hash;
    @Column(name = "app_name")
    private String appName;
    @Column(name = "app_version")
    private String appVersion;
    @Column(name = "market")
    private String market;
    @Column(name = "device_uuid")
    private String deviceUUID;
    /** scheme://host/path of the page. */
    @Column(name = "stat_key")
    private String key;
    /** The page's encoded query. */
    @Column(name = "params")
    private String params;
    @Column(name = "net_type")
    private String netType;
    @Column(name = "referer")
    private String referer;
    /**
     * Boxed like action and event, so the getter returns null for a column that was never set and
     * callers that unbox it must check first.
     */
    @Column(name = "customer_id")
    private Integer customerId;
    @Column(name = "action")
    private Integer action;
    /** Event code, -1 for open and close records. */
    @Column(name = "event")
    private Integer event;
    /** How many times this record happened; a new row counts once. */
    @Column(name = "count")
    private Integer count = 1;

    /** The event's name, set just before upload; not stored. */
    private String eventName;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Integer getEvent() {
        return event;
    }

    public void setEvent(Integer event) {
        this.event = event;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
