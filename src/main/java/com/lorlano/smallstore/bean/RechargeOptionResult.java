/*
 * Reply wrapper holding a single RechargeOption in data.
 */
package com.lorlano.smallstore.bean;

public class RechargeOptionResult {
    private RechargeOption data;

    public RechargeOption getData() {
        return data;
    }
}
