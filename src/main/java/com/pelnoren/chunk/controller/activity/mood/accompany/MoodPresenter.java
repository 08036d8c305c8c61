/*
 * Runs the detail screen for one accompaniment, keyed by the beatId read from the launch intent.
 * It asks mModel for the detail and the related mood feeds and hands each result to mView. It also
 * handles collecting, comments (with a cached draft that passes through activity results), sharing
 * and the start of recording or chorus screens for a chosen mood. When opened from a room it
 * requests a mic song, or replaces the queued song given in the intent, through RoomManager. In
 * restricted room mode it subscribes to LimitStatusManager at creation and unsubscribes at
 * destruction, so onIViewReceivedIntent must have set mOperateEnum before onIViewCreated runs.
 */
package com.pelnoren.chunk.controller.activity.mood.accompany;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.custom.VideoCacheLoadingDialog;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.MoodUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.mood.ScenarioType;
import com.pelnoren.chunk.controller.activity.mood.SingingSelectionPanelDialog;
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController;
import com.pelnoren.chunk.controller.activity.mood.comment.MoodCommentActivity;
import com.pelnoren.chunk.controller.activity.mood.comment.MoodCommentInputActivity;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackDialogFragment;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.mood.record.chorus.ChorusMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.create.CreateMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.play.PlayMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.songs.SongsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.talk.TalkMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomAccompanyAndMicActivity;
import com.pelnoren.chunk.controller.activity.roomsub.limit.info.LimitSongsEntity;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitAddSongsStatusCallback;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitSongsStatusSubscriber;
import com.pelnoren.chunk.controller.activity.roomsub.limit.talk.LimitStatusManager;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanySingTypeSelectActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodPublishGuideSongTipDialogFragment;
import com.pelnoren.chunk.model.accompany.AccompanyCollectData;
import com.pelnoren.chunk.model.accompany.AccompanyCollectManager;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.home.mood.MoodAccompanyDetailEntity;
import com.pelnoren.chunk.model.home.mood.MoodData;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyEntity;
import com.pelnoren.chunk.model.home.mood.MoodRelatedAccompanyWithFeedTypesEntity;
import com.pelnoren.chunk.model.mood.comment.CommentActionEntity;
import com.pelnoren.chunk.model.mood.comment.CommentData;
import com.pelnoren.chunk.model.mood.comment.CommentEntity;
import com.pelnoren.chunk.model.mood.record.VideoSameStyleEntity;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.ReplaceMicQueueResponseEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Implements LimitSongsStatusSubscriber so LimitStatusManager can call onLimitSongsAdd and
 * onLimitSongsRemove. Those callbacks arrive only after onIViewCreated has subscribed, which
 * happens only in ACCOMPANY_ROOM_RESTRICT mode.
 */
class MoodPresenter extends MoodContract.IPresenter implements LimitSongsStatusSubscriber {
    /**
     * Request codes for the two comment screens. handleActivityResult tells the results apart only
     * by these values, so the two must stay different.
     */
    private final int DETAIL_COMMENT = 1001;
    private final int COMMENT_PANEL = 1002;
    /**
     * Read from "accompany_source", 0 when absent. It is only ever compared with 1 for the
     * recording screens or forwarded as the "source" extra.
     */
    private int accompanySource;
    /**
     * Non-null only when the intent carried "song_bean". While set, onRoomAccompanyClick replaces
     * this queued song instead of requesting a new mic slot.
     */
    private MicQueueUserEntity mReplaceSong = null;
    /**
     * Stays ACCOMPANY_RECORD_MUSIC unless the intent has "accompany_operate". It is passed to the
     * view with the detail and decides whether onIViewCreated subscribes to limit-song changes.
     */
    private AccompanyOperateEnum mOperateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC;
    /**
     * Read from "beatId", 0 when absent. It keys the detail request, the feed lists, the collect
     * state, the feedback parameters and the collect request.
     */
    private int beatId;
    /**
     * Null until the detail request succeeds. Until then getBeatFeedbackParameter leaves out the
     * audio type and link, shareAccompany returns early and onMoodRecord does nothing.
     */
    private MoodAccompanyDetailEntity accompanyDetailEntity;
    /**
     * Overwritten by both openCommentInputPanel and openRecordActivity. handleActivityResult posts
     * the returned comment to whichever mood was stored last.
     */
    private BaseMoodInfo selectMoodHomeInfo;
    /**
     * Holds "scenarioType" from the intent, collapsed to 4 for any value ScenarioType.isChoose
     * accepts, and is returned by provideDefaultChooseType.
     */
    private int defaultChooseType;
    /**
     * Set only in restricted room mode. onIViewDestroyed unsubscribes it and clears it to null.
     */
    private Subscription mLimitSongsSubscriber;
    /**
     * 评论草稿缓存
     */
    private String commentDraft;
    //评论记录的位置
    private int commentDraftPosition = -1;
    //评论的类型
    private int commentDraftType = -1;
    /**
     * Cached collect flag for beatId. It is refreshed on restart and by requestCollectStatus, and
     * set to true after a successful collect. Nothing shown here sets it back to false.
     */
    private boolean isBeatCollected = false;


    /**
     * Does no work: every field gets its starting value from its declaration, and the intent
     * values arrive later in onIViewReceivedIntent.
     */
    MoodPresenter() {
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean alreadyRestart, Bundle savedInstanceState) {
        // The base class handles the intent first. This override then copies the extras into
        // fields.
        super.onIViewReceivedIntent(intent, alreadyRestart, savedInstanceState);
        // With a null intent every field keeps its declared default: beatId 0, source 0, choose
        // type 0, record-music mode and no song to replace.
        if (intent != null) {
            beatId = intent.getIntExtra("beatId", 0);
            accompanySource = intent.getIntExtra("accompany_source", 0);
            defaultChooseType = intent.getIntExtra("scenarioType", 0);
            // Example: if the incoming scenarioType is one ScenarioType.isChoose accepts, it
            // becomes 4 whatever its value was. Any other value passes through unchanged, and a
            // missing extra gives 0.
            if (ScenarioType.isChoose(defaultChooseType)) {
                defaultChooseType = 4;
            }

            // The hasExtra check keeps the declared default when the extra is absent, instead of
            // passing 0 to AccompanyOperateEnum.check.
            if (intent.hasExtra("accompany_operate")) {
                int int_operate = intent.getIntExtra("accompany_operate", 0);
                mOperateEnum = AccompanyOperateEnum.check(int_operate);
            }
            // The parcelable stored here switches later room clicks to the replace-song path.
            if (intent.hasExtra("song_bean")) {
                mReplaceSong = intent.getParcelableExtra("song_bean");
            }
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Tells the gift animation controller that the page was created. onIViewDestroyed sends
        // the matching playPageDestroy.
        MoodGiftAnimationController.get().playPageCreate();
        // Clears any feedback parameter RecordFeedbackManager kept from before, so this page
        // starts without one.
        RecordFeedbackManager.INSTANCE.clearSaveParameter();
        // Only restricted room mode listens for limit-song changes. The subscription handle is
        // kept so onIViewDestroyed can release it.
        if (mOperateEnum == AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT) {
            mLimitSongsSubscriber = LimitStatusManager.instance().subscribeSongsStatusChanged(this);
        }
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // Gifts resume here and pause in onIViewStopped, so they follow the page's visibility.
        mView.onResumeGift();
    }

    @Override
    protected void onIViewRestarted() {
        super.onIViewRestarted();
        // Rereads the collect state from AccompanyCollectManager's own data without any network
        // request. The view gets the current state when the page comes back from another screen.
        isBeatCollected = AccompanyCollectManager.ins().isAccompanyCollected(beatId);
        mView.onCollectStateChanged(isBeatCollected);
    }

    @Override
    protected void onIViewStopped() {
        super.onIViewStopped();
        mView.onPauseGift();
    }

    /**
     * Reached only from the last branch of dealApplyGuide. It asks the server whether this feed
     * can be applied as a template today. If it can, a confirm dialog runs moodApplyModel. If not,
     * a limit toast appears. Failures map to a guide dialog or a toast.
     */
    private void moodCheckTodayIsApplyModel(final Activity act, final BaseMoodInfo moodInfo) {
        if (act == null) return;
        if (moodInfo == null) return;
        mModel.moodCheckTodayIsApplyModel(moodInfo.getFeedId(), new MoodData.IOnMoodCheckTodayIsApplyModelListener() {
            @Override
            public void onMoodCheckTodayIsApplyModelSuccess(boolean temp) {
                if (temp) {
                    // The cancel action is empty, so cancelling only dismisses the dialog and
                    // nothing is sent.
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.mood_detail_template_guide_apply_rule_condition, R.string.confirm,
                            R.string.cancel, () -> moodApplyModel(act, moodInfo), () -> {

                            });
                } else {
                    ToastUtils.showText(R.string.mood_publish_allow_guide_song_limit);
                }
            }

            @Override
            public void onMoodCheckTodayIsApplyModelFiled(int code, String error) {
                // Only USER_FEED_TEMPLATE_CANNOT_APPLY opens the guide dialog. The upper-limit
                // code and every other code show the server message as a toast.
                switch (code) {
                    case ErrorCodeConfig.USER_FEED_TEMPLATE_CANNOT_APPLY:
                        // Casts act to FragmentActivity, so this branch needs a FragmentActivity.
                        // The only caller, dealApplyGuide, passes one.
                        MoodPublishGuideSongTipDialogFragment moodPublishGuideSongTipDialogFragment = new MoodPublishGuideSongTipDialogFragment((FragmentActivity) act, false);
                        // Local type 4 turns on the instrument variant of the guide dialog, as
                        // dealApplyGuide and moodApplyModel also do.
                        if (moodInfo.getLocalType() == 4) {
                            moodPublishGuideSongTipDialogFragment.setMusicInstrumentType(true);
                        }
                        DialogHint.make(moodPublishGuideSongTipDialogFragment).redefineCancelable(true)
                                .redefineCancelableOutsideTouch(true).show();
                        break;
                    case ErrorCodeConfig.USER_FEED_TEMPLATE_UPPER_LIMIT_APPLY:
                        ToastUtils.showText(error);
                        break;
                    default:
                        ToastUtils.showText(error);
                        break;
                }
            }
        });
    }

    /**
     * Sends the template apply request for the feed. It runs only after the user confirms the
     * dialog from moodCheckTodayIsApplyModel.
     */
    private void moodApplyModel(final Activity act, final BaseMoodInfo moodInfo) {
        if (act == null) return;
        if (moodInfo == null) return;
        mModel.moodApplyModel(moodInfo.getFeedId(), new MoodData.IOnMoodApplyModelListener() {
            @Override
            public void onMoodApplyModelSuccess() {
                ToastUtils.showText(R.string.mood_detail_template_guide_already_applied);
                // Sets the local status to 3 first, so the event that follows carries feed id and
                // status 3 to anyone listening for event 74.
                moodInfo.setTemplateApplyStatus(3);
                EventProxy.notifyEvent(74, moodInfo.getFeedId(), moodInfo.getTemplateApplyStatus());
            }

            @Override
            public void onMoodApplyModelFiled(int code, String error) {
                // Handles failure codes the same way as moodCheckTodayIsApplyModel: a guide dialog
                // for CANNOT_APPLY and the server message for everything else.
                switch (code) {
                    case ErrorCodeConfig.USER_FEED_TEMPLATE_CANNOT_APPLY:
                        MoodPublishGuideSongTipDialogFragment moodPublishGuideSongTipDialogFragment = new MoodPublishGuideSongTipDialogFragment((FragmentActivity) act, false);
                        if (moodInfo.getLocalType() == 4) {
                            moodPublishGuideSongTipDialogFragment.setMusicInstrumentType(true);
                        }
                        DialogHint.make(moodPublishGuideSongTipDialogFragment).redefineCancelable(true)
                                .redefineCancelableOutsideTouch(true).show();
                        break;
                    case ErrorCodeConfig.USER_FEED_TEMPLATE_UPPER_LIMIT_APPLY:
                        ToastUtils.showText(error);
                        break;
                    default:
                        ToastUtils.showText(error);
                        break;
                }
            }
        });
    }

    @Override
    protected int provideDefaultChooseType() {
        // Gives the view the choose type prepared in onIViewReceivedIntent.
        return defaultChooseType;
    }

    @Override
    protected void requestAccompanyDetail() {
        // Each call reuses the single detailListener field, so every response updates the same
        // cached accompanyDetailEntity.
        mModel.requestAccompanyDetail(beatId, detailListener);
    }

    /**
     * On success it caches the entity before calling the view. View code that reacts by sharing,
     * recording or sending feedback already finds accompanyDetailEntity set.
     */
    private final MoodData.IRequestAccompanyDetailListener detailListener = new MoodData.IRequestAccompanyDetailListener() {
        @Override
        public void onAccompanyDetailSuccess(MoodAccompanyDetailEntity entity) {
            accompanyDetailEntity = entity;
            mView.onAccompanyDetailSuccess(entity, mOperateEnum);
        }

        @Override
        public void onAccompanyDetailFailed(int errorCode, String error) {
            mView.onAccompanyDetailFailed(errorCode, error);
        }
    };


    @Override
    protected void requestAccompanyFeed(final long offset, final int type) {
        // The offset is captured and given back with the result, so the view receives each page
        // together with the offset it was requested from.
        mModel.requestMoodListByType(beatId, offset, type, new MoodData.IRequestAccompanyDetailFeedListener() {
            @Override
            public void onAccompanyFeedSuccess(int type, List<MoodHomeInfo> feedList) {
                mView.onRequestMoodListSuccess(type, feedList, offset);
            }

            @Override
            public void onAccompanyFeedFailed(int feedType, int errorCode, String error) {
                mView.onRequestMoodListFailed(type, errorCode, error);
            }
        });
    }

    @Override
    protected void requestModifyOpenStatus(String feedId, int status) {
        // Only success reaches the view. A failed status change leaves the view unchanged with no
        // message.
        mModel.modifyFeedStatus(feedId, status, new MoodData.IMoodModify() {
            @Override
            public void modifySuccess(String feedId, int feedStatus) {
                mView.onModifySuccess(feedId, feedStatus);
            }

            @Override
            public void modifyFail() {
            }
        });
    }

    @Override
    protected void requestDeleteMood(String feedId) {
        // Only a successful delete removes the mood from the view. Failure is silent.
        mModel.deleteMood(feedId, new MoodData.IMoodDelete() {
            @Override
            public void deleteSuccess(String feedId) {
                mView.onMoodDelete(feedId);
            }

            @Override
            public void deleteFail() {
            }
        });
    }

    @Override
    protected void showUserPanelDialog(final BaseUserEntity userEntity) {
        // Returns without showing the panel when the activity is finishing or destroyed. A follow
        // change inside the panel is passed to the view as the followed user's id.
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity.isFinishing() || activity.isDestroyed()) return;
        UserPanelDialog.show(activity, "accompany_detail", userEntity.getUserId(), userEntity, false, FollowConfig.FollowSource.MOOD_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
            @Override
            public void onFollowStatusChanged(PanelUserEntity entity, int followState) {
                mView.onFollowUser(entity.getUserId());
            }
        });
    }

    @Override
    protected void requestFollow(final BaseUserEntity userEntity) {
        // Uses a new FriendsData for each request and reports only success to the view. No failure
        // callback is handled here.
        FriendsData friendsData = new FriendsData(mView.onProvideViewInstance());
        friendsData.addAttention(userEntity, FollowConfig.FollowSource.MOOD_FOLLOW.getSource(), new FriendsData.AttentionListener() {
            @Override
            public void onSuccess(FollowResponseOfPostEntity followResponseOfPostEntity) {
                mView.onFollowUser(userEntity.getUserId());
            }
        });
    }

    @Override
    protected void openCommentListPanel(MoodHomeInfo moodHomeInfo, MoodHomeInfo.CommentsBean commentsBean) {
        // Opens the comment list with request code COMMENT_PANEL, so its result reaches the
        // "mood_comment_num" branch of handleActivityResult. The comment bean extra is added only
        // when one is given.
        FragmentActivity activity = mView.onProvideViewInstance();
        Intent intent = new Intent(activity, MoodCommentActivity.class);
        intent.putExtra("mood_id", moodHomeInfo.getFeedId());
        intent.putExtra("mood_cover", moodHomeInfo.getCover());
        intent.putExtra("userId", moodHomeInfo.getUser().getUserId());
        intent.putExtra("mood_status", moodHomeInfo.getStatus());
        if (commentsBean != null) {
            intent.putExtra("mood_comment", commentsBean);
        }
        mView.onReceivedOpenActivityForResultInstructions(intent, COMMENT_PANEL, false);
        // Zero enter and exit animations make the comment list appear without a transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void openCommentInputPanel(BaseMoodInfo moodHomeInfo, int type, int position) {
        // Stores the mood so that handleActivityResult knows where to post the comment when the
        // input screen returns.
        this.selectMoodHomeInfo = moodHomeInfo;
        Intent intent = new Intent(mView.onProvideViewInstance(), MoodCommentInputActivity.class);
        intent.putExtra("tab_type", 1);
        // The draft resets when either position or type differs from the stored ones. Only the
        // same position and type keep the old draft. Example: the stored values are position 2 and
        // type 1, and the input is opened with position 3 and type 1. The draft is reset.
        if (commentDraftPosition != position || commentDraftType != type) {
            commentDraftType = type;
            commentDraftPosition = position;
            commentDraft = "";
        }
        // Sends the draft, possibly just reset, as the starting text. The input screen sends it
        // back as "initial_text", and handleActivityResult stores that in commentDraft again.
        intent.putExtra("text", commentDraft);
        mView.onReceivedOpenActivityForResultInstructions(intent, DETAIL_COMMENT, false);
    }

    @Override
    protected void toShare(MoodHomeInfo moodHomeInfo) {
        // Builds the share screen's extras for a single mood, using share index 9.
        FragmentActivity activity = mView.onProvideViewInstance();
        Intent intent = new Intent(activity, NewShareActivity.class);
        intent.putExtra("share_index", 9);
        intent.putExtra("is_mv", moodHomeInfo.isMv());
        MoodRelatedAccompanyEntity entity = moodHomeInfo.getRelatedAccompany();
        // Adds beatId only when the mood has a related accompaniment.
        if (entity != null) {
            intent.putExtra("beatId", entity.getBeatId());
        }
        intent.putExtra("name", moodHomeInfo.getTypeNameVal(mView.onProvideViewInstance()));
        intent.putExtra("SCRIPT_TYPE", moodHomeInfo.getLocalType());
        intent.putExtra("mood_cover", moodHomeInfo.getCover());
        intent.putExtra("mood_id", moodHomeInfo.getFeedId());
        intent.putExtra("url", moodHomeInfo.getCover());
        intent.putExtra("duration", moodHomeInfo.getVideoDuration());
        intent.putExtra("base_user_entity", moodHomeInfo.getUser());
        intent.putExtra("mood_is_hq", moodHomeInfo.isHQ());

        // Adds the score only when one exists. The chorus user goes in only when chorus status is
        // 2 and that user is non-null.
        if (null != moodHomeInfo.getSingScore()) {
            intent.putExtra("score", moodHomeInfo.getSingScore());
        }
        if (moodHomeInfo.getChorusStatus() == 2) {//合唱
            if (moodHomeInfo.getChorusUser() != null) {
                intent.putExtra("chorus_user_entity", moodHomeInfo.getChorusUser());
            }
        }

        // The ending title for saving to the device is built from the activity's resources, in the
        // same way saveVideo builds it.
        intent.putExtra("mood_download_ending_title", moodHomeInfo.generateSave2LocalEndingTitle(activity.getResources()));
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    protected void openRecordActivity(BaseMoodInfo moodHomeInfo) {
        // Branches on getType(), not the local type. A type outside 1 to 6 launches nothing, but
        // the mood is still stored in selectMoodHomeInfo.
        this.selectMoodHomeInfo = moodHomeInfo;
        switch (moodHomeInfo.getType()) {
            case 1:     //录歌
                // The same-style video entity is built from the filter and magic ids only for MV
                // moods and is null otherwise. This path passes the mood itself and ends with 2,
                // while the single-singer paths in showSingSelectPanel end with 0.
                SongsMoodRecordActivity.openWithPartMode(mView.onProvideViewInstance(),
                        null,
                        moodHomeInfo.getRelatedAccompany(),
                        accompanySource == 1,
                        moodHomeInfo.isMv() ? new VideoSameStyleEntity(moodHomeInfo.getFilterId(), moodHomeInfo.getMagicId()) : null,
                        null,
                        moodHomeInfo,
                        true,
                        2
                );
                break;
            case 6:      //练歌
                // getNotation() is dereferenced without a check, so a type 6 mood must carry a
                // notation.
                PlayMoodRecordActivity.open(mView.onProvideViewInstance(),
                        moodHomeInfo.getNotation().getNotationId(),
                        moodHomeInfo.getRelatedAccompany(),
                        moodHomeInfo.getFeedId(),
                        null,
                        null
                );
                break;
            case 2:    //说话
                TalkMoodRecordActivity.open(mView.onProvideViewInstance(),
                        moodHomeInfo.getScenarioId(),
                        null,
                        moodHomeInfo.isMv() ? new VideoSameStyleEntity(moodHomeInfo.getFilterId(), moodHomeInfo.getMagicId()) : null,
                        null
                );
                break;
            case 3:
                // Type 3 opens the create screen with no data from the mood.
                CreateMoodRecordActivity.open(mView.onProvideViewInstance(),
                        null);
                break;
            // Types 4 and 5 share the all-mode song recorder, with the same trailing arguments as
            // case 1 but without passing the mood itself.
            case 4:
            case 5:
                SongsMoodRecordActivity.openWithAllMode(mView.onProvideViewInstance(),null,
                        moodHomeInfo.getRelatedAccompany(),
                        accompanySource==1,
                        moodHomeInfo.isMv()?new VideoSameStyleEntity(moodHomeInfo.getFilterId(),moodHomeInfo.getMagicId()):null,
                        null,true, 2);
                break;
        }
    }

    @Override
    protected void requestCollectStatus() {
        // Fetches the collected ids first. The callback then reads this beat's state from
        // AccompanyCollectManager and pushes it to the view.
        AccompanyCollectData collectData = new AccompanyCollectData();
        collectData.requestCollectedAccompanyIds(mView.onProvideViewInstance(), () -> {
            isBeatCollected = AccompanyCollectManager.ins().isAccompanyCollected(beatId);
            mView.onCollectStateChanged(isBeatCollected);
        });
    }


    @Override
    public void reportMood(final String feedId) {
        // A successful report shows the report toast. A failed one shows nothing.
        mModel.reportMood(feedId, new MoodData.IMoodReportListener() {
            @Override
            public void onReportSuccess() {
                mView.onReceivedToastNotify(R.string.mood_plaza_more_option_report_tip);
            }

            @Override
            public void onReportFail() {

            }
        });
    }

    @Override
    public void saveVideo(final MoodHomeInfo moodHomeInfo) {
        // Builds the save dialog inside a runnable that the view runs after its permission check.
        // The activity and resources are fetched only when it runs, so nothing is shown if
        // permission is never granted.
        Runnable requestCheckPermissionCallback = () -> {
            final FragmentActivity activity = mView.onProvideViewInstance();
            Resources res = activity.getResources();

            DialogHint.make(new VideoCacheLoadingDialog(activity, moodHomeInfo.isHQ(),
                    moodHomeInfo.getVideo(), moodHomeInfo.getCover(), moodHomeInfo.getLocalType(),
                    moodHomeInfo.getVideoDuration(), moodHomeInfo.getUser(), moodHomeInfo.getChorusUser(),
                    moodHomeInfo.getSingScore(), moodHomeInfo.generateSave2LocalEndingTitle(res)
            )).show();
        };
        mView.onReceivedCheckPermission(requestCheckPermissionCallback);
    }

    @Override
    public void like(final String feedId, int status, String stagingId, int source) {
        // On success it broadcasts event 54 with the feed id and the given source. A failed like
        // is not reported.
        mModel.like(feedId, status, stagingId, source, new MoodData.IMoodLike() {
            @Override
            public void likeSuccess(String stagingId, long likeNum) {
                EventProxy.notifyEvent(54, feedId, source);
            }

            @Override
            public void likeFail() {

            }
        });
    }

    @Override
    public void requestChangeCollectStatus() {
        final AccompanyCollectData collectData = new AccompanyCollectData();
        // Only adds to the collection. When the beat is already collected, a toast is the only
        // result and no request is sent.
        if (isBeatCollected) {
            mView.onReceivedToastNotify(R.string.room_collected_hint);
        } else {
            collectData.requestCollectAccompany(mView.onProvideViewInstance(), beatId, "orderSing", new AccompanyCollectData.IRequestCollectAccompanyListener() {
                @Override
                public void onSuccess() {
                    isBeatCollected = true;
                    mView.onCollectStateChanged(isBeatCollected);
                    mView.onReceivedToastNotify(R.string.accompany_collect_success);
                }

                @Override
                public void onFail(int code, String message) {
                    final FragmentActivity activity = mView.onProvideViewInstance();
                    // Builds the text as title part 1, then the VIP limit in color, then title
                    // part 2. Example: if part 1 is 10 characters and the limit is 50, start is 10
                    // and end is 12, so the span colors only "50".
                    if (code == ErrorCodeConfig.ACCOMPANIES_COLLECT_NOT_VIP_FULLED) {
                        String textStart = activity.getString(R.string.accompany_collect_vip_max_limit_title_1);
                        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(textStart);
                        int start = spannableStringBuilder.length();
                        String limit = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
                        spannableStringBuilder.append(limit);
                        int end = spannableStringBuilder.length();
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c)), start, end,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2));
                        // The confirm action opens the VIP shop with Origin 20 and no transition.
                        // The cancel action is null, so the button only dismisses.
                        DialogHint.make(DialogConfig.Type.Cancelable, 1,
                                activity,
                                spannableStringBuilder,
                                R.string.accompany_collect_open_vip,
                                () -> {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("Origin", 20);
                                    Intent intent = new Intent(activity, VipShopActivity.class);
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(0, 0);
                                },
                                R.string.accompany_collect_not_open_vip,
                                null).show();
                    } else if (code == ErrorCodeConfig.ACCOMPANIES_COLLECT_FULLED) {
                        mView.onReceivedToastNotify(R.string.golden_melody_collect_failed_by_fulled);
                    } else {
                        mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
                    }
                }
            });
        }
    }

    @Override
    public void startChorus(BaseMoodInfo moodHomeInfo) {
        // Only local types 1 and 2 start a chorus; other types do nothing. The mood's own feed id
        // is passed as both ids, and the flag after the mood is true only for local type 1.
        if (moodHomeInfo.getLocalType() == 2 || moodHomeInfo.getLocalType() == 1) {
            ChorusMoodRecordActivity.open(
                    mView.onProvideViewInstance(),
                    moodHomeInfo.getFeedId(),
                    moodHomeInfo.getFeedId(),
                    moodHomeInfo.getUser(),
                    null,
                    moodHomeInfo.getRelatedAccompany(),
                    moodHomeInfo,
                    moodHomeInfo.getLocalType() == 1,
                    1
            );
        }
    }

    @Override
    public void singOrChorus(BaseMoodInfo moodInfo) {
        if (moodInfo == null) return;

        // MoodUtils picks a panel type from the mood. Types 1 and 2 launch at once, 3 and 4 show
        // the selection panel, and any other value does nothing.
        int type = MoodUtils.getSingPanelTypeByMoodInfo(moodInfo, false);
        switch (type) {
            case 1:
                openRecordActivity(moodInfo);
                break;
            case 2:
                startChorus(moodInfo);
                break;
            case 3:
                // Type 3 offers one option. For an MV mood that option is the chorus feed and
                // chorus user; otherwise it is the mood's own feed and user.
                showSingSelectPanel(moodInfo.isMv() ? new Pair<>(moodInfo.getChorusFeedId(), moodInfo.getChorusUser()) : new Pair<>(moodInfo.getFeedId(), moodInfo.getUser()), null, moodInfo);
                break;

            case 4:
                // Type 4 offers both the mood's own feed and its chorus feed in the panel.
                showSingSelectPanel(new Pair<>(moodInfo.getFeedId(), moodInfo.getUser()), new Pair<>(moodInfo.getChorusFeedId(), moodInfo.getChorusUser()), moodInfo);
                break;
        }
    }

    /**
     * The panel returns the chosen feed id and user as a pair. The action then depends on
     * needChorsInfo.getType(), and only types 1 and 4 launch anything.
     */
    private void showSingSelectPanel(Pair<String, BaseUserEntity> singInfo, Pair<String, BaseUserEntity> chorusInfo, BaseMoodInfo needChorsInfo) {
        SingingSelectionPanelDialog.newInstance(mView.onProvideViewInstance(),
                singInfo,
                chorusInfo,
                callback -> {
                    String chorusFeedId = callback.first;
                    BaseUserEntity chorusUser = callback.second;
                    int type = needChorsInfo.getType();
                    switch (type) {
                        case 4:
                        case 1:
                            // A chorus starts only when the chosen pair has a non-empty feed id
                            // and a non-null user. Otherwise the user records alone: part mode for
                            // type 1, all mode for type 4, both ending with 0.
                            if (!TextUtils.isEmpty(chorusFeedId) && chorusUser != null) {
                                ChorusMoodRecordActivity.open(mView.onProvideViewInstance(),
                                        needChorsInfo.getFeedId(), chorusFeedId, chorusUser, null,
                                        needChorsInfo.getRelatedAccompany(), needChorsInfo, type == 1, 1);
                            } else {
                                if (type == 1) {
                                    SongsMoodRecordActivity.openWithPartMode(mView.onProvideViewInstance(),
                                            null,
                                            needChorsInfo.getRelatedAccompany(),
                                            accompanySource == 1,
                                            needChorsInfo.isMv() ? new VideoSameStyleEntity(needChorsInfo.getFilterId(), needChorsInfo.getMagicId()) : null,
                                            null,
                                            needChorsInfo,
                                            true,
                                            0
                                    );
                                } else if (type == 4) {
                                    SongsMoodRecordActivity.openWithAllMode(mView.onProvideViewInstance(),
                                            null,
                                            needChorsInfo.getRelatedAccompany(),
                                            accompanySource == 1,
                                            needChorsInfo.isMv() ? new VideoSameStyleEntity(needChorsInfo.getFilterId(), needChorsInfo.getMagicId()) : null,
                                            null,
                                            true,
                                            0);
                                }
                            }
                            break;
                    }
                }
        ).show();
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first. The two branches below act only on RESULT_OK
        // for this presenter's own request codes.
        super.handleActivityResult(requestCode, resultCode, data);
        // Tells the view the input panel has closed, then keeps the returned text as the draft
        // even when nothing is sent. Reopening input for the same position and type then restores
        // it.
        if (requestCode == DETAIL_COMMENT && resultCode == Activity.RESULT_OK) {
            mView.onDetailCommentPanelBack();
            if (data != null) {
                commentDraft = FormatRulesUtils.replaceBr(data.getStringExtra("initial_text"));
                // Sends only non-empty text when "mood_send" is true. Example: the user types "hi"
                // and backs out, so mood_send is false, "hi" stays as the draft and no request is
                // made.
                if (!TextUtils.isEmpty(commentDraft) && data.getBooleanExtra("mood_send", false)) {
                    mModel.commentMood(mView.onProvideViewInstance(), selectMoodHomeInfo, commentDraft, new CommentData.IMoodCommentOrReplayListener() {
                        @Override
                        public void onSuccess(CommentActionEntity commentActionEntity) {
                            // Ignores a null or incomplete response. A failure also leaves the
                            // draft in place, so the text is not lost.
                            if (commentActionEntity == null || !commentActionEntity.assertSelfNonNull())
                                return;
                            CommentEntity entity = commentActionEntity.getCommentEntity();
                            MoodHomeInfo.CommentsBean commentsBean = new MoodHomeInfo.CommentsBean(null);
                            commentsBean.setUser(entity.getUserEntity());
                            commentsBean.setCommentId(entity.getCommentId());
                            commentsBean.setContent(entity.getContent());
                            commentsBean.setCreateTime(entity.getCreateTime());
                            // The draft is cleared only after the server accepts the comment. The
                            // view then gets the new comment under the mood stored in
                            // selectMoodHomeInfo.
                            commentDraft = "";
                            mView.onReceivedComment(selectMoodHomeInfo.getFeedId(), commentsBean);
                        }

                        @Override
                        public void onFail(int code, String error) {

                        }
                    });
                }
            }
        } else if (requestCode == COMMENT_PANEL && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A missing count reads as -1. Only a count above 0 is forwarded, so 0 or a
                // missing value leaves the view as it is.
                int commentOfNum = data.getIntExtra("mood_comment_num", -1);
                if (commentOfNum > 0) {
                    mView.onCommentPanelBack(data.getStringExtra("mood_id"), commentOfNum);
                }
            }
        }
    }


    @Override
    protected void onIViewDestroyed() {
        // Mirrors onIViewCreated: it ends the gift page, drops the limit-song subscription and
        // clears the field so the unsubscribe cannot run twice.
        super.onIViewDestroyed();
        MoodGiftAnimationController.get().playPageDestroy();
        if (mLimitSongsSubscriber != null) {
            mLimitSongsSubscriber.unsubscribe();
            mLimitSongsSubscriber = null;
        }
        mView.onViewDestroyed();
    }

    @Override
    public void requestCollectState(MoodHomeInfo moodHomeInfo, boolean isPrivate, String feedId) {
        // On success the apply status is written into moodHomeInfo before the view callback, so
        // the view reads the updated status together with collectState.
        mModel.requestCollectState(feedId, new MoodData.IMoodQueryListener() {
            @Override
            public void onMoodQuerySuccess(int collectState, int applyStatus) {
                moodHomeInfo.setTemplateApplyStatus(applyStatus);
                mView.onMoodStateSuccess(moodHomeInfo, isPrivate, collectState);
            }

            @Override
            public void onMoodQueryFailed(int errorCode, String error) {
                mView.onMoodStateFiled(moodHomeInfo, isPrivate, errorCode, error);
            }
        });
    }

    @Override
    public void moodCollect(String feedId, final int state) {
        // A state of 0 adds the feed to the collection, and any other value removes it. Both
        // callbacks pass the original state back, so the view knows which action finished.
        if (state == 0) {
            //添加到收藏
            mModel.moodAddCollect(feedId, new MoodData.IMoodCollectListener() {
                @Override
                public void onMoodCollectSuccess() {
                    mView.onMoodCollectSuccess(state);
                }

                @Override
                public void onMoodCollectFailed(int errorCode, String error) {
                    mView.onMoodCollectFiled(state, errorCode, error);
                }
            });
        } else {
            //删除收藏
            String[] ids = new String[]{feedId};
            // The delete call takes an array, so the single feed id is wrapped in a one-element
            // array.
            mModel.moodDelCollect(ids, new MoodData.IMoodCollectListener() {
                @Override
                public void onMoodCollectSuccess() {
                    mView.onMoodCollectSuccess(state);
                }

                @Override
                public void onMoodCollectFailed(int errorCode, String error) {
                    mView.onMoodCollectFiled(state, errorCode, error);
                }
            });
        }
    }

    @Override
    public void openMoreAction() {
        // Shows a single-item menu whose only action is feedback(). It returns when the activity
        // is already finishing.
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity.isFinishing()) return;
        OperatorConfig.OneItem<String> operatorInfo = new OperatorConfig.OneItem<>(activity.getString(R.string.accompany_detail_feedback));
        operatorInfo.setAction(text -> {
            feedback();
        });
        mView.onReceivedOneItemOperatorTable(OperatorConfig.Type.LightOne, operatorInfo);
    }


    private BeatFeedbackParameter getBeatFeedbackParameter() {
        BeatFeedbackParameter parameter = new BeatFeedbackParameter();
        parameter.setSource("beatInfo");
        parameter.setBeatId(String.valueOf(beatId));
        if (accompanyDetailEntity != null) {
            MoodRelatedAccompanyWithFeedTypesEntity accompanyWithFeedTypesEntity = accompanyDetailEntity.getBeatInfo();
            int bit = 0;
            if (accompanyWithFeedTypesEntity != null) {
                // Looks up the accompaniment through RecordController by the detail's beat id. If
                // the lookup returns null, bit stays 0 and no audio type is set.
                AccompanyInfo accompanyInfo = RecordController.getInstance().getBeatInfo(accompanyWithFeedTypesEntity.getBeatId(), true);
                if (accompanyInfo != null) {
                    bit = accompanyInfo.getBelongAccompanyAudioType().getType();
                }
                if (bit != 0) {
                    parameter.setAudioBit(bit);
                }
            }
            // The link is set whenever the detail has loaded, even when it has no beat info.
            // Example: detail loaded, beat info null gives a link but no audio type.
            parameter.setLink(accompanyDetailEntity.getCopyright());
        }
        return parameter;
    }

    private void feedback() {
        BeatFeedbackParameter parameter = getBeatFeedbackParameter();
        // Builds the parameter when the dialog opens, so it reflects whatever detail is cached at
        // that moment.
        DialogHint.make(RecordFeedbackDialogFragment.newInstance(mView.onProvideViewInstance(), parameter)).show();
    }

    @Override
    public void dealApplyGuide(final MoodHomeInfo moodHomeInfo) {
        // Three exclusive branches: already applying shows a wait toast, cannot apply shows the
        // guide dialog, and otherwise the server check starts. While applying, only local types 4
        // and 2 get a toast; other types get none.
        if (moodHomeInfo.isApplyingGuide()) {
            if (moodHomeInfo.getLocalType() == 4) {
                ToastUtils.showText(R.string.mood_detail_template_demonstration_apply_under_review_please_wait_patiently);
            } else if (moodHomeInfo.getLocalType() == 2) {
                ToastUtils.showText(R.string.mood_detail_template_guide_apply_under_review_please_wait_patiently);
            }
        } else if (moodHomeInfo.isCannotApplyGuide()) {
            FragmentActivity activity = mView.onProvideViewInstance();
            // Returns without showing the dialog when the activity is finishing.
            if (activity.isFinishing()) return;
            MoodPublishGuideSongTipDialogFragment moodPublishGuideSongTipDialogFragment = new MoodPublishGuideSongTipDialogFragment(activity, false);
            if (moodHomeInfo.getLocalType() == 4) {
                moodPublishGuideSongTipDialogFragment.setMusicInstrumentType(true);
            }
            DialogHint.make(moodPublishGuideSongTipDialogFragment).redefineCancelable(true)
                    .redefineCancelableOutsideTouch(true).show();
        } else {
            FragmentActivity activity = mView.onProvideViewInstance();
            if (activity.isFinishing()) return;
            // Only this branch makes a network request. moodCheckTodayIsApplyModel and
            // moodApplyModel follow from here.
            moodCheckTodayIsApplyModel(activity, moodHomeInfo);
        }
    }

    @Override
    public void shareAccompany() {
        // Sharing needs loaded detail with beat info. If either is missing it returns without
        // opening anything.
        MoodRelatedAccompanyWithFeedTypesEntity entity = null;
        if (accompanyDetailEntity != null) {
            entity = accompanyDetailEntity.getBeatInfo();
        }
        if (entity == null) {
            return;
        }
        RoomManager roomManager = RoomManager.currentNullableInstance();
        FragmentActivity activity = mView.onProvideViewInstance();
        Intent intent = new Intent(activity, NewShareActivity.class);
        // Uses share index 20 only inside a Normal room. Any other room type, or no current room,
        // uses 19.
        if (roomManager != null && roomManager.getConfigurationManager().getRoomType() == RoomConfig.RoomTypeEnum.Normal) {
            intent.putExtra("share_index", 20);
        } else {
            intent.putExtra("share_index", 19);
        }
        intent.putExtra("beatId", entity.getBeatId());
        intent.putExtra("song_name", entity.getName());
        intent.putExtra("singer_name", entity.buildSingerName());
        intent.putExtra("user_avatar", entity.getSingerAvatar());
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo info, MicDuetParamEntity duet) {
        // mReplaceSong comes from the launch intent, so every click on this screen takes the same
        // path: replace when it was given, request a new mic song otherwise.
        if (mReplaceSong != null) {
            onReplaceSong(info, mReplaceSong, duet);
        } else {
            onRequestMicSong(info, duet);
        }
    }

    @Override
    public void onAddHostMusic(AccompanyInfo info) {
        // Shows a success toast, then sends event 35 with the added info, followed by event 37
        // with no data.
        mView.onReceivedToastNotify(R.string.host_music_add_success);
        EventProxy.notifyEvent(35, info);
        EventProxy.notifyEvent(37);
    }

    @Override
    public void onOpenVip(int origin) {
        // The caller passes the origin, which goes into the VIP shop intent unchanged as "Origin".
        Bundle bundle = new Bundle();
        bundle.putInt("Origin", origin);
        Intent intent = new Intent(mView.onProvideViewInstance(), VipShopActivity.class);
        intent.putExtras(bundle);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    public void onMoodRecord(AccompanyInfo info) {
        // Returns unless the detail has loaded, even when info is given. The detail's beat info is
        // used first, then info, and nothing happens when both are null.
        if (accompanyDetailEntity == null) return;
        MoodRelatedAccompanyWithFeedTypesEntity entity = accompanyDetailEntity.getBeatInfo();
        if (entity != null) {
            SongsMoodRecordActivity.openWithAllMode(
                    mView.onProvideViewInstance(),
                    null,
                    entity,
                    accompanySource == 1,
                    null,
                    null,
                    true,
                    0
            );
        } else if (info != null) {
            SongsMoodRecordActivity.openWithAllMode(
                    mView.onProvideViewInstance(),
                    info,
                    null,
                    accompanySource == 1,
                    null,
                    null,
                    true,
                    0
            );
        }
    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo info) {
        // Sends the accompaniment as "song_bean" together with this screen's source, and opens the
        // screen without a transition.
        FragmentActivity activity = mView.onProvideViewInstance();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, AccompanySingTypeSelectActivity.class);
        bundle.putParcelable("song_bean", info);
        bundle.putInt("source", accompanySource);
        intent.putExtras(bundle);
        mView.onReceivedOpenActivityInstructions(intent, false);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onRoomRestrictAddSong(AccompanyInfo info) {
        // Converts the accompaniment to the limit-list format before adding it. Success needs no
        // action here, because the subscriber callbacks refresh the record button.
        if (info == null) return;
        LimitStatusManager.instance().addSongs(LimitStatusManager.Util.transformationAccompanyInfo(info), new LimitAddSongsStatusCallback() {
            @Override
            public void onAddSongsSuccess() {

            }

            @Override
            public void onAddSongsErrorMax(int maxSize) {
                // maxSize is both the plural quantity and the format argument, so a limit of 5
                // picks the plural form and shows the number 5.
                FragmentActivity activity = mView.onProvideViewInstance();
                mView.onReceivedToastNotify(activity.getResources().getQuantityString(R.plurals.room_search_count_limited_songs, maxSize, maxSize));
            }
        });
    }

    /**
     * Returns when the accompaniment is null, the activity is finishing or no room is active.
     * Otherwise RoomManager queues the song.
     */
    private void onRequestMicSong(AccompanyInfo accompanyInfo, MicDuetParamEntity duetParam) {
        if (accompanyInfo == null) return;
        final Activity activity = mView.onProvideViewInstance();
        if (activity.isFinishing()) return;
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager == null) return;
        roomManager.requestMicSequence(activity, accompanyInfo, duetParam, new RoomManager.IMicSequenceListener() {
            @Override
            public void onSuccess(boolean isMySongInCard, RoomConfig.RoomSingCountMode singCountMode) {
                // A success that arrives while the app is in the background is ignored. Otherwise
                // the user goes to the room when the song is in the card or the room sings one at
                // a time, and event 76 is sent in all other cases.
                if (SystemUtils.isAppBroughtToBackground()) return;
                if (isMySongInCard || singCountMode == RoomConfig.RoomSingCountMode.ONE) {
                    //点歌成功
                    RoomActivity2.startActivityByAccompany(activity);
                } else {
                    //发送通知
                    EventProxy.notifyEvent(76);
                }
            }

            @Override
            public boolean onFail(final int code, final String error) {
                // Returns true only for the two singer and song limit codes, after showing the
                // room limit warning. Every other code returns false.
                if (code == ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR || code == ErrorCodeConfig.ROOM_SING_LIMIT_SONG_ERROR) {
                    mView.onReceivedShowRoomLimitWarning(() -> {
                        // The warning action runs later, so it checks again that
                        // RoomAccompanyAndMicActivity is still in the stack and that this activity
                        // is not finishing.
                        if (!ActivityStack.isExist(RoomAccompanyAndMicActivity.class)) return;
                        if (activity.isFinishing()) return;
                        // The singer limit code maps to Singers mode. The other handled code maps
                        // to Songs.
                        RoomConfig.RoomRestrictMode restrictMode = code == ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR ? RoomConfig.RoomRestrictMode.Singers : RoomConfig.RoomRestrictMode.Songs;
                        RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfRoomModeChange(activity, restrictMode);
                    });
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Needs the queued entry, the new accompaniment, a live activity and the queued song's
     * accompaniment. It then asks the user to confirm the replacement, with the current song's
     * name in the title, before any request is sent.
     */
    private void onReplaceSong(final AccompanyInfo selectAccompanyInfo, final MicQueueUserEntity currentMicSequence, final MicDuetParamEntity duetParam) {
        if (currentMicSequence == null) return;
        if (selectAccompanyInfo == null) return;

        final FragmentActivity activity = mView.onProvideViewInstance();
        if (activity == null || activity.isFinishing()) return;

        AccompanyEntity entity = currentMicSequence.getAccompany();
        if (entity == null) return;
        DialogHint.make(DialogConfig.Type.Cancelable, 1, activity,
                activity.getString(R.string.accompany_replace_song_title, entity.convertAccompanyName()),
                R.string.confirm,
                () -> {
                    RoomManager roomManager = RoomManager.currentNullableInstance();
                    if (roomManager != null) {
                        roomManager.requestReplaceSong(activity, currentMicSequence, selectAccompanyInfo, duetParam, new MicSequenceData.IMicSequenceReplaceSongListener() {
                            @Override
                            public void onSuccess(ReplaceMicQueueResponseEntity responseData, MicQueueUserEntity oldAccompanyUserEntity, AccompanyInfo newAccompanyInfo) {
                                // Fetches the activity and room manager again, because the
                                // response can arrive after the page or the room has changed since
                                // the user confirmed.
                                FragmentActivity activity = mView.onProvideViewInstance();
                                RoomManager roomManager = RoomManager.currentNullableInstance();
                                if (activity.isFinishing() || roomManager == null) return;
                                if (responseData == null || newAccompanyInfo == null) return;
                                mView.onReceivedToastNotify(R.string.accompany_replace_song_success);
                                // Updates the local mic sequence with the response before opening
                                // the accompaniment and mic screen with that same response.
                                roomManager.modifyMicSequenceReplace(responseData, oldAccompanyUserEntity);
                                RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfReplace(activity, responseData);
                            }

                            @Override
                            public void onFail(int code, final String error) {
                                // Starts true. Codes that show their own message clear it, and
                                // whatever is left falls back to the server text.
                                boolean showToast = true;
                                if (code == ErrorCodeConfig.REPLACE_SONG_DISABLE) {
                                    mView.onReceivedToastNotify(R.string.accompany_replace_song_disable);
                                    showToast = false;
                                } else if (code == ErrorCodeConfig.REPLACE_SONG_FAIL) {
                                    mView.onReceivedToastNotify(R.string.accompany_replace_song_fail_1);
                                    showToast = false;
                                } else if (code == ErrorCodeConfig.REPLACE_SONG_FAIL_2) {
                                    ImmersiveHint.make(ImmersiveConfig.Type.Failed, mView.onProvideViewInstance(), R.string.accompany_replace_song_fail_2).show();
                                    showToast = false;
                                } else if (code == ErrorCodeConfig.REPLACE_SONG_FAIL_OTHER) {
                                    // shows the server message
                                } else if (code == 130021) {
                                    //会员过期
                                    BaseUserConfig.ins().setVipExpires();
                                } else if (code == ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR || code == ErrorCodeConfig.ROOM_SING_LIMIT_SONG_ERROR) {
                                    // For the limit codes, a dialog replaces the toast. Its
                                    // confirm action opens the room mode change screen only if
                                    // RoomAccompanyAndMicActivity is still in the stack.
                                    DialogHint.make(DialogConfig.Type.Cancelable, 1, activity,
                                            R.string.room_restrict_sing_error_hint,
                                            R.string.confirm,
                                            () -> {
                                                if (!ActivityStack.isExist(RoomAccompanyAndMicActivity.class))
                                                    return;
                                                RoomConfig.RoomRestrictMode restrictMode = code == ErrorCodeConfig.ROOM_SING_LIMIT_SINGER_ERROR ? RoomConfig.RoomRestrictMode.Singers : RoomConfig.RoomRestrictMode.Songs;
                                                RoomAccompanyAndMicActivity.openAccompanyAndMicActivityOfRoomModeChange(activity, restrictMode);
                                            }).show();
                                    showToast = false;
                                } else {
                                    // Basic network error codes show nothing. Any other unlisted
                                    // code falls through to the server message.
                                    if (ErrorCodeConfig.hasBaseNetError(code))
                                        showToast = false;
                                }

                                // Example: an unlisted code that is not a basic network error with
                                // error "busy" shows the "busy" toast, while the same code with an
                                // empty error shows nothing.
                                if (showToast && !TextUtils.isEmpty(error)) {
                                    mView.onReceivedToastNotify(error);
                                }
                            }
                        });
                    }
                }).show();
    }

    @Override
    public void onLimitSongsAdd(int newAddCount, LimitSongsEntity data) {
        // Passes the count of newly added songs to the record button refresh.
        mView.onRefreshRecordBtnView(newAddCount);
    }

    @Override
    public void onLimitSongsRemove(int totalCount) {
        // Removal passes the remaining total to the same refresh method that onLimitSongsAdd uses.
        mView.onRefreshRecordBtnView(totalCount);
    }
}
