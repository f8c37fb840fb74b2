/*
 * Describes one booking date as rest times in a String array, a rest type, a date String and a
 * work state, and makes it Parcelable; the Parcel constructor reads the four values in the order
 * writeToParcel writes them.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideOrderDate_Info implements Parcelable {
    /**休息时间*/
    private String []restTime;
    /**休息类型*/
    private int restType;
    /**具体时间*/
    private String bookDate;
    /**工作日类型*/
    private int workState;

    public GuideOrderDate_Info() {
    }

    /**
     * Public, so callers can also build directly from a Parcel; createStringArray returns null
     * when a null array was written.
     */
    public GuideOrderDate_Info(Parcel in) {
       this.restTime = in.createStringArray();
       this.restType = in.readInt();
       this.bookDate = in.readString();
       this.workState = in.readInt();
    }

    public static final Creator<GuideOrderDate_Info> CREATOR = new Creator<GuideOrderDate_Info>() {
        @Override
        public GuideOrderDate_Info createFromParcel(Parcel in) {
            return new GuideOrderDate_Info(in);
        }

        @Override
        public GuideOrderDate_Info[] newArray(int size) {
            return new GuideOrderDate_Info[size];
        }
    };

    public String[] getRestTime() {
        return restTime;
    }

    public void setRestTime(String[] restTime) {
        this.restTime = restTime;
    }

    public int getRestType() {
        return restType;
    }

    public void setRestType(int restType) {
        this.restType = restType;
    }

    public String getBookDate() {
        return bookDate;
    }

    public void setBookDate(String bookDate) {
        this.bookDate = bookDate;
    }

    public int getWorkState() {
        return workState;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeStringArray records the length before the elements, so a null or empty restTime
        // round-trips as null or as an empty array.
        parcel.writeStringArray(restTime);
        parcel.writeInt(restType);
        parcel.writeString(bookDate);
        parcel.writeInt(workState);
    }
}
