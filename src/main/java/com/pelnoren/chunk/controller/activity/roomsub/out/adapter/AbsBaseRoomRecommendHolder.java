/*
 * Abstract RecyclerView holder for recommended-room rows: subclasses implement bindData to fill a
 * row from a SongHomeRecEntity and its position, and the constants give view-type codes for
 * normal, voice-chat and voice-game rooms.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;

public abstract class AbsBaseRoomRecommendHolder extends RecyclerView.ViewHolder {
    public AbsBaseRoomRecommendHolder(@NonNull View itemView, OnBaseClickListener onBaseClickListener) {
        super(itemView);
    }

    public static final int VIEW_TYPE_NORMAL_ROOM = 0x00000000;
    public static final int VIEW_TYPE_VOICE_ROOM_CHAT = 0x00000001;
    public static final int VIEW_TYPE_VOICE_ROOM_GAME = 0x00000005;


    abstract void bindData(SongHomeRecEntity entity, int position);
}
