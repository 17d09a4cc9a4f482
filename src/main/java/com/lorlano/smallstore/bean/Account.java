/*
 * Mutable holder for sign-in details: username, password, platform and version strings, a code, a
 * client id and a message-notify flag. Not every field has both accessors. systemversion and code
 * can be written but not read back here, and clientid can only be read.
 */
package com.lorlano.smallstore.bean;

public class Account {
    private String username;
    private String password;
    private String platform;
    private String systemversion;
    private String version;
    private String code;
    private String clientid;
    /**
     * Stays 0 until setMsgNotify is called.
     */
    private int msgNotify;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setSystemversion(String systemversion) {
        this.systemversion = systemversion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getClientid() {
        return clientid;
    }

    public int getMsgNotify() {
        return msgNotify;
    }

    public void setMsgNotify(int msgNotify) {
        this.msgNotify = msgNotify;
    }
}
