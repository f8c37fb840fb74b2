package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NIM SDK's message types (callers compare these names). */
public enum MsgTypeEnum {
    text, image, audio, video, location, avchat, tip, custom
}
