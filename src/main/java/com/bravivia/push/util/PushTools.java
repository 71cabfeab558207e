/*
 * Builds the push service's base URL and the signed request parameters for registering a token or
 * deleting a device, reading every value from the config held by the PushHelper singleton. It also
 * opens the system settings screens where the user can allow notifications. getUrl joins a host
 * with the scheme from getScheme and the title from getApptitle. Both parameter builders sign with
 * an MD5 of channel, app title, extra sign, version and app key concatenated in that fixed order,
 * so reordering the appends changes every signature.
 */
package com.bravivia.push.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.jalvivel.foundation.utils.BaseDomainUtility;
import com.jalvivel.foundation.utils.StringUtility;
import com.bravivia.push.PushHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushTools {
    /*
     *   获取语言参数
     */
    public static String getLanguage(){
        return PushHelper.getInstance().getConfig().getLanguage();
    }
    /**
     * Joins app title and extra sign, so title "abc" with sign "_x" gives "abc_x". Any exception
     * is logged and leaves the empty string, which getUrl then places as an empty path segment.
     */
    public static String getApptitle() {
        String title = "";
        try {
            title = PushHelper.getInstance().getConfig().getAppTitle() + PushHelper.getInstance().getConfig().getExtraSign();
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.d("Get Game Title exception");
        }
        return title;
    }

    public static String getUrl(Context context) {
        try {
            String host = BaseDomainUtility.getInstance().getPushServicesDomain(context);
            if (StringUtility.isEmpty(host)) {
                List<String> domains = getHostList();
                String firstDomain = "";
                // The loop keeps the last entry it read, so it stops on the first non-empty one.
                for (int i = 0; i < domains.size(); i++) {
                    firstDomain = domains.get(i);
                    if (!StringUtility.isEmpty(firstDomain)) {
                        break;
                    }
                }
                // firstDomain is empty here only when every entry is empty or the list is empty.
                if (StringUtility.isEmpty(firstDomain)) {
                    // Fixed host used when neither domain source yields a value.
                    return String.format("%s://%s/npush/%s/", getScheme(),  "s1.push.example", getApptitle());
                } else {
                    return String.format("%s://%s/npush/%s/", getScheme(), firstDomain, getApptitle());
                }
            } else {
                return String.format("%s://%s/npush/%s/", getScheme(),  host, getApptitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.d("Get domain exception");
            return "";
        }
    }

    /**
     * Splits the configured domain string on backticks. Empty middle entries survive the split, so
     * "a``b" gives ["a", "", "b"], which is why getUrl skips empty entries. The copy into an
     * ArrayList returns a resizable list, since Arrays.asList is fixed-size.
     */
    public static List<String> getHostList() {
        List<String> tempList = new ArrayList<>();
        List<String> list = Arrays.asList(PushHelper.getInstance().getConfig().getDomain().split("`"));
        getScheme();
        getApptitle();
        for(int i = 0;i<list.size();i++){
            tempList.add(list.get(i));
        }
        return tempList;
    }

    /**
     * useHttps starts true, so an exception while reading the flag or channel, such as a null flag
     * reaching equals, is only logged and https is kept.
     */
    private static String getScheme() {
        // https unless the config explicitly disables it and the channel is not "vng"
        boolean useHttps = true;
        try {
            if (!PushHelper.getInstance().getConfig().getIsUseHttps().equals("1")) {
                String channel = PushHelper.getInstance().getConfig().getChannel();
                if (!channel.contains("vng")) useHttps = false;
            }
        } catch (Exception e) {
            PushLog.d("Failed to get request protocol type:" + e.getMessage());
        }
        if (useHttps) {
            return "https";
        } else {
            return "http";
        }
    }


    /**
     * Exceptions are caught after the map is created, so a failure midway returns a partly filled
     * map rather than null. The final log prints every entry, token and sign included.
     */
    public static Map<String, String> getRegisterTokenParams(String token) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("oprAlias", PushHelper.getInstance().getConfig().getChannel());
            params.put("mac", PushHelper.getInstance().getConfig().getMac());
            params.put("token", token);
            params.put("lang", PushHelper.getInstance().getConfig().getLanguage());
            params.put("version", PushHelper.getInstance().getConfig().getVersion());
            String adcode = PushHelper.getInstance().getConfig().getAdCode();
            PushLog.i("ADCode:" + adcode);
            params.put("adId", adcode);

            // The parts are appended with no separators: channel "c", title "t", sign "s", version
            // "1" and key "k" hash the string "cts1k". getDeleteDeviceParams builds the same
            // string.
            StringBuffer buffer = new StringBuffer();
            buffer.append(PushHelper.getInstance().getConfig().getChannel());
            buffer.append(PushHelper.getInstance().getConfig().getAppTitle());
            buffer.append(PushHelper.getInstance().getConfig().getExtraSign());
            buffer.append(PushHelper.getInstance().getConfig().getVersion());
            buffer.append(PushHelper.getInstance().getConfig().getAppKey());
            String md5From = buffer.toString();
            params.put("sign", PushReportUtil.getInstance().MD5(md5From));
        } catch (Exception ex) {
            PushLog.i("Create token register params exception" + ex.getMessage());
        }
        PushLog.i("Request params:" + params.toString());
        return params;
    }

    /**
     * Unlike the registration builder, this has no try block, so any exception from the config or
     * from MD5 reaches the caller.
     */
    public static Map<String, String> getDeleteDeviceParams(){
        Map<String,String> params = new HashMap<>();
        params.put("oprAlias", PushHelper.getInstance().getConfig().getChannel());
        params.put("mac", PushHelper.getInstance().getConfig().getMac());
        params.put("version" ,PushHelper.getInstance().getConfig().getVersion());
        StringBuffer buffer = new StringBuffer();
        buffer.append(PushHelper.getInstance().getConfig().getChannel());
        buffer.append(PushHelper.getInstance().getConfig().getAppTitle());
        buffer.append(PushHelper.getInstance().getConfig().getExtraSign());
        buffer.append(PushHelper.getInstance().getConfig().getVersion());
        buffer.append(PushHelper.getInstance().getConfig().getAppKey());
        String md5From = buffer.toString();
        params.put("sign", PushReportUtil.getInstance().MD5(md5From));
        return params;
    }

    /**
     * A failed check returns false, so errors count as notifications being disabled.
     */
    public static boolean notificationEnabled(Context context) {
        try {
            boolean ret = NotificationManagerCompat.from(context).areNotificationsEnabled();
            PushLog.i("Notification Permission State:" + ret);
            return ret;
        } catch (Exception e) {
            PushLog.i("Get Notification Permission State Failed:" + e.getMessage());
        }
        return false;
    }

    /**
     * The "package:" URI selects this app's own system details page.
     */
    public static void openApplicationSetting(Activity context) {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.parse("package:" + context.getPackageName()));
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(localIntent);
    }

    /**
     * Picks the intent by API level: 26 and above pass the package extra to the notification
     * settings action, 21 to 25 pass app_package and app_uid, and older levels fall back to an app
     * details page.
     */
    public static void openApplicationNotificationSetting(Activity context) {
        Intent localIntent = new Intent();
        int uid = context.getApplicationInfo().uid;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Android 8.0跳转到应用通知系统设置页
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            localIntent.putExtra("android.provider.extra.CHANNEL_ID", uid);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            //android L-android N
            localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", uid);
        } else {
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                localIntent.setAction(Intent.ACTION_VIEW);
                localIntent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
        }
        // Started for result with request code 0x3C0, so an onActivityResult handler must compare
        // against this same value to recognise the return.
        context.startActivityForResult(localIntent, 0x3C0);
    }
}
