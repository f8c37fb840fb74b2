/*
 * Holds the display data of one recent-conversation row, copied once from a NIM RecentContact by
 * the constructor. Only icon, name and the delete flag can change afterwards, through their
 * setters. The source RecentContact is kept alongside, so later code can reach SDK data that the
 * copied fields leave out.
 */
package com.caldadex.tools.infos;

import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * One row of the recent-message list, built by hand from a NIM RecentContact.
 */
public class MsgList_Info {
    private String icon;
    private String name;
    private String lastMsg;
    private long time;
    /**
     * Unread count as copied at construction. It has no setter, so a new count needs a new
     * instance.
     */
    private int noReadNum;
    /**
     * The row's only boolean and the only one with a setter, so a list can toggle it per row
     * without rebuilding the row.
     */
    private boolean showDel;
    private String account;
    /** MsgTypeEnum name, e.g. "text" */
    private String messageType;
    /** MsgStatusEnum name, e.g. "fail" */
    private String msgStatus;
    /**
     * The copied fields above are never refreshed from this object once the constructor has run.
     */
    private RecentContact recentContact;

    /** type is always 3 at the call sites and is not kept. */
    public MsgList_Info(String icon, String name, String lastMsg, long time, int noReadNum, boolean showDel,
                        String account, int type, String messageType, String msgStatus, RecentContact recentContact) {
        this.icon = icon;
        this.name = name;
        this.lastMsg = lastMsg;
        this.time = time;
        this.noReadNum = noReadNum;
        this.showDel = showDel;
        this.account = account;
        this.messageType = messageType;
        this.msgStatus = msgStatus;
        this.recentContact = recentContact;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public long getTime() {
        return time;
    }

    public int getNoReadNum() {
        return noReadNum;
    }

    public boolean isShowDel() {
        return showDel;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }

    public String getAccount() {
        return account;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMsgStatus() {
        return msgStatus;
    }

    public RecentContact getRecentContact() {
        return recentContact;
    }
}
