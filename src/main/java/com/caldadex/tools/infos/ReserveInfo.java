/*
 * Booking parameters carried between Android components as a Parcelable: fee and refund texts,
 * item and guide ids, guide name, book date, policy and work-state codes, and an array of rest
 * times. writeToParcel flattens the fields in a fixed sequence, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence. The two lists must stay aligned
 * position by position. A field added, removed or reordered in only one of them shifts every later
 * read and corrupts the rebuilt object.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

public class ReserveInfo implements Parcelable {

    private String feeEx;
    private String refundType;
    private String refundPolicy;
    private int decorId;
    private int guideId;
    private String guideName;
    private String bookDate;
    private int policy;
    private int workState;
    private int restType;
    private String[] restTime;


    /**
     * Android requires this public static CREATOR field to rebuild instances from a Parcel;
     * without it unparcelling fails.
     */
    public static final Creator<ReserveInfo> CREATOR = new Creator<ReserveInfo>() {
        @Override
        public ReserveInfo createFromParcel(Parcel in) {
            return new ReserveInfo(in);
        }

        @Override
        public ReserveInfo[] newArray(int size) {
            // Returns an array of the requested size filled with nulls; the framework fills the
            // slots later.
            return new ReserveInfo[size];
        }
    };

    /**
     * Empty constructor for building an instance by hand and filling it with setters; all fields
     * start null or 0.
     */
    public ReserveInfo() {
    }

    /**
     * Reads in write order: three strings, two ints, guideName, the restTime array, bookDate, then
     * three ints. restTime is declared last among the fields but travels seventh, so the field
     * declaration order must not be used as the parcel order.
     */
    protected ReserveInfo(Parcel in) {
        feeEx = in.readString();
        refundType = in.readString();
        refundPolicy = in.readString();
        decorId = in.readInt();
        guideId = in.readInt();
        guideName = in.readString();
        // Returns null when a null array was written, so restTime can come back null.
        restTime = in.createStringArray();
        bookDate = in.readString();
        policy = in.readInt();
        workState = in.readInt();
        restType = in.readInt();
    }

    public String getFeeEx() {
        return feeEx;
    }

    public void setFeeEx(String feeEx) {
        this.feeEx = feeEx;
    }

    public String getRefundType() {
        return refundType;
    }

    public void setRefundType(String refundType) {
        this.refundType = refundType;
    }

    public String getRefundPolicy() {
        return refundPolicy;
    }

    public void setRefundPolicy(String refundPolicy) {
        this.refundPolicy = refundPolicy;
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

    public String getGuideName() {
        return guideName;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public String[] getRestTime() {
        return restTime;
    }

    public void setRestTime(String[] restTime) {
        this.restTime = restTime;
    }

    public String getBookDate() {
        return bookDate;
    }

    public void setBookDate(String bookDate) {
        this.bookDate = bookDate;
    }

    public int getPolicy() {
        return policy;
    }

    public void setPolicy(int policy) {
        this.policy = policy;
    }

    public int getWorkState() {
        return workState;
    }

    public void setWorkState(int workState) {
        this.workState = workState;
    }

    public int getRestType() {
        return restType;
    }

    public void setRestType(int restType) {
        this.restType = restType;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The int flags argument is ignored; every call writes the same eleven values in this
        // sequence, matching the Parcel constructor.
        parcel.writeString(feeEx);
        parcel.writeString(refundType);
        parcel.writeString(refundPolicy);
        parcel.writeInt(decorId);
        parcel.writeInt(guideId);
        parcel.writeString(guideName);
        parcel.writeStringArray(restTime);
        parcel.writeString(bookDate);
        parcel.writeInt(policy);
        parcel.writeInt(workState);
        parcel.writeInt(restType);
    }
}
