/*
 * Parses one page of a paged JSON response into ShareReward entries, with the current page and the
 * page count. It has the same shape that ItemPage uses for UserInfo.
 */
package com.garnevex.wallet.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordPage {

    private List<ShareReward> items;
    private int currentPage;
    private int pages;

    public RecordPage() {

    }

    public RecordPage(JSONObject obj) {
        // The list is created before the "items" check, so after this constructor getItems returns
        // an empty list, never null, when the array is absent.
        items = new ArrayList<ShareReward>();
        currentPage = obj.optInt("currentPage");
        pages = obj.optInt("pages");

        JSONArray array = obj.optJSONArray("items");
        if (array == null)
            return;
        int length = array.length();
        for (int index = 0; index < length; index++) {
            // Non-object entries return null and are dropped, so the list can be shorter than the
            // JSON array.
            JSONObject object = array.optJSONObject(index);
            if (object != null) {
                ShareReward item = new ShareReward(object);
                items.add(item);
            }
        }
    }

    public List<ShareReward> getItems() {
        return items;
    }

    public void setItems(List<ShareReward> items) {
        this.items = items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
