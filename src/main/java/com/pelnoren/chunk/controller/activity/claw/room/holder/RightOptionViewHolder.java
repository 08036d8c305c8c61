/*
 * Holds the claw-doll room's right-hand buttons: a free gift button, a more button and a show/hide
 * switch, each forwarded to an IRightOptionActionListener. display and hide toggle the gift and
 * more buttons and swap the switch's background and label. hasPinch, set through init, decides
 * whether display shows the gift button. The room-state methods show or hide the whole root, then
 * apply display or hide.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.party.R;

/**
 * 抓娃娃房间右侧操作按钮
 */
public class RightOptionViewHolder extends BaseViewHolder {

    private FrameLayout freeGiftLayout;
    private FrameLayout moreOptionLayout;
    private FrameLayout displaySwitchLayout;
    private StrokeTextView hideTv;
    /**
     * Starts true, so the layout's own visibility for the gift button stands until init passes
     * false.
     */
    private boolean hasPinch = true;

    private IRightOptionActionListener mActionListener;

    public void setActionListener(IRightOptionActionListener rightActionListener) {
        this.mActionListener = rightActionListener;
    }

    public RightOptionViewHolder(@NonNull FrameLayout rootView) {
        super(rootView);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.claw_doll_room_right_option;
    }

    @Override
    protected void intView() {
        // Gravity is set only when the parent is a FrameLayout, since only its layout params carry
        // it.
        if (mRootView.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
            params.gravity = Gravity.END | Gravity.BOTTOM;
            mRootView.setLayoutParams(params);
        }
        freeGiftLayout = (FrameLayout) findViewById(R.id.freeGiftLayout);
        moreOptionLayout = (FrameLayout) findViewById(R.id.moreOptionLayout);
        displaySwitchLayout = (FrameLayout) findViewById(R.id.displaySwitchLayout);
        hideTv = (StrokeTextView) findViewById(R.id.hideTv);
        freeGiftLayout.setOnClickListener(this);
        moreOptionLayout.setOnClickListener(this);
        displaySwitchLayout.setOnClickListener(this);
    }

    public void init(boolean hasPinch) {
        // Visibility changes only when the value changes: init(false) hides the gift button, and a
        // second init(false) does nothing. display() reapplies the flag anyway.
        if (this.hasPinch != hasPinch) {
            freeGiftLayout.setVisibility(hasPinch ? View.VISIBLE : View.GONE);
        }
        this.hasPinch = hasPinch;
    }

    @Override
    public void onBaseClick(View v) {
        // Each button calls its matching listener method; with no listener set, taps do nothing.
        switch (v.getId()) {
            case R.id.freeGiftLayout:
                if (mActionListener != null) {
                    mActionListener.onFreeGiftClick();
                }
                break;
            case R.id.moreOptionLayout:
                if (mActionListener != null) {
                    mActionListener.onMoreBtnClick();
                }
                break;
            case R.id.displaySwitchLayout:
                if (mActionListener != null) {
                    mActionListener.onDisplayBtnClick();
                }
                break;
        }
    }

    /**
     * 界面隐藏结构
     */
    public void hide() {
        // The switch stays visible so the panel can be brought back, with its background and label
        // changed to the show form.
        freeGiftLayout.setVisibility(View.GONE);
        moreOptionLayout.setVisibility(View.GONE);
        displaySwitchLayout.setBackground(ContextCompat.getDrawable(displaySwitchLayout.getContext(), R.drawable.claw_doll_right_option_display_bg));
        hideTv.setText(R.string.claw_doll_game_right_option_display_show);

    }

    /**
     * 界面显示
     */
    public void display() {
        // The gift button comes back only when hasPinch is true.
        freeGiftLayout.setVisibility(hasPinch ? View.VISIBLE : View.GONE);
        moreOptionLayout.setVisibility(View.VISIBLE);
        displaySwitchLayout.setBackground(ContextCompat.getDrawable(displaySwitchLayout.getContext(), R.drawable.claw_doll_right_option_hide_bg));
        hideTv.setText(R.string.claw_doll_game_right_option_display_hide);

    }
    /**
     * 房间休息
     */
    public void onRoomRest() {
        // Hides the whole root; the inner button states are kept for the next onRoomEnable or
        // roomMaintain.
        mRootView.setVisibility(View.GONE);
    }

    /**
     * 房间可用
     */
    public void onRoomEnable(boolean maintain) {
        // True shows the full panel; false keeps the root visible but collapses the panel to just
        // the switch.
        mRootView.setVisibility(View.VISIBLE);
        if (maintain) {
            display();
        } else {
            hide();
        }
    }

    /**
     * Has the same effect as onRoomEnable with the same argument.
     */
    public void roomMaintain(boolean maintain) {
        mRootView.setVisibility(View.VISIBLE);
        if (maintain) {
            display();
        } else {
            hide();
        }
    }
    public interface IRightOptionActionListener {
        void onFreeGiftClick();

        void onMoreBtnClick();

        void onDisplayBtnClick();
    }

}
