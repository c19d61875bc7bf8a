/*
 * Turns one page of the coin journal reply into its paging counters and a typed list with one
 * JournalRecord per object in "items". The counters come from optInt, so missing ones read 0 and
 * the boxed getters never return null.
 */
package com.garnevex.wallet.model.response;

import java.util.ArrayList;
import java.util.List;

import com.garnevex.wallet.model.BaseModel;
import com.garnevex.wallet.model.JournalRecord;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the coin journal (JournalRecord items), plus the paging counters.
 */
public class RecordPage extends BaseModel {

    private Integer currentPage;
    private Integer pages;
    private List<JournalRecord> items;

    /**
     * items is always a non-null list, empty when "items" is missing; non-object entries are skipped.
     */
    public RecordPage(JSONObject obj) {
        // Allocated before any parsing, so the early return on a missing array still yields an
        // empty, non-null list.
        items = new ArrayList<JournalRecord>();
        currentPage = obj.optInt("currentPage");
        pages = obj.optInt("pages");

        JSONArray array = obj.optJSONArray("items");
        if (array == null)
            return;
        int length = array.length();
        for (int index = 0; index < length; index++) {
            JSONObject object = array.optJSONObject(index);
            if (object != null) {
                items.add(new JournalRecord(object));
            }
        }
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getPages() {
        return pages;
    }

    public List<JournalRecord> getItems() {
        return items;
    }
}
