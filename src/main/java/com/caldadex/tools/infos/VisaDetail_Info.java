/*
 * Holds one visa order as Gson builds it. It has status and guide, the price per adult with the
 * adult count and totals, the delivery type with two sets of receiving details, the contact
 * person, the applicants and a refund summary. Gson matches the private field names to the JSON
 * keys, so names spelled like recevier must stay as they are or those values stop arriving.
 */
package com.caldadex.tools.infos;

import java.util.List;

/**
 * Visa order detail, filled by Gson from ordervisa/getOrderApplyDetail.do result. faceValue is
 * null when no coupon was used; expressNo is "company number".
 */
public class VisaDetail_Info {
    private int orderStatus;
    private int guideId;
    private String guideName;
    /**
     * unitPrice and adultNum arrive separately from totalFee and amount; this class derives no
     * total from them.
     */
    private double unitPrice;
    private int adultNum;
    private double totalFee;
    private double amount;
    private String faceValue;
    private float fundAmount;
    private String deliveryType;
    /**
     * startDate, expireDate and currentDate are plain longs taken as sent. Because currentDate
     * comes in the same response, comparing it with the other two uses a single source of time.
     */
    private long startDate;
    private long expireDate;
    private long currentDate;
    private String companyRecevier;
    private String companyPhone;
    private String companyAddress;
    private String recevier;
    private String recevierMobile;
    private String recevierAddress;
    private String contactName;
    private String contactMobile;
    private String contactEmail;
    private String expressNo;
    /**
     * The applicants list and refund stay null when the JSON lacks them; refund reuses the same
     * OrderCancelBriefRsp type as TripOrder_Info.
     */
    private List<ApplicantsBean> applicants;
    private OrderCancelBriefRsp refund;

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getGuideId() {
        return guideId;
    }

    public String getGuideName() {
        return guideName;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public int getAdultNum() {
        return adultNum;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public double getAmount() {
        return amount;
    }

    public String getFaceValue() {
        return faceValue;
    }

    public float getFundAmount() {
        return fundAmount;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public long getCurrentDate() {
        return currentDate;
    }

    public String getCompanyRecevier() {
        return companyRecevier;
    }

    public String getCompanyPhone() {
        return companyPhone;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getRecevier() {
        return recevier;
    }

    public String getRecevierMobile() {
        return recevierMobile;
    }

    public String getRecevierAddress() {
        return recevierAddress;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public List<ApplicantsBean> getApplicants() {
        return applicants;
    }

    public OrderCancelBriefRsp getRefund() {
        return refund;
    }

    /**
     * One applicant: only the name and mobile keys are read, and any other keys of the item are
     * ignored.
     */
    public static class ApplicantsBean {
        private String applicantName;
        private String mobile;

        public String getApplicantName() {
            return applicantName;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
