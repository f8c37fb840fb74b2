package com.netease.nimlib.sdk.msg.attachment;

/** Stand-in for the NIM SDK's file attachment: the file fields a subclass packs in toJson. */
public abstract class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String md5;
    protected String url;

    public FileAttachment() {
    }
}
