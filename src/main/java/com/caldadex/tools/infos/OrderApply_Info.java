/*
 * Read-only order summary that Gson fills from the orderApplyRsp object. It mixes numeric and text
 * forms: itemType and faceValue need parsing, while amount and totalFee are already doubles and
 * fundAmount is a float. Ids, counts and flags are ints that stay 0 when the response leaves them
 * out.
 */
package com.caldadex.tools.infos;

/**
 * Order data, filled by Gson from orderApplyRsp. itemType is the custom item type "0".."5" as text;
 * faceValue is the coupon value as text, empty when no coupon was used.
 */
public class OrderApply_Info {
    private String orderCode;
    private int orderType;
    private int orderStatus;
    private int guideId;
    private int decorId;
    private String guideName;
    private String customerNickname;
    /**
     * Parse with Integer.parseInt when a number is needed; for example, "3" gives 3, and null
     * throws.
     */
    private String itemType;
    private int adultNum;
    private int childrenNum;
    private int deliveryWay;
    private int isConfirm;
    /**
     * An int, so a missing coupon id reads as 0 rather than null.
     */
    private int couponId;
    private int refundPolicy;
    private double amount;
    private double totalFee;
    /**
     * Check isEmpty before parsing: Double.parseDouble throws NumberFormatException on an empty
     * string, while "10" gives 10.0.
     */
    private String faceValue;
    private float fundAmount;
    private String remark;
    private String flightNo;
    private String expressNo;
    /**
     * All five dates are longs, and their unit is not stated in this class, so check it before
     * formatting or subtracting them.
     */
    private long startDate;
    private long endDate;
    private long expireDate;
    private long currentDate;
    private long userConfirmDeadline;

    public String getOrderCode() {
        return orderCode;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getGuideId() {
        return guideId;
    }

    public int getDecorId() {
        return decorId;
    }

    public String getGuideName() {
        return guideName;
    }

    public String getCustomerNickname() {
        return customerNickname;
    }

    public String getItemType() {
        return itemType;
    }

    public int getAdultNum() {
        return adultNum;
    }

    public int getChildrenNum() {
        return childrenNum;
    }

    public int getDeliveryWay() {
        return deliveryWay;
    }

    public int getIsConfirm() {
        return isConfirm;
    }

    public int getCouponId() {
        return couponId;
    }

    public int getRefundPolicy() {
        return refundPolicy;
    }

    public double getAmount() {
        return amount;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public String getFaceValue() {
        return faceValue;
    }

    public float getFundAmount() {
        return fundAmount;
    }

    public String getRemark() {
        return remark;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public long getCurrentDate() {
        return currentDate;
    }

    public long getUserConfirmDeadline() {
        return userConfirmDeadline;
    }
}
