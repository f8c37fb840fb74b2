/*
 * Holds one airport pickup option with its item id, fee and place name, plus a selection flag.
 */
package com.caldadex.tools.infos;

/**
 * One airport a guide picks up at, built by hand from the guide's pickup items.
 */
public class AirportInfo {
    private int itemId;
    private int itemType;
    private double itemFee;
    /** 机场名称 */
    private String pickPlace;
    private String info;
    /**
     * Not set by the constructor, so every new entry starts unselected until setClick changes it.
     */
    private boolean isClick;

    public AirportInfo(int itemId, int itemType, double itemFee, String pickPlace, String info) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.itemFee = itemFee;
        this.pickPlace = pickPlace;
        this.info = info;
    }

    public int getItemId() {
        return itemId;
    }

    public double getItemFee() {
        return itemFee;
    }

    public String getPickPlace() {
        return pickPlace;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }
}
