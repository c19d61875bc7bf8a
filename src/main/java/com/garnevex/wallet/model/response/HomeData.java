/*
 * Reads the home screen reply once in the constructor and serves it through getters. The icon
 * array is copied into a String array sized to the JSON array. Banners and recommends are filled
 * by one shared helper that builds a PromoItem per object entry.
 */
package com.garnevex.wallet.model.response;

import com.garnevex.wallet.model.BaseModel;
import com.garnevex.wallet.model.PromoItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's data ("data" of default/index): coin counts, the icon paths (appended to
 * AppConfig.WEB_HOST), the splash image name, the gift-bag flag, banners and recommended items.
 * Missing numbers read 0, missing strings empty and missing arrays as empty.
 */
public class HomeData extends BaseModel {

    /**
     * Boxed, but filled from optInt, so after construction these are never null.
     */
    private Integer coinCount;
    private Integer coin;
    private String[] iconList;
    private String screen;
    private boolean hasGiftBag;
    private List<PromoItem> banners = new ArrayList<>();
    private List<PromoItem> recommends = new ArrayList<>();

    public HomeData(JSONObject obj) {
        coinCount = obj.optInt("coinCount");
        coin = obj.optInt("coin");
        screen = obj.optString("screen");
        hasGiftBag = obj.optBoolean("hasGiftBag");

        JSONArray icons = obj.optJSONArray("iconList");
        // A missing "iconList" gives count 0 and a zero-length array rather than null. For
        // example, no key gives getIconList().length == 0, while ["a","b"] gives two strings.
        int count = icons == null ? 0 : icons.length();
        iconList = new String[count];
        for (int i = 0; i < count; i++) {
            // optString turns a non-string entry into its string form, so a number 5 in the list
            // becomes "5".
            iconList[i] = icons.optString(i);
        }
        readItems(obj.optJSONArray("banners"), banners);
        readItems(obj.optJSONArray("recommends"), recommends);
    }

    /**
     * Appends to the list it is given, skipping non-object entries. A missing array leaves that
     * list as it was, empty.
     */
    private static void readItems(JSONArray array, List<PromoItem> items) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new PromoItem(item));
            }
        }
    }

    public Integer getCoinCount() {
        return coinCount;
    }

    public Integer getCoin() {
        return coin;
    }

    public String[] getIconList() {
        return iconList;
    }

    public String getScreen() {
        return screen;
    }

    public boolean isHasGiftBag() {
        return hasGiftBag;
    }

    public List<PromoItem> getBanners() {
        return banners;
    }

    public List<PromoItem> getRecommends() {
        return recommends;
    }
}
