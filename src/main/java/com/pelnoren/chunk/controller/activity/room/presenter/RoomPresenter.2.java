package com.pelnoren.chunk.controller.activity.room.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.UnsynchronizedAnimationId;
import com.pelnoren.chunk.app.tools.memory.trigger.TriggerLaunchQueue;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.branch.BranchAnalysis;
import com.pelnoren.chunk.controller.activity.gift.BaseGiftDialogFragment;
import com.pelnoren.chunk.controller.activity.gold.shop.GoldCoinShopActivityV2;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RedPacketAnimationIdObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RedPacketSubscriber;
import com.pelnoren.chunk.controller.activity.room.observable.RoomFloatWindowObservable;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.gift.DressInfo;
import com.pelnoren.chunk.model.gift.GiveInfo;
import com.pelnoren.chunk.model.gift.GoldShop;
import com.pelnoren.chunk.model.gift.NoviceInfo;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.gift.ReturnUserInfo;
import com.pelnoren.chunk.model.home.user.SuspensionInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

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

    private final int[] mSoundId = new int[2];
    /**
     * Starts with barrage open and the first-entry flag set. The FLAG_ constants are bits of this
     * int, so each must be a distinct power of two. FLAG2_ values are a separate set, given to
     * addFlag2.
     */
    private int mFlags = FLAG_OPEN_BARRAGE | FLAG_FIRST_INTO_ROOM;
    private long mPreUpdateGiftRankingTime = 0L;
    private long mPreUpdateGiftRankingTimeForRequest = 0L;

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

    private int mPreGiftRankingCount = 0;
    private int mCurrentIndex = 0;
    /**
     * -1 means no earlier value has been recorded yet.
     */
    private int preNormalModeDuration = -1;
    private int preProgress = -1;
    private final SparseArray<Long> mEnterRoomRecorder = new SparseArray<>();
    /**
     * Volatile because the delayed timeout tasks may read these fields on a different thread from
     * the one that assigns them.
     */
    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;
    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;
    private volatile Runnable mFloatWindowBackUserTimeoutRunnable;

}
