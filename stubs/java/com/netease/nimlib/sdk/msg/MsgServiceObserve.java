package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/** Stand-in for the NIM SDK's message observers; {@link NimServer} tells them its events. */
public class MsgServiceObserve {

    /** Messages arriving for the signed-in account (and local ones saved with notify). */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NimServer.observe(NimServer.RECEIVE, observer, register);
    }

    /** Messages the signed-in account sent, once their status is known. */
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        NimServer.observe(NimServer.STATUS, observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        NimServer.observe(NimServer.COMMAND, observer, register);
    }
}
