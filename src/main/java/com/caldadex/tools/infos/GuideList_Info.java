/*
 * Holds one guide as a search-list row: id, name, photo, rating, deal count, tag, price, service
 * type and two state flags. Every field except the id is a string.
 */
package com.caldadex.tools.infos;

/**
 * A guide in a search list (Gson, home/searchGuideList.do and home/getGuideListByCountry.do
 * result[]).
 */
public class GuideList_Info {
    private int guideId;
    private String nickname;
    private String photo;
    private String star;
    private String dealNum;
    private String tag;
    private String price;
    /** 接送机/包车/徒步... */
    private String itemType;
    /** "0" 有订单 */
    private String bookState;
    /** "0" 不接单 */
    private String workState;

    public int getGuideId() {
        return guideId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getStar() {
        return star;
    }

    public String getDealNum() {
        return dealNum;
    }

    public String getTag() {
        return tag;
    }

    public String getPrice() {
        return price;
    }

    public String getItemType() {
        return itemType;
    }

    /**
     * Both state fields are strings, so checks compare against "0" as text rather than as a
     * number.
     */
    public String getBookState() {
        return bookState;
    }

    public String getWorkState() {
        return workState;
    }
}
