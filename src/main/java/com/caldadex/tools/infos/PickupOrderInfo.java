/*
 * Serializable pickup order draft: start time, order type, a typed flight object, an arrival
 * place, seat and passenger counts, a remark, route distance and duration, and the quoted pickup
 * and refund prices. The flight part is generic so different flight types can be carried. Java
 * serialization writes every non-transient field. It therefore fails at runtime unless the objects
 * held in flightIno and arrivePlaceInfo are serializable too.
 */
package com.caldadex.tools.infos;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding or removing a
 * field makes older serialized instances fail to read back.
 */
public class PickupOrderInfo<T> implements Serializable {
    /**
     * A long whose unit is not fixed here; 0 until set.
     */
    private long startTime;
    private int orderType;
    /**
     * Type T is not restricted to Serializable. A non-serializable flight object compiles but
     * makes writeObject throw NotSerializableException.
     */
    private T flightIno;
    private ArrivePlaceInfo arrivePlaceInfo;

    private int itemSit;//座位
    private int manNum;//人数
    /**
     * Children are counted separately from manNum; nothing here checks that either count is
     * non-negative or relates the two.
     */
    private int childNum;//儿童人数
    private String remark;//描述
    private String distance;
    private String duration;
    //价格信息
    private float pickupPrice;
    private String refundPolicy;
    private String feeDescription;

    /**
     * Set independently of pickupPrice; no rule ties the refund to the price.
     */
    private float refundPrice;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public T getFlightIno() {
        return flightIno;
    }

    public void setFlightIno(T flightIno) {
        this.flightIno = flightIno;
    }

    public ArrivePlaceInfo getArrivePlaceInfo() {
        return arrivePlaceInfo;
    }

    /**
     * The parameter name differs from the field, but it is stored directly, so callers share the
     * same ArrivePlaceInfo instance.
     */
    public void setArrivePlaceInfo(ArrivePlaceInfo placeInfo) {
        this.arrivePlaceInfo = placeInfo;
    }

    public int getItemSit() {
        return itemSit;
    }

    public void setItemSit(int itemSit) {
        this.itemSit = itemSit;
    }

    public int getManNum() {
        return manNum;
    }

    public void setManNum(int manNum) {
        this.manNum = manNum;
    }

    public int getChildNum() {
        return childNum;
    }

    public void setChildNum(int childNum) {
        this.childNum = childNum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public float getPickupPrice() {
        return pickupPrice;
    }

    public void setPickupPrice(float pickupPrice) {
        this.pickupPrice = pickupPrice;
    }

    public String getRefundPolicy() {
        return refundPolicy;
    }

    public void setRefundPolicy(String refundPolicy) {
        this.refundPolicy = refundPolicy;
    }

    public String getFeeDescription() {
        return feeDescription;
    }

    public void setFeeDescription(String feeDescription) {
        this.feeDescription = feeDescription;
    }

    public float getRefundPrice() {
        return refundPrice;
    }

    public void setRefundPrice(float refundPrice) {
        this.refundPrice = refundPrice;
    }
}
