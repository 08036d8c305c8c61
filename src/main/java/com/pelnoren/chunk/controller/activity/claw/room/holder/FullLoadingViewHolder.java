/*
 * Drives a full-screen overlay whose root is a StateFrameLayout. It switches between a loading
 * state, using one of two loading layouts, and a countdown state that shows a numbered image.
 * countDown chooses between the two, so the owner can call it once per tick and the countdown
 * layout is shown or hidden to match.
 */
package com.pelnoren.chunk.controller.activity.claw.room.holder;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.party.R;

public class FullLoadingViewHolder extends BaseViewHolder {
    private StateFrameLayout stateFrameLayout;
    private LinearLayoutCompat countDownLayout;
    private AppCompatImageView timeIv;
    private StrokeTextView hintTv;

    public FullLoadingViewHolder(@NonNull FrameLayout rootView) {
        super(rootView);
    }

    @Override
    protected int provideLayoutId() {
        return R.layout.claww_doll_room_full_loading_layout;
    }

    @Override
    protected void intView() {
        // The root must itself be a StateFrameLayout or this cast fails.
        stateFrameLayout = (StateFrameLayout) mRootView;
        countDownLayout = (LinearLayoutCompat) findViewById(R.id.countDownLayout);
        timeIv = (AppCompatImageView) findViewById(R.id.timeIv);
        hintTv = (StrokeTextView) findViewById(R.id.hintTv);
    }

    @Override
    public void onBaseClick(View v) {

    }

    /**
     * Times above 3 fall back to the animated loading view, and 3, 2 and 1 set the matching
     * countdown image. For 0 or below, the countdown layout is still shown in state 3 but keeps
     * the previous image.
     */
    public void countDown(int time) {
        if (time > 3) {
            loading(true);
        } else {
            countDownLayout.setVisibility(View.VISIBLE);
            stateFrameLayout.setState(3);
            switch (time) {
                case 3:
                    timeIv.setImageResource(R.drawable.c_room_logo_video_countdown3);
                    break;
                case 2:
                    timeIv.setImageResource(R.drawable.c_room_logo_video_countdown2);
                    break;
                case 1:
                    timeIv.setImageResource(R.drawable.c_room_logo_video_countdown1);
                    break;
            }
        }
    }

    /**
     * True picks the animated loading layout and false the plain background one. Either way state
     * 1 is set and the countdown layout is hidden, so a later countDown(3) shows it again.
     */
    public void loading(boolean animator) {
        if (animator) {
            stateFrameLayout.setLoadingRes(R.layout.item_state_loading_doll_anim_transparent);
        } else {
            stateFrameLayout.setLoadingRes(R.layout.item_state_loading_bg_transparent);
        }
        stateFrameLayout.setState(1);
        countDownLayout.setVisibility(View.GONE);
    }
}
