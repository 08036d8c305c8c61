/*
 * Game-finished status panel: inflates its layout unattached and relies on the base class to slide
 * it in after attach and out on dismiss.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.party.R;

public class GoldenMelodyRoomGameFinishedHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {
    public GoldenMelodyRoomGameFinishedHolder(FrameLayout root) {
        super(root);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout container) {
        return inflater.inflate(R.layout.part_golden_melody_room_status_game_finished, container, false);
    }
}
