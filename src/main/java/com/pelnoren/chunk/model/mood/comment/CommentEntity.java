/*
 * Holds one row of a comment list, which may be a top-level comment, a reply or a
 * load-more-replies placeholder, told apart by commentType. It can be built from JSON by initSelf
 * or from a Parcel. Server fields such as the user, id, text, flags and counts come from JSON.
 * Parent ids, type, page counter, cached replies and the reply-expansion state are not read from
 * JSON and are set through setters afterwards. The Parcel constructor and writeToParcel must list
 * every field in the same order and with the same types, since a Parcel carries no field names.
 */
package com.pelnoren.chunk.model.mood.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentEntity implements IEntity, Parcelable {

    private BaseUserEntity userEntity;

    private BaseUserEntity replyUserEntity;

    private String commentId;

    private String content;

    /**
     * A value of 1 means forbidden; isForbidden compares against 1, so any other value, including
     * the optInt default of 0, reads as false.
     */
    private int isForbidden;

    private int isDelete;

    private long createTime;

    private int replyCommentCount;

    private int showReplyUser;

    private int isLike;

    private int likeCount;

    private int commentType;

    private String parentCommentId;

    private int parentUserId;

    /**
     * Counter that setCachePage raises and restoreCachePage resets; three calls after a reset
     * leave it at 3.
     */
    private int cachePage;

    /**
     * MoodCommentEntity fills this on load-more placeholders with every reply from the first
     * response, including the three already shown inline.
     */
    private List<CommentEntity> moreReplyList;

    /**
     * Created by the first addTempReply and set back to null by clearTempReply, so callers must
     * expect null.
     */
    private List<CommentEntity> tempReplyList;

    /**
     * Starts at REPLY_STATUS_INIT_TYPE and is meant to hold one of the IReplyMoreStatusType codes.
     */
    @IReplyMoreStatusType.IReplyMoreStatusTypeDef
    private int replyStatus =IReplyMoreStatusType.REPLY_STATUS_INIT_TYPE;

    private boolean isHaveMoreCacheData;

    /**
     * On placeholders, MoodCommentEntity sets this to the createTime of the last reply in the
     * first response.
     */
    private long lastReplyTime;

    /**
     * MoodCommentEntity sets this true on a placeholder only when the first response held at least
     * 10 replies.
     */
    private boolean isCanRequestReplyData;

    /**
     * Number of replies the first response carried for the parent comment, for example 10 when the
     * array had ten entries.
     */
    private int firstPageSize;

    private boolean isStartLikeAnimation;

    /**
     * Runs initSelf(null), which leaves the fields at their empty values; MoodCommentEntity builds
     * load-more placeholders this way.
     */
    public CommentEntity() {
        initSelf(null);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a reply list written as null
     * comes back as null, because writeTypedList marks it with -1.
     */
    protected CommentEntity(Parcel in) {
        userEntity = in.readParcelable(BaseUserEntity.class.getClassLoader());
        replyUserEntity = in.readParcelable(BaseUserEntity.class.getClassLoader());
        commentId = in.readString();
        content = in.readString();
        isForbidden = in.readInt();
        isDelete = in.readInt();
        createTime = in.readLong();
        replyCommentCount = in.readInt();
        showReplyUser = in.readInt();
        isLike = in.readInt();
        likeCount = in.readInt();
        commentType = in.readInt();
        parentCommentId = in.readString();
        parentUserId = in.readInt();
        cachePage = in.readInt();
        moreReplyList = in.createTypedArrayList(CommentEntity.CREATOR);
        tempReplyList = in.createTypedArrayList(CommentEntity.CREATOR);
        replyStatus = in.readInt();
        isHaveMoreCacheData = in.readByte() != 0;
        lastReplyTime = in.readLong();
        isCanRequestReplyData = in.readByte() != 0;
        firstPageSize = in.readInt();
        isStartLikeAnimation = in.readByte()!=0;
    }

    public CommentEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }


    public static final Creator<CommentEntity> CREATOR = new Creator<CommentEntity>() {
        @Override
        public CommentEntity createFromParcel(Parcel in) {
            return new CommentEntity(in);
        }

        @Override
        public CommentEntity[] newArray(int size) {
            return new CommentEntity[size];
        }
    };

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public BaseUserEntity getReplyUserEntity() {
        return replyUserEntity;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public boolean isForbidden() {
        return isForbidden == 1;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public boolean isDelete() {
        return isDelete == 1;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getReplyCommentCount() {
        return replyCommentCount;
    }

    public void setReplyCommentCount(int replyCommentCount) {
        this.replyCommentCount = replyCommentCount;
    }

    public boolean isShowReplyUser() {
        return showReplyUser == 1;
    }

    public boolean isLike() {
        return isLike == 1;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    /**
     * Caps the reported count at 9,990,000, so a stored 12,000,000 is returned as 9,990,000 while
     * the field keeps the full value.
     */
    public int getLikeCount() {
        return Math.min(likeCount,9990000);
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getParentCommentId() {
        return parentCommentId;
    }

    public void setParentCommentId(String parentCommentId) {
        this.parentCommentId = parentCommentId;
    }

    public int getParentUserId() {
        return parentUserId;
    }

    public void setParentUserId(int parentUserId) {
        this.parentUserId = parentUserId;
    }

    public int getCachePage() {
        return cachePage;
    }

    /**
     * Increments rather than assigns, adding one on each call.
     */
    public void setCachePage() {
        this.cachePage++;
    }

    public void restoreCachePage() {
        this.cachePage = 0;
    }

    public List<CommentEntity> getMoreReplyList() {
        return moreReplyList;
    }

    public void setMoreReplyList(List<CommentEntity> moreReplyList) {
        this.moreReplyList = moreReplyList;
    }

    /**
     * Creates the list even when the given batch is null or empty, so getMoreReplyList is non-null
     * after any call; entries are appended without any duplicate check.
     */
    public void addMoreReplyList(List<CommentEntity> moreReplyList) {
        if (this.moreReplyList == null) {
            this.moreReplyList = new ArrayList<>();
        }
        if (!CollectionUtils.isEmpty(moreReplyList)) {
            this.moreReplyList.addAll(moreReplyList);
        }
    }

    /**
     * Appends when the position is at or past the end, so with size 3 and position 5 the entry
     * lands at index 3; otherwise it inserts at the position and shifts later entries right. A
     * negative position on a non-empty list makes ArrayList.add throw IndexOutOfBoundsException.
     */
    public void addMoreReplyList(int position, CommentEntity entity) {
        if (moreReplyList == null) {
            moreReplyList = new ArrayList<>();
        }
        int size = moreReplyList.size();
        if (size == 0 || size <= position) {
            moreReplyList.add(entity);
        } else {
            moreReplyList.add(position, entity);
        }
    }

    public List<CommentEntity> getTempReplyList() {
        return tempReplyList;
    }

    public void addTempReply(CommentEntity entity) {
        if (tempReplyList == null) {
            tempReplyList = new ArrayList<>();
        }
        this.tempReplyList.add(entity);
    }

    /**
     * Empties the list before dropping it, so a reference obtained earlier from getTempReplyList
     * also becomes empty; afterwards getTempReplyList returns null.
     */
    public void clearTempReply() {
        if (this.tempReplyList != null) {
            this.tempReplyList.clear();
            this.tempReplyList = null;
        }
    }

    public int getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public boolean isHaveMoreCacheData() {
        return isHaveMoreCacheData;
    }

    public void setHaveMoreCacheData(boolean haveMoreCacheData) {
        isHaveMoreCacheData = haveMoreCacheData;
    }

    public long getLastReplyTime() {
        return lastReplyTime;
    }

    public void setLastReplyTime(long lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public boolean isCanRequestReplyData() {
        return isCanRequestReplyData;
    }

    public void setCanRequestReplyData(boolean canRequestReplyData) {
        isCanRequestReplyData = canRequestReplyData;
    }

    public int getFirstPageSize() {
        return firstPageSize;
    }

    public void setFirstPageSize(int firstPageSize) {
        this.firstPageSize = firstPageSize;
    }

    public boolean isStartLikeAnimation() {
        return isStartLikeAnimation;
    }

    public void setStartLikeAnimation(boolean startLikeAnimation) {
        isStartLikeAnimation = startLikeAnimation;
    }

    /**
     * With JSON, reads server fields through opt calls, so a missing key gives an empty string for
     * text and 0 for numbers. Fields not named here, such as parent ids, type, cached lists and
     * status flags, are left untouched. replyUser is read only when the key exists and holds an
     * object. With null, only the fields listed in the else branch are reset and the rest keep
     * their values.
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject!=null){
            JSONObject userObject = jsonObject.optJSONObject("user");
            if (userObject!=null){
                userEntity = new BaseUserEntity(userObject);
            }
            if (jsonObject.has("replyUser")){
                JSONObject replyJSONObject = jsonObject.optJSONObject("replyUser");
                if (replyJSONObject!=null){
                    replyUserEntity = new BaseUserEntity(replyJSONObject);
                }
            }
            commentId = jsonObject.optString("commentId");
            content = jsonObject.optString("content");
            isForbidden = jsonObject.optInt("isForbidden");
            isDelete = jsonObject.optInt("isDelete");
            createTime = jsonObject.optLong("createTime");
            replyCommentCount = jsonObject.optInt("replyCommentCount");
            showReplyUser = jsonObject.optInt("showReplyUser");
            isLike = jsonObject.optInt("isLike");
            likeCount = jsonObject.optInt("likeCount");
        }else{
            userEntity = null;
            replyUserEntity = null;
            content = null;
            commentId = null;
            replyCommentCount = 0;
            showReplyUser = 0;
            parentCommentId = null;
            cachePage = 0;
            moreReplyList = null;
            lastReplyTime = 0;
            firstPageSize = 0;
            isDelete = 0;
        }
    }

    /**
     * Placeholders built by the no-arg constructor fail this check, since they have no user, id or
     * content.
     */
    @Override
    public boolean assertSelfNonNull() {
        return userEntity != null
                && !TextUtils.isEmpty(commentId)
                && !TextUtils.isEmpty(content);
    }

    /**
     * Compares id, parent id and content only. TextUtils.equals treats two nulls as equal, so two
     * placeholders made for the same parent comment compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CommentEntity) {
            CommentEntity temp = (CommentEntity) obj;
            return TextUtils.equals(temp.commentId, this.commentId)
                    && TextUtils.equals(temp.parentCommentId,this.parentCommentId)
                    &&TextUtils.equals(temp.content,this.content);
        } else {
            return false;
        }
    }

    /**
     * Overwrites the user, id, content and creation time in place from the bean and returns this
     * same object; every other field keeps its value.
     */
    public CommentEntity copy(MoodHomeInfo.CommentsBean commentsBean) {
        this.userEntity = commentsBean.getUser();
        this.commentId = commentsBean.getCommentId();
        this.content = commentsBean.getContent();
        this.createTime = commentsBean.getCreateTime();
        return this;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order and types must match the Parcel constructor field for field; booleans are written as a
     * single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userEntity, flags);
        dest.writeParcelable(replyUserEntity, flags);
        dest.writeString(commentId);
        dest.writeString(content);
        dest.writeInt(isForbidden);
        dest.writeInt(isDelete);
        dest.writeLong(createTime);
        dest.writeInt(replyCommentCount);
        dest.writeInt(showReplyUser);
        dest.writeInt(isLike);
        dest.writeInt(likeCount);
        dest.writeInt(commentType);
        dest.writeString(parentCommentId);
        dest.writeInt(parentUserId);
        dest.writeInt(cachePage);
        dest.writeTypedList(moreReplyList);
        dest.writeTypedList(tempReplyList);
        dest.writeInt(replyStatus);
        dest.writeByte((byte) (isHaveMoreCacheData ? 1 : 0));
        dest.writeLong(lastReplyTime);
        dest.writeByte((byte) (isCanRequestReplyData ? 1 : 0));
        dest.writeInt(firstPageSize);
        dest.writeByte((byte) (isStartLikeAnimation ? 1 : 0));
    }

}
