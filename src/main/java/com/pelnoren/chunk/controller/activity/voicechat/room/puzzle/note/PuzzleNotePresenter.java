/*
 * Connects the puzzle list view to its model. It registers itself as the model's callback and
 * starts with the first page for the room id from the launching intent. It then relays results,
 * failures and load-more requests between the two. A clicked puzzle opens the detail screen with
 * the room id and the puzzle's id.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note;

import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.PuzzleDetailedActivity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.entity.PuzzlesNoteEntity;

import java.util.ArrayList;

public class PuzzleNotePresenter extends PuzzleNoteContract.IPresenter implements PuzzleNoteContract.IPresenter.Callback {


    private String roomId;

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // The callback is registered before the first request because the model invokes it without
        // checking for null.
        mModel.setCallback(this);
        mModel.onRequestPuzzles(mView.onProvideViewInstance(), roomId, 0L);
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isNewIntent, savedInstanceState);
        if (null != intent) {
            roomId = intent.getStringExtra("roomId");
        }
    }


    @Override
    public void onReceivedSuccess(ArrayList<PuzzlesNoteEntity> data, int lastCount) {
        // data is the model's accumulated list, so it is empty only when nothing has been loaded
        // since the last first-page request.
        if (data.size() != 0) {
            mView.onReceivedSuccess(data, lastCount);
        } else {
            mView.onReceivedSuccessEmp();
        }
    }

    @Override
    public void onRequestFailed(long lastTime) {
        mView.onRequestFailed(lastTime);
    }

    @Override
    public void onClickedItem(PuzzlesNoteEntity item) {
        Intent intent = new Intent(mView.onProvideViewInstance(), PuzzleDetailedActivity.class);
        intent.putExtra("roomId", roomId);
        // A null item still opens the detail screen, just without a puzzle_id extra.
        if (item != null) intent.putExtra("puzzle_id", item.puzzleId);
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    public void onPullUpToRefresh(long lastTime) {
        mModel.onRequestPuzzles(mView.onProvideViewInstance(), roomId, lastTime);
    }
}
