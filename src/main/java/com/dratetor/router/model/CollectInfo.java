/*
 * Fields start as empty strings, so a report carries "" for any field left unset; components build
 * one and pass it to CollectionProtocol.networkError.
 */
package com.dratetor.router.model;

/** An error report for the collection component. */
public class CollectInfo {
    private String askType = "";
    private String errorCode = "";
    private String errorInfo = "";
    private String url = "";

    public String getAskType() { return askType; }
    public void setAskType(String askType) { this.askType = askType; }
    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
