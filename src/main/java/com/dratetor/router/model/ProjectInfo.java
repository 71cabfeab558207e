/*
 * Filled by fastjson through these setters from the settings' projectInfo section; absent keys
 * leave appTitle "", enterType 0 and yc false.
 */
package com.dratetor.router.model;

/** The project's information from the settings file. */
public class ProjectInfo {
    private String appTitle = "";
    private int enterType;
    private boolean yc;

    public String getAppTitle() { return appTitle; }
    public void setAppTitle(String appTitle) { this.appTitle = appTitle; }
    public int getEnterType() { return enterType; }
    public void setEnterType(int enterType) { this.enterType = enterType; }
    public boolean isYc() { return yc; }
    public void setYc(boolean yc) { this.yc = yc; }
}
