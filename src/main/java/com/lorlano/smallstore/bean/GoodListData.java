/*
 * Serializable product list entry. It holds image urls, two detail urls, a family of float prices
 * (market, member, base and price1 to price4), the product name and id, type, unit, ptc type and
 * id, and a share intro. Only imgsmall, product, productid and shareintro can be read. Everything
 * else has only a setter, so those values are visible only when the object is serialized.
 */
package com.lorlano.smallstore.bean;

import java.io.Serializable;

public class GoodListData implements Serializable {
    private int sumNum;
    private String imgsmall;
    private String detailUrl;
    private String detailurl2;
    private String imgurl;
    private float marketprice;
    private float memberprice;
    /**
     * All seven prices are floats, so decimal amounts are approximate.
     */
    private float price;
    private float price1;
    private float price2;
    private float price3;
    private float price4;
    private String product;
    private int productid;
    private int type;
    private String unit;
    private int ptcType;
    private int ptcId;
    /**
     * Has a getter but no setter, so it stays null unless filled by direct field access.
     */
    private String shareintro;

    public void setSumNum(int sumNum) {
        this.sumNum = sumNum;
    }

    public String getImgsmall() {
        return imgsmall;
    }

    public void setImgsmall(String imgsmall) {
        this.imgsmall = imgsmall;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setDetailurl2(String detailurl2) {
        this.detailurl2 = detailurl2;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setMarketprice(float marketprice) {
        this.marketprice = marketprice;
    }

    public void setMemberprice(float memberprice) {
        this.memberprice = memberprice;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setPrice1(float price1) {
        this.price1 = price1;
    }

    public void setPrice2(float price2) {
        this.price2 = price2;
    }

    public void setPrice3(float price3) {
        this.price3 = price3;
    }

    public void setPrice4(float price4) {
        this.price4 = price4;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public int getProductid() {
        return productid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setPtcType(int ptcType) {
        this.ptcType = ptcType;
    }

    public void setPtcId(int ptcId) {
        this.ptcId = ptcId;
    }

    public String getShareintro() {
        return shareintro;
    }
}
