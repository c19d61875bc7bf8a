/*
 * Holds five integer tallies read from a JSON object by camelCase key, with plain getters and
 * setters and no logic between them.
 */
package com.garnevex.wallet.model;

import org.json.JSONObject;

public class CardStats extends BaseModel {

    private Integer flowCardCount;
    private Integer launchCardCount;
    private Integer tradeCardCount;
    private Integer shakeFlowCount;
    private Integer coin;

    /**
     * optInt stores 0 for any key that is absent or not numeric, so a zero here cannot be told
     * apart from a missing value. The fields are boxed but are never null after this constructor
     * runs.
     */
    public CardStats(JSONObject obj) {
        flowCardCount = obj.optInt("flowCardCount");
        launchCardCount = obj.optInt("launchCardCount");
        tradeCardCount = obj.optInt("tradeCardCount");
        shakeFlowCount = obj.optInt("shakeFlowCount");
        coin = obj.optInt("coin");
    }

    public Integer getFlowCardCount() {
        return flowCardCount;
    }

    public void setFlowCardCount(Integer flowCardCount) {
        this.flowCardCount = flowCardCount;
    }

    public Integer getLaunchCardCount() {
        return launchCardCount;
    }

    public void setLaunchCardCount(Integer launchCardCount) {
        this.launchCardCount = launchCardCount;
    }

    public Integer getTradeCardCount() {
        return tradeCardCount;
    }

    public void setTradeCardCount(Integer tradeCardCount) {
        this.tradeCardCount = tradeCardCount;
    }

    public Integer getCoin() {
        return coin;
    }

    public void setCoin(Integer coin) {
        this.coin = coin;
    }

    public Integer getShakeFlowCount() {
        return shakeFlowCount;
    }

    public void setShakeFlowCount(Integer shakeFlowCount) {
        this.shakeFlowCount = shakeFlowCount;
    }
}
