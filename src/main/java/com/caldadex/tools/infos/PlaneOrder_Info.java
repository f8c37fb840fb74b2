/*
 * Read-only view of a custom trip's flight order as Gson parses it: the order itself, a cancel
 * brief, the travellers and the flights. The nested bean classes are static, so Gson can create
 * them on their own. Any part missing from the response stays null, and in that case the two lists
 * are null rather than empty.
 */
package com.caldadex.tools.infos;

import java.util.List;

/**
 * Flight order of a custom trip, filled by Gson from getOrderCustomOfFlight.do result.
 */
public class PlaneOrder_Info {
    private OrderCustomFlightRspBean orderCustomFlightRsp;
    private OrderCancelBriefRsp orderCancelBriefRsp;
    private List<OrderApplicantRspsBean> orderApplicantRsps;
    private List<CustomItemFlightRspListBean> customItemFlightRspList;

    public OrderCustomFlightRspBean getOrderCustomFlightRsp() {
        return orderCustomFlightRsp;
    }

    public OrderCancelBriefRsp getOrderCancelBriefRsp() {
        return orderCancelBriefRsp;
    }

    public List<OrderApplicantRspsBean> getOrderApplicantRsps() {
        return orderApplicantRsps;
    }

    public List<CustomItemFlightRspListBean> getCustomItemFlightRspList() {
        return customItemFlightRspList;
    }

    /**
     * The order row. Its refundPolicy is text, unlike the int refundPolicy of OrderApply_Info, so
     * the two cannot be compared directly.
     */
    public static class OrderCustomFlightRspBean {
        private String orderCode;
        private String content;
        private String refundPolicy;
        private long createDate;
        /**
         * amount is a double and orderStatus a plain int; both are 0 when their keys are missing.
         */
        private double amount;
        private int orderStatus;

        public String getOrderCode() {
            return orderCode;
        }

        public String getContent() {
            return content;
        }

        public String getRefundPolicy() {
            return refundPolicy;
        }

        public long getCreateDate() {
            return createDate;
        }

        public double getAmount() {
            return amount;
        }

        public int getOrderStatus() {
            return orderStatus;
        }
    }

    /**
     * One traveller on the order, with name and passport as text, exactly as sent.
     */
    public static class OrderApplicantRspsBean {
        private String applicantName;
        private String passport;

        public String getApplicantName() {
            return applicantName;
        }

        public String getPassport() {
            return passport;
        }
    }

    /**
     * One flight; dates are epoch ms.
     */
    public static class CustomItemFlightRspListBean {
        private String startCity;
        private String endCity;
        private String flight;
        private String startAirport;
        /**
         * Transfer airport, transfer flight and standTime are text and stay null whenever the
         * response omits them, so each needs its own check before display.
         */
        private String transferAirport;
        private String transferFlight;
        private String standTime;
        private String endAirport;
        private long startDate;
        /**
         * Epoch milliseconds like startDate and arriveDate. It stays 0 when missing, and 0 formats
         * as the epoch start rather than "none".
         */
        private long transferStartDate;
        private long arriveDate;
        /**
         * The flight's price as a double. It is separate from the order's amount, and nothing here
         * sums the flights.
         */
        private double total;

        public String getStartCity() {
            return startCity;
        }

        public String getEndCity() {
            return endCity;
        }

        public String getFlight() {
            return flight;
        }

        public String getStartAirport() {
            return startAirport;
        }

        public String getTransferAirport() {
            return transferAirport;
        }

        public String getTransferFlight() {
            return transferFlight;
        }

        public String getStandTime() {
            return standTime;
        }

        public String getEndAirport() {
            return endAirport;
        }

        public long getStartDate() {
            return startDate;
        }

        public long getTransferStartDate() {
            return transferStartDate;
        }

        public long getArriveDate() {
            return arriveDate;
        }

        public double getTotal() {
            return total;
        }
    }
}
