/*
 * Turns one page of a card-list response into CardProducts plus paging numbers. Each non-null
 * object in the items array becomes a CardProduct that receives the page's resDomain as its image
 * prefix and the page's orderTimeout as its sort index. A missing items array leaves the list
 * empty.
 */
package com.garnevex.wallet.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardProductPage extends BaseModel {

    private Integer currentPage;
    private Integer pages;
    private String resDomain;
    private List<CardProduct> cards;

    /**
     * Unboxes currentPage, so on an instance from the no-arg constructor it throws
     * NullPointerException until setCurrentPage runs; getPages behaves the same way.
     */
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

    public List<CardProduct> getCards() {
        return cards;
    }

    public void setCards(List<CardProduct> cards) {
        this.cards = cards;
    }

    public CardProductPage() {
    }

    public CardProductPage(JSONObject jsonObject) {
        cards = new ArrayList<CardProduct>();
        currentPage = jsonObject.optInt("currentPage");
        pages = jsonObject.optInt("pages");
        resDomain = jsonObject.optString("resDomain");

        int orderTimeout = jsonObject.optInt("orderTimeout");
        JSONArray array = jsonObject.optJSONArray("items");
        if (null != array) {
            int jsonArrSize = array.length();
            for (int i = 0; i < jsonArrSize; i++) {
                JSONObject prodJson = array.optJSONObject(i);
                if (null != prodJson) {
                    CardProduct prod = new CardProduct(prodJson);
                    prod.setSortIndex(orderTimeout);
                    prod.setImagePrefix(resDomain);
                    cards.add(prod);
                }
            }
        }
    }
}
