/*
 * Binds one puzzle note entry to its row: an optional date header, a result line built from an
 * HTML string resource with the guess count and winner count, the start time and the answer. The
 * answer area carries the entity as its tag and forwards clicks to the adapter's shared listener,
 * letting the listener recover the tapped entry from the clicked view's tag.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.adapter;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.entity.PuzzlesNoteEntity;
import com.pelnoren.party.R;

public class PuzzleNoteAdapterHolder extends RecyclerView.ViewHolder {

    private final View puzzleNoteAdapter_AnswerItem;
    private final View puzzleNoteAdapter_Root;
    private final View puzzleNoteAdapter_Title;
    private final BaseTextView puzzleNoteAdapter_TitleTime;
    private final BaseTextView puzzleNoteAdapter_AnswerResult;
    private final BaseTextView puzzleNoteAdapter_Time;
    private final BaseTextView puzzleNoteAdapter_Answer;

    public PuzzleNoteAdapterHolder(View itemView) {
        // Views are looked up once here and reused on every bind of this recycled holder.
        super(itemView);
        puzzleNoteAdapter_AnswerItem = itemView.findViewById(R.id.puzzleNoteAdapter_AnswerItem);
        puzzleNoteAdapter_Root = itemView.findViewById(R.id.puzzleNoteAdapter_Root);
        puzzleNoteAdapter_Title = itemView.findViewById(R.id.puzzleNoteAdapter_Title);
        puzzleNoteAdapter_TitleTime = (BaseTextView) itemView.findViewById(R.id.puzzleNoteAdapter_TitleTime);
        puzzleNoteAdapter_AnswerResult = (BaseTextView) itemView.findViewById(R.id.puzzleNoteAdapter_AnswerResult);
        puzzleNoteAdapter_Time = (BaseTextView) itemView.findViewById(R.id.puzzleNoteAdapter_Time);
        puzzleNoteAdapter_Answer = (BaseTextView) itemView.findViewById(R.id.puzzleNoteAdapter_Answer);
    }

    public void onBind(PuzzlesNoteEntity entity, int position, OnBaseClickListener clickListener) {
        // A null entity returns early without touching any view.
        if (entity == null) {
            return;
        }
        // Visibility is set in both branches because holders are reused; a header shown for one
        // entry must be hidden again when the holder is bound to another.
        if (entity.hasShowTime) {
            puzzleNoteAdapter_Title.setVisibility(View.VISIBLE);
            puzzleNoteAdapter_TitleTime.setText(entity.getShowTime());
        } else {
            puzzleNoteAdapter_Title.setVisibility(View.GONE);
        }
        Resources resources = puzzleNoteAdapter_AnswerResult.getResources();
        // Both counts are turned into strings by concatenation and passed as format arguments;
        // answerNum 12 and winnerUser 3 become "12" and "3".
        puzzleNoteAdapter_AnswerResult.setText(CommonUtils.fromHtml(resources,R.string.puzzle_note_result_text,entity.getAnswerNum() + "",entity.getWinnerUser() + ""));
        puzzleNoteAdapter_Time.setText(entity.getTime());
        puzzleNoteAdapter_Answer.setText(entity.getAnswer());
        // The tag is replaced on each bind, so a click always carries the entry currently shown.
        puzzleNoteAdapter_AnswerItem.setTag(entity);
        puzzleNoteAdapter_AnswerItem.setOnClickListener(clickListener);
    }
}
