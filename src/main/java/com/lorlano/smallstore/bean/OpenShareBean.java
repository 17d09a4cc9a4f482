package com.lorlano.smallstore.bean;

import java.io.Serializable;

/**
 * The openShare object of the replies (mini-program share target).
 */
public class OpenShareBean implements Serializable {
    private String appid;
    private String originalid;
    private String path;

    public String getAppid() {
        return appid;
    }

    public String getOriginalid() {
        return originalid;
    }

    public String getPath() {
        return path;
    }
}
