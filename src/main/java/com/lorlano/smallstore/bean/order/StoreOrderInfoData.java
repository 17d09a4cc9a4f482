/*
 * Mutable flat record of one order's display data: buyid, name, telephone, address, orderTime and
 * product as strings, with goodsprice, freight and price as floats. Setters store values as given
 * and getters return them unchanged, so nothing is validated or formatted here.
 */
package com.lorlano.smallstore.bean.order;

public class StoreOrderInfoData {
    private String buyid;
    private String name;
    private String telephone;
    private String address;
    private String orderTime;
    private String product;
    /**
     * goodsprice, freight and price are independent: setGoodsprice(10f) and setFreight(2f) leave
     * price at 0.0f until setPrice is called, since no setter recomputes another field.
     */
    private float goodsprice;
    private float freight;
    private float price;

    public String getBuyid() {
        return buyid;
    }

    public void setBuyid(String buyid) {
        this.buyid = buyid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public float getGoodsprice() {
        return goodsprice;
    }

    public void setGoodsprice(float goodsprice) {
        this.goodsprice = goodsprice;
    }

    public float getFreight() {
        return freight;
    }

    public void setFreight(float freight) {
        this.freight = freight;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
