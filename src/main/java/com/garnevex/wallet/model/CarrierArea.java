/*
 * Reads two names, a customer string and two numeric ids from one JSON object; the rest is plain
 * accessors.
 */
package com.garnevex.wallet.model;

import org.json.JSONObject;

public class CarrierArea extends BaseModel {

    private String carrierName;
    private String areaName;
    private String customer;
    private Integer carrierId;
    private Integer areaId;

    /**
     * A missing name key gives the library's string default rather than null. A missing id gives
     * 0, so an id of 0 may only mean that the key was absent.
     */
    public CarrierArea(JSONObject obj) {
        carrierName = obj.optString("carrierName");
        areaName = obj.optString("areaName");
        customer = obj.optString("customer");
        carrierId = obj.optInt("carrierId");
        areaId = obj.optInt("areaId");
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public Integer getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(Integer carrierId) {
        this.carrierId = carrierId;
    }

    public Integer getAreaId() {
        return areaId;
    }

    public void setAreaId(Integer areaId) {
        this.areaId = areaId;
    }
}
