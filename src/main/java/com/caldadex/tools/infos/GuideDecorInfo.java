/*
 * Holds one guide's profile settings as plain fields with getters and setters, and makes them
 * Parcelable so Android can hand a copy between components. writeToParcel flattens every field
 * except tagList into a Parcel. The protected Parcel constructor, reached through CREATOR, reads
 * them back in the same order. A Parcel stores values by position with no names, so the write and
 * read sequences must stay aligned type for type; adding, removing or reordering a field on one
 * side only shifts every later value.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

public class GuideDecorInfo implements Parcelable{
    /**装饰ID*/
    private int decorId;
    /**导游ID*/
    private int guideId;
    /**休息类型*/
    private int restType;
    /**休息时间*/
    private String restTime;
    /**接单状态*/
    private int workState;
    /**个性标签*/
    private String tag;
    /**头像*/
    private String photo;
    /**视频*/
    private String video;
    /**单次服务时长*/
    private int itemHours;
    /**服务时长超出费用*/
    private double extraFee;
    /**餐费*/
    private double mealFee;
    /**内容简介*/
    private String profile;
    /**退款政策文字*/
    private String refundPolicy;
    /**退款类型*/
    private String refundType;
    /**退款政策类型*/
    private int policy;
    /**
     * Parceled as a String between policy and carFee; any change of type here must be matched in
     * both writeToParcel and the Parcel constructor.
     */
    private String screenshot;
    /**车费*/
    private String carFee;
    /**订单车程限制 */
    private int driveDistance;
    /**城市名字*/
    private String serveCityName;

    /** 状态 */
    private String state;
    /** 审核状态 */
    private int  reviewState;

    /**
     * state is a String while reviewState is an int; both travel last in the parcel, state before
     * reviewState.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getReviewState() {
        return reviewState;
    }

    public void setReviewState(int reviewState) {
        this.reviewState = reviewState;
    }

    public String getServeCityName() {
        return serveCityName;
    }

    public void setServeCityName(String serveCityName) {
        this.serveCityName = serveCityName;
    }

    /**
     * Rebuilds an instance from a Parcel made by writeToParcel, and is the only constructor. Each
     * read consumes the next value, so these readInt, readString and readDouble calls must mirror
     * the write calls exactly. A null String written by writeString comes back as null, and
     * tagList is not read, so it stays null.
     */
    protected GuideDecorInfo(Parcel in) {
        decorId     = in.readInt();
        guideId     = in.readInt();
        restType    = in.readInt();
        restTime    = in.readString();
        workState   = in.readInt();
        tag         = in.readString();
        photo       = in.readString();
        video       = in.readString();
        itemHours   = in.readInt();
        extraFee    = in.readDouble();
        mealFee     = in.readDouble();
        profile     = in.readString();
        refundPolicy= in.readString();
        refundType  = in.readString();
        policy      = in.readInt();

        // From screenshot to reviewState this block matches the tail of writeToParcel; a new field
        // must be read at the same position it is written, not simply appended here.
        screenshot  = in.readString();
        carFee      = in.readString();
        driveDistance = in.readInt();
        serveCityName       = in.readString();
        state       = in.readString();
        reviewState = in.readInt();
    }



    /**
     * Android looks up this static field by name to recreate instances; createFromParcel delegates
     * to the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<GuideDecorInfo> CREATOR = new Creator<GuideDecorInfo>() {
        @Override
        public GuideDecorInfo createFromParcel(Parcel in) {
            return new GuideDecorInfo(in);
        }

        @Override
        public GuideDecorInfo[] newArray(int size) {
            return new GuideDecorInfo[size];
        }
    };

    public int getDriveDistance() {
        return driveDistance;
    }

    public void setDriveDistance(int driveDistance) {
        this.driveDistance = driveDistance;
    }

    public String getCarFee() {
        return carFee;
    }

    public void setCarFee(String carFee) {
        this.carFee = carFee;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public String getRefundPolicy() {
        return refundPolicy;
    }

    public void setRefundPolicy(String refundPolicy) {
        this.refundPolicy = refundPolicy;
    }

    public String getRefundType() {
        return refundType;
    }

    public void setRefundType(String refundType) {
        this.refundType = refundType;
    }

    /**
     * Typed as Object, so whatever is stored is kept as is; it is neither written to nor read from
     * the parcel, so it is lost when the object passes through a Parcel.
     */
    private Object tagList;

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

    public int getRestType() {
        return restType;
    }

    public void setRestType(int restType) {
        this.restType = restType;
    }

    public String getRestTime() {
        return restTime;
    }

    public void setRestTime(String restTime) {
        this.restTime = restTime;
    }

    public int getWorkState() {
        return workState;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getItemHours() {
        return itemHours;
    }

    public void setItemHours(int itemHours) {
        this.itemHours = itemHours;
    }

    public double getExtraFee() {
        return extraFee;
    }

    public void setExtraFee(double extraFee) {
        this.extraFee = extraFee;
    }

    public double getMealFee() {
        return mealFee;
    }

    public void setMealFee(double mealFee) {
        this.mealFee = mealFee;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }


    /**
     * Returns the stored Object unconverted; callers must check its runtime type before casting.
     */
    public Object getTagList() {
        return tagList;
    }

    public void setTagList(Object tagList) {
        this.tagList = tagList;
    }

    /**
     * Returns 0 because no field is a file descriptor, so the flattened form needs no special
     * handling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(decorId);
        parcel.writeInt(guideId);
        parcel.writeInt(restType);
        parcel.writeString(restTime);
        parcel.writeInt(workState);
        parcel.writeString(tag);
        parcel.writeString(photo);
        parcel.writeString(video);
        parcel.writeInt(itemHours);
        parcel.writeDouble(extraFee);
        parcel.writeDouble(mealFee);
        parcel.writeString(profile);

        parcel.writeString(refundPolicy);
        parcel.writeString(refundType);
        parcel.writeInt(policy);

        parcel.writeString(screenshot);
        parcel.writeString(carFee);
        parcel.writeInt(driveDistance);
        parcel.writeString(serveCityName);

        parcel.writeString(state);
        parcel.writeInt(reviewState);
    }
}
