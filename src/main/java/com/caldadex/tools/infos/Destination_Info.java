/*
 * Holds a country's name and code with its list of hot cities. Each nested CityBean carries only a
 * city name and code.
 */
package com.caldadex.tools.infos;

import java.util.List;

/**
 * A country with its hot cities (Gson, region/getHotDestination.do result[]).
 */
public class Destination_Info {
    private String countryName;
    private String countryCode;
    /**
     * Stays null when the parsed data has no city key.
     */
    private List<CityBean> city;

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public List<CityBean> getCity() {
        return city;
    }

    public static class CityBean {
        private String cityName;
        private String cityCode;

        public String getCityName() {
            return cityName;
        }

        public String getCityCode() {
            return cityCode;
        }
    }
}
