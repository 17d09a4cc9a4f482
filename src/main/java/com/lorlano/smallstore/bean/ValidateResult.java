/*
 * Holds a single token string; with no setter, only reflection can set it.
 */
package com.lorlano.smallstore.bean;

public class ValidateResult {
    private String token;

    public String getToken() {
        return token;
    }
}
