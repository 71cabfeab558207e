/*
 * A read-only view over a fastjson object: each getter reads one fixed key through get, which
 * turns a missing or null entry into an empty string, so no getter returns null.
 */
package com.bravivia.push;

import com.alibaba.fastjson.JSONObject;

/** The push service's settings (the settings file's "push" section); a missing entry reads as "". */
public class PushConfig {
    private final JSONObject values;

    public PushConfig(JSONObject values) {
        this.values = values;
    }

    private String get(String key) {
        // getString turns other value types into text, so a JSON true under isUseHttps reads as
        // "true".
        String value = values.getString(key);
        return value == null ? "" : value;
    }

    public String getLanguage() { return get("language"); }
    public String getAppTitle() { return get("appTitle"); }
    public String getExtraSign() { return get("extraSign"); }
    /** The push hosts, separated by a backtick. */
    public String getDomain() { return get("domain"); }
    public String getIsUseHttps() { return get("isUseHttps"); }
    public String getChannel() { return get("channel"); }
    /** The device's id. */
    public String getMac() { return get("mac"); }
    public String getVersion() { return get("version"); }
    public String getAdCode() { return get("adCode"); }
    public String getAppKey() { return get("appKey"); }
}
