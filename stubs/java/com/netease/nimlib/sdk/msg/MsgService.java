package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/** Stand-in for the NIM SDK's MsgService, backed by the in-process {@link NimServer}. */
public class MsgService {

    /**
     * resend is ignored here, unlike the SDK, which treats true as resending this message.
     */
    public void sendMessage(IMMessage message, boolean resend) {
        NimServer.send(message);
    }

    public void saveMessageToLocal(IMMessage message, boolean notify) {
        NimServer.saveLocal(message, notify);
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        final List<RecentContact> contacts = NimServer.recentContacts();
        return new InvocationFuture<List<RecentContact>>() {
            @Override
            public void setCallback(RequestCallback<List<RecentContact>> callback) {
                callback.onSuccess(contacts);
            }
        };
    }

    public void deleteRecentContact(RecentContact recent) {
        NimServer.deleteRecentContact(recent.getContactId());
    }

    /**
     * sessionType is ignored; the account alone picks the session.
     */
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        NimServer.clearUnreadCount(account);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimServer.setAttachmentParser(parser);
    }
}
