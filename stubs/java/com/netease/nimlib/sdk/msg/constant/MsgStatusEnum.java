package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM SDK's message states (callers compare the names "success" and "fail"). */
public enum MsgStatusEnum {
    sending, success, fail
}
