package com.lorlano.smallstore.bean;

/**
 * EventBus event carrying a server reply back to the object that asked for it.
 */
public class NetResult {

    public Object obj;
    public String apiString;
    public String resultString;

    public NetResult(Object obj, String apiString, String resultString) {
        this.obj = obj;
        this.apiString = apiString;
        this.resultString = resultString;
    }
}
