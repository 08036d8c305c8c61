package com.pelnoren.chunk.controller.activity.groom.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import com.pelnoren.chunk.absroom.AbsRoomContract;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.gold.shop.GoldCoinShopActivityV2;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.observable.RoomFloatWindowObservable;
import com.pelnoren.chunk.controller.activity.room.tools.TimeCountDownTask;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.gift.DressInfo;
import com.pelnoren.chunk.model.gift.GiveInfo;
import com.pelnoren.chunk.model.gift.GoldShop;
import com.pelnoren.chunk.model.gift.NoviceInfo;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.gift.ReturnUserInfo;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyGrabUserEntity;
import com.pelnoren.party.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import org.json.JSONArray;

public class GoldenMelodyRoomPresenter extends GoldenMelodyGrabRoomContract.IPresenter implements GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber,
        GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback, NetworkUtils.MobileNetworkListener {
    /**
     * The FLAG_ constants are single bits OR-ed into mFlags, and each value must stay a distinct
     * power of two. 0x40 is not used in this set. FLAG_HAS_SHOW_JOIN_ROOM_COMPLAIN_TIPS is
     * 0x80000000, which is the sign bit of an int, so tests on it must use a mask rather than a
     * comparison with zero.
     */
    private final int FLAG_NOT_INITIALED = 0x1;

    private final int FLAG_JOIN_GROUP_SUCCEED = 0x2;

    private final int FLAG_VIEW_CREATED = 0x4;

    private final int FLAG_BARRAGE_PREPARED = 0x8;

    private final int FLAG_DELAY_SUBSCRIBE_BARRAGE = 0x10;

    private final int FLAG_PAGE_SCROLLING = 0x20;

    private final int FLAG_IS_KICKED = 0x80;

    private final int FLAG_RELEASED = 0x100;

    private final int FLAG_VIEW_FORCE_GROUND = 0x200;

    private final int FLAG_RANDOM_MATCH_TIME_OUT = 0x400;

    private final int FLAG_DELAY_START_CAMPAIGN = 0x800;

    private final int FLAG_GUIDE_SING_WAITING_RESOURCE_DOWNLOAD = 0x1000;

    private final int FLAG_USER_SING_WAITING_RESOURCE_DOWNLOAD = 0x2000;

    private final int FLAG_OTHER_SING_WAITING_RESOURCE_DOWNLOAD = 0x4000;

    private final int FLAG_DELAY_LOAD_RESOURCE = 0x8000;

    private final int FLAG_SELF_NEED_SEND_PROGRESS = 0x10000;

    private final int FLAG_DELAY_SHOW_SYSTEM_NOTICE = 0x20000;

    private final int FLAG_NOT_SHOW_GRAB_MIC_BUTTON = 0x40000;

    private final int FLAG_SHOW_CAR_DECORATION_ANIM = 0x80000;

    private final int FLAG_INTO_ROOM_FROM_MODE_SELECT = 0x100000;


    private final int FLAG_HAS_FORCE_SYNC_MEMBERS = 0x200000;

    private final int FLAG_NOT_REACHED_5S = 0x400000;

    private final int FLAG_NOT_GRAB = 0x800000;

    private final int FLAG_DELAY_GUIDE_SING = 0x1000000;

    private final int FLAG_NOT_REACHED_3S = 0x2000000;

    private final int FLAG_HAD_NOTIFY_5S_REACHED = 0x4000000;

    private final int FLAG_HAD_NOTIFY_3S_REACHED = 0x8000000;

    private final int FLAG_HAD_PLAY_GAME = 0x10000000;
    private final int FLAG_HAD_DONE_TURN_ROOM_DELAY = 0x20000000;

    private final int FLAG_DELAY_START_NEXT_ROUND_PREPARING = 0x40000000;

    private final int FLAG_HAS_SHOW_JOIN_ROOM_COMPLAIN_TIPS = 0x80000000;

    /**
     * FLAG2_ values live in a second bit set, because the first int has used all 32 bits. Their
     * values overlap the FLAG_ constants and must never be tested against mFlags.
     */
    private final int FLAG2_HAS_SYNC_COMPLAIN_CONFIGS = 0x1;

    private final int FLAG2_IS_KICKED_BY_RELOGIN = 0x2;

    private final int FLAG2_IS_REQUESTING_OTHER_ROOM_INFO = 0x4;

    private final int REQUEST_CODE_INPUT = 0x1;

    private final int REQUEST_CODE_SELECT_STYLE = 0x2;

    private final int REQUEST_CODE_INFORMATION_ACT = 0x3;

    private final int CONFIG_HINT_TIME_OUT_MAX_MEMBER_COUNT = 1;

    /**
     * This value is in seconds and sets the dismiss countdown after the room owner leaves.
     */
    private final long CONFIG_OWNER_LEAVE_ROOM_DISMISS_TIME = 30L;

    private final String SING_FINISH_MESSAGE_MISMATCHED_REASON = "mismatched_sing_finish_message_unknown_reason";

    private final String SING_FINISH_MESSAGE_MISMATCHED_REASON_RECEIVED_GRAB_RANK_MESSAGE = "received_grab_rank_message";

    /**
     * The presenter starts with only the not-initialised bit set. Every other state bit is added
     * and removed as the room lifecycle proceeds.
     */
    private int mFlags = FLAG_NOT_INITIALED;

    private int mCurrentMode = 0;

    private float mCurrentEffectVolume=1.0f;
    private int mFirstSongId = -1;
    private float mSavedMediaPlayVolume = 1.0f;


    private RoomBarrageFactory mBarrageFactory;



    private IBarrageControl mBarrageController;

    /**
     * These Runnables are kept so the same instance can be cancelled and rescheduled. They are
     * volatile because they are assigned in callbacks and read again when rescheduling.
     */
    private volatile Runnable mFloatWindowBackUserTimeoutRunnable;

    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;

    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;

    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;


    private long preShowGiftRewardCriticalHitBarrageTimeMillis;


    private final AbsRoomContract.IRoomModel.ChatMessagesSubscriber mChatMessageSubscriber = new AbsRoomContract.IRoomModel.ChatMessagesSubscriber() {
        @Override
        public void onReceivedHistoryMemberChatMessages(List<AbsRoomChatMessage> chatMessages) {
            mView.onReceivedCacheChatMessages(chatMessages);
        }

        @Override
        public void onReceivedNewMemberChatMessage(AbsRoomChatMessage chatMessage) {
            mView.onReceivedNewChatMessage(chatMessage);
        }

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
                // Recycling is skipped unless the chat list has also released the message.
                // Recovering it earlier would let the pool hand out an object that is still on
                // screen.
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
     * Each tick passes the remaining time to the view. Completion is not handled here.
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

    private final AbsRoomContract.IRoomModel.RoomGiftsSubscriber<GoldenMelodyGrabUserEntity> mRoomGiftsSubscriber = new AbsRoomContract.IRoomModel.RoomGiftsSubscriber<GoldenMelodyGrabUserEntity>() {

        @Override
        public void onReceivedGiftsList(List<ImagePresentEntity> entities) {
            // The gift the user sent last time is preselected if it is still in the list.
            // Otherwise the first gift is preselected, and on an empty list the selection is null.
            // When no previous gift id is stored (id 0 or less), the first entry is used directly.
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

        @Override
        public void onReceivedAutoSendGiftUpdated(ImagePresentEntity giftEntity, int giftTotalNum, int position, boolean fromWaitingQueue) {
            // Updates coming from the waiting queue trigger the next auto-send step. Only updates
            // outside the queue are forwarded to the view as a count change.
            if (!fromWaitingQueue) {
                mView.onReceivedAutoSendGiftUpdated(giftTotalNum, position);
            } else {
                processGiftAutoSend(giftTotalNum);
            }
        }

        @Override
        public void onReceivedAutoSendGiftCompleted(ImagePresentEntity giftEntity, int position) {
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
            // A multi-send is issued only if the target is still the current singer. A check that
            // arrives after the singer has changed is dropped rather than sent to someone who is
            // no longer singing.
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
            // The singer total is applied only when it is non-zero, so a zero result leaves the
            // cached K-bean count untouched and skips the change notification.
            if (totalSinger != 0) {
                BaseUserConfig.ins().insKdNumOnBurst(totalSinger);
                onReceivedKBeansNumberChanged();
            }
        }

        @Override
        public void onRequestMultiSendGiftFailed(GoldenMelodyGrabUserEntity sendTargetEntity, int code, String message) {
            // Any failure code above 100001 stops all automatic gift sending to the current
            // singer, so a failed batch does not keep retrying. The specific code branches below
            // still run after that.
            if (code > 100001) {
                GoldenMelodyGrabUserEntity currentSinger = mModel.provideCurrentGoldenMelodyGrabCampaignSinger();
                mModel.requestStopAnyGiftAutoSend(currentSinger);
            }
            // Code 130002 triggers the not-enough-balance prompt, which also re-syncs the K-bean
            // count. Codes 150001 and 150007 show a dialog whose confirm action reloads the gift
            // list for the current room type. Code 150008 shows a fixed localized string. Every
            // other code shows the server's own message text.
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
            // Level 1 is local only: a chat line, and sometimes a barrage, for this user. Levels 2
            // and 3 build a multi-language message that is broadcast to the whole group. Other
            // levels produce nothing.
            if (triblingLevel == 1) {
                String content = null;
                // A reward of 0 or less selects the string without the reward amount. A positive
                // reward selects the variant that includes it.
                if (triblingReward <= 0) {
                    content = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level1, triblingMultiple, multiple);
                } else {
                    content = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level1_with_integral, triblingMultiple, multiple, triblingReward);
                }
                long nowTimerMillis = System.currentTimeMillis();
                // The critical-hit line is throttled to one barrage per second. A second hit
                // within 1000 ms of the last one still reaches the chat page but not the barrage.
                // The timestamp is refreshed on every hit, so a steady stream of hits under 1000
                // ms apart keeps the barrage suppressed until a one-second gap occurs.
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
                    // Values of giftCount up to 1 use the single-hit wording. Larger counts use
                    // the bomb wording, whose format arguments put the nickname first.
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
            // Nothing is broadcast for level 1, for unknown levels, or when the built message has
            // no content.
            if (message != null && message.hasContent()) {
                mModel.requestSendIMGroupRoomCommonMessage(0, "", message);
            }
        }
    };


    private final RoomFloatWindowManager roomFloatWindowManager = new RoomFloatWindowManager(RoomConfig.RoomTypeEnum.Grab);
    private Subscription roomFloatWindowSubscription = roomFloatWindowManager.addObservable(new RoomFloatWindowObservable() {
        @Override
        public void onAllFloatWindowCached() {
            // When the helper app says float windows must not appear in this room, they are
            // dismissed before any entry is built.
            if(HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoomGoldenMelody()) {
                mView.onReceivedDismissFloatWindow(true);
                return;
            }
            RoomConfig.RoomFloatWindowSourceEnum[] roomSuspensionSourceEnums = BaseUserConfig.ins().getRoomSuspensionSourceEnum();
            // A null or empty source list means no float window is configured, so the window is
            // dismissed.
            if (roomSuspensionSourceEnums == null || roomSuspensionSourceEnums.length <= 0) {
                mView.onReceivedDismissFloatWindow(true);
                return;
            }
            ArrayList<RoomFloatWindowEntity> windowEntities = new ArrayList<>();
            PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
            for (RoomConfig.RoomFloatWindowSourceEnum itemSourceEnum : roomSuspensionSourceEnums) {
                // Null entries in the configured source array are skipped. The remaining entries
                // are shown in the configured order.
                if (itemSourceEnum == null) {
                    continue;
                }
                switch (itemSourceEnum) {
                    case BackUser: {
                        if (packageInfo != null) {
                            // Server time is used instead of device time, so a skewed device clock
                            // does not show or hide an offer early. The entry is built only while
                            // the timeout is still in the future.
                            long currentServer = TimeFormat.getServerTimeByLocal();
                            ReturnUserInfo backUserInfo = packageInfo.getBackUserInfo();
                            if (backUserInfo != null) {
                                long timeOut = backUserInfo.getTimeout();
                                if (timeOut > currentServer) {
                                    ReturnUserInfo.Module chatRoom = backUserInfo.getChatRoom();
                                    String icon = chatRoom == null ? null : chatRoom.getIcon();
                                    if (!TextUtils.isEmpty(icon)) {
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
                                            // One Runnable per float-window kind is created lazily
                                            // and reused. Any earlier scheduled copy is cancelled
                                            // before it is posted again, so repeated cache
                                            // notifications leave at most one pending re-check for
                                            // this kind rather than stacking several.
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
                                            // The timeout and the server time are in seconds and
                                            // the delayed task takes milliseconds, so the
                                            // difference is scaled by 1000. For example, a timeout
                                            // of 1,700 and a server time of 1,640 give 60 s, which
                                            // schedules a re-check in 60,000 ms. When that runs,
                                            // checkNeedShowFloatingWindow rebuilds the list, and
                                            // the expired entry drops out because timeOut is no
                                            // longer greater than the server time.
                                            mModel.requestRunDelayedTask(mFloatWindowBackUserTimeoutRunnable, (timeOut - currentServer) * 1000);
                                        } else {
                                            // An icon that is not yet in the disk cache is not
                                            // shown this round. It is only downloaded in the
                                            // background, and the entry appears on a later rebuild
                                            // once the file exists.
                                            mModel.requestSilenceDownloadImage(icon);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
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
                                                            // The package info is read again at click time
                                                            // instead of being captured, so the dialog shows the
                                                            // current offer. If it has since become null, the
                                                            // click does nothing.
                                                            PackageInfo packageInfo = BaseUserConfig.ins().getPackageInfo();
                                                            if (packageInfo != null) {
                                                                HashMap<String, String> dynamicBranchMaps = new HashMap<>();
                                                                new BranchAnalysis().eventCustom(mView.onProvideViewInstance(), "click_pack_novice", "", dynamicBranchMaps);
                                                                // The second argument chooses the package kind: 1
                                                                // here for the novice pack and 0 for the give pack
                                                                // below. After a successful purchase the float
                                                                // windows are rebuilt so the bought offer
                                                                // disappears.
                                                                mView.onReceivedOpenGiftPackageInstructions(packageInfo, 1, left, top, right, bottom, mModel.provideRoomCurrentId(), new BaseGiftDialogFragment.IGiftBuyStateListener() {
                                                                    @Override
                                                                    public void onBuySucceed() {
                                                                        checkNeedShowFloatingWindow();
                                                                    }
                                                                });
                                                                // The click is reported with the Pack source type,
                                                                // the same as the give pack, and with the novice
                                                                // pack id as the identifier.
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
                    case DressShop: {
                        if (packageInfo != null) {
                            DressInfo dressInfo = packageInfo.getDressInfo();
                            if (dressInfo != null) {
                                long currentTime = TimeFormat.getServerTimeByLocal();
                                long timeout = dressInfo.getTimeout();
                                // For the dress shop, the entry stays visible only while the
                                // server time is before the timeout.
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
                    case Suspension: {
                        List<SuspensionInfo> suspensionInfos = BaseUserConfig.ins().getRoomSuspensionList();
                        if (!CollectionUtils.isEmpty(suspensionInfos)) {
                            // Suspension entries have no timeout and no re-check task. They remain
                            // until the cached list changes and the windows are rebuilt.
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
                    case GoldShop: {
                        if (packageInfo != null) {
                            GoldShop goldShop = packageInfo.getGoldShop();
                            // The gold shop entry depends only on needShowRoom and a non-empty
                            // icon. It is not gated on the disk cache, so it may show before its
                            // image has loaded.
                            if (goldShop != null && goldShop.needShowRoom()) {
                                String roomIcon = goldShop.getRoomIcon();
                                if (!TextUtils.isEmpty(roomIcon)) {
                                    windowEntities.add(new RoomFloatWindowEntity(roomIcon,
                                            new RoomFloatWindowEntity.RoomFloatWindowAction() {
                                                @Override
                                                public void onFloatWindowItemClicked(int left, int top, int right, int bottom) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("gold_source_type", "room");
                                                    mView.onReceivedOpenActivityInstructions(GoldCoinShopActivityV2.class, bundle, false);
                                                    // The gold shop click is reported with a null id,
                                                    // since this source carries no package id.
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
            // When no entry qualified, the window is dismissed rather than left showing stale
            // entries.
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

}
