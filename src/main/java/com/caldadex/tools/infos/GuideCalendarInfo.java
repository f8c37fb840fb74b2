package com.caldadex.tools.infos;

/**
 * A day cell of a guide's calendar: the same fields as MyCalendarInfo, plus a (day, year, month)
 * constructor.
 */
public class GuideCalendarInfo extends MyCalendarInfo {

    public GuideCalendarInfo() {
    }

    public GuideCalendarInfo(int day, int year, int month) {
        super(day, 0, year, month, false, false, 0);
    }
}
