/*
 * Stand-in for the UC game SDK's entry point (a sign-in and billing service, not served by any
 * registry). It records the parameters of every call and delivers its events to the registered
 * receivers' @Subscribe(event = N) methods (private ones too), right away on the caller's thread:
 * 1/2 init succeeded/failed, 4/5 login succeeded/failed, 7 order created, 8 payment left unpaid,
 * 13/14 logout succeeded/failed, 15 exit confirmed, 23 account switch requested.
 * Nobody is signed in and no order is paid unless a test's own call says so (signIn, payOrder).
 */
package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new ArrayList<>();
    /** The parameters of each call by the call's name (initSdk, login, logout, pay, exit, submitRoleData). */
    public final Map<String, SDKParams> recorded = new HashMap<>();
    private boolean initialized;
    private String sid;
    private String paidOrderId;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    /** A test's call: a fresh SDK, not initialised, nobody signed in, nothing paid or recorded. */
    public synchronized void reset() {
        receivers.clear();
        recorded.clear();
        initialized = false;
        sid = null;
        paidOrderId = null;
    }

    /** A test's call: the user signs in on the SDK's login page with this session id (null: nobody). */
    public synchronized void signIn(String sid) {
        this.sid = sid;
    }

    /** A test's call: the user pays the next order, which gets this order id (null: unpaid). */
    public synchronized void payOrder(String orderId) {
        this.paidOrderId = orderId;
    }

    /** A test's call: the user asks the SDK's menu to switch the account. */
    public void requestAccountSwitch() {
        deliver(23, sid);
    }

    public synchronized void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("initSdk needs an activity");
        }
        record("initSdk", params);
        Object game = params == null ? null : params.get("gameParams");
        if (!(game instanceof ParamInfo) || ((ParamInfo) game).gameId <= 0) {
            deliver(2, "gameParams without a gameId");
            return;
        }
        initialized = true;
        deliver(1);
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity, "login", params);
        if (sid == null) {
            deliver(5, "not signed in");
        } else {
            deliver(4, sid);
        }
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity, "logout", params);
        if (sid == null) {
            deliver(14);
        } else {
            sid = null;
            deliver(13);
        }
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity, "pay", params);
        String orderId = paidOrderId;
        paidOrderId = null;
        if (orderId == null) {
            deliver(8, (Object) null);
        } else {
            deliver(7, new OrderInfo(orderId));
        }
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity, "exit", params);
        deliver(15, "exit");
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity, "submitRoleData", params);
    }

    private void check(Activity activity, String call, SDKParams params) throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException(call + " needs an activity");
        }
        if (!initialized) {
            throw new AliNotInitException(call + " before initSdk");
        }
        record(call, params);
    }

    private synchronized void record(String call, SDKParams params) {
        recorded.put(call, params == null ? new SDKParams() : params);
    }

    /** Calls every registered receiver's methods subscribed to the event, with as many arguments as they take. */
    private void deliver(int event, Object... args) {
        List<SDKEventReceiver> targets;
        synchronized (this) {
            targets = new ArrayList<>(receivers);
        }
        for (SDKEventReceiver receiver : targets) {
            for (Class<?> type = receiver.getClass(); type != SDKEventReceiver.class && type != null; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    Object[] passed = new Object[method.getParameterCount()];
                    System.arraycopy(args, 0, passed, 0, Math.min(args.length, passed.length));
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, passed);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("event " + event + " to " + method, e);
                    }
                }
            }
        }
    }
}
