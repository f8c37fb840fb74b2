/*
 * Holds a country or district's name, id and pinyin spelling as strings, read through getters.
 */
package com.caldadex.tools.infos;

/**
 * A country or district (Gson, region/getRegionList.do result.<letter>[]).
 */
public class CountryInfo {
    private String districtName;
    private String districtId;
    private String pinyin;

    public String getDistrictName() {
        return districtName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getPinyin() {
        return pinyin;
    }
}
