package com.caldadex.tools.infos;

import java.util.List;

/**
 * Visa and WiFi page data, filled by Gson from getOtherItemData.do result.
 */
public class OtherService_Info {
    private List<BannerInfo> banners;
    private List<CountryBean> visaCountry;
    private List<CountryBean> wifiCountry;

    public List<BannerInfo> getBanners() {
        return banners;
    }

    public List<CountryBean> getVisaCountry() {
        return visaCountry;
    }

    public List<CountryBean> getWifiCountry() {
        return wifiCountry;
    }

    /**
     * A country with the H5 page of its visa or WiFi offer.
     */
    public static class CountryBean {
        private String countryName;
        private String countryUrl;

        public String getCountryName() {
            return countryName;
        }

        public String getCountryUrl() {
            return countryUrl;
        }
    }
}
