/*
 * Holds one host city's name, code, guide count and image string for display. It is Serializable,
 * so it can be put in an Intent extra.
 */
package com.caldadex.tools.infos;

import java.io.Serializable;

/**
 * A host city (Gson, home/home.do result.districts[] and home/searchMoreCity.do result[]).
 */
public class DistrictsInfo implements Serializable {
    private String city;
    private String code;
    private int guideCount;
    private String cityImages;

    public String getCity() {
        return city;
    }

    public String getCode() {
        return code;
    }

    public int getGuideCount() {
        return guideCount;
    }

    public String getCityImages() {
        return cityImages;
    }
}
