/*
 * Profile-load reply: BaseResult's state and error message, plus the Profile in data.
 */
package com.lorlano.smallstore.bean;

public class LoadProfileResult extends BaseResult {
    private Profile data;

    public Profile getData() {
        return data;
    }
}
