/*
 * Describes one bookable service row of the booking screen and carries it inside MyOrderInfo's
 * Parcel. serviceName, type and days are fixed at construction. click, price, itemId, car, sits
 * and pickPlace have setters, so the screen can change them in place. writeToParcel and the Parcel
 * constructor handle the nine fields in one shared order, and the two methods must stay in step.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service offered in the booking screen: type is the item type (1 pickup car, 2 pickup on foot,
 * 3 play car, 4 play on foot, 5 other), days the item's days, pickPlace the airport of a pickup.
 * itemId, price, car and sits are replaced by the car the user picks. click marks a chosen
 * service. Parcelable: it travels inside MyOrderInfo.
 */
public class ReserveServiceInfo implements Parcelable {
    private String serviceName;
    private boolean click;
    private int type;
    private double price;
    private int days;
    private int itemId;
    private String car;
    private int sits;
    private String pickPlace;

    /**
     * Shortcut for services without a pickup place; it delegates with pickPlace set to null.
     */
    public ReserveServiceInfo(String serviceName, boolean click, int type, double price, int days,
                              int itemId, String car, int sits) {
        this(serviceName, click, type, price, days, itemId, car, sits, null);
    }

    public ReserveServiceInfo(String serviceName, boolean click, int type, double price, int days,
                              int itemId, String car, int sits, String pickPlace) {
        this.serviceName = serviceName;
        this.click = click;
        this.type = type;
        this.price = price;
        this.days = days;
        this.itemId = itemId;
        this.car = car;
        this.sits = sits;
        this.pickPlace = pickPlace;
    }

    /**
     * Reads the nine values in writeToParcel's order. Moving a field in only one of the two
     * methods makes every later field read the wrong bytes.
     */
    protected ReserveServiceInfo(Parcel in) {
        serviceName = in.readString();
        // The boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        click = in.readByte() != 0;
        type = in.readInt();
        price = in.readDouble();
        days = in.readInt();
        itemId = in.readInt();
        car = in.readString();
        sits = in.readInt();
        pickPlace = in.readString();
    }

    /**
     * The Parcel machinery finds this field by name, including when MyOrderInfo calls
     * createTypedArrayList.
     */
    public static final Creator<ReserveServiceInfo> CREATOR = new Creator<ReserveServiceInfo>() {
        @Override
        public ReserveServiceInfo createFromParcel(Parcel in) {
            return new ReserveServiceInfo(in);
        }

        @Override
        public ReserveServiceInfo[] newArray(int size) {
            return new ReserveServiceInfo[size];
        }
    };

    public String getServiceName() {
        return serviceName;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public int getType() {
        return type;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Overwritten in place, so every holder of this instance sees the new price; copy the object
     * first if the old price must be kept.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public int getDays() {
        return days;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public int getSits() {
        return sits;
    }

    public void setSits(int sits) {
        this.sits = sits;
    }

    public String getPickPlace() {
        return pickPlace;
    }

    public void setPickPlace(String pickPlace) {
        this.pickPlace = pickPlace;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(serviceName);
        parcel.writeByte((byte) (click ? 1 : 0));
        parcel.writeInt(type);
        parcel.writeDouble(price);
        parcel.writeInt(days);
        parcel.writeInt(itemId);
        parcel.writeString(car);
        parcel.writeInt(sits);
        // Last in the stream. A null pickPlace from the eight-argument constructor is written as
        // null and read back as null.
        parcel.writeString(pickPlace);
    }
}
