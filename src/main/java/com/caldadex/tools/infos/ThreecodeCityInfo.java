package com.caldadex.tools.infos;

import java.io.Serializable;

/**
 * A city with its IATA three-letter code, filled by Gson from getGlobalCityThreeCode.do or from the
 * history (DBTools). showTag marks the first city of a letter group.
 */
public class ThreecodeCityInfo implements Serializable {
    private String cityName;
    private String firstLetter;
    private String threeCode;
    private boolean showTag;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getThreeCode() {
        return threeCode;
    }

    public void setThreeCode(String threeCode) {
        this.threeCode = threeCode;
    }

    public boolean isShowTag() {
        return showTag;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
    }
}
