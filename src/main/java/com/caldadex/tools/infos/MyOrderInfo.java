/*
 * Carries the booking form of one order between screens as a Parcelable. The form fills an empty
 * instance through setters, writeToParcel flattens every field into a Parcel, and CREATOR rebuilds
 * a copy through the Parcel constructor on the other side. Parcel stores values by position, not
 * by name, so the read order in the Parcel constructor must match the write order in writeToParcel
 * field for field. The two nested lists travel through their own CREATORs, so InsuranceInfo and
 * ReserveServiceInfo must stay Parcelable.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * An order being booked, built by hand and passed to SubmitOrder. Dates are seconds as text.
 * refund is the refund text, refundPolicy the policy id.
 */
public class MyOrderInfo implements Parcelable {
    private int guideId;
    private int decorId;
    private String guideName;
    private String remark;
    /** 费用说明，'&' 为换行 */
    private String feeEx;
    private String startDate;
    private String endDate;
    private int adultNum;
    private int childrenNum;
    private String refund;
    private String refundType;
    private int refundPolicy;
    private List<InsuranceInfo> insuranceInfos;
    /**
     * Kept as text, so sums or comparisons need a parse first.
     */
    private String totalFee;
    private String flightNo;
    /** 0 接机 1 送机 */
    private int planeType;
    private int playDays;
    /**
     * Each element is flattened by ReserveServiceInfo's own writeToParcel, so that class's field
     * order matters here too.
     */
    private List<ReserveServiceInfo> servicesInfos;

    /**
     * Needed because the object is built step by step with setters; every field stays null or 0
     * until it is set.
     */
    public MyOrderInfo() {
    }

    /**
     * Reads in the exact order that writeToParcel writes. A new field must go into both methods at
     * the same position, or every later value is read from the wrong slot, for example an int read
     * where a String was written.
     */
    protected MyOrderInfo(Parcel in) {
        guideId = in.readInt();
        decorId = in.readInt();
        guideName = in.readString();
        remark = in.readString();
        feeEx = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        adultNum = in.readInt();
        childrenNum = in.readInt();
        refund = in.readString();
        refundType = in.readString();
        refundPolicy = in.readInt();
        // Rebuilds the list with InsuranceInfo's CREATOR. A list that was written as null comes
        // back as null, not as an empty list.
        insuranceInfos = in.createTypedArrayList(InsuranceInfo.CREATOR);
        totalFee = in.readString();
        flightNo = in.readString();
        planeType = in.readInt();
        playDays = in.readInt();
        servicesInfos = in.createTypedArrayList(ReserveServiceInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same sequence as the Parcel constructor. Strings and lists may be null; writeString and
        // writeTypedList encode null, and the matching readers restore it as null.
        dest.writeInt(guideId);
        dest.writeInt(decorId);
        dest.writeString(guideName);
        dest.writeString(remark);
        dest.writeString(feeEx);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeInt(adultNum);
        dest.writeInt(childrenNum);
        dest.writeString(refund);
        dest.writeString(refundType);
        dest.writeInt(refundPolicy);
        dest.writeTypedList(insuranceInfos);
        dest.writeString(totalFee);
        dest.writeString(flightNo);
        dest.writeInt(planeType);
        dest.writeInt(playDays);
        dest.writeTypedList(servicesInfos);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable contract needs this public static final field named CREATOR; the framework
     * looks it up by that name to unparcel the class.
     */
    public static final Creator<MyOrderInfo> CREATOR = new Creator<MyOrderInfo>() {
        @Override
        public MyOrderInfo createFromParcel(Parcel in) {
            return new MyOrderInfo(in);
        }

        @Override
        public MyOrderInfo[] newArray(int size) {
            return new MyOrderInfo[size];
        }
    };

    public int getGuideId() {
        return guideId;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    public int getDecorId() {
        return decorId;
    }

    public void setDecorId(int decorId) {
        this.decorId = decorId;
    }

    public String getGuideName() {
        return guideName;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFeeEx() {
        return feeEx;
    }

    public void setFeeEx(String feeEx) {
        this.feeEx = feeEx;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getAdultNum() {
        return adultNum;
    }

    public void setAdultNum(int adultNum) {
        this.adultNum = adultNum;
    }

    public int getChildrenNum() {
        return childrenNum;
    }

    public void setChildrenNum(int childrenNum) {
        this.childrenNum = childrenNum;
    }

    public String getRefund() {
        return refund;
    }

    public void setRefund(String refund) {
        this.refund = refund;
    }

    public String getRefundType() {
        return refundType;
    }

    public void setRefundType(String refundType) {
        this.refundType = refundType;
    }

    public int getRefundPolicy() {
        return refundPolicy;
    }

    public void setRefundPolicy(int refundPolicy) {
        this.refundPolicy = refundPolicy;
    }

    public List<InsuranceInfo> getInsuranceInfos() {
        return insuranceInfos;
    }

    public void setInsuranceInfos(List<InsuranceInfo> insuranceInfos) {
        this.insuranceInfos = insuranceInfos;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public int getPlaneType() {
        return planeType;
    }

    public void setPlaneType(int planeType) {
        this.planeType = planeType;
    }

    public int getPlayDays() {
        return playDays;
    }

    public void setPlayDays(int playDays) {
        this.playDays = playDays;
    }

    public List<ReserveServiceInfo> getServicesInfos() {
        return servicesInfos;
    }

    public void setServicesInfos(List<ReserveServiceInfo> servicesInfos) {
        this.servicesInfos = servicesInfos;
    }
}
