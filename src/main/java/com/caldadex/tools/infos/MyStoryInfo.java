/*
 * Holds one guide story as four text fields. Gson fills them when a response is parsed. The
 * Parcelable methods copy them into and out of a fragment's arguments Bundle, writing and reading
 * the four strings in the same order.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One story of a guide, filled by Gson from getGuideHomePage.do result.story[] and getGuideStory.do
 * result[]. imageWidth and imageHeight are numbers as text. Parcelable: it goes into a fragment's
 * arguments.
 */
public class MyStoryInfo implements Parcelable {
    private String storyContent;
    private String storyImage;
    /**
     * Width and height stay text, so any arithmetic needs a parse, and Integer.parseInt throws
     * NumberFormatException on null or non-numeric text.
     */
    private String imageWidth;
    private String imageHeight;

    /**
     * The only constructor, used by CREATOR. Gson builds instances without it and sets the private
     * fields by reflection.
     */
    protected MyStoryInfo(Parcel in) {
        storyContent = in.readString();
        storyImage = in.readString();
        imageWidth = in.readString();
        imageHeight = in.readString();
    }

    public static final Creator<MyStoryInfo> CREATOR = new Creator<MyStoryInfo>() {
        @Override
        public MyStoryInfo createFromParcel(Parcel in) {
            return new MyStoryInfo(in);
        }

        @Override
        public MyStoryInfo[] newArray(int size) {
            return new MyStoryInfo[size];
        }
    };

    public String getStoryContent() {
        return storyContent;
    }

    public String getStoryImage() {
        return storyImage;
    }

    public String getImageWidth() {
        return imageWidth;
    }

    public String getImageHeight() {
        return imageHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(storyContent);
        parcel.writeString(storyImage);
        parcel.writeString(imageWidth);
        parcel.writeString(imageHeight);
    }
}
