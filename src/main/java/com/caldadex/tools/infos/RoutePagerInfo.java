/*
 * Carries one route of a guide's home page from Gson parsing into a fragment through a Parcel: the
 * constructor reads the five fields in the same order writeToParcel writes them, and CREATOR is
 * what Android uses to rebuild the object.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One route of a guide's home page, filled by Gson from getGuideHomePage.do result.routes[].
 * Parcelable: it goes into a fragment's arguments.
 */
public class RoutePagerInfo implements Parcelable {
    private int routeId;
    private String routeName;
    private int dayNum;
    private int scenicNum;
    private String cover;

    /**
     * Reads in exactly the order writeToParcel writes: int, string, int, int, string. A new field
     * must go at the same place in both methods, or every later value is read from the wrong slot.
     */
    protected RoutePagerInfo(Parcel in) {
        routeId = in.readInt();
        routeName = in.readString();
        dayNum = in.readInt();
        scenicNum = in.readInt();
        cover = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel; newArray
     * gives a typed array of the requested size.
     */
    public static final Creator<RoutePagerInfo> CREATOR = new Creator<RoutePagerInfo>() {
        @Override
        public RoutePagerInfo createFromParcel(Parcel in) {
            return new RoutePagerInfo(in);
        }

        @Override
        public RoutePagerInfo[] newArray(int size) {
            return new RoutePagerInfo[size];
        }
    };

    public int getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public int getDayNum() {
        return dayNum;
    }

    public int getScenicNum() {
        return scenicNum;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(routeId);
        parcel.writeString(routeName);
        parcel.writeInt(dayNum);
        parcel.writeInt(scenicNum);
        parcel.writeString(cover);
    }
}
