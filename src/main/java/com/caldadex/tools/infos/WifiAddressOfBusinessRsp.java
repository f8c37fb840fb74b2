package com.caldadex.tools.infos;

/**
 * Return point of a WiFi order, filled by Gson from result.wifiAddressOfBusinessRsp.
 */
public class WifiAddressOfBusinessRsp {
    private String address;
    private String workTime;

    public String getAddress() {
        return address;
    }

    public String getWorkTime() {
        return workTime;
    }
}
