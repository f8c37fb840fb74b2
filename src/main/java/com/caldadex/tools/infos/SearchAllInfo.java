/*
 * Pairs a country name with a list of SearchCityInfo entries for search results.
 */
package com.caldadex.tools.infos;

import java.util.List;

public class SearchAllInfo {
    private String countryName;
    private List<SearchCityInfo> searchInfos;

    /**
     * Stores the given list reference directly, so later changes to it by the caller show through
     * getSearchInfos.
     */
    public SearchAllInfo(String countryName, List<SearchCityInfo> searchInfos) {
        this.countryName = countryName;
        this.searchInfos = searchInfos;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public List<SearchCityInfo> getSearchInfos() {
        return searchInfos;
    }

    public void setSearchInfos(List<SearchCityInfo> searchInfos) {
        this.searchInfos = searchInfos;
    }
}
