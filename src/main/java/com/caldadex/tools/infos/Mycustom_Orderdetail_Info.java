/*
 * Holds a custom order's brief, typed as the nested bean of Mycustom_Detail_Info, together with a
 * list of OrderCustomBriefRspsBean entries, each carrying an order code, item type, status and
 * amount. It is a plain holder with the default constructor and no checks, so both fields stay
 * null until set.
 */
package com.caldadex.tools.infos;

import java.util.List;

public class Mycustom_Orderdetail_Info {

    private Mycustom_Detail_Info.CustomOrderBriefRspBean customOrderBriefRsp;
    private List<OrderCustomBriefRspsBean> orderCustomBriefRsps;

    public Mycustom_Detail_Info.CustomOrderBriefRspBean getCustomOrderBriefRsp() {
        return customOrderBriefRsp;
    }

    public void setCustomOrderBriefRsp(Mycustom_Detail_Info.CustomOrderBriefRspBean customOrderBriefRsp) {
        this.customOrderBriefRsp = customOrderBriefRsp;
    }

    public List<OrderCustomBriefRspsBean> getOrderCustomBriefRsps() {
        return orderCustomBriefRsps;
    }

    public void setOrderCustomBriefRsps(List<OrderCustomBriefRspsBean> orderCustomBriefRsps) {
        this.orderCustomBriefRsps = orderCustomBriefRsps;
    }

    /**
     * Static, so instances need no outer object; itemIds is typed as Object, so callers must check
     * its runtime type before casting.
     */
    public static class OrderCustomBriefRspsBean {
        private Object itemIds;
        private String orderCode;
        private int itemType;
        private int orderStatus;
        private double amount;


        public Object getItemIds() {
            return itemIds;
        }

        public void setItemIds(Object itemIds) {
            this.itemIds = itemIds;
        }

        public String getOrderCode() {
            return orderCode;
        }

        public void setOrderCode(String orderCode) {
            this.orderCode = orderCode;
        }

        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public void setOrderStatus(int orderStatus) {
            this.orderStatus = orderStatus;
        }

        /**
         * amount is a double, so summing entries can show binary rounding, for example 0.1 + 0.2
         * giving 0.30000000000000004.
         */
        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }
}
