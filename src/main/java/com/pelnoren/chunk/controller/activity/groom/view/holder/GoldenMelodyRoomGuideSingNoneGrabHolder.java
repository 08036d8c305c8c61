/*
 * Supplies the view for its base holder by inflating part_golden_melody_room_status_none_grab
 * without attaching it to the parent, and it keeps no state and handles no input.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.party.R;

public class GoldenMelodyRoomGuideSingNoneGrabHolder extends AbsGoldenMelodyRoomAnimationInOutHolder {

    public GoldenMelodyRoomGuideSingNoneGrabHolder(FrameLayout parent) {
        super(parent);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, FrameLayout parent) {
        return inflater.inflate(R.layout.part_golden_melody_room_status_none_grab, parent, false);
    }
}
