/*
 * Extends the base mood record with an online flag, a list of comments and an item type. initSelf
 * first runs the base parser and then reads this class's own fields. Each comment is a
 * CommentsBean that is parsed from JSON or restored from a Parcel, and it can carry a display
 * CharSequence set from outside. Comments added locally go to the front of the list, so the newest
 * is at index 0.
 */
package com.pelnoren.chunk.model.home.mood;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodHomeInfo extends BaseMoodInfo {

    private int isOnline;
    private List<CommentsBean> comments;
    /**
     * Not read from JSON; it stays 0 until setItemType is called.
     */
    private int itemType = 0;

    public MoodHomeInfo(JSONObject json) {
        super(json);
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);

        // A null json leaves isOnline at 0 and comments null.
        if (json != null) {
            isOnline = json.optInt("isOnline");
            JSONArray commentsJSONArray = json.optJSONArray("comments");
            // Without a "comments" array the list stays null, and addComments creates it later if
            // needed.
            if (commentsJSONArray != null) {
                int len = commentsJSONArray.length();
                comments = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    comments.add(new CommentsBean(commentsJSONArray.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * Only the value 1 means online, so any other stored value reads as offline, including one
     * passed to setIsOnline.
     */
    public boolean isOnline() {
        return 1 == isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public List<CommentsBean> getComments() {
        return comments;
    }

    /**
     * A null item is ignored. A null list is created holding just the item. Otherwise the item is
     * inserted at index 0, so adding C to [A, B] gives [C, A, B].
     */
    public void addComments(CommentsBean item) {
        if (item == null) {
            return;
        }
        if (comments == null) {
            comments = new ArrayList<>(1);
            comments.add(item);
        } else {
            comments.add(0, item);
        }

    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public static class CommentsBean implements IEntity, Parcelable {
        /**
         * Reads the fields in the same order writeToParcel writes them, and the two must change
         * together. displayCache is not parceled, so it is null after a round trip.
         */
        protected CommentsBean(Parcel in) {
            user = in.readParcelable(BaseUserEntity.class.getClassLoader());
            commentId = in.readString();
            content = in.readString();
            createTime = in.readLong();
        }

        public static final Creator<CommentsBean> CREATOR = new Creator<CommentsBean>() {
            @Override
            public CommentsBean createFromParcel(Parcel in) {
                return new CommentsBean(in);
            }

            @Override
            public CommentsBean[] newArray(int size) {
                return new CommentsBean[size];
            }
        };

        public BaseUserEntity getUser() {
            return user;
        }

        public void setUser(BaseUserEntity user) {
            this.user = user;
        }

        private BaseUserEntity user;
        private String commentId;
        private String content;
        private long createTime;
        /**
         * Set only through setDisplayCache; it is neither parsed from JSON nor written to a
         * Parcel.
         */
        private CharSequence displayCache;


        public CommentsBean(JSONObject json){
            initSelf(json);
        }

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public CharSequence getDisplayCache() {
            return displayCache;
        }

        public void setDisplayCache(CharSequence displayCache) {
            this.displayCache = displayCache;
        }

        @Override
        public void initSelf(JSONObject json) {
            if (json != null) {
                // A user object is created whenever json is non-null, even when "user" is absent;
                // in that case BaseUserEntity receives null.
                this.user = new BaseUserEntity(json.optJSONObject("user"));
                this.commentId = json.optString("commentId");
                this.content = json.optString("content");
                this.createTime = json.optLong("createTime");
            }
        }

        @Override
        public boolean assertSelfNonNull() {
            // A comment with a missing or zero createTime is reported as not valid.
            return createTime > 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(user, flags);
            dest.writeString(commentId);
            dest.writeString(content);
            dest.writeLong(createTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
