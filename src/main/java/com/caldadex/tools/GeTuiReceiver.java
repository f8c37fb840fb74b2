/*
 * Parses each incoming payload, keeps its title and link in static fields for the page that the
 * notification opens, and posts one notification under a fixed id.
 */
package com.caldadex.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.caldadex.webview.Getui_H5Activity;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推透传消息：action "com.igexin.sdk.action.caldadex"，extra "payload" 为 UTF-8 JSON 字节
 * {"title":"..","link":".."}。标题和链接存入 mTitle/mLink（Getui_H5Activity 读取），
 * 再发一条通知，点击打开 Getui_H5Activity。
 */
public class GeTuiReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "getui_msg";
    /**
     * Shared by all messages: each new one overwrites both fields, so the opened page always sees
     * the latest message's values.
     */
    public static String mTitle = "";
    public static String mLink = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] payload = intent.getByteArrayExtra("payload");
        if (payload == null) return;
        try {
            // optString gives "" for a missing key; invalid JSON throws before either field is
            // touched, so the previous values remain and no notification is posted.
            JSONObject json = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            mTitle = json.optString("title");
            mLink = json.optString("link");
        } catch (JSONException e) {
            Log.w("hurry", "个推消息解析失败：" + e.getMessage());
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required on Android 8 and later; creating a channel that already exists
            // with the same values has no effect, so repeating it for each message changes
            // nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK is needed to start an activity from a receiver's context, which is not an
        // activity.
        Intent open = new Intent(context, Getui_H5Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(mTitle)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        // The id is fixed at 1, so each message replaces the previous notification instead of
        // adding another.
        manager.notify(1, notification);
    }
}
