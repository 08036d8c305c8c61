/*
 * Reads a user id and a comment setting from JSON and carries both through a Parcel;
 * isOpenCommentSet reports true only when the setting equals 1. A null object or missing keys
 * leave both at 0, which assertSelfNonNull rejects because it requires a non-zero user id.
 */
package com.pelnoren.chunk.model.mood.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class NoticeSetEntity implements Parcelable, IEntity {

    private int userId;

    private int comment;

    public NoticeSetEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected NoticeSetEntity(Parcel in) {
        userId = in.readInt();
        comment = in.readInt();
    }

    public static final Creator<NoticeSetEntity> CREATOR = new Creator<NoticeSetEntity>() {
        @Override
        public NoticeSetEntity createFromParcel(Parcel in) {
            return new NoticeSetEntity(in);
        }

        @Override
        public NoticeSetEntity[] newArray(int size) {
            return new NoticeSetEntity[size];
        }
    };

    public int getUserId() {
        return userId;
    }

    public boolean isOpenCommentSet() {
        return comment == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes userId then comment, matching the read order of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(comment);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject!=null){
            userId = jsonObject.optInt("userId");
            comment = jsonObject.optInt("comment");
        }else{
            userId =0;
            comment = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return userId!=0;
    }
}
