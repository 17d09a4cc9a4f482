/*
 * Common reply fields: an int state code and an error message, inherited by the login and profile
 * replies.
 */
package com.lorlano.smallstore.bean;

public class BaseResult {
    private int state;
    private String errormsg;

    public int getState() {
        return state;
    }

    public String getErrormsg() {
        return errormsg;
    }
}
