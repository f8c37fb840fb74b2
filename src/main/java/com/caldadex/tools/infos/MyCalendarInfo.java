/*
 * Models one day cell of a calendar: its date parts, weekday, selection and past flags, and
 * booking-related state such as orderType, state, workState, start and end marks and a record of
 * earlier clicks. It is a mutable bean with no validation, and setOrder is its only derived logic,
 * mapping a boolean onto orderType.
 */
package com.caldadex.tools.infos;

public class MyCalendarInfo {
    /**
     * Stored as given; neither the constructors nor setDay check its range.
     */
    private int day;
    //星期
    private int weak;
    private int year;
    private int month;
    /**
     * isClick and isPass are set only through the seven-argument constructor or their setters; the
     * no-argument constructor leaves them false.
     */
    private boolean isClick;
    private boolean isPass;

    //预约类型
    private int orderType;
    //入住、退房状态
    private int state;
    //工作状态
    private int workState;

    /**入住*/
    private boolean isStart;
    /**退房*/
    private boolean isEnd;
    /**以前是否点击过**/
    private boolean isOldClick;

    //是否已经点击了入住或者退房
    private int clickType;

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public boolean isStart() {
        return isStart;
    }

    public void setStart(boolean start) {
        isStart = start;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public boolean isOldClick() {
        return isOldClick;
    }

    public void setOldClick(boolean oldClick) {
        isOldClick = oldClick;
    }


    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * 是否可预订. The calendar adapters read only orderType, so false marks the day 1 (不接单)
     * and true marks it 0 (可预订).
     */
    public void setOrder(boolean order) {
        this.orderType = order ? 0 : 1;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Sets the date fields, the two flags and orderType together; state, workState, clickType and
     * the start, end and old-click flags keep their defaults of 0 or false.
     */
    public MyCalendarInfo(int day, int weak, int year, int month, boolean isClick, boolean isPass, int orderType) {
        this.day = day;
        this.weak = weak;
        this.year = year;
        this.month = month;
        this.isClick = isClick;
        this.isPass = isPass;
        this.orderType = orderType;
    }

    /**
     * Leaves every field at 0 or false, so orderType reads 0 until set.
     */
    public MyCalendarInfo() {
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeak() {
        return weak;
    }

    public void setWeak(int weak) {
        this.weak = weak;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }
}
