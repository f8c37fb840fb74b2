/*
 * Carries one airport between the Gson-parsed list, the search history and other screens, and
 * being Serializable lets it travel in an Intent or Bundle. Gson fills the fields by name, while
 * the setters let a history row be rebuilt field by field.
 */
package com.caldadex.tools.infos;

import java.io.Serializable;

/**
 * An airport, filled by Gson from getAirportInfoList.do result.<letter>[] or from the search history
 * (DBTools). tag is the letter group it was listed under.
 */
public class SelectAirportInfo implements Serializable {
    /**
     * These field names double as JSON keys for Gson, so they must stay spelled as the server
     * sends them.
     */
    private String cityAndAirportName;
    private String airportName;
    private String cityCode;
    /**
     * The airport's own coordinates, as strings; cityLat and cityLng hold the city's coordinates
     * separately.
     */
    private String lat;
    private String lng;
    private String tag;
    private String threeCode;
    private String cityLat;
    private String cityLng;
    private String cityName;

    public String getCityAndAirportName() {
        return cityAndAirportName;
    }

    public void setCityAndAirportName(String cityAndAirportName) {
        this.cityAndAirportName = cityAndAirportName;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getThreeCode() {
        return threeCode;
    }

    public void setThreeCode(String threeCode) {
        this.threeCode = threeCode;
    }

    public String getCityLat() {
        return cityLat;
    }

    public void setCityLat(String cityLat) {
        this.cityLat = cityLat;
    }

    public String getCityLng() {
        return cityLng;
    }

    public void setCityLng(String cityLng) {
        this.cityLng = cityLng;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
