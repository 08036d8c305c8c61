package com.pelnoren.chunk.controller.activity.groom.presenter;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.absroom.AbsRoomContract;
import com.pelnoren.chunk.analysis.Party3020Logger;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan;
import com.pelnoren.chunk.controller.activity.groom.GoldenMelodyGrabRoomContract;
import com.pelnoren.chunk.controller.activity.groom.home.style.entity.GoldenMelodyHomeStyleEntity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomFloatWindowManager;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyStyleEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.HashMap;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

import party.xlog.android.sdk.LogApi;

public class GoldenMelodyRoomPresenter extends GoldenMelodyGrabRoomContract.IPresenter implements
        GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGrabCampaignRoomMessageSubscriber,
        GoldenMelodyGrabRoomContract.IModel.IGoldenMelodyGRabCampaignRoomRequestCallback,
        NetworkUtils.MobileNetworkListener {


    /**
     * Holds a final ranking whose display was deferred, with the room and play it belongs to.
     */
    private static class DelayShowFinalRankEntity {
        private final GoldenMelodyFinalRankEntity rank;

        private final String roomId;

        private final String playId;

        public DelayShowFinalRankEntity(GoldenMelodyFinalRankEntity rank, String roomId, String playId) {
            this.rank = rank;
            this.roomId = roomId;
            this.playId = playId;
        }
    }



    // 常规标识
    private int mFlags;

    // 扩充标识
    private int mFlags2;

    /**
     * 页面模式
     */
    private int mCurrentMode;

    /**
     * 当前正在演唱的人员索引
     */
    private int mCurrentIndex;

    private DelayShowFinalRankEntity mDelayShowFinalRank;

    /**
     * 消息接收器
     */
    private final AbsRoomContract.IRoomModel.ChatMessagesSubscriber mChatMessageSubscriber;

    /**
     * 弹幕控制器
     */
    private IBarrageControl mBarrageController;

    /**
     * 弹幕工厂
     */
    private RoomBarrageFactory mBarrageFactory;

    private final RoomFloatWindowManager roomFloatWindowManager;

    private volatile Runnable mFloatWindowGiftNovicePackageTimeoutRunnable;

    private volatile Runnable mFloatWindowGiftGivePackageTimeoutRunnable;

    private volatile Runnable mFloatWindowFashionsShopTimeoutRunnable;

    private boolean hasFlag(int flag) {
        return (flag & mFlags) != 0;
    }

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
        // Stays false unless the intent carries a valid melody style or room entity; without one
        // the connection is intercepted and no model setup happens.
        boolean enable = false;

        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            appStatusConfig.setInGrabRoom(true);
        }

        // A restored instance ignores the intent extras, so it always ends in the intercept path.
        if (intent != null && !fromSaved) {
            if (intent.hasExtra("melody_style")) {
                Parcelable parcelable = intent.getParcelableExtra("melody_style");
                if (parcelable instanceof GoldenMelodyStyleEntity) {
                    enable = true;
                    mModel.saveIntoRoomMelodyStyle((GoldenMelodyStyleEntity) parcelable);

                    // A melody style starts the page in mode 1; a room entity goes through
                    // initRoomInfo instead.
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
        mModel.setRequestCallback(this);
        mModel.subscribeAudioService(activity, null, null);
    }

    @Override
    protected final void onIViewReceivedNewIntent(Intent intent) {
        // "room_clear_top" takes priority over every other extra and only finishes the page.
        if (intent.hasExtra("room_clear_top")) {
            mView.onReceivedFinishInstructions();
            return;
        }
        // at派发信息
        if (intent.hasExtra("room_at_it")) {
            String nickname = intent.getStringExtra("room_at_it");
            String userIdStr = intent.getStringExtra("room_at_it_user_id");
            // The at-input opens only when both the nickname and a numeric user id are present. An
            // id that does not parse is dropped without any message.
            if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(userIdStr)) {
                try {
                    openAtItTextInput(Integer.parseInt(userIdStr), nickname);
                } catch (NumberFormatException ex) {

                }
            }
            return;
        }

        if (intent.hasExtra("room_config")) {
            // This extra is cast and dereferenced with no null check, so the sender must always
            // put an EnterRoomConfig under "room_config".
            final EnterRoomConfig enterRoomConfig = (EnterRoomConfig) intent.getParcelableExtra("room_config");
            String roomId = enterRoomConfig.getRoomId();
            // A prompt is needed when the target is not a Grab room, has no id, or is a different
            // room from the current one; re-entering the same Grab room does nothing.
            boolean showDialog = enterRoomConfig.getRoomType() != RoomConfig.RoomTypeEnum.Grab
                    || TextUtils.isEmpty(roomId) || !TextUtils.equals(roomId, mModel.provideRoomCurrentId());

            if (showDialog) {
                // In mode 1 the jump happens without asking, and so does a jump from any of the
                // four invite or "want" sources; any other source asks first.
                if (mCurrentMode == 1) {
                    jumpRoom(enterRoomConfig);
                } else {
                    String source = enterRoomConfig.getSource();
                    boolean quietly = "inviteJoin".equals(source)
                            || "inviteCreate".equals(source)
                            || "chatroomWant".equals(source)
                            || "roomWant".equals(source);
                    if (quietly) {
                        jumpRoom(enterRoomConfig);
                    } else {
                        // A NoviceTeaching target uses its own confirmation text.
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
            // Both roomId and roomType must be non-empty, otherwise the intent is ignored.
            // Same-room Grab entries are skipped.
            boolean showDialog = !TextUtils.isEmpty(roomId) && !TextUtils.isEmpty(roomTypeStr)
                    && (!TextUtils.equals(RoomConfig.RoomTypeEnum.Grab.type, roomTypeStr)
                    || !TextUtils.equals(roomId, currentRoomId));
            if (showDialog) {
                final RoomConfig.RoomTypeEnum type = RoomConfig.RoomTypeEnum.look(roomTypeStr);

                // Builds the jump lazily so it can run at once or from the dialog action.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        jumpRoom(new EnterRoomConfig.Builder(roomId, type)
                                .shareCode(shareCode).inviteUserId(inviteUserId).from(from)
                                .inviteId(inviteId).source(source).build());
                    }
                };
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

        // A final rank that arrived while the page was not showing is replayed on restart, but
        // only if it belongs to the current room and the page is still in mode 5. It is cleared
        // after use so it is shown at most once.
        if (mDelayShowFinalRank != null
                && TextUtils.equals(mDelayShowFinalRank.roomId, mModel.provideRoomCurrentId())
                && mCurrentMode == 5) {
            onReceivedGoldenMelodyGrabCampaignFinalRank(mDelayShowFinalRank.rank,
                    mDelayShowFinalRank.playId, null);
            mDelayShowFinalRank = null;
        }
        checkNeedShowFloatingWindow();
    }

    private void checkNeedShowFloatingWindow() {
        // The float window is set up only until the user closes it; after that it is dismissed
        // each time it is checked.
        if (!HelperUtils.getHelperAppInstance().isShouldNotShowFloatWindowInRoomGoldenMelody()) {
            if (null != roomFloatWindowManager) {
                roomFloatWindowManager.init();
            }
        } else {
            mView.onReceivedDismissFloatWindow(false);
        }
    }

    public void closeFloatWindow() {
        // Persists the close choice first, then cancels every pending float-window timeout so none
        // can fire after the window is gone.
        HelperUtils.getHelperAppInstance().setShouldNotShowFloatWindowInRoomGoldenMelody(true);
        mView.onReceivedDismissFloatWindow();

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
        // Flag 512 tracks whether the view is in the resumed state.
        addFlag(512);
    }

    @Override
    protected final void onIViewPaused() {
        removeFlag(512);
    }

    @Override
    protected final void onIViewDestroyed() {
        super.onIViewDestroyed();
        mView.onReceivedRemoveAllViewsInstructions();
        // Releases room resources before clearing the in-grab-room status and the "grabRoom"
        // bubble cache.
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
        if (requestCode == 1) {
            if (data != null) {
                CharSequence text = data.getCharSequenceExtra("input_text");
                // Reuses the returned builder when possible so any spans already on it stay in
                // place.
                SpannableStringBuilder spannableStringBuilder = (text instanceof SpannableStringBuilder)
                        ? (SpannableStringBuilder) text : new SpannableStringBuilder(text);

                ArrayList<AtUserEntity> inRoomAtUserList = data.getParcelableArrayListExtra("at_info");
                if (inRoomAtUserList != null && inRoomAtUserList.size() > 0) {
                    int color = mModel.provideCurrentOtherAtHighLightColor();
                    for (int index = 0; index < inRoomAtUserList.size(); index++) {
                        AtUserEntity userEntity = inRoomAtUserList.get(index);
                        if (userEntity != null) {
                            // An at range outside the text makes setSpan throw. That entry is
                            // reported with the text and indices and skipped, so the other
                            // mentions still get highlighted.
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
            // Result code 1030 sends the chat, 1031 sends a sticker and 1032 opens the VIP shop.
            if (resultCode == 1030) {
                sendChatMessage();
            } else if (resultCode == 1031 && data != null) {
                Parcelable parcelable = data.getParcelableExtra("entity");
                if (parcelable instanceof TextureInfo) {
                    TextureInfo sticker = (TextureInfo) parcelable;
                    boolean vipOnly = data.getBooleanExtra("is", false);
                    int bid = data.getIntExtra("id", 0);
                    // VIP-only stickers send a non-VIP user to the VIP shop with origin 7, and
                    // nothing is sent.
                    if (vipOnly && !BaseUserConfig.ins().isVipAvailable()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("Origin", 7);
                        mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
                        return;
                    }
                    // Stickers are rate limited: a send goes out only if the time since the last
                    // sticker is at least the configured interval; otherwise a toast is shown.
                    long interval = System.currentTimeMillis() - mModel.provideLastStickerSendTime();
                    if (interval >= HelperUtils.getHelperAppInstance().getGrabRoomStickerSendInterval()) {
                        mModel.requestSendStickerMessage(bid, sticker);
                    } else {
                        mView.onReceivedToastNotify(R.string.room_sticker_too_frequently_hint);
                    }
                }
            } else if (resultCode == 1032) {
                Bundle bundle = new Bundle();
                bundle.putInt("Origin", 7);
                mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
            }
        } else if (requestCode == 3) {
            // Here data is not null-checked, and the ordinal indexes RelationShipEnum.values()
            // directly, so a missing or out-of-range value would throw.
            if (resultCode == -1 && data.hasExtra("userId")
                    && data.hasExtra("relation_ship_enum_ordinal")) {
                int userId = data.getIntExtra("userId", -1);
                int ordinal = data.getIntExtra("relation_ship_enum_ordinal", -1);
                RelationShipEnum relationShipEnum = RelationShipEnum.values()[ordinal];
                boolean isFollow = relationShipEnum == RelationShipEnum.Followed ||
                        relationShipEnum == RelationShipEnum.FollowedAndBeFollowed;
                mView.onReceivedFollowStatusChanged(userId, isFollow);
            }
        } else if (requestCode == 2) {
            if (resultCode == -1) {
                // The chosen style is saved as the user's default, pushed to the server, and then
                // the view shows the model's current style.
                GoldenMelodyHomeStyleEntity style = (GoldenMelodyHomeStyleEntity) data.getParcelableExtra("data");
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
        // Flag 2 marks the IM group as joined; tryInitial runs from several callbacks, each adding
        // its own ready flag.
        addFlag(2);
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
        if (null == reason || null == beKicker) {
            return;
        }
        Resources resources = mView.onProvideViewInstance().getResources();
        // Kick messages that name another user are ignored; only the logged-in user reacts.
        if (!BaseUserConfig.ins().isLogin(beKicker.getUserId())) {
            return;
        }
        // A REPORT kick shows an uncancelable dialog with the remaining ban time, which is the
        // reported end time minus the local estimate of server time, narrowed to int.
        if (reason == RoomKickedMessage.KickedReasonEnum.REPORT) {
            addFlag(128);
            DialogHint.make(DialogConfig.Type.UnCancelable, findCurrentTopActivity(),
                    resources.getString(R.string.golden_melody_room_target_report_kick_hint,
                            TimeFormat.formatRemainTime(resources, (int) (reportedEndTime - TimeFormat.getServerTimeByLocal()))), R.string.confirm,
                    new HintAction() {
                        @Override
                        public void onAction() {
                            Bundle bundle = new Bundle();
                            bundle.putString("room_clear_top", "1");
                            // Reopens this activity with "room_clear_top", which the new-intent
                            // handler treats as an order to finish.
                            mView.onReceivedOpenActivityInstructions(mView.getClass(), bundle, false);
                        }
                    }).priority(400).show();
        } else {
            // While flag2 bit 4 is set, a RELOGIN kick does not close the room; it only records
            // flag2 bit 2 and returns.
            if (hasFlag2(4)
                    && reason == RoomKickedMessage.KickedReasonEnum.RELOGIN) {
                addFlag2(2);
                return;
            }

            addFlag(128);
            notifyConnectionIntercept();
        }
    }

    @Override
    public void onIViewMainHolderCreated() {
        // Flag 4 marks the main holder as created.
        addFlag(4);
        tryInitial();
        mView.onReceivedSelfAvatarChanged(BaseUserConfig.ins().getUserPortrait());
    }

    @Override
    public void onBarragePrepared(int rows, IBarrageControl controller) {
        // Flag 8 marks the barrage as prepared.
        addFlag(8);

        // Barrage interval shrinks by 150 ms for each row beyond three, starting from 1000 ms: 3
        // rows gives 1000, 5 rows gives 700, 9 rows gives 100.
        long interval = rows <= 3 ? 1000 : (1000 - 150L * (rows - 3));
        // From 10 rows on the formula turns negative (10 rows gives -50), so it is clamped to
        // zero.
        if (interval < 0) {
            interval = 0;
        }
        mModel.requestChangeBarrageInterval(interval);
        mBarrageController = controller;
        mBarrageFactory = provideBarrageFactory(interval);
        mBarrageFactory.setCallback(new RoomBarrageFactory.BarrageFactoryCallback() {
            @Override
            public void onBuildBarrageSucceed(BaseDanmaku barrage) {
                // The controller is read into a local so the null check and the send use the same
                // reference.
                IBarrageControl control = mBarrageController;
                if (null != control) {
                    control.sendBarrage(barrage);
                }
            }
        });
        // Flag 16 marks a chat subscription that was put off until the barrage was ready; it is
        // cleared first so the subscription is attempted only once.
        if (hasFlag(16)) {
            removeFlag(16);
            // Chat messages are subscribed only in mode 3, or in mode 5 when the page is not
            // scrollable (flag 32 clear) and the current singer index is 0.
            if ((mCurrentMode == 5
                    && !hasFlag(32) && mCurrentIndex == 0)
                    || mCurrentMode == 3) {
                mModel.subscribeChatMessages(mChatMessageSubscriber, true);
            }
        }
    }

    @Override
    public void onIViewPageScrollStateChanged(boolean allow) {
        if (allow) {
            // Flag 32 records that page scrolling is allowed, and it blocks the delayed chat
            // subscription in mode 5.
            addFlag(32);
        } else {
            removeFlag(32);
        }
    }
}
