/*
 * Holds one home-page guide's id, pictures, rating, name, city and profile, read through getters.
 * star is a string and needs parsing before numeric use.
 */
package com.caldadex.tools.infos;

/**
 * A local guide shown on the home page (Gson, home/home.do result.guides[]).
 */
public class GuideInfo {
    private int guideId;
    private String photo;
    private String star;
    private String nickname;
    private String cityName;
    private String profile;
    private String avatar;

    public int getGuideId() {
        return guideId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStar() {
        return star;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProfile() {
        return profile;
    }

    public String getAvatar() {
        return avatar;
    }
}
