/*
 * Stand-in for the QQ open SDK's Tencent (com.tencent.tauth, served by no registry): it hands a share
 * to the QQ app by starting its activity for a result with the share bundle (10103 for QQ, 10104
 * for Qzone; local images go as content URIs of the given provider authority, readable by QQ), and
 * turns the result intent QQ sends back into onComplete / onError / onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;
    private final Context context;
    private final String authority;

    private Tencent(String appId, Context context, String authority) {
        this.appId = appId;
        this.context = context.getApplicationContext();
        this.authority = authority;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context, null);
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, context, authority);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_fri", params, REQUEST_QQ_SHARE, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "to_qzone", params, REQUEST_QZONE_SHARE, listener);
    }

    private void share(Activity activity, String target, Bundle params, int requestCode, IUiListener listener) {
        Bundle extras = new Bundle(params);
        extras.putString("appid", appId);
        extras.putString("app_package", activity.getPackageName());
        String local = extras.getString("imageLocalUrl");
        if (local != null) {
            extras.putString("imageLocalUrl", readable(activity, local));
        }
        ArrayList<String> images = extras.getStringArrayList("imageUrl");
        if (images != null) {
            ArrayList<String> list = new ArrayList<>();
            for (String image : images) {
                list.add(readable(activity, image));
            }
            extras.putStringArrayList("imageUrl", list);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/" + target))
                .setPackage(QQ_PACKAGE)
                .putExtras(extras);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-6, "QQ is not installed", e.getMessage()));
        }
    }

    /** A local file becomes a content URI of the provider that QQ may read, when an authority was given. */
    private String readable(Activity activity, String path) {
        File file = new File(path);
        if (authority == null || !file.isFile()) {
            return path;
        }
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        activity.grantUriPermission(QQ_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    /**
     * The result QQ sends back: RESULT_OK with key_error_code 0 and the key_response JSON is a
     * success, another key_error_code an error (key_error_msg, key_error_detail); a cancelled result
     * is a cancel. Returns whether the request code was a QQ share's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int code = data.getIntExtra("key_error_code", 0);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(new JSONObject(response == null ? "{}" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", response));
        }
        return true;
    }
}
