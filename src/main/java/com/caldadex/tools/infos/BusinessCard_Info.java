/*
 * Holds a guide's card data for display, read through getters. It is Serializable, so whole cards
 * can travel in an Intent or Bundle.
 */
package com.caldadex.tools.infos;

import java.io.Serializable;

/**
 * A guide's business card (Gson, guide/getGuideAvalableAll.do result.<letter>[]); firstLetter is
 * set by hand from the key.
 */
public class BusinessCard_Info implements Serializable {
    private String nickname;
    private String mobile;
    private String avatar;
    private int guideId;
    private String profile;
    private String cityName;
    /**
     * Not filled by parsing. setFirstLetter sets it afterwards, so it is null until then.
     */
    private String firstLetter;

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGuideId() {
        return guideId;
    }

    public String getProfile() {
        return profile;
    }

    public String getCityName() {
        return cityName;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }
}
