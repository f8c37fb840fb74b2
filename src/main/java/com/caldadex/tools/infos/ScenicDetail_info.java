/*
 * Holds one scenic spot's detail as text and numbers for display. Gson sets the private fields by
 * matching their names to the JSON keys, so a renamed field stops receiving its value and stays
 * null or 0.
 */
package com.caldadex.tools.infos;

/**
 * Scenic spot detail, filled by Gson from getScenicDetail.do result. scenicImages and businessHours
 * are ';'-separated.
 */
public class ScenicDetail_info {
    private String title;
    private String scenicImages;
    private String adviseTime;
    private double star;
    private String scenicDesc;
    private String phoneNumber;
    private String address;
    private String businessHours;
    /**
     * Coordinates arrive as strings, so callers must parse them before using them as numbers.
     */
    private String latitude;
    private String longitude;

    public String getTitle() {
        return title;
    }

    public String getScenicImages() {
        return scenicImages;
    }

    public String getAdviseTime() {
        return adviseTime;
    }

    public double getStar() {
        return star;
    }

    public String getScenicDesc() {
        return scenicDesc;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
