/*
 * Runs the claw-machine room screen as the view half of an MVP pair. The presenter calls the IView
 * methods here to switch the screen between looking on, queueing, playing, resting, maintenance
 * and restocking. Each user action in the view holders is handed straight back to a presenter
 * method. Several holders are built on videoLayout, while bottomControlLayout takes in turn the
 * start-game panel, the in-game control panel and a restock panel built on first use. Collapsing
 * the app bar reveals the wins page below it, and a layout listener sizes the space above the
 * video so the video and the minimum bottom panel fit the screen height.
 */
package com.pelnoren.chunk.controller.activity.claw.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.controller.activity.claw.charge.ClawDollRechargeActivity;
import com.pelnoren.chunk.controller.activity.claw.charge.ClawDollRechargeModel;
import com.pelnoren.chunk.controller.activity.claw.room.dialog.ClawDollRoomResultDialog;
import com.pelnoren.chunk.controller.activity.claw.room.holder.BottomGameControlViewHolder;
import com.pelnoren.chunk.controller.activity.claw.room.holder.BottomProcurementViewHolder;
import com.pelnoren.chunk.controller.activity.claw.room.holder.BottomStartGameViewHolder;
import com.pelnoren.chunk.controller.activity.claw.room.holder.ChatMessageListViewHolder;
import com.pelnoren.chunk.controller.activity.claw.room.holder.ClawDollAwardDetailViewHolder;
import com.pelnoren.chunk.controller.activity.claw.room.holder.FullLoadingViewHolder;
import com.pelnoren.chunk.controller.activity.claw.room.holder.RightOptionViewHolder;
import com.pelnoren.chunk.controller.activity.claw.room.holder.TopViewHolder;
import com.pelnoren.chunk.controller.activity.claw.room.holder.VideoViewHolder;
import com.pelnoren.chunk.controller.activity.claw.room.round.CustomRoundedRectDrawable;
import com.pelnoren.chunk.model.claw.ClawDollPinchEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomConfig;
import com.pelnoren.chunk.model.claw.ClawDollRoomInfo;
import com.pelnoren.chunk.model.claw.ClawDollRoomMemberEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomPlayerEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomQueueEntity;
import com.pelnoren.chunk.model.claw.ClawDollRoomUserEntity;
import com.pelnoren.chunk.model.claw.ClawDollSuccessesRecordEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

/**
 * 抓娃娃_房间
 */
public class ClawDollActivity extends BaseMVPFrameActivity<ClawDollContract.IPresenter, ClawDollContract.IModel> implements ClawDollContract.IView {

    public static final String TAG = "ClawDollActivity";
    private ConstraintLayout titleLayout;
    private BaseTextView roomNameTv;
    private AppBarLayout clawDollActivity_abl_topPage;
    private FrameLayout bottomControlLayout;
    private FrameLayout videoLayout;
    private VideoViewHolder videoViewHolder;

    private BottomStartGameViewHolder bottomStartGameViewHolder;
    private BottomGameControlViewHolder bottomGameControlViewHolder;
    private BottomProcurementViewHolder bottomProcurementViewHolder;// 底部补货界面
    private RightOptionViewHolder rightOptionViewHolder;
    private ChatMessageListViewHolder chatMessageListViewHolder;
    private TopViewHolder topViewHolder;
    private FullLoadingViewHolder fullLoadingViewHolder;// 全屏 动画View
    private FrameLayout fullShadeLayout;
    private ClawDollAwardDetailViewHolder awardDetailViewHolder;

    private int topSpaceHeight;//上部空间的默认高度
    private int videoHeight;//视频区域的高度
    private int bottomControlMinHeight;//底部控制区域的最小高度
    private int overlapHeight;//游戏时，底部的下层背景区域与上层背景区域的重叠部分高度
    /**
     * mDisplayHeight caches the last root height used for the top-space sizing, so that work
     * reruns only when the height changes. topViewHolderTopPadding is the part of the default top
     * space that did not fit and is pushed into the top holder as padding instead.
     */
    private int mDisplayHeight, topViewHolderTopPadding;

    /**
     * 进入抓娃娃房间
     *
     * @param context
     * @param roomInfo 房间信息
     */
    public static void open(Context context, ClawDollRoomInfo roomInfo, String prizeId) {
        // A null context makes the call a no-op.
        if (context != null) {
            Intent intent = new Intent(context, ClawDollActivity.class);
            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK, otherwise Android throws at startActivity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The prizeId extra is only written when it has text, so an empty id leaves the extra
            // absent; room_info is always written, even when roomInfo is null.
            if (!TextUtils.isEmpty(prizeId)) {
                intent.putExtra("prizeId", prizeId);
            }
            intent.putExtra("room_info", roomInfo);
            context.startActivity(intent);
        }
    }

    @Override
    protected ClawDollIPresenter providePresenter() {
        return new ClawDollIPresenter();
    }

    @Override
    protected ClawDollDataModel provideModel() {
        return new ClawDollDataModel();
    }

    @Override
    protected void onInitFuture() {
        setKeepScreenOn();
        mPresenter.onInitFuture();
        supportStatusBar(true);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.claw_doll_room_layout);
        titleLayout = findViewById(R.id.titleLayout);
        supportTitleView(findViewById(R.id.statusBarBg), true);
        findViewById(R.id.backBtnIv).setOnClickListener(clickListener);
        roomNameTv = findViewById(R.id.roomNameTv);
        clawDollActivity_abl_topPage = findViewById(R.id.clawDollActivity_abl_topPage);
        View topPageRootLayout = findViewById(R.id.clawDollActivity_cl_topPageRoot);
        videoLayout = topPageRootLayout.findViewById(R.id.videoLayout);
        // These four holders are each built on videoLayout and registered with it through
        // addParent in this order. Their action listeners are fields declared further down,
        // already set here because field initializers run before initViews.
        videoViewHolder = new VideoViewHolder(videoLayout);
        videoViewHolder.setActionListener(videoActionListener);
        videoViewHolder.addParent(videoLayout, false);
        topViewHolder = new TopViewHolder(videoLayout);
        topViewHolder.setActionListener(topActionListener);
        topViewHolder.addParent(videoLayout, false);
        rightOptionViewHolder = new RightOptionViewHolder(videoLayout);
        rightOptionViewHolder.addParent(videoLayout, false);
        rightOptionViewHolder.setActionListener(rightOptionActionListener);
        chatMessageListViewHolder = new ChatMessageListViewHolder(videoLayout);
        chatMessageListViewHolder.setActionListener(iChatMessageActionListener);
        chatMessageListViewHolder.addParent(videoLayout, false);

        bottomControlLayout = topPageRootLayout.findViewById(R.id.bottomControlLayout);
        // 默认展示底部开始游戏的View
        bottomStartGameViewHolder = new BottomStartGameViewHolder(bottomControlLayout);
        // Only the start-game holder is attached at this point. The game control holder built next
        // is attached in onStartGame and removed again on disconnect, rest, maintenance,
        // looking-on or hideControlPanel.
        bottomStartGameViewHolder.addParent(bottomControlLayout, true);
        bottomStartGameViewHolder.setActionListener(iBottomActionListener);

        bottomGameControlViewHolder = new BottomGameControlViewHolder(bottomControlLayout);
        bottomGameControlViewHolder.setActionListener(iBottomControlActionListener);

        // 设置底部背景的左下角和右下角的圆角
        ImageView bottomRegionLayoutBackground = topPageRootLayout.findViewById(R.id.bottomRegionLayoutBackground);
        // The corner rounding only applies when the layout gives this view a bitmap background;
        // any other drawable is left as it is. The radius is 20 dp converted to pixels, and only
        // the two bottom corners are rounded.
        if (bottomRegionLayoutBackground != null) {
            Drawable drawable = bottomRegionLayoutBackground.getBackground();
            if (drawable instanceof BitmapDrawable) {
                CustomRoundedRectDrawable rectDrawable = new CustomRoundedRectDrawable(((BitmapDrawable) drawable).getBitmap(), DipPxConversion.dip2px(bottomRegionLayoutBackground.getContext(), 20.0F), null);
                rectDrawable.showLeftTopRect(false);
                rectDrawable.showRightTopRect(false);
                rectDrawable.showRightBottomRect(true);
                rectDrawable.showLeftBottomRect(true);
                rectDrawable.setIsScaleBound(false);
                bottomRegionLayoutBackground.setBackground(rectDrawable);
            }
        }
        View bottomPageRootLayout = findViewById(R.id.clawDollActivity_cl_bottomPageRoot);
        // viewHolderListener already exists here even though it is declared further down. The wins
        // holder builds its views inside bottomPageRootLayout, the page under the app bar.
        awardDetailViewHolder = new ClawDollAwardDetailViewHolder(viewHolderListener);
        awardDetailViewHolder.initView(this, bottomPageRootLayout);
        fullShadeLayout = findViewById(R.id.fullShadeLayout);
        // The shade shares the activity's click listener, but its id matches no case there, so
        // taps on the shade do nothing beyond being consumed by it.
        fullShadeLayout.setOnClickListener(clickListener);
        fullLoadingViewHolder = new FullLoadingViewHolder(fullShadeLayout);
        fullLoadingViewHolder.addParent(fullShadeLayout, false);

        // Counts view setup as an interaction, the same call dispatchTouchEvent makes for every
        // touch.
        mPresenter.onTouch();//第一次操作即操作中
        clawDollActivity_abl_topPage.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // hasShrink and preOffset live inside this one listener instance, so they carry over
            // between callbacks for the activity's lifetime.
            private boolean hasShrink = false;//是否已经收起过了
            private int preOffset = 0;//用于判断过滤滑动连续回调的情况
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The bar can report the same offset several times in a row; repeats are skipped
                // so the title and the wins request only react to real movement.
                if (preOffset != offset) {
                    preOffset = offset;
                    // The wins page under the bar follows it at once: the coordinator otherwise
                    // moves it only before a frame is drawn, and no frame comes for a bar that
                    // moves off screen, which left the page mid-screen after a swipe or Detail.
                    ((CoordinatorLayout) appBarLayout.getParent()).dispatchDependentViewsChanged(appBarLayout);
                    // offsetF is the collapsed fraction clamped to 0..1, since offset is zero or
                    // negative. With a 600 px bar, an offset of -300 gives 0.5 and -450 gives
                    // 0.75. The title fades twice as fast as the bar moves, so at 0.5 its alpha is
                    // already 0.
                    float offsetF = Math.max(0, Math.min(1, (-offset * 1.0f / clawDollActivity_abl_topPage.getHeight())));
                    titleLayout.setAlpha(Math.max(0, 1 - 2 * offsetF));
                    // Passing half-collapsed hides the title and asks the presenter for fresh wins
                    // once. Scrolling further does not repeat the request until the bar has come
                    // back to half or less. Exactly 0.5 still counts as not collapsed.
                    if (offsetF > 0.5f) {
                        if (!hasShrink) {
                            titleLayout.setVisibility(View.GONE);
                            //更新战绩
                            mPresenter.onRequestAwardReviewCallback();
                        }
                        hasShrink = true;
                    } else {
                        // Coming back to half-collapsed or less restores the title only if it had
                        // been hidden.
                        if (hasShrink) {
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                        hasShrink = false;
                    }

                    // The wins page is filled on the first offset change after the room config
                    // exists. While provideClawDollRoomConfig returns null, each later change
                    // tries again. Once filled, it is not set here again, and later records arrive
                    // through onRefreshSuccessRecord.
                    if (awardDetailViewHolder != null && !awardDetailViewHolder.isDataInitialized()) {
                        ClawDollRoomConfig roomConfig = mPresenter.provideClawDollRoomConfig();
                        if (roomConfig != null) {
                            awardDetailViewHolder.setData(mPresenter.provideSuccessesRecordEntityList(), roomConfig.getPrizes(), roomConfig.getDetails(), roomConfig.getPinch());
                        }
                    }
                }
            }
        });
        View topSpaceView = topPageRootLayout.findViewById(R.id.topSpace);
        initVideoView(topSpaceView);
    }

    /**
     * 计算出当前top space的高度
     */
    private void initVideoView(View topSpaceView) {
        View clawDollActivity_cl_root = findViewById(R.id.clawDollActivity_cl_root);
        // The video area keeps a 3:4 width-to-height ratio, since height is width / 0.75. For
        // example, 1080 px wide gives 1440 px tall.
        videoHeight = (int) (DeviceConfig.displayWidthPixels() / 0.75F);
        // The dp constants become pixels here. At a density of 3 they are 504 px for the bottom
        // panel, 60 px of overlap and 195 px of default top space.
        bottomControlMinHeight = DipPxConversion.dip2px(168.0F);
        overlapHeight = DipPxConversion.dip2px(20.0F);
        topSpaceHeight = DipPxConversion.dip2px(65.0F);
        clawDollActivity_cl_root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = v.getHeight();
                // A zero height falls back to the display height, so a pass before measurement
                // still yields a size.
                if (height == 0) {
                    height = getResources().getDisplayMetrics().heightPixels;
                }
                ViewGroup.LayoutParams layoutParams = topSpaceView.getLayoutParams();
                // Skipped when the height is unchanged since the last pass or when the top space
                // has no layout params.
                if (mDisplayHeight != height && layoutParams != null) {
                    mDisplayHeight = height;
                    // realSpace is what is left above the video after the bottom panel's minimum
                    // height, with the overlap added back because the two backgrounds share it. At
                    // density 3 on a 1080 px wide screen, a 2340 px root gives 2340 - 504 + 60 -
                    // 1440 = 456 px, enough for the default.
                    int realSpace = mDisplayHeight - bottomControlMinHeight + overlapHeight - videoHeight;
                    int statusBarHeight = getStatusBarHeight();
                    // With a 72 px status bar, the default need is 195 + 72 = 267 px. A 1920 px
                    // root leaves 1920 - 504 + 60 - 1440 = 36 px, so the top space shrinks to 36
                    // px and the missing 231 px goes to the top holder as padding.
                    if (realSpace < topSpaceHeight + statusBarHeight) {//剩余空间不够，则将剩余的空间设置为top Space的高度
                        layoutParams.height = realSpace;
                        topViewHolderTopPadding = topSpaceHeight + statusBarHeight - realSpace;
                    } else {//剩余空间够，判断是否时默认高度，若不是则重置；剩余空间没什么用了，不需要记录
                        // Wrap-content and match-parent heights are left untouched. Any fixed
                        // height, including one shrunk by an earlier smaller pass, is put back to
                        // the default.
                        if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                            layoutParams.height = topSpaceHeight + statusBarHeight;
                        }
                        topViewHolderTopPadding = 0;
                    }
                    // The padding is pushed on every height change, so it drops back to 0 once the
                    // space fits again.
                    topViewHolder.setTopPadding(topViewHolderTopPadding);
                }
            }
        });
    }

    @Override
    public void onReceiveViewCreated() {
        setInterceptMediaVolume(true, true);
    }

    @Override
    public void initRoomBaseInfo(String roomName, boolean isGameCurrency) {
        roomNameTv.setText(roomName);
        // The start panel shows the game-currency icon or the coupon icon, depending on the room's
        // currency flag.
        bottomStartGameViewHolder.setCurrencyIcon(isGameCurrency ? R.drawable.c_logo_gamecurrency_m : R.drawable.c_logo_coupon_m);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onReceivedFullLoading(boolean isTranslucent) {
        // The shade is made visible before the loading holder is started.
        // onReceivedDismissFullLoading only hides the shade and does not touch the loading holder.
        fullShadeLayout.setVisibility(View.VISIBLE);
        fullLoadingViewHolder.loading(isTranslucent);
    }

    @Override
    public void onReceivedDismissFullLoading() {
        fullShadeLayout.setVisibility(View.GONE);
    }

    @Override
    public TXCloudVideoView provideMainVideoView(boolean isMainScreen) {
        // isMainScreen picks which of the video holder's two views the presenter gets, the main
        // one or the sub one.
        return isMainScreen ? videoViewHolder.provideMainVideoView() : videoViewHolder.provideSubVideoView();
    }

    @Override
    public void onRoomDormant() {
        // Dormancy shows the video holder's idle state and puts the start panel into the state
        // canSwitchVideo(false) also uses. Tapping the idle video goes back through
        // videoActionListener to cancelDormant.
        if (videoViewHolder != null) {
            videoViewHolder.onLongTimeNoTouch();
        }
        bottomStartGameViewHolder.notSwitch();
    }

    @Override
    public void switchVideoView(boolean isSwitchToMain) {
        videoViewHolder.switchVideoView(isSwitchToMain);
    }

    @Override
    public void onStartGame(ClawDollRoomPlayerEntity player) {
        // The shade is hidden first so a countdown or loading still on screen does not cover the
        // controls.
        fullShadeLayout.setVisibility(View.GONE);
        // The control panel spans the full device width and the container's height, pinned to the
        // bottom.
        FrameLayout.LayoutParams controlParams = new FrameLayout.LayoutParams(DeviceConfig.deviceWidthPixels(), ViewGroup.LayoutParams.MATCH_PARENT);
        controlParams.gravity = Gravity.BOTTOM;
        // Without player data, the panel's end time and grabbed state are not set.
        if (player != null) {
            bottomGameControlViewHolder.setEndTime(player.getEndAt(), player.isGrabbed());
        }
        bottomGameControlViewHolder.addParent(bottomControlLayout, controlParams, true);
    }

    @Override
    public void onWsDisconnect() {
        // A lost connection puts the start-game panel back, removes the controls and hides any
        // shade.
        bottomStartGameViewHolder.addParent(bottomControlLayout, true);
        bottomGameControlViewHolder.removeParent();
        fullShadeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onJoinTheLine(int no) {
        // no is the queue position handed to the start panel.
        fullShadeLayout.setVisibility(View.GONE);
        bottomStartGameViewHolder.joinLine(no);
    }

    @Override
    public void onReceiveCountDown(int second) {
        // The shade's visibility is changed only when it is not already visible, and the seconds
        // are then passed to the loading holder.
        if (fullShadeLayout.getVisibility() != View.VISIBLE) {
            fullShadeLayout.setVisibility(View.VISIBLE);
        }
        fullLoadingViewHolder.countDown(second);
    }

    @Override
    public void onShowTopUpPanel() {
        // Opens the recharge screen with the coin recharge type.
        ClawDollRechargeActivity.open(this, ClawDollRechargeModel.RechargeType.COIN);
    }

    @Override
    public void onRoomRest(ClawDollRoomConfig config) {
        // Resting is passed to each holder in turn. The restock holder is null-checked because it
        // only exists once restocking has been shown.
        videoViewHolder.onRest();
        topViewHolder.onRoomRest();
        chatMessageListViewHolder.hide();
        rightOptionViewHolder.onRoomRest();
        bottomStartGameViewHolder.onRoomRest(config);
        bottomGameControlViewHolder.removeParent();
        if (bottomProcurementViewHolder != null) {
            bottomProcurementViewHolder.removeParent();
        }
    }

    @Override
    public void onRoomLooker(boolean isDisplayed, ClawDollRoomPlayerEntity player, int onlineMemberCount,
                             List<ClawDollRoomMemberEntity> roomMemberList, int queuePersonCount, ClawDollRoomConfig config, ClawDollRoomQueueEntity selfQueueEntity, boolean canStartGame, ClawDollRoomUserEntity userEntity) {
        // config and userEntity are dereferenced without checks here and further down, so both
        // must be non-null. isDisplayed decides whether the chat and top info are shown or hidden.
        topViewHolder.onRoomUsable();
        if (isDisplayed) {
            chatMessageListViewHolder.display();
            topViewHolder.display(player, onlineMemberCount, roomMemberList, queuePersonCount, selfQueueEntity);
        } else {
            chatMessageListViewHolder.hide();
            topViewHolder.hide();
        }
        // 底部的【开始游戏、加入队列、排队中】界面
        bottomStartGameViewHolder.addParent(bottomControlLayout, true);
        // Along with the room config and whether play can start, the start panel gets the user's
        // miss count, the only part of userEntity read here.
        bottomStartGameViewHolder.onRoomLooker(config, canStartGame, selfQueueEntity, userEntity.getMissCount());
        // 底部的【向左、向右、向下、向上、抓取】游戏控制界面
        bottomGameControlViewHolder.removeParent();
        // 遮罩
        fullShadeLayout.setVisibility(View.GONE);
        // init receives true only when the room has a pinch entry with at least one prize; a
        // missing pinch or an empty prize list gives false.
        ClawDollPinchEntity pinch = config.getPinch();
        rightOptionViewHolder.init(pinch != null && !CollectionUtils.isEmpty(pinch.getPrizes()));
        rightOptionViewHolder.onRoomEnable(isDisplayed);
    }

    @Override
    public void onReceivedRoomMaintain(boolean isResume, ClawDollRoomConfig config) {
        // Unlike onRoomLooker, config may be null here. For the pinch flag a null config then
        // gives false.
        topViewHolder.roomMaintain(isResume);
        // 底部的控制面板消失
        bottomGameControlViewHolder.removeParent();
        bottomStartGameViewHolder.roomMaintain(config);
        videoViewHolder.roomMaintain();
        // 补货界面消失
        if (bottomProcurementViewHolder != null) {
            bottomProcurementViewHolder.removeParent();
        }
        chatMessageListViewHolder.roomMaintain(isResume);
        ClawDollPinchEntity pinch = config != null ? config.getPinch() : null;
        rightOptionViewHolder.init(pinch != null && !CollectionUtils.isEmpty(pinch.getPrizes()));
        rightOptionViewHolder.roomMaintain(isResume);
    }

    @Override
    public void onRefreshMemberInfo(boolean isDisplayed, List<ClawDollRoomMemberEntity> roomMembers, int listNum) {
        if (topViewHolder != null) {
            topViewHolder.onRefreshMemberInfo(isDisplayed, roomMembers, listNum);
        }
    }

    @Override
    public void onRefreshPlayer(boolean isDisplayed, ClawDollRoomPlayerEntity playerInfo, int onlineMemberCount) {
        if (topViewHolder != null) {
            topViewHolder.updatePlayerInfo(isDisplayed, playerInfo, onlineMemberCount);
        }
    }

    @Override
    public void onStartLoadingVideo() {
        // Loading start, progress and success are each passed to the video holder and are skipped
        // while it is null.
        if (videoViewHolder != null) {
            videoViewHolder.onLoading();
        }
    }

    @Override
    public void onLoadingVideo(int progress) {
        if (videoViewHolder != null) {
            videoViewHolder.statLoadingProgress(progress);
        }
    }

    @Override
    public void onVideoSuccess(boolean canChangeVideo) {
        LogUtil.d("ClawDollIPresenter", "onVideoSuccess-->");
        if (videoViewHolder != null) {
            videoViewHolder.onLoadingSuccess();
        }
        // This call is not null-checked like the one above, so it relies on initViews having
        // already run.
        topViewHolder.setCanShowTrtcConnectedStatus(canChangeVideo, true);
    }

    @Override
    public void onGame() {

    }

    @Override
    public void onReceivedGameSuccessResult(String nickname, boolean isWin, String prizeName, int prizeNum, String userDispImgUrl) {
        // Win and loss results are shown only by the top holder. The result dialog is closed
        // separately through onReceivedDismissResultDialog.
        topViewHolder.onReceivedGameSuccessResult(nickname, isWin, prizeName, prizeNum, userDispImgUrl);
    }

    @Override
    public void onReceivedHideView() {
        // Hide and display toggle the same three holders. Display also refreshes the top holder
        // with the current player, member and queue data.
        topViewHolder.hide();
        rightOptionViewHolder.hide();
        chatMessageListViewHolder.hide();
    }

    @Override
    public void onReceivedDisplayView(ClawDollRoomPlayerEntity player, int onlineMemberCount,
                                      List<ClawDollRoomMemberEntity> roomMemberList, int queuePersonCount, ClawDollRoomQueueEntity selfQueueEntity) {
        topViewHolder.display(player, onlineMemberCount, roomMemberList, queuePersonCount, selfQueueEntity);
        rightOptionViewHolder.display();
        chatMessageListViewHolder.display();
    }

    @Override
    public void canSwitchVideo(boolean canSwitch) {
        if (canSwitch) {
            bottomStartGameViewHolder.canSwitch();
        } else {
            bottomStartGameViewHolder.notSwitch();
        }
    }

    @Override
    public void onRefreshNetworkQuality(int quality, boolean isPush) {
        // Network quality is posted to the UI thread before it reaches the top holder, so it can
        // be reported from any thread; the other callbacks here update views directly.
        runOnUiThread(() -> topViewHolder.onRefreshNetworkQuality(quality, isPush));
    }

    @Override
    public void onRefreshUserBalance(boolean isCoinType) {
        // isCoinType chooses which stored balance the start panel shows, the coin value or the
        // diamond value from the user config.
        bottomStartGameViewHolder.refreshUserBalance(isCoinType ? BaseUserConfig.ins().getClawDollUserCoin() : BaseUserConfig.ins().getClawDollUserDiamond());
    }

    @Override
    public void onReceivedRefreshQueue(ClawDollRoomQueueEntity queueEntity) {
        // A queue change updates both the top queue info and the start panel.
        topViewHolder.updateGameQueueInfo(queueEntity);
        bottomStartGameViewHolder.refreshQueue(queueEntity);
    }

    @Override
    public void onRefreshSuccessRecord(ClawDollSuccessesRecordEntity entity) {
        // Records are appended only after the wins page has had its first data set; earlier ones
        // are not kept here, and null entries are ignored.
        if (entity != null && awardDetailViewHolder.isDataInitialized()) {
            awardDetailViewHolder.addHistoryRecordEntity(entity);
        }
    }

    @Override
    public void onReceiveChatMsg(MemberChatMessage memberChatMessage) {
        chatMessageListViewHolder.onReceivedChatMsg(memberChatMessage);
    }

    @Override
    public void onRoomDisabled() {

    }

    @Override
    public void onRoomProcurement(boolean isDisplayed, ClawDollRoomPlayerEntity player, int onlineMemberCount,
                                  List<ClawDollRoomMemberEntity> roomMemberList, int queuePersonCount, ClawDollRoomConfig config, boolean canStartGame, ClawDollRoomQueueEntity selfQueueEntity, ClawDollRoomUserEntity userEntity) {
        // Restocking updates the chat, the top info, the right options and the start panel, but
        // does not attach the restock panel itself; onReceiveDisplayBottomProcurement does that.
        // As in onRoomLooker, config and userEntity must be non-null.
        chatMessageListViewHolder.roomProcurement();
        if (isDisplayed) {
            chatMessageListViewHolder.display();
            topViewHolder.display(player, onlineMemberCount, roomMemberList, queuePersonCount, selfQueueEntity);
        } else {
            chatMessageListViewHolder.hide();
            topViewHolder.hide();
        }
        ClawDollPinchEntity pinch = config.getPinch();
        rightOptionViewHolder.init(pinch != null && !CollectionUtils.isEmpty(pinch.getPrizes()));
        rightOptionViewHolder.onRoomEnable(isDisplayed);
        //开始游戏/加入队列
        bottomStartGameViewHolder.onRoomLooker(config, canStartGame, selfQueueEntity, userEntity.getMissCount());
    }

    @Override
    public void onReceivedDismissResultDialog() {
        // Closes the result dialog through its static helper, since this activity keeps no
        // reference to the dialog.
        ClawDollRoomResultDialog.dismissIfShowing();
    }

    @Override
    public void cancelProcurement() {
        // Cancelling restock removes the bottom restock panel first, then clears the chat holder's
        // restock state.
        cancelBottomProcurement();
        chatMessageListViewHolder.cancelProcurement();
    }

    @Override
    public void onClawed() {
        bottomGameControlViewHolder.onClawed();
    }

    @Override
    public void hideControlPanel() {
        // 底部的控制面板消失
        bottomGameControlViewHolder.removeParent();
    }

    @Override
    public void cancelBottomProcurement() {
        LogUtil.d("wy-test", "--------------cancelBottomProcurement-----取消补货---->");
        // 底部的补货界面消失
        if (bottomProcurementViewHolder != null) {
            bottomProcurementViewHolder.removeParent();
        }
    }

    @Override
    public void onReceiveDisplayBottomProcurement() {
        // 展示底部的补货界面
        BottomProcurementViewHolder viewHolder = getBottomProcurementViewHolder();
        // Every removal of the restock holder is null-checked, so it can be dismissed before this
        // method has ever created it.
        viewHolder.addParent(bottomControlLayout, true);
    }

    /**
     * Creates the restock holder the first time it is needed and returns the same instance on
     * every later call.
     */
    private BottomProcurementViewHolder getBottomProcurementViewHolder() {
        if (bottomProcurementViewHolder == null) {
            bottomProcurementViewHolder = new BottomProcurementViewHolder(bottomControlLayout);
        }
        return bottomProcurementViewHolder;
    }

    //战绩回顾展开更多或者收起
    private final ClawDollAwardDetailViewHolder.IClawDollAwardDetailViewHolder viewHolderListener = new ClawDollAwardDetailViewHolder.IClawDollAwardDetailViewHolder() {
        @Override
        public void onFlipToTopClick() {
            // The float-up button fully expands the app bar, with animation.
            clawDollActivity_abl_topPage.setExpanded(true, true);
        }
    };

    //顶部点击事件
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only the back button is handled. The shade shares this listener, but its clicks
            // match no case.
            switch (v.getId()) {
                case R.id.backBtnIv:
                    // Back goes through the presenter instead of finishing the activity, the same
                    // path as the system back key.
                    mPresenter.requestExitRoom();
                    break;
            }
        }
    };

    private final TopViewHolder.IActionListener topActionListener = new TopViewHolder.IActionListener() {
        @Override
        public void onUserAvatarClick(int position) {
            // An avatar position from the top bar and a user entity from the chat go to two
            // different openUserPanel overloads on the presenter.
            mPresenter.openUserPanel(position);
        }

        @Override
        public void onMemberListClick() {
            mPresenter.showMemberPanel();
        }
    };

    //右侧点动作
    private final RightOptionViewHolder.IRightOptionActionListener rightOptionActionListener = new RightOptionViewHolder.IRightOptionActionListener() {
        @Override
        public void onFreeGiftClick() {
            mPresenter.openPinchTipDialog();
        }

        @Override
        public void onMoreBtnClick() {
            mPresenter.openMorePanel();
        }

        @Override
        public void onDisplayBtnClick() {
            mPresenter.displayOrHideView();
        }
    };

    //底部开始游戏的点击事件
    private final BottomStartGameViewHolder.IBottomActionListener iBottomActionListener = new BottomStartGameViewHolder.IBottomActionListener() {
        @Override
        public void switchVideo() {
            // Both bottom panels send their switch-video button to the same presenter call.
            mPresenter.switchView();
        }

        @Override
        public void requestStartGame() {
            mPresenter.requestStartGame();
        }

        @Override
        public void toDetail() {
            // Collapses the app bar with animation to reveal the wins page. The offset listener
            // then hides the title and requests fresh wins once the bar passes half.
            clawDollActivity_abl_topPage.setExpanded(false, true);
        }

        @Override
        public void buyCoin() {
            mPresenter.buyCoin();
        }

        @Override
        public void pinchTips() {
            mPresenter.openDollPinchTipDialog();
        }
    };

    //底部控制的点击事件
    private final BottomGameControlViewHolder.IActionListener iBottomControlActionListener = new BottomGameControlViewHolder.IActionListener() {
        @Override
        public void switchVideo() {
            mPresenter.switchView();
        }

        @Override
        public void moveLeft() {
            // Direction codes sent to moveClaw are 0 left, 1 right, 2 up and 3 down. stopMove
            // calls stopMoveClaw separately.
            mPresenter.moveClaw(0);
        }

        @Override
        public void moveRight() {
            mPresenter.moveClaw(1);
        }

        @Override
        public void moveUp() {
            mPresenter.moveClaw(2);
        }

        @Override
        public void moveDown() {
            mPresenter.moveClaw(3);
        }

        @Override
        public void stopMove() {
            mPresenter.stopMoveClaw();
        }

        @Override
        public void claw() {
            mPresenter.claw();
        }
    };

    //聊天布局，用于打开编辑框与用户面板
    private final ChatMessageListViewHolder.IActionListener iChatMessageActionListener = new ChatMessageListViewHolder.IActionListener() {
        @Override
        public void openEditPanel() {
            mPresenter.openChatInput();
        }

        @Override
        public void openUserPanel(BaseUserEntity user) {
            mPresenter.openUserPanel(user);
        }
    };

    //视频布局点击事件
    private final VideoViewHolder.IVideoViewActionListener videoActionListener = new VideoViewHolder.IVideoViewActionListener() {
        @Override
        public void onDormantClick() {
            // Tapping the dormant video asks the presenter to leave dormancy.
            mPresenter.cancelDormant();
        }
    };

    @Override
    public synchronized void onBackPressed() {
        // super is not called, so the back key never closes the screen directly. Leaving is up to
        // the presenter's exit request.
        mPresenter.requestExitRoom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 在当前的activity中进行事件的分发
        mPresenter.onTouch();
        // The presenter sees every touch before any child view handles it, because activity
        // dispatch runs first. Touches that a child consumes still count as interaction.
        return super.dispatchTouchEvent(ev);
    }

}
