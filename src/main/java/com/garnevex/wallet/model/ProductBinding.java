/*
 * Reads a product id, an sc id and a donate value from a JSON object using snake_case keys. Both
 * integers default to 0 when their key is absent; the rest is plain accessors.
 */
package com.garnevex.wallet.model;

import org.json.JSONObject;

public class ProductBinding extends BaseModel {

	private String prodId;
	private Integer scId;
	private Integer donate;
	
	public ProductBinding(JSONObject obj) {
		prodId = obj.optString("prod_id");
		scId = obj.optInt("sc_id", 0);
		donate = obj.optInt("donate", 0);
	}
	
	public String getProdId() {
		return prodId;
	}
	
	public void setProdId(String prodId) {
		this.prodId = prodId;
	}
	
	public Integer getScId() {
		return scId;
	}
	
	public void setScId(Integer scId) {
		this.scId = scId;
	}
	
	public Integer getDonate() {
		return donate;
	}
	
	public void setDonate(Integer donate) {
		this.donate = donate;
	}
}
