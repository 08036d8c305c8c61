/*
 * Supplies the view for its base holder by inflating
 * part_golden_melody_room_status_guide_sing_preparing without attaching it to the parent, and it
 * has no fields, listeners or update methods.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.party.R;

public class GoldenMelodyRoomGuideSingPreparingHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {

    public GoldenMelodyRoomGuideSingPreparingHolder(FrameLayout parent) {
        super(parent);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout parent) {
        return inflater.inflate(R.layout.part_golden_melody_room_status_guide_sing_preparing, parent, false);
    }
}
