/*
 * Parses one page of orders into OrderRecord rows with the same mapping as OrderPage, and also
 * keeps each order's type. The orderType value is stored through setQuantity, so the type lives in
 * the record's quantity field and can be compared with the OrderTypes constants.
 */
package com.garnevex.wallet.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.garnevex.wallet.model.order.OrderRecord;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypedOrderPage {

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Integer currentPage;
	private Integer pages;
	private List<OrderRecord> items;

	public TypedOrderPage() {
	}

	/**
	 * Order type values 1 to 4; a missing orderType reads as 0, which matches none of them.
	 */
	public interface OrderTypes {
		public static final int kindOne = 1;
		public static final int kindTwo = 2;
		public static final int kindThree = 3;
		public static final int kindFour = 4;
	}

	public TypedOrderPage(JSONObject jsonObject) {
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
				// Non-object entries in items are skipped without leaving a gap in the list.
				if (null != itemJson) {
					OrderRecord item = new OrderRecord();
					item.setRecordType(itemJson.optInt("prodParValue"));
					item.setTimestamp(itemJson.optLong("createTime"));
					item.setTitle(itemJson.optString("prodName"));
					item.setQuantity(itemJson.optInt("orderType"));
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
	 * Returns the stored list itself.
	 */
	public List<OrderRecord> getItems() {
		return items;
	}

	public void setItems(List<OrderRecord> items) {
		this.items = items;
	}

}
