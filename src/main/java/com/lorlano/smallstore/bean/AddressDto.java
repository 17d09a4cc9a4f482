/*
 * Serializable delivery-address record keyed by buyid, holding the recipient name, telephone and
 * address text. Being Serializable lets it travel in an Intent or Bundle.
 */
package com.lorlano.smallstore.bean;

import java.io.Serializable;

public class AddressDto implements Serializable {
    private String buyid;
    private String name;
    private String telephone;
    private String address;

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
}
