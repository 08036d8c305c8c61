/*
 * Presenter for a grab-the-mic singing room page: it turns model events for room state, game
 * stages, chat, gifts and downloads into view instructions, and turns view actions into model
 * requests. Nearly all state shared between callbacks lives in two int bit sets, mFlags and
 * mFlags2, and several constants declared further down name the same bits again. Setup runs in
 * tryInitial only once the IM group is joined and the view holder exists, and tryRelease tears
 * everything down at most once. Stage events that arrive before their page is built are parked in
 * the Delay* holders and replayed by tryInitial.
 */
package com.pelnoren.chunk.controller.activity.groom.presenter;

import android.media.MediaPlayer;
import android.media.SoundPool;
import com.pelnoren.audioengine.model.VieScoreResult;
import com.pelnoren.chunk.absroom.AbsRoomContract;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.intent.IntentCode;
import com.pelnoren.chunk.app.grab.GrabAccompanyManager;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.groom.manage.Timer;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.tools.TimeCountDownTask;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodySongEntity;
import java.util.ArrayList;
import android.os.Bundle;
import android.text.TextUtils;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.gold.shop.GoldCoinShopActivityV2;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.observable.RoomFloatWindowObservable;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.model.gift.DressInfo;
import com.pelnoren.chunk.model.gift.GiveInfo;
import com.pelnoren.chunk.model.gift.GoldShop;
import com.pelnoren.chunk.model.gift.NoviceInfo;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.gift.ReturnUserInfo;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.party.R;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import org.json.JSONArray;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import party.xlog.android.sdk.LogApi;
import android.app.Activity;
import android.view.View;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.GoldenMelodyRoomTextInputActivity;
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultActivity;
import com.pelnoren.chunk.controller.activity.groom.home.style.GoldenMelodyStyleSelectActivity;
import com.pelnoren.chunk.controller.activity.groom.info.ComplainConfigInfo;
import com.pelnoren.chunk.controller.activity.roomsub.member.MembersDisplayActivity;
import com.pelnoren.chunk.controller.activity.share.invite.ShareInviteActivity;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyNextSongEntity;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRankListActivity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;
import android.content.Context;
import android.media.AudioManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import androidx.core.content.ContextCompat;
import com.pelnoren.audioengine.model.MidiNote;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyRoomStatusEnum;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.room.manage.GoldenMelodyGrabManager;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabCampaignRoomPageMode;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Build;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import java.io.IOException;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollActivity;
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomActivity;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselActivity;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity;
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity;
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.room.JumpRoomRequest;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;

/**
 * The presenter is its own model subscriber, request callback and mobile-network listener. Model
 * callbacks therefore land directly on the methods below. Each callback reads or writes the shared
 * mFlags/mFlags2 bits and then issues view instructions. When changing any flag, check every alias
 * further down the class: several constants reuse the same bit value.
 */
public class GoldenMelodyRoomPresenter extends GoldenMelodyGrabRoomContract.IPresenter implements GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber, GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback, NetworkUtils.MobileNetworkListener {
    /**
     * The instance starts with this bit set, through the initial value of mFlags. tryInitial
     * clears it on its first successful pass and then runs one-time setup: the sound pool, the
     * network listener, the keyboard observer and the headset subscription. A second pass finds
     * the bit already clear and skips that setup.
     */
    private final int FLAG_NOT_INITIALED = 0x1;

    /**
     * Set in onConnectIMGroupSucceed. tryInitial does nothing unless both this bit and
     * FLAG_VIEW_CREATED are present. initRoomInfo clears it through the mask 536870914 before
     * calling connectIMGroup, so a room switch waits for a fresh join callback.
     */
    private final int FLAG_JOIN_GROUP_SUCCEED = 0x2;

    /**
     * Set by onIViewMainHolderCreated and onModeSwitched, and cleared by switchPageMode whenever
     * the mode actually changes. This keeps tryInitial from running against a page that has not
     * been rebuilt yet. onUpdateRoomConfigsSucceed also checks it before showing complaint tips.
     */
    private final int FLAG_VIEW_CREATED = 0x4;

    /**
     * Set in onBarragePrepared. onModeSwitched clears it as part of its mask -2146958328, so each
     * new page must report its barrage again.
     */
    private final int FLAG_BARRAGE_PREPARED = 0x8;

    /**
     * Only mode 3 adds this bit, via addFlag(20), which is 16 | 4. onBarragePrepared then consumes
     * it to make a one-off chat subscription, once the barrage controller exists.
     */
    private final int FLAG_DELAY_SUBSCRIBE_BARRAGE = 0x10;

    /**
     * Mirrors the last value passed to onIViewPageScrollStateChanged. While it is set, the delayed
     * chat subscription in mode 5 is skipped.
     */
    private final int FLAG_PAGE_SCROLLING = 0x20;

    /**
     * Set for a report kick and for every other kick reason except a RELOGIN kick during a room
     * jump. tryRelease passes it to mModel.release. Once set, nothing in this class clears it.
     */
    private final int FLAG_IS_KICKED = 0x80;

    /**
     * Set as the first step of tryRelease, which makes teardown idempotent. grabMic also checks
     * it, so a released presenter sends no further grab requests.
     */
    private final int FLAG_RELEASED = 0x100;

    private final int FLAG_VIEW_FORCE_GROUND = 0x200;

    /**
     * Set by the random-match timer once 22 seconds have elapsed. The member-count callbacks
     * combine it with count <= 1 to toggle the timeout hint. startRandomMatchModeTimer and the
     * onModeSwitched mask both clear it.
     */
    private final int FLAG_RANDOM_MATCH_TIME_OUT = 0x400;

    /**
     * Marks a parked game-started stage, stored in mDelayStart. It is added together with
     * FLAG_DELAY_SHOW_SYSTEM_NOTICE through the literal 133120 (0x20800). tryInitial replays the
     * stage in mode 5 and then clears the bit.
     */
    private final int FLAG_DELAY_START_CAMPAIGN = 0x800;

    /**
     * Together with the next two bits, this forms the mask 28672 (0x7000). Every resource routine
     * clears that mask before starting a new song. Only one kind of waiting playback can therefore
     * be pending at a time.
     */
    private final int FLAG_GUIDE_SING_WAITING_RESOURCE_DOWNLOAD = 0x1000;

    /**
     * Set when the song this user must sing is not cached yet. The download-complete interceptor
     * then pushes the accompaniment through playSingResourcesDelayed, using the stored stream
     * config.
     */
    private final int FLAG_USER_SING_WAITING_RESOURCE_DOWNLOAD = 0x2000;

    /**
     * Set when another singer's song is not cached. When the download completes, the interceptor
     * parses the lyrics and posts them to the view as delayed lyrics.
     */
    private final int FLAG_OTHER_SING_WAITING_RESOURCE_DOWNLOAD = 0x4000;

    /**
     * When tryInitial runs in CALLING mode (4) with this bit and mDelayLoadResource both present,
     * it shows the loading users and starts the downloads. It then clears the bit and drops the
     * holder.
     */
    private final int FLAG_DELAY_LOAD_RESOURCE = 0x8000;

    /**
     * Gates the resource-progress reports to the server for the first song, both in onProgress and
     * in onComplete. Whichever of the two reaches completion first clears it, so the prepared
     * notice is sent only once.
     */
    private final int FLAG_SELF_NEED_SEND_PROGRESS = 0x10000;

    /**
     * Set for SINGLE_FIRE rooms that have not started, and together with
     * FLAG_SHOW_CAR_DECORATION_ANIM when a room with songs is entered. It is also set by the
     * 133120 mask. tryInitial in mode 5 consumes it by calling checkNeedShowRoomHint.
     */
    private final int FLAG_DELAY_SHOW_SYSTEM_NOTICE = 0x20000;

    /**
     * Set while the guide song is not cached (266240 includes this bit) and cleared once its
     * resources are available.
     */
    private final int FLAG_NOT_SHOW_GRAB_MIC_BUTTON = 0x40000;

    /**
     * Read by shouldShowCaeDecorationAnimation. Mode 5 adds it, and the onModeSwitched mask
     * removes it on every mode switch.
     */
    private final int FLAG_SHOW_CAR_DECORATION_ANIM = 0x80000;

    /**
     * Mirrors isIntoRoomFromModeSelected of the room entity last passed to initRoomInfo. It
     * decides whether a dismissed room is reset or released, and is forwarded when re-requesting
     * room info and opening the final rank.
     */
    private final int FLAG_INTO_ROOM_FROM_MODE_SELECT = 0x100000;


    /**
     * The same bit as the literal 2097152 and as FLAG_CLOSE_ROOM_OF_COMPLETING_TASK. The idle
     * callback and the game-finished callback therefore share one forced member sync for owners
     * and managers. Switching to mode 5 clears the bit and allows another sync.
     */
    private final int FLAG_HAS_FORCE_SYNC_MEMBERS = 0x200000;

    /**
     * The same bit value (0x400000) as the literal 4194304, FLAG_GUIDE_SING_REMAIN_5S_NOTICED and
     * FLAG_5S_DELAY. Any of those names sets or tests the same state.
     */
    private final int FLAG_NOT_REACHED_5S = 0x400000;

    /**
     * The same bit (0x800000) as the literal 8388608 and FLAG_RESERVED_GUIDE_SING_MEMBERS_NOTICED.
     * Guide-sing start sets it, and grabMic clears it after each grab request.
     */
    private final int FLAG_NOT_GRAB = 0x800000;

    /**
     * Marks a guide-sing stage parked in mDelayGuideSing because the page was still switching.
     * tryInitial replays it and then runs the pending 5s and 3s notices.
     */
    private final int FLAG_DELAY_GUIDE_SING = 0x1000000;

    /**
     * The same bit (0x2000000) as the literal 33554432, FLAG_GUIDE_SING_REMAIN_3S_NOTICED and
     * FLAG_3S_REACHED.
     */
    private final int FLAG_NOT_REACHED_3S = 0x2000000;

    /**
     * Set only when the view accepts the burn-animation instruction. Guide-sing start clears it
     * through the mask 1291847680, which allows one notice per song.
     */
    private final int FLAG_HAD_NOTIFY_5S_REACHED = 0x4000000;

    /**
     * Set only when the view accepts the grab-mic-time instruction. The 1291847680 mask clears it
     * again at each guide-sing start.
     */
    private final int FLAG_HAD_NOTIFY_3S_REACHED = 0x8000000;

    /**
     * Set when a start-with-mode request succeeds in mode 1. When back is pressed from an
     * unconfirmed mode, the quit examination runs only if this bit is set.
     */
    private final int FLAG_HAD_PLAY_GAME = 0x10000000;
    /**
     * Set by the delayed runnable in initRoomInfo just before it re-enters. The second pass then
     * skips the 2000 ms SINGLE_FIRE wait. The mask 536870914 clears the bit once initialisation
     * proceeds.
     */
    private final int FLAG_HAD_DONE_TURN_ROOM_DELAY = 0x20000000;

    /**
     * The same bit as FLAG_NEXT_ROUND_PREPARING and the literal 1073741824. It marks a parked
     * next-round-preparing stage in mDelayNextRoundPreparing.
     */
    private final int FLAG_DELAY_START_NEXT_ROUND_PREPARING = 0x40000000;

    /**
     * This bit is the int sign bit, 0x80000000, which is why checkNeedShowJoinRoomComplainTips
     * tests it as Integer.MIN_VALUE. The onModeSwitched mask clears it, so the complaint tips can
     * show once per page.
     */
    private final int FLAG_HAS_SHOW_JOIN_ROOM_COMPLAIN_TIPS = 0x80000000;

    /**
     * Set in flags2 by onUpdateRoomConfigsSucceed. initRoomInfo clears it with removeFlag2(3), so
     * complaint tips wait for the config sync of the current room.
     */
    private final int FLAG2_HAS_SYNC_COMPLAIN_CONFIGS = 0x1;

    /**
     * Records a RELOGIN kick that arrived while a room jump was being requested. The jump failure
     * handler raises the connection error only when this bit is set.
     */
    private final int FLAG2_IS_KICKED_BY_RELOGIN = 0x2;

    /**
     * Set by jumpRoom and cleared by every jump callback. While it is set, a RELOGIN kick is
     * recorded instead of closing the room.
     */
    private final int FLAG2_IS_REQUESTING_OTHER_ROOM_INFO = 0x4;

    /**
     * handleActivityResult compares requestCode against the literals 1, 2 and 3 rather than these
     * fields. The values match: 1 is text input, 2 is style selection, 3 is the information page.
     */
    private final int REQUEST_CODE_INPUT = 0x1;

    private final int REQUEST_CODE_SELECT_STYLE = 0x2;

    private final int REQUEST_CODE_INFORMATION_ACT = 0x3;

    /**
     * The random-match timeout hint is enabled only while the room's member count is at most 1.
     * That limit is written as the literal 1 in each of those checks.
     */
    private final int CONFIG_HINT_TIME_OUT_MAX_MEMBER_COUNT = 1;

    /**
     * The owner-leave countdown adds the literal 30 to the server's delay, the same value as this
     * field.
     */
    private final long CONFIG_OWNER_LEAVE_ROOM_DISMISS_TIME = 30L;

    /**
     * The callers of changeStreamModeIfSelfIsPushing pass this text as a literal. That method
     * forwards it to AudioLogManager.onSingerChanged.
     */
    private final String SING_FINISH_MESSAGE_MISMATCHED_REASON = "mismatched_sing_finish_message_unknown_reason";

    /**
     * Passed as a literal by the score-display callback when it stops a self-pushed stream.
     */
    private final String SING_FINISH_MESSAGE_MISMATCHED_REASON_RECEIVED_GRAB_RANK_MESSAGE = "received_grab_rank_message";

    /**
     * Any field initialiser that runs before the constructor body sees FLAG_NOT_INITIALED already
     * set, because it is the initial value.
     */
    private int mFlags = FLAG_NOT_INITIALED;
    /**
     * Starts at zero; only the three FLAG2_* bits are ever set here.
     */
    private int mFlags2;

    // -- 新版流程保持
    private long mCurrentGuideRemainSingProgress;
    /**
     * The full duration of the current guide song. The media player's onPrepared seeks to this
     * value minus mCurrentGuideRemainSingProgress.
     */
    private long mCurrentGuideRemainSingDuration;
    /**
     * The last push progress and push duration reported for this user's own singing.
     * onGoldenMelodyGrabCampaignSingFinished compares them to decide whether too little of the
     * song was sung.
     */
    private int mLastPushProgress;
    private int mLastPushDuration;

    /**
     * Second-resolution value of the game-start countdown. The tick sound plays only when the
     * whole-second value changes.
     */
    private long preGameStartRemainTimeSeconds = 0L;

    /**
     * 0 until the first onModeSwitched. The observed values are 1 and RANDOM(2), TEAM(3),
     * CALLING(4), GAMING(5) and SINGLE_FIRE(6).
     */
    private int mCurrentMode = 0;

    /**
     * Fragment page index from switchFragmentPage. The delayed chat subscription requires index 0,
     * and at-text input auto-closes unless the index is 2.
     */
    private int mCurrentIndex;
    /**
     * A token for delayed room-turn runnables. Each new schedule stores the current time here, and
     * initRoomInfo resets it to 0. An older runnable whose captured timestamp no longer matches
     * does nothing.
     */
    private long preTurnRoomDelayRunnableTimestamp;

    /**
     * The score captured from the model when this user's own stream is stopped. The sing-finished
     * handler reads it to compute the review score.
     */
    private VieScoreResult lastScoreResult;

    // -- 新版流程保持

    private SoundPool mSoundPool;
    /**
     * Created lazily by getMediaPlayer and released in tryRelease.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * 无人抢麦音
     */
    private int effectId_none_grab;
    /**
     * Sound ids returned by SoundPool.load. While the pool has not been initialised they stay 0,
     * and playEffect skips 0.
     */
    private int effectId_grab_succeed;
    /**
     * 没有抢到麦音
     */
    private int effectId_grab_failed;
    private int effectId_next_song;
    /**
     * 抢麦成功音
     */
    private int effectId_grab_self_succeed;
    private int effectId_game_started_count_down;

    /**
     * The volume passed to every SoundPool.play. Changing it does not affect sounds that are
     * already playing.
     */
    private float mCurrentEffectVolume=1.0f;

    /**
     * Runs only in RANDOM mode (2). It is restarted by initRoomInfo and stopped on mode switch, on
     * match success and on release.
     */
    private Timer mRandomMatchModeTimer;

    /**
     * 弹幕工厂
     */
    private RoomBarrageFactory mBarrageFactory;

    /**
     * 弹幕控制器
     */
    private IBarrageControl mBarrageController;

    /**
     * Created once under synchronized(this) and then reused, so repeated auto-send ticks post the
     * same Runnable instance to the UI thread.
     */
    private Runnable mUpdateGiftPanelKDNumRunnable;

    /**
     * Double-checked lazy creation, like the field above, for the not-enough-balance prompt posted
     * during auto-send.
     */
    private Runnable mNotifyKBeanNotEnoughRunnable;
    //场控倒计时定时器
    private TimeCountDownTask mOwnerLeaveCountDownTask;



    /**
     * Forwards each countdown tick to the view as the dismiss remaining time. Completion does
     * nothing here.
     */
    private final TimeCountDownTask.TimeCountDownListener mOwnerLeaveCountDownTaskListener = new TimeCountDownTask.TimeCountDownListener() {
        @Override
        public void onTimeCountDown(long remainTime) {
            mView.onReceivedRoomDismissedRemainTimeUpdated(remainTime);
        }

        @Override
        public void onTimeCompleted() {

        }
    };

    /**
     * Final-rank data parked while the app was in the background. onIViewRestarted replays it if
     * the room id still matches and the mode is 5. Every stage callback clears it, so stale
     * results are dropped.
     */
    private DelayShowFinalRankEntity mDelayShowFinalRank;

    /**
     * A next-round-preparing stage that arrived before the mode 5 page existed. tryInitial shows
     * it and nulls it.
     */
    private DelayNextRoundPreparingEntity mDelayNextRoundPreparing;

    /**
     * A game-started stage parked the same way, paired with FLAG_DELAY_START_CAMPAIGN.
     */
    private DelayGameStartedEntity mDelayStart;

    /**
     * isMediaPlayerPrepared: the data source finished preparing while no playback had been
     * requested, and the player sits muted. isWaitingMediaPlayerPreparing: playback was requested
     * before preparation finished, so onPrepared starts it.
     */
    private boolean isMediaPlayerPrepared;
    private boolean isWaitingMediaPlayerPreparing;

    /**
     * A parked guide-sing stage paired with FLAG_DELAY_GUIDE_SING, and a parked resource load
     * paired with FLAG_DELAY_LOAD_RESOURCE.
     */
    private DelayGuidSingEntity mDelayGuideSing;
    private DelayLoadResourceEntity mDelayLoadResource;
    /**
     * Id of the song whose download progress is shown as this user's own progress. -1 means none,
     * and the interceptor resets it to -1 once the download is complete.
     */
    private int mFirstSongId = -1;
    // 路由参数保持 --END--

    /**
     * 记录演唱音量大小
     */
    private float mAudioEngineVolume;
    /**
     * The volume last applied to the media player; getMediaPlayer and both start paths reapply it.
     * initRoomInfo sets it from the model's default accompany volume, and losing audio focus sets
     * it to 0.
     */
    private float mSavedMediaPlayVolume = 1.0f;

    /**
     * 留存用于推流的streamConfig
     */
    private StreamConfigEntity mWaitingSongStreamConfig;
    /**
     * The song whose resources are still downloading, together with the lyric-removal channels for
     * it. The interceptor compares incoming ids with this song's id and clears both fields before
     * resuming playback.
     */
    private GoldenMelodySongEntity mWaitingSong;
    private int[] mWaitingSongLyricRemove;

    /**
     * True between the start of this user's own singing and the next
     * changeStreamModeIfSelfIsPushing call. That call stops the stream once and captures the
     * score.
     */
    private boolean isSelfPushingStream;


    /**
     * Float windows for this page are managed with the Grab room type. checkNeedShowFloatingWindow
     * calls init, and init eventually reports back through the observable below.
     */
    private final RoomFloatWindowManager roomFloatWindowManager = new RoomFloatWindowManager(RoomConfig.RoomTypeEnum.Grab);
    /**
     * The subscription is kept in a field so tryRelease can unsubscribe it. The callback builds
     * one entry per available source and either shows them all or dismisses the float window.
     */
    private Subscription roomFloatWindowSubscription = roomFloatWindowManager.addObservable(new RoomFloatWindowObservable() {
        @Override
        public void onAllFloatWindowCached() {
            // The user closed the float windows earlier (closeFloatWindow), so nothing is built.
            if(HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoomGoldenMelody()) {
                mView.onReceivedDismissFloatWindow(true);
                return;
            }
            // The configured sources decide which entries are considered, and in which order. A
            // null or empty list dismisses the window.
            RoomConfig.RoomFloatWindowSourceEnum[] roomSuspensionSourceEnums = BaseUserConfig.ins().getRoomSuspensionSourceEnum();
            if (roomSuspensionSourceEnums == null || roomSuspensionSourceEnums.length <= 0) {
                mView.onReceivedDismissFloatWindow(true);
                return;
            }
            // Entries are collected first and converted into an array at the end, so an empty
            // result becomes a dismiss instruction.
            ArrayList<RoomFloatWindowEntity> windowEntities = new ArrayList<>();
            PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
            for (RoomConfig.RoomFloatWindowSourceEnum itemSourceEnum : roomSuspensionSourceEnums) {
                if (itemSourceEnum == null) {
                    continue;
                }
                switch (itemSourceEnum) {
                    case BackUser: {
                        if (packageInfo != null) {
                            // Both values are compared in the same server-time unit. The
                            // difference is multiplied by 1000 to get the delay in milliseconds.
                            // Example: a timeout 120 units ahead schedules the refresh 120000 ms
                            // later.
                            long currentServer = TimeFormat.getServerTimeByLocal();
                            ReturnUserInfo backUserInfo = packageInfo.getBackUserInfo();
                            if (backUserInfo != null) {
                                long timeOut = backUserInfo.getTimeout();
                                if (timeOut > currentServer) {
                                    ReturnUserInfo.Module chatRoom = backUserInfo.getChatRoom();
                                    String icon = chatRoom == null ? null : chatRoom.getIcon();
                                    if (!TextUtils.isEmpty(icon)) {
                                        // The icon counts only if the image is already in the disk
                                        // cache. Otherwise it is downloaded silently and skipped
                                        // for now; a later rebuild can include it.
                                        File file = ImageLoader.ins().getDiskCache().get(icon);
                                        if (file != null && file.exists()) {
                                            windowEntities.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                @Override
                                                public void onFloatWindowItemClicked(int left, int top, int right, int bottom) {
                                                    HashMap<String, String> dynamicBranchMaps = new HashMap<>();
                                                    new BranchAnalysis().eventCustom(mView.onProvideViewInstance(), "click_pack_regression", "", dynamicBranchMaps);
                                                    mView.onReceivedOpenWebIntent(chatRoom.getLink());
                                                }
                                            }));
                                            // The runnable is created once and reused. Any pending
                                            // run is cancelled before rescheduling, so only one
                                            // refresh per source is queued.
                                            if (mFloatWindowBackUserTimeoutRunnable == null) {
                                                mFloatWindowBackUserTimeoutRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        checkNeedShowFloatingWindow();
                                                    }
                                                };
                                            } else {
                                                mModel.requestCancelDelayedTask(mFloatWindowBackUserTimeoutRunnable);
                                            }
                                            // When the offer expires, the refresh runs
                                            // checkNeedShowFloatingWindow, and the rebuild then
                                            // leaves this source out.
                                            mModel.requestRunDelayedTask(mFloatWindowBackUserTimeoutRunnable, (timeOut - currentServer) * 1000);
                                        } else {
                                            mModel.requestSilenceDownloadImage(icon);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // The novice pack opens the gift-package page with type 1, and the give pack
                    // below uses 0. Both report the click with the Pack source enum.
                    case PackNovice: {
                        if (packageInfo != null) {
                            long currentServer = TimeFormat.getServerTimeByLocal();
                            NoviceInfo noviceInfo = packageInfo.getNoviceInfo();
                            if (noviceInfo != null) {
                                long timeOut = noviceInfo.getTimeout();
                                if (timeOut > currentServer) {
                                    final String icon = noviceInfo.getIconRoom();
                                    if (!TextUtils.isEmpty(icon)) {
                                        final String packId = String.valueOf(noviceInfo.getPackId());
                                        File file = ImageLoader.ins().getDiskCache().get(icon);
                                        if (file != null && file.exists()) {
                                            windowEntities.add(new RoomFloatWindowEntity(icon,
                                                    new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                        @Override
                                                        public void onFloatWindowItemClicked(int left, int top, int right, int bottom) {
                                                            // Package info is read again at click time, so the
                                                            // page gets current data rather than the snapshot
                                                            // taken when the entry was built.
                                                            PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
                                                            if (packageInfo != null) {
                                                                HashMap<String, String> dynamicBranchMaps = new HashMap<>();
                                                                new BranchAnalysis().eventCustom(mView.onProvideViewInstance(), "click_pack_novice", "", dynamicBranchMaps);
                                                                mView.onReceivedOpenGiftPackageInstructions(packageInfo, 1, left, top, right, bottom, mModel.provideRoomCurrentId(), new BaseGiftDialogFragment.IGiftBuyStateListener() {
                                                                    @Override
                                                                    public void onBuySucceed() {
                                                                        // A successful purchase rebuilds the float windows,
                                                                        // which can remove this entry.
                                                                        checkNeedShowFloatingWindow();
                                                                    }
                                                                });
                                                                mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), packId, RoomConfig.RoomFloatWindowSourceEnum.Pack);
                                                            }
                                                        }
                                                    }));
                                            if (mFloatWindowGiftNovicePackageTimeoutRunnable == null) {
                                                mFloatWindowGiftNovicePackageTimeoutRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        checkNeedShowFloatingWindow();
                                                    }
                                                };
                                            } else {
                                                mModel.requestCancelDelayedTask(mFloatWindowGiftNovicePackageTimeoutRunnable);
                                            }
                                            mModel.requestRunDelayedTask(mFloatWindowGiftNovicePackageTimeoutRunnable, (timeOut - currentServer) * 1000);
                                        } else {
                                            mModel.requestSilenceDownloadImage(icon);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // Same flow as the novice pack, but using the give info, type 0 and its own
                    // timeout runnable.
                    case Pack: {
                        if (packageInfo != null) {
                            long currentServer = TimeFormat.getServerTimeByLocal();
                            GiveInfo giveInfo = packageInfo.getGiveInfo();
                            if (giveInfo != null) {
                                long timeOut = giveInfo.getTimeout();
                                if (timeOut > currentServer) {
                                    final String icon = giveInfo.getIconRoom();
                                    if (!TextUtils.isEmpty(icon)) {
                                        final String packId = String.valueOf(giveInfo.getPackId());
                                        File file = ImageLoader.ins().getDiskCache().get(icon);
                                        if (file != null && file.exists()) {
                                            windowEntities.add(new RoomFloatWindowEntity(icon,
                                                    new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                        @Override
                                                        public void onFloatWindowItemClicked(int left, int top, int right, int bottom) {
                                                            PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
                                                            if (packageInfo != null) {
                                                                HashMap<String, String> dynamicBranchMaps = new HashMap<>();
                                                                new BranchAnalysis().eventCustom(mView.onProvideViewInstance(), "click_pack_give", "", dynamicBranchMaps);
                                                                mView.onReceivedOpenGiftPackageInstructions(packageInfo, 0, left, top, right, bottom, mModel.provideRoomCurrentId(), new BaseGiftDialogFragment.IGiftBuyStateListener() {
                                                                    @Override
                                                                    public void onBuySucceed() {
                                                                        checkNeedShowFloatingWindow();
                                                                    }
                                                                });
                                                                mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), packId, RoomConfig.RoomFloatWindowSourceEnum.Pack);
                                                            }
                                                        }
                                                    }));
                                            if (mFloatWindowGiftGivePackageTimeoutRunnable == null) {
                                                mFloatWindowGiftGivePackageTimeoutRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        checkNeedShowFloatingWindow();
                                                    }
                                                };
                                            } else {
                                                mModel.requestCancelDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable);
                                            }
                                            mModel.requestRunDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable, (timeOut - currentServer) * 1000);
                                        } else {
                                            mModel.requestSilenceDownloadImage(icon);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // The dress-shop entry checks the timeout and the disk cache, but does not
                    // check the icon for emptiness before the cache lookup.
                    case DressShop: {
                        if (packageInfo != null) {
                            DressInfo dressInfo = packageInfo.getDressInfo();
                            if (dressInfo != null) {
                                long currentTime = TimeFormat.getServerTimeByLocal();
                                long timeout = dressInfo.getTimeout();
                                if (currentTime < timeout) {
                                    final String icon = dressInfo.getIconRoom();
                                    File file = ImageLoader.ins().getDiskCache().get(icon);
                                    if (file != null && file.exists()) {
                                        windowEntities.add(new RoomFloatWindowEntity(icon,
                                                new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                    @Override
                                                    public void onFloatWindowItemClicked(int left, int top, int right, int bottom) {
                                                        PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
                                                        if (packageInfo != null) {
                                                            mView.onReceivedOpenFashionInstructions(packageInfo, left, top, right, bottom, mModel.provideRoomCurrentId());
                                                            // The click report includes the pack and classify
                                                            // ids from the DressInfo captured when the entry was
                                                            // built.
                                                            mModel.silenceNotifyServerFloatWindowClickedForDressShop(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), dressInfo.getPackId(), dressInfo.getClassifyId(), RoomConfig.RoomFloatWindowSourceEnum.DressShop);
                                                        }
                                                    }
                                                }));
                                        if (mFloatWindowFashionsShopTimeoutRunnable == null) {
                                            mFloatWindowFashionsShopTimeoutRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    checkNeedShowFloatingWindow();
                                                }
                                            };
                                        } else {
                                            mModel.requestCancelDelayedTask(mFloatWindowFashionsShopTimeoutRunnable);
                                        }
                                        mModel.requestRunDelayedTask(mFloatWindowFashionsShopTimeoutRunnable, (timeout - currentTime) * 1000);
                                    } else {
                                        mModel.requestSilenceDownloadImage(icon);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // Suspension entries have no timeout runnable; every cached image in the list
                    // adds its own entry.
                    case Suspension: {
                        List<SuspensionInfo> suspensionInfos = BaseUserConfig.ins().getRoomSuspensionList();
                        if (!CollectionUtils.isEmpty(suspensionInfos)) {
                            for (final SuspensionInfo suspensionInfo : suspensionInfos) {
                                if (suspensionInfo == null) {
                                    continue;
                                }
                                final String image = suspensionInfo.getImage();
                                if (!TextUtils.isEmpty(image)) {
                                    File file = ImageLoader.ins().getDiskCache().get(image);
                                    if (file != null && file.exists()) {
                                        windowEntities.add(new RoomFloatWindowEntity(image, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                            @Override
                                            public void onFloatWindowItemClicked(int left, int top, int right, int bottom) {
                                                // suspensionInfo was already checked for null in the
                                                // loop, so the else branch only rebuilds the
                                                // windows.
                                                if (suspensionInfo != null) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("url", suspensionInfo.getUrl());
                                                    bundle.putString("title", suspensionInfo.getName());
                                                    mView.onReceivedOpenActivityInstructions(WebViewActivityCompat.class, bundle, false);
                                                    mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), String.valueOf(suspensionInfo.getId()), RoomConfig.RoomFloatWindowSourceEnum.Suspension);
                                                } else {
                                                    checkNeedShowFloatingWindow();
                                                }
                                            }
                                        }));

                                    } else {
                                        mModel.requestSilenceDownloadImage(image);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // The gold-shop entry is added whenever needShowRoom is true and the icon is
                    // not empty, with no disk-cache check.
                    case GoldShop: {
                        if (packageInfo != null) {
                            GoldShop goldShop = packageInfo.getGoldShop();
                            if (goldShop != null && goldShop.needShowRoom()) {
                                String roomIcon = goldShop.getRoomIcon();
                                if (!TextUtils.isEmpty(roomIcon)) {
                                    windowEntities.add(new RoomFloatWindowEntity(roomIcon,
                                            new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                @Override
                                                public void onFloatWindowItemClicked(int left, int top, int right, int bottom) {
                                                    Bundle bundle = new Bundle();
                                                    // The shop page receives "room" as its gold source
                                                    // type.
                                                    bundle.putString("gold_source_type", "room");
                                                    mView.onReceivedOpenActivityInstructions(GoldCoinShopActivityV2.class, bundle, false);
                                                    mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), null,
                                                            RoomConfig.RoomFloatWindowSourceEnum.GoldShop);
                                                }
                                            }));
                                }
                            }
                        }
                    }
                    break;
                }
            }
            // The list is copied into an exact-size array for the view.
            int count = windowEntities.size();
            if (count > 0) {
                RoomFloatWindowEntity[] entities = new RoomFloatWindowEntity[count];
                for (int i = 0; i < count; i++) {
                    entities[i] = windowEntities.get(i);
                }
                mView.onReceivedShowFloatWindow(entities);
            } else {
                mView.onReceivedDismissFloatWindow(true);
            }
        }

        @Override
        public void onFloatWindowCacheFail() {
            mView.onReceivedDismissFloatWindow(true);	//缓存失败跟其他无法显示错误一样要消失
        }
    });

    /**
     * The timeout runnables are volatile fields, created inside the float-window callback.
     * closeFloatWindow cancels whichever of them exist.
     */
    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;

    private volatile Runnable mFloatWindowBackUserTimeoutRunnable;

    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;
    /**
     * Wall-clock time of the last level-1 critical-hit message. Another hit within 1000 ms goes
     * only into the chat list, without a barrage.
     */
    private long preShowGiftRewardCriticalHitBarrageTimeMillis;

    // 吟唱歌曲状态下的播放url
    private String mCurrentPlayUrl;


    /**
     * Chat callbacks forwarded to the view. Subscribed in switchFragmentPage, by the delayed
     * barrage subscription and by mode changes; unsubscribed on each mode switch and on release.
     */
    private final AbsRoomContract.IRoomModel.ChatMessagesSubscriber mChatMessageSubscriber = new AbsRoomContract.IRoomModel.ChatMessagesSubscriber() {
        @Override
        public void onReceivedHistoryMemberChatMessages(List<AbsRoomChatMessage> chatMessages) {
            mView.onReceivedCacheChatMessages(chatMessages);
        }

        @Override
        public void onReceivedNewMemberChatMessage(AbsRoomChatMessage chatMessage) {
            mView.onReceivedNewChatMessage(chatMessage);
        }

        // When show is false, nothing happens here, including the recycling below. When show is
        // true, a danmaku is built only if the factory, the controller and non-empty member text
        // are all present. The factory's callback then sends it.
        @Override
        public void onReceivedBarrageMessage(AbsRoomChatMessage chatMessage, boolean show) {
            if (show) {
                RoomBarrageFactory barrageFactory = mBarrageFactory;
                IBarrageControl barrageController = mBarrageController;
                if (barrageFactory != null && barrageController != null) {
                    BaseDanmaku danmaku = barrageController.provideBaseDanmaku();
                    if (danmaku != null && chatMessage instanceof MemberChatMessage) {
                        CharSequence message = ((MemberChatMessage) chatMessage).getMessage();
                        if (message != null && message.length() > 0) {
                            String content = message.toString();
                            if (chatMessage.isSystem()) {
                                barrageFactory.buildSystemBaseDanmaku(danmaku, content);
                            } else {
                                barrageFactory.buildUserBaseDanmaku(danmaku, chatMessage.getSender(), content);
                            }
                        }
                    }

                }
                //在此结束chatMessage的使用
                chatMessage.setAnotherDisplayFlavourUnused(true);
                if (chatMessage.isChatListUnused()) {
                    //如果chatListUnused也为true，说明此message不会显示在聊天界面，因此直接回收进对象池
                    MessageFactory.instance().recover(chatMessage);
                }
            }
        }

        @Override
        public void onReceivedChatFirstAtMeIndexChanged(int position) {
            mView.onReceivedChatFirstAtMeIndexChanged(position);
        }
    };

    private final AbsRoomContract.IRoomModel.ChatResponseSubscriber mChatResponseSubscriber = new AbsRoomContract.IRoomModel.ChatResponseSubscriber() {
        @Override
        public void onReceivedSendMessageResponse(AbsRoomChatMessage chatMessage) {
            mView.onReceivedMessageResponse(chatMessage);
        }
    };

    /**
     * Gift events for the current singer. Subscribed in mode 5 and unsubscribed on mode switch and
     * on release.
     */
    private final AbsRoomContract.IRoomModel.RoomGiftsSubscriber<GoldenMelodyGrabUserEntity> mRoomGiftsSubscriber = new AbsRoomContract.IRoomModel.RoomGiftsSubscriber<GoldenMelodyGrabUserEntity>() {

        @Override
        public void onReceivedGiftsList(List<ImagePresentEntity> entities) {
            // Preselects the last gift the user sent, falling back to the first gift. Example: a
            // saved id of 12 that is absent from a list of 5 selects element 0. With no saved id
            // (0), element 0 is chosen directly. An empty list yields null.
            int giftId = BaseUserConfig.ins().getPreSentGiftId();
            ImagePresentEntity preSentEntity = null;
            if (giftId > 0) {
                for (ImagePresentEntity entity : entities) {
                    if (entity.getGiftId() == giftId) {
                        preSentEntity = entity;
                        break;
                    }
                }

                if (preSentEntity == null && entities.size() > 0) {
                    preSentEntity = entities.get(0);
                }

                mView.onReceivedGiftsUpdated(entities, preSentEntity);
            } else {
                if (preSentEntity == null && entities.size() > 0) {
                    preSentEntity = entities.get(0);
                }
                mView.onReceivedGiftsUpdated(entities, preSentEntity);
            }
        }

        @Override
        public void onReceivedAutoSendGiftSpeedStatusChanged(boolean autoSendGiftStatus, boolean autoSendGiftSpeedByFast) {
            mView.onReceivedAutoSendGiftSpeedStatusChanged(autoSendGiftStatus, autoSendGiftSpeedByFast);
        }

        @Override
        public void onReceivedAutoSendGiftInserted(ImagePresentEntity giftEntity, int position, int giftTotalNum) {
            mView.onReceivedAutoSendGiftInserted(position, giftEntity, giftTotalNum);
        }

        // Updates from the waiting queue trigger a paid resend through processGiftAutoSend. Other
        // updates only refresh the view's count.
        @Override
        public void onReceivedAutoSendGiftUpdated(ImagePresentEntity giftEntity, int giftTotalNum, int position, boolean fromWaitingQueue) {
            if (!fromWaitingQueue) {
                mView.onReceivedAutoSendGiftUpdated(giftTotalNum, position);
            } else {
                processGiftAutoSend(giftEntity.getGiftId());
            }
        }

        @Override
        public void onReceivedAutoSendGiftCompleted(ImagePresentEntity giftEntity, int position) {
            // Completing an auto-send resets the model's auto-send interval before the view
            // removes the track.
            autoSendGiftIntervalReset();
            mView.onReceivedAutoSendGiftCompleted(position);
        }

        @Override
        public void onReceivedAutoSendGiftRemoved(int position) {
            mView.onReceivedAutoSendGiftRemoved(position);
        }

        @Override
        public void onReceivedAutoSendGiftCleared() {
            mView.onReceivedAutoSendGiftCleared();
        }

        @Override
        public void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean activate, int position, long millisUntilFinished) {
            mView.onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(activate, position, millisUntilFinished);
        }

        @Override
        public void onReceivedMultiSendGiftCheck(JSONArray sendArr, GoldenMelodyGrabUserEntity targetUser, boolean resend) {
            // A batch send goes ahead only if its target is still the current singer. A batch for
            // a singer who has already changed is dropped.
            GoldenMelodyGrabUserEntity currentSinger = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
            if (currentSinger != null && currentSinger.equals(targetUser)) {
                mModel.requestMultiSendGift(mView.onProvideViewInstance(), targetUser, sendArr, targetUser);
            }
        }

        @Override
        public void onReceivedInsertGiftMessage(int guardId, BaseUserEntity sendUser, SketchyPresentEntity giftInfo, int comboGiftNum, int createTime, int repeat, int delayedRemainTime) {
            if (sendUser != null && giftInfo != null) {
                mView.onReceivedInsertGiftAnimTrack(guardId, sendUser, giftInfo.getIconHoverUrl(), comboGiftNum, createTime, delayedRemainTime);
            }
        }

        @Override
        public void onReceivedReplaceGiftMessage(int guardId, BaseUserEntity sendUser, SketchyPresentEntity giftInfo, int comboGiftNum, int createTime, int repeat, int delayedRemainTime) {
            if (sendUser != null && giftInfo != null) {
                mView.onReceivedReplaceGiftAnimTrack(guardId, sendUser, giftInfo.getIconHoverUrl(), comboGiftNum, createTime, delayedRemainTime);
            }
        }

        @Override
        public void onReceivedUpdateGiftMessage(int guardId, int comboGiftNum, int createTime, int repeat, int delayedRemainTime) {
            mView.onReceivedUpdateGiftAnimTrack(guardId, comboGiftNum, createTime, delayedRemainTime);
        }

        @Override
        public void onReceivedDeleteGiftMessage(int guardId) {
            mView.onReceivedDeleteGiftAnimTrack(guardId);
        }

        @Override
        public void onRequestMultiSendGiftSucceed(long totalSinger, long totalForMonth, GoldenMelodyGrabUserEntity sendTargetEntity, ArrayList<SketchyPresentMultiMessageEntity> singleMessageEntities) {
            // A non-zero total is added to the local balance, and the view is refreshed.
            if (totalSinger != 0) {
                BaseUserConfig.ins().insKdNumOnBurst(totalSinger);
                onReceivedKBeansNumberChanged();
            }
        }

        @Override
        public void onRequestMultiSendGiftFailed(GoldenMelodyGrabUserEntity sendTargetEntity, int code, String message) {
            // Any failure code above 100001 also stops auto-sending to the current singer. The
            // specific branches below then choose the message: 130002 opens the recharge prompt,
            // 150001 and 150007 offer a gift-list reload, 150008 shows a fixed toast, and any
            // other code toasts the server text.
            if (code > 100001) {
                GoldenMelodyGrabUserEntity currentSinger = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
                mModel.requestStopAnyGiftAutoSend(currentSinger);
            }
            if (code == 130002) {
                showKBeanNoyEnoughAndSyncKBeanNum();
            } else if (code == 150001 || code == 150007) {
                mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_gift_invalid, R.string.confirm, new HintAction() {
                    @Override
                    public void onAction() {
                        mModel.requestGifts(mView.onProvideViewInstance(), false, mModel.provideCurrentRoomType());
                    }
                });
            } else {
                if (code == 150008) {
                    mView.onReceivedToastNotify(R.string.gift_taskid_error_msg);
                } else {
                    mView.onReceivedToastNotify(message);
                }
            }
        }

        @Override
        public void onReceivedMultiSendGiftReward(GoldenMelodyGrabUserEntity sendTargetEntity, long levelNum, int triblingLevel, int triblingMultiple, int multiple, long triblingReward, int giftCount, boolean firstAction) {
            MultiLanguageString message = null;
            // Level 1 stays local: a system message in the chat list, plus a barrage line unless
            // another level-1 hit came within 1000 ms. Levels 2 and 3 build a multi-language text
            // that is broadcast to the room.
            if (triblingLevel == 1) {
                String content = null;
                if (triblingReward <= 0) {
                    content = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level1, triblingMultiple, multiple);
                } else {
                    content = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level1_with_integral, triblingMultiple, multiple, triblingReward);
                }
                long nowTimerMillis = System.currentTimeMillis();
                // Example: hits at t and t+400 ms. The second hit is low-level, so it is added to
                // the chat list only and not to the barrage.
                boolean lowLevel = (nowTimerMillis - preShowGiftRewardCriticalHitBarrageTimeMillis) < 1000;
                if (content != null) {
                    preShowGiftRewardCriticalHitBarrageTimeMillis = nowTimerMillis;
                    mModel.requestBuildLocalChatPageSystemChatMessage(1, content, levelNum);
                    if (!lowLevel) {
                        //也显示弹幕
                        mModel.requestBuildLocalBarragePageSystemChatMessage(1, content, levelNum);
                    }
                }
            } else if (triblingLevel == 2) {
                //广播。
                if (triblingReward <= 0) {
                    // A gift count of at most 1 uses the single-gift text. Larger counts use the
                    // bomb variant, which takes its arguments in a different order: the nickname
                    // first.
                    if (giftCount <= 1) {
                        message = mUtils.getMultiLanguageString(mView.onProvideViewInstance(), R.string.room_gift_reward_critical_hit_level2, triblingMultiple, BaseUserConfig.ins().getUserNickname(), multiple);
                    } else {
                        message = mUtils.getMultiLanguageString(mView.onProvideViewInstance(), R.string.room_gift_reward_bomb_critical_hit_level2, BaseUserConfig.ins().getUserNickname(), triblingMultiple, multiple);
                    }
                } else {
                    if (giftCount <= 1) {
                        message = mUtils.getMultiLanguageString(mView.onProvideViewInstance(), R.string.room_gift_reward_critical_hit_level2_with_integral, triblingMultiple, BaseUserConfig.ins().getUserNickname(), multiple, triblingReward);
                    } else {
                        message = mUtils.getMultiLanguageString(mView.onProvideViewInstance(), R.string.room_gift_reward_bomb_critical_hit_level2_with_integral, BaseUserConfig.ins().getUserNickname(), triblingMultiple, multiple, triblingReward);
                    }
                }
            } else if (triblingLevel == 3) {
                if (triblingReward <= 0) {
                    if (giftCount <= 1) {
                        message = mUtils.getMultiLanguageString(mView.onProvideViewInstance(), R.string.room_gift_reward_critical_hit_level3, triblingMultiple, BaseUserConfig.ins().getUserNickname(), multiple);
                    } else {
                        message = mUtils.getMultiLanguageString(mView.onProvideViewInstance(), R.string.room_gift_reward_bomb_critical_hit_level3, BaseUserConfig.ins().getUserNickname(), triblingMultiple, multiple);
                    }
                } else {
                    if (giftCount <= 1) {
                        message = mUtils.getMultiLanguageString(mView.onProvideViewInstance(), R.string.room_gift_reward_critical_hit_level3_with_integral, triblingMultiple, BaseUserConfig.ins().getUserNickname(), multiple, triblingReward);
                    } else {
                        message = mUtils.getMultiLanguageString(mView.onProvideViewInstance(), R.string.room_gift_reward_bomb_critical_hit_level3_with_integral, BaseUserConfig.ins().getUserNickname(), triblingMultiple, multiple, triblingReward);
                    }
                }
            }
            // Only levels 2 and 3 assign message, so level 1 never reaches this broadcast.
            if (message != null && message.hasContent()) {
                mModel.requestSendIMGroupRoomCommonMessage(0, "", message);
            }
        }
    };

    /**
     * Created lazily by getAccompanyManager, which also installs the download interceptor.
     * tryRelease releases it.
     */
    private GrabAccompanyManager mAccompanyManager;

    private final EventObserver mKeyboardHeightChangedObserver = new EventObserver() {
        @Override
        public void onNotify(Object sender, int what, Object... args) {
            // 33: soft keyboard height changed event
            if (what == 33 && args != null && args.length == 1) {
                Integer keyBoardStatusHeight = (Integer) args[0];
                mView.onReceivedSoftKeyboardStatusChanged(keyBoardStatusHeight, keyBoardStatusHeight != 0);
            }
        }
    };


    /**
     * Parameters for starting resource downloads in CALLING mode. They are held until tryInitial
     * can show the loading users.
     */
    private static class DelayLoadResourceEntity {
        private final String playId;
        private final ArrayList<GoldenMelodySongEntity> songs;
        private final ArrayList<BaseUserEntity> members;
        private final boolean selfNeedSendProgress;

        private DelayLoadResourceEntity(final String playId, final ArrayList<GoldenMelodySongEntity> songs, final ArrayList<BaseUserEntity> members, final boolean selfNeedSendProgress) {
            this.playId = playId;
            this.songs = songs;
            this.members = members;
            this.selfNeedSendProgress = selfNeedSendProgress;
        }
    }

    /**
     * Everything needed to call onReceivedSwitch2GuideSingStatus later. The field named
     * collectStatus receives the stage status argument.
     */
    private static class DelayGuidSingEntity {
        private final GoldenMelodySongEntity song;
        private final NewLyricInfo lyricInfo;
        private final int currentSongSeq;
        private final int songNum;
        private final long duration;
        private final long grabMicAvailableRemainTimeMillis;
        private final int collectStatus;

        private DelayGuidSingEntity(final GoldenMelodySongEntity song, final NewLyricInfo lyricInfo, final int currentSongSeq,
                                    final int songNum, final long duration, final long grabMicAvailableRemainTimeMillis, final int collectStatus) {
            this.song = song;
            this.lyricInfo = lyricInfo;
            this.currentSongSeq = currentSongSeq;
            this.songNum = songNum;
            this.duration = duration;
            this.grabMicAvailableRemainTimeMillis = grabMicAvailableRemainTimeMillis;
            this.collectStatus = collectStatus;
        }
    }

    /**
     * Texts and remaining time for the game-start countdown. They are formatted when the event
     * arrives, not when it is replayed.
     */
    private static class DelayGameStartedEntity {
        private final String styleText;
        private final String songCountStr;
        private final long remainTimeMillis;

        private DelayGameStartedEntity( final String styleText, final String songCountStr, final long remainTimeMillis) {
            this.styleText = styleText;
            this.songCountStr = songCountStr;
            this.remainTimeMillis = remainTimeMillis;
        }
    }

    private static class DelayNextRoundPreparingEntity {
        private final long remainTimeMillis;
        private final boolean hasPreRoundRank;

        private DelayNextRoundPreparingEntity(final long remainTimeMillis, final boolean hasPreRoundRank) {
            this.remainTimeMillis = remainTimeMillis;
            this.hasPreRoundRank = hasPreRoundRank;
        }
    }

    /**
     * Final-rank data plus the room id it belongs to. Replay is skipped if the user has since
     * moved to another room.
     */
    private static class DelayShowFinalRankEntity {
        private final GoldenMelodyFinalRankEntity rank;
        private final String roomId;
        private final String playId;

        public DelayShowFinalRankEntity(final GoldenMelodyFinalRankEntity rank, final String roomId, final String playId) {
            this.rank = rank;
            this.roomId = roomId;
            this.playId = playId;
        }
    }

    /**
     * Returns true if any bit of the given mask is set, not only when all of them are. Keep that
     * in mind when a combined value is passed.
     */
    private boolean hasFlag(int flag) {
        return (flag & mFlags) != 0;
    }

    /**
     * add and remove accept combined masks. Example: removeFlag(28672) clears all three
     * waiting-download bits at once.
     */
    private void addFlag(int flag) {
        this.mFlags |= flag;
    }

    private void removeFlag(int flag) {
        this.mFlags &= ~flag;
    }

    private boolean hasFlag2(int flag) {
        return (flag & mFlags2) != 0;
    }

    private void addFlag2(int flag) {
        this.mFlags2 |= flag;
    }

    private void removeFlag2(int flag) {
        this.mFlags2 &= ~flag;
    }

    @Override
    protected final void onIViewReceivedIntent(Intent intent, boolean fromSaved, Bundle savedInstanceState) {
        boolean enable = false;

        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            // Marks the app as being in a grab room; onIViewDestroyed sets it back to false.
            appStatusConfig.setInGrabRoom(true);
        }

        if (intent != null && !fromSaved) {
            if (intent.hasExtra("melody_style")) {
                Parcelable parcelable = intent.getParcelableExtra("melody_style");
                if (parcelable instanceof GoldenMelodyStyleEntity) {
                    enable = true;
                    mModel.saveIntoRoomMelodyStyle((GoldenMelodyStyleEntity) parcelable);

                    // Style entry does not call initRoomInfo. The room is created later, through
                    // the start-with-mode requests.
                    switchPageMode(1);
                }
            } else if (intent.hasExtra("room_information")) {
                Parcelable parcelable = intent.getParcelableExtra("room_information");
                if (parcelable instanceof GoldenMelodyRoomEntity) {
                    enable = true;
                    initRoomInfo((GoldenMelodyRoomEntity) parcelable);
                }
            }
        }
        if (!enable) {
            notifyConnectionIntercept();
            return;
        }

        FragmentActivity activity = mView.onProvideViewInstance();
        // The request callback is registered before the audio service subscription, so callbacks
        // triggered by that subscription reach this presenter.
        mModel.setRequestCallback(this);
        mModel.subscribeAudioService(activity, null, null);
    }

    @Override
    protected final void onIViewReceivedNewIntent(Intent intent) {
        // The extras are handled in a fixed order: room_clear_top, then an at-user request, then
        // room_config, then roomId, then melody_style, then room_information. Each of the first
        // three returns early.
        if (intent.hasExtra("room_clear_top")) {
            mView.onReceivedFinishInstructions();
            return;
        }
        // at派发信息
        if (intent.hasExtra("room_at_it")) {
            String nickname = intent.getStringExtra("room_at_it");
            String userIdStr = intent.getStringExtra("room_at_it_user_id");
            if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(userIdStr)) {
                try {
                    // A user id that does not parse as an int is ignored, and no input page opens.
                    openAtItTextInput(Integer.parseInt(userIdStr), nickname);
                } catch (NumberFormatException ex) {

                }
            }
            return;
        }

        if (intent.hasExtra("room_config")) {
            final EnterRoomConfig enterRoomConfig = (EnterRoomConfig) intent.getParcelableExtra("room_config");
            String roomId = enterRoomConfig.getRoomId();
            // A dialog or a jump is needed when the target is not a grab room, or has an empty or
            // different room id. Re-entering the same grab room does nothing.
            boolean showDialog = enterRoomConfig.getRoomType() != RoomConfig.RoomTypeEnum.Grab
                    || TextUtils.isEmpty(roomId) || !TextUtils.equals(roomId, mModel.provideRoomCurrentId());

            if (showDialog) {
                // In mode 1 there is no game to lose, so the jump happens without asking.
                if (mCurrentMode == 1) {
                    jumpRoom(enterRoomConfig);
                } else {
                    String source = enterRoomConfig.getSource();
                    // These invite and want sources jump without confirmation; any other source
                    // asks first.
                    boolean quietly = "inviteJoin".equals(source)
                            || "inviteCreate".equals(source)
                            || "chatroomWant".equals(source)
                            || "roomWant".equals(source);
                    if (quietly) {
                        jumpRoom(enterRoomConfig);
                    } else {
                        // Novice-teaching targets use their own confirmation text.
                        int resId = RoomConfig.RoomTypeEnum.NoviceTeaching == enterRoomConfig.getRoomType()
                                ? R.string.guess_song_novice_task_hint_dialog_content
                                : R.string.user_panel_guess_room_enter_another_room;
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                                resId, R.string.exit, R.string.dialog_default_cancel, new HintAction() {
                                    @Override
                                    public void onAction() {
                                        jumpRoom(enterRoomConfig);
                                    }
                                }, null);
                    }
                }
            }
            return;
        }
        if (intent.hasExtra("roomId")) {
            final String roomId = intent.getStringExtra("roomId");
            final String roomTypeStr = intent.getStringExtra("roomType");
            final String inviteUserId = intent.getStringExtra("invite_user_id");
            final String from = intent.getStringExtra("from");
            final String shareCode = intent.getStringExtra("share_code");
            String currentRoomId = mModel.provideRoomCurrentId();
            final String inviteId = intent.getStringExtra("chat_room_invite_id");
            final String source = intent.getStringExtra("enter_source");
            // Both room id and type must be present. The dialog or jump is skipped only when the
            // target is this same grab room.
            boolean showDialog = !TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomTypeStr)
                    && (!TextUtils.equals(RoomConfig.RoomTypeEnum.Grab.type, roomTypeStr)
                    || !TextUtils.equals(roomId, currentRoomId));
            if (showDialog) {
                final RoomConfig.RoomTypeEnum type = RoomConfig.RoomTypeEnum.look(roomTypeStr);

                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        jumpRoom(new EnterRoomConfig.Builder(roomId, type)
                                .shareCode(shareCode).inviteUserId(inviteUserId).from(from)
                                .inviteId(inviteId).source(source).build());
                    }
                };
                // Example: in mode 1 the jump runs immediately. In mode 5 with source "roomWant"
                // it also runs immediately; with another source it waits for the exit
                // confirmation.
                if (mCurrentMode == 1) {
                    runnable.run();
                } else {
                    boolean quietly = "inviteJoin".equals(source)
                            || "inviteCreate".equals(source)
                            || "chatroomWant".equals(source)
                            || "roomWant".equals(source);
                    if (quietly) {
                        runnable.run();
                    } else
                    {
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                                R.string.user_panel_guess_room_enter_another_room, R.string.exit, R.string.dialog_default_cancel,
                                new HintAction() {
                                    @Override
                                    public void onAction() {
                                        runnable.run();
                                    }
                                },
                                null);
                    }
                }
            }
        } else if (intent.hasExtra("melody_style")) {
            // A new style restarts mode 1 and re-subscribes the audio service, as in
            // onIViewReceivedIntent.
            Parcelable parcelable = intent.getParcelableExtra("melody_style");
            if (parcelable instanceof GoldenMelodyStyleEntity) {
                mModel.saveIntoRoomMelodyStyle((GoldenMelodyStyleEntity) parcelable);
                switchPageMode(1);
                FragmentActivity activity = mView.onProvideViewInstance();
                mModel.setRequestCallback(this);
                mModel.subscribeAudioService(activity, null, null);
            } else {
                notifyConnectionIntercept();
            }
        } else if (intent.hasExtra("room_information")) {
            Parcelable parcelable = intent.getParcelableExtra("room_information");
            if (parcelable instanceof GoldenMelodyRoomEntity) {
                initRoomInfo((GoldenMelodyRoomEntity) parcelable);
            } else {
                notifyConnectionIntercept();
            }
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Logs the grab-room entry once per view creation.
        Party3020Logger party3020Logger = new Party3020Logger();
        FragmentActivity activity = mView.onProvideViewInstance();
        party3020Logger.intoGrabRoom(activity);
    }

    @Override
    public void onRequestRoomFloatWindowSucceed() {
        checkNeedShowFloatingWindow();
    }

    @Override
    protected void onIViewRestarted() {
        super.onIViewRestarted();

        // A result parked in the background is shown only when returning to the same room in mode
        // 5, and only once.
        if (mDelayShowFinalRank != null
                && TextUtils.equals(mDelayShowFinalRank.roomId, mModel.provideRoomCurrentId())
                && mCurrentMode == 5) {
            onReceivedGoldenMelodyGrabCampaignFinalRank(mDelayShowFinalRank.rank,
                    mDelayShowFinalRank.playId, null);
            mDelayShowFinalRank = null;
        }
        // Returning to the page rebuilds the float windows, because offers may have expired
        // meanwhile.
        checkNeedShowFloatingWindow();
    }

    /**
     * Runs the float-window cache unless the user closed the windows. In that case the view is
     * told to dismiss them with false, instead of the true used by the build callback.
     */
    private void checkNeedShowFloatingWindow() {
        if (!HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoomGoldenMelody()) {
            if (null != roomFloatWindowManager) {
                roomFloatWindowManager.init();
            }
        } else {
            mView.onReceivedDismissFloatWindow(false);
        }
    }

    public void closeFloatWindow() {
        // Stored as a persistent setting through HelperUtils, so later rebuilds stay dismissed.
        // Every pending expiry refresh is then cancelled and the close is reported.
        HelperUtils.getHelperAppInstance().setShouldNotShowFloatWindowInRoomGoldenMelody(true);
        mView.onReceivedDismissFloatWindow();

        if (this.mFloatWindowBackUserTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowBackUserTimeoutRunnable);
        }
        if (this.mFloatWindowGiftNovicePackageTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowGiftNovicePackageTimeoutRunnable);
        }
        if (this.mFloatWindowGiftGivePackageTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable);
        }
        if (this.mFloatWindowFashionsShopTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowFashionsShopTimeoutRunnable);
        }

        mModel.silenceNotifyServerFloatWindowCloseClicked(mView.onProvideViewInstance());
    }

    @Override
    public void onCloseFloatWindow() {
        closeFloatWindow();
    }

    @Override
    protected final void onIViewResumed() {
        // FLAG_VIEW_FORCE_GROUND tracks whether the view is in the resumed state.
        addFlag(FLAG_VIEW_FORCE_GROUND);
    }

    @Override
    protected final void onIViewPaused() {
        removeFlag(FLAG_VIEW_FORCE_GROUND);
    }

    @Override
    protected final void onIViewDestroyed() {
        super.onIViewDestroyed();
        // View teardown comes before tryRelease, so model callbacks fired during release find no
        // views left. Chat bubble caches for the grab-room scenario are cleared last.
        mView.onReceivedRemoveAllViewsInstructions();
        tryRelease(true);
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            appStatusConfig.setInGrabRoom(false);
        }

        ChatBubbleLoadManager.getLoadManager()
                .clearCacheByUsageScenario("grabRoom");
    }

    @Override
    protected final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Input page result: the returned text is stored with its at-user spans and mirrored to
        // the view. The result code then decides whether it is sent as text, used as a sticker, or
        // leads to the VIP shop.
        if (requestCode == 1) {
            if (data != null) {
                CharSequence text = data.getCharSequenceExtra("input_text");
                // Input that is not already a SpannableStringBuilder is wrapped in a new one so
                // that spans can be attached.
                SpannableStringBuilder spannableStringBuilder = (text instanceof SpannableStringBuilder)
                        ? (SpannableStringBuilder) text : new SpannableStringBuilder(text);

                ArrayList<AtUserEntity> inRoomAtUserList = data.getParcelableArrayListExtra("at_info");
                if (inRoomAtUserList != null && inRoomAtUserList.size() > 0) {
                    int color = mModel.provideCurrentOtherAtHighLightColor();
                    for (int index = 0; index < inRoomAtUserList.size(); index++) {
                        AtUserEntity userEntity = inRoomAtUserList.get(index);
                        if (userEntity != null) {
                            // Indices from the input page can fall outside the text. A failing
                            // span is reported with the text and the indices, and the remaining
                            // users are still processed.
                            try {
                                spannableStringBuilder.setSpan(
                                        new AtUserSpan(color),
                                        userEntity.getStartIndex(),
                                        userEntity.getEndIndex(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception ex) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("text", spannableStringBuilder.toString());
                                map.put("startIndex", userEntity.getStartIndex());
                                map.put("endIndex", userEntity.getEndIndex());
                                LogApi.ins().report(ex, "Grab", map);
                            }
                        }
                    }
                }
                ((GoldenMelodyGrabRoomContract.IModel) mModel).saveChatText(spannableStringBuilder, inRoomAtUserList);
                mView.onReceivedChatTextChanged(spannableStringBuilder);
            }
            // The text is saved first, so sendChatMessage reads the updated text from the model.
            if (resultCode == IntentCode.ROOM_INPUT_TEXT) {
                sendChatMessage();
            } else if (resultCode == IntentCode.ROOM_INPUT_STICKER && data != null) {
                Parcelable parcelable = data.getParcelableExtra("entity");
                if (parcelable instanceof TextureInfo) {
                    TextureInfo sticker = (TextureInfo) parcelable;
                    boolean vipOnly = data.getBooleanExtra("is", false);
                    int bid = data.getIntExtra("id", 0);
                    // A VIP-only sticker from a user without VIP opens the VIP shop with origin 7
                    // instead of sending.
                    if (vipOnly && !BaseUserConfig.ins().isVipAvailable()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Origin", 7);
                        mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
                        return;
                    }
                    // Example: with a configured interval of 3000 ms, a sticker 1200 ms after the
                    // previous one only shows the too-frequent toast.
                    long interval = System.currentTimeMillis() - mModel.provideLastStickerSendTime();
                    if (interval >= HelperUtils.getHelperAppInstance().getGrabRoomStickerSendInterval()) {
                        mModel.requestSendStickerMessage(bid, sticker);
                    } else {
                        mView.onReceivedToastNotify(R.string.room_sticker_too_frequently_hint);
                    }
                }
            } else if (resultCode == IntentCode.ROOM_INPUT_VIP) {
                Bundle bundle = new Bundle();
                bundle.putInt("Origin", 7);
                mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK && data.hasExtra("userId")
                    && data.hasExtra("relation_ship_enum_ordinal")) {
                // The ordinal indexes RelationShipEnum.values(). Only Followed and
                // FollowedAndBeFollowed count as following.
                int userId = data.getIntExtra("userId", -1);
                int ordinal = data.getIntExtra("relation_ship_enum_ordinal", -1);
                RelationShipEnum relationShipEnum = RelationShipEnum.values()[ordinal];
                boolean isFollow = relationShipEnum == RelationShipEnum.Followed ||
                        relationShipEnum == RelationShipEnum.FollowedAndBeFollowed;
                mView.onReceivedFollowStatusChanged(userId, isFollow);
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                GoldenMelodyHomeStyleEntity style = (GoldenMelodyHomeStyleEntity) data.getParcelableExtra("data");
                // The chosen style is saved locally, sent to the server, and shown from the
                // model's current style.
                if (style != null) {
                    BaseUserConfig.ins().saveGoldenMelodyStyle(style.getStyleId());
                    mModel.requestChangeGoldenMelodyRoomStyle(mView.onProvideViewInstance(), style.getStyleId());
                    mView.onReceivedMelodyStyleChanged(mModel.provideRoomCurrentMelodyStyle());
                }
            }
        }
    }

    @Override
    public void onConnectIMGroupSucceed(String imGroupId) {
        // FLAG_JOIN_GROUP_SUCCEED marks the IM group as joined; tryInitial runs from several callbacks, each adding
        // its own ready flag.
        addFlag(FLAG_JOIN_GROUP_SUCCEED);
        // After a successful join, the model's limiter is removed and tryInitial gets a chance to
        // run. A campaign status sync is then requested.
        mModel.limiterRemoval();
        tryInitial();
        mModel.requestSyncGoldenMelodyGrabCampaignStatus(mView.onProvideViewInstance());
    }

    @Override
    public void onConnectIMGroupIntercepted() {
        notifyConnectionIntercept();
    }

    @Override
    public void onConnectIMGroupFailed() {
        notifyConnectionIntercept();
    }

    @Override
    public void onReceivedKickFromRoom(RoomKickedMessage.KickedReasonEnum reason, BaseUserEntity beKicker, BaseUserEntity kicker, long reportedEndTime, long reportedTime) {
        // Only kicks aimed at the logged-in user matter; kicks for other users are ignored.
        if (null == reason || null == beKicker) {
            return;
        }
        Resources resources = mView.onProvideViewInstance().getResources();
        if (!BaseUserConfig.ins().isLogin(beKicker.getUserId())) {
            return;
        }
        if (reason == RoomKickedMessage.KickedReasonEnum.REPORT) {
            addFlag(FLAG_IS_KICKED);
            // A report kick shows an uncancellable dialog with the remaining ban time, and does
            // not release at this point. Confirming reopens the view's class with room_clear_top;
            // onIViewReceivedNewIntent answers that extra by finishing.
            DialogHint.make(DialogConfig.Type.UnCancelable, findCurrentTopActivity(),
                    resources.getString(R.string.golden_melody_room_target_report_kick_hint,
                            TimeFormat.formatRemainTime(resources, (int) (reportedEndTime - TimeFormat.getServerTimeByLocal()))), R.string.confirm,
                    new HintAction() {
                        @Override
                        public void onAction() {
                            Bundle bundle = new Bundle();
                            bundle.putString("room_clear_top", "1");
                            mView.onReceivedOpenActivityInstructions(mView.getClass(), bundle, false);
                        }
                    }).priority(400).show();
        } else {
            // While FLAG2_IS_REQUESTING_OTHER_ROOM_INFO is set, a RELOGIN kick does not close the room; it only records
            // FLAG2_IS_KICKED_BY_RELOGIN and returns.
            if (hasFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO)
                    && reason == RoomKickedMessage.KickedReasonEnum.RELOGIN) {
                addFlag2(FLAG2_IS_KICKED_BY_RELOGIN);
                return;
            }

            addFlag(FLAG_IS_KICKED);
            notifyConnectionIntercept();
        }
    }

    @Override
    public void onIViewMainHolderCreated() {
        // FLAG_VIEW_CREATED marks the main holder as created.
        addFlag(FLAG_VIEW_CREATED);
        tryInitial();
        mView.onReceivedSelfAvatarChanged(BaseUserConfig.ins().getUserPortrait());
    }

    @Override
    public void onBarragePrepared(int rows, IBarrageControl controller) {
        // FLAG_BARRAGE_PREPARED marks the barrage as prepared.
        addFlag(FLAG_BARRAGE_PREPARED);

        // The interval shrinks by 150 ms for each row above 3 and is clamped at 0. Example: 5 rows
        // give 1000 - 300 = 700 ms; 10 rows give -50, clamped to 0.
        long interval = rows <= 3 ? 1000 : (1000 - 150L * (rows - 3));
        if (interval < 0) {
            interval = 0;
        }
        mModel.requestChangeBarrageInterval(interval);
        mBarrageController = controller;
        // A new factory is created for every prepared barrage and built with the same interval.
        // Its callback reads mBarrageController when the barrage is sent, so a replaced controller
        // is picked up.
        mBarrageFactory = provideBarrageFactory(interval);
        mBarrageFactory.setCallback(new RoomBarrageFactory.BarrageFactoryCallback() {
            @Override
            public void onBuildBarrageSucceed(BaseDanmaku barrage) {
                IBarrageControl control = mBarrageController;
                if (null != control) {
                    control.sendBarrage(barrage);
                }
            }
        });
        // FLAG_DELAY_SUBSCRIBE_BARRAGE marks a chat subscription that was put off until the barrage was ready; it is
        // cleared first so the subscription is attempted only once.
        if (hasFlag(FLAG_DELAY_SUBSCRIBE_BARRAGE)) {
            removeFlag(FLAG_DELAY_SUBSCRIBE_BARRAGE);
            // Chat messages are subscribed only in mode 3, or in mode 5 when the page is not
            // scrollable (FLAG_PAGE_SCROLLING clear) and the current singer index is 0.
            if ((mCurrentMode == 5
                    && !hasFlag(FLAG_PAGE_SCROLLING) && mCurrentIndex == 0)
                    || mCurrentMode == 3) {
                mModel.subscribeChatMessages(mChatMessageSubscriber, true);
            }
        }
    }

    @Override
    public void onIViewPageScrollStateChanged(boolean allow) {
        if (allow) {
            // FLAG_PAGE_SCROLLING records that page scrolling is allowed, and it blocks the delayed chat
            // subscription in mode 5.
            addFlag(FLAG_PAGE_SCROLLING);
        } else {
            removeFlag(FLAG_PAGE_SCROLLING);
        }
    }

    @Override
    public void handleBackPressed(boolean isKeyEvent) {
        // The back behaviour depends on the mode: mode 5 always asks, with a text that depends on
        // whether the role is a member; mode 3 asks only the owner; modes 2 and 6 ask; mode 4
        // ignores back; any other mode leaves at once.
        if (mCurrentMode == 5) {
            RoomConfig.RoleEnum roleEnum = mModel.provideCurrentGoldenMelodyRoomRole();
            int contentId = roleEnum != RoomConfig.RoleEnum.VISITOR && roleEnum != RoomConfig.RoleEnum.UNKNOWN ?
                    R.string.golden_melody_room_quit_hint : R.string.golden_melody_room_quit_hint_match_user;
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, contentId, R.string.exit, R.string.cancel, new HintAction() {
                @Override
                public void onAction() {
                    // The statistics are read before tryRelease, because release resets the model
                    // that provides them.
                    ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
                    tryRelease(true);
                    mView.onReceivedFinishInstructions();
                    examineByQuit(showScoreGuideRequirementStatisticsEntity);
                }
            }, null);
        } else if (mCurrentMode == 3) {
            RoomConfig.RoleEnum currentRoomRole = mModel.provideCurrentGoldenMelodyRoomRole();
            if (currentRoomRole == RoomConfig.RoleEnum.OWNER) {
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.golden_melody_team_fight_mode_quit_hint, R.string.exit, R.string.cancel, new HintAction() {
                    @Override
                    public void onAction() {
                        ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
                        tryRelease(true);
                        mView.onReceivedFinishInstructions();
                        examineByQuit(showScoreGuideRequirementStatisticsEntity);
                    }
                }, null);
            } else {
                ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
                tryRelease(true);
                mView.onReceivedFinishInstructions();
                examineByQuit(showScoreGuideRequirementStatisticsEntity);
            }
        } else if (mCurrentMode == 2 || mCurrentMode == 6) {
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.golden_melody_random_match_mode_quit_hint, R.string.exit, R.string.cancel, new HintAction() {
                @Override
                public void onAction() {
                    ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
                    tryRelease(true);
                    mView.onReceivedFinishInstructions();
                    examineByQuit(showScoreGuideRequirementStatisticsEntity);
                }
            }, null);
        } else if (mCurrentMode != 4) {
            // Leaving from an unconfirmed mode calls tryRelease(false) instead of true. The
            // score-guide check runs only when FLAG_HAD_PLAY_GAME is set.
            ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatisticsEntity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
            tryRelease(false);
            mView.onReceivedFinishInstructions();
            if (hasFlag(FLAG_HAD_PLAY_GAME)) {
                examineByQuit(showScoreGuideRequirementStatisticsEntity);
            }
        }
    }

    @Override
    protected OptimizeOpenConfig.ModuleType getCarOptimizeModule() {
        return OptimizeOpenConfig.ModuleType.Grab;
    }

    @Override
    public void onHeadsetStateChanged(boolean change) {
        // The loopback switch is offered only when the headset changed and the device supports
        // loopback. isJoined is true only while the logged-in user is the current singer.
        GoldenMelodyGrabUserEntity singerUserEntity = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
        boolean isJoined = singerUserEntity != null && BaseUserConfig.ins().isLogin(singerUserEntity.getUserId());
        mView.onReceivedHeadsetStatusChanged(isJoined, change && mModel.provideSupportLoopBackOn(), mModel.provideIsLoopBackOn());
    }

    @Override
    public void onReceivedPrivateChatUnreadCountChanged(long count, long anchorCount, long managerCount, long parliamentMemberCount, long tourCount, long unreadCountLevelThree, long unreadCountLevelFour) {
        mView.onReceivedPrivateChatUnreadCountChanged(count, anchorCount, managerCount, parliamentMemberCount, tourCount, unreadCountLevelThree, unreadCountLevelFour);
    }

    /**
     * Nothing happens while FLAG_RELEASED is set. Otherwise the grab request is sent and flag 8388608
     * is always cleared afterwards.
     */
    @Override
    public void grabMic() {
        if (!hasFlag(FLAG_RELEASED)) {
            mModel.requestGrabCurrentMic(mView.onProvideViewInstance());
            // The dice animation plays only while bit 4194304 is set and the user still has grab
            // attempts this round. The request itself is sent regardless.
            if (hasFlag(4194304) && mModel.provideCurrentRoundSelfRemainGrabTimes() > 0) {
                mView.onReceivedShowDiceAnimInstruction();
            }
            removeFlag(8388608);
        }
    }

    @Override
    public void removeGoldenMelodySingMic() {
        // Without a current sing song nothing is sent. Otherwise the mic removal carries the
        // reason "user_action".
        GoldenMelodyNextSongEntity nextSongEntity = mModel.provideCurrentGoldenMelodyGrabCampaignSingSong();
        if (nextSongEntity != null) {
            mModel.requestRemoveGoldenMelodySingMic(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), String.valueOf(nextSongEntity.getSong().getSongId()), "user_action");
        }
    }

    @Override
    public void toggleLoopback() {
        boolean isLoopBackOpen = mModel.provideIsLoopBackOn();
        mModel.requestToggleLoopBack(!isLoopBackOpen, true);
        GoldenMelodyGrabUserEntity singerUserEntity = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
        boolean isJoined = singerUserEntity != null && BaseUserConfig.ins().isLogin(singerUserEntity.getUserId());
        mView.onReceivedHeadsetStatusChanged(isJoined, mModel.provideHeadSetConnected() && mModel.provideSupportLoopBackOn(), mModel.provideIsLoopBackOn());
    }

    @Override
    public void onModeSwitched(int newMode) {
        // -2146958328 is 0x80080408: it clears the complaint-tips-shown, car-decoration,
        // random-match-timeout and barrage-prepared bits before the new page starts.
        removeFlag(-2146958328);
        clearCarDecorationAnimations();
        // All page-specific subscriptions and timers end here, so each case below only starts what
        // its mode needs.
        mModel.unsubscribeChatMessages();
        mModel.unsubscribeChatResponse();
        mModel.unsubscribeRoomAnimations();
        mModel.unsubscribeRoomGifts();
        stopRandomMatchModeTimer();
        stopOwnerLeaveCountDownTask();
        mCurrentMode = newMode;
        switch (mCurrentMode) {
            case 1:
                // Mode 1 marks the view ready but does not call tryInitial, so no room setup runs
                // there.
                addFlag(FLAG_VIEW_CREATED);
                mView.onReceivedMelodyStyleChanged(mModel.provideRoomCurrentMelodyStyle());
                break;
            case 2:
            case 6:
                addFlag(FLAG_VIEW_CREATED);
                // Mode 6 shares the setup of mode 2, but without the random-match timer.
                if (mCurrentMode != 6) {
                    startRandomMatchModeTimer();
                }
                tryInitial();
                break;
            case 3:
                // Mode 3 sets flag 20, which covers the bits 16 and 4. FLAG_VIEW_CREATED is the same flag the
                // other modes add.
                addFlag(20);
                mView.onReceivedOperateTeamFightModePermissionChanged(mModel.provideCurrentGoldenMelodyRoomRole() == RoomConfig.RoleEnum.OWNER);
                tryInitial();
                mModel.requestOpenBarrages();
                break;
            case 4:
                addFlag(FLAG_VIEW_CREATED);
                tryInitial();
                break;
            case 5: {
                // Mode 5 clears the forced-sync bit, so one more member sync can happen after the
                // next idle or finished stage. It closes the barrage and clears chat history for
                // the game page. It does not add FLAG_VIEW_CREATED, so tryInitial waits for
                // onIViewMainHolderCreated.
                addFlag(FLAG_SHOW_CAR_DECORATION_ANIM);
                removeFlag(2097152);
                // Room animations are subscribed unless the optimize check for this module with
                // argument 8 says resources should be hidden.
                if (!OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(getCarOptimizeModule(), 8)) {
                    mModel.subscribeRoomAnimations();
                }
                ((GoldenMelodyGrabRoomContract.IModel) mModel).subscribeRoomGifts(mRoomGiftsSubscriber);
                mModel.requestCloseBarrages();
                mModel.requestClearChatHistories();
                tryInitial();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void switchFragmentPage(int targetPageIndex) {
        // Both branches subscribe chat and push the same counters. Only pages other than 0 also
        // restore the saved chat text.
        mCurrentIndex = targetPageIndex;
        if (targetPageIndex == 0) {
            mModel.subscribeChatMessages(mChatMessageSubscriber, false);
            mModel.subscribeChatResponse(mChatResponseSubscriber);
            mView.onReceivedSelfAvatarChanged(BaseUserConfig.ins().getUserPortrait());
            mView.onReceivedSelfPassedTimesChanged(mModel.provideCurrentRoundSelfGrabPassedTimes());
            mView.onReceivedSelfRemainGrabTimesChanged(mModel.provideCurrentRoundSelfRemainGrabTimes());
        } else {
            mModel.subscribeChatMessages(mChatMessageSubscriber, false);
            mModel.subscribeChatResponse(mChatResponseSubscriber);
            mView.onReceivedSelfAvatarChanged(BaseUserConfig.ins().getUserPortrait());
            mView.onReceivedSelfPassedTimesChanged(mModel.provideCurrentRoundSelfGrabPassedTimes());
            mView.onReceivedSelfRemainGrabTimesChanged(mModel.provideCurrentRoundSelfRemainGrabTimes());
            mView.onReceivedChatTextChanged(mModel.provideSavedChatText());
        }
    }

    @Override
    public void showMessageEdit(boolean grabGameStarted, boolean showFastPhraseList, int initialKeyboard) {
        // The saved text and at-user list are passed to the input page. Its result comes back as
        // request code 1 in handleActivityResult.
        SpannableStringBuilder chatText = mModel.provideSavedChatText();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("initial_text", chatText);
        bundle.putInt("initial_keyboard", initialKeyboard);
        bundle.putBoolean("auto_close", showFastPhraseList);
        bundle.putInt("high_light_link_color", mModel.provideCurrentOtherAtHighLightColor());
        bundle.putInt("input_method", 1);
        bundle.putBoolean("grab_game_started", grabGameStarted);
        ArrayList<AtUserEntity> atUserEntities = ((GoldenMelodyGrabRoomContract.IModel) mModel).provideCurrentlyAtInfo();
        if (atUserEntities != null && atUserEntities.size() > 0) {
            bundle.putParcelableArrayList("at_info", atUserEntities);
        }
        mView.onReceivedOpenActivityForResultInstructions(GoldenMelodyRoomTextInputActivity.class, bundle, 1, false);
    }

    @Override
    public void atUser(BaseUserEntity userEntity) {
        openAtItTextInput(userEntity.getUserId(), userEntity.getNickname());
    }

    @Override
    public void processMessageLongClicked(AbsRoomChatMessage chatMessage, View view) {
        if (chatMessage instanceof MemberChatMessage) {
            BaseUserEntity sender = chatMessage.getSender();
            // Only messages with a natural user id and sender type 2 get the copy popup.
            // Complaining is offered only for other users, in room mode 6, and when the complaint
            // config has its switch enabled.
            if (sender != null && IMConstant.hasNaturalUserId(sender.getUserId()) && chatMessage.getSenderType() == 2) {
                boolean canComplain = false;
                if (BaseUserConfig.ins().getUserIdInt() != sender.getUserId() && mModel.provideCurrentGoldenMelodyGrabRoomMode() == 6) {
                    ComplainConfigInfo complainConfigInfo = mModel.provideComplainConfig();
                    if (complainConfigInfo != null && complainConfigInfo.hasConfigWitch()) {
                        canComplain = true;
                    }
                }
                mView.onReceivedShowCopyTextPopupInstructions((MemberChatMessage) chatMessage, view, canComplain);
            }
        }
    }

    @Override
    public void sendChatMessage() {
        SpannableStringBuilder savedChatText = mModel.provideSavedChatText();
        // Users who are not logged in return silently, while an empty text shows a toast. On
        // success the saved text and at-list are cleared, and the view is cleared.
        if (!BaseUserConfig.ins().isLogin()) {
            return;
        }
        if (TextUtils.isEmpty(savedChatText)) {
            mView.onReceivedToastNotify(R.string.none_message_content);
            return;
        }
        mModel.requestSendSavedChatMessage();
        ((GoldenMelodyGrabRoomContract.IModel) mModel).saveChatText(new SpannableStringBuilder(), null);
        mView.onReceivedChatTextChanged("");
    }

    @Override
    public void resendMessage(final AbsRoomChatMessage chatMessage) {
        // Resending needs confirmation and goes through the model with the same message object.
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_detail_resend_message, R.string.confirm, R.string.cancel, new HintAction() {
            @Override
            public void onAction() {
                ((GoldenMelodyGrabRoomContract.IModel) mModel).requestResendMessage(chatMessage);
            }
        }, null);
    }

    @Override
    public void copyText(MemberChatMessage messageEntity) {
        CharSequence messageContent = messageEntity.getMessage();
        if (messageContent != null) {
            Activity activity = mView.onProvideViewInstance();
            if (activity != null) {
                List<AtUserEntity> atInfo = messageEntity.getAtInfo();
                Intent extra = null;
                if (atInfo != null && atInfo.size() > 0) {
                    ArrayList<AtUserEntity> arrayList;
                    // An ArrayList is reused as is; any other List is copied, because the intent
                    // needs an ArrayList.
                    if (atInfo instanceof ArrayList) {
                        arrayList = (ArrayList<AtUserEntity>) atInfo;
                    } else {
                        arrayList = new ArrayList<>(atInfo);
                    }
                    extra = new Intent();
                    extra.setExtrasClassLoader(AtUserEntity.class.getClassLoader());
                    extra.putParcelableArrayListExtra("at_info", arrayList);
                }
                CommonUtils.copyToClipboardPlainTextWithAtInfo(activity, messageContent, extra);
            }
        }
    }

    @Override
    public void clearAtMeIndexes() {
        mModel.clearAtMeIndexes();
    }

    @Override
    public void showUserPanel(BaseUserEntity userEntity) {
        if (userEntity == null) {
            return;
        }
        mView.onReceiverShowUserPanelInstructions(userEntity.getUserId(), userEntity, null, true, FollowConfig.FollowSource.GRAB_OTHER_FOLLOW, null);
    }

    @Override
    public void privateChat() {
        mView.onReceivedOpenActivityInstructions(ChatDefaultActivity.class, null, false);
    }

    @Override
    public void showRoomMembers() {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", mModel.provideRoomCurrentId());
        bundle.putString("roomType", mModel.provideCurrentRoomType().type);
        bundle.putInt("room_member_num", mModel.provideRoomCurrentMembersCount());
        mView.onReceivedOpenActivityInstructions(MembersDisplayActivity.class, bundle, false);
    }

    @Override
    public void shareRoom() {
        showAllInviteFlavours();
    }

    @Override
    public void showAllInviteFlavours() {
        // Share index 7 with the role's share mode. is_mode_turn is true unless the room mode is
        // 6.
        RoomConfig.RoleEnum currentRole = mModel.provideCurrentGoldenMelodyRoomRole();
        Intent intent = new Intent(mView.onProvideViewInstance(), NewShareActivity.class);
        intent.putExtra("share_index", 7);
        intent.putExtra("roomId", mModel.provideRoomCurrentId());
        intent.putExtra("roomMode", currentRole.grabRoomShareMode);
        intent.putExtra("is_mode_turn", mModel.provideCurrentGoldenMelodyGrabRoomMode() != 6);
        intent.putExtra("roomType", RoomConfig.RoomTypeEnum.Grab.type);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    public void inviteFriendsToTeamFightWithFlavours(OtherConfig.ShareType type) {
        Intent intent = new Intent(mView.onProvideViewInstance(), NewShareActivity.class);
        // Team-fight invites use share index 6 and the fixed mode "pk". The share type is sent as
        // its enum ordinal.
        intent.putExtra("share_index", 6);
        intent.putExtra("roomId", mModel.provideRoomCurrentId());
        intent.putExtra("roomMode", "pk");
        intent.putExtra("share_type", type.ordinal());
        intent.putExtra("is_mode_turn", mModel.provideCurrentGoldenMelodyGrabRoomMode() != 6);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    public void inviteFriendsToTeamFightWithParty() {
        Intent intent = new Intent(mView.onProvideViewInstance(), ShareInviteActivity.class);
        intent.putExtra("roomId", mModel.provideRoomCurrentId());
        intent.putExtra("roomType", RoomConfig.RoomTypeEnum.Grab.type);
        intent.putExtra("from", 6);
        // The party invite always uses the manager's share mode, whatever the user's own role is.
        intent.putExtra("roomMode", RoomConfig.RoleEnum.MANAGER.grabRoomShareMode);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    public void selectGoldenMelodyStyle() {
        // Only the owner can open style selection; its result returns as request code 2.
        if (mModel.provideCurrentGoldenMelodyRoomRole() == RoomConfig.RoleEnum.OWNER) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_1", true);
            mView.onReceivedOpenActivityForResultInstructions(GoldenMelodyStyleSelectActivity.class, bundle, 2, false);
        }
    }

    @Override
    public void selectGoldenMelodyChangePublic() {
        if (mModel.provideCurrentGoldenMelodyRoomRole() == RoomConfig.RoleEnum.OWNER) {
            // Requests the opposite of the locally stored setting. The local value changes only in
            // onReceivedSelectGoldenMelodyChangePublicSucceed.
            boolean grabPublic = !BaseUserConfig.ins().getGoldenMelodySettingOpen();
            mModel.selectGoldenMelodyChangePublic(mView.onProvideViewInstance(), grabPublic);
        }
    }

    @Override
    public void onReceivedSelectGoldenMelodyChangePublicSucceed(boolean grabPublic) {
        BaseUserConfig.ins().setGoldenMelodySettingOpen(grabPublic);
        mView.onReceivedGoldenMelodyGrabPublicChanged(grabPublic);
    }

    @Override
    public boolean hasProvideCurrentGoldenMelodyRoomRole() {
        return mModel.provideCurrentGoldenMelodyRoomRole() == RoomConfig.RoleEnum.OWNER;
    }

    @Override
    public boolean getGoldenMelodyGrabPublic() {
        return mModel.getGoldenMelodyGrabPublic();
    }

    @Override
    public void startWithRandomMatchMode() {
        GoldenMelodyStyleEntity styleEntity = mModel.provideRoomCurrentMelodyStyle();
        if (styleEntity != null) {
            // Random match needs a matchable style; otherwise a toast is shown and nothing is
            // sent.
            if (styleEntity.isMatchable()) {
                mModel.requestStartWithRandomMatchMode(mView.onProvideViewInstance(), styleEntity.getId(), mModel.provideGoldenMelodyGrabCampaignScoreMode());
            } else {
                mView.onReceivedToastNotify(R.string.golden_melody_room_not_matchable_hint);
            }
        }
    }

    @Override
    public void startWithTeamFightMode() {
        GoldenMelodyStyleEntity styleEntity = mModel.provideRoomCurrentMelodyStyle();
        if (styleEntity != null) {
            mModel.requestStartWithTeamFightMode(mView.onProvideViewInstance(), styleEntity.getId(), mModel.provideGoldenMelodyGrabCampaignScoreMode());
        }
    }

    @Override
    public void changeToTeamFightMode() {
        mModel.requestChangeToTeamFightMode(mView.onProvideViewInstance());
    }

    @Override
    public void changeToRandomMatchMode() {
        GoldenMelodyStyleEntity styleEntity = mModel.provideRoomCurrentMelodyStyle();
        if (styleEntity != null) {
            if (styleEntity.isMatchable()) {
                mModel.requestChangeToRandomMatchMode(mView.onProvideViewInstance(), styleEntity.getId());
            } else {
                mView.onReceivedToastNotify(R.string.golden_melody_room_not_matchable_hint);
            }
        }
    }

    @Override
    public void startGrabCampaign() {
        mModel.requestStartGrabCampaign(mView.onProvideViewInstance());
    }

    @Override
    public void followUser(BaseUserEntity userEntity, FollowConfig.FollowSource source) {
        mModel.requestFollowUser(mView.onProvideViewInstance(), userEntity, source);
    }

    @Override
    public void showUserMoreInformation(BaseUserEntity singer) {
        showUserPanel(singer);
    }

    @Override
    public void collectAccompany() {
        // Without a guide or sing song the call reports failure with -1, which shows the generic
        // failure toast.
        GoldenMelodyNextSongEntity guidBeat = mModel.provideCurrentGoldenMelodyGrabCampaignGuideOrSingSong();
        if (guidBeat != null) {
            mModel.requestCollectSong(mView.onProvideViewInstance(), guidBeat.getSong().getBeatIdForCollect());
        } else {
            onRequestCollectSongFailed(-1, 0, null);
        }
    }

    @Override
    public void sendFastPhrase(String phraseText) {
        mModel.requestSendChatMessage(phraseText);
    }

    /**
     * 下一局准备期间
     */
    private final static int MODE_NEXT_ROUND_PREPARING = 5;

    /**
     * 标识将要展示下一局游戏倒计时页面
     */
    private final static int FLAG_NEXT_ROUND_PREPARING = 0x40000000;

    /**
     * 可用的导唱时长充足的标识
     */
    private final static long MIN_VALID_GUIDE_SING_REMAIN_DURATION = 3000L;// 3秒

    /**
     * These aliases share bits with FLAG_NOT_REACHED_5S, FLAG_NOT_REACHED_3S and FLAG_NOT_GRAB.
     */
    private final static int FLAG_GUIDE_SING_REMAIN_5S_NOTICED = 0x00400000;
    private final static int FLAG_GUIDE_SING_REMAIN_3S_NOTICED = 0x02000000;
    private final static int FLAG_RESERVED_GUIDE_SING_MEMBERS_NOTICED = 0x00800000;

    @Override
    public final void sendGift(ImagePresentEntity presentEntity) {
        // The gift is stored as the preselection before the balance check, so even a failed send
        // changes the default.
        BaseUserConfig.ins().setPreSentGiftId(presentEntity.getGiftId());
        mView.onReceivedPreSentGiftUpdated(presentEntity);
        GoldenMelodyGrabUserEntity hostUser = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
        if (hostUser != null) {
            long dueKBeanNum = BaseUserConfig.ins().getKdNum();
            long giftPrice = presentEntity.getPrice();
            // Example: a balance of 50 and a price of 80 show the recharge prompt. A balance of
            // 100 drops locally to 20 before the request is sent, and the view shows 20 at once.
            if (dueKBeanNum < giftPrice) {
                //金豆不足,显示提示
                showKBeanNoyEnoughAndSyncKBeanNum();
            } else {
                BaseUserConfig.ins().decKdNumOnBurst(giftPrice);
                mModel.requestUpdateGiftAutoSendTracks(presentEntity);
                mModel.requestSendGift(presentEntity, hostUser, hostUser);
                this.onReceivedKBeansNumberChanged();
            }
        } else {
            // Without a current singer, the auto-send tracks are cleared instead of sending.
            mModel.requestClearGiftAutoSendTracks();
        }
    }

    @Override
    public void prepareComplainMessage(MemberChatMessage message) {
        if (message != null) {
            BaseUserEntity senderEntity = message.getSender();
            // The sender is dereferenced without a null check; a message sent by the user is
            // skipped.
            if (BaseUserConfig.ins().getUserIdInt() == senderEntity.getUserId()) {
                //自己发的消息,不能被举报
                return;
            }
            int targetUserId = senderEntity.getUserId();
            if (IMConstant.hasNaturalUserId(targetUserId)) {
                // VIP users get the report dialog with the server's complaint text; others are
                // sent to the VIP shop with origin 12.
                if (BaseUserConfig.ins().isVipAvailable()) {
                    ComplainConfigInfo configInfo = mModel.provideComplainConfig();
                    if (configInfo != null) {
                        MultiLanguageString hint = configInfo.getComplainText();
                        mView.onReceivedShowReportComplain(message, 20, hint);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("Origin", 12);
                    mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
                }
            }
        }
    }

    @Override
    public void surelyComplainMessage(MemberChatMessage message) {
        if (message != null) {
            BaseUserEntity senderEntity = message.getSender();
            if (senderEntity != null) {
                // The complaint sends the message's text, room id and send time along with the
                // sender.
                mModel.requestComplainMessage(mView.onProvideViewInstance(), senderEntity, message.getRoomId(), message.getTextContent().toString(), message.getSendTime());
            }
        }
    }

    @Override
    public void favorComplain(int favoredUserId) {
        mModel.requestFavorComplain(mView.onProvideViewInstance(), favoredUserId);
    }

    @Override
    public void showPreRoundRank() {
        GoldenMelodyFinalRankEntity entity = mModel.providePreRoundRank();
        if (entity != null) {
            Bundle data = new Bundle();
            data.putParcelable("grab_final_result", entity);
            data.putString("roomId", mModel.provideRoomCurrentId());
            data.putInt("users_in_room", mModel.provideRoomCurrentMembersCount());
            RoomConfig.RoleEnum roleEnum = mModel.provideCurrentGoldenMelodyRoomRole();
            // A null role falls back to VISITOR, so the rank page always receives a share mode.
            if (roleEnum == null) {
                roleEnum = RoomConfig.RoleEnum.VISITOR;
            }
            data.putString("roomMode", roleEnum.grabRoomShareMode);
            this.mView.onReceivedOpenActivityInstructions(GoldenMelodyRankListActivity.class, data, false);
        }
    }


    @Override
    public final void requestGiftsList(boolean retry) {
        mModel.requestGifts(mView.onProvideViewInstance(), retry, mModel.provideCurrentRoomType());
    }

    @Override
    public final void resendGift(int giftId) {
        GoldenMelodyGrabUserEntity hostUser = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
        if (hostUser != null) {
            long dueKBeanNum = BaseUserConfig.ins().getKdNum();
            // The price comes from the model's cached gift price for this id. Not enough balance
            // also completes any running auto-send.
            long giftPrice = mModel.providePreGiftPrice(giftId);
            if (dueKBeanNum < giftPrice) {
                //金豆不足,显示提示
                mModel.requestCompleteAnyGiftAutoSend();
                showKBeanNoyEnoughAndSyncKBeanNum();
            } else {
                BaseUserConfig.ins().decKdNumOnBurst(giftPrice);
                mModel.requestResendGift(giftId, hostUser, hostUser);
                this.onReceivedKBeansNumberChanged();
            }
        } else {
            mModel.requestClearGiftAutoSendTracks();
        }
    }

    @Override
    public final void autoSendGift(int giftId, int interval) {
        mModel.requestStartGiftAutoSend(giftId, interval);
    }

    @Override
    public final void stopAutoSendGift(int giftId) {
        mModel.requestStopGiftAutoSend(giftId);
    }

    @Override
    public final void autoSendGiftIntervalReset() {
        mModel.requestAutoSendGiftIntervalReset();
    }

    @Override
    public final void autoSendGiftIntervalDown() {
        mModel.requestAutoSendGiftIntervalDown();
    }

    @Override
    public final void autoSendGiftIntervalUp() {
        mModel.requestAutoSendGiftIntervalUp();
    }

    /**
     * 响应消息,显示系统消息中的用户进入房间的消息
     *
     * @param user        用户信息
     * @param enterTime   进入房间的时间
     * @param isDelayShow 延时显示的消息
     */
    @Override
    public void onReceiveRoomEnterMessage(BaseUserEntity user, long enterTime, boolean isDelayShow) {
        // Only in mode 5, and only for the logged-in user's own entry, is a local system message
        // built. Nicknames longer than 10 characters are cut to their first 9 before formatting.
        // Example: a 12-character nickname shows 9 characters.
        if (mCurrentMode == MODE_NEXT_ROUND_PREPARING) {
            if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                String nickname = user.getNickname();
                String nicknameTemp;
                if (nickname.length() > 10) {
                    nicknameTemp = mView.onProvideViewInstance().getResources().getString(R.string.long_nickname_formatter, nickname.substring(0, 9));
                } else {
                    nicknameTemp = nickname;
                }
                String mainStr = mView.onProvideViewInstance().getResources().getString(R.string.room_enter_message_formatter, nicknameTemp);
                mModel.requestBuildLocalAllPageSystemChatMessage(4, mainStr, enterTime, user);
            }
        }
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyStyleChanged(GoldenMelodyStyleEntity styleEntity) {
        mView.onReceivedMelodyStyleChanged(styleEntity);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(List<GoldenMelodyRoomMembersUserEntity> users) {
        ((GoldenMelodyGrabRoomContract.IView) mView).onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(users);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomMembersChanged(BaseUserEntity host, List<GoldenMelodyRoomMembersUserEntity> users, int count) {
        ((GoldenMelodyGrabRoomContract.IView) mView).onReceivedGoldenMelodyGrabCampaignRoomMembersUpdated(host, users, count);
        // The timeout hint stays enabled only after the random-match timeout, and while at most
        // one member is present.
        mView.onReceivedRandomMatchModeTimeoutHintEnabled(hasFlag(FLAG_RANDOM_MATCH_TIME_OUT) && count <= 1);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomMembersCountChanged(int count) {
        mView.onReceivedGoldenMelodyGrabCampaignRoomMembersCountUpdated(count);
        mView.onReceivedRandomMatchModeTimeoutHintEnabled(hasFlag(FLAG_RANDOM_MATCH_TIME_OUT) && count <= 1);
    }

    @Override
    public void onGoldenMelodyGrabCampaignRoomMembersCountMismatched() {
        // A count mismatch triggers a full member resync for the current room.
        mModel.requestSyncGoldenMelodyRoomMembers(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyRoomModeChanged(int roomMode) {
        switchPageMode(roomMode);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignChange2MatchModeNewRoomId(String roomId) {
        // Fetches the room to switch to; success re-enters initRoomInfo, and failure retries after
        // 1000 ms.
        mModel.requestGrabRoomInfoForChange2MatchMode(mView.onProvideViewInstance(), roomId, hasFlag(FLAG_INTO_ROOM_FROM_MODE_SELECT));
    }

    @Override
    public void onReceivedGoldenMelodyGrabPublicChanged(boolean roomPublic) {
        mView.onReceivedGoldenMelodyGrabPublicChanged(roomPublic);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignStatusMismatched() {
        mModel.requestSyncGoldenMelodyGrabCampaignStatus(mView.onProvideViewInstance());
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyOwnerStatusChanged(boolean ownerLeaved, long endDelaySeconds) {
        // The countdown gets the server delay plus 30; example: 15 becomes 45. Any running
        // countdown is stopped first, so a repeated leave message restarts it instead of stacking.
        if (ownerLeaved) {
            mView.onReceivedOwnerLeaved();
            stopOwnerLeaveCountDownTask();
            startOwnerLeaveCountDownTask(endDelaySeconds + 30);
        } else {
            stopOwnerLeaveCountDownTask();
            mView.onReceivedOwnerRejoined();
        }
    }

    @Override
    public void onGoldenMelodyGrabCampaignMelodyRoomDismissed() {
        // Rooms entered from mode selection are only reset, which keeps the presenter alive;
        // others are fully released. Either way the dialog's confirm finishes the page.
        if (hasFlag(FLAG_INTO_ROOM_FROM_MODE_SELECT)) {
            resetRoomInfo(false);
        } else {
            tryRelease(false);
        }
        mView.onReceivedRoomDismissedRemainTimeUpdated(0);
        mView.onReceivedSingleDialogNotifyOnTop(1, DialogConfig.Type.UnCancelable, 300, R.string.golden_melody_room_dismissed_hint, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                mView.onReceivedFinishInstructions();
            }
        });

    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPreparing(String cloudId, ArrayList<GoldenMelodySongEntity> usableSongs, ArrayList<BaseUserEntity> spareUsers, boolean isQuickStart) {
        // Downloads start for the usable songs as soon as preparation is announced. The spare
        // users and the quick-start flag are not used here.
        if (usableSongs != null && usableSongs.size() > 0) {
            getAccompanyManager().setDownloadData(cloudId, usableSongs);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignRoomResourceProgressUpdated(BaseUserEntity userInfo, int totalCount, int downloadedCount) {
        mView.onReceivedOtherResourceProgressUpdated(userInfo.getUserId(), totalCount, downloadedCount);
    }


    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameMatchSucceed() {
        mView.onReceivedCloseAllDialogHintInstructions();
        Activity activity = ActivityStack.getTop();
        if (activity instanceof GoldenMelodyRoomTextInputActivity || activity instanceof NewShareActivity) {
            activity.finish();
        }
        stopRandomMatchModeTimer();
        mView.onReceivedGoldenMelodyGrabCampaignGameMatchSucceed();
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(int points) {
        int res;
        // points 0, 1 and 2 pick the matching text; any other value uses the base text.
        if (points == 0) {
            res = R.string.golden_melody_room_campaign_preparing_start0;
        } else if (points == 1) {
            res = R.string.golden_melody_room_campaign_preparing_start1;
        } else if (points == 2) {
            res = R.string.golden_melody_room_campaign_preparing_start2;
        } else {
            res = R.string.golden_melody_room_campaign_preparing_start;
        }
        mView.onReceivedGoldenMelodyGrabCampaignGameMatchSucceedTextChanged(res);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignNextRoundPreparing(long remainseconds, boolean hasPreRoundRank) {
        // A self-pushed stream is stopped before any stage change, with the generic reason. The
        // same pattern repeats in most stage callbacks below.
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        // The value is divided by 1000, so preGameStartRemainTimeSeconds holds whole seconds.
        preGameStartRemainTimeSeconds = remainseconds / 1000;
        if (mCurrentMode == MODE_NEXT_ROUND_PREPARING) {
            mView.onReceivedSwitch2GameNextRoundPreparingStatus(remainseconds, hasPreRoundRank);
        } else {
            // Outside mode 5 the stage is parked and the page is switched; tryInitial shows it
            // once the page is ready.
            mDelayNextRoundPreparing = new DelayNextRoundPreparingEntity(remainseconds, hasPreRoundRank);
            addFlag(FLAG_NEXT_ROUND_PREPARING);
            switchPageMode(MODE_NEXT_ROUND_PREPARING);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignNextRoundPreparingTimeUpdated(long remainseconds) {
        mView.onReceivedGoldenMelodyGrabCampaignNextRoundPreparingTimeUpdated(remainseconds);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameStarted(GoldenMelodyStyleEntity styleEntity, int songCount, int playCount, GoldenMelodySongEntity song, long updateTime) {
        // Starting a game drops any parked final rank from the previous round.
        mDelayShowFinalRank = null;
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        preGameStartRemainTimeSeconds = updateTime / 1000;
        String targetStyle = LangManager.instance().findValidText(styleEntity.getName());
        String targetGameCount = mView.onProvideViewInstance().getString(R.string.golden_melody_room_grab_count_format, songCount);
        if (mCurrentMode == MODE_NEXT_ROUND_PREPARING) {
            playEffect(effectId_game_started_count_down);
            mView.onReceivedSwitch2GameStartedStatus(targetStyle, targetGameCount, updateTime);
        } else {
            mDelayStart = new DelayGameStartedEntity(targetStyle, targetGameCount, updateTime);
            // 133120 is 0x20800: FLAG_DELAY_START_CAMPAIGN plus FLAG_DELAY_SHOW_SYSTEM_NOTICE.
            // Both are consumed by the next tryInitial in mode 5.
            addFlag(133120);
            switchPageMode(MODE_NEXT_ROUND_PREPARING);
        }
        // The first guide song starts downloading or preparing during the countdown, whichever
        // branch ran above.
        prepareGuideSingResources(song);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated(long remainseconds) {
        mView.onReceivedGoldenMelodyGrabCampaignGameStartedTimeUpdated(remainseconds);
        // Example: updates at 4999, 4500 and 3999 ms give 4, 4 and 3, so the tick sound plays for
        // the first and third only.
        long remainSecond = remainseconds / 1000;
        if (preGameStartRemainTimeSeconds != remainSecond) {
            preGameStartRemainTimeSeconds = remainSecond;
            playEffect(effectId_game_started_count_down);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGuideSingPreparing(GoldenMelodySongEntity song) {
        mDelayShowFinalRank = null;
        // Ensures mode 5; if a switch happens, the following view calls reach the old page.
        checkPageMode(MODE_NEXT_ROUND_PREPARING);
        playEffect(effectId_next_song);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        mView.onReceivedSwitch2ReadyGuideSingStatus();
        prepareGuideSingResources(song);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGuideSingStarted(GoldenMelodySongEntity song, int sqTemp, int songCount, long currentTimePosition, int[] removedMidiChannels, long currentGrabCountDownTime, int stageStatus) {
        mDelayShowFinalRank = null;
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        Activity context = mView.onProvideViewInstance();
        // 播放导唱
        long duration = song.getDuration();
        mCurrentGuideRemainSingDuration = duration;
        long remains = duration - currentTimePosition;
        NewLyricInfo lyric = playGuideSingResources(song, remains, removedMidiChannels);

        // 剩余时长不足3秒/5秒时直接标记为已提示
        if (remains >= MIN_VALID_GUIDE_SING_REMAIN_DURATION) {
            // Example: remains 4000 clears the 3s bit but sets the 5s bit. Only the 3s notice can
            // then run immediately.
            removeFlag(FLAG_GUIDE_SING_REMAIN_3S_NOTICED);
        } else {
            addFlag(FLAG_GUIDE_SING_REMAIN_3S_NOTICED);
        }
        if (remains >= 5000L) {
            removeFlag(FLAG_GUIDE_SING_REMAIN_5S_NOTICED);
        } else {
            addFlag(FLAG_GUIDE_SING_REMAIN_5S_NOTICED);
        }
        // This bit is shared with FLAG_NOT_GRAB; grabMic clears it.
        addFlag(FLAG_RESERVED_GUIDE_SING_MEMBERS_NOTICED);

        // 1291847680 is 0x4D000800. It clears the next-round, both had-notified,
        // delayed-guide-sing and delayed-start bits, so notices can fire again for the new song.
        removeFlag(1291847680);
        mDelayGuideSing = null;
        mDelayStart = null;
        mDelayNextRoundPreparing = null;

        // checkPageMode returns true when it had to switch pages. In that case the stage is parked
        // for tryInitial instead of sent to a page that is being replaced.
        if (!checkPageMode(MODE_NEXT_ROUND_PREPARING)) {
            mView.onReceivedSwitch2GuideSingStatus(context.getString(R.string.golden_melody_room_song_title_formatter, LangManager.instance().convertString(song.getName())), LangManager.instance().convertString(song.getSinger()), lyric, lyric == null ? 0 : lyric.getOriginalSingLyricOffsetTime(), sqTemp, songCount, duration, currentGrabCountDownTime, stageStatus);
            int onlyOnceRemainTimes = mModel.provideCurrentRoundSelfRemainGrabTimes();

            if (!hasFlag(FLAG_GUIDE_SING_REMAIN_5S_NOTICED)) {
                notifyView5SReached(onlyOnceRemainTimes);
            }
            if (!hasFlag(FLAG_GUIDE_SING_REMAIN_3S_NOTICED)) {
                notifyView3SReached(onlyOnceRemainTimes);
            }
        } else {
            addFlag(FLAG_DELAY_GUIDE_SING);
            mDelayGuideSing = new DelayGuidSingEntity(song, lyric, sqTemp, songCount, duration, currentGrabCountDownTime, stageStatus);
        }

    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignIdle() {
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        // Idle stops local audio. Owners and managers stay and trigger one forced member sync;
        // anyone else leaves the room.
        stopMediaPlayer();
        mModel.requestStopAudioStream();
        RoomConfig.RoleEnum roleEnum = mModel.provideCurrentGoldenMelodyRoomRole();
        if (roleEnum == RoomConfig.RoleEnum.OWNER || roleEnum == RoomConfig.RoleEnum.MANAGER) {
            //房主或管理员只强制同步一次房间成员
            if (!hasFlag(2097152)) {
                addFlag(2097152);
                mModel.requestSyncGoldenMelodyRoomMembersForceWithoutScore(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
            }
        } else {
            tryRelease(true);
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignNoneGrabResult() {
        mDelayShowFinalRank = null;
        checkPageMode(MODE_NEXT_ROUND_PREPARING);
        // Each grab outcome plays its own effect, stops guide playback and switches the view
        // state.
        playEffect(effectId_none_grab);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        mView.onReceivedSwitch2NoneGrabStatus();
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSelfGrabSucceed(GoldenMelodySongEntity song, int[] removedAudioChannels, StreamConfigEntity streamConfig) {
        mDelayShowFinalRank = null;
        checkPageMode(MODE_NEXT_ROUND_PREPARING);
        playEffect(effectId_grab_self_succeed);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        // 准备演唱资源
        prepareSingResources(streamConfig, removedAudioChannels, song);
        mView.onReceivedSwitch2SelfGrabSucceedStatus();
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSelfGrabFailed() {
        mDelayShowFinalRank = null;
        checkPageMode(MODE_NEXT_ROUND_PREPARING);
        playEffect(effectId_grab_failed);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        mView.onReceivedSwitch2SelfGrabFailedStatus();
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignOtherGrabSucceed(GoldenMelodyGrabUserEntity otherSinger) {
        mDelayShowFinalRank = null;
        checkPageMode(MODE_NEXT_ROUND_PREPARING);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        mView.onReceivedSwitch2OtherGrabSucceedStatus(otherSinger);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignTryGrabUsers(int[] tryUserIdsAnimation, int[] tryUserIdsText) {
        mView.onReceivedGoldenMelodyGrabCampaignTryGrabUsers(tryUserIdsAnimation, tryUserIdsText);
    }


    private static final int PAGE_GAME = 5;
    // 3s remove reached
    private static final int FLAG_3S_REACHED = 0x01 << 25;
    // 5s delay reached
    private static final int FLAG_5S_DELAY = 0x01 << 22;
    private static final int FLAG_CLOSE_ROOM_OF_COMPLETING_TASK = 0x01 << 21;

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSingStarted(GoldenMelodyGrabUserEntity currentUserEntity, SimpleMedalWallEntity medals, GoldenMelodySongEntity currentSingSong, int[] singLyricRemoves, int currentProgress, int currentDuration, StreamConfigEntity streamConfig, int audioQuality) {
        mDelayShowFinalRank = null;
        checkPageMode(PAGE_GAME);
        stopMediaPlayer();
        FragmentActivity activity = mView.onProvideViewInstance();
        // When someone else sings, the presenter builds the singer card, pulls their stream and
        // loads the lyrics if they are cached. The self-singing branch below runs only for the
        // logged-in user.
        if (!BaseUserConfig.ins().isLogin(currentUserEntity.getUserId())) {
            final Resources resources = mView.onProvideViewInstance().getResources();
            // At most 4 entries are shown in total. A shared-interest hint and a location each
            // take one slot away from tags. Example: both present leaves 2 tags, filled by the
            // zodiac and then the first interest title. Slots left unfilled stay null.
            int maxInterestCout = 4;
            int currentInterestCout = 0;
            int sameInterestsCount = currentUserEntity.getSameInterestsCount();
            String sameInterest = null;
            if (sameInterestsCount > 0) {
                currentInterestCout++;
                sameInterest = resources.getString(R.string.golden_melody_room_same_interests_hint, sameInterestsCount);
            }
            String location = null;
            if (currentUserEntity.isShouldDisplayLocation()) {
                currentInterestCout++;
                location = currentUserEntity.getDisplayLocation();
            }
            maxInterestCout -= currentInterestCout;
            String[] tags = new String[maxInterestCout];
            int builtInterestCount = 0;
            final ZodiacEnum zodic = currentUserEntity.getZodic();
            if (zodic != null) {
                tags[builtInterestCount++] = resources.getString(zodic.textRes);
            }
            final List<InterestEntity> attrs = currentUserEntity.getInterests();
            outer:
            for (int i = 0; i < attrs.size(); i++) {
                final InterestEntity item = attrs.get(i);
                if (item != null) {
                    final List<TagItemEntity> items = item.getItems();
                    for (int j = 0; j < items.size(); j++) {
                        final TagItemEntity entity = items.get(j);
                        if (entity != null) {
                            tags[builtInterestCount++] = entity.getTitle();
                            // The limit is checked only after an interest tag is added, so the
                            // outer loop stops as soon as the tag array is full.
                            if (builtInterestCount >= maxInterestCout) {
                                break outer;
                            }
                        }
                    }
                }
            }
            // 拉流
            mModel.requestPullAudioStream(streamConfig);
            mView.onReceivedSwitch2OtherSingStatus(currentUserEntity, currentUserEntity.getMedalWall(), currentUserEntity.isFollowed(), sameInterest, location, tags, activity.getResources().getString(R.string.golden_melody_room_song_title_formatter, LangManager.instance().convertString(currentSingSong.getName())), LangManager.instance().convertString(currentSingSong.getSinger()),
                    // 暂不关注歌词哪里开始
                    tryGetOtherSingLyric(currentSingSong, singLyricRemoves), currentProgress, currentDuration, currentSingSong.getDuration(), audioQuality);
            return;
        }
        // Marked before playback so the next stage change stops this stream and captures its
        // score.
        isSelfPushingStream = true;
        Pair<NewLyricInfo, MidiNote[]> lyricInfo = playSingResources(currentSingSong, singLyricRemoves, streamConfig);
        // 初始化的进度为歌词的进度
        mLastPushProgress = lyricInfo.first == null ? 0 : lyricInfo.first.getOffset();
        // 是否戴有耳机
        boolean hasPlugInHeadSet = mModel.provideHeadSetConnected();
        mView.onReceivedSwitch2SelfSingStatus(currentUserEntity, activity.getResources().getString(R.string.golden_melody_room_song_title_formatter, LangManager.instance().convertString(currentSingSong.getName())),
                LangManager.instance().convertString(currentSingSong.getSinger()), lyricInfo.first, lyricInfo.second, currentProgress, currentDuration, mModel.provideIsLoopBackOn(), hasPlugInHeadSet && mModel.provideSupportLoopBackOn(), currentSingSong.getDuration(),audioQuality);
    }

    @Override
    public void onGoldenMelodyGrabCampaignSingFinished(BaseUserEntity mySingUser, String playId, String lyricSign, String reason) {
        mDelayShowFinalRank = null;
        checkPageMode(PAGE_GAME);
        // 更换流
        changeStreamModeIfSelfIsPushing(reason);
        stopMediaPlayer();
        if (mySingUser == null || !BaseUserConfig.ins().isLogin(mySingUser.getUserId())) {
            return;
        }

        final VieScoreResult result = lastScoreResult;
        int score = 0;
        int points = 0;
        if (result != null) {
            // The score is scaled by 100 and truncated: 0.874 gives 87. The pitch from the
            // captured result becomes points.
            score = (int) (result.score * 100.0f);
            points = result.pitch;
        }
        // points becomes -2 when progress is below 80% of the duration minus 3000 ms. Example:
        // duration 60000 gives a threshold of 45600, so progress 40000 sends -2.
        if (mLastPushProgress < (mLastPushDuration - 3000L) * 0.8f) {
            points = -2;
        }
        mModel.requestReviewSing(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), playId, lyricSign, score, points);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignScoreWaiting(String playId, long duration) {
        mDelayShowFinalRank = null;
        checkPageMode(PAGE_GAME);
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        mView.onReceivedSwitch2ScoreWaitingStatus(duration);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignScoreDisplay(BaseUserEntity currentSinger, SimpleMedalWallEntity medals, int audioQuality, int score, boolean hasGrabbed, boolean isReviewPassed, int midi) {
        mDelayShowFinalRank = null;
        checkPageMode(PAGE_GAME);
        changeStreamModeIfSelfIsPushing("received_grab_rank_message");
        stopMediaPlayer();
        // hasGrabbed shows the review-failed state. Otherwise a passed review plays the success
        // effect, and a failed one shows a tip chosen by midi and the headset state.
        if (hasGrabbed) {
            mView.onReceivedSwitch2ScoreReviewFailedStatus(currentSinger, medals, audioQuality);
        } else if (isReviewPassed) {
            playEffect(effectId_grab_succeed);
            mView.onReceivedSwitch2ScoreDisplaySucceedStatus(currentSinger, medals, score, audioQuality);
        } else {
            // 是否戴有耳机
            boolean hasPlugInHeadSet = mModel.provideHeadSetConnected();
            boolean isSelfSinger = BaseUserConfig.ins().isLogin(currentSinger.getUserId());
            // 失败的提示
            String tip = "";
            // midi -2, -1 and 1 select the not-enough, too-low and too-high texts, each in a self
            // or other variant. Other values leave the tip empty.
            switch (midi) {
                // not enough
                case -2:
                    tip = mView.onProvideViewInstance().getResources().getString(isSelfSinger ? R.string.golden_melody_sing_failed_self_not_enough : R.string.golden_melody_sing_failed_other_not_enough);
                    break;
                // midi太低
                case -1:
                    tip = mView.onProvideViewInstance().getResources().getString(isSelfSinger ? R.string.golden_melody_sing_failed_self_low_midi : R.string.golden_melody_sing_failed_other_low_midi);
                    break;
                // midi太高
                case 1:
                    tip = mView.onProvideViewInstance().getResources().getString(isSelfSinger ? R.string.golden_melody_sing_failed_self_high_midi : R.string.golden_melody_sing_failed_other_high_midi);
                    break;
            }
            boolean privateTipVisible = false;
            // The logged-in singer without a headset always gets the headset tip instead, marked
            // as private.
            if (!hasPlugInHeadSet && isSelfSinger) {
                tip = mView.onProvideViewInstance().getResources().getString(R.string.sing_wear_headphones_obtain_high_score_tip);
                privateTipVisible = true;
            }
            playEffect(effectId_grab_failed);
            // audioQuality 0 uses the outted state; any other value uses the failed state.
            if (audioQuality == 0) {
                mView.onReceivedSwitch2ScoreDisplayOuttedStatus(currentSinger, medals, score, audioQuality, privateTipVisible, tip);
            } else {
                mView.onReceivedSwitch2ScoreDisplayFailedStatus(currentSinger, medals, score, audioQuality, privateTipVisible, tip);
            }
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignGameFinished(GoldenMelodyFinalRankEntity statistics) {
        RoomConfig.RoleEnum role;
        changeStreamModeIfSelfIsPushing("mismatched_sing_finish_message_unknown_reason");
        stopMediaPlayer();
        AudioLogManager.instance().onGrabGameFinished();
        mView.onReceivedSwitch2GameFinishedStatus();
        // 房主或管理员主动刷新一次成员
        role = mModel.provideCurrentGoldenMelodyRoomRole();
        // FLAG_CLOSE_ROOM_OF_COMPLETING_TASK is the same bit as FLAG_HAS_FORCE_SYNC_MEMBERS, so
        // idle and game-finished together trigger at most one forced sync until mode 5 is entered
        // again.
        if (!hasFlag(FLAG_CLOSE_ROOM_OF_COMPLETING_TASK) && (role == RoomConfig.RoleEnum.OWNER || role == RoomConfig.RoleEnum.MANAGER)) {
            addFlag(FLAG_CLOSE_ROOM_OF_COMPLETING_TASK);
            mModel.requestSyncGoldenMelodyRoomMembersForceWithoutScore(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSingGo() {
        checkPageMode(PAGE_GAME);
        mView.onReceivedSwitch2SingGoStatus();
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignFinalRank(GoldenMelodyFinalRankEntity statistics, String playId, GoldenMelodyGrabManager.FinalRankInterceptor interceptor) {
        // 在后台且没有拦截器时，先挂起结算
        if (SystemUtils.isAppBroughtToBackground() && interceptor == null) {
            // The parked result is replayed by onIViewRestarted if the room and mode still match.
            mDelayShowFinalRank = new DelayShowFinalRankEntity(statistics, mModel.provideRoomCurrentId(), playId);
        } else {
            Bundle data = new Bundle();
            data.putParcelable("grab_final_result", statistics);
            data.putString("roomId", mModel.provideRoomCurrentId());
            data.putInt("users_in_room", mModel.provideRoomCurrentMembersCount());
            RoomConfig.RoleEnum role = mModel.provideCurrentGoldenMelodyRoomRole();
            if (role == null) {
                role = RoomConfig.RoleEnum.VISITOR;
            }
            data.putString("roomMode", role.grabRoomShareMode);
            data.putString("snatch_play_id", playId);
            // The "is" extra is true unless the room was entered from mode selection.
            data.putBoolean("is", !hasFlag(FLAG_INTO_ROOM_FROM_MODE_SELECT));
            data.putParcelable("score_guide_requirement_statistics", mModel.provideRoomStatisticsReachedShowScoreGuideRequirement());
            if (interceptor != null) {
                // An interceptor receives the extras in an Intent instead of the rank page being
                // opened.
                interceptor.onFinalRank(new Intent().putExtras(data));
            } else {
                mView.onReceivedOpenActivityInstructions(GoldenMelodyRankListActivity.class, data, false);
            }
        }
    }

    @Override
    public void onReceivedSelfRemainGrabTimesChanged(int times) {
        mView.onReceivedSelfRemainGrabTimesChanged(times);
    }

    @Override
    public void onReceivedSelfPassedTimesChanged(int times) {
        mView.onReceivedSelfPassedTimesChanged(times);
    }

    @Override
    public void onReceivedGuideSingProgressUpdated(long progress) {
        // Remaining time is the stored duration minus progress. The progress is also kept for the
        // seek done when the player becomes prepared.
        final long remains = mCurrentGuideRemainSingDuration - progress;
        mView.onReceivedGuideSingProgressUpdated(progress, remains);
        this.mCurrentGuideRemainSingProgress = progress;
    }

    @Override
    public void onReceivedGuideSingDelay3SecondUpdated(long mills) {
        mView.onReceivedGrabMicTimeUpdated(mills);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignSongsByPlayIdSync(String playId, ArrayList<GoldenMelodySongEntity> songs, int songCount) {
        // Song lists for an older play id are ignored.
        if(TextUtils.equals(playId,mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId()))
        {
            mView.onReceivedSongNumChanged(songCount);
            getAccompanyManager().setDownloadData(playId,songs);
        }
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignCurrentSongCollectStatusChanged(int songId, int status) {
        final GoldenMelodyNextSongEntity guideOrSingSong = mModel.provideCurrentGoldenMelodyGrabCampaignGuideOrSingSong();
        // Only the status of the song currently guided or sung is shown.
        if (guideOrSingSong != null && guideOrSingSong.getSong().getSongId() == songId) {
            mView.onReceivedAccompanyCollectStatusChanged(status);
        }
    }


    @Override
    public void onReceivedGoldenMelodyOwnerComplainVoteUser(int totalScore, int voteNow, int ratio, MultiLanguageString reason, BaseUserEntity user) {
        // 是自己，不展示举报
        if (BaseUserConfig.ins().getUserIdInt() == voteNow) {
            return;
        }
        if (user == null) {
            return;
        }
        // 举报的用户是自己
        if (user.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
            return;
        }
        // ratio is treated as an end time and the current server time is subtracted from it.
        // Example: 1060 minus 1000 gives 60. The view receives totalScore for both of its first
        // two arguments.
        final int remainCount = (int) (ratio - TimeFormat.getServerTimeByLocal());
        mView.onReceivedShowReportComplainVoteSecondarily(totalScore, totalScore, remainCount, reason, user);
    }

    @Override
    public void onReceivedAudioFocusChanged(boolean isGain) {
        // Focus only restores the stored engine volume, not the volume in effect before the loss.
        // Losing focus mutes both the player and the effects.
        if (isGain) {
            // 当获得audio焦点时只代表可以播放，具体声音继续持有的设置
            changeMediaPlayVolume(mAudioEngineVolume);
            changeSoundPoolVolume(mAudioEngineVolume);
        } else {
            changeMediaPlayVolume(0f);
            changeSoundPoolVolume(0f);
        }
    }

    @Override
    public void onAudioModeChangedDuringAudioFocusLoss(int mode) {
        // A call taking over audio while this user sings removes them from the mic with the reason
        // "telephone_offhook".
        if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION) {
            final BaseUserEntity singer = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
            if (singer != null && BaseUserConfig.ins().isLogin(singer.getUserId())) {
                final GoldenMelodyNextSongEntity song = mModel.provideCurrentGoldenMelodyGrabCampaignSingSong();
                if (song != null) {
                    mModel.requestRemoveGoldenMelodySingMic(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), String.valueOf(song.getSong().getSongId()), "telephone_offhook");
                }
            }
        }
    }

    @Override
    public void onReceivedGuideSingDelay3SecondReached(int songId) {
        // Clears bit 0x2000000, shared with FLAG_NOT_REACHED_3S. notifyView3SReached still acts
        // only while FLAG_HAD_NOTIFY_3S_REACHED is clear.
        removeFlag(FLAG_3S_REACHED);
        notifyView3SReached(songId);
    }

    @Override
    public void onReceivedSingDelay3SecondReached() {
        // The removal prompt is shown only while the status is SingStarted and the logged-in user
        // is the singer.
        if (mModel.provideCurrentGoldenMelodyGrabCampaignStatus() == GoldenMelodyRoomStatusEnum.SingStarted) {
            GoldenMelodyGrabUserEntity singer = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
            if (singer != null && BaseUserConfig.ins().isLogin(singer.getUserId())) {
                mView.onReceivedRemoveMicTimeReached();
            }
        }
    }

    @Override
    public void onReceivedGuideSingDelay5SecondReached(int songId) {
        // Clears bit 0x400000 and forwards the song id as the count argument of
        // notifyView5SReached.
        removeFlag(FLAG_5S_DELAY);
        notifyView5SReached(songId);
    }

    @Override
    public void onGoldenMelodyGrabCampaignSingerChanged(GoldenMelodyGrabUserEntity singer) {
        // A singer change clears the gift tracks and stops auto-sending to the new singer. The
        // send-gift dialog appears only when someone else sings.
        mModel.requestClearGiftDisplayTracks();
        ((GoldenMelodyGrabRoomContract.IModel) mModel).requestStopAnyGiftAutoSend(singer);
        if (singer != null && !BaseUserConfig.ins().isLogin(singer.getUserId())) {
            mView.onReceivedDisplaySendGiftDialogInstructions(singer, BaseUserConfig.ins().getKdNum());
        } else {
            mView.onReceivedDismissSendGiftDialogInstructions();
        }
    }

    @Override
    public void onReceivedGoldenMelodyPlayIdMismatched() {
        mModel.requestSyncRemainGrabTimes(mView.onProvideViewInstance());
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPushStarted(int duration) {
        mView.onReceivedSelfSingProgressUpdated(duration, 0);
        // A new push resets the tracked progress to 0 and records its duration for the
        // sing-finished check.
        mLastPushDuration = duration;
        mLastPushProgress = 0;
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPushProgressUpdated(int duration, int progress) {
        // A non-positive duration stops the stream, removes the singer with "accompany_error" and
        // reports error 9 for the song. The values are still stored below.
        if (duration <= 0) {
            // 停止推流并下麦
            mModel.requestStopAudioStream();
            final GoldenMelodyNextSongEntity song = mModel.provideCurrentGoldenMelodyGrabCampaignSingSong();
            if (song != null) {
                int songId = song.getSong().getSongId();
                mModel.requestRemoveGoldenMelodySingMic(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), String.valueOf(songId), "accompany_error");
                // 上报歌曲错误
                mModel.requestReportError(mView.onProvideViewInstance(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), songId, 9);
            }

        } else {
            mView.onReceivedSelfSingProgressUpdated(duration, progress);
        }
        mLastPushDuration = duration;
        mLastPushProgress = progress;
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPushScoreUpdated(float leftPeak, float rightPeak, float score, int pitch) {
        mView.onReceivedSelfSingScoreUpdated(leftPeak, rightPeak, score, pitch);
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPullProgressUpdated(int duration, int progress) {
        // Pull updates with no progress are ignored.
        if (progress <= 0) return;
        mView.onReceivedOtherSingProgressUpdated(duration, progress);
    }

    @Override
    public void onRequestFollowSucceed(BaseUserEntity user) {
        if (user != null) {
            mView.onReceivedFollowStatusChanged(user.getUserId(), true);
        }
    }

    @Override
    public void onRequestStartWithSomeModeSucceed(GoldenMelodyRoomEntity roomEntity) {
        // Success is applied only while still in mode 1; late success after a mode change is
        // ignored.
        if (mCurrentMode == 1) {
            addFlag(FLAG_HAD_PLAY_GAME);
            initRoomInfo(roomEntity);
        }
    }

    @Override
    public void onRequestStartWithSomeModeFailed(int code, String message) {
        // Only code 440050 shows a dialog, with the server's message; other failures are silent.
        if (code == 440050) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, message, R.string.confirm, null);
        }
    }

    @Override
    public void onRequestChangeToRandomMatchModeFailed(int code, String message) {
        if (code == 440050) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, message, R.string.confirm, null);
        }
    }

    @Override
    public void onRequestSyncGoldenMelodyRoomInformationFailed(int code, String message, boolean clearData) {
        // Code 110001 without clearData is handled as a dismissed room.
        if (code == 110001 && !clearData) {
            onGoldenMelodyGrabCampaignMelodyRoomDismissed();
        }
    }

    @Override
    public void onRequestGrabCurrentMicFailed(int code, String message) {
        // The no-attempts-left notice appears only for code 440002 during GuideSingStarted.
        if (code == 440002 && mModel.provideCurrentGoldenMelodyGrabCampaignStatus() == GoldenMelodyRoomStatusEnum.GuideSingStarted) {
            mView.onReceivedShowNoneRemainGrabTimesInstructions();
        }
    }

    @Override
    public void onRequestCollectSongSucceed(int accompanyId) {
        final GoldenMelodyNextSongEntity songEntity = mModel.provideCurrentGoldenMelodyGrabCampaignGuideOrSingSong();
        // Status 2 is shown only when the collected id matches the current song's collect id.
        if (songEntity != null && songEntity.getSong().getBeatIdForCollect() == accompanyId) {
            mView.onReceivedAccompanyCollectStatusChanged(2);
        }
        // 构建收藏提示的本地系统消息
        final Context context = mView.onProvideViewInstance();
        Resources resources = context.getResources();
        String originText = resources.getString(R.string.golden_melody_first_collect_hint_1);
        // The message is three strings joined, with only the middle part colored white.
        final SpannableStringBuilder ssb = new SpannableStringBuilder(originText);
        final ForegroundColorSpan fcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white));
        int startSetColorStartIndex = ssb.length();
        ssb.append(resources.getString(R.string.golden_melody_first_collect_hint_2));
        ssb.setSpan(fcs, startSetColorStartIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(resources.getString(R.string.golden_melody_first_collect_hint_3));
        mModel.requestBuildLocalAllPageSystemChatMessage(1, ssb, TimeFormat.getServerTimeMillisByLocal());
    }

    /**
     * Matches the request code 1 that handleActivityResult treats as the text input result.
     */
    private static final int REQUEST_AT_IT_OCCUR = 0x00000001;
    //房间模式
    private static final int RANDOM = 0x00000002;
    private static final int TEAM = 0x00000003;
    private static final int CALLING = 0x00000004;
    private static final int GAMING = 0x00000005;
    private static final int SINGLE_FIRE = 0x00000006;

    @Override
    public void onRequestCollectSongFailed(int beatIdForCollect, int code, String msg) {
        // -1 comes from collectAccompany when there was no song, and shows the generic toast.
        // Other failures show a message only if they are for the current song: 350005 opens the
        // VIP limit dialog, 350002 the full-list toast, and anything else the generic toast.
        if (-1 == beatIdForCollect) {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
        } else {
            final GoldenMelodyNextSongEntity currentSongEntity = mModel.provideCurrentGoldenMelodyGrabCampaignGuideOrSingSong();
            if (null != currentSongEntity && currentSongEntity.getSong().getBeatIdForCollect() == beatIdForCollect) {
                if (350005 == code) {
                    final FragmentActivity fragmentActivity = mView.onProvideViewInstance();
                    String mainTitleKey = fragmentActivity.getString(R.string.accompany_collect_vip_max_limit_title_1);
                    final SpannableStringBuilder titleSpannable = new SpannableStringBuilder(mainTitleKey);
                    // The configured VIP limit is inserted between the two title parts and
                    // colored.
                    String limitStr = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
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
                if (preTurnRoomDelayRunnableTimestamp == timestamp) {
                    mModel.requestGrabRoomInfoForChange2MatchMode(mView.onProvideViewInstance(), roomId, hasFlag(FLAG_INTO_ROOM_FROM_MODE_SELECT));
                }
            }
        }, 1000);
    }

    @Override
    public void onRequestComplainUserSucceed() {
        final FragmentActivity fragmentActivity = mView.onProvideViewInstance();
        // The local message is built only while the activity is not finishing.
        if (null != fragmentActivity && !fragmentActivity.isFinishing()) {
            String targetProsecutionHasInitiated = fragmentActivity.getString(R.string.golden_melody_room_target_prosecution_has_initiated);
            mModel.requestBuildLocalChatPageSystemChatMessage(1, targetProsecutionHasInitiated, TimeFormat.getServerTimeMillisByLocal());

        }
    }

    @Override
    protected boolean showAtInUserPanel(FragmentActivity fragmentActivity) {
        // At-user actions in the user panel are offered only on this room page and the members
        // page.
        return fragmentActivity instanceof GoldenMelodyRoomActivity || fragmentActivity instanceof MembersDisplayActivity;
    }

    @Override
    protected boolean shouldShowCaeDecorationAnimation() {
        return hasFlag(FLAG_SHOW_CAR_DECORATION_ANIM);
    }

    @Override
    public void onReceivedKBeansNumberChanged() {
        mView.onReceivedUserKBeanNumChanged(BaseUserConfig.ins().getKdNum());
    }

    @Override
    public void onUpdateRoomConfigsSucceed() {
        // If the page is already ready in mode 5, the tips are shown at once. Otherwise tryInitial
        // shows them later, because the flags2 bit stays set.
        addFlag2(FLAG2_HAS_SYNC_COMPLAIN_CONFIGS);
        if (GAMING == mCurrentMode && hasFlag(FLAG_VIEW_CREATED) && hasFlag(FLAG_JOIN_GROUP_SUCCEED)) {
            checkNeedShowJoinRoomComplainTips();
        }
    }

    private void initRoomInfo(final GoldenMelodyRoomEntity roomEntity) {
        // A pending room turn is dropped and the retry token is reset, which invalidates any
        // runnable already posted.
        mModel.clearWaitingTurnRoomEntity();
        preTurnRoomDelayRunnableTimestamp = 0;
        final int grabRoomMode = GoldenMelodyGrabCampaignRoomPageMode.convertGrabRoomMode(roomEntity.getGrabRoomMode());
        final ArrayList<GoldenMelodySongEntity> songs = roomEntity.getSongs();
        int currentSongSeq = roomEntity.getCurrentSongSeq();
        // The songs already played are skipped before downloading. Example: 10 songs at sequence 4
        // drop the first 3 and download 7. When the list is shorter than the sequence, no download
        // starts.
        if (null != songs && songs.size() >= currentSongSeq) {
            String playId = roomEntity.getPlayId();
            final ArrayList<GoldenMelodySongEntity> list = new ArrayList<>(songs);
            final int diff = currentSongSeq - 1;
            if (diff > 0) {
                Iterator<GoldenMelodySongEntity> iterator = list.iterator();
                for (int i = 0; iterator.hasNext() && i < diff; i++) {
                    iterator.next();
                    iterator.remove();
                }
            }
            if (list.size() > 0) {
                getAccompanyManager().setDownloadData(playId, list);
            }
        }
        // A SINGLE_FIRE room not reached by invite shows its page for 2000 ms before initialising.
        // The entity is saved in the model meanwhile.
        if (SINGLE_FIRE == grabRoomMode && !roomEntity.isIntoRoomFromInvite() && !hasFlag(FLAG_HAD_DONE_TURN_ROOM_DELAY)) {
            final long timestamp = preTurnRoomDelayRunnableTimestamp = System.currentTimeMillis();
            if (mCurrentMode != SINGLE_FIRE) {
                switchPageMode(SINGLE_FIRE);
            }
            mModel.saveWaitingTurnRoomEntity(roomEntity);
            mModel.requestPostRunnable(new Runnable() {
                @Override
                public void run() {
                    if (preTurnRoomDelayRunnableTimestamp == timestamp) {
                        // Setting FLAG_HAD_DONE_TURN_ROOM_DELAY before re-entering makes the SINGLE_FIRE branch
                        // skip on the second pass, so the delay happens once and does not loop.
                        addFlag(FLAG_HAD_DONE_TURN_ROOM_DELAY);
                        initRoomInfo(roomEntity);
                    }
                }
            }, 2000);
            return;
        }
        // 536870914 is 536870912 | 2, so this clears both the single-fire delay flag and FLAG_JOIN_GROUP_SUCCEED in
        // one call; tryInitial then waits until FLAG_JOIN_GROUP_SUCCEED is set again.
        removeFlag(536870914);
        if (roomEntity.isIntoRoomFromModeSelected()) {
            addFlag(FLAG_INTO_ROOM_FROM_MODE_SELECT);
        } else {
            removeFlag(FLAG_INTO_ROOM_FROM_MODE_SELECT);
        }
        Context context = mView.onProvideViewInstance();
        int nickNameHighLightColor = ContextCompat.getColor(context, R.color.color_71f2f2);
        int gameHintTitleHighLightColor = ContextCompat.getColor(context, R.color.color_af68f3);
        int atItHighlightLinkColor = ContextCompat.getColor(context, R.color.color_a1e5fc);
        mModel.init(mView.onProvideViewInstance(), roomEntity, nickNameHighLightColor, atItHighlightLinkColor, nickNameHighLightColor, gameHintTitleHighLightColor);
        mModel.requestSyncCollectedAccompanies(mView.onProvideViewInstance());
        // Both the engine volume and the player volume start from the model's default accompany
        // volume.
        mSavedMediaPlayVolume = mAudioEngineVolume = mModel.provideVieDefaultAccompanyVolume();
        // The join result arrives as onConnectIMGroupSucceed, Intercepted or Failed.
        mModel.connectIMGroup();
        RoomConfig.RoleEnum roleEnum = roomEntity.convertRole();
        // A room that has songs is a game in progress. 655360 is 0xA0000: car decoration plus
        // delayed system notice, both used by the mode 5 page.
        if (null != songs) {
            addFlag(655360);
            if (mCurrentMode != GAMING) {
                switchPageMode(GAMING);
            } else {
                tryInitial();
            }
        } else if (RANDOM == grabRoomMode || SINGLE_FIRE == grabRoomMode || RoomConfig.RoleEnum.UNKNOWN == roleEnum || RoomConfig.RoleEnum.VISITOR == roleEnum) {//未开赛
            if (SINGLE_FIRE == grabRoomMode) {
                addFlag(FLAG_DELAY_SHOW_SYSTEM_NOTICE);
            }
            // Staying in RANDOM or SINGLE_FIRE keeps the current page and just initialises; any
            // other current mode switches page.
            boolean needResetTeamRole = RANDOM == mCurrentMode || SINGLE_FIRE == mCurrentMode;
            if (needResetTeamRole) {
                if (SINGLE_FIRE != mCurrentMode) {
                    stopRandomMatchModeTimer();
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
        // requestSyncRoomConfigs result, which sets FLAG2_HAS_SYNC_COMPLAIN_CONFIGS again on success.
        removeFlag2(3);
        mModel.requestSyncRoomConfigs(mView.onProvideViewInstance(), mModel.provideCurrentRoomType());
    }

    /**
     * Unlike tryRelease, this keeps subscriptions alive. It only stops audio, optionally notifies
     * the server and resets the model for another room.
     */
    private void resetRoomInfo(boolean needNotifyUserQuit) {
        if (needNotifyUserQuit) {
            mModel.requestNotifyServerQuitRoom(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
        }
        stopMediaPlayer();
        mModel.requestStopAudioStream();
        mModel.reset();
    }

    /**
     * Runs after each ready event, but only acts once both the join bit and the view bit are set.
     * Mode-specific replays follow, then one-time setup on the first pass.
     */
    private void tryInitial() {
        if (hasFlag(FLAG_JOIN_GROUP_SUCCEED) && hasFlag(FLAG_VIEW_CREATED)) {
            mModel.subscribeGoldenMelodyGrabCampaignMessages(this, 6);
            mModel.requestSyncRoomFloatWindow(mView.onProvideViewInstance());
            final RoomConfig.RoleEnum roleEnum;
            FragmentActivity context;
            switch (mCurrentMode) {
                case GAMING:
                    roleEnum = mModel.provideCurrentGoldenMelodyRoomRole();
                    mView.onReceivedInviteUserPermissionChanged(RoomConfig.RoleEnum.OWNER == roleEnum || RoomConfig.RoleEnum.MANAGER == roleEnum);
                    // Only one parked stage is replayed per call, in this priority: next-round
                    // preparing, game start, guide sing.
                    if (hasFlag(1073741824) && null != mDelayNextRoundPreparing) {//正在等待结算
                        mView.onReceivedSwitch2GameNextRoundPreparingStatus(mDelayNextRoundPreparing.remainTimeMillis, mDelayNextRoundPreparing.hasPreRoundRank);
                        mDelayNextRoundPreparing = null;
                        removeFlag(1073741824);
                    } else if (hasFlag(FLAG_DELAY_START_CAMPAIGN) && null != mDelayStart) {
                        mView.onReceivedSwitch2GameStartedStatus(mDelayStart.styleText, mDelayStart.songCountStr, mDelayStart.remainTimeMillis);
                        mDelayStart = null;
                        removeFlag(FLAG_DELAY_START_CAMPAIGN);
                    } else if (hasFlag(FLAG_DELAY_GUIDE_SING) && null != mDelayGuideSing) {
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
                        removeFlag(FLAG_DELAY_GUIDE_SING);
                        int selfRemainGrabMicTimes = mModel.provideCurrentRoundSelfRemainGrabTimes();
                        // 4194304 and 33554432 are the 5s and 3s bits. A clear bit means that
                        // notice is still due for the parked song.
                        if (!hasFlag(4194304)) {
                            notifyView5SReached(selfRemainGrabMicTimes);
                        }
                        if (!hasFlag(33554432)) {
                            notifyView3SReached(selfRemainGrabMicTimes);
                        }
                    }
                    if (hasFlag(FLAG_DELAY_SHOW_SYSTEM_NOTICE)) {
                        removeFlag(FLAG_DELAY_SHOW_SYSTEM_NOTICE);
                        checkNeedShowRoomHint();
                    }
                    if (hasFlag2(FLAG2_HAS_SYNC_COMPLAIN_CONFIGS)) {
                        checkNeedShowJoinRoomComplainTips();
                    }
                    mModel.recontactPrivateChatCounts();
                    mView.onReceivedMelodyStyleChanged(mModel.provideRoomCurrentMelodyStyle());
                    break;
                case CALLING:
                    // CALLING mode (4) starts the parked resource download. The first song's id is
                    // tracked so its progress is shown as this user's own.
                    if (hasFlag(FLAG_DELAY_LOAD_RESOURCE) && null != mDelayLoadResource) {
                        mView.onReceivedLoadingResourceUsers(BaseUserConfig.ins().newUserEntity(), mDelayLoadResource.members);
                        if (mDelayLoadResource.selfNeedSendProgress) {
                            addFlag(FLAG_SELF_NEED_SEND_PROGRESS);
                        } else {
                            removeFlag(FLAG_SELF_NEED_SEND_PROGRESS);
                        }

                        if (null != mDelayLoadResource.songs && mDelayLoadResource.songs.size() > 0) {
                            GoldenMelodySongEntity current = (GoldenMelodySongEntity) mDelayLoadResource.songs.get(0);
                            mFirstSongId = current.getSongId();
                        } else {
                            mFirstSongId = -1;
                        }
                        getAccompanyManager().setDownloadData(mDelayLoadResource.playId, mDelayLoadResource.songs);
                        removeFlag(FLAG_DELAY_LOAD_RESOURCE);
                        mDelayLoadResource = null;
                    }
                    break;
                case TEAM:
                    mModel.recontactPrivateChatCounts();
                    break;
                default:
                    break;
            }
            // A status sync with initial data is requested every time the page initialises.
            mModel.requestSyncInitialGoldenMelodyGrabCampaignStatusWithInitialData();
            // FLAG_NOT_INITIALED marks one-time setup: sound pool, network listener, keyboard observer and
            // headset subscription are registered only on the first successful initialisation.
            if (hasFlag(FLAG_NOT_INITIALED)) {
                removeFlag(FLAG_NOT_INITIALED);
                initialSoundPool();
                NetworkUtils.registerMobileNetworkListener(this);
                int networkState = NetworkUtils.getNetWorkState();
                // For any network state other than 5 and 0, a hint is shown once on first
                // initialisation. Later changes come through onChangeToMobileNetwork.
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
        // Each switch to mobile data shows the same hint as on entry.
        Context context = mView.onProvideViewInstance();
        mView.onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type.Hint, ContextCompat.getColor(context, R.color.deepGreen), context.getString(R.string.network_change_remind));
    }

    private void tryRelease(boolean needNotifyUserQuit) {
        // FLAG_RELEASED makes release idempotent: notifyConnectionIntercept and other paths may each
        // call it, but teardown and the quit notification happen only once.
        if (!hasFlag(FLAG_RELEASED)) {
            addFlag(FLAG_RELEASED);
            // Teardown order: listeners and timers, then local audio, downloads and barrage, then
            // model subscriptions. The audio stream stops before the quit notice and the model
            // release.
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
            // The field is cleared before unsubscribing, so a callback during unsubscribe sees no
            // subscription.
            Subscription roomFloatWindowSubRef = this.roomFloatWindowSubscription;
            this.roomFloatWindowSubscription = null;
            if (null != roomFloatWindowSubRef) {
                roomFloatWindowSubRef.unsubscribe();
            }
            if (needNotifyUserQuit) {
                mModel.requestNotifyServerQuitRoom(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
            }
            // FLAG_IS_KICKED is passed through to the model's release to choose its teardown behaviour.
            mModel.release(hasFlag(FLAG_IS_KICKED));
            EventProxy.removeEventListener(mKeyboardHeightChangedObserver);
            releaseAbsPresenter();
        }
    }

    private void notifyConnectionIntercept() {
        // Release runs before the dialog, so confirming only needs to finish the page. Because
        // tryRelease is idempotent, repeated intercepts do not repeat teardown.
        tryRelease(true);
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 400, R.string.room_connection_error_content, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                mView.onReceivedFinishInstructions();
            }
        });
    }

    private void checkNeedShowRoomHint() {
        // The notice is stored as JSON for a multi-language string. Invalid JSON is skipped
        // without a message.
        String grabRoomIntoNotice = HelperUtils.getHelperAppInstance().getGrabRoomIntoNotice();
        if (!TextUtils.isEmpty(grabRoomIntoNotice)) {
            MultiLanguageString multiLanguageString = null;
            try {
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
        // Shown at most once per page. The bit is set before checking the config, so a missing
        // config does not cause a retry.
        if (!hasFlag(Integer.MIN_VALUE)) {
            addFlag(Integer.MIN_VALUE);
            ComplainConfigInfo configInfo = mModel.provideComplainConfig();
            // Only room mode 6 with the complaint switch enabled shows the tips.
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
        // The input opens with keyboard 1 and auto-closes unless the current page index is 2.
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
        // The combined text may not exceed 50 characters. Otherwise a toast is shown and the saved
        // text is passed on unchanged.
        if (savedChatText.length() + toAppend.length() > 50) {
            mView.onReceivedToastNotify(R.string.at_member_text_too_long_hint);
            bundle.putCharSequence("initial_text", savedChatText);
        } else {
            int prvLength = savedChatText.length();
            savedChatText.append(toAppend);
            // The at-span covers the nickname plus 2 characters. Example: a saved length of 10 and
            // a 4-character nickname give the span 10 to 16.
            atInfo = new AtUserEntity(userId, prvLength, prvLength + nickName.length() + 2);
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
        if (atUserEntities.size() > 0) {
            bundle.putParcelableArrayList("at_info", atUserEntities);
        }
        mView.onReceivedOpenActivityForResultInstructions(GoldenMelodyRoomTextInputActivity.class, bundle, GoldenMelodyRoomPresenter.REQUEST_AT_IT_OCCUR, false);
    }

    /**
     * The parameter named classId receives the barrage interval.
     */
    private RoomBarrageFactory provideBarrageFactory(long classId) {
        return new RoomBarrageFactory(classId);
    }


    private void prepareGuideSingResources(GoldenMelodySongEntity guideSong) {
        // When the guide song is cached, the player prepares it muted so playback can start
        // instantly. Otherwise the song is remembered as waiting, and its cached path info is
        // dropped so it is looked up again.
        removeFlag(28672);
        mCurrentGuideRemainSingProgress = 0;
        if (getAccompanyManager().playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), guideSong)) {
            removeFlag(FLAG_NOT_SHOW_GRAB_MIC_BUTTON);
            mWaitingSong = null;
            prepareMediaPlayer(processAudioUrl(findResourcePaths(guideSong).getOriginalPath()));
        } else {
            mWaitingSong = guideSong;
            mModel.removeResourceInfo(mWaitingSong.getSongId());
            addFlag(FLAG_NOT_SHOW_GRAB_MIC_BUTTON);
        }
    }

    private NewLyricInfo playGuideSingResources(GoldenMelodySongEntity guideSingEntity, long currentProgress, int[] lyricRemove) {
        removeFlag(28672);
        // The stored progress is duration minus the passed value, so onPrepared later seeks to the
        // passed value. Example: duration 60000 and an argument of 40000 store 20000.
        mCurrentGuideRemainSingProgress = guideSingEntity.getDuration() - currentProgress;
        GrabAccompanyManager accompanyManager = getAccompanyManager();
        boolean isCached = accompanyManager.playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), guideSingEntity);
        NewLyricInfo newLyricInfo = null;
        if (isCached) {
            removeFlag(FLAG_NOT_SHOW_GRAB_MIC_BUTTON);
            mWaitingSong = null;
            GrabAccompanyManager.GrabMediaPathInfo grabMediaPathInfo = findResourcePaths(guideSingEntity);
            String mediaUrl = processAudioUrl(grabMediaPathInfo.getOriginalPath());
            try {
                // Lyric parsing errors are reported as error 6 and leave the lyric null.
                newLyricInfo = NewLyricParse.getInstance().parseWithFuzzy(grabMediaPathInfo.getLyricPath(), lyricRemove);
            } catch (final Exception e) {
                mModel.requestReportError(mView.onProvideViewInstance(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), guideSingEntity.getSongId(), 6);
            }
            // the audio is played even if the lyrics could not be loaded
            startMediaPlayer(mediaUrl, currentProgress);
        } else {
            mWaitingSong = guideSingEntity;
            mWaitingSongLyricRemove = lyricRemove;
            mModel.removeResourceInfo(guideSingEntity.getSongId());
            // 266240 is 262144 + 4096. FLAG_GUIDE_SING_WAITING_RESOURCE_DOWNLOAD makes the download-complete callback resume this
            // song through playGuideSingResources.
            addFlag(266240);
        }
        return newLyricInfo;
    }


    private void prepareSingResources(StreamConfigEntity streamConfig, int[] lyricRemove, GoldenMelodySongEntity singSong) {
        removeFlag(28672);
        // The push stream is prepared even if the song still has to download.
        mModel.requestPreparePushAudioStream(streamConfig);
        GrabAccompanyManager accompanyManager = getAccompanyManager();
        boolean isCached = accompanyManager.playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong);
        if (!isCached) {
            addFlag(FLAG_USER_SING_WAITING_RESOURCE_DOWNLOAD);
            mWaitingSong = singSong;
            mWaitingSongLyricRemove = lyricRemove;
            mWaitingSongStreamConfig = streamConfig;
            mModel.removeResourceInfo(singSong.getSongId());

        }
    }

    private Pair<NewLyricInfo, MidiNote[]> playSingResources(GoldenMelodySongEntity singSong, int[] lyricRemove, StreamConfigEntity streamConfig) {
        removeFlag(28672);
        mCurrentGuideRemainSingProgress = 0;
        GrabAccompanyManager accompanyManager = getAccompanyManager();
        boolean isCached = accompanyManager.playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong);
        NewLyricInfo newLyricInfo = null;
        MidiNote[] midiNotes;
        if (isCached) {
            mWaitingSong = null;
            GrabAccompanyManager.GrabMediaPathInfo grabMediaPathInfo = findResourcePaths(singSong);
            String accompanyPath = grabMediaPathInfo.getAccompanyPath();
            String midiPath = grabMediaPathInfo.getMidiPath();
            // The MIDI notes are parsed from the cached file and passed to the push. The view gets
            // them together with the lyrics.
            midiNotes = mModel.processMidiFile(midiPath);
            mModel.requestPushAudioStream(accompanyPath, midiNotes, streamConfig);
            try {
                newLyricInfo = NewLyricParse.getInstance().parseWithFuzzy(grabMediaPathInfo.getLyricPath(), lyricRemove);
            } catch (final Exception e) {
                mModel.requestReportError(mView.onProvideViewInstance(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong.getSongId(), 6);
            }
        } else {
            mWaitingSong = singSong;
            mWaitingSongLyricRemove = lyricRemove;
            mWaitingSongStreamConfig = streamConfig;
            mModel.removeResourceInfo(singSong.getSongId());
            addFlag(FLAG_USER_SING_WAITING_RESOURCE_DOWNLOAD);
            // No notes while downloading; the delayed push later uses an empty note array.
            midiNotes = null;
        }

        return new Pair<>(newLyricInfo, midiNotes);
    }

    /**
     * Used after a late download: only the accompaniment is pushed, without MIDI notes, and no
     * lyrics are parsed.
     */
    private void playSingResourcesDelayed(GoldenMelodySongEntity singSong, StreamConfigEntity streamConfig) {
        GrabAccompanyManager accompanyManager = getAccompanyManager();
        boolean isCached = accompanyManager.playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong);
        if (isCached) {
            mWaitingSong = null;
            String accompanyPath = findResourcePaths(singSong).getAccompanyPath();
            mModel.requestPushAudioStream(accompanyPath, new MidiNote[0], streamConfig);
        }
    }

    private NewLyricInfo tryGetOtherSingLyric(GoldenMelodySongEntity singSong, int[] lyricRemove) {
        removeFlag(28672);
        GrabAccompanyManager accompanyManager = getAccompanyManager();
        // playNextSong is used only to learn whether the song is cached; this path never plays
        // audio.
        boolean isCached = accompanyManager.playNextSong(mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong);
        NewLyricInfo newLyricInfo = null;
        if (isCached) {
            mWaitingSong = null;
            GrabAccompanyManager.GrabMediaPathInfo grabMediaPathInfo = findResourcePaths(singSong);
            try {
                newLyricInfo = NewLyricParse.getInstance().parseWithFuzzy(grabMediaPathInfo.getLyricPath(), lyricRemove);
            } catch (final Exception e) {
                mModel.requestReportError(mView.onProvideViewInstance(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), singSong.getSongId(), 6);
            }
        } else {
            mWaitingSong = singSong;
            mWaitingSongLyricRemove = lyricRemove;
            mModel.removeResourceInfo(singSong.getSongId());
            addFlag(FLAG_OTHER_SING_WAITING_RESOURCE_DOWNLOAD);
        }
        return newLyricInfo;
    }

    private GrabAccompanyManager.GrabMediaPathInfo findResourcePaths(GoldenMelodySongEntity singSong) {
        // Path info is cached in the model per song id. The remove calls on download paths drop
        // stale entries so the lookup runs again.
        GrabAccompanyManager.GrabMediaPathInfo grabMediaPathInfo = mModel.provideExistsResourceInfo(singSong.getSongId());
        if (grabMediaPathInfo == null) {
            grabMediaPathInfo = getAccompanyManager().getGrabMediaPathInfo(singSong);
            mModel.saveExistsResourceInfo(singSong.getSongId(), grabMediaPathInfo);
        }
        return grabMediaPathInfo;
    }

    private void prepareMediaPlayer(String audioUrl) {
        // A new source resets the player and clears both readiness flags. An IOException leaves
        // nothing prepared.
        try {
            MediaPlayer mediaPlayer = getMediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioUrl);
            isMediaPlayerPrepared = false;
            isWaitingMediaPlayerPreparing = false;
            mCurrentPlayUrl = audioUrl;
            mediaPlayer.prepareAsync();
        } catch (IOException ignored) {
        }
    }

    private void startMediaPlayer(String audioUrl, long progress) {
        // Same URL: start now if prepared, or mark it to start when preparing ends. A different
        // URL resets the player and prepares it, with playback already requested.
        if (TextUtils.equals(audioUrl, mCurrentPlayUrl)) {
            if (isMediaPlayerPrepared) {
                MediaPlayer mediaPlayer = getMediaPlayer();
                mediaPlayer.start();
                // Playback starts before seeking to progress, and the saved volume replaces the
                // mute set by onPrepared.
                mediaPlayer.seekTo((int) progress);
                mediaPlayer.setVolume(mSavedMediaPlayVolume, mSavedMediaPlayVolume);
            } else {
                isWaitingMediaPlayerPreparing = true;
            }
        } else {
            try {
                MediaPlayer mediaPlayer = getMediaPlayer();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audioUrl);
                isMediaPlayerPrepared = false;
                isWaitingMediaPlayerPreparing = true;
                mCurrentPlayUrl = audioUrl;
                mediaPlayer.prepareAsync();
            } catch (IOException ignored) {
            }
        }
    }

    private void changeMediaPlayVolume(float volume) {
        // The volume is remembered even without a player, so a player created later picks it up.
        mSavedMediaPlayVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mSavedMediaPlayVolume, mSavedMediaPlayVolume);
        }
    }

    private void stopMediaPlayer() {
        // getMediaPlayer creates a player if none exists, so stopping always leaves a reset player
        // and no current URL.
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        isMediaPlayerPrepared = false;
        isWaitingMediaPlayerPreparing = false;
        mCurrentPlayUrl = null;
    }

    private void releaseMediaPlayer() {
        // The player is set to null after release; the next getMediaPlayer call builds a fresh
        // one.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setVolume(mSavedMediaPlayVolume, mSavedMediaPlayVolume);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // When playback was already requested, onPrepared starts it at once. Otherwise
                    // it marks the player prepared and mutes it until startMediaPlayer runs.
                    if (GoldenMelodyRoomPresenter.this.isWaitingMediaPlayerPreparing) {
                        GoldenMelodyRoomPresenter.this.isWaitingMediaPlayerPreparing = false;
                        mp.start();
                        // Example: a duration of 60000 and a stored progress of 20000 seek to
                        // 40000. Values of zero or less, or too large for an int, skip the seek.
                        long seekTime = mCurrentGuideRemainSingDuration - mCurrentGuideRemainSingProgress;
                        if (seekTime > 0 && seekTime < Integer.MAX_VALUE) {
                            mp.seekTo((int) seekTime);
                        }
                        mp.setVolume(mSavedMediaPlayVolume, mSavedMediaPlayVolume);
                    } else {
                        // prepared ahead of time: stay muted until playback is requested
                        GoldenMelodyRoomPresenter.this.isMediaPlayerPrepared = true;
                        mp.setVolume(0, 0);
                    }
                }
            });
            // Errors report error 10 for the current guide song and log the codes. Returning false
            // lets MediaPlayer continue with its default error handling.
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    /**
                     * 错误上报
                     */
                    GoldenMelodyNextSongEntity nextSongEntity = mModel.provideCurrentGoldenMelodyGrabCampaignGuideSong();
                    if (nextSongEntity != null) {
                        int songId = nextSongEntity.getSong().getSongId();
                        mModel.requestReportError(mView.onProvideViewInstance(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId(), songId, 10);
                    }
                    HashMap map = new HashMap<>();
                    map.put("MediaPlayer", "1");
                    map.put("error code", what);
                    map.put("extra", extra);
                    LogApi.ins().report("Grab", map);
                    return false;
                }
            });
        }
        return mMediaPlayer;
    }

    private void notifyView5SReached(int leftCount) {
        // FLAG_HAD_NOTIFY_5S_REACHED is set only when the view accepts the instruction, so a refused call is
        // retried on the next notice.
        if (!hasFlag(FLAG_HAD_NOTIFY_5S_REACHED) && leftCount > 0) {
            if (mView.onReceivedShowGrabButtonBurnAnimInstruction()) {
                addFlag(FLAG_HAD_NOTIFY_5S_REACHED);
            }
        }
    }


    private void notifyView3SReached(int leftCount) {
        if (!hasFlag(FLAG_HAD_NOTIFY_3S_REACHED)) {
            boolean immediately = leftCount > 0;
            // The value immediately is true when leftCount is above zero. FLAG_HAD_NOTIFY_3S_REACHED is set
            // only on acceptance, so the view receives this notice at most once until the flag is
            // cleared.
            if (mView.onReceivedGrabMicTimeReached(immediately)) {
                addFlag(FLAG_HAD_NOTIFY_3S_REACHED);
            }

        }
    }

    /**
     * The interceptor resumes whichever playback waited for the finished song, and reports the
     * first song's download progress.
     */
    private GrabAccompanyManager getAccompanyManager() {
        if (mAccompanyManager == null) {
            mAccompanyManager = new GrabAccompanyManager();
            mAccompanyManager.setGrabInterceptor(new GrabAccompanyManager.IGrabInterceptor() {
                @Override
                public void onComplete(int playId, boolean success) {
                    if (!success) {
                        return;
                    }
                    // The playId argument is compared with song ids, both here and against
                    // mWaitingSong.
                    if (mFirstSongId == playId) {
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                mView.onReceivedSelfResourceProgressUpdated(1000, 1000);
                            }
                        });
                        // FLAG_SELF_NEED_SEND_PROGRESS gates reporting resource progress to the server. It is
                        // cleared after the prepared notice so that onProgress and onComplete do
                        // not both send it.
                        if (hasFlag(FLAG_SELF_NEED_SEND_PROGRESS)) {
                            mModel.requestSendResourceProgress(1000);
                            mModel.delayRequestNotifyServerResourcePrepared(mView.onProvideViewInstance(), 1000, mModel.provideRoomCurrentId(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId());
                            removeFlag(FLAG_SELF_NEED_SEND_PROGRESS);
                        }
                        mFirstSongId = -1;
                    }
                    // Only the song that is actually waiting resumes playback; other completions
                    // stop here.
                    if (mWaitingSong == null || mWaitingSong.getSongId() != playId) {
                        return;
                    }
                    GoldenMelodySongEntity song = mWaitingSong;
                    final int[] lyricRemove = mWaitingSongLyricRemove;
                    mWaitingSong = null;
                    mWaitingSongLyricRemove = null;
                    // Only one waiting kind is resumed, in this order: guide sing, own singing,
                    // another singer.
                    if (hasFlag(FLAG_GUIDE_SING_WAITING_RESOURCE_DOWNLOAD)) {
                        removeFlag(FLAG_GUIDE_SING_WAITING_RESOURCE_DOWNLOAD);
                        mCurrentGuideRemainSingDuration = song.getDuration();
                        // Example: a duration of 60000 and a stored progress of 20000 give 40000.
                        // That becomes the progress argument of playGuideSingResources.
                        long seekProgress = song.getDuration() - mCurrentGuideRemainSingProgress;
                        final NewLyricInfo lyricInfo = playGuideSingResources(song, seekProgress, lyricRemove);
                        if (lyricInfo != null) {
                            mView.onPostToUi(new Runnable() {
                                @Override
                                public void run() {
                                    mView.onReceivedDelayedGuideLyrics(lyricInfo, lyricInfo.getOriginalSingLyricOffsetTime());
                                }
                            });
                        }
                    } else if (hasFlag(FLAG_USER_SING_WAITING_RESOURCE_DOWNLOAD)) {
                        StreamConfigEntity streamConfig = mWaitingSongStreamConfig;
                        removeFlag(FLAG_USER_SING_WAITING_RESOURCE_DOWNLOAD);
                        mWaitingSongStreamConfig = null;
                        if (streamConfig != null) {
                            playSingResourcesDelayed(song, streamConfig);
                        }
                    } else if (hasFlag(FLAG_OTHER_SING_WAITING_RESOURCE_DOWNLOAD)) {
                        removeFlag(FLAG_OTHER_SING_WAITING_RESOURCE_DOWNLOAD);
                        final NewLyricInfo lyricInfo = tryGetOtherSingLyric(song, lyricRemove);
                        if (lyricInfo != null) {
                            mView.onPostToUi(new Runnable() {
                                @Override
                                public void run() {
                                    mView.onReceivedDelayedOtherSingLyrics(lyricInfo);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onProgress(int playId, final int currentSize, final int totalSize) {
                    // Progress for the first song is posted to the view. With the send bit set, it
                    // is also reported to the server, and the prepared notice goes out when the
                    // size is complete.
                    if (mFirstSongId == playId) {
                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                mView.onReceivedSelfResourceProgressUpdated(currentSize, totalSize);
                            }
                        });
                        if (hasFlag(FLAG_SELF_NEED_SEND_PROGRESS)) {
                            mModel.requestSendResourceProgress(currentSize);
                            if (totalSize == currentSize) {
                                mModel.delayRequestNotifyServerResourcePrepared(mView.onProvideViewInstance(), 1000, mModel.provideRoomCurrentId(), mModel.provideRoomCurrentGoldenMelodyGrabCampaignPlayId());
                                mFirstSongId = -1;
                                removeFlag(FLAG_SELF_NEED_SEND_PROGRESS);
                            }
                        }
                        // This reset runs even without FLAG_SELF_NEED_SEND_PROGRESS, so progress for this play id
                        // stops reaching the view once the transfer is full.
                        if (totalSize == currentSize) {
                            mFirstSongId = -1;
                        }
                    }
                }
            });
        }
        return mAccompanyManager;
    }

    private void releaseAccompanyManager() {
        if (mAccompanyManager != null) {
            // The interceptor is reset after release, so no callbacks reach this presenter
            // afterwards.
            mAccompanyManager.release();
            mAccompanyManager.setGrabInterceptor();
            mAccompanyManager = null;
        }
    }

    private void releaseBarrageFactory() {
        // The field is cleared before release, so callbacks during release find no factory.
        RoomBarrageFactory tmpBarrageFactory = mBarrageFactory;
        mBarrageFactory = null;
        if (tmpBarrageFactory != null) {
            tmpBarrageFactory.release();
        }
    }

    /**
     * The value passed as singerId is one of the reason strings. The stream stops at most once per
     * session of singing, and the score is captured just before stopping.
     */
    private void changeStreamModeIfSelfIsPushing(String singerId) {
        if (isSelfPushingStream) {
            isSelfPushingStream = false;
            AudioLogManager.instance().onSingerChanged(false, singerId);
            lastScoreResult = mModel.provideLastSongScore();
            mModel.requestStopAudioStream();
        }
    }

    private void initialSoundPool() {
        if (mSoundPool == null) {
            // API 21 and above: a pool with up to 10 streams. Older devices use 3 streams on the
            // music stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(10);
                mSoundPool = builder.build();
            } else {
                mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 1);
            }
            // The effect volume starts from the player volume that initRoomInfo set.
            mCurrentEffectVolume = mSavedMediaPlayVolume;
            FragmentActivity context = mView.onProvideViewInstance();
            effectId_game_started_count_down = mSoundPool.load(context, R.raw.game_started_count_down, 1);
            effectId_grab_succeed = mSoundPool.load(context, R.raw.grab_succeed, 1);
            effectId_grab_self_succeed = mSoundPool.load(context, R.raw.grab_self_succeed, 1);
            effectId_grab_failed = mSoundPool.load(context, R.raw.grab_failed, 1);
            effectId_none_grab = mSoundPool.load(context, R.raw.none_grab, 1);
            effectId_next_song = mSoundPool.load(context, R.raw.next_song, 1);
        }
    }

    private void changeSoundPoolVolume(float volume) {
        mCurrentEffectVolume = volume;
    }

    private void releaseSoundPool() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    private void playEffect(int resId) {
        if (mSoundPool != null && resId != 0) {
            // Plays once at normal rate with priority 0 and no loop.
            mSoundPool.play(resId, mCurrentEffectVolume, mCurrentEffectVolume, 0, 0, 1);
        }
    }

    private String processAudioUrl(String url) {
        // On API 20 and below, an https URL is changed to http before it is given to the player.
        if (url != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && url.startsWith("https://")) {
            return url.replaceFirst("https://", "http://");
        } else {
            return url;
        }
    }

    private void startRandomMatchModeTimer() {
        removeFlag(FLAG_RANDOM_MATCH_TIME_OUT);
        mRandomMatchModeTimer = new Timer(500);
        mRandomMatchModeTimer.setListener(new Timer.TimerListener() {
            @Override
            public void onTime(long time) {
                // The count runs from 10 down to 0, then restarts every 11 seconds. Example: 3000
                // ms shows 7, 12000 ms shows 9. After 22 seconds the timeout check runs once.
                long second = 10 - (time / 1000) % 11;
                if (time < 11000) {
                    mView.onReceivedRandomMatchModeTimeUpdated(mView.onProvideViewInstance().getResources().getString(R.string.golden_melody_random_match_timer1, second));
                } else if (time < 22000) {
                    mView.onReceivedRandomMatchModeTimeUpdated(mView.onProvideViewInstance().getResources().getString(R.string.golden_melody_random_match_timer2, second));
                } else {
                    mView.onReceivedRandomMatchModeTimeUpdated(mView.onProvideViewInstance().getResources().getString(R.string.golden_melody_random_match_timer2, second));
                    // FLAG_RANDOM_MATCH_TIME_OUT makes the timeout hint fire at most once per timer run. Starting
                    // the timer clears the flag so a new run can fire it again.
                    if (!hasFlag(FLAG_RANDOM_MATCH_TIME_OUT)) {
                        addFlag(FLAG_RANDOM_MATCH_TIME_OUT);
                        int memberCount = mModel.provideRoomCurrentMembersCount();
                        if (memberCount <= 1) {
                            mView.onReceivedRandomMatchModeTimeoutHintEnabled(true);
                        }
                    }
                }
            }
        });
        mRandomMatchModeTimer.start();
    }

    private void stopRandomMatchModeTimer() {
        if (mRandomMatchModeTimer != null) {
            mRandomMatchModeTimer.release();
            mRandomMatchModeTimer = null;
        }
    }

    private void examineByQuit(ShowScoreGuideRequirementStatisticsEntity statisticsEntity) {
        // The server time is cast to int before it is handed to VideoExaminer.
        VideoExaminer.ins().examineByRoomQuit(mView.onProvideViewInstance(), BaseUserConfig.ins().getUserIdInt(), BaseUserConfig.ins().getLevel(), (int) TimeFormat.getServerTimeByLocal(), statisticsEntity);
    }

    /**
     * Returns true only when a switch was requested, which callers use to park stage data.
     */
    private boolean checkPageMode(int mode) {
        if (mCurrentMode != mode) {
            switchPageMode(mode);
            return true;
        } else {
            return false;
        }
    }

    private void switchPageMode(int mode) {
        if (mCurrentMode != mode) {
            // The view ready bit and the barrage factory are dropped at once. mCurrentMode changes
            // only when onModeSwitched arrives.
            removeFlag(FLAG_VIEW_CREATED);
            releaseBarrageFactory();
            mView.switchPageMode(mode);
        }
    }

    private void startOwnerLeaveCountDownTask(long leaveTime) {
        // Callers stop any previous task first. The listener sends each tick of the new task to
        // the view.
        mOwnerLeaveCountDownTask = new TimeCountDownTask(leaveTime, 500);
        mOwnerLeaveCountDownTask.setListener(mOwnerLeaveCountDownTaskListener);
        mOwnerLeaveCountDownTask.start();
    }

    private void stopOwnerLeaveCountDownTask() {
        if (mOwnerLeaveCountDownTask != null) {
            mOwnerLeaveCountDownTask.release();
            mOwnerLeaveCountDownTask = null;
        }
    }

    private void processGiftAutoSend(int giftId) {
        GoldenMelodyGrabUserEntity singer = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
        if (singer == null) {
            mModel.requestClearGiftAutoSendTracks();
        } else {
            long currentKDNum = BaseUserConfig.ins().getKdNum();
            long giftPrice = mModel.providePreGiftPrice(giftId);
            // Not enough balance completes all auto-sends and posts the recharge prompt. Otherwise
            // the price is deducted locally, the gift is resent and the view's balance is
            // refreshed.
            if (currentKDNum < giftPrice) {
                mModel.requestCompleteAnyGiftAutoSend();
                if (mNotifyKBeanNotEnoughRunnable == null) {
                    synchronized (this) {
                        if (mNotifyKBeanNotEnoughRunnable == null) {
                            mNotifyKBeanNotEnoughRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    showKBeanNoyEnoughAndSyncKBeanNum();
                                }
                            };
                        }
                    }
                }
                mView.onPostToUi(mNotifyKBeanNotEnoughRunnable);
            } else {
                BaseUserConfig.ins().decKdNumOnBurst(giftPrice);
                mModel.requestResendGift(giftId, singer, singer);
                if (mUpdateGiftPanelKDNumRunnable == null) {
                    synchronized (this) {
                        if (mUpdateGiftPanelKDNumRunnable == null) {
                            mUpdateGiftPanelKDNumRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    onReceivedKBeansNumberChanged();
                                }
                            };
                        }
                    }
                }
                mView.onPostToUi(mUpdateGiftPanelKDNumRunnable);
            }
        }
    }

    private void showKBeanNoyEnoughAndSyncKBeanNum() {
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 250, R.string.room_gift_kbean_recharge, R.string.common_recharge, R.string.cancel, new HintAction() {
            @Override
            public void onAction() {
                openKBeanRecharge(true);
            }
        }, null);
        // The balance is synced right away, without waiting for the user to answer.
        mModel.requestSyncUserKdNum(mView.onProvideViewInstance());
    }

    /**
     * FLAG2_IS_REQUESTING_OTHER_ROOM_INFO marks a jump in progress. Every callback below clears it, on both success and
     * failure.
     */
    private void jumpRoom(EnterRoomConfig config) {
        addFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
        JumpRoomRequest request = new JumpRoomRequest();
        request.jumpRoom(mView.onProvideViewInstance(), config, new JumpRoomRequest.JumpRoomCallback() {
            @Override
            public void onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest request) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
            }

            @Override
            public void onRequestClawDollRoomSucceed(JumpRoomRequest request, ClawDollRoomInfo entity, String roomId) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                // Jumps to other room types release this presenter and finish the page. Grab-room
                // targets only reset it, because a grab room activity opens again.
                tryRelease(true);
                ClawDollActivity.open(mView.onProvideViewInstance(), entity, roomId);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestNoviceTeachingRoomSucceed(JumpRoomRequest request, String roomId) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                tryRelease(true);
                GuessSongNoviceTeachingActivity.start(mView.onProvideViewInstance(), roomId);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestFlashCarouselRoomSucceed(JumpRoomRequest request, FlashCarouselRoomEntity entity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                tryRelease(true);
                FlashCarouselActivity.open(mView.onProvideViewInstance(), entity);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestFlashDuetRoomSucceed(JumpRoomRequest request, FlashDuetRoomEntity entity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                tryRelease(true);
                FlashDuetRoomActivity.open(mView.onProvideViewInstance(), entity,null,null);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestJumpRoomInfoFailed(JumpRoomRequest request, String roomId, RoomConfig.RoomTypeEnum type, int statusCode, String alertMessage, String errorMessage) {
                // The connection error is raised only if a RELOGIN kick arrived during the jump.
                // For grab rooms it is also suppressed for 440050 and 440048.
                switch (type) {
                    case Normal:
                        removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                        // The connection-intercept notice is only raised when FLAG2_IS_KICKED_BY_RELOGIN is set.
                        if (hasFlag2(FLAG2_IS_KICKED_BY_RELOGIN)) {
                            notifyConnectionIntercept();
                        }
                        break;
                    case Grab:
                        removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                        // For grab rooms, status codes 440050 and 440048 do not trigger the
                        // connection-intercept notice, even when FLAG2_IS_KICKED_BY_RELOGIN is set.
                        if (statusCode != 440050 && statusCode != 440048 && hasFlag2(FLAG2_IS_KICKED_BY_RELOGIN)) {
                            notifyConnectionIntercept();
                        }
                        break;
                    case VoiceChat:
                        removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                        break;
                    default:
                        removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                        break;
                }
            }

            @Override
            public void onRequestNormalRoomInfoSucceed(JumpRoomRequest request, RoomEntity entity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                tryRelease(true);
                Bundle bundle = new Bundle();
                bundle.putParcelable("room_information", entity);
                // Normal rooms are opened with true as the last argument, unlike the other
                // targets.
                mView.onReceivedOpenActivityInstructions(RoomActivity2.class, bundle, true);
            }

            @Override
            public void onRequestGrabRoomInfoSucceed(JumpRoomRequest request, GoldenMelodyRoomEntity entity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                // The grab room result is handed to GoldenMelodyRoomActivity, which receives it as
                // room_information.
                resetRoomInfo(false);
                Bundle bundle = new Bundle();
                bundle.putParcelable("room_information", entity);
                mView.onReceivedOpenActivityInstructions(GoldenMelodyRoomActivity.class, bundle, false);
            }

            @Override
            public void onRequestVoiceChatRoomSucceed(JumpRoomRequest request, VoiceChatRoomEntity entity, VoiceChatRoomConfigEntity config) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                tryRelease(true);
                VoiceChatRoomActivity.open(mView.onProvideViewInstance(), entity, config);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestSingerDuelHomePageSucceed(JumpRoomRequest request, String roomId, SingerDuelForInviteesEntity singerDuelForInviteesEntity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                tryRelease(true);
                SingerDuelHomeActivity.open(mView.onProvideViewInstance(), roomId, singerDuelForInviteesEntity);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestSharkBiteHomePageSucceed(JumpRoomRequest request, String roomId) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                tryRelease(true);
                SharkBiteHomeActivity.open(mView.onProvideViewInstance(), roomId);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onGrabRoomNoNeedRequest(JumpRoomRequest request, GoldenMelodyHomeStyleEntity entity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                resetRoomInfo(false);
                GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), entity);
            }
        });
    }

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPushError() {}

    @Override
    public void onReceivedGoldenMelodyGrabCampaignPushFinished() {}

    @Override
    public void onReceivedRoomQuitMessage(BaseUserEntity entity, boolean autoDistribute) {}

    @Override
    public void onReceivedSystemSettings(SystemSettingsMessage message) {}

    @Override
    public void onRequestChangeToRandomMatchModeSucceed() {}

    @Override
    public void onRequestChangeToTeamFightModeFailed(int i, String s) {}

    @Override
    public void onRequestChangeToTeamFightModeSucceed() {}

    @Override
    public void onRequestComplainUserFailed(int i, String s) {}

    @Override
    public void onRequestFavorComplainFailed(int i, String s) {}

    @Override
    public void onRequestFavorComplainSucceed() {}

    @Override
    public void onRequestFollowFailed(BaseUserEntity entity, int i, String s) {}

    @Override
    public void onRequestGrabCurrentMicSucceed() {}

    @Override
    public void onRequestRemoveGoldenMelodySingMicFailed(int i, String s) {}

    @Override
    public void onRequestRemoveGoldenMelodySingMicSucceed() {}

    @Override
    public void onRequestStartGrabCampaignFailed(int i, String s) {}

    @Override
    public void onRequestStartGrabCampaignSucceed() {}

    @Override
    public void onRequestSyncGoldenMelodyRoomInformationSucceed() {}

    @Override
    protected boolean shouldActionLevelUpgradeOrCharmRewardAnimationLine() {
        return false;
    }

    @Override
    protected boolean shouldShowLevelUpgradeOrCharmRewardAnimation() {
        return false;
    }
}
