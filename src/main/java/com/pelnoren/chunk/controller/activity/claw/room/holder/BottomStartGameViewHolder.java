/*
 * Drives the claw room's start-game bar: video switch, start button with cost, queue position,
 * room cover, balance and buy-coin button. Taps on five views are forwarded through
 * IBottomActionListener by view id. The room-state methods onRoomLooker, onRoomRest and
 * roomMaintain each set button enablement, stroke colors, the start label, its margin and cost
 * visibility. Each then calls bindBaseInfo to load the cover and balance. refreshQueue and
 * joinLine later overwrite the label and queue text while the player waits in line, and canSwitch
 * and notSwitch toggle only the video switch.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.controller.activity.claw.room.tool.StrokeTextViewChangeOnTouchListener;
import com.pelnoren.chunk.model.claw.ClawDollRoomConfig;
import com.pelnoren.chunk.model.claw.ClawDollRoomQueueEntity;
import com.pelnoren.party.R;

/**
 * 底部开始游戏布局
 */
public class BottomStartGameViewHolder extends BaseViewHolder {

    private StrokeTextView switchBtnText;
    private View switchVideoBtn;
    private View startGameBtn;
    private StrokeTextView startGameBtnText;
    private AppCompatImageView sumIcon;
    private AppCompatImageView balanceIcon;
    private StrokeTextView sumTv;
    private AppCompatImageView detailIcon;
    private FrameLayout detailBtn;
    private BaseTextView balanceTv;
    private BaseTextView queueTv;
    private LinearLayout gameSumLayout;
    private FrameLayout buyCoinBtn;
    /**
     * Options for the cover image loaded in bindBaseInfo, rounded with a 5 dp radius converted to
     * pixels.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(false)
            .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5)))
            .build();

    /**
     * Shown only by joinLine and hidden by onRoomRest and roomMaintain; onRoomLooker and
     * refreshQueue leave it unchanged.
     */
    private View dollRoomBottomGameStartClPinchTipLayout;
    /**
     * Visible only after refreshQueue sees a positive position or after joinLine runs; the other
     * state paths hide it.
     */
    private StrokeTextView dollRoomBottomGameStartTvQueuePosition;

    public BottomStartGameViewHolder(FrameLayout parent) {
        super(parent);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.claw_doll_room_bottom_start_game_view;
    }

    @Override
    protected void intView() {
        switchBtnText = findViewById(R.id.switchBtnText);
        startGameBtn = findViewById(R.id.startGameBtn);
        startGameBtnText = findViewById(R.id.startGameBtnText);
        gameSumLayout = findViewById(R.id.gameSumLayout);
        sumIcon = findViewById(R.id.sumIcon);
        balanceIcon = findViewById(R.id.balanceIcon);
        sumTv = findViewById(R.id.sumTv);
        detailIcon = findViewById(R.id.detailIcon);
        detailBtn = findViewById(R.id.detailBtn);
        buyCoinBtn = findViewById(R.id.buyCoinBtn);
        balanceTv = findViewById(R.id.balanceTv);
        if (balanceTv != null) {
            // The font file must exist under assets/fonts, or Typeface.createFromAsset throws.
            balanceTv.setTypeface(Typeface.createFromAsset(balanceTv.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
        }
        queueTv = findViewById(R.id.queueTv);
        switchVideoBtn = findViewById(R.id.switchVideoBtn);
        detailIcon = findViewById(R.id.detailIcon);

        if (switchVideoBtn != null) {
            switchVideoBtn.setOnClickListener(this);
        }
        if (startGameBtn != null) {
            startGameBtn.setOnClickListener(this);
        }
        if (detailBtn != null) {
            detailBtn.setOnClickListener(this);
        }
        if (buyCoinBtn != null) {
            buyCoinBtn.setOnClickListener(this);
        }

        Context context = getRootView().getContext();
        int normalStrokeColor = ContextCompat.getColor(context, R.color.white);

        // These four calls have no null checks, so the layout must contain all four buttons even
        // though the click wiring above tolerates their absence.
        startGameBtn.setOnTouchListener(new StrokeTextViewChangeOnTouchListener(new View[]{startGameBtnText, sumTv, sumIcon}, normalStrokeColor, ContextCompat.getColor(context, R.color.color_ffb6b6), 0.6f));
        switchVideoBtn.setOnTouchListener(new StrokeTextViewChangeOnTouchListener(new StrokeTextView[]{switchBtnText}, normalStrokeColor, ContextCompat.getColor(context, R.color.color_ffbd83), 0.6f));
        detailBtn.setOnTouchListener(new StrokeTextViewChangeOnTouchListener(new StrokeTextView[]{findViewById(R.id.detailText)}, normalStrokeColor, ContextCompat.getColor(context, R.color.color_bee5ff), 0.6f));
        buyCoinBtn.setOnTouchListener(new StrokeTextViewChangeOnTouchListener(new StrokeTextView[]{findViewById(R.id.buyCoinText)}, normalStrokeColor, ContextCompat.getColor(context, R.color.color_bee5ff), 0.6f));

        // A freshly inflated view is enabled and notSwitch acts only on enabled buttons, so this
        // starts the switch disabled and grey until canSwitch is called.
        notSwitch();

        View dollRoomBottomGameStartIvPinchTip = findViewById(R.id.dollRoomBottomGameStartIvPinchTip);
        if (dollRoomBottomGameStartIvPinchTip != null) {
            dollRoomBottomGameStartIvPinchTip.setOnClickListener(this);
        }
        dollRoomBottomGameStartClPinchTipLayout = findViewById(R.id.dollRoomBottomGameStartClPinchTipLayout);
        dollRoomBottomGameStartTvQueuePosition = findViewById(R.id.dollRoomBottomGameStartTvQueuePosition);


    }

    /**
     * The same drawable goes to the cost and the balance, so both always show one currency.
     */
    public void setCurrencyIcon(@DrawableRes int currencyIcon) {
        sumIcon.setImageResource(currencyIcon);
        balanceIcon.setImageResource(currencyIcon);
    }

    public void setActionListener(IBottomActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * May be null; each branch of onBaseClick checks it before calling.
     */
    private IBottomActionListener mActionListener;

    public interface IBottomActionListener {
        void switchVideo();

        void requestStartGame();

        void toDetail();

        void buyCoin();

        void pinchTips();
    }

    @Override
    public void onBaseClick(View v) {
        int id = v.getId();
        if (id == R.id.switchVideoBtn) {
            if (mActionListener != null) mActionListener.switchVideo();
        } else if (id == R.id.startGameBtn) {
            if (mActionListener != null) mActionListener.requestStartGame();
        } else if (id == R.id.detailBtn) {
            if (mActionListener != null) mActionListener.toDetail();
        } else if (id == R.id.buyCoinBtn) {
            if (mActionListener != null) mActionListener.buyCoin();
        } else if (id == R.id.dollRoomBottomGameStartIvPinchTip) {
            if (mActionListener != null) mActionListener.pinchTips();
        }
    }

    /**
     * Sets the playable state: both buttons enabled, the start label, and the cost row with either
     * the free text or the coin cost. A non-null roomConfig is required unless isFree, because the
     * cost and queue text read it directly; only bindBaseInfo tolerates null.
     */
    public void onRoomLooker(ClawDollRoomConfig roomConfig, boolean isFree, ClawDollRoomQueueEntity queueEntity, int myQueuePosition) {
        //开始游戏按钮 背景可用样式 是否可领取免费次 标题处于中间位置 Y轴调整
        switchVideoBtn.setEnabled(true);
        switchBtnText.setBorderColor(ContextCompat.getColor(switchBtnText.getContext(), R.color.color_eb8932));
        startGameBtn.setEnabled(true);
        startGameBtnText.setBorderColor(ContextCompat.getColor(switchBtnText.getContext(), R.color.color_f78787));
        startGameBtnText.setText(R.string.claw_doll_game_start_game);
        // The cast requires startGameBtnText to sit directly in a ConstraintLayout.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) startGameBtnText.getLayoutParams();
        // The 7 dp margin goes with the visible cost row. onRoomRest, roomMaintain and the waiting
        // branch of refreshQueue hide the row and use 15 dp.
        lp.topMargin = DipPxConversion.dip2px(7);

        gameSumLayout.setVisibility(View.VISIBLE);
        if (isFree) {
            // The free text needs no currency icon, so the icon is hidden here and shown again for
            // the paid case.
            sumIcon.setVisibility(View.GONE);
            sumTv.setText(sumTv.getContext().getString(R.string.claw_doll_game_start_game_free));
        } else {
            sumIcon.setVisibility(View.VISIBLE);
            sumTv.setText(sumTv.getContext().getString(R.string.claw_doll_game_start_game_sum, roomConfig.getCoin()));
        }
        dollRoomBottomGameStartTvQueuePosition.setVisibility(View.GONE);
        // Example: getPromiseTarget() 10 and myQueuePosition 3 put 10 - 3 - 1 = 6 into the
        // non-free text; the free case uses a fixed string.
        queueTv.setText(isFree ? queueTv.getContext().getResources().getString(R.string.claw_doll_room_pinch_current_times) :
                queueTv.getContext().getResources().getString(R.string.claw_doll_room_pinch_more_times, roomConfig.getPromiseTarget() - myQueuePosition - 1));
        bindBaseInfo(roomConfig);
        // Queue state is applied last, so a waiting player sees the queue label in place of the
        // start label set above.
        refreshQueue(queueEntity);
    }

    /**
     * Greys and disables both buttons and shows the rest label with a 15 dp margin applied through
     * setLayoutParams. It also hides the cost row, the queue position and the pinch tip.
     */
    public void onRoomRest(ClawDollRoomConfig roomConfig) {
        //开始游戏按钮 背景全灰样式 标题置于中间位置 Y轴调整
        switchVideoBtn.setEnabled(false);
        switchBtnText.setBorderColor(ContextCompat.getColor(switchBtnText.getContext(), R.color.color_8e8e8e));
        startGameBtn.setEnabled(false);
        startGameBtnText.setBorderColor(ContextCompat.getColor(switchBtnText.getContext(), R.color.color_8e8e8e));
        startGameBtnText.setText(R.string.claw_doll_game_room_rest);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) startGameBtnText.getLayoutParams();
        lp.topMargin = DipPxConversion.dip2px(15);
        startGameBtnText.setLayoutParams(lp);
        gameSumLayout.setVisibility(View.GONE);
        dollRoomBottomGameStartTvQueuePosition.setVisibility(View.GONE);
        bindBaseInfo(roomConfig);
        dollRoomBottomGameStartClPinchTipLayout.setVisibility(View.GONE);
    }

    /**
     * With a null config the cover is not loaded and the balance falls back to game coins;
     * otherwise isGameCoin picks coins or diamonds from BaseUserConfig.
     */
    private void bindBaseInfo(ClawDollRoomConfig roomConfig) {
        boolean isGameCoin = true;
        if (roomConfig != null) {
            ImageLoader.ins().displayImage(roomConfig.getCoverImage(), detailIcon, mOptions);
            isGameCoin = roomConfig.isGameCoin();
        }
        refreshUserBalance(isGameCoin ? BaseUserConfig.ins().getClawDollUserCoin() : BaseUserConfig.ins().getClawDollUserDiamond());
    }

    /**
     * Acts only when the button is enabled, so repeated calls do not reset the stroke color;
     * canSwitch mirrors this for the disabled state.
     */
    public void notSwitch() {
        if (switchVideoBtn.isEnabled()) {
            switchVideoBtn.setEnabled(false);
            switchBtnText.setBorderColor(ContextCompat.getColor(switchBtnText.getContext(), R.color.color_8e8e8e));
        }
    }

    public void canSwitch() {
        if (!switchVideoBtn.isEnabled()) {
            switchVideoBtn.setEnabled(true);
            switchBtnText.setBorderColor(ContextCompat.getColor(switchBtnText.getContext(), R.color.color_eb8932));
        }
    }

    /**
     * 刷新余额
     */
    public void refreshUserBalance(long balance) {
        // The balance is shown as a plain decimal number without grouping.
        balanceTv.setText(String.valueOf(balance));
    }

    /**
     * 刷新排队情况
     */
    public void refreshQueue(ClawDollRoomQueueEntity entity) {
        // Example: total 4 and myPosition 2 show the queue label, hide the cost and print position
        // 2. Total 4 and myPosition 0 restore the start label with the cost row and a 7 dp margin.
        // A non-null entity with total 0 changes nothing and keeps the previous label.
        if (entity != null) {
            if (entity.getTotal() > 0) {//有等待中的用户
                int position = entity.getMyPosition();
                // A position of 0 or less counts as not waiting and shows the start state.
                if (position > 0) {//当前玩家在等待中
                    startGameBtnText.setText(R.string.claw_doll_game_queue_hint);
                    //隐藏游戏消耗金币
                    gameSumLayout.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) startGameBtnText.getLayoutParams();
                    lp.topMargin = DipPxConversion.dip2px(15);

                    dollRoomBottomGameStartTvQueuePosition.setVisibility(View.VISIBLE);
                    dollRoomBottomGameStartTvQueuePosition.setText(dollRoomBottomGameStartTvQueuePosition.getContext()
                            .getString(R.string.claw_doll_room_queue_wait_my_position, position));
                } else {
                    startGameBtnText.setText(R.string.claw_doll_game_start_game);
                    gameSumLayout.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) startGameBtnText.getLayoutParams();
                    lp.topMargin = DipPxConversion.dip2px(7);

                    dollRoomBottomGameStartTvQueuePosition.setVisibility(View.GONE);
                }
            }
        } else {
            // A null entity restores the start label and cost row but leaves the label margin as
            // it was.
            startGameBtnText.setText(R.string.claw_doll_game_start_game);
            gameSumLayout.setVisibility(View.VISIBLE);
            dollRoomBottomGameStartTvQueuePosition.setVisibility(View.GONE);
        }
    }

    /**
     * 房间维护中
     */
    public void roomMaintain(ClawDollRoomConfig roomConfig) {
        // Same layout as onRoomRest but with the maintenance label: both buttons disabled and
        // grey, a 15 dp margin, and the cost row, queue position and pinch tip hidden.
        switchVideoBtn.setEnabled(false);
        switchBtnText.setBorderColor(ContextCompat.getColor(switchBtnText.getContext(), R.color.color_8e8e8e));
        startGameBtn.setEnabled(false);
        startGameBtnText.setBorderColor(ContextCompat.getColor(switchBtnText.getContext(), R.color.color_8e8e8e));
        startGameBtnText.setText(R.string.claw_doll_game_room_maintain);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) startGameBtnText.getLayoutParams();
        lp.topMargin = DipPxConversion.dip2px(15);
        startGameBtnText.setLayoutParams(lp);
        gameSumLayout.setVisibility(View.GONE);
        dollRoomBottomGameStartTvQueuePosition.setVisibility(View.GONE);
        bindBaseInfo(roomConfig);
        dollRoomBottomGameStartClPinchTipLayout.setVisibility(View.GONE);
    }

    /**
     * 排队中
     */
    public void joinLine(int queueNumber) {
        // Shows the pinch tip, the queue label and queueNumber as the position. Unlike
        // refreshQueue, it leaves the label margin and button enablement unchanged.
        dollRoomBottomGameStartClPinchTipLayout.setVisibility(View.VISIBLE);
        startGameBtnText.setText(R.string.claw_doll_game_queue_hint);
        //隐藏游戏消耗金币
        gameSumLayout.setVisibility(View.GONE);
        dollRoomBottomGameStartTvQueuePosition.setVisibility(View.VISIBLE);
        dollRoomBottomGameStartTvQueuePosition.setText(dollRoomBottomGameStartTvQueuePosition.getContext()
                .getString(R.string.claw_doll_room_queue_wait_my_position, queueNumber));
    }


}
