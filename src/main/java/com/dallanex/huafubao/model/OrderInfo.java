/*
 * Holds nine string fields of an order and one public flag. loadFrom fills the strings in bulk
 * from a map, and each getter turns a null field into an empty string. Fields start empty, but
 * loadFrom can leave nulls that the getters then hide.
 */
package com.dallanex.huafubao.model;

import java.util.Map;

public final class OrderInfo {
    private String merId = "";
    private String goodsId = "";
    private String orderId = "";
    private String merDate = "";
    private String amount = "";
    private String merPriv = "";
    private String expand = "";
    private String mobileId = "";
    private String goodsInf = "";
    /**
     * Public and mutable; no method in this class reads or writes it.
     */
    public boolean enabled = true;

    public final String getMerId() {
        return merId == null ? "" : merId;
    }

    /**
     * Every field is replaced even when its key is absent, so an absent key leaves null in place
     * of the initial empty string. A non-String value fails its cast with ClassCastException.
     */
    public final void loadFrom(Map datas) {
        merId    = (String)datas.get("merId");
        goodsId  = (String)datas.get("goodsId");
        orderId  = (String)datas.get("orderId");
        merDate  = (String)datas.get("merDate");
        amount   = (String)datas.get("amount");
        merPriv  = (String)datas.get("merPriv");
        expand   = (String)datas.get("expand");
        mobileId = (String)datas.get("mobileId");
        goodsInf = (String)datas.get("goodsInf");
    }

    public final String getGoodsId() {
        return goodsId == null ? "" : goodsId;
    }

    public final String getOrderId() {
        return orderId == null ? "" : orderId;
    }

    public final String getMerDate() {
        return merDate == null ? "" : merDate;
    }

    public final String getAmount() {
        return amount == null ? "" : amount;
    }

    public final String getMerPriv() {
        return merPriv == null ? "" : merPriv;
    }

    public final String getExpand() {
        return expand == null ? "" : expand;
    }

    public final String getMobileId() {
        return mobileId == null ? "" : mobileId;
    }

    public final String getGoodsInf() {
        return goodsInf == null ? "" : goodsInf;
    }
}
