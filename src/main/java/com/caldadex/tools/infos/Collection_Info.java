/*
 * Holds one collected guide's record: its own id, the guide's guideId, display fields, and a
 * deletion-selection flag toggled locally.
 */
package com.caldadex.tools.infos;

/**
 * A collected guide (Gson, account/getUserCollectionList.do result[]); showDel is local.
 */
public class Collection_Info {
    private int id;
    private int guideId;
    private String photo;
    private String profile;
    private String nickname;
    private String cityName;
    /** 是否选中删除 */
    private boolean showDel;

    public int getId() {
        return id;
    }

    public int getGuideId() {
        return guideId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getProfile() {
        return profile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCityName() {
        return cityName;
    }

    public boolean isShowDel() {
        return showDel;
    }

    public void setShowDel(boolean showDel) {
        this.showDel = showDel;
    }
}
