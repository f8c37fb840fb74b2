package com.netease.nimlib.sdk;

/** Stand-in for the NIM SDK's status-bar notification settings (only the ring switch is used). */
public class StatusBarNotificationConfig {
    public boolean ring = true;
}
