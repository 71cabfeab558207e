/*
 * Reads each value from the Params it wraps at call time, so later changes to that map show
 * through.
 */
package com.dratetor.router.model;

import com.dratetor.router.utils.Params;

/** The game's role, from the last role report (createRole, enterGame, levelChange). */
public class RoleInfo {
    private final Params params;

    public RoleInfo(Params params) {
        this.params = params;
    }

    private String number(String key) {
        String value = params.getString(key);
        // Missing or empty numeric values read as "0", so a role without roleLevel reports level
        // "0" while its name reports "".
        return value.isEmpty() ? "0" : value;
    }

    public String getId() { return params.getString("roleId"); }
    public String getName() { return params.getString("roleName"); }
    public String getLevel() { return number("roleLevel"); }
    public String getServerId() { return params.getString("serverId"); }
    public String getServerName() { return params.getString("serverName"); }
    public String getCreateTime() { return number("createTime"); }
}
