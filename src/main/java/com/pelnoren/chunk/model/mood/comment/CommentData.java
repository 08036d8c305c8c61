/*
 * Sends feed comment requests to the server: list comments, list replies, post a comment, post a
 * reply, delete, and like. Each request method builds a parameter map that leaves out empty
 * values, enqueues an OwnRequest, turns the JSON data into an entity in onParseData, and passes
 * the result to the listener field for that request kind. The listeners are read when the response
 * arrives, not when the call is made, so a listener set or cleared in between decides who gets the
 * result. After a comment, reply or like succeeds, the code also sends chat notices through
 * IMManagerParty to the users involved, skipping the user who acted.
 */
package com.pelnoren.chunk.model.mood.comment;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Title: 心情评论数据类</p>
 */

public class CommentData {

    /**
     * Handed to every OwnRequestBuilder this class creates.
     */
    private final Context mContext;

    public CommentData(Context context) {
        this.mContext = context;
    }

    /**
     * 获取评论列表
     */
    private IMoodCommentListListener moodCommentListListener;

    public void setMoodCommentListListener(IMoodCommentListListener moodCommentListListener) {
        this.moodCommentListListener = moodCommentListListener;
    }

    /**
     * Does nothing for an empty feedId. A commentId of "0" is treated like an empty one, and
     * lastTime is sent only when it is positive. For example, ("f1", "0", 0) sends only feedId.
     * lastTime is passed back to both callbacks, so the caller can tell a first page (0) from a
     * later one.
     */
    public void requestMoodCommentList(final String feedId, String commentId, final long lastTime) {
        if (TextUtils.isEmpty(feedId)) {
            return;
        }

        // The capacity of 5 leaves room for the three keys this method can add.
        HashMap<String, String> params = new HashMap<>(5);
        params.put("feedId", feedId);
        if (!TextUtils.isEmpty(commentId) && !TextUtils.equals("0", commentId)) {
            params.put("commentId", commentId);
        }
        if (lastTime > 0) {
            params.put("lastTime", String.valueOf(lastTime));
        }

        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<MoodCommentEntity>() {
            @Override
            public void onRequestSuccess(MoodCommentEntity jsonEntity) {
                if (null != moodCommentListListener) {
                    moodCommentListListener.onSuccess(jsonEntity, lastTime);
                }
            }

            @Override
            public void onRequestFailed(int code, String msg) {
                if (null != moodCommentListListener) {
                    moodCommentListListener.onFail(lastTime, code, msg);
                }
            }

            @Override
            protected MoodCommentEntity onParseData(JSONObject data) {
                // The whole data object is given to MoodCommentEntity. A null listener means the
                // parsed result is dropped.
                return new MoodCommentEntity(data);
            }
        }).interfaceName("/v2/api/feed/comments").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true).param(params).buildOwn()
                .enqueue();

    }

    /**
     * 获取评论回复列表回调
     */
    private IMoodCommentReplayListListener moodCommentReplayListListener;

    public void setMoodCommentReplayListListener(IMoodCommentReplayListListener moodCommentReplayListListener) {
        this.moodCommentReplayListListener = moodCommentReplayListListener;
    }

    /**
     * Unlike the other request methods, this one has no required argument: every parameter,
     * including feedId, is sent only when it is non-empty or, for lastTime, positive.
     */
    public void requestMoodCommentReplyList(String feedId, final String commentId, String filterCommentId, final int userId, String sort, final long lastTime) {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(feedId)) {
            params.put("feedId", feedId);
        }
        if (!TextUtils.isEmpty(commentId)) {
            params.put("commentId", commentId);
        }
        if (!TextUtils.isEmpty(filterCommentId)) {
            params.put("filterCommentId", filterCommentId);
        }
        if (lastTime > 0) {
            params.put("lastTime", String.valueOf(lastTime));
        }
        if (!TextUtils.isEmpty(sort)) {
            params.put("sort", sort);
        }

        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<List<CommentEntity>>() {
            @Override
            public void onRequestSuccess(List<CommentEntity> list) {
                if (null != moodCommentReplayListListener) {
                    moodCommentReplayListListener.onSuccess(list);
                }
            }

            @Override
            public void onRequestFailed(int code, String msg) {
                if (null != moodCommentReplayListListener) {
                    moodCommentReplayListListener.onFail(code, msg);
                }
            }

            @Override
            protected List<CommentEntity> onParseData(JSONObject data) {
                // Returns an empty list, never null, for null data, a missing array or an empty
                // array. Array entries that are not objects are skipped. Each reply is tagged with
                // the commentId and userId passed to this call and with comment type 2, so later
                // code can treat it as a child of that comment.
                List<CommentEntity> list = new ArrayList<>();
                if (data != null) {
                    JSONArray jsonArray = data.optJSONArray("replyComments");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        CommentEntity entity;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject optJSONObject = jsonArray.optJSONObject(i);
                            if (optJSONObject != null) {
                                entity = new CommentEntity(optJSONObject);
                                entity.setParentCommentId(commentId);
                                entity.setParentUserId(userId);
                                entity.setCommentType(2);
                                list.add(entity);
                            }
                        }
                    }
                }
                return list;
            }
        }).interfaceName("/v2/api/feed/comment/replies").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true).param(params).buildOwn()
                .enqueue();
    }

    private IMoodCommentOrReplayListener moodCommentOrReplayListener;

    public void setMoodCommentOrReplayListener(IMoodCommentOrReplayListener moodCommentOrReplayListener) {
        this.moodCommentOrReplayListener = moodCommentOrReplayListener;
    }

    /**
     * 请求心情评论
     */
    public void requestMoodComment(final String feedId, final String feedCover, final int feedUserId, final String content, final boolean showLoading) {
        // An empty feedId stops the request before anything is sent. Content is still optional and
        // is left out when empty.
        if (TextUtils.isEmpty(feedId)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(feedId)) {
            params.put("feedId", feedId);
        }
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }

        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<CommentActionEntity>() {
            @Override
            public void onRequestSuccess(final CommentActionEntity commentActionEntity) {
                if (null != moodCommentOrReplayListener) {
                    // The listener runs before any chat notice is sent, and it is still called
                    // when the reply has no comment.
                    moodCommentOrReplayListener.onSuccess(commentActionEntity);
                }
                CommentEntity commentEntity = commentActionEntity.getCommentEntity();
                if (commentEntity == null) {
                    return;
                }

                BaseUserEntity userEntity = commentEntity.getUserEntity();
                if (userEntity != null) {
                    int userId = userEntity.getUserId();

                    // The feed owner is notified only when someone else commented. For example,
                    // with feedUserId 10 and commenter 10 no notice is sent. With commenter 7 the
                    // notice goes to user 10.
                    if (feedUserId != userId) {
                        NoticeSetEntity noticeFeedUser = commentActionEntity.getNoticeFeedUser();

                        IMManagerParty.instance().getExtChat().getMessageSender().sendFeedComment(feedUserId
                                , feedId
                                , feedCover
                                , commentEntity.getCommentId()
                                , commentEntity.getContent()
                                , commentEntity.getCreateTime()
                                , null
                                , null
                                , 0L
                                , null
                                , noticeFeedUser != null && noticeFeedUser.isOpenCommentSet()
                                , true);

                    }
                }
            }

            @Override
            public void onRequestFailed(int code, String msg) {
                if (null != moodCommentOrReplayListener) {
                    moodCommentOrReplayListener.onFail(code, msg);
                }
            }

            @Override
            protected CommentActionEntity onParseData(JSONObject data) {
                return new CommentActionEntity(data);
            }

        }).interfaceName("/v2/api/feed/comment").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(showLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .param(params).buildOwn()
                .enqueue();
    }


    /**
     * 请求心情评论回复
     */
    public void requestMoodReply(final String feedId, final String feedCover, final int feedUserId, final String content, final CommentEntity entity, final boolean showLoading) {
        // Needs the comment being replied to. A null entity sends nothing, and feedId and content
        // are optional here.
        if (entity == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(feedId)) {
            params.put("feedId", feedId);
        }
        if (!TextUtils.isEmpty(content)) {
            params.put("content", content);
        }
        // This is the id of the comment being replied to. It is sent as a parameter and passed to
        // every notice below as the replied comment.
        final String commentId = entity.getCommentId();
        if (!TextUtils.isEmpty(commentId)) {
            params.put("commentId", commentId);
        }

        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<CommentActionEntity>() {
            @Override
            public void onRequestSuccess(final CommentActionEntity commentActionEntity) {
                if (null != moodCommentOrReplayListener) {
                    moodCommentOrReplayListener.onSuccess(commentActionEntity);
                }
                CommentEntity commentEntity = commentActionEntity.getCommentEntity();
                if (commentEntity == null) {
                    return;
                }

                BaseUserEntity userEntity = commentEntity.getUserEntity();
                BaseUserEntity replyUserEntity = commentEntity.getReplyUserEntity();

                // No notice is sent unless the reply names both its author (userId) and the user
                // being answered (replyUserId).
                if (userEntity != null && replyUserEntity != null) {
                    int userId = userEntity.getUserId();
                    int replyUserId = replyUserEntity.getUserId();
                    // The replied text and time come from the comment being answered, while the
                    // new reply's id, text and time come from the server's comment.
                    String replyContent = entity.getContent();
                    long createTime = entity.getCreateTime();
                    // An empty parent id means the reply answers a top-level comment. In that case
                    // at most two notices go out: one to the answered user, using the commentUser
                    // setting, and one to the feed owner.
                    if (TextUtils.isEmpty(entity.getParentCommentId())) {
                        if (replyUserId != userId) {
                            NoticeSetEntity noticeCommentUser = commentActionEntity.getNoticeCommentUser();
                            IMManagerParty.instance().getExtChat().getMessageSender().sendFeedComment(replyUserId
                                    , feedId
                                    , feedCover
                                    , commentEntity.getCommentId()
                                    , commentEntity.getContent()
                                    , commentEntity.getCreateTime()
                                    , commentId
                                    , replyContent
                                    , createTime
                                    , replyUserEntity
                                    , noticeCommentUser != null && noticeCommentUser.isOpenCommentSet()
                                    , false);
                        }

                        // The feed owner is skipped when they are the answered user or the
                        // replier, so no user gets two notices. For example, with replier 1,
                        // answered user 2 and owner 2, only the first notice is sent.
                        if (feedUserId != replyUserId && feedUserId != userId) {
                            NoticeSetEntity noticeFeedUser = commentActionEntity.getNoticeFeedUser();
                            IMManagerParty.instance().getExtChat().getMessageSender().sendFeedComment(feedUserId
                                    , feedId
                                    , feedCover
                                    , commentEntity.getCommentId()
                                    , commentEntity.getContent()
                                    , commentEntity.getCreateTime()
                                    , commentId
                                    , replyContent
                                    , createTime
                                    , replyUserEntity
                                    , noticeFeedUser != null && noticeFeedUser.isOpenCommentSet()
                                    , true);

                        }
                    } else {
                        // 回复的用户id
                        int parentUserId = entity.getParentUserId();

                        // A reply inside a thread can notify three distinct users, each at most
                        // once and never the replier. The answered user gets a notice under the
                        // replyUser setting, the owner of the parent comment under commentUser,
                        // and the feed owner under feedUser. For example, with replier 1, answered
                        // user 2, parent owner 3 and feed owner 4, three notices go out. If the
                        // feed owner is also 3, only two are sent.
                        if (replyUserId != userId) {
                            // 第一条：发消息给到回复的那个人
                            NoticeSetEntity noticeReplyUser = commentActionEntity.getNoticeReplyUser();
                            IMManagerParty.instance().getExtChat().getMessageSender().sendFeedComment(replyUserId
                                    , feedId
                                    , feedCover
                                    , commentEntity.getCommentId()
                                    , commentEntity.getContent()
                                    , commentEntity.getCreateTime()
                                    , commentId
                                    , replyContent
                                    , createTime
                                    , replyUserEntity
                                    , noticeReplyUser != null && noticeReplyUser.isOpenCommentSet()
                                    , false);
                        }

                        // The parent owner is skipped when they are the answered user, since that
                        // user already got the first notice, or the replier.
                        if (parentUserId != replyUserId && parentUserId != userId) {
                            // 第二条：被回复人的评论消息
                            NoticeSetEntity noticeCommentUser = commentActionEntity.getNoticeCommentUser();
                            IMManagerParty.instance().getExtChat().getMessageSender().sendFeedComment(parentUserId
                                    , feedId
                                    , feedCover
                                    , commentEntity.getCommentId()
                                    , commentEntity.getContent()
                                    , commentEntity.getCreateTime()
                                    , commentId
                                    , replyContent
                                    , createTime
                                    , replyUserEntity
                                    , noticeCommentUser != null && noticeCommentUser.isOpenCommentSet()
                                    , false);

                        }

                        // The feed owner is checked against all three ids above, so a user who
                        // already got a notice is not sent another.
                        if (feedUserId != replyUserId && feedUserId != parentUserId && feedUserId != userId) {
                            // 第三条：心情接收人接收心情回复消息
                            NoticeSetEntity noticeFeedUser = commentActionEntity.getNoticeFeedUser();
                            IMManagerParty.instance().getExtChat().getMessageSender().sendFeedComment(feedUserId
                                    , feedId
                                    , feedCover
                                    , commentEntity.getCommentId()
                                    , commentEntity.getContent()
                                    , commentEntity.getCreateTime()
                                    , commentId
                                    , replyContent
                                    , createTime
                                    , replyUserEntity
                                    , noticeFeedUser != null && noticeFeedUser.isOpenCommentSet()
                                    , true);
                        }
                    }

                }
            }

            @Override
            public void onRequestFailed(int code, String msg) {
                if (null != moodCommentOrReplayListener) {
                    moodCommentOrReplayListener.onFail(code, msg);
                }
            }

            @Override
            protected CommentActionEntity onParseData(JSONObject data) {
                return new CommentActionEntity(data);
            }

        }).interfaceName("/v2/api/feed/comment").httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(showLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(true)
                .param(params).buildOwn()
                .enqueue();

    }

    /**
     * 删除心情评论
     */

    private IMoodCommentDelListener moodCommentDelListener;

    public void setMoodCommentDelListener(IMoodCommentDelListener moodCommentDelListener) {
        this.moodCommentDelListener = moodCommentDelListener;
    }

    /**
     * Uses SimpleCallback, so the response body is not parsed. The position is only passed back on
     * success so the caller can remove that row. Unlike the other requests, feedId and commentId
     * are added to the builder directly, and only when non-empty.
     */
    public void requestDelComment(final int position, String feedId, String commentId) {
        OwnRequest.OwnRequestBuilder requestBuilder = new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                if (moodCommentDelListener != null) {
                    moodCommentDelListener.onSuccess(position);
                }
            }

            @Override
            public void onRequestFailed(int code, String msg) {
                if (moodCommentDelListener != null) {
                    moodCommentDelListener.onFail(code, msg);
                }
            }
        }).interfaceName("/v2/api/feed/comment").httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);

        if (!TextUtils.isEmpty(feedId)) {
            requestBuilder.param("feedId", feedId);
        }
        if (!TextUtils.isEmpty(commentId)) {
            requestBuilder.param("commentId", commentId);
        }

        requestBuilder.isShowToast(true)
                .buildOwn().enqueue();

    }


    /**
     * 心情评论点赞
     */
    private IMoodCommentLikeListener moodCommentLikeListener;

    public void setMoodCommentLikeListener(IMoodCommentLikeListener moodCommentLikeListener) {
        this.moodCommentLikeListener = moodCommentLikeListener;
    }

    /**
     * The position is passed back on success. The like notice goes to the comment author
     * afterwards.
     */
    public void requestMoodCommentLike(final String feedId, final String commentId, final String feedCover, final int commentUserId, final int position) {

        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(feedId)) {
            params.put("feedId", feedId);
        }
        if (!TextUtils.isEmpty(commentId)) {
            params.put("commentId", commentId);
        }
        new OwnRequest.OwnRequestBuilder(mContext, new OwnRequest.OwnRequestCallback<CommentLikeEntity>() {
            @Override
            public void onRequestSuccess(CommentLikeEntity commentLikeEntity) {
                if (moodCommentLikeListener != null) {
                    moodCommentLikeListener.onSuccess(position);
                }
                // No notice is sent when the signed-in user liked their own comment. The listener
                // has already been called at this point.
                if (BaseUserConfig.ins().getUserIdInt() == commentUserId) {
                    return;
                }
                // The notice flag is true only when the server's likeNotice is 1. The timestamp
                // comes from TimeFormat.getServerTimeMillisByLocal rather than from the response.
                IMManagerParty.instance().getExtChat().getMessageSender().sendFeedCommentLike(commentUserId
                        , feedId
                        , feedCover
                        , 1 == commentLikeEntity.getLikeNotice()
                        , TimeFormat.getServerTimeMillisByLocal()
                        , commentId);
            }

            @Override
            public void onRequestFailed(int code, String msg) {
                if (moodCommentLikeListener != null) {
                    moodCommentLikeListener.onFail(code, msg);
                }
            }

            @Override
            protected CommentLikeEntity onParseData(JSONObject data) {
                return new CommentLikeEntity(data);
            }

        }).interfaceName("/v2/api/feed/comment/like").httpMethodEnum(HttpMethodEnum.POST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .isShowToast(true)
                .param(params).buildOwn()
                .enqueue();
    }


    /**
     * Both callbacks get back the lastTime the list request was made with.
     */
    public interface IMoodCommentListListener {
        /**
         * 成功回调
         */
        void onSuccess(MoodCommentEntity entity, long lastTime);

        /**
         * 失败回调
         */
        void onFail(long lastTime, int code, String msg);
    }

    /**
     * Receives replies already tagged with the parent comment id, parent user id and comment type
     * 2.
     */
    public interface IMoodCommentReplayListListener {
        /**
         * 成功回调
         */
        void onSuccess(List<CommentEntity> list);

        /**
         * 失败回调
         */
        void onFail(int code, String msg);
    }

    /**
     * Shared by requestMoodComment and requestMoodReply, so one listener gets the results of both.
     */
    public interface IMoodCommentOrReplayListener {
        /**
         * 成功回调
         */
        void onSuccess(CommentActionEntity commentActionEntity);

        /**
         * 失败回调
         */
        void onFail(int code, String msg);
    }

    /**
     * onSuccess gets the position passed to requestDelComment.
     */
    public interface IMoodCommentDelListener {
        void onSuccess(int position);

        void onFail(int code, String msg);
    }

    /**
     * onSuccess gets the position passed to requestMoodCommentLike.
     */
    public interface IMoodCommentLikeListener {
        void onSuccess(int position);

        void onFail(int code, String msg);
    }
}
