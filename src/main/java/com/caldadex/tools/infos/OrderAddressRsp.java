package com.caldadex.tools.infos;

/**
 * Delivery address of a WiFi order sent by courier, filled by Gson from result.orderAddressRsp.
 */
public class OrderAddressRsp {
    private String cityName;
    private String regionName;
    private String addressDetail;
    private String receiver;
    private String mobile;

    public String getCityName() {
        return cityName;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getMobile() {
        return mobile;
    }
}
