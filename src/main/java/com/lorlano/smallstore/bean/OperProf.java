/*
 * Groups the sign-in Account, the Profile and the token in one mutable object, so all three can be
 * stored or passed together. Each starts null until its setter runs.
 */
package com.lorlano.smallstore.bean;

public class OperProf {
    private Account account;
    private Profile profile;
    private String token;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
