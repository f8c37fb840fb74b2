package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.caldadex.MyContact_Activity;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for this app's fork of the NIM UI kit entry point. The fork's chat screen is
 * caldadex.MyContact_Activity, so startChatting opens it (with the common P2P customization when
 * none is given); custom messages show through the view holders registered for their attachments.
 */
public class NimUIKit {
    private static Context context;
    private static UserInfoProvider userInfoProvider;
    private static ContactProvider contactProvider;
    private static SessionCustomization commonP2PSessionCustomization;
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

    public static void init(Context ctx, UserInfoProvider infoProvider, ContactProvider contacts) {
        context = ctx.getApplicationContext();
        userInfoProvider = infoProvider;
        contactProvider = contacts;
    }

    public static void startChatting(Context context, String account, SessionTypeEnum sessionType,
                                     SessionCustomization customization, IMMessage anchor, boolean sendGreeting) {
        MyContact_Activity.start(context, account,
                customization != null ? customization : commonP2PSessionCustomization, anchor, sendGreeting);
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PSessionCustomization = customization;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    /** A new holder for the attachment's registered type, or null when none is registered. */
    public static MsgViewHolderBase createMsgViewHolder(MsgAttachment attachment) {
        Class<? extends MsgViewHolderBase> type = viewHolders.get(attachment.getClass());
        try {
            return type == null ? null : type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
