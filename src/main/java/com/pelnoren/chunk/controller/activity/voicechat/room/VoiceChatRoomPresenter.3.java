package com.pelnoren.chunk.controller.activity.voicechat.room;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply.GuessSongApplyPanel;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleCreatePanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.PuzzleAnsweringPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomResourceCheckRecorder;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.VoiceGuessSongGuideFollowParams;
import com.pelnoren.chunk.controller.service.AudioService;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.SimpleUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.party.R;
import java.util.List;
import java.util.Map;

final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {
    private final int[] mSoundId;
    private final ActivityStack.AppBroughtToBackgroundListener mBroughtToBackgroundListener;
    private final VoiceChatRoomContract.IModel.InitialSubscriber mInitialSubscriber;
    private HeadsetStatusBroadcastReceiver mHeadsetStatusReceiver;
    private Subscription mInitialSubscription;
    private ActivityResultLauncher<Intent> mStartActivityLauncher;
    private PermissionNoticeUtils mPermissionNoticeUtils;
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher;

    private VoiceChatRoomResourceCheckRecorder mCurResourceCheckRecorder;

    private WorkerThreadSoundPool mSoundPool;
    private Subscription mAudioServiceSubscription;
    private TimeCountDown mRoomDestroyTimeCount;

    private boolean isInitialing;
    private boolean isInitialed;
    private boolean isViewCreated;

    private GuessSongApplyPanel guessSongApplyPanel;
    private Runnable mDelayJumpRoom;
    private Runnable mDelayOpenGuessSongResultPageRunnbale;
    private int mCurrentIndex;
    private GuessSongTopicAreaHolder mGuessSongTopicAreaHolder;
    private boolean actorCanSendTextMessage;

    private PuzzleCreatePanel puzzleCreatePanel;

    private PuzzleAnsweringPanel puzzleAnsweringPanel;

    private DelaySongquizFollowGuideRecord mDelayGuessSongGuideFollowParams;

    /**
     * Asks the server for the user's current room before showing the guess-song follow guide,
     * because the user may have left while the request was pending.
     */
    private void requestShowGuessSongFollowGuide(int userId, String guideKey, int guideIndex) {
        mModel.requestSongquizUserInfo(mView.onProvideViewInstance(), userId, userEntity -> {
            if (userEntity == null) {
                return;
            }
            SimpleUserEntity.SimpleRoomInfo currentRoom = userEntity.getCurrentRoom();
            // 对方仍在当前房间时才展示关注引导
            if (currentRoom != null && TextUtils.equals(currentRoom.getRoomId(), mModel.provideRoomId())) {
                mDelayGuessSongGuideFollowParams = null;
                VoiceChatRoomConsole console = mModel.provideConsole();
                // The console check keeps the guide to the per-game limit, and the counters are
                // raised only after the dialog is actually requested.
                if (console != null && console.guessSongGame().isShowCurrentPlayGuideFollow(userId)) {
                    VoiceGuessSongGuideFollowParams params = new VoiceGuessSongGuideFollowParams(userEntity,
                            BaseUserConfig.ins().newUserEntity(), console.config().isSongquizBeginner(), guideIndex);
                    ((VoiceChatRoomContract.IView) mView).onReceivedShowGuessSongFollowGuideDialog(params);
                    console.guessSongGame().addCurrentPlayGuideFollowNum(userId);
                    HelperUtils.getHelperAppInstance().addGuessSongFollowGuideCount(guideKey);
                }
            }
        });
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isFinishInstructions, Bundle savedInstanceState) {
        if (isFinishInstructions) {
            mView.onReceivedFinishInstructions();
            return;
        }
        VoiceChatRoomDataTransform.DataTransformHolder enterRoomData = VoiceChatRoomDataTransform.provideDataTransform();
        if (enterRoomData == null) {
            mView.onReceivedFinishInstructions();
            return;
        }
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // 清除跳转聊天室前不管身份是什么状态
        if (appStatusConfig != null) {
            // -1 resets the stored identity so a state left from an earlier room does not carry
            // into this one.
            appStatusConfig.setVoiceChatRoomIdentity(-1);
            addFlag(2);
        }

        mHeadsetStatusReceiver = new HeadsetStatusBroadcastReceiver(null); // 监听耳机状态
        mHeadsetStatusReceiver.register(mView.onProvideViewInstance());

        // These flags let onIViewCreated know whether the model init has already finished, since
        // init and view creation may complete in either order.
        isInitialing = true;
        isInitialed = false;
        isViewCreated = false;
        mInitialSubscription = mModel.subscribeInitial(mInitialSubscriber);
        mModel.init(mView.onProvideViewInstance(), BaseUserConfig.ins().getUserIdInt(), enterRoomData);
    }

    @Override
    protected void onIViewReceivedNewIntent(Intent newIntent) {
        // The extras are checked in a fixed order and each block returns, so one intent drives
        // only one action, with room_clear_top first.
        boolean check = newIntent.hasExtra("room_clear_top");
        if (check) {
            boolean is = newIntent.getIntExtra("is", 0) == 1;
            if (is) {
                mView.onScrollToRoomMain();
            }
            boolean finishSelf = newIntent.getIntExtra("finishSelf", 0) == 1;
            if (finishSelf) {
                asyncQuitRoom();
            }

            boolean isGiftTypeToast = newIntent.getBooleanExtra("gift_type", false);
            if (isGiftTypeToast) {
                final PanelUserEntity panelUserEntity = newIntent.getParcelableExtra("user_info");
                if (panelUserEntity != null) {
                    // Index 1 is compared as the room main page; scroll there first so the gift
                    // panel opens over the room.
                    if (mCurrentIndex != 1) {
                        mView.onScrollToRoomMain();
                    }
                    openSendGiftPanel(panelUserEntity);
                }
            }
            return;
        }

        check = newIntent.hasExtra("room_at_it");
        if (check) {
            String atItUserName = newIntent.getStringExtra("room_at_it");
            String atItUserId = newIntent.getStringExtra("room_at_it_user_id");
            if (TextUtils.isEmpty(atItUserName) || TextUtils.isEmpty(atItUserId)) {
                return;
            }
            // A non-numeric user id from the intent makes parseInt throw; the open panels may
            // already be dismissed by then, but no input box is shown.
            try {
                if (puzzleAnsweringPanel != null) {
                    puzzleAnsweringPanel.dismiss();
                }
                if (puzzleCreatePanel != null) {
                    puzzleCreatePanel.dismiss();
                }
                openAtItTextInput(Integer.parseInt(atItUserId), atItUserName);
            } catch (NumberFormatException ignore) {
            }
            return;
        }

        check = newIntent.hasExtra("room_config");
        if (check) {
            EnterRoomConfig config = newIntent.getParcelableExtra("room_config");
            if (config != null) {
                String oldRoomId = mModel.provideRoomId();
                // Re-entering the same voice chat room is a no-op; any other room id or room type
                // goes through the quit check first.
                boolean change = !(config.getRoomType() == RoomConfig.RoomTypeEnum.VoiceChat && TextUtils.equals(config.getRoomId(), oldRoomId));
                if (change) {
                    mModel.requestQuitRoomCheck(mView.onProvideViewInstance(), oldRoomId, 1, config, true);
                }
            }
            return;
        }

        check = newIntent.hasExtra("roomId");
        if (check) {
            if (newIntent.getBooleanExtra("need_create_chat_room", false)) {
                mModel.requestQuitRoomCheck(mView.onProvideViewInstance(), mModel.provideRoomId(), 2, null, false);
                return;
            }

            String newRoomId = newIntent.getStringExtra("roomId");
            String newRoomTypeString = newIntent.getStringExtra("roomType");
            RoomConfig.RoomTypeEnum newRoomType = RoomConfig.RoomTypeEnum.look(newRoomTypeString);
            String inviteUserId = newIntent.getStringExtra("invite_user_id");
            String from = newIntent.getStringExtra("from");
            String shareCode = newIntent.getStringExtra("share_code");
            String inviteId = newIntent.getStringExtra("chat_room_invite_id");
            String enterSource = newIntent.getStringExtra("enter_source");
            String oldRoomId = mModel.provideRoomId();
            // Same rule as above: only a different room or a non-voice-chat room leads to a quit
            // check with a newly built enter config.
            boolean change = !(newRoomType == RoomConfig.RoomTypeEnum.VoiceChat && TextUtils.equals(newRoomId, oldRoomId));
            if (change) {
                mModel.requestQuitRoomCheck(mView.onProvideViewInstance(), mModel.provideRoomId(), 1, new EnterRoomConfig.Builder(newRoomId, newRoomType)
                        .shareCode(shareCode)
                        .inviteUserId(inviteUserId)
                        .from(from)
                        .source(enterSource)
                        .inviteId(inviteId).build(), false);
            }
        }
    }

    private void openAtItTextInput(int userId, String userName) {
        // When the current member may not send text, the @ request is ignored without any notice.
        if (!actorCanSendTextMessage) {
            return;
        }
        // 打开At它输入框
        List<AtUserEntity> atUserEntities = mModel.provideSavedGroupChatAt();
        CharSequence roomText = mModel.provideSavedGroupChatText();
        Context context = mView.onProvideViewInstance();
        String atPrefix = context.getString(R.string.at_prefix, userName);
        roomText = roomText == null ? "" : roomText;
        SpannableStringBuilder editContentBuilder = new SpannableStringBuilder(roomText);
        // The limit counts the existing draft plus the whole "@name " prefix, so an @ that would
        // overflow 50 characters is refused with a toast instead of being cut in half.
        if (editContentBuilder.length() + atPrefix.length() > 50) {
            mView.onReceivedToastNotify(R.string.at_member_text_too_long_hint);
        } else {
            int startIndex = editContentBuilder.length();
            editContentBuilder.append(atPrefix);
            // The span end assumes the prefix is the user name plus two extra characters; if the
            // at_prefix string resource changes length, this offset must change with it.
            int endIndex = startIndex + userName.length() + 2;
            AtUserEntity atUserEntity = new AtUserEntity(userId, startIndex, endIndex);
            // Safety net for a draft that is already over 50 characters: the text is cut to 50 and
            // the mention is dropped rather than recorded with indexes past the end.
            if (editContentBuilder.length() > 50) {
                roomText = editContentBuilder.subSequence(0, 50);
                if (roomText instanceof android.text.SpannableStringBuilder) {
                    editContentBuilder = (android.text.SpannableStringBuilder) roomText;
                } else {
                    editContentBuilder = new SpannableStringBuilder(roomText);
                }
                atUserEntity = null;
            }
            // The mention is stored and highlighted only when it survived truncation, so the saved
            // at-list and the spans always point inside the text.
            if (atUserEntity != null) {
                atUserEntities.add(atUserEntity);
                int color = ContextCompat.getColor(context, R.color.color_71f2f2);
                try {
                    editContentBuilder.setSpan(new AtUserSpan(color), atUserEntity.getStartIndex(), atUserEntity.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ignore) {
                }
            }
        }
        ((VoiceChatRoomContract.IView) mView).onReceivedOpenTextInputInstructions(mModel.provideRoomId(), editContentBuilder, atUserEntities);
    }

    @Override
    protected void onIViewRestoreInstanceState(Bundle savedInstanceState) {
        super.onIViewRestoreInstanceState(savedInstanceState);
        mView.onReceivedRestoreInstanceState();
    }

    @Override
    protected void onIViewCreated() {
        mAudioServiceSubscription = AudioService.bind(mView.onProvideViewInstance(), new AudioService.AudioServiceConnection(null, null));
        ActivityStack.registerAppBroughtToBackgroundListener(mBroughtToBackgroundListener);
        isViewCreated = true;

        VoiceChatRoomDataTransform.DataTransformHolder holder = mModel.provideInitialData();
        if (holder != null) {
            VoiceChatRoomEntity room = holder.room;
            if (room != null) {
                changBackground(room.getPlayMode(), room.isAutoStart(), true);
            }
        }
        // If init has already finished, the view-created step of the matching result path runs
        // here; otherwise the initial subscriber handles it when init completes.
        if (!isInitialing) {
            if (isInitialed) {
                processFrameworkInitialedAndViewCreated();
            } else {
                processFrameworkInitialFailedAndViewCreated();
            }
        }

        createAnimationFactory();
        new Party3020Logger().intoVoiceChatRoom(mView.onProvideViewInstance());
        // The pool may already exist because playSounding creates it lazily.
        if (mSoundPool == null) {
            initSoundPool();
        }
    }

    private void initSoundPool() {
        // 初始化音效
        SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
        soundPoolBuilder.setMaxStreams(10);   // 设置同时播放声音的上限
        AudioAttributes.Builder audioAttrBuilder = new AudioAttributes.Builder();   // 设置音源类型为音乐
        audioAttrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        soundPoolBuilder.setAudioAttributes(audioAttrBuilder.build());  // 设置音源类型
        mSoundPool = new WorkerThreadSoundPool();
        mSoundPool.init(soundPoolBuilder);
        // Slot 0 holds the gold-box appear sound and slot 1 the open sound; playSounding indexes
        // mSoundId with these values.
        mSoundId[0] = mSoundPool.load(mView.onProvideViewInstance(), R.raw.room_treasure_box_gold_appear, 1); // 加载音效
        mSoundId[1] = mSoundPool.load(mView.onProvideViewInstance(), R.raw.room_treasure_box_gold_open, 1); // 加载音效
    }

    private void releaseSoundPool() {
        // The field is cleared before release so a later playSounding builds a new pool instead of
        // using the released one.
        WorkerThreadSoundPool soundPool = mSoundPool;
        mSoundPool = null;
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * The pool is created on demand, so sounds still play after releaseSoundPool; index must be 0
     * or 1.
     */
    private void playSounding(final int index) {
        if (mSoundPool == null) {
            initSoundPool();
        }
        mSoundPool.play(mSoundId[index], 1, 1, 1, 0, 1);
    }

    @Override
    protected void onIViewRestarted() {
        super.onIViewRestarted();
        // Flag 2048 is set in onIViewStopped when 4096 was set, so the floating-window check runs
        // once on the next restart.
        if (hasFlag(2048)) {
            removeFlag(2048);
            checkNeedShowFloatingWindow();
        }
        // The pending runnable is taken and cleared before it runs, so the guess-song result page
        // opens at most once.
        Runnable delayRunnable = mDelayOpenGuessSongResultPageRunnbale;
        mDelayOpenGuessSongResultPageRunnbale = null;
        if (delayRunnable != null) {
            delayRunnable.run();
        }
    }

    @Override
    protected void onIViewStarted() {
        // The launchers are registered again on every start; results depend on which extra the
        // called activity returns.
        mStartActivityLauncher = ((FragmentActivity) mView.onProvideViewInstance()).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (intent != null) {
                    // Each known result extra is handled on its own and the callback returns, so
                    // only the first matching key is acted on.
                    if (intent.hasExtra("room_notice")) {
                        String notice = intent.getStringExtra("room_notice");
                        mModel.requestChangeRoomNotice(mView.onProvideViewInstance(), notice);
                        return;
                    }

                    if (intent.hasExtra("chat_room_recover_voice")) {
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if (console != null) {
                            console.audio().removeMuteInterceptor();
                        }
                        return;
                    }

                    if (intent.hasExtra("guess_song_result")) {
                        if (mGuessSongTopicAreaHolder != null) {
                            mGuessSongTopicAreaHolder.startWillPrepared();
                        }
                        String gameId = intent.getStringExtra("guess_song_game_id");
                        onResultActivityBack(gameId);
                        return;
                    }

                    if (intent.hasExtra("user_info")) {
                        final PanelUserEntity panelUserEntity = intent.getParcelableExtra("user_info");
                        openSendGiftPanel(panelUserEntity);
                    }
                }
            }
        });
        mPermissionNoticeUtils = new PermissionNoticeUtils(((FragmentActivity) mView.onProvideViewInstance()).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                // The result is forwarded as an event keyed by this PermissionNoticeUtils
                // instance, so only listeners for this instance receive it.
                EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
            }
        }));
        mcleanCacheActivityLauncher = ((FragmentActivity) mView.onProvideViewInstance()).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // The recorder is used once: it is cleared before the resource check runs again
                // after the clean-cache page returns.
                VoiceChatRoomResourceCheckRecorder recorder = mCurResourceCheckRecorder;
                mCurResourceCheckRecorder = null;
                if (recorder != null) {
                    checkGameResource(recorder.isSelfOperated(), recorder.isRoomChanged(), recorder.getPlayMode(), recorder.getSeatMode(), recorder.getResourceConfig(), recorder.getPreparedAction());
                }
            }
        });
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // 4096 is cleared on resume, so onIViewStopped turns it into 2048 only if it was set again
        // after the resume.
        removeFlag(4096);
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            console.audio().checkAudioFocus();
        }
    }

    @Override
    protected void onIViewPaused() {
        mView.onReceivedViewPaused();
    }

    @Override
    protected void onIViewStopped() {
        super.onIViewStopped();
        if (hasFlag(4096)) {
            addFlag(2048);
            removeFlag(4096);
        }
    }

    @Override
    protected void onIViewDestroyed() {
        ActivityStack.unregisterAppBroughtToBackgroundListener(mBroughtToBackgroundListener);
        LangManager.instance().releasePinyinFormatter();
        processRelease();
        HeadsetStatusBroadcastReceiver headsetStatusReceiver = mHeadsetStatusReceiver;
        mHeadsetStatusReceiver = null;
        if (headsetStatusReceiver != null) {
            headsetStatusReceiver.unregister();
        }
        // The pending jump-room action runs after release, once this room's resources are gone,
        // and is cleared so it cannot run twice.
        Runnable jumpRunnable = mDelayJumpRoom;
        mDelayJumpRoom = null;
        if (jumpRunnable != null) {
            jumpRunnable.run();
        }
        if (mRoomDestroyTimeCount != null) {
            mRoomDestroyTimeCount.cancel();
            mRoomDestroyTimeCount = null;
        }
        // The background-sound statistics are reported on destroy when either flag is set.
        if (hasFlag(8192)
                || hasFlag(2097152)) {
            onRoomCompereBGSStatisticsReport();
        }
        ChatBubbleLoadManager.getLoadManager().clearCacheByUsageScenario("preview");
    }

    private void updateMemberChanged(VoiceChatRoomMemberEntity[] members) {
        // Null or empty member lists leave the apply panel counts as they were instead of setting
        // them to zero.
        if (members != null && members.length != 0) {
            int forceRedCount = 0;
            int forceBlueCount = 0;
            for (VoiceChatRoomMemberEntity member : members) {
                // A member counts for at most one team, blue first.
                if (VoiceChatRoomConfig.isBlueTeam(member)) {
                    forceBlueCount++;
                } else if (VoiceChatRoomConfig.isRedTeam(member)) {
                    forceRedCount++;
                }
            }
            GuessSongApplyPanel applyPanel = guessSongApplyPanel;
            if (applyPanel != null) {
                applyPanel.updateMemberChanged(forceBlueCount, forceRedCount);
            }
        }
    }

    /**
     * If there is no next available accompaniment, it falls back to the first available one; the
     * result can still be null.
     */
    private AccompanyInfo findNextCompereAccompany(boolean includeFirst) {
        AccompanyInfo nextCompereAccompany = RecordController.getInstance().findNextAvailableCompereAccompany(includeFirst);
        if (nextCompereAccompany == null) {
            return RecordController.getInstance().findFirstAvailableCompereAccompany();
        }
        return nextCompereAccompany;
    }

    private void markCurrentCompereAccompanyDamaged() {
        RecordController.getInstance().markCurrentPlayingCompereAccompanyDamaged();
    }

}
