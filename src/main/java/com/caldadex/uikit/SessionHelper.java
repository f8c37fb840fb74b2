/*
 * Wires the app's one-to-one chat into the UI kit. init registers the business-card view holder
 * and sets the shared P2P customization, and each start method opens MyContact_Activity with that
 * same customization. init must run before a chat opens so that card messages are drawn with
 * MsgViewHolderBusinessCard.
 */
package com.caldadex.uikit;

import android.content.Context;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.caldadex.MyContact_Activity;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nim.uikit.session.actions.BaseAction;

import java.util.ArrayList;

/**
 * Opens the app's one-to-one chat (MyContact_Activity) with the guide-card action, and registers the
 * card bubble with the UI kit.
 */
public class SessionHelper {

    private static SessionCustomization p2pCustomization;

    public static void init() {
        NimUIKit.registerMsgItemViewHolder(BusinessCardAttachment.class, MsgViewHolderBusinessCard.class);
        NimUIKit.setCommonP2PSessionCustomization(getP2pCustomization());
    }

    public static void startP2PSession(Context context, String account) {
        // Same as the overload below with sendGreeting false.
        startP2PSession(context, account, false);
    }

    public static void startP2PSession(Context context, String account, boolean sendGreeting) {
        MyContact_Activity.start(context, account, getP2pCustomization(), null, sendGreeting);
    }

    /** Opens the chat and sends tripInfo into it as a text message. */
    public static void startP2PSession2(Context context, String account, boolean sendGreeting, String tripInfo, boolean sendTip) {
        MyContact_Activity.start2(context, account, getP2pCustomization(), null, sendGreeting, tripInfo, sendTip);
    }

    /**
     * Built on first use and then reused, so init and every session share one customization object
     * whose action list holds a single BusinessCard_Action.
     */
    private static SessionCustomization getP2pCustomization() {
        if (p2pCustomization == null) {
            p2pCustomization = new SessionCustomization();
            ArrayList<BaseAction> actions = new ArrayList<>();
            actions.add(new BusinessCard_Action());
            p2pCustomization.actions = actions;
        }
        return p2pCustomization;
    }
}
