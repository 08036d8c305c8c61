package com.pelnoren.chunk.controller.activity.room.presenter;

import android.media.SoundPool;
import android.util.SparseArray;
import android.util.SparseIntArray;
import androidx.fragment.app.DialogFragment;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.intent.IntentCode;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.trigger.TriggerLaunchQueue;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RedPacketAnimationIdObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RoomBackpackItemsObservable;
import com.pelnoren.chunk.controller.activity.room.tools.TimeCountDownTask;
import com.pelnoren.chunk.controller.dialog.room.DuetAccompanyDownloadDialog;
import com.pelnoren.chunk.controller.dialog.room.DuetAppliedUsersDialog;
import com.pelnoren.chunk.controller.dialog.room.ImageVerifyDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.OuterAccompanyDownload;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.SketchyPresentRankUserEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import android.os.Bundle;
import android.text.TextUtils;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.UnsynchronizedAnimationId;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.gold.shop.GoldCoinShopActivityV2;
import com.pelnoren.chunk.controller.activity.room.observable.RedPacketSubscriber;
import com.pelnoren.chunk.controller.activity.room.observable.RoomFloatWindowObservable;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.model.gift.DressInfo;
import com.pelnoren.chunk.model.gift.GiveInfo;
import com.pelnoren.chunk.model.gift.GoldShop;
import com.pelnoren.chunk.model.gift.NoviceInfo;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.gift.ReturnUserInfo;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import java.io.File;
import java.util.ArrayList;
import android.content.Intent;
import android.os.Parcelable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.controller.activity.guess.CreateGuessRoomActivity;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.party.R;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.DeadSystemException;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.push.VibratorHelper;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.mood.feedback.BeatFeedbackParameter;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackDialogFragment;
import com.pelnoren.chunk.controller.activity.room.blacklist.RoomBlackListActivity;
import com.pelnoren.chunk.controller.activity.room.label.RoomLabelChooseActivity;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomAccompanyAndMicActivity;
import com.pelnoren.chunk.controller.activity.roomsub.collect.RoomCollectionActivity;
import com.pelnoren.chunk.controller.activity.roomsub.envelope.details.RedEnvelopeDetailsActivity;
import com.pelnoren.chunk.controller.activity.roomsub.voiceseats.VoiceSeatsInviteActivity;
import com.pelnoren.chunk.controller.activity.users.setting.CommonQuestionListActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.dialog.room.RoomNoticeDialogFragment;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.PromoRedPacketCreatorEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RoomActivityDelegate;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import androidx.exifinterface.media.ExifInterface;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan;
import com.pelnoren.chunk.controller.activity.room.manage.AudioLogManager;
import com.pelnoren.chunk.controller.activity.roomsub.FullScreenLyricActivity;
import com.pelnoren.chunk.controller.activity.roomsub.RoomRankListActivity;
import com.pelnoren.chunk.controller.activity.roomsub.out.RoomOutRecommendedDialogFragment;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import java.io.Serializable;
import java.util.Set;
import party.xlog.android.sdk.LogApi;
import com.pelnoren.chunk.app.common.intent.WebIntent;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultActivity;
import com.pelnoren.chunk.controller.activity.roomsub.OpenVoiceSeatsActivity;
import com.pelnoren.chunk.controller.activity.roomsub.background.ChangeRoomBackgroundActivity;
import com.pelnoren.chunk.controller.activity.roomsub.envelope.guide.RedEnvelopePageActivity;
import com.pelnoren.chunk.controller.activity.roomsub.guide.RoomVideoGuideActivity;
import com.pelnoren.chunk.controller.activity.roomsub.manage.room.RoomManagerDisplayActivity;
import com.pelnoren.chunk.controller.activity.roomsub.member.MembersDisplayActivity;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.share.ShareAccompanyActivity;
import com.pelnoren.chunk.controller.activity.users.backpack.box.BackpackDistributeBoxActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager;
import com.pelnoren.chunk.controller.dialog.GiftPanelDialogV2;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.RoomGiftSendCacheEntity;
import com.pelnoren.chunk.model.room.micqueue.GiftConfigEntity;
import com.pelnoren.chunk.model.room.micqueue.RtcConfigEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemMsgEntity;
import android.content.res.Resources;
import android.graphics.PointF;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.controller.activity.roomsub.RoomNoticeActivity;
import com.pelnoren.chunk.controller.dialog.room.GiftCustomSetCountDialog;
import com.pelnoren.chunk.controller.dialog.room.ReviseRoomPlayModeDialog;
import com.pelnoren.chunk.controller.dialog.room.RoomMoreReportDialog;
import com.pelnoren.chunk.controller.report.ReportManager;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.TreasureEntity;
import android.view.View;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomWeekRankingMessage;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.roomsub.RoomManagerAddActivity;
import com.pelnoren.chunk.controller.activity.roomsub.RoomManagerSearchActivity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.PresenterIconUrlEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import org.json.JSONArray;
import android.text.Spanned;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan;
import com.pelnoren.chunk.controller.activity.users.gift.SongRoomGiftDetailActivity;
import com.pelnoren.chunk.model.room.DecorationBuffEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RestrictEntity;
import com.pelnoren.chunk.controller.dialog.room.RoomDuetDeputyWillStartDialog;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.app.lyric.info.LyricDuetSection;
import com.pelnoren.chunk.controller.activity.room.StreamConfig;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity;
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetDeputyUserEntity;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener;
import com.pelnoren.chunk.controller.activity.room.manage.AudioPermissionManager;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;
import com.android.billingclient.api.ProxyBillingActivity;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.controller.activity.room.view.holder.PromoRedPacketImmersiveHintHolder;
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebPayWebActivity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.VoiceSeatInformationEntity;
import com.pelnoren.party.BuildConfig;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAnimEnum;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.controller.activity.room.view.holder.DuetLowLatencyModeChangedImmersiveHintHolder;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import java.util.Iterator;
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadConditionChecker;
import android.text.style.ForegroundColorSpan;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogResultReceiver;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.room.RedPacketResultResponseEntity;
import com.pelnoren.chunk.model.room.RoomActivityEntity;
import com.pelnoren.chunk.model.room.RoomActivityRewardEntity;
import com.pelnoren.chunk.model.room.RoomLabelListEntity;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.chat.Conversation;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.controller.activity.room.view.holder.BecomeYachtImmersiveHintHolder;
import com.pelnoren.chunk.controller.activity.roomsub.compere.EditRoomCompereBGSContract;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity;
import com.pelnoren.chunk.danmuku.StringTruncateUtil;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.audio.RoomEffectType;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;
import com.pelnoren.chunk.controller.activity.roomsub.limit.LimitSettingActivity;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.room.duet.DuetAccompanyEntity;
import com.pelnoren.chunk.controller.broadcast.NotificationLocalManager;
import com.pelnoren.chunk.controller.dialog.MicCountDownDialog;
import com.pelnoren.chunk.controller.dialog.RoomCompereCountDownDialog2;
import com.pelnoren.chunk.model.room.PushStreamRecordEntity;
import com.pelnoren.chunk.model.room.duet.DuetPromptEntity;
import com.pelnoren.chunk.PelnoRenActivity;
import com.pelnoren.chunk.app.config.YachtConfig;
import com.pelnoren.chunk.controller.activity.claw.room.ClawDollActivity;
import com.pelnoren.chunk.controller.activity.flashroom.duet.FlashDuetRoomActivity;
import com.pelnoren.chunk.controller.activity.flashroom.hall.FlashCarouselActivity;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.groom.view.GoldenMelodyRoomActivity;
import com.pelnoren.chunk.controller.activity.room.model.BarrageBackgroundType;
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
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelForInviteesEntity;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.tools.hint.animation.sing.NormalRoomAnchorAnimationPairs;
import com.pelnoren.chunk.controller.activity.room.tools.DuetSectionSingCharacterRecord;
import com.pelnoren.chunk.model.room.SingerAvatarFollowStatusDataPair;
import com.pelnoren.chunk.model.room.SingerExtraInfoEntity;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxAppearMessage;
import com.pelnoren.chunk.app.im.message.RoomTreasureBoxFinishMessage;
import com.pelnoren.chunk.app.utils.SensitiveFilter;
import com.pelnoren.chunk.controller.activity.room.tools.PushStreamStatisticTask;
import com.pelnoren.chunk.controller.dialog.room.ReceiveRedPacketDialogListener;
import java.lang.ref.WeakReference;

/**
 * Presenter for the room screen, registered as subscriber and callback for model, network, events,
 * barrage, compere BGS list, car-decoration enter animations and mic-sequence adjustment; each
 * interface's callbacks arrive through this one instance.
 */
public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver,
        RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable
        .EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    private final int REQUEST_CODE_INPUT = 327;
    private final int REQUEST_CODE_FULL_SCREEN_LYRIC = 148;
    private final int REQUEST_CODE_MEMBERS = 334;
    private final int REQUEST_CODE_SHARE_ROOM = 200;
    private final int REQUEST_CODE_VIDEO_GUIDE = 121;
    private final int REQUEST_CODE_EDIT_COMPERE_BGS = 122;
    private final int REQUEST_CODE_RED_PACKET_ENTRANCE = 711;
    private final int REQUEST_CODE_USE_BACKPACK_ITEM_TREASURE = 159;
    private final int FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR = 0x20000;
    private final int FLAG2_IS_PROCESSING_DUET_INVITE = 0x10000;
    private final int FLAG2_HAS_NONE_SECTION_FOR_DEPUTY = 0x8000;
    private final int FLAG2_HAS_PROCESS_DUET_TURN_DEPUTY_AVATAR = 0x4000;
    private final int FLAG2_HAS_PROCESS_DUET_TURN_ANCHOR_AVATAR = 0x2000;
    private final int FLAG2_PUSH_DEPUTY_STREAM_INTERACTED = 0x1000;
    private final int FLAG2_CURRENT_MIC_IS_DUET_HALF_MODE = 0x800;
    private final int FLAG2_HAS_SHWON_SETTINGS_PAGE_GUIDE = 0x400;
    private final int FLAG2_AUTO_OPEN_ROOM_COLLECT = 0x200;
    private final int FLAG2_MAIN_PAGE_SUBSCRIBED_BARRAGE = 0x100;
    private final int FLAG2_IS_KICKED_BY_RELOGIN = 0x80;
    private final int FLAG2_IS_REQUESTING_OTHER_ROOM_INFO = 0x40;
    private final int FLAG2_IS_STICKER_SWITCH_ON = 0x20;
    private final int FLAG2_SHOW_POOR_NETWORK_HINT = 0x10;
    private final int FLAG2_SHOW_VOICE_SEAT_GUIDE = 0x8;
    private final int FLAG2_PUSH_STREAM_IS_STARTED = 0x4;
    private final int FLAG2_CHECK_FLOATING_WINDOW_WHILE_NEXT_START = 0x2;
    private final int FLAG2_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP = 0x1;
    /**
     * 0x80000000 is the int sign bit, so mFlags is negative while this flag is set; test it with a
     * bit mask, never with a sign or magnitude comparison.
     */
    private final int FLAG_CURRENT_COMPERE_ACCOMPANY_IS_USER_CLICKED = 0x80000000;
    private final int FLAG_HAS_DONE_SINGER_FOLLOW_TURN = 0x40000000;
    private final int FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR = 0x20000000;
    private final int FLAG_PUSH_STREAM_INTERACTED = 0x10000000;
    private final int FLAG_USE_EXITED_ROOM_MANAGER = 0x8000000;
    private final int FLAG_VOICE_SEATS_HAS_USER = 0x4000000;
    private final int FLAG_CURRENT_SONG_DISABLE_GUIDE = 0x2000000;
    private final int FLAG_SELF_ON_VOICE_SEAT = 0x1000000;
    private final int FLAG_CURRENT_SONG_HAS_ORIGINAL = 0x800000;
    private final int FLAG_PULL_STREAM_IS_STARTED = 0x400000;
    private final int FLAG_LYRIC_DOWNLOAD_FINISHED = 0x200000;
    private final int FLAG_COMPERE_MODE = 0x80000;
    private final int FLAG_HAS_KICK_SELF_OUT = 0x40000;
    private final int FLAG_HAS_SET_KD_NUM_ON_BURST = 0x20000;
    private final int FLAG_DELAY_SUBSCRIBE_BARRAGE = 0x10000;
    private final int FLAG_ROOM_GUIDE_SHOWING = 0x8000;
    private final int FLAG_IS_RELEASED = 0x4000;
    private final int FLAG_BARRAGES_PREPARED = 0x2000;
    private final int FLAG_DELAY_SHOW_VOICE_CONTROL = 0x800;
    private final int FLAG_PHONE_USING = 0x400;
    private final int FLAG_PAGE_SCROLLING = 0x200;
    private final int FLAG_HAS_LYRIC = 0x100;
    private final int FLAG_FIRST_INTO_ROOM = 0x80;
    private final int FLAG_KICKED_BY_ADMIN = 0x40;
    private final int FLAG_HAS_RECORD_PERMISSION = 0x20;
    private final int FLAG_VIEW_FORCE_GROUND = 0x10;
    private final int FLAG_OPEN_BARRAGE = 0x8;
    private final int FLAG_AUTO_OPEN_LIBRARY = 0x4;
    private final int FLAG_AUTO_OPEN_SHARE = 0x1;
    /**
     * In milliseconds: the gift ranking is refreshed at most every 10 seconds.
     */
    private final int GIFT_RANKING_UPDATE_INTERVAL = 10000;
    /**
     * Starts with barrage open and the first-entry flag set. The FLAG_ constants are bits of this
     * int, so each must be a distinct power of two. FLAG2_ values are a separate set, given to
     * addFlag2.
     */
    private int mFlags = FLAG_OPEN_BARRAGE | FLAG_FIRST_INTO_ROOM;
    /**
     * Second int of bits, likewise limited to 32 positions.
     */
    private int mFlags2;
    private SoundPool mSoundPool;
    private final SparseArray<Long> mEnterRoomRecorder = new SparseArray<>();
    /**
     * SparseIntArray.get(key) returns 0 for a missing key, so a stored 0 and an unrecorded user
     * look the same to a plain get.
     */
    private final SparseIntArray mRelationShipRecorder;// 存储用户和主播的关系
    private IBarrageControl mBarrageController;
    private RoomBarrageFactory mBarrageFactory;
    private TimeCountDownTask mVoteTimeCountDownTask;// 倒计时任务
    private final MicSequenceAdjustManager mMicSequenceAdjustManager;
    // endregion

    private final RoomConfig.NoneStaticUtils mUtils;
    /**
     * 是否已经初始化过自动送礼加速/减速状态
     */
    private boolean isInitAutoSendGiftInterval;
    private boolean isShowSystemVolumeTooLowToast;
    /**
     * LinkedBlockingQueue is thread-safe, so dialogs can be queued from one thread and drained on
     * another without extra locking.
     */
    private final LinkedBlockingQueue<DialogHint> mShouldDismissDialogHintsWhileAnchorChanged;// 主播改变时需要隐藏的对话框

    /**
     * 需要在副唱切换时关闭的 DialogHint
     */
    private final LinkedBlockingQueue<DialogHint> mShouldDismissDialogHintsWhileDeputyChanged;
    /**
     * Same thread-safe queue type, holding DialogFragment instances rather than DialogHint.
     */
    private final LinkedBlockingQueue<DialogFragment> mShouldDismissDialogsWhileAnchorChanged;// 主播改变时需要隐藏的对话框
    private final LinkedBlockingQueue<DialogFragment> mShouldDismissDialogsWhileDeputyChanged;// 副播改变时需要隐藏的对话框
    /**
     * Final, so the same queue instance serves every entering user for the presenter's lifetime.
     */
    private final TriggerLaunchQueue<BaseUserEntity> mEnterRoomQueue;
    /**
     * 主播开唱后延迟执行的切换主播头像任务，延迟时长由开口位置（refrain）和演唱模式决定
     */
    private final Runnable mTurnAnchorAvatarRunnable;
    /**
     * 当前副唱 - 等待下载伴奏 - 进度弹窗
     */
    private DuetAccompanyDownloadDialog mCurrentDuetDeputyAccompanyDownloadDialog;
    /**
     * 当前邀请当前用户 - 上舞 - 下载器
     */
    private OuterAccompanyDownload mCurrentDuetDeputyInviteDownloader;

    /**
     * 当前显示中的 - 当前二重唱 - 已添加的用户列表 对话框
     */
    private DuetAppliedUsersDialog mCurrentShowingDuetAppliedUsersDialog;
    private final DuetHalfModeAnchorPopupHintTask mDuetHalfModeAnchorPopupHintTask;// 主播
    private final DuetHalfModeDeputyPopupHintTask mDuetHalfModeDeputyPopupHintTask;// 副播
    /**
     * Not final; may be replaced or null before any ranking has been stored.
     */
    private List<SketchyPresentRankUserEntity> mSavedGiftRanking;
    private long mPreUpdateGiftRankingTime = 0L;
    private CarDecorationAnimationObservable mAnimationFactory;
    private RoomBackpackItemsObservable mBackpackItemsObservable;

    private final int[] mSoundId = new int[2];
    private final RedPacketAnimationIdObservable mRedPacketAnimationIdObservable;
    private ImageVerifyDialog mImageVerifyDialog;
    private Runnable mRoomCollectHintRunnable;// 收藏房间提示
    private Runnable mEnterRoomRecommendOrderSongDelayRunnable;// 进入房间推荐点歌的延迟
    /**
     * The volatile Runnable fields may be written on one thread and read on another; volatile
     * makes the latest reference visible, though a check-then-act on them is still not atomic.
     */
    private volatile Runnable mUpdateGiftPanelKDNumRunnable;// 更新礼物面板的KD数量

    /*******************************房间活动***************************/
    private volatile Runnable mDelayDismissFreeGiftHintRunnable;
    private volatile Runnable mNotifyKBeanNotEnoughRunnable;// 通知K豆不足
    private volatile Runnable mNotifyNoneSingerRunnable;// 通知没有歌手
    private CompereBGSEntity mLastClickedBGS;// 上次点击的BGS
    private long mLastBGSClickTimeMillis;// 上次点击BGS的时间戳
    /**
     * Counted against mPoorNetworkPingCountMax; both start at 0 until set.
     */
    private int mPoorNetworkPingCount;
    private int mPoorNetworkPingCountMax;
    private long mPoorNetworkPingNumber;

    // 上次显示的房间礼物暴击提示弹幕的时间戳（用于控制刷屏速度）
    private long preShowGiftRewardCriticalHitBarrageTimeMillis = 0L;
    /**
     * 当前房间的悬浮窗管理
     */
    private RoomFloatWindowManager roomFloatWindowManager;

    /**
     * Volatile like the other cancellable tasks, so a timeout can be cleared from a different
     * thread than the one that posted it.
     */
    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;// 时装商店悬浮窗的自动消失任务


    // region 延迟任务
    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;
    /**
     * Volatile because the delayed timeout tasks may read these fields on a different thread from
     * the one that assigns them.
     */
    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowBackUserTimeoutRunnable;// 用户归来悬浮窗的自动消失任务
    private Subscription roomFloatWindowSubscription;
    private long mPreUpdateGiftRankingTimeForRequest = 0L;

    private int mPreGiftRankingCount = 0;
    private int mCurrentIndex = 0;
    private int preProgress = -1;
    /**
     * -1 means no earlier value has been recorded yet.
     */
    private int preNormalModeDuration = -1;


    /**
     * Keyed by duet id. An entry counts only when its value is Boolean.TRUE, and it is removed
     * once it is read, so each segment gives at most one feedback prompt.
     */
    private final HashMap<String, Boolean> exceed30PercentTasks;//分唱队列各唱段中延续超过30%的任务；判断是否展示录音完成点赞反馈提示使用
    /**
     * Final subscriber object; the matching subscription field below is reassigned, so it can be
     * null when nothing is subscribed.
     */
    private final TuneController.Duet.DuetRemoteVolumeChangedSubscriber mDuetRemoteVolumeChangedSubscriber;
    private Subscription mDuetRemoteVolumeChangedSubscription;


    public RoomPresenter() {
        mRelationShipRecorder = new SparseIntArray();
        mUtils = new RoomConfig.NoneStaticUtils();
        mMicSequenceAdjustManager = new MicSequenceAdjustManager(this, HelperUtils.getHelperAppInstance().isSingerChangeRemindSwitch());
        mShouldDismissDialogHintsWhileAnchorChanged = new LinkedBlockingQueue<>();
        mShouldDismissDialogHintsWhileDeputyChanged = new LinkedBlockingQueue<>();
        mShouldDismissDialogsWhileAnchorChanged = new LinkedBlockingQueue<>();
        mShouldDismissDialogsWhileDeputyChanged = new LinkedBlockingQueue<>();
        // Enter-room notices go through a queue of 50. Entries with the same user id count as the
        // same element, and null entries never match. When the queue empties, the notice is
        // dismissed.
        mEnterRoomQueue = new TriggerLaunchQueue<BaseUserEntity>(50, new TriggerLaunchQueue.TriggerLaunchQueueSubscriber<BaseUserEntity>() {
            @Override
            public void onNextLaunch(BaseUserEntity next) {
                if (next != null) {
                    mView.onReceivedShowEnterRoomInstruction(next.getNickname());
                }
            }

            @Override
            public void onNoneNext() {
                mView.onReceivedDismissEnterRoomInstruction();
            }
        }) {
            @Override
            protected boolean isSameElement(BaseUserEntity data, BaseUserEntity dest) {
                // Two entries are the same element only when both are non-null and have equal user
                // ids.
                return data != null && dest != null && data.getUserId() == dest.getUserId();
            }
        };
        mTurnAnchorAvatarRunnable = new Runnable() {
            @Override
            public void run() {
                // The head of the mic sequence can be missing, for example when the queue is
                // empty, so the avatar turn is skipped then.
                MicQueueUserEntity micQueueUserEntity = mModel.provideMicSequenceCurrentFirst();
                if (micQueueUserEntity != null) {
                    checkNeedTurnAnchorAvatar2FollowStatus(micQueueUserEntity);
                }
            }
        };

        mRedPacketAnimationIdObservable = new RedPacketAnimationIdObservable(10, new RedPacketSubscriber() {
            @Override
            public void onNextRedPacketAnimation(int id) {
                // Once the presenter is released, queued red packet ids are dropped and done() is
                // called so the observable does not wait on an animation that will never play.
                if (hasFlag(FLAG_IS_RELEASED)) {
                    mRedPacketAnimationIdObservable.clear();
                    mRedPacketAnimationIdObservable.done();
                    return;
                }
                if (UnsynchronizedAnimationId.isRedPacketAnimation(id)) {
                    LottieAnimationManager.ins().generateLocalAnimation(id, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                        @Override
                        public void onBuildFinished(AbsLottieAnimationEntity entity) {
                            // Building the animation is asynchronous, so the released flag is
                            // checked again when it finishes.
                            if (hasFlag(FLAG_IS_RELEASED)) {
                                mRedPacketAnimationIdObservable.clear();
                                mRedPacketAnimationIdObservable.done();
                                return;
                            }
                            if (entity != null) {
                                mView.onReceivedShowRedPacketAnimationInstructions(entity);
                            } else {
                                // Without an entity nothing will play, so done() is called here to
                                // let the next queued id start.
                                mRedPacketAnimationIdObservable.done();
                            }
                        }
                    });
                } else {
                    // Ids that are not red packet animations are skipped at once by calling
                    // done(), so they never block the queue.
                    mRedPacketAnimationIdObservable.done();
                }
            }
        });

        roomFloatWindowManager = new RoomFloatWindowManager(RoomConfig.RoomTypeEnum.Normal);
        roomFloatWindowSubscription = roomFloatWindowManager.addObservable(new RoomFloatWindowObservable() {
            @Override
            public void onAllFloatWindowCached() {
                if (!HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoom()) {
                    // Each configured source contributes its own windows, in the order the sources
                    // are listed. Sources that are null, not handled here, or have no valid data
                    // add nothing.
                    RoomConfig.RoomFloatWindowSourceEnum[] own = BaseUserConfig.ins().getRoomSuspensionSourceEnum();
                    if (own != null) {
                        if (own.length > 0) {
                            List<RoomFloatWindowEntity> list = new ArrayList<>();
                            PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
                            for (RoomConfig.RoomFloatWindowSourceEnum roomSuspensionSourceEnum : own) {
                                if (roomSuspensionSourceEnum != null) {
                                    switch (roomSuspensionSourceEnum) {
                                        case GoldShop:
                                            if (packageInfo != null) {
                                                GoldShop goldShop = packageInfo.getGoldShop();
                                                if (goldShop != null && goldShop.needShowRoom()) {
                                                    String icon = goldShop.getRoomIcon();
                                                    if (!TextUtils.isEmpty(icon)) {
                                                        list.add(new RoomFloatWindowEntity(icon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                            @Override
                                                            public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("gold_source_type", "room");
                                                                mView.onReceivedOpenActivityInstructions(GoldCoinShopActivityV2.class, bundle, false);
                                                                mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(),
                                                                        mModel.provideRoomCurrentId(),
                                                                        null,
                                                                        RoomConfig.RoomFloatWindowSourceEnum.GoldShop);
                                                            }
                                                        }));
                                                    }
                                                }
                                            }
                                            break;
                                        case Pack:
                                            if (packageInfo != null) {
                                                // The server time is read once, so the expiry test
                                                // and the delay below use the same value.
                                                long expireTime = TimeFormat.getServerTimeByLocal();
                                                GiveInfo giveInfo = packageInfo.getGiveInfo();
                                                if (giveInfo != null) {
                                                    final long timeout = giveInfo.getTimeout();
                                                    if (timeout > expireTime) {
                                                        String giftIcon = giveInfo.getIconRoom();
                                                        if (!TextUtils.isEmpty(giftIcon)) {
                                                            // Captured now so the click report names the package
                                                            // that was shown, even if the config changes later.
                                                            final String giftPackageGiveId = String.valueOf(giveInfo.getPackId());
                                                            File iconFile = ImageLoader.ins().getDiskCache().get(giftIcon);
                                                            if (iconFile != null && iconFile.exists()) {
                                                                list.add(new RoomFloatWindowEntity(giftIcon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                                    @Override
                                                                    public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                        // The package info is read again when clicked,
                                                                        // because the config may have changed since the
                                                                        // window was built. If it is gone, the click does
                                                                        // nothing.
                                                                        PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
                                                                        if (packageInfo != null) {
                                                                            HashMap<String, String> params = new HashMap<>();
                                                                            new BranchAnalysis().eventCustom(
                                                                                    mView.onProvideViewInstance(),
                                                                                    "click_pack_give", "", params);
                                                                            mView.onReceivedOpenGiftPackageInstructions(packageInfo, 0,
                                                                                    x, y, width, height, mModel.provideRoomCurrentId(), new BaseGiftDialogFragment.IGiftBuyStateListener() {
                                                                                        @Override
                                                                                        public void onBuySucceed() {
                                                                                            // A purchase can use up the package, so the floating
                                                                                            // windows are rebuilt.
                                                                                            checkNeedShowFloatingWindow();
                                                                                        }
                                                                                    });
                                                                            mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(),
                                                                                    mModel.provideRoomCurrentId(), giftPackageGiveId, RoomConfig.RoomFloatWindowSourceEnum.Pack);
                                                                        }
                                                                    }
                                                                }));
                                                                // re-check the floating windows once the package expires
                                                                if (mFloatWindowGiftGivePackageTimeoutRunnable == null) {
                                                                    // Built once and reused for every refresh: the
                                                                    // existing instance is cancelled before it is
                                                                    // scheduled again, so at most one give-package
                                                                    // expiry check is ever pending.
                                                                    mFloatWindowGiftGivePackageTimeoutRunnable = new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            checkNeedShowFloatingWindow();
                                                                        }
                                                                    };
                                                                } else {
                                                                    mModel.requestCancelDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable);
                                                                }
                                                                // Timeouts and server time are in seconds, so the
                                                                // gap is scaled to milliseconds: a timeout of 1000
                                                                // against a server time of 940 re-checks the windows
                                                                // after 60000 ms, the moment the package lapses.
                                                                mModel.requestRunDelayedTask(mFloatWindowGiftGivePackageTimeoutRunnable, (timeout - expireTime) * 1000L);
                                                            } else {
                                                                // The icon is shown only once it is on disk; until
                                                                // then a silent download is started and this window
                                                                // is left out of the current list.
                                                                mModel.requestSilenceDownloadImage(giftIcon);
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                            break;
                                        case PackNovice:
                                            if (packageInfo != null) {
                                                long expireTime = TimeFormat.getServerTimeByLocal();
                                                NoviceInfo noviceInfo = packageInfo.getNoviceInfo();
                                                if (noviceInfo != null) {
                                                    final long timeout = noviceInfo.getTimeout();
                                                    if (timeout > expireTime) {
                                                        String giftIcon = noviceInfo.getIconRoom();
                                                        if (!TextUtils.isEmpty(giftIcon)) {
                                                            final String giftPackageId = String.valueOf(noviceInfo.getPackId());
                                                            File iconFile = ImageLoader.ins().getDiskCache().get(giftIcon);
                                                            if (iconFile != null && iconFile.exists()) {
                                                                list.add(new RoomFloatWindowEntity(giftIcon, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                                    @Override
                                                                    public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                        PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
                                                                        if (packageInfo != null) {
                                                                            HashMap<String, String> params = new HashMap<>();
                                                                            new BranchAnalysis().eventCustom(
                                                                                    mView.onProvideViewInstance(),
                                                                                    "click_pack_novice", "", params);
                                                                            mView.onReceivedOpenGiftPackageInstructions(packageInfo, 1,
                                                                                    x, y, width, height, mModel.provideRoomCurrentId(), new BaseGiftDialogFragment.IGiftBuyStateListener() {
                                                                                        @Override
                                                                                        public void onBuySucceed() {
                                                                                            checkNeedShowFloatingWindow();
                                                                                        }
                                                                                    });
                                                                            mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), giftPackageId, RoomConfig.RoomFloatWindowSourceEnum.Pack);
                                                                        }
                                                                    }
                                                                }));

                                                                // Same single-instance rule as the give package:
                                                                // cancel any pending novice expiry check before it
                                                                // is scheduled again.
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
                                                                // Seconds to milliseconds, as for the give package;
                                                                // the strict timeout > server-time test above keeps
                                                                // this delay positive.
                                                                mModel.requestRunDelayedTask(mFloatWindowGiftNovicePackageTimeoutRunnable, (timeout - expireTime) * 1000L);
                                                            } else {
                                                                mModel.requestSilenceDownloadImage(giftIcon);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case DressShop:
                                            if (packageInfo != null) {
                                                DressInfo dressInfo = packageInfo.getDressInfo();
                                                if (dressInfo != null) {
                                                    long localTime = TimeFormat.getServerTimeByLocal();
                                                    long timeout = dressInfo.getTimeout();
                                                    if (localTime < timeout) {
                                                        String url = dressInfo.getIconRoom();
                                                        File file = ImageLoader.ins().getDiskCache().get(url);
                                                        if (file != null && file.exists()) {
                                                            list.add(new RoomFloatWindowEntity(url, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                                @Override
                                                                public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                    PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
                                                                    if (packageInfo != null) {
                                                                        mView.onReceivedOpenFashionInstructions(packageInfo, x, y, width, height, mModel.provideRoomCurrentId());
                                                                        // Marks that the floating windows should be checked
                                                                        // again when the page next stops, so a purchase made
                                                                        // in the fashion page can change them.
                                                                        addFlag2(FLAG2_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP);
                                                                        mModel.silenceNotifyServerFloatWindowClickedForDressShop(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(),
                                                                                dressInfo.getPackId(), dressInfo.getClassifyId(), RoomConfig.RoomFloatWindowSourceEnum.DressShop);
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
                                                            // Re-checks the windows when the dress offer runs
                                                            // out; the delay is the remaining seconds scaled to
                                                            // milliseconds, and localTime < timeout keeps it
                                                            // positive.
                                                            mModel.requestRunDelayedTask(mFloatWindowFashionsShopTimeoutRunnable, (timeout - localTime) * 1000L);
                                                        } else {
                                                            mModel.requestSilenceDownloadImage(url);
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case Suspension:
                                            final List<SuspensionInfo> roomSuspensionList = BaseUserConfig.ins().getRoomSuspensionList();
                                            if (!CollectionUtils.isEmpty(roomSuspensionList)) {
                                                for (final SuspensionInfo suspensionInfo : roomSuspensionList) {
                                                    if (suspensionInfo != null) {
                                                        String imageUrl = suspensionInfo.getImage();
                                                        if (!TextUtils.isEmpty(imageUrl)) {
                                                            File file = ImageLoader.ins().getDiskCache().get(imageUrl);
                                                            if (file != null && file.exists()) {
                                                                list.add(new RoomFloatWindowEntity(imageUrl, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                                    @Override
                                                                    public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                        // The loop already skips null entries, so this else
                                                                        // branch is not reached by anything built here.
                                                                        if (suspensionInfo != null) {
                                                                            Bundle bundle = new Bundle();
                                                                            bundle.putString("url", suspensionInfo.getUrl());
                                                                            bundle.putString("title", suspensionInfo.getName());
                                                                            mView.onReceivedOpenActivityInstructions(WebViewActivityCompat.class, bundle, false);
                                                                            mModel.silenceNotifyServerFloatWindowClicked(mView.onProvideViewInstance(),
                                                                                    mModel.provideRoomCurrentId(), String.valueOf(suspensionInfo.getId()), RoomConfig.RoomFloatWindowSourceEnum.Suspension);
                                                                        } else {
                                                                            checkNeedShowFloatingWindow();
                                                                        }
                                                                    }
                                                                }));
                                                            } else {
                                                                mModel.requestSilenceDownloadImage(imageUrl);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case BackUser:
                                            if (packageInfo != null) {
                                                long localTime = TimeFormat.getServerTimeByLocal();
                                                ReturnUserInfo backUserInfo = packageInfo.getBackUserInfo();
                                                if (backUserInfo != null) {
                                                    final long timeout = backUserInfo.getTimeout();
                                                    if (timeout > localTime) {
                                                        final ReturnUserInfo.Module room = backUserInfo.getRoom();
                                                        String url = room == null ? null : room.getIcon();
                                                        if (!TextUtils.isEmpty(url)) {
                                                            File iconFile = ImageLoader.ins().getDiskCache().get(url);
                                                            if (iconFile != null && iconFile.exists()) {
                                                                list.add(new RoomFloatWindowEntity(url, new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                                    @Override
                                                                    public void onFloatWindowItemClicked(int x, int y, int width, int height) {
                                                                        HashMap<String, String> params = new HashMap<>();
                                                                        new BranchAnalysis().eventCustom(
                                                                                mView.onProvideViewInstance(),
                                                                                "click_pack_regression", "", params);
                                                                        // room is final and was checked non-null, because
                                                                        // the icon came from it, so it is non-null when the
                                                                        // window is clicked.
                                                                        mView.onReceivedOpenWebIntent(room.getLink());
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
                                                                // Same single pending expiry check for the
                                                                // returning-user offer, with remaining seconds
                                                                // scaled to milliseconds.
                                                                mModel.requestRunDelayedTask(mFloatWindowBackUserTimeoutRunnable, (timeout - localTime) * 1000L);
                                                            } else {
                                                                mModel.requestSilenceDownloadImage(url);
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
                            // The windows are shown only when at least one source produced an
                            // entry; an empty list falls through to dismiss, so stale windows
                            // never stay up.
                            int count = list.size();
                            if (count > 0) {
                                RoomFloatWindowEntity[] data = new RoomFloatWindowEntity[count];
                                for (int i = 0; i < count; i++) {
                                    data[i] = list.get(i);
                                }
                                mView.onReceivedShowFloatWindow(data);
                                return;
                            }
                        }
                    }
                    // Reached when no sources are configured, the source list is empty, or every
                    // source was skipped because it expired or had no cached icon.
                    mView.onReceivedDismissFloatWindow();
                    return;

                }
                // The in-room floating window is turned off by the app setting, so any window
                // already shown is dismissed.
                mView.onReceivedDismissFloatWindow();
            }

            @Override
            public void onFloatWindowCacheFail() {
                mView.onReceivedDismissFloatWindow();
            }
        });
        // Created in the constructor along with the other per-room helpers, so they exist before
        // any model callbacks arrive.
        exceed30PercentTasks = new HashMap<>();
        mDuetHalfModeAnchorPopupHintTask = new DuetHalfModeAnchorPopupHintTask(this);
        mDuetHalfModeDeputyPopupHintTask = new DuetHalfModeDeputyPopupHintTask(this);
        mDuetRemoteVolumeChangedSubscriber = new TuneController.Duet.DuetRemoteVolumeChangedSubscriber() {
            @Override
            public void onDuetRemoteVolumeChanged(boolean enabled, float volume) {
                mView.onReceivedDuetRemoteVolumeChanged(enabled, volume);
            }
        };
    }

    @Override
    protected final void onIViewReceivedIntent(Intent intent, boolean isCreateRecreate, Bundle savedInstanceState) {
        AppStatusConfig mAppStatusConfig = BaseApplication.getAppStatusConfig();
        if (mAppStatusConfig != null) {
            mAppStatusConfig.setInNormalRoom(true);
        }
        mUtils.calculateMaxDisplayMemberCount();
        FragmentActivity context = mView.onProvideViewInstance();
        int color_4a70ff = ContextCompat.getColor(context, R.color.color_4a70ff);
        int color_71f2f2 = ContextCompat.getColor(context, R.color.color_71f2f2);
        int white = ContextCompat.getColor(context, R.color.white);
        int color_ff583c = ContextCompat.getColor(context, R.color.color_ff583c);
        // A recreated activity (isCreateRecreate) or a missing intent never re-reads the room
        // extras. The model is initialised with no room and the connection is intercepted instead.
        if (intent != null && !isCreateRecreate) {
            boolean openRoomSticker = HelperUtils.getHelperAppInstance().getNormalRoomStickerSwitch();
            if (openRoomSticker) {
                addFlag2(FLAG2_IS_STICKER_SWITCH_ON);
            } else {
                removeFlag2(FLAG2_IS_STICKER_SWITCH_ON);
            }
            Parcelable parcelableExtra = intent.getParcelableExtra("room_information");
            checkAutoOpenParam(intent.getStringExtra("auto_open"));
            // Only a RoomEntity extra starts a real session. Any other or absent parcelable falls
            // through to the no-room path.
            if (parcelableExtra instanceof RoomEntity) {
                // The subscriber must be set before initRoom so callbacks raised during
                // initialisation reach this presenter.
                mModel.setSubscriber(this);
                RoomEntity mRoomEntity = (RoomEntity) parcelableExtra;
                boolean mInitRoomValid = mModel.initRoom(mView.onProvideViewInstance(), mRoomEntity, color_4a70ff, color_71f2f2, white, color_4a70ff, color_ff583c);
                // FLAG_USE_EXITED_ROOM_MANAGER records that initRoom accepted the room entity.
                if (mInitRoomValid) {
                    addFlag(FLAG_USE_EXITED_ROOM_MANAGER);
                }
                mModel.setStickerServerSwitch(openRoomSticker, 2, 2000L);
                mModel.requestSyncCollectedAccompanies(mView.onProvideViewInstance());
                boolean needShowGuide = HelperUtils.getHelperAppInstance().needShowNormalRoomVoiceSeatGuide();
                if (needShowGuide) {
                    addFlag2(FLAG2_SHOW_VOICE_SEAT_GUIDE);
                }
                mModel.subscribeAudioService(context, null, null);
            } else {
                mModel.initRoom(mView.onProvideViewInstance(), null, color_4a70ff, color_71f2f2, white, color_4a70ff, color_ff583c);
                notifyConnectionIntercept();
            }
        } else {
            mModel.initRoom(mView.onProvideViewInstance(), null, color_4a70ff, color_71f2f2, white, color_4a70ff, color_ff583c);
            notifyConnectionIntercept();
        }
    }

    @Override
    protected final void onIViewReceivedNewIntent(Intent intent) {
        if (intent.hasExtra("room_config")) {
            EnterRoomConfig enterRoomConfig = intent.getParcelableExtra("room_config");
            // A new intent counts as a jump unless it targets a Normal room with the same id as
            // the current one. A non-Normal type always jumps, even with an equal id.
            boolean jumpRoom = !(RoomConfig.RoomTypeEnum.Normal == enterRoomConfig.getRoomType() &&
                    TextUtils.equals(enterRoomConfig.getRoomId(), mModel.provideRoomCurrentId()));
            if (jumpRoom) {
                // Invite and "want" sources switch rooms without asking. Every other source must
                // confirm in a dialog first.
                if ("inviteJoin".equals(enterRoomConfig.getSource()) ||
                        "inviteCreate".equals(enterRoomConfig.getSource()) ||
                        "chatroomWant".equals(enterRoomConfig.getSource()) ||
                        "roomWant".equals(enterRoomConfig.getSource())) {
                    jumpRoom(enterRoomConfig);
                } else {
                    int content = RoomConfig.RoomTypeEnum.NoviceTeaching == enterRoomConfig.getRoomType() ? R.string.guess_song_novice_task_hint_dialog_content : R.string.user_panel_guess_room_enter_another_room;
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, content, R.string.dialog_default_confirm, R.string.dialog_default_cancel, new HintAction() {
                        @Override
                        public void onAction() {
                            jumpRoom(enterRoomConfig);
                        }
                    }, null);
                }
            } else {
                // When staying in the same room, only the first matching auto-open action runs:
                // select songs, then share, then collection.
                checkAutoOpenParam(enterRoomConfig.getAutoOpen());
                if (hasFlag(FLAG_AUTO_OPEN_LIBRARY)) {
                    selectSongs(false);
                } else if (hasFlag(FLAG_AUTO_OPEN_SHARE)) {
                    shareRoom();
                } else if (hasFlag2(FLAG2_AUTO_OPEN_ROOM_COLLECT)) {
                    openRoomCollectionActivity();
                }
            }
        } else if (intent.hasExtra("roomId")) {
            boolean needCreateChatRoom = intent.getBooleanExtra("need_create_chat_room", false);
            if (needCreateChatRoom) {
                // FLAG2_IS_REQUESTING_OTHER_ROOM_INFO is cleared before exitRoom(false) so the exit takes the path without
                // that flag. The activity then finishes after the chat room screen opens.
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                exitRoom(false);
                CreateGuessRoomActivity.Companion.open(mView.onProvideViewInstance(), VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat);
                mView.onReceivedFinishInstructions();
            } else {
                String roomId = intent.getStringExtra("roomId");
                String roomType = intent.getStringExtra("roomType");
                String inviteUserId = intent.getStringExtra("invite_user_id");
                // "from" and "share_code" are optional. The builder receives them as null when
                // they are missing.
                String from = intent.getStringExtra("from");
                boolean jumpRoomInfo = intent.getBooleanExtra("info", true);
                String shareCode = intent.getStringExtra("share_code");
                String source = null;
                if (intent.hasExtra("enter_source")) {
                    source = intent.getStringExtra("enter_source");
                }
                String currentRoomId = mModel.provideRoomCurrentId();
                String inviteChatRoomId = intent.getStringExtra("chat_room_invite_id");
                // Stay in place when the id or type is missing or the target is the current Normal
                // room. An empty id with a known type still jumps, so the target is resolved from
                // the type alone.
                if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(roomType) ||
                        (TextUtils.equals(RoomConfig.RoomTypeEnum.Normal.type, roomType) && TextUtils.equals(roomId, currentRoomId))) {
                    if (TextUtils.isEmpty(roomId)
                            && !TextUtils.isEmpty(roomType)) {
                        RoomConfig.RoomTypeEnum roomTypeEnum = RoomConfig.RoomTypeEnum.look(roomType);
                        jumpRoom(new EnterRoomConfig.Builder(roomId, roomTypeEnum)
                                .shareCode(shareCode)
                                .inviteUserId(inviteUserId)
                                .from(from)
                                .inviteId(inviteChatRoomId)
                                .source(source)
                                .build()
                        );
                    } else {
                        checkAutoOpenParam(intent.getStringExtra("auto_open"));
                        if (hasFlag(FLAG_AUTO_OPEN_LIBRARY)) {
                            selectSongs(false);
                        } else if (hasFlag(FLAG_AUTO_OPEN_SHARE)) {
                            shareRoom();
                        } else if (hasFlag2(FLAG2_AUTO_OPEN_ROOM_COLLECT)) {
                            openRoomCollectionActivity();
                        }
                    }
                } else {
                    final RoomConfig.RoomTypeEnum roomTypeEnum = RoomConfig.RoomTypeEnum.look(roomType);
                    boolean isInvite = "inviteJoin".equals(source) || "inviteCreate".equals(source) ||
                            "chatroomWant".equals(source) || "roomWant".equals(source);
                    // The "info" extra defaults to true, so a confirmation is shown unless the
                    // caller opts out or the source is an invite.
                    if (jumpRoomInfo && !isInvite) {
                        // A copy in a final variable is needed because the dialog callback cannot
                        // capture the reassigned local "source".
                        final String finalSource = source;
                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.user_panel_guess_room_enter_another_room, R.string.dialog_default_confirm, R.string.dialog_default_cancel, new HintAction() {
                            @Override
                            public void onAction() {
                                jumpRoom(new EnterRoomConfig.Builder(roomId, roomTypeEnum)
                                        .shareCode(shareCode)
                                        .inviteUserId(inviteUserId)
                                        .from(from)
                                        .source(finalSource)
                                        .inviteId(inviteChatRoomId)
                                        .build());
                            }
                        }, null);
                    } else {
                        jumpRoom(new EnterRoomConfig.Builder(roomId, roomTypeEnum)
                                .shareCode(shareCode)
                                .inviteUserId(inviteUserId)
                                .from(from)
                                .source(source)
                                .inviteId(inviteChatRoomId)
                                .build());
                    }
                }
            }
        } else if (intent.hasExtra("accompany_unique")) {
            mModel.clearDoNotNotifyYourTurnTask();
        } else if (intent.hasExtra("from_out_room_code")) {
            String roomId = intent.getStringExtra("from_out_room_code");
            String roomType = intent.getStringExtra("roomType");
            String currentRoomId = mModel.provideRoomCurrentId();
            String shareCode = intent.getStringExtra("share_code");

            // A room code from outside is ignored when it is empty, matches the current room, or
            // has no type. Otherwise the user must confirm the switch.
            if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, currentRoomId) && !TextUtils.isEmpty(roomType)) {
                final RoomConfig.RoomTypeEnum roomTypeEnum = RoomConfig.RoomTypeEnum.look(roomType);
                mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_enter_newRoom, R.string.dialog_default_confirm, R.string.dialog_default_cancel, new HintAction() {
                    @Override
                    public void onAction() {
                        jumpRoom(new EnterRoomConfig.Builder(roomId, roomTypeEnum)
                                .shareCode(shareCode)
                                .build());
                    }
                }, null);
            }
        } else if (intent.hasExtra("room_clear_top")) {
            // 直接关房间
            mView.onReceivedFinishInstructions();
        } else if (intent.hasExtra("room_at_it")) {
            String content = intent.getStringExtra("room_at_it");
            String userId = intent.getStringExtra("room_at_it_user_id");
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(userId)) {
                try {
                    // A user id that is not numeric is dropped silently and no input opens.
                    int userIdInt = Integer.parseInt(userId);
                    openAtItTextInput(userIdInt, content);
                } catch (NumberFormatException ignore) {
                }
            }
        } else if (intent.hasExtra("jump_to_home")) {
            int scrollToCard = intent.getIntExtra("scroll_to_card", 0);
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_goto_party_list, R.string.dialog_default_confirm, R.string.dialog_default_cancel, new HintAction() {
                @Override
                public void onAction() {
                    jump2HomePageByHyperLink(scrollToCard);
                }
            }, null);
        }
    }

    @Override
    protected final void onIViewCreated() {
        PingConfigEntity mPingConfig = mModel.provideRoomPingConfig();
        long[] colorSections = mPingConfig.getColorSections();
        // Fall back to two thresholds of 100 and 300 whenever the server config does not give
        // exactly two boundaries. The view always receives a two-element range.
        if (colorSections == null || colorSections.length != 2) {
            colorSections = new long[]{100, 300};
        }
        mView.onReceivedPingColorRanges(colorSections);

        if (mPingConfig.isEnable()) {
            addFlag2(FLAG2_SHOW_POOR_NETWORK_HINT);
        } else {
            removeFlag2(FLAG2_SHOW_POOR_NETWORK_HINT);
        }
        // These values are kept for later poor-network checks. They are copied once here and are
        // not refreshed when the config changes.
        mPoorNetworkPingNumber = mPingConfig.getShowPing();
        mPoorNetworkPingCountMax = mPingConfig.getDealyCount();

        checkNeedShowIntoRoomMessage();
        mModel.subscribeCommonMessages();
        mModel.subscribeNetworkDelay(mView.onProvideViewInstance(), mPingConfig.getInterval(), mPingConfig.getPing(), mPingConfig.getClosePing(), mPingConfig.getMaxStable(), mPingConfig.getVerifyUrl());
        mModel.subscribeChatStickers();
        mModel.subscribeRedPacketMessages();
        mModel.joinGroup();

        mView.onReceivedRoomCodeChanged(mModel.provideRoomCurrentCode());
        mView.onReceivedRoomNameChanged(mModel.provideRoomCurrentName());
        mView.onReceivedFamilyNameplateChanged(mModel.provideRoomCurrentFamily());
        mView.onReceivedRoomBackgroundChanged(mModel.provideRoomCurrentBackgroundId(), mModel.provideRoomCurrentBackgroundRes());
        mView.onReceivedRoomCollectStatusChanged(mModel.provideCollectRoomStatus());
        mView.onReceivedRoomPlayModeChanged(mModel.provideRoomCurrentPlayMode(), mModel.provideRoomCurrentSingMode());
        BaseUserEntity mRoomOwnerInfo = mModel.provideRoomCurrentOwner();
        String avatar = mRoomOwnerInfo != null ? mRoomOwnerInfo.getPortrait() : "";
        mView.onReceivedOwnerAvatarChanged(avatar);
        mSavedGiftRanking = mModel.provideRoomCurrentRanking();
        ((RoomContract.IView) mView).onReceivedGiftRankingChanged(mSavedGiftRanking);
        // Listen for events 33 and 44 on this presenter.
        EventProxy.addEventListener(this, 33, 44);

        createAnimationFactory();
        // Keep an existing SoundPool when the view is recreated, rather than building a second
        // one.
        if (mSoundPool == null) {
            initSoundPool();
        }
        RecordFeedbackManager.INSTANCE.clearSaveParameter();
        //派对埋点
        Party3020Logger party3020Logger = new Party3020Logger();
        party3020Logger.intoNormalRoom(mView.onProvideViewInstance());
    }

    @Override
    public void onIViewMainAndChatFragmentCreated() {
        NetworkUtils.registerMobileNetworkListener(this);
        int networkType = NetworkUtils.getNetWorkState();
        // Network types 0 and 5 are exempt from the reminder; any other type shows the hint.
        if (networkType != 5 && networkType != 0) {
            showDeepGreenImmersiveHint(mView.onProvideViewInstance().getString(R.string.network_change_remind));
        }
        mModel.provideSaveVoteMessage();
        switchPage(1);
        checkNeedShowRoomGuide();
        // FLAG_FIRST_INTO_ROOM marks first setup after the fragments exist. It is cleared at once so this
        // block runs once.
        if (hasFlag(FLAG_FIRST_INTO_ROOM)) {
            removeFlag(FLAG_FIRST_INTO_ROOM);
            MicQueueUserEntity cModuleMicQueueUserEntity = mModel.provideMicSequenceCurrentFirst();
            // With no singer, or the current user at the head of the queue, only voice-seat
            // streams are pulled. Otherwise the next singer's preparing state is shown.
            if (cModuleMicQueueUserEntity == null || cModuleMicQueueUserEntity.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                // 语音座位上有人
                if (mModel.provideVoiceSeat1User() != null || mModel.provideVoiceSeat2User() != null) {
                    addFlag(FLAG_VOICE_SEATS_HAS_USER);
                    // FLAG_SELF_ON_VOICE_SEAT blocks a second pull of the interaction stream.
                    if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
                        mModel.requestPullInteractStreamByInitRoom(false);
                    }
                }
            } else {
                onReceivedNextSingerPreparingFancied(cModuleMicQueueUserEntity, mModel.provideInitialSingerPendant());
            }
            mModel.subscribeTreasureBoxMessages();
        }
        checkHasInitAutoSendGiftInterval();
        mModel.requestSyncRoomFloatWindow(mView.onProvideViewInstance());
    }

    @Override
    public void onBarragePrepared(int score, IBarrageControl formatBarrageControl) {
        if (!hasFlag(FLAG_BARRAGES_PREPARED)) {
            mView.onReceivedSwitchBarragesInstructions(true);
        }
        addFlag(FLAG_BARRAGES_PREPARED);

        // Barrage interval starts at 1000 ms and drops 150 ms for each score point above 3. Score
        // 5 gives 700 ms, score 9 gives 100 ms, and score 10 or more is clamped to 0.
        long speed = 1000L;
        if (score > 3) {
            speed -= (score - 3) * 150L;
        }
        // Clamp so a high score never yields a negative interval; any score of 10 or more gives 0.
        if (speed < 0) {
            speed = 0;
        }
        mModel.requestChangeBarrageInterval(speed);

        mBarrageController = formatBarrageControl;
        // The factory is built with the same clamped interval that was just sent to the model, so
        // both sides pace barrages alike.
        mBarrageFactory = provideBarrageFactory(speed);
        mBarrageFactory.setCallback(this);
        // FLAG_DELAY_SUBSCRIBE_BARRAGE defers the chat subscription until barrages are ready. It is cleared before
        // the check, so the deferred subscription runs at most once per set.
        if (hasFlag(FLAG_DELAY_SUBSCRIBE_BARRAGE)) {
            removeFlag(FLAG_DELAY_SUBSCRIBE_BARRAGE);
            if (!hasFlag(FLAG_IS_RELEASED)) {
                if (mCurrentIndex == 1) {
                    // Subscribe only when paging is idle, or when the room guide is showing (flag
                    // 32768), and only on page 1.
                    if (!hasFlag(FLAG_PAGE_SCROLLING) || hasFlag(FLAG_ROOM_GUIDE_SHOWING)) {
                        addFlag2(FLAG2_MAIN_PAGE_SUBSCRIBED_BARRAGE);
                        mModel.subscribeChatMessages(true);
                    }
                }
            }
        }
    }

    @Override
    public void onRoomGuideStatusChanged(boolean isShowing, boolean isCompat2Old) {
        if (isShowing) {
            addFlag(FLAG_ROOM_GUIDE_SHOWING);
            return;
        }

        removeFlag(FLAG_ROOM_GUIDE_SHOWING);
        if (isCompat2Old) {
            HelperUtils.getHelperAppInstance().setShowRightSlipGuideForGeneralRoom();
        }
    }

    @Override
    public void processCollectCurrentSongClicked(int result) {
        // Result 2 means already collected and 1 means try to collect; any other value is reported
        // as a failure.
        if (result == 2) {
            mView.onReceivedToastNotify(R.string.room_collected_hint);
        } else if (result == 1){
            MicQueueUserEntity cModuleMicQueueUserEntity = mModel.provideMicSequenceCurrentFirst();
            // Collecting fails without a queue head or without an accompaniment. The beat id
            // depends on whether the head is the logged-in user.
            if (cModuleMicQueueUserEntity == null || cModuleMicQueueUserEntity.getAccompany() == null) {
                mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
            } else {
                int userId = cModuleMicQueueUserEntity.getUserId();
                int beatIdForCollect = cModuleMicQueueUserEntity.getAccompany().getBeatIdForCollect(BaseUserConfig.ins().isLogin(userId));
                mModel.requestCollectSong(mView.onProvideViewInstance(), beatIdForCollect);
            }
        } else {
            mView.onReceivedToastNotify(R.string.golden_melody_collect_failed);
        }
    }

    @Override
    protected final void onIViewRestarted() {
        mModel.checkAudioFocus();

        // The chat subscription taken down in onIViewStopped is resumed only on page 1, when not
        // blocked by FLAG_IS_RELEASED and not while paging (FLAG_PAGE_SCROLLING).
        if (!hasFlag(FLAG_IS_RELEASED)) {
            if (mCurrentIndex == 1) {
                if (!hasFlag(FLAG_PAGE_SCROLLING)) {
                    addFlag2(FLAG2_MAIN_PAGE_SUBSCRIBED_BARRAGE);
                    mModel.subscribeChatMessages(true);
                }
            }
        }

        IMManagerParty.instance().getExtChat().forceNotifyUnreadCount();

        // FLAG2_CHECK_FLOATING_WINDOW_WHILE_NEXT_START is set in onIViewStopped when FLAG2_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP was pending. The floating-window check is
        // deferred to the next restart.
        if (hasFlag2(FLAG2_CHECK_FLOATING_WINDOW_WHILE_NEXT_START)) {
            removeFlag2(FLAG2_CHECK_FLOATING_WINDOW_WHILE_NEXT_START);
            checkNeedShowFloatingWindow();
        }
    }

    @Override
    protected final void onIViewResumed() {
        addFlag(FLAG_VIEW_FORCE_GROUND);
        removeFlag2(FLAG2_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP);

        // FLAG_DELAY_SHOW_VOICE_CONTROL asks to reopen the tune dialog on resume. It opens only for the logged-in
        // singer whose task id matches the push-stream params.
        if (hasFlag(FLAG_DELAY_SHOW_VOICE_CONTROL)) {
            removeFlag(FLAG_DELAY_SHOW_VOICE_CONTROL);
            MicQueueUserEntity cModuleMicQueueUserEntity = mModel.provideMicSequenceCurrentFirst();
            if (cModuleMicQueueUserEntity != null && BaseUserConfig.ins().isLogin(cModuleMicQueueUserEntity.getUserId())) {
                TuneParametersModule module = mModel.provideTuneParametersModule();
                NormalRoomPushStreamParams params = mModel.providePushAnchorStreamParams();
                if (module != null && params != null) {
                    if (TextUtils.equals(cModuleMicQueueUserEntity.getTaskId(), params.getTaskId())) {
                        mView.onReceivedShowSingTuneDialogInstructions(cModuleMicQueueUserEntity, true, params, module, hasFlag(FLAG_CURRENT_SONG_HAS_ORIGINAL), hasFlag(FLAG_CURRENT_SONG_DISABLE_GUIDE), this);
                    }
                }

                // The low-volume toast is skipped while FLAG_COMPERE_MODE is set.
                if (!hasFlag(FLAG_COMPERE_MODE)) {
                    showSystemVolumeTooLowToast();
                }
            }
        }
    }

    @Override
    protected final void onIViewPaused() {
        removeFlag(FLAG_VIEW_FORCE_GROUND);
    }

    @Override
    protected final void onIViewStopped() {
        removeFlag(FLAG_HAS_RECORD_PERMISSION);

        // Chat messages are unsubscribed on stop only on page 1, matching where onIViewRestarted
        // and onBarragePrepared subscribe.
        if (mCurrentIndex == 1) {
            removeFlag2(FLAG2_MAIN_PAGE_SUBSCRIBED_BARRAGE);
            mModel.unsubscribeChatMessages();
        }

        if (hasFlag2(FLAG2_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP)) {
            addFlag2(FLAG2_CHECK_FLOATING_WINDOW_WHILE_NEXT_START);
            removeFlag2(FLAG2_ADD_CHECK_FLOATING_WINDOW_FLAG_WHILE_NEXT_STOP);
        }
    }

    @Override
    public void onIViewPageScrollStateChanged(int newState) {
        // 0: 页面滑动空闲
        if (newState == 0) {
            // FLAG_PAGE_SCROLLING means the pager is moving. Chat subscription is held back while it is set.
            removeFlag(FLAG_PAGE_SCROLLING);
        } else {
            addFlag(FLAG_PAGE_SCROLLING);
        }
    }

    @Override
    public void closeFloatWindow() {
        HelperUtils.getHelperAppInstance().setShouldNotShowFloatWindowInRoom(true);
        mView.onReceivedDismissFloatWindow();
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
    public void collectRoom() {
        // The owner cannot collect their own room, so the request is skipped.
        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        if (identity == RoomConfig.RoleEnum.OWNER) {
            return;
        }
        mModel.requestCollectRoom(mView.onProvideViewInstance(), false, mModel.provideRoomCurrentId());
    }

    @Override
    public void collectOrUncollectRoom() {
        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        if (identity == RoomConfig.RoleEnum.OWNER) {
            return;
        }
        // The current collect status is passed so the model can toggle it.
        mModel.requestCollectRoom(mView.onProvideViewInstance(), mModel.provideCollectRoomStatus(), mModel.provideRoomCurrentId());
    }

    @Override
    public void clearAtMeIndexes() {
        mModel.clearAtMeIndexes();
    }

    /* *
     * 对聊天消息执行复制操作
     *
     * @param message      聊天消息实例
     */
    @Override
    public void copyText(MemberChatMessage message) {
        if (null != message.getMessage()) {

            FragmentActivity activity = mView.onProvideViewInstance();
            if (null != activity) {

                List<AtUserEntity> atUserEntities = message.getAtInfo();

                Intent additionData = null;
                if (null != atUserEntities && atUserEntities.size() > 0) {
                    ArrayList<AtUserEntity> atUserList;
                    // putParcelableArrayListExtra requires an ArrayList. The list is only copied
                    // when it is some other List implementation.
                    if (atUserEntities instanceof ArrayList) {
                        atUserList = (ArrayList<AtUserEntity>) atUserEntities;
                    } else {
                        atUserList = new ArrayList<>(atUserEntities);
                    }
                    additionData = new Intent();
                    // The class loader is set so the AtUserEntity parcelables can be unmarshalled
                    // when the extras are read back.
                    additionData.setExtrasClassLoader(AtUserEntity.class.getClassLoader());
                    additionData.putParcelableArrayListExtra("at_info", atUserList);
                }

                CommonUtils.copyToClipboardPlainTextWithAtInfo(activity, message.getMessage(), additionData);
            }

        }
    }

    /* *
     * 对房间用户执行At提醒操作
     *
     * @param baseUserEntity 基本用户实例类
     */
    @Override
    public void atUser(BaseUserEntity baseUserEntity) {

        // 打开At文字输入界面
        openAtItTextInput(baseUserEntity.getUserId(), baseUserEntity.getNickname());
    }

    /* *
     * 领取房间红点活动
     */
    @Override
    public void receivedRoomActivity() {

        RoomActivityDelegate currentRoomActivity = mModel.provideRoomCurrentActivity();
        if (null != currentRoomActivity && null != currentRoomActivity.activity) {

            // A cooldown still in progress takes precedence over the level check. The claim
            // request is sent only when both checks pass.
            if (currentRoomActivity.remindColdTimeMillis > 0) {

                mView.onReceivedToastNotify(R.string.room_activity_colding_hint);
            } else if (BaseUserConfig.ins().getLevel() < currentRoomActivity.activity.getLevel()) {

                mView.onReceivedToastNotify(mView.onProvideViewInstance().getResources().getString(R.string.room_activity_level_not_enough_hint
                        , currentRoomActivity.activity.getLevel()));
            } else {

                // 领取房间红点活动
                mModel.requestClaimRoomActivity(mView.onProvideViewInstance(), currentRoomActivity.activity);
            }
        }
    }

    /* *
     * 关注此用户
     */
    @Override
    public void followUser(BaseUserEntity userEntity) {

        if (null != userEntity) {

            mModel.requestFollowUser(mView.onProvideViewInstance(), userEntity);
        }
    }

    /* *
     * 取关此用户
     */
    @Override
    public void cancelFollowUser(BaseUserEntity userEntity) {

        if (null != userEntity) {

            mModel.requestCancelFollowUser(mView.onProvideViewInstance(), userEntity);
        }
    }

    /* *
     * 向指定用户发出感谢
     *
     * @param userEntity 接收方用户信息实例
     */
    @Override
    public void thanksUser(BaseUserEntity userEntity) {
        if (null == userEntity) {

            return;
        }

        FragmentActivity activity = mView.onProvideViewInstance();
        String staticText = activity.getString(R.string.at_prefix, userEntity.getNickname());

        StringBuilder sb = new StringBuilder(staticText);
        ArrayList<AtUserEntity> dots = new ArrayList<>();
        // The @ span covers the whole prefix text: it starts at 0 and its length is the prefix
        // length. The span has to be built before the thanks text is appended so the offsets stay
        // relative to the prefix.
        dots.add(new AtUserEntity(userEntity.getUserId(), 0, staticText.length()));

        // 送出文本消息  要在感谢消息内添加@个人信息
        sb.append(activity.getString(R.string.room_received_gift_thanks_your_gift));
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (null != roomManager) {

            // The view is told of success only when the room manager accepted the text. With no
            // active room nothing happens.
            if (roomManager.modifyTextChatMessage(sb.toString(), dots)) {

                mView.onRequestThanksUserSucceed(userEntity);
            }
        }

    }

    /* *
     * 修改房间标签
     */
    @Override
    public void reviseRoomLabel() {

        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        if (null == identity || (identity != RoomConfig.RoleEnum.OWNER && identity != RoomConfig.RoleEnum.MANAGER)) {

            return;
        }
        RoomLabelChooseActivity.Companion.startRoomLabel(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), mModel.provideRoomCurrentName());
    }

    /* *
     * 房间用户黑名单
     */
    @Override
    public void showRoomBlacklist() {

        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        if (null == identity || (identity != RoomConfig.RoleEnum.OWNER && identity != RoomConfig.RoleEnum.MANAGER)) {

            return;
        }
        RoomBlackListActivity.Companion.startRoomBlacklist(mView.onProvideViewInstance(), mModel.provideRoomCurrentId());
    }



    /* *
     *播放宝箱金币音效
     */
    @Override
    public void onPlayTreasureBoxGoldMedia() {

        playSounding(0);
    }

    /* *
     * 宝箱被点击，处理抽奖模式
     */
    @Override
    public void onRoomTreasureBoxReceiveClick() {

        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        if (null == identity || (identity != RoomConfig.RoleEnum.OWNER && identity != RoomConfig.RoleEnum.MANAGER)) {

            return;
        }

        OperatorConfig.TwoItem<RoomConfig.RoomTreasureBoxReceiveMode>[] operatorTable = buildTreasureBoxReceiveModeOperateItems(mModel.provideRoomTreasureBoxReceiveMode());
        ((RoomContract.IView) mView).onReceivedTwoItemOperatorTable(OperatorConfig.Type.LightTwo, operatorTable);
    }

    /* *
     * 伴奏点赞/踩
     *
     * @param accompanyInfo
     * @param like          true:点赞   false:踩
     */
    private void beatLike(AccompanyInfo accompanyInfo, boolean like) {
        // A beat id of 0 counts as valid; only negative ids are ignored.
        if (null != accompanyInfo && accompanyInfo.getBeatId() >= 0) {
            int beatID = accompanyInfo.getBeatId();
            RecordFeedbackManager manager = RecordFeedbackManager.INSTANCE;
            manager.requestBeatLike(mView.onProvideViewInstance(), String.valueOf(beatID), "room", like);
            // The feedback dialog opens only for a dislike; a like just sends the request.
            if (!like) {
                BeatFeedbackParameter beatFeedbackParameter = new BeatFeedbackParameter();
                beatFeedbackParameter.setSource("room");
                beatFeedbackParameter.setBeatId(String.valueOf(beatID));
                beatFeedbackParameter.setAudioBit(accompanyInfo.getBelongAccompanyAudioType().getType());

                // The value is 0 when there is no room manager or no headset. It is 1 for a wired
                // connection, and 2 for a connection that is neither wired nor bluetooth. A
                // bluetooth-only connection stays 0.
                int headsetStatus = 0;  /*耳机*/
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager != null) {
                    if (roomManager.isHeadsetConnected() && roomManager.isWiredHeadsetConnected()) {
                        headsetStatus = 1;   /*有*/
                    } else if (roomManager.isHeadsetConnected() && !roomManager.isBluetoothHeadsetConnected()) {
                        headsetStatus = 2;
                    }
                }
                beatFeedbackParameter.setHeadsetStatus(headsetStatus);
                DialogHint.make(RecordFeedbackDialogFragment.newInstance(mView.onProvideViewInstance(), beatFeedbackParameter, mView.onProvideViewInstance().getString(R.string.singing_related_accompaniment_dislike)))
                        .show();
            }
        }
    }


    /* *
     * 问题反馈点击
     */
    @Override
    public void onQuestionsFeedback() {

        Intent intent = new Intent(mView.onProvideViewInstance(), CommonQuestionListActivity.class);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }


    /* *
     * 公告图标被点击
     *
     * @param x 点击的X坐标
     * @param y 点击的Y坐标
     */
    @Override
    public void onRoomNoticeClick(int x, int y) {
        RoomNoticeDialogFragment.openWithLocation(mView.onProvideViewInstance(), x, y,
                mModel.provideRoomCurrentNotice()).show();
        mView.onReceivedRoomNoticeReaded();
    }

    /* *
     * 支持图标被点击
     */
    @Override
    public void onRoomSupportClick() {
        String url = mModel.provideRoomSupportUrl();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
    }

    @Override
    public void processSettingsPageComletedShown() {
        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        // Unlike the other role checks, a null identity is rejected here only because it matches
        // neither OWNER nor MANAGER.
        if (identity != RoomConfig.RoleEnum.OWNER && identity != RoomConfig.RoleEnum.MANAGER) {

            return;
        }

        // FLAG2_HAS_SHWON_SETTINGS_PAGE_GUIDE makes the settings guide show at most once per
        // presenter, even if the helper would allow it again.
        if (hasFlag2(FLAG2_HAS_SHWON_SETTINGS_PAGE_GUIDE)) {

            return;
        }
        if (HelperUtils.getHelperAppInstance().IsShowRoomSettingGuide()) {

            addFlag2(FLAG2_HAS_SHWON_SETTINGS_PAGE_GUIDE);
            HelperUtils.getHelperAppInstance().showRoomSettingGuide();
            mView.onReceivedShowSettingsPageGuide();
        }
    }

    /* *
     * 申请做副唱操作
     */
    @Override
    public void applyDuetDeputy() {

        MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
        // Applying is only possible for someone else's duet entry; your own entry, a missing
        // entry, or a solo entry all return here.
        if (null == anchor || BaseUserConfig.ins().isLogin(anchor.getUserId()) || !anchor.isDuet()) {

            return;
        }

        // Without FLAG_PULL_STREAM_IS_STARTED, applying to duet is silently ignored.
        if (!hasFlag(FLAG_PULL_STREAM_IS_STARTED)) {

            return;
        }

        // A second tap by a user who has already applied offers to cancel rather than apply again.
        // The cancel uses the anchor's task id captured in this call.
        if (mModel.provideSelfIsAppliedDuetDeputy()) {

            DialogHint.make(DialogConfig.Type.Cancelable
                    , 2, mView.onProvideViewInstance(), R.string.room_duet_cancel_apply_hint, R.string.yes, new HintAction() {
                        @Override
                        public void onAction() {

                            mModel.requestCancelApplyDuetDeputy(mView.onProvideViewInstance(), anchor.getTaskId());
                        }
                    }, R.string.no, null).show();
        } else {

            orderDuetDeputy(anchor);
        }
    }

    @Override
    public void processEmptyDuetAvatarClicked() {
        MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
        if (null == anchor) {

            return;
        }

        // If the current user owns the first mic entry, they manage deputies: with auto duet they
        // invite directly, otherwise they see the applicant list. Any other user goes through the
        // apply path instead.
        if (BaseUserConfig.ins().isLogin(anchor.getUserId())) {

            // Without FLAG2_PUSH_STREAM_IS_STARTED, the anchor's tap on the empty duet avatar does
            // nothing.
            if (!hasFlag2(FLAG2_PUSH_STREAM_IS_STARTED)) {

                return;
            }

            if (anchor.isAutoDuet()) {

                VoiceSeatsInviteActivity.openInviteDuet(mView.onProvideViewInstance(), mModel.provideRoomCurrentId()
                        , anchor.getTaskId(), anchor.getAccompany());
            } else {

                DuetAppliedUsersDialog dialog = DuetAppliedUsersDialog.Companion.make(mView.onProvideViewInstance()
                        , mModel.provideRoomCurrentId(), anchor.getTaskId(), mModel.provideAppliedDuetDeputyUsersCount()
                        , new DuetAppliedUsersDialog.DuetAppliedUsersDialogListener() {
                            @Override
                            public void onInviteClicked() {

                                VoiceSeatsInviteActivity.openInviteDuet(mView.onProvideViewInstance(), mModel.provideRoomCurrentId()
                                        , anchor.getTaskId(), anchor.getAccompany());
                            }

                            @Override
                            public void onAgreeApplyUserClicked(DuetAppliedUserEntity userEntity) {

                                {// 再次检测Anchor是不是还是原来的点歌用户

                                    MicQueueUserEntity firstEntity = mModel.provideMicSequenceCurrentFirst();
                                    // The anchor was captured when the dialog opened. If the mic
                                    // queue has moved on to another task, agreeing would target a
                                    // task that is no longer first, so the request is dropped.
                                    if (null == firstEntity || !TextUtils.equals(firstEntity.getTaskId(), anchor.getTaskId())) {

                                        return;
                                    }
                                }

                                mModel.requestAgreeApplyDuetDeputy(mView.onProvideViewInstance(), anchor.getTaskId(), userEntity.getUserId());
                            }

                            @Override
                            public void onDismissed(DuetAppliedUsersDialog dialog) {

                                // The field is cleared only when the dismissed dialog is the one
                                // still tracked, so an older dialog's dismissal cannot null out a
                                // newer one.
                                if (dialog == mCurrentShowingDuetAppliedUsersDialog) {

                                    mCurrentShowingDuetAppliedUsersDialog = null;
                                }
                            }
                        });
                // The dialog is stored before show() so that onDismissed can compare against it.
                mCurrentShowingDuetAppliedUsersDialog = dialog;
                dialog.show();
                offerShouldDismissWhileDeputyChangedDialog(dialog);
            }
        } else {

            applyDuetDeputy();
        }
    }

    @Override
    public void onOpenAccompanyFirstPage() {

        RoomAccompanyAndMicActivity.openAccompanyAndMicActivity(mView.onProvideViewInstance(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT
                , mModel.provideRoomCurrentRestrictMode(), mModel.provideMicSequenceCurrentCount(), 0);
    }

    @Override
    public void onHalfSongVipNotice() {

        MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
        CurrentDuetDeputyUserEntity deputy = mModel.provideMicSequenceCurrentDuetDeputy();
        if ((null != anchor && anchor.getUserId() == BaseUserConfig.ins().getUserIdInt())
                || (null != deputy && deputy.getUserId() == BaseUserConfig.ins().getUserIdInt())) {

            mView.onReceivedShowDuetHalfModePopupHintInstructions();
        } else {

            mView.onReceivedToastNotify(R.string.room_enjoy_duet_full_song_vip_from_either_side);
        }
    }

    @Override
    public void onMuteAClick() {

        enableRemoteAutoVolumeControl(false);
    }

    @Override
    public void onMuteBClick() {

        enableRemoteAutoVolumeControl(true);
    }

    private void enableRemoteAutoVolumeControl(boolean enable) {

        TuneParametersModule tuneParametersModule = mModel.provideTuneParametersModule();
        if (null == tuneParametersModule) {

            return;
        }

        // The new state is the inverse of the current one whatever the enable argument says. The
        // argument is only forwarded to the view, to tell it which button triggered the toggle.
        boolean currentState = tuneParametersModule.duet().isDuetRemoteAutoVolumeControlEnabled();

        tuneParametersModule.duet().setDuetRemoteAutoVolumeControlEnabled(!currentState);

        VibratorHelper.vibratorOneshot(mView.onProvideViewInstance(), 500L);

        // The toast reports the new state: if it was on before, it is now off, so the "off" hint
        // is shown.
        if (currentState) {

            mView.onReceivedToastNotify(R.string.duet_room_auto_mute_off_hint);
        } else {

            mView.onReceivedToastNotify(R.string.duet_room_auto_mute_on_hint);
        }

        mView.onReceivedChangeRemoteAutoVolumeControlEnabled(enable, !currentState);
    }

    @Override
    public void openVote() {
        String url = mModel.provideRoomVoteUrl();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
    }

    /* *
     * 播放提示音
     *
     * @param i 声音ID
     */
    private void playSounding(int i) {

        // The pool is created lazily on the first sound, so initSoundPool must run before mSoundId
        // is read; otherwise both ids are still unset.
        if (null == mSoundPool) {

            initSoundPool();
        }

        // Plays at full left/right volume, priority 1, no loop, normal rate. A sound requested
        // before its load finishes may not play, because SoundPool loads asynchronously and this
        // call does not wait for it.
        mSoundPool.play(mSoundId[i], 1, 1, 1, 0, 1);
    }

    private void initSoundPool() {

        // SoundPool.Builder and AudioAttributes exist only from Lollipop on. Older devices fall
        // back to the deprecated constructor with the same 10 streams on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            SoundPool.Builder spBuilder = new SoundPool.Builder();
            spBuilder.setMaxStreams(10);

            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            spBuilder.setAudioAttributes(attrBuilder.build());

            mSoundPool = spBuilder.build();
        } else {

            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }

        // The load order must match the index meaning used by playSounding: index 0 is the appear
        // sound, index 1 the open sound.
        mSoundId[0] = mSoundPool.load(mView.onProvideViewInstance(), R.raw.room_treasure_box_gold_appear, 1);
        mSoundId[1] = mSoundPool.load(mView.onProvideViewInstance(), R.raw.room_treasure_box_gold_open, 1);
    }

    private void releaseSoundPool() {

        if (null != mSoundPool) {

            // Any exception from release is swallowed, and the finally block still clears the
            // field. This lets a later playSounding rebuild the pool instead of touching a
            // released one.
            try {

                mSoundPool.release();
            } catch (Exception e) {
            } finally {

                mSoundPool = null;
            }
        }
    }

    /* *
     * 当系统音量不足20%时弹出提示
     */
    private void showSystemVolumeTooLowToast() {
        // The toast is shown at most once per presenter. The flag is checked again inside the try
        // block before being set.
        if (isShowSystemVolumeTooLowToast) {
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        if (null == activity || activity.isFinishing()) {

            return;
        }

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (null == audioManager) {

            return;
        }

        try {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int now = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // If the stream maximum were 0, the float division gives NaN or infinity rather than
            // throwing. NaN fails the > 0.2 test, so the toast would still show. Example: max 15
            // and now 3 gives 0.2, which is not above 0.2, so the hint is shown.
            float p = (float) now / max;

            if (p > 0.2f) {// 音量大于20%不用提示

                return;
            }

            if (!isShowSystemVolumeTooLowToast) {

                isShowSystemVolumeTooLowToast = true;
                mView.onReceivedToastNotify(R.string.system_volume_small_notice);
            }
        } catch (Exception e) {

            // 系统服务已死时忽略异常，其余异常继续抛出
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                if (!(e instanceof DeadSystemException)) {

                    throw e;
                }
            }
        }
    }

    @Override
    public void showMore() {
        RoomConfig.RoleEnum identity = mModel.provideUserCurrentIdentity();
        boolean owner = false;
        // Only OWNER counts as owner here; MANAGER gets the non-owner menu.
        if (identity == RoomConfig.RoleEnum.OWNER) {
            owner = true;
        }
        mView.onReceivedShowRoomMoreDialogInstructions(owner, mModel.provideCollectRoomStatus(), hasFlag(FLAG_OPEN_BARRAGE), hasFlag2(FLAG2_IS_STICKER_SWITCH_ON), mModel.provideIsCareStickers());
    }

    @Override
    public void openRoomCollectionActivity() {

        FragmentActivity fragmentActivity = mView.onProvideViewInstance();
        // The collection page is not opened on a destroyed or finishing activity.
        if (null == fragmentActivity || fragmentActivity.isDestroyed() || fragmentActivity.isFinishing()) {

            return;
        }

        Bundle data = new Bundle();
        data.putString("roomId", mModel.provideRoomCurrentId());
        data.putString("roomCode", mModel.provideRoomCurrentCode());
        data.putString("roomName", mModel.provideRoomCurrentName());
        mView.onReceivedOpenActivityInstructions(RoomCollectionActivity.class, data, false);
    }

    /* *
     * 打开房间内当前的红包
     */
    @Override
    public void openCurrentPromoRedPacket() {

        RedPacketEntity redPacketEntity = mModel.provideCurrentPromoRedPacket();
        if (null == redPacketEntity) {

            return;
        }

        //如果打开时间未到
        if (TimeFormat.getServerTimeMillisByLocal() <= redPacketEntity.getReceiveTime()) {

            mView.onReceivedToastNotify(R.string.red_packet_is_cold);
        } else if (TimeFormat.getServerTimeMillisByLocal() >= redPacketEntity.getOverdueTime()) {

            //如果红包已过期，则跳过此红包
            mView.onReceivedToastNotify(R.string.red_packet_is_unavailable);
            // Skipping lets the model move past the expired packet so the next one can be offered.
            mModel.skipRedPacket(redPacketEntity);
        } else {

            //验证红包
            mModel.requestRedPacketVerifyInfo(mView.onProvideViewInstance(), redPacketEntity);
        }
    }

    /* *
     * 查看本人发出的红包详情
     */
    @Override
    public void onMyPromoRedPacketDetail() {

        PromoRedPacketCreatorEntity roomPromoRedPacketEntity = mModel.provideCurrentUserSendPromoRedPacket();
        if (null == roomPromoRedPacketEntity) {

            return;
        }

        Intent intent = new Intent(mView.onProvideViewInstance(), RedEnvelopeDetailsActivity.class);
        intent.putExtra("id", roomPromoRedPacketEntity.getRedPacketId());
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    /* *
     * View 已被销毁
     */
    @Override
    protected final void onIViewDestroyed() {

        // FLAG_HAS_KICK_SELF_OUT and FLAG_HAS_SET_KD_NUM_ON_BURST make the exit notification and the saved count run only
        // once, even if destruction is reported again.
        if (!hasFlag(FLAG_HAS_KICK_SELF_OUT)) {

            notifyServerExitRoom();// 通知服务器用户退出房间
            addFlag(FLAG_HAS_KICK_SELF_OUT);
        }

        if (!hasFlag(FLAG_HAS_SET_KD_NUM_ON_BURST)) {

            BaseUserConfig.ins().saveKdNumOnBurst();
            addFlag(FLAG_HAS_SET_KD_NUM_ON_BURST);
        }

        // Dialogs are dismissed before release() so none outlives the presenter's resources.
        mView.onReceivedDismissAllDialogsInstruction();

        release();

        // 清除房间聊天泡泡缓存数据
        ChatBubbleLoadManager.getLoadManager().clearCacheByUsageScenario("room");
    }

    @Override
    protected final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 327) {
            if (null != data) {
                CharSequence chatText = data.getCharSequenceExtra("input_text");
                SpannableStringBuilder stringBuilder = chatText instanceof SpannableStringBuilder ? (SpannableStringBuilder) chatText : new SpannableStringBuilder(chatText);
                ArrayList<AtUserEntity> atUserEntities = data.getParcelableArrayListExtra("at_info");
                if (null != atUserEntities && atUserEntities.size() > 0) {
                    int highLightColor = mModel.provideCurrentTextInputAtHighLightColor(mView.onProvideViewInstance());
                    int usedAtUserCount = atUserEntities.size();
                    for (int index = 0; index < usedAtUserCount; index++) {
                        AtUserEntity atUser = atUserEntities.get(index);
                        if (null != atUser) {

                            // A span whose indices fall outside the text makes setSpan throw. The
                            // failure is reported with the text and both indices, that mention is
                            // left unstyled, and the remaining mentions are still applied.
                            try {
                                stringBuilder.setSpan(new AtUserSpan(highLightColor), atUser.getStartIndex(), atUser.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception e) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("text", stringBuilder.toString());
                                params.put("atStartIndex", atUser.getStartIndex());
                                params.put("atEndIndex", atUser.getEndIndex());
                                LogApi.ins().report(e, "Room", params);
                            }
                        }
                    }

                }
                // The text is saved and pushed to the view even when there are no mention entries;
                // the list passed may be null.
                mModel.saveChatText(stringBuilder, atUserEntities);
                mView.onReceivedChatTextChanged(stringBuilder);
                if (data.hasExtra("change_mode_voice")) {
                    mView.onReceivedChatPageChange2VoiceMethodInstructions();
                }
            }
            // The result code is checked even when no data came back. 1030 and 1032 act without
            // data, while 1031 and 1041 need it.
            if (resultCode == IntentCode.ROOM_INPUT_TEXT) {
                sendChatMessage();
            } else if (resultCode == IntentCode.ROOM_INPUT_STICKER && data != null) {
                Parcelable parcelable = data.getParcelableExtra("entity");
                if (parcelable instanceof TextureInfo) {
                    TextureInfo entity = (TextureInfo) parcelable;
                    boolean isVipSticker = data.getBooleanExtra("is", false);
                    int textureId = data.getIntExtra("id", 0);
                    // A VIP sticker chosen without an active VIP opens the shop instead of
                    // sending.
                    if (isVipSticker && !BaseUserConfig.ins().isVipAvailable()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Origin", 7);
                        mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
                    } else if (System.currentTimeMillis() - mModel.provideLastStickerSendTime() >= HelperUtils.getHelperAppInstance().getNormalRoomStickerSendInterval()) {
                        mModel.requestSendStickerMessage(textureId, entity);
                    } else {
                        mView.onReceivedToastNotify(R.string.room_sticker_too_frequently_hint);
                    }
                }
            } else if (resultCode == IntentCode.ROOM_INPUT_VIP) {
                Bundle bundle = new Bundle();
                bundle.putInt("Origin", 7);
                mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
            } else if (resultCode == IntentCode.ROOM_SEND_IMAGE && data != null) {
                String imagePath = data.getStringExtra("image_path");
                if (!TextUtils.isEmpty(imagePath)) {
                    sendImage(imagePath);
                }
            }
        } else if (requestCode == 148 && resultCode == Activity.RESULT_OK && null != data) {
            int type = data.getIntExtra("type", 0);
            // Both result types read the beat id from the same "id" extra; the mic path passes no
            // accompany when the extra is not an AccompanyEntity.
            if (type == FullScreenLyricActivity.TYPE_FEEDBACK) {
                feedback(data.getIntExtra("id", 0),data.getIntExtra("key_1", 0));
            } else if (type == FullScreenLyricActivity.TYPE_MIC) {
                int beatId = data.getIntExtra("id", 0);
                Parcelable parcelable = data.getParcelableExtra("accompany");
                orderMicQueue(beatId, null, parcelable instanceof AccompanyEntity ? (AccompanyEntity) parcelable : null, true);
            }
        } else if (requestCode == 334 && null != data) {
            if (data.hasExtra("members_manage_at")) {
                String screenName = data.getStringExtra("members_manage_at");
                String atUserId = data.getStringExtra("members_manage_at_user_id");
                if (!TextUtils.isEmpty(screenName) && !TextUtils.isEmpty(atUserId)) {
                    // The user id arrives as a string; a non-numeric id silently skips opening the
                    // mention input.
                    try {
                        openAtItTextInput(Integer.parseInt(atUserId), screenName);
                    } catch (NumberFormatException e) {

                    }
                }
            }
        } else if (requestCode == 121) {
            // The field is cleared before the runnable is run, so it fires at most once even if
            // the runnable re-enters this path. Without a pending runnable the accompany page
            // opens after the headset check instead.
            Runnable runnable = mEnterRoomRecommendOrderSongDelayRunnable;
            mEnterRoomRecommendOrderSongDelayRunnable = null;
            if (null != runnable) {
                runnable.run();
            } else {
                checkHeadset(new HintAction() {
                    @Override
                    public void onAction() {
                        openAccompanyActivity();
                    }
                });
            }
        } else if (requestCode == 122) {
            if (resultCode == Activity.RESULT_OK) {
                mView.onReceivedRoomCompereBGSUpdated();
            }
        } else if (requestCode == 711) {
            // Result 2 appends the same id as RESULT_OK and also asks the model to resync red
            // packets.
            if (resultCode == Activity.RESULT_OK) {
                mRedPacketAnimationIdObservable.append(-12);
            } else if (resultCode == 1) {
                mRedPacketAnimationIdObservable.append(-13);
            } else if (resultCode == 2) {
                mRedPacketAnimationIdObservable.append(-12);
                mModel.requestSyncRoomRedPackets(mView.onProvideViewInstance());
            }
        } else if (requestCode == 159) {
            RoomBackpackItemsObservable backpackItemsObservable = mBackpackItemsObservable;
            if (null != backpackItemsObservable && null != data) {
                Serializable serializable = data.getSerializableExtra("box_consume_info");
                // Entries are applied in key order until one fails a cast; decrements done before
                // the failure are kept and the rest are dropped.
                if (serializable instanceof HashMap) {
                    try {
                        HashMap consumes = (HashMap) serializable;
                        Set<Integer> ids = consumes.keySet();
                        for (Integer id : ids) {
                            if (null != id) {
                                Integer count = (Integer) consumes.get(id);
                                if (null != count) {
                                    backpackItemsObservable.decItemCount(id, count);
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    private void sendImage(String file) {
        new Task(257, new ITaskHandler() {
            @Override
            public void handler(Task task, int taskCode, Object[] arguments) {
                try {
                    int width = 0, height = 0;
                    BitmapFactory.Options data = new BitmapFactory.Options();
                    int rotate;
                    try {
                        data.inJustDecodeBounds = true;
                        // Presetting both bounds to -1 means a failed decode leaves them
                        // non-positive. The check below then keeps width and height at 0 instead
                        // of reusing stale values.
                        data.outHeight = -1;
                        data.outWidth = -1;
                        BitmapFactory.decodeFile(file, data);
                        ExifInterface exif = new ExifInterface(file);
                        rotate = 0;
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_NORMAL:
                                rotate = 0;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }
                    } catch (Exception ignored) {
                        rotate = 0;
                    }
                    int realWidth = data.outWidth;
                    int realHeight = data.outHeight;
                    // Both dimensions must be positive; otherwise 0x0 is passed along with the
                    // file.
                    if (realWidth > 0 && realHeight > 0) {
                        // Rotations of 90 and 270 give an odd quotient, so the stored width and
                        // height are swapped. For example, a 4000x3000 file tagged ROTATE_90 is
                        // reported as 3000x4000; 0 and 180 keep 4000x3000.
                        if (rotate / 90 % 2 == 1) {
                            width = realHeight;
                            height = realWidth;
                        } else {
                            width = realWidth;
                            height = realHeight;
                        }
                    }
                    RoomManager roomManager = RoomManager.currentNullableInstance();
                    if (null != roomManager) {
                        roomManager.modifyImageChatMessage(file, width, height);
                    }
                } catch (Exception e) {

                }
            }
        }).postToBackground();
        // This runs right away on the calling thread, before the background task has measured the
        // image or modified the chat message.
        mView.onReceivedGoChatPageInstructions();
    }

    private void feedback(int beatId,int audioBit) {
        BeatFeedbackParameter parameter = new BeatFeedbackParameter();
        parameter.setSource("room");
        parameter.setBeatId(String.valueOf(beatId));
        // An audio bit of 0 is treated as absent and left unset on the parameter.
        if (0 != audioBit) {
            parameter.setAudioBit(audioBit);
        }
        int headsetStatus = 0;
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (null != roomManager) {
            // Status 1 means both connected checks hold. Status 2 means a headset is connected
            // that the wired check did not match and that is not bluetooth. Anything else,
            // including no room manager, stays 0.
            if (roomManager.isHeadsetConnected() && roomManager.isWiredHeadsetConnected()) {//有线耳机
                headsetStatus = 1;
            } else if (roomManager.isHeadsetConnected() && !roomManager.isBluetoothHeadsetConnected()) {
                headsetStatus = 2;
            }
        }
        parameter.setHeadsetStatus(headsetStatus);
        DialogHint.make(RecordFeedbackDialogFragment.newInstance(mView.onProvideViewInstance(), parameter)).show();
    }

    @Override
    public void showOwnerPanel() {
        // The owner panel and the gift ranking are both blocked while FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR or
        // FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR is set.
        if (!hasFlag(FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR) && !hasFlag2(FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR)) {
            BaseUserEntity roomOwner = mModel.provideRoomCurrentOwner();
            showUserPanel(roomOwner);
        }
    }

    @Override
    public void showFullScreenLyric(LyricView3 view) {
        NewLyricInfo lyricInfo = mModel.provideCurrentLyric();
        MicQueueUserEntity firstSingUser = mModel.provideMicSequenceCurrentFirst();
        // The lyric screen opens only with FLAG_HAS_LYRIC, a current singer, a lyric, and a lyric view
        // that has not shown the sing-finished state. A singer without an accompany opens nothing.
        if (hasFlag(FLAG_HAS_LYRIC) && null != firstSingUser && null != lyricInfo && !view.isShowingSingFinished()) {
            AccompanyEntity accompany = firstSingUser.getAccompany();
            if (null != accompany) {
                FullScreenLyricActivity.open(148, mView.onProvideViewInstance(), accompany.getAccompanyId(), firstSingUser, lyricInfo, view, mModel.provideCurrentPullStreamDuration());
            }
        }
    }

    @Override
    public void switchPage(int pageIndex) {
        // The new index is stored before the early return, so later back handling sees the
        // requested page even when the switch is skipped.
        int lastTabIndex = mCurrentIndex;
        mCurrentIndex = pageIndex;
        if (hasFlag(FLAG_IS_RELEASED)) {
            return;
        }
        // This flag is cleared on every switch and set again only on page 1 when both FLAG_OPEN_BARRAGE and
        // FLAG_BARRAGES_PREPARED are present.
        removeFlag2(FLAG2_MAIN_PAGE_SUBSCRIBED_BARRAGE);
        // Each page first drops the subscriptions it does not use and then binds its fragment
        // before subscribing its own.
        if (pageIndex == 0) {
            mModel.unsubscribeChatMessages();
            mModel.unsubscribeChatResponse();
            mModel.unsubscribeMicSequenceCount();
            mModel.unsubscribeRoomMembers();
            mModel.unsubscribeMicSequence();
            mModel.unsubscribeRoomActivities();
            BaseUserEntity compere = mModel.provideRoomCurrentOwner();
            mView.bindSettingsFragment(mModel.provideRoomCurrentName(), mModel.provideRoomCurrentCode(), mModel.provideRoomCurrentPassword(), mModel.provideIsRoomPasswordOn(), mModel.provideRoomCurrentPublicStatus(), mModel.provideRoomCurrentAdmins(), mModel.provideRoomCurrentSingMode(), mModel.provideRoomCurrentBanMicMode(), mModel.provideRoomCurrentRestrictMode(), mModel.provideUserCurrentIdentity(), mModel.provideRoomLabel(), HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch(), mModel.provideRoomTreasureBoxReceiveMode(), null == compere ? null : compere.getPortrait(), mModel.provideRoomCurrentSingCountMode(), mModel.provideRoomCurrentCutSongMode(), mModel.provideRoomCurrentPlayMode(), mModel.provideShowPlayMode());
            mModel.subscribeSettingsRoomConfig();
            mView.onReceivedDismissAnchorOnMicQueueAnimationInstructions(true);
        } else if (pageIndex == 1) {
            mModel.unsubscribeSettingsRoomConfig();
            // Duet play mode always shows the voice seat as Ungained regardless of the model's
            // seat status.
            mView.bindRoomFragment(mModel.provideRoomCurrentPlayMode() == RoomConfig.RoomPlayMode.Duet
                            ? RoomConfig.VoiceSeatStatusEnum.Ungained
                            : mModel.provideRoomVoiceSeatStatus(),
                    hasFlag(FLAG_SELF_ON_VOICE_SEAT),
                    hasFlag2(FLAG2_SHOW_VOICE_SEAT_GUIDE),
                    mModel.provideVoiceSeat1User(), mModel.provideVoiceSeat2User(), hasFlag(FLAG_VOICE_SEATS_HAS_USER), mModel.provideIsCareBarrages(), mModel.provideIsCareStickers(), hasFlag2(FLAG2_IS_STICKER_SWITCH_ON), mModel.provideRoomCurrentPlayMode());
            mModel.subscribeMicSequence();
            mModel.subscribeMicSequenceCount();
            mModel.subscribeRoomMembers();
            mModel.subscribeRoomActivities();
            mView.onReceivedOnlineCountsChanged(mModel.provideRoomCurrentMembersCount());
            // On page 1, chat messages are subscribed only when FLAG_OPEN_BARRAGE and FLAG_BARRAGES_PREPARED are both set.
            // With FLAG_OPEN_BARRAGE alone, FLAG_DELAY_SUBSCRIBE_BARRAGE is recorded instead; without FLAG_OPEN_BARRAGE the subscription
            // is dropped.
            if (hasFlag(FLAG_OPEN_BARRAGE)) {
                if (hasFlag(FLAG_BARRAGES_PREPARED)) {
                    addFlag2(FLAG2_MAIN_PAGE_SUBSCRIBED_BARRAGE);
                    mModel.subscribeChatMessages(true);
                } else {
                    addFlag(FLAG_DELAY_SUBSCRIBE_BARRAGE);
                }
            } else {
                mModel.unsubscribeChatMessages();
            }
            mModel.subscribeChatResponse();
            // Float window progress is synced only when moving directly between pages 1 and 2;
            // other transitions skip it.
            if (lastTabIndex == 2) {
                mView.onReceivedSynFloatWindowProgressToMain();
            }
        } else if (pageIndex == 2) {
            mModel.unsubscribeMicSequenceCount();
            mModel.unsubscribeSettingsRoomConfig();
            mModel.unsubscribeRoomMembers();
            mModel.unsubscribeMicSequence();
            mModel.unsubscribeRoomActivities();
            mView.bindChatFragment(mModel.provideSavedChatText(), hasFlag(FLAG_SELF_ON_VOICE_SEAT), hasFlag2(FLAG2_SHOW_VOICE_SEAT_GUIDE));
            mModel.subscribeChatMessages(false);
            mModel.subscribeChatResponse();
            mView.onReceivedDismissAnchorOnMicQueueAnimationInstructions(true);
            if (lastTabIndex == 1) {
                mView.onReceivedSynFloatWindowProgressToChat();
            }
        }
    }

    @Override
    public void handleBackPressed(boolean isSettingsPage) {
        if (hasFlag(FLAG_ROOM_GUIDE_SHOWING)) {
            mView.onReceivedDismissRoomGuideInstructions();
        } else {
            if (mCurrentIndex == 1) {
                int RoomTimesLimit = HelperUtils.getHelperAppInstance().getMaxJoinTimesOfRecommendRoom();
                // New users who have entered no more rooms than the configured limit leave at
                // once. Everyone else first sees the recommended-rooms dialog.
                if (BaseUserConfig.ins().isDefinedNewUserIn3020() && HelperUtils.getHelperAppInstance().getNewUserEnterRoomCounts(BaseUserConfig.ins().getUserId()) <= RoomTimesLimit) {
                    userExitRoom();
                } else {
                    RoomOutRecommendedDialogFragment.show(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), RoomConfig.RoomTypeEnum.Normal, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The room is left on dismiss only when a dialog instance is passed.
                            if(null == dialog) {
                                return;
                            }
                            userExitRoom();
                        }
                    });
                }
                // Back on page 1 never falls through to the main-page instruction.
                return;
            }
            mView.onReceivedGoMainPageInstructions();
        }
    }

    private void userExitRoom() {
        MicQueueUserEntity currentFirst = mModel.provideMicSequenceCurrentFirst();
        // An audio error entry is logged only when the leaving user is the current first singer.
        if (null != currentFirst && currentFirst.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
            AudioLogManager.instance().addError(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.STOP_PUSH_WITH_REASON, MicSequenceData.MoveReasonEnum.SER_USER_LEAVE_ROOM.getReason());
        }
        // The statistics are read before exitRoom, because exitRoom ends in release and the model
        // state may no longer be available afterwards.
        ShowScoreGuideRequirementStatisticsEntity statistics = mModel.provideRoomStatisticsReachedShowScoreGuideRequirement();
        exitRoom(true);
        examineByQuit(statistics);
    }

    @Override
    public void showUserPanel(BaseUserEntity data) {
        if (null == data) {
            return;
        }
        mView.onReceivedUserInformation(data.getUserId(), data, mModel.provideRoomCurrentId(), mModel.provideUserCurrentIdentity(), true, new UserPanelDialog.UserPanelListenerAdapter() {

            @Override
            public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomType) {
                mView.onReceivedDismissVoiceControlDialogInstructions();
                // Choosing the room already shown, or an empty id, does nothing beyond dismissing
                // the voice control dialog. The click is always reported as handled.
                if (!TextUtils.isEmpty(roomId) && !TextUtils.equals(roomId, mModel.provideRoomCurrentId())) {
                    new EnterRoomUtils(mView.onProvideViewInstance()).enterRoom(roomId, roomType, "userPanel");
                }
                return true;
            }
        });
    }

    @Override
    public void singerAvatarClick() {
        MicQueueUserEntity singer = mModel.provideMicSequenceCurrentFirst();
        if (null != singer) {
            showUserPanel(singer);
        }
    }

    @Override
    public void followSinger(BaseUserEntity data) {
        // A null user falls back to the current first singer; with neither, no request is made.
        if (null == data) {
            data = mModel.provideMicSequenceCurrentFirst();
        }
        if (null != data) {
            mModel.requestFollowSinger(mView.onProvideViewInstance(), data);
        }
    }

    @Override
    public void showGiftRanking() {
        if (!hasFlag(FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR) && !hasFlag2(FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR)) {
            Bundle bundle = new Bundle();
            bundle.putString("roomId", mModel.provideRoomCurrentId());
            bundle.putString("roomType", mModel.provideCurrentRoomType().type);
            mView.onReceivedOpenActivityInstructions(RoomRankListActivity.class, bundle, false);
        }
    }

    @Override
    public void showMicSequence() {
        RoomAccompanyAndMicActivity.openAccompanyAndMicActivity(mView.onProvideViewInstance(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, mModel.provideRoomCurrentRestrictMode(), mModel.provideMicSequenceCurrentCount(), 0);
    }

    @Override
    public void reconnect() {
        mModel.joinGroup();
    }

    @Override
    public void exitRoom(boolean isUserAction) {
        mView.onReceivedDismissAllDialogsInstruction();
        // The server exit notice and the saved value are each guarded by a flag, so repeated calls
        // send and save only once. The dialogs dismissal and release run on every call.
        if (!hasFlag(FLAG_HAS_KICK_SELF_OUT)) {
            notifyServerExitRoom();
            addFlag(FLAG_HAS_KICK_SELF_OUT);
        }
        // Only a user action finishes the screen; other callers leave that to the view.
        if (isUserAction) {
            mView.onReceivedFinishInstructions();
        }
        if (!hasFlag(FLAG_HAS_SET_KD_NUM_ON_BURST)) {
            BaseUserConfig.ins().saveKdNumOnBurst();
            addFlag(FLAG_HAS_SET_KD_NUM_ON_BURST);
        }
        release();
    }

    @Override
    public void selectSongs(boolean isFastClick) {
        boolean showVideoGuide = false;
        //未上麦、没有座位且未看过引导视频时，优先播放已缓存的引导视频
        if (isFastClick && !mModel.querySelfIsOnMic() && mModel.provideOwnVoiceSeat() == null
                && !VideoExaminer.ins().queryUserViewedRoomGuideVideo(BaseUserConfig.ins().getUserIdInt())) {
            VideoExaminer.Pair queryResult = VideoExaminer.ins().queryHasCachedRoomGuideVideo();
            // A null result means no video is cached, so the code falls through to the normal
            // headset check.
            if (queryResult != null) {
                Bundle extras = new Bundle();
                extras.putParcelable("entity", (Parcelable) queryResult.first);
                extras.putString("video_path", ((File) queryResult.second).getAbsolutePath());
                extras.putString("cover_path", ((File) queryResult.third).getAbsolutePath());
                mView.onReceivedOpenActivityForResultInstructions(RoomVideoGuideActivity.class, extras, 121, false);
                showVideoGuide = true;
            }
        }
        // The accompany screen opens only after the headset check's action runs.
        if (!showVideoGuide) {
            checkHeadset(new HintAction() {
                @Override
                public void onAction() {
                    openAccompanyActivity();
                }
            });
        }
    }

    @Override
    public void showVoiceControl(boolean as) {
        if (this.hasFlag(FLAG_VIEW_FORCE_GROUND)) {
            TuneParametersModule mTuneParameters = mModel.provideTuneParametersModule();
            MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();

            if (mTuneParameters != null && mic != null) {
                boolean selfIsSinger = BaseUserConfig.ins().isLogin(mic.getUserId());
                // For a compere entry, only the compere themself gets the voice control dialog.
                if (mic.isCompere()) {
                    if (selfIsSinger) {
                        mView.onReceivedShowVoiceControlDialogInstructions(
                                this.hasFlag(FLAG_COMPERE_MODE),
                                this.hasFlag(FLAG_CURRENT_SONG_HAS_ORIGINAL),
                                this.hasFlag(FLAG_CURRENT_SONG_DISABLE_GUIDE),
                                as,
                                this.isSelfSinging(),
                                mTuneParameters,
                                this);
                    }
                } else {
                    NormalRoomPushStreamParams params = null;
                    CurrentDuetDeputyUserEntity deputy = mic.getCurrentDuetDeputyUser();
                    // The singer uses the anchor stream params and the duet deputy uses the deputy
                    // params. Anyone else gets null, and no dialog opens.
                    if (selfIsSinger) {
                        params = this.mModel.providePushAnchorStreamParams();
                    } else if (deputy != null && BaseUserConfig.ins().isLogin(deputy.getUserId())) {
                        params = this.mModel.providePushDeputyStreamParams();
                    }
                    // The push params must belong to the song currently on the first mic. Params
                    // left over from another task ID do not open the tune dialog.
                    if (params != null && TextUtils.equals(mic.getTaskId(), params.getTaskId())) {
                        mView.onReceivedShowSingTuneDialogInstructions(mic, selfIsSinger, params, mTuneParameters, this.hasFlag(FLAG_CURRENT_SONG_HAS_ORIGINAL),
                                this.hasFlag(FLAG_CURRENT_SONG_DISABLE_GUIDE), this);
                    }
                }
            }
            // This toast check runs whether or not a dialog was opened.
            if (!this.hasFlag(FLAG_COMPERE_MODE)) {
                this.showSystemVolumeTooLowToast();
            }
        } else {
            // When FLAG_VIEW_FORCE_GROUND is not set, nothing is shown and only FLAG_DELAY_SHOW_VOICE_CONTROL is recorded.
            this.addFlag(FLAG_DELAY_SHOW_VOICE_CONTROL);
        }
    }


    @Override
    public void openVoiceSeatsControl() {
        RoomConfig.VoiceSeatStatusEnum mVoiceSeatStatus = mModel.provideRoomVoiceSeatStatus();
        RoomConfig.RoleEnum mRole = mModel.provideUserCurrentIdentity();
        // Any user may open the seat control when seats are Active. When seats are Inactive, only
        // managers and owners may open it.
        if (mVoiceSeatStatus == RoomConfig.VoiceSeatStatusEnum.Active ||
                (mVoiceSeatStatus == RoomConfig.VoiceSeatStatusEnum.Inactive
                        && (mRole == RoomConfig.RoleEnum.MANAGER || mRole == RoomConfig.RoleEnum.OWNER))) {
            this.mView.onReceivedOpenVoiceSeatsControlInstructions(
                    mModel.provideRoomCurrentId(),
                    mRole
            );
            // The seat hint is dismissed only when the control actually opens.
            this.mView.onReceivedDismissVoiceSeatsHintInstructions();
        }
    }

    @Override
    public void openVoiceSeatsActivity() {
        Bundle extras = new Bundle();
        extras.putString("roomId", this.mModel.provideRoomCurrentId());
        this.mView.onReceivedOpenActivityInstructions(OpenVoiceSeatsActivity.class, extras, false);
    }

    @Override
    public void changeRoomBackground() {
        Bundle extras = new Bundle();
        extras.putString("roomId", this.mModel.provideRoomCurrentId());
        extras.putInt("id", this.mModel.provideRoomCurrentBackgroundId());
        this.mView.onReceivedOpenActivityInstructions(ChangeRoomBackgroundActivity.class, extras, false);
    }

    @Override
    public void privateChat() {
        this.mView.onReceivedOpenActivityInstructions(ChatDefaultActivity.class, null, false);
    }

    @Override
    public void openRedPacketEntrance() {
        this.mView.onReceivedOpenActivityForResultInstructions(RedEnvelopePageActivity.class, null, 711, false);
    }

    @Override
    public void openCurrentRedPacket() {
        RedPacketEntity entity = mModel.provideCurrentTopRedPacket();
        if (entity != null) {
            // A packet at or before its receive time cannot be opened yet.
            if (TimeFormat.getServerTimeMillisByLocal() <= entity.getReceiveTime()) {
                mView.onReceivedToastNotify(R.string.red_packet_is_cold);
            } else if (TimeFormat.getServerTimeMillisByLocal() >= entity.getOverdueTime()) {
                mView.onReceivedToastNotify(R.string.red_packet_is_unavailable);
                mModel.skipRedPacket(entity);
            } else {
                // The dialog's second argument is true only for a fans packet whose sender is
                // already a friend.
                mView.onReceivedOpenReceiveRedPacketDialogInstructions(entity, entity.isFansRedPacket() && IMManagerParty.instance().getExtChat().hasFriend(entity.getToUser().getUserId()), new InteriorRedPacketDialogListener());
            }
        }
    }

    @Override
    public void showRoomManagers() {
        this.mView.onReceivedOpenActivityInstructions(RoomManagerDisplayActivity.class, null, false);
    }

    @Override
    public void shareRoom() {
        String roomId = this.mModel.provideRoomCurrentId();
        RoomConfig.RoomTypeEnum roomType = this.mModel.provideCurrentRoomType();
        // A null room type is sent as an empty string.
        String roomTypeValue = roomType == null ? "" : roomType.type;

        Intent intent = new Intent(this.mView.onProvideViewInstance(), NewShareActivity.class);
        intent.putExtra("roomCode", this.mModel.provideRoomCurrentCode());
        intent.putExtra("share_index", 0);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomType", roomTypeValue);
        intent.putExtra("roomMode", this.mModel.provideUserCurrentIdentity());
        intent.putExtra("branchRoomPlayMode", this.mModel.provideRoomCurrentPlayMode().branchValue);
        this.mView.onReceivedOpenActivityForResultInstructions(intent, 200, false);
    }

    @Override
    public void shareAccompany() {
        ShareAccompanyActivity.Companion.open(this.mView.onProvideViewInstance());
    }

    @Override
    public void onReviseRoomPasswordEdit() {
        this.mView.onReceivedEditRoomPasswordInstructions(this.mModel.provideRoomCurrentPassword(), new HintAction2<String>() {

            @Override
            public void onAction(String data) {
                mModel.requestRoomModeActivityStatus(mView.onProvideViewInstance(), data);
            }
        });
    }

    @Override
    public void wantPlay() {
        new WantPlayManager().showRoomWantPlayPanel(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), "roomWant");
    }

    @Override
    public void switchDuetLowLatencyMode() {
        MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
        // Only the lead singer of a duet may toggle low-latency mode. Every other case, including
        // no current mic, shows the same toast.
        if (mic == null || !mic.isDuet() || !BaseUserConfig.ins().isLogin(mic.getUserId())) {
            this.mView.onReceivedToastNotify(R.string.room_duet_low_latency_only_anchor_can_operate);
            return;
        }
        TuneParametersModule module = this.mModel.provideTuneParametersModule();
        if (module == null) {
            return;
        }

        // This is a toggle: the new state is the inverse of the state stored in the tuning module.
        boolean lowLatencyEnabled = !module.duet().isLowLatencyModeEnabled();
        module.duet().setLowLatencyModeEnabled(lowLatencyEnabled);

        // The mic's RTC config is kept in step with the module so both hold the same value.
        RtcConfigEntity rtcConfig = mic.getRtcConfig();
        if (rtcConfig != null) {
            rtcConfig.updateLoLatencyModeEnabled(lowLatencyEnabled);
        }

        // Local listeners are updated before the server request is sent, so the UI does not wait
        // for the network.
        this.onReceivedCurrentSongLowLatencyModeChanged(true, mic, mic);

        this.mModel.requestNotifyDuetLowLatencyModeChanged(this.mView.onProvideViewInstance(), mic.getTaskId(), lowLatencyEnabled, true);

        GiftConfigEntity giftConfig = mic.getGiftConfig();
        RoomManager mRoomManager = RoomManager.currentNullableInstance();
        if (mRoomManager != null && giftConfig != null) {
            mRoomManager.setHighTrackModel(giftConfig);
        }
    }

    @Override
    public void showGiftsPanel() {
        // Read the pending free-gift-hint runnable into a local and null the field before acting.
        // A second showGiftsPanel call then sees null and cannot cancel or run the same runnable
        // twice.
        Runnable delayRunnable = this.mDelayDismissFreeGiftHintRunnable;
        mDelayDismissFreeGiftHintRunnable = null;
        if (delayRunnable != null) {
            // Cancel the delayed post first, then run the runnable now, so the hint is dismissed
            // exactly once and does not fire again later.
            this.mModel.requestCancelDelayedTask(delayRunnable);
            delayRunnable.run();
        }

        this.mView.onReceivedShowGiftPanelInstructions(
                null,
                this.provideBackpackItemsObservable(),
                new GiftPanelDialogV2.GiftPanelDialogListener() {
                    @Override
                    public void onBuyKDClicked() {
                        UserAccountActivity.Companion.open(mView.onProvideViewInstance(), 0, mModel.provideRoomCurrentId());
                    }

                    @Override
                    public void onSendGiftClicked(final ImagePresentEntity giftEntity, RoomConfig.RoomSendGiftMode mode,
                                                  MicQueueUserEntity leadSingerUser, CurrentDuetDeputyUserEntity deputyUser) {
                        final MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
                        // A gift needs a current first mic as its recipient. Without one, the user
                        // only gets a dialog.
                        if (mic == null) {
                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable,
                                    200, R.string.room_sendgift_nonmic_promot, R.string.confirm, null
                            );
                            return;
                        }

                        final RoomGiftSendCacheEntity temp = new RoomGiftSendCacheEntity(giftEntity, mode, leadSingerUser, deputyUser);

                        // Sending to all mics charges twice only when both a lead singer and a
                        // duet deputy are present. For example, a price of 10 then costs 20 coins
                        // or 2 backpack items.
                        final int giftCount = (temp.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_ALL_MIC && temp.getLeadMic() != null && temp.getDeputyUser() != null) ?
                                2 : 1;
                        if (giftEntity instanceof BackpackItemImagePresentDelegateEntity) {
                            long retainCount = provideBackpackItemsObservable().decItemCount(
                                    (BackpackItemImagePresentDelegateEntity) giftEntity, giftCount
                            );

                            // A negative remainder means the backpack had fewer items than
                            // giftCount, so nothing is sent.
                            if (retainCount >= 0) {
                                mModel.requestUpdateGiftAutoSendTracks(temp);
                                mModel.requestSendGift(mView.onProvideViewInstance(), temp, mic);
                            } else {
                                mView.onReceivedToastNotify(R.string.gift_panel_backpack_item_use_up);
                            }
                        } else {
                            // Coin gifts check the locally cached balance, not the server.
                            long kdRetain = BaseUserConfig.ins().getKdNum();
                            long needPay = giftEntity.getPrice() * giftCount;

                            if (kdRetain < needPay) {
                                dismissGiftPanelAndShowRechargeDialog();
                            } else {
                                // The balance is reduced locally before the send request so the
                                // panel can show the new amount right away.
                                BaseUserConfig.ins().decKdNumOnBurst(needPay);
                                mModel.requestUpdateGiftAutoSendTracks(temp);
                                mModel.requestSendGift(mView.onProvideViewInstance(), temp, mic);
                                mView.onReceivedGiftsPanelKDNumUpdated();
                            }
                        }
                    }

                    @Override
                    public void onUseBackpackItemClicked(BackpackItemDetailEntity item) {
                        if (item != null) {
                            // Only "treasure" items open the box distribution screen. Any other
                            // type just shows its tip, if it has a message.
                            switch (item.getType()) {
                                case "treasure":
                                    BackpackDistributeBoxActivity.open(
                                            mView.onProvideViewInstance(),
                                            item.getIntItemId(),
                                            159,
                                            mModel.provideRoomCurrentCode(),
                                            false
                                    );
                                    break;
                                default:
                                    BackpackItemMsgEntity msg = item.getMsg();
                                    if (msg != null) {
                                        mView.onReceivedToastNotify(msg.getTip());
                                    }
                            }
                        }
                    }

                    @Override
                    public void onGiftPanelDismiss() {
                        mView.onReceivedGiftsPanelDismiss();
                        // The bottom indicator goes back to 0 when the gift panel closes and is
                        // set to 4 when it opens.
                        mView.onReceivedRoomActBottomInIndicator(0);
                    }

                    @Override
                    public void onGiftPanelShow() {
                        mView.onReceivedGiftsPanelShow();
                        mView.onReceivedRoomActBottomInIndicator(4);
                    }
                },
                mModel.provideSendComboGiftSendMode()
        );

        MicQueueUserEntity leadSinger = mModel.provideMicSequenceCurrentFirst();
        if (leadSinger != null) {
            mView.onReceivedGiftsPanelLeadSingerUpdated(leadSinger);
        }

        this.mModel.requestGifts(this.mView.onProvideViewInstance(), true);

    }

    @Override
    public void showRoomMembers() {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", this.mModel.provideRoomCurrentId());
        bundle.putString("roomType", this.mModel.provideCurrentRoomType().type);
        bundle.putInt("room_member_num", this.mModel.provideRoomCurrentMembersCount());
        this.mView.onReceivedOpenActivityForResultInstructions(MembersDisplayActivity.class, bundle, 334, false);

    }

    @Override
    public void showMessageEdit(boolean switchToKeyboard, int initialKeyboard) {
        SpannableStringBuilder savedText = this.mModel.provideSavedChatText();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("initial_text", savedText);
        bundle.putInt("initial_keyboard", initialKeyboard);
        bundle.putBoolean("is_support_multi_line", true);
        bundle.putBoolean("auto_close", switchToKeyboard);
        bundle.putString("room_id", this.mModel.provideRoomCurrentId());
        int color = this.mModel.provideCurrentTextInputAtHighLightColor(this.mView.onProvideViewInstance());
        bundle.putInt("high_light_link_color", color);
        // Opening straight to the keyboard always uses input method 1. Otherwise FLAG_SELF_ON_VOICE_SEAT
        // selects method 2.
        if (switchToKeyboard) {
            bundle.putInt("input_method", 1);
        } else {
            bundle.putInt("input_method", this.hasFlag(FLAG_SELF_ON_VOICE_SEAT) ? 2 : 1);
        }

        ArrayList<AtUserEntity> atInfo = this.mModel.provideCurrentlyAtInfo();
        // The at-user list is attached only when it is non-empty.
        if (atInfo != null && atInfo.size() > 0) {
            bundle.putParcelableArrayList("at_info", atInfo);
        }

        this.mView.onReceivedOpenActivityForResultInstructions(TextInputActivity.class, bundle, 327, false);
    }

    @Override
    public void sendChatMessage() {

        SpannableStringBuilder text = this.mModel.provideSavedChatText();
        // A user who is not logged in is returned silently, with no toast.
        if (!BaseUserConfig.ins().isLogin()) {
            return;
        } else if (TextUtils.isEmpty(text)) {
            this.mView.onReceivedToastNotify(R.string.none_message_content);
            return;
        }
        long banTime = this.mModel.provideUserCurrentForbiddenTalkTime();
        if (CommonUtils.isBan(banTime)) {
            // This value is used both to pick the plural form and as the format argument.
            int day = TimeFormat.getTimeLeftInMinutes(banTime);
            String promot = this.mView.onProvideViewInstance().getResources().getQuantityString(R.plurals.shut_up_remind, day, day);
            this.mView.onReceivedToastNotify(promot);
        } else {
            // The saved text is sent before it is cleared. Clearing it first would send an empty
            // message.
            this.mModel.requestSendSavedChatMessage();
            this.mModel.saveChatText(new SpannableStringBuilder(), null);
            this.mView.onReceivedChatTextChanged("");
        }
    }

    @Override
    public void processMessageLink(String url) {
        new WebIntent.Builder(mView.onProvideViewInstance())
                .setData(url)
                .build()
                .show();
    }

    @Override
    public void resendMessage(final AbsRoomChatMessage message) {
        long banTime = this.mModel.provideUserCurrentForbiddenTalkTime();
        if (CommonUtils.isBan(banTime)) {
            int day = TimeFormat.getTimeLeftInMinutes(banTime);
            String promot = this.mView.onProvideViewInstance().getResources().getQuantityString(R.plurals.shut_up_remind, day, day);
            this.mView.onReceivedToastNotify(promot);
        } else {
            // A resend needs confirmation, and it is offered only when the user is not banned from
            // talking. The ban check matches the one in sendChatMessage.
            this.mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.chat_detail_resend_message, R.string.confirm, R.string.cancel, new HintAction() {
                @Override
                public void onAction() {
                    mModel.requestResendMessage(message);
                }
            }, null);
        }
    }

    /**
     * Resends the cached gift at this index to the current first mic user. It checks the backpack
     * stock or the coin balance before sending, and nothing is sent when the cache slot is empty.
     */
    @Override
    public void resendGift(final int index) {
        MicQueueUserEntity singer = mModel.provideMicSequenceCurrentFirst();
        RoomGiftSendCacheEntity gift = mModel.providePrePresent(index);
        if (null == gift) return;
        int price;
        // A gift aimed at the duet deputy can only go out while the singer still has a deputy
        // attached. Any other mode only needs a singer on the mic.
        if (null != singer && (gift.getSendMode_2() != RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC
                || null != singer.getCurrentDuetDeputyUser())) {
            // Price works as a multiplier. Sending to all mics costs double only when both the
            // lead and the deputy are present, so a 30-coin gift costs 60 coins here.
            if (gift.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_ALL_MIC && null != gift.getLeadMic() && null != gift.getDeputyUser()) {
                price = 2;
            } else {
                price = 1;
            }
            if (null != gift.getBackpackItem()) {
                // A non-negative result means enough backpack items were left to cover the
                // multiplier. A negative result means the stock ran out, and any running auto-send
                // is stopped.
                if (provideBackpackItemsObservable().decItemCount(gift.getBackpackItem().getIntItemId(), price) >= 0) {
                    // The auto-send track is refreshed before the request so that it matches the
                    // gift being sent.
                    mModel.requestUpdateGiftAutoSendTracks(gift);
                    mModel.requestSendGift(mView.onProvideViewInstance(), gift, singer);

                } else {
                    mView.onReceivedToastNotify(R.string.gift_panel_backpack_item_use_up);
                    mModel.requestCompleteAnyGiftAutoSend();
                }
            } else {
                long kdCount = BaseUserConfig.ins().getKdNum();
                // The product is computed in long so the multiplied price cannot overflow int.
                long useCount = price * (long) gift.getPrice();
                // When the balance is too low, auto-send is stopped before the recharge prompt so
                // that the loop does not keep retrying.
                if (kdCount < useCount) {
                    mModel.requestCompleteAnyGiftAutoSend();
                    dismissGiftPanelAndShowRechargeDialog();
                } else {
                    // The coins are deducted locally right away, and the panel is then told to
                    // redraw the balance, without waiting for the request.
                    BaseUserConfig.ins().decKdNumOnBurst(useCount);
                    mModel.requestResendGift(mView.onProvideViewInstance(), singer, index);
                    mView.onReceivedGiftsPanelKDNumUpdated();
                }
            }
        } else if (null != singer) {
            mView.onReceivedToastNotify(R.string.room_gift_duet_leave_notice);
        } else {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_sendgift_nonmic_promot, R.string.confirm, null);
        }

    }

    @Override
    public void autoSendGift(int index, int period) {
        MicQueueUserEntity singer = mModel.provideMicSequenceCurrentFirst();
        RoomGiftSendCacheEntity gift = mModel.providePrePresent(index);
        if (null == gift) return;
        // The same deputy-presence rule as in resendGift applies here. Without a singer, auto-send
        // is still started.
        if (null != singer && gift.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC && null == singer.getCurrentDuetDeputyUser()) {
            mView.onReceivedToastNotify(R.string.room_gift_duet_leave_notice);
        } else {
            mModel.requestStartGiftAutoSend(index, period);
        }
    }

    @Override
    public void autoSendCustomCountGift(final int trackIndex) {
        final MicQueueUserEntity singer = mModel.provideMicSequenceCurrentFirst();
        final RoomGiftSendCacheEntity gift = mModel.providePrePresent(trackIndex);
        if (null == gift) return;
        if (null != singer && (gift.getSendMode_2() != RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC
                || null != singer.getCurrentDuetDeputyUser())) {
            // The count dialog answers later, so the callback re-checks the state it relies on.
            mView.onReceivedOpenAutoSendGiftCustomCountDialogInstructions(new GiftCustomSetCountDialog.IGiftCustomSetCountDialogListener() {
                @Override
                public void onGetEditedContent(int count) {
                    MicQueueUserEntity sing = mModel.provideMicSequenceCurrentFirst();
                    // The callback does nothing if the first mic user changed while the dialog was
                    // open, compared by task id.
                    if (null == sing || !TextUtils.equals(sing.getTaskId(), singer.getTaskId())) {
                        return;
                    }
                    RoomGiftSendCacheEntity current = mModel.providePrePresent(trackIndex);
                    // If the slot now holds a different gift, the tracks are re-registered with
                    // the gift captured when the dialog opened.
                    if (null == current || gift.getGiftId() != current.getGiftId()) {
                        mModel.requestUpdateGiftAutoSendTracks(gift);
                    }
                    mModel.requestStartGiftAutoSend(trackIndex, count);
                }
            });
        } else if (null != singer) {
            mView.onReceivedToastNotify(R.string.room_gift_duet_leave_notice);
        } else {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_sendgift_nonmic_promot, R.string.confirm, null);
        }
    }

    @Override
    public void stopAutoSendGift(int index) {
        mModel.requestStopGiftAutoSend(index);
    }

    @Override
    public void autoSendGiftIntervalDown() {
        // A non-positive result means no slower step is left, and the interval is kept as it is.
        long newSpeed = mUtils.lookAutoSendGiftDownedInterval(mModel.provideCurrentAutoSendGiftInterval());
        if (newSpeed > 0) {
            mModel.requestChangeGiftAutoSendInterval(newSpeed);
        }
        // The down control stays enabled only if one more step beyond the new value exists. Up is
        // always possible after stepping down.
        boolean down = mUtils.lookAutoSendGiftDownedInterval(newSpeed) > 0;
        boolean up = true;
        mView.onReceivedAutoSendGiftSpeedStatusChanged(down, up);
    }

    @Override
    public void autoSendGiftIntervalUp() {
        long newSpeed = mUtils.lookAutoSendGiftUppedInterval(mModel.provideCurrentAutoSendGiftInterval());
        if (newSpeed > 0) {
            mModel.requestChangeGiftAutoSendInterval(newSpeed);
        }
        boolean down = true;
        // This mirrors autoSendGiftIntervalDown: up stays enabled only if a further faster step
        // exists.
        boolean up = mUtils.lookAutoSendGiftUppedInterval(newSpeed) > 0;
        mView.onReceivedAutoSendGiftSpeedStatusChanged(down, up);
    }

    @Override
    public void removeSelfMicSequence() {
        // The singer asks for confirmation before leaving. A logged-in duet deputy gets its own
        // dialog, and any other user gets nothing.
        final MicQueueUserEntity singer = mModel.provideMicSequenceCurrentFirst();
        if (null != singer) {
            CurrentDuetDeputyUserEntity deputy = singer.getCurrentDuetDeputyUser();
            if (BaseUserConfig.ins().isLogin(singer.getUserId())) {
                HintAction ac = new HintAction() {
                    @Override
                    public void onAction() {
                        // The action runs after confirmation, so the room and the current singer
                        // are looked up again. Nothing happens if the user is no longer the first
                        // singer.
                        RoomManager roomManager = RoomManager.currentNullableInstance();
                        MicQueueUserEntity user = mModel.provideMicSequenceCurrentFirst();
                        if (null != roomManager && null != user && BaseUserConfig.ins().isLogin(user.getUserId())) {
                            // -1 means an immediate removal. A duet never waits for the delayed
                            // cutoff.
                            long millis = -1;
                            if (!user.isDuet()) {
                                millis = roomManager.getMembersAndMicSequenceManager().provideDelayCutoffTime();
                            }
                            // With a delay of at least 500 ms, the push is muted first and the
                            // removal happens after the view's finish countdown. Shorter delays
                            // remove at once.
                            if (millis >= 500) {
                                TuneParametersModule tune = mModel.provideTuneParametersModule();
                                if (null != tune) {
                                    tune.tune().mutePush();
                                }
                                mView.onReceivedStopSingingPrepareToFinish(millis, new Runnable() {
                                    @Override
                                    public void run() {
                                        removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_USER_SELF);
                                    }
                                });
                            } else {
                                removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_USER_SELF);
                            }
                        }
                    }
                };
                // Without a deputy, a plain confirm dialog is used. With a deputy, the singer is
                // warned that the duet ends too.
                if (null == deputy) {
                    mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable,
                            200, R.string.room_mic_quit_tip, R.string.confirm, R.string.cancel, ac, null);
                } else {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, mView.onProvideViewInstance(),
                            R.string.room_duet_quit_anchor_hint_desc, R.string.confirm, ac, R.string.cancel, null)
                            .title(R.string.room_duet_quit_anchor_hint_title).show();
                }
            } else if (null != deputy && BaseUserConfig.ins().isLogin(deputy.getUserId())) {
                FragmentActivity activity = mView.onProvideViewInstance();
                String des = activity.getString(R.string.room_duet_quit_deputy_hint_desc, singer.getNickname());
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, des, R.string.confirm, new HintAction() {
                    @Override
                    public void onAction() {
                        // The check is repeated on confirmation in case the deputy already left
                        // the duet while the dialog was shown.
                        if (isSelfDuetDeputySinging()) {
                            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_USER_SELF);
                        }
                    }
                }, R.string.cancel, null).title(R.string.room_duet_quit_deputy_hint_title).show();
            }
        }
    }

    @Override
    public void nextEnterRoomAnim() {
        // The field is read into a local once so the null check and both calls use the same
        // instance.
        CarDecorationAnimationObservable animationFactory = this.mAnimationFactory;
        if (null != animationFactory) {
            // resume runs before onPlayCompleted so that the next queued entry animation can
            // start.
            animationFactory.resume();
            animationFactory.onPlayCompleted();
        }
    }

    @Override
    public void clearEnterRoomAnim() {
        CarDecorationAnimationObservable animationFactory = this.mAnimationFactory;
        if (null != animationFactory) {
            // The queue is cleared first, so that onPlayCompleted finds nothing left to play.
            animationFactory.clear();
            animationFactory.onPlayCompleted();
        }
    }

    @Override
    public void nextRedPacketAnim() {
        mRedPacketAnimationIdObservable.done();
    }

    @Override
    public void clearRedPacketAnim() {
        // The pending ids are cleared before done() for the same reason, so that nothing further
        // is played.
        mRedPacketAnimationIdObservable.clear();
        mRedPacketAnimationIdObservable.done();
    }

    @Override
    public void openVoiceSeatSpeak() {
        // Speaking is opened only while this flag is set. The guide flag below is handled
        // regardless.
        if (hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
            mModel.openVoiceSeatSpeak();
        }
        // The guide is marked as shown both in memory and in persisted helper state so it does not
        // appear again.
        if (hasFlag2(FLAG2_SHOW_VOICE_SEAT_GUIDE)) { // 关闭语音连麦引导
            removeFlag2(FLAG2_SHOW_VOICE_SEAT_GUIDE);
            HelperUtils.getHelperAppInstance().setShownNormalRoomVoiceSeatGuide();
            mView.onReceivedCloseVoiceSeatsGuideInstructions();
        }
    }

    @Override
    public void closeVoiceSeatSpeak() {
        if (hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
            mModel.closeVoiceSeatSpeak();
        }
    }

    @Override
    public void getCurrentTreasureBox(int x, int y, int width, int height, PointF density, long surplus) {
        TreasureEntity treasure = mModel.provideCurrentTreasureBox();
        if (null != treasure) {
            boolean isOpenCaptcha = HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch();
            // The verified claim path is taken only when the captcha switch is on and the room
            // uses the safety-verify mode. Otherwise the box is claimed directly.
            if (isOpenCaptcha && mModel.provideRoomTreasureBoxReceiveMode() == RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY) {
                mModel.requestCheckCurrentTreasureBox(mView.onProvideViewInstance(), mModel.provideCurrentRoomType().getNewType(),
                        treasure.getTreasureId(), treasure.getTreasureType(), x, y, width, height, density, surplus);
            } else {
                mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(), mModel.provideCurrentRoomType().getNewType(), false,
                        treasure.getTreasureId(), treasure.getTreasureType(), x, y, width, height, density, surplus);
            }
        }
    }

    @Override
    public void reviseBarrageMode(boolean show) {
        // The barrage flag is set before the model and view are told, so flag checks during those
        // calls see it as on.
        if (show) {
            addFlag(FLAG_OPEN_BARRAGE);
            mModel.requestOpenBarrages();
            mView.onReceivedOpenBarragesInstructions();
            // Chat subscription is handled only when the current index is 1 and it is not already
            // active. Otherwise FLAG_DELAY_SUBSCRIBE_BARRAGE is recorded for later.
            if (mCurrentIndex == 1 && !hasFlag(FLAG_PAGE_SCROLLING) && !hasFlag2(FLAG2_MAIN_PAGE_SUBSCRIBED_BARRAGE)) {
                if (hasFlag(FLAG_BARRAGES_PREPARED)) {
                    addFlag2(FLAG2_MAIN_PAGE_SUBSCRIBED_BARRAGE); // 激活聊天消息
                    mModel.subscribeChatMessages(true);
                } else {
                    addFlag(FLAG_DELAY_SUBSCRIBE_BARRAGE);
                }
            }
        } else {
            removeFlag(FLAG_OPEN_BARRAGE);
            mModel.requestCloseBarrages();
            mView.onReceivedCloseBarragesInstructions();
        }
    }

    @Override
    public void reviseStickerMode(boolean openSticker) {
        // The fixed 2 and 2000L arguments are passed through as they are.
        mModel.setStickerLocalSwitch(openSticker, 2, 2000L);
    }

    @Override
    public void reviseRoomSongCountMode() {
        OperatorConfig.OneItem<RoomConfig.RoomSingCountMode>[] items = buildRoomSingCountModeOperateItems(mModel.provideRoomCurrentSingCountMode());
        mView.onReceivedOneItemOperatorTable(OperatorConfig.Type.LightOne, items);
    }

    @Override
    public void reviseRoomCutSingMode() {
        OperatorConfig.TwoItem<RoomConfig.RoomCutSongMode>[] items = buildRoomCutSongModeOperateItems(mModel.provideRoomCurrentCutSongMode());
        mView.onReceivedTwoItemOperatorTable(OperatorConfig.Type.LightTwo, items);
    }

    @Override
    public void reviseRoomPlayMode() {
        ReviseRoomPlayModeDialog.Companion.show(mView.onProvideViewInstance(), mModel.provideRoomCurrentPlayMode(),
                new ReviseRoomPlayModeDialog.ReviseRoomPlayModeDialogListener() {
                    @Override
                    public void onPlayModeClicked(final RoomConfig.RoomPlayMode playMode) {
                        Resources res = mView.onProvideViewInstance().getResources();
                        // The hint text differs depending on whether singing is enabled in the
                        // duet room.
                        DialogHint.make(DialogConfig.Type.Cancelable, 1, mView.onProvideViewInstance(),
                                mModel.provideDuetRoomEnableSing() ? playMode.hintStringRes : playMode.duetRoomDisableSingHintStringRes,
                                R.string.confirm, new HintAction() {
                                    @Override
                                    public void onAction() {
                                        mModel.reviseRoomPlayMode(mView.onProvideViewInstance(), playMode);
                                    }
                                }, R.string.cancel, null).title(res.getString(R.string.room_play_mode_change_confirm_hint, res.getString(playMode.nameStringRes)))
                                .show();
                    }
                });
    }

    @Override
    public void reportRoom() {
        DialogHint.make(RoomMoreReportDialog.show(mView.onProvideViewInstance(), ReportManager.ReportType.room,
                mModel.provideRoomCurrentId())).show();
    }

    @Override
    public void reviseSingMode() {
        // Sing mode cannot be changed in Duet play mode.
        if (mModel.provideRoomCurrentPlayMode() == RoomConfig.RoomPlayMode.Duet) {
            mView.onReceivedToastNotify(R.string.room_mode_not_support_sing_mode);
            return;
        }
        RoomConfig.RoleEnum role = mModel.provideUserCurrentIdentity();
        if (role == RoomConfig.RoleEnum.OWNER || role == RoomConfig.RoleEnum.MANAGER) { // 房主或管理员
            RoomConfig.SingModeEnum mode = mModel.provideRoomCurrentSingMode();
            mView.onReceivedThreeItemOperatorTable(OperatorConfig.Type.LightThree, buildSingModeOperateItems(mode));
        }
    }

    @Override
    public void reviseRestrictMode() {
        RoomConfig.RoleEnum role = mModel.provideUserCurrentIdentity();
        if (role == RoomConfig.RoleEnum.OWNER || role == RoomConfig.RoleEnum.MANAGER) { // 房主或管理员
            RoomConfig.RoomRestrictMode mode = mModel.provideRoomCurrentRestrictMode();
            OperatorTable.make(OperatorConfig.Type.LightFive, mView.onProvideViewInstance()).addItems(buildRestrictModeOperateItems(mode)).show();
        }
    }

    @Override
    public void reviseRoomPublic(boolean isPublic) {
        // A room with a password cannot be made public as it is. The dialog offers to remove the
        // password and publish in one request.
        if (isPublic && mModel.provideIsRoomPasswordOn()) {
            FragmentActivity activity = mView.onProvideViewInstance();
            if (null != activity) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.room_setting_pwd_tips,
                        R.string.room_setting_remove_pwd_tips, new HintAction() { // 去除密码
                            @Override
                            public void onAction() {
                                mModel.reviseRoomPasswordAndRoomPublic(mView.onProvideViewInstance(), mModel.provideRoomCurrentPassword(), false, true);
                            }
                        }, R.string.room_setting_i_known_tips, new HintAction() {
                            @Override
                            public void onAction() {
                                // Declining or cancelling resets the public switch in the view to
                                // off, because the change was not applied.
                                mView.onReceivedRoomPublicChanged(false, mModel.provideUserCurrentIdentity());
                            }
                        }).extraSetOutsideCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mView.onReceivedRoomPublicChanged(false, mModel.provideUserCurrentIdentity());
                            }
                        }).show();
                // The return prevents the direct public request when the dialog was shown. A null
                // activity falls through to that request.
                return;
            }
        }
        mModel.reviseRoomPublic(mView.onProvideViewInstance(), isPublic);
    }

    @Override
    public void reviseRoomNotice() {
        Bundle bundle = new Bundle();
        bundle.putString("roomId", mModel.provideRoomCurrentId());
        bundle.putString("room_notice", mModel.provideRoomCurrentNotice());
        mView.onReceivedOpenActivityInstructions(RoomNoticeActivity.class, bundle, false);
    }

    @Override
    public void reviseRoomPassword(boolean openPassword) {
        if (openPassword) { // 开启密码
            // The edited password is sent through requestRoomModeActivityStatus and not straight
            // to reviseRoomPassword.
            mView.onReceivedEditRoomPasswordInstructions(mModel.provideRoomCurrentPassword(), new HintAction2<String>() {
                @Override
                public void onAction(String text) {
                    mModel.requestRoomModeActivityStatus(mView.onProvideViewInstance(), text);
                }
            });
        } else { // 去除密码
            // Turning the password off passes the current password along with false.
            mModel.reviseRoomPassword(mView.onProvideViewInstance(), mModel.provideRoomCurrentPassword(), false);
        }
    }

    @Override
    public void reviseBanMicMode() {
        RoomConfig.BanMicModeEnum mode = mModel.provideRoomCurrentBanMicMode();
        mView.onReceivedOneItemOperatorTable(OperatorConfig.Type.LightOne, buildBanMicModeOperateItems(mode));
    }

    @Override
    public void onReceivedRoomMembersChanged(List<MembersUserEntity> members) {
        mView.onReceivedRoomMembersChanged(members);
    }

    @Override
    public void onReceivedTopThreeMicSequenceChanged(List<MicQueueUserEntity> sequence) {
        mView.onReceivedTopThreeMicSequenceChanged(sequence);
    }

    @Override
    public void onReceivedRoomMembersCountChanged(int total) {
        mView.onReceivedOnlineCountsChanged(total);
    }

    @Override
    public void onReceivedMicSequenceCountChanged(int count) {
        mView.onReceivedMicSequenceCountChanged(count);
    }

    @Override
    public void onReceivedUserFollowedMessage(final BaseUserEntity entity, final String message) {
        // The follow hint needs a nickname, a non-zero user id and the message text, because the
        // hint text joins the nickname and the message.
        if (null != entity && !TextUtils.isEmpty(entity.getNickname()) && entity.getUserId() != 0 && !TextUtils.isEmpty(message)) {
            mView.onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type.Hint, 10000L,
                    entity.getNickname() + message, mView.onProvideViewInstance().getString(R.string.room_follow_ta), new HintAction() {
                        @Override
                        public void onAction() {
                            // The top activity is read when the hint is tapped, not when it was
                            // shown, because the user may have navigated since.
                            Activity activityTop = ActivityStack.getTopWithoutFinish();
                            if (activityTop instanceof FragmentActivity) {
                                FragmentActivity topFragmentActivity = (FragmentActivity) activityTop;
                                boolean joinRoom = false;
                                // Room-related screens open the panel with room id and identity,
                                // so room actions are available; any other top screen gets the
                                // plain panel.
                                if ((activityTop instanceof RoomActivity2)
                                        || activityTop instanceof MembersDisplayActivity
                                        || activityTop instanceof RoomManagerDisplayActivity
                                        || activityTop instanceof RoomManagerAddActivity
                                        || activityTop instanceof RoomManagerSearchActivity
                                        || activityTop instanceof VoiceSeatsInviteActivity) {
                                    joinRoom = true;
                                }
                                if (joinRoom) {
                                    UserPanelDialog.show(topFragmentActivity, "room",
                                            entity.getUserId(), entity, ((RoomContract.IModel) mModel).provideRoomCurrentId(),
                                            ((RoomContract.IModel) mModel).provideUserCurrentIdentity(), true,
                                            FollowConfig.FollowSource.ROOM_FOLLOW, null);
                                } else {
                                    UserPanelDialog.show(topFragmentActivity, "room",
                                            entity.getUserId(), entity, false, FollowConfig.FollowSource.ROOM_FOLLOW, null);
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onReceivedHistoryGroupMessages(List<AbsRoomChatMessage> messages) {
        ((RoomContract.IView) mView).onReceivedHistoryGroupMessages(messages);
    }

    @Override
    public void onReceivedNewGroupMessage(AbsRoomChatMessage message) {
        mView.onReceivedNewGroupMessage(message);
    }

    @Override
    public void onReceivedHistoryBroadcastMessages(List<AbsRoomChatMessage> messages) {
        ((RoomContract.IView) mView).onReceivedHistoryBroadcastMessages(messages);
    }

    @Override
    public void onReceivedNewBroadcastMessage(AbsRoomChatMessage message) {
        mView.onReceivedNewBroadcastMessage(message);
    }

    /**
     * Only a successful barrage message is rendered and recycled; on failure the message is
     * neither shown nor recycled here.
     */
    @Override
    public void onReceivedBarrageMessage(AbsRoomChatMessage message, boolean isSuccess) {
        if (isSuccess) {
            if (null != mBarrageFactory) {
                // buildBaseDanmu can return null, in which case nothing is drawn but the message
                // is still recycled below.
                BaseDanmaku baseDanmaku = buildBaseDanmu();
                if (null != baseDanmaku) {
                    if (message instanceof MemberChatMessage) {
                        MemberChatMessage memberChatMessage = (MemberChatMessage) message;
                        if (memberChatMessage.isSystem()) {
                            CharSequence chatMessage = memberChatMessage.getMessage();
                            if (null != chatMessage && chatMessage.length() > 0) {
                                // System barrages clear the style tag, so a recycled danmaku
                                // cannot keep the gift-ranking style of an earlier user message.
                                baseDanmaku.setTag(R.id.barrageStyleTag, null);
                                mBarrageFactory.buildSystemBaseDanmaku(baseDanmaku, chatMessage.toString());
                            } else {
                                HashMap<String, Object> logData = new HashMap<>();
                                String tempClient = memberChatMessage.getClient();
                                logData.put("error", "memberChatMessage#message is null");
                                logData.put("type", memberChatMessage.getSenderType());
                                logData.put("client", tempClient != null ? tempClient : "null");
                                LogApi.ins().report("Room", logData);
                            }
                        } else {
                            BaseUserEntity sender = memberChatMessage.getSender();
                            CharSequence chatMessage = memberChatMessage.getMessage();
                            if (null != sender && null != chatMessage && chatMessage.length() > 0) {
                                // The style tag marks whether the sender is on the gift ranking,
                                // which decides how the barrage is styled.
                                baseDanmaku.setTag(R.id.barrageStyleTag, queryIsGiftRankingUser(sender));
                                mBarrageFactory.buildUserBaseDanmaku(baseDanmaku, sender, chatMessage.toString());
                            } else {
                                HashMap<String, Object> logData = new HashMap<>();
                                CharSequence tempLog = memberChatMessage.getMessage();
                                String tempClient = memberChatMessage.getClient();
                                logData.put("content", tempLog != null ? tempLog.toString() : "null");
                                logData.put("type", memberChatMessage.getSenderType());
                                logData.put("client", tempClient != null ? tempClient : "null");
                                LogApi.ins().report("Room", logData);
                            }
                        }
                    } else if (message instanceof MemberAccompanyShareMessage) {
                        BaseUserEntity sender = message.getSender();
                        if (null != sender) {
                            String message1 = ((MemberAccompanyShareMessage) message).getAccompanyName();
                            CharSequence chatMessage = mView.onProvideViewInstance().getString(R.string.share_accompany_danmu, message1);
                            if (null != chatMessage && chatMessage.length() > 0) {
                                baseDanmaku.setTag(R.id.barrageStyleTag, queryIsGiftRankingUser(sender));
                                mBarrageFactory.buildUserBaseDanmaku(baseDanmaku, sender, chatMessage.toString());
                            } else {
                                HashMap<String, Object> logData = new HashMap<>();
                                String tempClient = message.getClient();
                                logData.put("error", "MemberAccompanyShareMessage is null");
                                logData.put("type", message.getSenderType());
                                logData.put("client", tempClient != null ? tempClient : "null");
                                LogApi.ins().report("Room", logData);
                            }
                        }
                    } else if (message instanceof MemberAccompanyGroupShareMessage) {
                        BaseUserEntity sender = message.getSender();
                        if (null != sender) {
                            String message1 = ((MemberAccompanyGroupShareMessage) message).getName();
                            CharSequence chatMessage = mView.onProvideViewInstance().getString(R.string.share_accompany_group_danmu, message1);
                            if (null != chatMessage && chatMessage.length() > 0) {
                                baseDanmaku.setTag(R.id.barrageStyleTag, queryIsGiftRankingUser(sender));
                                mBarrageFactory.buildUserBaseDanmaku(baseDanmaku, sender, chatMessage.toString());
                            } else {
                                HashMap<String, Object> logData = new HashMap<>();
                                String tempClient = message.getClient();
                                logData.put("error", "MemberAccompanyGroupShareMessage is null");
                                logData.put("type", message.getSenderType());
                                logData.put("client", tempClient != null ? tempClient : "null");
                                LogApi.ins().report("Room", logData);
                            }
                        }
                    } else if (message instanceof MemberImageChatMessage) {
                        BaseUserEntity sender = ((MemberImageChatMessage) message).getSender();
                        if (null != sender) {
                            baseDanmaku.setTag(R.id.barrageStyleTag, queryIsGiftRankingUser(sender));
                            // Image messages show a fixed placeholder text, since the image itself
                            // is not drawn in the barrage.
                            mBarrageFactory.buildUserBaseDanmaku(baseDanmaku, sender, mView.onProvideViewInstance().getString(R.string.text_format_private_chat_image));
                        }
                    }
                }
            }
            // Recycled only after the barrage has been built from it; recycling earlier would hand
            // the factory a message already in reuse.
            recycleChatMessage(message);
        }
    }

    @Override
    public void onReceivedRoomChatStickerMessageInsert(RoomChatStickerMessage entity, int position) {
        mView.onReceivedRoomChatStickerMessageInsert(entity, position);
    }

    @Override
    public void onReceivedRoomChatStickerMessageReplace(RoomChatStickerMessage entity, int position) {
        mView.onReceivedRoomChatStickerMessageReplace(entity, position);
    }

    @Override
    public void onReceivedRoomChatStickerMessageRemove(int position) {
        mView.onReceivedRoomChatStickerMessageRemove(position);
    }

    @Override
    public void onReceivedRoomChatStickerMessageClear() {
        mView.onReceivedRoomChatStickerMessageClear();
    }

    @Override
    public void onReceivedVoteMessage(final int voteStatus, int creatorId, boolean isFriend, final long voteEndTime, final String voteUrl) {
        // Any running vote countdown is stopped and released first, so each vote message leaves at
        // most one timer alive, whatever its status.
        if (null != mVoteTimeCountDownTask) {
            mVoteTimeCountDownTask.stop().release();
            mVoteTimeCountDownTask = null;
        }
        // Status 1 starts a vote; it is ignored for friends. Status 2 ends it with a result link,
        // status 3 ends it with no result, and any other value does nothing beyond cancelling the
        // old timer.
        if (voteStatus == 1 && !isFriend) {
            // Remaining time is measured against server time, not the device clock, so local clock
            // skew does not shift the countdown.
            long countDownTimes = voteEndTime - TimeFormat.getServerTimeByLocal();
            mView.onReceivedVoteStarted(countDownTimes, new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", voteUrl);
                    mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                }
            });
            // A negative remaining time means the vote has already ended; the banner is still
            // shown, but no countdown task is started.
            if (countDownTimes >= 0) {
                mVoteTimeCountDownTask = new TimeCountDownTask(voteEndTime).setListener(new TimeCountDownTask.TimeCountDownListener() {
                    @Override
                    public void onTimeCountDown(long times) {
                        mView.onReceivedVoteTimeUpdated(times);
                    }

                    @Override
                    public void onTimeCompleted() {
                        // Pushes an explicit zero on completion so the view ends at 0 rather than
                        // at the last tick.
                        mView.onReceivedVoteTimeUpdated(0);
                    }
                }).start();
            }
        } else if (voteStatus == 2) {
            mView.onReceivedVoteFinished();
            mView.onReceivedVoteResult(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", voteUrl);
                    mView.onReceivedOpenActivityInstructions(MainWebActivity.class, bundle, false);
                }
            });
        } else if (voteStatus == 3) {
            mView.onReceivedVoteFinished();
        }
    }

    @Override
    public void onReceivedInstantSystemMessages(MemberChatMessage message) {
        // Without a barrage factory the message is not recycled; only non-system messages are
        // silently skipped and still recycled.
        if (null != mBarrageFactory) {
            BaseDanmaku baseDanmaku = buildBaseDanmu();
            if (null != baseDanmaku) {
                if (message.isSystem()) { //系统事件通知
                    CharSequence chatMessage = message.getMessage();
                    if (null != chatMessage && chatMessage.length() > 0) {
                        baseDanmaku.setTag(R.id.barrageStyleTag, null);
                        mBarrageFactory.buildSystemBaseDanmaku(baseDanmaku, chatMessage.toString());
                    } else {
                        HashMap<String, Object> logData = new HashMap<>();
                        String tempClient = message.getClient();
                        logData.put("error", "memberChatMessage#message is null");
                        logData.put("type", message.getSenderType());
                        logData.put("client", tempClient != null ? tempClient : "null");
                        LogApi.ins().report("Room", logData);
                    }
                }
            }
            recycleChatMessage(message);
        }
    }

    @Override
    public void onReceivedSendMessageResponse(AbsRoomChatMessage message) {
        mView.onReceivedMessageResponse(message);
    }

    @Override
    public void onReceivedInsertGiftMessage(int taskId, BaseUserEntity userEntity, SketchyPresentEntity presentEntity,
                                            int giftId, int number, int receiveSumNum, int sumNum,
                                            NormalRoomPresentReceiveUser receiveUserEntity,
                                            RoomConfig.RoomSendGiftMode mode) {
        if (null != userEntity && null != presentEntity) {
            // number > 0 is passed as a flag alongside the raw number; receiveSumNum is accepted
            // but not forwarded.
            mView.onReceivedInsertGiftAnimTrack(taskId, number > 0, userEntity, presentEntity.getIconHoverUrl(),
                    mode, giftId, number, sumNum, receiveUserEntity);
        }
    }

    @Override
    public void onReceivedReplaceGiftMessage(int taskId, BaseUserEntity userEntity, SketchyPresentEntity presentEntity,
                                             int giftId, int number, int receiveSumNum, int sumNum,
                                             NormalRoomPresentReceiveUser receiveUserEntity,
                                             RoomConfig.RoomSendGiftMode mode) {
        if (null != userEntity && null != presentEntity) {
            mView.onReceivedReplaceGiftAnimTrack(taskId, number > 0, userEntity, presentEntity.getIconHoverUrl(),
                    mode, giftId, number, sumNum, receiveUserEntity);
        }
    }

    @Override
    public void onReceivedChangeGiftMessage(int taskId, BaseUserEntity userEntity, SketchyPresentEntity presentEntity, int giftId,
                                            int number, int receiveSumNum, int sumNum, NormalRoomPresentReceiveUser receiveUserEntity,
                                            RoomConfig.RoomSendGiftMode mode) {
        if (null != userEntity && null != presentEntity) {
            mView.onReceivedChangeGiftAnimTrack(taskId, number > 0, userEntity, presentEntity.getIconHoverUrl(),
                    mode, giftId, number, sumNum, receiveUserEntity);
        }
    }

    @Override
    public void onReceivedUpdateGiftMessage(int taskId, int giftId, int number, int receiveSumNum, int sumNum) {
        mView.onReceivedUpdateGiftAnimTrack(taskId, number > 0, giftId, number, sumNum);
    }

    @Override
    public void onReceivedDeleteGiftMessage(int taskId) {
        mView.onReceivedDeleteGiftAnimTrack(taskId);
    }

    @Override
    public void onReceivedRoomWeekRankingMessage(RoomWeekRankingMessage message) {
        if (null != message) {
            updateGiftRanking(message.getRankingsJsonArray());
        }
    }

    @Override
    public void onReceivedAutoSendGiftInserted(RoomGiftSendCacheEntity cache, int id, int positionInList) {
        String giftIconHover = "";
        PresenterIconUrlEntity urlEntity = cache.getIconUrlEntity();
        // Falls back to an empty icon URL when the entity or its normal URL is missing, so the
        // view never receives null.
        if (null != urlEntity && !TextUtils.isEmpty(urlEntity.getNormal())) {
            giftIconHover = urlEntity.getNormal();
        }
        mView.onReceivedAutoSendGiftInserted(giftIconHover, id, positionInList);
        // Only backpack gifts are tracked as auto-sending items, so the backpack UI can reflect
        // items being used; ones paid from balance are not.
        if (null != cache.getBackpackItem()) {
            provideBackpackItemsObservable().appendAutoSendingItem(id, new BackpackItemImagePresentDelegateEntity(cache.getBackpackItem()));
        }
    }

    @Override
    public void onReceivedAutoSendGiftUpdated(RoomGiftSendCacheEntity cache, int id, int count, int sendCount,
                                              boolean isCanSend) {
        // When isCanSend is false this is only a count refresh for the view; no balance or item is
        // consumed.
        if (isCanSend) {
            MicQueueUserEntity currentSinger = ((RoomContract.IModel) mModel).provideMicSequenceCurrentFirst();
            CurrentDuetDeputyUserEntity deputyUserEntity = null;
            if (currentSinger != null) {
                deputyUserEntity = currentSinger.getCurrentDuetDeputyUser();
            }
            CurrentDuetDeputyUserEntity deputyEntity = cache.getDeputyUser();
            // A burst is rejected if nobody holds the mic, or if it targets the duet deputy and
            // either deputy is missing or the deputy in the cache is not the one now singing with
            // the current singer.
            if (null == currentSinger || (cache.getSendMode_2() == RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC
                    && (deputyUserEntity == null || deputyEntity == null || deputyUserEntity.getUserId() != deputyEntity.getUserId()))) {
                // With no singer, every auto-send track is cleared; if only the deputy changed,
                // just the current singer's task is stopped and reset.
                if (currentSinger == null) {
                    mModel.requestClearGiftAutoSendTracks();
                    // Same double-checked pattern as the balance prompt; the no-singer dialog
                    // Runnable is created once and reused on every later post.
                    if (null == mNotifyNoneSingerRunnable) {
                        synchronized (this) {
                            if (null == mNotifyNoneSingerRunnable) {
                                mNotifyNoneSingerRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable,
                                                200, R.string.room_sendgift_nonmic_promot,
                                                R.string.confirm, null);
                                    }
                                };
                            }
                        }
                    }
                    mView.onPostToUi(mNotifyNoneSingerRunnable);
                } else {
                    mView.onReceivedToastNotify(R.string.room_gift_duet_leave_notice);
                    mModel.requestStopAndResetAnyGiftAutoSend(currentSinger.getTaskId());
                }
            } else {
                if (cache.getBackpackItem() != null) {
                    // decItemCount returns the count before the decrement; a negative result means
                    // the backpack has run out, so nothing is sent and the auto-send run is
                    // completed.
                    int oldItemCount = provideBackpackItemsObservable().decItemCount(cache.getBackpackItem().getIntItemId(), sendCount);
                    if (oldItemCount >= 0) {
                        mModel.requestSendGift(mView.onProvideViewInstance(), cache, currentSinger, sendCount);
                    } else {
                        mView.onReceivedToastNotify(R.string.gift_panel_backpack_item_use_up);
                        mModel.requestCompleteAnyGiftAutoSend();
                    }
                } else {
                    long oldKdNum = BaseUserConfig.ins().getKdNum();
                    // Widened to long before multiplying, so a large price times a large sendCount
                    // cannot overflow int; e.g. price 2,000,000 with sendCount 2,000 gives
                    // 4,000,000,000, past the int limit.
                    long totalNum = (long) cache.getPrice() * sendCount;
                    // Not enough balance for this burst: stop the auto-send run instead of sending
                    // a partial amount, then post the recharge prompt to the UI thread.
                    if (oldKdNum < totalNum) {
                        mModel.requestCompleteAnyGiftAutoSend();
                        // Double-checked lazy creation: the field is volatile and rechecked inside
                        // the lock, so concurrent callers build at most one Runnable and then post
                        // that same instance each time.
                        if (null == mNotifyKBeanNotEnoughRunnable) {
                            synchronized (this) {
                                if (null == mNotifyKBeanNotEnoughRunnable) {
                                    mNotifyKBeanNotEnoughRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissGiftPanelAndShowRechargeDialog();
                                        }
                                    };
                                }
                            }
                        }
                        mView.onPostToUi(mNotifyKBeanNotEnoughRunnable);
                    } else {
                        // The local balance is lowered before the send request, so the next burst
                        // checks its funds against the reduced balance, not the stale one.
                        BaseUserConfig.ins().decKdNumOnBurst(totalNum);
                        mModel.requestSendGift(mView.onProvideViewInstance(), cache, currentSinger, sendCount);
                        updateGiftPanelKDNumInThread();
                    }
                }
            }
        } else {
            mView.onReceivedAutoSendGiftUpdated(id, count);
        }
    }

    @Override
    public void onReceivedMultiSendGiftCheck(JSONArray giftId, JSONArray number, String taskId,
                                             boolean isCanSend) {
        if (isCanSend) {
            MicQueueUserEntity currentSinger = ((RoomContract.IModel) mModel).provideMicSequenceCurrentFirst();
            // The batch is sent only while the singer whose task produced it is still first on the
            // mic; a stale taskId is dropped silently.
            if (null != currentSinger && TextUtils.equals(taskId, currentSinger.getTaskId())) {
                mModel.requestMultiSendGift(mView.onProvideViewInstance(), giftId, number, currentSinger);
            }
        }
    }

    @Override
    public void onReceivedAutoSendGiftCompleted(RoomGiftSendCacheEntity cache, int id) {
        mView.onReceivedAutoSendGiftCompleted(id);
        // Completing any auto-send resets the interval, so the next run starts its timing fresh.
        resetAutoSendGiftInterval();
    }

    @Override
    public void onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(boolean isCompleted, int id, long timeMillis) {
        mView.onReceivedAutoSendGiftRemoveRemainTimeMillisUpdated(isCompleted, id, timeMillis);
    }

    @Override
    public void onReceivedAutoSendGiftRemoved(int id) {
        mView.onReceivedAutoSendGiftRemoved(id);
        // Removal and clearing must mirror the appendAutoSendingItem calls, or the backpack view
        // would keep stale auto-sending entries.
        provideBackpackItemsObservable().removeAutoSendingItem(id);
    }

    @Override
    public void onReceivedAutoSendGiftCleared() {
        mView.onReceivedAutoSendGiftCleared();
        provideBackpackItemsObservable().clearAutoSendingItems();
    }

    /**
     * Level 1 is only announced to the logged-in user who triggered it; level 2 is announced for
     * anyone. Any other level builds no message and does nothing.
     */
    @Override
    public void onReceivedThisRoomGiftRewardCriticalHit(long serverTimeMillis, int level, int userId, String userNickname, int giftCount, int criticalCount, long integralAmount, int bombLevel) {
        boolean needShowBarrage = false;
        String message = null;
        if (level == 1) {
            if (BaseUserConfig.ins().isLogin(userId)) {
                // Zero or negative integral picks the format without the integral argument; the
                // argument lists differ per string, so each resource must match its own order.
                if (integralAmount <= 0) {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level1, giftCount, criticalCount);
                } else {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level1_with_integral, giftCount, criticalCount, integralAmount);
                }
                long nowTimeMillis = System.currentTimeMillis();
                // Throttle for level-1 barrages: at most one per 1000 ms of local clock. A hit at
                // 10,000 ms is shown, one at 10,600 ms only goes to the chat page, one at 11,000
                // ms is shown again. The chat message is always built; only the barrage is
                // skipped.
                if (nowTimeMillis - preShowGiftRewardCriticalHitBarrageTimeMillis >= 1000) {
                    needShowBarrage = true;
                }
                // The timestamp only moves when a barrage is actually shown, so suppressed hits
                // never extend the quiet window.
                if (needShowBarrage) {
                    preShowGiftRewardCriticalHitBarrageTimeMillis = nowTimeMillis;
                }
            }
        } else if (level == 2) {
            if (integralAmount <= 0) {
                // bombLevel above 1 switches to the bomb format, whose arguments put the nickname
                // before the gift count, unlike the plain level-2 format.
                if (bombLevel <= 1) {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level2, giftCount, userNickname, criticalCount);
                } else {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_bomb_critical_hit_level2, userNickname, giftCount, criticalCount);
                }
            } else {
                if (bombLevel <= 1) {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level2_with_integral, giftCount, userNickname, criticalCount, integralAmount);
                } else {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_bomb_critical_hit_level2_with_integral, userNickname, giftCount, criticalCount, integralAmount);
                }
            }
            // Level-2 hits bypass the throttle and always reach the barrage page.
            needShowBarrage = true;
        }
        if (message != null) {
            mModel.requestBuildLocalChatPageSystemChatMessage(message, serverTimeMillis);
            if (needShowBarrage) {
                mModel.requestBuildLocalBarragePageSystemChatMessage(message, serverTimeMillis);
            }
        }
    }

    /**
     * The box animation only runs when both the parsed image and the user are present. A known
     * image without a user falls back to the mismatched-user view call; an unknown image string
     * does nothing.
     */
    @Override
    public void onReceivedTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum currImage, long changeTimeStamp, int rewardQuantity, BaseUserEntity appearedUser, String generateImageStr, MultiLanguageString interactionMultiLang, int bombBatterCount) {
        final RoomConfig.TreasureBoxImageEnum appearedImage = RoomConfig.TreasureBoxImageEnum.look(generateImageStr);
        if (appearedImage != null && appearedUser != null) {
            // A batter count above 1 selects the bomb-batter animation; 0 and 1 both take the
            // ordinary one.
            if (bombBatterCount > 1) {
                mView.onReceivedTreasureBoxBombBatterAppearedWithChanged(currImage, appearedImage, rewardQuantity, changeTimeStamp, appearedUser);
            } else {
                mView.onReceivedTreasureBoxAppearedWithChanged(currImage, appearedImage, rewardQuantity, changeTimeStamp, appearedUser);
            }
            // The interaction text is posted to all pages only when a non-empty localized value is
            // found. Its timestamp comes from the locally estimated server clock, since this event
            // carries none.
            String interactionMessageText = LangManager.instance().findValidText(interactionMultiLang);
            if (interactionMessageText != null && interactionMessageText.length() > 0) {
                long serverTimeMillis = TimeFormat.getServerTimeMillisByLocal();
                mModel.requestBuildLocalAllPageSystemChatMessage(interactionMessageText, serverTimeMillis);
            }
        } else if (appearedImage != null) {
            mView.onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(currImage, rewardQuantity, changeTimeStamp);
        }
    }

    /**
     * Same rules as the changed variant, except there is no fallback when the user is missing: the
     * event is dropped.
     */
    @Override
    public void onReceivedTreasureBoxAppearedWithoutChange(int rewardQuantity, BaseUserEntity appearedUser, String generateImageStr, MultiLanguageString interactionMultiLang, int bombBatterCount) {
        final RoomConfig.TreasureBoxImageEnum appearedImage = RoomConfig.TreasureBoxImageEnum.look(generateImageStr);
        if (appearedImage != null && appearedUser != null) {
            if (bombBatterCount > 1) {
                mView.onReceivedTreasureBoxBombBatterAppearedWithoutChanged(rewardQuantity, appearedUser, appearedImage);
            } else {
                mView.onReceivedTreasureBoxAppearedWithoutChanged(rewardQuantity, appearedUser, appearedImage);
            }
            String interactionMessageText = LangManager.instance().findValidText(interactionMultiLang);
            if (interactionMessageText != null && interactionMessageText.length() > 0) {
                long serverTimeMillis = TimeFormat.getServerTimeMillisByLocal();
                mModel.requestBuildLocalAllPageSystemChatMessage(interactionMessageText, serverTimeMillis);
            }
        }
    }

    @Override
    public void onReceivedCurrTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum currImage, long changeTimeStamp, int rewardQuantity) {
        mView.onReceivedTreasureBoxChanged(currImage, rewardQuantity, changeTimeStamp);
    }

    @Override
    public void onReceivedTreasureBoxTimeCountDownUpdated(long remainingTimeCountDownMillis) {
        mView.onReceivedTreasureBoxTimeUpdated(remainingTimeCountDownMillis);
    }

    @Override
    public void onReceivedNoneMoreTreasureBox() {
        mView.onReceivedNoneMoreTreasureBox();
    }

    @Override
    public void onReceivedTreasureBoxStateMismatched() {
        // 本地宝箱状态错误时，主动拉取下后台的宝箱信息
        mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), true);
    }

    /**
     * Only packets sent by someone other than the logged-in user queue the large-packet animation;
     * a packet with no user queues nothing.
     */
    @Override
    public void onReceivedLargeRedPacketAppear(RedPacketEntity entity) {
        BaseUserEntity baseUserEntity = entity.getUser();
        if (baseUserEntity != null && !BaseUserConfig.ins().isLogin(baseUserEntity.getUserId())) {
            mRedPacketAnimationIdObservable.append(-13);
        }
    }

    @Override
    public void onReceivedTopRedPacketChanged(RedPacketEntity entity, int timeCountDownSeconds, int userCountDownSeconds) {
        mView.onReceivedTopRedPacketChanged(timeCountDownSeconds, userCountDownSeconds);
    }

    @Override
    public void onReceivedTopRedPacketColdTimeChanged(int timeCountDownSeconds) {
        mView.onReceivedTopRedPacketColdTimeChanged(timeCountDownSeconds);
    }

    @Override
    public void onReceivedRedPacketQueueCountChanged(int queueCount) {
        mView.onReceivedRedPacketQueueCountChanged(queueCount);
    }

    /**
     * The summary panel only opens for priced gifts, but the gift-panel count refresh always runs
     * for any non-null data.
     */
    @Override
    public void onReceivedGiftStatistics(OtherSingResultMessage data) {
        if (data == null) {
            return;
        }
        final int sendGiftTotalCount = data.getSendGiftCount();
        final String taskId = data.getTaskId();
        // Only the song name passed to the detail page is converted to traditional characters; the
        // summary panel gets the raw name.
        final String songName = LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance().s2t(data.getAccompanyName()) : data.getAccompanyName();
        final int kDCount = data.getReceiveKdNum();
        if (data.getGiftPrice() > 0) {
            mView.onReceivedGiftStatistics(data.getAccompanyName(), kDCount, data.getCharm(), sendGiftTotalCount, data.getSendGiftUserCount(), data.getDecorationBuff(), data.getSendGiftTop());
        }
        mView.onReceivedGiftsPanelKDNumUpdated();
        // The chat and barrage summaries are built only when at least one gift was sent.
        if (sendGiftTotalCount > 0) {
            final FragmentActivity activity = mView.onProvideViewInstance();
            // The click handler captures taskId and songName from the outer scope; the inner
            // Bundle is named data and hides the message object.
            final OnBaseClickListener action = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("singingId", taskId);
                    data.putString("song_name", songName);
                    mView.onReceivedOpenActivityInstructions(SongRoomGiftDetailActivity.class, data, false);
                }
            };
            int messageHighLightFontColor = mModel.provideCurrentMessageHighLightColor();
            CustomStyleClickableSpan listener = new CustomStyleClickableSpan(messageHighLightFontColor, true) {
                @Override
                public void onClick(View widget) {
                    action.onClick(widget);
                }
            };
            String kDNum = NumberUtil.formatNumber(activity, kDCount);
            String charm = NumberUtil.formatNumber(activity, data.getCharm());
            long serverTimeMillisByLocal = TimeFormat.getServerTimeMillisByLocal();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            SpannableStringBuilder barrage = new SpannableStringBuilder();
            sb.append(activity.getString(R.string.received_gift_statistics_part1, kDNum, charm));
            barrage.append(activity.getString(R.string.received_gift_statistics_barrage1,kDNum,charm));
            DecorationBuffEntity buff = data.getDecorationBuff();
            // The decoration line is added only when both buff and buff charm are positive, and it
            // goes into both the chat and the barrage text.
            if(buff != null && buff.getBuff() > 0 && buff.getCharm() > 0){
                String text =activity.getString(R.string.received_gift_statistics_part_dress,buff.getBuff(), NumberUtil.formatNumber(activity, buff.getCharm()));
                sb.append(text);
                barrage.append(text);
            }
            // Only the part2 text becomes the clickable span that opens the gift detail page.
            // EXCLUSIVE_EXCLUSIVE keeps the part3 text appended after it from joining the span.
            int start = sb.length();
            sb.append(activity.getString(R.string.received_gift_statistics_part2));
            sb.setSpan(listener, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(activity.getString(R.string.received_gift_statistics_part3));
            // The barrage copy has no clickable span and uses its own closing string instead of
            // part2 and part3.
            barrage.append(activity.getString(R.string.received_gift_statistics_barrage2));
            mModel.requestBuildLocalChatPageSystemChatMessage(sb, serverTimeMillisByLocal);
            mModel.requestBuildLocalBarragePageSystemChatMessage(barrage, serverTimeMillisByLocal);
        }
    }

    @Override
    public void onReceivedRoomNameChanged(BaseUserEntity newOwner, long serverTime, String roomName) {
        mView.onReceivedRoomNameChanged(roomName);
    }

    @Override
    public void onReceivedRoomPasswordChanged(BaseUserEntity newOwner, long serverTime, boolean isOn, String rawPassword) {
        mView.onReceivedRoomPasswordChanged(rawPassword, isOn, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onReceivedRoomSingModeChanged(BaseUserEntity newOwner, long serverTime, RoomConfig.SingModeEnum singMode) {
        final Resources resources = mView.onProvideViewInstance().getResources();
        // A null owner is rendered as an empty name rather than failing.
        String message = resources.getString(R.string.text_format_sys_chat_room_sing_mode, newOwner == null ? "" : newOwner.getNickname(), resources.getString(singMode.contentResId));
        mModel.requestBuildLocalAllPageSystemChatMessage(message, serverTime);
        mView.onReceivedSingModeChanged(mModel.provideRoomCurrentPlayMode(), singMode);
    }

    @Override
    public void onReceivedRoomCodeChanged(BaseUserEntity newOwner, long serverTime, String roomCode) {
        mView.onReceivedRoomCodeChanged(roomCode);
    }

    @Override
    public void onReceivedRoomPublicStatusChanged(BaseUserEntity newOwner, long serverTime, boolean isPublic) {
        mView.onReceivedRoomPublicChanged(isPublic, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onReceivedRoomManagersChanged(List<BaseUserEntity> roomAdmins, boolean isIdentityChanged) {
        final RoomConfig.RoleEnum userCurrentIdentity = mModel.provideUserCurrentIdentity();
        // If only the admin list changed, only that list is refreshed. If the user's own role
        // changed, the whole room settings state is re-sent so the controls match the new role.
        if (!isIdentityChanged) {
            mView.onReceivedRoomManagersChanged(roomAdmins, userCurrentIdentity);
        } else {
            BaseUserEntity owner = mModel.provideRoomCurrentOwner();
            mView.onReceivedRoomIdentityChanged(mModel.provideRoomCurrentName(), mModel.provideRoomCurrentCode(), mModel.provideRoomCurrentPassword(), mModel.provideIsRoomPasswordOn(), mModel.provideRoomCurrentPublicStatus(), mModel.provideRoomCurrentAdmins(), mModel.provideRoomCurrentSingMode(), mModel.provideRoomCurrentBanMicMode(), mModel.provideRoomCurrentRestrictMode(), userCurrentIdentity, mModel.provideIsCareBarrages(), mModel.provideIsCareStickers(), hasFlag2(FLAG2_IS_STICKER_SWITCH_ON), mModel.provideRoomLabel(), HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch(), mModel.provideRoomTreasureBoxReceiveMode(), owner != null ? owner.getPortrait() : null, mModel.provideRoomCurrentSingCountMode(), mModel.provideRoomCurrentCutSongMode(), mModel.provideRoomCurrentPlayMode(), mModel.provideShowPlayMode());
            // Any new role other than MANAGER is announced with the member text.
            String tipMessage = mView.onProvideViewInstance().getString(userCurrentIdentity == RoomConfig.RoleEnum.MANAGER ? R.string.text_format_sys_chat_room_admin : R.string.text_format_sys_chat_room_member);
            long serverTimeMillisByLocal = TimeFormat.getServerTimeMillisByLocal();
            mModel.requestBuildLocalAllPageSystemChatMessage(tipMessage, serverTimeMillisByLocal);
        }
    }

    @Override
    public void onReceivedBanMicModeChanged(BaseUserEntity instructor, long serverTimeMillis, RoomConfig.BanMicModeEnum banMicMode) {
        // Only the MEMBER mode counts as banned; every other mode shows the unbanned text.
        String message = mView.onProvideViewInstance().getString(banMicMode == RoomConfig.BanMicModeEnum.MEMBER ? R.string.text_format_sys_chat_room_ban_mic_queue_true : R.string.text_format_sys_chat_room_ban_mic_queue_false);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, serverTimeMillis);
        mView.onReceivedRoomBanMicQueueChanged(banMicMode, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onReceivedRoomBackgroundChanged(int bgType, String bgURL) {
        mView.onReceivedRoomBackgroundChanged(bgType, bgURL);
    }

    @Override
    public void onReceivedRestrictModeChanged(BaseUserEntity newOwner, long serverTimeMillis, boolean isSelfChanged, RoomConfig.RoomRestrictMode restrictMode, RestrictEntity roomRestrictEntity) {
        // A restrict mode other than the three listed posts no chat message. The view is updated
        // only when the change concerns this user.
        String message = "";
        if (restrictMode == RoomConfig.RoomRestrictMode.Singers) {
            message = mView.onProvideViewInstance().getResources().getString(R.string.room_restrict_mode_changed_hint_singers, newOwner != null ? newOwner.getNickname() : "");
            mModel.requestBuildLocalAllPageSystemChatMessage(message, serverTimeMillis);
        } else if (restrictMode == RoomConfig.RoomRestrictMode.Songs) {
            message = mView.onProvideViewInstance().getResources().getString(R.string.room_restrict_mode_changed_hint_songs, newOwner != null ? newOwner.getNickname() : "");
            mModel.requestBuildLocalAllPageSystemChatMessage(message, serverTimeMillis);
        } else if (restrictMode == RoomConfig.RoomRestrictMode.None) {
            message = mView.onProvideViewInstance().getResources().getString(R.string.room_restrict_mode_changed_hint_non, newOwner != null ? newOwner.getNickname() : "");
            mModel.requestBuildLocalAllPageSystemChatMessage(message, serverTimeMillis);
        }
        if (isSelfChanged) {
            mView.onReceivedRoomRestrictModeChanged(restrictMode);
        }
    }

    /**
     * The view is told about the mode only when the change concerns this user. The chat notice
     * depends only on the captcha switch, so other users' changes still post it.
     */
    @Override
    public void onRoomTreasureBoxReceiveModeChanged(RoomConfig.RoomTreasureBoxReceiveMode receiveMode, boolean isSelfChanged) {
        boolean isRoomTreasureCaptchaSwitch = HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch();
        if (isSelfChanged) {
            mView.onRoomTreasureBoxReceiveModeChanged(isRoomTreasureCaptchaSwitch, receiveMode, mModel.provideUserCurrentIdentity());
        }
        if (isRoomTreasureCaptchaSwitch) {
            FragmentActivity activity = mView.onProvideViewInstance();
            String message = "";
            if (receiveMode == RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT) {
                message = activity.getString(R.string.room_treasure_box_receive_no_limit_message);
            } else if (receiveMode == RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY) {
                message = activity.getString(R.string.room_treasure_box_receive_safety_verify_message);
            }
            // Receive modes other than NO_LIMIT and SAFETY_VERIFY leave the message empty, so
            // nothing is posted.
            if (!TextUtils.isEmpty(message)) {
                mModel.requestBuildLocalAllPageSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
            }
        }
    }

    @Override
    public void onRoomTreasureCaptchaChanged(boolean isSwitchOn) {
        // The captcha switch changes how the current receive mode is shown, so the mode is re-read
        // from the model.
        mView.onRoomTreasureBoxReceiveModeChanged(isSwitchOn, mModel.provideRoomTreasureBoxReceiveMode(), mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onReceivedRoomNoticeChanged(RoomCommonMessage noticeMessage) {
        // Type 2 marks the notice as read. Type 1 shows the new text only when notices are allowed
        // and the sender is not the logged-in user; otherwise it is marked as read. Other types
        // are ignored. Type 1 assumes the sender is non-null.
        if (noticeMessage.getType() == 2) {
            mView.onReceivedRoomNoticeReaded();
        } else if (noticeMessage.getType() == 1) {
            boolean isNoticeTmp = mModel.provideNoticeIsForbidden();
            if (!isNoticeTmp) {
                if (noticeMessage.getSender().getUserId() != BaseUserConfig.ins().getUserIdInt()) {
                    mView.onReceivedRoomNoticeChanged(noticeMessage.getText());
                } else {
                    mView.onReceivedRoomNoticeReaded();
                }
            } else {
                mView.onReceivedRoomNoticeReaded();
            }
        }

    }

    @Override
    public void onReceivedRoomSingCountChanged(BaseUserEntity owner, long time, RoomConfig.RoomSingCountMode singCountMode) {
        // Each mode enum carries its own message resource, so adding a mode needs only its string
        // id.
        String message = mView.onProvideViewInstance().getResources().getString(singCountMode.message);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, time);
        mView.onReceivedRoomSongCountModeChanged(singCountMode);
    }

    @Override
    public void onReceivedRoomCutSongModeChanged(BaseUserEntity owner, long time, RoomConfig.RoomCutSongMode cutSongMode) {
        String message = mView.onProvideViewInstance().getResources().getString(cutSongMode.message);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, time);
        mView.onReceivedRoomCutSingModeChanged(cutSongMode);
    }

    /**
     * 当前房间正在播放的模式改变了（合唱、独唱等）
     *
     * @param owner           操作者
     * @param notifyTimeMs    通知时的服务器时间戳
     * @param currentMode     当前正在生效的模式
     * @param isChangedToSolo 是否是变成了独唱模式
     */
    @Override
    public void onReceivedRoomPlayModeChanged(BaseUserEntity owner, long notifyTimeMs,
                                              RoomConfig.RoomPlayMode currentMode, int[] currentList,
                                              boolean isChangedToSolo, boolean isDuetDeputyBeRemovedWhileChanging2Solo) {
        Resources res = mView.onProvideViewInstance().getResources();
        final String ownerName = owner == null ? null : owner.getNickname();
        // With a null mode there is no name. The chat and immersive hints are skipped, but the
        // dialogs below may still format the string with a null name.
        final String currentModeName = currentMode == null ? null : res.getString(currentMode.nameStringRes);
        /******************************************************** 在聊天窗口显示一条弹幕 start *****************************************************************/
        if (currentModeName != null) {
            // The immersive hint always uses the text without the owner. Only the local chat
            // message gets the owner name.
            String localAllPageSystemChatMessage = res.getString(R.string.room_play_mode_changed_immersive_hint, currentModeName);
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, localAllPageSystemChatMessage);

            if (!TextUtils.isEmpty(ownerName)) {
                String localAllPageSystemChatMssageWithOwnerName =
                        res.getString(R.string.room_play_mode_changed_hint, ownerName, currentModeName);
                localAllPageSystemChatMessage = localAllPageSystemChatMssageWithOwnerName;
            }
            //注意：发送的消息只在当前设备显示，不同步给其他用户
            mModel.requestBuildLocalAllPageSystemChatMessage(localAllPageSystemChatMessage, notifyTimeMs);
        }
        /******************************************************** 在聊天窗口显示一条弹幕 end *****************************************************************/

        mView.onReceivedRoomPlayModeChanged(currentMode, mModel.provideRoomCurrentSingMode());
        boolean isShowDialog = false;
        if (isChangedToSolo) {//如果是变成了独唱模式，要给出弹窗提示
            mView.onReceivedSingleDialogNotifyOnTop(2, DialogConfig.Type.Cancelable, 200,
                    res.getString(R.string.room_duet_mic_queue_changed_to_solo_hint, currentModeName), R.string.confirm, null);
            isShowDialog = true;
        } else if (isDuetDeputyBeRemovedWhileChanging2Solo) {
            mView.onReceivedSingleDialogNotifyOnTop(2, DialogConfig.Type.Cancelable, 200,
                    res.getString(R.string.room_pre_join_duet_deputy_removed_hint, currentModeName), R.string.confirm, null);
            isShowDialog = true;
        }
        // In duet mode every seat is reported as Ungained, whatever the model holds.
        if (currentMode == RoomConfig.RoomPlayMode.Duet) {
            //合唱模式下麦位状态统一为未获得
            mView.onReceivedVoiceSeatsStatusChanged(RoomConfig.VoiceSeatStatusEnum.Ungained);
        } else {//非合唱模式，根据实际情况发送麦位状态的通知
            mView.onReceivedVoiceSeatsStatusChanged(mModel.provideRoomVoiceSeatStatus());
            //非合唱模式下，取消合唱嘉宾邀请的伴奏下载
            if (mCurrentDuetDeputyInviteDownloader != null) {
                mCurrentDuetDeputyInviteDownloader.cancel();
                // This avoids a second stacked dialog when one of the branches above has already
                // shown one for this change.
                if (!isShowDialog) {
                    mView.onReceivedSingleDialogNotifyOnTop(2, DialogConfig.Type.Cancelable, 200,
                            res.getString(R.string.room_pre_join_duet_deputy_removed_hint, currentModeName), R.string.confirm, null);
                }
            }
        }
    }

    /**
     * 收到房间播放模式的可见性的改变通知
     *
     * @param currentVisible 当前是否可见(true:可见；false:不可见)
     */
    @Override
    public void onReceivedShowRoomPlayModeChanged(boolean currentVisible) {
        mView.onReceivedRoomShowPlayModeChanged(currentVisible);
    }

    /**
     * 收到 麦上人 网络延时的改变通知
     *
     * @param hostName 主机地址
     * @param port     端口号
     * @param url      请求的Url
     * @param status   请求状态
     * @param delay    延时
     */
    @Override
    public void onReceivedNetworkDelayChanged(String hostName, int port, String url, int status, int delay) {
        mView.onReceivedNetworkDelayChanged(delay);
        //连续判断delay值，当delay的值小于线上监听的值X，就记为0次，如果连续N次都大于线上监听的值X，就执行提示观众当前网络较差
        if (hasFlag2(FLAG2_SHOW_POOR_NETWORK_HINT)) {
            // A delay of zero or less counts as a failed ping, not a good one. Only a positive
            // delay at or below mPoorNetworkPingNumber resets the streak.
            if(delay > 0 && delay <= mPoorNetworkPingNumber){
                mPoorNetworkPingCount = 0;
            }else{
                mPoorNetworkPingCount++;
                // The toast appears only when the streak goes past the maximum, not when it
                // reaches it. With a maximum of 3, the fourth bad reading in a row shows it. The
                // counter is then reset, so the next toast needs another full streak.
                if(mPoorNetworkPingCount > mPoorNetworkPingCountMax){
                    mPoorNetworkPingCount = 0;
                    mView.onReceivedToastNotify(R.string.room_poor_network);
                }
            }
        }
    }

    /**
     * 切换到下一位跟唱时的回调
     *
     * @param currentStayMicSingInfoEntity 当前要唱歌的用户的基本信息
     * @param decorationEntity             当前要唱歌的用户的装扮信息
     * @param keyNum                       音频任务ID
     */
    @Override
    public void onReceivedNextSingerPreparing(LastTaskEntity lastTaskEntity,
                                              MicQueueUserEntity currentStayMicSingInfoEntity,
                                              DecorationEntity decorationEntity, int keyNum,
                                              StreamConfigEntity streamConfigEntity, boolean isAppLiveNeedSwitchRoom,
                                              AnchorOrDuetDeputyDressInfo dressInfo, int loadingResourceDuration,
                                              boolean showSingingHint) {
        if (lastTaskEntity != null) {
            if (BaseUserConfig.ins().isLogin(lastTaskEntity.getUserId())) {
                mModel.notifyServerAnchorFinished(mView.onProvideViewInstance(), lastTaskEntity.getTaskId(), lastTaskEntity.getMoveReason());
            }
        }
        reportPushStreamRecord();
        if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
            AudioLogManager.instance().onSingerChanged(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal,
                    currentStayMicSingInfoEntity.getTaskId(), lastTaskEntity == null ? null : lastTaskEntity.getMoveReason());
        }
        // AudioLogManager and the push-stream report above still run when FLAG_IS_RELEASED is set.
        // Everything after this point is skipped, so no flags, saved state or dialogs are reset
        // for the new singer.
        if (hasFlag(FLAG_IS_RELEASED))
            return;
        final boolean isCompere = currentStayMicSingInfoEntity.isCompere();
        /******************************************************** 清除标记和记忆数据 start *****************************************************************/
        if (lastTaskEntity != null) {
            // The previous task id is marked before the new audio task id is saved.
            // onReceivedNoneNextSinger uses this mark so that one task switches push/pull mode
            // only once.
            mModel.saveAnchorStreamModeChangedBySelfRequest(lastTaskEntity.getTaskId());
        }
        mModel.saveAudioTaskId(keyNum);
        // No pull-stream-started notification is expected when the compere sings. In that case the
        // stream status is pushed locally further down.
        mModel.setNotifyPullStreamStarted(!isCompere);
        mModel.clearSavedLyric();
        mModel.clearRequestRemoveByStreamErrorFailedTaskId();
        mModel.clearDuetDeputyStreamModeChangedBySelfRequest();
        mModel.requestStopAndResetAnyGiftAutoSend(currentStayMicSingInfoEntity.getTaskId());
        mView.onReceivedDismissAutoSendGiftCustomCountDialogInstructions();
        mModel.cancelTurnAnchorAvatar2NormalStatusDelayTask();
        mModel.cancelTurnDeputyAvatar2NormalStatusDelayTask();
        // The same masks are cleared when there is no next singer. Keep both handlers in step if
        // the per-singer flags change.
        removeFlag(1625819520);
        removeFlag2(172036);
        mView.onReceivedDismissLoadingMongoliaLayerInstructions();
        mView.onReceivedDismissPushStreamFailedDialogInstructions();
        mModel.requestCancelDelayedTask(mTurnAnchorAvatarRunnable);
        TuneParametersModule tuneParametersModule = mModel.provideTuneParametersModule();
        if (tuneParametersModule != null) {
            tuneParametersModule.clearHasShowSmartGuideHintDuringCurrentSing();
        }

        dismissAllWhileAnchorChangedDialogs();
        dismissAllWhileDeputyChangedDialogs();
        /******************************************************** 清除标记和记忆数据 end *****************************************************************/
        /******************************************************** 本次要唱歌的用户信息解析 start *****************************************************************/
        if (isCompere) {
            // The flags are added only after the bulk removeFlag above. Reversing the order would
            // wipe the new singer's state immediately.
            addFlag(FLAG_COMPERE_MODE);
        }
        boolean isMine = currentStayMicSingInfoEntity.getUserId() == BaseUserConfig.ins().getUserIdInt();
        if (isMine) {
            addFlag(FLAG_HAS_DONE_SINGER_FOLLOW_TURN);
            //自己即将开始唱歌时，跳过当前的红包动画
            mView.onReceivedSkipCurrentRedPacketAnimationInstructions();
        } else if (isAppLiveNeedSwitchRoom) {//当前用户要去APP房
            // The same flag as for the user's own turn is set when the user must move to the app
            // room, even though someone else is singing.
            addFlag(FLAG_HAS_DONE_SINGER_FOLLOW_TURN);
        }
        /******************************************************** 本次要唱歌的用户信息解析 end *****************************************************************/
        //无论当前用户是否在唱歌，都要执行的数据
        final boolean isDismissPullStream2SingError = mView.onReceivedDismissPullStreamFailedDialogInstructions();
        mView.onReceivedDismissCountDownDialogInstructions();
        //当前没有唱歌的用户都可能处于推流失败或拉流失败的状态，下一次唱歌时要解除失败状态，开始重连
        mView.onReceivedPushStreamReconnected();
        mView.onReceivedPushDuetDeputyStreamReconnected();
        mView.onReceivedPullStreamReconnected();
        //不管当前有没有主播或者嘉宾，先关闭麦序上主播和嘉宾的动画
        mView.onReceivedDismissAnchorOnMicQueueAnimationInstructions(false);
        mView.onReceivedDismissDeputyOnMicQueueAnimationInstructions(false);
        mView.onReceivedDismissVoiceControlDialogInstructions();
        mView.onReceivedDismissChangeRemoteAutoVolumeControlPopupHint();
        unsubscribeDuetRemoteVolume();
        /******************************************************** 根据是否有上一个用户区分不同的拉流或推流操作 start *****************************************************************/
        if (lastTaskEntity == null) {//当前没有上一个用户，此时，如果当前用户是自己，要准备唱歌，否则就去拉别人的流
            if (isMine) {
                handleSingPrepare(currentStayMicSingInfoEntity, streamConfigEntity, dressInfo, showSingingHint);
            } else {
                if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
                    mModel.requestPullStream(hasFlag(FLAG_VOICE_SEATS_HAS_USER), keyNum, streamConfigEntity);
                } else {//跟随APP直播房间模式下只切换互动音频任务ID
                    mModel.requestChangeInteractAudioTaskId(keyNum);
                }
            }
        } else {//如果当前有上一个用户，根据上一个用户是否是自己区分处理
            MicSequenceData.MoveReasonEnum moveReason = MicSequenceData.MoveReasonEnum.look(lastTaskEntity.getMoveReason());
            if (BaseUserConfig.ins().isLogin(lastTaskEntity.getUserId())) {
                mModel.requestCancelDelayedTask(mDuetHalfModeAnchorPopupHintTask);
                if (isMine) {
                    if (mModel.provideIsPushingStream()) {
                        // FLAG_HAS_RECORD_PERMISSION is added only when a push stream is still live from this user's
                        // previous turn, immediately before preparing the next one.
                        addFlag(FLAG_HAS_RECORD_PERMISSION);
                    }
                    handleSingPrepare(currentStayMicSingInfoEntity, streamConfigEntity, dressInfo, showSingingHint);
                } else {
                    if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
                        mModel.requestPullStream(false, keyNum, streamConfigEntity);
                    } else {//跟随APP直播房间模式下只切换互动音频任务ID
                        mModel.requestChangeInteractAudioTaskId(keyNum);
                    }
                }
                // When the previous singer was this user, the server is notified first, at the top
                // of this method. The local removal handling runs only after the new push or pull
                // has been requested.
                processSelfAnchorRemovedAfterServerNotify(lastTaskEntity.getTaskId(), moveReason);
            } else {
                //麦位开启时，若上一个用户因切换频道或推流中断被移除，稍等0.5秒再处理
                if (mModel.provideIsRoomVoiceSeatsOn() && (MicSequenceData.MoveReasonEnum.SER_CHANGE_CHANNEL == moveReason || MicSequenceData.MoveReasonEnum.SER_RTMP_DOWN == moveReason)) {
                    try {
                        // The 500 ms pause happens only when voice seats are on and the previous
                        // singer, who was not this user, was moved for a channel change or a
                        // stream drop. It blocks the calling thread before this user's push or
                        // pull for the new singer starts.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
                if (isMine) {
                    handleSingPrepare(currentStayMicSingInfoEntity, streamConfigEntity, dressInfo, showSingingHint);
                } else {
                    if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
                        // The first argument is true only when no pull-stream failure dialog was
                        // dismissed above. So a viewer who was showing a pull error gets the
                        // opposite value from one who was not.
                        mModel.requestPullStream(!isDismissPullStream2SingError, keyNum, streamConfigEntity);
                    } else {//跟随APP直播房间模式下只切换互动音频任务ID
                        mModel.requestChangeInteractAudioTaskId(keyNum);
                    }
                }
                // Gift statistics are checked only when someone else was the previous singer. The
                // self-singer path uses processSelfAnchorRemovedAfterServerNotify instead.
                checkNeedShowSendPresentStatistics(lastTaskEntity.getTaskId(), lastTaskEntity);
            }
        }
        /******************************************************** 根据是否有上一个用户区分不同的拉流或推流操作 end *****************************************************************/
        if (!hasFlag(FLAG_VIEW_FORCE_GROUND)) {
            notifyOthersSingerChanged();
        }
        mView.onReceivedSingPreparing(isMine, currentStayMicSingInfoEntity,
                decorationEntity == null ? null : decorationEntity.getSliceImage(), loadingResourceDuration);
        /*******************************************************更新半首信息 start***************************************************************/
        if (currentStayMicSingInfoEntity.isDuetHalfSongMode()) {
            addFlag2(FLAG2_CURRENT_MIC_IS_DUET_HALF_MODE);
            // The half-song end time is saved only in half-song duet mode. Otherwise -1 and false
            // clear it, which is the value onReceivedDuetModeChanged also writes.
            mModel.saveDuetHalfSongModeEndTimeMillis(currentStayMicSingInfoEntity.getDuetHalfDuration(), isMine);
        } else {
            removeFlag2(FLAG2_CURRENT_MIC_IS_DUET_HALF_MODE);
            mModel.saveDuetHalfSongModeEndTimeMillis(-1, false);
        }
        /******************************************************** 更新半首信息 end ***************************************************************/
        CurrentDuetDeputyUserEntity duetDeputyUserEntity = currentStayMicSingInfoEntity.getCurrentDuetDeputyUser();
        boolean isDuetDeputy = false;
        if (!isMine && duetDeputyUserEntity != null) {
            // A duet deputy is looked for only when the lead singer is not this user, so the user
            // cannot be both.
            isDuetDeputy = BaseUserConfig.ins().isLogin(duetDeputyUserEntity.getUserId());
        }
        if (isDuetDeputy) {//自己是本次合唱的嘉宾，提示即将开始
            Activity activity = ActivityStack.getTopWithoutFinish();
            if (activity != null && !activity.isFinishing()) {
                DialogHint.make(new RoomDuetDeputyWillStartDialog(activity)).show();
            }
        }
        mView.onReceivedGiftsPanelLeadSingerUpdated(currentStayMicSingInfoEntity);

        //唱歌的人不是主持人也不是自己时，请求他的歌词
        if (!isCompere && !isMine) {
            // A duet always asks for NORMAL lyrics, whatever sing mode the room is in.
            mModel.requestSingingLyric(currentStayMicSingInfoEntity.isDuet() ? RoomConfig.SingModeEnum.NORMAL : mModel.provideRoomCurrentSingMode(), currentStayMicSingInfoEntity.getAccompany());
        }
        if (!isMine) {//唱歌的人不是自己时，处理主播的动画
            processAnchorAnim(currentStayMicSingInfoEntity, dressInfo, showSingingHint);
            if (isCompere) {
                // The compere produces no pulled stream, so status 18/2 is reported here directly.
                onReceivedStreamStatusChanged(18, 2);
            }
        }
        mMicSequenceAdjustManager.reset(currentStayMicSingInfoEntity.getUserId(), keyNum);
        mView.onReceivedEnableCarDecorationInstructions(isCompere || !isMine);
        mModel.requestChangeGiftLeadMic(currentStayMicSingInfoEntity);
        // These -1 values mean there is no saved progress. onReceivedDuetModeChanged restores
        // progress only when both values are set.
        preNormalModeDuration = -1;
        preProgress = -1;
        //根据唱歌者的礼物配置设置高音轨道模式
        GiftConfigEntity giftConfig = currentStayMicSingInfoEntity.getGiftConfig();
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null && giftConfig != null) {
            roomManager.setHighTrackModel(giftConfig);
        }
        RecordFeedbackManager.INSTANCE.clearSaveParameter();
    }

    @Override
    public void onReceivedDuetModeChanged(String taskId, int oldDuetMode, int duetMode) {
        MicQueueUserEntity currentStayMicSingInfoEntity = mModel.provideMicSequenceCurrentFirst();
        // Changes for any task other than the current first entry in the mic sequence are ignored.
        if (currentStayMicSingInfoEntity == null || !TextUtils.equals(currentStayMicSingInfoEntity.getTaskId(), taskId))
            return;
        boolean isSelf = mModel.queryAnchorStreamModeChangedBySelfRequest(taskId);
        // A change this user requested is assumed to be handled where the request was made, so it
        // is not applied twice.
        if (isSelf) return;
        NewLyricInfo lyricInfo;
        if (oldDuetMode == 0) {//半首变全首
            mModel.saveDuetHalfSongModeEndTimeMillis(-1, false);
            // When a half song becomes a full song, the saved full-length progress is restored
            // only if a value was recorded after the last singer change.
            if (preNormalModeDuration != -1 && preProgress != -1) {
                mView.onReceivedStreamProgressUpdated(preNormalModeDuration, preProgress);
            }
        }
        lyricInfo = mModel.provideCurrentLyric();
        mView.onReceivedDuetModeChanged(oldDuetMode, duetMode, currentStayMicSingInfoEntity, lyricInfo);
        processDuetSectionSingCharacterRecords(taskId);
        // The mode event is sent after the view has been updated and the section records have been
        // processed.
        EventProxy.notifyEvent(32, oldDuetMode, duetMode);
    }

    /**
     * 没有更多的歌再唱了，切换房间主播的麦序结束
     */
    @Override
    public void onReceivedNoneNextSinger(LastTaskEntity lastTaskEntity, StreamConfigEntity streamConfigEntity) {
        /******************************************************** 清除标记和记忆数据 start *****************************************************************/
        //上一个唱歌的是自己时，通知服务器结束
        if (lastTaskEntity != null) {
            final String stayTaskId = lastTaskEntity.getTaskId();
            if (BaseUserConfig.ins().isLogin(lastTaskEntity.getUserId())) {
                mModel.notifyServerAnchorFinished(mView.onProvideViewInstance(), stayTaskId, lastTaskEntity.getMoveReason());
                mModel.requestCancelDelayedTask(mDuetHalfModeAnchorPopupHintTask);
                processSelfAnchorRemovedAfterServerNotify(stayTaskId, MicSequenceData.MoveReasonEnum.look(lastTaskEntity.getMoveReason()));
            }
        }
        reportPushStreamRecord();
        if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
            // Unlike onReceivedNextSingerPreparing, lastTaskEntity is dereferenced here without a
            // null check.
            AudioLogManager.instance().onSingerChanged(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal, lastTaskEntity.getMoveReason());
        }
        removeFlag(1625819520);
        removeFlag2(172036);
        mView.onReceivedDismissLoadingMongoliaLayerInstructions();
        mView.onReceivedDismissPushStreamFailedDialogInstructions();
        mModel.requestCancelDelayedTask(mTurnAnchorAvatarRunnable);
        //不管当前有没有主播或者嘉宾，先关闭麦序上主播和嘉宾的动画
        mView.onReceivedDismissAnchorOnMicQueueAnimationInstructions(false);
        mView.onReceivedDismissDeputyOnMicQueueAnimationInstructions(false);
        mView.onReceivedDismissVoiceControlDialogInstructions();
        mView.onReceivedDismissChangeRemoteAutoVolumeControlPopupHint();
        mModel.clearSavedAudioTaskId();
        mModel.clearRequestRemoveByStreamErrorFailedTaskId();
        mModel.clearDuetDeputyStreamModeChangedBySelfRequest();
        mModel.requestStopAndResetAnyGiftAutoSend(null);
        mView.onReceivedDismissAutoSendGiftCustomCountDialogInstructions();
        mModel.cancelTurnAnchorAvatar2NormalStatusDelayTask();
        mModel.cancelTurnDeputyAvatar2NormalStatusDelayTask();
        unsubscribeDuetRemoteVolume();
        /******************************************************** 清除标记和记忆数据 end *****************************************************************/
        /******************************************************** 做一些初始化操作 start *****************************************************************/
        //同一个任务只处理一次推拉流状态的切换
        final String taskId = lastTaskEntity.getTaskId();
        // This check, together with the save, ensures each task switches stream mode only once,
        // even if this callback repeats. This user's stream goes to pull-interact mode 5 or stops
        // pushing; other users' streams go to mode 18 or stop pulling.
        if (!mModel.provideAnchorStreamModeChangedBySelfRequest(taskId)) {
            mModel.saveAnchorStreamModeChangedBySelfRequest(taskId);
            if (BaseUserConfig.ins().isLogin(lastTaskEntity.getUserId())) {
                if (hasFlag(FLAG_VOICE_SEATS_HAS_USER)) {
                    mModel.requestChangeStreamMode2PullInteract(5, streamConfigEntity);
                } else {
                    mModel.requestStopPushStream(streamConfigEntity);
                    PingConfigEntity pingConfigEntity = mModel.provideRoomPingConfig();
                    // After this user stops pushing, network-delay pinging is restarted with the
                    // room ping config. Those readings feed onReceivedNetworkDelayChanged.
                    mModel.subscribeNetworkDelay(mView.onProvideViewInstance(), pingConfigEntity.getInterval(), pingConfigEntity.getPing(),
                            pingConfigEntity.getClosePing(), pingConfigEntity.getMaxStable(), pingConfigEntity.getVerifyUrl());
                }
            } else {
                if (hasFlag(FLAG_VOICE_SEATS_HAS_USER)) {
                    mModel.requestChangeStreamMode2PullInteract(18, streamConfigEntity);
                } else {
                    mModel.requestStopPullStream(streamConfigEntity);
                }
            }
        }
        /******************************************************** 做一些初始化操作 end *****************************************************************/
        mModel.clearSavedLyric();
        mView.onReceivedDismissCountDownDialogInstructions();
        mView.onReceivedDismissPullStreamFailedDialogInstructions();
        //当前没有下一位唱歌的人的时候，不论自己当前的状态是什么，都要解除中断状态
        mView.onReceivedPushStreamReconnected();
        mView.onReceivedPushDuetDeputyStreamReconnected();
        mView.onReceivedPullStreamReconnected();
        //当前没有下一位唱歌的人的时候通知一下用户  添加系统聊天消息，告知观众再等一会
        final String noneMicHint = mView.onProvideViewInstance().getString(R.string.room_none_mic_remind);
        // The time is taken from local time adjusted to server time, because this event carries no
        // server timestamp.
        mModel.requestBuildLocalAllPageSystemChatMessage(noneMicHint, TimeFormat.getServerTimeMillisByLocal());
        if (!hasFlag(FLAG_VIEW_FORCE_GROUND)) {
            notifyOthersSingerChanged();
        }
        mView.onReceivedGiftsPanelLeadSingerUpdated(null);
        checkNeedShowSendPresentStatistics(taskId, lastTaskEntity);
        // Zero user and zero task mean there is no current singer to adjust around.
        mMicSequenceAdjustManager.reset(0, 0);
        // With nobody singing, car decorations are always enabled.
        mView.onReceivedEnableCarDecorationInstructions(true);
        dismissAllWhileAnchorChangedDialogs();
        dismissAllWhileDeputyChangedDialogs();
        preNormalModeDuration = -1;
        preProgress = -1;
    }

    @Override
    public void onReceivedNextDuetDeputyPreparing(MicQueueUserEntity anchor, CurrentDuetDeputyUserEntity deputy, PreDuetDeputyUserEntity preDeputy, int audioTaskId) {
        //副唱变更，关闭相关弹窗
        dismissAllWhileDeputyChangedDialogs();
        mModel.cancelTurnDeputyAvatar2NormalStatusDelayTask();//取消延迟关闭声波动画

        MicQueueUserEntity firstMic = mModel.provideMicSequenceCurrentFirst();
        //不是第一首歌没进行合唱，不更新副唱流
        if (firstMic == null || anchor == null || !firstMic.isDuet() || !TextUtils.equals(firstMic.getTaskId(), anchor.getTaskId())) {
            return;
        }
        // Clearing FLAG2_HAS_PROCESS_DUET_TURN_DEPUTY_AVATAR lets onReceivedDuetDeputyReachedNewSectionWithInterval switch the
        // new deputy's avatar to follow status again. Without it, the flag set for the previous
        // deputy would block that.
        removeFlag2(FLAG2_HAS_PROCESS_DUET_TURN_DEPUTY_AVATAR);//重置副唱头像跟随状态标记
        mView.onReceivedDismissDeputyOnMicQueueAnimationInstructions(false);

        mView.onReceivedPushDuetDeputyStreamReconnected();
        mView.onReceivedDismissChangeRemoteAutoVolumeControlPopupHint();//取消展示"一键关闭远端副唱自动音量控制"

        // Saved only after the first-mic check passes, so the audioTaskId is never replaced by a
        // message for a song that is not singing.
        mModel.saveAudioTaskId(audioTaskId);//进行合唱，更新全局audioTaskId

        boolean isAnchor = BaseUserConfig.ins().isLogin(anchor.getUserId());
        // Anyone who is not the anchor drops the remote duet volume subscription. The anchor keeps
        // it, because only the anchor can be shown the remote auto volume popup below.
        if (!isAnchor) {
            unsubscribeDuetRemoteVolume();
        }
        boolean isDeputy = false;

        // A null deputy means the deputy seat was only vacated. isDeputy stays false and only the
        // preDeputy branch below applies.
        if (deputy != null) {
            isDeputy = BaseUserConfig.ins().isLogin(deputy.getUserId());
            if (isAnchor) {
                //推流流更新
                mModel.requestUpdateDuetDeputyStream(anchor, deputy);
                //提示 副唱加入
                if (deputy.isInvite()) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, deputy.getNickname(), R.string.room_duet_user_joined_by_invite);
                } else {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, deputy.getNickname(), R.string.room_duet_user_joined);
                }
                //显示队列顶部动画
                processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), false);
                TuneParametersModule module = mModel.provideTuneParametersModule();
                // The popup appears only when remote auto volume control is still off and the
                // helper allows it at the current server time.
                if (module != null && !module.duet().isDuetRemoteAutoVolumeControlEnabled() && HelperUtils.getHelperAppInstance().shouldShowDuetMutePopup(TimeFormat.getServerTimeMillisByLocal())) {
                    //展示"一键关闭远端副唱自动音量控制"
                    mView.onReceivedShowChangeRemoteAutoVolumeControlPopupHint(true);
                }
            } else if (isDeputy) {
                //自己是副唱，准备合唱
                handleDuetDeputyPrepare(anchor, deputy, audioTaskId);
            } else {
                if (mModel.provideShowDuetOnMicQueue() && deputy.getShowDressInfo()) {
                    processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), true);
                } else {
                    processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), false);
                }
            }
        }

        // preDeputy and deputy can both be present in one message, a replacement. The new deputy
        // is handled first, then the departure of the old one.
        if (preDeputy != null) {
            MicSequenceData.MoveReasonEnum reasonEnum = MicSequenceData.MoveReasonEnum.look(preDeputy.getReason());
            boolean isPreDeputy = BaseUserConfig.ins().isLogin(preDeputy.getUserId());
            if (isAnchor) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC, AudioLogManager.ContentEnum.TRTC_DUET_REMOVE, preDeputy.getReason());
                // Passing null as the deputy stops pushing the old deputy's stream from the anchor
                // side.
                mModel.requestUpdateDuetDeputyStream(anchor, null);
                if (reasonEnum == MicSequenceData.MoveReasonEnum.APP_USER_SELF) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, preDeputy.getNickname(), R.string.room_duet_user_leaved);
                } else if (reasonEnum == MicSequenceData.MoveReasonEnum.APP_NO_RECORD_PERMISSION) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, preDeputy.getNickname(), R.string.room_duet_invite_failed_by_microphone_permission);
                }
            } else if (isPreDeputy) {
                AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.TRTC_DEPUTY, AudioLogManager.ContentEnum.TRTC_DUET_REMOVE, preDeputy.getReason());
                // The order matters for the removed deputy. The push-reached flag and the pending
                // half-mode popup task are cleared before the removal is processed, so neither
                // fires for a duet that has ended.
                mModel.saveNotifyPushStreamReached(false);
                mModel.requestCancelDelayedTask(mDuetHalfModeDeputyPopupHintTask);//移除Task
                processSelfDeputyRemovedAfterServerNotify(preDeputy.getDuetId(), reasonEnum, anchor);
                mView.onReceivedDismissVoiceControlDialogInstructions();

                //判断是不是自己导致的模式切换，通知服务器
                boolean modeChangedBySelfRequest = mModel.provideDuetDeputyStreamModeChangedBySelfRequest(preDeputy.getDuetId());
                if (!modeChangedBySelfRequest) {
                    mView.onReceivedPushDuetDeputyStreamReconnected();
                    mModel.saveDuetDeputyStreamModeChangedBySelfRequest(preDeputy.getDuetId());
                    mModel.notifyServerDuetDeputyFinished(mView.onProvideViewInstance(), preDeputy.getTaskId(), preDeputy.getDuetId(), preDeputy.getReason());
                    mModel.setNotifyPullStreamStarted(true);
                    mModel.requestPullStream(false, audioTaskId, null);

                }
            }
        }

        //通知主播or副唱角色变更
        mView.onReceivedDuetDeputyChanged(isAnchor, isDeputy, mModel.provideSelfIsAppliedDuetDeputy(), anchor, deputy, !hasFlag2(FLAG2_HAS_NONE_SECTION_FOR_DEPUTY));
        //其他人的副唱数据信息都由该处进行更新
        notifyOthersDuetDeputyChanged(anchor, deputy, preDeputy);
        //更新副唱麦序信息
        mModel.requestChangeDuetDeputyMic(deputy);

        //开关打开时，通知服务器已收到合唱变更消息
        if (mMicSequenceAdjustManager.isSwitchOn()) {
            if (isAnchor) {
                mModel.requestNotifyServerDuetChangeMessageReceived(mView.onProvideViewInstance(), anchor.getTaskId()
                        , deputy == null ? null : deputy.getDuetId(), preDeputy == null ? null : preDeputy.getDuetId());
            } else if (isDeputy) {
                mModel.requestNotifyServerDuetChangeMessageReceived(mView.onProvideViewInstance(), anchor.getTaskId()
                        , deputy == null ? null : deputy.getDuetId(), preDeputy == null ? null : preDeputy.getDuetId());
            }
        }

    }

    @Override
    public void onReceivedPreInviteDuetDeputyFullInformation(MicQueueUserEntity anchor, CurrentDuetDeputyUserEntity deputy) {
        //刷新副唱装扮
        CurrentDuetDeputyUserEntity duetDeputy = mModel.provideMicSequenceCurrentDuetDeputy();
        // The dress refresh applies only if this message still matches the current deputy's task
        // and duet ids. An older invite that has since been replaced is ignored. deputy must not
        // be null, since getTaskId is called on it directly.
        if (duetDeputy != null && TextUtils.equals(duetDeputy.getTaskId(), deputy.getTaskId())
                && TextUtils.equals(duetDeputy.getDuetId(), deputy.getDuetId())
        ) {
            boolean isAnchor = BaseUserConfig.ins().isLogin(anchor.getUserId());
            boolean isDuetDeputy = BaseUserConfig.ins().isLogin(deputy.getUserId());
            // The anchor always sees the queue-top animation without the dress flag. The deputy
            // and other users see it only when the room shows duets on the mic queue and the
            // deputy allows showing dress info.
            if (isAnchor) {
                //显示队列顶部动画
                processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), false);
            } else if (isDuetDeputy) {
                //显示队列顶部动画
                processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), mModel.provideShowDuetOnMicQueue() && deputy.getShowDressInfo());
            } else {
                processDuetDeputyAnim(anchor, deputy, deputy.getDressInfo(), mModel.provideShowDuetOnMicQueue() && deputy.getShowDressInfo());
            }
        }
    }

    @Override
    public void onReceivedSingingEnded(BaseUserEntity user) {
        // The user id from the message is compared as an int with the logged-in user, which tells
        // the view whether this user's own singing ended.
        mView.onReceivedSingingFinished(user.getUserId() == BaseUserConfig.ins().getUserIdInt());
    }

    @Override
    public void onReceivedOwnMicDeletedByPermissionDenied() {
        // With FLAG_VIEW_FORCE_GROUND set, the dialog goes through the view. Otherwise it is built directly on
        // the top Activity in ActivityStack.
        if (hasFlag(FLAG_VIEW_FORCE_GROUND)) {
            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_check_record_permission_mic, R.string.go_setting, R.string.cancel,
                    new HintAction() {
                        @Override
                        public void onAction() {
                            //去开启权限
                            CommonUtils.jumpAppDetailSettingIntent(ActivityStack.getTop());
                        }
                    }, null);
        } else {
            DialogHint.make(DialogConfig.Type.Cancelable, ActivityStack.getTop(), R.string.room_check_record_permission_mic, R.string.go_setting,
                    new HintAction() {
                        @Override
                        public void onAction() {
                            //去开启权限
                            CommonUtils.jumpAppDetailSettingIntent(ActivityStack.getTop());
                        }
                    }, R.string.cancel, null).show();
        }
    }

    @Override
    public void onReceivedSelfMicRemovedByThirdPartyReason(long duration) {
        // duration is treated as an absolute server-time deadline in milliseconds. Example:
        // deadline 1000030000 with server time 1000000000 gives a 30000 ms countdown, shown as 30
        // s. A passed deadline shows nothing.
        long countDown = duration - TimeFormat.getServerTimeMillisByLocal();
        if (countDown > 0) {
            mView.onReceivedShowMicAutoBringHintInstructions(countDown / 1000);
        }
    }

    @Override
    public void onReceivedMicAutoBringMessage(String singer, String song, long timestamp) {
        String message = mView.onProvideViewInstance().getString(R.string.room_mic_auto_priority, singer, song);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, timestamp);
    }

    @Override
    public void onReceivedSingingNetworkUnstable() {
        //网络异常下麦提示
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.network_error_downmic, R.string.confirm, null);
    }

    @Override
    public void onReceivedKdNumChanged() {
        //更新礼物面板KD数
        mView.onReceivedGiftsPanelKDNumUpdated();
    }

    @Override
    public void onReceivedKdRecharged() {
        //更新礼物面板KD数
        mView.onReceivedGiftsPanelKDNumUpdated();
    }

    @Override
    public void onReceivedMembersMismatching() {
        mModel.requestSyncServerMemberList(mView.onProvideViewInstance());
    }

    @Override
    public void onReceivedMicSequenceRequestIsFirstMic(MicQueueUserEntity mine, boolean isFirst) {
        //记录该任务，不再提示【轮到你了】
        if (mine != null) {
            mModel.saveDoNotNotifyYourTurnTask(mine.getTaskId());
        }
    }

    @Override
    public void onReceivedMicSingerChangedToSelfMessage(String password, String taskId, String userId, String username, long mqttReceivedTime, boolean changedToSelf) {
        // Receipt of the singer-changed message is reported to the server only when the helper's
        // logging switch is on. The local receive time and the server time are both sent.
        if(HelperUtils.getHelperAppInstance().hasSingerChangedLoggingSwitch()) {
            mModel.silenceNotifyServerReceivedMicSingerChangedMessage(mView.onProvideViewInstance(), password, taskId, userId, username, mqttReceivedTime, TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedDuetDeputyRemovedButMismatchAnchor(BaseUserEntity anchor, PreDuetDeputyUserEntity pre) {
        MicSequenceData.MoveReasonEnum moveReasonEnum = MicSequenceData.MoveReasonEnum.look(pre.getReason());
        boolean isSelfDeputy = BaseUserConfig.ins().isLogin(pre.getUserId());
        // Only the removed deputy, and only when the anchor's removal caused it, is told why.
        // Other move reasons and other users get no hint here.
        if (isSelfDeputy && moveReasonEnum == MicSequenceData.MoveReasonEnum.SER_ANCHOR_REMOVED) {
            String remark = mView.onProvideViewInstance().getResources().getString(R.string.room_duet_deputy_removed_by_anchor_removed);
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, anchor.getNickname(), remark);
        }
    }

    @Override
    public void onReceivedSingerMismatched() {
        mMicSequenceAdjustManager.adjustByMicSequenceMessage();
    }

    @Override
    public void onReceivedRemoteSingerPushEnd(int userId) {
        mMicSequenceAdjustManager.adjustByRemotePushEnd(userId);
    }

    @Override
    public void onReceivedStreamSingerChanged(int streamId, int ownerId, int streamType, int originUrlType) {
        mMicSequenceAdjustManager.adjustByStreamSingerChanged(streamId, ownerId, streamType, originUrlType);
    }

    @Override
    public void onReceivedSingerSyncFinished() {
        // Sync finished, so the adjusting state and the related flags are cleared before the
        // loading overlay is dismissed. FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR and FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR are cleared.
        mMicSequenceAdjustManager.refreshIsAdjusting(false);
        removeFlag(FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR);
        removeFlag2(FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR);
        mView.onReceivedDismissLoadingMongoliaLayerInstructions();
    }

    @Override
    public void onReceivedMicQueueRemind(String taskId) {
        mModel.requestNotifyServerNotRemindMic(mView.onProvideViewInstance(), taskId);
    }

    /* 合唱 */

    @Override
    public void onReceivedDuetNewSectionSingStartCharacterDetermined(String password, LyricDuetSection section, boolean isAnchor, int duetUserId) {
        // Only even sections are handled, and only when this client is the anchor. Odd sections
        // and other roles do nothing here.
        if (section.isEvenSection()) {//偶数段
            if (isAnchor) {
                MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
                // The section must belong to the current first mic. The user id has to match
                // duetUserId and the task id has to match password, or a late message could
                // highlight lyrics of another song.
                if (anchor != null && anchor.getUserId() == duetUserId && TextUtils.equals(anchor.getTaskId(), password)) {//当前主唱的段落
                    int start = section.getStartLineIndex();
                    int end = section.getEndLineIndex();
                    mView.onReceivedDuetEvenSectionSingedByAnchor(start, end);
                    //其他人需要高亮选中的歌词段落
                    notifyOthersDuetEvenSectionSingedByAnchor(anchor, start, end);
                }
            }
        }
    }

    @Override
    public void onReceivedDuetSectionSingCharacterChanged(String password, LyricDuetSection section, int newCharacterIndex, int duetUserId) {//主唱切换演唱字符后
        // Unlike the start handler, this one does not check isAnchor. Any client whose first mic
        // matches duetUserId and password highlights the section and forwards it.
        if (section.isEvenSection()) {//偶数段
            MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
            if (anchor != null && anchor.getUserId() == duetUserId && TextUtils.equals(anchor.getTaskId(), password)) {//当前主唱的段落
                int start = section.getStartLineIndex();
                int end = section.getEndLineIndex();
                mView.onReceivedDuetEvenSectionSingedByAnchor(start, end);
                //其他人需要高亮选中的歌词段落
                notifyOthersDuetEvenSectionSingedByAnchor(anchor, start, end);
            }
        }
    }

    @Override
    public void onReceivedDuetAnchorReachedNewSectionWithInterval(String password, int userId, int sectionIndexInterval) {//收到主唱进入新段落的消息
        MicQueueUserEntity anchor = mModel.provideMicSequenceCurrentFirst();
        // Switches to follow status at most once per flag lifetime, when FLAG2_HAS_PROCESS_DUET_TURN_ANCHOR_AVATAR is not yet
        // set. It applies only to another user's anchor who is at least 3 sections ahead of this
        // client. Example: an interval of 2 is ignored and 3 triggers it.
        if (!hasFlag2(FLAG2_HAS_PROCESS_DUET_TURN_ANCHOR_AVATAR) && !BaseUserConfig.ins().isLogin(userId) && sectionIndexInterval >= 3) {
            if (anchor != null && TextUtils.equals(anchor.getTaskId(), password)) {
                addFlag2(FLAG2_HAS_PROCESS_DUET_TURN_ANCHOR_AVATAR);
                checkNeedTurnAnchorAvatar2FollowStatus(anchor);
            }
        }
    }

    @Override
    public void onReceivedDuetDeputyReachedNewSectionWithInterval(String password, String duetId, int userId, int sectionIndexInterval) {//收到副唱进入新段落的消息
        CurrentDuetDeputyUserEntity deputy = mModel.provideMicSequenceCurrentDuetDeputy();
        // This mirrors the anchor case with FLAG2_HAS_PROCESS_DUET_TURN_DEPUTY_AVATAR, but also requires that the duetId match
        // the current deputy. A message about a replaced deputy is then dropped.
        if (!hasFlag2(FLAG2_HAS_PROCESS_DUET_TURN_DEPUTY_AVATAR) && !BaseUserConfig.ins().isLogin(userId) && sectionIndexInterval >= 3) {
            if (deputy != null && TextUtils.equals(deputy.getTaskId(), password) && TextUtils.equals(deputy.getDuetId(), duetId)) {
                addFlag2(FLAG2_HAS_PROCESS_DUET_TURN_DEPUTY_AVATAR);
                checkNeedTurnDeputyAvatar2FollowStatus(deputy);
            }
        }
    }


    @Override
    public void onReceivedAnchorBeRemoved(int userId, String userName, int ownerId, String ownerName) {
        String message = mView.onProvideViewInstance().getString(R.string.room_mic_exit1_msg, userName, ownerName);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
        // When this user is the one removed, it is marked with FLAG_HAS_RECORD_PERMISSION and FLAG_DELAY_SHOW_VOICE_CONTROL is cleared.
        // The countdown and tuning dialogs are then closed so the microphone is released.
        if (BaseUserConfig.ins().isLogin(userId)) {
            addFlag(FLAG_HAS_RECORD_PERMISSION);
            removeFlag(FLAG_DELAY_SHOW_VOICE_CONTROL);
            //下麦取消倒计时、关闭调音并取消麦克风占用
            mView.onReceivedDismissCountDownDialogInstructions();
            mView.onReceivedDismissVoiceControlDialogInstructions();
            mView.onReceivedReleaseCompereVoiceControlDialogInstructions();

        }
    }

    @Override
    public void onReceivedMicSequenceRemoved(int userId, String userName, int ownerId, String ownerName, String songName) {
        // No message when the owner removed their own song.
        if (ownerId != userId) {
            String message = mView.onProvideViewInstance().getString(R.string.room_mic_exit_msg, userName, songName, ownerName);
            mModel.requestBuildLocalAllPageSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedMicSequencePrior(int userId, String userName, int ownerId, String ownerName, String songName) {
        String message = mView.onProvideViewInstance().getString(R.string.room_mic_prior_msg, userName, songName, ownerName);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
    }

    @Override
    public void onReceivedMicSequenceReplaced(String password, AccompanyEntity dataInfo, AccompanyEntity oldDataInfo, long mqttTimeStamp) {
        // The replacement notice is built only when the password and both the old and new
        // accompaniment are present. Otherwise the message is dropped without notice.
        if (password != null && dataInfo != null && oldDataInfo != null) {
            String message = mView.onProvideViewInstance().getString(R.string.room_mic_replaced_msg, password,
                    oldDataInfo.convertAccompanyName(), dataInfo.convertAccompanyName());
            mModel.requestBuildLocalAllPageSystemChatMessage(message, mqttTimeStamp);
        }
    }

    @Override
    public void onReceivedStreamProgressUpdated(int mode, int duration, int progress, int singerModeDuration) {
        preNormalModeDuration = singerModeDuration;
        // preProgress is given the total duration here, not the current progress.
        preProgress = duration;
        // With FLAG_VIEW_FORCE_GROUND set, progress always reaches the view. Otherwise it is skipped while
        // FullScreenLyricActivity is on top, though other listeners are still notified below.
        if (hasFlag(FLAG_VIEW_FORCE_GROUND)) {
            mView.onReceivedStreamProgressUpdated(progress, duration);
        } else {
            if (!(ActivityStack.getTop() instanceof FullScreenLyricActivity)) {
                mView.onReceivedStreamProgressUpdated(progress, duration);
            }
        }
        notifyOthersLyricProgressChanged(progress, duration);

        // Hands a pulled half-song duet over to the full duet mode only while at least 3000 ms
        // remain and progress is still below singerModeDuration. Example: duration 200000,
        // progress 120000, singerModeDuration 150000 qualifies; progress 198500 does not, with
        // only 1500 ms left.
        if (duration - progress >= 3000L && progress < singerModeDuration) {
            if (StreamConfig.StreamMode.isPullingSing(mode)) {
                MicQueueUserEntity current = mModel.provideMicSequenceCurrentFirst();
                //拉流中的半曲合唱，切换合唱模式
                if (current != null && current.isDuetHalfSongMode()) {
                    onReceivedDuetModeChanged(current.getTaskId(), 0, 1);
                    mModel.processDuetProgressCrossedHalfModeDuration(current);
                }
            }
        }
    }


    @Override
    public void onReceivedStreamStatusChanged(int mode, int changeStatus) {
        // changeStatus runs 1 to 4: preparing, started, finishing, finished. Each handles only the
        // role that matches the stream mode, so events for a stream this client no longer owns are
        // ignored.
        if (changeStatus == 1) {
            if (StreamConfig.StreamMode.isPushingSing(mode) && isSelfSinging()) {//自己正在推流
                mView.onReceivedStreamPreparing(mode);
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                mView.onReceivedStreamPreparing(mode);
            } else if (StreamConfig.StreamMode.isPullingSing(mode) && isOtherSinging()) {//正在拉流
                mView.onReceivedStreamPreparing(mode);
            }
        } else if (changeStatus == 2) {
            if (StreamConfig.StreamMode.isPushingSing(mode) && isSelfSinging()) {//已经推流
                notifyPushStreamStarted();
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                notifyPushDuetDeputyStreamStarted();
            } else if (StreamConfig.StreamMode.isPullingSing(mode) && isOtherSinging()) {//已经拉流
                notifyPullStreamStarted();
            }
        } else if (changeStatus == 3) {
            // With FLAG_COMPERE_MODE set, finishing and finished events for the main push and pull are
            // suppressed, but deputy stream events still go through.
            if (StreamConfig.StreamMode.isPushingSing(mode) && !hasFlag(FLAG_COMPERE_MODE) && isSelfSinging()) {
                mView.onReceivedStreamFinishing(mode);
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                mView.onReceivedStreamFinishing(mode);
            } else if (StreamConfig.StreamMode.isPullingSing(mode) && !hasFlag(FLAG_COMPERE_MODE) && isOtherSinging()) {
                mView.onReceivedStreamFinishing(mode);
            }
        } else if (changeStatus == 4) {
            if (StreamConfig.StreamMode.isPushingSing(mode) && isSelfSinging()) {//已经推流
                // The saved lyric is cleared only when the main singer's push or pull finishes. A
                // deputy ending keeps it, because the song is still going on.
                mModel.clearSavedLyric();
                mView.onReceivedStreamFinished(mode);
                mView.onReceivedDismissVoiceControlDialogInstructions();
                mView.onReceivedDismissCountDownDialogInstructions();
                mView.onReceivedReleaseCompereVoiceControlDialogInstructions();
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                mView.onReceivedStreamFinished(mode);
                mView.onReceivedDismissVoiceControlDialogInstructions();
            } else if (StreamConfig.StreamMode.isPullingSing(mode) && !hasFlag(FLAG_COMPERE_MODE) && isOtherSinging()) {
                mModel.clearSavedLyric();
                mView.onReceivedStreamFinished(mode);
            }
        }
    }

    @Override
    public void onReceivedStreamConnectStatusChanged(int mode, int oldStatus, int newStatus) {
        if (StreamConfig.StreamConnectStatus.isConnected(newStatus)) {
            /** 推流已连接 */
            if (StreamConfig.StreamMode.isPushingSing(mode)) {
                mView.onReceivedPushStreamReconnected();
                /** 是否在重连状态 */
                if (hasFlag(FLAG_PUSH_STREAM_INTERACTED)) {
                    removeFlag(FLAG_PUSH_STREAM_INTERACTED);
                    mMicSequenceAdjustManager.adjustByStreamReconnected();
                }
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                mView.onReceivedPushDuetDeputyStreamReconnected();
                /** 是否在重连状态 */
                if (hasFlag2(FLAG2_PUSH_DEPUTY_STREAM_INTERACTED)) {
                    removeFlag2(FLAG2_PUSH_DEPUTY_STREAM_INTERACTED);
                    mMicSequenceAdjustManager.adjustByStreamReconnected();
                }
            } else if (StreamConfig.StreamMode.isPullingSing(mode)) {
                mView.onReceivedPullStreamReconnected();
            }
        } else if (StreamConfig.StreamConnectStatus.isConnecting(newStatus)) {
            /** 推流正在重连 */
            if (StreamConfig.StreamMode.isPushingSing(mode) && isSelfSinging()) {
                // This flag is set only when we are the singer and the push is reconnecting; the
                // connected branch clears it and adjusts the mic sequence once.
                addFlag(FLAG_PUSH_STREAM_INTERACTED);
                if (StreamConfig.StreamConnectStatus.isRtmpConnecting(newStatus)) {
                    // The reconnecting hint appears only when the old status was not "none". The
                    // very first connection attempt stays silent, and only a loss of an existing
                    // link is reported.
                    if (!StreamConfig.StreamConnectStatus.isRtmpNone(oldStatus)) {
                        mView.onReceivedPushStreamIntercepted(R.string.room_reconnecting);
                    }
                } else {
                    // The RTC check runs only when the RTMP check failed, so one transition shows
                    // at most one hint.
                    if (StreamConfig.StreamConnectStatus.isRtcConnecting(newStatus)) {
                        if (!StreamConfig.StreamConnectStatus.isRtcNone(oldStatus)) {
                            mView.onReceivedPushStreamIntercepted(R.string.room_rtc_reconnecting);
                        }
                    }
                }
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && isSelfDuetDeputySinging()) {
                // This is the duet deputy counterpart of the singer's reconnect flag. It is kept
                // in the second flag set, so it is cleared with removeFlag2 and never with
                // removeFlag.
                addFlag2(FLAG2_PUSH_DEPUTY_STREAM_INTERACTED);
                if (StreamConfig.StreamConnectStatus.isRtmpConnecting(newStatus)) {
                    if (!StreamConfig.StreamConnectStatus.isRtmpNone(oldStatus)) {
                        mView.onReceivedPushDuetDeputyStreamIntercepted(R.string.room_reconnecting);
                    }
                } else {
                    if (StreamConfig.StreamConnectStatus.isRtcConnecting(newStatus)) {
                        if (!StreamConfig.StreamConnectStatus.isRtcNone(oldStatus)) {
                            mView.onReceivedPushDuetDeputyStreamIntercepted(R.string.room_rtc_reconnecting);
                        }
                    }
                }
            } else if (!StreamConfig.StreamMode.isPullingSing(mode)
                    && StreamConfig.StreamMode.isPushingInteract(mode)) {
                if (hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
                    /** 重新请求互动推流地址 */
                    VoiceSeatsUserEntity seatsUserEntity = mModel.provideOwnVoiceSeat();
                    if (seatsUserEntity != null) {
                        mModel.requestNewInteractAddresses(mView.onProvideViewInstance(), seatsUserEntity, 3);
                    }
                }
            }
        } else if (StreamConfig.StreamConnectStatus.isDisconnected(newStatus)) {
            /** 推流已断开 */
            if (StreamConfig.StreamConnectStatus.isDisconnected(oldStatus)) {
                // A repeated disconnect report is ignored, so the removal, dialogs and stop or
                // pull requests below run once per drop, not once per callback.
                return;
            }
            /** 麦位第一个位置的用户 */
            MicQueueUserEntity firstMic = mModel.provideMicSequenceCurrentFirst();
            if (firstMic == null) {
                return;
            }
            CurrentDuetDeputyUserEntity currentDeputy = firstMic.getCurrentDuetDeputyUser();

            // The anchor path applies only when the logged-in user owns the first mic slot. Other
            // listeners receiving the same status do nothing here.
            if (StreamConfig.StreamMode.isPushingSing(mode) && BaseUserConfig.ins().isLogin(firstMic.getUserId())) {
                // An RTC drop asks the server to remove the current duet deputy and keeps the
                // anchor on the mic. Every other drop tears down the anchor's own push.
                if (StreamConfig.StreamConnectStatus.isRtcDisconnected(newStatus)) {
                    mModel.requestRemoveCurrentDuetDeputy(mView.onProvideViewInstance(), firstMic, currentDeputy, MicSequenceData.MoveReasonEnum.APP_ANCHOR_RTC_STREAM_INTERCEPTED, false);
                } else {
                    // The saved audio task is cleared, and the self-requested mode change is
                    // recorded, before removal is requested. Model callbacks that compare task ids
                    // then see this change as our own.
                    mModel.clearSavedAudioTaskId();
                    mModel.saveAnchorStreamModeChangedBySelfRequest(firstMic.getTaskId());
                    // With FLAG_VOICE_SEATS_HAS_USER set, the mode falls back to pulling the interact stream.
                    // Without it, pushing stops and network delay probing is restarted from the
                    // room ping config.
                    if (hasFlag(FLAG_VOICE_SEATS_HAS_USER)) {
                        mModel.requestChangeStreamMode2PullInteract(5, null);
                    } else {
                        mModel.requestStopPushStream(null);
                        PingConfigEntity pingConfig = mModel.provideRoomPingConfig();
                        mModel.subscribeNetworkDelay(mView.onProvideViewInstance(), pingConfig.getInterval(), pingConfig.getPing(), pingConfig.getClosePing(),
                                pingConfig.getMaxStable(), pingConfig.getVerifyUrl());
                    }
                    removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION);
                    // This task id is saved so the anchor-removed notice is not shown a second
                    // time for the same task.
                    mModel.saveHasNotifiedAnchorRemovedTaskId(firstMic.getTaskId());
                    mView.onReceivedPushStreamReconnected();

                    if (mMicSequenceAdjustManager.isSwitchOn()) {
                        mView.onReceivedShowPushStreamFailedDialogInstructions(R.string.room_push_rtmp_failed, new HintAction() {
                            @Override
                            public void onAction() {
                                // A removal request that failed earlier is resent quietly before
                                // the sequence is adjusted. Without this, the server may still
                                // list us on the mic.
                                String requestFailedTaskId = mModel.provideRequestRemoveByStreamErrorFailedTaskId();
                                if (!TextUtils.isEmpty(requestFailedTaskId)) {
                                    mModel.silenceRequestRemoveAnchorByStreamErrorAgain(mView.onProvideViewInstance(), requestFailedTaskId);
                                }
                                // The adjust manager checks this flag. The loading layer is shown
                                // only if it actually started an adjustment.
                                addFlag(FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR);
                                if (mMicSequenceAdjustManager.adjustByRemoveMicWithStreamError()) {
                                    mView.onReceivedShowLoadingMongolianLayerInstructions();
                                }
                            }
                        }, new HintAction() {
                            @Override
                            public void onAction() {
                                exitRoom(true);
                            }
                        });
                    } else {
                        // When sequence adjustment is switched off, there is no retry or exit
                        // choice. Only a cancelable single-button notice is shown.
                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_push_rtmp_failed, R.string.confirm, null);
                    }
                }
            } else if (StreamConfig.StreamMode.isPushingDuetDeputy(mode) && currentDeputy != null && BaseUserConfig.ins().isLogin(currentDeputy.getUserId())) {
                boolean isRtcDisconnected = StreamConfig.StreamConnectStatus.isRtcDisconnected(newStatus);
                MicSequenceData.MoveReasonEnum removeReason;
                int errorTipString;
                // An RTC drop and an RTMP drop pick different removal reasons, hint strings and
                // retry flags. The RTC case uses FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR, and the other case uses
                // FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR.
                if (isRtcDisconnected) {
                    removeReason = MicSequenceData.MoveReasonEnum.APP_DEPUTY_RTC_STREAM_INTERCEPTED;
                    errorTipString = R.string.room_duet_rtc_failed;
                } else {
                    removeReason = MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION;
                    errorTipString = R.string.room_push_rtmp_failed;
                }
                // The duet id is saved before removal, so the notice about the deputy being
                // removed is not shown twice.
                mModel.saveHasNotifiedDeputyRemovedDuetId(currentDeputy.getDuetId());
                // The former deputy falls back to listening by pulling the saved audio task's
                // stream.
                mModel.requestPullStream(false, mModel.provideSavedAudioTaskId(), null);
                removeSelfMicOrDuet(removeReason);
                mView.onReceivedPushDuetDeputyStreamReconnected();
                if (mMicSequenceAdjustManager.isSwitchOn()) {
                    mView.onReceivedShowPushStreamFailedDialogInstructions(errorTipString, new HintAction() {
                        @Override
                        public void onAction() {
                            DuetDeputyUserEntity provideRequestRemoveByStreamErrorFailedDeputy = mModel.provideRequestRemoveByStreamErrorFailedDeputy();
                            if (provideRequestRemoveByStreamErrorFailedDeputy != null) {
                                mModel.silenceRequestRemoveDeputyByStreamErrorAgain(mView.onProvideViewInstance(), provideRequestRemoveByStreamErrorFailedDeputy.getTaskId(), provideRequestRemoveByStreamErrorFailedDeputy.getDuetId());
                            }
                            // isRtcDisconnected is effectively final, which lets the retry action
                            // pick the matching flag later.
                            if (isRtcDisconnected) {
                                addFlag2(FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR);
                            } else {
                                addFlag(FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR);
                            }
                            if (mMicSequenceAdjustManager.adjustByRemoveMicWithStreamError()) {
                                mView.onReceivedShowLoadingMongolianLayerInstructions();
                            }
                        }
                    }, new HintAction() {
                        @Override
                        public void onAction() {
                            exitRoom(true);
                        }
                    });
                } else {
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, errorTipString, R.string.confirm, null);
                }
            } else if (StreamConfig.StreamMode.isPullingSing(mode) && isOtherSinging()) {
                mModel.requestStopPullStreamByConnectFailed();
                mView.onReceivedPullStreamReconnected();
                mView.onReceivedShowPullStreamFailedDialogInstructions(new HintAction() {
                    @Override
                    public void onAction() {
                        mModel.requestPullStream(false, mModel.provideSavedAudioTaskId(), null);
                    }
                }, new HintAction() {
                    @Override
                    public void onAction() {
                        exitRoom(true);
                    }
                });
            } else if (StreamConfig.StreamMode.isPushingInteract(mode)) {
                // An interactive push drop leaves the voice seat only while FLAG_SELF_ON_VOICE_SEAT is set
                // and a seat is held. The local leave runs first, then the server request. The two
                // use different leave reasons.
                if (hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
                    /** 互动推流断开，离开麦位 */
                    VoiceSeatsUserEntity seatsUserEntity = mModel.provideOwnVoiceSeat();
                    if (seatsUserEntity != null) {
                        onReceivedSelfLeaveVoiceSeat(VoiceSeatsLeaveMessage.LeaveReasonEnum.removedForRtmpPushStreamTimeout, null);
                        mModel.requestLeaveVoiceSeats(mView.onProvideViewInstance(), seatsUserEntity, VoiceSeatsLeaveMessage.LeaveReasonEnum.removedForRtmpConnectTimeout);
                    }
                }
            }
        }
    }

    @Override
    public void onReceivedCompereAccompanyFinished(boolean autoSwitch) {
        /** 当前切换含有的损坏文件标志*/
        if (!autoSwitch && hasFlag(Integer.MIN_VALUE)) {
            /** 指定切换的文件损坏 */
            mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
            markCurrentCompereAccompanyDamaged();
        } else {
            /** 找下一个可以播放的伴奏 */
            AccompanyInfo accompanyInfo = findNextCompereAccompany(!autoSwitch);
            if (accompanyInfo != null) {
                mModel.requestSwitchCompereBGM(accompanyInfo);
            }
        }
        removeFlag(Integer.MIN_VALUE);
    }

    @Override
    public void onReceivedStreamAutoFinished(MicSequenceData.MoveReasonEnum reason) {
        // Auto-finished streams pass their own reason straight through.
        removeSelfMicOrDuet(reason);
    }

    @Override
    public void onReceivedPushStreamReachedDuetHalfModeEnd() {
        // At the end of duet half mode, the singer stops pushing and the deputy goes back to
        // pulling the saved audio stream. Anyone else does nothing.
        if (isSelfSinging()) {
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_DUET_HALF_MODE_COMPLETED);
            mModel.requestStopPushStream(null);
        } else if (isSelfDuetDeputySinging()) {
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_DUET_HALF_MODE_COMPLETED);
            mModel.requestPullStream(false, mModel.provideSavedAudioTaskId(), null);
        }
    }

    @Override
    public void onReceivedPingHostChange(String hostAddresses) {
        // While FLAG_IS_RELEASED is set, host changes do not restart delay probing.
        if (!hasFlag(FLAG_IS_RELEASED)) {
            PingConfigEntity pingConfig = mModel.provideRoomPingConfig();
            mModel.subscribeNetworkDelay(mView.onProvideViewInstance(), hostAddresses, pingConfig.getInterval(), pingConfig.getPing(), pingConfig.getClosePing(), pingConfig.getMaxStable(), pingConfig.getVerifyUrl());
        }
    }

    @Override
    public void onReceivedRecordSingSucceed() {
        String cacheSuccess = mView.onProvideViewInstance().getResources().getString(R.string.work_box_cache_success_im);
        mModel.requestBuildLocalAllPageSystemChatMessage(cacheSuccess, TimeFormat.getServerTimeMillisByLocal());
    }

    @Override
    public void onReceivedRecordSingFailed(int errorCode) {
        String failedReason;
        // Error code 1 gets the storage-specific text. Every other code gets the generic failure
        // text.
        if (errorCode == 1) {
            failedReason = mView.onProvideViewInstance().getResources().getString(R.string.work_box_cache_fail_storage);
        } else {
            failedReason = mView.onProvideViewInstance().getResources().getString(R.string.work_box_cache_fail);
        }
        mModel.requestBuildLocalAllPageSystemChatMessage(failedReason, TimeFormat.getServerTimeMillisByLocal());
    }

    @Override
    public void onReceivedPrivateChatUnreadCountChanged(long stranger, long follower, long fan, long friend, long twoWay, long multi, long all) {
        mView.onReceivedPrivateChatUnreadCountChanged(stranger, follower, fan, friend, twoWay, multi, all);
    }

    @Override
    public void onReceivedLevelUpMessage(final BaseUserEntity fromUser, final LevelUpNotificationEntity entity, long level_up_to, long kd_num) {
        /** 先发送系统消息 */
        String briefContent = LangManager.instance().findValidText(entity.getNoticeTexts());
        // A missing notice text becomes an empty string, so the formatted system message never
        // contains "null".
        if (briefContent == null) {
            briefContent = "";
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        mModel.requestSendIMGroupRoomCommonMessage(0, "", mUtils.getMultiLanguageString(activity, R.string.level_notification_message, fromUser.getNickname(), fromUser.getLevel(), briefContent));
        /** 处理其他业务 */
        if (kd_num != -1) {
            BaseUserConfig.ins().setKdNum(kd_num);
        }
        mView.onReceivedGiftsPanelKDNumUpdated();
        Activity top = ActivityStack.getTop();
        // The full animation plays only when FLAG_VIEW_FORCE_GROUND is set or the top activity is the room, text
        // input or video guide screen. Anywhere else a lighter immersive hint is shown.
        if (!hasFlag(FLAG_VIEW_FORCE_GROUND) && !(top instanceof RoomActivity2) && !(top instanceof TextInputActivity) && !(top instanceof RoomVideoGuideActivity)) {
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint
                    , activity.getString(R.string.level_notification_message_hint, fromUser.getLevel())
                    , activity.getString(R.string.view)
                    , new HintAction() {
                        @Override
                        public void onAction() {
                            FragmentActivity activity = mView.onProvideViewInstance();
                            // The view is fetched again when the hint is tapped. Nothing is
                            // launched if that activity is finishing.
                            if (!activity.isFinishing()) {
                                UserLevelCharmActivity.startUserLevelCharmActivity(activity, 0);
                            }
                        }
                    });
        } else {
            LottieAnimationManager.ins().generateLevelUpgradeAnimation(entity, fromUser.getLevel(), new LottieAnimationManager.AnimationGenerateCallback<LevelUpgradeAnimationEntity>() {
                @Override
                public void onBuildFinished(LevelUpgradeAnimationEntity obj) {
                    // The top activity is checked again after the animation is built, because the
                    // user may have left the room while it was built.
                    Activity top = ActivityStack.getTop();
                    if (hasFlag(FLAG_VIEW_FORCE_GROUND) || top instanceof RoomActivity2 || top instanceof TextInputActivity || top instanceof RoomVideoGuideActivity) {
                        if (obj != null) {
                            mView.onReceivedLevelUpNotification(obj, entity.getJumpLinkData());
                        }
                    } else {
                        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint
                                , activity.getString(R.string.level_notification_message_hint, fromUser.getLevel())
                                , activity.getString(R.string.view)
                                , new HintAction() {
                                    @Override
                                    public void onAction() {
                                        FragmentActivity activity = mView.onProvideViewInstance();
                                        if (!activity.isFinishing()) {
                                            UserLevelCharmActivity.startUserLevelCharmActivity(activity, 0);
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    @Override
    public void onReceivedCharmReward(int kmiNum, long rewardId, List<LevelAndCharmRewardEntity> rewardsList, MultiLanguageString activity) {
        Activity top = ActivityStack.getTop();
        // Charm rewards are dropped entirely when the room is not in front. No fallback hint is
        // shown, unlike level-up.
        if (hasFlag(FLAG_VIEW_FORCE_GROUND) || top instanceof RoomActivity2 || top instanceof TextInputActivity || top instanceof RoomVideoGuideActivity) {
            LottieAnimationManager.ins().generateCharmRewardAnimation(kmiNum, rewardId, rewardsList, new LottieAnimationManager.AnimationGenerateCallback<CharmRewardsAnimationEntity>() {
                @Override
                public void onBuildFinished(CharmRewardsAnimationEntity entity) {
                    Activity top = ActivityStack.getTop();
                    if (entity == null) {
                        return;
                    }
                    if (hasFlag(FLAG_VIEW_FORCE_GROUND) || top instanceof RoomActivity2 || top instanceof TextInputActivity || top instanceof RoomVideoGuideActivity) {
                        mView.onReceivedCharmReward(entity);
                    }
                }
            });
        }
    }

    @Override
    public void onReceivedEnterRoomMessageWithAnimation(int yachtId, BaseUserEntity user, boolean displayInScreen) {
        if (yachtId <= 0 || user == null) {
            return;
        }
        int userId = user.getUserId();
        Long enterTimestamp = mEnterRoomRecorder.get(userId);
        long now = System.currentTimeMillis();
        // A user's car entry animation plays at most once per 60 000 ms. For example, one entry at
        // t=0 and another at t=30 000 ms gives one animation, but another at t=61 000 ms plays
        // again. This uses local clock time.
        if (enterTimestamp == null || ((now - enterTimestamp) > 60 * 1000)) {
            mEnterRoomRecorder.put(userId, now);
            // The time is recorded even when no animation factory exists, so a later factory still
            // respects the window.
            if (mAnimationFactory != null) {
                mAnimationFactory.enqueue(yachtId, userId, user.getLevel(), user.getNickname(), user.getPortrait(), user.getYachtLevel(), user.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()));
            }
        }
    }

    @Override
    public void onReceivedRoomStreamConfigChanged(StreamConfigEntity config) {
        // A config change while we sing or act as deputy removes us from the mic. URLs are
        // switched only for everyone else.
        if (isSelfSinging() || isSelfDuetDeputySinging()) {
            /** 当前是否正在演唱中 */
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.SER_CHANGE_CHANNEL);
        } else {
            VoiceSeatsUserEntity self = mModel.provideOwnVoiceSeat();
            if (self == null) {
                // A listener without a seat switches the pull URL only when someone is singing or
                // holding seat 1 or 2.
                if (mModel.provideMicSequenceCurrentFirst() != null ||
                        mModel.provideVoiceSeat1User() != null || mModel.provideVoiceSeat2User() != null) {
                    /** 不在麦位中 且自己不在演唱者身份也无互动身份 */
                    mModel.requestChangePullUrl(config.getPlayStream());
                }
            } else {
                // The push URL follows our own interact slot. The peer URL is the other slot:
                // interact1 pushes to pushInteract1 and pulls interact2.
                boolean interact1Active = TextUtils.equals(self.getInteractType(), "interact1");
                mModel.requestChangeInteractUrl(interact1Active ? config.getPushInteract1() : config.getPushInteract2(), config.getAnchor(), interact1Active ? config.getInteract2() : config.getInteract1());
            }
        }
    }


    @Override
    public void onReceivedUserIntoVoiceSeats(int index, VoiceSeatsUserEntity user, BaseUserEntity operator, int roomManagerType, StreamConfigEntity streamConfig) {
        if (user != null) {
            // 67108864: some user is on a voice seat
            if (!hasFlag(FLAG_VOICE_SEATS_HAS_USER)) {
                addFlag(FLAG_VOICE_SEATS_HAS_USER);
                // Runs once when the first user takes a seat, because the flag guards it; later
                // users joining a second seat skip this block.
                mModel.clearStreamModeChangedBySelfRequest();
                // Only a listener pulls the interact stream, and only while no mic-sequence singer
                // exists; the seated user pushes instead, and a singer's stream carries the audio.
                if (!BaseUserConfig.ins().isLogin(user.getUserId()) && mModel.provideMicSequenceCurrentFirst() == null) {
                    mModel.requestPullInteractStream(false, streamConfig);//拉互动流
                }
            }
            mView.onReceivedUserIntoVoiceSeats(index, user.getPortrait(), user);
            String msg = mView.onProvideViewInstance().getString(R.string.voice_seats_user_appended, user.getNickname());
            mModel.requestBuildLocalAllPageSystemChatMessage(msg, TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedUserLeaveVoiceSeats(int index, VoiceSeatsUserEntity user, BaseUserEntity operator, VoiceSeatsLeaveMessage.LeaveReasonEnum reason) {
        if (user != null) {
            // The flag is cleared only when both seats are empty; one user leaving while the other
            // stays keeps the interact pull running.
            if (mModel.provideVoiceSeat1User() == null && mModel.provideVoiceSeat2User() == null) {
                removeFlag(FLAG_VOICE_SEATS_HAS_USER);
                if (!BaseUserConfig.ins().isLogin(user.getUserId()) && mModel.provideMicSequenceCurrentFirst() == null) {
                    mModel.requestStopPullInteractStream();
                }
            }
            mView.onReceivedUserLeaveVoiceSeats(index, hasFlag(FLAG_VOICE_SEATS_HAS_USER));
            //移除提示
            if (reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.remove && operator != null) {
                String msg = mView.onProvideViewInstance().getString(R.string.voice_seats_user_removed, user.getNickname(), operator.getNickname());
                mModel.requestBuildLocalAllPageSystemChatMessage(msg, TimeFormat.getServerTimeMillisByLocal());
            }
        }
    }

    @Override
    public void onReceivedVoiceSeatsModeChanged(int voiceSeatsMode, BaseUserEntity operator) {
        if (operator != null) {
            String msg;
            if (voiceSeatsMode == 2) {
                msg = mView.onProvideViewInstance().getString(R.string.voice_seats_mode_changed_to_free, operator.getNickname());
            } else {
                msg = mView.onProvideViewInstance().getString(R.string.voice_seats_mode_changed_to_apply, operator.getNickname());
            }
            mModel.requestBuildLocalAllPageSystemChatMessage(msg, TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onReceivedVoiceSeatsStatusChanged(RoomConfig.VoiceSeatStatusEnum status) {
        // In Duet play mode the seat status is always shown as Ungained, whatever the server sent,
        // so the seat entry stays inactive while a duet runs.
        if (mModel.provideRoomCurrentPlayMode() == RoomConfig.RoomPlayMode.Duet) {
            status = RoomConfig.VoiceSeatStatusEnum.Ungained;
        }
        mView.onReceivedVoiceSeatsStatusChanged(status);
        if (status == RoomConfig.VoiceSeatStatusEnum.Active) {
            mView.onReceivedDismissVoiceSeatsHintInstructions();
        }
    }

    @Override
    public void onReceivedSelfJoinVoiceSeat(int uiJoinType, VoiceSeatsUserEntity user, BaseUserEntity operator, StreamConfigEntity streamConfig) {
        // 16777216: the current user is on a voice seat
        if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
            RoomManager roomManager = RoomManager.currentNullableInstance();
            // Joining requires a connected headset. Without one the user is sent straight back off
            // the seat with reason takeOffHeadset, which later shows the headset dialog in
            // onReceivedSelfLeaveVoiceSeat.
            if (roomManager != null && roomManager.isHeadsetConnected()) {
                addFlag(FLAG_SELF_ON_VOICE_SEAT);
                mView.onReceivedSelfIntoOrLeaveVoiceSeat(true, hasFlag2(FLAG2_SHOW_VOICE_SEAT_GUIDE));
                // uiJoinType 2 is an invitation and names the operator, empty when operator is
                // null; 1 is an approved request; other values show no hint.
                if (uiJoinType == 2) {
                    String msg = mView.onProvideViewInstance().getString(R.string.voice_seats_self_is_invited, operator == null ? "" : operator.getNickname());
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, msg);
                } else if (uiJoinType == 1) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_seats_self_is_allowed);
                }
                AudioLogManager.instance().onJoinInteract(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal);//连麦日志
                // A saved task id of -1 means none is saved and is sent as 0.
                int savedAudioTaskId = mModel.provideSavedAudioTaskId();
                mModel.requestPushInteractStream(
                        false,
                        user,
                        savedAudioTaskId == -1 ? 0 : savedAudioTaskId,
                        streamConfig
                );//上互动流
            } else {
                mModel.requestLeaveVoiceSeats(
                        mView.onProvideViewInstance(),
                        user,
                        VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset
                );//没有头戴下麦
            }
        }
    }

    @Override
    public void onReceivedSelfLeaveVoiceSeat(VoiceSeatsLeaveMessage.LeaveReasonEnum reason, BaseUserEntity operator) {
        if (reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.remove) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.voice_seats_removed_by_admin, R.string.confirm, null);
        } else if (reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset) {//未连接头戴无法发言，已为您下麦
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_take_off_headset, R.string.confirm, null);
        }
        // These reasons are normal, user- or admin-driven exits and are logged as info; any other
        // reason is logged as an error.
        boolean isClickOn = reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.remove ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.userLeaveRoom ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.userKicked ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.userself ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.userStartSinging ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.userIntoOtherRoom ||
                reason == VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset;
        if (isClickOn) {
            AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.STOP_INTERACT, reason.getCode());
        } else {
            AudioLogManager.instance().addError(AudioLogManager.TypeEnum.INTERACT, AudioLogManager.ContentEnum.STOP_INTERACT, reason.getCode());
        }
        // Cleanup runs only if this user was marked as seated, so a duplicate leave event does not
        // stop streams twice.
        if (hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
            removeFlag(FLAG_SELF_ON_VOICE_SEAT);
            mView.onReceivedCloseVoiceSeatsSpeakingAnimInstructions();
            BaseUserEntity current = mModel.provideMicSequenceCurrentFirst();
            VoiceSeatsUserEntity voiceSeats1 = mModel.provideVoiceSeat1User();
            VoiceSeatsUserEntity voiceSeats2 = mModel.provideVoiceSeat2User();
            // Another user still holds a seat or the mic sequence has a current singer, so the
            // interact session must stay up; only this user's push stops. Otherwise nobody else is
            // interacting and the whole interact stream is torn down.
            if ((voiceSeats1 != null && !BaseUserConfig.ins().isLogin(voiceSeats1.getUserId())) ||
                    (voiceSeats2 != null && !BaseUserConfig.ins().isLogin(voiceSeats2.getUserId())) ||
                    current != null) {
                // If the current singer is this user, no pull is restarted here; the singer path
                // keeps its own stream.
                if (current == null || !BaseUserConfig.ins().isLogin(current.getUserId())) {
                    //还有人在连麦中，只需要下麦
                    AudioLogManager.instance().onQuitInteract(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal);//停连麦日志
                    mModel.requestPullStream(false, mModel.provideSavedAudioTaskId(), null);
                }
            } else {
                // Stopping the interact push is followed by re-subscribing network delay probing
                // with the room's ping config, so latency monitoring resumes once this user is off
                // the seat.
                mModel.requestStopPushInteractStream();//停互动流
                PingConfigEntity pingConfig = mModel.provideRoomPingConfig();
                mModel.subscribeNetworkDelay(mView.onProvideViewInstance(),
                        pingConfig.getInterval(), pingConfig.getPing(), pingConfig.getClosePing(), pingConfig.getMaxStable(), pingConfig.getVerifyUrl());
                AudioLogManager.instance().onQuitInteract(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal);//停连麦日志
            }
            mView.onReceivedSelfIntoOrLeaveVoiceSeat(false, hasFlag2(FLAG2_SHOW_VOICE_SEAT_GUIDE));
        }
    }

    @Override
    public void onReceivedNewVoiceSeatsRequest() {
        RoomConfig.RoleEnum roleEnum = mModel.provideUserCurrentIdentity();
        if (roleEnum == RoomConfig.RoleEnum.MANAGER || roleEnum == RoomConfig.RoleEnum.OWNER) {
            mView.onReceivedShowVoiceSeatsHintInstructions();
        }
    }

    @Override
    public void onReceivedSelfIsOnVoiceSeatsMismatched(boolean isOn, VoiceSeatsUserEntity user) {
        // Reconciles local state with the server's view. Locally seated but server says off: run
        // the normal leave path as a self leave. Locally off but server says on: mark seated
        // first, then ask for fresh interact addresses (mode 1).
        if (hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
            if (!isOn) {
                onReceivedSelfLeaveVoiceSeat(VoiceSeatsLeaveMessage.LeaveReasonEnum.userself, null);
            }
        } else {
            if (isOn) {
                if (user != null) {
                    // The flag is set before the request so a join event arriving meanwhile is
                    // ignored by onReceivedSelfJoinVoiceSeat.
                    addFlag(FLAG_SELF_ON_VOICE_SEAT);
                    mModel.requestNewInteractAddresses(mView.onProvideViewInstance(), user, 1);
                }
            }
        }
    }

    @Override
    public void onReceivedInteractAddressMismatched(VoiceSeatsUserEntity user) {
        // Mode 2 requests new addresses for an address mismatch, as opposed to mode 1 for a
        // seat-state mismatch.
        mModel.requestNewInteractAddresses(mView.onProvideViewInstance(), user, 2);
    }

    @Override
    public void onReceivedOwnVoiceSeatsRequestRejected(String nickname, BaseUserEntity user) {
        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_seats_self_request_rejected);
    }

    @Override
    public void onReceivedOwnVoiceSeatsRequestAllowed(VoiceSeatsTicketEntity ticket, BaseUserEntity user) {
        // Joining after an approved request goes through the headset and audio permission check;
        // on failure the server is told with the ticket id so the seat is not held.
        checkPermission(new AudioPermissionManager.AsyncResultListener() {
            @Override
            public void onSuccess() {
                mModel.requestJoinVoiceSeats(mView.onProvideViewInstance(), 1, ticket.getTicketId());
            }

            @Override
            public void onFail() {
                FragmentActivity activity = mView.onProvideViewInstance();
                mModel.notifyServerJoinVoiceSeatsFailed(mView.onProvideViewInstance(), 1, 1, ticket.getTicketId());
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_seats_self_is_allowed_has_not_permission);
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager != null) {
                    roomManager.modifyVoiceSeatsAllowedCallbackMessage(activity.getString(R.string.voice_seats_allowed_callback, BaseUserConfig.ins().getUserNickname()), user);
                }
            }
        });
    }

    @Override
    public void onReceivedOwnVoiceSeatsInviteJoin(VoiceSeatsTicketEntity ticket, BaseUserEntity user) {
        // Same flow as an approved request but with join type 2; the inviter's name is shown only
        // when the inviter is known.
        checkPermission(new AudioPermissionManager.AsyncResultListener() {
            @Override
            public void onSuccess() {
                mModel.requestJoinVoiceSeats(mView.onProvideViewInstance(), 2, ticket.getTicketId());
            }

            @Override
            public void onFail() {
                FragmentActivity activity = mView.onProvideViewInstance();
                if (user != null) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, activity.getString(R.string.voice_seats_invited_failed, user.getNickname()));
                }
                mModel.notifyServerJoinVoiceSeatsFailed(activity, 1, 1, ticket.getTicketId());
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager != null) {
                    roomManager.modifyVoiceSeatsInvitedCallbackMessage(activity.getString(R.string.voice_seats_invited_callback, BaseUserConfig.ins().getUserNickname()), user);
                }
            }
        });
    }

    /**
     * With a headset connected, only the audio permission check runs. Without one, API 31 and
     * above first offers the Bluetooth permission, since headset detection can depend on it, then
     * rechecks the headset; older versions go straight to the no-headphones hint.
     */
    private void checkPermission(final AudioPermissionManager.AsyncResultListener listener) {
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null && roomManager.isHeadsetConnected()) {
            roomManager.getAudioPermissionManager().check(mView.onProvideViewInstance(), listener);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                final FragmentActivity activity = mView.onProvideViewInstance();
                DialogHint.make(
                        DialogConfig.Type.Cancelable,
                        1,
                        activity,
                        R.string.room_none_open_bluetooth_hint,
                        R.string.room_bluetooth_open_new,
                        new HintAction() {
                            @Override
                            public void onAction() {
                                mView.onReceivedRequestPermission(
                                        PermissionsTypeV2.VOICE_SEATS_BLUETOOTH,
                                        new SimpleIonDialogClickListener() {
                                            @Override
                                            public void onPermissionResult(boolean hasPermission,
                                                                           PermissionsTypeV2 type, long requestFlag) {
                                                super.onPermissionResult(hasPermission, type, requestFlag);
                                                // A denied permission ends here with no callback to
                                                // the listener, so neither onSuccess nor onFail
                                                // runs.
                                                if (hasPermission) {
                                                    RoomManager roomManager = RoomManager.currentNullableInstance();
                                                    if (roomManager != null) {
                                                        // Headset state is refreshed after the grant because
                                                        // it may have been unknown before the permission was
                                                        // given.
                                                        roomManager.refreshHeadsetConnectedAfterPermission();
                                                        if (roomManager.isHeadsetConnected()) {
                                                            roomManager.getAudioPermissionManager()
                                                                    .check(mView.onProvideViewInstance(), listener);
                                                        } else {
                                                            withoutPlugInHeadphonesHint();
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                        },
                        R.string.room_not_open_bluetooth,
                        null)
                        .show();
            } else {
                withoutPlugInHeadphonesHint();
            }
        }
    }

    private void withoutPlugInHeadphonesHint() {
        FragmentActivity activity = mView.onProvideViewInstance();
        Spanned spanned = CommonUtils.fromHtml(activity, R.string.room_voice_seat_none_microphone_hint);
        // The hint is shown only when the HTML string produced text; the extra line is added only
        // when the stream manager reports hardware support.
        if (spanned != null && spanned.length() > 0) {
            boolean supportHw = StreamManager.ins().supportHw();
            if (supportHw) {
                mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.i_known, null, R.string.room_none_microphone_hint_extra);
            } else {
                mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.i_known, null);
            }
        }
    }

    @Override
    public void onReceivedInteractChanged(int index, boolean added) {
        mView.onReceivedVoiceSeatsSpeakingChanged(index, added);
    }

    @Override
    public void onReceivedVoiceSeatsAllowedCallback(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, msg);
        }
    }

    @Override
    public void onReceivedVoiceSeatsInvitedCallback(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, msg);
        }
    }

    @Override
    public void onReceivedVoiceSeatsSyncUser(int index, VoiceSeatsUserEntity user) {
        // Sync recomputes the occupied-seat flag from both seats instead of toggling it, so it
        // stays right whatever order events arrive in.
        if (mModel.provideVoiceSeat1User() == null && mModel.provideVoiceSeat2User() == null) {
            removeFlag(FLAG_VOICE_SEATS_HAS_USER);
        } else {
            addFlag(FLAG_VOICE_SEATS_HAS_USER);
        }
        // A null user means the seat at index is now empty.
        if (user == null) {
            mView.onReceivedUserLeaveVoiceSeats(index, hasFlag(FLAG_VOICE_SEATS_HAS_USER));
        } else {
            mView.onReceivedUserIntoVoiceSeats(index, user.getPortrait(), user);
        }
    }

    @Override
    public void onMicNetworkInstabilityCheckTimeout() {
        mView.onReceivedToastNotify(R.string.room_network_instability_hint);
    }

    @Override
    public void onReceivedRoomActivityColdTimeCountDownUpdated(long available) {
        mView.onReceivedRoomActivityColdTimeCountDownUpdated(available);
    }

    @Override
    public void onReceivedRoomActivityClosed() {
        mView.onReceivedRoomActivityClosed();
    }

    @Override
    public void onSwitchRoomSucceed() {
        // FLAG_FIRST_INTO_ROOM marks a pending first-mic-queue handling for this switch; it is cleared below
        // only when a first mic-queue user exists, so one switch triggers the singer preparation
        // at most once.
        addFlag(FLAG_FIRST_INTO_ROOM);

        int netWorkState = NetworkUtils.getNetWorkState();
        // State values 0 and 5 are excluded from the network-change hint; every other state shows
        // it once per successful switch.
        if (netWorkState != 5 && netWorkState != 0)
            showDeepGreenImmersiveHint(mView.onProvideViewInstance().getString(R.string.network_change_remind));

        mModel.joinGroup();

        PromoRedPacketImmersiveHintHolder.hide();
        mView.onReceivedClearBarragesInstructions();
        mView.onReceivedDismissRoomCollectionHint();
        mView.onReceivedRoomCodeChanged(mModel.provideRoomCurrentCode());
        mView.onReceivedOnlineCountsChanged(mModel.provideRoomCurrentMembersCount());
        mView.onReceivedRoomNameChanged(mModel.provideRoomCurrentName());
        mView.onReceivedFamilyNameplateChanged(mModel.provideRoomCurrentFamily());
        mView.onReceivedRoomCollectStatusChanged(mModel.provideCollectRoomStatus());
        mView.onReceivedRoomBackgroundChanged(mModel.provideRoomCurrentBackgroundId(), mModel.provideRoomCurrentBackgroundRes());
        mView.onReceivedRoomPlayModeChanged(mModel.provideRoomCurrentPlayMode(), mModel.provideRoomCurrentSingMode());
        mView.onReceivedDismissAnchorOnMicQueueAnimationInstructions(false);
        mView.onReceivedDismissDeputyOnMicQueueAnimationInstructions(false);
        BaseUserEntity roomOwner = mModel.provideRoomCurrentOwner();
        String ownerAvatarUrl = roomOwner != null ? roomOwner.getPortrait() : "";
        mView.onReceivedOwnerAvatarChanged(ownerAvatarUrl);
        List<SketchyPresentRankUserEntity> giftRanking = mModel.provideRoomCurrentRanking();
        mView.onReceivedGiftRankingChanged(giftRanking);
        // Kept so later ranking updates can be compared with or restored from the ranking shown
        // for this room.
        mSavedGiftRanking = giftRanking;

        // Page index 1 is re-entered through switchPage so that page's content reloads for the new
        // room; any other index sends the view back to the main page.
        if (mCurrentIndex == 1) {
            switchPage(1);
        } else {
            mView.onReceivedGoMainPageInstructions();
        }

        checkNeedShowFloatingWindow();

        MicQueueUserEntity firstMicQueueUser = mModel.provideMicSequenceCurrentFirst();
        // 两个麦位上都没有用户
        boolean justForStreamHasConfigButWithOutSeatUser = mModel.provideVoiceSeat1User() == null && mModel.provideVoiceSeat2User() == null;

        // FLAG_VOICE_SEATS_HAS_USER is raised only when at least one of the two voice seats has a user; a room
        // with a stream config but empty seats leaves it unset.
        if (!justForStreamHasConfigButWithOutSeatUser)
            addFlag(FLAG_VOICE_SEATS_HAS_USER);
        // Three outcomes: another user is first in the queue, so show their preparation; the seats
        // are occupied, so pull the interaction stream unless FLAG_SELF_ON_VOICE_SEAT is set; both seats are
        // empty, so only start network-delay probing with the room's ping config.
        if (firstMicQueueUser != null && hasFlag(FLAG_FIRST_INTO_ROOM)) {
            removeFlag(FLAG_FIRST_INTO_ROOM);
            // When the current user is first in the queue, no preparation notice is shown; the
            // stream is pulled only if a seat is occupied and FLAG_SELF_ON_VOICE_SEAT is absent.
            if (firstMicQueueUser.getUserId() != BaseUserConfig.ins().getUserIdInt()) {
                onReceivedNextSingerPreparingFancied(firstMicQueueUser, mModel.provideInitialSingerPendant());
            } else if (!justForStreamHasConfigButWithOutSeatUser && !hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
                mModel.requestPullInteractStreamByInitRoom(false);
            }
        } else if (!justForStreamHasConfigButWithOutSeatUser) {
            if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
                mModel.requestPullInteractStreamByInitRoom(false);
            }
        } else {
            PingConfigEntity room_ping_config = mModel.provideRoomPingConfig();
            mModel.subscribeNetworkDelay(mView.onProvideViewInstance(), room_ping_config.getInterval(), room_ping_config.getPing(), room_ping_config.getClosePing(), room_ping_config.getMaxStable(), room_ping_config.getVerifyUrl());
        }
    }

    @Override
    public void onConnectIMGroupSucceed(String groupJsonData) {
        // At most one deferred action runs after the group join, checked in this order: song
        // selection (FLAG_AUTO_OPEN_LIBRARY), sharing (FLAG_AUTO_OPEN_SHARE), then the room collection page (FLAG2_AUTO_OPEN_ROOM_COLLECT).
        if (hasFlag(FLAG_AUTO_OPEN_LIBRARY))
            selectSongs(false);
        else if (hasFlag(FLAG_AUTO_OPEN_SHARE))
            shareRoom();
        else if (hasFlag2(FLAG2_AUTO_OPEN_ROOM_COLLECT))
            openRoomCollectionActivity();

        // Group messages are processed before the limiter is removed and the room syncs start.
        processIMGroupConnectedMessages(groupJsonData);

        mModel.limiterRemoval();

        checkHasInitAutoSendGiftInterval();

        //检测房间红包活动
        mModel.requestSyncRoomRedPackets(mView.onProvideViewInstance());

        //请求房间活动闪图
        mModel.requestSyncRoomActivitiesDelay(mView.onProvideViewInstance());

        //非房主、非管理员且未收藏房间时，查询收藏提示已显示的次数
        RoomConfig.RoleEnum role = mModel.provideUserCurrentIdentity();
        // The collect-hint count is queried only for plain members who have not collected the
        // room; owners and managers never see the hint.
        if(role != RoomConfig.RoleEnum.OWNER && role != RoomConfig.RoleEnum.MANAGER && !mModel.provideCollectRoomStatus()) {
            mModel.requestQueryRoomCollectHintShownCount(mView.onProvideViewInstance(), BaseUserConfig.ins().getUserIdInt(), mModel.provideRoomCurrentId());
        }
    }

    @Override
    public void onConnectIMGroupFailed() {
        notifyConnectionIntercept();
    }

    @Override
    public void onConnectIMGroupIntercepted() {
        notifyConnectionIntercept();
    }

    @Override
    public void onHeadsetStateChanged(boolean isHeadsetPlugged, boolean isConnectWithBluetooth, boolean supportWiredHeadset, boolean supportBluetoothHeadset) {
        // Both branches show the same wired-headset hint. They differ only when the headset is
        // removed: with the check active, the user leaves the mic, duet or seat; with it ignored,
        // an active original-sing track is switched off first, and the seat is left only when no
        // original track is playing.
        if (!BuildConfig.hasIgnoreCheckHeadset) {
            if (isHeadsetPlugged || isConnectWithBluetooth) {
                // The optimized-headset hint is for a wired-only connection, only on devices that
                // support the hardware path, are not on the block list and have not yet opened it,
                // and only when the current user is first in the mic queue.
                if (isHeadsetPlugged && !isConnectWithBluetooth) {
                    if (!StreamManager.ins().isBlockListDevice() && StreamManager.ins().supportHw() && !StreamManager.ins().hasOpenedHwApi()) {
                        MicQueueUserEntity firstMicQueueUser = mModel.provideMicSequenceCurrentFirst();
                        if (firstMicQueueUser != null && BaseUserConfig.ins().isLogin(firstMicQueueUser.getUserId())) {
                            mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_optimized_headset, R.string.public_i_known, null);
                        }
                    }
                }
            } else {
                if (isSelfSinging() || isSelfDuetDeputySinging()) {
                    removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_TAKE_OFF_HEADSET);
                } else {
                    VoiceSeatsUserEntity ownVoiceSeatsUser = mModel.provideOwnVoiceSeat();
                    if (ownVoiceSeatsUser != null) {
                        mModel.requestLeaveVoiceSeats(mView.onProvideViewInstance(), ownVoiceSeatsUser, VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset);
                    }
                }
            }
        } else {
            if (isHeadsetPlugged || isConnectWithBluetooth) {
                if (isHeadsetPlugged && !isConnectWithBluetooth) {
                    if (!StreamManager.ins().isBlockListDevice() && StreamManager.ins().supportHw() && !StreamManager.ins().hasOpenedHwApi()) {
                        MicQueueUserEntity firstMicQueueUser = mModel.provideMicSequenceCurrentFirst();
                        if (firstMicQueueUser != null && BaseUserConfig.ins().isLogin(firstMicQueueUser.getUserId())) {
                            mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_optimized_headset, R.string.public_i_known, null);
                        }
                    }
                }
            } else {
                TuneParametersModule tpModule = mModel.provideTuneParametersModule();
                // A non-zero original status means the original-sing track is playing; it is reset
                // to 0 and the user keeps the seat.
                if (tpModule != null && tpModule.originalSing().getOriginalStatus() != 0) {
                    mView.onReceivedToastNotify(R.string.original_stopped_by_headset);
                    tpModule.originalSing().setOriginalSingMode(0);
                } else {
                    VoiceSeatsUserEntity ownVoiceSeatsUser = mModel.provideOwnVoiceSeat();
                    if (ownVoiceSeatsUser != null) {
                        mModel.requestLeaveVoiceSeats(mView.onProvideViewInstance(), ownVoiceSeatsUser, VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset);
                    }
                }
            }
        }

    }

    @Override
    public void onReceivedStartSingError(int initActionType, String errMsg) {
        mView.onReceivedToastNotify(errMsg);
    }

    @Override
    public void onReceivedStartDuetSingError(MicSequenceData.MoveReasonEnum moveReason, String taskId, String duetId) {
        MicQueueUserEntity currMicQueueUser = mModel.provideMicSequenceCurrentFirst();
        // The error is handled only if it matches both the current queue task and the current duet
        // id; stale errors from earlier tasks or duets are dropped.
        if (currMicQueueUser == null) return;
        if (!TextUtils.equals(currMicQueueUser.getTaskId(), taskId)) return;
        CurrentDuetDeputyUserEntity currDuetDeputyUser = currMicQueueUser.getCurrentDuetDeputyUser();
        if (currDuetDeputyUser == null) return;
        if (!TextUtils.equals(currDuetDeputyUser.getDuetId(), duetId)) return;
        // The final argument differs by role: false when the lead singer removes the deputy, true
        // when the deputy removes itself.
        if (BaseUserConfig.ins().isLogin(currMicQueueUser.getUserId())) {
            mModel.requestRemoveCurrentDuetDeputy(mView.onProvideViewInstance(), currMicQueueUser, currDuetDeputyUser, moveReason, false);
        } else if (BaseUserConfig.ins().isLogin(currDuetDeputyUser.getUserId())) {
            mModel.requestRemoveCurrentDuetDeputy(mView.onProvideViewInstance(), currMicQueueUser, currDuetDeputyUser, moveReason, true);
        }
    }

    @Override
    public void onHandleResidualMicSequence(String taskId) {
        mModel.requestRemoveResidualMicSequence(mView.onProvideViewInstance(), taskId);
    }

    @Override
    public void onReceivedKickFromRoom(final RoomKickedMessage.KickedReasonEnum reasonEnum, BaseUserEntity kd, BaseUserEntity operator, long currentTimeMillis) {
        // Only kicks that name the logged-in user are handled; a null reason or null target is
        // ignored.
        if (reasonEnum == null || kd == null || !BaseUserConfig.ins().isLogin(kd.getUserId())) return;
        if (reasonEnum == RoomKickedMessage.KickedReasonEnum.SYS_SEAT_MOVED) {
            // 262208 sets several flag bits at once. FLAG_HAS_SET_KD_NUM_ON_BURST ensures the burst balance is
            // saved only once, even if more kick messages arrive after release.
            addFlag(262208);
            mView.onReceivedDismissAllDialogsInstruction();
            if (!hasFlag(FLAG_HAS_SET_KD_NUM_ON_BURST)) {
                BaseUserConfig.ins().saveKdNumOnBurst();
                addFlag(FLAG_HAS_SET_KD_NUM_ON_BURST);
            }
            release();
            Bundle bundle = new Bundle();
            bundle.putString("room_clear_top", "1");
            mView.onReceivedOpenActivityInstructions(mView.onProvideViewInstance().getClass(), bundle, false);
        } else if (reasonEnum == RoomKickedMessage.KickedReasonEnum.RELOGIN && hasFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO)) {
            addFlag2(FLAG2_IS_KICKED_BY_RELOGIN);
        } else {
            addFlag(262208);
            mView.onReceivedDismissAllDialogsInstruction();
            if (!hasFlag(FLAG_HAS_SET_KD_NUM_ON_BURST)) {
                BaseUserConfig.ins().saveKdNumOnBurst();
                addFlag(FLAG_HAS_SET_KD_NUM_ON_BURST);
            }
            release();

            // 跳过支付和文字输入页面，取栈顶的其他页面来显示提示
            Activity topActivity = ActivityStack.getTop(new ActivityStack.ConditionWithoutFinish() {
                @Override
                public boolean onCompare(Activity act) {
                    boolean r = super.onCompare(act);
                    return r && !(act instanceof ShopPayActivity || act instanceof WebPayWebActivity
                            || act instanceof ProxyBillingActivity || act instanceof TextInputActivity);
                }
            });
            if (topActivity == null)
                topActivity = mView.onProvideViewInstance();
            int kickedReasonHintId = reasonEnum.getHintResId();
            // -1 means the reason has no hint text, so the user is released without a dialog and
            // no room reopen is triggered.
            if (kickedReasonHintId != -1) {
                DialogHint.make(DialogConfig.Type.UnCancelable,
                        topActivity,
                        kickedReasonHintId,
                        R.string.confirm,
                        new HintAction() {
                            @Override
                            public void onAction() {
                                Bundle bundle = new Bundle();
                                bundle.putString("room_clear_top", "1");
                                mView.onReceivedOpenActivityInstructions(mView.getClass(), bundle, false);
                            }
                        })
                        .priority(400)
                        .show();
            }
        }
    }

    @Override
    public void onReceivedNoneLyric() {
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.no_lyrics, R.string.confirm, null);
    }

    @Override
    public void onRequestMultiSendGiftSucceed(long kdNumAccount, long currPrice, MicQueueUserEntity sinngerUser, ArrayList<SketchyPresentMultiMessageEntity> messages, long gifId) {
        BaseUserConfig.ins().insKdNumOnBurst(kdNumAccount);
        int singerId = sinngerUser.getUserId();
        // -1 means no follow relation to this singer has been recorded yet, so it is requested
        // once; later gifts to the same singer skip the request.
        if (mRelationShipRecorder.get(singerId, -1) == -1)
            mModel.requestUserAttentions(mView.onProvideViewInstance(), singerId);
        mView.onReceivedGiftsPanelKDNumUpdated();
        requestGiftRanking();
    }

    @Override
    public void onRequestMultiSendGiftFailed(int code, String msg) {
        // Every code above 100001 stops any automatic gift sending; a null task id is passed when
        // no one is on the mic.
        if (code > 100001) {
            MicQueueUserEntity micQueueUser = mModel.provideMicSequenceCurrentFirst();
            if (micQueueUser == null)
                mModel.requestStopAndResetAnyGiftAutoSend(null);
            else
                mModel.requestStopAndResetAnyGiftAutoSend(micQueueUser.getTaskId());
        }
        // 130002 opens the recharge dialog and re-syncs the balance; 150001 and 150007 reload the
        // gift list after confirmation; any other code is shown as a toast.
        if (code == 130002) {
            dismissGiftPanelAndShowRechargeDialog();
            mModel.requestSyncUserKdNum(mView.onProvideViewInstance());
        } else if (code == 150001 || code == 150007) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_gift_invalid, R.string.confirm, new HintAction() {
                @Override
                public void onAction() {
                    mModel.requestGifts(mView.onProvideViewInstance(), false);
                }
            });
        } else {
            mView.onReceivedToastNotify(msg);
        }
    }

    @Override
    public void onRequestReviseSingModeSucceed(RoomConfig.SingModeEnum singMode) {
        mView.onReceivedSingModeChanged(mModel.provideRoomCurrentPlayMode(), singMode);
    }

    @Override
    public void onRequestReviseRoomPublicSucceed(boolean reviseToPublic) {
        mView.onReceivedRoomPublicChanged(reviseToPublic, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onRequestReviseRoomPublicFailed(int code, String msg, boolean reviseToPublic) {
        // The view always shows the status the model holds, so a failed change falls back to the
        // remote public state.
        boolean remotePublicStatus = mModel.provideRoomCurrentPublicStatus();
        if (remotePublicStatus == reviseToPublic)
            mView.onReceivedRoomPublicChanged(reviseToPublic, mModel.provideUserCurrentIdentity());
        else
            mView.onReceivedRoomPublicChanged(remotePublicStatus, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onRequestReviseBanMicModeSucceed(RoomConfig.BanMicModeEnum mode) {
        mView.onReceivedRoomBanMicQueueChanged(mode, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onRequestReviseRoomNameSucceed(String changedRoomTitle) {
        mView.onReceivedRoomNameChanged(changedRoomTitle);
    }

    @Override
    public void onRequestReviseRoomNameFailed(int code, String msg) {
        // Only code 130011 shows a dialog; other rename failures are silent.
        if (code == 130011)
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
    }

    @Override
    public void onRequestReviseRoomPasswordSucceed(String newPwd, boolean enabled) {
        // When the password is disabled, the model's current password is shown instead of the new
        // value.
        mView.onReceivedRoomPasswordChanged(enabled ? newPwd : mModel.provideRoomCurrentPassword(), enabled, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onRequestReviseRoomRestrictModeSucceed(RoomConfig.RoomRestrictMode mode) {
        mView.onReceivedRoomRestrictModeChanged(mode);
    }

    @Override
    public void onRequestReviseRoomTreasureBoxReceiveModeSucceed(RoomConfig.RoomTreasureBoxReceiveMode mode) {
        mView.onRoomTreasureBoxReceiveModeChanged(HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch(), mode, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onRequestReviseRoomCutSingModeSucceed(String modeString) {
        mView.onReceivedRoomCutSingModeChanged(RoomConfig.RoomCutSongMode.look(modeString));
    }

    @Override
    public void onRequestReviseRoomSongCountModeSucceed(int count) {
        mView.onReceivedRoomSongCountModeChanged(RoomConfig.RoomSingCountMode.look(count));
    }

    @Override
    public void onRequestReviseRoomPlayModeSucceed(RoomConfig.RoomPlayMode mode) {
        mView.onReceivedRoomPlayModeChanged(mModel.provideRoomCurrentPlayMode(), mModel.provideRoomCurrentSingMode());
    }

    @Override
    public void onRequestReviseRoomPlayModeFailed(RoomConfig.RoomPlayMode mode, int code, String msg) {
        if (code == 142019) {
            mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
        }
    }

    @Override
    public void onRequestGiftsSucceed(List<ImagePresentEntity> gifts) {
        mView.onReceivedGiftPanelGiftsUpdated(gifts);
    }

    @Override
    public void onRequestGiftWeekRankingFailed(int code, String msg, long preTime, long req) {
        // The timestamp is rolled back only if it still belongs to this request; a newer request
        // that has already replaced it is left untouched.
        if (mPreUpdateGiftRankingTimeForRequest == req) {
            mPreUpdateGiftRankingTimeForRequest = preTime;
        }
    }

    @Override
    public void onRequestJoinVoiceSeatsFailed(int reason, String message, int code, String str) {
        mModel.notifyServerJoinVoiceSeatsFailed(mView.onProvideViewInstance(), 1, -1, message);
    }

    @Override
    public void onRequestNewInteractAddressSucceed(int state, VoiceSeatsUserEntity kdOnSeat, String interactStreamAddress, VoiceSeatInformationEntity seatInfo) {
        // FLAG_SELF_ON_VOICE_SEAT must be set for address results to matter; without it both the success and
        // failure results are ignored.
        if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) return;
        RoomManager currentRoomManager = RoomManager.currentNullableInstance();
        if (currentRoomManager != null)
            currentRoomManager.getVoiceSeatsManager().syncStreamConfig(seatInfo.getCurrentTime(), seatInfo.getStreamConfig());
        if (state == 1) {
            // State 1 means the seat assignment does not match the local state and is handled as a
            // mismatched join. Otherwise the stream is pushed with the saved audio task id, using
            // 0 when none is saved (-1).
            onReceivedSelfJoinVoiceSeatByMismatched(3, kdOnSeat, null, seatInfo.getStreamConfig());
        } else {
            int oldAudioSeatTaskId = mModel.provideSavedAudioTaskId();
            mModel.requestPushInteractStream(true, kdOnSeat, oldAudioSeatTaskId == -1 ? 0 : oldAudioSeatTaskId, seatInfo.getStreamConfig());
        }
    }

    @Override
    public void onRequestNewInteractAddressFailed(int reason, VoiceSeatsUserEntity kdOnSeat, String message, int state, String errMsg) {
        if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) return;
        // Reason 3 does not cause the user to leave the seat.
        if (reason == 3) return;
        mModel.requestLeaveVoiceSeats(mView.onProvideViewInstance(), kdOnSeat, VoiceSeatsLeaveMessage.LeaveReasonEnum.unknownException);
    }

    @Override
    public boolean onRequestAppendMicSequenceFailed(int code, String msg) {
        // 110005 and 110006 show the server message; 140030 and 140031 show the on-demand-limit
        // text. It always returns true, so the failure counts as handled here.
        if (code == 110006 || code == 110005) {
            mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, msg, R.string.confirm, null);
        } else if (code == 140030 || code == 140031) {
            mView.onReceivedSingleDialogNotify(1, DialogConfig.Type.Cancelable, 200, R.string.limit_setting_not_on_demand, R.string.confirm, null);
        } else {
            mView.onReceivedToastNotify(msg);
        }
        return true;
    }

    @Override
    public void onRequestRemoveCurrentMicSequenceSucceed(MicQueueUserEntity currMicQueueUser, MicSequenceData.MoveReasonEnum moveReasonEnum) {
        processAfterRemoveCurrMicSequence(currMicQueueUser, moveReasonEnum);
    }

    @Override
    public void onRequestRemoveCurrentMicSequenceFailed(int errorCode, String errorMessage, MicQueueUserEntity micEntity, MicSequenceData.MoveReasonEnum moveReason) {
        processAfterRemoveCurrMicSequence(micEntity, moveReason);
        // A failed removal is still applied locally first. The taskId is kept for a silent retry
        // only when the removal came from a push-stream error, the error is a base network error,
        // and the removed user is the logged-in user.
        if (moveReason == MicSequenceData.MoveReasonEnum.APP_PUSH_STREAM_EXCEPTION && ErrorCodeConfig.hasBaseNetError(errorCode)
                && micEntity != null && BaseUserConfig.ins().isLogin(micEntity.getUserId())){
            mModel.saveRequestRemoveByStreamErrorFailedTaskId(micEntity.getTaskId());
        }
    }


    @Override
    public void onRequestRemoveCurrentDuetDeputySucceed(MicQueueUserEntity micEntity, CurrentDuetDeputyUserEntity currentDeputy, MicSequenceData.MoveReasonEnum moveReason) {
        processAfterRemoveCurrDuetDeputy(micEntity, currentDeputy, moveReason);
    }

    @Override
    public void onRequestRemoveCurrentDuetDeputyFailed(MicQueueUserEntity micEntity, CurrentDuetDeputyUserEntity currentDeputy, MicSequenceData.MoveReasonEnum moveReason, int errorCode, String errorMessage) {
        processAfterRemoveCurrDuetDeputy(micEntity, currentDeputy, moveReason);
        // Mirrors the anchor case for the duet deputy: the deputy is stored for a later silent
        // retry only when its RTC stream was intercepted, the failure is a network error, and the
        // deputy is the logged-in user.
        if (moveReason == MicSequenceData.MoveReasonEnum.APP_DEPUTY_RTC_STREAM_INTERCEPTED
                && ErrorCodeConfig.hasBaseNetError(errorCode) && currentDeputy != null
                && BaseUserConfig.ins().isLogin(currentDeputy.getUserId())){
            mModel.saveRequestRemoveByStreamErrorFailedDeputy(currentDeputy);
        }
    }


    @Override
    public void onRequestUserAttentionsSucceed(int userId, int relation) {
        mRelationShipRecorder.put(userId, relation);
    }

    @Override
    public void onRequestFollowSingerSucceed(BaseUserEntity user) {
        MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
        if(mic != null && mic.getUserId() == user.getUserId()){
            mView.onReceivedSingerAFollowStatusChanged(true);
        }else{
            mView.onReceivedSingerBFollowStatusChanged(true);
        }
    }

    @Override
    public void onRequestSilenceFollowSingerSucceed(BaseUserEntity user, int relation) {
        mRelationShipRecorder.put(user.getUserId(), relation);
    }


    @Override
    public void onRequestSingingLyricSucceed(String taskId, NewLyricInfo info, MicQueueUserEntity micEntity, RoomConfig.SingModeEnum singMode) {
        MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
        // Lyric results arrive asynchronously; a result is dropped when no current mic entry
        // exists or its taskId no longer matches the head of the mic sequence, so a late download
        // for a song that already ended can never overwrite the current lyric.
        if(mic == null || micEntity == null || !TextUtils.equals(mic.getTaskId(), micEntity.getTaskId())){
            return;
        }
        mModel.saveCurrentLyric(info);
        // Sets two bits at once, 2097152 and 256 (2097408 = 2097152 + 256). The failure path sets
        // 2097152 and sets or clears 256 depending on the source, so 2097152 marks "lyric request
        // finished" whatever the outcome.
        addFlag(2097408);

        // Lyric delivery to the view is deferred until FLAG_PULL_STREAM_IS_STARTED is set; when it is not set
        // yet, only the lyric is saved here and the view gets it through another path.
        if(hasFlag(FLAG_PULL_STREAM_IS_STARTED)){
            // A duet always renders as NORMAL regardless of the room's sing mode; only solo songs
            // use the room's current mode for the refrain/normal flags below.
            RoomConfig.SingModeEnum currentSingMode = micEntity.isDuet() ? RoomConfig.SingModeEnum.NORMAL : mModel.provideRoomCurrentSingMode();
            // In duet half-song mode only rows before the locked row are shown. If the locked row
            // index is 5, buildNewWithPart(0, 4) keeps rows 0 to 4. A null info is passed through
            // unchanged.
            NewLyricInfo targetInfo = info != null && micEntity.isDuetHalfSongMode()
                    ? info.buildNewWithPart(0, NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(info) - 1) : info;
            mView.onReceivedDelayedLyric(micEntity, targetInfo, currentSingMode == RoomConfig.SingModeEnum.REFRAIN,
                    currentSingMode == RoomConfig.SingModeEnum.NORMAL, mModel.provideCurrentPullStreamPosition(),
                    mModel.provideCurrentPullStreamDuration());

            // The sing-mode reminder is shown only for a word-level lyric of a full song
            // (getHalfSong() == 0) in a non-NORMAL mode, and never when the singer is the compere.
            if(info != null && info.isWordLyric() && singMode != null
                    && singMode != RoomConfig.SingModeEnum.NORMAL
                    && info.getHalfSong() == 0 && !micEntity.isCompere()){
                FragmentActivity activity = mView.onProvideViewInstance();
                showDeepGreenImmersiveHint(activity.getString(R.string.room_singmode_remind, activity.getString(singMode.contentResId)));
            }
            processPullStreamStartedAndLyricDownloadFinished(micEntity, info);
        }
    }

    @Override
    public void onRequestSingingLyricFailed(boolean from, String errorTag, int errorCode, String errorMessage, MicQueueUserEntity micEntity, RoomConfig.SingModeEnum singMode) {
        MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
        // Same staleness guard as the success path: a failure for a task that is no longer at the
        // head of the mic sequence must not change flags or the view.
        if(mic == null || micEntity == null || !TextUtils.equals(mic.getTaskId(), micEntity.getTaskId())){
            return;
        }

        addFlag(FLAG_LYRIC_DOWNLOAD_FINISHED);
        // FLAG_HAS_LYRIC is cleared when the failure reports from as true and set otherwise, so the
        // two failure sources leave opposite states for the later pull-stream step.
        if(from){
            removeFlag(FLAG_HAS_LYRIC);
        }else{
            addFlag(FLAG_HAS_LYRIC);
        }

        if(hasFlag(FLAG_PULL_STREAM_IS_STARTED)){
            NewLyricInfo info = mModel.provideCurrentLyric();
            NewLyricInfo targetInfo = info != null && micEntity.isDuetHalfSongMode()
                    ? info.buildNewWithPart(0, NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(info) - 1) : info;
            // Non-short-circuit & is used, but both operands are plain booleans, so the result
            // equals from && info == null. The reminder below is shown only when from is true and
            // no lyric is saved.
            boolean validEmptyLyric = from & info == null;
            RoomConfig.SingModeEnum currentSingMode = micEntity.isDuet() ? RoomConfig.SingModeEnum.NORMAL : mModel.provideRoomCurrentSingMode();
            mView.onReceivedDelayedLyric(micEntity, targetInfo, currentSingMode == RoomConfig.SingModeEnum.REFRAIN,
                    currentSingMode == RoomConfig.SingModeEnum.NORMAL,
                    mModel.provideCurrentPullStreamPosition(), mModel.provideCurrentPullStreamDuration());
            if(validEmptyLyric && singMode != RoomConfig.SingModeEnum.NORMAL){
                FragmentActivity activity = mView.onProvideViewInstance();
                showDeepGreenImmersiveHint(activity.getString(R.string.room_singmode_remind, activity.getString(singMode.contentResId)));
            }
            // Null is passed instead of the saved lyric, so the pull-stream step always sees this
            // path as finished without a downloaded lyric.
            processPullStreamStartedAndLyricDownloadFinished(micEntity, null);
        }
    }

    @Override
    public void onRequestStaticLyricSucceed(String taskId, NewLyricInfo info, String lyricContent) {
        MicQueueUserEntity micEntity = mModel.provideMicSequenceCurrentFirst();
        if(micEntity == null || !TextUtils.equals(micEntity.getTaskId(), taskId)){
            return;
        }

        addFlag(FLAG_HAS_LYRIC);
        mModel.saveCurrentLyric(info);
        // The lyric text is forwarded to the room with the same taskId only after the staleness
        // check, so other clients never receive a lyric for a replaced song.
        mModel.requestSendMicAccompanyLyricMessage(taskId, lyricContent);

        if(hasFlag(FLAG_PULL_STREAM_IS_STARTED)){
            NewLyricInfo targetInfo = info != null && micEntity.isDuetHalfSongMode()
                    ? info.buildNewWithPart(0, NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(info) - 1) : info;
            RoomConfig.SingModeEnum currentSingMode = micEntity.isDuet() ? RoomConfig.SingModeEnum.NORMAL : mModel.provideRoomCurrentSingMode();
            mView.onReceivedDelayedLyric(micEntity, targetInfo, currentSingMode == RoomConfig.SingModeEnum.REFRAIN,
                    currentSingMode == RoomConfig.SingModeEnum.NORMAL,
                    mModel.provideCurrentPullStreamPosition(), mModel.provideCurrentPullStreamDuration());
        }
    }

    @Override
    public void onRequestSyncServerMicSequenceFailed(int errorCode, String errorMessage) {
        mMicSequenceAdjustManager.refreshIsAdjusting(false);
        // FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR marks a pending anchor stream-error adjustment, and FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR marks a
        // pending deputy one. The flag is cleared before the dialog is shown and set again only
        // when the user chooses retry, so one sync failure produces only one dialog.
        if(hasFlag(FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR)){
            removeFlag(FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR);
            mView.onReceivedDismissLoadingMongoliaLayerInstructions();
            mView.onReceivedShowPushStreamFailedDialogInstructions(R.string.room_push_rtmp_failed, new HintAction() {
                @Override
                public void onAction() {
                    // The retry first repeats any stored removal request that failed earlier, then
                    // asks the adjust manager again. The loading layer is shown only when the
                    // manager actually starts an adjustment.
                    String failedTaskId = mModel.provideRequestRemoveByStreamErrorFailedTaskId();
                    if(!TextUtils.isEmpty(failedTaskId)){
                        mModel.silenceRequestRemoveAnchorByStreamErrorAgain(mView.onProvideViewInstance(), failedTaskId);
                    }
                    addFlag(FLAG_IS_ADJUST_MIC_BY_PUSH_STREAM_ERROR);
                    if(mMicSequenceAdjustManager.adjustByRemoveMicWithStreamError()){
                        mView.onReceivedShowLoadingMongolianLayerInstructions();
                    }
                }
            }, new HintAction() {
                @Override
                public void onAction() {
                    // When the user declines the retry, the room is exited.
                    exitRoom(true);
                }
            });
        }else if(hasFlag2(FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR)){
            removeFlag2(FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR);
            mView.onReceivedDismissLoadingMongoliaLayerInstructions();
            mView.onReceivedShowPushStreamFailedDialogInstructions(R.string.room_duet_rtc_failed, new HintAction() {
                @Override
                public void onAction() {
                    DuetDeputyUserEntity failedDeputy = mModel.provideRequestRemoveByStreamErrorFailedDeputy();
                    if(failedDeputy != null){
                        mModel.silenceRequestRemoveDeputyByStreamErrorAgain(mView.onProvideViewInstance(),
                                failedDeputy.getTaskId(), failedDeputy.getDuetId());
                    }
                    addFlag2(FLAG2_IS_ADJUST_MIC_BY_PUSH_DEPUTY_STREAM_ERROR);
                    if(mMicSequenceAdjustManager.adjustByRemoveMicWithStreamError()){
                        mView.onReceivedShowLoadingMongolianLayerInstructions();
                    }
                }
            }, new HintAction() {
                @Override
                public void onAction() {
                    exitRoom(true);
                }
            });
        }
    }

    @Override
    public void onSilenceRequestRemoveAnchorByStreamErrorAgainSucceed() {
        // The stored retry state is cleared only after the silent retry succeeds, so a failed
        // retry is attempted again the next time the user retries.
        mModel.clearRequestRemoveByStreamErrorFailedTaskId();
    }

    @Override
    public void onSilenceRequestRemoveDeputyByStreamErrorAgainSucceed() {
        mModel.clearRequestRemoveByStreamErrorFailedDeputy();
    }


    @Override
    public void onRequestCheckCurrentTreasureBoxSucceed(final String treasureId, final String treasureType, final int xInScreen, final int yInScreen, final int width, final int height) {
        // The image verification dialog is kept in a field so it can be referenced later. After
        // verification passes, the box is requested again with true and a null/0L tail for the
        // remaining arguments.
        mImageVerifyDialog = ImageVerifyDialog.make(mView.onProvideViewInstance(), "treasure", new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
            @Override
            public void onVerifySucceed() {
                mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(),
                        mModel.provideCurrentRoomType().getNewType(), true, treasureId, treasureType, xInScreen, yInScreen, width, height,
                        null, 0L);
            }
        });
        DialogHint.make(mImageVerifyDialog).show();
    }

    @Override
    public void onRequestGetCurrentTreasureBoxSucceed(final long kdNum, final BaseUserEntity owner, final MultiLanguageString msg,
                                                      final String animId, final int xInScreen, final int yInScreen, final int width, final int height) {
        // A kdNum of zero or less is treated as an empty box, both for picking the animation and
        // for skipping the balance update below.
        boolean emptyBox = kdNum <= 0;
        TreasureBoxAnimEnum animEnum = TreasureBoxAnimEnum.lookAnimationId(animId, emptyBox);
        // When no animation is found for animId, only the animation is skipped; the balance update
        // and the room message below still happen for a non-empty box.
        if(animEnum != null){
            if(emptyBox){
                mView.onReceivedGetCurrentTreasureBoxEmpty(animEnum);
            }else{
                String quantity = mView.onProvideViewInstance().getString(R.string.room_get_treasure_box_received_kd_num, kdNum);
                mView.onReceivedGetCurrentTreasureBoxSucceed(animEnum.fullAnimId, quantity, xInScreen, yInScreen, width, height);
                if(animEnum == TreasureBoxAnimEnum.Gold){
                    playSounding(1);
                }
            }
        }

        if(!emptyBox){
            BaseUserConfig.ins().insKdNumOnBurst(kdNum);
            mView.onReceivedGiftsPanelKDNumUpdated();
            if(msg != null && msg.hasContent()){
                mModel.requestSendIMGroupRoomCommonMessage(0, "", msg);
            }
        }
    }

    @Override
    public void onRequestGetCurrentTreasureBoxFailedByNoMore(String animId, int xInScreen, int yInScreen, int width, int height) {
        TreasureBoxAnimEnum animEnum = TreasureBoxAnimEnum.lookAnimationId(animId, true);
        if(animEnum != null){
            mView.onReceivedGetCurrentTreasureBoxEmpty(animEnum);
        }
        mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), false);
    }

    @Override
    public void onRequestGetCurrentTreasureBoxFailed(boolean showSafeCheck, final String treasureId, final String treasureType, final int xInScreen, final int yInScreen,
                                                     final int width, final int height, int errorCode, String errorMessage) {
        // Error code 3 is shown with the local "no network" text; every other code uses the
        // server's message.
        String errorMsg = 3 == errorCode ? mView.onProvideViewInstance().getResources().getString(R.string.http_network_none) : errorMessage;
        mView.onReceivedToastNotify(errorMsg);
        // Code 110039 triggers a resync of the box status. Code 110064 switches the box to
        // safety-verify mode and opens the captcha, but only when the server did not already
        // request the check (showSafeCheck is false).
        if(errorCode == 110039){
            mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), false);
        }else if(errorCode == 110064 && !showSafeCheck){

            HelperUtils.getHelperAppInstance().setRoomTreasureCaptchaSwitch(true);
            mModel.forceChangeLocalRoomTreasureBoxReceiveMode(RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY);
            mImageVerifyDialog = ImageVerifyDialog.make(mView.onProvideViewInstance(), "treasure", new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
                @Override
                public void onVerifySucceed() {
                    mModel.requestGetCurrentTreasureBox(mView.onProvideViewInstance(),
                            mModel.provideCurrentRoomType().getNewType(), true, treasureId, treasureType, xInScreen, yInScreen, width, height,
                            null, 0L);
                }
            });
            DialogHint.make(mImageVerifyDialog).show();
        }
    }

    @Override
    public void onReceivedChatFirstAtMeIndexChanged(int index) {
        mView.onReceivedChatFirstAtMeIndexChanged(index);
    }


    @Override
    public void onReceiveRoomEnterMessage(BaseUserEntity user, boolean shouldDelay) {
        // Enter messages are queued, not shown at once; a quit message removes the user from the
        // queue, so a user who leaves before their turn gets no enter animation.
        mEnterRoomQueue.offer(user);
    }

    @Override
    public void onReceivedRoomQuitMessage(BaseUserEntity user, boolean shouldDelay) {
        mEnterRoomQueue.remove(user);
    }

    @Override
    public void onReceivedDeleteMicQueueReasonMessage(BaseUserEntity user, List<MicqueueRemoveReasonEntity> options, boolean shouldDelay, long messageCreateTime) {
        if(user == null || options == null){
            return;
        }
        FragmentActivity activity = mView.onProvideViewInstance();
        String atPrefixString = activity.getString(R.string.at_prefix, BaseUserConfig.ins().getUserNickname());
        StringBuilder stringBuilder = new StringBuilder(atPrefixString);
        ArrayList<AtUserEntity> atUserList = new ArrayList<>();
        // The @ span covers exactly the prefix text, from offset 0 to the prefix length, so the
        // mention highlights only the logged-in user's name.
        atUserList.add(new AtUserEntity(BaseUserConfig.ins().getUserIdInt(), 0, atPrefixString.length()));
        String contentString;
        // With more than one reason, they are joined with the localized separator and no trailing
        // separator, so "A", "B", "C" becomes "A<sep>B<sep>C". With one reason it is used
        // directly, and an empty list falls back to the notice that has no reason.
        if(options.size() > 1){
            StringBuilder optionsStringBuilder = new StringBuilder();
            String splitString = activity.getString(R.string.room_remove_reason_split);
            Iterator<MicqueueRemoveReasonEntity> iterator = options.iterator();
            while (iterator.hasNext()){
                MicqueueRemoveReasonEntity entity = iterator.next();
                optionsStringBuilder.append(LangManager.instance().findValidText(entity));
                if(iterator.hasNext()){
                    optionsStringBuilder.append(splitString);
                }
            }
            contentString = activity.getString(R.string.room_remove_reason_notice, optionsStringBuilder.toString(), user.getNickname());
        }else if(options.size() == 1){
            contentString = activity.getString(R.string.room_remove_reason_notice, LangManager.instance().findValidText(options.get(0)), user.getNickname());
        }else{
            contentString = activity.getString(R.string.room_remove_reason_notice_2, user.getNickname());
        }
        stringBuilder.append(contentString);

        mModel.requestBuildLocalAllPageSystemChatMessage(stringBuilder.toString(), messageCreateTime, atUserList, null);
        // A dialog is shown as well as the chat line only when shouldDelay is true.
        if(shouldDelay){
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, contentString, R.string.confirm, null);
        }
    }

    @Override
    public void onReceivedCurrentSongCollectStatusChanged(int accompanyId, int collectStatus) {
        MicQueueUserEntity currentEntity = mModel.provideMicSequenceCurrentFirst();
        if(currentEntity != null && currentEntity.getAccompany() != null){
            boolean self = BaseUserConfig.ins().isLogin(currentEntity.getUserId());
            // The collect id depends on whether the current singer is the logged-in user, so the
            // same accompaniment can be matched against different ids for the singer and for
            // listeners.
            int realId = currentEntity.getAccompany().getBeatIdForCollect(self);
            if(realId == accompanyId){
                mView.onReceivedAccompanyCollectStatusChanged(collectStatus);
            }
        }

    }

    @Override
    public void onReceivedCurrentSongLowLatencyModeChanged(boolean isInServer, BaseUserEntity applicant, MicQueueUserEntity micEntity) {
        MicQueueUserEntity currentEntity = mModel.provideMicSequenceCurrentFirst();
        // micEntity is dereferenced without a null check, so callers must pass a non-null entity;
        // only the current mic task is applied.
        if(currentEntity != null && TextUtils.equals(micEntity.getTaskId(), currentEntity.getTaskId())){
            RtcConfigEntity entity = micEntity.getRtcConfig();
            if(entity != null){
                CurrentDuetDeputyUserEntity currentDeputyEntity = micEntity.getCurrentDuetDeputyUser();
                // Low-latency tuning changes only when the logged-in user is the current duet
                // deputy, and is skipped while no tune module exists; every other user only
                // updates the view state.
                if(currentDeputyEntity != null && BaseUserConfig.ins().isLogin(currentDeputyEntity.getUserId())){
                    TuneParametersModule module = mModel.provideTuneParametersModule();
                    if(module != null){
                        module.duet().setLowLatencyModeEnabled(entity.getLowLatencyModeEnabled());
                    }
                }
                mView.onReceivedLowLatencyModeChanged(entity.getLowLatencyModeEnabled());
                // The hint is shown only for a server-originated change that has a known applicant
                // and has hints enabled, and it stays up for 5000 ms.
                if(entity.getLowLatencyHintEnabled() && isInServer && applicant != null){
                    //显示提示
                    DuetLowLatencyModeChangedImmersiveHintHolder holder = new DuetLowLatencyModeChangedImmersiveHintHolder(entity.getLowLatencyModeEnabled(), applicant.getNickname());
                    ImmersiveHint.make(ImmersiveConfig.Type.Hint, mView.onProvideViewInstance(), holder)
                            .show(5000L);
                }
            }

            GiftConfigEntity giftConfigEntity = micEntity.getGiftConfig();
            // The gift track setting is applied whenever the task matches, even if there is no RTC
            // config, but only while a RoomManager instance exists.
            RoomManager manager = RoomManager.currentNullableInstance();
            if(manager != null && giftConfigEntity != null){
                manager.setHighTrackModel(giftConfigEntity);
            }
        }
    }
    
    // 二重唱 - Presenter 监听 ↓ ===========================================================================
    @Override
    public void onReceivedDuetInvitedSelf(String taskId, String inviteId, final BaseUserEntity invitedUser, final BaseUserEntity inviteUser) {
        // The invite only applies while its task is at the head of the mic queue. An invite for a
        // stale or absent task is dropped without showing a dialog.
        final MicQueueUserEntity mCurrentMicUser = mModel.provideMicSequenceCurrentFirst();
        if (mCurrentMicUser == null || !TextUtils.equals(mCurrentMicUser.getTaskId(), taskId)) {
            return;
        }
        // 如果有正在下载中的伴奏
        if (hasFlag2(FLAG2_IS_PROCESSING_DUET_INVITE)) {
            return;
        }
        final AccompanyEntity mCurrentAccompany = mCurrentMicUser.getAccompany();
        if (mCurrentAccompany == null) {
            return;
        }
        final String mCurrentTaskId = taskId;
        final String mCurrentInviteId = inviteId;
        DialogHint.make(DialogConfig.Type.Cancelable, 2, mView.onProvideViewInstance(), mView.onProvideViewInstance().getResources().getString(R.string.room_duet_invite_hint, inviteUser.getNickname(), mCurrentAccompany.convertAccompanyName()), R.string.room_duet_invite_allow, new HintAction() {
            @Override
            public void onAction() {
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager == null) {
                    return;
                }
                roomManager.getAudioPermissionManager().check(mView.onProvideViewInstance(), new AudioPermissionManager.AsyncResultListener() {
                    @Override
                    public void onSuccess() {
                        // 权限验证通过
                        addFlag(FLAG_HAS_RECORD_PERMISSION);
                        // Permission checking is asynchronous. The queue head is read again here
                        // because the anchor may have changed while the user answered the dialog
                        // or the permission prompt.
                        final MicQueueUserEntity mNextMicUser = mModel.provideMicSequenceCurrentFirst();
                        if (mNextMicUser == null || !TextUtils.equals(mNextMicUser.getTaskId(), mCurrentTaskId)) {
                            mView.onReceivedToastNotify(R.string.room_duet_agree_invite_failed_anchor_changed);
                        } else if (mNextMicUser.getCurrentDuetDeputyUser() != null) {
                            mView.onReceivedToastNotify(R.string.room_duet_join_failed_has_another_deputy);
                        } else {
                            final AccompanyEntity mCurrentAccompany = mNextMicUser.getAccompany();
                            if (mCurrentAccompany == null) {
                                return;
                            }
                            // The in-progress flag is set only after every check has passed. An
                            // early return above leaves the flag clear, so a later invite is not
                            // blocked by a download that never started.
                            addFlag2(FLAG2_IS_PROCESSING_DUET_INVITE);
                            final OuterAccompanyDownload mCurrentAccompanyDownloader = new OuterAccompanyDownload(mView.onProvideViewInstance(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, null);
                            mCurrentAccompanyDownloader.setConditionChecker(new MoodRecordDownloadConditionChecker() {
                                @Override
                                public boolean onRequestAccompanyDetailSuccess(String newAccompanyUrl) {
                                    if (!TextUtils.equals(mCurrentAccompany.getLyricUrl(), newAccompanyUrl)) {
                                        // 下载资源验证失败
                                        mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.duet_accompany_resources_version_mismatch, R.string.confirm, null);
                                        // 清除下载中标志
                                        removeFlag2(FLAG2_IS_PROCESSING_DUET_INVITE);
                                        // 置空当前下载器
                                        if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                            // Only clear the field if it still points at this
                                            // downloader; a newer invite may have replaced it, and
                                            // nulling that one would lose track of the active
                                            // download.
                                            mCurrentDuetDeputyInviteDownloader = null;
                                        }
                                        // Returning false stops the download because the lyric URL
                                        // the server returns no longer matches the one in the
                                        // queue entry. The in-progress flag is cleared here too,
                                        // or later invites would be ignored.
                                        return false;
                                    }
                                    return true;
                                }
                            });
                            mCurrentAccompanyDownloader.setOuterAccompanyListener(new OuterAccompanyDownload.IOuterAccompanyListener() {
                                @Override
                                public void onAccompanyDownloadSucceed(AccompanyInfo accompanyInfo, boolean needReport) {
                                    // 清除下载中标志
                                    removeFlag2(FLAG2_IS_PROCESSING_DUET_INVITE);
                                    // 置空当前下载器
                                    if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                        mCurrentDuetDeputyInviteDownloader = null;
                                    }
                                    // FLAG_IS_RELEASED makes the presenter skip
                                    // the accept request. The in-progress flag and the downloader
                                    // field are still reset first, so state stays consistent even
                                    // when the result is dropped.
                                    if (hasFlag(FLAG_IS_RELEASED)) {
                                        return;
                                    }
                                    // 需要上报数据
                                    if (needReport) {
                                        DGDataManager.ins().reportData(accompanyInfo, "view");
                                    }
                                    // The queue may have changed while the file downloaded, so the
                                    // head entry is read again. The accept is only sent if the
                                    // same task is still first and no other deputy has joined.
                                    MicQueueUserEntity mNextMicUser = mModel.provideMicSequenceCurrentFirst();
                                    if (mNextMicUser == null || !TextUtils.equals(mNextMicUser.getTaskId(), mCurrentTaskId)) {
                                        mView.onReceivedToastNotify(R.string.room_duet_agree_invite_failed_anchor_changed);
                                    } else if (mNextMicUser.getCurrentDuetDeputyUser() != null) {
                                        mView.onReceivedToastNotify(R.string.room_duet_join_failed_has_another_deputy);
                                    } else {
                                        mModel.requestAllowDuetDeputyInvite(mView.onProvideViewInstance(), mNextMicUser.getTaskId(), mCurrentInviteId, mCurrentAccompany.getAccompanyId());
                                    }
                                }
                                
                                @Override
                                public void onAccompanyDownloadFailedOrCanceled(int type) {
                                    // 清除下载中标志
                                    removeFlag2(FLAG2_IS_PROCESSING_DUET_INVITE);
                                    // 置空当前下载器
                                    if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                        mCurrentDuetDeputyInviteDownloader = null;
                                    }
                                }
                            });
                            // 记录当前下载器
                            mCurrentDuetDeputyInviteDownloader = mCurrentAccompanyDownloader;
                            mCurrentAccompanyDownloader.execute(mCurrentAccompany.getAccompanyId(), "duet");
                            // 移除副唱申请弹窗
                            dismissCurrentDuetDeputyApplyDialog();
                        }
                    }
                    
                    @Override
                    public void onFail() {
                        removeFlag(FLAG_HAS_RECORD_PERMISSION);
                        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.room_duet_join_failed_by_microphone_permission);
                        // The inviter is told that the invite failed for lack of microphone
                        // permission (code 2). false marks this as a normal invite; the pre-invite
                        // path passes true.
                        roomManager.modifyDuetDeputyInviteReceiptMessage(mCurrentTaskId, mCurrentInviteId, 2, false, inviteUser.getUserId());
                    }
                });
            }
        }, R.string.room_duet_invite_ignore, new HintAction() {
            @Override
            public void onAction() {
                mModel.requestRefuseDuetDeputyInvite(mView.onProvideViewInstance(), mCurrentTaskId, mCurrentInviteId);
            }
        }).show();

        // 当前最外层的Activity不是房间，提示用户
        final Activity topActivity = ActivityStack.getTopWithoutFinish();
        // If the user is on another screen, a second notice is shown there as well, because the
        // invite dialog belongs to the room view. Text input and share screens count as part of
        // the room flow and get no extra notice.
        if (topActivity != null && !(topActivity instanceof RoomActivity2) && !(topActivity instanceof TextInputActivity) && !(topActivity instanceof NewShareActivity)) {
            DialogHint.make(DialogConfig.Type.Cancelable, topActivity, R.string.room_duet_received_duet_invitation, R.string.confirm, null).show();
        }
    }
    
    /**
     * Pre-invite: the task does not need to be at the head of the queue yet, so there is no queue
     * check. The accompaniment id, name and lyric URL all come from the message instead of the
     * queue entry.
     */
    @Override
    public void onReceivedDuetPreInvitedSelf(final String taskId, final int accompanyId, final String accompanyName, final String lyricUrl, final String inviteId, final BaseUserEntity invitedUser, final BaseUserEntity inviteUser) {
        // 如果有正在下载中的伴奏
        if (hasFlag2(FLAG2_IS_PROCESSING_DUET_INVITE)) {
            return;
        }
        DialogHint.make(DialogConfig.Type.Cancelable, 2, mView.onProvideViewInstance(), mView.onProvideViewInstance().getResources().getString(R.string.room_duet_invite_hint, inviteUser.getNickname(), LangManager.instance().convertString(accompanyName)), R.string.room_duet_invite_allow, new HintAction() {
            @Override
            public void onAction() {
                RoomManager roomManager = RoomManager.currentNullableInstance();
                if (roomManager == null) {
                    return;
                }
                roomManager.getAudioPermissionManager().check(mView.onProvideViewInstance(), new AudioPermissionManager.AsyncResultListener() {
                    @Override
                    public void onSuccess() {
                        addFlag(FLAG_HAS_RECORD_PERMISSION);
                        // Unlike the regular invite, the in-progress flag is set as soon as
                        // permission is granted, because there is no queue state to check first.
                        addFlag2(FLAG2_IS_PROCESSING_DUET_INVITE);
                        final OuterAccompanyDownload mCurrentAccompanyDownloader = new OuterAccompanyDownload(mView.onProvideViewInstance(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, null);
                        mCurrentAccompanyDownloader.setConditionChecker(new MoodRecordDownloadConditionChecker() {
                            @Override
                            public boolean onRequestAccompanyDetailSuccess(String newAccompanyUrl) {
                                // The lyric URL comes from the invite message. A mismatch means
                                // the accompaniment resources changed after the invite was sent.
                                if (!TextUtils.equals(newAccompanyUrl, lyricUrl)) {
                                    // 下载资源验证失败
                                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.duet_accompany_resources_version_mismatch, R.string.confirm, null);
                                    // 清除下载中标志
                                    removeFlag2(FLAG2_IS_PROCESSING_DUET_INVITE);
                                    // 置空当前下载器
                                    if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                        mCurrentDuetDeputyInviteDownloader = null;
                                    }
                                    return false;
                                }
                                return true;
                            }
                        });
                        mCurrentAccompanyDownloader.setOuterAccompanyListener(new OuterAccompanyDownload.IOuterAccompanyListener() {
                            @Override
                            public void onAccompanyDownloadSucceed(AccompanyInfo accompanyInfo, boolean needReport) {
                                // 清除下载中标志
                                removeFlag2(FLAG2_IS_PROCESSING_DUET_INVITE);
                                // 置空当前下载器
                                if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                    mCurrentDuetDeputyInviteDownloader = null;
                                }
                                if (hasFlag(FLAG_IS_RELEASED)) {
                                    return;
                                }
                                // 需要上报数据
                                if (needReport) {
                                    DGDataManager.ins().reportData(accompanyInfo, "view");
                                }
                                // The accept is sent with the ids from the message, without
                                // checking the queue again, because the task may not be at the
                                // head yet.
                                mModel.requestAllowDuetDeputyInvite(mView.onProvideViewInstance(), taskId, inviteId, accompanyId);
                            }

                            @Override
                            public void onAccompanyDownloadFailedOrCanceled(int type) {
                                // 清除下载中标志
                                removeFlag2(FLAG2_IS_PROCESSING_DUET_INVITE);
                                // 置空当前下载器
                                if (mCurrentDuetDeputyInviteDownloader == mCurrentAccompanyDownloader) {
                                    mCurrentDuetDeputyInviteDownloader = null;
                                }
                            }
                        });
                        // 记录当前下载器
                        mCurrentDuetDeputyInviteDownloader = mCurrentAccompanyDownloader;
                        mCurrentAccompanyDownloader.execute(accompanyId, "duet");
                        // 移除副唱申请弹窗
                        dismissCurrentDuetDeputyApplyDialog();
                    }
                    
                    @Override
                    public void onFail() {
                        removeFlag(FLAG_HAS_RECORD_PERMISSION);
                        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.room_duet_join_failed_by_microphone_permission);
                        // Same as the regular invite, except the trailing flag is true to mark
                        // this as a pre-invite.
                        roomManager.modifyDuetDeputyInviteReceiptMessage(taskId, inviteId, 2, true, inviteUser.getUserId());
                    }
                });
            }
        }, R.string.room_duet_invite_ignore, new HintAction() {
            @Override
            public void onAction() {
                mModel.requestRefuseDuetDeputyInvite(mView.onProvideViewInstance(), taskId, inviteId);
            }
        }).show();

        // 当前最外层的Activity不是房间，提示用户
        final Activity topActivity = ActivityStack.getTopWithoutFinish();
        if (topActivity != null && !(topActivity instanceof RoomActivity2) && !(topActivity instanceof TextInputActivity) && !(topActivity instanceof NewShareActivity)) {
            DialogHint.make(DialogConfig.Type.Cancelable, topActivity, R.string.room_duet_received_duet_invitation, R.string.confirm, null).show();
        }
    }

    @Override
    public void onReceivedDuetPreJoinRemovedSelf(MicQueueUserEntity mPreRemovedUser, String userType) {
        // A dialog appears only when the removal reason matches APP_REMOVE (case-insensitive).
        // Other removal reasons pass silently. A missing accompaniment gives an empty song name
        // instead of failing.
        if (mPreRemovedUser != null && MicSequenceData.MoveReasonEnum.APP_REMOVE.getReason().equalsIgnoreCase(userType)) {
            AccompanyEntity mAccompany = mPreRemovedUser.getAccompany();
            mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, mView.onProvideViewInstance().getResources().getString(R.string.room_duet_deputy_removed_by_anchor_operate_deputy_hint, mPreRemovedUser.getNickname(), mAccompany == null ? "" : mAccompany.convertAccompanyName()), R.string.confirm, null);
        }
    }
    
    /**
     * 移除当前副唱申请弹窗
     */
    private void dismissCurrentDuetDeputyApplyDialog() {
        // The field is cleared before dismiss(), so a dismiss callback that reads it cannot
        // dismiss the same dialog twice.
        DuetAccompanyDownloadDialog mCurrentAccompanyDownloadDialog = mCurrentDuetDeputyAccompanyDownloadDialog;
        mCurrentDuetDeputyAccompanyDownloadDialog = null;
        if (mCurrentAccompanyDownloadDialog != null && mCurrentAccompanyDownloadDialog.isShowing()) {
            mCurrentAccompanyDownloadDialog.dismiss();
        }
    }
    
    @Override
    public void onReceivedSelfDuetInviteReceipt(String taskId, String inviteId, final BaseUserEntity inviteUser, int errorCode) {
        // Only error code 2 (microphone permission refused by the invitee) is shown. Other codes
        // are ignored.
        switch (errorCode) {
            case 2:
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, inviteUser.getNickname(), R.string.room_duet_invite_failed_by_microphone_permission);
                break;
        }
    }
    
    @Override
    public void onReceivedDuetApplyAppended(String taskId, DuetAppliedUserEntity mAppliedUser) {
        // Apply events count only for the current duet task at the head of the queue. Events for
        // other tasks are dropped.
        MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
        if (mMicUser == null || !mMicUser.isDuet()) {
            return;
        }
        if (!TextUtils.equals(mMicUser.getTaskId(), taskId)) {
            return;
        }
        // The open applicant list is always updated, even when a deputy already exists, so the
        // list stays accurate.
        if (mCurrentShowingDuetAppliedUsersDialog != null) {
            mCurrentShowingDuetAppliedUsersDialog.processNewUserApply(mAppliedUser);
        }
        // 当前没有副唱
        if (mMicUser.getCurrentDuetDeputyUser() == null) {
            // 当前登录用户为领唱
            if (BaseUserConfig.ins().isLogin(mMicUser.getUserId())) {
                // The new-applicant prompt goes only to the lead singer, and only while the deputy
                // seat is empty.
                mView.onReceivedNewDuetDeputyApply(mAppliedUser);
            }
        }
    }
    
    @Override
    public void onReceivedDuetApplyUpdated(String taskId, DuetAppliedUserEntity mAppliedUser) {
        MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
        if (mMicUser == null || !mMicUser.isDuet()) {
            return;
        }
        if (!TextUtils.equals(mMicUser.getTaskId(), taskId)) {
            return;
        }
        if (mCurrentShowingDuetAppliedUsersDialog != null) {
            mCurrentShowingDuetAppliedUsersDialog.processAppliedUserUpdated(mAppliedUser);
        }
    }
    
    @Override
    public void onReceivedDuetApplyRemoved(String taskId, int appliedUserId) {
        MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
        if (mMicUser == null || !mMicUser.isDuet()) {
            return;
        }
        if (!TextUtils.equals(mMicUser.getTaskId(), taskId)) {
            return;
        }
        // 移除 - 已申请用户
        if (mCurrentShowingDuetAppliedUsersDialog != null) {
            mCurrentShowingDuetAppliedUsersDialog.processAppliedUserCanceled(appliedUserId);
        }
    }
    
    /**
     * 申请用户变更 - 申请或者取消 二重唱
     */
    @Override
    public void onReceivedDuetApplyUsersChanged(String taskId, boolean isApply, BaseUserEntity applyUser, int duetApplyExpectTime) {
        MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
        if (mMicUser == null || !mMicUser.isDuet()) {
            return;
        }
        if (TextUtils.equals(mMicUser.getTaskId(), taskId)) {
            CurrentDuetDeputyUserEntity mDeputyUser = mMicUser.getCurrentDuetDeputyUser();
            // 非自动二重唱且尚无副唱
            if (!mMicUser.isAutoDuet() && mDeputyUser == null) {
                // This is reported only for manual duets with no deputy yet. The first argument
                // tells whether the logged-in user is the lead. The last argument is the inverse
                // of FLAG2_HAS_NONE_SECTION_FOR_DEPUTY.
                mView.onReceivedAppliedDuetDeputyStatusChanged(BaseUserConfig.ins().isLogin(mMicUser.getUserId()), false, isApply, applyUser, duetApplyExpectTime, !hasFlag2(FLAG2_HAS_NONE_SECTION_FOR_DEPUTY));
            }
        }
    }

    @Override
    public void onReceivedDuetSingerChanged(int mMicUserId, int mCurrentSingerId, int singerChangeState) {
        // State 1 and state 2 switch the queue animation one way or the other. Other values skip
        // the animation but still run the checks below.
        if (singerChangeState == 1) {
            mView.onReceivedSwitchDuetInMicQueueAnimation(true);
        } else if (singerChangeState == 2) {
            mView.onReceivedSwitchDuetInMicQueueAnimation(false);
        }
        int mCurrentLoginUserId = BaseUserConfig.ins().getUserIdInt();
        // The logged-in user is the singer being switched to. Only state 2 leads to the
        // deputy-side volume hint (false).
        if (mCurrentLoginUserId == mCurrentSingerId) {
            if (singerChangeState == 2) {
                MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
                // The hint is only offered if the lead in the event is still the head of the
                // queue.
                if (mMicUser == null || mMicUser.getUserId() != mMicUserId) {
                    return;
                }
                TuneParametersModule mTuneParameters = mModel.provideTuneParametersModule();
                if (mTuneParameters == null) {
                    return;
                }
                // The hint is offered only while remote auto volume is off, and only when the
                // helper's server-time check allows it. This keeps the popup from repeating too
                // often.
                if (!mTuneParameters.duet().isDuetRemoteAutoVolumeControlEnabled()) {
                    long mCurrentServerTime = TimeFormat.getServerTimeMillisByLocal();
                    // 当前时间允许弹出开启/关闭 副唱自动音量
                    if (HelperUtils.getHelperAppInstance().shouldShowDuetMutePopup(mCurrentServerTime)) {
                        // 提示修改远端自动音量控制
                        mView.onReceivedShowChangeRemoteAutoVolumeControlPopupHint(false);
                    }
                }
            }
            // Returning here keeps a user who matches both ids from also running the lead-side
            // branch.
            return;
        }
        // The logged-in user is the lead. Only state 1 leads to the lead-side hint (true), and
        // only if the singer in the event is the current deputy.
        if (mCurrentLoginUserId == mMicUserId) {
            if (singerChangeState == 1) {
                MicQueueUserEntity mMicUser = mModel.provideMicSequenceCurrentFirst();
                if (mMicUser == null || mMicUser.getUserId() != mMicUserId) {
                    return;
                }
                CurrentDuetDeputyUserEntity mDeputyUser = mMicUser.getCurrentDuetDeputyUser();
                // 没有副唱 或者 副唱不是该用户
                if (mDeputyUser == null || mDeputyUser.getUserId() != mCurrentSingerId) {
                    return;
                }
                TuneParametersModule mTuneParameters = mModel.provideTuneParametersModule();
                if (mTuneParameters == null) {
                    return;
                }
                if (!mTuneParameters.duet().isDuetRemoteAutoVolumeControlEnabled()) {
                    long mCurrentServerTime = TimeFormat.getServerTimeMillisByLocal();
                    // 当前时间允许弹出开启/关闭 副唱自动音量
                    if (HelperUtils.getHelperAppInstance().shouldShowDuetMutePopup(mCurrentServerTime)) {
                        // 提示修改远端自动音量控制
                        mView.onReceivedShowChangeRemoteAutoVolumeControlPopupHint(true);
                    }
                }
            }
        }
    }
    @Override
    public void onTurnAnchorAvatar2NormalStatusTaskMatched(MicQueueUserEntity entity) {
        mView.onReceivedTurnAnchorAvatar2NormalStatus();
    }

    @Override
    public void onTurnDeputyAvatar2NormalStatusTaskMatched(CurrentDuetDeputyUserEntity entity) {
        mView.onReceivedTurnDeputyAvatar2NormalStatus();
    }

    @Override
    public void onRequestCollectSongSucceed(int beatId) {
        MicQueueUserEntity microphoneQueuePersonInformation = mModel.provideMicSequenceCurrentFirst();
        // The status changes only if the collected beat belongs to the current first singer. The
        // chat message is still built either way.
        if (null != microphoneQueuePersonInformation && null != microphoneQueuePersonInformation.getAccompany() && microphoneQueuePersonInformation.getAccompany().getBeatIdForCollect(BaseUserConfig.ins().isLogin(microphoneQueuePersonInformation.getUserId())) == beatId) {
            mView.onReceivedAccompanyCollectStatusChanged(2);
        }
        Resources resources = mView.onProvideViewInstance().getResources();
        String textContent = resources.getString(R.string.golden_melody_first_collect_hint_1);
        SpannableStringBuilder builder = new SpannableStringBuilder(textContent);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(mView.onProvideViewInstance(), R.color.yc_main));
        // Only the middle string is coloured. The span is exclusive at both ends, so the text
        // appended afterwards stays uncoloured.
        int beginPosition = builder.length();
        builder.append(resources.getString(R.string.golden_melody_first_collect_hint_2));
        builder.setSpan(colorSpan, beginPosition, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(resources.getString(R.string.golden_melody_first_collect_hint_3));
        mModel.requestBuildLocalAllPageSystemChatMessage(builder, TimeFormat.getServerTimeMillisByLocal());
    }

    @Override
    public void onRequestCollectSongFailed(final int beatId, int resultCode, String msg) {
        int resourceId = R.string.golden_melody_collect_failed;
        if (beatId == -1) {
            mView.onReceivedToastNotify(resourceId);
            return;
        }
        MicQueueUserEntity microphoneQueuePersonInformation = mModel.provideMicSequenceCurrentFirst();
        // The failure is ignored unless it concerns the beat of the singer now first in the
        // sequence. This drops replies for a song that has already changed.
        if (null != microphoneQueuePersonInformation && null != microphoneQueuePersonInformation.getAccompany() && microphoneQueuePersonInformation.getAccompany().getBeatIdForCollect(BaseUserConfig.ins().isLogin(microphoneQueuePersonInformation.getUserId())) == beatId) {
            // Code 350005 opens a VIP upsell dialog whose text includes the collect limit,
            // coloured. Code 350002 switches to the "full" toast.
            if (resultCode == 350005) {
                final FragmentActivity activity = mView.onProvideViewInstance();
                String contentText = activity.getString(R.string.accompany_collect_vip_max_limit_title_1);
                SpannableStringBuilder builder = new SpannableStringBuilder(contentText);
                String maxText = String.valueOf(HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax());
                int begin = builder.length();
                builder.append(maxText);
                int end = builder.length();
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.color_ff583c)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2));
                // The positive action opens the VIP shop with Origin 20 and no transition
                // animation. The negative action does nothing.
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, builder, R.string.accompany_collect_open_vip, new HintAction() {
                    @Override
                    public void onAction() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Origin", 20);
                        Intent intent = new Intent(activity, VipShopActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                }, R.string.accompany_collect_not_open_vip, null).show();
            } else {
                if (resultCode == 350002) {
                    resourceId = R.string.golden_melody_collect_failed_by_fulled;
                }
                mView.onReceivedToastNotify(resourceId);
            }
        }
    }

    @Override
    public void onRequestAnchorInformationSucceed(String taskId, String duetId, boolean hasAnchor, AnchorOrDuetDeputyDressInfo anchorInfo, boolean hasDuet, AnchorOrDuetDeputyDressInfo duetInfo) {
        MicQueueUserEntity microphoneQueuePersonInformation = mModel.provideMicSequenceCurrentFirst();
        // Replies whose taskId no longer matches the current first singer are ignored. The deputy
        // additionally has to match duetId.
        if (null != microphoneQueuePersonInformation && TextUtils.equals(microphoneQueuePersonInformation.getTaskId(), taskId)) {
            processAnchorAnim(microphoneQueuePersonInformation, anchorInfo, false);
            if (microphoneQueuePersonInformation.isDuet()) {
                CurrentDuetDeputyUserEntity currentDuetDeputyUser = microphoneQueuePersonInformation.getCurrentDuetDeputyUser();
                if (null != currentDuetDeputyUser && TextUtils.equals(currentDuetDeputyUser.getDuetId(), duetId)) {
                    processDuetDeputyAnim(microphoneQueuePersonInformation, currentDuetDeputyUser, duetInfo, false);
                }
            }
        }
    }


    @Override
    public void onReceivedAudioFocusChanged(boolean isMeet) {
        if (isMeet) {
            removeFlag(FLAG_PHONE_USING);
        }
    }

    @Override
    public void onAudioModeChangedDuringAudioFocusLoss(int newMode) {
        // A call or VoIP mode during focus loss sets FLAG_PHONE_USING. If the user is singing or is the
        // duet deputy, they are taken off the mic with the phone calling reason. Any other mode
        // clears the flag.
        if (newMode == AudioManager.MODE_IN_COMMUNICATION || newMode == AudioManager.MODE_IN_CALL) {
            // 收麦
            addFlag(FLAG_PHONE_USING);
            mModel.provideMicSequenceCurrentFirst();
            // The lead singer's count-down and voice control dialogs are closed before removal.
            // The deputy has no such dialogs to close.
            if (isSelfSinging()) {
                mView.onReceivedDismissCountDownDialogInstructions();
                mView.onReceivedDismissVoiceControlDialogInstructions();
                mView.onReceivedReleaseCompereVoiceControlDialogInstructions();
                removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_PHONE_CALLING);
            } else if (isSelfDuetDeputySinging()) {
                removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_PHONE_CALLING);
            }
        } else {
            removeFlag(FLAG_PHONE_USING);
        }
    }

    @Override
    public void onReceivedMicAccompanyLyric(String taskId, NewLyricInfo partLyric) {
        MicQueueUserEntity microphoneQueuePersonInformation = mModel.provideMicSequenceCurrentFirst();
        // Lyrics are saved only for the current task. They are sent to the view only when
        // FLAG_PULL_STREAM_IS_STARTED is set.
        if (null != microphoneQueuePersonInformation && TextUtils.equals(microphoneQueuePersonInformation.getTaskId(), taskId)) {
            addFlag(FLAG_HAS_LYRIC);
            mModel.saveCurrentLyric(partLyric);
            if (hasFlag(FLAG_PULL_STREAM_IS_STARTED)) {
                NewLyricInfo lyricInfo = partLyric;
                // In half song duet mode the lyric is cut to the rows before the locked section's
                // row index. The end is index minus 1, so it is inclusive.
                if (null != partLyric && microphoneQueuePersonInformation.isDuetHalfSongMode()) {
                    lyricInfo = partLyric.buildNewWithPart(0, NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(partLyric) - 1);
                }
                RoomConfig.SingModeEnum singMode = null;
                // A duet always uses NORMAL mode, whatever the room's sing mode is.
                if (microphoneQueuePersonInformation.isDuet()) {
                    singMode = RoomConfig.SingModeEnum.NORMAL;
                } else {
                    singMode = mModel.provideRoomCurrentSingMode();
                }
                mView.onReceivedDelayedLyric(microphoneQueuePersonInformation, lyricInfo, singMode == RoomConfig.SingModeEnum.REFRAIN, singMode == RoomConfig.SingModeEnum.NORMAL, mModel.provideCurrentPullStreamPosition(), mModel.provideCurrentPullStreamDuration());
            }
        }
    }

    @Override
    public void onReceivedSystemSettings(SystemSettingsMessage msg) {
        if (null == msg) {
            return;
        }
        // The sticker switch is pushed to the model only when the state changes. The server
        // message and the room configs update the same flag, so it is not pushed twice.
        boolean isEnable = msg.getChartletSwitch() == 1;
        if (hasFlag2(FLAG2_IS_STICKER_SWITCH_ON) != isEnable) {
            if (isEnable) {
                addFlag2(FLAG2_IS_STICKER_SWITCH_ON);
            } else {
                removeFlag2(FLAG2_IS_STICKER_SWITCH_ON);
            }
            mModel.setStickerServerSwitch(isEnable, 2, 2000L);
        }
    }

    @Override
    public void onUpdateRoomConfigsSucceed() {
        boolean isEnable = HelperUtils.getHelperAppInstance().getNormalRoomStickerSwitch();
        if (hasFlag2(FLAG2_IS_STICKER_SWITCH_ON) != isEnable) {
            if (isEnable) {
                addFlag2(FLAG2_IS_STICKER_SWITCH_ON);
            } else {
                removeFlag2(FLAG2_IS_STICKER_SWITCH_ON);
            }
            mModel.setStickerServerSwitch(isEnable, 2, 2000L);
        }
    }

    /**
     * The retry happens only while FLAG_IS_RELEASED is clear and the same room is current. Both
     * conditions are checked again after the one second delay, so leaving the room or setting the
     * flag stops the retry loop.
     */
    @Override
    public void onRequestSyncRoomRedPacketsFailed(String roomId, int errorCode, String errorMessage) {
        if (!hasFlag(FLAG_IS_RELEASED) && TextUtils.equals(mModel.provideRoomCurrentId(), roomId)) {
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int status, Object[] args) {
                    if (!hasFlag(FLAG_IS_RELEASED) && TextUtils.equals(mModel.provideRoomCurrentId(), roomId)) {
                        mModel.requestSyncRoomRedPackets(mView.onProvideViewInstance());
                    }
                }
            }).postToUI(1000L);
        }
    }

    /**
     * The fans packet's sender is cached locally as followed, but never when the sender is the
     * logged-in user.
     */
    @Override
    public void onRequestOpenRedPacketSucceed(RedPacketEntity redPacket, RedPacketResultResponseEntity result, ReceiveRedPacketDialogResultReceiver receiver) {
        if (redPacket.isFansRedPacket()) {
            BaseUserEntity baseUserEntity = redPacket.getToUser();
            if (null != baseUserEntity && baseUserEntity.assertSelfNonNull() && !BaseUserConfig.ins().isLogin(baseUserEntity.getUserId())) {
                IMManagerParty.instance().getExtChat().callAsyncPrivateFriendLocal(mView.onProvideViewInstance(), baseUserEntity, RelationShipEnum.Followed.value);
            }
        }
        // The receiver is refreshed and finished before the packet is skipped and the balance
        // credited.
        receiver.refreshReceiveSucceed(result.receiveKdNum, redPacket.isPromoRedPacket());
        receiver.receiveRequestFinished();
        mModel.skipRedPacket(redPacket);
        BaseUserConfig.ins().insKdNumOnBurst(result.receiveKdNum);
        mView.onReceivedGiftsPanelKDNumUpdated();
    }

    @Override
    public void onRequestOpenRedPacketFailed(RedPacketEntity redPacketEntity, ReceiveRedPacketDialogResultReceiver receiver, int errorCode, String errorMessage) {
        // Code 110055 on a fans packet also records the sender as followed, the same as on
        // success.
        if (redPacketEntity.isFansRedPacket() && errorCode == 110055) {
            BaseUserEntity baseUserEntity = redPacketEntity.getToUser();
            if (null != baseUserEntity && baseUserEntity.assertSelfNonNull() && !BaseUserConfig.ins().isLogin(baseUserEntity.getUserId())) {
                IMManagerParty.instance().getExtChat().callAsyncPrivateFriendLocal(mView.onProvideViewInstance(), baseUserEntity, RelationShipEnum.Followed.value);
            }
        }
        // Codes 110055, 110053 and 110052 are final outcomes, so the packet is skipped. Other
        // codes only finish the request and leave the packet in place.
        if (errorCode == 110055) {
            receiver.refreshReceiveFailedWithHint(R.string.red_packet_no_remind, redPacketEntity.isPromoRedPacket());
            receiver.receiveRequestFinished();
            mModel.skipRedPacket(redPacketEntity);
        } else if (errorCode == 110053) {
            receiver.refreshReceiveFailedWithHint(R.string.red_packet_has_received, redPacketEntity.isPromoRedPacket());
            receiver.receiveRequestFinished();
            mModel.skipRedPacket(redPacketEntity);
        } else if (errorCode == 110052) {
            receiver.refreshReceiveFailedWithHint(R.string.red_packet_has_timeout, redPacketEntity.isPromoRedPacket());
            receiver.receiveRequestFinished();
            mModel.skipRedPacket(redPacketEntity);
        } else if (errorCode == 110056) {
            mView.onReceivedToastNotify(errorMessage);
            receiver.receiveRequestFinished();
        } else {
            mView.onReceivedToastNotify(errorMessage);
            receiver.receiveRequestFinished();
        }
    }

    /**
     * With verification required, the open dialog appears only after the image check succeeds. The
     * dialog is kept in a field so the collect hint can see whether it is showing.
     */
    @Override
    public void onRequestRedPacketVerifySucceed(boolean isNeedVerify, final RedPacketEntity redPacket) {
        Runnable openRedPacketRunnable = new Runnable() {
            @Override
            public void run() {
                mView.onReceivedOpenReceiveRedPacketDialogInstructions(redPacket, false, new InteriorRedPacketDialogListener());
            }
        };
        if (isNeedVerify) {
            mImageVerifyDialog = ImageVerifyDialog.make(mView.onProvideViewInstance(), "promotionRedPack", new ImageVerifyDialog.ImageAuthorVerifyDialogListener() {
                @Override
                public void onVerifySucceed() {
                    openRedPacketRunnable.run();
                }
            });
            DialogHint.make(mImageVerifyDialog).show();
        } else {
            openRedPacketRunnable.run();
        }
    }

    @Override
    public void onRequestCollectRoomSuccess(int hitNum) {
        mView.onReceivedToastNotify(R.string.collect_room_success_msg);
        mModel.saveRoomCollectStatus(true);
        mView.onReceivedRoomCollectStatusChanged(true);
        // The local chat message appears only when hitNum is 1.
        if (hitNum == 1) {
            mModel.requestBuildLocalAllPageSystemChatMessage(mView.onProvideViewInstance().getResources().getString(R.string.collect_room_success_message),
                    TimeFormat.getServerTimeMillisByLocal());
        }
    }

    @Override
    public void onRequestCollectRoomFail(int errorCode, String errorMessage) {
        // Code 110046 means the collect limit was reached. Every other code gets the generic
        // failure toast.
        if (errorCode == 110046) {
            mView.onReceivedToastNotify(R.string.collect_room_fail_limit_msg);
        } else {
            mView.onReceivedToastNotify(R.string.collect_room_fail_msg);
        }
    }

    @Override
    public void onRequestUnCollectRoomSuccess(int hitNum) {
        mModel.saveRoomCollectStatus(false);
        mView.onReceivedRoomCollectStatusChanged(false);
    }

    @Override
    public void onRequestClaimRoomActivitySucceed(RoomActivityRewardEntity reward, RoomActivityEntity roomActivity) {
        long rewardKdNum = reward.getRewardKdNum();
        mView.onReceivedClaimRoomActivitySucceed(reward);
        // A reward of zero leaves the balance and the gifts panel untouched.
        if (rewardKdNum != 0) {
            BaseUserConfig.ins().insKdNumOnBurst(rewardKdNum);
            mView.onReceivedGiftsPanelKDNumUpdated();
        }
        // The free gift hint appears at most once. The flag is set before showing, so a second
        // reward with items will not show it again.
        if (reward.hasItems() && !HelperUtils.getHelperAppInstance().hasDoneFreeGiftHint()) {
            HelperUtils.getHelperAppInstance().setHasDoneFreeGiftHint();
            mView.onReceivedShowFreeGiftHintInstructions();
            // The runnable clears the field only if it is still the current one, so an older
            // runnable that fires late cannot null out a newer one. The dismiss call itself always
            // runs.
            mDelayDismissFreeGiftHintRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mDelayDismissFreeGiftHintRunnable == this) {
                        mDelayDismissFreeGiftHintRunnable = null;
                    }
                    mView.onReceivedDismissFreeGiftHintInstructions();
                }
            };
            mModel.requestRunDelayedTask(mDelayDismissFreeGiftHintRunnable, 6000L);
        }
        // The activity is skipped on every success, whether or not the reward had items.
        mModel.skipRoomActivity(roomActivity);
    }

    @Override
    public void onRequestClaimRoomActivityFailed(final RoomActivityEntity roomActivity, int errorCode, String errorMessage) {
        // For this code the activity is skipped only after the user acknowledges the dialog. Any
        // other failure keeps the activity and just shows a toast.
        if (errorCode == 140053) {
            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, errorMessage, R.string.mood_publish_known, new HintAction() {
                @Override
                public void onAction() {
                    mModel.skipRoomActivity(roomActivity);
                }
            });
        } else {
            mView.onReceivedToastNotify(errorMessage);
        }
    }

    @Override
    public void onRequestFollowUserStatusChanged(final BaseUserEntity baseUserEntity, boolean isFollow) {
        mView.onRequestFollowUserStatusChanged(baseUserEntity, isFollow);
    }

    @Override
    public void onRequestRoomFloatWindowSucceed() {
        checkNeedShowFloatingWindow();
    }

    @Override
    public void onReceivedRoomLabelChanged(RoomLabelListEntity roomLabelListEntity) {
        mView.onReceivedRoomLabelChanged(roomLabelListEntity);
    }

    @Override
    public void onReceivedPromoRedPacketChanged(RedPacketEntity redPacketEntity, long serverStartOrStopTime) {
        mView.onReceivedPromoRedPacketChanged(redPacketEntity, serverStartOrStopTime);
    }

    @Override
    public void onReceivedPromoRedColdTImeUUpdate(long coldTime, int coldTimeSeek) {
        mView.onReceivedPromoRedColdTImeUUpdate(coldTime, coldTimeSeek);
    }

    @Override
    public void onMyPromoRedPacketChanged(boolean isPromoRedPacketEntity, long svrStartOrStopTime) {
        mView.onMyPromoRedPacketChanged(isPromoRedPacketEntity, svrStartOrStopTime);
    }

    /**
     * Queries can return out of order or repeat, so any hint already scheduled is cancelled first.
     * Only the newest reply can schedule one, and a rejected reply still clears the pending hint.
     */
    @Override
    public void onQueryRoomCollectHintShownCountSucceed(final String roomId, final int userId, boolean canShowTip, int postponeTimeS) {
        final Runnable runnable = mRoomCollectHintRunnable;
        mRoomCollectHintRunnable = null;
        if (null != runnable) {
            mModel.requestCancelDelayedTask(runnable);
        }
        // A negative postpone, a server refusal, or a room already collected ends here and leaves
        // no hint pending.
        if (!canShowTip || postponeTimeS < 0 || mModel.provideCollectRoomStatus()) {
            return;
        }
        final String roomCurrentId = mModel.provideRoomCurrentId();
        final RoomConfig.RoleEnum roleEnum = mModel.provideUserCurrentIdentity();
        if (TextUtils.equals(roomCurrentId, roomId) && BaseUserConfig.ins().isLogin(userId) && roleEnum != RoomConfig.RoleEnum.OWNER && roleEnum != RoomConfig.RoleEnum.MANAGER) {
            // The runnable checks that it is still the field's current value, so a hint replaced
            // or cancelled after being posted does nothing. Room, login, collect status and role
            // are checked again at run time because any of them may change during the delay.
            mRoomCollectHintRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mRoomCollectHintRunnable == this) {
                        mRoomCollectHintRunnable = null;
                        String roomCurrentId = mModel.provideRoomCurrentId();
                        RoomConfig.RoleEnum roleEnum = mModel.provideUserCurrentIdentity();
                        if (TextUtils.equals(roomCurrentId, roomId) && BaseUserConfig.ins().isLogin(userId) && !mModel.provideCollectRoomStatus() && roleEnum != RoomConfig.RoleEnum.OWNER && roleEnum != RoomConfig.RoleEnum.MANAGER) {
                            // The collect hint is held back while the image verification dialog is
                            // showing, so the two never overlap.
                            if (null == mImageVerifyDialog || !mImageVerifyDialog.isShowing()) {
                                // The shown count is appended only when the view reports that it
                                // actually displayed the hint.
                                if (mView.onReceivedShowRoomCollectionHint(roomId, mModel.provideRoomCurrentName(), mModel.provideRoomCurrentOwner())) {
                                    mModel.requestAppendRoomCollectHintShownCount(mView.onProvideViewInstance(), userId, roomId);
                                }
                            }
                        }
                    }
                }
            };
            // The delay is given in seconds and converted to milliseconds. A postpone of 3 gives
            // 3000L. The long literal keeps large second values from overflowing int.
            mModel.requestRunDelayedTask(mRoomCollectHintRunnable, postponeTimeS * 1000L);
        }
    }

    /**
     * mFlags and mFlags2 are independent bit sets. Each helper tests, sets or clears all bits of
     * the given mask on its own field.
     */
    private boolean hasFlag(int flag) {
        return (flag & mFlags) != 0;
    }

    private void addFlag(int flag) {
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        mFlags &= ~flag;
    }

    private boolean hasFlag2(int flag) {
        return (flag & mFlags2) != 0;
    }

    private void addFlag2(int flag) {
        mFlags2 |= flag;
    }

    private void removeFlag2(int flag) {
        mFlags2 &= ~flag;
    }

    @Override
    public void onNotify(Object object, int id, Object... datas) {
        // Event 33 carries one Integer, the soft keyboard height; a height of 0 is reported as
        // hidden. Event 44 refreshes the gift panel balance.
        if (id == 33
                && datas != null
                && datas.length == 1) {
            Integer softInputHeight = (Integer) datas[0];
            mView.onReceivedSoftKeyboardStatusChanged(softInputHeight, softInputHeight != 0);
        } else if (id == 44) {
            updateGiftPanelKDNumInThread();
        }
    }

    @Override
    public void onReceivedPromoRedPacketAppear(String notificationID, String avatar, String content, RoomConfig.RoomTypeEnum roomTypeEnum, final int promoID, final long overduedTime, final long showTime) {
        Activity activity = ActivityStack.getTopWithoutFinish();
        // The hint shows only when there is a live top activity, the app is in the foreground, and
        // the packet belongs to a different room id or room type than the current one.
        if (activity != null && (
                    !TextUtils.equals(notificationID, mModel.provideRoomCurrentId())
                            || roomTypeEnum != mModel.provideCurrentRoomType())
                && !SystemUtils.isAppBroughtToBackground()) {
            // The enum is copied into a final local so the anonymous listener can capture it.
            final RoomConfig.RoomTypeEnum typeEnum = roomTypeEnum;
            PromoRedPacketImmersiveHintHolder.show(activity, promoID, notificationID, avatar, content,
                    new PromoRedPacketImmersiveHintHolder.PromoRedPacketImmersiveHintHolderListener() {

                        @Override
                        public void onReceivedClicked(String id) {
                            // Unread counting on this conversation is paused while the click is
                            // handled and resumed afterwards. Both calls check for null, so a
                            // missing conversation skips both.
                            IMManagerPartyExtChat extChat = IMManagerParty.instance().getExtChat();
                            Conversation conversation = extChat.getOrCreateConversation(extChat.getFriend(-1));
                            if (conversation != null) {
                                conversation.pauseUnreadCount();
                            }

                            // Server-corrected time is compared with both limits. Once it reaches
                            // either limit the packet is reported as timed out; only a time before
                            // both limits enters the room.
                            long curTime = TimeFormat.getServerTimeMillisByLocal();
                            if (curTime >= overduedTime) {
                                mView.onReceivedToastNotify(R.string.room_promo_red_packet_timeout);
                            } else if (curTime >= showTime) {
                                mView.onReceivedToastNotify(R.string.room_promo_red_packet_timeout);
                            } else {
                                new EnterRoomUtils(RoomPresenter.this.mView.onProvideViewInstance())
                                        .enterRoom(id, typeEnum);
                            }

                            if (conversation != null) {
                                conversation.resumeUnreadCount();
                            }
                        }
                    });
        }
    }

    @Override
    public void onReceivedUserBecomeYacht(final BaseUserEntity user, int beYachtInterval) {
        FragmentActivity fa = mView.onProvideViewInstance();
        // Nothing is shown once the hosting activity is finishing, or when there is no user to
        // open the panel for.
        if (fa.isFinishing()) return;
        if (user == null) return;
        final BecomeYachtImmersiveHintHolder.BecomeYachtImmersiveHintListener listener = new BecomeYachtImmersiveHintHolder.BecomeYachtImmersiveHintListener() {
            @Override
            public void onClicked() {
                showUserPanel(user);
            }
        };
        Resources res = fa.getResources();
        // The nickname is cut to 6 characters with "..." appended before it is coloured, so the
        // span end uses the truncated length.
        String nickname = StringTruncateUtil.StringTruncate(user.getNickname(), 6, "...");
        SpannableStringBuilder notifyContent = new SpannableStringBuilder();

        // Only intervals 100, 30 and 10 produce a hint, each with its own level name, colours and
        // holder code (-46, -45, -44). Any other value shows nothing.
        switch (beYachtInterval) {
            case 100: {
                // An empty or null nickname is left out, so the level text then starts at index 0
                // and its span covers the whole string.
                if (nickname != null && nickname.length() > 0) {
                    notifyContent.append(nickname);
                    notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.color_fff28d)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyContent.append(" ");
                }
                String yachtLevelName = res.getString(R.string.yacht_level_crown);
                // The level span starts where the appended hint begins, so it colours the whole
                // formatted hint sentence, not just the level name.
                int yachtLevelStartIndex = notifyContent.length();
                notifyContent.append(res.getString(R.string.room_become_yacht_hint, yachtLevelName));
                notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.color_ffa19a))
                    , yachtLevelStartIndex, notifyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                BecomeYachtImmersiveHintHolder.show(fa, -46, notifyContent, listener);
            }
            break;
            case 30: {
                if (nickname != null && nickname.length() > 0) {
                    notifyContent.append(nickname);
                    notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.color_48609e)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyContent.append(" ");
                }
                String yachtLevelName = res.getString(R.string.yacht_level_diamond);
                int yachtLevelStartIndex = notifyContent.length();
                notifyContent.append(res.getString(R.string.room_become_yacht_hint, yachtLevelName));
                notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.color_6d7ca2))
                    , yachtLevelStartIndex, notifyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                BecomeYachtImmersiveHintHolder.show(fa, -45, notifyContent, listener);
            }
            break;
            case 10: {
                if (nickname != null && nickname.length() > 0) {
                    notifyContent.append(nickname);
                    notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.color_966521)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyContent.append(" ");
                }
                String yachtLevelName = res.getString(R.string.yacht_level_gold);
                int yachtLevelStartIndex = notifyContent.length();
                notifyContent.append(res.getString(R.string.room_become_yacht_hint, yachtLevelName));
                notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.white))
                    , yachtLevelStartIndex, notifyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                BecomeYachtImmersiveHintHolder.show(fa, -44, notifyContent, listener);
            }
            break;
            default:
                break;
        }
    }

    private RoomBarrageFactory provideBarrageFactory(long curTimeMillis) {
        return new RoomBarrageFactory(curTimeMillis);
    }

    @Override
    public void onTrtcConfigMismatched() {
        mModel.silenceSyncTrtcConfigs(mView.onProvideViewInstance());
    }

    @Override
    public void onSelfDuetDeputyRemovedButAnchorMismatched(MicSequenceData.MoveReasonEnum reason, BaseUserEntity anchor) {
        if (reason == MicSequenceData.MoveReasonEnum.SER_ANCHOR_REMOVED && anchor != null) {
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, anchor.getNickname(), mView.onProvideViewInstance().getResources().getString(R.string.room_duet_deputy_removed_by_anchor_removed));
        }
        mView.onReceivedDismissVoiceControlDialogInstructions();
    }

    @Override
    public void onReceivedPreloadDress(List<MemberPreloadDressInfo> preloadDressInfoList) {
        ((RoomContract.IModel) mModel).preloadDressInfo(mView.onProvideViewInstance(), preloadDressInfoList);
    }

    @Override
    public void onReceivedRoomModeActivityStatusSuccess(Integer status, final String password) {
        // Both the dialog path and the direct path run the same revision. A public room revises
        // the password and public status together; otherwise only the password changes.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mModel.provideRoomCurrentPublicStatus()) {
                    mModel.reviseRoomPasswordAndRoomPublic(mView.onProvideViewInstance(), password, true, false);
                } else {
                    ((RoomContract.IModel) mModel).reviseRoomPassword(mView.onProvideViewInstance(), password, true);
                }
            }
        };
        // Status 1 needs confirmation in a cancelable dialog; cancelling leaves the password
        // unchanged. Any other status revises it at once.
        if (status == 1) {
            // Ask for confirmation before revising the password
            DialogHint.make(DialogConfig.Type.Cancelable, 4, mView.onProvideViewInstance(),
                            R.string.voice_chat_room_setting_password_activity_hint, R.string.permissions_not_yet,
                            null,
                            R.string.confirm, new HintAction() {
                                @Override
                                public void onAction() {
                                    runnable.run();
                                }
                            })
                    .show();
        } else {
            runnable.run();
        }

    }

    @Override
    public void onReceivedRoomModeActivityStatusFailed(int resCode, String resMsg, final String password) {
        if (mModel.provideRoomCurrentPublicStatus()) {
            mModel.reviseRoomPasswordAndRoomPublic(mView.onProvideViewInstance(), password, true, false);
        } else {
            ((RoomContract.IModel) mModel).reviseRoomPassword(mView.onProvideViewInstance(), password, true);
        }

    }

    @Override
    public void onReceivedVipLevelNot(String msg) {
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable,
                200, msg, R.string.user_mood_collect_goto, R.string.dialog_default_cancel,
                new HintAction() {
                    @Override
                    public void onAction() {
                        VipWebActivity.openVipPage(mView.onProvideViewInstance(), "23");
                    }
                },
                null);
    }

    @Override
    public void onChangeToMobileNetwork() {
        String hint = mView.onProvideViewInstance().getString(R.string.network_change_remind);
        showDeepGreenImmersiveHint(hint);
    }

    @Override
    public void onBuildBarrageSucceed(BaseDanmaku danmaku) {
        // Barrage items are sent only while index 1 is current, FLAG_IS_RELEASED is clear and a
        // controller exists. Items built at any other time are discarded.
        if (mCurrentIndex == 1 && !hasFlag(FLAG_IS_RELEASED) && mBarrageController != null) {
            mBarrageController.sendBarrage(danmaku);
        }
    }

    @Override
    public void onVipReverberationUnusable(RoomReverberationType reverberationType) {
        Bundle bundle = new Bundle();
        // Both VIP-only effects open the VIP shop with the same origin code 17.
        bundle.putInt("Origin", 17);
        mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
    }

    @Override
    public void onVipToneUnusable(RoomEffectType voiceChangeType) {
        Bundle bundle = new Bundle();
        bundle.putInt("Origin", 17);
        mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
    }

    @Override
    public int onProvideLastClickedCompereBGSCategoryPosition() {
        return mModel.provideLastClickedCompereBGSCategoryPosition();
    }

    @Override
    public void onCompereBGSCategoryClicked(int position, CompereBGSCategoryEntity category) {
        mModel.recordCompereBGSCategoryClicked(position, category);
    }

    @Override
    public void onAnotherAccompanyClicked(AccompanyInfo preAi, AccompanyInfo nextAi) {
        if (preAi != null) {
            preAi.setPlaying(false);
        }
        // Integer.MIN_VALUE sets only the sign bit of mFlags, which keeps it apart from the other
        // single-bit flags.
        addFlag(Integer.MIN_VALUE);
        // A damaged file stops the previous track and leaves both entries not playing, so the list
        // never shows a track playing that cannot be played.
        if (!nextAi.isAccompanyFileDamaged()) {
            nextAi.setPlaying(true);
            mModel.requestSwitchCompereBGM(nextAi);
        } else {
            mModel.requestStopCompereBGM(preAi);
            nextAi.setPlaying(false);
            mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
        }
    }

    @Override
    public void onCurrentAccompanyClicked(AccompanyInfo ai) {
        if (!ai.isAccompanyFileDamaged()) {
            // The state is read before it is toggled, so a playing track is paused and a paused
            // one resumed.
            boolean isPlaying = ai.isPlaying();
            ai.setPlaying(!isPlaying);
            if (isPlaying) {
                mModel.requestPauseCompereBGM();
            } else {
                mModel.requestResumeCompereBGM();
            }
        } else {
            // A damaged current track is forced to not playing and is never resumed.
            ai.setPlaying(false);
            mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
        }
    }

    @Override
    public void onPlayBGSClicked(final CompereBGSEntity bgs, final List<CompereBGSEntity> sameIdBGSList) {
        // Every entry point of the background sound panel is gated on FLAG_COMPERE_MODE of mFlags; while
        // it is clear, clicks do nothing and no download or playback is requested.
        if (!hasFlag(FLAG_COMPERE_MODE)) return;
        if (bgs == null) return;
        if (bgs.localFile == null) return;
        long curTimeMillis = System.currentTimeMillis();
        // Ignore clicks that come too fast one after another
        if (curTimeMillis - mLastBGSClickTimeMillis <= 500) {
            return;
        }
        mLastBGSClickTimeMillis = curTimeMillis;
        // This is recorded before the downloading check, so a tap on an item that is still loading
        // still becomes the latest choice. A download that finishes later then plays only the item
        // tapped last.
        mLastClickedBGS = bgs;
        // An item already being fetched is not requested again; its pending download callback
        // decides whether it plays.
        if (bgs.isDownloading()) return;
        mModel.requestLoadCompereBGSResource(bgs, new RoomCompereBGSResources.ResourceLoadListenerAdapter() {

            @Override
            public void onNeedNetworkLoading(CompereBGSEntity bgs) {
                bgs.setDownloading(true);
                if (sameIdBGSList != null) {
                    for (CompereBGSEntity sameIdBGS : sameIdBGSList) {
                        if (sameIdBGS != bgs) {
                            sameIdBGS.setDownloading(true);
                        }
                    }
                }
            }

            @Override
            public void onDownloadSucceed(CompereBGSEntity bgs, boolean fromNetwork) {
                // The shared downloading marks are cleared only if this entry was marked, which
                // happens only when a network load was needed. A hit on the local copy leaves them
                // untouched.
                if (bgs.isDownloading()) {
                    bgs.setDownloading(false);
                    if (sameIdBGSList != null) {
                        for (CompereBGSEntity sameIdBGS : sameIdBGSList) {
                            if (sameIdBGS != bgs) {
                                sameIdBGS.setDownloading(false);
                            }
                        }
                    }
                }
                // Playback is dropped when the user tapped another item meanwhile, when the panel
                // gate was cleared, or while FLAG_IS_RELEASED is set. A finished download therefore never
                // overrides a newer choice.
                if (mLastClickedBGS != bgs) return;
                if (!hasFlag(FLAG_COMPERE_MODE)) return;
                if (hasFlag(FLAG_IS_RELEASED)) return;
                mModel.requestPlayCompereBGS(bgs);
            }

            @Override
            public void onDownloadFailed(CompereBGSEntity bgs) {
                if (bgs.isDownloading()) {
                    bgs.setDownloading(false);
                    if (sameIdBGSList != null) {
                        for (CompereBGSEntity sameIdBGS : sameIdBGSList) {
                            if (sameIdBGS != bgs) {
                                sameIdBGS.setDownloading(false);
                            }
                        }
                    }
                }
                // The same checks as on success apply, so a failure toast appears only for the
                // item still selected.
                if (mLastClickedBGS != bgs) return;
                if (!hasFlag(FLAG_COMPERE_MODE)) return;
                if (hasFlag(FLAG_IS_RELEASED)) return;
                mView.onReceivedToastNotify(R.string.room_compere_bgs_download_failed);
            }
        });
    }

    @Override
    public void onManageBGSClicked() {
        if (!hasFlag(FLAG_COMPERE_MODE)) return;
        mView.onReceivedOpenActivityForResultInstructions(EditRoomCompereBGSContract.Companion.buildIntent(
                mView.onProvideViewInstance(), 0), 122, false);
    }

    @Override
    public void onRoomCompereBGSTuneDialogDismissed() {
        CompereBGSUsedStatisticsEntity statistics = mModel.provideCompereBGSStatistics();
        if (statistics == null) return;
        SparseArray<Integer> effectsStatisticsMap = statistics.getEffectsStatisticsMap();
        SparseArray<Integer> categoriesStatisticsMap = statistics.getCategoriesStatisticsMap();
        // The server is notified only when at least one of the two statistics maps holds entries.
        // Empty or null maps send nothing.
        if ((effectsStatisticsMap != null && effectsStatisticsMap.size() > 0)
                || (categoriesStatisticsMap != null && categoriesStatisticsMap.size() > 0)) {
            mModel.silenceNotifyServerCompereBGSUsed(mView.onProvideViewInstance(), effectsStatisticsMap, categoriesStatisticsMap);
        }
    }

    private RoomBackpackItemsObservable provideBackpackItemsObservable() {
        // The observable is created and initialised lazily on first use and then reused until
        // released.
        if (mBackpackItemsObservable == null) {
            mBackpackItemsObservable = new RoomBackpackItemsObservable(mView.onProvideViewInstance());
            mBackpackItemsObservable.init();
        }
        return mBackpackItemsObservable;
    }

    private void releaseBackpackItemsObservable() {
        // The field is cleared before release, so a call made during release cannot reach an
        // observable that is being torn down. A second release does nothing.
        final RoomBackpackItemsObservable observable = mBackpackItemsObservable;
        mBackpackItemsObservable = null;
        if (observable != null) {
            observable.release();
        }
    }

    private void dismissGiftPanelAndShowRechargeDialog() {
        mView.onReceivedDismissGiftPanelInstructions();
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable,
                250, R.string.room_gift_kbean_recharge, R.string.common_recharge, R.string.cancel,
                new HintAction() {
                    @Override
                    public void onAction() {
                        UserAccountActivity.Companion.open(mView.onProvideViewInstance(), 0, mModel.provideRoomCurrentId());
                    }
                }, null);
        // The balance is synced after the recharge prompt so the panel shows a fresh amount when
        // it is reopened.
        mModel.requestSyncUserKdNum(mView.onProvideViewInstance());
    }

    @Override
    public void onNextCarDecorationAnimation(final CarDecorationAnimationEntity entity) {
        // A null entity means the car decoration queue is exhausted, so the next enter-room
        // animation runs. A non-null entity plays unless the optimisation check hides it.
        if (entity != null) {
            if (!OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.SONG, 8)) {
                mView.onReceivedPlayCarDecorationAnimationInstructions(entity);
            }
        } else {
            nextEnterRoomAnim();
        }
    }

    @Override
    public void onNeedAdjustMicSequence() {
        // No server sync of the mic sequence happens while FLAG_IS_RELEASED is set.
        if (hasFlag(FLAG_IS_RELEASED)) return;

        mModel.requestSyncServerMicSequence(mView.onProvideViewInstance());
    }


    //送礼统计消息；与歌手的关系不为1和3时，附加关注入口
    private void checkNeedShowSendPresentStatistics(String eventId, BaseUserEntity receivedGiftsSinger) {
        if(receivedGiftsSinger == null) {
            return;
        }
        //派发本地chat消息列表和barrage列表更新事件

        Long integral = mModel.provideSentGiftsProvidedIntegral(eventId);
        //没有积分时,不在ui上进行该种提示
        if(integral != null) {
            //更新chat消息列表
            FragmentActivity context = mView.onProvideViewInstance();
            //取出消息高亮颜色
            int highlightColor = mModel.provideCurrentMessageHighLightColor();

            CustomStyleClickableSpan nickNameClickSpan = new CustomStyleClickableSpan(highlightColor, true) {
                @Override
                public void onClick(View widget) {
                    showUserPanel(receivedGiftsSinger);
                }
            };

            SpannableStringBuilder chatBuilder = new SpannableStringBuilder();

            StringBuilder barrageBuilder = new StringBuilder();

            RoomConfig.RoomPlayMode roomPlayMode = mModel.provideRoomCurrentPlayMode();
            String singerNickName = receivedGiftsSinger.getNickname();
            // Missing entries default to 0, which the follow check below treats as "not in
            // relationship 1 or 3".
            int relationship = mRelationShipRecorder.get(receivedGiftsSinger.getUserId(), 0);
            if(roomPlayMode == RoomConfig.RoomPlayMode.Duet) {
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part_duet, NumberUtil.formatNumber(context, integral)));
                barrageBuilder.append(context.getString(R.string.send_gift_statistics_part_duet, NumberUtil.formatNumber(context, integral)));
            } else {
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part1));
                // The span start is taken before appending the nickname so only the nickname
                // becomes clickable.
                int nickNameStart = chatBuilder.length();
                chatBuilder.append(singerNickName);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended afterwards outside the clickable
                // nickname.
                chatBuilder.setSpan(nickNameClickSpan, nickNameStart, chatBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part2, NumberUtil.formatNumber(context, integral)));

                barrageBuilder.append(context.getString(R.string.send_gift_statistics_barrage_part1, singerNickName, NumberUtil.formatNumber(context, integral)));
            }


            Long duetIntegral = mModel.provideSentGiftsProvidedIntegral2(eventId);
            if(duetIntegral != null) {
                int dividend = HelperUtils.getHelperInstance().getSendGiftIntegralDividend();
                int divider = HelperUtils.getHelperInstance().getSendGiftIntegralDivisor();
                if(dividend >= 0 && divider > 0) {

                    // Ratio comes from the helper's dividend and divisor, guarded so the divisor
                    // is never zero and the dividend never negative. Example: dividend 3, divisor
                    // 10 gives ratio 0.3, so a duet integral of 500 shows "30" and 150.
                    float ratio = dividend * 1.0f / divider;
                    // The cast truncates toward zero; an integral too small for the ratio yields 0
                    // and suppresses the line.
                    long providedIntegral = (long) (duetIntegral * ratio);
                    // Truncates to whole percent, so a ratio below 0.01 shows 0 and the line is
                    // skipped below.
                    int showRatio = (int) (ratio * 100);
                    // Both the percent and the share must be positive, otherwise the extra text
                    // would read as zero.
                    if(showRatio > 0 && providedIntegral > 0) {
                        String msg = context.getString(R.string.send_gift_statistics_part_dress1, showRatio, NumberUtil.formatNumber(context, providedIntegral));
                        chatBuilder.append(msg);
                        barrageBuilder.append(msg);
                    }
                }
            }

            // The follow link is added only outside duet mode and when the recorded relationship
            // is neither 1 nor 3; a user absent from the recorder counts as 0 and gets the link.
            if(!(roomPlayMode == RoomConfig.RoomPlayMode.Duet
                    || relationship == 1 || relationship == 3)) {
                CustomStyleClickableSpan attentionTargetClickSpan = new CustomStyleClickableSpan(highlightColor, true) {
                    @Override
                    public void onClick(View widget) {
                        mModel.requestAppendAttentionsSilence(mView.onProvideViewInstance(), receivedGiftsSinger);
                        mView.onReceivedToastNotify(R.string.user_has_attention);
                    }
                };

                //关注对应用户
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part3));
                // Same pattern: record the start, append the link text, then span exactly that
                // range.
                int attentionStart = chatBuilder.length();
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part4));
                chatBuilder.setSpan(attentionTargetClickSpan, attentionStart, chatBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part5));

                barrageBuilder.append(context.getString(R.string.send_gift_statistics_barrage_part2));
            }
            // Chat and barrage get the same server-aligned timestamp so both messages sort as one
            // event.
            long time = TimeFormat.getServerTimeMillisByLocal();
            mModel.requestBuildLocalChatPageSystemChatMessage(chatBuilder, time);
            mModel.requestBuildLocalBarragePageSystemChatMessage(barrageBuilder.toString(), time);
        }
    }
    /**
     * Posts the gift panel number refresh to the UI thread; may be called from any thread.
     */
    private void updateGiftPanelKDNumInThread() {
        if(mUpdateGiftPanelKDNumRunnable == null) {
            synchronized (this) {
                if(mUpdateGiftPanelKDNumRunnable == null) {
                    mUpdateGiftPanelKDNumRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mView.onReceivedGiftsPanelKDNumUpdated();
                        }
                    };
                }
            }
        }

        mView.onPostToUi(mUpdateGiftPanelKDNumRunnable);
    }


    private void openAccompanyActivity() {
        int currentMicCount = mModel.provideMicSequenceCurrentCount();
        RoomAccompanyAndMicActivity.openAccompanyAndMicActivity(
                mView.onProvideViewInstance(),
                AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT,
                mModel.provideRoomCurrentRestrictMode(), currentMicCount,
                1
        );
    }

    /**
     * Runs headset check, then ban check, then either the duet dialog or the download-and-append
     * flow. When a guide video must be shown first, the whole chain is parked until the guide page
     * returns.
     */
    private void orderMicQueue(int beatId, AccompanyInfo accompanyInfo, AccompanyEntity accompanyEntity, final boolean ktvHelperResultRequired) {
        //组合 检测头戴式耳机 -> 检测禁歌状况
        //创建定制原子操作
        Runnable atomMakeMicQueueAssembledOperate = new Runnable() {
            @Override
            public void run() {
                final HintAction atomCheckBanSongAndPopAddMicDialog = new HintAction() {
                    @Override
                    public void onAction() {
                        // The ban is read again at action time because it may have started since
                        // the request began.
                        long banFinishTimeMillis = mModel.provideUserCurrentForbiddenMicTime();
                        if(CommonUtils.isBan(banFinishTimeMillis)) {
                            int leftMinutes = TimeFormat.getTimeLeftInMinutes(banFinishTimeMillis);
                            Resources res = mView.onProvideViewInstance().getResources();
                            String desc = res.getQuantityString(R.plurals.ban_song_remind, leftMinutes, leftMinutes);


                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, desc,
                                    R.string.confirm, null);
                        }else {
                            if(mModel.provideRoomCurrentPlayMode() == RoomConfig.RoomPlayMode.Duet) {
                                // 判断该歌曲是否已经下载
                                boolean alreadyDownload = true;
                                if(accompanyInfo == null) {
                                    AccompanyInfo builtInfo = OuterAccompanyDownload.buildAccompanyInfo(beatId, 0L, 0);
                                    if(builtInfo != null) {
                                        alreadyDownload = RecordController.getInstance().isAlreadyToDownload(builtInfo);
                                    }
                                } else {
                                    alreadyDownload = RecordController.getInstance().isAlreadyToDownload(accompanyInfo);
                                }

                                String nameForUM = "";

                                // In duet mode the dialog is shown only when the song is already
                                // present; otherwise nothing happens.
                                if(alreadyDownload) {
                                    if(accompanyInfo != null) {
                                        nameForUM = accompanyInfo.convertAccompanyName();
                                    } else if(accompanyEntity != null) {
                                        nameForUM = accompanyEntity.convertAccompanyName();
                                    }

                                    // Singer switching is offered only when the passed info exists
                                    // and is a duet.
                                    boolean roomEnableSingerBoolean = accompanyInfo != null && accompanyInfo.isDuet();
                                    DialogHint dialog = DuetAccompanyDownloadDialog.Companion.makeOrderMicInstance(
                                            mView.onProvideViewInstance(),
                                            0,
                                            beatId,
                                            nameForUM,
                                            roomEnableSingerBoolean, AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT,
                                            mModel.provideDuetRoomEnableSing(),
                                            new DuetAccompanyDownloadDialog.DuetAccompanyDownloadDialogListener() {
                                                @Override
                                                public void onDownLoadAccompanySuccess(AccompanyInfo accompanyInfo) {

                                                }

                                                @Override
                                                public void onConfirmClicked(final AccompanyInfo accompanyInfo, final boolean needDuet, final boolean needDuetSwithOfSingerEnable, final int switchLineCount, final int endTimeMillis) {
                                                    // Checked again on confirm, since the user may have
                                                    // been banned while the dialog was open.
                                                    long banFinishTimeMillis = mModel.provideUserCurrentForbiddenMicTime();
                                                    if(CommonUtils.isBan(banFinishTimeMillis)) {
                                                        int leftMinutes = TimeFormat.getTimeLeftInMinutes(banFinishTimeMillis);
                                                        Resources res = mView.onProvideViewInstance().getResources();
                                                        String desc = res.getQuantityString(R.plurals.ban_song_remind, leftMinutes, leftMinutes);

                                                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, desc,
                                                                R.string.confirm, null);
                                                        return;
                                                    }

                                                    HintAction action = new HintAction() {
                                                        @Override
                                                        public void onAction() {
                                                            mModel.requestAppendMicSequence(mView.onProvideViewInstance(), accompanyInfo, new MicDuetParamEntity(needDuet, needDuetSwithOfSingerEnable, switchLineCount, endTimeMillis));
                                                        }
                                                    };
                                                    // When a helper result is required, the user must
                                                    // confirm before joining the mic queue; otherwise
                                                    // the append happens at once.
                                                    if(ktvHelperResultRequired) {
                                                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                                                                R.string.room_sing_now, R.string.public_yes, R.string.public_no, action, null);
                                                    } else {
                                                        action.onAction();
                                                    }
                                                }

                                                @Override
                                                public void onUploadClicked(AccompanyInfo accompanyInfo) {

                                                }

                                                @Override
                                                public void onDismissed(DuetAccompanyDownloadDialog dialog) {

                                                }

                                                @Override
                                                public void onBuyVipClicked() {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("Origin", 21);
                                                    mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
                                                }

                                                @Override
                                                public void onDuetAnchorLyricDownloadSucceed(MicQueueUserEntity micQueueUserEntity, NewLyricInfo lyricInfo) { }
                                            });
                                    dialog.show();
                                } else return;
                            } else {
                                // Non-duet modes download the accompaniment first and only append
                                // to the mic queue on success; failure or cancel does nothing.
                                OuterAccompanyDownload mOuterAccompanyDownloadTask = new OuterAccompanyDownload(mView.onProvideViewInstance(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, accompanyInfo);
                                mOuterAccompanyDownloadTask.setOuterAccompanyListener(new OuterAccompanyDownload.IOuterAccompanyListener() {
                                    @Override
                                    public void onAccompanyDownloadSucceed(final AccompanyInfo accompanyInfo, final boolean ifReportDgData) {
                                        // Abandons the result when FLAG_IS_RELEASED is set, so a late
                                        // download callback does not act.
                                        if(hasFlag(FLAG_IS_RELEASED)) return;
                                        HintAction action = new HintAction() {
                                            @Override
                                            public void onAction() {
                                                // The ban is rechecked after the download because it
                                                // may have changed while downloading.
                                                long banFinishTimeMillis2 = mModel.provideUserCurrentForbiddenMicTime();
                                                if(CommonUtils.isBan(banFinishTimeMillis2)) {
                                                    int leftMinutes2 = TimeFormat.getTimeLeftInMinutes(banFinishTimeMillis2);
                                                    Resources res2 = mView.onProvideViewInstance().getResources();
                                                    String desc2 = res2.getQuantityString(R.plurals.ban_song_remind, leftMinutes2, leftMinutes2);

                                                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, desc2,
                                                            R.string.confirm, null);
                                                } else {
                                                    if (ifReportDgData) {
                                                        DGDataManager.ins().reportData(accompanyInfo, "view");
                                                    }
                                                    mModel.requestAppendMicSequence(mView.onProvideViewInstance(), accompanyInfo, null);
                                                }
                                            }
                                        };

                                        if(ktvHelperResultRequired) {
                                            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                                                    R.string.room_sing_now, R.string.public_yes, R.string.public_no, action, null);
                                        } else {
                                            action.onAction();
                                        }
                                    }

                                    @Override
                                    public void onAccompanyDownloadFailedOrCanceled(int statusCode) {
                                    }
                                });
                                mOuterAccompanyDownloadTask.execute(beatId);
                            }
                        }
                    }
                };

                //检测头戴式耳机
                checkHeadset(atomCheckBanSongAndPopAddMicDialog);
            }
        };


        // Set only when a cached guide video exists and its page is opened; then the operation is
        // deferred instead of run now.
        boolean hasInterestRoomGuide = false;
        //判断条件: 如果需要观看房间引导,需要根据观看与否,产生是否提示的动作,而且结果需要等待引导视频页面结束再回复
        if(!ktvHelperResultRequired && !mModel.querySelfIsOnMic() && mModel.provideOwnVoiceSeat() == null
                && !VideoExaminer.ins().queryUserViewedRoomGuideVideo(BaseUserConfig.ins().getUserIdInt())) {
            //判断是否缓存到本地缓存文件,如果不存在,还是使用老方法
            VideoExaminer.Pair localFiles = VideoExaminer.ins().queryHasCachedRoomGuideVideo();
            // Without cached files the guide is skipped and the order proceeds immediately.
            if(localFiles != null) {
                hasInterestRoomGuide = true;
                Bundle extras = new Bundle();
                extras.putParcelable("entity", (Parcelable) localFiles.first);
                extras.putString("video_path", ((File) localFiles.second).getAbsolutePath());
                extras.putString("cover_path", ((File) localFiles.third).getAbsolutePath());
                // Request code 121 identifies the guide page result.
                mView.onReceivedOpenActivityForResultInstructions(RoomVideoGuideActivity.class, extras, 121, false);

                // Kept so the order flow can continue after the guide page finishes.
                mEnterRoomRecommendOrderSongDelayRunnable = atomMakeMicQueueAssembledOperate;
            }
        }

        if(!hasInterestRoomGuide) {
            atomMakeMicQueueAssembledOperate.run();
        }

    }

    /**
     * Applies to join a duet as deputy; needs a duet anchor with an accompaniment, no active ban,
     * and the song already present.
     */
    private void orderDuetDeputy(final MicQueueUserEntity anchor) {
        if(anchor == null || !anchor.isDuet()) {
            return;
        }
        long banFinishTimeMillis = mModel.provideUserCurrentForbiddenMicTime();
        if(CommonUtils.isBan(banFinishTimeMillis)) {
            int leftMinutes = TimeFormat.getTimeLeftInMinutes(banFinishTimeMillis);
            Resources res = mView.onProvideViewInstance().getResources();
            String desc = res.getQuantityString(R.plurals.ban_song_remind, leftMinutes, leftMinutes);
            // Unlike ordering, the ban here is shown as a toast rather than a dialog.
            mView.onReceivedToastNotify(desc);
            return;
        }
        final AccompanyEntity accompany = anchor.getAccompany();
        if(accompany == null) {
            return;
        }

        // A fresh info holding only the beat id is enough to query the download state.
        AccompanyInfo accompanyInfo = new AccompanyInfo();
        accompanyInfo.setBeatId(accompany.getAccompanyId());
        boolean alreadyDownload = RecordController.getInstance().isAlreadyToDownload(accompanyInfo);
        if(!alreadyDownload) {
            return;
        }
        DuetAccompanyDownloadDialog dialog = DuetAccompanyDownloadDialog.Companion.makeApplyDuetInstance(
                mView.onProvideViewInstance(),
                0,
                accompany.getAccompanyId(),
                accompany.convertAccompanyName(),
                anchor,
                mModel.provideCurrentLyric(),
                AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT,
                mModel.provideDuetRoomEnableSing(),
                new DuetAccompanyDownloadDialog.DuetAccompanyDownloadDialogListener() {
            @Override
            public void onDownLoadAccompanySuccess(AccompanyInfo accompanyInfo) {

            }

            @Override
            public void onConfirmClicked(AccompanyInfo accompanyInfo, boolean needDuet, boolean needSing, int lyricPartCount, int duetHalfModeEndTimeMillis) {
                MicQueueUserEntity firstMics = mModel.provideMicSequenceCurrentFirst();
                // The anchor may have changed while the dialog was open, so it must still be first
                // in the mic sequence by task id.
                if (firstMics != null && TextUtils.equals(anchor.getTaskId(), firstMics.getTaskId())) {
                    //该主唱仍是当前麦序第一位
                    CurrentDuetDeputyUserEntity deputy = anchor.getCurrentDuetDeputyUser();
                    // Only one deputy per anchor; a second applicant gets a toast.
                    if (deputy == null) {
                        mModel.requestApplyDuetDeputy(mView.onProvideViewInstance(), anchor.getTaskId());
                    } else {
                        mView.onReceivedToastNotify(R.string.room_duet_join_failed_has_another_deputy);
                    }
                } else {
                    mView.onReceivedToastNotify(R.string.room_duet_agree_invite_failed_anchor_changed);
                }
            }

            @Override
            public void onUploadClicked(AccompanyInfo accompanyInfo) {

            }

            @Override
            public void onDismissed(DuetAccompanyDownloadDialog dialog) {
                // Clears the field only if it still points at this dialog, so a newer dialog's
                // reference is not dropped.
                if(mCurrentDuetDeputyAccompanyDownloadDialog == dialog) {
                    mCurrentDuetDeputyAccompanyDownloadDialog = null;
                }
            }

            @Override
            public void onBuyVipClicked() {
                Bundle bundle = new Bundle();
                bundle.putInt("Origin", 21);
                mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
            }

            @Override
            public void onDuetAnchorLyricDownloadSucceed(MicQueueUserEntity entity, NewLyricInfo lyricInfo) {
                //主唱的歌词下载成功了
                MicQueueUserEntity firstMics = mModel.provideMicSequenceCurrentFirst();
                // Ignores lyrics for an anchor who is no longer first in the mic sequence.
                if(firstMics == null || !TextUtils.equals(entity.getTaskId(), firstMics.getTaskId())) {
                    return;
                }
                NewLyricInfo current = mModel.provideCurrentLyric();
                // Lyrics are applied only when none are loaded yet, so an existing lyric is not
                // replaced.
                if(current == null) {
                    String nameForUM = accompany.convertAccompanyName();
                    // Duet anchors always sing in normal mode; others use the room's current sing
                    // mode.
                    RoomConfig.SingModeEnum singMode = entity.isDuet() ? RoomConfig.SingModeEnum.NORMAL : mModel.provideRoomCurrentSingMode();
                    onRequestSingingLyricSucceed(nameForUM, lyricInfo, entity, singMode);
                }
            }
        });
        // Remembered so dismissal can clear it and it can be closed when the anchor changes.
        mCurrentDuetDeputyAccompanyDownloadDialog = dialog;
        offerShouldDismissWhileAnchorChangedDialog(dialog);
        DialogHint.make(dialog).show();
    }
    /**
     * Double-checked creation under the presenter's lock, so the factory is created and given its
     * callback only once.
     */
    private void createAnimationFactory() {
        if (mAnimationFactory == null) {
            synchronized (this) {
                if (mAnimationFactory == null) {
                    mAnimationFactory = new CarDecorationAnimationObservable();
                    mAnimationFactory.setCallback(this);
                }
            }
        }
    }
    /**
     * The factory is released and set to null under the same lock, so a later create call builds a
     * fresh one.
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
    }
    private void checkNeedShowRoomGuide() {
        // The room guide shows until the stored guide counter reaches 2.
        if (HelperUtils.getHelperAppInstance().hasShowRightSlipGuideForGeneralRoom() < 2) {
            mView.onReceivedShowRoomGuideInstructions();
        }
    }

    private void checkNeedShowIntoRoomMessage() {
        String helperContent;
        MultiLanguageString multiContent;
        String validContent;

        // The notice is stored as JSON holding multilingual text. Malformed JSON is ignored, and
        // an empty localized result is not posted.
        helperContent = HelperUtils.getHelperAppInstance().getNormalRoomIntoNotice();
        if (!TextUtils.isEmpty(helperContent)) {
            try {
                multiContent = new MultiLanguageString(new JSONObject(helperContent));
                validContent = LangManager.instance().findValidText(null, multiContent);

                if (!TextUtils.isEmpty(validContent)) {
                    mModel.requestBuildLocalAllPageSystemChatMessage(
                            validContent,
                            TimeFormat.getServerTimeMillisByLocal());
                }
            } catch (JSONException e) {
                //do nothing
            }
        }

        final FragmentActivity activity = mView.onProvideViewInstance();
        // Only users without an active VIP get the VIP hint. The clickable link covers only the
        // part2 text.
        if (!BaseUserConfig.ins().isVipAvailable()) {
            final String vipHintUrl = HelperUtils.getHelperAppInstance().getNormalRoomIntoVipHint();
            if (!TextUtils.isEmpty(vipHintUrl)) {
                SpannableStringBuilder builder;
                int start;

                CustomStyleClickableSpan clickSpan = new CustomStyleClickableSpan(ContextCompat.getColor(activity, R.color.yc_main), true) {
                    @Override
                    public void onClick(View widget) {
                        VipWebActivity.openPage(mView.onProvideViewInstance(), vipHintUrl);
                    }
                };
                builder = new SpannableStringBuilder();
                builder.append(activity.getString(R.string.normal_room_into_vip_hint_part1));
                start = builder.length();
                builder.append(activity.getString(R.string.normal_room_into_vip_hint_part2));
                builder.setSpan(clickSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mModel.requestBuildLocalChatPageSystemChatMessage(builder, TimeFormat.getServerTimeMillisByLocal());

                mModel.requestBuildLocalBarragePageSystemChatMessage(
                        activity.getString(R.string.normal_room_into_vip_hint_barrage_part),
                        TimeFormat.getServerTimeMillisByLocal());
            }
        }

        // The safety-verify notice is posted only when the captcha switch is on and the room
        // requires safety verification to receive treasure.
        if (HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch() &&
                mModel.provideRoomTreasureBoxReceiveMode() == RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY) {
            mModel.requestBuildLocalAllPageSystemChatMessage(
                    activity.getString(R.string.room_treasure_box_receive_safety_verify_message),
                    TimeFormat.getServerTimeMillisByLocal());
        }

        mModel.requestSyncRoomConfigs(mView.onProvideViewInstance());
    }

    /**
     * A message is returned to the factory pool only when both the other display and the chat list
     * no longer use it. This call marks the other display as done.
     */
    private void recycleChatMessage(AbsRoomChatMessage msg) {
        if (msg != null) {
            msg.setAnotherDisplayFlavourUnused(true);
            if (msg.isChatListUnused()) {
                MessageFactory.instance().recover(msg);
            }
        }
    }

    /**
     * These checks use the first entry of the mic sequence as the current singer. A null entry
     * counts as nobody singing.
     */
    private boolean isSelfSinging() {
        MicQueueUserEntity curr;
        curr = mModel.provideMicSequenceCurrentFirst();
        return curr != null && BaseUserConfig.ins().isLogin(curr.getUserId());
    }

    private boolean isSelfDuetDeputySinging() {
        MicQueueUserEntity curr;
        CurrentDuetDeputyUserEntity deputyUser;
        curr = mModel.provideMicSequenceCurrentFirst();
        deputyUser = curr == null ? null : curr.getCurrentDuetDeputyUser();
        return deputyUser != null && BaseUserConfig.ins().isLogin(deputyUser.getUserId());
    }

    private boolean isOtherSinging() {
        MicQueueUserEntity curr = mModel.provideMicSequenceCurrentFirst();
        return curr != null && !BaseUserConfig.ins().isLogin(curr.getUserId());
    }

    /**
     * Detaching the subscriber first keeps later model callbacks from reaching this presenter
     * while the streams are torn down. The dialog cannot be cancelled, so the only way out is to
     * exit the room.
     */
    private void notifyConnectionIntercept() {
        mModel.setSubscriber(null);
        mModel.clearSavedAudioTaskId();
        mModel.requestStopPullStream(null);
        mModel.requestStopPushStream(null);
        mModel.requestStopPullInteractStream();
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 400, R.string.room_connection_error_content, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                exitRoom(true);
            }
        });
    }

    private void processIMGroupConnectedMessages(final String blackList) {
        // Runs on a background task. It returns early if FLAG_IS_RELEASED is set when the task runs.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int flag, Object[] params) {
                String notice;
                int probability;
                int ct;
                final FragmentActivity activity = mView.onProvideViewInstance();

                if (hasFlag(FLAG_IS_RELEASED)) return;
                if (!mModel.provideNoticeIsForbidden()) {
                    notice = mModel.provideRoomCurrentNotice();
                    mView.onReceivedRoomNoticeChanged(notice);
                    if (notice != null && notice.length() > 0) {
                        BaseUserEntity sender = mUtils.buildRoomNoticeSender(activity, mModel.provideCurrentRoomType());

                        mModel.requestBuildLocalChatPageSystemChatMessage(
                                notice,
                                TimeFormat.getServerTimeMillisByLocal(),
                                sender);

                        //barrage notice
                        notice = CharactersFilter.replaceLinefeed(notice, " ").trim();
                        if (notice.length() > 0) {
                            // Barrage text is capped at 50 characters plus "..."; a 60-character
                            // notice becomes its first 50 characters followed by "...". The chat
                            // copy sent above keeps the full notice.
                            if (notice.length() > 50) {
                                notice = notice.subSequence(0, 50) + "...";
                            }

                            mModel.requestBuildLocalBarragePageSystemChatMessage(
                                    notice,
                                    TimeFormat.getServerTimeMillisByLocal(),
                                    sender);
                        }
                    }
                } else {
                    mView.onReceivedRoomNoticeReaded();
                }

                probability = HelperUtils.getHelperAppInstance().getRecommendMicQueueProbability();
                ct = HelperUtils.getHelperAppInstance().getRecommendMicQueueCdTime();
                // Nothing is scheduled in Duet play mode, when the probability is 0 or less, or
                // when the cooldown is negative. A cooldown of 0 runs the check immediately
                // instead of posting it with no delay.
                if (mModel.provideRoomCurrentPlayMode() != RoomConfig.RoomPlayMode.Duet && probability > 0 && ct >= 0) {
                    Runnable recommendMicQueueRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // These conditions are read again when the delayed task runs, because
                            // the ban, the queue position and the restrict mode may have changed
                            // during the cooldown.
                            if (mModel.provideRoomCurrentBanMicMode() == RoomConfig.BanMicModeEnum.NONE &&
                                    !mModel.provideIsUserInTopThreeMicQueue(BaseUserConfig.ins().getUserIdInt()) &&
                                    mModel.provideRoomCurrentRestrictMode() == RoomConfig.RoomRestrictMode.None) {
                                AccompanyInfo accompany;
                                int sub;
                                String str;
                                Resources resources = activity.getResources();
                                Random random = new Random();
                                // nextInt(100) returns 0 to 99, so the probability works as a
                                // percentage. At 30 the hint shows on about 30 out of 100 runs,
                                // and at 100 or above it always shows.
                                if (random.nextInt(100) < probability) {
                                    SpannableStringBuilder builder = new SpannableStringBuilder();
                                    builder.append(resources.getString(R.string.at_prefix, BaseUserConfig.ins().newUserEntity().getNickname()));
                                    ArrayList<AccompanyInfo> list = RecordController.getInstance().getDownloadedAccompanyData();
                                    if (list == null || list.size() == 0) {
                                        accompany = null;
                                        sub = random.nextInt(6);
                                        builder.append(resources.getString(new int[]{
                                                R.string.room_recommend_mic_queue_none_accompany_0,
                                                R.string.room_recommend_mic_queue_none_accompany_1,
                                                R.string.room_recommend_mic_queue_none_accompany_2,
                                                R.string.room_recommend_mic_queue_none_accompany_3,
                                                R.string.room_recommend_mic_queue_none_accompany_4,
                                                R.string.room_recommend_mic_queue_none_accompany_5
                                        }[sub]));
                                    } else {
                                        if (list.size() == 1) {
                                            accompany = list.get(0);
                                        } else {
                                            Collections.sort(list, new Comparator<AccompanyInfo>() {
                                                @Override
                                                public int compare(AccompanyInfo o1, AccompanyInfo o2) {
                                                    if (o1 == null || o2 == null) return 0;
                                                    // Sorts by singing count in descending order. A null
                                                    // entry compares as equal to everything, so its
                                                    // position relative to the others is not defined.
                                                    return o2.getSingingTimes() - o1.getSingingTimes();
                                                }
                                            });
                                            // Only the ten most-sung accompaniments, after the
                                            // descending sort, can be picked. With 25 downloaded
                                            // items the index is drawn from 0 to 9, and with 4
                                            // items from 0 to 3.
                                            int index = random.nextInt(Math.min(list.size(), 10));
                                            accompany = list.get(index);
                                        }
                                        sub = random.nextInt(6);
                                        str = accompany.convertAccompanyName();
                                        builder.append(resources.getString(new int[]{
                                                R.string.room_recommend_mic_queue_has_accompany_0,
                                                R.string.room_recommend_mic_queue_has_accompany_1,
                                                R.string.room_recommend_mic_queue_has_accompany_2,
                                                R.string.room_recommend_mic_queue_has_accompany_3,
                                                R.string.room_recommend_mic_queue_has_accompany_4,
                                                R.string.room_recommend_mic_queue_has_accompany_5
                                        }[sub], str));

                                    }

                                    // A final copy is needed so the anonymous click span can
                                    // capture the chosen accompaniment.
                                    final AccompanyInfo copyAccompany = accompany;
                                    sub = builder.length();
                                    builder.append(resources.getString(R.string.room_recommend_mic_queue_order_hint));
                                    builder.setSpan(new CustomStyleClickableSpan(ContextCompat.getColor(activity, R.color.yc_main), true) {
                                        @Override
                                        public void onClick(View widget) {
                                            // Play mode is checked again on click, because the
                                            // room may have switched to Duet after the message was
                                            // posted.
                                            if (mModel.provideRoomCurrentPlayMode() != RoomConfig.RoomPlayMode.Duet) {
                                                // With no downloaded accompaniment, clicking opens
                                                // song selection instead of ordering a specific
                                                // beat.
                                                if (copyAccompany == null) {
                                                    selectSongs(true);
                                                } else {
                                                    orderMicQueue(copyAccompany.getBeatId(), copyAccompany, null, false);
                                                }
                                            } else {
                                                mView.onReceivedToastNotify(R.string.room_duet_mode_not_support_quick_order);
                                            }
                                        }
                                    }, sub, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    BaseUserEntity sender = mUtils.buildRoomSystemSender(activity, mModel.provideCurrentRoomType());
                                    mModel.requestBuildLocalChatPageSystemChatMessage(builder, TimeFormat.getServerTimeMillisByLocal(), sender);
                                    // The barrage gets plain text only, so the clickable span
                                    // stays in the chat page.
                                    mModel.requestBuildLocalBarragePageSystemChatMessage(builder.toString(), TimeFormat.getServerTimeMillisByLocal(), sender);
                                }
                            }
                        }
                    };

                    if (ct == 0) {
                        recommendMicQueueRunnable.run();
                    } else {
                        // The cooldown is in seconds. Multiplying by 1000L keeps the product in
                        // long arithmetic, so 90 becomes 90000 ms.
                        mModel.requestRunDelayedTask(recommendMicQueueRunnable, ct * 1000L);
                    }
                }
            }
        }).postToBackground();
    }

    private void processAfterRemoveCurrMicSequence(MicQueueUserEntity target, MicSequenceData.MoveReasonEnum move) {
        String taskId;
        if (target != null && BaseUserConfig.ins().isLogin(target.getUserId())) {
            // Only the listed move reasons show a dialog. Other reasons, such as a normal
            // completion, fall through silently.
            switch (move) {
                case APP_PREPARE_TIMEOUT:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_does_not_prepare, R.string.confirm, null);
                    break;
                case APP_TAKE_OFF_HEADSET:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_take_off_headset, R.string.confirm, null);
                    break;
                case APP_PHONE_CALLING:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_phone_offhook, R.string.confirm, null);
                    break;
                case APP_ACCOMPANY_DECODE_FAIL:
                case APP_ACCOMPANY_NOT_EXIST:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_accompany_file_error, R.string.confirm, null);
                    break;
                case APP_REENTER_ROOM:
                case SER_CHANGE_CHANNEL:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_unknown_error, R.string.confirm, null);
                    break;
            }

            taskId = target.getTaskId();
            // Stream teardown happens only once per task id. The task id is recorded right away,
            // so repeated removal events for the same task do not stop the streams again.
            if (!mModel.provideAnchorStreamModeChangedBySelfRequest(taskId)) {
                mModel.clearSavedAudioTaskId();
                mModel.saveAnchorStreamModeChangedBySelfRequest(taskId);
                // This check always passes, because the enclosing condition already requires that
                // the target is the logged-in user. The else branch is never reached.
                if (BaseUserConfig.ins().isLogin(target.getUserId())) {
                    // With FLAG_VOICE_SEATS_HAS_USER set, the stream switches to interactive pull instead of
                    // stopping. The code passed is 5 when the removed singer is the local user and
                    // 18 otherwise.
                    if (hasFlag(FLAG_VOICE_SEATS_HAS_USER)) {
                        mModel.requestChangeStreamMode2PullInteract(5, null);
                    } else {
                        mModel.requestStopPushStream(null);
                        // After the local user stops pushing, network-delay monitoring is started
                        // with the room's ping configuration.
                        PingConfigEntity pingConfig = mModel.provideRoomPingConfig();
                        mModel.subscribeNetworkDelay(mView.onProvideViewInstance(),
                                pingConfig.getInterval(), pingConfig.getPing(), pingConfig.getClosePing(), pingConfig.getMaxStable(), pingConfig.getVerifyUrl());
                    }
                } else {
                    if (hasFlag(FLAG_VOICE_SEATS_HAS_USER)) {
                        mModel.requestChangeStreamMode2PullInteract(18, null);
                    } else {
                        mModel.requestStopPullStream(null);
                    }
                }
            }

            // The beat-like prompt appears only when the song ended normally or the user left on
            // their own. Timeouts and errors skip it.
            if (move == MicSequenceData.MoveReasonEnum.APP_USER_SELF ||
                    move == MicSequenceData.MoveReasonEnum.APP_SING_COMPLETED ||
                    move == MicSequenceData.MoveReasonEnum.APP_DUET_HALF_MODE_COMPLETED) {
                // Accompany ids of 0 or below are treated as absent.
                MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
                if (mic != null && mic.getAccompany() != null && mic.getAccompany().getAccompanyId() > 0) {
                    int accompanyId = mic.getAccompany().getAccompanyId();
                    final AccompanyInfo accompany = RecordController.getInstance().getBeatInfo(accompanyId, true);/* Get beat info */

                    //Beat like
                    if (accompany != null && accompany.isShowToast()) {
                        // remove() both reads and clears the entry for this task, so the prompt
                        // can show at most once per task. A missing entry or a false entry shows
                        // nothing.
                        if (Boolean.TRUE.equals(exceed30PercentTasks.remove(target.getTaskId()))) {
                            RecordFeedbackManager.INSTANCE.requestBeatLikeToast(mView.onProvideViewInstance(), String.valueOf(accompanyId));
                            mView.onReceivedFeedbackHint(new OnBaseClickListener() {
                                @Override
                                public void onBaseClick(View view) {
                                    // The like or dislike choice arrives as a Boolean stored in
                                    // the view's tag_0. Any other tag value is ignored.
                                    Object tag = view.getTag(R.id.tag_0);
                                    if (tag instanceof Boolean) {
                                        boolean like = (Boolean) tag;
                                        beatLike(accompany, like);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a duet deputy leaving the current mic sequence. It does nothing unless the leaving
     * user is the logged-in user, and nothing when willExitUser is null. It then shows a reason
     * dialog, may switch back to pulling the stream, and may offer like feedback.
     */
    private void processAfterRemoveCurrDuetDeputy(MicQueueUserEntity currMicSequenceFirst, CurrentDuetDeputyUserEntity willExitUser, MicSequenceData.MoveReasonEnum moveReason) {
        if (willExitUser != null && BaseUserConfig.ins().isLogin(willExitUser.getUserId())) {
            //房间消息提示判断
            switch (moveReason) {
                case APP_PREPARE_TIMEOUT:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200
                            , R.string.room_does_not_prepare, R.string.confirm, null);
                    break;
                case APP_TAKE_OFF_HEADSET:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200
                            , R.string.room_take_off_headset, R.string.confirm, null);
                    break;
                case APP_PHONE_CALLING:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200
                            , R.string.room_phone_offhook, R.string.confirm, null);
                    break;
                case APP_REENTER_ROOM:
                case SER_CHANGE_CHANNEL:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_unknown_error, R.string.confirm, null);
                    break;
                case APP_ACCOMPANY_DECODE_FAIL:
                case APP_ACCOMPANY_NOT_EXIST:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_accompany_file_error, R.string.confirm, null);
                    break;
                case APP_DEPUTY_RTC_START_FAILED:
                case APP_DEPUTY_RTC_STREAM_INTERCEPTED:
                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_duet_rtc_failed, R.string.confirm, null);
                    break;
                default:
                    break;
            }

            //被移除时的任务仍是当前队首任务时，切回拉流
            MicQueueUserEntity latestMicSequenceFirst = mModel.provideMicSequenceCurrentFirst();
            // The stream is switched back only if the removed user's task is still first in the
            // queue. If either entity is null or the queue has moved on, nothing is switched.
            if (currMicSequenceFirst != null && latestMicSequenceFirst != null
                    && TextUtils.equals(currMicSequenceFirst.getTaskId(), latestMicSequenceFirst.getTaskId())) {
                //未由自己请求切换过该唱段的流模式时，改为拉流
                String duetId = willExitUser.getDuetId();
                // The flag is saved before the stream is switched, so a later call for the same
                // duet id skips this block. Each segment switches back to pulling at most once.
                if (!mModel.provideDuetDeputyStreamModeChangedBySelfRequest(duetId)) {
                    mModel.saveDuetDeputyStreamModeChangedBySelfRequest(duetId);
                    mView.onReceivedPushDuetDeputyStreamReconnected();
                    mModel.setNotifyPullStreamStarted(true);
                    // The pull uses the audio task id saved in the model, not the id of
                    // latestMicSequenceFirst.
                    mModel.requestPullStream(false, mModel.provideSavedAudioTaskId(), null);

                    // The view is told about the deputy change only after the pull request has
                    // been sent.
                    mView.onReceivedDuetDeputyChanged(false, false, mModel.provideSelfIsAppliedDuetDeputy()
                            , latestMicSequenceFirst, null
                            , !hasFlag2(FLAG2_HAS_NONE_SECTION_FOR_DEPUTY));
                }
            }

            //请求点赞反馈
            if (moveReason == MicSequenceData.MoveReasonEnum.APP_USER_SELF || moveReason == MicSequenceData.MoveReasonEnum.APP_SING_COMPLETED || moveReason == MicSequenceData.MoveReasonEnum.APP_DUET_HALF_MODE_COMPLETED) {
                // Feedback is offered only when the user left on their own, finished singing, or
                // finished the half-mode part. Other removal reasons never prompt.
                DuetAccompanyEntity accompany = willExitUser.getAccompany();
                // The prompt is limited to accompaniments from the online library. Without an
                // accompany entity there is no prompt.
                if (accompany != null && AccompanyConfig.isOnlineResourcesAccompany(accompany.getAccompanyId())) {//是歌库歌曲
                    int accompanyId = accompany.getAccompanyId();
                    final AccompanyInfo accompanyInfo = RecordController.getInstance().getBeatInfo(accompanyId, true);
                    //延续30%任务是否存在
                    if (accompanyInfo != null && accompanyInfo.isShowToast() && Boolean.TRUE.equals(exceed30PercentTasks.remove(willExitUser.getDuetId()))) {
                        RecordFeedbackManager.INSTANCE.requestBeatLikeToast(mView.onProvideViewInstance(), String.valueOf(accompanyId));
                        mView.onReceivedFeedbackHint(new OnBaseClickListener() {
                            @Override
                            public void onBaseClick(View view) {
                                // The view carries the like choice as a Boolean tag under tag_0. A
                                // missing tag or one of another type is ignored.
                                Object tag = view.getTag(R.id.tag_0);
                                if (tag instanceof Boolean) {
                                    beatLike(accompanyInfo, (boolean) tag);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Shows the failure dialog for the user's own removal as anchor. The model call decides
     * whether this task was already handled; a dialog appears only when it returns false and the
     * reason is non-null.
     */
    private void processSelfAnchorRemovedAfterServerNotify(String taskId, MicSequenceData.MoveReasonEnum moveReason) {
        //是否已处理过该唱段
        if (!mModel.clearHasNotifiedAnchorRemovedTaskId(taskId) && moveReason != null) {
            // Only stream failures produce a dialog here. Every other reason is silent.
            switch (moveReason) {
                case APP_PUSH_STREAM_EXCEPTION:
                case SER_TRTC_STREAM_ERROR:
                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_singing_intercepted_by_push_failed, R.string.confirm, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This is the deputy counterpart of the anchor case, with the same rule: nothing is shown when
     * the model call returns true or the reason is null.
     */
    private void processSelfDeputyRemovedAfterServerNotify(String duetId, MicSequenceData.MoveReasonEnum moveReason, MicQueueUserEntity currMicSequenceFirst) {
        //是否已处理过该唱段
        if (!mModel.clearHasNotifiedDeputyRemovedDuetId(duetId) && moveReason != null) {
            switch (moveReason) {
                case APP_PUSH_STREAM_EXCEPTION:
                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_singing_intercepted_by_push_failed, R.string.confirm, null);
                    break;
                case SER_TRTC_STREAM_ERROR:
                case SER_TRTC_DEPUTY_EXIT_ROOM:
                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_duet_rtc_failed, R.string.confirm, null);
                    break;
                case APP_ANCHOR_RTC_START_FAILED:
                case APP_ANCHOR_RTC_STREAM_INTERCEPTED:
                case SER_TRTC_ANCHOR_EXIT_ROOM:
                    mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, R.string.room_anchor_rtc_failed, R.string.confirm, null);
                    break;
                case APP_REMOVE:
                    // Nothing is shown when there is no current queue head. A missing
                    // accompaniment leaves the song name as an empty string.
                    if (currMicSequenceFirst != null) {
                        AccompanyEntity accompanyEntity = currMicSequenceFirst.getAccompany();
                        mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200
                                , mView.onProvideViewInstance().getResources().getString(R.string.room_duet_deputy_removed_by_anchor_operate_deputy_hint
                                        , currMicSequenceFirst.getNickname(), accompanyEntity == null ? "" : accompanyEntity.convertAccompanyName())
                                , R.string.confirm, null);
                    }
                    break;
                // Running out of sections shows a toast rather than a dialog.
                case APP_NO_SECTION:
                    mView.onReceivedToastNotify(R.string.room_duet_agree_invite_failed_no_more_sections);
                    break;
                case SER_ANCHOR_REMOVED:
                    // This hint also needs the queue head, because the anchor's nickname is shown
                    // in it.
                    if (currMicSequenceFirst != null) {
                        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, currMicSequenceFirst.getNickname()
                                , mView.onProvideViewInstance().getResources().getString(R.string.room_duet_deputy_removed_by_anchor_removed));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //演唱模式操作项
    private OperatorConfig.ThreeItem<RoomConfig.SingModeEnum>[] buildSingModeOperateItems(RoomConfig.SingModeEnum selected) {
        // One action is shared by all three items. The setting is changed only when the chosen
        // mode differs from the room's current mode, so picking the selected item sends no
        // request.
        HintAction2<RoomConfig.SingModeEnum> modeAction = new HintAction2<RoomConfig.SingModeEnum>() {
            @Override
            public void onAction(RoomConfig.SingModeEnum param) {
                if (mModel.provideRoomCurrentSingMode() != param)
                    mModel.reviseSingMode(mView.onProvideViewInstance(), param);
            }
        };
        Resources resources = mView.onProvideViewInstance().getResources();
        // The selected flag is compared by identity with each enum constant, so a null selection
        // leaves no item selected.
        return new OperatorConfig.ThreeItem[]{
                new OperatorConfig.ThreeItem<RoomConfig.SingModeEnum>(resources.getString(RoomConfig.SingModeEnum.NORMAL.contentResId), resources.getString(RoomConfig.SingModeEnum.NORMAL.descResId), RoomConfig.SingModeEnum.NORMAL.iconResId)
                        .setData(RoomConfig.SingModeEnum.NORMAL)
                        .setSelected(selected == RoomConfig.SingModeEnum.NORMAL)
                        .setAction(modeAction),
                new OperatorConfig.ThreeItem<RoomConfig.SingModeEnum>(resources.getString(RoomConfig.SingModeEnum.HALF.contentResId), resources.getString(RoomConfig.SingModeEnum.HALF.descResId), RoomConfig.SingModeEnum.HALF.iconResId)
                        .setData(RoomConfig.SingModeEnum.HALF)
                        .setSelected(selected == RoomConfig.SingModeEnum.HALF)
                        .setAction(modeAction),
                new OperatorConfig.ThreeItem<RoomConfig.SingModeEnum>(resources.getString(RoomConfig.SingModeEnum.REFRAIN.contentResId), resources.getString(RoomConfig.SingModeEnum.REFRAIN.descResId), RoomConfig.SingModeEnum.REFRAIN.iconResId)
                        .setData(RoomConfig.SingModeEnum.REFRAIN)
                        .setSelected(selected == RoomConfig.SingModeEnum.REFRAIN)
                        .setAction(modeAction)
        };
    }

    //禁麦模式操作项
    private OperatorConfig.OneItem<RoomConfig.BanMicModeEnum>[] buildBanMicModeOperateItems(RoomConfig.BanMicModeEnum selected) {
        // Like the sing-mode action, this skips the request when the ban-mic mode is unchanged.
        HintAction2<RoomConfig.BanMicModeEnum> banMicModeAction = new HintAction2<RoomConfig.BanMicModeEnum>() {
            @Override
            public void onAction(RoomConfig.BanMicModeEnum param) {
                if (mModel.provideRoomCurrentBanMicMode() != param) {
                    mModel.reviseRoomBanMicQueue(mView.onProvideViewInstance(), param);
                }
            }
        };
        Resources resources = mView.onProvideViewInstance().getResources();
        return new OperatorConfig.OneItem[]{
                new OperatorConfig.OneItem<RoomConfig.BanMicModeEnum>(resources.getString(RoomConfig.BanMicModeEnum.NONE.contentResId))
                        .setData(RoomConfig.BanMicModeEnum.NONE)
                        .setSelected(selected == RoomConfig.BanMicModeEnum.NONE)
                        .setAction(banMicModeAction),
                new OperatorConfig.OneItem<RoomConfig.BanMicModeEnum>(resources.getString(RoomConfig.BanMicModeEnum.MEMBER.contentResId))
                        .setData(RoomConfig.BanMicModeEnum.MEMBER)
                        .setSelected(selected == RoomConfig.BanMicModeEnum.MEMBER)
                        .setAction(banMicModeAction)
        };
    }

    //房间权限操作项
    private OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode>[] buildRestrictModeOperateItems(RoomConfig.RoomRestrictMode selected) {
        //无限制
        final Resources resources = mView.onProvideViewInstance().getResources();
        OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode> noneInfo = new OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode>(resources.getString(RoomConfig.RoomRestrictMode.None.nameResId), resources.getString(RoomConfig.RoomRestrictMode.None.descResId), RoomConfig.RoomRestrictMode.None.hasSubpage, true)
                .setData(RoomConfig.RoomRestrictMode.None)
                .setSelected(selected == RoomConfig.RoomRestrictMode.None)
                .setAction(new HintAction2<RoomConfig.RoomRestrictMode>() {
                    @Override
                    public void onAction(RoomConfig.RoomRestrictMode param) {
                        // Only the unrestricted item changes the mode directly, and only when it
                        // differs from the current mode.
                        if (mModel.provideRoomCurrentRestrictMode() != param) {
                            mModel.reviseRoomRestrictMode(mView.onProvideViewInstance(), param);
                        }
                    }
                })
                .setSelectAction(new HintAction2<RoomConfig.RoomRestrictMode>() {//点击暂时没有效果
                    @Override
                    public void onAction(RoomConfig.RoomRestrictMode param) {

                    }
                });
        //公共行为
        HintAction2<RoomConfig.RoomRestrictMode> subpage = new HintAction2<RoomConfig.RoomRestrictMode>() {
            // The singers and songs items share this action. Both tapping the item and selecting
            // it open the limit-setting page instead of changing the mode here.
            @Override
            public void onAction(RoomConfig.RoomRestrictMode param) {
                Bundle bundle = new Bundle();
                bundle.putString("roomId", mModel.provideRoomCurrentId());
                // The page receives the mode's server type value together with the room id.
                bundle.putInt("type", param.serverTypeValue);
                mView.onReceivedOpenActivityInstructions(LimitSettingActivity.class, bundle, false);
            }
        };
        //仅主播可用
        OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode> singerInfo = new OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode>(resources.getString(RoomConfig.RoomRestrictMode.Singers.nameResId), resources.getString(RoomConfig.RoomRestrictMode.Singers.descResId), RoomConfig.RoomRestrictMode.Singers.hasSubpage)
                .setData(RoomConfig.RoomRestrictMode.Singers)
                .setSelected(selected == RoomConfig.RoomRestrictMode.Singers)
                .setAction(subpage)
                .setSelectAction(subpage);
        //仅指定歌曲可用
        OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode> songInfo = new OperatorConfig.FiveItem<RoomConfig.RoomRestrictMode>(resources.getString(RoomConfig.RoomRestrictMode.Songs.nameResId), resources.getString(RoomConfig.RoomRestrictMode.Songs.descResId), RoomConfig.RoomRestrictMode.Songs.hasSubpage)
                .setData(RoomConfig.RoomRestrictMode.Songs)
                .setSelected(selected == RoomConfig.RoomRestrictMode.Songs)
                .setAction(subpage)
                .setSelectAction(subpage);
        return new OperatorConfig.FiveItem[]{noneInfo, singerInfo, songInfo};
    }

    //房间宝箱可领取模式
    private OperatorConfig.TwoItem<RoomConfig.RoomTreasureBoxReceiveMode>[] buildTreasureBoxReceiveModeOperateItems(RoomConfig.RoomTreasureBoxReceiveMode selectedMode) {
        //公共行为
        HintAction2<RoomConfig.RoomTreasureBoxReceiveMode> modeAction = new HintAction2<RoomConfig.RoomTreasureBoxReceiveMode>() {
            @Override
            public void onAction(RoomConfig.RoomTreasureBoxReceiveMode roomTreasureBoxReceiveMode) {
                // A request is sent only when the chosen treasure box mode differs from the
                // current one.
                if (mModel.provideRoomTreasureBoxReceiveMode() != roomTreasureBoxReceiveMode)
                    mModel.reviseTreasureBoxReceiveMode(mView.onProvideViewInstance(), roomTreasureBoxReceiveMode);
            }
        };
        Resources resources = mView.onProvideViewInstance().getResources();
        //无限制
        OperatorConfig.TwoItem<RoomConfig.RoomTreasureBoxReceiveMode> noLimit = new OperatorConfig.TwoItem<RoomConfig.RoomTreasureBoxReceiveMode>(resources.getString(RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT.nameResId), resources.getString(RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT.descResId))
                .setData(RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT)
                .setSelected(selectedMode == RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT)
                .setAction(modeAction);
        //安全验证
        OperatorConfig.TwoItem<RoomConfig.RoomTreasureBoxReceiveMode> safetyVerify = new OperatorConfig.TwoItem<RoomConfig.RoomTreasureBoxReceiveMode>(resources.getString(RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY.nameResId), resources.getString(RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY.descResId))
                .setData(RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY)
                .setSelected(selectedMode == RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY)
                .setAction(modeAction);
        return new OperatorConfig.TwoItem[]{noLimit, safetyVerify};
    }

    //房间切歌模式
    private OperatorConfig.TwoItem<RoomConfig.RoomCutSongMode>[] buildRoomCutSongModeOperateItems(RoomConfig.RoomCutSongMode selected) {
        //公共行为
        Resources resources = mView.onProvideViewInstance().getResources();
        // Unlike the other mode menus, this action does not compare with the current mode, so
        // choosing the already selected cut-song mode still sends a request.
        HintAction2<RoomConfig.RoomCutSongMode> modeAction = new HintAction2<RoomConfig.RoomCutSongMode>() {
            @Override
            public void onAction(RoomConfig.RoomCutSongMode param) {
                // The server type value is sent, not the enum constant.
                mModel.reviseRoomCutSingMode(mView.onProvideViewInstance(), param.serverTypeValue);
            }
        };
        OperatorConfig.TwoItem<RoomConfig.RoomCutSongMode> ordinary = new OperatorConfig.TwoItem<RoomConfig.RoomCutSongMode>(resources.getString(RoomConfig.RoomCutSongMode.ORDINARY.nameResId), resources.getString(RoomConfig.RoomCutSongMode.ORDINARY.descResId))
                .setData(RoomConfig.RoomCutSongMode.ORDINARY)
                .setSelected(selected == RoomConfig.RoomCutSongMode.ORDINARY)
                .setAction(modeAction);
        OperatorConfig.TwoItem<RoomConfig.RoomCutSongMode> admin = new OperatorConfig.TwoItem<RoomConfig.RoomCutSongMode>(resources.getString(RoomConfig.RoomCutSongMode.ADMIN.nameResId), resources.getString(RoomConfig.RoomCutSongMode.ADMIN.descResId))
                .setData(RoomConfig.RoomCutSongMode.ADMIN)
                .setSelected(selected == RoomConfig.RoomCutSongMode.ADMIN)
                .setAction(modeAction);
        return new OperatorConfig.TwoItem[]{ordinary, admin};
    }

    /**
     * Builds the three sing-count choices in the fixed order None, TEN, ONE. The entry equal to
     * the given mode is marked selected. All three share one action, which sends the chosen mode's
     * server value to the model.
     */
    private OperatorConfig.OneItem<RoomConfig.RoomSingCountMode>[] buildRoomSingCountModeOperateItems(RoomConfig.RoomSingCountMode mode) {
        Resources resources = mView.onProvideViewInstance().getResources();
        HintAction2 action = new HintAction2<RoomConfig.RoomSingCountMode>() {
            @Override
            public void onAction(RoomConfig.RoomSingCountMode mode) {
                ((RoomContract.IModel) RoomPresenter.this.mModel)
                        .reviseRoomSongCountMode(((RoomContract.IView) RoomPresenter.this.mView).onProvideViewInstance(),
                        mode.serverTypeValue);
            }
        };
        return new OperatorConfig.OneItem[]{(OperatorConfig.OneItem) ((OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<>(resources.getString(RoomConfig.RoomSingCountMode.None.nameResId))
                .setData(RoomConfig.RoomSingCountMode.None)).setSelected(mode == RoomConfig.RoomSingCountMode.None))
                .setAction(action),
                (OperatorConfig.OneItem) ((OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<>(resources.getString(RoomConfig.RoomSingCountMode.TEN.nameResId))
                .setData(RoomConfig.RoomSingCountMode.TEN)).setSelected(mode == RoomConfig.RoomSingCountMode.TEN))
                .setAction(action),
                (OperatorConfig.OneItem) ((OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<>(resources.getString(RoomConfig.RoomSingCountMode.ONE.nameResId))
                .setData(RoomConfig.RoomSingCountMode.ONE)).setSelected(mode == RoomConfig.RoomSingCountMode.ONE))
                .setAction(action)};
    }

    /**
     * Returns null when no barrage controller has been attached yet, so callers must handle null.
     */
    private BaseDanmaku buildBaseDanmu() {
        IBarrageControl mBarrageController = this.mBarrageController;
        return mBarrageController != null ? mBarrageController.provideBaseDanmaku() : null;
    }

    /**
     * Each auto-open parameter maps to one flag bit. Unknown values, null and an empty string
     * change nothing.
     */
    private void checkAutoOpenParam(String param) {
        if (TextUtils.equals(param, "autoLibrary")) {
            addFlag(FLAG_AUTO_OPEN_LIBRARY);
        } else if (TextUtils.equals(param, "autoShare")) {
            addFlag(FLAG_AUTO_OPEN_SHARE);
        } else if (TextUtils.equals(param, "autoRoomCollect")) {
            addFlag2(FLAG2_AUTO_OPEN_ROOM_COLLECT);
        }
    }

    private void handleSingPrepare(final MicQueueUserEntity current,
            final StreamConfigEntity streamConfig, final AnchorOrDuetDeputyDressInfo dressInfo,
            final boolean showDressInfo) {
        // FLAG_SELF_ON_VOICE_SEAT is cleared before any early return below, so it never
        // survives into a new prepare round.
        removeFlag(FLAG_SELF_ON_VOICE_SEAT);
        // While FLAG_PHONE_USING is set, the user is taken off the mic with the phone-call reason and no
        // prepare UI is shown.
        if (hasFlag(FLAG_PHONE_USING)) {
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_PHONE_CALLING);
            return;
        }
        final boolean isCompere = current.isCompere();
        AccompanyEntity accompany = current.getAccompany();
        final AccompanyInfo accompanyInfo = accompany != null ? RecordController.getInstance()
                .getBeatInfo(accompany.getAccompanyId(), true) : null;
        // A compere may prepare with no resolved accompaniment. Anyone else needs a local beat, or
        // the toast at the end of this method is shown.
        if (isCompere || accompanyInfo != null) {
            // FLAG_HAS_RECORD_PERMISSION is added only when an audio permission check succeeds and removed when one
            // fails. When it is already set, the permission dialog is skipped and the countdown
            // opens at once.
            if (hasFlag(FLAG_HAS_RECORD_PERMISSION)) {
                showPrepareCountDownDialog(current, accompanyInfo, streamConfig, dressInfo, showDressInfo);
                return;
            } else {
                RoomManager.instance().getAudioPermissionManager().check(mView.onProvideViewInstance(),
                        new AudioPermissionManager.AsyncResultListener() {
                    @Override
                    public void onSuccess() {
                        RoomPresenter.this.addFlag(FLAG_HAS_RECORD_PERMISSION);
                        RoomPresenter.this.showPrepareCountDownDialog(current, accompanyInfo, streamConfig, dressInfo, showDressInfo);
                    }

                    @Override
                    public void onFail() {
                        RoomPresenter.this.removeFlag(FLAG_HAS_RECORD_PERMISSION);
                        ((RoomContract.IView) RoomPresenter.this.mView)
                                .onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_check_record_permission_anchor,
                                R.string.go_setting, R.string.cancel, new HintAction() {
                            @Override
                            public void onAction() {
                                CommonUtils.jumpAppDetailSettingIntent(ActivityStack.getTop());
                            }
                        }, null);
                        RoomPresenter.this.removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_NO_RECORD_PERMISSION);
                    }
                });
                return;
            }
        }
        // This is reached only when the user is not a compere and no beat info was found. The user
        // stays in the mic queue here; this path shows the toast and nothing else.
        this.mView.onReceivedToastNotify(R.string.room_accompany_file_error);
    }

    /**
     * Prepares the current user as the duet deputy. A missing accompaniment removes them with the
     * not-exist reason, after a toast.
     */
    private void handleDuetDeputyPrepare(final MicQueueUserEntity anchor, final CurrentDuetDeputyUserEntity duetDeputyUser, final int audioTaskId) {
        if (hasFlag(FLAG_PHONE_USING)) {
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_PHONE_CALLING);
            return;
        }
        AccompanyEntity accompany = anchor.getAccompany();
        final AccompanyInfo accompanyInfo = accompany != null ? RecordController.getInstance()
                .getBeatInfo(accompany.getAccompanyId(), true) : null;
        if (accompanyInfo != null) {
            // FLAG_CURRENT_SONG_HAS_ORIGINAL is only ever added here, never cleared. It follows the original song's
            // presence only when the song exists.
            if (RecordController.getInstance().isOriginalSongExist(accompanyInfo)) {
                addFlag(FLAG_CURRENT_SONG_HAS_ORIGINAL);
            }
            if (hasFlag(FLAG_HAS_RECORD_PERMISSION)) {
                this.mModel.requestPushDuetDeputyStream(audioTaskId, anchor, duetDeputyUser, accompanyInfo);
                processDuetDeputyAnim(anchor, duetDeputyUser, duetDeputyUser.getDressInfo(),
                        mModel.provideShowDuetOnMicQueue() && duetDeputyUser.getShowDressInfo());
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.room_duet_has_joined);
            } else {
                // This uses the nullable instance, unlike handleSingPrepare. When no room manager
                // exists, the deputy is removed with the no-permission reason and no check is
                // made.
                RoomManager manager = RoomManager.currentNullableInstance();
                if (manager != null) {
                    manager.getAudioPermissionManager().check(mView.onProvideViewInstance(),
                            new AudioPermissionManager.AsyncResultListener() {
                        @Override
                        public void onSuccess() {
                            RoomPresenter.this.addFlag(FLAG_HAS_RECORD_PERMISSION);
                            // The half-song end time is saved only on this first-grant path. The
                            // path above, where permission was already granted, does not touch it.
                            if (anchor.isDuetHalfSongMode()) {
                                ((RoomContract.IModel) RoomPresenter.this.mModel).saveDuetHalfSongModeEndTimeMillis(anchor.getDuetHalfDuration(), true);
                            } else {
                                ((RoomContract.IModel) RoomPresenter.this.mModel).saveDuetHalfSongModeEndTimeMillis(-1, false);
                            }
                            ((RoomContract.IModel) RoomPresenter.this.mModel)
                                    .requestPushDuetDeputyStream(audioTaskId, anchor, duetDeputyUser, accompanyInfo);
                            RoomPresenter.this.processDuetDeputyAnim(anchor, duetDeputyUser,
                                    duetDeputyUser.getDressInfo(),
                                    ((RoomContract.IModel) RoomPresenter.this.mModel).provideShowDuetOnMicQueue()
                                    && duetDeputyUser.getShowDressInfo());
                            ((RoomContract.IView) RoomPresenter.this.mView)
                                    .onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.room_duet_has_joined);
                        }

                        @Override
                        public void onFail() {
                            RoomPresenter.this.removeFlag(FLAG_HAS_RECORD_PERMISSION);
                            ((RoomContract.IView) RoomPresenter.this.mView)
                                    .onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint,
                                    R.string.room_duet_join_failed_by_microphone_permission);
                            RoomPresenter.this.removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_NO_RECORD_PERMISSION);
                        }
                    });
                } else {
                    removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_NO_RECORD_PERMISSION);
                }
            }
        } else {
            mView.onReceivedToastNotify(R.string.room_accompany_file_error);
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_NOT_EXIST);
        }
    }

    private void showPrepareCountDownDialog(final MicQueueUserEntity singer,
            final AccompanyInfo accompany, StreamConfigEntity streamConfig, AnchorOrDuetDeputyDressInfo dressInfo, boolean showDressInfo) {
        if (!singer.isCompere()) {
            this.isShowSystemVolumeTooLowToast = false;
        }
        if (RecordController.getInstance().isOriginalSongExist(accompany)) {
            addFlag(FLAG_CURRENT_SONG_HAS_ORIGINAL);
        }
        this.mModel.requestPreparedStream(mModel.provideSavedAudioTaskId(), singer.isDuet(), streamConfig);
        // This branch is taken when FLAG_COMPERE_MODE is set. It shows the compere countdown of 15000 ms
        // (15 s) in place of the singer dialog, so the accompaniment checks in the later branches
        // do not run.
        if (hasFlag(FLAG_COMPERE_MODE)) {
            // FLAG_CURRENT_SONG_DISABLE_GUIDE is cleared here for the compere case; the singer branch sets or clears
            // it from the accompaniment type.
            removeFlag(FLAG_CURRENT_SONG_DISABLE_GUIDE);
            mView.onReceivedShowPrepareCompereCountDownDialogInstructions(15000L,
                    new RoomCompereCountDownDialog2.Builder.RoomCompereCountDownDialogListener() {
                @Override
                public void onStartClicked() {
                    // Integer.MIN_VALUE is the single top bit (1 << 31), so this clears only that
                    // one flag bit and leaves every other flag as it is.
                    RoomPresenter.this.removeFlag(Integer.MIN_VALUE);
                    // With no headset connected and no choice to skip the headset check, the push
                    // is not started. The user is removed from the mic and shown the no-microphone
                    // hint.
                    if (RoomManager.instance().isHeadsetConnected() || RoomManager.instance().hasIgnoreCheckHeadset()) {
                        // The compere pushes with whatever forceFindFirstCompereAccompany returns,
                        // not with the accompany passed in. Recording and draft are always off for
                        // the compere.
                        AccompanyInfo info = RoomPresenter.this.forceFindFirstCompereAccompany();
                        ((RoomContract.IModel) RoomPresenter.this.mModel)
                                .requestPushStream(singer, info, false, false, null);
                        RoomPresenter.this.processAnchorAnim(singer, dressInfo, showDressInfo);
                        return;
                    }
                    FragmentActivity activity = ((RoomContract.IView) RoomPresenter.this.mView)
                            .onProvideViewInstance();
                    // The removal happens before the hint text is built, so an empty or null hint
                    // still leaves the user off the mic. Only the dialog is skipped.
                    RoomPresenter.this.removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_NOT_INSERT_HEADSET);
                    Spanned spanned = CommonUtils.fromHtml(activity, R.string.room_none_microphone_hint);
                    if (spanned == null || spanned.length() <= 0) {
                        return;
                    }
                    // When StreamManager reports hardware support, the dialog gets an extra line
                    // of text as its last argument.
                    if (StreamManager.ins().supportHw()) {
                        ((RoomContract.IView) RoomPresenter.this.mView)
                                .onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200,
                                spanned, R.string.public_i_known, null, R.string.room_none_microphone_hint_extra);
                    } else {
                        ((RoomContract.IView) RoomPresenter.this.mView)
                                .onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200,
                                spanned, R.string.public_i_known, null);
                    }
                }

                @Override
                public void onDropCompere(boolean timeout) {
                    // While FLAG_IS_RELEASED is set, dropping or timing out does nothing. The user is
                    // not removed and no timeout message is sent.
                    if (!RoomPresenter.this.hasFlag(FLAG_IS_RELEASED)) {
                        RoomPresenter.this.removeSelfMicOrDuet(timeout ? MicSequenceData.MoveReasonEnum.APP_PREPARE_TIMEOUT
                                : MicSequenceData.MoveReasonEnum.APP_USER_WAIVE);
                        // Only a timeout posts the group message naming the singer. A plain waive
                        // removes the user quietly.
                        if (timeout) {
                            ((RoomContract.IModel) RoomPresenter.this.mModel)
                                    .requestSendIMGroupRoomCommonMessage(0, "", RoomPresenter.this.mUtils
                                    .getMultiLanguageString(((RoomContract.IView) RoomPresenter.this.mView)
                                    .onProvideViewInstance(), R.string.user_compere_prepare_timeout_hint, singer.getNickname()));
                        }
                    }
                }
            });
        } else if (accompany == null) {
            // With no accompaniment, a non-compere cannot sing, so they are removed right away and
            // no dialog is shown.
            removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_NOT_EXIST);
        } else {
            boolean isUnknownImport = accompany.isUnknownImport();
            boolean accapella = accompany.isAccapella();
            // Unknown imports and a cappella tracks set FLAG_CURRENT_SONG_DISABLE_GUIDE, and every other track clears
            // it. This keeps the bit from carrying over from the previous song.
            if (isUnknownImport || accapella) {
                addFlag(FLAG_CURRENT_SONG_DISABLE_GUIDE);
            } else {
                removeFlag(FLAG_CURRENT_SONG_DISABLE_GUIDE);
            }
            // The record option is offered only in duet play mode or normal sing mode, and never
            // for unknown imports or a cappella tracks. The second flag is true when the user's
            // level meets the helper's recording-level limit.
            mView.onReceivedShowPrepareCountDownDialogInstructions((mModel.provideRoomCurrentPlayMode() == RoomConfig.RoomPlayMode.Duet
                    || this.mModel.provideRoomCurrentSingMode() == RoomConfig.SingModeEnum.NORMAL) && !isUnknownImport && !accapella,
                    BaseUserConfig.ins().getLevel() >= HelperUtils.getHelperAppInstance().getRecordingSongLevelLimits(),
                    15000L, new MicCountDownDialog.Builder.OnSingCountListener() {
                @Override
                public void startSing(boolean recordFlag, boolean draftFlag) {
                    String draftId;
                    if (draftFlag) {
                        // The draft id is the user id, an underscore, and the server time. For
                        // example, user 42 at server time 123456 gives "42_123456". The id is null
                        // when no draft is asked for.
                        draftId = BaseUserConfig.ins().getUserId() + "_" + TimeFormat.getServerTimeByLocal();
                    } else {
                        draftId = null;
                    }
                    // The sing count is updated before the headset check, so it goes up even when
                    // the push is then refused for a missing headset.
                    RecordController.getInstance().updateAccompanySingTimes(accompany.getBeatId(), "room", singer.getTaskId());
                    if (!(RoomManager.instance().isHeadsetConnected() || RoomManager.instance().hasIgnoreCheckHeadset())) {
                        FragmentActivity activity = ((RoomContract.IView)mView).onProvideViewInstance();
                        removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_NOT_INSERT_HEADSET);
                        Spanned spanned = CommonUtils.fromHtml(activity, R.string.room_none_microphone_hint);
                        if (spanned == null || spanned.length() <= 0) {
                            return;
                        }
                        if (StreamManager.ins().supportHw()) {
                            ((RoomContract.IView)mView).onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.public_i_known, null, R.string.room_none_microphone_hint_extra);
                        } else {
                            ((RoomContract.IView)mView).onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.public_i_known, null);
                        }
                    } else {
                        mModel.requestPushStream(singer, accompany, recordFlag, draftFlag, draftId);
                        RoomPresenter.this.processAnchorAnim(singer, dressInfo, showDressInfo);
                        // A push record is saved only for online beats, meaning not a local import
                        // and a nonzero beat id. The drop path below uses the same test before
                        // reporting a record that never started.
                        if (!accompany.isLocalImport() && accompany.getBeatId() != 0) {
                            ((RoomContract.IModel) RoomPresenter.this.mModel)
                                    .saveOnlineResourceAccompanyPushStreamRecord(new PushStreamRecordEntity(((RoomContract.IModel) RoomPresenter.this.mModel)
                                    .provideSavedAudioTaskId(), accompany));
                        }
                    }
                    // Static lyrics are requested for unknown imports even when the headset check
                    // above removed the user.
                    if (isUnknownImport) {
                        ((RoomContract.IModel) RoomPresenter.this.mModel).requestStaticLyric(singer.getTaskId(), accompany);
                    }
                    if (draftFlag) {
                        // The analysis type is "normal" for duets and an empty string otherwise.
                        String analysisType = singer.isDuet() ? "normal" : "";
                        new BranchAnalysis().eventFeedCustom(((RoomContract.IView) RoomPresenter.this.mView)
                                        .onProvideViewInstance(), draftId, BaseUserConfig.ins().getUserId(), "saveDraft",
                                "room", analysisType, "audio");
                    }
                }

                @Override
                public void onDropSing(boolean timeout) {
                    if (!RoomPresenter.this.hasFlag(FLAG_IS_RELEASED)) {
                        RoomPresenter.this.removeSelfMicOrDuet(timeout ? MicSequenceData.MoveReasonEnum.APP_PREPARE_TIMEOUT
                                : MicSequenceData.MoveReasonEnum.APP_USER_WAIVE);
                        if (timeout) {
                            ((RoomContract.IModel) RoomPresenter.this.mModel)
                                    .requestSendIMGroupRoomCommonMessage(0, "", RoomPresenter.this.mUtils
                                            .getMultiLanguageString((
                                                            (RoomContract.IView) RoomPresenter.this.mView)
                                                            .onProvideViewInstance(), R.string.user_sing_prepare_timeout_hint,
                                                    singer.getNickname()));
                        }
                        if (!accompany.isLocalImport() && accompany.getBeatId() != 0) {
                            RoomPresenter.this.reportPushStreamRecordWithNotStart(((RoomContract.IModel) RoomPresenter.this.mModel).provideSavedAudioTaskId(), accompany);
                        }
                    }
                }
            });
        }
        // The "your turn" reminder is skipped while FLAG_VIEW_FORCE_GROUND is set or while a text input screen is
        // on top. If the model marks this task as one not to notify, the method returns before the
        // background notification step as well.
        if (!(hasFlag(FLAG_VIEW_FORCE_GROUND) || (ActivityStack.getTop() instanceof TextInputActivity))) {
            if (this.mModel.provideDoNotNotifyYourTurnTask(singer.getTaskId())) {
                return;
            }
            Activity topWithoutFinish = ActivityStack.getTopWithoutFinish();
            // The reminder dialog appears only over some other screen of the app. The room, text
            // input and share screens are left out.
            if (topWithoutFinish != null && !(topWithoutFinish instanceof RoomActivity2) &&
                    !(topWithoutFinish instanceof TextInputActivity) &&
                    !(topWithoutFinish instanceof NewShareActivity)) {
                DialogHint.make(DialogConfig.Type.Cancelable, topWithoutFinish, R.string.room_mic_remind_content, R.string.confirm, null).show();
            }
        }
        // When the app is in the background, a local notification is posted instead, using the
        // application context. This keeps it from holding onto the activity.
        if (SystemUtils.isAppBroughtToBackground()) {
            String ID = this.mModel.provideRoomCurrentId();
            NotificationLocalManager.ins().newLocalNextSingerMessage(mView.onProvideViewInstance().getApplicationContext(), ID);
        }
    }

    /**
     * Runs the action right away when a headset is connected or the hint was already shown.
     * Otherwise the action runs when the hint dialog is dismissed. If the hint text comes out
     * empty, the action runs at once with no dialog.
     */
    private void checkHeadset(HintAction action) {
        if (RoomManager.instance().isHeadsetConnected() || this.mModel.provideHasDoneHeadsetHint()) {
            if (action != null) {
                action.onAction();
                return;
            }
            return;
        }
        Spanned spanned = CommonUtils.fromHtml((FragmentActivity) this.mView.onProvideViewInstance(), R.string.room_none_microphone_hint);
        if (spanned == null || spanned.length() <= 0) {
            if (action != null) {
                action.onAction();
            }
        } else if (StreamManager.ins().supportHw()) {
            this.mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.public_i_known, action, R.string.room_none_microphone_hint_extra);
        } else {
            this.mView.onReceivedSingleDialogNotify(2, DialogConfig.Type.Cancelable, 200, spanned, R.string.public_i_known, action);
        }
    }


    private void openAtItTextInput(int userId, String nickname) {
        if (mCurrentIndex == 0) {
            mView.onReceivedGoMainPageInstructions();
        }
        mView.onReceivedDismissVoiceControlDialogInstructions();
        // Index 2 is the only page where the input screen is told not to close by itself after
        // sending.
        boolean mAtAutoClose = mCurrentIndex != 2;
        Bundle bundle = new Bundle();
        bundle.putInt("initial_keyboard", 1);
        bundle.putBoolean("is_support_multi_line", true);
        bundle.putBoolean("auto_close", mAtAutoClose);
        bundle.putInt("high_light_link_color", mModel.provideCurrentTextInputAtHighLightColor(mView.onProvideViewInstance()));
        // FLAG_SELF_ON_VOICE_SEAT also gates pull-stream requests and voice-seat joins below; here it
        // selects input method 2 over 1.
        bundle.putInt("input_method", hasFlag(FLAG_SELF_ON_VOICE_SEAT) ? 2 : 1);
        ArrayList<AtUserEntity> atIdArrayList = ((RoomContract.IModel) mModel).provideCurrentlyAtInfo();
        if (atIdArrayList == null) {
            atIdArrayList = new ArrayList<>();
        }
        SpannableStringBuilder savedText = mModel.provideSavedChatText();
        String atText = mView.onProvideViewInstance().getResources().getString(R.string.at_prefix, nickname);
        // Fifty characters is the cap on the whole input text. If the saved draft plus the new
        // mention would pass it, the draft is reopened unchanged and no mention is recorded.
        if (savedText.length() + atText.length() > 50) {
            mView.onReceivedToastNotify(R.string.at_member_text_too_long_hint);
            bundle.putCharSequence("initial_text", savedText);
        } else {
            int start = savedText.length();
            savedText.append(atText);
            int end = start + nickname.length();
            // The mention span begins where the draft ended. It covers the nickname plus two more
            // characters, so with a draft of 10 characters and a 4-character nickname the span is
            // 10 to 16.
            AtUserEntity atUserEntity = new AtUserEntity(userId, start, end + 2);
            // This check only guards the cap again after appending. If it still truncates, the
            // mention would be cut through its middle, so its span is dropped instead of being
            // stored half-valid.
            if (savedText.length() > 50) {
                CharSequence newText = savedText.subSequence(0, 50);
                if (newText instanceof SpannableStringBuilder) {
                    savedText = (SpannableStringBuilder) newText;
                } else {
                    savedText = new SpannableStringBuilder(newText);
                }
                atUserEntity = null;
            }
            bundle.putCharSequence("initial_text", savedText);
            if (atUserEntity != null) {
                atIdArrayList.add(atUserEntity);
            }
        }
        if (atIdArrayList.size() > 0) {
            bundle.putParcelableArrayList("at_info", atIdArrayList);
        }
        mView.onReceivedOpenActivityForResultInstructions(TextInputActivity.class, bundle, 327, false);
    }

    /**
     * Throttles the weekly ranking request to at most once per ten seconds. The old timestamp is
     * passed so the model knows the window since the previous request.
     */
    private void requestGiftRanking() {
        long now = System.currentTimeMillis();
        long duration = now - mPreUpdateGiftRankingTimeForRequest;
        if (duration > 10000L) {
            final long pre = mPreUpdateGiftRankingTimeForRequest;
            mPreUpdateGiftRankingTimeForRequest = now;
            mModel.requestGiftWeekRanking(mView.onProvideViewInstance(), pre, mPreUpdateGiftRankingTimeForRequest);
        }
    }

    private void updateGiftRanking(final JSONArray rankingsJsonArray) {
        long now = System.currentTimeMillis();
        // A refresh runs when ten seconds have passed, or sooner when the ranking count changed. A
        // null array never counts as a change, so it only refreshes on the timer.
        if (now - mPreUpdateGiftRankingTime > 10000L || rankingsJsonArray != null && rankingsJsonArray.length() != mPreGiftRankingCount) {
            final long preUpdateGiftRankingTime = mPreUpdateGiftRankingTime;
            mPreGiftRankingCount = rankingsJsonArray != null ? rankingsJsonArray.length() : mPreGiftRankingCount;
            // Both timestamps move forward together, so a push-driven update also holds off the
            // next polled request.
            mPreUpdateGiftRankingTime = now;
            mPreUpdateGiftRankingTimeForRequest = now;
            // Parsing runs in the background and the result goes back on the UI thread. The saved
            // ranking is therefore only written from the UI thread.
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] objs) {
                    try {
                        final List<SketchyPresentRankUserEntity> rankings = parseRoomRanking(rankingsJsonArray);
                        new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task parent, int preWhat, Object[] preObjs) {
                                mView.onReceivedGiftRankingChanged(rankings);
                                mSavedGiftRanking = rankings;
                            }
                        }).postToUI();
                    } catch (Exception exception) {
                        // If parsing fails, both timestamps are rolled back to their earlier
                        // values. The next push or request can then retry at once instead of
                        // waiting ten seconds.
                        mPreUpdateGiftRankingTime = preUpdateGiftRankingTime;
                        mPreUpdateGiftRankingTimeForRequest = preUpdateGiftRankingTime;
                    }
                }
            }).postToBackground();
        }
    }

    /**
     * Never returns null. A null array or empty entries give an empty or shorter list.
     */
    private ArrayList<SketchyPresentRankUserEntity> parseRoomRanking(JSONArray rankingsJsonArray) {
        ArrayList<SketchyPresentRankUserEntity> messageRankings = new ArrayList<>();
        if (rankingsJsonArray != null) {
            for (int i = 0; i < rankingsJsonArray.length(); i++) {
                JSONObject messageRanking = rankingsJsonArray.optJSONObject(i);
                if (messageRanking != null && messageRanking.length() > 0) {
                    messageRankings.add(new SketchyPresentRankUserEntity(messageRanking));
                }
            }
        }
        return messageRankings;
    }

    private void onReceivedNextSingerPreparingFancied(MicQueueUserEntity sing, DecorationEntity otherUserDecoration) {
        // When FLAG_IS_RELEASED is set, the whole next-singer preparation is skipped.
        if (hasFlag(FLAG_IS_RELEASED)) return;

        AudioLogManager.instance().onJoinRoom(sing.getTaskId(), mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal);

        CurrentDuetDeputyUserEntity currentDuetDeputyUser = sing.getCurrentDuetDeputyUser();
        AccompanyEntity accompanyEntity = sing.getAccompany();
        int accompanyCollectStatus = accompanyEntity == null ? 0 : mModel.provideAccompanyCollectStatus(sing.getUserId(), accompanyEntity.getAccompanyId(), accompanyEntity.getBeatIdForCollect(BaseUserConfig.ins().isLogin(sing.getUserId())));
        boolean self = sing.isCompere();

        // Per-song state is reset before the view hears of the new singer, so values from the
        // previous song are not reused.
        mModel.saveAudioTaskId(0);
        mModel.setNotifyPullStreamStarted(!self);
        mModel.clearSavedLyric();

        // These flag masks clear the previous song's state bits in one step. FLAG_COMPERE_MODE is then
        // set again only when the singer is the compere.
        removeFlag(6293888);
        removeFlag2(40964);
        if (self) {
            addFlag(FLAG_COMPERE_MODE);
        } else {
            removeFlag(FLAG_COMPERE_MODE);
        }
        if (sing.isDuetHalfSongMode()) {
            addFlag2(FLAG2_CURRENT_MIC_IS_DUET_HALF_MODE);
            // In duet half mode, the half-mode end time is stored from the half duration.
            // Otherwise -1 is stored to mark that there is none.
            mModel.saveDuetHalfSongModeEndTimeMillis(sing.getDuetHalfDuration(), false);
        } else {
            removeFlag2(FLAG2_CURRENT_MIC_IS_DUET_HALF_MODE);
            mModel.saveDuetHalfSongModeEndTimeMillis(-1, false);
        }

        if (!hasFlag(FLAG_USE_EXITED_ROOM_MANAGER)) {
            mView.onReceivedPullStreamIntercepted();
        }
        // "me" compares the user id with the logged-in user, while "self" comes from isCompere().
        // The two are tested separately.
        boolean me = sing.getUserId() == BaseUserConfig.ins().getUserIdInt();
        mView.onReceivedSingPreparing(me, sing, otherUserDecoration == null ? "" : otherUserDecoration.getSliceImage(), accompanyCollectStatus);

        mView.onReceivedGiftsPanelLeadSingerUpdated(sing);
        if (!hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
            mModel.requestPullStream(false, 0, null);
        }

        // Lyrics are only requested when neither flag applies.
        if (!self && !me) {
            mModel.requestSingingLyric(mModel.provideRoomCurrentSingMode(), accompanyEntity);
        }
        if (self) {
            onReceivedStreamStatusChanged(18, 2);
        }
        mModel.requestAnchorInformation(mView.onProvideViewInstance(), mModel.provideRoomCurrentId(), sing.getTaskId(), currentDuetDeputyUser != null ? currentDuetDeputyUser.getDuetId() : null);
        // -1 marks that no progress or normal-mode duration has been seen yet for this song.
        preNormalModeDuration = -1;
        preProgress = -1;

        // Any duet volume subscription from the previous song is dropped. The push-start paths
        // subscribe again when a duet begins.
        unsubscribeDuetRemoteVolume();

        GiftConfigEntity giftConfigEntity = sing.getGiftConfig();
        // The room manager may be absent, so the high-track model is only set when both it and the
        // gift config exist.
        RoomManager roomManager = RoomManager.currentNullableInstance();
        if (roomManager != null && giftConfigEntity != null) {
            roomManager.setHighTrackModel(giftConfigEntity);
        }
    }

    private void onReceivedSelfJoinVoiceSeatByMismatched(int inviteType, VoiceSeatsUserEntity self, BaseUserEntity singer, StreamConfigEntity streamConfig) {
        // Voice-seat joins only go ahead under FLAG_SELF_ON_VOICE_SEAT. Without a connected headset, the
        // user is taken off the seat instead of pushing audio.
        if (hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
            if (RoomManager.instance().isHeadsetConnected()) {
                mView.onReceivedSelfIntoOrLeaveVoiceSeat(true, hasFlag2(FLAG2_SHOW_VOICE_SEAT_GUIDE));
                if (inviteType == 2) {
                    String hint = mView.onProvideViewInstance().getString(R.string.voice_seats_self_is_invited, singer == null ? "" : singer.getNickname());
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, hint);
                } else if (inviteType == 1) {
                    mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, R.string.voice_seats_self_is_allowed);
                }
                AudioLogManager.instance().onJoinInteract(mModel.provideCurrentRoomType() == RoomConfig.RoomTypeEnum.Normal);
                int audioTaskId = mModel.provideSavedAudioTaskId();
                // A saved task id of -1 means none, and the push request is given 0 in that case.
                mModel.requestPushInteractStream(false, self, audioTaskId == -1 ? 0 : audioTaskId, streamConfig);
            } else {
                mModel.requestLeaveVoiceSeats(mView.onProvideViewInstance(), self, VoiceSeatsLeaveMessage.LeaveReasonEnum.takeOffHeadset);
            }
        }
    }

    private void notifyPushStreamStarted() {
        RoomConfig.SingModeEnum mode = mModel.provideRoomCurrentSingMode();
        MicQueueUserEntity sing = mModel.provideMicSequenceCurrentFirst();
        // Only the logged-in user who is first in the mic sequence reports that the anchor
        // started.
        if (sing != null && BaseUserConfig.ins().isLogin(sing.getUserId())) {
            mModel.notifyServerAnchorStarted(mView.onProvideViewInstance(), sing.getTaskId());
            boolean isDuet = sing.isDuet();
            addFlag2(FLAG2_PUSH_STREAM_IS_STARTED);
            NewLyricInfo lyricInfo = mModel.provideCurrentLyric();
            AccompanyEntity accompanyEntity = sing.getAccompany();
            String accompanyName = "";
            if (accompanyEntity != null) {
                String convertAccompanyName = accompanyEntity.convertAccompanyName();
                // When the converted name is null, the error is reported to the log. The name
                // shown then stays empty rather than null.
                if (convertAccompanyName == null) {
                    HashMap map = new HashMap<>();
                    String accompanyOriginalName = accompanyEntity.convertAccompanyName();
                    map.put("error", "AccompanyEntity#convertAccompanyName() is null");
                    map.put("accompanyId", accompanyEntity.getAccompanyId());
                    map.put("accompanyOriginalName", accompanyOriginalName == null ? "null" : accompanyOriginalName);
                    LogApi.ins().report("Room", map);
                } else {
                    accompanyName = convertAccompanyName;
                }
            }
            int half = 0;
            if (lyricInfo != null) {
                addFlag(FLAG_HAS_LYRIC);
                if (lyricInfo.isWordLyric()) {
                    // Only word-by-word lyrics carry a half-song value. Any other value than 0
                    // suppresses the sing-mode reminder below.
                    half = lyricInfo.getHalfSong();
                }
                NewLyricInfo beforeInfo = lyricInfo;
                if (sing.isDuetHalfSongMode()) {
                    int duetHalfModeHintLine = NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(lyricInfo);
                    // In duet half mode, only the lyric rows before the locked row are shown.
                    beforeInfo = lyricInfo.buildNewWithPart(0, duetHalfModeHintLine - 1);
                }
                mView.onReceivedPushStreamStartedWithLyric(sing, accompanyName, beforeInfo, !isDuet && mode == RoomConfig.SingModeEnum.REFRAIN, isDuet || mode == RoomConfig.SingModeEnum.NORMAL, mModel.provideCurrentPushInterval(), mModel.provideCurrentPushStartTime(), mModel.provideCurrentPushStreamDuration(), mModel.provideCurrentPushStreamNormalModeDuration());
            } else {
                mView.onReceivedPushStreamStartedWithoutLyric(sing, accompanyName, mModel.provideCurrentPushStreamDuration());
            }

            if (!sing.isCompere() && !isDuet && mode != RoomConfig.SingModeEnum.NORMAL && half == 0) {
                FragmentActivity activity = mView.onProvideViewInstance();
                String text = activity.getString(R.string.room_singmode_remind, activity.getString(mode.contentResId));
                showDeepGreenImmersiveHint(text);
            }

            if (sing.isDuetHalfSongMode()) {
                DuetPromptEntity duetPromt = mModel.provideDuetPromt();
                long now = TimeFormat.getServerTimeMillisByLocal();
                if (duetPromt != null && HelperUtils.getHelperAppInstance().shouldShowDuetHalfModePopup(now, duetPromt.getDayShowCount(), duetPromt.getMaxShowCount())) {
                    // The popup is scheduled so it appears showTime seconds before the half-mode
                    // end, counted from the current push start. For example, a half duration of
                    // 60000, a start of 10000 and a showTime of 5 give a delay of 45000 ms. A
                    // delay of zero or less means it is too late, and the popup is skipped.
                    long delay = sing.getDuetHalfDuration() - mModel.provideCurrentPushStartTime() - duetPromt.getShowTime() * 1000L;
                    if (delay > 0) {
                        // The shared task object holds the song's task id and timestamp, so a
                        // later schedule overwrites them.
                        mDuetHalfModeAnchorPopupHintTask.taskId = sing.getTaskId();
                        mDuetHalfModeAnchorPopupHintTask.timestamp = now;
                        mModel.requestRunDelayedTask(mDuetHalfModeAnchorPopupHintTask, delay);
                    }
                }
            }

            if (isDuet) {
                TuneParametersModule tuneParametersModule = mModel.provideTuneParametersModule();
                mView.onReceivedChangeRemoteAutoVolumeControlEnabled(true, tuneParametersModule != null && tuneParametersModule.duet().isDuetRemoteAutoVolumeControlEnabled());
                // The anchor side also runs the deputy-preparing flow with the saved audio task id
                // before subscribing to remote volume.
                onReceivedNextDuetDeputyPreparing(sing, sing.getCurrentDuetDeputyUser(), null, mModel.provideSavedAudioTaskId());
                subscribeDuetRemoteVolume();
            }
        }
    }

    private void notifyPushDuetDeputyStreamStarted() {
        MicQueueUserEntity sing = mModel.provideMicSequenceCurrentFirst();
        CurrentDuetDeputyUserEntity currentDuetDeputyUser = sing == null ? null : sing.getCurrentDuetDeputyUser();
        // Only the logged-in deputy of the current duet reports that it started.
        if (currentDuetDeputyUser != null && BaseUserConfig.ins().isLogin(currentDuetDeputyUser.getUserId())) {
            NewLyricInfo lyricInfo = mModel.provideCurrentLyric();
            if (lyricInfo != null) {
                mModel.notifyServerDuetDeputyStarted(mView.onProvideViewInstance(), currentDuetDeputyUser.getTaskId(), currentDuetDeputyUser.getDuetId());
                String duetAccompanyName = "";
                DuetAccompanyEntity duetAccompanyEntity = currentDuetDeputyUser.getAccompany();
                if (duetAccompanyEntity != null) {
                    duetAccompanyName = AccompanyConfig.getConvertAccompanyOrSingerName(duetAccompanyEntity.getAccompanyId(), duetAccompanyEntity.getAccompanyName());
                }

                NewLyricInfo beforeInfo = lyricInfo;
                if (sing.isDuetHalfSongMode()) {
                    int duetHalfModeHintLine = NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(lyricInfo);
                    beforeInfo = lyricInfo.buildNewWithPart(0, duetHalfModeHintLine - 1);
                }

                mView.onReceivedPushDuetDeputyStreamStarted(sing, beforeInfo, duetAccompanyName, mModel.provideCurrentPushDuetDeputyStreamDuration(), mModel.provideCurrentPushDuetDeputyStreamNormalModeDuration());

                if (sing.isDuet()) {
                    processDuetSectionSingCharacterRecords(sing.getTaskId());
                    TuneParametersModule tuneParametersModule = mModel.provideTuneParametersModule();
                    mView.onReceivedChangeRemoteAutoVolumeControlEnabled(false, tuneParametersModule != null && tuneParametersModule.duet().isDuetRemoteAutoVolumeControlEnabled());
                }
            } else {
                // Without lyrics, the deputy's duet cannot start, so the user is removed as if the
                // accompaniment did not exist.
                removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum.APP_ACCOMPANY_NOT_EXIST);
            }

            if (sing.isDuetHalfSongMode()) {
                DuetPromptEntity duetPromt = mModel.provideDuetPromt();
                long now = TimeFormat.getServerTimeMillisByLocal();
                if (duetPromt != null && HelperUtils.getHelperAppInstance().shouldShowDuetHalfModePopup(now, duetPromt.getDayShowCount(), duetPromt.getMaxShowCount())) {
                    // Same timing as for the anchor, but measured from the deputy's start progress
                    // rather than the push start time.
                    long delay = sing.getDuetHalfDuration() - mModel.provideCurrentPushDuetDeputyStartProgress() - duetPromt.getShowTime() * 1000L;
                    if (delay > 0) {
                        mDuetHalfModeDeputyPopupHintTask.taskId = currentDuetDeputyUser.getTaskId();
                        mDuetHalfModeDeputyPopupHintTask.duetId = currentDuetDeputyUser.getDuetId();
                        mDuetHalfModeDeputyPopupHintTask.timestamp = now;
                        mModel.requestRunDelayedTask(mDuetHalfModeDeputyPopupHintTask, delay);
                    }
                }
            }

            // The subscription happens even when lyrics were missing and removal was requested.
            subscribeDuetRemoteVolume();
        }
    }

    /**
     * Runs only for listeners. If the first mic user is the logged-in user, nothing happens,
     * because that user pushes the stream instead of pulling it.
     */
    private void notifyPullStreamStarted() {
        MicQueueUserEntity current = mModel.provideMicSequenceCurrentFirst();
        if (current != null && current.getUserId() != BaseUserConfig.ins().getUserIdInt()) {
            boolean isDuet = current.isDuet();
            // A pending "next singer preparing" notice (FLAG_FIRST_INTO_ROOM) is delivered once, before the
            // pull-start notice, and then consumed.
            if (hasFlag(FLAG_FIRST_INTO_ROOM)) {
                removeFlag(FLAG_FIRST_INTO_ROOM);
                onReceivedNextSingerPreparingFancied(current, mModel.provideInitialSingerPendant());
            }
            addFlag(FLAG_PULL_STREAM_IS_STARTED);
            RoomConfig.SingModeEnum singMode = mModel.provideRoomCurrentSingMode();
            NewLyricInfo lyric = mModel.provideCurrentLyric();
            boolean lyricDownloadFinished = hasFlag(FLAG_LYRIC_DOWNLOAD_FINISHED);
            AccompanyEntity accompany = current.getAccompany();
            String accompanyName;
            if (accompany != null) {
                accompanyName = accompany.convertAccompanyName();
                // A missing name is reported and replaced by an empty string, so the view never
                // gets null. A null accompany also yields an empty string.
                if (accompanyName == null) {
                    // report the missing accompany name and fall back to an empty one
                    HashMap report = new HashMap<>();
                    String originalName = accompany.convertAccompanyName();
                    report.put("error", "AccompanyEntity#convertAccompanyName() is null");
                    report.put("accompanyId", accompany.getAccompanyId());
                    report.put("accompanyOriginalName", originalName == null ? "null" : originalName);
                    LogApi.ins().report("Room", report);
                    accompanyName = "";
                }
            } else {
                accompanyName = "";
            }
            // in duet half-song mode only the rows before the locked section are shown
            NewLyricInfo shownLyric = lyric != null && current.isDuetHalfSongMode()
                    ? lyric.buildNewWithPart(0,
                    NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(lyric) - 1) : lyric;
            // The first boolean argument is refrain mode for solo singing only. The second is true
            // for every duet and for solo normal mode.
            mView.onReceivedPullStreamStarted(lyricDownloadFinished, current, accompanyName, shownLyric,
                    !isDuet && singMode == RoomConfig.SingModeEnum.REFRAIN, isDuet || singMode == RoomConfig.SingModeEnum.NORMAL,
                    mModel.provideCurrentPullStreamPosition(), mModel.provideCurrentPullStreamDuration(),
                    mModel.provideCurrentPullStreamNormalModeDuration());
            if (isDuet) {
                processDuetSectionSingCharacterRecords(current.getTaskId());
            }
            // Lyric-dependent processing waits until FLAG_LYRIC_DOWNLOAD_FINISHED marks the lyric download
            // finished. Otherwise this step is skipped here.
            if (lyricDownloadFinished) {
                // The sing-mode reminder is for solo, non-normal modes only. It shows either for a
                // whole-song word lyric not sung by a compere, or when there is no lyric and
                // FLAG_HAS_LYRIC is clear.
                if (!isDuet && singMode != RoomConfig.SingModeEnum.NORMAL && (lyric != null && lyric.isWordLyric()
                        && lyric.getHalfSong() == 0 && !current.isCompere() || !hasFlag(FLAG_HAS_LYRIC) && lyric == null)) {
                    FragmentActivity activity = mView.onProvideViewInstance();
                    showDeepGreenImmersiveHint(activity.getString(R.string.room_singmode_remind,
                            activity.getString(singMode.contentResId)));
                }
                processPullStreamStartedAndLyricDownloadFinished(current, lyric);
            }
            // If the logged-in user is the duet deputy, the deputy-preparing callback is skipped
            // when the stream mode change came from that user's own request. Every other viewer
            // always gets it.
            if (isDuet) {
                CurrentDuetDeputyUserEntity deputy = current.getCurrentDuetDeputyUser();
                if (deputy != null && BaseUserConfig.ins().isLogin(deputy.getUserId())) {
                    if (!mModel.provideDuetDeputyStreamModeChangedBySelfRequest(deputy.getDuetId())) {
                        onReceivedNextDuetDeputyPreparing(current, deputy, null,
                                mModel.provideSavedAudioTaskId());
                    }
                } else {
                    onReceivedNextDuetDeputyPreparing(current, deputy, null,
                            mModel.provideSavedAudioTaskId());
                }
            }
        }
    }

    private void showDeepGreenImmersiveHint(String text){
        FragmentActivity activity = mView.onProvideViewInstance();
        mView.onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type.Hint, ContextCompat.getColor(activity, R.color.deepGreen), text);
    }

    private BarrageBackgroundType queryIsGiftRankingUser(BaseUserEntity user) {
        // A displayed yacht with a level above 0 takes priority over the gift ranking.
        if (user != null && user.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()) && user.getYachtLevel() > 0) {
            return BarrageBackgroundType.look(YachtConfig.getBarrageBackgroundType(user.getYachtLevel()));
        } else {
            // Rank is 1-based; the third list entry gives rank 3. -1 means not ranked, or no
            // ranking or user is available. The list is read once into a local so the loop uses
            // one reference.
            int rank = -1;
            final List<SketchyPresentRankUserEntity> savedGiftRanking = mSavedGiftRanking;
            if (savedGiftRanking != null && user != null) {
                for (int i = 0; i < savedGiftRanking.size(); i++) {
                    SketchyPresentRankUserEntity entity = savedGiftRanking.get(i);
                    if (entity != null && entity.getUserId() == user.getUserId()) {
                        rank = i + 1;
                        break;
                    }
                }
            }
            return BarrageBackgroundType.look(rank);
        }
    }


    /**
     * Logs a push stop caused by the server's leave-room reason, but only when the user leaving is
     * the current singer.
     */
    private void checkIsCurrentSingerLeaveRoom() {
        MicQueueUserEntity current = mModel.provideMicSequenceCurrentFirst();
        if(current != null && current.getUserId() == BaseUserConfig.ins().getUserIdInt()){
            AudioLogManager.instance().addError(AudioLogManager.TypeEnum.PUSH,AudioLogManager.ContentEnum.STOP_PUSH_WITH_REASON, MicSequenceData.MoveReasonEnum.SER_USER_LEAVE_ROOM.getReason());
        }
    }
    private void jump2HomePageByHyperLink(int scrollToCard) {
        FragmentActivity activity = mView.onProvideViewInstance();
        Intent intent = new Intent(activity, PelnoRenActivity.class);
        intent.putExtra("scroll_to_card", scrollToCard);
        // Brings an existing home activity to the front and clears the activities above it,
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        mView.onReceivedOpenActivityInstructions(intent, true);
    }


    /**
     * FLAG2_IS_REQUESTING_OTHER_ROOM_INFO marks a jump in progress. Every callback clears it: on success before leaving the
     * room, and on failure or the resource-download path without leaving.
     */
    private void jumpRoom(final EnterRoomConfig config) {
        addFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);

        JumpRoomRequest jumpRoomRequest = new JumpRoomRequest();
        jumpRoomRequest.jumpRoom(mView.onProvideViewInstance(), config, new JumpRoomRequest.JumpRoomCallback() {
            @Override
            public void onRequestNormalRoomInfoSucceed(JumpRoomRequest request, RoomEntity entity) {
                // The normal-room path clears FLAG2_IS_REQUESTING_OTHER_ROOM_INFO inside processJumpNormalRoom, since that
                // method can also be called directly.
                processJumpNormalRoom(entity);
            }

            @Override
            public void onRequestGrabRoomInfoSucceed(JumpRoomRequest request, GoldenMelodyRoomEntity entity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                // Grab rooms call exitRoom(false) and then finish the view. The other room types
                // call exitRoom(true) and issue no finish here.
                exitRoom(false);
                GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), entity);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onGrabRoomNoNeedRequest(JumpRoomRequest request, GoldenMelodyHomeStyleEntity entity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                exitRoom(false);
                GoldenMelodyRoomActivity.intoRoom(mView.onProvideViewInstance(), entity);
                mView.onReceivedFinishInstructions();
            }

            @Override
            public void onRequestVoiceChatRoomSucceed(JumpRoomRequest request, VoiceChatRoomEntity voiceChatRoom, VoiceChatRoomConfigEntity voiceChatRoomConfig) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                exitRoom(true);
                VoiceChatRoomActivity.open(mView.onProvideViewInstance(), voiceChatRoom,voiceChatRoomConfig);
            }

            @Override
            public void onRequestClawDollRoomSucceed(JumpRoomRequest request, ClawDollRoomInfo info, String roomId) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                exitRoom(true);
                ClawDollActivity.open(mView.onProvideViewInstance(), info,roomId);
            }

            @Override
            public void onRequestNoviceTeachingRoomSucceed(JumpRoomRequest request, String roomId) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                exitRoom(true);
                GuessSongNoviceTeachingActivity.start(mView.onProvideViewInstance(), roomId);
            }

            @Override
            public void onRequestFlashCarouselRoomSucceed(JumpRoomRequest request, FlashCarouselRoomEntity entity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                exitRoom(true);
                FlashCarouselActivity.open(mView.onProvideViewInstance(), entity);
            }

            @Override
            public void onRequestFlashDuetRoomSucceed(JumpRoomRequest request, FlashDuetRoomEntity entity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                exitRoom(true);
                FlashDuetRoomActivity.open(mView.onProvideViewInstance(), entity, null, null);
            }

            @Override
            public void onRequestSingerDuelHomePageSucceed(JumpRoomRequest request, String entranceSource, SingerDuelForInviteesEntity entity) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                exitRoom(true);
                SingerDuelHomeActivity.open(mView.onProvideViewInstance(), entranceSource, entity);
            }

            @Override
            public void onRequestSharkBiteHomePageSucceed(JumpRoomRequest request, String roomId) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                exitRoom(true);
                SharkBiteHomeActivity.open(mView.onProvideViewInstance(), roomId);
            }

            @Override
            public void onRequestJumpRoomInfoFailed(JumpRoomRequest request, String errorTitle, RoomConfig.RoomTypeEnum roomType, int errorCode, String errorMsg, String errorDetail) {
                switch (roomType) {
                    case Normal:
                        removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                        // FLAG2_IS_KICKED_BY_RELOGIN is cleared only by a successful in-place switch. While it is
                        // still set, a failed jump notifies the connection intercept.
                        if (hasFlag2(FLAG2_IS_KICKED_BY_RELOGIN)) {
                            notifyConnectionIntercept();
                        }
                        break;
                    case Grab:
                        removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
                        // Grab errors 440050 and 440048 never trigger the intercept notice.
                        if (errorCode != 440050 && errorCode != 440048 && hasFlag2(FLAG2_IS_KICKED_BY_RELOGIN)) {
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
            public void onJumpToVoiceChatRoomResourcesDownloadPage(JumpRoomRequest request) {
                removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);
            }
        });
    }

    /**
     * Before asking to remove the user, a task is marked once its progress reaches 30%. Progress
     * is (position - start) / duration. With start 10000, position 40000 and duration 100000 the
     * ratio is 0.3, so the task is marked.
     */
    private void removeSelfMicOrDuet(MicSequenceData.MoveReasonEnum reasonEnum) {
        MicQueueUserEntity entity = mModel.provideMicSequenceCurrentFirst();
        if (entity != null) {
            CurrentDuetDeputyUserEntity deputy = entity.getCurrentDuetDeputyUser();
            if (BaseUserConfig.ins().isLogin(entity.getUserId())) {
                // A completed song always counts. Otherwise duration must be positive to avoid
                // dividing by zero.
                if(reasonEnum == MicSequenceData.MoveReasonEnum.APP_SING_COMPLETED){
                    exceed30PercentTasks.put(entity.getTaskId(), true);
                } else {
                    final PushStreamRecordEntity record = mModel.provideOnlineResourceAccompanyPushStreamRecord();
                    if (record != null && record.duration > 0 && ((record.position - mModel.provideCurrentPushStartTime()) * 1.0f / record.duration) >= 0.3) {
                        exceed30PercentTasks.put(entity.getTaskId(), true);
                    }
                }
                mModel.requestRemoveCurrentAnchor(mView.onProvideViewInstance(), entity, reasonEnum, true);
            } else if (deputy != null && BaseUserConfig.ins().isLogin(deputy.getUserId())) {
                final int startTime = mModel.provideCurrentPushDuetDeputyStartProgress();
                final int position = mModel.provideCurrentPushDuetDeputyStreamProgress();
                final int duration = mModel.provideCurrentPushDuetDeputyStreamDuration();
                if (duration > 0) {
                    if (((position - startTime) * 1.0f / duration) >= 0.3f) {
                        exceed30PercentTasks.put(deputy.getDuetId(), true);
                    }
                }
                mModel.requestRemoveCurrentDuetDeputy(mView.onProvideViewInstance(), entity, deputy, reasonEnum, true);
            }
        }
    }

    /**
     * Leaves the current room's streams and dialogs, then either switches in place (same room
     * type) or opens the room type's activity and exits this room.
     */
    public void processJumpNormalRoom(RoomEntity entity) {
        removeFlag2(FLAG2_IS_REQUESTING_OTHER_ROOM_INFO);

        BaseUserEntity micOneUserEntity = mModel.provideMicSequenceCurrentFirst();
        // With a first mic user present, the singer stops pushing and closes singer dialogs, while
        // everyone else stops pulling. With no mic user, an active interactive push (flag
        // 16777216) or pull (67108864) is stopped instead.
        if (micOneUserEntity != null) {
            if (micOneUserEntity.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                mModel.clearSavedAudioTaskId();
                mModel.requestStopPushStream(null);
                mView.onReceivedDismissCountDownDialogInstructions();
                mView.onReceivedDismissVoiceControlDialogInstructions();
                mView.onReceivedReleaseCompereVoiceControlDialogInstructions();
            } else {
                mModel.requestStopPullStream(null);
            }
        } else {
            if (hasFlag(FLAG_SELF_ON_VOICE_SEAT)) {
                mModel.requestStopPushInteractStream();
            } else if (hasFlag(FLAG_VOICE_SEATS_HAS_USER)) {
                mModel.requestStopPullInteractStream();
            }
        }
        mView.onReceivedSingingFinished(true);
        mView.onReceivedDismissInputPasswordDialogInstructions();
        mView.onReceivedVoteFinished();
        clearEnterRoomAnim();
        mEnterRoomRecorder.clear();
        // Clears a combined mask of room-state flags together, along with FLAG2_PUSH_STREAM_IS_STARTED, before the next
        // room starts.
        removeFlag(132645120);
        removeFlag2(FLAG2_PUSH_STREAM_IS_STARTED);

        // The pending avatar-turn task belongs to the old room and must not fire after the switch.
        mModel.requestCancelDelayedTask(mTurnAnchorAvatarRunnable);

        boolean stickerServerSwitch = HelperUtils.getHelperAppInstance().getNormalRoomStickerSwitch();
        if (stickerServerSwitch) {
            addFlag2(FLAG2_IS_STICKER_SWITCH_ON);
        } else {
            removeFlag2(FLAG2_IS_STICKER_SWITCH_ON);
        }

        mView.onProvideViewInstance().getResources();

        RoomConfig.RoomTypeEnum roomTypeEnum = entity.convertRoomType();

        // Only a room of the same type can reuse this presenter and activity. Any other type goes
        // through a fresh activity with the entity as an extra.
        if (roomTypeEnum == mModel.provideCurrentRoomType()) {
            int entranceTipColor = ContextCompat.getColor(mView.onProvideViewInstance(), R.color.color_4a70ff);
            int defaultBarrageColor = ContextCompat.getColor(mView.onProvideViewInstance(), R.color.color_71f2f2);
            int defaultBarrageFlagColor = ContextCompat.getColor(mView.onProvideViewInstance(), R.color.white);
            int consumeBarrageFlagColor = ContextCompat.getColor(mView.onProvideViewInstance(), R.color.color_ff583c);
            mModel.switchRoom(mView.onProvideViewInstance(), entity, entranceTipColor, defaultBarrageColor, defaultBarrageFlagColor, entranceTipColor, consumeBarrageFlagColor);
            mModel.setStickerServerSwitch(stickerServerSwitch, 2, 2000L);
            removeFlag2(FLAG2_IS_KICKED_BY_RELOGIN);
        } else {
            exitRoom(false);

            Bundle bundle = new Bundle();
            bundle.putParcelable("room_information", entity);
            mView.onReceivedOpenActivityInstructions(roomTypeEnum.actClass, bundle, true);
        }
    }

    private void processAnchorAnim(final MicQueueUserEntity anchor, final AnchorOrDuetDeputyDressInfo dressInfo, final boolean showOnMicQueue) {
        if (null == anchor || null == dressInfo) return;

        // Song resources are skipped entirely when optimisation level 2 of the SONG module asks to
        // hide them.
        boolean shouldHideSongRes = OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.SONG, 2);
        if (shouldHideSongRes) return;

        final FragmentActivity dependentAct = mView.onProvideViewInstance();

        new FashionsResourceGenerator().generateNormalRoomSingerAnimationResources(dependentAct, showOnMicQueue, anchor.isDuet(), dressInfo, anchor.getNickname(), anchor.getPortrait(),
                anchor.getYachtLevel(), anchor.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()), DeviceConfig.deviceWidthPixels(), false, new FashionsResourceGenerator.Callback<NormalRoomAnchorAnimationPairs>() {
                    @Override
                    public void onGenerateFinished(final NormalRoomAnchorAnimationPairs pairs) {
                        if (null == pairs) return;

                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                // The callback arrives after asynchronous resource generation. The
                                // activity may be finishing, or the mic queue may have moved on,
                                // so both are rechecked on the UI thread before any animation is
                                // played.
                                if (dependentAct.isFinishing()) return;

                                final MicQueueUserEntity tmpA = mModel.provideMicSequenceCurrentFirst();
                                // Matching by task id drops results that belong to a previous
                                // anchor. Without this check, a slow generation could play the old
                                // singer's animation over the new one.
                                if (null == tmpA || !TextUtils.equals(tmpA.getTaskId(), anchor.getTaskId())) return;

                                // The begin-sing animation with the mic-queue entry plays only at
                                // index 1 and only when the generator produced one. Otherwise the
                                // steady-state animations are used.
                                if (showOnMicQueue && 1 == mCurrentIndex && pairs.beginSingAnim != null) {
                                    if (tmpA.isDuet()) {
                                        mView.onReceivedPlayDuetAnchorWithOnMicQueueAnimationInstructions(pairs.beginSingAnim, pairs.duetInMicQueueAnim, pairs.duetLinkAnim, pairs.duetBackgroundAnim);
                                    } else {
                                        mView.onReceivedPlaySingAnchorWithOnMicQueueAnimationInstructions(pairs.beginSingAnim, pairs.singingAnim);
                                    }
                                } else {
                                    if (tmpA.isDuet()) {
                                        mView.onReceivedPlayDuetAnchorWithoutOnMicQueueAnimationInstructions(pairs.duetInMicQueueAnim, pairs.duetLinkAnim, pairs.duetBackgroundAnim);
                                    } else {
                                        mView.onReceivedPlaySingAnchorWithoutOnMicQueueAnimationInstructions(pairs.singingAnim);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    private void processDuetDeputyAnim(final MicQueueUserEntity anchor, final CurrentDuetDeputyUserEntity deputy, final AnchorOrDuetDeputyDressInfo dressInfo, final boolean showOnMicQueue) {
        if (null == anchor || null == deputy || null == dressInfo) return;

        final FragmentActivity dependentAct = mView.onProvideViewInstance();

        new FashionsResourceGenerator().generateNormalRoomSingerAnimationResources(dependentAct, showOnMicQueue, anchor.isDuet(), dressInfo, deputy.getNickname(), deputy.getPortrait(),
                deputy.getYachtLevel(), deputy.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()), DeviceConfig.deviceWidthPixels(), true, new FashionsResourceGenerator.Callback<NormalRoomAnchorAnimationPairs>() {
                    @Override
                    public void onGenerateFinished(final NormalRoomAnchorAnimationPairs pairs) {
                        if (null == pairs) return;

                        mView.onPostToUi(new Runnable() {
                            @Override
                            public void run() {
                                if (dependentAct.isFinishing()) return;

                                final CurrentDuetDeputyUserEntity tmpDeputy = mModel.provideMicSequenceCurrentDuetDeputy();
                                // A deputy is the same only if both the task id and the duet id
                                // match. The same task can change deputy, so the task id alone is
                                // not enough.
                                if (null == tmpDeputy || !TextUtils.equals(tmpDeputy.getTaskId(), deputy.getTaskId()) || !TextUtils.equals(deputy.getDuetId(), tmpDeputy.getDuetId()))
                                    return;

                                if (showOnMicQueue && 1 == mCurrentIndex && pairs.beginSingAnim != null) {
                                    mView.onReceivedPlayDuetDeputyWithOnMicQueueAnimationInstructions(pairs.beginSingAnim, pairs.duetInMicQueueAnim);
                                } else {
                                    mView.onReceivedPlayDuetDeputyWithOnMicQueueAnimationInstructions(pairs.duetInMicQueueAnim);
                                }

                            }
                        });
                    }
                });
    }

    private void notifyOthersSingerChanged() {
        // Event 30 tells other observers that the singer changed.
        EventProxy.notifyEvent(30);
    }

    private void notifyOthersDuetDeputyChanged(MicQueueUserEntity anchor, CurrentDuetDeputyUserEntity currentDeputy, PreDuetDeputyUserEntity preDeputy) {
        // Event 31 carries the anchor, then the previous deputy, then the current one. Observers
        // depend on this argument order.
        EventProxy.notifyEvent(31, anchor, preDeputy, currentDeputy);
    }

    private void processDuetSectionSingCharacterRecords(String taskId) {
        DuetSectionSingCharacterRecord[] records = mModel.provideDuetSectionSingCharacterRecords(taskId);
        if (null == records || 0 == records.length) return;

        for (DuetSectionSingCharacterRecord it : records) {
            if (null == it) continue;

            LyricDuetSection commonSection = it.getDuetSection();
            if (null == commonSection) continue;

            // An anchor-started even section, or a section the anchor is singing but did not
            // start, is reported to the view as sung by the anchor. Records with no section are
            // skipped.
            if (commonSection.isEvenSection() && it.isAnchorStartSing()) {
                mView.onReceivedDuetEvenSectionSingedByAnchor(commonSection.getStartLineIndex(), commonSection.getEndLineIndex());
            } else if (!it.isAnchorStartSing() && it.isAnchorSinging()) {
                mView.onReceivedDuetEvenSectionSingedByAnchor(commonSection.getStartLineIndex(), commonSection.getEndLineIndex());
            }
        }
    }

    private void notifyOthersLyricProgressChanged(int curTime, int endTime) {
        // Event 28 broadcasts lyric progress as the current time and the end time.
        EventProxy.notifyEvent(28, curTime, endTime);
    }

    private void notifyOthersDuetEvenSectionSingedByAnchor(MicQueueUserEntity taskId, int startLineIndex, int endLineIndex) {
        EventProxy.notifyEvent(29, taskId, startLineIndex, endLineIndex);
    }

    /**
     * 首次获取到自动送礼间隔时，初始化加速/减速状态
     */
    private void checkHasInitAutoSendGiftInterval() {
        // Initialisation repeats on every call until the view reports success, and only once the
        // model has a positive interval.
        if (!isInitAutoSendGiftInterval) {
            long current = mModel.provideCurrentAutoSendGiftInterval();
            if (current > 0) {
                // A positive neighbouring interval means the speed can still move in that
                // direction, which decides whether each button is enabled.
                boolean canDowned = mUtils.lookAutoSendGiftDownedInterval(current) > 0;
                boolean canUpped = mUtils.lookAutoSendGiftUppedInterval(current) > 0;

                isInitAutoSendGiftInterval = mView.onReceivedAutoSendGiftSpeedStatusChanged(canDowned, canUpped);
            }
        }
    }

    /**
     * 检测用户是否需要挂悬浮窗
     *
     * 不需要显示时关闭悬浮窗，否则初始化 roomFloatWindowManager
     */
    private void checkNeedShowFloatingWindow() {
        // A room flagged to hide the floating window closes it. Otherwise the manager is
        // initialised, but only if it exists.
        boolean shouldHide = HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoom();

        if (shouldHide) {
            mView.onReceivedDismissFloatWindow();
        } else {
            if (null != roomFloatWindowManager) {
                roomFloatWindowManager.init();
            }
        }
    }

    /**
     * 处理获取到歌词信息并且拉流推流成功的情况
     */
    private void processPullStreamStartedAndLyricDownloadFinished(MicQueueUserEntity currentAnchor, NewLyricInfo lyricInfo) {
        // Duet songs never schedule the avatar switch. They only start duet statistics, and only
        // once lyrics are available.
        if (currentAnchor.isDuet()) {
            if (null != lyricInfo) {
                mModel.requestStartDuetStatistics(currentAnchor, lyricInfo);
            }

            return;
        }

        // FLAG_HAS_DONE_SINGER_FOLLOW_TURN (bit 30) marks that the avatar-switch task has already been scheduled
        // for this song, so repeated stream or lyric callbacks do not queue it twice.
        if (hasFlag(FLAG_HAS_DONE_SINGER_FOLLOW_TURN)) {
            return;
        }

        // Base delay is 10 s. NORMAL mode adds the refrain offset, e.g. refrain 45000 gives 55000
        // ms. Other modes besides HALF keep the plain 10000.
        long delay = 10000L;
        if (null != lyricInfo && lyricInfo.getRefrain() != 0) {
            // The flag is set before the delay is computed, so even a zero-length refrain path in
            // a non-NORMAL, non-HALF mode counts as scheduled.
            addFlag(FLAG_HAS_DONE_SINGER_FOLLOW_TURN);
            RoomConfig.SingModeEnum tmpSing = mModel.provideRoomCurrentSingMode();
            if (tmpSing == RoomConfig.SingModeEnum.NORMAL) {
                delay += lyricInfo.getRefrain();
            } else if (tmpSing == RoomConfig.SingModeEnum.HALF) {
                int halfNext = lyricInfo.getHalfNext();
                int refrain = lyricInfo.getRefrain();

                if (refrain > halfNext) {
                    // In HALF mode playback starts at halfNext, so only the distance from there to
                    // the refrain is added. E.g. refrain 60000 and halfNext 40000 give 10000 +
                    // 20000 = 30000 ms.
                    delay += (refrain - halfNext);
                } else {
                    int duration = mModel.provideCurrentPullStreamDuration();
                    // When the refrain lies at or before halfNext, the base 10 s is dropped and
                    // the delay becomes 30% of what remains after halfNext. E.g. duration 200000
                    // and halfNext 100000 give 30000 ms. If duration is below halfNext, this comes
                    // out negative.
                    delay = (long) ((duration - halfNext) * 0.3f);
                }
            }

            mModel.requestRunDelayedTask(mTurnAnchorAvatarRunnable, delay);
        } else {
            int duration = mModel.provideCurrentPullStreamDuration();
            // With no usable refrain, the avatar task is scheduled only for streams longer than 10
            // s, at 30% of the duration. E.g. 180000 gives 54000 ms. Shorter or unknown durations
            // leave the flag unset, so a later call can still schedule it.
            if (duration > 10000L) {
                addFlag(FLAG_HAS_DONE_SINGER_FOLLOW_TURN);
                delay = (long) (duration * 0.3f);

                mModel.requestRunDelayedTask(mTurnAnchorAvatarRunnable, delay);
            }
        }
    }

    private void resetAutoSendGiftInterval() {
        mModel.requestChangeGiftAutoSendInterval(mUtils.lookAutoSendGiftDefaultInterval());
        // After a reset to the default interval, only slowing down is reported as available.
        mView.onReceivedAutoSendGiftSpeedStatusChanged(true, false);
    }

    private void notifyServerExitRoom() {
        mModel.requestExitRoom(mView.onProvideViewInstance());
    }

    private AccompanyInfo forceFindFirstCompereAccompany() {
        return RecordController.getInstance().forceFindFirstCompereAccompany();
    }

    private AccompanyInfo findNextCompereAccompany(boolean markDamaged) {
        final AccompanyInfo tmp = RecordController.getInstance().findNextAvailableCompereAccompany(markDamaged);
        // If nothing follows the current accompaniment, the search wraps around to the first
        // available one, so the result is null only when none is available.
        return null == tmp ? RecordController.getInstance().findFirstAvailableCompereAccompany() : tmp;
    }

    private void markCurrentCompereAccompanyDamaged() {
        RecordController.getInstance().markCurrentPlayingCompereAccompanyDamaged();
    }

    private void checkNeedTurnAnchorAvatar2FollowStatus(final MicQueueUserEntity anchor) {
        if (null == anchor) return;

        // Follow-status data is built on a background task. The anchor is checked three times, at
        // start, after resources are built and on the UI thread, because the mic queue can change
        // between steps.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] obj) {
                // 再次通过任务ID查看主播是否还在
                MicQueueUserEntity tmpAnchor = mModel.provideMicSequenceCurrentFirst();
                if (null == tmpAnchor) return;

                if (!TextUtils.equals(tmpAnchor.getTaskId(), (anchor.getTaskId()))) return;

                // Anchors already in the friend list get no follow prompt.
                if (IMManagerParty.instance().getExtChat().hasFriend(anchor.getUserId())) return;

                SingerExtraInfoEntity tmpExtraInfo = mModel.provideCurrentAnchorProcessedExtraInfo();
                // The processed extra info must belong to this same anchor. Otherwise another
                // singer's recommend reasons would be shown.
                if (null == tmpExtraInfo || tmpExtraInfo.getUserId() != anchor.getUserId()) return;

                Resources tmpRes = mView.onProvideViewInstance().getResources();

                final SingerAvatarFollowStatusDataPair[] pairs = mUtils.generateSingerAvatarFollowStatusDataPairs(tmpRes, tmpExtraInfo);

                // 获取到资源信息，再次检测，通过任务ID查看主播是否还在
                tmpAnchor = mModel.provideMicSequenceCurrentFirst();
                if (null == tmpAnchor) return;

                if (!TextUtils.equals(anchor.getTaskId(), tmpAnchor.getTaskId())) return;

                mView.onPostToUi(new Runnable() {
                    @Override
                    public void run() {
                        // 去UI线程再次通过任务ID查看主播是否还在
                        MicQueueUserEntity tmpAnchor = mModel.provideMicSequenceCurrentFirst();
                        if (null == tmpAnchor) return;

                        if (!TextUtils.equals(anchor.getTaskId(), tmpAnchor.getTaskId())) return;

                        // 确认主播仍然在，设置信息
                        for (int i = 0; i < pairs.length; i++) {
                            // A null slot still gets a call with count i + 1 and null content, so
                            // every position is reset rather than left with stale data.
                            if (pairs[i] == null) {
                                mView.onReceivedAnchorAvatarRecommendReason(i + 1, null, null, null, null);
                            } else {
                                mView.onReceivedAnchorAvatarRecommendReason(pairs[i].count, pairs[i].text, pairs[i].bubbleBg, pairs[i].cornerMark, pairs[i].textImage);
                            }
                        }

                        mView.onReceivedTurnAnchorAvatar2FollowStatus();
                        // 取消之前或许还没触发的延迟任务
                        mModel.cancelTurnAnchorAvatar2NormalStatusDelayTask();
                        // 13.5 秒后还原状态的延迟任务
                        mModel.startTurnAnchorAvatar2NormalStatusDelayTask(tmpAnchor, 13500L);
                    }
                });
            }
        }).postToBackground();
    }

    private void checkNeedTurnDeputyAvatar2FollowStatus(final CurrentDuetDeputyUserEntity deputy) {
        if (null == deputy) return;

        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] obj) {
                // 再次通过任务ID查看副唱是否还在
                MicQueueUserEntity tmpAnchor = mModel.provideMicSequenceCurrentFirst();
                // The deputy is read from the current anchor, so a missing anchor is treated the
                // same as a missing deputy.
                CurrentDuetDeputyUserEntity tmpDeputy = null == tmpAnchor ? null : tmpAnchor.getCurrentDuetDeputyUser();
                if (null == tmpDeputy) return;

                if (!TextUtils.equals(tmpDeputy.getTaskId(), deputy.getTaskId()) || !TextUtils.equals(deputy.getDuetId(), tmpDeputy.getDuetId())) return;

                if (IMManagerParty.instance().getExtChat().hasFriend(deputy.getUserId())) return;

                SingerExtraInfoEntity tmpExtraInfo = mModel.provideCurrentDeputyProcessedExtraInfo();
                if (null == tmpExtraInfo || tmpExtraInfo.getUserId() != deputy.getUserId()) return;

                Resources tmpRes = mView.onProvideViewInstance().getResources();

                final SingerAvatarFollowStatusDataPair[] pairs = mUtils.generateSingerAvatarFollowStatusDataPairs(tmpRes, tmpExtraInfo);

                // Unlike the anchor path, there is no recheck between building resources and
                // posting. The UI-thread check alone guards against a deputy change.
                mView.onPostToUi(new Runnable() {
                    @Override
                    public void run() {
                        // 去UI线程再次通过任务ID查看副唱是否还在
                        MicQueueUserEntity tmpAnchor = mModel.provideMicSequenceCurrentFirst();
                        CurrentDuetDeputyUserEntity tmpDeputy = null == tmpAnchor ? null : tmpAnchor.getCurrentDuetDeputyUser();
                        if (null == tmpDeputy) return;

                        if (!TextUtils.equals(tmpDeputy.getTaskId(), deputy.getTaskId()) || !TextUtils.equals(deputy.getDuetId(), tmpDeputy.getDuetId()))
                            return;

                        // 确认副唱仍然在，设置信息
                        for (int i = 0; i < pairs.length; i++) {
                            if (pairs[i] == null) {
                                mView.onReceivedDeputyAvatarRecommendReason(i + 1, null, null, null, null);
                            } else {
                                mView.onReceivedDeputyAvatarRecommendReason(pairs[i].count, pairs[i].text, pairs[i].bubbleBg, pairs[i].cornerMark, pairs[i].textImage);
                            }
                        }

                        mView.onReceivedTurnDeputyAvatar2FollowStatus();
                        // 取消之前或许还没触发的延迟任务
                        mModel.cancelTurnDeputyAvatar2NormalStatusDelayTask();
                        // 13.5 秒后还原状态的延迟任务
                        mModel.startTurnDeputyAvatar2NormalStatusDelayTask(deputy, 13500L);
                    }
                });
            }
        }).postToBackground();
    }

    private void offerShouldDismissWhileAnchorChangedDialog(DialogHint tmp) {
        // Null dialogs are never queued, because LinkedBlockingQueue rejects null.
        if (null == tmp) return;

        mShouldDismissDialogHintsWhileAnchorChanged.offer(tmp);
    }

    private void offerShouldDismissWhileAnchorChangedDialog(DialogFragment tmp) {
        if (null == tmp) return;

        mShouldDismissDialogsWhileAnchorChanged.offer(tmp);
    }

    /**
     * Queued dialogs are dismissed and removed together, which leaves the queue empty for the next
     * anchor. A DialogHint is dismissed only while it is showing, but a DialogFragment is
     * dismissed unconditionally.
     */
    private void dismissAllWhileAnchorChangedDialogs() {
        Iterator<DialogHint> iterator0 = mShouldDismissDialogHintsWhileAnchorChanged.iterator();
        while (iterator0.hasNext()) {
            DialogHint next = iterator0.next();
            if (null != next && next.isShowing()) {
                next.dismiss();
            }

            iterator0.remove();
        }

        Iterator<DialogFragment> iterator1 = mShouldDismissDialogsWhileAnchorChanged.iterator();
        while (iterator1.hasNext()) {
            DialogFragment next = iterator1.next();
            if (null != next) {
                next.dismiss();
            }

            iterator1.remove();
        }
    }

    private void offerShouldDismissWhileDeputyChangedDialog(DialogHint tmp) {
        if (null == tmp) return;

        mShouldDismissDialogHintsWhileDeputyChanged.offer(tmp);
    }

    /**
     * A null fragment is dropped, so the dismiss pass only meets a null entry if one reaches the
     * queue some other way.
     */
    private void offerShouldDismissWhileDeputyChangedDialog(DialogFragment fragment) {
        if (fragment != null) {
            mShouldDismissDialogsWhileDeputyChanged.offer(fragment);
        }
    }

    /**
     * 副唱变更时关闭所有需关闭的弹窗
     */
    private void dismissAllWhileDeputyChangedDialogs() {
        // Removing through the iterator is allowed here because LinkedBlockingQueue iterators are
        // weakly consistent, so a dialog offered during the loop neither throws nor stops the
        // pass.
        final Iterator<DialogHint> hintIterator = mShouldDismissDialogHintsWhileDeputyChanged.iterator();
        while (hintIterator.hasNext()) {
            final DialogHint hint = hintIterator.next();
            if (hint != null && hint.isShowing()) {
                hint.dismiss();
            }
            // Each entry is removed even when it is null or already hidden, so the queue always
            // ends empty and never holds a dialog from an earlier deputy.
            hintIterator.remove();
        }
        final Iterator<DialogFragment> fragmentIterator = mShouldDismissDialogsWhileDeputyChanged.iterator();
        while (fragmentIterator.hasNext()) {
            final DialogFragment fragment = fragmentIterator.next();
            if (fragment != null) {
                fragment.dismiss();
            }
            // Fragments are dismissed without a showing check, so every queued fragment gets
            // dismiss called once and is then dropped from the queue.
            fragmentIterator.remove();
        }
    }

    private void reportPushStreamRecord() {
        final PushStreamRecordEntity entity = mModel.provideOnlineResourceAccompanyPushStreamRecord();
        if (entity != null) {
            // The stored record is cleared before the task runs, so a later call finds null and
            // the same record is reported at most once.
            mModel.saveOnlineResourceAccompanyPushStreamRecord(null);
            new PushStreamStatisticTask(entity).run();
        }
    }

    private void reportPushStreamRecordWithNotStart(int status, AccompanyInfo info) {
        new PushStreamStatisticTask(new PushStreamRecordEntity(status, info)).run();
    }

    private void examineByQuit(ShowScoreGuideRequirementStatisticsEntity entity) {
        VideoExaminer.ins().examineByRoomQuit(mView.onProvideViewInstance(), BaseUserConfig.ins().getUserIdInt(),
                BaseUserConfig.ins().getLevel(), (int) TimeFormat.getServerTimeByLocal(), entity);
    }

    private void subscribeDuetRemoteVolume() {
        // Any earlier subscription is cancelled first, so calling this again never leaves two
        // listeners on the duet volume.
        unsubscribeDuetRemoteVolume();
        final TuneParametersModule module = mModel.provideTuneParametersModule();
        // With no tune module the field stays null after the unsubscribe above, so nothing is
        // listening.
        if (module != null) {
            mDuetRemoteVolumeChangedSubscription = module.duet().subscribeDuetRemoteVolumeChanged(mDuetRemoteVolumeChangedSubscriber);
        }
    }

    private void unsubscribeDuetRemoteVolume() {
        // The field is cleared before unsubscribe is called, so a nested call during unsubscribe
        // sees null and cannot cancel the same subscription twice.
        final Subscription subscription = this.mDuetRemoteVolumeChangedSubscription;
        this.mDuetRemoteVolumeChangedSubscription = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * 释放房间资源（仅执行一次）
     */
    private void release() {
        // FLAG_IS_RELEASED is set before any teardown runs, so a second call, even one made from inside
        // this block, returns without doing anything.
        if (!hasFlag(FLAG_IS_RELEASED)) {
            addFlag(FLAG_IS_RELEASED);
            mView.onReceivedReleaseCompereVoiceControlDialogInstructions();
            // The model subscriber is detached before the message and room unsubscribes, so
            // callbacks raised during teardown do not reach this presenter.
            mModel.setSubscriber(null);
            RecordController.getInstance().resetBGS();
            mModel.unsubscribeCommonMessages();
            mModel.unsubscribeNetworkDelay();
            mModel.unsubscrbeChatStickers();
            mModel.unsubscribeRoomMembers();
            mModel.unsubscribeMicSequence();
            mModel.unsubscribeMicSequenceCount();
            mModel.unsubscribeSettingsRoomConfig();
            mModel.unsubscribeChatResponse();
            mModel.unsubscribeChatMessages();
            removeFlag2(FLAG2_MAIN_PAGE_SUBSCRIBED_BARRAGE);
            mModel.unsubscribeTreasureBoxMessages();
            mModel.unsubscribeAudioService();
            mModel.unsubscribeRedPacketMessages();
            mModel.unsubscribeRoomActivities();
            // This reads FLAG_KICKED_BY_ADMIN as the first argument; FLAG_KICKED_BY_ADMIN is only read here, never changed.
            mModel.releaseRoom(hasFlag(FLAG_KICKED_BY_ADMIN), true);
            NetworkUtils.unregisterMobileNetworkListener(this);
            EventProxy.removeEventListener(this);
            mBarrageController = null;
            // A local copy is taken and the callback is cleared before release, so the factory
            // cannot call back into this presenter while it shuts down.
            final RoomBarrageFactory barrageFactory = this.mBarrageFactory;
            if (barrageFactory != null) {
                barrageFactory.setCallback(null);
                this.mBarrageFactory.release();
                this.mBarrageFactory = null;
            }
            mEnterRoomQueue.clear();
            releaseBackpackItemsObservable();
            destroyAnimationFactory();
            SensitiveFilter.releaseInstance();
            BarrageBackgroundType.clearCache();
            // The float window subscription follows the same read, clear, then unsubscribe order
            // as the duet volume subscription.
            final Subscription floatWindowSubscription = this.roomFloatWindowSubscription;
            this.roomFloatWindowSubscription = null;
            if (floatWindowSubscription != null) {
                floatWindowSubscription.unsubscribe();
            }
            roomFloatWindowManager = null;
            releaseSoundPool();
            // The app status config may be null; in that case the in-room state is left unchanged.
            final AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
            if (appStatusConfig != null) {
                appStatusConfig.setInNormalRoom(false);
            }
        }
    }

    @Override
    public void onReceivedCompereBGSFinished() {
    }

    @Override
    public void onReceivedGiftInLimiterMode(OtherGiftMessage message) {
    }

    @Override
    public void onReceivedMultiGiftInLimiterMode(OtherMultiGiftMessage message) {
    }

    @Override
    public void onReceivedSelfIsInVoiceSeatsRequestQueueChanged(boolean inQueue) {
    }

    @Override
    public void onReceivedThisRoomGiftRewardCriticalHitInLimiterMode(long senderId, int giftId, int giftCount, String senderName, int multiple,
            int rewardCount, long rewardAmount, int rewardType) {
    }

    @Override
    public void onReceivedTreasureBoxAppearedInLimiterMode(RoomTreasureBoxAppearMessage message) {
    }

    @Override
    public void onReceivedTreasureBoxFinishedInLimiterMode(RoomTreasureBoxFinishMessage message) {
    }

    @Override
    public void onRequestAnchorInformationFailed(String anchorId, String anchorName, int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestAppendMicSequenceSucceed(boolean appended) {
    }

    @Override
    public void onRequestExitRoomFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestExitRoomSucceed() {
    }

    @Override
    public void onRequestFollowSingerFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestGiftWeekRankingSucceed(JSONArray rankings, long startTime, long endTime) {
    }

    @Override
    public void onRequestGiftsFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestJoinVoiceSeatsSucceed(int seatIndex, String message, VoiceSeatsUserEntity entity) {
    }

    @Override
    public void onRequestRedPacketVerifyFailed(RedPacketEntity entity, int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestReviseBanMicFailed(int errorCode, String errorMessage, RoomConfig.BanMicModeEnum banMicMode) {
    }

    @Override
    public void onRequestReviseRoomCutSingModeFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestReviseRoomModeFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestReviseRoomPasswordFailed(int errorCode, String errorMessage, boolean hasPassword) {
    }

    @Override
    public void onRequestReviseRoomRestrictModeFailed(int errorCode, String errorMessage, RoomConfig.RoomRestrictMode mode) {
    }

    @Override
    public void onRequestReviseRoomSongCountModeFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestReviseRoomTreasureBoxReceiveModeFailed(int errorCode, String errorMessage,
            RoomConfig.RoomTreasureBoxReceiveMode mode) {
    }

    @Override
    public void onRequestReviseSingModeFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestSilenceFollowSingerFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onRequestUnCollectRoomFail(int errorCode, String errorMessage) {
    }

    /**
     * 半合唱模式主唱弹窗提示任务
     */
    private static final class DuetHalfModeAnchorPopupHintTask implements Runnable {
        /**
         * Set by the code that schedules the task, which compares it to the task id of the current
         * first mic entry when the task runs.
         */
        private String taskId;
        private long timestamp;

        private final WeakReference<RoomPresenter> mPresenterReference;

        private DuetHalfModeAnchorPopupHintTask(RoomPresenter presenter) {
            mPresenterReference = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            // The task holds the presenter only weakly, so a delayed run after the room is gone
            // finds null and does nothing.
            final RoomPresenter presenter = mPresenterReference.get();
            if (presenter == null) return;
            final RoomContract.IModel model = (RoomContract.IModel) presenter.mModel;
            final RoomContract.IView view = (RoomContract.IView) presenter.mView;
            if (model == null || view == null) return;
            final MicQueueUserEntity micQueueUserEntity = model.provideMicSequenceCurrentFirst();
            // The hint only shows if the same task is still first on the mic queue, so a stale run
            // after the queue moved on is skipped; the daily count only goes up when the hint is
            // actually shown.
            if (micQueueUserEntity != null && TextUtils.equals(micQueueUserEntity.getTaskId(), taskId)) {
                view.onReceivedShowDuetHalfModePopupHintInstructions();
                // timestamp is passed to the daily counter, so the count is tied to the time
                // stored when the task was built, not the time it runs.
                HelperUtils.getHelperAppInstance().appendDuetHalfModePopupDailyShownCount(timestamp);
            }
        }
    }

    /**
     * 半合唱模式副唱弹窗提示任务
     */
    private static final class DuetHalfModeDeputyPopupHintTask implements Runnable {
        private String taskId;
        private String duetId;
        private long timestamp;

        private final WeakReference<RoomPresenter> mPresenterReference;

        private DuetHalfModeDeputyPopupHintTask(RoomPresenter presenter) {
            mPresenterReference = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            final RoomPresenter presenter = mPresenterReference.get();
            if (presenter == null) return;
            final RoomContract.IModel model = (RoomContract.IModel) presenter.mModel;
            final RoomContract.IView view = (RoomContract.IView) presenter.mView;
            if (model == null || view == null) return;
            final CurrentDuetDeputyUserEntity currentDuetDeputyUserEntity = model.provideMicSequenceCurrentDuetDeputy();
            // Both the task id and the duet id must still match, so a change of deputy within the
            // same song also cancels the hint.
            if (currentDuetDeputyUserEntity != null && TextUtils.equals(currentDuetDeputyUserEntity.getTaskId(), taskId) && TextUtils.equals(currentDuetDeputyUserEntity.getDuetId(), duetId)) {
                view.onReceivedShowDuetHalfModePopupHintInstructions();
                HelperUtils.getHelperAppInstance().appendDuetHalfModePopupDailyShownCount(timestamp);
            }
        }
    }

    /**
     * An inner, non-static class, so it uses the presenter's current mModel and mView each time a
     * button is clicked.
     */
    private class InteriorRedPacketDialogListener implements ReceiveRedPacketDialogListener {

        @Override
        public void onDismissClicked(DialogHint dialog) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onSkipClicked(DialogHint dialog, RedPacketEntity redPacket) {
            if (dialog != null) {
                dialog.dismiss();
            }
            ((RoomContract.IModel) mModel).skipRedPacket(redPacket);
        }

        @Override
        public void onReceivedHistoriesClicked(DialogHint dialog, RedPacketEntity redPacket) {
            final Bundle bundle = new Bundle();
            // redPacket is used without a null check here and in the receive handler, so callers
            // must pass a non-null packet.
            bundle.putLong("id", redPacket.getRedPacketId());
            ((RoomContract.IView) mView).onReceivedOpenActivityInstructions(RedEnvelopeDetailsActivity.class, bundle, false);
        }

        @Override
        public void onReceiveClicked(ReceiveRedPacketDialogResultReceiver resultReceiver, DialogHint dialog, RedPacketEntity redPacket) {
            // A password packet first posts its message to chat as the password, after the
            // sensitive filter, and then opens the packet; an empty message, or one the filter
            // reduces to empty, is not sent, but the open request still goes out.
            if (redPacket.isPasswordRedPacket()) {
                String message = redPacket.getMessage();
                if (message != null && message.length() > 0) {
                    message = SensitiveFilter.instance().get(((RoomContract.IView) mView).onProvideViewInstance(), message);
                    if (message != null && message.length() > 0) {
                        ((RoomContract.IModel) mModel).requestSendChatMessage(message);
                    }
                }
                ((RoomContract.IModel) mModel).requestOpenRedPacket(((RoomContract.IView) mView).onProvideViewInstance(), redPacket, resultReceiver);
            } else if (redPacket.isPromoRedPacket()) {
                ((RoomContract.IModel) mModel).requestOpenRedPacket(((RoomContract.IView) mView).onProvideViewInstance(), redPacket, resultReceiver);
            } else {
                final BaseUserEntity toUser = redPacket.getToUser();
                if (toUser != null) {
                    // A packet for a user on the local blacklist is not requested; the toast is
                    // shown and the receiver is told the request is finished, so the dialog does
                    // not wait for a reply.
                    if (!IMManagerParty.instance().getExtChat().isInBlacklist(toUser.getUserId())) {
                        ((RoomContract.IModel) mModel).requestOpenRedPacket(((RoomContract.IView) mView).onProvideViewInstance(), redPacket, resultReceiver);
                    } else {
                        ((RoomContract.IView) mView).onReceivedToastNotify(R.string.red_packet_is_in_blacklist);
                        resultReceiver.receiveRequestFinished();
                    }
                } else {
                    // A packet with no target user is closed the same way, with no request and no
                    // toast.
                    resultReceiver.receiveRequestFinished();
                }
            }
        }
    }
}
