/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry).
 * Skeleton until issue 10 lands.
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

public class UCGameSdk {
    public static UCGameSdk defaultSdk() {
        throw new UnsupportedOperationException("UC SDK stand-in: issue 10");
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) { throw new UnsupportedOperationException(); }
    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) { throw new UnsupportedOperationException(); }
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException { throw new UnsupportedOperationException(); }
    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException { throw new UnsupportedOperationException(); }
    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException { throw new UnsupportedOperationException(); }
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException { throw new UnsupportedOperationException(); }
    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException { throw new UnsupportedOperationException(); }
    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException { throw new UnsupportedOperationException(); }
}
