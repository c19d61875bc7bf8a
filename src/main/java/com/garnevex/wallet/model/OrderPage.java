/*
 * Parses one page of an order list response into paging numbers and OrderRecord rows. Each
 * non-null object in items becomes a record whose recordType comes from prodParValue, timestamp
 * from createTime, title from prodName and subtitle from orderNo. Entries that are not objects are
 * skipped, and a missing items array leaves the list empty.
 */
package com.garnevex.wallet.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.garnevex.wallet.model.order.OrderRecord;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderPage {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Integer currentPage;
    private Integer pages;
    private List<OrderRecord> items;
    
    /**
     * Leaves items, currentPage and pages null until their setters run.
     */
    public OrderPage() {
    }
    
    public OrderPage(JSONObject jsonObject) {
    	items = new ArrayList<OrderRecord>();
        Integer currentPage = jsonObject.optInt("currentPage");
        Integer pages = jsonObject.optInt("pages");
        JSONArray array = jsonObject.optJSONArray("items");
        this.pages = pages;
        this.currentPage = currentPage;
        if (null != array) {
            int jsonArrSize = array.length();
            for (int i = 0; i < jsonArrSize; i++) {
                JSONObject itemJson = array.optJSONObject(i);
                if (null != itemJson) {
                	OrderRecord item = new OrderRecord();
                	item.setRecordType(itemJson.optInt("prodParValue"));
                	item.setTimestamp(itemJson.optLong("createTime"));
                	item.setTitle(itemJson.optString("prodName"));
                	item.setSubtitle(itemJson.optString("orderNo"));
                	items.add(item);
                }
            }
        }
    }

	public Integer getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	public Integer getPages() {
		return pages;
	}

	public void setPages(Integer pages) {
		this.pages = pages;
	}

	/**
	 * Returns the stored list itself, so callers that add or remove rows change this page's
	 * contents.
	 */
	public List<OrderRecord> getItems() {
		return items;
	}

	public void setItems(List<OrderRecord> items) {
		this.items = items;
	}
    
    
}
