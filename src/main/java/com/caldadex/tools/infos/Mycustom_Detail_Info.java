/*
 * Holds the detail of one custom order as Gson parses it: a brief of the customer's request plus a
 * list of journey proposals. Each nested bean is a static class, so Gson can build it without an
 * outer instance. All fields are private and have getters only, so instances are read-only after
 * parsing. Absent keys leave fields at null or 0, and readers must tell these apart from real
 * values.
 */
package com.caldadex.tools.infos;

import java.util.List;

/**
 * A custom order with its journey proposals, filled by Gson from getCustomOrderDetail.do result.
 */
public class Mycustom_Detail_Info {
    /**
     * Null when the response lacks this key, so guard before calling its getters.
     */
    private CustomOrderBriefRspBean customOrderBriefRsp;
    /**
     * Also null, not empty, when the key is missing; check it before iterating.
     */
    private List<CustomItemBriefRspListBean> customItemBriefRspList;

    public CustomOrderBriefRspBean getCustomOrderBriefRsp() {
        return customOrderBriefRsp;
    }

    public List<CustomItemBriefRspListBean> getCustomItemBriefRspList() {
        return customItemBriefRspList;
    }

    /**
     * The customer's request. Dates are epoch ms, startDate 0 when none; budget parts are joined by "&".
     */
    public static class CustomOrderBriefRspBean {
        /**
         * The request's contact fields as sent; none of them is checked or trimmed here.
         */
        private String customerName;
        private String mobile;
        private String destination;
        /**
         * Days and head counts arrive as ints and default to 0 when the key is missing, which
         * reads the same as a real zero.
         */
        private int playDay;
        private int adultNum;
        private int childrenNum;
        private String tag;
        private String startAddress;
        /**
         * Test for 0 before formatting; formatting 0 as a date shows the epoch start, 1970-01-01
         * in UTC, instead of "none".
         */
        private long startDate;
        private String flightRequire;
        private int isTransfer;
        private String hotelStar;
        private String appointHotel;
        private String hotelAddress;
        private String hotelHomeType;
        private String dinnerRequire;
        private String carRequire;
        private String guideRequire;
        private String journeyRequire;
        private String remark;
        /**
         * String.split("&") gives the parts. For example, "a&b" yields "a" and "b", and text
         * without "&" gives a single part.
         */
        private String budget;
        private int dealState;
        private int isConfirm;
        /**
         * Epoch milliseconds like startDate, so the same formatting applies.
         */
        private long createDate;
        private String bookUrl;

        public String getCustomerName() {
            return customerName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getDestination() {
            return destination;
        }

        public int getPlayDay() {
            return playDay;
        }

        public int getAdultNum() {
            return adultNum;
        }

        public int getChildrenNum() {
            return childrenNum;
        }

        public String getTag() {
            return tag;
        }

        public String getStartAddress() {
            return startAddress;
        }

        public long getStartDate() {
            return startDate;
        }

        public String getFlightRequire() {
            return flightRequire;
        }

        public int getIsTransfer() {
            return isTransfer;
        }

        public String getHotelStar() {
            return hotelStar;
        }

        public String getAppointHotel() {
            return appointHotel;
        }

        public String getHotelAddress() {
            return hotelAddress;
        }

        public String getHotelHomeType() {
            return hotelHomeType;
        }

        public String getDinnerRequire() {
            return dinnerRequire;
        }

        public String getCarRequire() {
            return carRequire;
        }

        public String getGuideRequire() {
            return guideRequire;
        }

        public String getJourneyRequire() {
            return journeyRequire;
        }

        public String getRemark() {
            return remark;
        }

        public String getBudget() {
            return budget;
        }

        public int getDealState() {
            return dealState;
        }

        public int getIsConfirm() {
            return isConfirm;
        }

        public long getCreateDate() {
            return createDate;
        }

        public String getBookUrl() {
            return bookUrl;
        }
    }

    /**
     * One journey proposal; status 2 means confirmed.
     */
    public static class CustomItemBriefRspListBean {
        private int itemId;
        private int customId;
        private String itemName;
        private String coverImage;
        private String journeyUrl;
        /**
         * Kept as a double, while the fee bean below uses floats; arithmetic that mixes the two
         * promotes to double.
         */
        private double totalFee;
        /**
         * Compared as a plain int; 2 is the only value given a meaning here.
         */
        private int status;
        private long modifyDate;

        public int getItemId() {
            return itemId;
        }

        public int getCustomId() {
            return customId;
        }

        public String getItemName() {
            return itemName;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public String getJourneyUrl() {
            return journeyUrl;
        }

        public double getTotalFee() {
            return totalFee;
        }

        public int getStatus() {
            return status;
        }

        public long getModifyDate() {
            return modifyDate;
        }
    }

    /**
     * Fees of one journey proposal; fundAmount is the user's travel fund.
     */
    public static class CustomItemBriefRspBean {
        /**
         * Float amounts: values such as 0.1 are not stored exactly, so display them with a fixed
         * number of decimals.
         */
        private float totalFee;
        private float payFee;
        private float waitPayFee;
        private float fundAmount;

        public float getTotalFee() {
            return totalFee;
        }

        public float getPayFee() {
            return payFee;
        }

        public float getWaitPayFee() {
            return waitPayFee;
        }

        public float getFundAmount() {
            return fundAmount;
        }
    }
}
