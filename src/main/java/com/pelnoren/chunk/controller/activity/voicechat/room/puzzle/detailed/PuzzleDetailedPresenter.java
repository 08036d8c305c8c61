/*
 * Connects the puzzle result activity to its model. It keeps the room and puzzle ids taken from
 * the launching intent and turns each list request from the view into a model call carrying those
 * ids. Every model result goes back to the view unchanged. It registers itself as the model
 * callback when the view is created, so the ids must be read and the callback set before the first
 * request.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed;

import android.content.Intent;
import android.os.Bundle;

import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRecordsEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.entity.NameListEntity;

public class PuzzleDetailedPresenter extends PuzzleDetailedContract.IPresenter implements PuzzleDetailedContract.IPresenter.Callback {
    /**
     * Read from the "roomId" extra; it stays null when no intent arrives.
     */
    private String roomId;
    /**
     * Read from the "puzzle_id" extra, whose key is spelled differently from the room key above.
     */
    private String puzzleId;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isChange, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isChange, savedInstanceState);
        if (intent != null) {
            roomId = intent.getStringExtra("roomId");
            puzzleId = intent.getStringExtra("puzzle_id");
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Must run before the view triggers any load, because the model's handlers call the
        // callback directly.
        mModel.setCallback(this);
    }


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onNameList(long rank) {
        // The view's activity instance is the request context, and rank passes through unchanged,
        // so 0 still means the first page.
        mModel.onNameList(mView.onProvideViewInstance(), roomId, puzzleId, rank);

    }

    @Override
    public void onDetailedList(long recordId) {
        mModel.onDetailedList(mView.onProvideViewInstance(), roomId, puzzleId, recordId);
    }

    @Override
    public void onReceivedNameListSuccess(NameListEntity nameListEntity) {
        mView.onReceivedNameListSuccess(nameListEntity);
    }

    @Override
    public void onReceivedNameListFailed() {
        mView.onReceivedNameListFailed();

    }

    @Override
    public void onReceivedDetailedSuccess(PuzzleRecordsEntity puzzleRecordsEntity) {
        mView.onReceivedDetailedSuccess(puzzleRecordsEntity);

    }

    @Override
    public void onReceivedDetailedAddSuccess(PuzzleRecordsEntity puzzleRecordsEntity) {
        mView.onReceivedDetailedAddSuccess(puzzleRecordsEntity);

    }

    @Override
    public void onReceivedDetailedListFailed() {
        mView.onReceivedDetailedListFailed();
    }

    /**
     * The int record id widens to long and goes to the same detailed request as onDetailedList, so
     * 0 here would also reload the first page.
     */
    @Override
    public void onPullUpToRefresh(int recordId) {
        //加载更多
        mModel.onDetailedList(mView.onProvideViewInstance(), roomId, puzzleId, recordId);
    }

    @Override
    public void onReceivedNameListAddSuccess(NameListEntity nameListEntity) {
        mView.onReceivedNameListAddSuccess(nameListEntity);
    }

    @Override
    public void onReceivedNameListAddFailed() {
        mView.onReceivedNameListAddFailed();
    }

    @Override
    public void onReceivedDetailedListAddFailed() {
        mView.onReceivedDetailedListAddFailed();
    }
}
