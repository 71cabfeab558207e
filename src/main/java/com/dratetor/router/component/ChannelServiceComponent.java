/*
 * ComponentEventHelper finds the pooled subclass of this base and maps the game's login, logout,
 * pay, exit, createRole, enterGame and levelChange events onto its abstract methods.
 */
package com.dratetor.router.component;

import com.dratetor.router.internal.EventManage;
import com.dratetor.router.model.AccountInfo;
import com.dratetor.router.model.RoleInfo;
import com.dratetor.router.model.ZhifuInfo;
import com.dratetor.router.utils.Params;

/**
 * A login and payment channel. The game's framework events reach these methods; the channel
 * answers through EventManage.
 */
public abstract class ChannelServiceComponent extends ExtendServiceComponent {

    /** Called by the application before any activity starts. */
    public void initApplication(Params params) {
    }

    public abstract void login();

    public abstract void logout();

    public abstract void zhifu(ZhifuInfo info);

    public abstract void exitGame();

    public abstract void createRole(Params params);

    public abstract void enterGame(Params params);

    public abstract void levelChange(Params params);

    /**
     * Returns the role that ComponentEventHelper stored in EventManage just before the latest
     * createRole, enterGame or levelChange call.
     */
    public RoleInfo roleInfo() {
        return EventManage.getInstance().getRoleInfo();
    }

    /**
     * Read from EventManage on each call; nothing is cached here.
     */
    public AccountInfo getAccountInfo() {
        return EventManage.getInstance().getAccountInfo();
    }
}
