/*
 * Every accessor reads shared state on each call: ProxyPool for the activity and context,
 * SdkSettings for project info, and ToolHelper for the game proxy. Nothing is cached per
 * component, so subclasses always see what those holders have now.
 */
package com.dratetor.router.component;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dratetor.router.helper.GameProxyTool;
import com.dratetor.router.helper.ToolHelper;
import com.dratetor.router.internal.SdkSettings;
import com.dratetor.router.model.ProjectInfo;
import com.dratetor.router.pool.ProxyPool;
import com.dratetor.router.utils.Params;

/**
 * Base of every component: the app's context, the game's activity, the tools, and the lifecycle
 * that PublishMainActivity hands on. Every hook does nothing unless a component overrides it.
 */
public class ExtendServiceComponent {

    public Activity getActivity() {
        return ProxyPool.getInstance().getActivity();
    }

    public Context getContext() {
        return ProxyPool.getInstance().context;
    }

    /**
     * The application context of an Android context is the Application, so the cast holds.
     */
    public Application getApplication() {
        return (Application) getContext().getApplicationContext();
    }

    public GameProxyTool gameProxyTool() {
        return ToolHelper.gameProxyTool();
    }

    public ProjectInfo projectInfo() {
        return SdkSettings.INSTANCE.getProjectInfo();
    }

    /**
     * For the init event, ComponentEventHelper passes this component's settings with the game's
     * init params put over them.
     */
    public void init(Params params) {
    }

    public void onCreate(Activity activity, Params params) {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onDestroy() {
    }
}
