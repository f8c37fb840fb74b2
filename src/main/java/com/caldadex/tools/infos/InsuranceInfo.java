/*
 * Holds one insured traveller's name, passport, birthday and sex, editable through setters and
 * passed between components as a Parcelable. The public constructor builds entries from form
 * input. The Parcel constructor and writeToParcel move the same four strings in one order, so
 * CREATOR can rebuild them.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One insured traveller, filled in by hand. sex is "男", "女" or "", never null.
 */
public class InsuranceInfo implements Parcelable {
    private String name;
    private String passport;
    private String birthday;
    private String sex;

    /**
     * Stores the values as given, without checking them.
     */
    public InsuranceInfo(String name, String passport, String birthday, String sex) {
        this.name = name;
        this.passport = passport;
        this.birthday = birthday;
        this.sex = sex;
    }

    /**
     * Must read in writeToParcel's order. All four fields are strings, so a mismatch raises no
     * error and simply swaps values, for example a name read back as the passport.
     */
    protected InsuranceInfo(Parcel in) {
        name = in.readString();
        passport = in.readString();
        birthday = in.readString();
        sex = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(passport);
        dest.writeString(birthday);
        dest.writeString(sex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InsuranceInfo> CREATOR = new Creator<InsuranceInfo>() {
        @Override
        public InsuranceInfo createFromParcel(Parcel in) {
            return new InsuranceInfo(in);
        }

        @Override
        public InsuranceInfo[] newArray(int size) {
            return new InsuranceInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
