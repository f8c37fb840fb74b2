/*
 * Built here as a class with a public constructor, whereas in the NIM SDK IMMessage is an
 * interface whose messages come only from MessageBuilder and the SDK.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the NIM SDK's message. Built by MessageBuilder, kept by {@link NimServer}; the session id
 * and direction are seen from the signed-in account. A custom attachment is kept as its JSON and parsed
 * back through the registered parser, as the SDK does.
 */
public class IMMessage implements Serializable {
    private final String uuid = UUID.randomUUID().toString();
    private final String toAccount;
    private String fromAccount;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private String content;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private final long time = System.currentTimeMillis();
    private Map<String, Object> remoteExtension;
    private final String attach;
    private transient MsgAttachment attachment;

    public IMMessage(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, MsgAttachment attachment) {
        this.toAccount = sessionId;
        this.fromAccount = NimServer.getAccount();
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.content = content;
        this.attach = attachment == null ? null : attachment.toJson(false);
    }

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return getDirect() == MsgDirectionEnum.Out ? toAccount : fromAccount;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    /** The account the message was sent to. */
    public String getToAccount() {
        return toAccount;
    }

    public MsgDirectionEnum getDirect() {
        return fromAccount == null || fromAccount.equals(NimServer.getAccount()) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MsgStatusEnum getStatus() {
        return status;
    }

    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    public MsgAttachment getAttachment() {
        if (attachment == null && attach != null) {
            attachment = NimServer.parseAttachment(attach);
        }
        return attachment;
    }
}
