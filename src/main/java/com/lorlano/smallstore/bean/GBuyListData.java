/*
 * Serializable record for one group-buy listing. It holds ids for the group buy and the product, a
 * title, current and original prices, a number, a joined count, time strings, and share and image
 * fields. Only gpid, price, originalprice, number and joined can be read back here. Values passed
 * to the other setters are reachable only through serialization or reflection.
 */
package com.lorlano.smallstore.bean;

import java.io.Serializable;

public class GBuyListData implements Serializable {
    private int gpid;
    private int productid;
    private String title;
    /**
     * Prices are floats, so a value such as 0.1 is stored approximately and sums can drift in the
     * last digits.
     */
    private float price;
    private float originalprice;
    private int number;
    /**
     * Both times are plain strings; nothing here parses or compares them.
     */
    private String currenttime;
    private String endtime;
    private int joined;
    private String shareIntro;
    private String showimg;
    private String detailurl;
    private String imgindex;

    public int getGpid() {
        return gpid;
    }

    public void setGpid(int gpid) {
        this.gpid = gpid;
    }

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(float originalprice) {
        this.originalprice = originalprice;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setCurrenttime(String currenttime) {
        this.currenttime = currenttime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public void setShareIntro(String shareIntro) {
        this.shareIntro = shareIntro;
    }

    public void setShowimg(String showimg) {
        this.showimg = showimg;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }

    public void setImgindex(String imgindex) {
        this.imgindex = imgindex;
    }
}
