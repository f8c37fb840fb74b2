/*
 * Gathers the header of a guide's home page: comment and story counts, booked dates, price range,
 * names, rating, deal count, price text and collect state. The constructor sets eleven values at
 * once. comments and shareUrl come later through their setters and stay null until then.
 */
package com.caldadex.tools.infos;

import java.util.ArrayList;

/**
 * The head of a guide's home page, built by hand from publish/getGuideHomePage.do result.
 */
public class GuideHome_BaseInfo {
    private int commentTotal;
    /** 已预订日期，逗号分隔的毫秒 */
    private String bookTime;
    private String lowestPrice;
    private String highestPrice;
    private String nickname;
    private String cityName;
    /**
     * The rating, deal count and prices are kept as strings, so numeric use needs parsing.
     */
    private String star;
    private String dealNum;
    private String priceDesc;
    private int storyNum;
    /** 1 已收藏 */
    private int isCollect;
    /**
     * An ArrayList of Parcelable CommentInfo, so the whole list can be put into an Intent or
     * Bundle.
     */
    private ArrayList<CommentInfo> comments;
    private String shareUrl;

    public GuideHome_BaseInfo(int commentTotal, String bookTime, String lowestPrice, String highestPrice,
                              String nickname, String cityName, String star, String dealNum,
                              String priceDesc, int storyNum, int isCollect) {
        this.commentTotal = commentTotal;
        this.bookTime = bookTime;
        this.lowestPrice = lowestPrice;
        this.highestPrice = highestPrice;
        this.nickname = nickname;
        this.cityName = cityName;
        this.star = star;
        this.dealNum = dealNum;
        this.priceDesc = priceDesc;
        this.storyNum = storyNum;
        this.isCollect = isCollect;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public String getBookTime() {
        return bookTime;
    }

    public String getLowestPrice() {
        return lowestPrice;
    }

    public String getHighestPrice() {
        return highestPrice;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStar() {
        return star;
    }

    public String getDealNum() {
        return dealNum;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public int getStoryNum() {
        return storyNum;
    }

    public int getIsCollect() {
        return isCollect;
    }

    /**
     * Lets the collect state change, for example from 0 to 1, without rebuilding the object.
     */
    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public ArrayList<CommentInfo> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentInfo> comments) {
        this.comments = comments;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
