/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry).
 * Skeleton until issue 10 lands.
 */
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    public int cpId;
    public int gameId;
    public int serverId;
    public UCOrientation orientation;
    public boolean enablePayHistory;
    public boolean enableUserChange;
}
