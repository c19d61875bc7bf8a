/*
 * Purchasable flow package built from JSON through its own setters, so the raw price passes
 * through setPrice's division and rounding.
 */
package com.garnevex.wallet.model;

import org.json.JSONObject;

import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.util.MathUtils;

public class FlowPackage extends BaseModel {

    private int id;            //商品id
    private boolean recommend; //是否推荐
    private int flow;          //流量
    private double price;      //价格

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Stores the given value divided by AppConfig.FEN_PER_YUAN and passed through
     * MathUtils.roundTwoDecimals. Passing an already stored price back in divides it again.
     */
    public void setPrice(double price) {
        this.price = MathUtils.roundTwoDecimals(price / AppConfig.FEN_PER_YUAN);
    }

    /**
     * optDouble returns NaN for a missing price, and that NaN is what setPrice receives.
     */
    public FlowPackage(JSONObject jsonObject){
        // id and flow default to 0 when their keys are absent.
        Integer id = jsonObject.optInt("id");
        Integer flow = jsonObject.optInt("flow");
        Double price = jsonObject.optDouble("price");
        // Only a recommend value of exactly 1 counts as true; 0, 2 or a missing key all give
        // false.
        Boolean recommend = jsonObject.optInt("recommend") == 1;
        setId(id);
        setFlow(flow);
        setPrice(price);
        setRecommend(recommend);
    }
}
