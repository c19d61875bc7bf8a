/*
 * Copies eleven fields out of a JSONObject in the constructor and exposes them through getters
 * only; there are no setters, so an instance never changes after it is built. optInt converts
 * numbers sent as numeric strings, and a value that cannot be converted reads 0.
 */
package com.garnevex.wallet.model;

import org.json.JSONObject;

/**
 * A user's profile, as the server sends it in "user" (and in the invite list items).
 * Missing numbers read 0 and missing strings read empty.
 */
public class UserInfo extends BaseModel {

    private int userId;
    private int customerId;
    private String token;
    private String login;
    private String nickname;
    private String avatar;
    /** The user's cellphone number. */
    private String customer;
    private String area;
    private String carrier;
    private String inviteCode;
    private int coin;

    /**
     * The keys are case-sensitive and must match the server's names exactly, such as "inviteCode"
     * and "customerId".
     */
    public UserInfo(JSONObject obj) {
        userId = obj.optInt("userId");
        customerId = obj.optInt("customerId");
        token = obj.optString("token");
        login = obj.optString("login");
        nickname = obj.optString("nickname");
        avatar = obj.optString("avatar");
        customer = obj.optString("customer");
        area = obj.optString("area");
        carrier = obj.optString("carrier");
        inviteCode = obj.optString("inviteCode");
        coin = obj.optInt("coin");
    }

    public int getUserId() {
        return userId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public String getToken() {
        return token;
    }

    public String getLogin() {
        return login;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCustomer() {
        return customer;
    }

    public String getArea() {
        return area;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getCoin() {
        return coin;
    }
}
