package com.caldadex.tools.infos;

/**
 * Self pickup point of a WiFi order, filled by Gson from result.wifiAddressOfSelfRsp.
 */
public class WifiAddressOfSelfRsp {
    private String cityName;
    private String address;
    private String workTime;

    public String getCityName() {
        return cityName;
    }

    public String getAddress() {
        return address;
    }

    public String getWorkTime() {
        return workTime;
    }
}
