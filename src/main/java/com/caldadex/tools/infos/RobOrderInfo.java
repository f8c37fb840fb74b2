/*
 * Read-only airport pickup or drop-off order as Gson parses it, with no setters and no logic.
 * Money values are numbers here: faceValue and fundAmount are floats, and amount and totalFee are
 * doubles, unlike the text faceValue of OrderApply_Info. Missing keys leave strings null and
 * numbers 0.
 */
package com.caldadex.tools.infos;

/**
 * Airport pickup (orderType 6) or drop-off (7) order, filled by Gson from getPickupOrderDetail.do
 * result.orderDetail. feeDescription and refundPolicy use "&" as line breaks.
 */
public class RobOrderInfo {
    private String orderCode;
    private int orderType;
    private int orderStatus;
    private int guideId;
    /**
     * The guide's phone number and country code arrive as separate strings; this class does not
     * join them.
     */
    private String guideMobile;
    private String guideCountryCode;
    private String flightNo;
    private String airline;
    private String departure;
    private String destination;
    private long startDate;
    /**
     * itemSit is an int beside adultNum and childrenNum; nothing here checks one against the
     * others.
     */
    private int itemSit;
    private int adultNum;
    private int childrenNum;
    private String remark;
    private double amount;
    private double totalFee;
    /**
     * A float that needs no parse, unlike OrderApply_Info.faceValue; it is 0 when the key is
     * missing.
     */
    private float faceValue;
    private float fundAmount;
    /**
     * policy is an int, while refundPolicy holds the policy text; they come from separate keys of
     * the response.
     */
    private int policy;
    /**
     * To display it, replace each "&" with a line break; for example, "a&b" shows as "a" above
     * "b".
     */
    private String feeDescription;
    private String refundPolicy;
    private long expireDate;
    private long currentDate;
    private long userConfirmDeadline;
    private int isConfirm;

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

    public String getGuideMobile() {
        return guideMobile;
    }

    public String getGuideCountryCode() {
        return guideCountryCode;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public String getAirline() {
        return airline;
    }

    public String getDeparture() {
        return departure;
    }

    public String getDestination() {
        return destination;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getItemSit() {
        return itemSit;
    }

    public int getAdultNum() {
        return adultNum;
    }

    public int getChildrenNum() {
        return childrenNum;
    }

    public String getRemark() {
        return remark;
    }

    public double getAmount() {
        return amount;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public float getFaceValue() {
        return faceValue;
    }

    public float getFundAmount() {
        return fundAmount;
    }

    public int getPolicy() {
        return policy;
    }

    public String getFeeDescription() {
        return feeDescription;
    }

    public String getRefundPolicy() {
        return refundPolicy;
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

    public int getIsConfirm() {
        return isConfirm;
    }
}
