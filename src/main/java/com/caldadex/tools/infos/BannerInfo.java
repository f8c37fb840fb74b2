/*
 * Carries a home-page banner's picture, link, title, description and login flag. Gson fills the
 * fields by reflection, and they are read only through getters.
 */
package com.caldadex.tools.infos;

/**
 * A banner of the home page (Gson, home/home.do result.banners[]).
 */
public class BannerInfo {
    private String picture;
    private String linkUrl;
    /** 1 = 需要登录 */
    private int needLogin;
    private String title;
    private String description;

    public String getPicture() {
        return picture;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
