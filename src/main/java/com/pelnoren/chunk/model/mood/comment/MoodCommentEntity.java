/*
 * Parses a feed's comment response into one flat list of CommentEntity rows. For each top-level
 * comment it adds the comment, then up to three of its replies. When the response carried more
 * than three replies, it also adds a load-more placeholder that caches every reply from that
 * response. Replies and placeholders receive the parent's comment id and user id through
 * buildReplyEntity and buildMoreReplyEntity. The feed id, total count and list survive a Parcel
 * round trip.
 */
package com.pelnoren.chunk.model.mood.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodCommentEntity implements IEntity, Parcelable {

    private String feedId;

    /**
     * Total sent by the server, which can differ from the number of rows in commentList, since
     * that list also holds replies and placeholders.
     */
    private int commentCount;

    /**
     * Stays null when the response has no comments array or an empty one.
     */
    private List<CommentEntity> commentList;

    public MoodCommentEntity() {
        initSelf(null);
    }

    public MoodCommentEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected MoodCommentEntity(Parcel in) {
        feedId = in.readString();
        commentCount = in.readInt();
        commentList = in.createTypedArrayList(CommentEntity.CREATOR);
    }

    public static final Creator<MoodCommentEntity> CREATOR = new Creator<MoodCommentEntity>() {
        @Override
        public MoodCommentEntity createFromParcel(Parcel in) {
            return new MoodCommentEntity(in);
        }

        @Override
        public MoodCommentEntity[] newArray(int size) {
            return new MoodCommentEntity[size];
        }
    };

    public String getFeedId() {
        return feedId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public List<CommentEntity> getCommentList() {
        return commentList;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            feedId = jsonObject.optString("feedId");
            commentCount = jsonObject.optInt("commentCount");
            JSONArray comments = jsonObject.optJSONArray("comments");
            if (comments != null) {
                // Shadows the commentCount field; this local is the array length used as the loop
                // bound, while the field keeps the server's count.
                int commentCount = comments.length();
                if (commentCount > 0) {
                    commentList = new ArrayList<>();
                    List<CommentEntity> cacheList;
                    for (int i = 0; i < commentCount; i++) {
                        cacheList = null;
                        JSONObject commentsJSONObject = comments.optJSONObject(i);
                        if (commentsJSONObject != null) {
                            CommentEntity commentEntity = new CommentEntity(commentsJSONObject);
                            commentEntity.setCommentType(IMoodCommentType.MOOD_COMMENT_TYPE);
                            commentList.add(commentEntity);
                            JSONArray replyArray = commentsJSONObject.optJSONArray("replyComments");
                            // Becomes true exactly when the array holds more than three replies,
                            // because only then does the loop reach index 3.
                            boolean needCache = false;
                            int replyCount = 0;
                            if (replyArray != null) {
                                replyCount = replyArray.length();
                                if (replyCount > 0) {
                                    // only the first three replies are shown inline
                                    for (int j = 0; j < replyCount; j++) {
                                        if (j > 2) {
                                            needCache = true;
                                            break;
                                        }
                                        JSONObject replyObject = replyArray.optJSONObject(j);
                                        if (replyObject != null) {
                                            // Any comment object that carries replies must include
                                            // a user object, since the parent's user id is read
                                            // from it.
                                            commentList.add(buildReplyEntity(replyObject,commentEntity.getCommentId(),commentEntity.getUserEntity().getUserId()));
                                        }
                                    }
                                }
                            }
                            // No placeholder is added when the server's reply total is below the
                            // array length. For example, replyCommentCount 25 with ten replies in
                            // the array gives the comment, three reply rows and a placeholder
                            // caching all ten. That placeholder takes lastReplyTime from the tenth
                            // reply, allows further requests because ten reaches 10, and has a
                            // first page size of 10.
                            if (commentEntity.getReplyCommentCount() >= replyCount) {
                                if (replyCount <= 3) {
                                    continue;
                                }
                                CommentEntity replyMoreEntity = buildMoreReplyEntity(commentEntity.getCommentId(),commentEntity.getUserEntity().getUserId(),commentEntity.getReplyCommentCount());
                                if (needCache){
                                    cacheList = new ArrayList<>();
                                    long lastReplyTime = 0;
                                    // Walks the whole array again from index 0, so the cache
                                    // repeats the three inline replies.
                                    for (int index=0;index<replyCount;index++){
                                        JSONObject replyObject = replyArray.optJSONObject(index);
                                        if (replyObject != null) {
                                            CommentEntity replyEntity = buildReplyEntity(replyObject,commentEntity.getCommentId(),commentEntity.getUserEntity().getUserId());
                                            cacheList.add(replyEntity);
                                            // lastReplyTime stays 0 when the final array entry is
                                            // not an object.
                                            if (index == replyCount-1){
                                                lastReplyTime = replyEntity.getCreateTime();
                                            }
                                        }
                                    }
                                    replyMoreEntity.setLastReplyTime(lastReplyTime);
                                    replyMoreEntity.setHaveMoreCacheData(true);
                                    replyMoreEntity.setMoreReplyList(cacheList);
                                    // Five cached replies leave this false; ten or more set it
                                    // true.
                                    replyMoreEntity.setCanRequestReplyData(replyCount>=10);
                                    replyMoreEntity.setFirstPageSize(replyCount);
                                }
                                commentList.add(replyMoreEntity);
                            }
                        }
                    }
                }
            }
        } else {
            feedId = null;
            commentCount = 0;
            commentList = null;
        }
    }

    /**
     * Builds a reply row tagged MOOD_COMMENT_REPLY_TYPE and linked to its parent by comment id and
     * user id.
     */
    private CommentEntity buildReplyEntity(JSONObject jsonObject,String parentId,int parentUserId){
        CommentEntity commentEntity = new CommentEntity(jsonObject);
        commentEntity.setParentCommentId(parentId);
        commentEntity.setParentUserId(parentUserId);
        commentEntity.setCommentType(IMoodCommentType.MOOD_COMMENT_REPLY_TYPE);
        return commentEntity;
    }

    /**
     * Starts from the no-arg constructor, so the placeholder's own id, content and user stay null;
     * only the parent link, type and the server's reply total are set.
     */
    private CommentEntity buildMoreReplyEntity(String commentId,int userId,int replyCount){
        CommentEntity replyMoreEntity = new CommentEntity();
        replyMoreEntity.setParentCommentId(commentId);
        replyMoreEntity.setParentUserId(userId);
        replyMoreEntity.setCommentType(IMoodCommentType.MOOD_COMMENT_REPLY_MORE_TYPE);
        replyMoreEntity.setReplyCommentCount(replyCount);
        return replyMoreEntity;
    }

    /**
     * A missing feedId key yields an empty string from optString and fails this check.
     */
    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(feedId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as the Parcel constructor; a null commentList is read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feedId);
        dest.writeInt(commentCount);
        dest.writeTypedList(commentList);
    }

}
