/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry): the game's parameters (game id, cp id, ...) given to initSdk.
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
