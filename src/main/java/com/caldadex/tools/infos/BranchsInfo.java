/*
 * Describes one scenic stop in a route: branch and route ids, scenic id, name, type, description,
 * city, day, sort position, state, images, star rating, advised time, and coordinates stored as
 * strings. It is Parcelable; writeToParcel and the Parcel constructor move all fifteen fields in
 * the same sequence, which lets createFromParcel rebuild an equal object.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

public class BranchsInfo implements Parcelable {

    private int branchId;
    private int routeId;// 路线ID
    private String scenicId;// 景点Id;
    private String scenicName;// 景点名
    private int scenicType; // 景点类型
    private String scenicExp;// 景点描述
    private String cityName;// 城市名
    private int day;// 游玩天数
    private int sort;// 推荐路线中的位置
    private String state;
    /**
     * Kept as a single string; this class does not split or parse it.
     */
    private String scenicImages;
    private double star;
    private String adviseTime;
    /**
     * Longitude and latitude are kept as text, so numeric use needs parsing first; a null value
     * passes through the parcel as null.
     */
    private String longitude;// 经度
    private String latitude;// 纬度

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getScenicImages() {
        return scenicImages;
    }

    public void setScenicImages(String scenicImages) {
        this.scenicImages = scenicImages;
    }

    public double getStar() {
        return star;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public String getAdviseTime() {
        return adviseTime;
    }

    public void setAdviseTime(String adviseTime) {
        this.adviseTime = adviseTime;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getScenicId() {
        return scenicId;
    }

    public void setScenicId(String scenicId) {
        this.scenicId = scenicId;
    }

    public String getScenicName() {
        return scenicName;
    }

    public void setScenicName(String scenicName) {
        this.scenicName = scenicName;
    }

    public int getScenicType() {
        return scenicType;
    }

    public void setScenicType(int scenicType) {
        this.scenicType = scenicType;
    }

    public String getScenicExp() {
        return scenicExp;
    }

    public void setScenicExp(String scenicExp) {
        this.scenicExp = scenicExp;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A parcel has no field names, only positions, so each write must match a read of the same
     * type at the same place in BranchsInfo(Parcel). For example, writing star before scenicImages
     * would make the reader take the double's bytes as a string.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(branchId);
        parcel.writeInt(routeId);
        parcel.writeString(scenicId);
        parcel.writeString(scenicName);
        parcel.writeInt(scenicType);
        parcel.writeString(scenicExp);
        parcel.writeString(cityName);
        parcel.writeInt(day);
        parcel.writeInt(sort);
        parcel.writeString(state);
        parcel.writeString(scenicImages);
        // The only double in the sequence, between two strings; changing its type here means
        // changing readDouble in the constructor too.
        parcel.writeDouble(star);
        parcel.writeString(adviseTime);
        parcel.writeString(longitude);
        parcel.writeString(latitude);
    }

    public static final Parcelable.Creator<BranchsInfo> CREATOR
            = new Parcelable.Creator<BranchsInfo>() {
        public BranchsInfo createFromParcel(Parcel in) {
            return new BranchsInfo(in);
        }

        public BranchsInfo[]
        newArray(int size) {
            // Returns an array of the requested length with every slot null.
            return new BranchsInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. Because it is protected, code outside the
     * package and subclasses gets instances through CREATOR.
     */
    protected BranchsInfo(Parcel in) {
        branchId = in.readInt();
        routeId = in.readInt();
        scenicId = in.readString();
        scenicName = in.readString();
        scenicType = in.readInt();
        scenicExp = in.readString();
        cityName = in.readString();
        day = in.readInt();
        sort = in.readInt();
        state = in.readString();
        scenicImages = in.readString();
        star = in.readDouble();
        adviseTime = in.readString();
        longitude = in.readString();
        latitude = in.readString();
    }
}
