/*
 * Holds a custom trip's journey order as Gson builds it. It has the order header with fees, guide
 * contact and coupon, a cancellation summary, and two lists of fee lines, one already paid and one
 * still awaiting payment. Gson matches the private field names to the JSON keys, and any key the
 * server leaves out stays null or 0, so callers should check the nested objects and lists for
 * null.
 */
package com.caldadex.tools.infos;

import java.util.List;

/**
 * Journey order of a custom trip, filled by Gson from getOrderCustomOfJourney.do result.
 */
public class TripOrder_Info {
    private OrderCustomJourneyRspBean orderCustomJourneyRsp;
    private OrderCancelBriefRsp orderCancelBriefRsp;
    /**
     * Paid and waiting-to-pay lines share the type CustomItemFeeDetailRspsOfPayBean; only the list
     * they sit in tells them apart.
     */
    private List<CustomItemFeeDetailRspsOfPayBean> customItemFeeDetailRspsOfPay;
    private List<CustomItemFeeDetailRspsOfPayBean> customItemFeeDetailRspsOfWaitPay;

    public OrderCustomJourneyRspBean getOrderCustomJourneyRsp() {
        return orderCustomJourneyRsp;
    }

    public OrderCancelBriefRsp getOrderCancelBriefRsp() {
        return orderCancelBriefRsp;
    }

    public List<CustomItemFeeDetailRspsOfPayBean> getCustomItemFeeDetailRspsOfPay() {
        return customItemFeeDetailRspsOfPay;
    }

    public List<CustomItemFeeDetailRspsOfPayBean> getCustomItemFeeDetailRspsOfWaitPay() {
        return customItemFeeDetailRspsOfWaitPay;
    }

    /**
     * faceValue is the coupon value as text, empty when no coupon was used.
     */
    public static class OrderCustomJourneyRspBean {
        /**
         * Money values are doubles except fundAmount, which is a float; all are taken from the
         * JSON as sent, with nothing recomputed here.
         */
        private String orderCode;
        private String journeyUrl;
        private String refundPolicy;
        private int customId;
        private int orderStatus;
        /**
         * Creation time as a long, exactly as the server sends it; any conversion to a date is
         * left to the caller.
         */
        private long createDate;
        private double totalFee;
        private double amount;
        private double waitPayFee;
        private double payFee;
        private String faceValue;
        private float fundAmount;
        private int guideId;
        private String guideName;
        private String guideAvatar;
        private String guideMobile;
        private String countryCode;

        public String getOrderCode() {
            return orderCode;
        }

        public String getJourneyUrl() {
            return journeyUrl;
        }

        public String getRefundPolicy() {
            return refundPolicy;
        }

        public int getCustomId() {
            return customId;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public long getCreateDate() {
            return createDate;
        }

        public double getTotalFee() {
            return totalFee;
        }

        public double getAmount() {
            return amount;
        }

        public double getWaitPayFee() {
            return waitPayFee;
        }

        public double getPayFee() {
            return payFee;
        }

        public String getFaceValue() {
            return faceValue;
        }

        public float getFundAmount() {
            return fundAmount;
        }

        public int getGuideId() {
            return guideId;
        }

        public String getGuideName() {
            return guideName;
        }

        public String getGuideAvatar() {
            return guideAvatar;
        }

        public String getGuideMobile() {
            return guideMobile;
        }

        public String getCountryCode() {
            return countryCode;
        }
    }

    /**
     * One fee line, paid or still to pay.
     */
    public static class CustomItemFeeDetailRspsOfPayBean {
        /**
         * feeName and price are the only keys read from each fee line; Gson ignores any other key
         * in the item.
         */
        private String feeName;
        private double price;

        public String getFeeName() {
            return feeName;
        }

        public double getPrice() {
            return price;
        }
    }
}
