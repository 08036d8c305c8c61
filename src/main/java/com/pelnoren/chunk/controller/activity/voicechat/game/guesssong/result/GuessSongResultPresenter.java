/*
 * Drives the result screen shown after a team song-guessing round. Game-over data comes from a
 * static holder plus the launching Intent and is stored in the model. With that data the screen
 * renders at once (real-time mode). Without it but with a play id, it fetches the data first and
 * then runs the same onRealTimeMode rendering. Rendering picks the user's team, the highlighted
 * users, a background image or play sequence, optional sound effects and an auto-return countdown.
 * onIViewDestroyed cancels the timer, releases the SoundPool and drops the praise and event-79
 * listeners registered in onIViewCreated.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.GuessSong.Winner;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.PraiseModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager;
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;
import com.pelnoren.chunk.model.guess.song.BasePraiseTitleEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultTeamEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public final class GuessSongResultPresenter extends GuessSongResultContract.IPresenter {
    /**
     * Set when the auto-return countdown finishes, even if the screen stayed open because the
     * share screen was on top; handleActivityResult reads it to close the screen on return.
     */
    private boolean returnEndTimeMsFinish = false;
    /**
     * Starts from the game-over param's flag; the Intent extra, when present, overrides it.
     */
    private boolean mIsAuto = false;
    private boolean isFromRecordList = false;
    /**
     * Built only by onRealTimeMode when room effect audio is enabled, so it stays null otherwise
     * and every use checks for null before loading sounds.
     */
    private SoundPool mSoundPool;
    /**
     * Only set when game-over data existed at creation; the online-data path never subscribes to
     * praise events.
     */
    private Subscription mPraiseSubscribe;
    private CountDownTimer mAutoReturnTimer;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNew, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isNew, savedInstanceState);
        String roomId = null;
        String playId = null;
        // A null param leaves mIsAuto at false unless the Intent carries the auto-start extra.
        GuessSongGameOverParam param = GuessSongGameOverParamIntent.getGameOverParam();
        if (param != null) {
            Boolean aBoolean = param.isAutoStart();
            // A null Boolean counts as false, which avoids unboxing null.
            mIsAuto = aBoolean == null ? false : aBoolean;
        }
        if (null != intent) {
            roomId = intent.getStringExtra("room_id");
            playId = intent.getStringExtra("play_id");
            isFromRecordList = intent.getBooleanExtra("from_record_list", false);
            // Checking hasExtra first keeps the param's value when the extra is absent, instead of
            // resetting it to the false default.
            if (intent.hasExtra("guess_song_is_auto_start")) {
                mIsAuto = intent.getBooleanExtra("guess_song_is_auto_start", false);
            }
        }
        // Everything later reads these values back through the model's getParam accessors, so this
        // must run before onIViewCreated renders anything.
        mModel.setParam(param, roomId, playId, mIsAuto, isFromRecordList);
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // With neither game-over data nor a play id, this returns early: nothing is rendered and
        // the event-79 listener below is never registered.
        if (!mModel.hasGameOverParam()) {// 无参数使用在线参数
            if (TextUtils.isEmpty(mModel.getParamPlayId())) {
                return;
            } else {
                mModel.setOnlineDataMode();
                onOnlineDataModel();
            }
        } else { //有参数使用实时参数
            onRealTimeMode();
            VoiceChatRoomManager voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance();
            if (voiceChatRoomManager != null && mPraiseModuleSubscriber != null) {
                mPraiseSubscribe = voiceChatRoomManager.provideConsole().praise().subscribe(mPraiseModuleSubscriber);
            }
        }
        EventProxy.addEventListener(eventObserver, 79);
    }

    /**
     * Builds the SoundPool before anything else, because getCurrentPath and the MVP animation
     * listener load sounds into it. Runs both at creation and after a successful online fetch.
     */
    private void onRealTimeMode() {
        int mvpUserId = mModel.getParamMvpUserId();
        GuessSongResultTeamEntity redTeamEntity = mModel.getParamRedTeamEntity();
        GuessSongResultTeamEntity blueTeamEntity = mModel.getParamBlueTeamEntity();
        int userIdentity = GuessSongGameOverParamIntent.getUserIdentity();
        int userId = BaseUserConfig.ins().getUserIdInt();
        VoiceChatRoomManager voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance();
        // Loading a sample into this pool is enough to play it, since onLoadCompleteListener plays
        // every sample as soon as it finishes loading.
        if (voiceChatRoomManager != null && voiceChatRoomManager.provideConsole().audio().isEffectEnabled()) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(10);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适属性
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            AudioAttributes audioAttributes = attrBuilder.build();
            builder.setAudioAttributes(audioAttributes);
            mSoundPool = builder.build();
            mSoundPool.setOnLoadCompleteListener(onLoadCompleteListener);
        }
        Winner winner = Winner.get(mModel.getParamWinner());
        boolean onlinePattern = mModel.isOnlineDataMode();
        // Null when the current user is in neither team's list; such a user is treated like a
        // viewer with no side.
        Winner myTeam = findMyTeam();
        SparseArray<GuessSongResultUserEntity> mvpUsers = new SparseArray<>();
        ArrayList<GuessSongResultUserEntity> myTeamUsers = null;
        if (myTeam == Winner.Blue) {
            myTeamUsers = blueTeamEntity.getUserList();
        } else if (myTeam == Winner.Red) {
            myTeamUsers = redTeamEntity.getUserList();
        }
        // If the user's team won in real-time mode, every teammate except the user is highlighted.
        // Otherwise only the top scorers above 100 are. A null team list leaves mvpUsers empty.
        if (myTeam == winner && !onlinePattern) {// 我赢了
            if (null != myTeamUsers) {
                for (GuessSongResultUserEntity entity : myTeamUsers) {
                    if (null != entity && entity.getUserId() != userId) {
                        mvpUsers.put(entity.getUserId(), entity);
                    }
                }
            }
        } else {
            getMaxScoreUser(myTeamUsers, mvpUsers, userId);
        }
        SparseArray<GuessSongResultUserEntity> titleGuideUsers = new SparseArray<>();
        // The title-guide bubble is limited by a persisted counter that is bumped each time this
        // branch runs. With counts 0 and 1 it shows and the counter reaches 2; after that it never
        // shows again.
        int titleGuideCount = HelperUtils.getHelperAppInstance().getTitleGuideBubbleCount();
        if (titleGuideCount < 2 && myTeam != null && !onlinePattern) {
            HelperUtils.getHelperAppInstance().setTitleGuideBubbleCount(titleGuideCount + 1);
            // myTeamUsers is reused here for the combined list of both teams; mvpUsers was already
            // filled, so this has no effect on it.
            myTeamUsers = new ArrayList<>();
            ArrayList<GuessSongResultUserEntity> tempTeamUsers = redTeamEntity.getUserList();
            if (null != tempTeamUsers) {
                myTeamUsers.addAll(tempTeamUsers);
            }
            tempTeamUsers = blueTeamEntity.getUserList();
            if (null != tempTeamUsers) {
                myTeamUsers.addAll(tempTeamUsers);
            }
            // If the recorded MVP is someone else, that single entity is the guide target. An MVP
            // id of 0 or the user's own id falls back to the top scorers above 100 across both
            // teams, excluding the user.
            if (0 != mvpUserId && mvpUserId != userId) {
                for (GuessSongResultUserEntity entity : myTeamUsers) {
                    if (null != entity && entity.getUserId() == mvpUserId) {
                        titleGuideUsers.put(mvpUserId, entity);
                        break;
                    }
                }
            } else {
                getMaxScoreUser(myTeamUsers, titleGuideUsers, userId);
            }
        }
        int[] path;
        // Viewers and online mode get a static image. From the record list, the image is judged
        // from the user's side: a draw shows tie, winner equal to myTeam shows win, anything else
        // shows loss. Elsewhere the image is the winning team's colour.
        if (myTeam == null || onlinePattern) {
            if (isFromRecordList) {
                if (winner == Winner.Draw) {
                    mView.onReceivedOrdinaryPerspective(R.drawable.songquiz_record_detail_img_tie);
                } else if (winner == myTeam) {
                    mView.onReceivedOrdinaryPerspective(R.drawable.songquiz_record_detail_img_win);
                } else {
                    mView.onReceivedOrdinaryPerspective(R.drawable.songquiz_record_detail_img_loss);
                }
            } else {
                if (winner == Winner.Draw) {
                    mView.onReceivedOrdinaryPerspective(R.drawable.songquiz_bg_draw);
                } else if (winner == Winner.Red) {
                    mView.onReceivedOrdinaryPerspective(R.drawable.songquiz_bg_red);
                } else if (winner == Winner.Blue) {
                    mView.onReceivedOrdinaryPerspective(R.drawable.songquiz_bg_blue);
                }
            }
        } else {
            // getCurrentPath returns non-null only for identity 1, so identity 1 always gets the
            // play sequence and every other identity falls through to the coloured background by
            // winner.
            path = getCurrentPath(userIdentity, winner, myTeam, mIsAuto);
            if (path != null || userIdentity == 1) {
                if (path != null) {
                    mView.onReceivedPlay(path);
                }
            } else {
                if (winner == Winner.Draw) {
                    mView.onReceivedOrdinaryPerspective(R.drawable.songquiz_bg_draw);
                } else if (winner == Winner.Red) {
                    mView.onReceivedOrdinaryPerspective(R.drawable.songquiz_bg_red);
                } else if (winner == Winner.Blue) {
                    mView.onReceivedOrdinaryPerspective(R.drawable.songquiz_bg_blue);
                }
            }
        }
        // In online mode no listener is passed. Otherwise the MVP sound is loaded, and so played,
        // when the animation starts, provided the SoundPool exists.
        AnimatorListenerAdapter adapter = mModel.isOnlineDataMode() ? null : new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mSoundPool != null) {
                    mSoundPool.load(mView.onProvideViewInstance(), R.raw.guess_song_mvp, 1);
                }
            }
        };
        // The final flag evaluates as (online || no team) ? false : true, so it is true only for a
        // team member in real-time mode.
        mView.onReceivedWinner(myTeam, onlinePattern, isFromRecordList, mvpUserId, redTeamEntity, blueTeamEntity, mvpUsers, titleGuideUsers, adapter, mModel.isOnlineDataMode() || myTeam == null ? false : true);
        // The countdown runs only for a positive end time, taken as total milliseconds and ticking
        // every second. For example, 5500 reports 5 on its first tick, then smaller whole seconds.
        final long autoReturnEndTime = mModel.getParamAutoReturnEndTime();
        if (autoReturnEndTime > 0) {
            mAutoReturnTimer = new CountDownTimer(autoReturnEndTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mView.onReceivedFinishInstructions(millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    // When the share screen is on top the result screen is left open, but
                    // returnEndTimeMsFinish is still set so it closes once the user comes back.
                    Activity activity = ActivityStack.getTop();
                    if (!(activity instanceof NewShareActivity)) {//分享页不消失
                        mView.onReceivedFinishInstructions();
                    }
                    returnEndTimeMsFinish = true;
                }
            }.start();
        }
    }

    /**
     * Fills outMvp with every user other than currentId who ties for the highest score, counting
     * only scores above 100. For scores 120, 150, 150 and 90: the first gives {120}, the next
     * clears it to the first 150, the tie adds the second 150, and 90 is ignored. If no score
     * exceeds 100, outMvp is left untouched. A new maximum clears outMvp, so callers pass fresh
     * arrays.
     */
    private void getMaxScoreUser(ArrayList<GuessSongResultUserEntity> me, SparseArray<GuessSongResultUserEntity> outMvp, int currentId) {
        if (me != null) {
            int maxScore = 0;
            for (GuessSongResultUserEntity entity : me) {
                if (null != entity && entity.getUserId() != currentId) {
                    if (maxScore < entity.getScore() && entity.getScore() > 100) {// 当前分数小于就用当前分数否则保持
                        maxScore = entity.getScore();
                        outMvp.clear();
                        outMvp.put(entity.getUserId(), entity);
                    } else if (maxScore == entity.getScore() && entity.getScore() > 100) {// 等于分数时
                        maxScore = entity.getScore();
                        outMvp.put(entity.getUserId(), entity);
                    }
                }
            }
        }
    }

    /**
     * Red is searched first, so a user listed in both teams counts as Red. The result is null when
     * the user is in neither list.
     */
    private Winner findMyTeam() {
        Winner myTeam = null;
        int myId = BaseUserConfig.ins().getUserIdInt();
        GuessSongResultTeamEntity redTeamEntity = mModel.getParamRedTeamEntity();
        GuessSongResultTeamEntity blueTeamEntity = mModel.getParamBlueTeamEntity();
        ArrayList<GuessSongResultUserEntity> teamUsers = null;
        teamUsers = redTeamEntity.getUserList();
        if (null != teamUsers) {
            for (GuessSongResultUserEntity entity : teamUsers) {
                if (null != entity && entity.getUserId() == myId) {
                    myTeam = Winner.Red;
                    break;
                }
            }
        }
        if (myTeam == null) {
            teamUsers = blueTeamEntity.getUserList();
            if (null != teamUsers) {
                for (GuessSongResultUserEntity entity : teamUsers) {
                    if (null != entity && entity.getUserId() == myId) {
                        myTeam = Winner.Blue;
                        break;
                    }
                }
            }
        }
        return myTeam;
    }

    /**
     * The view switches to its online-data layout before the request starts; rendering happens
     * only in the success callback.
     */
    private void onOnlineDataModel() {
        mView.onReceivedInitViewToOnlineData();
        requestOnlineData();//请求各种数据
    }

    @Override
    public void requestOnlineData() {
        // On success the fetched data replaces the model's parameters and onRealTimeMode renders
        // it. Branches there that check isOnlineDataMode then take their online paths.
        GuessSongResultContract.IModel.IRequestOnlineResult requestOnlineResult = new GuessSongResultContract.IModel.IRequestOnlineResult() {

            @Override
            public void onSuccess(GuessSongGameOverParam guessSongGameOverParam, String roomId, String playId) {//获得集合数据
                mModel.setParam(guessSongGameOverParam, roomId, playId, mIsAuto, isFromRecordList);
                mView.onReceivedOnlineDataSuccess();
                onRealTimeMode();
            }

            @Override
            public void onFail(int stateCode, String stateDesc) {//获取数据失败
                // Base network error codes get no toast, but the failure view is still shown for
                // every failure.
                if (!ErrorCodeConfig.hasBaseNetError(stateCode)) {
                    mView.onReceivedToastNotify(stateDesc);
                }
                mView.onReceivedOnlineDataFail();
            }
        };
        // With no room id the record-detail request is used; with a room id the model registers
        // for the room's result instead. Both report through the same callback.
        if (TextUtils.isEmpty(mModel.getParamRoomId())) {
            mModel.requestGuessSongRecordDetail(mView.onProvideViewInstance(), requestOnlineResult);
        } else {
            mModel.registerGuessSongResult(mView.onProvideViewInstance(), requestOnlineResult);
        }
    }

    @Override
    public boolean showFollowButton() {
        return mModel.showFollowButton();
    }

    @Override
    public void requestFollowUser(final BaseUserEntity entity) {
        // The view is told only on success; failures fall to the AttentionListener base class.
        mModel.requestFollowUser(mView.onProvideViewInstance(), entity, new FriendsData.AttentionListener() {
            @Override
            public void onSuccess(FollowResponseOfPostEntity followResponseOfPostEntity) {
                super.onSuccess(followResponseOfPostEntity);
                mView.onFollowUserSuccess(entity);
            }
        });
    }

    @Override
    public void requestFollowAllUser() {
        // Batch failure is ignored, so the view hears only about success.
        mModel.requestFollowAllUser(mView.onProvideViewInstance(), new FriendsData.IBatchFollowListener() {
            @Override
            public void onBatchSuccess() {
                mView.onReceiveBatchFollowSuccess();
            }

            @Override
            public void onBatchFailed() {

            }
        });
    }

    @Override
    public boolean isAutoStart() {
        return mIsAuto;
    }

    @Override
    public boolean isFromRecordList() {
        return isFromRecordList;
    }

    @Override
    public void requestUserPraiseTitle(final BaseUserEntity targetUser) {
        // The dialog is shown at once and filled by the titles request started just after it;
        // reloadData runs that same request whenever the dialog asks for a retry.
        final PraiseTitlesDialog dialog = PraiseTitlesDialog.makeDialog(mView.onProvideViewInstance(), targetUser, new PraiseTitlesDialog.CallbackListener() {
            @Override
            public void onChooseUserTitle(final PraiseTitlesDialog dialog, final BasePraiseTitleEntity praiseTitleEntity) {
                final String roomId = provideRoomId();
                final String playId = providePlayId();
                // With an empty room id or play id, choosing a title does nothing and the dialog
                // stays open.
                if (!TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(playId)) {
                    mModel.givePraiseTitle(mView.onProvideViewInstance(), roomId, playId, targetUser.getUserId()
                            , praiseTitleEntity.getPraiseTitleId(), new GuessSongResultContract.IModel.IGiveListener() {
                                @Override
                                public void onGiveSuccess(long titleGiveId) {
                                    // On success the target's title entry is hidden, then send
                                    // dismisses the dialog and, when a room manager exists, sends
                                    // the praise title to the room group.
                                    mView.hintTitleView(targetUser.getId());
                                    send(dialog, roomId, playId, targetUser, praiseTitleEntity, titleGiveId);
                                }

                                @Override
                                public void onGiveFailByNotExistPraiseTitle(List<BasePraiseTitleEntity> praiseTitleEntities) {
                                    // The refreshed title list is applied only while the dialog is
                                    // still showing.
                                    if (dialog.isShowing()) {
                                        dialog.update(praiseTitleEntities);
                                    }
                                }
                            });
                }
            }

            private void send(PraiseTitlesDialog dialog, String roomId, String playId, BaseUserEntity targetUser, BasePraiseTitleEntity praiseTitleEntity, long titleGiveId) {
                // The dismiss happens whether or not a room manager exists, so the dialog closes
                // even when no room message is sent.
                dialog.dismiss();// 先dismiss
                VoiceChatRoomManager voiceChatRoomManager = VoiceChatRoomManager.currentNullableInstance();
                if (voiceChatRoomManager != null) {
                    voiceChatRoomManager.provideConsole().message().sendGroupPraiseTitle(roomId, playId, targetUser, praiseTitleEntity, titleGiveId);
                }
            }

            @Override
            public void reloadData(final PraiseTitlesDialog dialog) {
                mModel.requestUserPraiseTitleWithLocalCache(mView.onProvideViewInstance(),
                        new GuessSongResultContract.IModel.IRequestUserPraiseTitleList() {
                            @Override
                            public void onFail(int stateCode, String stateDesc) {
                                dialog.onLoadFailed();
                            }

                            @Override
                            public void onSuccess(List<BasePraiseTitleEntity> praiseTitles) {
                                dialog.update(praiseTitles);
                            }
                        });
            }
        });
        dialog.show();

        mModel.requestUserPraiseTitleWithLocalCache(mView.onProvideViewInstance(),
                new GuessSongResultContract.IModel.IRequestUserPraiseTitleList() {
                    @Override
                    public void onFail(int stateCode, String stateDesc) {
                        dialog.onLoadFailed();
                    }

                    @Override
                    public void onSuccess(List<BasePraiseTitleEntity> praiseTitles) {
                        dialog.update(praiseTitles);
                    }
                });
    }

    @Override
    public String providePlayId() {
        return mModel.getParamPlayId();
    }

    @Override
    public String provideRoomId() {
        return mModel.getParamRoomId();
    }

    /**
     * Closes the screen on event code 79; only active if onIViewCreated reached its final
     * registration.
     */
    private final EventObserver eventObserver = (o, what, content) -> {
        if (what == 79) {
            mView.onReceivedFinishInstructions();
        }
    };
    private final PraiseModule.PraiseSubscriber mPraiseModuleSubscriber = new PraiseModule.PraiseSubscriber() {
        @Override
        public void onReceivePraiseEffect(GuessSongPraiseTitleMessage message) {
            // Effects for other plays are ignored, while every praise message below is passed to
            // the model regardless of play id.
            if (TextUtils.equals(message.getPlayId(), mModel.getParamPlayId())) {
                mView.onReceivePraiseEffect(message);
            }
        }

        @Override
        public void onReceivePraiseMessage(GuessSongPraiseTitleMessage message) {
            mModel.onReceivePraiseMessage(message);
        }
    };

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        // Cancelling first stops onTick and onFinish from reaching the view after it is destroyed.
        if (mAutoReturnTimer != null) {
            mAutoReturnTimer.cancel();
            mAutoReturnTimer = null;
        }
        mView.onIViewDestroyed();
        if (mSoundPool != null) {
            // The field is cleared before release, so later null checks see null rather than a
            // released pool.
            SoundPool temp = mSoundPool;
            mSoundPool = null;
            temp.release();
        }
        // Same swap-then-clean-up order: the field is nulled before unsubscribing, so a repeat
        // call finds nothing to unsubscribe.
        Subscription subscription = this.mPraiseSubscribe;
        this.mPraiseSubscribe = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        EventProxy.removeEventListener(79, eventObserver);
    }

    /**
     * 获得胜利、输了、平局时的图
     */
    int[] getCurrentPath(int userIdentity, Winner winner, Winner myWinner, final boolean resultAutoStart) {
        // Only identity 1 gets a path. A win is checked before a draw, and a draw before a loss.
        // Each case loads, and so plays, its sound when the pool exists, and returns two values
        // whose first entry depends on resultAutoStart. Every other identity gets null.
        int[] path = null;
        if (userIdentity == 1) {
            final FragmentActivity activity = mView.onProvideViewInstance();
            if (myWinner == winner) {// 胜利
                if (mSoundPool != null) {
                    mSoundPool.load(activity, R.raw.guess_song_victory, 1);
                }
                path = new int[]{resultAutoStart ? -77 : -57, -58};
            } else if (winner == Winner.Draw) {//平局
                if (mSoundPool != null) {
                    mSoundPool.load(activity, R.raw.guess_song_draw, 1);
                }
                path = new int[]{resultAutoStart ? -79 : -61, -62};
            } else {//失败
                if (mSoundPool != null) {
                    mSoundPool.load(activity, R.raw.guess_song_fail, 1);
                }
                path = new int[]{resultAutoStart ? -78 : -59, -60};
            }
        }
        return path;
    }

    /**
     * Plays each sample once it has loaded: volume 1 on both channels, priority 1, no loop and
     * normal rate.
     */
    SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            if (soundPool != null) {
                soundPool.play(sampleId, 1, 1, 1, 0, 1);
            }
        }
    };


    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        // On returning with this request code, the screen is told to finish if the countdown
        // already ended meanwhile. The activity-result finish notice is sent in every case.
        if (GuessSongResultActivity.REQUEST_CODE == requestCode) {
            if (returnEndTimeMsFinish) {
                mView.onReceivedFinishInstructions();
            }
            mView.onReceivedActivityResultFinish();
        }
    }
}
