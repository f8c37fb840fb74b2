/*
 * Holds one service item a guide offers, with ids tying it to a guide and a decoration, a type,
 * fee, picture, several descriptive strings, a sort key, a state and a pick-up place, and makes it
 * Parcelable. The protected Parcel constructor, called through CREATOR, reads fifteen values in
 * the same order writeToParcel writes them. The two sequences must stay aligned because a Parcel
 * keeps no field names.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideServicesInfo implements Parcelable {
    /**服务项目ID*/
    private int itemId;
    /**装饰ID*/
    private int decorId;
    /**导游ID*/
    private int guideId;
    /**服务类型*/
    private int itemType;
    /**
     * An int parceled fifth, just before the double itemFee; moving it past itemFee on one side
     * only would misread bytes of both values.
     */
    private int itemSit;
    /**服务收费*/
    private double itemFee;
    /**服务图片*/
    private String itemPic;
    /**
     * itemSpace through otherDesc are four Strings parceled one after another after itemPic; since
     * they share a type, swapping two of them in only one method would not fail but would silently
     * exchange their values.
     */
    private String itemSpace;
    private String itemModel;
    private String otherPlay;
    private String otherDesc;
    /**排序*/
    private int sort;
    /**状态*/
    private String state;
    /**
     * An int written after state and before pickPlace, so it sits between two Strings in the
     * parcel.
     */
    private int otherDay;
    /** 接机地点*/
    private String pickPlace;

    /**
     * Each read takes the next value, so this sequence must mirror writeToParcel for all fifteen
     * fields; Strings come back null if null was written.
     */
    protected GuideServicesInfo(Parcel in) {
        itemId      = in.readInt();
        decorId     = in.readInt();
        guideId     = in.readInt();
        itemType    = in.readInt();
        itemSit     = in.readInt();
        itemFee     = in.readDouble();
        itemPic     = in.readString();
        itemSpace   = in.readString();
        itemModel   = in.readString();
        otherPlay   = in.readString();
        otherDesc   = in.readString();
        sort        = in.readInt();
        state       = in.readString();
        otherDay    = in.readInt();
        pickPlace   = in.readString();
    }

    /**
     * Android uses this static field to rebuild instances; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<GuideServicesInfo> CREATOR = new Creator<GuideServicesInfo>() {
        @Override
        public GuideServicesInfo createFromParcel(Parcel in) {
            return new GuideServicesInfo(in);
        }

        @Override
        public GuideServicesInfo[] newArray(int size) {
            return new GuideServicesInfo[size];
        }
    };

    public String getPickPlace() {
        return pickPlace;
    }

    public void setPickPlace(String pickPlace) {
        this.pickPlace = pickPlace;
    }

    public int getOtherDay() {
        return otherDay;
    }

    public void setOtherDay(int otherDay) {
        this.otherDay = otherDay;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getDecorId() {
        return decorId;
    }

    public void setDecorId(int decorId) {
        this.decorId = decorId;
    }

    public int getGuideId() {
        return guideId;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemSit() {
        return itemSit;
    }

    public void setItemSit(int itemSit) {
        this.itemSit = itemSit;
    }

    public double getItemFee() {
        return itemFee;
    }

    public void setItemFee(double itemFee) {
        this.itemFee = itemFee;
    }

    public String getItemPic() {
        return itemPic;
    }

    public void setItemPic(String itemPic) {
        this.itemPic = itemPic;
    }

    public String getItemSpace() {
        return itemSpace;
    }

    public void setItemSpace(String itemSpace) {
        this.itemSpace = itemSpace;
    }

    public String getItemModel() {
        return itemModel;
    }

    public void setItemModel(String itemModel) {
        this.itemModel = itemModel;
    }

    public String getOtherPlay() {
        return otherPlay;
    }

    public void setOtherPlay(String otherPlay) {
        this.otherPlay = otherPlay;
    }

    public String getOtherDesc() {
        return otherDesc;
    }

    public void setOtherDesc(String otherDesc) {
        this.otherDesc = otherDesc;
    }

    /**
     * No ordering is applied inside this class; sort is only stored and parceled.
     */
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

    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(itemId);
        parcel.writeInt(decorId);
        parcel.writeInt(guideId);
        parcel.writeInt(itemType);
        parcel.writeInt(itemSit);
        parcel.writeDouble(itemFee);
        parcel.writeString(itemPic);
        parcel.writeString(itemSpace);
        parcel.writeString(itemModel);
        parcel.writeString(otherPlay);
        parcel.writeString(otherDesc);
        parcel.writeInt(sort);
        parcel.writeString(state);
        parcel.writeInt(otherDay);
        parcel.writeString(pickPlace);
    }

}
