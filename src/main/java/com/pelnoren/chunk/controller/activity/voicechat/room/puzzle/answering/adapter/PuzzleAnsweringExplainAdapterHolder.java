/*
 * Binds the list's trailing description row, showing a fixed label resource followed by the puzzle
 * description.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.adapter;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.party.R;

public class PuzzleAnsweringExplainAdapterHolder extends RecyclerView.ViewHolder {

    private final BaseTextView puzzleAnsweringExplainAdapterHolder_text;

    public PuzzleAnsweringExplainAdapterHolder(View itemView) {
        super(itemView);
        puzzleAnsweringExplainAdapterHolder_text = itemView.findViewById(R.id.puzzleAnsweringExplainAdapterHolder_text);
    }

    public void onBind(String description) {
        // Empty descriptions clear the text, so a recycled view does not keep whatever it showed
        // before.
        if (!TextUtils.isEmpty(description)) {
            // The label and the description are joined with no separator between them.
            puzzleAnsweringExplainAdapterHolder_text.setText(String.format("%s%s", puzzleAnsweringExplainAdapterHolder_text.getResources().getString(R.string.description_question), description));
        } else {
            puzzleAnsweringExplainAdapterHolder_text.setText("");
        }
    }

}
