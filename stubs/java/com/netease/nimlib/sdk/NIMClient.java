package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the NIM SDK's entry point: hands out the services, all backed by {@link NimServer}. */
public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();
    private static StatusBarNotificationConfig statusBarConfig;

    static {
        services.put(AuthService.class, new AuthService());
        services.put(MsgService.class, new MsgService());
        services.put(MsgServiceObserve.class, new MsgServiceObserve());
        services.put(UserService.class, new UserService());
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(services.get(clazz));
    }

    public static StatusCode getStatus() {
        return NimServer.getStatus();
    }

    /**
     * Only keeps the config, which nothing here reads, so unlike the SDK it changes no status-bar
     * notification.
     */
    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }
}
