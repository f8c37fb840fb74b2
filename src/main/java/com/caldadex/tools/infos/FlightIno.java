/*
 * Holds one flight's carrier, number, times, route and arrival details, all as strings read
 * through getters. It is Serializable, so a chosen flight can be passed on in an Intent. The times
 * stay unparsed, so any date arithmetic has to parse them first.
 */
package com.caldadex.tools.infos;

import java.io.Serializable;

/**
 * A flight (Gson, orderPickup/getFlightInfoByCity.do result[] and getFlightInfoByCode.do result).
 * Times are "yyyy-MM-dd HH:mm".
 */
public class FlightIno implements Serializable {
    private String airCompanyName;
    private String flightNo;
    private String startTime;
    private String endTime;
    private String airline;
    private String endAirport;
    private String cityName;
    private String cityCode;
    private String threeCode;
    /**
     * The coordinates are strings and need parsing before numeric use. lat/lng and cityLat/cityLng
     * are two separate pairs.
     */
    private String lat;
    private String lng;
    private String cityLat;
    private String cityLng;

    public String getAirCompanyName() {
        return airCompanyName;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAirline() {
        return airline;
    }

    public String getEndAirport() {
        return endAirport;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getThreeCode() {
        return threeCode;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getCityLat() {
        return cityLat;
    }

    public String getCityLng() {
        return cityLng;
    }
}
