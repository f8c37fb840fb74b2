/*
 * Carries one comment with its text, rating, time, photos and reply, and can be passed between
 * components as a Parcelable. The Parcel constructor and writeToParcel handle the same seven
 * fields in the same order, which lets CREATOR rebuild the object. With no public constructor,
 * instances come only from parsing or from a Parcel.
 */
package com.caldadex.tools.infos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's comment on a guide (Gson, result.comments[]). photo holds comma-separated URLs.
 */
public class CommentInfo implements Parcelable {
    private String nickname;
    private String content;
    /** 毫秒 */
    private long createTime;
    private double star;
    private String avatar;
    private String photo;
    private String replyContent;

    /**
     * The reads must mirror writeToParcel one for one. Inserting or reordering a field on only one
     * side shifts every later value into the wrong field.
     */
    protected CommentInfo(Parcel in) {
        nickname = in.readString();
        content = in.readString();
        createTime = in.readLong();
        star = in.readDouble();
        avatar = in.readString();
        photo = in.readString();
        replyContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeDouble(star);
        dest.writeString(avatar);
        dest.writeString(photo);
        dest.writeString(replyContent);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel in) {
            return new CommentInfo(in);
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getStar() {
        return star;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhoto() {
        return photo;
    }

    public String getReplyContent() {
        return replyContent;
    }
}
