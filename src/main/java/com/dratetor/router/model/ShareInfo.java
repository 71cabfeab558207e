/*
 * Every text field starts as "" and shareType as Text, so an unfilled info describes an empty text
 * share. The same object is handed to each ShareListener callback along with the platform.
 */
package com.dratetor.router.model;

import com.dratetor.router.protocol.function.share.ShareType;

/**
 * What the game asks to share; the share components read it and hand it back to the listener.
 */
public class ShareInfo {
    private int code;
    private String content = "";
    private String errMsg = "";
    private String eventName = "";
    private String imagePath = "";
    private String imageUrlType = "";
    private String key = "";
    private String name = "";
    private String secret = "";
    /**
     * Defaults to Text, the first ShareType.
     */
    private ShareType shareType = ShareType.Text;
    private String title = "";
    private String url = "";
    private String wxFlag = "";
    private String ext = "";

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getImageUrlType() { return imageUrlType; }
    public void setImageUrlType(String imageUrlType) { this.imageUrlType = imageUrlType; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSecret() { return secret; }
    public void setSecret(String secret) { this.secret = secret; }
    public ShareType getShareType() { return shareType; }
    public void setShareType(ShareType shareType) { this.shareType = shareType; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getWxFlag() { return wxFlag; }
    public void setWxFlag(String wxFlag) { this.wxFlag = wxFlag; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }

    @Override
    public String toString() {
        // Lists only shareType, title, content, imagePath, url and ext. code, errMsg, eventName,
        // imageUrlType, key, name, secret and wxFlag never appear, so logging an info does not
        // print them.
        return "ShareInfo{shareType=" + shareType + ", title='" + title + "', content='" + content
                + "', imagePath='" + imagePath + "', url='" + url + "', ext='" + ext + "'}";
    }
}
