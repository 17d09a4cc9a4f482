/*
 * Serializable bundle of what a share needs: title, body text, picture url, web url, a separate
 * WeChat url, QR image, mini-program original id and app id, an introduction and the user id.
 * Every field has a setter, but appId and userId have no getter, so they can be written but not
 * read back through this class. Being Serializable lets a filled instance travel in an Intent.
 */
package com.lorlano.smallstore.bean;

import java.io.Serializable;

public class ShareContentBean implements Serializable {
    private String shareTitle;
    private String shareContent;
    private String sharePicUrl;
    private String shareUrl;
    private String shareWechatUrl;
    private String shareQr;
    private String originalId;
    private String appId;
    private String introduction;
    /**
     * Held as a long, the same type as Profile's uid, so that uid can be passed in without
     * narrowing.
     */
    private long userId;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getSharePicUrl() {
        return sharePicUrl;
    }

    public void setSharePicUrl(String sharePicUrl) {
        this.sharePicUrl = sharePicUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareWechatUrl() {
        return shareWechatUrl;
    }

    public void setShareWechatUrl(String shareWechatUrl) {
        this.shareWechatUrl = shareWechatUrl;
    }

    public String getShareQr() {
        return shareQr;
    }

    public void setShareQr(String shareQr) {
        this.shareQr = shareQr;
    }

    public String getOriginalId() {
        return originalId;
    }

    public void setOriginalId(String originalId) {
        this.originalId = originalId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
