/*
 * Bundles three parts of a deposit order reply: the deposit itself, a custom-order summary that
 * reuses Mycustom_Detail_Info's nested type, and a cancellation summary. Gson fills each nested
 * object from its matching key.
 */
package com.caldadex.tools.infos;

/**
 * A custom-trip deposit order (Gson, orderCustom/getOrderCustomOfDeposit.do result).
 */
public class DepositOrder_Info {
    private OrderCustomDepositRspBean orderCustomDepositRsp;
    private Mycustom_Detail_Info.CustomOrderBriefRspBean customOrderRsp;
    /**
     * Its type adds no members to OrderCancelBriefRsp, so every parsed field here is an inherited
     * one.
     */
    private OrderCancelBriefRspBean orderCancelBriefRsp;

    public OrderCustomDepositRspBean getOrderCustomDepositRsp() {
        return orderCustomDepositRsp;
    }

    public Mycustom_Detail_Info.CustomOrderBriefRspBean getCustomOrderRsp() {
        return customOrderRsp;
    }

    public OrderCancelBriefRspBean getOrderCancelBriefRsp() {
        return orderCancelBriefRsp;
    }

    /**
     * Holds the deposit's code, customer, refund text, amount, creation time and status, all
     * read-only after parsing.
     */
    public static class OrderCustomDepositRspBean {
        private String orderCode;
        private String customerName;
        /** '&' 为换行 */
        private String refundPolicy;
        private double amount;
        private long createDate;
        private int orderStatus;

        public String getOrderCode() {
            return orderCode;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getRefundPolicy() {
            return refundPolicy;
        }

        public double getAmount() {
            return amount;
        }

        public long getCreateDate() {
            return createDate;
        }

        public int getOrderStatus() {
            return orderStatus;
        }
    }

    /** The same cancellation summary as OrderCancelBriefRsp. */
    public static class OrderCancelBriefRspBean extends OrderCancelBriefRsp {
    }
}
