/*
 * Implements the page's model by delegating each request to a single MoodData built from the
 * context and passing the caller's listener straight through, so results arrive through those
 * callbacks. Comments are the exception and use a new CommentData for each call.
 */
package com.pelnoren.chunk.controller.activity.mood.accompany;

import android.content.Context;

import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodData;
import com.pelnoren.chunk.model.mood.comment.CommentData;
import com.pelnoren.chunk.model.room.BaseUserEntity;

// 页面的数据请求
class MoodModel implements MoodContract.IModel {
    /**
     * Created once per model and shared by every request except commenting.
     */
    private final MoodData mMoodData;

    public MoodModel(Context context) {
        mMoodData = new MoodData(context);
    }

    @Override
    public void requestAccompanyDetail(int music_id, MoodData.IRequestAccompanyDetailListener accompanyDetailListener) {
        mMoodData.requestAccompanyDetail(music_id, accompanyDetailListener);
    }

    @Override
    public void requestMoodListByType(int music_id, long cursor, int limit, MoodData.IRequestAccompanyDetailFeedListener detailFeedListener) {
        // The list request maps onto MoodData's accompaniment feed request with the same id,
        // cursor and limit.
        mMoodData.requestAccompanyFeed(music_id, cursor, limit, detailFeedListener);
    }

    @Override
    public void modifyFeedStatus(String feedId, int openStatus, MoodData.IMoodModify iMoodModify) {
        mMoodData.modifyFeedStatus(feedId, openStatus, iMoodModify);
    }

    @Override
    public void deleteMood(String feedId, MoodData.IMoodDelete iMoodDelete) {
        mMoodData.deleteFeed(feedId, iMoodDelete);
    }

    @Override
    public void reportMood(String feedId, MoodData.IMoodReportListener iMoodReportListener) {
        mMoodData.reportFeed(feedId, iMoodReportListener);
    }

    @Override
    public void like(String panel, int type, String feedId, int accompanyId, MoodData.IMoodLike iMoodLike) {
        mMoodData.moodLike(panel, type, feedId, iMoodLike);
    }

    @Override
    public void commentMood(Context context, BaseMoodInfo baseMoodInfo, String body, CommentData.IMoodCommentOrReplayListener iMoodCommentOrReplayListener) {
        // Without mood info there is no feed to comment on, so it returns without calling the
        // listener.
        if (baseMoodInfo == null) return;
        // A new CommentData for each comment, with the listener set before the request is sent.
        CommentData commentData = new CommentData(context);
        commentData.setMoodCommentOrReplayListener(iMoodCommentOrReplayListener);
        BaseUserEntity user = baseMoodInfo.getUser();
        // Sends the mood's feed id and cover, user id 0 when the mood has no user, and true as the
        // last flag.
        commentData.requestMoodComment(baseMoodInfo.getFeedId(), baseMoodInfo.getCover(), user != null ? user.getUserId() : 0, body, true);
    }

    @Override
    public void moodAddCollect(String feedId, MoodData.IMoodCollectListener iMoodCollectListener) {
        mMoodData.moodAddCollect(feedId, iMoodCollectListener);
    }

    @Override
    public void moodDelCollect(String[] feedId, MoodData.IMoodCollectListener iMoodCollectListener) {
        // Removal always passes the fixed source "panel" to MoodData.
        String source = "panel";
        mMoodData.moodDelCollect(feedId, source, iMoodCollectListener);
    }

    @Override
    public void requestCollectState(String moodId, MoodData.IMoodQueryListener iMoodQueryListener) {
        mMoodData.onCollectState(moodId, iMoodQueryListener);
    }

    @Override
    public void moodCheckTodayIsApplyModel(String feedId, MoodData.IOnMoodCheckTodayIsApplyModelListener iOnMoodCheckTodayIsApplyModelListener) {
        mMoodData.moodCheckTodayIsApplyModel(feedId, iOnMoodCheckTodayIsApplyModelListener);
    }

    @Override
    public void moodApplyModel(String feedId, MoodData.IOnMoodApplyModelListener iOnMoodApplyModelListener) {
        mMoodData.moodApplyModel(feedId, iOnMoodApplyModelListener);
    }
}
