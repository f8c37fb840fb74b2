/*
 * Pairs a start and an end ThreecodeCityInfo in a plain holder with no Parcelable support and no
 * checks, so either side is null until set.
 */
package com.caldadex.tools.infos;

public class LandingCityInfo {
    private ThreecodeCityInfo startInfo;
    private ThreecodeCityInfo endInfo;

    public ThreecodeCityInfo getStartInfo() {
        return startInfo;
    }

    public void setStartInfo(ThreecodeCityInfo startInfo) {
        this.startInfo = startInfo;
    }

    public ThreecodeCityInfo getEndInfo() {
        return endInfo;
    }

    public void setEndInfo(ThreecodeCityInfo endInfo) {
        this.endInfo = endInfo;
    }
}
