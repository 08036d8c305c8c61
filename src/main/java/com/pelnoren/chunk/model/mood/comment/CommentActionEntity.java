/*
 * Wraps the server reply to posting a comment or reply: the new comment and three notice settings,
 * for the feed owner, the commented user and the replied user. It parses these from nested JSON in
 * initSelf and copies them through a Parcel in a fixed field order. Only the comment is required
 * for the entity to count as valid.
 */
package com.pelnoren.chunk.model.mood.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * <p>Title: 评论发表时的Entity</p>
 */

public class CommentActionEntity implements Parcelable, IEntity {

    private CommentEntity commentEntity;
    private NoticeSetEntity noticeFeedUser;
    private NoticeSetEntity noticeCommentUser;
    private NoticeSetEntity noticeReplyUser;

    public CommentActionEntity(JSONObject json) {
        this.initSelf(json);
    }

    /**
     * Reads the four fields in the same order that writeToParcel writes them. Changing either
     * order alone would assign the wrong notice setting to each field.
     */
    protected CommentActionEntity(Parcel in) {
        commentEntity = in.readParcelable(CommentEntity.class.getClassLoader());
        noticeFeedUser = in.readParcelable(NoticeSetEntity.class.getClassLoader());
        noticeCommentUser = in.readParcelable(NoticeSetEntity.class.getClassLoader());
        noticeReplyUser = in.readParcelable(NoticeSetEntity.class.getClassLoader());
    }

    public static final Creator<CommentActionEntity> CREATOR = new Creator<CommentActionEntity>() {
        @Override
        public CommentActionEntity createFromParcel(Parcel in) {
            return new CommentActionEntity(in);
        }

        @Override
        public CommentActionEntity[] newArray(int size) {
            return new CommentActionEntity[size];
        }
    };

    public CommentEntity getCommentEntity() {
        return commentEntity;
    }

    public NoticeSetEntity getNoticeFeedUser() {
        return noticeFeedUser;
    }

    public NoticeSetEntity getNoticeCommentUser() {
        return noticeCommentUser;
    }

    public NoticeSetEntity getNoticeReplyUser() {
        return noticeReplyUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(commentEntity, flags);
        dest.writeParcelable(noticeFeedUser, flags);
        dest.writeParcelable(noticeCommentUser, flags);
        dest.writeParcelable(noticeReplyUser, flags);
    }

    @Override
    public void initSelf(JSONObject data) {
        if (data != null) {
            JSONObject optJSONObject = data.optJSONObject("comment");
            if (optJSONObject != null) {
                commentEntity = new CommentEntity(optJSONObject);
            }

            optJSONObject = data.optJSONObject("noticeSetting");
            if (optJSONObject != null) {
                JSONObject jsonObject = optJSONObject.optJSONObject("feedUser");
                if (jsonObject != null) {
                    noticeFeedUser = new NoticeSetEntity(jsonObject);
                }
                jsonObject = optJSONObject.optJSONObject("commentUser");
                if (jsonObject != null) {
                    noticeCommentUser = new NoticeSetEntity(jsonObject);
                }
                jsonObject = optJSONObject.optJSONObject("replyUser");
                if (jsonObject != null) {
                    noticeReplyUser = new NoticeSetEntity(jsonObject);
                }
            }
        } else {
            // A null payload clears all four fields, so assertSelfNonNull then returns false.
            commentEntity = null;
            noticeFeedUser = null;
            noticeCommentUser = null;
            noticeReplyUser = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Notice settings are optional. Callers read them with null checks and treat a missing one
        // as notices off.
        return commentEntity != null;
    }
}
