/*
 * Groups one month's day cells under their year and month. All three values are fixed at
 * construction.
 */
package com.caldadex.tools.infos;

import java.util.List;

/**
 * One month of a guide's calendar.
 */
public class CalendarList_Info {
    private int year;
    private int month;
    private List<GuideCalendarInfo> guideCalendarInfos;

    public CalendarList_Info(int year, int month, List<GuideCalendarInfo> guideCalendarInfos) {
        this.year = year;
        this.month = month;
        // Keeps the caller's list reference, so later changes to that list show through
        // getGuideCalendarInfos.
        this.guideCalendarInfos = guideCalendarInfos;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public List<GuideCalendarInfo> getGuideCalendarInfos() {
        return guideCalendarInfos;
    }
}
