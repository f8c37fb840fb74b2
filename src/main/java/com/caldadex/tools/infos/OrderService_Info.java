/*
 * Mutable bean describing one service item of an order: item, type and fee fields plus free-text
 * place and model strings. Callers fill it through the setters and read it back through the
 * getters; no value is checked or derived.
 */
package com.caldadex.tools.infos;

public class OrderService_Info {

    private String pickPlace;
    /**
     * The int fields default to 0, so an unset value cannot be told apart from a real 0.
     */
    private int airportType;
    private int otherDay;
    private int itemId;//服务项id
    private int decorId;
    private int itemType;
    private int itemSit;
    /**
     * The fee is a double and is stored as given, with no rounding or range check; a negative
     * value is kept unchanged.
     */
    private double itemFee;
    private String otherPlay;

    /**
     * String fields stay null until set, so readers must handle null.
     */
    private String itemModel;

    public String getPickPlace() {
        return pickPlace;
    }

    public void setPickPlace(String pickPlace) {
        this.pickPlace = pickPlace;
    }

    public int getAirportType() {
        return airportType;
    }

    public void setAirportType(int airportType) {
        this.airportType = airportType;
    }

    public int getOtherDay() {
        return otherDay;
    }

    public void setOtherDay(int otherDay) {
        this.otherDay = otherDay;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getDecorId() {
        return decorId;
    }

    public void setDecorId(int decorId) {
        this.decorId = decorId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemSit() {
        return itemSit;
    }

    public void setItemSit(int itemSit) {
        this.itemSit = itemSit;
    }

    public double getItemFee() {
        return itemFee;
    }

    public void setItemFee(double itemFee) {
        this.itemFee = itemFee;
    }

    public String getOtherPlay() {
        return otherPlay;
    }

    public void setOtherPlay(String otherPlay) {
        this.otherPlay = otherPlay;
    }

    public String getItemModel() {
        return itemModel;
    }

    public void setItemModel(String itemModel) {
        this.itemModel = itemModel;
    }
}
