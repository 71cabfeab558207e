/*
 * Fields start as empty strings, so a channel that sets only msg reports a failed login, since
 * EventManage treats an empty passport as failure.
 */
package com.dratetor.router.model;

/**
 * A channel's login answer: a passport and password (the channel's session) on success, a message
 * otherwise.
 */
public class ChannelInfo {
    private String msg = "";
    private String passport = "";
    private String password = "";

    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getPassport() { return passport; }
    public void setPassport(String passport) { this.passport = passport; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
