/*
 * Shows the score-waiting state by inflating one fixed layout, with no data binding or animation
 * of its own.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.party.R;

/**
 * 文件描述：金曲评分结果等待
 */

public class GoldenMelodyRoomScoreWaitingHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {


    public GoldenMelodyRoomScoreWaitingHolder(FrameLayout container) {
        super(container);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout container) {
        // Not attached here; the container only supplies layout params.
        return inflater.inflate(R.layout.part_golden_melody_room_status_score_waiting, container, false);
    }

}
