/*
 * Login reply that adds a token string and the signed-in Profile to BaseResult's state and error
 * message.
 */
package com.lorlano.smallstore.bean;

public class LoginResultInfos extends BaseResult {
    private String token;
    private Profile data;

    public String getToken() {
        return token;
    }

    public Profile getData() {
        return data;
    }
}
