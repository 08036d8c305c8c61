/*
 * View holder for the single trailing marker row of the puzzle note list; it binds no data.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PuzzleLastNoteAdapterHolder extends RecyclerView.ViewHolder {

    public PuzzleLastNoteAdapterHolder(View itemView) {
        super(itemView);
    }

    public void onBind() {
    }

}
