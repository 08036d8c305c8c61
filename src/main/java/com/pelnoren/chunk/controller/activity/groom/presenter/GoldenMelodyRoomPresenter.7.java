package com.pelnoren.chunk.controller.activity.groom.presenter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.GoldenMelodyRoomTextInputActivity;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabCampaignRoomPageMode;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.groom.info.ComplainConfigInfo;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.roomsub.member.MembersDisplayActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldenMelodyRoomPresenter extends GoldenMelodyGrabRoomContract.IPresenter implements GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber, GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback, NetworkUtils.MobileNetworkListener {
    private static final int REQUEST_AT_IT_OCCUR = 0x00000001;
    //房间模式
    private static final int RANDOM = 0x00000002;
    private static final int TEAM = 0x00000003;
    private static final int CALLING = 0x00000004;
    private static final int GAMING = 0x00000005;
    private static final int SINGLE_FIRE = 0x00000006;

    private int mCurrentMode;
    private float mSavedMediaPlayVolume;
    private float mAudioEngineVolume;
    private long preTurnRoomDelayRunnableTimestamp;
    private int mFirstSongId;
    private int mCurrentIndex;//当前activity的索引
    private long mCurrentGuideRemainSingProgress;
    private Subscription roomFloatWindowSubscription;
    private GoldenMelodySongEntity mWaitingSong;

    private DelayNextRoundPreparingEntity mDelayNextRoundPreparing;
    private DelayGameStartedEntity mDelayStart;
    private DelayGuidSingEntity mDelayGuideSing;
    private DelayLoadResourceEntity mDelayLoadResource;


    private final EventObserver mKeyboardHeightChangedObserver;

    @Override
    public void onRequestCollectSongFailed(int beatIdForCollect, int code, String msg) {
        // A beat id of -1 means the failure is not tied to a song, so only a generic toast is
        // shown.
        if (-1 == beatIdForCollect) {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
        } else {
            final GoldenMelodyNextSongEntity currentSongEntity = mModel.provideCurrentGoldenMelodyGrabCampaignGuideOrSingSong();
            // Failures for a song other than the one currently guiding or singing are ignored so
            // that stale results do not disturb the user.
            if (null != currentSongEntity && currentSongEntity.getSong().getBeatIdForCollect() == beatIdForCollect) {
                // Code 350005 shows a dialog offering the VIP shop, with the collection limit
                // highlighted in the title; 350002 shows the "collection full" toast; any other
                // code shows the generic failure toast.
                if (350005 == code) {
                    final FragmentActivity fragmentActivity = mView.onProvideViewInstance();
                    String mainTitleKey = fragmentActivity.getString(R.string.accompany_collect_vip_max_limit_title_1);
                    final SpannableStringBuilder titleSpannable = new SpannableStringBuilder(mainTitleKey);
                    String limitStr = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
                    // The span bounds are measured around the appended limit number so that only
                    // that number is coloured.
                    int colorStartStart = titleSpannable.length();
                    titleSpannable.append(limitStr);
                    int colorStartEnd = titleSpannable.length();
                    titleSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fragmentActivity, R.color.color_ff583c)), colorStartStart, colorStartEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleSpannable.append(fragmentActivity.getString(R.string.accompany_collect_vip_max_limit_title_2));
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, fragmentActivity, titleSpannable, R.string.accompany_collect_open_vip, new HintAction() {
                        @Override
                        public void onAction() {
                            Bundle bundle = new Bundle();
                            bundle.putInt("Origin", 20);
                            Intent intent = new Intent(fragmentActivity, VipShopActivity.class);
                            intent.putExtras(bundle);
                            fragmentActivity.startActivity(intent);
                            fragmentActivity.overridePendingTransition(0, 0);
                        }
                    }, R.string.accompany_collect_not_open_vip, null).show();
                } else {
                    mView.onReceivedToastNotify(350002 == code ? R.string.golden_melody_collect_failed_by_fulled : R.string.golden_melody_collect_failed);
                }
            }
        }
    }

    @Override
    public void onRequestGrabRoomInfoForChange2MatchModeSucceed(GoldenMelodyRoomEntity entity) {
        initRoomInfo(entity);
    }

    @Override
    public void onRequestGrabRoomInfoForChange2MatchModeFailed(int code, String msg, final String roomId) {
        //延迟1秒重新进行换房操作
        final long timestamp = preTurnRoomDelayRunnableTimestamp = System.currentTimeMillis();
        mModel.requestPostRunnable(new Runnable() {
            @Override
            public void run() {
                // Only the most recently scheduled retry proceeds; resetting
                // preTurnRoomDelayRunnableTimestamp to 0 elsewhere cancels every pending one.
                if (preTurnRoomDelayRunnableTimestamp == timestamp) {
                    mModel.requestGrabRoomInfoForChange2MatchMode(mView.onProvideViewInstance(), roomId, hasFlag(1048576));
                }
            }
        }, 1000);
    }

    @Override
    public void onRequestComplainUserSucceed() {
        final FragmentActivity fragmentActivity = mView.onProvideViewInstance();
        if (null != fragmentActivity && !fragmentActivity.isFinishing()) {
            String targetProsecutionHasInitiated = fragmentActivity.getString(R.string.golden_melody_room_target_prosecution_has_initiated);
            mModel.requestBuildLocalChatPageSystemChatMessage(1, targetProsecutionHasInitiated, TimeFormat.getServerTimeMillisByLocal());

        }
    }

    @Override
    protected boolean showAtInUserPanel(FragmentActivity fragmentActivity) {
        return fragmentActivity instanceof GoldenMelodyRoomActivity || fragmentActivity instanceof MembersDisplayActivity;
    }

    @Override
    protected boolean shouldShowCaeDecorationAnimation() {
        return hasFlag(524288);
    }

    @Override
    public void onReceivedKBeansNumberChanged() {
        mView.onReceivedUserKBeanNumChanged(BaseUserConfig.ins().getKdNum());
    }

    @Override
    public void onUpdateRoomConfigsSucceed() {
        addFlag2(1);
        // Complaint tips need configs synced, GAMING mode and both readiness flags 2 and 4;
        // tryInitial covers the case where configs arrive first.
        if (GAMING == mCurrentMode && hasFlag(4) && hasFlag(2)) {
            checkNeedShowJoinRoomComplainTips();
        }
    }

    private void initRoomInfo(final GoldenMelodyRoomEntity roomEntity) {
        mModel.clearWaitingTurnRoomEntity();
        preTurnRoomDelayRunnableTimestamp = 0;
        final int grabRoomMode = GoldenMelodyGrabCampaignRoomPageMode.convertGrabRoomMode(roomEntity.getGrabRoomMode());
        final ArrayList<GoldenMelodySongEntity> songs = roomEntity.getSongs();
        int currentSongSeq = roomEntity.getCurrentSongSeq();
        // currentSongSeq is 1-based; songs before it are already played, so only the remainder
        // from that index on is handed to the download manager. With 5 songs and seq 3, the first
        // 2 are dropped and 3 remain.
        if (null != songs && songs.size() >= currentSongSeq) {
            String playId = roomEntity.getPlayId();
            final ArrayList<GoldenMelodySongEntity> list = new ArrayList<>(songs);
            final int diff = currentSongSeq - 1;
            if (diff > 0) {
                Iterator<GoldenMelodySongEntity> iterator = list.iterator();
                // The loop also stops when the iterator runs out, so a seq larger than the list by
                // one yields an empty list and no download data is set.
                for (int i = 0; iterator.hasNext() && i < diff; i++) {
                    iterator.next();
                    iterator.remove();
                }
            }
            if (list.size() > 0) {
                getAccompanyManager().setDownloadData(playId, list);
            }
        }
        if (SINGLE_FIRE == grabRoomMode && !roomEntity.isIntoRoomFromInvite() && !hasFlag(536870912)) {
            // Same generation-token scheme as the match-mode retry: if another room entity arrives
            // within the 2 seconds, this delayed re-entry is dropped.
            final long timestamp = preTurnRoomDelayRunnableTimestamp = System.currentTimeMillis();
            if (mCurrentMode != SINGLE_FIRE) {
                switchPageMode(SINGLE_FIRE);
            }
            mModel.saveWaitingTurnRoomEntity(roomEntity);
            mModel.requestPostRunnable(new Runnable() {
                @Override
                public void run() {
                    if (preTurnRoomDelayRunnableTimestamp == timestamp) {
                        // Setting flag 536870912 before re-entering makes the SINGLE_FIRE branch
                        // skip on the second pass, so the delay happens once and does not loop.
                        addFlag(536870912);
                        initRoomInfo(roomEntity);
                    }
                }
            }, 2000);
            return;
        }
        // 536870914 is 536870912 | 2, so this clears both the single-fire delay flag and flag 2 in
        // one call; tryInitial then waits until flag 2 is set again.
        removeFlag(536870914);
        if (roomEntity.isIntoRoomFromModeSelected()) {
            addFlag(1048576);
        } else {
            removeFlag(1048576);
        }
        Context context = mView.onProvideViewInstance();
        int nickNameHighLightColor = ContextCompat.getColor(context, R.color.color_71f2f2);
        int gameHintTitleHighLightColor = ContextCompat.getColor(context, R.color.color_af68f3);
        int atItHighlightLinkColor = ContextCompat.getColor(context, R.color.color_a1e5fc);
        mModel.init(mView.onProvideViewInstance(), roomEntity, nickNameHighLightColor, atItHighlightLinkColor, nickNameHighLightColor, gameHintTitleHighLightColor);
        mModel.requestSyncCollectedAccompanies(mView.onProvideViewInstance());
        mSavedMediaPlayVolume = mAudioEngineVolume = mModel.provideVieDefaultAccompanyVolume();
        mModel.connectIMGroup();
        RoomConfig.RoleEnum roleEnum = roomEntity.convertRole();
        if (null != songs) {
            // 655360 is 524288 | 131072: it enables the decoration animation check and the
            // one-shot room hint that tryInitial shows in GAMING mode.
            addFlag(655360);
            // switchPageMode is expected to reach tryInitial itself; when the mode is already
            // GAMING no switch happens, so tryInitial is called directly.
            if (mCurrentMode != GAMING) {
                switchPageMode(GAMING);
            } else {
                tryInitial();
            }
        } else if (RANDOM == grabRoomMode || SINGLE_FIRE == grabRoomMode || RoomConfig.RoleEnum.UNKNOWN == roleEnum || RoomConfig.RoleEnum.VISITOR == roleEnum) {//未开赛
            if (SINGLE_FIRE == grabRoomMode) {
                addFlag2(131072);
            }
            // Already in a pre-match page (RANDOM or SINGLE_FIRE), so only the timer and initial
            // sync are redone; otherwise the page itself must change.
            boolean needResetTeamRole = RANDOM == mCurrentMode || SINGLE_FIRE == mCurrentMode;
            if (needResetTeamRole) {
                if (SINGLE_FIRE != mCurrentMode) {
                    startRandomMatchModeTimer();
                }
                tryInitial();
            } else {
                switchPageMode(grabRoomMode);
            }
        } else {//战队房间
            if (mCurrentMode != TEAM) {
                switchPageMode(TEAM);
            } else {
                mView.onReceivedOperateTeamFightModePermissionChanged(mModel.provideCurrentGoldenMelodyRoomRole() == RoomConfig.RoleEnum.OWNER);
                tryInitial();
            }
        }
        mModel.requestSyncGoldenMelodyRoomMembers(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
        // Flags2 bits 1 and 2 are cleared so that complaint tips wait for the new
        // requestSyncRoomConfigs result, which sets bit 1 again on success.
        removeFlag2(3);
        mModel.requestSyncRoomConfigs(mView.onProvideViewInstance(), mModel.provideCurrentRoomType());
    }

    private void resetRoomInfo(boolean needNotifyUserQuit) {
        if (needNotifyUserQuit) {
            mModel.requestNotifyServerQuitRoom(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
        }
        stopMediaPlayer();
        mModel.requestStopAudioStream();
        mModel.reset();
    }

    /**
     * Runs only once flags 2 and 4 are both set; each pending Delay* entity is replayed here
     * because its event may arrive before the view is ready.
     */
    private void tryInitial() {
        if (hasFlag(2) && hasFlag(4)) {
            mModel.subscribeGoldenMelodyGrabCampaignMessages(this, 6);
            mModel.requestSyncRoomFloatWindow(mView.onProvideViewInstance());
            final RoomConfig.RoleEnum roleEnum;
            FragmentActivity context;
            switch (mCurrentMode) {
                case GAMING:
                    roleEnum = mModel.provideCurrentGoldenMelodyRoomRole();
                    mView.onReceivedInviteUserPermissionChanged(RoomConfig.RoleEnum.OWNER == roleEnum || RoomConfig.RoleEnum.MANAGER == roleEnum);
                    // At most one deferred state is replayed per call, in priority order:
                    // settlement, then game start, then guide sing. Each is cleared with its flag
                    // so it is not shown twice.
                    if (hasFlag(1073741824) && null != mDelayNextRoundPreparing) {//正在等待结算
                        mView.onReceivedSwitch2GameNextRoundPreparingStatus(mDelayNextRoundPreparing.remainTimeMillis, mDelayNextRoundPreparing.hasPreRoundRank);
                        mDelayNextRoundPreparing = null;
                        removeFlag(1073741824);
                    } else if (hasFlag(2048) && null != mDelayStart) {
                        mView.onReceivedSwitch2GameStartedStatus(mDelayStart.styleText, mDelayStart.songCountStr, mDelayStart.remainTimeMillis);
                        mDelayStart = null;
                        removeFlag(2048);
                    } else if (hasFlag(16777216) && null != mDelayGuideSing) {
                        context = mView.onProvideViewInstance();
                        final String songTitle = LangManager.instance().convertString(mDelayGuideSing.song.getName());
                        final String singer = LangManager.instance().convertString(mDelayGuideSing.song.getSinger());
                        mView.onReceivedSwitch2GuideSingStatus(context.getString(R.string.golden_melody_room_song_title_formatter, songTitle), singer,
                                mDelayGuideSing.lyricInfo,
                                null == mDelayGuideSing.lyricInfo ? 0 : mDelayGuideSing.lyricInfo.getOriginalSingLyricOffsetTime(),
                                mDelayGuideSing.currentSongSeq, mDelayGuideSing.songNum,
                                mDelayGuideSing.duration, mDelayGuideSing.grabMicAvailableRemainTimeMillis,
                                mDelayGuideSing.collectStatus);
                        mDelayGuideSing = null;
                        removeFlag(16777216);
                        int selfRemainGrabMicTimes = mModel.provideCurrentRoundSelfRemainGrabTimes();
                        // The 5-second and 3-second grab reminders are sent here only if their own
                        // flags show they were not already delivered while the state was deferred.
                        if (!hasFlag(4194304)) {
                            notifyView5SReached(selfRemainGrabMicTimes);
                        }
                        if (!hasFlag(33554432)) {
                            notifyView3SReached(selfRemainGrabMicTimes);
                        }
                    }
                    if (hasFlag(131072)) {
                        removeFlag(131072);
                        checkNeedShowRoomHint();
                    }
                    if (hasFlag2(1)) {
                        checkNeedShowJoinRoomComplainTips();
                    }
                    mModel.recontactPrivateChatCounts();
                    mView.onReceivedMelodyStyleChanged(mModel.provideRoomCurrentMelodyStyle());
                    break;
                case CALLING:
                    if (hasFlag(32768) && null != mDelayLoadResource) {
                        mView.onReceivedLoadingResourceUsers(BaseUserConfig.ins().newUserEntity(), mDelayLoadResource.members);
                        if (mDelayLoadResource.selfNeedSendProgress) {
                            addFlag(65536);
                        } else {
                            removeFlag(65536);
                        }

                        if (null != mDelayLoadResource.songs && mDelayLoadResource.songs.size() > 0) {
                            // The first song id is kept for later checks; -1 means there was no
                            // song list to load.
                            GoldenMelodySongEntity current = (GoldenMelodySongEntity) mDelayLoadResource.songs.get(0);
                            mFirstSongId = current.getSongId();
                        } else {
                            mFirstSongId = -1;
                        }
                        getAccompanyManager().setDownloadData(mDelayLoadResource.playId, mDelayLoadResource.songs);
                        removeFlag(32768);
                        mDelayLoadResource = null;
                    }
                    break;
                case TEAM:
                    mModel.recontactPrivateChatCounts();
                    break;
                default:
                    break;
            }
            mModel.requestSyncInitialGoldenMelodyGrabCampaignStatusWithInitialData();
            // Flag 1 marks one-time setup: sound pool, network listener, keyboard observer and
            // headset subscription are registered only on the first successful initialisation.
            if (hasFlag(1)) {
                removeFlag(1);
                initialSoundPool();
                NetworkUtils.registerMobileNetworkListener(this);
                int networkState = NetworkUtils.getNetWorkState();
                // Network states 5 and 0 produce no hint; any other state shows the mobile-network
                // reminder at entry.
                if (5 != networkState && 0 != networkState) {
                    context = mView.onProvideViewInstance();
                    mView.onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type.Hint, ContextCompat.getColor(context, R.color.deepGreen), context.getString(R.string.network_change_remind));
                }
                EventProxy.addEventListener(mKeyboardHeightChangedObserver, 33);
                mModel.subscribeHeadsetStateChangedMessages();
            }
        }
    }

    @Override
    public void onChangeToMobileNetwork() {
        Context context = mView.onProvideViewInstance();
        mView.onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type.Hint, ContextCompat.getColor(context, R.color.deepGreen), context.getString(R.string.network_change_remind));
    }

    private void tryRelease(boolean needNotifyUserQuit) {
        // Flag 256 makes release idempotent: notifyConnectionIntercept and other paths may each
        // call it, but teardown and the quit notification happen only once.
        if (!hasFlag(256)) {
            addFlag(256);
            NetworkUtils.unregisterMobileNetworkListener(this);
            stopRandomMatchModeTimer();
            stopOwnerLeaveCountDownTask();
            releaseSoundPool();
            releaseMediaPlayer();
            releaseAccompanyManager();
            releaseBarrageFactory();
            mModel.unsubscribeHeadsetStateChangedMessages();
            mModel.unsubscribeGoldenMelodyGrabCampaignMessages();
            mModel.unsubscribeRoomAnimations();
            mModel.unsubscribeChatMessages();
            mModel.unsubscribeChatResponse();
            mModel.unsubscribeAudioService();
            mModel.unsubscribeRoomGifts();
            mModel.setRequestCallback(null);
            mModel.requestStopAudioStream();
            // The field is cleared before unsubscribe so that a re-entrant call sees null and does
            // not unsubscribe twice.
            Subscription roomFloatWindowSubRef = this.roomFloatWindowSubscription;
            this.roomFloatWindowSubscription = null;
            if (null != roomFloatWindowSubRef) {
                roomFloatWindowSubRef.unsubscribe();
            }
            if (needNotifyUserQuit) {
                mModel.requestNotifyServerQuitRoom(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
            }
            // Flag 128 is passed through to the model's release to choose its teardown behaviour.
            mModel.release(hasFlag(128));
            EventProxy.removeEventListener(mKeyboardHeightChangedObserver);
            releaseAbsPresenter();
        }
    }

    private void notifyConnectionIntercept() {
        // Resources are released and the server is told of the quit before the dialog is shown;
        // the dialog cannot be cancelled, and confirming only finishes the page.
        tryRelease(true);
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 400, R.string.room_connection_error_content, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                mView.onReceivedFinishInstructions();
            }
        });
    }

    private void checkNeedShowRoomHint() {
        String grabRoomIntoNotice = HelperUtils.getHelperAppInstance().getGrabRoomIntoNotice();
        if (!TextUtils.isEmpty(grabRoomIntoNotice)) {
            MultiLanguageString multiLanguageString = null;
            try {
                // The notice is stored as JSON text. If the JSON is malformed it is silently
                // ignored and no hint is posted.
                multiLanguageString = new MultiLanguageString(new JSONObject(grabRoomIntoNotice));
                String roomJoinNotice = LangManager.instance().findValidText(multiLanguageString);
                if (!TextUtils.isEmpty(roomJoinNotice)) {
                    mModel.requestBuildLocalAllPageSystemChatMessage(1, roomJoinNotice, TimeFormat.getServerTimeMillisByLocal());
                }
            } catch (JSONException e) {
            }
        }
    }

    private void checkNeedShowJoinRoomComplainTips() {
        // Integer.MIN_VALUE is the sign bit used as a one-shot flag, so the join-room complaint
        // tip is built at most once per presenter.
        if (!hasFlag(Integer.MIN_VALUE)) {
            addFlag(Integer.MIN_VALUE);
            ComplainConfigInfo configInfo = mModel.provideComplainConfig();
            // The tip is only shown when complaints are configured and the room mode is
            // SINGLE_FIRE, even though the flag is consumed in every case.
            if (null != configInfo && configInfo.hasConfigWitch() && SINGLE_FIRE == mModel.provideCurrentGoldenMelodyGrabRoomMode()) {
                MultiLanguageString grabRoomJoinRoomComplainTips = HelperUtils.getHelperAppInstance().getGrabRoomJoinRoomComplainTips();
                String tips = LangManager.instance().findValidText(grabRoomJoinRoomComplainTips);
                if (!TextUtils.isEmpty(tips)) {
                    mModel.requestBuildLocalAllPageSystemChatMessage(1, tips, TimeFormat.getServerTimeMillisByLocal());

                }
            }
        }
    }

    private void openAtItTextInput(final int userId, final String nickName) {
        int initialKeyboard = 1;
        // Auto close is off only when the current page index is 2.
        boolean autoClose = mCurrentIndex != 2;
        Bundle bundle = new Bundle();
        bundle.putInt("initial_keyboard", initialKeyboard);
        bundle.putBoolean("auto_close", autoClose);
        bundle.putInt("high_light_link_color", mModel.provideCurrentOtherAtHighLightColor());
        bundle.putInt("input_method", 1);
        ArrayList<AtUserEntity> atUserEntities = mModel.provideCurrentlyAtInfo();
        if (null == atUserEntities) {
            atUserEntities = new ArrayList<>();
        }
        SpannableStringBuilder savedChatText = mModel.provideSavedChatText();
        AtUserEntity atInfo = null;
        String toAppend = mView.onProvideViewInstance().getResources().getString(R.string.at_prefix, nickName);
        // The chat text is capped at 50 characters. If adding the mention would overflow, the
        // existing text is reopened unchanged with a toast and no new mention.
        if (savedChatText.length() + toAppend.length() > 50) {
            mView.onReceivedToastNotify(R.string.at_member_text_too_long_hint);
            bundle.putCharSequence("initial_text", savedChatText);
        } else {
            int prvLength = savedChatText.length();
            savedChatText.append(toAppend);
            // The mention range covers the nickname plus 2 characters of prefix formatting,
            // starting where the old text ended; with 10 existing characters and "Bob" it spans 10
            // to 15.
            atInfo = new AtUserEntity(userId, prvLength, prvLength + nickName.length() + 2);
            // If the appended text still exceeds 50, it is cut at 50 and the mention is dropped,
            // because its range might point past the truncated text.
            if (savedChatText.length() > 50) {
                SpannableStringBuilder newText;
                CharSequence charSequence = savedChatText.subSequence(0, 50);
                if (charSequence instanceof SpannableStringBuilder) {
                    newText = (SpannableStringBuilder) charSequence;
                } else {
                    newText = new SpannableStringBuilder(charSequence);
                }
                atInfo = null;
                savedChatText = newText;
            }
            bundle.putCharSequence("initial_text", savedChatText);
            if (null != atInfo) {
                atUserEntities.add(atInfo);
            }
        }
        // at_info is only put in the bundle when there is at least one mention, so the input
        // screen sees it missing rather than empty.
        if (atUserEntities.size() > 0) {
            bundle.putParcelableArrayList("at_info", atUserEntities);
        }
        mView.onReceivedOpenActivityForResultInstructions(GoldenMelodyRoomTextInputActivity.class, bundle, GoldenMelodyRoomPresenter.REQUEST_AT_IT_OCCUR, false);
    }

    private RoomBarrageFactory provideBarrageFactory(long classId) {
        return new RoomBarrageFactory(classId);
    }


    private void prepareGuideSingResources(GoldenMelodySongEntity guideSong) {
        // 28672 is 4096 | 8192 | 16384; these per-song progress bits are cleared before a new
        // guide song starts.
        removeFlag(28672);
        mCurrentGuideRemainSingProgress = 0;
        // If the accompaniment is not ready yet, the song is parked in mWaitingSong with flag
        // 262144 set, and its cached resource info is dropped so that it is reloaded.
        if (getAccompanyManager().playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), guideSong)) {
            removeFlag(262144);
            mWaitingSong = null;
            prepareMediaPlayer(processAudioUrl(findResourcePaths(guideSong).getOriginalPath()));
        } else {
            mWaitingSong = guideSong;
            mModel.removeResourceInfo(mWaitingSong.getSongId());
            addFlag(262144);
        }
    }

}
