package com.caldadex.tools.infos;

import java.io.Serializable;

/**
 * A place found by keyword (Gson, orderPickup/getSitePositionByKeyword.do result[]), or a history
 * entry that has only placeName.
 */
public class ArrivePlaceInfo implements Serializable {
    private String placeName;
    private String address;
    private String lat;
    private String lng;

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getAddress() {
        return address;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
