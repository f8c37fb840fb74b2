/*
 * Pickup price quote: distance, duration, refund policy, fee text, a reason string for an
 * unreachable request, and a list of per-seat price options as ItemSitsBean entries. The outer
 * class only carries values. Its nested bean is the part that can be serialized on its own.
 */
package com.caldadex.tools.infos;

import java.io.Serializable;
import java.util.ArrayList;

public class PickUpPriceInfo {

    /**
     * Distance and duration are kept as text, not numbers, so any formatting or unit comes from
     * whoever sets them.
     */
    private String distance;
    private String duration;
    private String unreachReason;
    private String refundPolicy;
    private String feeDescription;
    /**
     * Null until setItemSits is called, so iterate only after a null check.
     */
    private ArrayList<ItemSitsBean> itemSits;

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

    public String getUnreachReason() {
        return unreachReason;
    }

    public void setUnreachReason(String unreachReason) {
        this.unreachReason = unreachReason;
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

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * object's contents.
     */
    public ArrayList<ItemSitsBean> getItemSits() {
        return itemSits;
    }

    public void setItemSits(ArrayList<ItemSitsBean> itemSits) {
        this.itemSits = itemSits;
    }

    /**
     * Static nested, so it has no hidden reference to the outer object. It implements Serializable
     * while the outer class does not, which lets a single option be serialized without the whole
     * quote.
     */
    public static class ItemSitsBean implements Serializable {

        private int itemSit;
        private String itemPic;
        private String itemDesc;
        /**
         * A float, so prices are binary approximations; for example 0.1f is not exactly 0.1, so
         * compare with a tolerance rather than equality.
         */
        private float pickupPrice;

        public int getItemSit() {
            return itemSit;
        }

        public void setItemSit(int itemSit) {
            this.itemSit = itemSit;
        }

        public String getItemPic() {
            return itemPic;
        }

        public void setItemPic(String itemPic) {
            this.itemPic = itemPic;
        }

        public String getItemDesc() {
            return itemDesc;
        }

        public void setItemDesc(String itemDesc) {
            this.itemDesc = itemDesc;
        }

        public float getPickupPrice() {
            return pickupPrice;
        }

        public void setPickupPrice(float pickupPrice) {
            this.pickupPrice = pickupPrice;
        }
    }
}
