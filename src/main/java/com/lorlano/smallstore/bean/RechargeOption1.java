package com.lorlano.smallstore.bean;

public class RechargeOption1 {
    private RechargeOption data;

    public RechargeOption getData() {
        return data;
    }
}
