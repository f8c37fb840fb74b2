package com.caldadex.tools.infos;

/**
 * A car a guide offers for a service: info is the label shown ("7座 商务车"), price the item fee,
 * car the model and sits its seats. click marks the car the user picked.
 */
public class ServiceCar_Info {
    private String info;
    private double price;
    private int itemId;
    private String car;
    private int sits;
    private boolean click;

    public ServiceCar_Info(String info, double price, int itemId, String car, int sits) {
        this(info, price, itemId, car, sits, false);
    }

    public ServiceCar_Info(String info, double price, int itemId, String car, int sits, boolean click) {
        this.info = info;
        this.price = price;
        this.itemId = itemId;
        this.car = car;
        this.sits = sits;
        this.click = click;
    }

    public String getInfo() {
        return info;
    }

    public double getPrice() {
        return price;
    }

    public int getItemId() {
        return itemId;
    }

    public String getCar() {
        return car;
    }

    public int getSits() {
        return sits;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
