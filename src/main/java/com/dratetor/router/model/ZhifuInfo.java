/*
 * Each getter reads the wrapped Params at call time and gives "" for a missing key. Unlike
 * RoleInfo, no value is replaced by "0", so an absent roleLevel stays "".
 */
package com.dratetor.router.model;

import com.dratetor.router.utils.Params;

/** A payment the game asks for, read from the pay event's parameters of the same names. */
public class ZhifuInfo {
    /**
     * Holds the caller's map itself, not a copy.
     */
    private final Params params;

    public ZhifuInfo(Params params) {
        this.params = params;
    }

    public String getExt() { return params.getString("ext"); }
    public String getServerId() { return params.getString("serverId"); }
    public String getRoleId() { return params.getString("roleId"); }
    public String getRoleName() { return params.getString("roleName"); }
    public String getRoleLevel() { return params.getString("roleLevel"); }
    public String getGameCallbackUrl() { return params.getString("gameCallbackUrl"); }
    public String getGameCash() { return params.getString("gameCash"); }
    public String getGameOrderNo() { return params.getString("gameOrderNo"); }
}
