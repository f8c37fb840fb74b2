package com.caldadex.tools.infos;

/**
 * Guide brief of an order row, filled by Gson from guideBaseInfoRsp.
 */
public class OrderListGuide_Info {
    private String avatar;
    private String cityName;

    public String getAvatar() {
        return avatar;
    }

    public String getCityName() {
        return cityName;
    }
}
