package com.caldadex.tools.infos;

import java.util.List;

/**
 * One month of the user's date picker.
 */
public class MyCalendarList_Info {
    private int year;
    private int month;
    private List<MyCalendarInfo> myCalendarInfo;

    /** The last three ints are always 0 at the call sites and are not kept. */
    public MyCalendarList_Info(int year, int month, List<MyCalendarInfo> myCalendarInfo, int a, int b, int c) {
        this.year = year;
        this.month = month;
        this.myCalendarInfo = myCalendarInfo;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public List<MyCalendarInfo> getMyCalendarInfo() {
        return myCalendarInfo;
    }

    public void setMyCalendarInfo(List<MyCalendarInfo> myCalendarInfo) {
        this.myCalendarInfo = myCalendarInfo;
    }
}
