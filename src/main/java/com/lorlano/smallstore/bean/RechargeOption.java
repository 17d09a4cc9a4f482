/*
 * Serializable recharge tier: an id, a member level, a title, a cash amount and four float rates,
 * all read through getters only.
 */
package com.lorlano.smallstore.bean;

import java.io.Serializable;

public class RechargeOption implements Serializable {
    private int id;
    private int memlv;
    private String title;
    /**
     * Amount and rates are floats, so decimal values are approximate.
     */
    private float cash;
    private float xizaorate;
    private float beautyrate;
    private float productrate;
    private float medicalrate;

    public int getId() {
        return id;
    }

    public int getMemlv() {
        return memlv;
    }

    public String getTitle() {
        return title;
    }

    public float getCash() {
        return cash;
    }

    public float getXizaorate() {
        return xizaorate;
    }

    public float getBeautyrate() {
        return beautyrate;
    }

    public float getProductrate() {
        return productrate;
    }

    public float getMedicalrate() {
        return medicalrate;
    }
}
