package com.pelnoren.chunk.controller.activity.voicechat.room;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SparseArray;
import com.pelnoren.chunk.app.base.BaseHolder;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackConfig2;
import com.pelnoren.chunk.controller.activity.ad.manage.InAppRatingsExaminer;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.roomsub.compere.EditRoomCompereBGSContract;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomMicStateRecord;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity;
import com.pelnoren.chunk.game.sharkbite.holder.SharkBiteGameHolder;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity;
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameHolder;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.chunk.model.web.statics.WebStaticsManager;
import com.pelnoren.party.R;
import java.util.List;

final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {

    private static final int LEFT_PAGE = 0;
    private static final long CLICK_TIME_SPACE_MILLIS = 500; // 两次点击CompereBGS的时间间隔

    private final SparseArray<Long> mEnterRoomRecorder;
    private final Runnable mImConnectingTimeoutRunnable;
    private volatile CarDecorationAnimationObservable mAnimationFactory;

    // 主持人效果
    private long mLastBGSClickTimeMillis;
    private CompereBGSEntity mLastClickedBGS;
    private int mCurrentIndex;
    // 游戏
    private AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolder;
    private BaseHolder mCurGameHolder;
    private GuessDrawRootHolder mGuessDrawRootHolder;
    private GuessSongTopicAreaHolder mGuessSongTopicAreaHolder;
    private GuessWordGameHolder mGuessWordGameHolder;

    // 送礼轨迹
    private volatile VoiceChatGiftTrackConfig2 trackConfig;
    private VoiceChatRoomMicStateRecord micStateRecord;

    private Runnable mActivitiesDelayTask;

    private void examineByQuit(ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity) {
        new InAppRatingsExaminer()
            .inspect(mView.onProvideViewInstance(), showScoreGuideRequirementStatisticsEntity);
    }

    @Override
    void onOpenHostEffectManage() {
        mView.onReceivedOpenActivityForResultInstructions(EditRoomCompereBGSContract.Companion.buildIntent(mView.onProvideViewInstance(),
            1),
            122,
            false);
    }

    @Override
    void onPlayBGSClicked(final CompereBGSEntity target, final List<CompereBGSEntity> sameEffectIdBGS) {
        if (null != target && target.localFile != null) {
            if (!hasFlag(8192)
                    && !hasFlag(2097152)) {
                mView.onReceivedToastNotify(R.string.create_puzzle_no_permission);
                return;
            }
            long currentMillis = System.currentTimeMillis();
            // Debounce: a click within 500 ms of the last accepted one is dropped, and only
            // accepted clicks update the timestamp. For example, clicks at t=0, 300 and 600 ms
            // give accepted clicks at 0 and 600.
            if (currentMillis - mLastBGSClickTimeMillis > CLICK_TIME_SPACE_MILLIS) {
                mLastBGSClickTimeMillis = currentMillis;
                // Recording the latest target means that when several downloads finish, only the
                // one the user clicked last is played or reports a failure. Earlier clicks still
                // download but stay silent.
                mLastClickedBGS = target;
                // A click on an entity that is already downloading is swallowed. Its in-flight
                // load will play it if it is still the last clicked one.
                if (!target.isDownloading()) {
                    mModel.requestLoadCompereBGSResource(target, new RoomCompereBGSResources.ResourceLoadListenerAdapter() {

                        @Override
                        public void onNeedNetworkLoading(CompereBGSEntity entity) {
                            entity.setDownloading(true);
                            if (sameEffectIdBGS != null) {
                                for (CompereBGSEntity item : sameEffectIdBGS) {
                                    // Entries that share the effect id are the same resource, so
                                    // they are all marked as downloading. That keeps every copy
                                    // from starting a second download. The entity itself was
                                    // already set above.
                                    if (item != entity) {
                                        item.setDownloading(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onDownloadSucceed(CompereBGSEntity entity, boolean completed) {
                            // The flags are cleared only if this listener set them. A load that
                            // needed no network leaves the shared entries untouched.
                            if (entity.isDownloading()) {
                                entity.setDownloading(false);
                                if (sameEffectIdBGS != null) {
                                    for (CompereBGSEntity item : sameEffectIdBGS) {
                                        if (item != entity) {
                                            item.setDownloading(false);
                                        }
                                    }
                                }
                            }
                            // Permission is checked again after the download, because admin or
                            // owner rights may have been removed while it was running.
                            if (!hasFlag(8192)
                                    && !hasFlag(2097152)) {
                                mView.onReceivedToastNotify(R.string.create_puzzle_no_permission);
                            } else if (mLastClickedBGS == entity) {
                                mModel.requestPlayCompereBGS(entity);
                            }
                        }

                        @Override
                        public void onDownloadFailed(CompereBGSEntity entity) {
                            if (entity.isDownloading()) {
                                entity.setDownloading(false);
                                if (sameEffectIdBGS != null) {
                                    for (CompereBGSEntity item : sameEffectIdBGS) {
                                        if (item != entity) {
                                            item.setDownloading(false);
                                        }
                                    }
                                }
                            }
                            if (mLastClickedBGS == entity) {
                                mView.onReceivedToastNotify(R.string.room_compere_bgs_download_failed);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    void collectRoom() {
        mModel.requestCollectRoom(mView.onProvideViewInstance(), false, mModel.provideRoomId());
    }

    @Override
    void collectOrCancelCollectRoom() {
        mModel.requestCollectRoom(mView.onProvideViewInstance(), mModel.provideCollectRoomStatus(), mModel.provideRoomId());
    }

    @Override
    void switchPage(int index) {
        mCurrentIndex = index;
        if (index == LEFT_PAGE) {
            mView.bindSettingsFragment();
        }
    }

    @Override
    void onVoiceChatRoomFragmentCreated() {
        addFlag2(8);
        Runnable runnable = mActivitiesDelayTask;
        mActivitiesDelayTask = null;
        if (runnable != null) {
            runnable.run();
        }
        if (!HelperUtils.getHelperAppInstance().hasShowRightSlipGuideForVoiceChatRoom()) {
            mView.onReceivedShowRoomGuideInstructions();
            HelperUtils.getHelperAppInstance().setShowRightSlipGuideForVoiceChatRoom();
        }
    }

    @Override
    void onPageSwitchGuideStatusChanged(boolean showingGuide) {
        if (showingGuide) {
            addFlag2(4);
        } else {
            removeFlag2(4);
        }
    }

    @Override
    boolean onProvideNormalSeatAvatarRectF(int adapterPosition, RectF destination) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        boolean success = false;
        if (console != null) {
            VoiceChatRoomConsole.MemberConsole memberConsole = console.member();
            // Adapter position 0 is not a seat, so position 1 maps to seat index 0.
            int seatIndex = adapterPosition - 1;
            VoiceChatRoomMemberEntity memberEntity = memberConsole.queryMemberBySeatIndex(seatIndex);
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = console.room().provideRoomPlayMode();
            if (playModeEnum != null) {
                AbsVoiceChatRoomMemberAreaHolder memberAreaHolder = null;
                switch (playModeEnum) {
                    case Chat:
                        if (memberEntity != null) {
                            memberAreaHolder = mChatModeMemberAreaHolder;
                        }
                        break;
                    case Guess:
                        if (memberEntity != null) {
                            memberAreaHolder = mGuessWordGameHolder;
                        }
                        break;
                    case GuessDraw:
                        if (memberEntity != null && mGuessDrawRootHolder != null) {
                            memberAreaHolder = mGuessDrawRootHolder.provideMemberHolder();
                        }
                        break;
                    // Game modes with their own seat holders can show an avatar for a seat entity
                    // even when no room member is on that seat. The only requirement is that the
                    // seat carries a user.
                    case SingerDuel:
                        // The instanceof check makes this return false when the current game
                        // holder does not match the room mode yet, such as during a mode switch.
                        if (mCurGameHolder instanceof SingerDuelGameHolder) {
                            boolean allow = true;
                            if (memberEntity == null) {
                                SingerDuelSeatEntity singerDuelSeatEntity = console.singerDuelGame().provideSeat(seatIndex);
                                allow = singerDuelSeatEntity != null && singerDuelSeatEntity.getUser() != null;
                            }
                            if (allow) {
                                ViewLocationProvider provider = ((SingerDuelGameHolder) mCurGameHolder).provideSeatAvatarLocationProvider(seatIndex);
                                if (provider != null && provider.provideViewRectInWindow(destination) != null) {
                                    success = true;
                                }
                            }
                        }
                        break;
                    case SharkBite:
                        if (mCurGameHolder instanceof SharkBiteGameHolder) {
                            boolean allow = true;
                            if (memberEntity == null) {
                                SharkBiteSeatEntity seatEntity = console.sharkBiteGame().provideSeatBySeatIndex(seatIndex);
                                allow = seatEntity != null && seatEntity.getUser() != null;
                            }
                            if (allow) {
                                ViewLocationProvider seatAvatarLocationProvider = ((SharkBiteGameHolder) mCurGameHolder).provideSeatAvatarLocationProvider(seatIndex);
                                if (seatAvatarLocationProvider != null && seatAvatarLocationProvider.provideViewRectInWindow(destination) != null) {
                                    success = true;
                                }
                            }
                        }
                        break;
                    case GuessSong:
                        if (memberEntity != null && mGuessSongTopicAreaHolder != null) {
                            memberAreaHolder = mGuessSongTopicAreaHolder.provideMemberAreaHolder();
                        }
                        break;
                }
                // This is only reached for the Chat, Guess, GuessDraw and GuessSong modes. The
                // SingerDuel and SharkBite branches set success directly.
                if (memberAreaHolder != null) {
                    success = memberAreaHolder.onReceivedRequestSeatAvatarRectF(adapterPosition, destination);
                }
            }
        }
        return success;
    }

    public void enterRoomMessageWithAnimation(int type, BaseUserEntity userEntity) {
        // A type of zero or below means no entrance animation is requested.
        if (type > 0 && userEntity != null) {
            int userId = userEntity.getUserId();
            Long lastRecordTime = mEnterRoomRecorder.get(userId);
            long time = System.currentTimeMillis();
            // Rate limit per user: a repeated entrance within 60 s of the last recorded one is not
            // animated again.
            if (lastRecordTime == null || (time - lastRecordTime) > 60 * 1000) {
                // The timestamp is stored only after this check, so an entrance ignored for
                // decoration reasons does not start the 60 s window.
                if (shouldIgnoreCarCarDecoration()) {
                    return;
                }
                mEnterRoomRecorder.put(userId, time);
                // The field is volatile, so it is read once into a local. That keeps the null
                // check and the enqueue call on the same instance.
                CarDecorationAnimationObservable animationFactory = mAnimationFactory;
                if (animationFactory != null) {
                    animationFactory.enqueue(type, userId, userEntity.getLevel(), userEntity.getNickname(), userEntity.getPortrait(),
                            userEntity.getYachtLevel(), userEntity.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()));
                }
            }
        }
    }

    private void startReconnectionTimer() {
        // Flag 32768 keeps the timer single-shot, so repeated calls do not push the 300 000 ms (5
        // min) timeout further back. The cancel before posting guards against a stale pending
        // copy.
        if (!hasFlag(32768)) {
            addFlag(32768);
            mModel.requestCancelDelayedTask(mImConnectingTimeoutRunnable);
            mModel.requestRunDelayedTask(mImConnectingTimeoutRunnable, 300000L);
        }
    }

    private void processPlayModeUnknown(boolean callOnline) {
        // Flag 4 is set before the quit and release, so later callbacks can see that the room is
        // being left.
        addFlag(4);
        mModel.requestQuitRoomAsync(mView.onProvideViewInstance());
        processRelease();
        // The dialog cannot be cancelled, so the screen only closes through the confirm button.
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.voice_chat_room_play_mode_not_support, R.string.confirm, () -> {
            mView.onReceivedFinishInstructions();
        });
    }

    private void processSelfBeKicked(int hintCode) {
        processRelease();
        int messageResourceId;
        int buttonTextResourceId;
        // A hint code of 0 means the server removed the user. Any other code uses the
        // kicked-by-someone wording.
        if (hintCode == 0) {
            messageResourceId = R.string.voice_chat_room_removed_from_room_by_server;
            buttonTextResourceId = R.string.confirm;
        } else {
            messageResourceId = R.string.guess_word_room_be_kicked_hint;
            buttonTextResourceId = R.string.mood_publish_known;
        }
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, messageResourceId, buttonTextResourceId, () -> mView.onReceivedFinishInstructions());
    }

    private void processSelfShouldNotInAnyRoom() {
        processRelease();
        // Flag 64 marks the user as a seated member. It chooses between the member wording and the
        // watcher wording.
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, hasFlag(
            64) ? R.string.guess_word_room_self_not_in_member_list_hint : R
            .string.guess_word_room_watcher_not_in_anu_room_hint, R.string.confirm, () -> mView.onReceivedFinishInstructions());
    }

    private void processFrameworkInitialedAndViewCreated() {
        VoiceChatRoomDataTransform.DataTransformHolder details = mModel.provideInitialData();
        VoiceChatRoomConsole console = mModel.provideConsole();
        // Without a console or room data the screen cannot be built, so it closes at once.
        if (console == null || details == null || details.room == null) {
            mView.onReceivedFinishInstructions();
            return;
        }
        // region 清除上次加入房间的限流记录
        mEnterRoomRecorder.clear();
        // endregion
        // region 两部分，加入房间相关的provider
        boolean success = console.room().joinRoom(details.room, details.config);
        // When the play mode is unsupported, the remaining setup is skipped.
        boolean playModeSupport = initialToCurrentPlayMode(details.room.getPlayMode());
        if (!playModeSupport) {
            return;
        }
        // SharkBite rooms are synced even when joinRoom reports failure.
        if (success || details.room.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            console.syncStatus(details.room, true, false, false);
        }
        // endregion

        mView.onReceivedRefreshRoomInformation(details.room.isAutoStart(),
            mModel.provideRoomName(),
            mModel.provideRoomCode(),
            mModel.provideRoomPlayMode(),
            mModel.isRoomPasswordOn(),
            mModel.provideRoomOwnerId(),
            mModel.provideRanking(),
            mModel.provideExclusiveSeatSwitch(),
            mModel.provideRoomFamilyEntity());

        // region 房间即将销毁状态
        showRoomWillDestroyStatus(details.room.isAutoStart(), details.room.getDestroyTime());
        // endregion
        // region 快速匹配
        if (details.room.isAutoStart()) {
            if ("quickJoin".equals(details.room.getEnterRoomSource())) {
                showMatchRoomAutoApplySeat(VoiceChatRoomConfig.parseGameStage(details.room.getStage()), details.room.getInSeatStatus());
            }
        }
        // endregion

        // region 身份权限标记
        int userId = BaseUserConfig.ins().getUserIdInt();
        // Flags 64 and 4194304 exclude each other. When both lookups match, the exclusive flag
        // wins because it is applied last.
        boolean isMember = console != null && console.member().queryMemberByUserId(userId) != null;
        boolean isExclusive = console != null && console.member().queryExclusiveByUserId(userId) != null;
        if (isMember) {
            addFlag(64);
            removeFlag(4194304);
        }
        if (isExclusive) {
            addFlag(4194304);
            removeFlag(64);
        }
        // Flag 2097152 marks a room admin, and 8192 additionally marks the owner. Both are cleared
        // for non-admins, which gates the BGS playback above.
        if (mModel.provideIsRoomAdmin(BaseUserConfig.ins().getUserIdInt())) {
            addFlag(2097152);
            if (BaseUserConfig.ins().isLogin(mModel.provideRoomOwnerId())) {
                addFlag(8192);
            }
            new WebStaticsManager().getWebStaticsRes(mView.onProvideViewInstance(), 1, null, "web_statics", 10, false);
        } else {
            removeFlag(8192);
            removeFlag(2097152);
        }
        // endregion

        // region 上麦率相关
        micStateRecord = new VoiceChatRoomMicStateRecord();
        mView.onReceivedBindMicStateRecordViews(micStateRecord);
        micStateRecord.init(details.room);
        // endregion

        // region 国王决斗模式创建时直接跳转
        if ("from_create_room_activity".equals(details.room.getEnterRoomSource())) {
            if (details.room.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                singerDuelRoomAutoOpenStyleDialogFromCreateRoomActivity(details.room.getRoomId());
            }
        }
        // endregion
    }

    private void processFrameworkInitialFailedAndViewCreated() {
        mView.onReceivedFinishInstructions();
    }

    private void processAfterJoinGroupSucceed() {
        // region 请求房间信息
        mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, true, false);
        // endregion

        // region 浮窗
        mModel.requestRoomFloatWindow(mView.onProvideViewInstance());
        // endregion

        // region 游戏 房间中途加入 需要刷新数据
        VoiceChatRoomConsole console = mModel.provideConsole();
        // Only the guess-word game stage is checked here when deciding whether to preload dress
        // info for a mid-game join.
        boolean encountGameInProgress = console != null && "playing".equals(console.guessWordGame()
            .provideGameStage());
        if (encountGameInProgress) {
            mModel.requestPreloadDressInfo(mView.onProvideViewInstance());
        }
        // endregion

        // region 房间收藏
        int userId = BaseUserConfig.ins().getUserIdInt();
        String ownerId = mModel.provideRoomOwnerId();
        // When there is no console, the user is treated as a passenger without manage permission.
        boolean isPassenger = console != null ? !console.member().queryUserHasManagePermission(userId) : true;
        // The collect hint is queried only for non-owner passengers in a non-auto room that they
        // have not collected yet.
        if (!BaseUserConfig.ins().isLogin(ownerId) && !mModel.provideCollectRoomStatus() && !mModel.provideAutoRoom() && isPassenger) {
            mModel.requestQueryRoomCollectHintShowCount(mView.onProvideViewInstance(), userId, mModel.provideRoomId());
        }
        // endregion

        // region 活动信息
        mModel.requestSyncRoomActivitiesDelay(mView.onProvideViewInstance());
        // endregion

        // region 宝箱安全验证提示
        if (mModel.provideRoomTreasureBoxReceiveMode() == VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.SAFETY_VERIFY) {
            if (console != null) {
                console.message().sendLocalSystemMessage(mView.onProvideViewInstance().getResources().getString(R.string
                        .voice_room_treasure_box_receive_safety_verify_message), null,
                    VoiceChatRoomConfig.provideServerTimeMillis(), false);
            }
        }
        // endregion

        // region 玩法事件
        if (console != null) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                console.guessSongGame().eventSongQuizEnterRoomCustom(mModel.provideMemberCount());
            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                console.guessDrawGame().eventEnterRoom();
            }
            // endregion

            // region 送礼轨迹
            VoiceChatRoomConsole.ConfigConsole configConsole = console.config();
            // -1 is the sentinel for "no config". Any other value is in seconds and becomes
            // milliseconds, so 1.5 becomes 1500.
            float giftTime = configConsole == null ? -1f : configConsole.provideGiftOrdinaryConfig();
            if (giftTime != -1f) {
                trackConfig = new VoiceChatGiftTrackConfig2((int) (giftTime * 1000f));
            }
            // endregion

            // region 加入房间时上麦邀请信息
            boolean hasJoinMic = console.member().queryMemberByUserId(userId) != null;
            String applyId = console.room().provideWantPlayInviteId();
            if (!TextUtils.isEmpty(applyId)) {
                // The invite dialog opens only for rooms entered from an invite creation. It runs
                // after the user is on the mic, or at once if they already are.
                final Runnable task = () -> {
                    if ("inviteCreate".equals(console.room().provideEnterRoomSource())) {
                        onReceivedInviteClick(true);
                    }
                };

                if (!hasJoinMic) {
                    tryOnMic(false, applyId,
                        new VoiceChatRoomContract.IModel.IChangeIdentityToPlayerCallback() {
                            @Override
                            public void onChangeIdentityToPlayerSuccess() {
                                task.run();
                            }

                            // If the switch to player fails, the invite dialog is not shown.
                            @Override
                            public void onChangeIdentityToPlayerFailed() {
                                // do nothing
                            }
                        });
                } else {
                    task.run();
                }
            }
            // endregion
        }
    }
}
