/*
 * Reads a product list reply in one pass. Every object in "products" becomes a Product, each key
 * of "customerShareChannel" maps to a list of ProductBinding, and each key of "shareDonateProd" is
 * parsed as an integer and mapped to an Article. msg and status are read last with org.json's
 * defaults, "" and 0. Callers must null-check the two maps but never the product list.
 */
package com.garnevex.wallet.model.response;

import com.garnevex.wallet.model.Article;
import com.garnevex.wallet.model.BaseModel;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.model.ProductBinding;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A product list reply: the products, the share channels bound to the customer's products, the
 * share coupons by scId, a message for an empty list, and the status. The maps stay null when the
 * reply has no such key.
 */
public class ShareResponse extends BaseModel {

    private List<Product> products = new ArrayList<Product>();
    private Map<String, List<ProductBinding>> customerShareChannel;
    private Map<Integer, Article> shareDonateProd;
    private String msg;
    private Integer status;

    public ShareResponse(JSONObject data) {
        JSONArray items = data.optJSONArray("products");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    products.add(new Product(item));
                }
            }
        }
        JSONObject channels = data.optJSONObject("customerShareChannel");
        if (channels != null) {
            // Every key gets an entry, even one whose value is not an array or holds no objects;
            // e.g. {"7":"x"} maps "7" to an empty list.
            customerShareChannel = new HashMap<String, List<ProductBinding>>();
            Iterator<String> keys = channels.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                List<ProductBinding> bindings = new ArrayList<ProductBinding>();
                JSONArray array = channels.optJSONArray(key);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject binding = array.optJSONObject(i);
                        if (binding != null) {
                            bindings.add(new ProductBinding(binding));
                        }
                    }
                }
                customerShareChannel.put(key, bindings);
            }
        }
        JSONObject donates = data.optJSONObject("shareDonateProd");
        if (donates != null) {
            shareDonateProd = new HashMap<Integer, Article>();
            Iterator<String> keys = donates.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key whose value is not an object is left out of this map entirely, unlike the
                // channel map above.
                JSONObject article = donates.optJSONObject(key);
                if (article != null) {
                    // A key that is not a decimal integer makes Integer.valueOf throw
                    // NumberFormatException out of the constructor; e.g. "12" becomes 12, but "a1"
                    // fails.
                    shareDonateProd.put(Integer.valueOf(key), new Article(article));
                }
            }
        }
        msg = data.optString("msg");
        status = data.optInt("status");
    }

    public List<Product> getProducts() {
        return products;
    }

    public Map<String, List<ProductBinding>> getCustomerShareChannel() {
        return customerShareChannel;
    }

    public Map<Integer, Article> getShareDonateProd() {
        return shareDonateProd;
    }

    public String getMsg() {
        return msg;
    }

    public Integer getStatus() {
        return status;
    }
}
