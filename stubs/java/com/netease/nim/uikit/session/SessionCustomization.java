package com.netease.nim.uikit.session;

import com.netease.nim.uikit.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/** Stand-in for the NIM UI kit's session customization: the actions offered in the chat. */
public class SessionCustomization implements Serializable {
    public ArrayList<BaseAction> actions;
}
