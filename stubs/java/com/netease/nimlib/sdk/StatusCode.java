package com.netease.nimlib.sdk;

/** Stand-in for the NIM SDK's login status (callers compare the name "LOGINED"). */
public enum StatusCode {
    UNLOGIN, LOGINED
}
