/*
 * Plain mutable holder for a brief order-cancellation response: an order code, cancel status and
 * reason, payment flag, the refund that should be paid next to the refund actually paid, a
 * creation time and a remark. It has no logic; every getter returns exactly what its setter last
 * stored.
 */
package com.caldadex.tools.infos;

public class OrderCancelBriefRsp {

    /**
     * Held as an int rather than a boolean, so any integer is accepted; which values mean paid is
     * decided by the caller.
     */
    private int isPay;
    private int cancelStatus;
    /**
     * Stored separately from shouldRefundAmount; nothing here keeps the two consistent, so a
     * difference between them is preserved as set.
     */
    private double actualRefundAmount;
    private String orderCode;
    private double shouldRefundAmount;
    private String cancelReason;
    /**
     * Kept as a long number whose unit is not fixed here; 0 means it was never set.
     */
    private long createDate;
    private String remark;

    public int getIsPay() {
        return isPay;
    }

    public void setIsPay(int isPay) {
        this.isPay = isPay;
    }

    public int getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(int cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public double getActualRefundAmount() {
        return actualRefundAmount;
    }

    public void setActualRefundAmount(double actualRefundAmount) {
        this.actualRefundAmount = actualRefundAmount;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public double getShouldRefundAmount() {
        return shouldRefundAmount;
    }

    public void setShouldRefundAmount(double shouldRefundAmount) {
        this.shouldRefundAmount = shouldRefundAmount;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
