/*
 * Carries a mobile string and a type string; both can be set, but this class exposes no getters.
 */
package com.lorlano.smallstore.bean;

public class ValidateInfo {
    private String mobile;
    private String type;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setType(String type) {
        this.type = type;
    }
}
