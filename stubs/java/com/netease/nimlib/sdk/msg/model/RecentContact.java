/*
 * A class with a public constructor here, whereas in the NIM SDK RecentContact is an interface the
 * SDK fills in.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

/** Stand-in for the NIM SDK's recent contact: one conversation, summed up from its last message. */
public class RecentContact {
    private final String contactId;
    private final String fromNick;
    private final IMMessage last;
    private final int unreadCount;

    public RecentContact(String contactId, String fromNick, IMMessage last, int unreadCount) {
        this.contactId = contactId;
        this.fromNick = fromNick;
        this.last = last;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return contactId;
    }

    public String getFromNick() {
        return fromNick;
    }

    public String getContent() {
        return last.getContent();
    }

    public long getTime() {
        return last.getTime();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public MsgTypeEnum getMsgType() {
        return last.getMsgType();
    }

    public MsgStatusEnum getMsgStatus() {
        return last.getStatus();
    }
}
