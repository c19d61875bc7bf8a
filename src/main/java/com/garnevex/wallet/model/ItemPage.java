/*
 * Parses one page of a paged JSON response into a list of UserInfo, plus the current page number
 * and the page count.
 */
package com.garnevex.wallet.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPage {

    private List<UserInfo> items;
    private int currentPage;
    private int pages;

    /**
     * Leaves items null and both counters at 0 until the setters are called.
     */
    public ItemPage() {

    }

    public ItemPage(JSONObject obj) {
        // The list is created before the array check, so after this constructor getItems is never
        // null. It is only empty when "items" is missing or is not an array.
        items = new ArrayList<UserInfo>();
        currentPage = obj.optInt("currentPage");
        pages = obj.optInt("pages");

        JSONArray array = obj.optJSONArray("items");
        if (array == null)
            return;
        int length = array.length();
        for (int index = 0; index < length; index++) {
            // An entry that is not a JSON object gives null here and is skipped, so [{...}, 5,
            // {...}] yields two items.
            JSONObject object = array.optJSONObject(index);
            if (object != null) {
                UserInfo item = new UserInfo(object);
                items.add(item);
            }
        }
    }

    public List<UserInfo> getItems() {
        return items;
    }

    public void setItems(List<UserInfo> items) {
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
