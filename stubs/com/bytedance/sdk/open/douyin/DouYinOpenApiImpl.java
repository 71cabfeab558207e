/*
 * Stand-in for the Douyin open SDK (not served by any registry): only the members this project
 * calls. The API: share requests go to the Douyin app
 * (com.ss.android.ugc.aweme) as an intent; what the installed app supports follows from its
 * presence; its answer intent becomes a response for the caller's handler.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

final class DouYinOpenApiImpl implements DouYinOpenApi {
    static final String APP_PACKAGE = "com.ss.android.ugc.aweme";
    /** The action of the Douyin app's share entry. */
    static final String ACTION_SHARE = APP_PACKAGE + ".action.OPEN_SHARE";
    /** Where, inside the caller's package, the Douyin app sends its answer. */
    static final String CALLER_ENTRY = ".douyinapi.DouYinEntryActivity";

    private final Activity activity;
    private final String clientKey;

    DouYinOpenApiImpl(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    @Override
    public boolean share(Share.Request request) {
        if (!isAppSupportShare()) {
            return false;
        }
        Bundle bundle = new Bundle();
        request.toBundle(bundle);
        bundle.putString(Share.Request.KEY_CLIENT_KEY, clientKey);
        bundle.putString(Share.Request.KEY_CALLER_PACKAGE, activity.getPackageName());
        bundle.putString(Share.Request.KEY_CALLER_ENTRY, activity.getPackageName() + CALLER_ENTRY);
        try {
            activity.startActivity(new Intent(ACTION_SHARE).setPackage(APP_PACKAGE).putExtras(bundle));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Both checks only test whether the app is installed, while the real SDK also checks that the
     * installed version supports the feature.
     */
    @Override
    public boolean isAppSupportShare() {
        return isAppInstalled();
    }

    @Override
    public boolean isShareSupportFileProvider() {
        return isAppInstalled();
    }

    @Override
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
            handler.onErrorIntent(intent);
            return false;
        }
        final int type = extras.getInt(BaseResp.KEY_TYPE);
        BaseResp resp = type == 4 ? new Share.Response() : new BaseResp() {
            @Override
            public int getType() {
                return type;
            }
        };
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
