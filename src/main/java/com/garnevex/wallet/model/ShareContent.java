/*
 * Holds share text, an image, a url and a customer id, and builds the url with the customer id
 * appended as a query parameter.
 */
package com.garnevex.wallet.model;

public class ShareContent {

    private String title;
    private String content;
    private String img;
    private String url;
    private int customerId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * Uses "&" if url already contains "?", and "?" otherwise. With customerId 5, "/s?id=7"
     * becomes "/s?id=7&customerId=5" and "/s" becomes "/s?customerId=5". A null url throws
     * NullPointerException, and an unset customerId appends 0.
     */
    public String getUrlWithCustomerId() {
        String s = "?";
        if (url.contains("?")) {
            s = "&";
        }
        return url + s + "customerId=" + customerId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }
}
