package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM SDK's message direction, seen from the signed-in account. */
public enum MsgDirectionEnum {
    Out, In
}
