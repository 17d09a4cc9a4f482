/*
 * Extends BaseResult with one ValidateResult data field, returned by getData and null when absent.
 */
package com.lorlano.smallstore.bean;

public class ValidateResultInfo extends BaseResult {
    private ValidateResult data;

    public ValidateResult getData() {
        return data;
    }
}
