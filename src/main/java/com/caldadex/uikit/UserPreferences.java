/*
 * Stores two notification settings of this device in the private "UserPreferences" file: a ring
 * toggle as a boolean and the status-bar config as a small JSON text. Every access goes through
 * DemoCache's context, so DemoCache.setContext must have run first.
 */
package com.caldadex.uikit;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * IM notification settings of this device, kept in their own preferences file. getStatusConfig is
 * null until a config has been saved (MyApplication saves one at start).
 */
public class UserPreferences {

    private static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "KEY_STATUS_BAR_NOTIFICATION_CONFIG";
    private static final String KEY_RING_TOGGLE = "KEY_RING_TOGGLE";

    public static void setRingToggle(boolean on) {
        // apply writes in the background, but a read right after still sees the new value from
        // memory.
        getSharedPreferences().edit().putBoolean(KEY_RING_TOGGLE, on).apply();
    }

    public static boolean getRingToggle() {
        // Defaults to true when nothing has been saved.
        return getSharedPreferences().getBoolean(KEY_RING_TOGGLE, true);
    }

    public static StatusBarNotificationConfig getStatusConfig() {
        // Only ring is kept, so every other config field comes back at its default.
        JSONObject object = JSONObject.parseObject(getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, ""));
        if (object == null) {
            return null;
        }
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.ring = object.getBooleanValue("ring");
        return config;
    }

    public static void setStatusConfig(StatusBarNotificationConfig config) {
        JSONObject object = new JSONObject();
        object.put("ring", config.ring);
        getSharedPreferences().edit().putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, object.toJSONString()).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
    }
}
