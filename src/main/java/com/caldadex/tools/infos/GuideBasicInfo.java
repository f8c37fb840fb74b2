/*
 * Carries a guide's identity, sex, age, profession, city, years of residence, language and
 * hometown, and passes them between components as a Parcelable. The Parcel constructor and
 * writeToParcel handle the same ten fields in one order, mixing ints and strings. CREATOR uses
 * that constructor to rebuild instances.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A guide's personal data (Gson, publish/getGuideHomePage.do result.baseInfo and
 * guide/getGuideBaseInfo.do result).
 */
public class GuideBasicInfo implements Parcelable {
    private int guideId;
    private String nickname;
    private String realname;
    /** 1 男 0 女 */
    private int sex;
    private int age;
    private String profName;
    private String cityName;
    /** 居住年限 */
    private int remainTime;
    private String language;
    private String hometown;

    /**
     * The field order here must match writeToParcel one for one. Swapping two int fields such as
     * sex and age silently exchanges their values. Moving a string misreads every field after it.
     */
    protected GuideBasicInfo(Parcel in) {
        guideId = in.readInt();
        nickname = in.readString();
        realname = in.readString();
        sex = in.readInt();
        age = in.readInt();
        profName = in.readString();
        cityName = in.readString();
        remainTime = in.readInt();
        language = in.readString();
        hometown = in.readString();
    }

    /**
     * flags is ignored, because every field is written the same way whatever the context.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(guideId);
        dest.writeString(nickname);
        dest.writeString(realname);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeString(profName);
        dest.writeString(cityName);
        dest.writeInt(remainTime);
        dest.writeString(language);
        dest.writeString(hometown);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuideBasicInfo> CREATOR = new Creator<GuideBasicInfo>() {
        @Override
        public GuideBasicInfo createFromParcel(Parcel in) {
            return new GuideBasicInfo(in);
        }

        @Override
        public GuideBasicInfo[] newArray(int size) {
            return new GuideBasicInfo[size];
        }
    };

    public int getGuideId() {
        return guideId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRealname() {
        return realname;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getProfName() {
        return profName;
    }

    public String getCityName() {
        return cityName;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public String getLanguage() {
        return language;
    }

    public String getHometown() {
        return hometown;
    }
}
