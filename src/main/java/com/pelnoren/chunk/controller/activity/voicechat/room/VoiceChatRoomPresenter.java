package com.pelnoren.chunk.controller.activity.voicechat.room;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import androidx.activity.result.ActivityResultLauncher;
import com.pelnoren.chunk.app.base.BaseHolder;
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils;
import com.pelnoren.chunk.app.utils.TimeCountDown;
import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackConfig2;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.observable.BurstTreasureBoxAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.tools.TimeCountDownTask;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply.GuessSongApplyPanel;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.GuessSongTopicAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.v2.GuessSongStylePanelDialog;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.box.VoiceChatGameBoxHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.module.VoiceChatRoomResourcesFileGenerator;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleCreatePanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.PuzzleAnsweringPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.ScreenRecordStatusObservable;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomMicStateRecord;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomResourceCheckRecorder;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.VoiceChatRoomScreenRecorder;
import com.pelnoren.chunk.controller.broadcast.HeadsetStatusBroadcastReceiver;
import com.pelnoren.chunk.controller.dialog.room.ChatRoomGiftPanelDialog;
import com.pelnoren.chunk.controller.dialog.room.ImageVerifyDialog;
import com.pelnoren.chunk.game.VoiceChatRoomGameHolderListener;
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadState;
import com.pelnoren.chunk.game.currency.resource.dialog.AbsVoiceChatRoomGameResourceDownloadDialog;
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.ChatRoomTipsMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.im.message.ToolsVotesAbstractMessage;
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage;
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomInviteSeatMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleAnswerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleCreateMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomPuzzleEndMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage;
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.push.VibratorHelper;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimEnum;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAppearAnimEnum;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.gold.shop.GoldCoinShopActivityV2;
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.observable.RoomFloatWindowObservable;
import com.pelnoren.chunk.controller.activity.share.guess.ShareInviteGuessFriendActivity;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.SimpleVoiceChatBoxHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleResultPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.room.SeatInviteDialog;
import com.pelnoren.chunk.game.currency.entity.VoiceChatRoomGameResourceConfigEntity;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity;
import com.pelnoren.chunk.game.sharkbite.holder.SharkBiteGameHolder;
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity;
import com.pelnoren.chunk.game.singerduel.holders.SingerDuelGameHolder;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.emotes.EmoteLoader;
import com.pelnoren.chunk.model.gift.DressInfo;
import com.pelnoren.chunk.model.gift.GiveInfo;
import com.pelnoren.chunk.model.gift.GoldShop;
import com.pelnoren.chunk.model.gift.NoviceInfo;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.gift.ReturnUserInfo;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomConfigEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomGameBoxPanelEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity;
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.VoteEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.chunk.model.wantplay.RoomWantPlayRequestInfo;
import com.pelnoren.party.R;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.Spanned;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan;
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.VoiceGuessSongGuideFollowParams;
import com.pelnoren.chunk.controller.service.AudioService;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.SimpleUserEntity;
import java.util.Map;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.roomsub.out.RoomOutRecommendedDialogFragment;
import com.pelnoren.chunk.controller.activity.share.v2.NewSharePresenter;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import java.io.Serializable;
import java.util.Set;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.ScreenRecordEndingFrameGenerator;
import com.pelnoren.chunk.controller.dialog.guess.room.GuessWordScreenRecordDialog;
import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history.GuessDrawMyHistoryActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.ranking.GuessDrawRankingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.ranking.GuessSongRankingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.record.GuessSongRecordActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.ranking.GuessWordRankingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.history.MyGuessHistoryActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.more.VoiceChatMoreDialog;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleDescriptionPanel;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomBgMusicDialog;
import com.pelnoren.chunk.controller.dialog.room.RoomGuessPlayModeSelectDialog;
import com.pelnoren.chunk.controller.dialog.room.RoomMoreReportDialog;
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.VoiceRecognitionLanguageDialog;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.controller.report.ReportManager;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Configuration;
import android.graphics.PointF;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.controller.activity.roomsub.RoomRankListActivity;
import com.pelnoren.chunk.controller.activity.users.backpack.box.BackpackDistributeBoxActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.PuzzleAnsweringPanelCallback;
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager;
import com.pelnoren.chunk.controller.dialog.room.VoiceRoomEmotePanelDialog;
import com.pelnoren.chunk.model.room.RoomActivityDelegate;
import com.pelnoren.chunk.model.room.TreasureEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemMsgEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.controller.activity.voicechat.member.ChatRoomMemberActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.member.RoomMemberActivity;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomMicApplyDialogFragment;
import com.pelnoren.chunk.controller.dialog.guess.room.VoiceChatRoomNoticeDialogFragment;
import com.pelnoren.chunk.controller.dialog.room.RoomGuessMicSeatSelectDialog;
import com.pelnoren.chunk.controller.dialog.room.VoiceChatSeatOptionPanel;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import android.graphics.RectF;
import com.pelnoren.chunk.controller.activity.ad.manage.InAppRatingsExaminer;
import com.pelnoren.chunk.controller.activity.roomsub.compere.EditRoomCompereBGSContract;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.chunk.model.web.statics.WebStaticsManager;
import com.pelnoren.chunk.controller.activity.mood.BackgroundFileCleaner;
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollActivity;
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomActivity;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselActivity;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.teaching.GuessSongNoviceTeachingActivity;
import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomeActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.SingerDuelHomeActivity;
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity;
import com.pelnoren.chunk.model.flashroom.FlashDuetRoomEntity;
import com.pelnoren.chunk.model.room.JumpRoomRequest;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.listener.GuessWordGameHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat.ChatRoomEightMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat.ChatRoomOneSixMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat.ChatRoomSixMemberAreaHolder;
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chat.ChatRoomTwoSixMemberAreaHolder;
import com.pelnoren.chunk.controller.fragment.guess.GuessVideoSynopsisDialogFragmentActivity;
import com.pelnoren.chunk.model.guess.game.guessword.GuessWordGameConfigEntity;
import android.util.SparseIntArray;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.listener.GuessSongAreaHolderListener;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.introduction.IntroductionPagePanel;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result.GuessSongGameOverParamIntent;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result.GuessSongResultActivity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity;
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomLookLargerImgDialogFragment;
import com.pelnoren.chunk.model.guess.game.guessong.GuessSongGameConfigEntity;
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity;
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.GuessDrawRootListener;
import com.pelnoren.chunk.controller.dialog.room.ModifyRoomStatusHintDialog;
import com.pelnoren.chunk.model.ChatRoomPermissionHint;
import androidx.core.util.Pair;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.apply.ApplyPanelCallback;
import com.pelnoren.chunk.game.singerduel.holders.mic.SingerDuelMicrophoneSwitchPopupWindow;
import com.pelnoren.chunk.model.guess.song.GuessSongResultTeamEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongResultUserEntity;
import java.util.Arrays;
import com.pelnoren.chunk.controller.activity.users.cache.CacheClearActivity;
import com.pelnoren.chunk.controller.activity.voicechat.singerduel.match.SingerDuel1v1MatchDialogFragment;
import com.pelnoren.chunk.game.currency.resource.VoiceChatRoomGameResourceManager;
import com.pelnoren.chunk.game.currency.resource.callbacks.VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter;
import com.pelnoren.chunk.game.sharkbite.dialog.SharkBiteResourceDownloadDialog;
import com.pelnoren.chunk.game.singerduel.resource.SingerDuelResourceDownloadDialogFragment;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity;

/**
 * Presenter for the voice chat room screen. It holds the subscriptions, delayed runnables,
 * dialogs, panels and game holders that live as long as one room page, plus the final subscriber
 * and callback objects it hands to the model.
 */
final class VoiceChatRoomPresenter extends VoiceChatRoomContract.IPresenter {

    /**
     * Keeps a target user and follow type together so a song-quiz follow guide can be shown later
     * rather than at once. Both fields are final, so a different guide needs a new record.
     */
    private final static class DelaySongquizFollowGuideRecord {
        private final BaseUserEntity target;
        private final int followType;

        public DelaySongquizFollowGuideRecord(BaseUserEntity target, int followType) {
            this.target = target;
            this.followType = followType;
        }
    }


    /**
     * Request codes are matched against onActivityResult results, so each must stay distinct from
     * the others.
     */
    private final int REQUEST_CODE_INVITE_USER = 1;
    private final int REQUEST_CODE_RECORD = 2;
    private final int REQUEST_CODE_EDIT_COMPERE_BGS = 0x7a;
    private final int REQUEST_CODE_USE_BACKPACK_ITEM_TREASURE = 0x9f;

    /**
     * Bits for the main flag word read by hasFlag/addFlag/removeFlag. Each needs its own bit; two
     * flags sharing a bit would set and clear each other.
     */
    private final int FLAG_MICROPHONE_ENABLED = 1;
    private final int FLAG_HAS_SET_APP_STATUS_CONFIG = 1 << 1;
    private final int FLAG_IS_REQUESTING_QUIT_ROOM = 1 << 2;
    private final int FLAG_SELF_NOT_IN_ROOM_WHILE_REQUESTING_QUIT_ROOM = 1 << 3;
    private final int FLAG_IM_GROUP_RECONNECTING = 1 << 4;
    private final int FLAG_AUDIO_RECEIVE_ON = 1 << 5;
    private final int FLAG_IS_PLAYER_IDENTITY = 1 << 6;
    private final int FLAG_IS_SCREEN_RECORD_AVAILABLE = 1 << 7;
    private final int FLAG_IS_SCREEN_RECORDING = 1 << 8;
    private final int FLAG_IS_REQUESTING_OTHER_ROOM_INFO = 1 << 9;
    private final int FLAG_IM_GROUP_RECYCLED_WHILE_REQUESTING_OTHER_ROOM_INFO = 1 << 10;
    private final int FLAG_CHECK_FLOATING_WINDOW_WHILE_NEXT_START = 1 << 11;
    private final int FLAG_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP = 1 << 12;
    private final int FLAG_IS_ROOM_OWNER = 1 << 13;
    private final int FLAG_IS_AUDIO_STREAM_DISCONNECT = 1 << 14;
    private final int FLAG_IS_IM_DISCONNECT = 1 << 15;
    private final int FLAG_IS_SPEECH_TIMEOUT = 1 << 16;
    private final int FLAG_IS_SPEECH_TIMEOUT_END_OF_TIME = 1 << 17;
    private final int FLAG_IS_SHOW_FLOATING_WINDOW = 1 << 18;
    private final int FLAG_CURRENT_BG_MUSIC_IS_USER_CLICKED = 1 << 19;
    private final int FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS = 1 << 20;
    private final int FLAG_IS_ROOM_MANAGER = 1 << 21;
    private final int FLAG_IN_SEAT_EXCLUSIVE = 1 << 22;

    /**
     * Bits for the second flag word. They start at 1 << 1 and live in a separate word from the
     * FLAG_ set, so equal values between the two sets do not clash.
     */
    private final int FLAG2_IS_SELF_LEADER = 1 << 1;
    private final int FLAG2_IS_SHOW_PAGER_SWITCH_GUIDE = 1 << 2;
    private final int FLAG2_FRAGMENTS_CREATED = 1 << 3;
    private final int FLAG2_IS_TEAM_VOICE = 1 << 4;
    private final int FLAG2_IS_HIDE_ALL_VIEW = 1 << 5;

    /**
     * Game flag bits. The constructor adds GAME_FLAG_IS_GUESS_WORD_STARTING (1 << 1) and
     * GAME_FLAG_IN_GUESS_WORD_PREPARE (1 << 2), so this first bit must stay 1 to keep the three
     * distinct.
     */
    private final int GAME_FLAG_IS_GUESS_GAMING = 1;

    private final int GAME_FLAG_IS_GUESS_WORD_STARTING;
    private final int GAME_FLAG_IN_GUESS_WORD_PREPARE;
    /**
     * This array is final, so its length is fixed once it is created. Only its elements can change
     * afterwards.
     */
    private final boolean[] hasReportVoiceRecognitionLanguage;

    private boolean actorCanSendTextMessage;

    private WorkerThreadSoundPool mSoundPool;
    private Bitmap mEndingFrameBitmap;
    /**
     * Declared volatile so a write from one thread is seen by reads on other threads. A
     * check-then-create on this field is still not atomic.
     */
    private volatile CarDecorationAnimationObservable mAnimationFactory;
    private BurstTreasureBoxAnimationObservable mTreasureBoxObservable;
    private Subscription mInitialSubscription;
    private Subscription mAudioSubscription;
    private Subscription mMembersSubscription;
    private Subscription mGiftSubscription;
    private Subscription mActivitiesSubscription;
    private Subscription mAudioServiceSubscription;
    private Subscription mTreasureBoxSubscription;
    private Subscription mGameBoxSubscription;
    private Subscription roomFloatWindowSubscription;
    private Subscription mMessageSubscription;
    private VoiceChatGameBoxHolder mVoiceChatGameBoxHolder;
    private PermissionNoticeUtils mPermissionNoticeUtils;
    private TimeCountDown mRoomDestroyTimeCount;
    private ChatRoomGiftPanelDialog mChatRoomGiftPanelDialog;
    private Subscription mGameSubscription;


    private Runnable mDelayJumpRoom;// 延迟跳入特殊房间
    private DialogHint mWantPlayDialog;
    private GuessSongApplyPanel guessSongApplyPanel;
    // 游戏
    private AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolder;
    private BaseHolder mCurGameHolder;
    private long voiceTimeoutTime;
    private Runnable mActivitiesDelayTask;
    private Subscription mRequestSubscription;
    private Subscription mSingerDuelProcessSubscription;

    /**
     * Declared volatile because the runnable may be set or cleared off the main thread. Read it
     * once into a local before posting or removing it, or another thread may change it between the
     * two steps.
     */
    private volatile Runnable mDelayDismissFreeGiftHintRunnable;
    private Runnable mDelayOpenGuessSongResultPageRunnbale;
    private DelaySongquizFollowGuideRecord mDelayGuessSongGuideFollowParams;
    private Runnable mRoomCollectHintRunnable;
    // 你画我猜游戏的覆盖视图的holder
    private GuessDrawRootHolder mGuessDrawRootHolder;


    // 猜词游戏覆盖视图的holder
    private GuessWordGameHolder mGuessWordGameHolder;
    // 猜歌游戏的话题区holder
    private GuessSongTopicAreaHolder mGuessSongTopicAreaHolder;
    private AbsVoiceChatRoomGameResourceDownloadDialog mGameResourceDownloadingDialog;

    private DialogHint mGameResourceDownloadStorageNotEnoughDialogHint;
    private VoiceChatRoomGameResourceCheckCallbackWithDownloadState mGameResourceCheckCallback;
    private VoiceChatRoomResourceCheckRecorder mCurResourceCheckRecorder;
    private ImageVerifyDialog mImageVerifyDialog;
    private VoiceChatRoomScreenRecorder mScreenRecorder;

    /**
     * The request codes above are final fields. Any field that takes a new value during a session
     * is kept as a plain non-final field like these.
     */
    private int mCurrentIndex;
    private DialogHint mCurrentSeatInviteDialog;
    private TimeCountDownTask mVoteTimeCountDownTask;
    private PuzzleCreatePanel puzzleCreatePanel;// 预测灵谜设置面板
    private PuzzleAnsweringPanel puzzleAnsweringPanel;// 猜灵谜答题面板

    private ActivityResultLauncher<Intent> mStartActivityLauncher;
    private ActivityResultLauncher<Intent> mcleanCacheActivityLauncher;

    private GuessSongStylePanelDialog stylePagePanel;

    // 送礼轨迹
    private volatile VoiceChatGiftTrackConfig2 trackConfig;

    private long mLastSendStickerServerTimeMillis;
    private long mCallViewRemoveRecordingHintTag;

    private GuessSongGameOverParam mGameOverParam;

    /**
     * The reference is final, but the sound ids inside it can still be replaced.
     */
    private final int[] mSoundId;
    private CompereBGSEntity mLastClickedBGS;

    // 主持人效果
    private long mLastBGSClickTimeMillis;
    private final VoiceChatRoomResourcesFileGenerator mFileGenerator;
    /**
     * Maps an int key to a Long timestamp, so any value read from it must be null-checked before
     * unboxing. A missing key returns null, not zero.
     */
    private final SparseArray<Long> mEnterRoomRecorder;
    private final ScreenRecordStatusObservable mScreenRecordStatusObservable;
    private VoiceChatRoomMicStateRecord micStateRecord;
    private HeadsetStatusBroadcastReceiver mHeadsetStatusReceiver;
    /**
     * isInitialing and isInitialed are separate booleans. This lets a second initial request be
     * told apart both from one still in progress and from one that has already finished.
     */
    private boolean isInitialed;
    private boolean isInitialing;
    private boolean isViewCreated;

    private RoomFloatWindowManager roomFloatWindowManager;
    /**
     * The float-window timeout runnables and isTimeoutTiming are volatile so that other threads
     * see their latest values. A pair of reads or writes across these fields is not atomic.
     */
    private volatile Runnable mFloatWindowBackUserTimeoutRunnable;
    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;
    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;

    /**
     * These delayed tasks are volatile because they are written from callbacks and read by later
     * cancel or re-post calls.
     */
    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;

    /**
     * Guards the no-speech timer so that repeated "not speaking" events post only one delayed task
     * until speech resets it.
     */
    private volatile boolean isTimeoutTiming; // 判断是否已经开启计时器计时

    /**
     * These three ints hold the FLAG_, FLAG2_ and GAME_FLAG_ states. Each starts at zero, meaning
     * every flag is off until it is set.
     */
    private int mFlags;

    private int mFlags2;// 流程标记2

    private int mGameFlags;// 游戏标记

    /**
     * The subscribers and callbacks from here on are final, so the same instance serves the whole
     * presenter lifetime. Each one must be released through its matching Subscription field.
     */
    private final VoiceChatRoomContract.IModel.InitialSubscriber mInitialSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber mAudioSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber mMembersSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber mMessageSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber mGameSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber mRequestSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber mTreasureBoxSubscriber;
    private final VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber mGiftSubscriber;
    private final VoiceChatRoomContract.IModel.RoomActivitiesSubscriber mActivitiesSubscriber;
    private final ActivityStack.AppBroughtToBackgroundListener mBroughtToBackgroundListener;
    private final CarDecorationAnimationObservable.EnterRoomAnimationCallback mEnterRoomAnimationCallback;
    private final Runnable mTreasurePlayCompletedAction;
    private final BurstTreasureBoxAnimationObservable.TreasureBoxCallback mTreasureBoxCallback;
    private final Runnable mImConnectingTimeoutRunnable;
    private final Runnable mNoSpeechDetectedLongTimeRunnable;
    private final VoiceChatRoomContract.IModel.GameBoxRoomModuleSubscriber mGameBoxSubscriber;
    private final VoiceChatRoomGameHolderListener mGameHolderListener;// 游戏持有者回调
    private final VoiceChatRoomContract.IModel.SingerDuelProcessSubscriber mSingerDuelProcessSubscriber;

    /**
     * Builds all subscribers, runnables and observers. Nothing here touches the view, because
     * mView is used only inside the callbacks.
     */
    VoiceChatRoomPresenter() {
        GAME_FLAG_IS_GUESS_WORD_STARTING = 1 << 1;
        GAME_FLAG_IN_GUESS_WORD_PREPARE = 1 << 2;
        mGameFlags = 0;
        actorCanSendTextMessage = true;
        mPermissionNoticeUtils = null;
        // Two sound slots. playSounding(0) is used for a GoldCold box appearing and
        // playSounding(1) for a Gold box being received.
        mSoundId = new int[2];
        trackConfig = new VoiceChatGiftTrackConfig2();
        // One entry per play mode, indexed by ordinal, so the recognition language is reported
        // once per mode for this presenter.
        hasReportVoiceRecognitionLanguage = new boolean[VoiceChatRoomConfig.VoiceRoomPlayModeEnum.values().length];
        mCurrentIndex = 0;
        mGameResourceDownloadingDialog = null;
        mGameResourceDownloadStorageNotEnoughDialogHint = null;
        mcleanCacheActivityLauncher = null;
        mEnterRoomRecorder = new SparseArray<>();
        mScreenRecordStatusObservable = new ScreenRecordStatusObservable() {
            @Override
            public void stopRecord() {
                stopRecordScreen();
            }
        };
        mFileGenerator = new VoiceChatRoomResourcesFileGenerator();
        // On success, chat messages are intercepted before any model streams are subscribed, then
        // the view is finished only if it already exists.
        mInitialSubscriber = new VoiceChatRoomContract.IModel.InitialSubscriber() {
            @Override
            public void onInitialSucceed() {
                // Clear the in-progress flag before setting isInitialed, so no state is ever seen
                // as both initialising and initialised.
                isInitialing = false;
                isInitialed = true;
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    console.message().interceptChatMessageBeforeJoinGroupSucceed();
                }
                // 订阅音频、成员、消息
                mAudioSubscription = mModel.subscribeAudio(mAudioSubscriber);
                mMembersSubscription = mModel.subscribeMembers(mMembersSubscriber);
                mMessageSubscription = mModel.subscribeMessage(mMessageSubscriber);
                mGameSubscription = mModel.subscribeGame(mGameSubscriber);
                mRequestSubscription = mModel.subscribeRequest(mRequestSubscriber);
                mTreasureBoxSubscription = mModel.subscribeTreasureBox(mTreasureBoxSubscriber);
                mGiftSubscription = mModel.subscribeGift(mGiftSubscriber);
                mActivitiesSubscription = mModel.subscribeActivities(mActivitiesSubscriber);
                mGameBoxSubscription = mModel.subscribeGameBox(mGameBoxSubscriber);
                mSingerDuelProcessSubscription = mModel.subscribeSingerDuelProcess(mSingerDuelProcessSubscriber);
                // If the view is not created yet, the view-created path has to run
                // processFrameworkInitialedAndViewCreated itself.
                if (isViewCreated) {
                    processFrameworkInitialedAndViewCreated();
                }
            }

            @Override
            public void onInitialFailed() {
                isInitialing = false;
                if (isViewCreated) {
                    processFrameworkInitialFailedAndViewCreated();
                }
            }

            @Override
            public void onJoinGroupSucceed() {
                processAfterJoinGroupSucceed();
            }

            @Override
            public void onJoinGroupFailed() {
                processDisconnected();
            }

            @Override
            public void onGroupReconnecting() {
                addFlag(FLAG_IM_GROUP_RECONNECTING);
                mView.onReceivedShowImDisconnectDialog();
                startReconnectionTimer();
            }

            @Override
            public void onGroupDisconnected() {
                processDisconnected();
            }

            @Override
            public void onGroupReconnected() {
                // Reconnected: clear both disconnect flags, cancel the timeout and resync room
                // state, since events may have been missed while offline.
                removeFlag(FLAG_IM_GROUP_RECONNECTING);
                mView.onReceivedHideImDisconnectDialog();
                removeFlag(FLAG_IS_IM_DISCONNECT);
                mModel.requestCancelDelayedTask(mImConnectingTimeoutRunnable);
                GuessWordGameHolder guessWordGameHolder = mGuessWordGameHolder;
                if (guessWordGameHolder != null) {
                    guessWordGameHolder.processIMConnectStatusChanged(true);
                }
                mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, true);
            }

            @Override
            public void onGroupRecycled() {
                if (hasFlag(FLAG_IS_REQUESTING_QUIT_ROOM) || hasFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)) {
                    addFlag(FLAG_IM_GROUP_RECYCLED_WHILE_REQUESTING_OTHER_ROOM_INFO);
                } else {
                    // A player is treated as disconnected, while a watcher is treated as no longer
                    // in any room.
                    if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                        processDisconnected();
                    } else {
                        processSelfShouldNotInAnyRoom();
                    }
                }
            }

            @Override
            public void onShouldNotInAnyRoom() {
                processSelfShouldNotInAnyRoom();
            }

            @Override
            public void onFirstSyncStatusFinished() {
                processFirstSyncStatusFinished();
            }

            @Override
            public void onScreenRecordSwitchChanged(boolean open) {
                if (open) {
                    addFlag(FLAG_IS_SCREEN_RECORD_AVAILABLE);
                } else {
                    removeFlag(FLAG_IS_SCREEN_RECORD_AVAILABLE);
                }
                mView.onReceivedScreenRecordSwitchStatusChanged(open, hasFlag(FLAG_IS_SCREEN_RECORDING));
            }
        };

        mAudioSubscriber = new VoiceChatRoomContract.IModel.VoiceChatRoomAudioSubscriber() {
            @Override
            public void onRtcConfigMismatched() {
                mModel.requestSyncRtcConfig(mView.onProvideViewInstance());
            }

            @Override
            public void onAudioStreamConnected() {
                removeFlag(FLAG_IS_AUDIO_STREAM_DISCONNECT);
            }

            @Override
            public void onAudioStreamDisconnectTimeout() {
                if (!hasFlag(FLAG_IS_AUDIO_STREAM_DISCONNECT) && !hasFlag(FLAG_IS_IM_DISCONNECT)) {
                    addFlag(FLAG_IS_AUDIO_STREAM_DISCONNECT);
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Failed, R.string.voice_chat_room_audio_stream_disconnect);
                }
            }

            @Override
            public void onMicrophoneStatusChanged(boolean open, boolean companion) {
                if (companion) {
                    addFlag(FLAG_IM_GROUP_RECONNECTING);
                } else {
                    removeFlag(FLAG_IM_GROUP_RECONNECTING);
                }
                // While guess-word prepare is in progress the microphone UI is left unchanged.
                if (!hasGameFlag(GAME_FLAG_IN_GUESS_WORD_PREPARE)) {
                    mView.onReceivedMicrophoneStatusChanged(hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE));
                }
                if (open) {
                    addFlag(FLAG_MICROPHONE_ENABLED);
                    GuessSongTopicAreaHolder guessSongTopicAreaHolder = mGuessSongTopicAreaHolder;
                    if (guessSongTopicAreaHolder != null && mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                        guessSongTopicAreaHolder.onReceivedMicEnabled();
                    }

                } else {
                    removeFlag(FLAG_MICROPHONE_ENABLED);
                }
                mView.onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow();
                micStateRecord.updateVoiceMode(companion ? 1 : 0);
                micStateRecord.updateMicState(open);
            }

            @Override
            public void onSpeakerStatusChanged(boolean companion) {
                if (companion) {
                    addFlag(FLAG_AUDIO_RECEIVE_ON);
                } else {
                    removeFlag(FLAG_AUDIO_RECEIVE_ON);
                }
            }

            @Override
            public void onReceivedHostEffectStatusChanged(boolean enabled) {
                // The host effect stays on only for an owner or manager who is seated (as a player
                // or exclusive) and only when it is enabled. Every other case hides it.
                if ((hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER)) && (hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE)) && enabled) {
                    checkRoomOwnerInMic();
                } else {
                    hideOwnerHostEffect(true);
                }
            }

            @Override
            public void onGameAutoOperatedMicrophone(VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayModeEnum, boolean open, int mode) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                // Only a 2v2 singer-duel room names the mic mode in the toast: a non-zero mode
                // means team, zero means all. Other modes show a plain opened or closed toast.
                if (roomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel && console != null
                        && console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
                    final Resources resources = mView.onProvideViewInstance().getResources();
                    if (open) {
                        int rid = mode != 0 ? R.string.singer_duel_mic_mode_team : R.string.singer_duel_mic_mode_all;
                        String microphoneModeNameToast = resources.getString(rid);
                        mView.onReceivedToastNotify(resources.getString(R.string.microphone_changed_to_mode, microphoneModeNameToast));
                    } else {
                        String microphoneModeNameToast = resources.getString(R.string.singer_duel_mic_mode_close);
                        mView.onReceivedToastNotify(resources.getString(R.string.microphone_changed_to_mode, microphoneModeNameToast));
                    }
                } else {
                    if (open) {
                        mView.onReceivedToastNotify(R.string.microphone_opened);
                    } else {
                        mView.onReceivedToastNotify(R.string.microphone_closed);
                    }
                }
                mModel.notifyServerMicrophoneState(mView.onProvideViewInstance(), open, mode);
            }
        };

        mMembersSubscriber = new VoiceChatRoomContract.IModel.VoiceChatRoomMembersSubscriber() {

            @Override
            public void onUserAudioBlacklistStatusUpdated(int userId, boolean inBlacklist) {
                UserPanelDialog.refreshVoiceChatRoomMuteStatus(userId, inBlacklist);
            }

            @Override
            public void onSelfIdentityChanged(int type, boolean open, int reason) {
                boolean isPlayerSelf = type == 1;
                boolean isExclusiveSelf = type == 3;
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mModel.provideRoomPlayMode();
                if (isPlayerSelf) {
                    VoiceChatRoomMemberEntity member = mModel.provideMemberByUserId(BaseUserConfig.ins().getUserIdInt());
                    // If the model does not yet list self as a member, stop before any flag
                    // changes so the flags do not drift from the model.
                    if (member == null) {
                        return;
                    }
                    // Once seated, any pending seat-invite dialog is stale, so clear the field
                    // first and then dismiss it.
                    DialogHint dialog = mCurrentSeatInviteDialog;
                    mCurrentSeatInviteDialog = null;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The player and exclusive flags are mutually exclusive, and every branch
                    // below keeps them so.
                    addFlag(FLAG_IS_PLAYER_IDENTITY);
                    removeFlag(FLAG_IN_SEAT_EXCLUSIVE);
                    boolean isCloseVoice = member.isCloseVoice();
                    boolean isForbiddenVoice = member.isForbiddenVoice();
                    // The mic opens only when the member is neither self-closed nor forbidden.
                    // Otherwise the close call carries which of the two applies.
                    if (!isCloseVoice && !isForbiddenVoice) {
                        if (member.isTeamVoice()) {
                            mModel.requestSwitchMicrophoneTeam(mView.onProvideViewInstance(), open);
                        } else {
                            mModel.requestOpenMicrophone(mView.onProvideViewInstance(), open);
                        }
                    } else {
                        mModel.requestCloseMicrophone(mView.onProvideViewInstance(), open && isCloseVoice, isForbiddenVoice);
                    }
                    // Vibrate for 300 ms when taking the seat without the mic opened.
                    if (!open) {
                        VibratorHelper.vibratorOneshot(mView.onProvideViewInstance(), 300L);
                    }
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    RegionCodesEntity entity = BaseUserConfig.ins().getRegion();
                    if (console != null && console.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                        // Offer to switch recognition to language 1 when it is not already in use
                        // and the UI language, region or device country is HK. The prompt is shown
                        // only while the helper allows the hint.
                        if (console.audio().provideVoiceRecognitionLanguage() != 1) {
                            if (LangManager.instance().getCurrentLangType() == LangTypeEnum.CHINESE_TRADITIONAL_HK
                                    || (entity != null && entity.isHK())
                                    || "HK".equalsIgnoreCase(DeviceConfig.getDeviceICC())) {
                                XMLSPHelperExtend helperUtils = HelperUtils.getHelperAppInstance();
                                if (helperUtils.shouldShowVoiceRecognitionLanguageAutoHint()) {
                                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                                            R.string.voice_recognition_language_yueyu_auto_hint,
                                            R.string.yes, R.string.no, new HintAction() {
                                                @Override
                                                public void onAction() {
                                                    switchVoiceRecognitionLanguage(1);
                                                }
                                            }, null);
                                }
                            }
                        }
                    }

                    // Re-read the console, because the dialog code above may run with a different
                    // model state.
                    console = mModel.provideConsole();

                    if (console != null) {
                        if (isGuessSongPlayMode()) {
                            console.guessSongGame().eventSongQuizSeatOnCustom(mModel.provideMemberCount());
                        } else if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            console.guessDrawGame().eventSeatOn();
                        }
                    }
                } else if (isExclusiveSelf) {
                    VoiceChatRoomMemberEntity exclusive = mModel.provideExclusiveByUserId(BaseUserConfig.ins().getUserIdInt());
                    if (exclusive == null) {
                        return;
                    }
                    addFlag(FLAG_IN_SEAT_EXCLUSIVE);
                    removeFlag(FLAG_IS_PLAYER_IDENTITY);
                    boolean isCloseVoice = exclusive.isCloseVoice();
                    boolean isForbiddenVoice = exclusive.isForbiddenVoice();
                    if (!isCloseVoice && !isForbiddenVoice) {
                        mModel.requestOpenMicrophone(mView.onProvideViewInstance(), open);
                    } else {
                        mModel.requestCloseMicrophone(mView.onProvideViewInstance(), open && isCloseVoice, isForbiddenVoice);
                    }
                } else {
                    // Leaving the seat clears both seat flags, closes the mic and stops the
                    // no-speech timer along with its flags, so a stale timeout cannot fire
                    // afterwards.
                    removeFlag(FLAG_IS_PLAYER_IDENTITY);
                    removeFlag(FLAG_IN_SEAT_EXCLUSIVE);
                    removeFlag(FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS);
                    mModel.requestCloseMicrophone(mView.onProvideViewInstance(), false, false);
                    //下达指令后去除掉最大连续说话时间的长时间未说话计时任务
                    removeFlag(FLAG_IS_SPEECH_TIMEOUT);
                    removeFlag(FLAG_IS_SPEECH_TIMEOUT_END_OF_TIME);
                    mModel.requestCancelDelayedTask(mNoSpeechDetectedLongTimeRunnable);
                    isTimeoutTiming = false;
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null) {
                        console.room().clearMuteMember();
                    }
                    hideOwnerHostEffect(true);
                    mModel.requestStopBgMusic(true, "seatModeChange");
                }
                mView.onReceivedSelfIdentityChanged();
                if (!hasGameFlag(GAME_FLAG_IN_GUESS_WORD_PREPARE)) {
                    mView.onReceivedMicrophoneStatusChanged(hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE));
                }
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null && console.audio().isUserOperateHostEffectEnabled()) {
                    checkRoomOwnerInMic();
                }
                AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
                if (statusConfig != null) {
                    statusConfig.setVoiceChatRoomIdentity(type);
                }
                // Kick reasons as handled here: 12 means seat mode change, 8 means play mode
                // change, and 25 means not ready, with handling that depends on the mode.
                if (type == 2) {
                    if (reason == 12) {
                        mView.onReceivedToastNotify(R.string.voice_chat_room_kick_by_seat_mode_change);
                    } else if (reason == 8) {
                        mView.onReceivedToastNotify(R.string.voice_chat_room_kick_by_play_mode_change);
                    } else if (reason == 25 && console != null) {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                        if (playMode != null)
                            switch (playMode) {
                                case Chat:
                                    break;
                                case Guess:
                                    break;
                                case GuessSong:
                                    break;
                                case GuessDraw:
                                    console.message().sendRoomGuessDrawKeyPointMessage(console.room().provideRoomId(),
                                            mView.onProvideViewInstance().getString(R.string.voice_chat_guess_draw_match_room_kick_not_prepare_by_server));
                                    mView.onReceivedToastNotify(R.string.voice_chat_guess_draw_match_room_kick_not_prepare_by_server);
                                    break;
                                case SingerDuel:
                                    mView.onReceivedToastNotify(R.string.singer_duel_removed_by_no_prepare);
                                    break;
                                case SharkBite:
                                    console.message().sendRoomSharkBiteKeyPointMessage(console.room().provideRoomId(),
                                            mView.onProvideViewInstance().getString(R.string.voice_chat_guess_draw_match_room_kick_not_prepare_by_server));
                                    mView.onReceivedToastNotify(R.string.voice_chat_guess_draw_match_room_kick_not_prepare_by_server);
                                    break;
                                default:
                                    break;
                            }
                    }
                }
                mView.onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow();

                // Team membership counts as true when seated. Otherwise the singer-duel game
                // decides it.
                boolean sameTeam = isPlayerSelf || isExclusiveSelf;
                if (!sameTeam) {
                    VoiceChatRoomConsole console2 = mModel.provideConsole();
                    if (console2 != null) {
                        sameTeam = console2.singerDuelGame().isUserInTeam(BaseUserConfig.ins().getUserIdInt());
                    }
                }
                micStateRecord.updateIdentify(isPlayerSelf, isExclusiveSelf, sameTeam);
            }

            @Override
            public void onSelfNotInMemberList() {
                // 自己可能不在任何房间
                if (hasFlag(FLAG_IS_REQUESTING_QUIT_ROOM) || hasFlag(FLAG_IS_REQUESTING_OTHER_ROOM_INFO)) {
                    addFlag(FLAG_SELF_NOT_IN_ROOM_WHILE_REQUESTING_QUIT_ROOM);
                } else {
                    processDisconnected();
                }
            }

            @Override
            public void onSelfBeKicked(int type) {
                processSelfBeKicked(type);
                if (hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER)) {
                    mModel.requestStopBgMusic(true, "kicked");
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null) {
                        console.audio().setUserOperateHostEffectEnabled(false);
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                    }
                }
            }

            @Override
            public void onSelfOwnerStatusChanged(boolean owner, boolean admin, boolean leader) {
                if (owner) {
                    addFlag(FLAG_IS_ROOM_OWNER);
                } else {
                    removeFlag(FLAG_IS_ROOM_OWNER);
                }
                if (leader) {
                    addFlag2(FLAG2_IS_SELF_LEADER);
                } else {
                    removeFlag2(FLAG2_IS_SELF_LEADER);
                }
            }

            @Override
            public void onSelfSpeakingStatusChanged(boolean speaking) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    // In GuessSong, speech with the mic closed is passed to the topic holder. In
                    // other modes a one-time toast warns that the mic is off.
                    // FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS stops it repeating until the user leaves
                    // the seat.
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                        if (hasFlag(FLAG_IS_PLAYER_IDENTITY) && !hasFlag(FLAG_MICROPHONE_ENABLED)) {
                            GuessSongTopicAreaHolder holder = mGuessSongTopicAreaHolder;
                            if (holder != null) {
                                holder.onReceivedSelfSpeakingStatusChanged(speaking);
                            }
                        }
                    } else {
                        if (speaking && (hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE))) {
                            if (!hasFlag(FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS) && !hasFlag(FLAG_MICROPHONE_ENABLED)) {
                                addFlag(FLAG_PLAYER_MIC_OFF_SPEAKING_TIPS);
                                mView.onReceivedToastNotify(R.string.voice_chat_player_mic_off_tip);
                            }
                        }
                    }
                }
            }

            @Override
            public void onSelfRealSpeakingStatusChanged(boolean speaking) {
                // The no-speech timeout applies only to players.
                if (!hasFlag(FLAG_IS_PLAYER_IDENTITY)) return;

                if (speaking) {
                    removeFlag(FLAG_IS_SPEECH_TIMEOUT);
                    mModel.requestCancelDelayedTask(mNoSpeechDetectedLongTimeRunnable);
                    isTimeoutTiming = false;
                } else {
                    if (isTimeoutTiming) return;
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null) {
                        VoiceChatRoomConfigEntity configEntity = console.config().provideVoiceChatRoomConfig();
                        if (configEntity != null) {
                            // The config timeout is in seconds and -1 disables it. For example, 60
                            // posts the task after 60000 ms. If no config exists, the last stored
                            // value is used.
                            voiceTimeoutTime = configEntity.getVoiceTimeoutTime();
                        }
                    }
                    if (voiceTimeoutTime == -1) {
                        return;
                    }
                    addFlag(FLAG_IS_SPEECH_TIMEOUT);
                    mModel.requestPostDelayTask(mNoSpeechDetectedLongTimeRunnable, voiceTimeoutTime * 1000L);
                    isTimeoutTiming = true;
                }
            }

            @Override
            public void onMemberListChanged(boolean isExponent, boolean isDeputy, boolean isTauntInguist, VoiceChatRoomMemberEntity[] members, List<Integer> ids, @VoiceChatRoomSeatChangeReason int[] reasons) {
                // reasons is indexed by seat, with seat number equal to index + 1. Reasons 1 and 3
                // cancel that seat's gift track (by seat number) and emote effect (by index).
                if (!CollectionUtils.isEmpty(reasons)) {
                    int idx = 0;
                    for (final int reason : reasons) {
                        if (reason == 1 || reason == 3) {
                            final int seatId = idx + 1;
                            mView.onReceivedCancelGiftTrack(seatId, false);
                            mView.onReceivedCancelEmoteEffect(idx, false);
                        }
                        idx++;
                    }
                }
                // The three owner-status values come from this member-list update, so the owner
                // flags follow the list.
                onSelfOwnerStatusChanged(isExponent, isDeputy, isTauntInguist);
                // During a guess game the rest of the seat and mic bookkeeping is skipped.
                if (hasGameFlag(GAME_FLAG_IS_GUESS_GAMING)) return;
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mModel.provideRoomPlayMode();
                if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                    updateMemberChanged(members);
                }
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    micStateRecord.updatePlaySeatFull(console.member().isSeatFull());
                    boolean isPlaySelf = hasFlag(FLAG_IS_PLAYER_IDENTITY);
                    boolean isExclSelf = hasFlag(FLAG_IN_SEAT_EXCLUSIVE);
                    boolean sameTeam = isPlaySelf || isExclSelf;
                    if (!sameTeam) {
                        VoiceChatRoomConsole console2 = mModel.provideConsole();
                        if (console2 != null) {
                            sameTeam = console2.singerDuelGame().isUserInTeam(BaseUserConfig.ins().getUserIdInt());
                        }
                    }
                    micStateRecord.updateIdentify(isPlaySelf, isExclSelf, sameTeam);
                }
            }

            @Override
            public void onExclusiveListChanged(VoiceChatRoomMemberEntity[] array, int[] positions) {
                if (!CollectionUtils.isEmpty(positions)) {
                    int idx = 0;
                    for (final int pos : positions) {
                        if (pos == 1 || pos == 3) {
                            final int seatId = idx + 1;
                            mView.onReceivedCancelGiftTrack(seatId, true);
                            mView.onReceivedCancelEmoteEffect(idx, true);
                        }
                        idx++;
                    }
                }
            }

            @Override
            public void onMemberCountChanged(int count) {
                mView.onReceivedMemberCountChanged(count);
            }

            @Override
            public void onSeatApplyCountChanged(int count) {
                if (hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER)) {
                    micStateRecord.updateApplyNum(count);
                }
            }

            @Override
            public void onVoiceChatRoomAnswerPuzzle(PuzzleMessageEntity entity) {
                mModel.requestSendChatMessage(entity);
            }

            @Override
            public void onVoiceChatSeatInvite(VoiceChatRoomInviteSeatMessage message) {
                // Act only when the invite is for the logged-in user and they are not already in a
                // member seat.
                if (BaseUserConfig.ins().isLogin(message.getInviteUserId())) {
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console == null) return;

                    VoiceChatRoomMemberEntity[] members = console.member().provideMembers();
                    for (VoiceChatRoomMemberEntity member : members) {
                        if (member != null && member.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                            return;
                        }
                    }
                    Activity activity = ActivityStack.getTop();
                    // A transient text, share or browser activity on top cannot host the dialog,
                    // so use the activity below it.
                    if (activity instanceof TextInputActivity || activity instanceof NewShareActivity || activity instanceof BrowserActivity) {
                        activity = ActivityStack.getAfter(activity);
                    }
                    long expireTime = message.getExpireTime();
                    long delay = expireTime - TimeFormat.getServerTimeMillisByLocal();
                    // An invite with 1 second or less left is dropped instead of shown.
                    if (activity instanceof FragmentActivity && delay > 1000) {
                        FragmentActivity fragmentActivity = (FragmentActivity) activity;
                        SeatInviteDialog seatInviteDialog = SeatInviteDialog.Companion.make(fragmentActivity, message.getExpireTime(), new SeatInviteDialog.IActionListener() {
                            @Override
                            public void onAccept() {
                                // Accepting needs the microphone permission first. A denied
                                // permission sends no reply, so the invite expires on its own.
                                mView.onReceivedRequestPermission(PermissionsTypeV2.MICROPHONE_CHAT_ROOM, new SimpleIonDialogClickListener() {
                                    @Override
                                    public void onPermissionResult(boolean result, PermissionsTypeV2 permissionsTypeV2, long time) {
                                        super.onPermissionResult(result, permissionsTypeV2, time);
                                        if (result) {
                                            mModel.requestReplySeatInvite(mView.onProvideViewInstance(), true, message.getInviteId(), message.getSeatNo());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onRefuse() {
                                mModel.requestReplySeatInvite(mView.onProvideViewInstance(), false, message.getInviteId(), message.getSeatNo());
                            }
                        });
                        DialogHint dialog = DialogHint.make(seatInviteDialog);
                        dialog.show();
                        mCurrentSeatInviteDialog = dialog;
                    }
                }
            }
        };

        mMessageSubscriber = new VoiceChatRoomContract.IModel.VoiceChatRoomAndMessageSubscriber() {

            // true when the user sits in a member or exclusive seat
            private final EmoteLoader.IEmoteLoadListener callback = userId -> {

                boolean silence = false;

                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    VoiceChatRoomConsole.MemberConsole memberConsole = console.member();
                    VoiceChatRoomMemberEntity entity = memberConsole.queryUserInMembersOrExclusiveByUserId(userId);
                    if (entity != null && userId == entity.getUserId()) {
                        silence = true;
                    }
                }
                return silence;
            };

            @Override
            public void onReceivedGroupChatMessage(AbsRoomChatMessage<?> message) {
                mView.onReceivedGroupChatMessage(message);
                BaseUserEntity sender = message.getSender();
                if (sender != null && sender.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                    mView.onReceivedGroupChatMessageScrollToBottom();
                }
            }

            @Override
            public void onReceivedGroupChatMessages(List<AbsRoomChatMessage<?>> messages) {
                boolean containsOwnMsg = false;
                for (AbsRoomChatMessage<?> message : messages) {
                    BaseUserEntity sender = message.getSender();
                    // A single own message in the batch is enough to scroll the list to the
                    // bottom.
                    if (sender != null && BaseUserConfig.ins().isLogin(sender.getUserId())) {
                        containsOwnMsg = true;
                        break;
                    }
                }
                mView.onReceivedGroupChatMessages(containsOwnMsg, messages);
            }

            @Override
            public void onReceivedRoomEnter(RoomEnterMessage message) {
                // Skip the decoration animation when the optimisation switch for this resource bit
                // is on. The enter message is still shown.
                if (!OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.VoiceChat, 1 << 3)) {
                    enterRoomMessageWithAnimation(message.getDecorationId(), message.getSender());
                }
                mView.onReceivedRoomEnter(message);
            }

            @Override
            public void onReceivedRoomOut(Integer userId) {
                mView.onReceivedRoomOut(userId);
            }

            @Override
            public void onReceivedCharmRewards(BaseUserEntity anchor, List<LevelAndCharmRewardEntity> rewards,
                                               int ssid, long bcid, MultiLanguageString songName) {
                Activity activity = mView.onProvideViewInstance();
                Resources res = activity.getResources();
                String content = res.getString(R.string.groom_charm_reward_immersive_hint,
                        LangManager.instance().findValidText("", songName));
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, content, res.getString(R.string.view), new HintAction() {
                    @Override
                    public void onAction() {
                        UserLevelCharmActivity.startUserLevelCharmActivity(activity, 1);
                    }
                });
            }

            @Override
            public void onReceivedBeFollowed(BaseUserEntity follower, String content) {
                // A hint without a nickname, a user id or text is dropped.
                if (follower == null || TextUtils.isEmpty(follower.getNickname()) || follower.getUserId() == 0 || TextUtils.isEmpty(content)) {
                    return;
                }
                final BaseUserEntity finalFollower = follower;
                mView.onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type.Hint,
                        10000L, follower.getNickname() + content,
                        mView.onProvideViewInstance().getString(R.string.room_follow_ta), new HintAction() {
                            @Override
                            public void onAction() {
                                // The follow action opens the in-room panel only when this room
                                // activity is on top. Otherwise it uses the standalone dialog.
                                Activity activity = ActivityStack.getTopWithoutFinish();
                                if (activity instanceof FragmentActivity) {
                                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                                    if (activity instanceof VoiceChatRoomActivity) {
                                        mView.onReceivedShowVoiceChatRoomUserPanelInstructions(finalFollower.getUserId(), finalFollower);
                                    } else {
                                        UserPanelDialog.showForVoiceChatGift(fragmentActivity, "guess_room",
                                                finalFollower.getUserId(), finalFollower, true, FollowConfig.FollowSource.GUESS_FOLLOW, null, true);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onReceivedRoomBackgroundChanged(int id, String url) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                // The background is shown only in Chat mode.
                if (console != null && console.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                    mView.onReceivedRoomBackgroundChanged(id, url);
                }
            }

            @Override
            public void onReceivedRoomPuzzleChanged(PuzzleRootEntity puzzle) {
                mView.onReceivedRoomPuzzleChanged(puzzle);
                if (puzzleAnsweringPanel != null) {
                    puzzleAnsweringPanel.onReceivedRoomPuzzleChanged(puzzle);
                }
            }

            @Override
            public void onReceivedRoomPuzzleEnd() {
                mView.onClickedPuzzleFail();
                if (puzzleAnsweringPanel != null) {
                    puzzleAnsweringPanel.onReceivedRoomPuzzleEndSpringFrame();
                }
            }

            @Override
            public void onReceivedRoomPuzzleEndSpringFrame(int answerCount, VoiceChatRoomPuzzleEndMessage message, boolean isSent, boolean isPositive) {
                if (puzzleCreatePanel != null) {
                    puzzleCreatePanel.dismiss();
                }
                PuzzleResultPanel puzzleResultPanel = new PuzzleResultPanel();
                puzzleResultPanel.setDependentActivity(mView.onProvideViewInstance());
                puzzleResultPanel.setData(answerCount, isSent, isPositive, message,
                        mModel.provideRoomId());

                VoiceChatRoomContract.IModel model = mModel;
                boolean isParticipantRoom = model.provideParticipants();
                boolean isMultiChoice = model.provideMultiple();
                boolean isShowChoice = model.provideShowAnswers();
                int answerTime = model.provideDuration();
                puzzleResultPanel.setPuzzleRootEntity(model.providePuzzleEntity(),
                        isParticipantRoom, isMultiChoice, isShowChoice, answerTime);
                puzzleResultPanel.show();
            }

            @Override
            public void onReceivedVoiceChatRoomAnswerPuzzle(VoiceChatRoomPuzzleAnswerMessage message) {
                if (puzzleAnsweringPanel != null) {
                    puzzleAnsweringPanel.onReceivedVoiceChatRoomAnswerPuzzle(message);
                }
            }

            @Override
            public void onReceivedBGMusicPlayFinished(boolean playFailed) {
                // A normal finish of a track the user picked is treated as a damaged file, since
                // that track should not end this way. Any other finish moves to the next
                // accompaniment. The user-clicked mark is cleared afterwards in both cases.
                if (!playFailed && hasFlag(FLAG_CURRENT_BG_MUSIC_IS_USER_CLICKED)) {
                    mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
                    // 收到AutoPlayFinished时, && 当前歌曲是使用者选择的才需要标记本地记录是错误的
                    markCurrentCompereAccompanyDamaged();
                } else {
                    AccompanyInfo accompany = findNextCompereAccompany(!playFailed);
                    if (accompany != null) {
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if (console != null) {
                            console.audio().playBGM(accompany);
                        }
                    }
                }
                removeFlag(FLAG_CURRENT_BG_MUSIC_IS_USER_CLICKED);
            }

            @Override
            public void onReceivedRoomToolsVoteChanged(ToolsVotesAbstractMessage message) {
                if (message == null) {
                    return;
                }
                VoteEntity voteEntity = message.getVoteEntity();
                if (voteEntity == null) {
                    return;
                }
                // Any earlier countdown is stopped and released first, so two tasks never update
                // the vote time.
                if (mVoteTimeCountDownTask != null) {
                    mVoteTimeCountDownTask.stop().release();
                    mVoteTimeCountDownTask = null;
                }
                long expireTime = voteEntity.getExpireTime();
                final String voteUrl = voteEntity.getVoteUrl();
                boolean finished = voteEntity.isFinished();
                // pendingState as handled here: 2 means finished with results, 3 means finished,
                // and 1 means running. A running vote that is already finished shows nothing.
                int pendingState = RoomContract.IModel.VoteMessageType.look(message);
                if (pendingState == 2) {
                    mView.onReceivedVoteFinished();
                    mView.onReceivedVoteResult(new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", voteUrl);
                            mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                        }
                    });
                } else if (pendingState == 3) {
                    mView.onReceivedVoteFinished();
                } else if (pendingState == 1 && !finished) {
                    // Only users other than the owner get the "vote started" hint.
                    if (!TextUtils.equals(BaseUserConfig.ins().getUserId(), mModel.provideRoomOwnerId())) {
                        FragmentActivity activity = mView.onProvideViewInstance();
                        mView.onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type.Hint, ContextCompat.getColor(activity, R.color.deepGreen), activity.getString(R.string.voice_chat_room_vote_started));
                    }
                    long timeLeft = expireTime - TimeFormat.getServerTimeByLocal();
                    mView.onReceivedVoteStarted(timeLeft, new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", voteUrl);
                            mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                        }
                    });
                    // A countdown starts only when time is left. A negative value means the vote
                    // already expired by server time.
                    if (timeLeft >= 0) {
                        mVoteTimeCountDownTask = new TimeCountDownTask(expireTime)
                                .setListener(new TimeCountDownTask.TimeCountDownListener() {
                                    @Override
                                    public void onTimeCountDown(long remain) {
                                        mView.onReceivedVoteTimeUpdated(remain);
                                    }

                                    @Override
                                    public void onTimeCompleted() {
                                        mView.onReceivedVoteTimeUpdated(0);
                                    }
                                }).start();
                    }
                }
            }

            @Override
            public void onReceivedVoiceChatRoomCreatePuzzleMessage(VoiceChatRoomPuzzleCreateMessage message) {
                // The creator opens the puzzle panel. Everyone else gets a hint.
                if (BaseUserConfig.ins().isLogin(message.getUserId())) {
                    onClickedPuzzle();
                } else {
                    FragmentActivity activity = mView.onProvideViewInstance();
                    mView.onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type.Hint, ContextCompat.getColor(activity, R.color.deepGreen), activity.getString(R.string.voice_chat_room_puzzle_create));
                }
            }

            @Override
            public void onRoomVoteCreate(VoteEntity vote) {
                if (vote == null) {
                    mView.onReceivedVoteFinished();
                    return;
                }
                // Here 1 means finished.
                if (vote.getIsFinished() == 1) {
                    mView.onReceivedVoteFinished();
                } else {
                    long expireTime = vote.getExpireTime();
                    long remainTime = expireTime - TimeFormat.getServerTimeByLocal();
                    mView.onReceivedVoteStarted(remainTime, new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", vote.getVoteUrl());
                            mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                        }
                    });
                    if (remainTime >= 0) {
                        if (mVoteTimeCountDownTask != null) {
                            mVoteTimeCountDownTask.stop().release();
                            mVoteTimeCountDownTask = null;
                        }
                        mVoteTimeCountDownTask = new TimeCountDownTask(expireTime)
                                .setListener(new TimeCountDownTask.TimeCountDownListener() {
                                    @Override
                                    public void onTimeCountDown(long remain) {
                                        mView.onReceivedVoteTimeUpdated(remain);
                                    }

                                    @Override
                                    public void onTimeCompleted() {
                                        mView.onReceivedVoteTimeUpdated(0);
                                    }
                                }).start();
                    }
                }
            }

            @Override
            public void onReceivedRoomNameChanged(String nameChanged) {
                mView.onReceivedRoomNameChanged(nameChanged);
            }

            @Override
            public void onReceivedRoomPasswordChanged(boolean isPassword, String password) {
                mView.onReceivedRoomPasswordChanged(isPassword, password);
            }

            @Override
            public void onReceivedRoomMicPermissionChanged(VoiceChatRoomConfig.VoiceRoomMicPermissionEnum permission) {
                mView.onReceivedRoomMicPermissionChanged(permission);
            }

            @Override
            public void onReceivedRoomPlayModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum removeGameRes, VoiceChatRoomConfig.VoiceRoomPlayModeEnum newPlayModeRes, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatMode, VoiceChatRoomGameResourceConfigEntity resourceConfig) {
                if (guessSongApplyPanel != null) {
                    guessSongApplyPanel.dismiss();
                }
                // The game view is switched before the style panel is dismissed and the host
                // effect or background music is updated for the new mode.
                switchToCurrentPlayMode(removeGameRes, resourceConfig);
                if (stylePagePanel != null) {
                    stylePagePanel.dismiss();
                }
                if (newPlayModeRes == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null && console.audio().isUserOperateHostEffectEnabled()) {
                        checkRoomOwnerInMic();
                    }
                } else {
                    hideOwnerHostEffect(false);
                    mModel.requestStopBgMusic(true, "exitRoom");
                }
                mView.onReceivedRoomPlayModeChanged(newPlayModeRes);
                mView.onReceivedDismissChatRoomBgMusicDialog();
                mView.onReceivedMicrophoneStatusChanged(hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE));
                micStateRecord.updatePlayMode(newPlayModeRes);
                micStateRecord.updateSeatMode(newSeatMode);
            }

            @Override
            public void onReceivedRoomSeatModeChanged(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode newSeatModeRes, VoiceChatRoomGameResourceConfigEntity resourceConfig) {
                if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                    updateChatModeSeatMode(false, true);
                } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {

                    switchToSingerDuelMode(false, resourceConfig);
                    mView.onReceivedDismissSingerDuelMicrophoneSwitchPopupWindow();
                    clearGameFlags();
                    mModel.onPlayModeSwitched(playMode, playMode);
                }
                mView.onReceivedMicrophoneStatusChanged(hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE));
                micStateRecord.updateSeatMode(newSeatModeRes);
            }

            @Override
            public void onRoomPlayModePrechanged(boolean needConfirm, VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, VoiceChatRoomGameResourceConfigEntity entity) {
                // Only modes that need downloaded resources are checked. When needConfirm is set,
                // a confirm dialog runs after the download and changes the mode only if the room
                // is not already in it.
                if (playMode.shouldDownloadResource) {
                    Runnable anotherAction = null;
                    if (needConfirm) {
                        anotherAction = new Runnable() {
                            @Override
                            public void run() {
                                FragmentActivity activity = mView.provideFragmentAct();
                                if (activity != null) {
                                    Resources resources = activity.getResources();
                                    String seatModeName = "";
                                    String playModeName = resources.getString(playMode.name);
                                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                                        seatModeName = resources.getString(seatMode.localNameRes);
                                    }
                                    mView.onReceivedMultiDialogNotify(4, DialogConfig.Type.Cancelable, 200, R.string.yes, R.string.no, () -> {
                                        VoiceChatRoomConsole console = mModel.provideConsole();
                                        if (console != null && console.room().provideRoomPlayMode() != playMode) {
                                            mModel.requestChangeRoomMode(activity, playMode, seatMode);
                                        }
                                    }, null, R.string.voice_chat_game_download_resource_success_room, playModeName, seatModeName);
                                }
                            }
                        };
                    }
                    checkGameResource(needConfirm, false, playMode, seatMode, entity, anotherAction);
                }
            }


            @Override
            public void onReceivedRoomWillDestroy(boolean isAutoStartRoom, long time) {
                showRoomWillDestroyStatus(isAutoStartRoom, time);
            }

            @Override
            public void onReceivedRoomDestroyed() {
                // Release first. The quit flag is cleared so a late quit callback does not act on
                // a destroyed room.
                processRelease();
                removeFlag(FLAG_IS_REQUESTING_QUIT_ROOM);
                boolean autoStart = false;
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeNum = mModel.provideRoomPlayMode();
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (playModeNum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw && console != null) {
                    VoiceChatRoomConsole.RoomConsole roomConsole = console.room();
                    if (roomConsole != null) {
                        autoStart = roomConsole.isAutoStartRoom();
                    }
                }
                mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300,
                        R.string.guess_word_room_watcher_not_in_anu_room_hint, autoStart ? R.string.i_known : R.string.confirm,
                        () -> mView.onReceivedFinishInstructions());
            }

            @Override
            public void onReceivedRoomSeatApplyInfo(MicApplyUserEntity entity) {
                // Seat-apply updates matter only to the owner and managers.
                if (entity != null && (hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER))) {
                    mView.onReceivedMicApplyDialogAddNewApplyUser(entity);
                    micStateRecord.updateApplyNum(entity.getSeatApplyNum());
                }
            }

            @Override
            public void onReceivedRoomSeatGuessSongApplyInfo(MicApplyUserEntity entity) {
                if (entity != null && (hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER))) {
                    mView.onReceivedMicApplyGuessSongDialogAddNewApplyUser(entity);
                    micStateRecord.updateApplyNum(entity.getSeatApplyNum());
                }
            }

            @Override
            public void onGameProcedureTimeout() {
                mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
            }

            @Override
            public void onReceivedSelfAdminStateChanged(boolean isSilent, boolean oldManager, boolean newManager) {
                final Resources resources = mView.onProvideViewInstance().getResources();
                VoiceChatRoomConsole console = mModel.provideConsole();
                // Only the transitions between manager and non-manager act. Losing the role also
                // stops background music and turns off the host effect. isSilent suppresses the
                // local chat line.
                if (oldManager && !newManager) {
                    if (!isSilent && console != null) {
                        console.message().sendLocalSystemMessage(
                                resources.getString(R.string.voice_chat_room_manager_cancel), null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                    }
                    mModel.requestStopBgMusic(true, "adminChange");
                    mView.onReceivedToastNotify(R.string.voice_chat_room_manager_cancel);
                    mView.onReceivedAminIdentityChanged();
                    removeFlag(FLAG_IS_ROOM_MANAGER);
                    if (console != null) {
                        console.audio().setUserOperateHostEffectEnabled(false);
                    }
                } else if (!oldManager && newManager) {
                    if (!isSilent && console != null) {
                        console.message().sendLocalSystemMessage(
                            resources.getString(R.string.voice_chat_room_manager_add), null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                    }
                    if (console != null) {
                        mView.onReceivedAminIdentityChanged();
                    }
                    addFlag(FLAG_IS_ROOM_MANAGER);
                }
                micStateRecord.updateManager(newManager);
            }

            @Override
            public void onReceivedRoomExclusiveSeatSwitchChanged(boolean open) {
                mView.onReceivedRoomExclusiveSeatSwitchChanged(open);
            }

            @Override
            public void onReceiveEmoteMessage(VoiceRoomChatEmoteMessage message) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    VoiceChatRoomMemberEntity exclusive = console.member().queryExclusiveByUserId(message.getUserId());
                    VoiceChatRoomMemberEntity entity = console.member().queryMemberByUserId(message.getUserId());

                    boolean openMicrophone = console.room().provideExclusiveSeatSwitch();
                    // An exclusive seat shows the emote only while the exclusive-seat switch is
                    // on. Otherwise the sender's member seat is used, if there is one.
                    if (exclusive != null && openMicrophone) {
                        mView.onReceivedExclusiveSeatEmoteMessage(exclusive.getSeatNo(), message, callback);
                    } else if (entity != null) {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                        AbsVoiceChatRoomMemberAreaHolder memberAreaHolder = null;
                        if (playMode != null) {
                            switch (playMode) {
                                case Chat: {
                                    memberAreaHolder = mChatModeMemberAreaHolder;
                                }
                                break;
                                case SharkBite: {
                                    BaseHolder baseHolder = mCurGameHolder;
                                    if (baseHolder instanceof SharkBiteGameHolder) {
                                        final int seatIndex = entity.getSeatNo();
                                        SharkBiteGameHolder avatarProvider = (SharkBiteGameHolder) baseHolder;
                                        // Seat numbers start at 1 and holder indexes start at 0.
                                        ViewLocationProvider locationProvider = avatarProvider.provideSeatAvatarLocationProvider(seatIndex - 1);
                                        if (locationProvider != null) {
                                            View avatarView = locationProvider.getView();
                                            if (avatarView != null) {
                                                int[] avatarLocationInWindow = locationProvider.provideViewCenterLocationInWindow(new int[2]);
                                                mView.onReceivedEmoteMessage(false, avatarLocationInWindow, avatarView.getWidth(), avatarView.getHeight(),
                                                        seatIndex, message, callback);
                                            }
                                        }
                                    }
                                }
                                break;
                                case GuessSong: {
                                    GuessSongTopicAreaHolder topicAreaHolder = mGuessSongTopicAreaHolder;
                                    if (topicAreaHolder != null) {
                                        memberAreaHolder = topicAreaHolder.provideMemberAreaHolder();
                                    }
                                }
                                break;
                                case Guess: {
                                    memberAreaHolder = mGuessWordGameHolder;
                                }
                                break;
                                case GuessDraw: {
                                    GuessDrawRootHolder guessDrawRootHolder = mGuessDrawRootHolder;
                                    if (guessDrawRootHolder != null) {
                                        memberAreaHolder = guessDrawRootHolder.provideMemberHolder();
                                    }
                                }
                                break;
                                case SingerDuel: {
                                    final BaseHolder baseHolder = mCurGameHolder;
                                    if (baseHolder instanceof SingerDuelGameHolder) {
                                        final int seatIndex = entity.getSeatNo();
                                        SingerDuelGameHolder avatarProvider = (SingerDuelGameHolder) baseHolder;
                                        ViewLocationProvider locationProvider = avatarProvider.provideSeatAvatarLocationProvider(seatIndex - 1);
                                        if (locationProvider != null) {
                                            View avatarView = locationProvider.getView();
                                            if (avatarView != null) {
                                                int[] avatarLocationInWindow = locationProvider.provideViewCenterLocationInWindow(new int[2]);
                                                mView.onReceivedEmoteMessage(false, avatarLocationInWindow, avatarView.getWidth(), avatarView.getHeight(),
                                                        seatIndex, message, callback);
                                            }
                                        }
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                        if (memberAreaHolder != null) {
                            int seatIndex = entity.getSeatNo();
                            int[] size = memberAreaHolder.onReceivedRequestAvatarViewSize(seatIndex);
                            // The size must hold exactly width and height.
                            if (size != null && size.length == 2) {
                                int[] location = new int[2];
                                memberAreaHolder.onReceivedRequestSeatLocation(seatIndex, location);
                                int width = size[0];
                                int height = size[1];
                                mView.onReceivedEmoteMessage(false, location, width, height, seatIndex, message, callback);
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceivedPuzzleClose() {
                // Clear the field before dismissing so a re-entrant callback does not see the
                // closing panel.
                PuzzleCreatePanel createPanel = puzzleCreatePanel;
                puzzleCreatePanel = null;
                if (createPanel != null) {
                    createPanel.dismiss();
                }
            }

            @Override
            public void onReceivedGuessSongStyleChanged(GuessSongStyleEntity blue, GuessSongStyleEntity red) {
            }

            @Override
            public void onReceivedGuessDrawStateChange(String state) {
            }

            @Override
            public void onReceivedGuessSongSubjectAnswerCorrect(VoiceChatRoomMemberEntity playerEntity) {
            }

            @Override
            public void onReceivedPraiseUserEffect(GuessSongPraiseTitleMessage message) {
                mView.onReceivedPraiseUserEffect(message);
            }

            @Override
            public void onReceivedRoomCancelSeatApply(int seatApplyNum, int userId) {
                if (!hasFlag(FLAG_IS_ROOM_OWNER) && !hasFlag(FLAG_IS_ROOM_MANAGER)) {
                    return;
                }
                mView.onReceivedMicApplyDialogRemoveApplyUser(userId);
                micStateRecord.updateApplyNum(seatApplyNum);
            }

            @Override
            public void onReceivedForbiddenMicStateChanged(boolean forbidden, VoiceChatRoomMemberEntity forbiddenUser) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                Resources resources = mView.onProvideViewInstance().getResources();
                if (console != null) {
                    // The forbidden user themselves (when not the owner) has the mic closed or
                    // restored to their last chosen state. Owners and managers only post a notice.
                    if (!hasFlag(FLAG_IS_ROOM_OWNER) && forbiddenUser != null
                            && BaseUserConfig.ins().isLogin(forbiddenUser.getUserId())) {
                        if (forbidden) {
                            console.audio().closeMicrophone(false, forbiddenUser.getVoiceMode(), true);
                            mModel.requestSendChatMicStateMessage(forbiddenUser, resources.getString(R.string.voice_chat_room_mic_forbidden_by_owner_notice));
                        } else {
                            boolean userOperateMicrophoneEnabled = console.audio().isUserOperateMicrophoneEnabled();
                            int voiceMode = console.audio().getUserOperatedVoiceMode();
                            if (userOperateMicrophoneEnabled) {
                                console.audio().openMicrophone(false, voiceMode);
                            } else {
                                console.audio().closeMicrophone(false, voiceMode, false);
                            }
                        }
                    } else {
                        if ((hasFlag(FLAG_IS_ROOM_MANAGER) || hasFlag(FLAG_IS_ROOM_OWNER)) && forbidden && forbiddenUser != null) {
                            mModel.requestSendChatMicStateMessage(BaseUserConfig.ins().newUserEntity(),
                                    resources.getString(R.string.voice_chat_room_mic_forbidden, forbiddenUser.getNickname()));
                        }
                    }
                }
            }

            @Override
            public void onReceivedRemoveMicByOwner(int userId, int seatNum) {
                if (BaseUserConfig.ins().isLogin(userId)) {
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_remove_from_mic_of_owner,
                            R.string.confirm, null);
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null) {
                        if ((isGuessSongPlayMode())) {
                            console.guessSongGame().eventSongQuizSeatOffCustom(mModel.provideMemberCount(), 1);
                        } else if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            console.guessDrawGame().eventSeatOff(1);
                        }
                    }
                    if (stylePagePanel != null) {
                        stylePagePanel.dismiss();
                    }
                }
            }

            @Override
            public void onReceivedPrivateChatRemindCountChanged(long guess, long guessGame, long songQuiz,
                                                                long sharkbite, long singDuel, long drawGuess, long treasureHunt, long guess2) {
                mView.onReceivedPrivateChatRemindCountChanged(guess, guessGame, songQuiz, sharkbite,
                        singDuel, drawGuess, treasureHunt, guess2);
            }

            @Override
            public void onReceivedGuessDrawShareResult(Bitmap bitmap) {

            }

        };

        mGameSubscriber = new VoiceChatRoomContract.IModel.VoiceChatRoomGameSubscriber() {

                    @Override
                    public void onReceivedSomeGameMessageButPlayModeIsChat() {
                        mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                    }

                    @Override
                    public void onGameStarted(VoiceChatRoomConfig.VoiceRoomPlayModeEnum type) {
                        mView.onReceivedCloseTextInputInstructions();
                    }

                    @Override
                    public void onGameFinished(VoiceChatRoomConfig.VoiceRoomPlayModeEnum type) {
                        removeGameFlag(GAME_FLAG_IS_GUESS_GAMING);
                        mView.onReceivedCloseTextInputInstructions();
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        if (hasFlag(FLAG_IS_SPEECH_TIMEOUT) && hasFlag(FLAG_IS_SPEECH_TIMEOUT_END_OF_TIME)) {
                            onSpeechTimeOut();
                        }
                        switch (type) {
                            case Guess:
                                checkNeedShowFloatingWindow();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onGuessWordGameSubjectChanged(GuessWordGameSubjectChangeParam param) {
                        // Skip when there was no prior subject or when self acted or already
                        // answered.
                        if (param == null || param.preSubject == null || param.isSelfActor || param.isSelfAnswered) {
                            return;
                        }
                        if (hasFlag(FLAG_IS_PLAYER_IDENTITY) && hasFlag(FLAG_MICROPHONE_ENABLED)
                                && !HelperUtils.getHelperAppInstance().hasShowGuessWordGameTextAnswerHint()) {
                            mView.onReceivedShowTextAnswerHintInstructions();
                        }
                    }

                    @Override
                    public void onVoiceRecognitionStarted(boolean switchFromLocal) {
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if (console != null) {
                            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                            String roomId = console.room().provideRoomId();
                            if (playMode != null && roomId != null && roomId.length() > 0) {
                                // Report once per play mode and only with a non-empty room id.
                                if (!hasReportVoiceRecognitionLanguage[playMode.ordinal()]) {
                                    hasReportVoiceRecognitionLanguage[playMode.ordinal()] = true;
                                    mModel.silenceNotifyServerVoiceRecognitionLanguage(mView.onProvideViewInstance(),
                                            roomId, playMode, console.audio().provideVoiceRecognitionLanguage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onGameStageChanged(String stage) {
                        final boolean isPlaying = TextUtils.equals("playing", stage);
                        micStateRecord.updateGameStage(isPlaying);
                        mView.onReceivedChangeEnterRoomGiftVisible(true);
                        mView.onReceivedChangePageIndicatorVisible(true);
                        // Once the game stage is "playing", queued car decorations are dropped
                        // when they should be ignored.
                        if (isPlaying && shouldIgnoreCarCarDecoration()) {
                            CarDecorationAnimationObservable observable = mAnimationFactory;
                            if (observable != null) {
                                observable.clear();
                                observable.onPlayCompleted();
                            }
                            mView.onReceivedDismissCarDecorationAnimationInstructions();
                        }
                    }
                };

        mRequestSubscriber = new VoiceChatRoomContract.IModel.VoiceChatRoomRequestSubscriber() {
                    @Override
                    public void onRequestQuitRoomSucceed() {
                        removeFlag(FLAG_IS_REQUESTING_QUIT_ROOM);
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mModel.provideRoomPlayMode();
                        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel && hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                            VoiceChatRoomConsole console = mModel.provideConsole();
                            if (console != null) {
                                console.singerDuelGame().eventTracking().processUnfinishedLeaveClicked();
                            }
                        }
                    }

                    @Override
                    public void onRequestQuitRoomFailed(int code, String msg) {
                        removeFlag(FLAG_IS_REQUESTING_QUIT_ROOM);
                        // Deferred events from the failed request are replayed in priority order:
                        // group recycled, then self not in room, then reconnecting, and otherwise
                        // a plain failure.
                        if (hasFlag(FLAG_IM_GROUP_RECYCLED_WHILE_REQUESTING_OTHER_ROOM_INFO)) {
                            removeFlag(FLAG_IM_GROUP_RECYCLED_WHILE_REQUESTING_OTHER_ROOM_INFO);
                            if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                                processDisconnected();
                            } else {
                                processSelfShouldNotInAnyRoom();
                            }
                        } else if (hasFlag(FLAG_SELF_NOT_IN_ROOM_WHILE_REQUESTING_QUIT_ROOM)) {
                            mView.onReceivedFinishInstructions();
                        } else if (hasFlag(FLAG_IM_GROUP_RECONNECTING)) {
                            processDisconnected();
                        } else {
                            // Drop the pending jump so it does not run after the failed quit.
                            mDelayJumpRoom = null;
                            mView.onReceivedToastNotify(R.string.http_request_fail);
                        }
                    }

                    @Override
                    public void onRequestKickUserFailed(int code, String msg) {
                        if (isNetworkError(code)) {
                            processBaseNetError(code);
                        } else {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
                        }
                    }

                    @Override
                    public void onRequestChangeIdentityToWatcherFailed(boolean owner, int code, String msg) {
                        if (isNetworkError(code)) {
                            processBaseNetError(code);
                        } else if (code == 443124) {
                            mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                        } else if (!TextUtils.isEmpty(msg)) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
                        }

                    }

                    @Override
                    public void onRequestChangeIdentityToPlayerFailed(int seatIndex, int code, String msg) {
                        // A network error also falls through to the code checks below, but those
                        // codes never overlap 3 or 4.
                        if (isNetworkError(code)) {
                            processBaseNetError(code);
                        }
                        if (code == 443125) {
                            mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                        } else if (code == 443150) {
                            if (!TextUtils.isEmpty(msg)) {
                                mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg,
                                        R.string.str_confirm, new HintAction() {

                                            @Override
                                            public void onAction() {
                                                VoiceChatRoomConsole console = mModel.provideConsole();
                                                if (console != null) {
                                                    VoiceChatRoomConsole.MemberConsole memberConsole = console.member();
                                                    if (memberConsole != null && memberConsole.queryMemberByUserId(BaseUserConfig.ins().getUserIdInt()) != null) {
                                                        mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(),
                                                                hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER), "self", false);
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onRequestChangeSeatFailed(int seatIndex, int code, String msg) {
                        commonProcess(code, msg);
                        if (code == 443015) {
                            // Resync only if the target seat now looks empty locally.
                            if (mModel.provideMemberBySeatIndex(seatIndex) == null) {
                                mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                            }
                        } else if (code == 443124) {
                            mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                        }
                    }

                    @Override
                    public void onRequestChangeRoomNoticeSuccess() {
                        mView.onReceivedToastNotify(R.string.room_notice_modify_succeed);
                    }

                    @Override
                    public void onRequestChangeRoomModeFailed(int code, String msg) {
                        if (!isNetworkError(code)) {
                            mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                        }
                    }

                    @Override
                    public void onRequestChangeRoomModeSucceed(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeRes) {

                    }

                    @Override
                    public void onRequestRoomFloatWindowSucceed() {
                        addFlag(FLAG_IS_SHOW_FLOATING_WINDOW);
                        checkNeedShowFloatingWindow();
                    }

                    @Override
                    public void onRequestSpeechTimeOut() {
                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_no_speech_detected_long_time,
                                R.string.confirm, null);
                    }

                    @Override
                    public void onRequestWantPlayInviteSuccess(RoomWantPlayRequestInfo info) {
                        if (info.sendTipMessage()) {
                            mModel.requestSendInviteHintMsg();
                        }
                        mView.onReceivedToastNotify(R.string.want_play_invite_user_success);
                    }

                    @Override
                    public void onRequestWantPlayInviteFailed(int code, String msg) {

                    }

                    @Override
                    public void onQueryRoomCollectHintShownCountSucceed(String roomId, int userId, boolean needShowHint, int delayTime) {
                        // Cancel any earlier pending hint before deciding on a new one.
                        final Runnable shownCountValidate = mRoomCollectHintRunnable;
                        mRoomCollectHintRunnable = null;
                        if (shownCountValidate != null) {
                            mModel.requestCancelDelayedTask(shownCountValidate);
                        }
                        // A negative delay or a server "no" means no hint.
                        if (!needShowHint || delayTime < 0) return;
                        if (mModel.provideCollectRoomStatus()) {
                            return;
                        } else {
                            final String prepareRoomId = mModel.provideRoomId();
                            final String roomOwnerId = mModel.provideRoomOwnerId();
                            if (TextUtils.equals(prepareRoomId, roomId) && BaseUserConfig.ins().isLogin(userId) && !BaseUserConfig.ins().isLogin(roomOwnerId)) {

                                Runnable shownCountValidate2 = new Runnable() {

                                    @Override
                                    public void run() {
                                        // Only the latest posted runnable acts. The hint is also
                                        // skipped while the gift panel is open.
                                        if (mRoomCollectHintRunnable != this) return;
                                        if (mChatRoomGiftPanelDialog != null) return;
                                        mRoomCollectHintRunnable = null;

                                        final String currentRoomId = mModel.provideRoomId();
                                        final String currentOwnerId = mModel.provideRoomOwnerId();
                                        final int currentSelfUserId = BaseUserConfig.ins().getUserIdInt();
                                        VoiceChatRoomConsole console = mModel.provideConsole();
                                        boolean notManager = true;
                                        if (console != null) {
                                            VoiceChatRoomConsole.MemberConsole memberConsole = console.member();
                                            notManager = !memberConsole.queryUserHasManagePermission(currentSelfUserId);
                                        }
                                        // Re-check the room, user, collect status, owner and
                                        // manager role when the hint fires, since any of them may
                                        // have changed during the delay.
                                        if (TextUtils.equals(currentRoomId, roomId) && BaseUserConfig.ins().isLogin(userId)
                                                && !mModel.provideCollectRoomStatus()
                                                && !BaseUserConfig.ins().isLogin(currentOwnerId) && notManager) {

                                            boolean showHintSucceed = mView.onReceivedShowRoomCollectionHint(roomId,
                                                    mModel.provideRoomName(),
                                                    mModel.provideRoomOwner());

                                            if (showHintSucceed) {
                                                mModel.requestAppendRoomCollectHintShownCount(mView.onProvideViewInstance(), userId, roomId);
                                            }
                                        }
                                    }
                                };
                                mRoomCollectHintRunnable = shownCountValidate2;
                                // delayTime is in seconds. For example, 5 becomes 5000 ms.
                                mModel.requestRunDelayedTask(shownCountValidate2, delayTime * 1000L);
                            }
                        }
                    }

                    @Override
                    public void onRequestCollectRoomSuccess(int extra) {
                        mView.onReceivedToastNotify(R.string.collect_room_success_msg);
                        mModel.saveRoomCollectStatus(true);
                        mView.onReceivedRoomCollectStatusChanged(true);
                    }

                    @Override
                    public void onRequestCollectRoomFail(int code, String msg) {
                        if (code == 110046) {
                            mView.onReceivedToastNotify(R.string.collect_room_fail_limit_msg);
                        } else {
                            mView.onReceivedToastNotify(R.string.collect_room_fail_msg);
                        }
                    }

                    @Override
                    public void onRequestUnCollectRoomFail(int code, String msg) {

                    }

                    @Override
                    public void onRequestUnCollectRoomSuccess(int extra) {
                        mModel.saveRoomCollectStatus(false);
                        mView.onReceivedRoomCollectStatusChanged(false);
                    }

                    @Override
                    public void onRequestAddExclusiveSeatFailed(int code, String msg) {
                        // The model reports the request's error code here.
                        if (isNetworkError(code)) {
                            processBaseNetError(code);
                        } else {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
                        }
                    }

                    @Override
                    public void onRequestLockOrUnLockSeatFailed(int seatIndex, int code, String msg) {

                        if (code == 443120 || code == 443127) {
                            mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);
                        }
                    }

                    @Override
                    public void onRequestCheckCurrentTreasureBoxSucceed(String treasureId, String treasureKey, int xInScreen, int yInScreen, int width, int height) {
                        mImageVerifyDialog = ImageVerifyDialog.make(mView.onProvideViewInstance(), "treasure",
                                new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
                                    @Override
                                    public void onVerifySucceed() {
                                        mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type,
                                                true, treasureId, treasureKey, xInScreen, yInScreen, width, height, null, 0L);
                                    }
                                });
                        DialogHint.make(mImageVerifyDialog).show();
                    }

                    @Override
                    public void onRequestGetCurrentTreasureBoxSucceed(long kdNum, BaseUserEntity user, MultiLanguageString multiNickname, String treasureId, int xInScreen, int yInScreen, int width, int height) {
                        // A count of 0 or less shows the empty-box animation and adds no coins.
                        final boolean isEmpty = kdNum <= 0 ? true : false;
                        TreasureBoxAnimEnum animEnum = TreasureBoxAnimEnum.lookAnimationId(treasureId, isEmpty);
                        if (animEnum != null) {
                            if (isEmpty) {
                                mView.onReceivedGetCurrentTreasureBoxEmpty(animEnum);
                            } else {
                                String toastText = mView.onProvideViewInstance().getString(R.string.room_get_treasure_box_received_kd_num, kdNum);
                                mView.onReceivedGetCurrentTreasureBoxSucceed(animEnum.fullAnimId, toastText, xInScreen, yInScreen, width, height);
                                if (animEnum == TreasureBoxAnimEnum.Gold) {
                                    playSounding(1);
                                }
                                BaseUserConfig baseUserConfig = BaseUserConfig.ins();
                                baseUserConfig.insKdNumOnBurst(kdNum);
                            }

                        }
                    }

                    @Override
                    public void onRequestGetCurrentTreasureBoxFailedByNoMore(String treasureId, int xInScreen, int yInScreen, int width, int height) {
                        TreasureBoxAnimEnum animEnum = TreasureBoxAnimEnum.lookAnimationId(treasureId, true);
                        if (animEnum != null) {
                            mView.onReceivedGetCurrentTreasureBoxEmpty(animEnum);
                        }
                        mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type, false);
                    }

                    @Override
                    public void requestSyncServerTreasureBoxStatus(Context context, boolean force) {
                        mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type, true);
                    }

                    @Override
                    public void onRequestGetCurrentTreasureBoxFailed(boolean isVerified, String treasureId, String treasureKey, int xInScreen, int yInScreen, int width, int height, int code, String msg) {
                        String toastText;
                        if (3 == code) {
                            toastText = mView.onProvideViewInstance().getResources().getString(R.string.http_network_none);
                        } else {
                            toastText = msg;
                        }
                        mView.onReceivedToastNotify(toastText);

                        if (code == 110039) {
                            mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type, false);
                        } else if (code == 110064 && isVerified == false) {
                            HelperUtils.getHelperAppInstance().setVoiceChatRoomTreasureCaptchaSwitch(true);
                            mModel.forceChangeLocalRoomTreasureBoxReceiveMode(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.SAFETY_VERIFY);
                            mImageVerifyDialog = ImageVerifyDialog.make(mView.onProvideViewInstance(), "treasure",
                                    new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
                                        @Override
                                        public void onVerifySucceed() {
                                            mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type,
                                                    true, treasureId, treasureKey, xInScreen, yInScreen, width, height, null, 0L);
                                        }
                                    });
                            DialogHint.make(mImageVerifyDialog).show();
                        }
                    }

                    @Override
                    public void onRequestGiftSucceed(List<ImagePresentEntity> data) {
                        // These two assume the gift panel exists when the gift request returns.
                        mChatRoomGiftPanelDialog.updateGifts(data);
                    }

                    @Override
                    public void onRequestGiftFailed() {
                        mChatRoomGiftPanelDialog.onRequestGiftFailed();
                    }

                    @Override
                    public void onRequestSendGiftSucceed(long kdNum) {
                        if (mChatRoomGiftPanelDialog != null && mChatRoomGiftPanelDialog.isShowing()) {
                            mChatRoomGiftPanelDialog.dismiss();
                        }
                    }

                    @Override
                    public void onRequestSendGiftFailed(int code, String msg) {
                        if (150017 == code) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_gift_removed,
                                    R.string.str_confirm, null);
                            mModel.requestGift(mView.onProvideViewInstance(), false);
                        } else if (130002 == code) {
                            mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable, 250, R.string.room_gift_kbean_recharge, R.string.common_recharge, R.string.cancel,
                                    new HintAction() {
                                        @Override
                                        public void onAction() {
                                            UserAccountActivity.Companion.open(mView.onProvideViewInstance(),
                                                    0, mModel.provideRoomId(), RoomConfig.RoomTypeEnum.VoiceChat.type);
                                        }
                                    }, null);
                        } else if (131000 == code) {
                            mView.onReceivedToastNotify(R.string.backpack_gift_layz_weight);
                        }
                    }

                    @Override
                    public void onRequestClaimRoomActivitySucceed(RoomActivityRewardEntity reward, RoomActivityEntity activity) {
                        final long kdNum = reward.getRewardKdNum();
                        mView.onReceivedClaimRoomActivitySucceed(reward);
                        if (kdNum != 0) {
                            BaseUserConfig.ins().insKdNumOnBurst(kdNum);
                            mView.onReceivedGiftsPanelKDNumUpdated();
                        }
                        if (reward.hasItems() && !HelperUtils.getHelperAppInstance().hasDoneFreeGiftHint()) {
                            HelperUtils.getHelperAppInstance().setHasDoneFreeGiftHint();
                            mView.onReceivedShowFreeGiftHintInstructions();
                            Runnable dismissRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (mDelayDismissFreeGiftHintRunnable == this) {
                                        mDelayDismissFreeGiftHintRunnable = null;
                                    }
                                    mView.onReceivedDismissFreeGiftHintInstructions();
                                }
                            };
                            mDelayDismissFreeGiftHintRunnable = dismissRunnable;
                            // The free-gift hint closes after 6 s. Only the newest runnable clears
                            // the field.
                            long delay = 1000 * 6;
                            VoiceChatRoomContract.IModel model = mModel;
                            model.requestRunDelayedTask(dismissRunnable, delay);
                        }
                        mModel.skipRoomActivity(activity);
                    }

                    @Override
                    public void onRequestClaimRoomActivityFailed(RoomActivityEntity activity, int code, String msg) {
                        if (code == 140053) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg, R.string.mood_publish_known, () -> {
                                mModel.skipRoomActivity(activity);
                            });
                        } else {
                            mView.onReceivedToastNotify(msg);
                        }
                    }

                    @Override
                    public void onSwitchRoomSucceed() {
                        // Switching rooms clears the per-room state (enter animations, votes,
                        // chat, background music, host effect) before the new room data is
                        // applied.
                        mEnterRoomRecorder.clear();
                        clearEnterRoomAnim();
                        mView.onReceivedVoteFinished();
                        mView.onReceivedClearChatMessage();
                        mModel.requestStopBgMusic(true, "exitRoom");
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if (console != null) {
                            console.audio().setUserOperateHostEffectEnabled(false);
                        }
                        mView.onSwitchRoomSucceed();
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
                        VoiceChatRoomDataTransform.DataTransformHolder holder = mModel.provideInitialData();
                        console = mModel.provideConsole();
                        boolean update = false;
                        if (console != null && holder != null && holder.room != null) {
                            VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = console.room().provideRoomSeatMode();
                            update = console.room().switchRoom(holder.room, holder.config);

                            // SharkBite always resyncs, even when switchRoom reports no change.
                            if (update || holder.room.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                                console.syncStatus(holder.room, true, false, false);
                            }

                            if (!switchToCurrentPlayModeFromRoomSwitch(playMode)) {
                                if (seatMode != holder.room.getGameSeatMode()) {
                                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                                        updateChatModeSeatMode(false, false);
                                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                                        switchToSingerDuelMode(false, null);
                                    }

                                } else if (!update) {
                                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum currentMode = console.room().provideRoomPlayMode();
                                    if (currentMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                                        switchToSingerDuelMode(false, null);
                                    } else if (currentMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                                        switchToSharkBiteMode(false, null);
                                    }
                                }
                            }

                            mView.onReceivedRefreshRoomInformation(holder.room.isAutoStart(), mModel.provideRoomName(), mModel.provideRoomCode(), mModel.provideRoomPlayMode(),
                                    mModel.isRoomPasswordOn(), mModel.provideRoomOwnerId(),
                                    mModel.provideRanking(), mModel.provideExclusiveSeatSwitch(),
                                    mModel.provideRoomFamilyEntity());

                            // Index 0 rebinds the settings page.
                            if (mCurrentIndex == 0) {
                                mView.bindSettingsFragment();
                            }

                            showRoomWillDestroyStatus(holder.room.isAutoStart(), holder.room.getDestroyTime());
                            if (holder.room.isAutoStart()) {
                                if ("quickJoin".equals(holder.room.getEnterRoomSource())) {
                                    showMatchRoomAutoApplySeat(VoiceChatRoomConfig.parseGameStage(holder.room.getStage()), holder.room.getInSeatStatus());
                                }
                            }
                            boolean isOriginPlayer = console.member().queryMemberByUserId(BaseUserConfig.ins().getUserIdInt()) != null ? true : false;

                            boolean isOriginExclusive = console.member().queryExclusiveByUserId(BaseUserConfig.ins().getUserIdInt()) != null ? true : false;

                            // Seat flags are rebuilt from the new room's lists. If both somehow
                            // match, exclusive wins because it is applied last.
                            if (isOriginPlayer) {
                                addFlag(FLAG_IS_PLAYER_IDENTITY);
                                removeFlag(FLAG_IN_SEAT_EXCLUSIVE);
                            }
                            if (isOriginExclusive) {
                                addFlag(FLAG_IN_SEAT_EXCLUSIVE);
                                removeFlag(FLAG_IS_PLAYER_IDENTITY);
                            }


                            boolean isAdmin = mModel.provideIsRoomAdmin(BaseUserConfig.ins().getUserIdInt());
                            // Owner implies admin here, so a non-admin clears both flags.
                            if (isAdmin) {
                                addFlag(FLAG_IS_ROOM_MANAGER);
                                if (BaseUserConfig.ins().isLogin(mModel.provideRoomOwnerId())) {
                                    addFlag(FLAG_IS_ROOM_OWNER);
                                }
                            } else {
                                removeFlag(FLAG_IS_ROOM_OWNER);
                                removeFlag(FLAG_IS_ROOM_MANAGER);
                            }

                            micStateRecord.init(holder.room);
                            if ("from_create_room_activity".equals(holder.room.getEnterRoomSource())
                                    && holder.room.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                                singerDuelRoomAutoOpenStyleDialogFromCreateRoomActivity(holder.room.getRoomId());
                            }

                            removeFlag2(FLAG2_IS_HIDE_ALL_VIEW);
                        }
                    }

                    @Override
                    public void onReplySeatInviteFailed(String msg) {
                        Activity activity = ActivityStack.getTop();
                        if (activity instanceof TextInputActivity || activity instanceof NewShareActivity || activity instanceof BrowserActivity) {
                            activity = ActivityStack.getAfter(activity);
                        }
                        if (activity != null) {
                            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, msg, R.string.confirm, null).show();
                        }

                    }

                    @Override
                    public void onRequestCheckQuitRoomSuccess(boolean shouldDetainUser, int scene, EnterRoomConfig entity, boolean canJoinAnother) {
                        String detainMsg = null;
                        int detainLeftBtnRes = R.string.confirm;
                        Runnable dismissRunnable = null;
                        if (shouldDetainUser) {
                            // With other members present the detain text shows the destroy delay
                            // in whole minutes. For example, 150 s shows 2.
                            if (mModel.provideMemberCount() > 1) {
                                int second = mModel.provideLeaveRoomDestroyTime();
                                int minute = second / 60;
                                Resources resources = mView.onProvideViewInstance().getResources();

                                detainMsg = resources.getQuantityString(R.plurals.voice_chat_room_quit_hint_2, minute, minute);
                            } else {
                                detainLeftBtnRes = R.string.exit;
                            }
                        } else {
                            if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                                VoiceChatRoomConsole console = mModel.provideConsole();
                                if (console != null) {
                                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                                    if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong && !console.guessSongGame().isAutoStartGame()
                                            && TextUtils.equals(console.guessSongGame().provideGameStage(), "playing")) {
                                        detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.guess_song_penalty_lowering_wheat);
                                        detainLeftBtnRes = R.string.guess_song_i_understand;
                                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw
                                            && TextUtils.equals(console.guessDrawGame().provideGameStage(), "playing")) {
                                        if (console.guessDrawGame().hasReviewStage()) {
                                            detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_quit_room_hint);
                                        } else {
                                            int participantCount = console.member().provideSeatMemberCount();
                                            // With 3 or more seated, leaving mid-game warns
                                            // differently for the painter and other players.
                                            if (participantCount >= 3) {
                                                GuessDrawPlayersEntity ownSeatPlayEntity = console.guessDrawGame().provideOwnSeatPlayStatus();
                                                if (ownSeatPlayEntity != null && ownSeatPlayEntity.isPainter()) {
                                                    detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_painter_run_away_warning);
                                                } else {
                                                    detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_player_run_away_warning);
                                                }

                                            } else {
                                                if (mGuessDrawRootHolder != null) {
                                                    boolean intterrupt = mGuessDrawRootHolder.isInAutoInvitePlayer();
                                                    if (intterrupt) {
                                                        detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_invite_player_quit_room_hint);
                                                    } else {
                                                        detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_quit_room_hint);
                                                    }

                                                }

                                            }

                                        }
                                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                                            && console.room().isGaming()) {
                                        SingerDuelSeatEntity seat = console.singerDuelGame().queryUserSeat(BaseUserConfig.ins().getUserIdInt());
                                        if (seat == null || seat.isObsoleted()) {
                                            detainLeftBtnRes = R.string.exit;
                                        } else {
                                            detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_player_run_away_warning);
                                        }
                                    } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite
                                            && console.room().isGaming()) {
                                        SharkBiteSeatEntity seatEntity = console.sharkBiteGame().provideSeatByUserId(BaseUserConfig.ins().getUserIdInt());
                                        if (seatEntity == null || seatEntity.isObsoleted()) {
                                            detainLeftBtnRes = R.string.exit;
                                        } else {
                                            detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.room_guess_draw_play_player_run_away_warning);
                                        }
                                    } else {
                                        detainLeftBtnRes = R.string.exit;
                                    }
                                } else {
                                    detainLeftBtnRes = R.string.exit;
                                }
                            } else {
                                detainLeftBtnRes = R.string.exit;
                            }
                        }
                        String fromVal = "";
                        if (entity != null) {
                            fromVal = entity.getSource();
                        }
                        boolean isFromInvite = "inviteJoin".equals(fromVal) || "inviteCreate".equals(fromVal)
                                || "chatroomWant".equals(fromVal) || "roomWant".equals(fromVal);
                        // The offer to join another room appears only when no other warning
                        // applies and the entry did not come from an invite.
                        if (canJoinAnother && detainMsg == null && !isFromInvite) {
                            detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.user_panel_guess_room_enter_another_room);
                            detainLeftBtnRes = R.string.exit;
                        }
                        // Scenes as handled here: 0 means quit, 1 means jump to a room, and 2
                        // means quit then create a Chat room. Other scenes do nothing.
                        switch (scene) {
                            case 0: {
                                dismissRunnable = () -> {
                                    eventBranchRoomQuit(mModel.provideRoomPlayMode());
                                    asyncQuitRoom();
                                };
                            }
                            break;
                            case 1: {
                                if (entity != null && entity.getRoomType() == RoomConfig.RoomTypeEnum.NoviceTeaching) {
                                    detainMsg = mView.onProvideViewInstance().getResources().getString(R.string.guess_song_novice_task_hint_dialog_content);
                                }

                                dismissRunnable = () -> {
                                    eventBranchRoomQuit(mModel.provideRoomPlayMode());
                                    jumpRoom(entity);
                                };
                            }
                            break;
                            case 2: {
                                dismissRunnable = () -> {
                                    eventBranchRoomQuit(mModel.provideRoomPlayMode());
                                    asyncQuitRoom();
                                    FragmentActivity activity = mView.onProvideViewInstance();
                                    CreateGuessRoomActivity.Companion.open(activity, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat);
                                };
                            }
                            break;
                        }
                        if (dismissRunnable != null) {
                            // With no message the action runs at once. Otherwise it waits for
                            // confirmation.
                            if (detainMsg == null) {
                                dismissRunnable.run();
                            } else {
                                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, detainMsg, detainLeftBtnRes, R.string.dialog_default_cancel,
                                        dismissRunnable::run, null);
                            }
                        }
                    }

                    private void commonProcess(int code, String msg) {
                        if (isNetworkError(code)) {
                            processBaseNetError(code);
                        } else {
                            mView.onReceivedToastNotify(msg);
                        }
                    }

                    @Override
                    public void onRequestCheckQuitRoomFailed(int code, String msg) {
                        if (ErrorCodeConfig.hasBaseNetError(code)) {
                            mView.onReceivedToastNotify(R.string.http_request_timeout);
                        } else if (!TextUtils.isEmpty(msg)) {
                            mView.onReceivedToastNotify(msg);
                        }
                    }

                    @Override
                    public void onReceivedChangeStyleSuccess() {

                    }

                    private void processBaseNetError(int code) {
                        if (3 == code) {
                            mView.onReceivedToastNotify(R.string.http_network_none);
                        } else {
                            mView.onReceivedToastNotify(R.string.http_request_fail);
                        }
                    }

                    private void eventBranchRoomQuit(VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode) {
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if (console != null) {
                            if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                                console.guessSongGame().eventSongQuizRoomQuitCustom(mModel.provideMemberCount(), 0);
                            } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                                console.guessDrawGame().eventRoomQuit(0);
                            }
                        }
                    }

                    private boolean isNetworkError(int code) {
                        // Codes 3 and 4 are treated as network errors. Code 3 shows the "no
                        // network" text.
                        return code == 3 || code == 4;
                    }

                    @Override
                    public void onRoomPrivateStateChanged(boolean isPrivate) {
                        mView.onRoomPrivateStateChanged(isPrivate);
                    }

                    @Override
                    public void onReceivedChatRoomTips(ChatRoomTipsMessage message) {
                        if (message == null) return;
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if (console == null) return;
                        String messageType = message.getType();
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
                        // Only autoInvite tips during a GuessDraw game that is "playing" are
                        // shown.
                        if (TextUtils.equals(messageType, "autoInvite")
                                && playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            if (TextUtils.equals(console.guessDrawGame().provideGameStage(), "playing")) {
                                GuessDrawRootHolder guessDrawRootHolder = mGuessDrawRootHolder;
                                if (guessDrawRootHolder != null) {
                                    guessDrawRootHolder.onReceivedShowChatRoomTips(message.getText(), message.getDisplayTime());
                                }
                            }
                        }
                    }

                    @Override
                    public void onReceivedChatRoomWorkLike(GuessDrawWorkLikeMessage message) {
                        if (message == null) return;
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
                        if (playMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            return;
                        }
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        String gamePlayId = console.guessDrawGame().providePlayId();
                        // Like and egg messages from another round, identified by play id, are
                        // ignored.
                        if (!TextUtils.equals(gamePlayId, message.getPlayId())) {
                            return;
                        }
                        GuessDrawRootHolder guessDrawRootHolder = mGuessDrawRootHolder;
                        if (guessDrawRootHolder != null) {
                            guessDrawRootHolder.onReceivedChatRoomWorkLike(message);
                        }
                    }

                    @Override
                    public void onReceivedChatRoomWorkEgg(GuessDrawWorkEggMessage message) {
                        if (message == null) return;
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
                        if (playMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            return;
                        }
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        String gamePlayId = console.guessDrawGame().providePlayId();
                        if (!TextUtils.equals(gamePlayId, message.getPlayId())) {
                            return;
                        }
                        GuessDrawRootHolder guessDrawRootHolder = mGuessDrawRootHolder;
                        if (guessDrawRootHolder != null) {
                            guessDrawRootHolder.onReceivedChatRoomWorkEgg(message);
                        }
                    }

                    @Override
                    public void onReceivedVipLevelNot(String content) {
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, content,
                                R.string.user_mood_collect_goto, R.string.dialog_default_cancel,
                                new HintAction() {
                                    @Override
                                    public void onAction() {
                                        VipWebActivity.openVipPage(mView.onProvideViewInstance(), "24");
                                    }
                                }, null);

                    }

                    @Override
                    public void onRequestToWatcherSuccess() {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode = mModel.provideRoomPlayMode();
                        if (mode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel ) {
                            VoiceChatRoomConsole console = mModel.provideConsole();
                            if (console != null) {
                                console.singerDuelGame().eventTracking().processUnfinishedLeaveClicked();
                            }
                        }
                    }

                    @Override
                    public void onRequestCollectAccompanySucceed(int beatId) {
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if(console != null){
                            Resources resources = mView.onProvideViewInstance().getResources();
                            String first = resources.getString(R.string.golden_melody_first_collect_hint_1);
                            SpannableStringBuilder builder = new SpannableStringBuilder(first);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.color_a1e5fc));
                            int start = builder.length();
                            builder.append(resources.getString(R.string.golden_melody_first_collect_hint_2));
                            builder.setSpan(colorSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            builder.append(resources.getString(R.string.golden_melody_first_collect_hint_3));
                            console.message().sendLocalSystemMessage(builder, null , TimeFormat.getServerTimeMillisByLocal(), false);
                        }
                    }

                    @Override
                    public void onRequestCollectAccompanyFailed(int beatId, int code, String msg) {
                        // 350005 means the VIP collect limit was hit, so open an upsell dialog
                        // with the limit shown in a highlight colour.
                        if (code == 350005) {
                            final FragmentActivity activity = mView.onProvideViewInstance();
                            String content1 = activity.getString(R.string.accompany_collect_vip_max_limit_title_1);
                            SpannableStringBuilder sb = new SpannableStringBuilder(content1);
                            String num = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
                            int len = sb.length();
                            sb.append(num);
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c));
                            sb.setSpan(colorSpan, len, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            sb.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2));
                            DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, sb, R.string.accompany_collect_open_vip, new HintAction() {
                                @Override
                                public void onAction() {
                                    final Bundle bundle = new Bundle();
                                    bundle.putInt("Origin", 20);
                                    Intent intent = new Intent(activity, VipShopActivity.class);
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(0, 0);
                                }
                            }, R.string.accompany_collect_not_open_vip, null).show();
                        } else {
                            mView.onReceivedToastNotify(code == 350002 ?
                                    R.string.golden_melody_collect_failed_by_fulled : R.string.golden_melody_collect_failed);
                        }
                    }
                };

        mTreasureBoxSubscriber = new VoiceChatRoomContract.IModel.VoiceChatTreasureBoxSubscriber() {
            @Override
            public void onReceivedCurrTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum currImage, long amount, int secondsRemain) {
                mView.onReceivedTreasureBoxChanged(currImage, secondsRemain, amount);
            }

            @Override
            public void onReceivedTreasureBoxAppearedInPreview(RoomTreasureBoxAppearMessage message) {

            }

            @Override
            public void onReceivedTreasureBoxFinishedInPreview(RoomTreasureBoxFinishMessage message) {

            }

            @Override
            public void onReceivedTreasureBoxTimeCountDownUpdated(long time) {
                mView.onReceivedTreasureBoxTimeUpdated(time);
            }

            @Override
            public void onReceivedNoneMoreTreasureBox() {
                mView.onReceivedNoneMoreTreasureBox();
            }

            @Override
            public void onReceivedTreasureBoxStateMismatched() {
                mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), RoomConfig.RoomTypeEnum.VoiceChat.type, true);
            }

            @Override
            public void onReceivedTreasureBoxAppearedWithoutChange(int seatId, BaseUserEntity appearedUser, String r, MultiLanguageString multiNickname, int count) {
                RoomConfig.TreasureBoxImageEnum imageEnum = RoomConfig.TreasureBoxImageEnum.look(r);
                if (imageEnum != null && appearedUser != null) {
                    // A count above 1 uses the combo variant of the animation.
                    if (count > 1) {
                        mView.onReceivedTreasureBoxBombBatterAppearedWithoutChanged(seatId, appearedUser, imageEnum);
                        BurstTreasureBoxAnimationObservable observable = mTreasureBoxObservable;
                        if (observable != null) {
                            observable.enqueue(imageEnum, null, appearedUser, true);
                        }
                    } else {
                        mView.onReceivedTreasureBoxAppearedWithoutChanged(seatId, appearedUser, imageEnum);
                        BurstTreasureBoxAnimationObservable observable = mTreasureBoxObservable;
                        if (observable != null) {
                            observable.enqueue(imageEnum, null, appearedUser, false);
                        }
                    }
                }
            }

            @Override
            public void onReceivedTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum original, long amount, int seatId, BaseUserEntity appearedUser, String s, MultiLanguageString multiNickname, int count) {
                RoomConfig.TreasureBoxImageEnum imageEnum = RoomConfig.TreasureBoxImageEnum.look(s);
                if (imageEnum != null && appearedUser != null) {
                    if (count > 1) {
                        mView.onReceivedTreasureBoxBombBatterAppearedWithChanged(original, imageEnum, seatId, amount, appearedUser);
                        BurstTreasureBoxAnimationObservable observable = mTreasureBoxObservable;
                        if (observable != null) {
                            observable.enqueue(imageEnum, original, appearedUser, true);
                        }
                    } else {
                        mView.onReceivedTreasureBoxAppearedWithChanged(original, imageEnum, seatId, amount, appearedUser);
                        BurstTreasureBoxAnimationObservable observable = mTreasureBoxObservable;
                        if (observable != null) {
                            observable.enqueue(imageEnum, original, appearedUser, false);
                        }
                    }
                } else if (imageEnum != null) {
                    mView.onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(original, seatId, amount);
                }
            }

            @Override
            public void onRoomTreasureBoxReceiveModeChanged(VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode origin, boolean isFromSuki) {
                boolean open = HelperUtils.getHelperAppInstance().isVoiceChatRoomTreasureCaptchaSwitch();
                if (open) {
                    FragmentActivity fragmentActivity = mView.onProvideViewInstance();
                    String notice = "";
                    if (origin == VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.NO_LIMIT) {
                        notice = fragmentActivity.getString(R.string.voice_room_treasure_box_receive_no_limit_message);
                    } else if (origin == VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.SAFETY_VERIFY) {
                        notice = fragmentActivity.getString(R.string.voice_room_treasure_box_receive_safety_verify_message);
                    }
                    if (!TextUtils.isEmpty(notice)) {
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if (console != null) {
                            console.message().sendLocalSystemMessage(notice, null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                        }
                    }
                }
                mView.onRoomTreasureBoxReceiveModeChanged(open, origin);
            }

            @Override
            public void onReceiveRoomTreasureCaptchaChanged(boolean enabled) {
            }
        };

        mGiftSubscriber = new VoiceChatRoomContract.IModel.VoiceChatGiftSubscriber() {
            private void showGiftTrack(VoiceChatSendGiftEntity gift, int sumCombo, Runnable callback, boolean isReplace) {
                boolean callbackEnable = false;
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (gift != null && console != null) {
                    int receiverId = gift.getReceiver().getUserId();
                    VoiceChatRoomMemberEntity receiver = console.member().queryUserInMembersOrExclusiveByUserId(receiverId);
                    if (isReplace) {
                        mView.onReceivedRoomGiftMessageReplace(gift, receiver, sumCombo, callback);
                    } else {
                        mView.onReceivedRoomGiftMessageInsert(gift, receiver, sumCombo, callback);
                    }
                    callbackEnable = true;
                }
                // The callback must always run once. If nothing was shown, run it here so the
                // queue keeps moving.
                if (!callbackEnable && callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onReceivedRoomGiftMessageInsert(VoiceChatSendGiftEntity gift, int sumCombo, Runnable callback) {
                showGiftTrack(gift, sumCombo, callback, false);
            }

            @Override
            public void onReceivedRoomGiftMessageReplace(VoiceChatSendGiftEntity gift, int sumCombo, Runnable callback) {
                showGiftTrack(gift, sumCombo, callback, true);
            }

            @Override
            public void onReceivedGiftRankingChanged(ArrayList<BaseUserEntity> ranking) {
                mView.onReceivedGiftRankingChanged(ranking);
            }

            @Override
            public void onReceivedRoomGiftClear() {
                mView.onReceivedRoomGiftClear();
            }

            @Override
            public void onShowGuessSongFollowGuideOfSceneGift(BaseUserEntity sender) {
                if (sender == null) {
                    return;
                }
                VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
                if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null) {
                        String userId = BaseUserConfig.ins().getUserId();
                        boolean showGuide = console.guessSongGame().isShowCurrentPlayGuideFollow(sender.getUserId());
                        showGuide = showGuide && HelperUtils.getHelperAppInstance().isShowGuessSongFollowGuide(userId, console.guessSongGame().provideDayGuideFollowNum());
                        if (showGuide) {
                            // When the guide cannot show yet, it is stored to show later. A newer
                            // record replaces an older one.
                            if (console.guessSongGame().isShowFollowGuide()) {
                                requestShowGuessSongFollowGuide(sender.getUserId(), userId, 2);
                            } else {
                                mDelayGuessSongGuideFollowParams = new DelaySongquizFollowGuideRecord(sender, 2);
                            }
                        }
                    }
                }
            }

            @Override
            public void onShowGuessSongFollowGuideOfPerfectMatch(int userId) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    String localUserId = BaseUserConfig.ins().getUserId();
                    boolean showGuide = console.guessSongGame().isShowCurrentPlayGuideFollow(userId);
                    showGuide = showGuide && HelperUtils.getHelperAppInstance().isShowGuessSongFollowGuide(localUserId, console.guessSongGame().provideDayGuideFollowNum());
                    if (showGuide) {
                        requestShowGuessSongFollowGuide(userId, localUserId, 1);
                    }
                }
            }
        };

        mActivitiesSubscriber = new VoiceChatRoomContract.IModel.RoomActivitiesSubscriber() {
            @Override
            public void onReceivedRoomActivityColdTimeCountDownUpdated(long remain) {
                // Before the fragments exist, only the latest countdown update is kept. A close
                // event simply drops it.
                if (hasFlag2(FLAG2_FRAGMENTS_CREATED)) {
                    mActivitiesDelayTask = null;
                    mView.onReceivedRoomActivityColdTimeCountDownUpdated(remain);
                } else {
                    mActivitiesDelayTask = new Runnable() {
                        @Override
                        public void run() {
                            mView.onReceivedRoomActivityColdTimeCountDownUpdated(remain);
                        }
                    };
                }
            }

            @Override
            public void onReceivedRoomActivityClosed() {
                if (hasFlag2(FLAG2_FRAGMENTS_CREATED)) {
                    mActivitiesDelayTask = null;
                    mView.onReceivedRoomActivityClosed();
                } else {
                    mActivitiesDelayTask = null;
                }
            }
        };

        mBroughtToBackgroundListener = new ActivityStack.AppBroughtToBackgroundListener() {
            @Override
            public void onAppToBackground() {
                boolean back = SystemUtils.isAppBroughtToBackground();
                if (back) {
                    stopRecordScreen();
                }
            }

            @Override
            public void onAppToForeground() {
            }
        };

        roomFloatWindowSubscription = (roomFloatWindowManager = new RoomFloatWindowManager(RoomConfig.RoomTypeEnum.VoiceChat)).addObservable(new RoomFloatWindowObservable() {
            @Override
            public void onAllFloatWindowCached() {
                // Dismiss everything when float windows are disabled or all views are hidden.
                if (HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoomChatVoice() || hasFlag2(FLAG2_IS_HIDE_ALL_VIEW)) {
                    mView.onReceivedDismissFloatWindow(true);
                    return;
                }
                RoomConfig.RoomFloatWindowSourceEnum[] sources = BaseUserConfig.ins().getRoomSuspensionSourceEnum();
                if (sources == null || sources.length <= 0) {
                    mView.onReceivedDismissFloatWindow(true);
                } else {
                    ArrayList<RoomFloatWindowEntity> items = new ArrayList<>();
                    PackageInfo pack = BaseUserConfig.ins().getPackageInfo();
                    for (RoomConfig.RoomFloatWindowSourceEnum source : sources) {
                        if (source != null) {
                            switch (source) {
                                case PackNovice: {
                                    if (pack != null) {
                                        final long now = TimeFormat.getServerTimeByLocal();
                                        NoviceInfo noviceInfo = pack.getNoviceInfo();
                                        if (noviceInfo != null) {
                                            long timeout = noviceInfo.getTimeout();
                                            // Expiry uses the same server-time units as now. The
                                            // delay is multiplied by 1000, so it appears to be in
                                            // seconds.
                                            if (timeout > now) {
                                                String icon = noviceInfo.getIconRoom();
                                                if (!TextUtils.isEmpty(icon)) {
                                                    final String id = String.valueOf(noviceInfo.getPackId());
                                                    File file = ImageLoader.ins().getDiskCache().get(icon);
                                                    // An icon is shown only once it is in the disk
                                                    // cache. Otherwise it downloads quietly and shows on
                                                    // a later rebuild.
                                                    if (file != null && file.exists()) {
                                                        items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                            @Override
                                                            public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                PackageInfo pack = BaseUserConfig.ins().getPackageInfo();
                                                                if (pack != null) {
                                                                    HashMap<String, String> params = new HashMap<>();
                                                                    new BranchAnalysis().eventCustom(mView.onProvideViewInstance(), "click_pack_novice", "", params);
                                                                    mView.onReceivedOpenGiftPackageInstructions(pack, 1, x, y, width, height, mModel.provideRoomId(),
                                                                            new BaseGiftDialogFragment.IGiftBuyStateListener() {
                                                                                @Override
                                                                                public void onBuySucceed() {
                                                                                    checkNeedShowFloatingWindow();
                                                                                }
                                                                            });
                                                                    mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(),
                                                                            mModel.provideRoomId(), id, RoomConfig.RoomFloatWindowSourceEnum.Pack);
                                                                }
                                                            }
                                                        }));
                                                        // Reuse one timeout runnable per source and cancel
                                                        // its earlier post, so each source has at most one
                                                        // pending refresh at its expiry.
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
                                                        mModel.requestRunDelayedTask(mFloatWindowGiftNovicePackageTimeoutRunnable, (timeout - now) * 1000L);
                                                    } else {
                                                        mModel.requestSilenceDownloadImage(icon);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                                case DressShop: {
                                    if (pack != null) {
                                        DressInfo dress = pack.getDressInfo();
                                        if (dress != null) {
                                            final long now = TimeFormat.getServerTimeByLocal();
                                            final long timeout = dress.getTimeout();
                                            if (now < timeout) {
                                                String icon = dress.getIconRoom();
                                                File file = ImageLoader.ins().getDiskCache().get(icon);
                                                if (file == null || !file.exists()) {
                                                    mModel.requestSilenceDownloadImage(icon);
                                                } else {
                                                    items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                        @Override
                                                        public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                            PackageInfo pack = BaseUserConfig.ins().getPackageInfo();
                                                            if (pack != null) {
                                                                mView.onReceivedOpenFashionInstructions(pack, x, y, width, height, mModel.provideRoomId());
                                                                addFlag(FLAG_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP);
                                                                mModel.silenceNotifyServerFloatWindowClickedForDressShop(mView.onProvideViewInstance(),
                                                                        mModel.provideRoomId(), dress.getPackId(), dress.getClassifyId(),
                                                                        RoomConfig.RoomFloatWindowSourceEnum.DressShop);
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
                                                    mModel.requestRunDelayedTask(mFloatWindowFashionsShopTimeoutRunnable, (timeout - now) * 1000L);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                                case GoldShop: {
                                    if (pack != null) {
                                        GoldShop goldShop = pack.getGoldShop();
                                        if (goldShop != null && goldShop.needShowRoom()) {
                                            String icon = goldShop.getRoomIcon();
                                            if (!TextUtils.isEmpty(icon)) {
                                                items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                    @Override
                                                    public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("gold_source_type", "room");
                                                        mView.onReceivedOpenActivityInstructions(GoldCoinShopActivityV2.class, bundle, false);
                                                        mModel.silenceNotifyServerFloatWindowClicked(
                                                                mView.onProvideViewInstance(), mModel.provideRoomId(), null,
                                                                RoomConfig.RoomFloatWindowSourceEnum.GoldShop);
                                                    }
                                                }));
                                            }
                                        }
                                    }
                                }
                                break;
                                case Pack: {
                                    if (pack != null) {
                                        final long now = TimeFormat.getServerTimeByLocal();
                                        GiveInfo packGive = pack.getGiveInfo();
                                        if (packGive != null) {
                                            long timeout = packGive.getTimeout();
                                            if (timeout > now) {
                                                String icon = packGive.getIconRoom();
                                                if (!TextUtils.isEmpty(icon)) {
                                                    final String id = String.valueOf(packGive.getPackId());
                                                    File file = ImageLoader.ins().getDiskCache().get(icon);
                                                    if (file != null && file.exists()) {
                                                        items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                            @Override
                                                            public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                PackageInfo pack = BaseUserConfig.ins().getPackageInfo();
                                                                if (pack != null) {
                                                                    HashMap<String, String> params = new HashMap<>();
                                                                    new BranchAnalysis().eventCustom(mView.onProvideViewInstance(), "click_pack_give", "", params);
                                                                    mView.onReceivedOpenGiftPackageInstructions(pack, 0, x, y, width, height, mModel.provideRoomId(),
                                                                            new BaseGiftDialogFragment.IGiftBuyStateListener() {
                                                                                @Override
                                                                                public void onBuySucceed() {
                                                                                    checkNeedShowFloatingWindow();
                                                                                }
                                                                            });
                                                                    mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(),
                                                                            mModel.provideRoomId(), id, RoomConfig.RoomFloatWindowSourceEnum.Pack);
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
                                                        mModel.requestRunDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable, (timeout - now) * 1000L);
                                                    } else {
                                                        mModel.requestSilenceDownloadImage(icon);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                                case BackUser: {
                                    if (pack != null) {
                                        final long now = TimeFormat.getServerTimeByLocal();
                                        ReturnUserInfo returnUser = pack.getBackUserInfo();
                                        if (returnUser != null) {
                                            long timeout = returnUser.getTimeout();
                                            if (timeout > now) {
                                                ReturnUserInfo.Module module = returnUser.getChatRoom();
                                                String icon = module == null ? null : module.getIcon();
                                                if (!TextUtils.isEmpty(icon)) {
                                                    File file = ImageLoader.ins().getDiskCache().get(icon);
                                                    final ReturnUserInfo.Module finalModule = module;
                                                    if (file != null && file.exists()) {
                                                        items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                            @Override
                                                            public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                HashMap<String, String> params = new HashMap<>();
                                                                new BranchAnalysis().eventCustom(mView.onProvideViewInstance(), "click_pack_regression", "", params);
                                                                mView.onReceivedOpenWebIntent(finalModule.getLink());
                                                            }
                                                        }));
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
                                                        mModel.requestRunDelayedTask(mFloatWindowBackUserTimeoutRunnable, (timeout - now) * 1000L);
                                                    } else {
                                                        mModel.requestSilenceDownloadImage(icon);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                                case Suspension: {
                                    List<SuspensionInfo> sus = BaseUserConfig.ins().getRoomSuspensionList();
                                    if (!CollectionUtils.isEmpty(sus)) {
                                        for (final SuspensionInfo info : sus) {
                                            if (info != null) {
                                                String icon = info.getImage();
                                                if (!TextUtils.isEmpty(icon)) {
                                                    File file = ImageLoader.ins().getDiskCache().get(icon);
                                                    if (file != null && file.exists()) {
                                                        items.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                            @Override
                                                            public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                if (info != null) {
                                                                    Bundle bundle = new Bundle();
                                                                    bundle.putString("url", info.getUrl());
                                                                    bundle.putString("title", info.getName());
                                                                    mView.onReceivedOpenActivityInstructions(WebViewActivityCompat.class, bundle, false);
                                                                    mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(),
                                                                            mModel.provideRoomId(), String.valueOf(info.getId()), RoomConfig.RoomFloatWindowSourceEnum.Suspension);
                                                                } else {
                                                                    checkNeedShowFloatingWindow();
                                                                }
                                                            }
                                                        }));
                                                    } else {
                                                        mModel.requestSilenceDownloadImage(icon);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                    int size = items.size();
                    if (size > 0) {
                        RoomFloatWindowEntity[] array = new RoomFloatWindowEntity[size];
                        for (int i = 0; i < size; i++) {
                            array[i] = items.get(i);
                        }
                        mView.onReceivedShowFloatWindow(array);
                    } else {
                        mView.onReceivedDismissFloatWindow(true);
                    }
                }
            }

            @Override
            public void onFloatWindowCacheFail() {
                mView.onReceivedDismissFloatWindow(true);
            }
        });

        // A null entity means the queue is empty, so move on. Decorations that should be ignored
        // are flushed so the queue does not stall.
        mEnterRoomAnimationCallback = entity -> {
            if (entity != null) {
                if (!shouldIgnoreCarCarDecoration()) {
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
                    mView.onReceivedPlayCarDecorationAnimationInstructions(entity, playMode);
                } else {
                    CarDecorationAnimationObservable observable = mAnimationFactory;
                    if (observable != null) {
                        observable.clear();
                        observable.onPlayCompleted();
                    }
                }
            } else {
                nextEnterRoomAnim();
            }
        };

        mTreasurePlayCompletedAction = new Runnable() {
            @Override
            public void run() {
                BurstTreasureBoxAnimationObservable observable = mTreasureBoxObservable;
                if (observable != null) {
                    observable.onPlayCompleted();
                }
            }
        };

        mTreasureBoxCallback = new BurstTreasureBoxAnimationObservable.TreasureBoxCallback() {
            @Override
            public void onNextTreasureBoxAnimation(BurstTreasureBoxAnimationObservable.TreasureBoxEntity entity) {
                if (entity != null) {
                    BaseUserEntity appearedUser = entity.getAppearedUser();
                    TreasureBoxAppearAnimEnum appearAnimEnum = entity.getAppearAnimEnum();
                    RoomConfig.TreasureBoxImageEnum currentTreasure = entity.getCurrTreasure();
                    if (currentTreasure == RoomConfig.TreasureBoxImageEnum.GoldCold) {
                        playSounding(0);
                    }
                    // Each animation calls the completed action, which asks the observable for the
                    // next one.
                    mView.onReceivedNextTreasureBoxAnimation(appearAnimEnum.animId, appearedUser.getNickname(), appearedUser.getPortrait(), mTreasurePlayCompletedAction);
                } else {
                    mTreasurePlayCompletedAction.run();
                }
            }
        };

        mImConnectingTimeoutRunnable = () -> {
            processRelease();
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 300, R.string.guess_word_room_disconnected_watcher, R.string.confirm, this::asyncQuitRoom);
        };

        // A no-speech timeout during a guess game is deferred. onGameFinished fires it once the
        // game ends.
        mNoSpeechDetectedLongTimeRunnable = () -> {
            if (!hasGameFlag(GAME_FLAG_IS_GUESS_GAMING)) {
                onSpeechTimeOut();
            } else {
                addFlag(FLAG_IS_SPEECH_TIMEOUT_END_OF_TIME);
            }
        };

        mGameBoxSubscriber = new VoiceChatRoomContract.IModel.GameBoxRoomModuleSubscriber() {
            @Override
            public void onGameBoxPanelOpen(MultiLanguageString ownerName, int ownerId) {
                AbsVoiceChatRoomMemberAreaHolder memberAreaHolder = mChatModeMemberAreaHolder;
                if (memberAreaHolder != null) {
                    memberAreaHolder.switchToChatGameBoxMode(false);
                }
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    console.message().sendLocalSystemMessage(LangManager.instance().findValidText(ownerName),
                            null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                    if (mVoiceChatGameBoxHolder == null) {
                        boolean isOwner = ownerId == BaseUserConfig.ins().getUserIdInt();
                        Intent arguments = new Intent();
                        arguments.putExtra("is", false);
                        if (isOwner) {
                            arguments.putExtra("key_1", true);
                        }
                        mVoiceChatGameBoxHolder = new VoiceChatGameBoxHolder(mView.onProvideViewInstance(),
                                mView.onProvideChatModeGameBoxContainer(), arguments, console, new SimpleVoiceChatBoxHolderListener() {
                                    @Override
                                    public void onBrowserBottomDialogDismissed() {
                                        mView.onScrollToRoomMain();
                                    }
                                });
                        mVoiceChatGameBoxHolder.attach();
                    } else {
                        mVoiceChatGameBoxHolder.notifySubject();
                    }
                }
                // Emotes and gift flights are blocked for 500 ms while the seat layout switches.
                final long finishTime = System.currentTimeMillis() + 500L;
                mView.onReceivedClearAllEmoteEffect(finishTime);
                mView.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(finishTime);

                mView.onReceivedGameBoxOpened();
            }

            @Override
            public void onGameBoxPanelClose(MultiLanguageString rejectMessage) {
                AbsVoiceChatRoomMemberAreaHolder memberAreaHolder = mChatModeMemberAreaHolder;
                if (memberAreaHolder != null) {
                    memberAreaHolder.switchToChatNormalMode(false);
                }
                final long finishTime = System.currentTimeMillis() + 500L;
                mView.onReceivedClearAllEmoteEffect(finishTime);
                mView.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(finishTime);
                VoiceChatGameBoxHolder holder = mVoiceChatGameBoxHolder;
                mVoiceChatGameBoxHolder = null;
                if (holder != null) {
                    holder.detach();
                }
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    console.message().sendLocalSystemMessage(LangManager.instance().findValidText(rejectMessage),
                            null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                }
                mView.onReceivedGameBoxClosed();
            }

            @Override
            public void onGameBoxPanelChange(VoiceChatRoomGameBoxPanelEntity entity, String[] ownerName, MultiLanguageString resultAnnounce) {
                VoiceChatRoomConsole console = mModel.provideConsole();
                String text = LangManager.instance().findValidText(resultAnnounce);
                if (console != null && !TextUtils.isEmpty(text)) {
                    console.message().sendLocalSystemMessage(text, null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                }
            }
        };

        mGameHolderListener = new VoiceChatRoomGameHolderListener() {
            @Override
            public void offsetChatAreaBottom(int offset) {
                mView.onReceivedOffsetChatAreaBottomBecauseGameProcess(offset);
            }

            @Override
            public void hideRightWindow(boolean hide) {
                mView.onReceivedHideRightWindowBecauseGameProcess(hide);
            }

            @Override
            public void onSeatClicked(int seatIndex, VoiceChatRoomMemberEntity member, boolean isAvatar, boolean allowEmptySeat) {
                if (allowEmptySeat || member != null) {
                    processSeatClicked(seatIndex, member, isAvatar);
                }
            }

            @Override
            public void onInviteClicked() {
                VoiceChatRoomConsole console = mModel.provideConsole();
                VoiceChatRoomConfig.VoiceChatRoomSeatMode defaultSeatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2;
                VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = console != null ? console.room().provideRoomSeatMode()
                        : defaultSeatMode;
                ShareInviteGuessFriendActivity.open(mView.onProvideViewInstance(),
                        mModel.provideRoomId(),
                        mModel.provideRoomName(),
                        mModel.provideRoomPlayMode().type,
                        seatMode.serverName);
            }

            @Override
            public void onWantPlayInviteClicked() {
                onReceivedInviteClick(false);
            }

            @Override
            public void onSwitchToPlayerClick(boolean toSeat, SingerDuelSeatEntity seat) {
                if (toSeat) {
                    if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                        mView.onReceivedToastNotify(R.string.guess_draw_allowed_offline_reconnect_error);
                    } else {
                        mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), seat == null ? -1 : seat.getSeatIndex());
                    }
                } else {
                    // This assumes the console is present here.
                    if (mModel.provideConsole().member().isSeatFull()) {
                        mView.onReceivedToastNotify(R.string.chat_room_no_seat_available_unlock);
                        return;
                    }
                    // When no seat is free and unlocked, managers can unlock one by taking seat
                    // -1. Others only get a toast.
                    if (!mModel.provideMemberAnyIdleNoLockSeat()) {
                        if (!hasFlag(FLAG_IS_ROOM_MANAGER) && !hasFlag(FLAG_IS_ROOM_OWNER)) {
                            mView.onReceivedToastNotify(R.string.chat_room_no_seat_available_unlock);
                        } else {
                            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                                    R.string.chat_room_no_seat_available_unlock_and_take_seat_notice, R.string.confirm,
                                    R.string.cancel, new HintAction() {
                                        @Override
                                        public void onAction() {
                                            mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
                                        }
                                    }, null);
                        }
                        return;
                    }
                    processChangeIdentityToPlayer();
                }
            }

            @Override
            public void onCancelPrepareInAutoStartGame() {
                mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(),
                        hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER), "cancelPrepare", false);
            }

            @Override
            public void onStartGameFailedBecauseIsInPunish() {
                mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(),
                        hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER), "punishment", false);
            }

            @Override
            public void onCollectAccompany(int accompanyId, String accompanyName) {
                mModel.requestCollectAccompany(mView.onProvideViewInstance(), accompanyId, accompanyName);
            }

            @Override
            public void onFadeOutBottomAreaEnabled(boolean enabled) {
                mView.onReceivedFadeOutBottomAreaEnabled(enabled);
            }

            @Override
            public void processChangeStyleClicked() {
                singerDuelRoomAutoOpenStyleDialogFromCreateRoomActivity(mModel.provideRoomId());
            }

            @Override
            public void onAvatarLocationDeprecated() {
                mView.onReceivedClearAllEmoteEffect(0L);
                mView.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(0L);
            }

            @Override
            public void onHideAllViews(boolean hide, long timestamp) {
                // Act only on a real change to the hidden state.
                if (hide != hasFlag2(FLAG2_IS_HIDE_ALL_VIEW)) {
                    if (hide) {
                        addFlag2(FLAG2_IS_HIDE_ALL_VIEW);
                        mView.onReceivedHideAllViews();
                        mView.onReceivedChangeEnterRoomGiftVisible(false);
                        mView.onReceivedChangePageIndicatorVisible(false);
                        mView.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(timestamp);
                        mView.onReceivedClearAllEmoteEffect(timestamp);
                        micStateRecord.updateGameStage(null);
                        mView.onReceivedDismissFloatWindow(false);
                    } else {
                        removeFlag2(FLAG2_IS_HIDE_ALL_VIEW);
                        mView.onReceivedShowHiddenAllViews();
                        mView.onReceivedChangeEnterRoomGiftVisible(true);
                        mView.onReceivedChangePageIndicatorVisible(true);
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        boolean gaming = console != null ? console.room().isGaming() : false;
                        micStateRecord.updateGameStage(gaming);
                        mView.onReceivedMicrophoneStatusChanged(hasFlag(FLAG_IS_PLAYER_IDENTITY) || hasFlag(FLAG_IN_SEAT_EXCLUSIVE));
                        checkNeedShowFloatingWindow();
                    }
                }
            }

            @Override
            public View onProvideMainFragmentRootViewForAnimation() {
                return mView.onReceivedProvideMainFragmentRootViewForAnimation();
            }

            @Override
            public View onProvideRoomBackgroundView() {
                return mView.onReceivedProvideRoomBackgroundView();
            }

            @Override
            public void setViewPager2ScrollEnable(boolean enable) {
                mView.onReceivedViewPagersScrollEnable(enable);
            }

            @Override
            public void requestSyncGameStatus() {
                mModel.requestSyncRoomStatus(mView.provideFragmentAct(), false, false, false);
            }

            @Override
            public void onExitRoomClick() {
                handleBackPressed();
            }

            @Override
            public void turnOffSeatInIllegalState() {
                mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(),
                        hasFlag(FLAG_IS_ROOM_OWNER) || hasFlag(FLAG_IS_ROOM_MANAGER), "self", false);
            }
        };

        mSingerDuelProcessSubscriber = new VoiceChatRoomContract.IModel.SingerDuelProcessSubscriber() {
            @Override
            public void onReceivedSingerDuelProcess(int process) {
                // Process values 0 and -2 count as not gaming.
                boolean gaming = process != 0 && process != -2;
                micStateRecord.updateGameStage(gaming);
            }
        };
    }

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
                    mView.onReceivedShowGuessSongFollowGuideDialog(params);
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
        mView.onReceivedOpenTextInputInstructions(mModel.provideRoomId(), editContentBuilder, atUserEntities);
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
        mStartActivityLauncher = (mView.onProvideViewInstance()).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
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
        mPermissionNoticeUtils = new PermissionNoticeUtils((mView.onProvideViewInstance()).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
            @Override
            public void onActivityResult(Map<String, Boolean> result) {
                // The result is forwarded as an event keyed by this PermissionNoticeUtils
                // instance, so only listeners for this instance receive it.
                EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result);
            }
        }));
        mcleanCacheActivityLauncher = (mView.onProvideViewInstance()).registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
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

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) { // 点击猜歌别人答案信息弹出
            if (resultCode == NewSharePresenter.GUESS_RESULT_CODE && data != null) {
                Parcelable userInfoPar = data.getParcelableExtra("base_user_entity");
                if (userInfoPar instanceof BaseUserEntity) {
                    BaseUserEntity baseUserEntity = (BaseUserEntity) userInfoPar;
                    int userId = baseUserEntity.getUserId();
                    mView.onReceivedShowVoiceChatRoomUserPanelInstructions(userId, baseUserEntity);
                }
            }
        } else if (requestCode == 2) { // 录屏
            // The recorder handles its own result codes; if it has not been created the result is
            // dropped.
            if (mScreenRecorder != null)
                mScreenRecorder.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 122) { // 主持背景
            if (resultCode == Activity.RESULT_OK) {
                mView.onReceivedRoomCompereBGSUpdated();
            }
        } else if (requestCode == 159) { // 背包宝箱消耗
            if (data != null) {
                Serializable serializable = data.getSerializableExtra("box_consume_info");
                // The extra is cast unchecked, so a map with other key or value types would fail
                // inside the loop; such failures are swallowed and any later entries are skipped.
                if (serializable instanceof HashMap) {
                    try {
                        HashMap<Integer, Integer> box_consume_info = (HashMap<Integer, Integer>) serializable;
                        Set<Integer> set = box_consume_info.keySet();
                        for (Integer box_id : set) {
                            if (box_id == null) continue;
                            Integer box_consume_num = box_consume_info.get(box_id);
                            if (box_consume_num == null) continue;
                            // Backpack counts are only decreased while the gift panel is showing;
                            // consumption reported with the panel closed is not applied here.
                            if (mChatRoomGiftPanelDialog != null && mChatRoomGiftPanelDialog.isShowing()) {
                                mChatRoomGiftPanelDialog.decBackpackItemCount(box_id, box_consume_num);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } else if (requestCode == 1039) { // 相册选图
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = data.getStringExtra("data");
                // A result that carries a ready path is sent at once; only results without one go
                // through the background lookup and copy below.
                if (path == null) {
                    ITaskHandler iTaskHandler = new ITaskHandler() {
                        @Override
                        public void handler(Task task, int what, Object[] objects) {
                            switch (what) {
                                case 257: { // 获取图片
                                    // The list is read from the original result Intent captured by
                                    // this handler, not from the task arguments; an empty list
                                    // ends the flow with nothing sent.
                                    ArrayList<LocalAlbumEntity> albumEntities = (ArrayList<LocalAlbumEntity>) data.getSerializableExtra("info");
                                    if (albumEntities.size() == 0) return;
                                    LocalAlbumEntity entity = albumEntities.get(0);
                                    if (entity == null) return;

                                    String path_local = null;
                                    // An entity with a media id is resolved as a content Uri under
                                    // the external images collection and copied to a local file;
                                    // otherwise its own path is used as is.
                                    if (!TextUtils.isEmpty(entity.getId())) {
                                        StringBuilder path_sb = new StringBuilder();
                                        path_sb.append(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())
                                                .append(File.separator).append(entity.getId());
                                        Uri uri = Uri.parse(path_sb.toString());
                                        path_local = SDCardUtils.copyAlbumFile(mView.onProvideViewInstance(), uri);
                                    } else {
                                        path_local = entity.getPath();
                                    }
                                    // Sending is posted back to the UI thread with the resolved
                                    // path as the single argument, which case 258 checks for
                                    // before sending.
                                    new Task(258, this, path_local).postToUI();
                                    break;
                                }
                                case 258: { // 发送图片
                                    if (objects == null || objects.length != 1) return;
                                    Object obj = objects[0];
                                    if (!(obj instanceof String)) return;
                                    String imagePath = (String) obj;
                                    if (TextUtils.isEmpty(imagePath)) return;
                                    sendImage(imagePath);
                                    break;
                                }
                            }
                        }
                    };
                    // The album lookup and file copy run off the UI thread because copying the
                    // picked image can take time.
                    new Task(257, iTaskHandler).postToBackground();
                } else {
                    sendImage(path);
                }
            }
        }
    }

    @Override
    void handleBackPressed() {
        // While the room guide is showing, back only dismisses the guide and nothing else is
        // checked.
        if (hasFlag2(4)) { // 房间引导显示中
            mView.onReceivedDismissRoomGuideInstructions();
        } else {
            // Index 1 is the room main page; on any other page back scrolls to it instead of
            // leaving.
            if (mCurrentIndex == 1) {
                // Each of these checks consumes the back press, in this order: the follow guide,
                // an active game flag, the guess-draw holder, then an ongoing recording.
                if (mView.closeGuessSongFollowGuide()) {
                    return;
                }
                if (hasGameFlag(2)) {
                    return;
                }
                if (mGuessDrawRootHolder != null && mGuessDrawRootHolder.onBackPressed()) {
                    return;
                }
                if (hasFlag(256)) { // 正在录音
                    mView.onReceivedToastNotify(R.string.guess_word_recording_back_tip);
                    return;
                }

                int maxJoinTimesOfRecommendRoom = HelperUtils.getHelperAppInstance().getMaxJoinTimesOfRecommendRoom();
                // Users marked as new whose room entry count is at or below the configured limit
                // quit directly; everyone else first sees the recommended-rooms dialog.
                if (BaseUserConfig.ins().isDefinedNewUserIn3020() && HelperUtils.getHelperAppInstance().getNewUserEnterRoomCounts(BaseUserConfig.ins().getUserId()) <= maxJoinTimesOfRecommendRoom) {
                    mModel.requestQuitRoomCheck(mView.onProvideViewInstance(), mModel.provideRoomId(), 0, null, false);
                } else {
                    RoomOutRecommendedDialogFragment.show(mView.onProvideViewInstance(),
                            mModel.provideRoomId(), RoomConfig.RoomTypeEnum.VoiceChat,
                            selectedRoomInfo -> {
                                // Dismissing the dialog without a selection keeps the user in the
                                // room.
                                if (selectedRoomInfo == null) return;
                                mModel.requestQuitRoomCheck(mView.onProvideViewInstance(), mModel.provideRoomId(), 0, null, false);
                            });
                }
            } else {
                mView.onScrollToRoomMain();
            }
        }
    }

    private void inviteFriend() {
        String roomId = mModel.provideRoomId();
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
        String roomName = mModel.provideRoomName();
        VoiceChatRoomConsole console = mModel.provideConsole();
        VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode = null;
        if (console != null) {
            seatMode = console.room().provideRoomSeatMode();
        }

        // Sharing needs a non-empty room id and a play mode; without them nothing opens. Request
        // code 1 matches the first branch of handleActivityResult.
        if (roomId != null && roomId.length() > 0 && playMode != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("share_index", 15);
            bundle.putString("roomId", roomId);
            bundle.putString("roomMode", playMode.type);
            bundle.putString("roomName", roomName);
            if (seatMode != null) {
                bundle.putString("seatMode", seatMode.serverName);
            }
            mView.onReceivedOpenActivityForResultInstructions(NewShareActivity.class, bundle, 1, false);
        }
    }

    /**
     * 上麦逻辑
     * <p>
     * 1、惊喜车队模式且房间游戏中，按所在队伍的麦位上麦
     * 2、有空闲未锁麦位时直接上麦
     * 3、猜歌模式下打开队伍选择
     */
    private void tryOnMic(boolean fromUpperLeft, String codeFlag, VoiceChatRoomContract.IModel.IChangeIdentityToPlayerCallback callback) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console == null) {
            return;
        }

        // In SingerDuel mode during a game, seating follows the user's team, so the general seat
        // checks below are skipped.
        if (fromUpperLeft && mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel
                && console.room().isGaming()) {
            // 惊喜车队模式且房间游戏中
            if (!console.singerDuelGame().isUserInTeam(BaseUserConfig.ins().getUserIdInt())) {
                mView.onReceivedToastNotify(R.string.singer_duel_can_not_join_mic_in_gaming);
            } else {
                SingerDuelSeatEntity query = console.singerDuelGame().queryUserSeat(BaseUserConfig.ins().getUserIdInt());
                // A seat index of -1 is passed when the team member has no recorded seat.
                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), query == null ? -1 : query.getSeatIndex());
            }
            return;
        }

        if (mModel.provideConsole().member().isSeatFull()) {
            mView.onReceivedToastNotify(R.string.voice_chat_room_no_available_seat);
            return;
        }

        if (hasGameFlag(1)) {
            mView.onReceivedToastNotify(R.string.voice_chat_room_turn_from_mic_gaming_tip);
            return;
        }
        // Outside the upper-left entry, or in any mode but GuessSong, the user takes any idle
        // unlocked seat; GuessSong from the upper left goes to team selection instead.
        if (!fromUpperLeft || mModel.provideRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            if (mModel.provideMemberAnyIdleNoLockSeat()) {
                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, null, codeFlag, callback);
            } else {
                // When no idle unlocked seat exists, only users with either of these flags are
                // offered a confirm dialog to unlock and take a seat; others get no feedback.
                if (hasFlag(8192) || hasFlag(2097152)) {
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                            R.string.chat_room_no_seat_available_unlock_and_take_seat_notice,
                            R.string.confirm, R.string.cancel, () ->
                                    mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, null, codeFlag, callback), null);
                }
            }
            return;
        }
        // The apply panel is closed first so it does not stay open over the team selection.
        if (guessSongApplyPanel != null)
            guessSongApplyPanel.dismiss();
        openGuessSongGameTeamSelectAfterMicrophonePermissionCheck(codeFlag, callback);
    }

    /**
     * 切换麦克风
     */
    @Override
    void switchMicrophoneOrOnMic() {
        // All branches run only after the view's permission check calls back.
        mView.onReceivedPermissionCheck(() -> {
            // Users with either of these flags toggle the mic when already seated (flag 64 or
            // 4194304) and otherwise try to take a seat from the upper-left entry.
            if (hasFlag(8192) || hasFlag(2097152)) {
                if (hasFlag(64) || hasFlag(4194304)) {
                    if (mModel.isCurrentUserForbiddenMic(BaseUserConfig.ins().getUserIdInt())) {
                        mView.onReceivedToastNotify(R.string.voice_chat_room_mic_forbidden_by_owner_notice);
                    } else {
                        onSwitchMicrophoneStatusAfterPermissionCheck();
                    }
                } else {
                    tryOnMic(true, null, null);
                }
            } else if (hasFlag(64)) {
                if (mModel.isCurrentUserForbiddenMic(BaseUserConfig.ins().getUserIdInt())) {
                    mView.onReceivedToastNotify(R.string.voice_chat_room_mic_forbidden_by_owner_notice);
                } else {
                    onSwitchMicrophoneStatusAfterPermissionCheck();
                }
            }
        });
    }

    // Flag 128 allows screen recording, flag 256 marks a recording in progress.
    @Override
    void startRecordScreen() {
        if (!hasFlag(128)) {
            mView.onReceivedToastNotify(R.string.guess_word_record_off);
            return;
        }
        // A recorder object exists from the start click until release, and flag 256 is only set
        // after init succeeds; checking both blocks a second start during init as well as during
        // recording.
        if (mScreenRecorder != null || hasFlag(256)) {
            mView.onReceivedToastNotify(R.string.guess_word_recording);
            return;
        }

        final HeadsetStatusBroadcastReceiver receiver = mHeadsetStatusReceiver;
        final boolean isHeadphoneConnected = receiver != null && receiver.isHeadsetConnected();
        mView.onReceivedOpenScreenRecordDialogInstructions(isHeadphoneConnected,
                30L,
                new GuessWordScreenRecordDialog.GuessWordScreenRecordListener() {
                    @Override
                    public void onStartRecordClicked() {
                        final Activity activity = mView.onProvideViewInstance();
                        final VoiceChatRoomScreenRecorder recorder = new VoiceChatRoomScreenRecorder();
                        mScreenRecorder = recorder;
                        recorder.setCallback(new VoiceChatRoomScreenRecorder.Callback() {
                            @Override
                            public void onInitialSucceed(VoiceChatRoomScreenRecorder recorder) {
                                // Every callback compares its recorder against mScreenRecorder, so
                                // events from a recorder that was dropped or replaced are ignored
                                // and cannot touch the current session's state.
                                if (mScreenRecorder != recorder) {
                                    return;
                                }
                                addFlag(256);

                                AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                                if (appStatusConfig != null) {
                                    appStatusConfig.setIsScreenRecording(true);
                                }
                                recorder.startRecord();
                            }

                            @Override
                            public void onInitialFailed(VoiceChatRoomScreenRecorder recorder, int failedType) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }

                                dropScreenRecordAndCleanCache();
                                mView.onReceivedScreenRecordStopped();
                                mScreenRecordStatusObservable.onReceivedScreenRecordStopped();

                                // A failed type of -1 ends the session silently, with no toast and
                                // no error report; every other value is reported.
                                if (failedType == -1) {
                                    return;
                                }

                                mView.onReceivedToastNotify(R.string.guess_word_record_error);

                                String errorType;
                                // Types without a case, such as 3 or 5, are reported as "other".
                                switch (failedType) {
                                    case 1:
                                        errorType = "MediaProjectionManager";
                                        break;
                                    case 2:
                                        errorType = "Pipeline";
                                        break;
                                    case 4:
                                        errorType = "Microphone";
                                        break;
                                    case 6:
                                        errorType = "Codec";
                                        break;
                                    case 7:
                                        errorType = "Recorder";
                                        break;
                                    case 8:
                                        errorType = "VirtualDisplay";
                                        break;
                                    default:
                                        errorType = "other";
                                }
                                mModel.requestScreenRecordError(mView.onProvideViewInstance(), errorType);
                            }

                            @Override
                            public void onRecordStarted(VoiceChatRoomScreenRecorder recorder) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }
                                // Setting the tag to -1 cancels any delayed hint-removal task
                                // still pending from an earlier session, since that task only runs
                                // when the tag still equals its own timestamp.
                                mCallViewRemoveRecordingHintTag = -1;

                                mView.onReceivedScreenRecordStarted(0, 1800000L);
                                mScreenRecordStatusObservable.onReceivedScreenRecordProgressUpdated(0, 1800000L);
                            }

                            @Override
                            public void onRecordProgressUpdated(VoiceChatRoomScreenRecorder recorder, long durationMsTime) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }
                                // 1800000 ms is a 30-minute cap. At or past it the progress is
                                // clamped to the cap and recording stops by itself, so the view
                                // never shows more than 30:00 of 30:00.
                                if (durationMsTime < 1800000L) {
                                    mView.onReceivedScreenRecordProgressUpdated(durationMsTime, 1800000L);
                                    mScreenRecordStatusObservable.onReceivedScreenRecordProgressUpdated(durationMsTime, 1800000L);
                                } else {
                                    mView.onReceivedScreenRecordProgressUpdated(1800000L, 1800000L);
                                    mScreenRecordStatusObservable.onReceivedScreenRecordProgressUpdated(1800000L, 1800000L);
                                    stopRecordScreen();
                                }
                            }

                            @Override
                            public void onRecordProcessingEndingFrames(VoiceChatRoomScreenRecorder recorder) {

                            }

                            @Override
                            public void onRecordProcessedEndingFrames(VoiceChatRoomScreenRecorder recorder) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }
                                // The recorder is stopped only after the ending frames have been
                                // written, so the file ends with them; stopRecordScreen starts
                                // that sequence rather than stopping the recorder directly.
                                recorder.stopRecord();
                            }

                            @Override
                            public void onRecordStopped(final VoiceChatRoomScreenRecorder recorder, final File file) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }
                                // Saving to the album runs on a background task. The recorder is
                                // checked again there and on the UI thread, because the session
                                // may be dropped while the copy is running.
                                new Task(-1, (task, type, data) -> {
                                    if (mScreenRecorder != recorder) {
                                        return;
                                    }
                                    final boolean succeed = SDCardUtils.saveVideoToDCIM(file, activity, true);

                                    mView.onPostToUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mScreenRecorder != recorder) {
                                                return;
                                            }
                                            // The field is cleared before release, so late
                                            // callbacks from this recorder fail the identity check
                                            // and a new recording may start at once.
                                            mScreenRecorder = null;
                                            recorder.release();

                                            final Bitmap endingFrameBitmap = mEndingFrameBitmap;
                                            mEndingFrameBitmap = null;
                                            removeFlag(256);
                                            // The ending frame bitmap is recycled only after the
                                            // recording is finished, and only if it has not been
                                            // recycled already.
                                            if (endingFrameBitmap != null && !endingFrameBitmap.isRecycled()) {
                                                endingFrameBitmap.recycle();
                                            }

                                            if (succeed) {
                                                mView.onReceivedScreenRecordSaveToAlbumSucceed();
                                                mScreenRecordStatusObservable.onReceivedScreenRecordSaveToAlbumSucceed();
                                            } else {
                                                mView.onReceivedScreenRecordSaveToAlbumFailed();
                                                mScreenRecordStatusObservable.onReceivedScreenRecordSaveToAlbumFailed();
                                            }
                                            // The current time tags this hint-removal request. A
                                            // later session overwrites the tag, so this delayed
                                            // task finds a mismatch and does nothing instead of
                                            // hiding the newer session's hint.
                                            final long callViewRemoveRecordingHintTag = System.currentTimeMillis();
                                            mCallViewRemoveRecordingHintTag = callViewRemoveRecordingHintTag;
                                            // The save result stays visible for 3000 ms before the
                                            // recording state is cleared and the stopped event is
                                            // sent.
                                            mModel.requestPostDelayTask(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mCallViewRemoveRecordingHintTag != callViewRemoveRecordingHintTag) {
                                                        return;
                                                    }
                                                    AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
                                                    if (appStatusConfig != null) {
                                                        appStatusConfig.setIsScreenRecording(false);
                                                    }
                                                    mView.onReceivedScreenRecordStopped();
                                                    mScreenRecordStatusObservable.onReceivedScreenRecordStopped();
                                                }
                                            }, 3000);
                                        }
                                    });
                                }).postToBackground();
                            }

                            @Override
                            public void onRecordError(VoiceChatRoomScreenRecorder recorder, int errorType) {
                                if (mScreenRecorder != recorder) {
                                    return;
                                }

                                dropScreenRecordAndCleanCache();
                                mView.onReceivedScreenRecordStopped();
                                mScreenRecordStatusObservable.onReceivedScreenRecordStopped();

                                mView.onReceivedToastNotify(R.string.guess_word_record_error);
                            }
                        });
                        // The last argument is passed as given; its meaning depends on
                        // VoiceChatRoomScreenRecorder.
                        recorder.init(activity, generateScreenRecordFile(), 2);
                    }
                });
    }

    @Override
    void stopRecordScreen() {
        final VoiceChatRoomScreenRecorder recorder = mScreenRecorder;
        // Does nothing unless a recorder is actually recording, so a repeat call, or the call made
        // when the time cap is reached, has no effect.
        if (recorder != null && recorder.isRecording()) {
            // The virtual display is stopped first, so no more screen content is captured while
            // the ending frame is built and appended.
            recorder.stopVirtualDisplay();

            mView.onReceivedScreenRecordProcessingEndingFrames();
            mScreenRecordStatusObservable.onReceivedScreenRecordProcessingEndingFrames();
            final ScreenRecordEndingFrameGenerator generator = new ScreenRecordEndingFrameGenerator();
            generator.generateEndingFrame(mView.onProvideViewInstance(), recorder.getCurrentRecordingVideoWidth(),
                    recorder.getCurrentRecordingVideoHeight(), BaseUserConfig.ins().newUserEntity(),
                    new ScreenRecordEndingFrameGenerator.ScreenRecordEndingFrameGeneratorCallback() {
                        @Override
                        public void onGenerateSucceed(Bitmap endingFrameBitmap) {
                            // A bitmap that arrives after its session was dropped is recycled
                            // here, since no other code holds it.
                            if (mScreenRecorder != recorder) {
                                if (endingFrameBitmap != null && !endingFrameBitmap.isRecycled()) {
                                    endingFrameBitmap.recycle();
                                }
                                return;
                            }
                            // When this point is reached, mScreenRecorder is the same object as
                            // recorder; it is read again only to check whether it is still
                            // recording.
                            final VoiceChatRoomScreenRecorder scr = mScreenRecorder;
                            if (scr == null || !scr.isRecording() || endingFrameBitmap == null || endingFrameBitmap.isRecycled()) {
                                onGenerateFailed();
                                return;
                            }
                            // The ending frame is written for 3000 ms at 40 ms per frame, which is
                            // 75 frames at 25 fps. Completion comes back through
                            // onRecordProcessedEndingFrames, which then stops the recorder.
                            scr.writeEndingFrames(endingFrameBitmap, 3000L, 40L);
                        }

                        @Override
                        public void onGenerateFailed() {
                            if (mScreenRecorder != recorder) {
                                return;
                            }
                            // If the ending frame cannot be made, the recording is discarded
                            // instead of saved without it, and the user sees the save-failed
                            // state.
                            dropScreenRecordAndCleanCache();

                            mView.onReceivedScreenRecordSaveToAlbumFailed();
                            mScreenRecordStatusObservable.onReceivedScreenRecordSaveToAlbumFailed();
                            // This uses the same tag scheme as the success path, so only the most
                            // recent session's delayed task hides the hint.
                            final long callViewRemoveRecordingHintTag = System.currentTimeMillis();
                            mCallViewRemoveRecordingHintTag = callViewRemoveRecordingHintTag;
                            mModel.requestPostDelayTask(() -> {
                                if (mCallViewRemoveRecordingHintTag != callViewRemoveRecordingHintTag) {
                                    return;
                                }
                                mView.onReceivedScreenRecordStopped();
                                mScreenRecordStatusObservable.onReceivedScreenRecordStopped();
                            }, 3000);
                        }
                    });
        }
    }

    @Override
    void openMore() {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console == null) {
            return;
        }
        // Snapshot taken before the dialog opens; onDismissed compares against it so the loopback
        // statistic is only sent when the user actually changed loopback while the dialog was up.
        final boolean initialLoopback = console.audio().isLoopbackEnabled();

        mView.onReceivedOpenVoiceChatRoomMoreDialogInstructions(console, new VoiceChatMoreDialog.VoiceChatMoreDialogCallback() {
            @Override
            public boolean hasGameIng() {
                // A game counts as running only while flag 1 is set and flag 4194304 is not; the
                // same flag 4194304 also makes the user count as a player below.
                return hasGameFlag(1) && !hasFlag(4194304);
            }

            @Override
            public boolean isCollect() {
                return mModel.provideCollectRoomStatus();
            }

            @Override
            public boolean isPlayer() {
                return hasFlag(64) || hasFlag(4194304);
            }

            @Override
            public void onSettingDismissed() {
                mView.onScrollToSetting();
                onDismissed();
                mView.onReceivedCloseVoiceChatRoomMoreDialog();
            }

            @Override
            public void onDismissed() {
                // If loopback ends in the same state it started (including toggled twice), nothing
                // is reported.
                boolean currentLoopback = console.audio().isLoopbackEnabled();
                if (initialLoopback == currentLoopback) {
                    return;
                }
                mModel.requestStatisticMoreDialogDismissed(mView.onProvideViewInstance(), currentLoopback, console.audio().isWiredHeadsetUsing(), console.audio().isWirelessHeadsetUsing());
            }

            @Override
            public void onClickRoomPlayMode(VoiceChatRoomConfig.RoomMorePlayEnum playEnum) {
                switch (playEnum) {
                    case ROOM_GUESS_EFFECT:
                        // The effect switch is a toggle of the user's own setting; the new value
                        // is logged both to the click report and the behavior statistic so the two
                        // stay in step.
                        boolean operateEffect = !console.audio().isUserOperateEffectEnabled();
                        console.audio().setUserOperateEffectEnabled(operateEffect);
                        if (operateEffect) {
                            XLogHelper.reportClickOfBusiness(XLogHelper.getVoiceChatRoomViewName().getEffects(), XLogHelper.getVoiceChatRoomClickName().getEffectsOpen(), null);
                        } else {
                            XLogHelper.reportClickOfBusiness(XLogHelper.getVoiceChatRoomViewName().getEffects(), XLogHelper.getVoiceChatRoomClickName().getEffectsClose(), null);
                        }
                        // Reads the room seat mode through the console captured when the dialog
                        // opened, not a fresh lookup.
                        new BehaviorManager().chatRoomEffectSwitch(operateEffect, mModel.provideRoomPlayMode().type, console.room().provideRoomSeatMode().serverName);
                        break;
                    case ROOM_GUESS_RECORD:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        MyGuessHistoryActivity.open(mView.onProvideViewInstance());
                        break;
                    case ROOM_GUESS_RANKING:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        GuessWordRankingActivity.open(mView.onProvideViewInstance());
                        break;
                    case ROOM_CHAT_PLAY_MODE:
                        // The dialog stays open here; the mode change request is sent only after a
                        // mode is picked, with no callback for its result.
                        RoomGuessPlayModeSelectDialog.Companion.show(mView.onProvideViewInstance(), mModel.provideRoomPlayMode(), roomPlayMode -> {
                            mModel.requestChangeRoomMode(mView.onProvideViewInstance(), roomPlayMode, null);
                        });
                        break;
                    case ROOM_CHAT_CHAT:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        mView.onReceivedOpenActivityInstructions(ChatDefaultActivity.class, null, false);
                        break;
                    case ROOM_CHAT_SHARE:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        inviteFriend();
                        break;
                    case ROOM_CHAT_MIC_DOWN:
                        // Leaves the mic without closing the dialog; any closing is up to
                        // processChangeIdentityToWatcher.
                        processChangeIdentityToWatcher();
                        break;
                    case ROOM_CHAT_REPORT:
                        DialogHint.make(RoomMoreReportDialog.show(mView.onProvideViewInstance(), ReportManager.ReportType.chatRoom, mModel.provideRoomId())).show();
                        break;
                    case ROOM_CHAT_COMPERE_BGS:
                        // Toggles the host effect setting, independent of the user effect toggle
                        // above.
                        boolean operateSound = !console.audio().isUserOperateHostEffectEnabled();
                        console.audio().setUserOperateHostEffectEnabled(operateSound);
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        break;
                    case ROOM_CHAT_PUZZLE:
                        String roomId = mModel.provideRoomId();
                        // Flags 8192 or 2097152 decide who may create a puzzle; everyone else only
                        // sees the description panel. The same pair gates background music control
                        // below.
                        if (hasFlag(8192) || hasFlag(2097152)) {
                            PuzzleRootEntity puzzleRootEntity = mModel.providePuzzleEntity();
                            // Only one create panel is kept; an earlier one is dismissed before it
                            // is replaced so two never stack.
                            if (puzzleCreatePanel != null) {
                                puzzleCreatePanel.dismiss();
                            }
                            puzzleCreatePanel = new PuzzleCreatePanel();
                            puzzleCreatePanel.setDependentActivity(mView.onProvideViewInstance());
                            puzzleCreatePanel.setRoomId(roomId);

                            boolean canParticipants = mModel.provideParticipants();
                            boolean canMultiple = mModel.provideMultiple();
                            boolean canShowAnswers = mModel.provideShowAnswers();
                            int duration = mModel.provideDuration();

                            // The panel is filled from the model's current puzzle settings, so it
                            // reopens with the last chosen options.
                            puzzleCreatePanel.setPuzzleRootEntity(puzzleRootEntity, canParticipants, canMultiple, canShowAnswers, duration);
                            puzzleCreatePanel.show();
                        } else {
                            PuzzleDescriptionPanel puzzleDescriptionPanel = new PuzzleDescriptionPanel();
                            puzzleDescriptionPanel.setDependentActivity(mView.onProvideViewInstance());
                            puzzleDescriptionPanel.setRoomId(roomId);
                            puzzleDescriptionPanel.show();
                        }
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        break;
                    case ROOM_CHAT_COLLECT:
                        collectOrCancelCollectRoom();
                        break;
                    case ROOM_CHAT_BG_MUSIC:
                        // Volume at the time the music dialog opens; onDismissed saves and reports
                        // only when the final volume differs from it.
                        final int volume = console.audio().getBGMCurrentVolume();
                        mView.onReceivedShowChatRoomBgMusicDialog(new ChatRoomBgMusicDialog.RoomBgMusicListener() {
                            @Override
                            public boolean onCurrentAccompanyClicked(AccompanyInfo accompanyInfo) {
                                if (hasFlag(8192) || hasFlag(2097152)) {
                                    // A damaged file is never played; its entry is forced to not
                                    // playing and the user is told why.
                                    if (!accompanyInfo.isAccompanyFileDamaged()) {
                                        boolean playing = accompanyInfo.isPlaying();
                                        // The playing flag is flipped before pausing or resuming,
                                        // so the entry shows the new state whichever branch runs.
                                        accompanyInfo.setPlaying(!playing);
                                        if (playing) {
                                            console.audio().pauseBGM();
                                        } else {
                                            console.audio().resumeBGM();
                                        }
                                    } else {
                                        accompanyInfo.setPlaying(false);
                                        mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
                                    }
                                    // Returning true tells the dialog the click was handled; false
                                    // (no permission) leaves its list as it was.
                                    return true;
                                } else {
                                    mView.onReceivedToastNotify(R.string.create_puzzle_no_permission);
                                }
                                return false;
                            }

                            @Override
                            public boolean onAnotherAccompanyClicked(AccompanyInfo oldAccompanyInfo, AccompanyInfo newAccompanyInfo) {
                                if (hasFlag(8192) || hasFlag(2097152)) {
                                    // The old entry may be null when nothing was playing yet.
                                    if (oldAccompanyInfo != null) {
                                        oldAccompanyInfo.setPlaying(false);
                                    }
                                    // Flag 524288 is set as soon as a permitted user picks another
                                    // track, even if that track turns out to be damaged.
                                    addFlag(524288);
                                    if (!newAccompanyInfo.isAccompanyFileDamaged()) {
                                        newAccompanyInfo.setPlaying(true);
                                        console.audio().playBGM(newAccompanyInfo);
                                    } else {
                                        // Switching to a damaged track stops whatever was playing,
                                        // so the old music does not keep running under the new
                                        // selection.
                                        mModel.requestStopBgMusic(false, "change");
                                        newAccompanyInfo.setPlaying(false);
                                        mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
                                    }
                                    return true;
                                } else {
                                    mView.onReceivedToastNotify(R.string.create_puzzle_no_permission);
                                }
                                return false;
                            }

                            @Override
                            public void setBgMusicVolume(int volume) {
                                console.audio().setBGMVolume(volume);
                            }

                            @Override
                            public int getBgMusicVolume() {
                                return console.audio().getBGMCurrentVolume();
                            }

                            @Override
                            public int getBgMusicDefaultVolume() {
                                return console.audio().getBGMDefaultVolume();
                            }

                            @Override
                            public int getBgMusicMaxVolume() {
                                return console.audio().getBGMMaxVolume();
                            }

                            @Override
                            public void onDismissed() {
                                int current = console.audio().getBGMCurrentVolume();
                                if (current == volume) {
                                    return;
                                }
                                // The changed volume is stored in the helper app instance before
                                // it is reported.
                                HelperUtils.getHelperAppInstance().setVoiceChatBGMVolume(current);
                                mModel.requestStatisticBGMDialogDismissed(mView.onProvideViewInstance(), current);
                            }
                        });
                        break;
                    case ROOM_GUESS_VOTE:
                        String url = mModel.provideRoomVoteUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        break;
                    case ROOM_CHAT_LOOPBACK:
                        // Loopback can always be closed; opening needs a wired headset in use. A
                        // connected but unused wired headset and no wired headset get different
                        // messages.
                        if (console.audio().isLoopbackEnabled()) {
                            console.audio().closeLoopback();
                        } else {
                            if (console.audio().isWiredHeadsetUsing()) { //  联通有线耳机的时候
                                console.audio().openLoopback();
                            } else if (console.audio().isWiredHeadsetConnected()) {
                                mView.onReceivedToastNotify(R.string.room_bluetooth_headset_can_not_loopback);
                            } else {
                                mView.onReceivedToastNotify(R.string.tune_loopback_should_has_wired_headset);
                            }
                        }
                        // Stores the user's loopback choice after every click, including clicks
                        // that only showed a message.
                        HelperUtils.getHelperAppInstance().setVoiceChatUserOperateLoopbackEnabled(console.audio().isUserOperateLoopbackEnabled());
                        break;
                    case ROOM_GUESS_SONG_RECORD:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        Bundle songRecordBundle = new Bundle();
                        mView.onReceivedOpenActivityInstructions(GuessSongRecordActivity.class, songRecordBundle, false);
                        break;
                    case ROOM_GUESS_SONG_RANKING:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        Bundle songRankingBundle = new Bundle();
                        mView.onReceivedOpenActivityInstructions(GuessSongRankingActivity.class, songRankingBundle, false);
                        break;
                    case ROOM_WANT_PLAY:
                        mView.onReceivedOpenWantPlayDialog();
                        break;
                    case ROOM_GUESS_SPEECH_RECOGNITION:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();

                        VoiceRecognitionLanguageDialog.make(mView.onProvideViewInstance(), HelperUtils.getHelperAppInstance().getVoiceRecognitionLanguage(), new VoiceRecognitionLanguageDialog.Listener() {
                            @Override
                            public void onRecognitionSelected(VoiceRecognitionLanguageDialog self, int languageId) {
                                switchVoiceRecognitionLanguage(languageId);
                            }
                        }).show();

                        break;
                    case ROOM_DO_NOT_DISTURB:
                        mView.onReceivedOpeDoNotDisturbDialog();
                        break;
                    //打开或关闭游戏盒子
                    case ROOM_GAME_BOX:
                        // Looked up again instead of reusing the captured console; if it is gone
                        // the handler returns and the dialog is left open.
                        VoiceChatRoomConsole roomConsole = mModel.provideConsole();
                        if (roomConsole == null) {
                            return;
                        }
                        // Permission is read once when the item is clicked; the confirm callback
                        // uses that value even if permission changes while the confirm dialog is
                        // up.
                        final boolean hasPermission = roomConsole.member().queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt());
                        if (roomConsole.gameBox().hasGameBox()) {
                            // Closing the game box asks for confirmation first; opening it does
                            // not. The permission check happens only after confirming.
                            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_close_game_box_hint, R.string.confirm, R.string.cancel, () -> {
                                if (hasPermission) {
                                    mModel.requestGameBoxClose(mView.onProvideViewInstance());
                                } else {
                                    mView.onReceivedToastNotify(R.string.create_puzzle_no_permission);
                                }
                            }, null);
                        } else {
                            if (hasPermission) {
                                mModel.requestGameBoxOpen(mView.onProvideViewInstance());
                            } else {
                                mView.onReceivedToastNotify(R.string.create_puzzle_no_permission);
                            }
                        }
                        // Runs on both branches, so the more dialog closes before the user answers
                        // the confirm dialog.
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        break;
                    case ROOM_GUESS_DRAW_RECORD:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        Bundle recordBundle = new Bundle();
                        mView.onReceivedOpenActivityInstructions(GuessDrawMyHistoryActivity.class, recordBundle, false);
                        break;
                    case ROOM_GUESS_DRAW_RANKING:
                        mView.onReceivedCloseVoiceChatRoomMoreDialog();
                        Bundle rankBundle = new Bundle();
                        mView.onReceivedOpenActivityInstructions(GuessDrawRankingActivity.class, rankBundle, false);
                        break;
                    case ROOM_DRAW_BGM_EFFECT:
                        mView.onReceivedOpenBgmAdjustPanel(mModel.provideRoomPlayMode());
                        break;
                }
            }
        });
        // Sent on every open, including before the dialog's callbacks run, so the private chat
        // count can be refreshed while the dialog is shown.
        mModel.requestNotifyPrivateChatRemindCount();
    }

    @Override
    void openGroupChat() {
        // Text input opens only when sending text is allowed. Saved draft text and @ mentions are
        // restored into the input.
        if (!actorCanSendTextMessage) {
            return;
        }
        final CharSequence savedMessage = mModel.provideSavedGroupChatText();
        final List<AtUserEntity> atList = mModel.provideSavedGroupChatAt();
        mView.onReceivedOpenTextInputInstructions(mModel.provideRoomId(), savedMessage, atList);
    }

    @Override
    void onClickedPuzzle() {
        final VoiceChatRoomConsole consoleInstance = mModel.provideConsole();
        if (consoleInstance == null) {
            return;
        }
        // The current user counts as a member only if the console finds them by their own user id.
        // This flag is handed to the answering panel.
        final boolean isMember = consoleInstance.member().queryMemberByUserId(BaseUserConfig.ins().getUserIdInt()) != null;
        final VoiceChatRoomConsole.RoomConsole roomConsole = consoleInstance.room();
        final String roomId = roomConsole.provideRoomId();
        roomConsole.provideRoomOwnerId();
        final PuzzleRootEntity puzzleRootEntity = mModel.providePuzzleEntity();
        // Any open puzzle panel is dismissed before a new answering panel is made, so only one is
        // shown. Without puzzle data, the view is told the click failed.
        if (puzzleRootEntity != null) {
            if (puzzleAnsweringPanel != null) {
                puzzleAnsweringPanel.dismiss();
            }
            if (puzzleCreatePanel != null) {
                puzzleCreatePanel.dismiss();
            }
            puzzleAnsweringPanel = new PuzzleAnsweringPanel();
            puzzleAnsweringPanel.setPuzzleAnsweringPanel(roomId, isMember, puzzleRootEntity, new PuzzleAnsweringPanelCallback() {
                @Override
                public void onReceivedVoiceChatRoomAnswerPuzzle(final PuzzleMessageEntity entity) {
                    mMembersSubscriber.onVoiceChatRoomAnswerPuzzle(entity);
                }

                @Override
                public int[] getControlXY() {
                    // Returns the centre of the puzzle view in screen coordinates. For example, a
                    // view at (100, 400) that is 60 by 40 gives (130, 420). The shift by 1 halves
                    // the size, dropping any odd pixel.
                    final View view = mView.getPuzzleLocationOnScreenView();
                    final int[] outLocation = new int[2];
                    view.getLocationOnScreen(outLocation);
                    final int halfViewWidth = view.getWidth() >> 1;
                    outLocation[0] += halfViewWidth;
                    final int halfViewHeight = view.getHeight() >> 1;
                    outLocation[1] += halfViewHeight;
                    return outLocation;
                }

                @Override
                public void onAnimationEnd() {
                    final View view = mView.getPuzzleLocationOnScreenView();
                    if (view != null) {
                        final View puzzleControlView = view.findViewById(R.id.voiceChatRoomMain_fl_puzzleControl);
                        if (puzzleControlView == null) {
                            return;
                        }
                        // This gives a short pulse on the puzzle control: scale goes 1 to 1.2 and
                        // back to 1 over 350 ms. Nothing runs if the view or control is absent.
                        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(
                                puzzleControlView,
                                PropertyValuesHolder.ofFloat("scaleX", 1F, 1.2F, 1F),
                                PropertyValuesHolder.ofFloat("scaleY", 1F, 1.2F, 1F)
                        );
                        objectAnimator.setDuration(350L);
                        objectAnimator.start();
                    }
                }

                @Override
                public void openUserPanel(final BaseUserEntity targetUser) {
                    if (targetUser != null) {
                        mView.onReceivedShowVoiceChatRoomUserPanelInstructions(targetUser.getUserId(), targetUser);
                    }
                }
            });
            puzzleAnsweringPanel.setDependentActivity(mView.onProvideViewInstance());
            puzzleAnsweringPanel.show();
        } else {
            mView.onClickedPuzzleFail();
        }
    }



    @Override
    void onRoomCompereBGSStatisticsReport() {
        final CompereBGSUsedStatisticsEntity statisticsEntity = mModel.provideCompereBGSStatistics();
        if (statisticsEntity != null) {
            final SparseArray<Integer> effectsMap = statisticsEntity.getEffectsStatisticsMap();
            final SparseArray<Integer> categoryMap = statisticsEntity.getCategoriesStatisticsMap();
            // A report is sent only when at least one of the two statistics maps has entries. Null
            // or empty maps on both sides send nothing.
            if ((effectsMap != null && effectsMap.size() > 0)
                    || (categoryMap != null && categoryMap.size() > 0)) {
                mModel.silenceNotifyServerCompereBGSUsed(mView.onProvideViewInstance(), effectsMap, categoryMap);
            }
        }
    }

    @Override
    void onConfigurationChanged(Configuration newConfig) {
        // Only the guess-song topic area reacts to configuration changes, and only while the room
        // is in GuessSong mode.
        if (null != mGuessSongTopicAreaHolder
                && VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong == mModel.provideRoomPlayMode()) {
            mGuessSongTopicAreaHolder.onConfigurationChanged(newConfig);
        }
    }
    @Override
    void roomGiftRankClick() {
        final Bundle bundle = new Bundle();
        bundle.putString("roomId", mModel.provideRoomId());
        bundle.putString("roomType", RoomConfig.RoomTypeEnum.VoiceChat.type);
        mView.onReceivedOpenActivityInstructions(RoomRankListActivity.class, bundle, false);
    }

    /**
     * Builds and shows the gift panel. Open puzzle panels are closed first so they do not overlap
     * it, and the gift list is requested again after the dialog is shown.
     */
    @Override
    void openSendGiftPanel(final BaseUserEntity hitUser) {
        // The pending hint runnable is read and cleared before use, so a second call cannot run it
        // again. It is cancelled in the model and then run at once, so the free-gift hint
        // disappears now rather than after its delay.
        final Runnable runnable = mDelayDismissFreeGiftHintRunnable;
        mDelayDismissFreeGiftHintRunnable = null;
        if (runnable != null) {
            mModel.requestCancelDelayedTask(runnable);
            runnable.run();
        }
        // Both puzzle panels are dismissed so that only the gift dialog stays on screen. The
        // fields keep their references, and dismiss is called again the next time either panel is
        // opened.
        if (puzzleAnsweringPanel != null) {
            puzzleAnsweringPanel.dismiss();
        }
        if (puzzleCreatePanel != null) {
            puzzleCreatePanel.dismiss();
        }
        final ChatRoomGiftPanelDialog.GiftPanelDialogListener listener = new ChatRoomGiftPanelDialog.GiftPanelDialogListener() {
            @Override
            public void onGiftReload() {
                mModel.requestGift(mView.onProvideViewInstance(), true);
            }

            @Override
            public void onUseBackpackItemClicked(BackpackItemDetailEntity backpackItemDetail) {
                if (null != backpackItemDetail) {
                    // Treasure items open the box distribution screen. Other items only show their
                    // message tip, if present.
                    if ("treasure".equals(backpackItemDetail.getType())) {
                        BackpackDistributeBoxActivity.open(
                                mView.onProvideViewInstance(),
                                backpackItemDetail.getIntItemId(),
                                159,
                                mModel.provideRoomCode(), true
                        );
                    } else {
                        final BackpackItemMsgEntity itemMsgEntity = backpackItemDetail.getMsg();
                        if (null != itemMsgEntity) {
                            mView.onReceivedToastNotify(itemMsgEntity.getTip());
                        }
                    }
                }
            }

            @Override
            public void onSendGiftClicked(ImagePresentEntity imagePresentEntity
                    , long totalCount
                    , ArrayList<VoiceChatRoomMemberEntity> userList) {
                if (imagePresentEntity != null && totalCount > 0) {
                    // A valid gift with no receivers selected shows a hint instead of a request.
                    // userList is assumed non-null here.
                    if(userList.size() == 0){
                        mView.onReceivedToastNotify(R.string.chat_room_gift_select_receiver);
                        return;
                    }
                    JSONArray usersArray = new JSONArray();
                    VoiceChatRoomMemberEntity memberEntity;
                    for (int i = 0; i < userList.size(); i++) {
                        memberEntity = userList.get(i);
                        // Null entries are skipped. If every entry is null, the array stays empty
                        // and no send request is made.
                        if (null != memberEntity) {
                            JSONObject user = JsonUtils.buildJsonObject("userId", memberEntity.getId());
                            // Each receiver object carries userId, seatNo and isExclusive (1 or
                            // 0). buildJsonObject with an existing object adds the key to that
                            // same object before it is put in the array.
                            JsonUtils.buildJsonObject(user, "seatNo", memberEntity.getSeatNo());
                            usersArray.put(JsonUtils.buildJsonObject(user, "isExclusive", memberEntity.isExclusiveSeat() ? 1 : 0));
                        }
                    }
                    if (usersArray.length() > 0) {
                        mModel.requestSendGift(mView.onProvideViewInstance(), imagePresentEntity.getGiftId(), totalCount, usersArray.toString());
                    }
                }
            }

            @Override
            public void onSendGiftToTargetUser(final ImagePresentEntity imagePresentEntity
                    , final long totalCount
                    , final BaseUserEntity targetUser
                    , final int targetSeatOfMic) {
                if (imagePresentEntity != null && totalCount > 0) {
                    final JSONArray usersJArray = new JSONArray();
                    JSONObject user;
                    if (null != targetUser) {
                        // A seat value of 0 means the target has no mic seat, so only userId is
                        // sent. Any other value adds seatNo to the user object.
                        if (0 != targetSeatOfMic) {
                            user = JsonUtils.buildJsonObject("userId", targetUser.getId());
                            usersJArray.put(JsonUtils.buildJsonObject(user, "seatNo", targetSeatOfMic));
                        } else {
                            user = JsonUtils.buildJsonObject("userId", targetUser.getId());
                            usersJArray.put(user);
                        }
                    }
                    // With no target user the array stays empty and no request is sent.
                    if (usersJArray.length() > 0) {
                        mModel.requestSendGift(mView.onProvideViewInstance(), imagePresentEntity.getGiftId(), totalCount, usersJArray.toString());
                    }
                }
            }

            @Override
            public void onBuyKDClicked() {
                UserAccountActivity.Companion.open(mView.onProvideViewInstance()
                        , 0
                        , mModel.provideRoomId()
                        , RoomConfig.RoomTypeEnum.VoiceChat.type);
            }
        };
        // Both conversion configs stay 0 when no console is available, and the panel is still
        // shown.
        int kd2CharmConfig = 0;
        int kd2IntegralConfig = 0;
        final VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            final VoiceChatRoomConsole.ConfigConsole configConsole = console.config();
            kd2IntegralConfig = configConsole.provideGiftKd2IntegralConfig();
            kd2CharmConfig = configConsole.provideGiftKd2CharmlConfig();
        }
        // userList holds every non-null member, exclusive seats first and then regular seats, in
        // array order. The capacity of 8 is only an initial size.
        final ArrayList<VoiceChatRoomMemberEntity> userList = new ArrayList<>(8);
        final VoiceChatRoomConsole consoleInstance = mModel.provideConsole();
        final SparseArray<VoiceChatRoomMemberEntity> defaultMemberArr = new SparseArray<>();
        int targetSeatOfMic = 0;
        if (consoleInstance != null) {
            BaseUserEntity currentActor = null;
            // A current actor exists only in Guess play mode. In other modes actor stays null, so
            // the fallbacks decide the default target.
            if (consoleInstance.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
                currentActor = consoleInstance.guessWordGame().provideCurrentActor();
            }
            final String roomOwnerId = mModel.provideRoomOwnerId();
            final VoiceChatRoomConsole.MemberConsole memberConsole = consoleInstance.member();
            final VoiceChatRoomMemberEntity[] specialSeatMembers = memberConsole.provideExclusiveMembers();
            VoiceChatRoomMemberEntity owner = null, manager = null;
            // Exclusive-seat members are scanned before regular members. Owner and manager found
            // here can later be overwritten by a regular-seat match, since the second loop reuses
            // the same variables.
            for (VoiceChatRoomMemberEntity curMember : specialSeatMembers) {
                if (curMember != null) {

                    // 所有成员
                    userList.add(curMember);

                    if (TextUtils.equals(curMember.getUserIdString(), roomOwnerId)) {
                        owner = curMember;
                    } else if (memberConsole.queryUserHasManagePermission(curMember.getUserId())) {
                        // Ties between several managers go to the larger user id. For example,
                        // managers with ids 105 and 230 leave manager at 230.
                        if (manager == null || manager.getUserId() < curMember.getUserId()) {
                            manager = curMember;
                        }
                    }

                }
            }
            final VoiceChatRoomMemberEntity[] defaultMembers = memberConsole.provideMembers();
            VoiceChatRoomMemberEntity actor = null;
            VoiceChatRoomMemberEntity lowestSeatMember = null;
            final ArrayList<VoiceChatRoomMemberEntity> compereList = new ArrayList<>();
            for (VoiceChatRoomMemberEntity curMember : defaultMembers) {
                if (curMember != null) {

                    // 所有成员
                    userList.add(curMember);

                    if (curMember.isCompere()) {
                        compereList.add(curMember);
                    }
                    // A member equal to hitUser only records its seat for targetSeatOfMic and
                    // skips every ranking check below. This keeps the clicked user out of actor,
                    // owner, manager and lowest-seat selection. The member is still added to
                    // userList and, if a compere, to compereList.
                    if (hitUser != null && hitUser.getUserId() == curMember.getUserId()) {
                        targetSeatOfMic = curMember.getSeatNo();
                        continue;
                    }
                    if (currentActor != null && curMember.getUserId() == currentActor.getUserId()) {
                        actor = curMember;
                    } else {
                        if (TextUtils.equals(curMember.getUserIdString(), roomOwnerId)) {
                            owner = curMember;
                        }

                        // The lowest seat number wins. For seats 3, 1 and 5, lowestSeatMember ends
                        // as the seat 1 member, and equal seats keep the first one seen.
                        if (lowestSeatMember == null || lowestSeatMember.getSeatNo() > curMember.getSeatNo()) {
                            lowestSeatMember = curMember;
                        }

                        if (memberConsole.queryUserHasManagePermission(curMember.getUserId())) {
                            if (manager == null || manager.getUserId() < curMember.getUserId()) {
                                manager = curMember;
                            }
                        }
                    }

                }
            }
            // Only one default gift target group is chosen. The order is: the current Guess-mode
            // actor, then every compere, then the room owner, then the manager with the largest
            // user id, then the lowest-numbered seat. Members matching hitUser were skipped in the
            // loop, so they never become a default here.
            if (actor != null) {
                defaultMemberArr.put(actor.getSeatNo(), actor);
            } else if (compereList.size() > 0) {
                for (int i = 0; i < compereList.size(); i++) {
                    VoiceChatRoomMemberEntity entity = compereList.get(i);
                    defaultMemberArr.put(entity.getSeatNo(), entity);
                }
            } else if (owner != null) {
                defaultMemberArr.put(owner.getSeatNo(), owner);
            } else if (manager != null) {
                defaultMemberArr.put(manager.getSeatNo(), manager);
            } else if (lowestSeatMember != null) {
                defaultMemberArr.put(lowestSeatMember.getSeatNo(), lowestSeatMember);
            }
        }
        DialogHint.make(mChatRoomGiftPanelDialog = ChatRoomGiftPanelDialog.Companion.make(
                mView.provideFragmentAct(),
                userList,
                listener,
                kd2IntegralConfig,
                kd2CharmConfig,
                defaultMemberArr,
                hitUser,
                targetSeatOfMic
        )).show();
        mModel.requestGift(mView.onProvideViewInstance(), true);
    }

    @Override
    void getCurrentTreasureBox(final int bgRawRedRid, final int offsetMarginBottom, final int endX2DestPosTime, final int endX2DestPosTimeTag, final PointF destPos, final long endTimeDelay) {
        final TreasureEntity currentTreasureBoxEntity = mModel.provideCurrentTreasureBox();
        if (currentTreasureBoxEntity != null) {
            // The verifying check request is used only when the app-wide captcha switch is on and
            // the room requires safety verification. Otherwise the box is claimed directly. Both
            // paths pass the animation parameters through unchanged.
            if (HelperUtils.getHelperAppInstance().isVoiceChatRoomTreasureCaptchaSwitch()
                    && VoiceChatRoomConfig.VoiceRoomTreasureBoxReceiveMode.SAFETY_VERIFY == mModel.provideRoomTreasureBoxReceiveMode()) {
                mModel.requestCheckCurrentTreasureBox(mView.onProvideViewInstance(),
                        RoomConfig.RoomTypeEnum.VoiceChat.type,
                        currentTreasureBoxEntity.getTreasureId(),
                        currentTreasureBoxEntity.getTreasureType(),
                        bgRawRedRid, offsetMarginBottom, endX2DestPosTime, endX2DestPosTimeTag, destPos, endTimeDelay);
            } else {
                mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(),
                        RoomConfig.RoomTypeEnum.VoiceChat.type,
                        false,
                        currentTreasureBoxEntity.getTreasureId(),
                        currentTreasureBoxEntity.getTreasureType(),
                        bgRawRedRid, offsetMarginBottom, endX2DestPosTime, endX2DestPosTimeTag, destPos, endTimeDelay);
            }
        }
    }

    @Override
    void receivedRoomActivity() {
        final RoomActivityDelegate roomActivityDelegate = mModel.provideRoomCurrentActivity();
        if (roomActivityDelegate != null && roomActivityDelegate.activity != null) {
            // A positive remaining cooldown blocks the claim with a hint. Otherwise the user level
            // must reach the activity level before the claim request is sent.
            if (roomActivityDelegate.remindColdTimeMillis > 0) {//活动在领取冷却中
                mView.onReceivedToastNotify(R.string.room_activity_colding_hint);
            } else {
                if (BaseUserConfig.ins().getLevel() < roomActivityDelegate.activity.getLevel()) {
                    mView.onReceivedToastNotify(mView.onProvideViewInstance().getResources().getString(R.string.room_activity_level_not_enough_hint, roomActivityDelegate.activity.getLevel()));
                    return;
                }
                mModel.requestClaimRoomActivity(mView.onProvideViewInstance(), roomActivityDelegate.activity);
            }
        }
    }

    @Override
    VoiceChatGiftTrackConfig2 getTrackConfig() {
        return trackConfig;
    }

    @Override
    void openWantPlay() {
        mWantPlayDialog = new WantPlayManager().showRoomWantPlayPanel(mView.onProvideViewInstance(), mModel.provideRoomId(), "chatroomWant");
    }

    @Override
    void onShowVoiceChatRoomUserPanel(final int userId, final BaseUserEntity baseUserEntity) {
        mView.onReceivedShowVoiceChatRoomUserPanelInstructions(userId, baseUserEntity);
    }

    @Override
    void openEmotePanel() {
        DialogHint.make(VoiceRoomEmotePanelDialog.make(mView.onProvideViewInstance(),
                mModel.provideRoomId(),
                RoomConfig.RoomTypeEnum.VoiceChat.type
        )).show();
    }

    @Override
    void onAddExclusiveSeat(final int seatIndex) {
        // Only holders of flag 2097152 or 8192 may add an exclusive seat. Everyone else only gets
        // a toast.
        if (!hasFlag(2097152) && !hasFlag(8192)) {
            mView.onReceivedToastNotify(R.string.voice_room_exclusive_tips);
            return;
        }
        mView.onReceivedPermissionCheck(new Runnable() {
            @Override
            public void run() {
                VoiceChatRoomConsole console = mModel.provideConsole();
                if (console != null) {
                    // While a game is running with flag 64 set, some play modes refuse the change
                    // with a toast. Guess mode and the default need confirmation first.
                    if (console.room().isGaming() && hasFlag(64)) {
                        VoiceChatRoomConfig.VoiceRoomPlayModeEnum voiceRoomPlayModeEnum = console.room().provideRoomPlayMode();
                        int tips = R.string.voice_room_exclusive_seat_guess_song_notice;
                        if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
                            tips = R.string.voice_room_exclusive_seat_word_song_notice;
                        } else if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                            mView.onReceivedToastNotify(R.string.voice_room_exclusive_seat_guess_draw_notice);
                            return;
                        } else if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                            mView.onReceivedToastNotify(R.string.voice_room_exclusive_seat_singer_duel_notice);
                            return;
                        } else if (voiceRoomPlayModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                            mView.onReceivedToastNotify(R.string.voice_room_exclusive_seat_shark_bite_notice);
                            return;
                        }
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, tips, R.string.yes, R.string.no, new HintAction() {
                            @Override
                            public void onAction() {
                                // The voice mode is read when the user confirms, not when the
                                // dialog opened.
                                mModel.requestAddExclusiveSeat(mView.onProvideViewInstance(), seatIndex, console.audio().getVoiceMode());
                            }
                        }, null);
                    } else {
                        mModel.requestAddExclusiveSeat(mView.onProvideViewInstance(), seatIndex, console.audio().getVoiceMode());
                    }
                }
            }
        });
    }

    @Override
    void followUser(BaseUserEntity followUser, String referrer) {
        new FriendsData(mView.onProvideViewInstance()).addAttention(followUser, FollowConfig.FollowSource.GUESS_FOLLOW.getSource(), referrer, null);
    }

    @Override
    void followUsers(ArrayList<BaseUserEntity> followUsers, String referrer) {
        new FriendsData(mView.onProvideViewInstance()).addAttention(FollowConfig.FollowSource.GUESS_FOLLOW.getSource(), referrer, followUsers, null);
    }

    @Override
    void processSeatClicked(final int index, final VoiceChatRoomMemberEntity seatOnMember, final boolean locked) {
        // An occupied seat always opens that member's panel; seat actions apply only to empty
        // seats.
        if (seatOnMember != null) {
            mView.onReceivedShowVoiceChatRoomUserPanelInstructions(seatOnMember.getUserId(), seatOnMember);
            return;
        }
        mView.onReceivedPermissionCheck(new Runnable() {
            @Override
            public void run() {
                if (hasFlag(8192) || hasFlag(2097152)) {
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    // Without a console, the seat panel treats the room as not gaming.
                    boolean gaming = false;
                    if (console != null) {
                        gaming = console.room().isGaming();
                    }
                    DialogHint.make(VoiceChatSeatOptionPanel.Companion.make(mView.provideFragmentAct(), locked, gaming, new VoiceChatSeatOptionPanel.IActionListener() {
                        @Override
                        public void changeSeat() {
                            // A locked seat needs confirmation before taking it. Depending on flag
                            // 64, it then either moves seats directly or requests the player
                            // identity.
                            if (locked) {
                                //不是自己，需检查锁定状态，是否可以强制上座
                                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_seat_locked_unlock_and_take_seat_notice, R.string.confirm, R.string.cancel, new HintAction() {
                                    @Override
                                    public void onAction() {
                                        if (hasFlag(64)) {
                                            mModel.requestChangeSeat(mView.onProvideViewInstance(), index);
                                        } else {
                                            mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), index);
                                        }
                                    }
                                }, null);
                            } else {
                                if (hasFlag(64)) {
                                    //直接去上座
                                    mModel.requestChangeSeat(mView.onProvideViewInstance(), index);
                                } else {
                                    //经过审核去上座
                                    mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), index);
                                }
                            }
                        }

                        @Override
                        public void inviteSeat() {
                            Intent intent = new Intent(mView.onProvideViewInstance(), RoomMemberActivity.class);
                            intent.putExtra("room_id", mModel.provideRoomId());
                            // The member screen takes a 1-based seat number while the index here
                            // is 0-based.
                            intent.putExtra("voice_chat_seat_no", index + 1);
                            mView.onReceivedOpenActivityInstructions(intent, false);
                        }

                        @Override
                        public void lockSeat() {
                            // The request asks for the opposite of the seat's current lock state.
                            mModel.requestLockOrUnLockSeat(mView.onProvideViewInstance(), index, !locked);
                        }
                    })).show();
                } else if (hasFlag(64)) {
                    mModel.requestChangeSeat(mView.onProvideViewInstance(), index);
                } else {
                    VoiceChatRoomConfig.VoiceRoomMicPermissionEnum micPermission = mModel.provideRoomMicPermission();
                    // Free-mic rooms skip the apply dialog and request the player identity
                    // directly.
                    if (hasFlag(8192) || hasFlag(2097152) || micPermission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat) {
                        mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), index);
                    } else if (locked) {
                        mView.onReceivedToastNotify(R.string.chat_room_no_seat_available_notice);
                    } else {
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_request_mic_apply_notice, R.string.voice_chat_room_mic_apply_access_request, R.string.cancel, new HintAction() {
                            @Override
                            public void onAction() {
                                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), index);
                            }
                        }, null);
                    }
                }
            }
        });
    }

    @Override
    void processTextInputFinished(boolean send, CharSequence text, List<AtUserEntity> atUsers) {
        // Sending clears the saved draft and its mentions even when the text is empty. Only
        // non-empty text is filtered and sent.
        if (send) {
            mModel.saveGroupChatText(null);
            mModel.saveGroupChatChatAt(null);
            if (text != null && text.length() > 0) {
                mModel.requestSendChatMessage(SensitiveFilter.instance().get(mView.onProvideViewInstance(), text.toString()), atUsers);
                if (!hasGameFlag(1))
                    mView.onReceivedCloseTextInputInstructions();
            }
        } else {
            // On dismiss without sending, the draft and its mentions are kept so the next open,
            // including a long-press mention, continues from them.
            mModel.saveGroupChatText(text);
            mModel.saveGroupChatChatAt(atUsers);
        }
    }

    @Override
    void processStickerBuyVipClicked() {
        Intent intent = new Intent(mView.onProvideViewInstance(), VipShopActivity.class);
        intent.putExtra("Origin", 7);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    void processStickerClicked(TextureInfo textureInfo, int type, boolean forbidden) {
        // A forbidden sticker without active VIP sends the user to the VIP shop instead of sending
        // anything.
        if (forbidden && !BaseUserConfig.ins().isVipAvailable()) {
            processStickerBuyVipClicked();
            return;
        }
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            long now = TimeFormat.getServerTimeMillisByLocal();
            // Stickers are throttled on server-adjusted time. The timestamp moves only when a
            // sticker is actually sent, so a rejected tap does not extend the wait.
            if (now - mLastSendStickerServerTimeMillis > HelperUtils.getHelperAppInstance().getNormalRoomStickerSendInterval()) {
                mLastSendStickerServerTimeMillis = now;
                console.message().sendStickerChatMessage(type, textureInfo, now);
                // While game flag 1 is set, the text input stays open after sending.
                if (!hasGameFlag(1))
                    mView.onReceivedCloseTextInputInstructions();
            } else {
                mView.onReceivedToastNotify(R.string.room_sticker_too_frequently_hint);
            }
        }
    }

    @Override
    void processMessageLink(String url) {
        new WebIntent.Builder(mView.onProvideViewInstance()).setData(url).build().show();
    }

    private void sendImage(String imagePath) {
        mModel.sendChatImage(imagePath);
    }

    @Override
    void processSingerDuelSingResultReportClicked(SingerDuelSingResultMessage message, final Runnable reportedAction) {
        mModel.requestReportSingerDuelSnippet(mView.onProvideViewInstance(), message, new Runnable() {
            @Override
            public void run() {
                mView.onReceivedToastNotify(R.string.singer_duel_sing_result_reported);
                reportedAction.run();
            }
        });
    }

    @Override
    void processSingerDuelSingResultFollowClicked(SingerDuelSingResultMessage message, final Runnable followedAction) {
        HashMap<String, String> map = new HashMap<>();
        map.put("desc", "follow");
        XLogHelper.reportBusiness("singerDuelSingResultMsg", "click", map);
        BaseUserEntity singer = message.getSinger();
        // Nothing is requested when the message has no singer.
        if (singer != null)
            mModel.requestFollowUser(mView.onProvideViewInstance(), singer, FollowConfig.FollowSource.GUESS_FOLLOW.getSource(), "19", new FriendsData.AttentionListener() {
                @Override
                public void onSuccess(FollowResponseOfPostEntity entity) {
                    followedAction.run();
                }
            });
    }

    @Override
    void processSingerDuelSingResultSendGiftClicked(SingerDuelSingResultMessage message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("desc", "sendGift");
        XLogHelper.reportBusiness("singerDuelSingResultMsg", "click", map);
        openSendGiftPanel(message.getSinger());
    }

    @Override
    void roomNoticeClick() {
        // Holders of the management flags edit the notice through the launcher; others only view
        // it in a dialog.
        if (hasFlag(8192)
                || hasFlag(2097152)) {
            VoiceChatRoomEditNoticeActivity.open(mView.onProvideViewInstance(),
                    mModel.provideRoomNotice(), mStartActivityLauncher);
        } else {
            VoiceChatRoomNoticeDialogFragment.open(mView.onProvideViewInstance(),
                    mModel.provideRoomNotice()).show();
        }
    }

    @Override
    void roomMemberClick() {
        ChatRoomMemberActivity.openNoticeMember(
                mView.onProvideViewInstance(), mModel.provideRoomId(), mStartActivityLauncher);
    }

    @Override
    void onCloseFloatWindow() {
        // The setting is saved before cancelling the pending timeout tasks, so the float window is
        // not shown again in this kind of room.
        HelperUtils.getHelperAppInstance().setShouldNotShowFloatWindowInRoomChatVoice(true);
        mView.onReceivedDismissFloatWindow(true);
        // Each timeout task is cancelled only if it was scheduled. Otherwise it could fire after
        // the window has been closed.
        if (mFloatWindowGiftNovicePackageTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowGiftNovicePackageTimeoutRunnable);
        }
        if (mFloatWindowGiftGivePackageTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable);
        }
        if (mFloatWindowFashionsShopTimeoutRunnable != null) {
            mModel.requestCancelDelayedTask(mFloatWindowFashionsShopTimeoutRunnable);
        }
        mModel.silenceNotifyServerFloatWindowCloseClicked(mView.onProvideViewInstance());
    }

    @Override
    void onOpenMicApplyPanel() {
        if (hasFlag(8192)
                || hasFlag(2097152)) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum playModeEnum = mModel.provideRoomPlayMode();
            // The flag passed here is false only for the SingerDuel play mode.
            mView.onReceivedShowMicApplyDialog(mModel.provideRoomId(), playModeEnum,
                    mModel.provideRoomMicPermission(),
                    playModeEnum != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel,
                    new ChatRoomMicApplyDialogFragment.OnPlayModeListener() {
                        @Override
                        public void onPlayModeClick() {
                            // The selected position is applied as the room's mic-seat permission,
                            // not as a play mode.
                            RoomGuessMicSeatSelectDialog.show(mView.onProvideViewInstance(), mModel.provideRoomMicPermission().type,
                                    position -> mModel.modifyRoomMicSeatPermission(mView.onProvideViewInstance(), position));
                        }
                    });//这里指的是麦位权限，不要与PlayModeEnum搞混淆
        } else {
            // Users without management flags toggle their own identity: flag 64 switches to
            // watcher, otherwise a player identity is requested.
            if (hasFlag(64)) {
                processChangeIdentityToWatcher();
            } else {
                processChangeIdentityToPlayer();
            }
        }
    }
    @Override
    void nextEnterRoomAnim() {
        // The volatile field is copied once so the null check and the calls below act on the same
        // instance.
        CarDecorationAnimationObservable animationFactory = mAnimationFactory;
        if (animationFactory != null) {
            if (shouldIgnoreCarCarDecoration()) {
                animationFactory.clear();
            } else {
                animationFactory.resume();
            }
            // Whether the queue is cleared or resumed, completion is always reported so the queue
            // can move on.
            animationFactory.onPlayCompleted();
        }
    }

    @Override
    void clearEnterRoomAnim() {
        CarDecorationAnimationObservable animationFactory = mAnimationFactory;
        if (animationFactory != null) {
            animationFactory.clear();
            animationFactory.onPlayCompleted();
        }
    }

    @Override
    void onLongClickUserAvatar(BaseUserEntity userEntity) {
        // Do nothing for a missing user, when the actor may not send text, or when long-pressing
        // one's own avatar.
        if (userEntity == null)
            return;
        if (!actorCanSendTextMessage)
            return;
        String nickName = userEntity.getNickname();
        int userId = userEntity.getUserId();
        if (BaseUserConfig.ins().getUserIdInt() == userId)
            return;
        List<AtUserEntity> members = mModel.provideSavedGroupChatAt();
        CharSequence text = mModel.provideSavedGroupChatText();

        Context context = mView.onProvideViewInstance();
        String formatedName = context.getString(R.string.at_prefix, nickName);
        // A missing draft is treated as empty so the mention can be built from scratch.
        if (text == null)
            text = "";
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // Cap the draft at 50 characters. If appending the mention would push past 50, only a
        // toast is shown, but the input is still opened below with the unchanged draft and mention
        // list.
        if (sb.length() + formatedName.length() > 50) {
            mView.onReceivedToastNotify(R.string.at_member_text_too_long_hint);
        } else {
            int startIndex = sb.length();
            sb.append(formatedName);
            // The mention span starts where the draft ended and covers the nickname plus two more
            // characters. For example, with a 10-character draft and a 4-character nickname, the
            // span covers 10 to 16.
            AtUserEntity entity = new AtUserEntity(userId, startIndex, startIndex + nickName.length() + 2);
            // Once the name is appended the text should already be within 50, so this is a second
            // guard. Any text past 50 characters is cut, and the mention is dropped so no span or
            // list entry points past the end of the text.
            if (sb.length() > 50) {
                CharSequence sequence = sb.subSequence(0, 50);
                if (sequence instanceof SpannableStringBuilder) {
                    sb = (SpannableStringBuilder) sequence;
                } else {
                    sb = new SpannableStringBuilder(sequence);
                }
                entity = null;
            }
            // The mention is only recorded and coloured when the full name survived. A span
            // failure is swallowed so the input still opens, just without colour.
            if (entity != null) {
                members.add(entity);
                int color = ContextCompat.getColor(context, R.color.color_71f2f2);
                try {
                    sb.setSpan(new AtUserSpan(color), entity.getStartIndex(), entity.getEndIndex(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ignored) {
                }
            }
        }
        mView.onReceivedOpenTextInputInstructions(mModel.provideRoomId(), sb, members, userEntity);
    }

    @Override
    void asyncQuitRoom() {
        // The statistics must be read before the quit request and release run. Reading them
        // afterwards could lose the data that examineByQuit checks on exit.
        addFlag(4);
        //在关闭房间前拿到统计信息
        ShowScoreGuideRequirementStatisticsEntity entity = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
        //退出房间
        mModel.requestQuitRoom(mView.onProvideViewInstance(), !hasFlag(16));
        //清理资源
        processRelease();
        // The screen is finished only after resources are released. The exit check then uses the
        // statistics captured beforehand, not live room state.
        mView.onReceivedFinishInstructions();
        // 退出的时候检查
        examineByQuit(entity);
    }


    private static final int LEFT_PAGE = 0;
    private static final long CLICK_TIME_SPACE_MILLIS = 500; // 两次点击CompereBGS的时间间隔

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

    /**
     * Runs after the first status sync. A quick join in a GuessSong room asks to become a player
     * on any seat (-1). A GuessDraw room starts inviting seated users. Both steps are skipped when
     * flag 64 is set.
     */
    private void processFirstSyncStatusFinished() {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            if (console.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                if (TextUtils.equals(console.room().provideEnterRoomSource(), "quickJoin")) {
                    if (!hasFlag(64)) {
                        mView.onReceivedPermissionCheck(new Runnable() {
                            @Override
                            public void run() {
                                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, null);
                            }
                        });
                    }
                }
            } else if (console.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
                console.guessDrawGame().startInviteRoomOnSeat();
            }
            // dataTransformHolder is used without a null check; this flow requires initial data to
            // exist whenever a console does.
            VoiceChatRoomDataTransform.DataTransformHolder dataTransformHolder = mModel.provideInitialData();
            if (!hasFlag(64)) {
                // -2 means no auto seat was assigned. Other values look 1-based, so 1 becomes seat
                // index 0. The default of -1 would become -2 here, so a value of 0 passes -2
                // through to the request.
                if (dataTransformHolder.room.getAutoSeatNo() != -2) {
                    mView.onReceivedPermissionCheck(new Runnable() {
                        @Override
                        public void run() {
                            mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), dataTransformHolder.room.getAutoSeatNo() - 1, null);
                        }
                    });
                }
            }
        }

    }

    /**
     * Join-mic flow, run only after the microphone permission check passes. The mic permission is
     * read before the check, so the value used is the one from when the user tapped.
     */
    private void processChangeIdentityToPlayer() {
        VoiceChatRoomConfig.VoiceRoomMicPermissionEnum micPermission = mModel.provideRoomMicPermission();
        mView.onReceivedPermissionCheck(() -> {
            VoiceChatRoomConsole console = mModel.provideConsole();
            // While a SingerDuel game is running, only team members may take a mic, and they go
            // back to their own seat. If that seat is not found, -1 lets the model choose.
            if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel && console != null && console.room().isGaming()) {
                if (!console.singerDuelGame().isUserInTeam(BaseUserConfig.ins().getUserIdInt())) {
                    mView.onReceivedToastNotify(R.string.singer_duel_can_not_join_mic_in_gaming);
                } else {
                    SingerDuelSeatEntity entity = console.singerDuelGame().queryUserSeat(BaseUserConfig.ins().getUserIdInt());
                    mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), entity != null ? entity.getSeatIndex() : -1);
                }
                return;
            }
            if (console != null) {
                if (console.member().isSeatFull()) {
                    mView.onReceivedToastNotify(R.string.voice_chat_room_no_available_seat);
                    return;
                }
            }
            // Game flag 1 blocks joining for as long as it is set.
            if (hasGameFlag(1)) {
                mView.onReceivedToastNotify(R.string.voice_chat_room_turn_from_mic_gaming_tip);
            } else {
                // Flags 8192 and 2097152, or a FreeWheat room, allow joining straight away.
                // Otherwise the user gets an apply dialog and the request becomes an application.
                if (hasFlag(8192) || hasFlag(2097152) || micPermission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat) {
                    if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                        // 连麦
                        if (hasFlag(8192) || hasFlag(2097152)) {
                            // provideConsole is dereferenced here without the null check used
                            // above.
                            if (mModel.provideConsole().member().isSeatFull()) {
                                mView.onReceivedToastNotify(R.string.voice_chat_room_no_available_seat);
                                return;
                            }
                        } else {
                            if (!mModel.provideMemberAnyIdleNoLockSeat()) {
                                mView.onReceivedToastNotify(R.string.chat_room_no_seat_available_unlock);
                                return;
                            }

                        }
                        // The apply panel is closed so it does not stay open on top of the team
                        // picker.
                        if (guessSongApplyPanel != null) {
                            guessSongApplyPanel.dismiss();
                        }
                        openGuessSongGameTeamSelectAfterMicrophonePermissionCheck();
                    } else {
                        mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
                    }
                } else {
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_request_mic_apply_notice, R.string.voice_chat_room_mic_apply_access_request, R.string.cancel, () -> {
                        if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                            openGuessSongGameTeamSelectAfterMicrophonePermissionCheck();
                        } else {
                            mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Leave-mic flow. Flag 4194304 means an exclusive seat, which uses its own quit request, and
     * the game checks below are skipped.
     */
    private void processChangeIdentityToWatcher() {
        if (hasFlag(4194304)) {
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_mic_quit_the_mic, R.string.confirm, R.string.cancel, () -> {
                mModel.requestQuitExclusiveSeat(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), null, "self");
            }, null);
        } else {
            if (hasGameFlag(1)) {
                mView.onReceivedToastNotify(R.string.voice_chat_room_mic_guess_gaming);
                return;
            }
            VoiceChatRoomConsole console = mModel.provideConsole();
            // 0: default quit hint, -1: a dialog was already shown, otherwise the hint to show
            int hintMessageId = 0;
            if (console != null) {
                if (console.room().isGaming()) {
                    VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = console.room().provideRoomPlayMode();
                    if (playMode != null) {
                        switch (playMode) {
                            case GuessSong:
                                // Leaving during a GuessSong game that was not auto-started
                                // carries a penalty, so that warning replaces the plain confirm.
                                if (!console.guessSongGame().isAutoStartGame()) {
                                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.guess_song_penalty_lowering_wheat, R.string.guess_song_i_understand, R.string.cancel, () -> {
                                        mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                                    }, null);
                                    hintMessageId = -1;
                                }
                                break;
                            case GuessDraw:
                                if (!console.guessDrawGame().hasReviewStage()) {
                                    // With three or more seated members, leaving GuessDraw counts
                                    // as running away, and the painter gets a different warning
                                    // from the other players.
                                    if (console.member().provideSeatMemberCount() >= 3) {
                                        GuessDrawPlayersEntity entity = console.guessDrawGame().provideOwnSeatPlayStatus();
                                        if (entity != null && entity.isPainter()) {
                                            hintMessageId = R.string.room_guess_draw_play_painter_run_away_warning;
                                        } else {
                                            hintMessageId = R.string.room_guess_draw_play_player_run_away_warning;
                                        }
                                    } else {
                                        if (mGuessDrawRootHolder != null) {
                                            if (mGuessDrawRootHolder.isInAutoInvitePlayer()) {
                                                hintMessageId = R.string.room_guess_draw_play_invite_player_seat_off_hint;
                                            }
                                        }
                                    }
                                }
                                break;
                            case SingerDuel:
                                SingerDuelSeatEntity seatEntity = console.singerDuelGame().queryUserSeat(BaseUserConfig.ins().getUserIdInt());
                                // In SingerDuel, a missing seat still gets the run-away warning.
                                // In SharkBite below, a missing seat gets the plain quit dialog
                                // instead.
                                if (seatEntity == null || !seatEntity.isObsoleted()) {
                                    hintMessageId = R.string.room_guess_draw_play_player_run_away_warning;
                                }
                                break;
                            case SharkBite:
                                SharkBiteSeatEntity biteSeatEntity = console.sharkBiteGame().provideSeatByUserId(BaseUserConfig.ins().getUserIdInt());
                                if (biteSeatEntity != null && !biteSeatEntity.isObsoleted()) {
                                    hintMessageId = R.string.room_guess_draw_play_player_run_away_warning;
                                }
                                break;
                            // Other modes show their dialog here and leave the value at 0, so the
                            // plain quit dialog is shown a second time below.
                            default:
                                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_mic_quit_the_mic, R.string.confirm, R.string.cancel, () -> {
                                    mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                                }, null);
                                break;
                        }
                    }
                }
            }
            if (hintMessageId != 0 && hintMessageId != -1) {
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, hintMessageId, R.string.confirm, R.string.cancel, () -> {
                    mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                }, null);
            } else if (hintMessageId == 0) {
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_chat_room_mic_quit_the_mic, R.string.confirm, R.string.cancel, () -> {
                    mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                }, null);
            }
        }
    }

    /**
     * Tells the guess word game that the connection is down, then shows the quit dialog and starts
     * the reconnect timer. The order keeps the game view in sync before the dialog covers it.
     */
    private void processDisconnected() {
        if (mGuessWordGameHolder != null) {
            mGuessWordGameHolder.processIMConnectStatusChanged(false);
        }
        mView.onReceivedImDisconnectDialogWithQuitBtn();
        startReconnectionTimer();
    }

    /**
     * Full room teardown. Background music and screen recording stop first, before subscriptions
     * and the model go, so their own cleanup still finds what it needs.
     */
    private void processRelease() {
        mModel.requestStopBgMusic(true, "exitRoom");
        dropScreenRecordAndCleanCache();
        // Each subscription follows the same pattern: copy it, null the field, then unsubscribe.
        // If an unsubscribe calls back into this presenter, it sees the field already null and
        // cannot unsubscribe twice. A null field just means that stream was never started.
        Subscription initialSubscription = mInitialSubscription;
        mInitialSubscription = null;
        if (initialSubscription != null) {
            initialSubscription.unsubscribe();
        }
        Subscription membersSubscription = mMembersSubscription;
        mMembersSubscription = null;
        if (membersSubscription != null) {
            membersSubscription.unsubscribe();
        }
        Subscription audioSubscription = mAudioSubscription;
        mAudioSubscription = null;
        if (audioSubscription != null) {
            audioSubscription.unsubscribe();
        }
        Subscription messageSubscription = mMessageSubscription;
        mMessageSubscription = null;
        if (messageSubscription != null) {
            messageSubscription.unsubscribe();
        }
        Subscription gameSubscription = mGameSubscription;
        mGameSubscription = null;
        if (gameSubscription != null) {
            gameSubscription.unsubscribe();
        }
        Subscription requestSubscription = mRequestSubscription;
        mRequestSubscription = null;
        if (requestSubscription != null) {
            requestSubscription.unsubscribe();
        }
        Subscription treasureBoxSubscription = mTreasureBoxSubscription;
        mTreasureBoxSubscription = null;
        if (treasureBoxSubscription != null) {
            treasureBoxSubscription.unsubscribe();
        }
        Subscription giftSubscription = mGiftSubscription;
        mGiftSubscription = null;
        if (giftSubscription != null) {
            giftSubscription.unsubscribe();
        }
        // The model is released only after the room event streams are cut, so no late event
        // arrives at a released model.
        mModel.release();
        SensitiveFilter.releaseInstance();
        Subscription roomFloatWindowSubscription = this.roomFloatWindowSubscription;
        this.roomFloatWindowSubscription = null;
        if (roomFloatWindowSubscription != null) {
            roomFloatWindowSubscription.unsubscribe();
        }
        Subscription audioServiceSubscription = mAudioServiceSubscription;
        mAudioServiceSubscription = null;
        if (audioServiceSubscription != null) {
            audioServiceSubscription.unsubscribe();
        }
        Subscription activitiesSubscription = mActivitiesSubscription;
        mActivitiesSubscription = null;
        if (activitiesSubscription != null) {
            activitiesSubscription.unsubscribe();
        }
        Subscription boxSubscription = mGameBoxSubscription;
        mGameBoxSubscription = null;
        if (boxSubscription != null) {
            boxSubscription.unsubscribe();
        }
        Subscription processSubscription = mSingerDuelProcessSubscription;
        mSingerDuelProcessSubscription = null;
        if (processSubscription != null) {
            processSubscription.unsubscribe();
        }
        roomFloatWindowManager = null;
        destroyAnimationFactory();
        // Flag 2 is cleared together with the global identity reset, so a second release does not
        // reset it again.
        if (hasFlag(2)) {
            removeFlag(2);
            AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
            if (statusConfig != null) {
                statusConfig.setVoiceChatRoomIdentity(0);
            }
        }
        releaseSoundPool();
    }

    private File generateScreenRecordFile() {
        return mFileGenerator.generateGuessWordScreenRecordFile();
    }

    /**
     * Tears down any screen recording and frees the cached ending frame. Fields are cleared before
     * the recorder is touched, so calling this again, or from inside a recorder callback, finds
     * nothing left to stop. The recording file is always deleted, never kept.
     */
    private void dropScreenRecordAndCleanCache() {
        VoiceChatRoomScreenRecorder recorder = mScreenRecorder;
        mScreenRecorder = null;
        Bitmap bitmapCache = mEndingFrameBitmap;
        mEndingFrameBitmap = null;
        if (bitmapCache != null) {
            if (!bitmapCache.isRecycled()) {
                bitmapCache.recycle();
            }
        }
        // -1 marks that no pending call to remove the recording hint is tracked any more.
        mCallViewRemoveRecordingHintTag = -1;
        removeFlag(256);
        AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
        if (statusConfig != null) {
            statusConfig.setIsScreenRecording(false);
        }
        // The old callback is dropped first so a pending stop does not reach listeners that expect
        // the recording to be used.
        if (recorder != null) {
            recorder.setCallback(null);
            // A running recorder finishes writing its file only after the stop, so the delete is
            // deferred to onRecordStopped. Deleting now could race with the encoder still writing
            // the file.
            if (recorder.isRecording()) {
                recorder.setCallback(new VoiceChatRoomScreenRecorder.CallbackAdapter() {
                    @Override
                    public void onRecordStopped(VoiceChatRoomScreenRecorder record, File recordFile) {
                        BackgroundFileCleaner cleaner = new BackgroundFileCleaner();
                        // The path is generated again rather than taken from recordFile, so the
                        // file named by mFileGenerator is the one removed even if the recorder
                        // reports a different one.
                        cleaner.clean(new File[]{mFileGenerator.generateGuessWordScreenRecordFile()}, false, true);
                    }
                });
                recorder.stopVirtualDisplay();
                recorder.stopRecord();
            } else {
                BackgroundFileCleaner cleaner = new BackgroundFileCleaner();
                cleaner.clean(new File[]{mFileGenerator.generateGuessWordScreenRecordFile()}, false, true);
            }
            // Release comes after stop, so the stop runs on a recorder that is still live.
            recorder.release();
        }
    }
    private static final int FLAG_WAITING_ENTER_ANY_ROOM = 1 << 3;
    private static final int FLAG_DISCONNECTED = 1 << 6;
    private static final int FLAG_JUMPING_ROOM = 1 << 9;// 跳入房间中
    private static final int FLAG_SWITCHING_ROOM = 1 << 10;// 切屏（切换房间）中

    /**
     * 跳转房间
     * <p>
     * 需要先处理离开前一个房间之后，才能跳转到目标房间。
     *
     */
    private void jumpRoom(EnterRoomConfig enterRoomConfig) {
        addFlag(FLAG_JUMPING_ROOM);

        // Marks a jump in progress; every callback below clears the flag, and the failure path
        // clears it only for the Normal, VoiceChat and Grab room types when no switch or
        // enter-any-room wait is pending.
        new JumpRoomRequest().jumpRoom(mView.onProvideViewInstance(), enterRoomConfig, new JumpRoomRequest.JumpRoomCallback() {
            // 已请求和设置普通房间的进入房间数据
            @Override
            public void onRequestNormalRoomInfoSucceed(JumpRoomRequest jumpRoomRequest, RoomEntity roomEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                asyncQuitRoom();
                Bundle data = new Bundle();
                data.putParcelable("room_information", roomEntity);
                mView.onReceivedOpenActivityInstructions(RoomActivity2.class, data, true);
            }

            // 已请求抢唱房间信息
            @Override
            public void onRequestGrabRoomInfoSucceed(JumpRoomRequest jumpRoomRequest, GoldenMelodyRoomEntity goldenMelodyRoomEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                // The grab room is opened only after the current room has been left, so the launch
                // is parked in mDelayJumpRoom and the quit is started after it is stored.
                mDelayJumpRoom = () -> {
                    Bundle data = new Bundle();
                    data.putParcelable("room_information", goldenMelodyRoomEntity);
                    mView.onReceivedOpenActivityInstructions(GoldenMelodyRoomActivity.class, data, false);
                };
                asyncQuitRoom();
            }

            @Override
            public void onGrabRoomNoNeedRequest(JumpRoomRequest jumpRoomRequest, GoldenMelodyHomeStyleEntity goldenMelodyHomeStyleEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                // Same deferral as the grab room case: the launch waits in mDelayJumpRoom until
                // the asynchronous quit has finished.
                mDelayJumpRoom = () -> {
                    GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), goldenMelodyHomeStyleEntity);
                };
                asyncQuitRoom();
            }

            // 已请求语音房间信息和设置语音房间进入房间数据
            @Override
            public void onRequestVoiceChatRoomSucceed(JumpRoomRequest jumpRoomRequest, VoiceChatRoomEntity voiceChatRoomEntity, VoiceChatRoomConfigEntity voiceChatRoomConfigEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                // A voice chat target is entered by switching rooms inside this screen, so the
                // current room is not quit and no new activity is opened.
                mModel.switchRoom(mView.onProvideViewInstance(), VoiceChatRoomDataTransform.provideDataTransform(voiceChatRoomEntity, voiceChatRoomConfigEntity));
            }

            @Override
            public void onRequestClawDollRoomSucceed(JumpRoomRequest jumpRequest, ClawDollRoomInfo roomInfo, String instruction) {
                removeFlag(FLAG_JUMPING_ROOM);
                // The claw doll room is also deferred until the quit completes; roomInfo and
                // instruction are captured by the lambda.
                mDelayJumpRoom = () -> {
                    ClawDollActivity.open(mView.onProvideViewInstance(), roomInfo, instruction);
                };
                asyncQuitRoom();
            }

            @Override
            public void onRequestNoviceTeachingRoomSucceed(JumpRoomRequest jumpRequest, String roomId) {
                removeFlag(FLAG_JUMPING_ROOM);
                // Here the teaching activity is started before the quit is requested, unlike the
                // deferred cases.
                GuessSongNoviceTeachingActivity.start(mView.onProvideViewInstance(), roomId);
                asyncQuitRoom();
            }

            /**
             * 已获取到一起闪唱的房间信息
             */
            @Override
            public void onRequestFlashCarouselRoomSucceed(JumpRoomRequest jumpRoomRequest, FlashCarouselRoomEntity flashCarouselRoomEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                // The quit is requested first and the flash carousel room is opened straight away
                // without waiting for it to finish.
                asyncQuitRoom();
                FlashCarouselActivity.open(mView.onProvideViewInstance(), flashCarouselRoomEntity);
            }

            /**
             * 已获取到抢麦合唱的房间信息
             */
            @Override
            public void onRequestFlashDuetRoomSucceed(JumpRoomRequest jumpRoomRequest, FlashDuetRoomEntity flashDuetRoomEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                asyncQuitRoom();
                FlashDuetRoomActivity.open(mView.onProvideViewInstance(), flashDuetRoomEntity, null, null);
            }

            @Override
            public void onRequestJumpRoomInfoFailed(JumpRoomRequest jumpRoomRequest, String s, RoomConfig.RoomTypeEnum roomTypeEnum, int i, String s1, String s2) {
                // A failure during a room switch takes priority. If the connection was also lost,
                // the disconnect handling runs instead of the "not in any room" handling.
                if (hasFlag(FLAG_SWITCHING_ROOM)) {
                    removeFlag(FLAG_SWITCHING_ROOM);
                    if (hasFlag(FLAG_DISCONNECTED)) {
                        processDisconnected();
                    } else {
                        processSelfShouldNotInAnyRoom();
                    }
                } else if (hasFlag(FLAG_WAITING_ENTER_ANY_ROOM)) {
                    removeFlag(FLAG_WAITING_ENTER_ANY_ROOM);
                    processSelfShouldNotInAnyRoom();
                } else {
                    // For a plain failed jump only these three room types clear the jumping flag;
                    // for any other type FLAG_JUMPING_ROOM stays set.
                    switch (roomTypeEnum) {
                        case Normal:
                        case VoiceChat:
                        case Grab:
                            removeFlag(FLAG_JUMPING_ROOM);
                            break;
                    }
                }
            }

            @Override
            public void onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest jumpRoomRequest) {
                // The jump ends at the resource download page, so no room is entered and nothing
                // is quit.
                removeFlag(FLAG_JUMPING_ROOM);
            }

            @Override
            public void onRequestSingerDuelHomePageSucceed(JumpRoomRequest jumpRequest, String instruction, SingerDuelForInviteesEntity invitationEntity) {
                removeFlag(FLAG_JUMPING_ROOM);
                SingerDuelHomeActivity.open(mView.onProvideViewInstance(), instruction, invitationEntity);
                asyncQuitRoom();
            }

            @Override
            public void onRequestSharkBiteHomePageSucceed(JumpRoomRequest jumpRequest, String instruction) {
                removeFlag(FLAG_JUMPING_ROOM);
                SharkBiteHomeActivity.open(mView.onProvideViewInstance(), instruction);
                asyncQuitRoom();
            }

        });
    }

    /**
     * Flag helpers over mFlags; a flag counts as set if any of its bits are present.
     */
    private boolean hasFlag(int flag) {
        return ((flag & mFlags) != 0);
    }

    private void addFlag(int flag) {
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        // Clears only the given bits and leaves every other flag unchanged.
        mFlags &= (~flag);
    }

    private boolean hasFlag2(int flag) {
        return ((flag & mFlags2) != 0);
    }

    private void addFlag2(int flag) {
        mFlags2 |= flag;
    }

    private void removeFlag2(int flag) {
        mFlags2 &= (~flag);
    }

    private boolean hasGameFlag(int flag) {
        return ((flag & mGameFlags) != 0);
    }

    private void addGameFlag(int flag) {
        mGameFlags |= flag;
    }

    private void removeGameFlag(int flag) {
        mGameFlags &= (~flag);
    }

    private void clearGameFlags() {
        mGameFlags = 0;
    }

    /**
     * Chooses the room image and the activity background colour for the play mode. With useRemote
     * false, SingerDuel and SharkBite change only the colour.
     */
    private void changBackground(VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode, boolean autoGame, boolean useRemote) {
        if (roomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
            VoiceChatRoomConfig.RoomBackground background = autoGame ?
                    VoiceChatRoomConfig.RoomBackground.GuessSongAutoStartDefault :
                    VoiceChatRoomConfig.RoomBackground.GuessSongDefault;
            mView.onGuessRoomLocalBackgroundChanged(background.drawableRes);
            mView.onReceivedActivityBackgroundColorChanged(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.black));
        } else if (roomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            VoiceChatRoomConfig.RoomBackground background = VoiceChatRoomConfig.RoomBackground.GuessDrawDefault;
            mView.onGuessRoomLocalBackgroundChanged(background.drawableRes);
            mView.onReceivedActivityBackgroundColorChanged(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.black));
        } else if (roomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            if (useRemote) {
                // The SingerDuel background is built from the game's remote resource image, so it
                // is applied only when useRemote is set.
                mView.onReceivedRoomBackgroundChanged(0, SingerDuelConfig.Resources.generateImageResourceUri("music_killers_room_bottom_bg.webp"));
            }
            mView.onReceivedActivityBackgroundColorChanged(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.black));
        } else if (roomPlayMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            if (useRemote) {
                // Despite the flag name, SharkBite uses a local drawable here, still gated by
                // useRemote.
                mView.onGuessRoomLocalBackgroundChanged(R.drawable.shark_bite_game_bg);
            }
            mView.onReceivedActivityBackgroundColorChanged(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.color_003157));
        } else {
            // Other modes use the room's own current background, with the model given the same
            // useRemote choice.
            mView.onReceivedRoomBackgroundChanged(mModel.provideRoomCurrentBackgroundId(useRemote), mModel.provideRoomCurrentBackgroundUrl(useRemote));
            mView.onReceivedActivityBackgroundColorChanged(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.black));
        }
    }

    /**
     * Resets the room background view's vertical offset for every mode except SharkBite, which
     * keeps whatever offset it has set.
     */
    private void initMainFragment(VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode) {
        // 鲨鱼快咬模式特殊处理
        if (roomPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            View view = mGameHolderListener.onProvideRoomBackgroundView();
            // The view may be absent, so this is guarded against null.
            if (view != null) view.setTranslationY(0);
        }
    }

    /**
     * 进入到当前模式。
     *
     * @param roomPlayMode 当前模式
     */
    private boolean initialToCurrentPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode) {
        // 取消查询游戏资源
        cancelCheckGameResource();
        // Returns false only for an unknown play mode; every known mode counts as injectable.
        boolean canInject = true;
        switch (roomPlayMode) {
            case GuessDraw:
                switchToGuessDrawMode(true);
                break;
            case SingerDuel:
                switchToSingerDuelMode(true, null);
                break;
            case SharkBite:
                switchToSharkBiteMode(true, null);
                break;
            case Chat:
                switchToChatMode(true);
                break;
            case Guess:
                switchToGuessWordGameMode(true);
                break;
            case GuessSong:
                switchToGuessSongMode(true);
                break;
            default:
                canInject = false;
                processPlayModeUnknown(true);
                break;
        }
        // Game flags are cleared after the mode-specific switch has run, so whatever that switch
        // set is reset before the model is told about the new mode.
        clearGameFlags();
        // A null previous mode marks this as the first entry rather than a switch from another
        // mode.
        mModel.onPlayModeSwitched(null, roomPlayMode);

        initMainFragment(roomPlayMode);
        return canInject;
    }

    /**
     * 切换到目标房间的当前模式。
     *
     * @param targetRoomPlayMode  目标房间模式
     * @param roomGameResourceCfg 游戏资源
     */
    private void switchToCurrentPlayMode(VoiceChatRoomConfig.VoiceRoomPlayModeEnum targetRoomPlayMode, VoiceChatRoomGameResourceConfigEntity roomGameResourceCfg) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        // With no console or no known play mode, nothing is switched and the background and game
        // flags are left as they are.
        if (console == null) {
            return;
        }
        final VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode = console.room().provideRoomPlayMode();
        if (roomPlayMode == null) {
            return;
        }
        // Refreshes the want-play info before the background and mode switch read the room state.
        console.room().refreshCurrentPlayModeWantPlayInfo();
        changBackground(roomPlayMode, console.guessSongGame().isAutoStartGame(), false);
        // Inviting users onto seats runs only while the room is in GuessDraw mode; it is stopped
        // for every other mode.
        if (roomPlayMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            console.guessDrawGame().stopInviteRoomOnSeat();
        } else {
            console.guessDrawGame().startInviteRoomOnSeat();
        }
        // 取消查询游戏资源
        cancelCheckGameResource();
        switch (roomPlayMode) {
            case GuessDraw:
                switchToGuessDrawMode(false);
                break;
            case SingerDuel:
                // Only this path passes the game resource config down to SingerDuel and SharkBite;
                // the room switch path passes null.
                switchToSingerDuelMode(false, roomGameResourceCfg);
                break;
            case SharkBite:
                switchToSharkBiteMode(false, roomGameResourceCfg);
                break;
            case Chat:
                switchToChatMode(false);
                break;
            case Guess:
                switchToGuessWordGameMode(false);
                break;
            case GuessSong:
                switchToGuessSongMode(false);
                break;
            default:
                processPlayModeUnknown(false);
                break;
        }
        clearGameFlags();
        mModel.onPlayModeSwitched(targetRoomPlayMode, roomPlayMode);

        initMainFragment(roomPlayMode);
    }

    /**
     * 房间切屏后，
     * 切换为当前房间的游戏模式
     * <p>
     * 检测目标房间的游戏模式，若发生变更，将进入到正确的游戏模式。
     * </p>
     *
     * @param targetRoomPlayMode 目标房间的模式
     * @return 如果游戏模式发生变更，则返回true; 否则返回false
     */
    private boolean switchToCurrentPlayModeFromRoomSwitch(VoiceChatRoomConfig.VoiceRoomPlayModeEnum targetRoomPlayMode) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if (console == null) {
            return false;
        }
        final VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayMode = console.room().provideRoomPlayMode();
        if (roomPlayMode == null) {
            return false;
        }
        // The background is refreshed even when the mode is unchanged, because the new room may
        // use different background data.
        changBackground(roomPlayMode, console.guessSongGame().isAutoStartGame(), false);
        // 数据未变更，不用切换游戏模式
        if (targetRoomPlayMode == roomPlayMode) {
            initMainFragment(roomPlayMode);
            return false;
        }
        // 取消查询游戏资源
        cancelCheckGameResource();
        switch (roomPlayMode) {
            case GuessDraw:
                switchToGuessDrawMode(false);
                break;
            case SingerDuel:
                switchToSingerDuelMode(false, null);
                break;
            case SharkBite:
                switchToSharkBiteMode(false, null);
                break;
            case Chat:
                switchToChatMode(false);
                break;
            case Guess:
                switchToGuessWordGameMode(false);
                break;
            case GuessSong:
                switchToGuessSongMode(false);
                break;
            default:
                processPlayModeUnknown(false);
                break;
        }
        clearGameFlags();
        mModel.onPlayModeSwitched(targetRoomPlayMode, roomPlayMode);

        initMainFragment(roomPlayMode);
        return true;
    }

    /**
     * 切换游戏模式到交友房
     *
     * @param isInitial 是否初始化进入房间
     */
    private void switchToChatMode(boolean isInitial) {
        // Seat layout is updated before the game overlays are removed.
        updateChatModeSeatMode(isInitial, false);

        // 移除游戏覆盖层
        {
            // 移除猜词游戏覆盖层
            {
                // Each holder field is cleared before detach is called, so a holder cannot be
                // detached twice and no stale reference to a removed overlay is left behind.
                GuessWordGameHolder helper = mGuessWordGameHolder;
                mGuessWordGameHolder = null;
                if (helper != null) {
                    helper.detach();
                }
            }
            // 移除猜歌游戏覆盖层
            {
                GuessSongTopicAreaHolder helper = mGuessSongTopicAreaHolder;
                mGuessSongTopicAreaHolder = null;
                if (helper != null) {
                    helper.detach();
                }
            }
            // 移除你画我猜游戏覆盖层
            {
                GuessDrawRootHolder helper = mGuessDrawRootHolder;
                mGuessDrawRootHolder = null;
                if (helper != null) {
                    helper.detach();
                }
            }
        }
        VoiceChatRoomConsole helper = mModel.provideConsole();
        // Whether the game box entry shows depends on a console being present; with no console the
        // view is told there is no game box.
        mView.onReceivedPlayModeChangedToChat(helper != null && helper.gameBox().hasGameBox());
        mView.onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie();
    }
    /**
     * Rebuilds the chat-mode seat area: any game holder is detached and cleared first, then the
     * member area is recreated for the console's seat mode. When lockSit is true and a game box
     * holder already exists, that box is kept instead of being rebuilt.
     */
    private void updateChatModeSeatMode(final boolean anim, final boolean lockSit){
        if (mCurGameHolder != null){
            mCurGameHolder.detach();
        }
        mCurGameHolder = null;
        if (mChatModeMemberAreaHolder != null){
            // The old member area is detached but the field keeps pointing at it until the switch
            // below replaces it. If the console or seat mode is null, the same detached holder is
            // attached again at the end.
            mChatModeMemberAreaHolder.detach();
        }
        Intent intent = new Intent();
        // The anim flag reaches the new holders through this Intent under the key "is"; the
        // guess-word path uses the same key.
        intent.putExtra("is",anim);

        final VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null){
            final VoiceChatRoomConfig.VoiceChatRoomSeatMode mode = console.room().provideRoomSeatMode();
            if (mode != null){
                    /*开始创建具体的聊天室成员区域Holder*/
                final ChatRoomMemberAreaHolderListener listener = new ChatRoomMemberAreaHolderListener() {
                    @Override
                    public void onSeatClicked(int seatPosition, VoiceChatRoomMemberEntity entity, boolean isLock) {
                        processSeatClicked(seatPosition,entity,isLock);
                    }

                    @Override
                    public void onMemberClicked(VoiceChatRoomMemberEntity entity) {
                        mView.onReceivedShowVoiceChatRoomUserPanelInstructions(entity.getUserId(), entity);
                    }

                    @Override
                    public void onAnimEnd() {

                    }
                };
                // Any seat mode not listed here, including ones added later, falls back to the
                // six-seat layout.
                switch (mode){
                    case ONE_SIX:
                        mChatModeMemberAreaHolder = new ChatRoomOneSixMemberAreaHolder(mView.onProvideViewInstance(),mView.onProvideChatModeMemberContainer(),intent,console,listener);
                        break;
                    case TWO_SIX:
                        mChatModeMemberAreaHolder = new ChatRoomTwoSixMemberAreaHolder(mView.onProvideViewInstance(),mView.onProvideChatModeMemberContainer(),intent,console,listener);
                        break;
                    case EIGHT:
                        mChatModeMemberAreaHolder = new ChatRoomEightMemberAreaHolder(mView.onProvideViewInstance(),mView.onProvideChatModeMemberContainer(),intent,console,listener);
                        break;
                    default:
                        mChatModeMemberAreaHolder = new ChatRoomSixMemberAreaHolder(mView.onProvideViewInstance(),mView.onProvideChatModeMemberContainer(),intent,console,listener);
                        break;
                }

                /*检查是否包含游戏盒子*/
                if (console.gameBox().hasGameBox()){
                    if (mChatModeMemberAreaHolder != null) {
                        mChatModeMemberAreaHolder.switchToChatGameBoxMode(anim);
                    }
                    /*允许重用且盒子已存在时不重建，否则释放旧盒子并重新创建*/
                    boolean createFlag = true;
                    if (lockSit){
                        if (mVoiceChatGameBoxHolder != null){
                            createFlag = false;
                        }
                    }
                    else {
                        if (mVoiceChatGameBoxHolder != null) {
                            mVoiceChatGameBoxHolder.detach();
                        }
                    }
                    if (createFlag) {
                        mVoiceChatGameBoxHolder = new VoiceChatGameBoxHolder(mView.onProvideViewInstance(), mView.onProvideChatModeGameBoxContainer(), intent, console, new SimpleVoiceChatBoxHolderListener() {
                            @Override
                            public void onBrowserBottomDialogDismissed() {
                                mView.onScrollToRoomMain();
                            }
                        });
                        mVoiceChatGameBoxHolder.attach();
                    }
                }
                else {
                    if (mChatModeMemberAreaHolder != null){
                        mChatModeMemberAreaHolder.switchToChatNormalMode(anim);
                    }
                    if (mVoiceChatGameBoxHolder != null){
                        // The field is cleared before detach, so code reached from detach sees no
                        // game box.
                        BaseHolder tmpHolder = mVoiceChatGameBoxHolder;
                        mVoiceChatGameBoxHolder = null;
                        tmpHolder.detach();
                    }
                }
                /*在之后500毫秒内清理所有的礼物表情并拦截礼物飞行特效*/
                long dismissTimestamp = System.currentTimeMillis() + 500L;
                mView.onReceivedClearAllEmoteEffect(dismissTimestamp);
                mView.onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(dismissTimestamp);
            }
        }
        // This attach runs even when the console or seat mode was null, in which case the holder
        // attached is the previous one.
        if (mChatModeMemberAreaHolder != null){
            mChatModeMemberAreaHolder.attach();
        }
    }

    /**
     * Enters guess-word mode. The current game holder, the member area and the game box are each
     * detached, and each field is nulled before its detach so callbacks fired during detach do not
     * see a stale holder. The new holder becomes mCurGameHolder even if the build returned null.
     */
    private void switchToGuessWordGameMode(boolean anim){
        if (mCurGameHolder != null){
            BaseHolder tmpHolder = mCurGameHolder;
            mCurGameHolder = null;
            tmpHolder.detach();
        }
        if (mChatModeMemberAreaHolder != null){
            AbsVoiceChatRoomMemberAreaHolder tmpHolder = mChatModeMemberAreaHolder;
            mChatModeMemberAreaHolder = null;
            tmpHolder.detach();
        }
        if (mVoiceChatGameBoxHolder != null){
            BaseHolder tmpHolder = mVoiceChatGameBoxHolder;
            mVoiceChatGameBoxHolder = null;
            tmpHolder.detach();
        }
        Intent intent = new Intent();
        intent.putExtra("is",anim);
        mGuessWordGameHolder = mModel.requestBuildGuessWordGameHolder(mView.onProvideViewInstance(),mView.onProvideGameBottomFullScreenContainer(),mView.onProvideGameResultContainer(), intent, new GuessWordGameHolderListener() {
            @Override
            public void onGuessWordOpenVideoGuide() {
                final VoiceChatRoomConsole console = mModel.provideConsole();
                if (console == null) {
                    return;
                }
                GuessWordGameConfigEntity entity = console.config().provideGuessWordGameConfig();
                if (entity == null) {
                    return;
                }
                // A mute interceptor is added before the video guide opens, so room audio stays
                // muted while the guide plays.
                final VoiceChatRoomConsole curConsole = mModel.provideConsole();
                if (curConsole != null){
                    //静音拦截序列添加
                    curConsole.audio().addMuteInterceptor();
                }
                String videoUrl = entity.getExampleVideoUrl();
                String videoPic = entity.getExampleVideoImage();
                GuessVideoSynopsisDialogFragmentActivity.open(mView.onProvideViewInstance(), videoPic, videoUrl,mStartActivityLauncher);
            }

            @Override
            public void onSelfActorStatusChanged(boolean isActor) {
                // Players who are not the actor can always type. The actor can type only when the
                // config sets getIsActorSendMessage() to 1; a missing console or config disables
                // typing.
                if (isActor){
                    final VoiceChatRoomConsole console = mModel.provideConsole();
                    if (console != null){
                        GuessWordGameConfigEntity cfg = console.config().provideGuessWordGameConfig();
                        actorCanSendTextMessage = cfg != null && cfg.getIsActorSendMessage() == 1;
                    }
                    else {
                        actorCanSendTextMessage = false;
                    }
                }
                else {
                    actorCanSendTextMessage = true;
                }
                mView.onReceivedTextInputEnableChanged(actorCanSendTextMessage);
            }

            @Override
            public void onGuessWordGameNone(int localRound) {
                // The None and Waiting callbacks both clear flag 5 and resume the car animations.
                // They differ only in the waiting flag passed to the view, and only Waiting checks
                // the floating window.
                removeGameFlag(5);
                if (mAnimationFactory != null) {
                    mAnimationFactory.resume();
                }
                if (mGuessWordGameHolder != null) {
                    mView.onReceivedGuessWordGameWaiting(localRound, false, true);
                    // The microphone is reported as on when either flag 64 or flag 4194304 is set.
                    mView.onReceivedMicrophoneStatusChanged(hasFlag(64) || hasFlag(4194304));
                }
            }

            @Override
            public void onGuessWordGameWaiting(int localRound) {
                removeGameFlag(5);
                if (mAnimationFactory != null) {
                    mAnimationFactory.resume();
                }
                if (mGuessWordGameHolder != null) {
                    mView.onReceivedGuessWordGameWaiting(localRound, true, true);
                    mView.onReceivedMicrophoneStatusChanged(hasFlag(64) || hasFlag(4194304));
                }
                checkNeedShowFloatingWindow();
            }

            @Override
            public void onReceivedGamePreparing() {
                // Passing 0L clears the emote effects without blocking later ones, unlike the 500
                // ms window used for a layout switch.
                mView.onReceivedClearAllEmoteEffect(0L);
                if (mGuessWordGameHolder != null) {
                    addGameFlag(4);
                    mView.onReceivedGuessWordGamePreparing();
                    // Both the preparing and starting stages pass null to updateGameStage; only
                    // the gaming stage passes true.
                    micStateRecord.updateGameStage(null);
                }
            }

            @Override
            public void onGuessWordGameStaring() {
                // During starting, the car animations are paused and their queue cleared before
                // play begins.
                addGameFlag(3);
                //提前暂停特效动画
                if (mAnimationFactory != null) {
                    mAnimationFactory.pause();
                    mAnimationFactory.clear();
                }
                micStateRecord.updateGameStage(null);
                //准备开始时，直接隐藏浮动窗
                mView.onReceivedDismissFloatWindow(false);
            }

            @Override
            public void onGuessWordGameGaming() {
                // Flag 6 is removed and flag 1 added on entering the gaming stage. The effect
                // queue is cleared again here in case the starting callback was skipped.
                removeGameFlag(6);
                addGameFlag(1);
                if (mAnimationFactory != null) {
                    mAnimationFactory.pause();
                    mAnimationFactory.clear();
                }
                if (mGuessWordGameHolder != null) {
                    mView.onReceivedGuessWordGameGaming(actorCanSendTextMessage);
                    mView.onReceivedMicrophoneStatusChanged(hasFlag(64) || hasFlag(4194304));
                    micStateRecord.updateGameStage(true);
                }
                //进行游戏时，直接隐藏浮动窗
                mView.onReceivedDismissFloatWindow(false);
            }

            @Override
            public void onSeatClicked(int seatPosition, VoiceChatRoomMemberEntity entity, boolean isLock) {
                // The seat, member, disconnect and kick callbacks are ignored once
                // mGuessWordGameHolder has been cleared, so late events from a replaced holder
                // take no action.
                if (mGuessWordGameHolder != null) {
                    processSeatClicked(seatPosition,entity,isLock);
                }
            }

            @Override
            public void onMemberClicked(VoiceChatRoomMemberEntity entity) {
                if (mGuessWordGameHolder != null) {
                    mView.onReceivedShowVoiceChatRoomUserPanelInstructions(entity.getUserId(), entity);
                }
            }

            @Override
            public void onDisconnected() {
                /*处理游戏中的断线问题*/
                if (mGuessWordGameHolder != null) {
                    processDisconnected();
                }
            }

            @Override
            public void onSelfShouldNotInRoom() {
                /*处理游戏中被踢出房间问题*/
                if (mGuessWordGameHolder != null) {
                    processSelfShouldNotInAnyRoom();
                }
            }

            @Override
            public void onGuessWordGameTextAnswered(int type, long answerUserId, String avatar, boolean showPrefix) {
                mView.onReceivedGuessWordGameTextAnswered(type, answerUserId, avatar, showPrefix);
            }

            @Override
            public void onShouldHintUserJoinGame() {
                mView.onReceivedShowJoinGameHintInstructions();
            }

            @Override
            public void onInviteClick() {
                onReceivedInviteClick(false);
            }

            @Override
            public void onReceivedGameFinished() {
                tryToDismissWantPlayDialog();
            }

        });
        // The build may return null; attach only runs on a built holder.
        if (mGuessWordGameHolder != null) {
            mGuessWordGameHolder.attach();
        }
        mCurGameHolder = mGuessWordGameHolder;
        mView.onReceivedPlayModeChangedToGuessWord();
        //隐藏动画
        mView.onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie();
    }

    /**
     * 切换至猜歌模式
     */
    private void switchToGuessSongMode(boolean isGuessSong) {
        // Each old holder is cleared from its field before detach, so a callback fired during
        // detach sees null and cannot act on a holder that is being torn down.
        BaseHolder holder = mCurGameHolder;
        mCurGameHolder = null;
        if (holder != null) holder.detach();

        AbsVoiceChatRoomMemberAreaHolder memberAreaHolder = mChatModeMemberAreaHolder;
        mChatModeMemberAreaHolder = null;
        if (memberAreaHolder != null) {
            memberAreaHolder.detach();
        }
        VoiceChatGameBoxHolder boxHolder = mVoiceChatGameBoxHolder;
        mVoiceChatGameBoxHolder = null;
        if (boxHolder != null) {
            boxHolder.detach();
        }
        // The mode flag reaches the topic holder builder under the extra key "is".
        Intent isIntent = new Intent();
        isIntent.putExtra("is",isGuessSong);
            mGuessSongTopicAreaHolder =
                    mModel.requestBuildGuessSongTopicAreaHolder(mView.onProvideViewInstance(), mView.provideActivitySoftKeyboardInputTypeProvider(), mView.onProvideGameCenterAreaContainer(),isIntent, new GuessSongAreaHolderListener() {
                ChatRoomLookLargerImgDialogFragment lookLargerImgFragment;
                IntroductionPagePanel introductionPagePanel;


                @Override
                public void onReceivedOpenStyleDialog() {
                    showStylePanel(-1, 0, 0);
                }


                @Override
                public void onGuessSongGaming() {
                    if (!HelperUtils.getHelperAppInstance().hasShowGuessSongTextAnswerHint()) {
                        mView.onReceivedShowTextAnswerHintInstructions();
                    }
                }

                @Override
                public void onAnimEnd() {
                }


                @Override
                public void onConfigurationChanged() {
                    mView.onReceivedPlayModeChangedToGuessSong();
                }

                @Override
                public void onGuessSongResult(GuessSongGameOverParam param) {
                    mGameOverParam = param;
                    // The result page opens only if this is still the latest result and more than
                    // 5 seconds remain before its return end time on the server clock; e.g. end
                    // 20000 ms, now 16000 ms gives 4000 ms, so nothing opens and the stored result
                    // is cleared.
                    Runnable delayOpenGuessSongResultPageRunnbale = () -> {
                        // A newer result replaced mGameOverParam while this runnable waited in the
                        // background, so this stale one drops the stored result and returns
                        // without opening a page.
                        if (param != mGameOverParam) {
                            mGameOverParam = null;
                            return;
                        }else if(param.getReturnEndTimeMs() - VoiceChatRoomConfig.provideServerTimeMillis() > 5 * 1000){
                            VoiceChatRoomConsole console = mModel.provideConsole();
                            if (console != null) {
                                // The result activity reads the game-over data through this static
                                // holder, so it must be filled before the intent is launched; with
                                // no console the page still opens without it.
                                GuessSongGameOverParamIntent.setGameOverParam(console.member().provideSelfIdentity(), param);
                            }
                            Intent intent = new Intent(mView.onProvideViewInstance(), GuessSongResultActivity.class);
                            EventProxy.notifyEvent(79);
                            mStartActivityLauncher.launch(intent);
                        } else {
                            mGameOverParam = null;
                        }

                    };
                    // While the app is in the background the page launch is parked in a field
                    // rather than run, so the result page is not started behind the user's back;
                    // only the latest parked runnable is kept.
                    if(SystemUtils.isAppBroughtToBackground()){
                        mDelayOpenGuessSongResultPageRunnbale = delayOpenGuessSongResultPageRunnbale;
                    }else{
                        delayOpenGuessSongResultPageRunnbale.run();
                    }
                }

                @Override
                public void requestChatRoomTurnMic() {
                    // The mic request passes true when either room flag 8192 or 2097152 is set;
                    // the same rule is used when a member escapes midway.
                    mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                }


                @Override
                public void onHideBigMVShot() {
                    if (lookLargerImgFragment != null && lookLargerImgFragment.isShowing()) {
                        lookLargerImgFragment.dismissAllowingStateLoss();
                    }
                }

                @Override
                public void onShowBigMVShot(String shotUrl) {
                    // Any earlier enlarged image is dismissed first, so at most one is kept in
                    // this field at a time.
                    if (lookLargerImgFragment != null && lookLargerImgFragment.isShowing())
                        lookLargerImgFragment.dismissAllowingStateLoss();
                    lookLargerImgFragment = ChatRoomLookLargerImgDialogFragment.make(mView.onProvideViewInstance(), shotUrl);
                    DialogHint.make(lookLargerImgFragment).show();
                }

                @Override
                public void onGuessSongTopicDoubtClick() {
                    // An open introduction panel is dismissed before a new one replaces it; a
                    // missing game config shows zero subjects.
                    if (introductionPagePanel != null) {
                        introductionPagePanel.dismiss();
                    }
                    introductionPagePanel = new IntroductionPagePanel();
                    GuessSongGameConfigEntity configEntity = mModel.provideGuessSongGameConfig();
                    introductionPagePanel.setSubjectNum((configEntity == null) ? 0 : configEntity.getSubjectNum());
                    introductionPagePanel.setDependentActivity(mView.onProvideViewInstance());
                    introductionPagePanel.setNeedShowPlayRule(false);
                    DialogHint.make(introductionPagePanel).show();
                }

                @Override
                public void onSeatClicked(int seatNum, VoiceChatRoomMemberEntity clickMemberEntity, boolean hasClickedMember) {
                    // Seat and member clicks are ignored once the topic holder field is cleared,
                    // so late callbacks after a mode switch do nothing.
                    if (null == mGuessSongTopicAreaHolder) return;
                    processSeatClicked(seatNum, clickMemberEntity, hasClickedMember);
                }

                @Override
                public void onMemberClicked(VoiceChatRoomMemberEntity clickMemberEntity) {
                    if (null == mGuessSongTopicAreaHolder) return;
                    mView.onReceivedShowVoiceChatRoomUserPanelInstructions(clickMemberEntity.getUserId(), clickMemberEntity);
                }

                @Override
                public void onAudienceStyleClick() {
                    // The audience style panel is opened with no preselected style and without a
                    // selection callback.
                    if(stylePagePanel != null){
                        stylePagePanel.dismiss();
                    }
                    stylePagePanel = GuessSongStylePanelDialog.instance(mView.onProvideViewInstance(),null,0, false,false);
                    if (stylePagePanel != null) {
                        DialogHint.make(stylePagePanel).show();
                    }


                }

                @Override
                public void onRedStyleClick() {
                    GuessSongStyleChooseEntity gameStyle = mModel.provideStyle();
                    GuessSongStyleEntity styleEntity = (gameStyle != null) ? gameStyle.getRed() : null;
                    // Defaults when no style is set for this side: style -1 (none), level 0, grade
                    // 0.
                    int styleId = -1, styleLevel = 0, gradeId = 0;
                    if (styleEntity != null) {
                        styleId = styleEntity.getStyleId();
                        gradeId = styleEntity.getClassifyId();
                        styleLevel = styleEntity.getLevel();
                    }
                    showStylePanel(styleId, styleLevel, gradeId);
                }

                @Override
                public void onBlueStyleClick() {
                    GuessSongStyleChooseEntity gameModeStyleChooseEntity = mModel.provideStyle();
                    GuessSongStyleEntity styleEntity = (gameModeStyleChooseEntity != null) ? gameModeStyleChooseEntity.getBlue() : null;
                    int styleId = -1, styleLevel = 0, gradeId = 0;
                    if (styleEntity != null) {
                        styleId = styleEntity.getStyleId();
                        gradeId = styleEntity.getClassifyId();
                        styleLevel = styleEntity.getLevel();
                    }
                    showStylePanel(styleId, styleLevel, gradeId);
                }

                private void showStylePanel(int styleId, int styleLevel, int gradeId) {
                    if(stylePagePanel!=null){
                        stylePagePanel.dismiss();
                    }
                    // The selection set holds one style keyed by its own id; -1 stands for no
                    // current choice, as passed when the style dialog is opened without a known
                    // style.
                    SparseIntArray array = new SparseIntArray(1);
                    array.put(styleId, styleId);
                    stylePagePanel = GuessSongStylePanelDialog.instance(mView.onProvideViewInstance(), array, styleLevel,true,false);
                    if (stylePagePanel != null) {
                        stylePagePanel.setCallback(chooseStyles -> {
                            // Only the first chosen style is applied; the grade id is the one
                            // captured when the panel was opened, not one read from the choice.
                            GuessSongStyleV2Entity chooseStyle = chooseStyles.valueAt(0);
                            if (chooseStyle != null) {
                                mModel.onChangeStyleClick(mView.onProvideViewInstance(), chooseStyle.getStyleId(), gradeId,mModel.provideRoomId());
                            }
                        });
                        DialogHint.make(stylePagePanel).show();
                    }
                }

                @Override
                public void onReceivedUpdateStyleState(GuessSongStyleChooseEntity chooseStyleEntity, int examineState) {
                }


                @Override
                public void onReceivedShowGuessSongScenesState(String scene, String sceneDesc) {
                    // A scene change closes every open style, apply and introduction panel.
                    if (stylePagePanel != null) {
                        stylePagePanel.dismiss();
                    }
                    if (guessSongApplyPanel != null) {
                        guessSongApplyPanel.dismiss();
                    }
                    if (introductionPagePanel != null) {
                        introductionPagePanel.dismiss();
                    }
                }

                @Override
                public void onReceivedChatMessageAnsweredParams(int status, long answerTxt, JSONArray answeredTxts, boolean isShow) {
                    ArrayList<String> answerResults = new ArrayList<>();
                    // A null or empty answer array yields an empty list, never null; optString
                    // turns missing items into text rather than failing.
                    if (answeredTxts != null && answeredTxts.length() > 0) {
                        for (int i = 0; i < answeredTxts.length(); i++) {
                            String answerTxtItem = answeredTxts.optString(i);
                            answerResults.add(answerTxtItem);
                        }
                    }
                    mView.onReceivedGuessWordGameTextAnsweredArray(status, answerTxt, answerResults, isShow);
                }

                @Override
                public void onReceivedChatMessageAnsweredParams(int status, long answerTxt, boolean isShow) {
                    mView.onReceivedGuessWordGameTextAnswered(status, answerTxt, null, isShow);
                }


                @Override
                public void onMemberEscapeMidway() {
                    mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
                }

                @Override
                public void onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie() {
                    mView.onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie();
                }

                @Override
                public void onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie() {
                    mView.onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie();
                }


                @Override
                public void onReceivedGameInvite() {
                    onReceivedInviteClick(false);
                }

                @Override
                public void onReceivedEndOfRound() {
                    tryToDismissWantPlayDialog();
                }

                @Override
                public void checkHasFollowGuide() {
                    // The pending follow guide is taken and cleared in one step, so it is shown at
                    // most once.
                    DelaySongquizFollowGuideRecord delayParams = mDelayGuessSongGuideFollowParams;
                    mDelayGuessSongGuideFollowParams = null;
                    if (delayParams != null && delayParams.target != null)
                        requestShowGuessSongFollowGuide(delayParams.target.getUserId(), BaseUserConfig.ins().getUserId(), delayParams.followType);
                }

                @Override
                public void onReceivedCollectedSuccess() {
                    VoiceChatRoomConsole console = mModel.provideConsole();
                    FragmentActivity context =  mView.onProvideViewInstance();
                    if(console != null) {
                        String roomName = context.getString(R.string.guess_song_beat_collected_tips_1);
                        String guessSongBeatCollectedTips = context.getString(R.string.guess_song_beat_collected_tips,roomName);
                        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(guessSongBeatCollectedTips);
                        int color = ContextCompat.getColor(context,R.color.design_main_v2);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                        // The highlighted span covers the first place where the inserted name
                        // appears in the formatted tip.
                        int index = guessSongBeatCollectedTips.indexOf(roomName);
                        stringBuilder.setSpan(foregroundColorSpan,index,index + roomName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        console.message().sendLocalSystemMessage(stringBuilder,null, VoiceChatRoomConfig.provideServerTimeMillis(), false);
                    }
                }
            });
        // The builder may return null; then no game holder is attached, but the view is still told
        // the mode changed.
        if (mGuessSongTopicAreaHolder != null) {
            mCurGameHolder = mGuessSongTopicAreaHolder;
            mGuessSongTopicAreaHolder.attach();
        }
        mView.onReceivedPlayModeChangedToGuessSong();
    }

    /**
     * Tears down whatever game, chat member area or game box is showing, then builds and attaches
     * the guess-draw root holder; isPop travels to the holder as the "is" extra of the intent.
     */
    private void switchToGuessDrawMode(boolean isPop) {
        if (mCurGameHolder != null) {
            BaseHolder mCurGameHolderNoNull = mCurGameHolder;
            mCurGameHolder = null;
            // The field is cleared before detach so that any callback fired during detach sees no
            // current holder and cannot act on or re-detach it; the same pattern repeats for every
            // holder below.
            mCurGameHolderNoNull.detach();
        }
        if (mChatModeMemberAreaHolder != null) {
            AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolderNoNull = mChatModeMemberAreaHolder;
            mChatModeMemberAreaHolder = null;
            mChatModeMemberAreaHolderNoNull.detach();
        }
        if (mVoiceChatGameBoxHolder != null) {
            VoiceChatGameBoxHolder mVoiceChatGameBoxHolderNoNull = mVoiceChatGameBoxHolder;
            mVoiceChatGameBoxHolder = null;
            mVoiceChatGameBoxHolderNoNull.detach();
        }

        Intent intent = new Intent();
        intent.putExtra("is", isPop);
        // The listener is built against mGuessDrawRootHolder, so callbacks that check it for null
        // ignore clicks that arrive after the holder has been replaced or cleared.
        mGuessDrawRootHolder = mModel.requestBuildGuessDrawRootHolder(mView.onProvideViewInstance(), mView.provideActivitySoftKeyboardInputTypeProvider(), mView.onProvideGameBottomFullScreenContainer(), mView.onProvideGuessDrawTitleContainer(), mView.onProvideGameTopFullScreenContainer(), mView.onProvideMainPageCenterContainer(), mView.onProvideMainPageTopContainer(), mView.onProvideMainPageMongoliaContainer(), intent, new GuessDrawRootListener() {
            @Override
            public void onStartGameFaileBecauseIsInPunish() {
                // The same flag pair (8192 or 2097152) is passed as the first argument of every
                // turn-mic request here; only the reason string differs between punishment,
                // self-exit and timeout.
                mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "punishment", false);
            }

            //中途退出游戏，断开麦位
            @Override
            public void onMemberEscapeMidway() {
                mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "self", false);
            }

            @Override
            public void onInviteClicked() {
                onReceivedInviteClick(false);
            }

            @Override
            public void onMemberClicked(VoiceChatRoomMemberEntity data) {
                if (mGuessDrawRootHolder != null) {
                    mView.onReceivedShowVoiceChatRoomUserPanelInstructions(data.getUserId(), data);
                }
            }

            @Override
            public void onSeatClicked(int seatIndex, VoiceChatRoomMemberEntity data, boolean initiativeClick) {
                if (mGuessDrawRootHolder != null) {
                    processSeatClicked(seatIndex, data, initiativeClick);
                }
            }

            @Override
            public void onGuessDrawAreaMarginTopChange(int marginTopPercent) {
                mView.onReceivedPlayModeChangedToGuessDraw(marginTopPercent);
            }

            @Override
            public void onScrollToRoomMainFragment() {
                mView.onScrollToRoomMain();
            }

            @Override
            public void guessDrawInviteRoomOnSeatOfJoinGame() {
                mView.onReceivedPermissionCheck(new Runnable() {
                    @Override
                    public void run() {
                        VoiceChatRoomConsole console = mModel.provideConsole();
                        if(console != null){
                            // An idle unlocked seat lets the user sit down straight away; -1 is
                            // passed as the seat index in every identity-change request in this
                            // class.
                            if (console.member().isMemberAnyIdleNoLockSeat()) {
                                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
                            } else if ((hasFlag(8192) || hasFlag(2097152)) && console.member().hasAnyLockedSeat()) {
                                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_no_seat_available_unlock_and_take_seat_notice, R.string.confirm, R.string.cancel, new HintAction() {
                                    @Override
                                    public void onAction() {
                                        mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
                                    }
                                }, null);
                            } else {
                                mView.onReceivedToastNotify(R.string.chat_room_no_seat_available_unlock);
                            }
                        }
                    }
                });
            }

            @Override
            public void onExitRoomClick() {
                handleBackPressed();
            }

            @Override
            public boolean hasTreasureBox() {
                return mModel.provideCurrentTreasureBox() != null;
            }
        });
        // The model may return null, in which case mCurGameHolder also ends up null and no game
        // holder is active.
        if (mGuessDrawRootHolder != null) {
            mGuessDrawRootHolder.attach();
        }
        mCurGameHolder = mGuessDrawRootHolder;
    }

    /**
     * The holder is only switched after checkGameResource runs its callback, so nothing is torn
     * down while resources are still missing; a null console skips the switch entirely.
     */
    private void switchToSingerDuelMode(boolean isAutoPlay, VoiceChatRoomGameResourceConfigEntity entity) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if(console != null){
            checkGameResource(false, true, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel, console.room().provideRoomSeatMode(),entity, () -> switchToSingerDuelModeImpl(isAutoPlay));
        }
    }

    private void switchToSingerDuelModeImpl(boolean isAutoPlay) {
        if (mCurGameHolder != null) {
            BaseHolder mCurGameHolderNoNull = mCurGameHolder;
            mCurGameHolder = null;
            mCurGameHolderNoNull.detach();
        }

        if (mChatModeMemberAreaHolder != null) {
            AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolderNoNull = mChatModeMemberAreaHolder;
            mChatModeMemberAreaHolder = null;
            mChatModeMemberAreaHolderNoNull.detach();
        }
        if (mVoiceChatGameBoxHolder != null) {
            VoiceChatGameBoxHolder mVoiceChatGameBoxHolderNoNull = mVoiceChatGameBoxHolder;
            mVoiceChatGameBoxHolder = null;
            mVoiceChatGameBoxHolderNoNull.detach();
        }
        VoiceChatRoomConsole console = mModel.provideConsole();
        if(console != null){
            // The last argument is the inverse of isAutoPlay, so an auto-played switch passes
            // false.
            SingerDuelGameHolder holder = SingerDuelGameHolder.createInstance(mView.onProvideViewInstance(), mView.onProvideGameCenterAreaContainer(), mView.onProvideGameTopFullScreenContainer(), mView.onProvideMainPageMongoliaContainer(), console,!isAutoPlay);
            holder.setListener(mGameHolderListener);
            holder.attach();
            mCurGameHolder = holder;
            mView.onReceivedPlayModeChangedToWrapCenterArea(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel);
            mView.onReceivedRoomBackgroundChanged(0, SingerDuelConfig.Resources.generateImageResourceUri("music_killers_room_bottom_bg.webp"));
        }

    }

    private void switchToSharkBiteMode(boolean isAutoPlay, VoiceChatRoomGameResourceConfigEntity entity) {
        VoiceChatRoomConsole console = mModel.provideConsole();
        if(console != null){
            checkGameResource(false, true, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite, console.room().provideRoomSeatMode(),entity, () -> {
                // The download report is sent only when flag 64 is set, and before the holder
                // switch so it precedes the new game's attach.
                if (hasFlag(64)) {
                    mModel.requestSharkBiteResourceDownloadSuccessReport(mView.provideFragmentAct());
                }
                switchToSharkBiteModeImpl(isAutoPlay);
            });
        }
    }

    private void switchToSharkBiteModeImpl(boolean isAutoPlay) {
        if (mCurGameHolder != null) {
            BaseHolder mCurGameHolderNoNull = mCurGameHolder;
            mCurGameHolder = null;
            mCurGameHolderNoNull.detach();
        }

        if (mChatModeMemberAreaHolder != null) {
            AbsVoiceChatRoomMemberAreaHolder mChatModeMemberAreaHolderNoNull = mChatModeMemberAreaHolder;
            mChatModeMemberAreaHolder = null;
            mChatModeMemberAreaHolderNoNull.detach();
        }
        if (mVoiceChatGameBoxHolder != null) {
            VoiceChatGameBoxHolder mVoiceChatGameBoxHolderNoNull = mVoiceChatGameBoxHolder;
            mVoiceChatGameBoxHolder = null;
            mVoiceChatGameBoxHolderNoNull.detach();
        }
        VoiceChatRoomConsole console = mModel.provideConsole();
        if(console != null){
            SharkBiteGameHolder holder = SharkBiteGameHolder.createInstance(mView.onProvideViewInstance(),mView.onProvideGameBottomFullScreenContainer(),mView.onProvideGameCenterAreaContainer(), mView.onProvideGameTopFullScreenContainer(), mView.onProvideMainPageCenterContainer(), mView.onProvideMainPageTopContainer(), mView.onProvideMainPageMongoliaContainer(), console,!isAutoPlay);
            holder.setListener(mGameHolderListener);
            holder.attach();
            mCurGameHolder = holder;
            mView.onReceivedPlayModeChangedToWrapCenterArea(VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite);
            mView.onGuessRoomLocalBackgroundChanged(R.drawable.shark_bite_game_bg);

        }
    }

    /**
     * Invites the user through the model after listing room settings that could stop invitees from
     * joining; autoPop marks a system-triggered invite ("sysAuto") as opposed to a manual one.
     */
    private void onReceivedInviteClick(boolean autoPop) {
        if (mModel.canInvite()) {
            VoiceChatRoomConsole console = mModel.provideConsole();
            if(console != null){

                if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                    GuessSongStyleChooseEntity guessSongStyle = console.guessSongGame().provideStyle();
                    // A style counts as chosen when either the red or the blue side is set; a
                    // manual invite in guess-song mode without one is stopped with a toast, while
                    // an automatic one goes ahead.
                    boolean hasChosen = guessSongStyle != null && (guessSongStyle.getRed() != null || guessSongStyle.getBlue() != null);
                    if (!autoPop && !hasChosen) {
                        mView.onReceivedToastNotify(R.string.want_play_invite_choice_style_and_invite);
                        return;
                    }
                }

                // Capacity 3 matches the at most three hints that can be added: password,
                // apply-for-mic permission, and idle seats that are all locked.
                List<ChatRoomPermissionHint> hintList = new ArrayList<>(3);
                if (console.room().isPasswordOn()) {
                    hintList.add(new ChatRoomPermissionHint(R.string.want_play_invite_user_permission_with_password, R.string.want_play_invite_user_permission_clear_password));
                }
                if (console.room().provideRoomRoomMicPermission() == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.ApplyWheat) {
                    hintList.add(new ChatRoomPermissionHint(R.string.want_play_invite_user_permission_mic_apply, R.string.want_play_invite_user_permission_mic_modify_to_free));
                }
                // Added only when idle seats exist but every one of them is locked.
                if (console.member().isMemberAnyIdleSeat() && !console.member().isMemberAnyIdleNoLockSeat()) {
                    hintList.add(new ChatRoomPermissionHint(R.string.want_play_invite_user_permission_idle_seat_locked, R.string.want_play_invite_user_permission_idle_seat_unlock));
                }

                String style = autoPop ? "sysAuto" : "manual";

                // With any hint, the invite waits for the user to confirm in the dialog; with none
                // it is sent at once.
                if (hintList.size() > 0) {
                    DialogHint.make(ModifyRoomStatusHintDialog.make(mView.provideFragmentAct(), hintList, () -> mModel.requestInviteUser(mView.provideFragmentAct(), style))).show();
                } else {
                    mModel.requestInviteUser(mView.provideFragmentAct(), style);
                }
            }
        }
    }

    private void tryToDismissWantPlayDialog() {
        // The field is cleared first so a second call, or one made during dismiss, finds nothing
        // to dismiss.
        DialogHint wantPlayDialog = mWantPlayDialog;
        mWantPlayDialog = null;
        if (wantPlayDialog != null && wantPlayDialog.isShowing()) {
            wantPlayDialog.dismiss();
        }
    }

    private void showRoomWillDestroyStatus(boolean isOwnerStartCount, long destroyTimestamp) {
        // Remaining time is measured against server time, not the device clock; for example a
        // destroy time 90000 ms ahead gives a 90-second countdown, while a time already passed
        // hides the status.
        long diff = destroyTimestamp - TimeFormat.getServerTimeMillisByLocal();
        if(diff > 0){
            mView.onReceivedChangeRoomWillDestroyStatus(true);
            startTimeCountDown(isOwnerStartCount, diff);
        }else{
            mView.onReceivedChangeRoomWillDestroyStatus(false);
        }
    }

    private void showMatchRoomAutoApplySeat(String blueMatchStatus, int blueTeamId) {
        if("waiting".equals(blueMatchStatus)){
            // Only a waiting match triggers the seat request, and it is skipped when the team id
            // is 1.
            if(blueTeamId != 1){
                mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1);
            }
        }

    }

    private void startTimeCountDown(boolean isOwnerStartCount, long diff) {
        // Any running countdown is cancelled first so two timers never update the same status at
        // once.
        if(mRoomDestroyTimeCount != null){
            mRoomDestroyTimeCount.cancel();
            mRoomDestroyTimeCount = null;
        }

        mRoomDestroyTimeCount = new TimeCountDown(diff, 1000);
        mRoomDestroyTimeCount.setOnTimeCountListener(new TimeCountDown.ITimeCount() {
            @Override
            public void onFinish() {
                mView.onReceivedChangeRoomWillDestroyStatus(false);
                // The room status is synced one second after the countdown ends, giving the server
                // time to change the room's state.
                Runnable action = () -> mModel.requestSyncRoomStatus(mView.onProvideViewInstance(), false, false, false);//延迟1秒，同步房间状态
                mModel.requestRunDelayedTask(action, 1000);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down; 4999 ms shows as 4.
                int value = (int) (millisUntilFinished / 1000);
                mView.onReceivedChangeRoomWillDestroyCutDownTime(isOwnerStartCount, TimeFormat.formatDuration(value));
            }
        });
        mRoomDestroyTimeCount.start();
    }

    private void checkNeedShowFloatingWindow() {
        // The float window is set up only when the helper allows it, game flag 1 is clear and flag
        // 262144 is set; any other case dismisses it.
        if((!HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoomChatVoice() && !hasGameFlag(1) && hasFlag(262144))){
            if(roomFloatWindowManager != null){
                roomFloatWindowManager.init();
            }
        }else {
            mView.onReceivedDismissFloatWindow(false);
        }
    }

    private void checkRoomOwnerInMic() {
        boolean shouldHandle = mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat &&
                                (hasFlag(8192) || hasFlag(2097152)) &&
                                (hasFlag(64) || hasFlag(4194304));
        if (shouldHandle) {
            // The condition is tested again after the 500 ms delay because mode or flags may have
            // changed in the meantime; the effect is shown only if they still hold.
            Runnable runnable = () -> {
                if (mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat &&
                        (hasFlag(8192) || hasFlag(2097152)) &&
                        (hasFlag(64) || hasFlag(4194304))) {
                    mView.onReceivedRoomOwnerInMicInitHostEffect();
                }
            };
            mModel.requestRunDelayedTask(runnable,500);
        }
    }

    private void hideOwnerHostEffect(boolean hide) {
        Runnable runnable = () -> {
            mView.onReceivedRoomOwnerRemoveHostEffect();
        };
        // A hide request waits 500 ms; otherwise the effect is removed on the next run of the
        // delayed queue with no wait.
        mModel.requestRunDelayedTask(runnable, hide ? 500 : 0);
    }

    /**
     * Ends the speech-timeout state: the flag is reset, flags 65536 and 131072 are cleared, and
     * the mic is turned off with the reason "timeout" before the request is sent.
     */
    private void onSpeechTimeOut() {
        isTimeoutTiming = false;
        removeFlag(65536);
        removeFlag(131072);
        mModel.requestChatRoomTurnMic(mView.onProvideViewInstance(), hasFlag(8192) || hasFlag(2097152), "timeout", true);
    }

    /**
     * Both animation observables are created lazily with double-checked locking; the entrance one
     * is volatile so another thread never sees it before its callback is set.
     */
    private void createAnimationFactory() {
        if (mAnimationFactory == null) {
            synchronized (this) {
                if (mAnimationFactory == null) {
                    mAnimationFactory = new CarDecorationAnimationObservable();
                    mAnimationFactory.setCallback(mEnterRoomAnimationCallback);
                }
            }
        }
        if (mTreasureBoxObservable == null) {
            synchronized (this) {
                if (mTreasureBoxObservable == null) {
                    mTreasureBoxObservable = new BurstTreasureBoxAnimationObservable();
                    mTreasureBoxObservable.setCallback(mTreasureBoxCallback);
                }
            }
        }
    }

    /**
     * Releases each observable before dropping its reference, so calling this twice or before
     * creation is harmless.
     */
    private void destroyAnimationFactory() {
        if (mAnimationFactory != null) {
            synchronized (this) {
                if (mAnimationFactory != null) {
                    mAnimationFactory.release();
                    mAnimationFactory = null;
                }
            }
        }
        if (mTreasureBoxObservable != null) {
            synchronized (this) {
                if (mTreasureBoxObservable != null) {
                    mTreasureBoxObservable.release();
                    mTreasureBoxObservable = null;
                }
            }
        }
    }

    /**
     * Entrance car animations are suppressed while a game is running in Guess and SharkBite modes.
     * In GuessDraw they are suppressed only if the room does not allow cars during that game.
     * Other modes never suppress them.
     */
    private boolean shouldIgnoreCarCarDecoration() {
        boolean result = false;
        final VoiceChatRoomConsole console = mModel.provideConsole();
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess || playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
            result = console != null && console.room().isGaming();
        } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw) {
            result = !mModel.provideIsShowCarInGuessDraw() && console != null && console.room().isGaming();
        }
        return result;
    }

    private void switchVoiceRecognitionLanguage(int newLanguage) {
        HelperUtils.getHelperAppInstance().updateVoiceRecognitionLanguage(newLanguage);
        final VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            console.audio().updateVoiceRecognitionLanguage(newLanguage);
        }
        // Clearing the report flags makes each slot report again for the new language.
        Arrays.fill(hasReportVoiceRecognitionLanguage, false);
    }

    /**
     * Opens the team picker without an identity or result callback.
     */
    private void openGuessSongGameTeamSelectAfterMicrophonePermissionCheck() {
        openGuessSongGameTeamSelectAfterMicrophonePermissionCheck("", null);
    }

    private void openGuessSongGameTeamSelectAfterMicrophonePermissionCheck(final String identity, final VoiceChatRoomContract.IModel.IChangeIdentityToPlayerCallback callback) {
        // Only one apply panel may be open; the previous one is dismissed before it is replaced.
        if (guessSongApplyPanel != null) {
            guessSongApplyPanel.dismiss();
        }
        guessSongApplyPanel = new GuessSongApplyPanel();
        final VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            final VoiceChatRoomConsole.MemberConsole memberConsole = console.member();
            if (memberConsole != null) {
                // Pushes the current member list before the panel is shown so the seat data is
                // current.
                updateMemberChanged(memberConsole.provideMembers());
            }
        }
        guessSongApplyPanel.setDependentActivity(mView.onProvideViewInstance());
        guessSongApplyPanel.setCallback(new ApplyPanelCallback() {
            @Override
            public void onClickedBlue() {
                // With no free unlocked blue seat, holders of either of these flags are asked to
                // confirm before taking a seat; everyone else goes straight to the request.
                if (!mModel.provideBlueTeamAnyIdleNoLockSeat() && (hasFlag(8192) || hasFlag(2097152))) {
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_no_seat_available_unlock_and_take_seat_notice, R.string.confirm, R.string.cancel, () -> mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, "blue", identity, callback), null);
                } else {
                    mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, "blue", identity, callback);
                }
            }

            @Override
            public void onClickedRed() {
                if (!mModel.provideRedTeamAnyIdleNoLockSeat() && (hasFlag(8192) || hasFlag(2097152))) {
                    // The red side sends neither the identity nor the callback that the blue side
                    // forwards.
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_room_no_seat_available_unlock_and_take_seat_notice, R.string.confirm, R.string.cancel, () -> mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, "red"), null);
                } else {
                    mModel.requestChangeIdentityToPlayer(mView.onProvideViewInstance(), -1, "red");
                }
            }
        });
        DialogHint.make(guessSongApplyPanel).show();
    }

    private boolean isGuessSongPlayMode() {
        return mModel.provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong;
    }

    /**
     * Decides whether to show the follow guide after returning from a guess song result screen,
     * limited to a per-day count taken from the room config.
     */
    private void onResultActivityBack(String playId) {
        boolean currentUserPlayIn = false;
        int followPanelViewNum = 0;
        final VoiceChatRoomConsole console = mModel.provideConsole();
        if (console != null) {
            followPanelViewNum = console.config().provideFollowPanelViewNum();
        }
        // A zero limit from the room config disables the follow guide entirely; a missing console
        // also lands here.
        if (followPanelViewNum == 0) {
            return;
        }
        final Pair<Long, Integer> pair = HelperUtils.getHelperAppInstance().getFollowPanelViewNum();
        // The stored pair is (last shown server time, times shown that day). The cap only applies
        // within the same server day, so a new day restarts the count without resetting the stored
        // value first.
        if (TimeFormat.isSameDay(pair.first, TimeFormat.getServerTimeByLocal())) {
            if (pair.second >= followPanelViewNum) {
                return;
            }
        }

        // The cached game-over data is consumed here even when the play id does not match or the
        // daily cap is not hit, so a later return from a different result screen cannot reuse
        // stale data.
        GuessSongGameOverParam param = mGameOverParam;
        mGameOverParam = null;
        final ArrayList<GuessSongResultUserEntity> needObtainUserInfoList = new ArrayList<>();
        if (param != null && TextUtils.equals(param.getPlayId(), playId)) {
            GuessSongResultTeamEntity team = null;
            VoiceChatRoomConfig.GuessSong.Winner winner = VoiceChatRoomConfig.GuessSong.Winner.get(param.getWinner());
            if (VoiceChatRoomConfig.GuessSong.Winner.Blue == winner) {
                team = param.getBlueTeamEntity();
            } else if (VoiceChatRoomConfig.GuessSong.Winner.Red == winner) {
                team = param.getRedTeamEntity();
            }

            if (team != null) {
                final ArrayList<GuessSongResultUserEntity> userList = team.getUserList();
                final int currentId = BaseUserConfig.ins().getUserIdInt();
                if (!CollectionUtils.isEmpty(userList)) {
                    final IMManagerPartyExtChat chat = IMManagerParty.instance().getExtChat();
                    // Only members of the winning team are considered; a draw or unknown winner
                    // leaves the team null and nothing is shown.
                    for (GuessSongResultUserEntity entity : userList) {
                        // The current user is skipped as a follow target but marks that they
                        // played on the winning team, which is required before the guide appears.
                        if (entity.getUserId() == currentId) {
                            currentUserPlayIn = true;
                            continue;
                        }
                        boolean hasFriend = chat.hasFriend(entity.getUserId());
                        boolean isInBlackList = chat.isInBlacklist(entity.getUserId());
                        // Users already befriended or blacklisted are never offered in the follow
                        // guide.
                        if (!hasFriend && !isInBlackList) {
                            needObtainUserInfoList.add(entity);
                        }
                    }
                }
            }
        }

        // The model is asked for mate info only when there is at least one candidate, and the
        // guide is shown from its callback.
        if (currentUserPlayIn && !CollectionUtils.isEmpty(needObtainUserInfoList)) {
            mModel.requestMateInfo(mView.onProvideViewInstance(), needObtainUserInfoList, listener -> {
                // The count is written only when the guide is about to show, from the pair read
                // earlier. For example, a stored (today, 1) becomes (now, 2); a stored pair from
                // an earlier day still adds to its old count rather than restarting at 1.
                Pair<Long, Integer> newPair = new Pair<>(TimeFormat.getServerTimeByLocal(), pair.second + 1);
                HelperUtils.getHelperAppInstance().setFollowPanelViewNum(newPair);
                mView.onReceivedShowFollowGuide(listener);
            });
        }
    }

    /**
     * Toggles the microphone once permission is granted. Only SingerDuel rooms get the
     * all/team/off switch popup or the singing checks; other modes toggle directly.
     */
    private void onSwitchMicrophoneStatusAfterPermissionCheck() {
        VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode = mModel.provideRoomPlayMode();
        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
            final VoiceChatRoomConsole console = mModel.provideConsole();
            if (console != null) {
                final VoiceChatRoomConsole.AudioConsole audioConsole = console.audio();
                // The popup is offered only when the play and seat mode has team voice and the
                // user lacks this flag; otherwise the mic toggles directly.
                if (mModel.providePlayAndSeatModeHasTeamVoice() && !hasFlag(4194304)) {
                    mView.onReceivedShowSingerDuelMicrophoneSwitchPopupWindow(audioConsole.isMicrophoneEnabled(), audioConsole.getVoiceMode() == 1, new SingerDuelMicrophoneSwitchPopupWindow.OnMicrophoneSwitchListener() {
                        @Override
                        public void onMicrophoneSwitchAll() {
                            // Each popup action first rejects users whose mic was forbidden by the
                            // owner, then rejects users who are singing in a 2v2 duel.
                            if (mModel.isCurrentUserForbiddenMic(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.voice_chat_room_mic_forbidden_by_owner_notice);
                                return;
                            }
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2 && console.singerDuelGame().isUserSinging(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.singer_duel_gaming_singing_can_not_switch_microphone);
                                return;
                            }
                            mModel.requestSwitchMicrophoneAll(mView.onProvideViewInstance(), true);
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
                                // Behavior reporting is sent only for 2v2 seats. The second
                                // argument separates all (0) from team (1) when the mic is on.
                                new BehaviorManager().chatMicStatusChange(true,0);
                            }
                        }

                        @Override
                        public void onMicrophoneSwitchTeam() {
                            if (mModel.isCurrentUserForbiddenMic(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.voice_chat_room_mic_forbidden_by_owner_notice);
                                return;
                            }
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2 && console.singerDuelGame().isUserSinging(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.singer_duel_gaming_singing_can_not_switch_microphone);
                                return;
                            }
                            mModel.requestSwitchMicrophoneTeam(mView.onProvideViewInstance(), true);
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
                                new BehaviorManager().chatMicStatusChange(true,1);
                            }
                        }

                        @Override
                        public void onMicrophoneSwitchClose() {
                            if (mModel.isCurrentUserForbiddenMic(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.voice_chat_room_mic_forbidden_by_owner_notice);
                                return;
                            }
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2 && console.singerDuelGame().isUserSinging(BaseUserConfig.ins().getUserIdInt())) {
                                mView.onReceivedToastNotify(R.string.singer_duel_gaming_singing_can_not_switch_microphone);
                                return;
                            }
                            mModel.requestSwitchMicrophone(mView.onProvideViewInstance(), true);
                            if (console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2) {
                                new BehaviorManager().chatMicStatusChange(false,0);
                            }
                        }
                    });
                } else {
                    // In 1v1 duels, the singer cannot switch the mic without the popup.
                    if (console.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel && console.room().provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1 && console.singerDuelGame().isUserSinging(BaseUserConfig.ins().getUserIdInt())) {
                        mView.onReceivedToastNotify(R.string.singer_duel_gaming_singing_can_not_switch_microphone);
                        return;
                    }
                    mModel.requestSwitchMicrophone(mView.onProvideViewInstance(), true);
                }
            }
        } else {
            mModel.requestSwitchMicrophone(mView.onProvideViewInstance(), true);
        }
    }

    private void checkGameResource(final boolean isSelfOperated, final boolean isRoomChanged, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, final VoiceChatRoomGameResourceConfigEntity resourceConfig, final Runnable preparedAction) {
        // Any earlier check is cancelled first, so only the callback created here is treated as
        // current.
        cancelCheckGameResource();
        mGameResourceCheckCallback = new VoiceChatRoomGameResourceCheckCallbackWithDownloadStateAdapter() {
            @Override
            public void onResourceCheckFailed(VoiceChatRoomGameResourceManager manager, boolean fromDownload, int errorCode, String errorMessage) {
                // a newer check has replaced this callback
                if (mGameResourceCheckCallback != this) {
                    return;
                }
                // Clearing the field marks this check as finished, so later callbacks from it are
                // ignored and a new check can start.
                mGameResourceCheckCallback = null;
                // Dialogs are shown only when the local user started the change or the room itself
                // changed mode; otherwise a failed check stays silent.
                if (isSelfOperated || isRoomChanged) {
                    dismissCurGameResourceDownloadDialog();
                    processGameResourceDownloadFailed(isSelfOperated, isRoomChanged, playMode, seatMode, resourceConfig, preparedAction);
                }
            }

            @Override
            public void onResourceNeedHigherAppVersion(VoiceChatRoomGameResourceManager manager) {
                if (mGameResourceCheckCallback != this) {
                    return;
                }
                mGameResourceCheckCallback = null;
                if (isSelfOperated || isRoomChanged) {
                    dismissCurGameResourceDownloadDialog();
                    processGameResourceDownloadAppVersionNotEnough(playMode, seatMode);
                }
            }

            @Override
            public void onResourceMismatched(VoiceChatRoomGameResourceManager manager, VoiceChatRoomGameResourceConfigEntity entity, @VoiceChatRoomGameResourceManager.ResourceMismatchedState int mismatchedState) {
                if (mGameResourceCheckCallback != this) {
                    return;
                }
                // Mismatch does not clear the callback, because the download it starts keeps
                // reporting through this same callback until it fails or is prepared.
                if (isSelfOperated || isRoomChanged) {
                    if (mismatchedState == 1) {
                        // not enough storage for the download
                        processGameResourceDownloadStorageNotEnough(isSelfOperated, isRoomChanged, playMode, seatMode, entity, preparedAction);
                    } else {
                        final AbsVoiceChatRoomGameResourceDownloadDialog currentDialog = mGameResourceDownloadingDialog;
                        if (currentDialog != null && currentDialog.isShowing()) {
                            // A download dialog for the same mode is already on screen, so the new
                            // mismatch report is ignored and no second dialog opens.
                            if (currentDialog.providePlayMode() == playMode) {
                                return;
                            }
                            // A dialog for another mode is showing: the user is told the download
                            // switched to this mode, and the old dialog is closed before the new
                            // one opens.
                            final Resources resources = mView.onProvideViewInstance().getResources();
                            final String message = resources.getString(R.string.voice_chat_room_game_resource_download_switched, resources.getString(playMode.name));
                            mView.onReceivedToastNotify(message);
                            dismissCurGameResourceDownloadDialog();
                        }
                        final AbsVoiceChatRoomGameResourceDownloadDialog.AbsVoiceChatRoomGameResourceDownloadDialogListener listener = () -> processGameResourceDownloadCanceled(isSelfOperated, playMode, seatMode);
                        final AbsVoiceChatRoomGameResourceDownloadDialog downloadDialog;
                        if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                            downloadDialog = SingerDuelResourceDownloadDialogFragment.make(mView.onProvideViewInstance(), entity, listener);
                        } else if (playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                            downloadDialog = SharkBiteResourceDownloadDialog.make(mView.onProvideViewInstance(), entity, false, listener);
                        } else {
                            // Only SingerDuel and SharkBite have a download dialog; any other mode
                            // falls through to the need-higher-app-version prompt below.
                            downloadDialog = null;
                        }
                        mGameResourceDownloadingDialog = downloadDialog;
                        if (downloadDialog != null) {
                            downloadDialog.show();
                        } else {
                            processGameResourceDownloadAppVersionNotEnough(playMode, seatMode);
                        }
                    }
                }
            }

            @Override
            public void onResourcePrepared(VoiceChatRoomGameResourceManager manager, boolean downloaded, VoiceChatRoomGameResourceConfigEntity entity) {
                // A replaced callback can still report a finished download: if the user started
                // it, its dialog for this mode is still showing and the room has not already
                // switched to this mode, the dialog is closed and preparedAction runs so the
                // completed download is not lost.
                if (mGameResourceCheckCallback != this) {
                    if (isSelfOperated && downloaded) {
                        final AbsVoiceChatRoomGameResourceDownloadDialog currentDialog = mGameResourceDownloadingDialog;
                        if (currentDialog != null && currentDialog.isShowing() && currentDialog.providePlayMode() == playMode) {
                            final VoiceChatRoomConsole console = mModel.provideConsole();
                            if (console != null && console.room().provideRoomPlayMode() != playMode) {
                                dismissCurGameResourceDownloadDialog();
                                if (preparedAction != null) {
                                    preparedAction.run();
                                }
                            }
                        }
                    }
                    return;
                }
                mGameResourceCheckCallback = null;
                if (isSelfOperated || isRoomChanged) {
                    // When the resource was already present and no download was needed, a dialog
                    // still showing for another mode means that download goes on in the
                    // background, so a toast says so before the dialog closes.
                    if (!downloaded) {
                        final AbsVoiceChatRoomGameResourceDownloadDialog currentDialog = mGameResourceDownloadingDialog;
                        if (currentDialog != null) {
                            final VoiceChatRoomConfig.VoiceRoomPlayModeEnum dialogPlayMode = currentDialog.providePlayMode();
                            if (dialogPlayMode != playMode) {
                                final Resources resources = mView.onProvideViewInstance().getResources();
                                final String message = resources.getString(R.string.voice_chat_room_game_resource_download_to_background, resources.getString(playMode.name), resources.getString(dialogPlayMode.name));
                                mView.onReceivedToastNotify(message);
                            }
                        }
                    }
                    dismissCurGameResourceDownloadDialog();
                }
                // preparedAction runs even when the dialog branch is skipped, so a prepared
                // resource always continues the flow for the current check.
                if (preparedAction != null) {
                    preparedAction.run();
                }
            }
        };
        VoiceChatRoomGameResourceManager.checkGameResource(mView.onProvideViewInstance(), playMode, resourceConfig, mGameResourceCheckCallback);
    }

    private void singerDuelRoomAutoOpenStyleDialogFromCreateRoomActivity(final String roomId) {
        final FragmentActivity activity = mView.provideFragmentAct();
        // The style dialog opens only while the activity is alive; otherwise the request is
        // silently skipped.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            SingerDuel1v1MatchDialogFragment.makeJustSelectStyle(activity, new SingerDuel1v1MatchDialogFragment.ISingerDuelSelectStyle() {
                @Override
                public void onSelectStyle(SingerDuelStyleEntity entity) {
                    mModel.requestChangeStyleInSingerDuelMode(activity, roomId, entity);
                }
            }).show();
        }
    }

    private void processGameResourceDownloadStorageNotEnough(final boolean isSelfOperated, final boolean isRoomChanged, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, final VoiceChatRoomGameResourceConfigEntity config, final Runnable preparedAction) {
        final FragmentActivity activity = mView.onProvideViewInstance();
        final Resources resources = activity.getResources();
        final VoiceChatRoomConsole console = mModel.provideConsole();
        // The user counts as in the room when the room already plays this mode; then the prompt is
        // high priority and the right button leaves the room, because the room cannot run without
        // the resource.
        final boolean isInRoom = console != null && console.room().provideRoomPlayMode() == playMode;

        final int priority;
        final String message;
        final int rightBtnTextRes;
        final HintAction rightAction;
        final String playModeName;
        final String seatModeName;
        playModeName = resources.getString(playMode.name);
        // Seat mode appears in the text only for SingerDuel; other modes pass an empty string to
        // the format.
        seatModeName = playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel ? resources.getString(seatMode.localNameRes) : "";
        final HintAction leftAction;
        if (isInRoom) {
            priority = 400;
            rightAction = this::asyncQuitRoom;
            leftAction = () -> {
                // Inside the room, the retry after clearing the cache is recorded as not
                // self-operated and as a room change, unlike the outside branch, which keeps the
                // original flags.
                mCurResourceCheckRecorder = new VoiceChatRoomResourceCheckRecorder(false, true, playMode, seatMode, config, preparedAction);
                Intent intent = new Intent(activity, CacheClearActivity.class);
                intent.putExtra("is", "1");
                mcleanCacheActivityLauncher.launch(intent);
            };
            message = resources.getString(R.string.voice_chat_game_download_resource_no_storage_space_room_after_playmode_changed, playModeName, seatModeName);
            rightBtnTextRes = R.string.singer_duel_download_resource_no_storage_space_room_after_playmode_changed_ne;
        } else {
            priority = 200;
            rightAction = null;
            leftAction = () -> {
                mCurResourceCheckRecorder = new VoiceChatRoomResourceCheckRecorder(isSelfOperated, isRoomChanged, playMode, seatMode, config, preparedAction);
                Intent intent = new Intent(activity, CacheClearActivity.class);
                intent.putExtra("is", "1");
                mcleanCacheActivityLauncher.launch(intent);
            };
            message = resources.getString(R.string.voice_chat_game_download_resource_no_storage_space_room, playModeName, seatModeName);
            rightBtnTextRes = R.string.cancel;
        }

        // Only one tracked storage prompt may be open, so an earlier one still showing is closed
        // before the new one.
        if (null != mGameResourceDownloadStorageNotEnoughDialogHint && mGameResourceDownloadStorageNotEnoughDialogHint.isShowing()) {
            mGameResourceDownloadStorageNotEnoughDialogHint.dismiss();
        }
        DialogHint dialogHint = DialogHint.make(DialogConfig.Type.UnCancelable, 4, activity, message, R.string.singer_duel_download_resource_no_storage_space_clear, leftAction, rightBtnTextRes, rightAction).priority(priority);
        // Only the high-priority in-room prompt is kept in the field, so a later storage prompt
        // can dismiss it; a low-priority one is shown but not tracked.
        if (priority == 400) {
            mGameResourceDownloadStorageNotEnoughDialogHint = dialogHint;
        }
        dialogHint.show();
    }

    private void processGameResourceDownloadAppVersionNotEnough(final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode) {
        final Resources resources = mView.onProvideViewInstance().getResources();
        VoiceChatRoomConsole console = mModel.provideConsole();
        boolean isInRoom = console != null && console.room().provideRoomPlayMode() == playMode;
        final String message;
        final HintAction rightAction;
        final int priority;
        if (isInRoom) {
            priority = 400;
            rightAction = this::asyncQuitRoom;
            message = resources.getString(R.string.voice_chat_room_game_resource_need_higher_app_ver);
        } else {
            priority = 200;
            rightAction = null;
            message = resources.getString(R.string.voice_chat_room_switch_play_mode_need_higher_app_ver, resources.getString(playMode.name));
        }
        mView.onReceivedSingleDialogNotify(4, DialogConfig.Type.UnCancelable, priority, message, R.string.confirm, rightAction);
    }

    private DialogHint processGameResourceDownloadCanceled(final boolean isSelfOperated, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode) {
        final VoiceChatRoomConsole console = mModel.provideConsole();
        // Without a console there is no room left to return to, so the check and dialog are just
        // dropped.
        if (null == console) {
            cancelCheckGameResource();
            dismissCurGameResourceDownloadDialog();
            return null;
        }
        final VoiceChatRoomConfig.VoiceRoomPlayModeEnum roomPlayModeEnum = console.room().provideRoomPlayMode();
        // If another user started the mode change and the room no longer plays this mode,
        // cancelling needs no confirmation.
        if (!isSelfOperated && roomPlayModeEnum != playMode) {
            cancelCheckGameResource();
            dismissCurGameResourceDownloadDialog();
            return null;
        }

        Resources resources = mView.onProvideViewInstance().getResources();
        final boolean isInRoom = roomPlayModeEnum == playMode;
        String playModeStr;
        String seatModeStr;
        playModeStr = resources.getString(playMode.name);
        seatModeStr = playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel ? resources.getString(seatMode.localNameRes) : "";

        final int priority;
        final String message;
        final int exitBtnTextRes;
        final HintAction exitAction;
        final int backBtnTextRes;
        if (isInRoom) {
            priority = 400;
            backBtnTextRes = R.string.singer_duel_download_resource_room_exit_in_singer_duel_button_po;
            exitAction = () -> {
                cancelCheckGameResource();
                dismissCurGameResourceDownloadDialog();
                asyncQuitRoom();
            };
            if (isSelfOperated) {
                exitBtnTextRes = R.string.cancel;
                message = resources.getString(R.string.voice_chat_game_download_resource_room_exit_in_singer_duel, playModeStr, seatModeStr);
            } else {
                exitBtnTextRes = R.string.singer_duel_download_resource_room_exit_not_in_singer_duel_button_ne;
                message = resources.getString(R.string.voice_chat_game_download_resource_room_exit_in_singer_duel_others);
            }
        } else {
            priority = 200;
            backBtnTextRes = R.string.singer_duel_download_resource_room_exit_not_in_singer_duel_button_po;
            exitBtnTextRes = R.string.singer_duel_download_resource_room_exit_not_in_singer_duel_button_ne;
            exitAction = () -> {
                cancelCheckGameResource();
                dismissCurGameResourceDownloadDialog();
            };

            // The English string is read without format arguments, while other languages fill in
            // the play and seat mode names.
            if (LangManager.instance().getCurrentLangType() == LangTypeEnum.EN) {
                message = resources.getString(R.string.singer_duel_download_resource_room_exit_not_in_singer_duel);
            } else {
                message = resources.getString(R.string.singer_duel_download_resource_room_exit_not_in_singer_duel, playModeStr, seatModeStr);
            }
        }

        // The left button only closes the prompt and keeps the download; the right button runs
        // exitAction, which cancels the check and in the room also quits it.
        final DialogHint dialogHint = DialogHint.make(DialogConfig.Type.UnCancelable, 4, mView.onProvideViewInstance(), message, backBtnTextRes, exitAction, exitBtnTextRes, null).priority(priority);
        dialogHint.show();
        return dialogHint;
    }

    private void processGameResourceDownloadFailed(final boolean isSelfOperated, boolean isRoomChanged, final VoiceChatRoomConfig.VoiceRoomPlayModeEnum playMode, final VoiceChatRoomConfig.VoiceChatRoomSeatMode seatMode, final VoiceChatRoomGameResourceConfigEntity config, final Runnable preparedAction) {
        final Resources resources = mView.onProvideViewInstance().getResources();
        VoiceChatRoomConsole console = mModel.provideConsole();
        final boolean isInRoom = null != console && console.room().provideRoomPlayMode() == playMode;

        String playModeName = resources.getString(playMode.name);
        String seatModeName = playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel ? resources.getString(seatMode.localNameRes) : "";
        // Retry closes any download dialog and starts a fresh check with the same arguments, which
        // also replaces the current callback.
        final HintAction leftAction = () -> {
            dismissCurGameResourceDownloadDialog();
            checkGameResource(isSelfOperated, isRoomChanged, playMode, seatMode, config, preparedAction);
        };

        final int priority;
        final int messageRes;
        final int rightBtnTextRes;
        final HintAction rightAction;
        if (isInRoom) {
            priority = 400;
            // Inside a room that already plays this mode the download cannot be skipped, so the
            // alternative to retry is leaving the room.
            rightAction = () -> {
                dismissCurGameResourceDownloadDialog();
                asyncQuitRoom();
            };
            messageRes = R.string.voice_chat_game_download_resource_fail_room_other;
            rightBtnTextRes = R.string.singer_duel_download_resource_no_storage_space_room_after_playmode_changed_ne;
        } else {
            priority = 200;
            rightAction = this::dismissCurGameResourceDownloadDialog;
            messageRes = R.string.voie_chat_game_download_resource_fail_room;
            rightBtnTextRes = R.string.cancel;
        }

        mView.onReceivedMultiDialogNotify(4, DialogConfig.Type.UnCancelable, priority, R.string.voie_chat_game_download_resource_fail_room_button, rightBtnTextRes, leftAction, rightAction, messageRes, new Object[]{playModeName, seatModeName});
    }

    /**
     * Dropping the callback reference is how a check is cancelled: its later results fail the
     * identity test and are ignored. The saved cache-clear record is cleared too.
     */
    private void cancelCheckGameResource() {
        if (null != mGameResourceCheckCallback) {
            mGameResourceCheckCallback = null;
        }
        mCurResourceCheckRecorder = null;
    }

    private void dismissCurGameResourceDownloadDialog() {
        // The field is cleared after dismissing, so isShowing checks elsewhere never see a closed
        // dialog.
        if (null != mGameResourceDownloadingDialog) {
            mGameResourceDownloadingDialog.dismiss();
            mGameResourceDownloadingDialog = null;
        }
    }
}
