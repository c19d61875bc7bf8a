/*
 * Parses one page of earning activities from JSON, keeping the two paging counters and building an
 * EarnFlowItemModel for every object in "items". Missing counters read 0, and non-object entries
 * are skipped.
 */
package com.garnevex.wallet.model.response;

import com.garnevex.wallet.model.db.EarnFlowItemModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of earning activities ("data" of activity/index): the paging counters and the items.
 * The item list is mutable, so callers may drop entries from it.
 */
public class EarnFlowPage {

    private int currentPage;
    private int pages;
    /**
     * Initialised with the object, before the constructor body runs, so even the early return for
     * a missing array leaves getItems returning an empty, non-null list.
     */
    private List<EarnFlowItemModel> items = new ArrayList<EarnFlowItemModel>();

    public EarnFlowPage(JSONObject obj) {
        currentPage = obj.optInt("currentPage");
        pages = obj.optInt("pages");

        JSONArray array = obj.optJSONArray("items");
        if (array == null)
            return;
        for (int index = 0; index < array.length(); index++) {
            JSONObject object = array.optJSONObject(index);
            if (object != null) {
                items.add(new EarnFlowItemModel(object));
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPages() {
        return pages;
    }

    public List<EarnFlowItemModel> getItems() {
        return items;
    }
}
