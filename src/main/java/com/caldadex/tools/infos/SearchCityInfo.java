package com.caldadex.tools.infos;

/**
 * A city found by searchDestCity.do (Gson), or a search history row (DBTools).
 */
public class SearchCityInfo {
    private String country;
    private String city;
    private String code;

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
