package com.caldadex.tools.infos;

/**
 * The guide's phone on an order (Gson, order/getOrderApplyDetail.do result.guideInfoRsp).
 */
public class GuideInfoRsp {
    private String mobile;
    private String countryCode;

    public String getMobile() {
        return mobile;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
