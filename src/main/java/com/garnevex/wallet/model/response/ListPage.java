/*
 * Turns one page of the order history reply into its paging counters and a list with one
 * OrderRecord per object in "items". The list is typed as BaseModel, so an entry has to be cast
 * back to OrderRecord to reach the order fields.
 */
package com.garnevex.wallet.model.response;

import java.util.ArrayList;
import java.util.List;

import com.garnevex.wallet.model.BaseModel;
import com.garnevex.wallet.model.OrderRecord;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the order history (model.OrderRecord items), plus the paging counters.
 */
public class ListPage extends BaseModel {

    private Integer currentPage;
    private Integer pages;
    private List<BaseModel> items;

    /**
     * items is always a non-null list, empty when "items" is missing; non-object entries are skipped.
     */
    public ListPage(JSONObject obj) {
        // Created first, so the early return for a missing array still leaves an empty list.
        items = new ArrayList<BaseModel>();
        currentPage = obj.optInt("currentPage");
        // Missing counters read 0 through optInt, so neither boxed getter returns null here.
        pages = obj.optInt("pages");

        JSONArray array = obj.optJSONArray("items");
        if (array == null)
            return;
        int length = array.length();
        for (int index = 0; index < length; index++) {
            JSONObject object = array.optJSONObject(index);
            if (object != null) {
                items.add(new OrderRecord(object));
            }
        }
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getPages() {
        return pages;
    }

    public List<BaseModel> getItems() {
        return items;
    }
}
