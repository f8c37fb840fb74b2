/*
 * Groups one route's RouteInfo with its list of BranchsInfo entries and an isOpen flag, all three
 * set by the constructor and exposed through plain getters and setters. It implements Parcelable
 * through the CREATOR field and the protected Parcel constructor.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AllRoutesInfo implements Parcelable {

    private RouteInfo routeInfo;//路线信息（标题）
    /**
     * Stored as the reference passed to the constructor or setDays; the list is not copied.
     */
    private List<BranchsInfo> days;

    private boolean isOpen;//是否弹出（默认false）

    public AllRoutesInfo(RouteInfo routeInfo, List<BranchsInfo> days, boolean isOpen) {
        this.routeInfo = routeInfo;
        this.days = days;
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public RouteInfo getRouteInfo() {
        return routeInfo;
    }

    public void setRouteInfo(RouteInfo routeInfo) {
        this.routeInfo = routeInfo;
    }

    public List<BranchsInfo> getDays() {
        return days;
    }

    public void setDays(List<BranchsInfo> days) {
        this.days = days;
    }

    /**
     * Static accessor that returns the same CREATOR instance declared below.
     */
    public static Parcelable.Creator<AllRoutesInfo> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // Zero declares that no file descriptors are among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    public static final Parcelable.Creator<AllRoutesInfo> CREATOR
            = new Parcelable.Creator<AllRoutesInfo>() {
        public AllRoutesInfo createFromParcel(Parcel in) {
            return new AllRoutesInfo(in);
        }

        public AllRoutesInfo[] newArray(int size) {
            return new AllRoutesInfo[size];
        }
    };

    protected AllRoutesInfo(Parcel in) {
    }
}
