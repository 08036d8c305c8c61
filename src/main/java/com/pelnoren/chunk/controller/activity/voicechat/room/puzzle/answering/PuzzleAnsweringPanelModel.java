/*
 * Sends the puzzle network requests: fetching answer records, ending a puzzle and submitting an
 * answer. Results of the records and answer requests go back through the Callback given to
 * setCallback. It must be set before any response arrives, because both the success and failure
 * paths call it without a null check. Ending a puzzle reports nothing back through the Callback.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering;

import android.app.Activity;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleMessageEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRecordsEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class PuzzleAnsweringPanelModel implements PuzzleAnsweringPanelContract.IModel{
    /**
     * Receiver for every result this model reports. setCallback replaces it, and nothing here
     * clears it.
     */
    private PuzzleAnsweringPanelContract.IPresenter.Callback callback;
    public void setCallback(PuzzleAnsweringPanelContract.IPresenter.Callback callback) {
        this.callback = callback;
    }

    /**
     * Unlike the list panel, it always sends recordId, even when it is 0, and the caller chooses
     * the card value. Any failure becomes onReceivedFailed, and the error code and message are
     * dropped.
     */
    public void requestPuzzleRecords(Activity activity, String roomId, String puzzleId, String card, int recordId) {
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<PuzzleRecordsEntity>() {
            @Override
            protected void onRequestSuccess(PuzzleRecordsEntity response) {
                callback.onReceivedSuccess(response);
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                callback.onReceivedFailed();
            }

            @Override
            protected PuzzleRecordsEntity onParseData(JSONObject data) {
                // A missing data object gives null instead of an empty entity.
                if(data == null){
                    return null;
                }
                PuzzleRecordsEntity puzzleRecordsEntity = new PuzzleRecordsEntity();
                puzzleRecordsEntity.initSelf(data);
                return puzzleRecordsEntity;
            }
        })
                .interfaceName("/v3/api/room/puzzle/records")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("puzzleId", puzzleId)
                .param("card", card)
                .param("recordId", String.valueOf(recordId))
                .isShowToast(true).buildOwn().enqueue();
    }

    /**
     * Sends a DELETE for the puzzle with SimpleCallback, so its outcome never reaches the
     * Callback.
     */
    public void requestPuzzleFinish(Activity activity, String roomId, String puzzleId) {
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.SimpleCallback())
                .interfaceName("/v3/api/room/puzzle")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("puzzleId", puzzleId)
                .isShowToast(true).buildOwn().enqueue();
    }
    /**
     * The nonce argument is sent as the content parameter. Code 443147 is also given to
     * filterErrorCode, and it is the only failure that reaches onReceivedSubmissionAnswersFailed.
     * Any other failed code triggers no callback.
     */
    public void onClickedSubmissionAnswers(Activity activity, String nonce, String roomId, String puzzleId) {
        new OwnRequest.OwnRequestBuilder(activity, new OwnRequest.OwnRequestCallback<PuzzleMessageEntity>() {
            @Override
            protected void onRequestSuccess(PuzzleMessageEntity response) {
                callback.onReceivedSubmissionAnswers(response);
            }

            @Override
            protected void onRequestFailed(int errorCode, String message) {
                if(errorCode == 443147){
                    callback.onReceivedSubmissionAnswersFailed();
                }
            }

            @Override
            protected PuzzleMessageEntity onParseData(JSONObject data) {
                if(data == null){
                    return null;
                }
                PuzzleMessageEntity puzzleMessageEntity = new PuzzleMessageEntity();
                puzzleMessageEntity.initSelf(data);
                return puzzleMessageEntity;
            }
        })
                .interfaceName("/v3/api/room/puzzle/answer")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .filterErrorCode(443147)
                .param("roomId", roomId)
                .param("puzzleId", puzzleId)
                .param("content", nonce)
                .isShowToast(true).buildOwn().enqueue();
    }
}
