/*
 * Carries a like count and a likeNotice value from a JSON response and passes them between
 * components as a Parcelable. Both are read with optInt, so a missing key or a null object leaves
 * them at 0.
 */
package com.pelnoren.chunk.model.mood.comment;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CommentLikeEntity implements Parcelable {

    private int likeCount;

    private int likeNotice;

    public CommentLikeEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            likeCount = jsonObject.optInt("likeCount");
            likeNotice = jsonObject.optInt("likeNotice");
        }
    }

    protected CommentLikeEntity(Parcel in) {
        likeCount = in.readInt();
        likeNotice = in.readInt();
    }

    public static final Creator<CommentLikeEntity> CREATOR = new Creator<CommentLikeEntity>() {
        @Override
        public CommentLikeEntity createFromParcel(Parcel in) {
            return new CommentLikeEntity(in);
        }

        @Override
        public CommentLikeEntity[] newArray(int size) {
            return new CommentLikeEntity[size];
        }
    };

    public int getLikeCount() {
        return likeCount;
    }

    public int getLikeNotice() {
        return likeNotice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes likeCount then likeNotice, the same order the Parcel constructor reads them back in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(likeCount);
        dest.writeInt(likeNotice);
    }
}
