/*
 * Fetches a puzzle's winner list and its answer records with two GET requests, each built from the
 * room and puzzle ids plus an optional paging id. The paging id decides whether that id is sent
 * and which pair of callbacks gets the result. With 0 the result goes to the first-page success or
 * failure methods, and with any other value to the append variants. Responses are parsed into
 * entities via initSelf and reported through the single callback set by setCallback.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed;

import android.app.Activity;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRecordsEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.entity.NameListEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import org.json.JSONObject;

public class PuzzleDetailedModel implements PuzzleDetailedContract.IModel {
    /**
     * Set by the presenter and read inside every response handler below.
     */
    private PuzzleDetailedContract.IPresenter.Callback callback;

    @Override
    public void setCallback(PuzzleDetailedContract.IPresenter.Callback callback) {
        this.callback = callback;
    }


    @Override
    public void onNameList(Activity activity, String roomId, String puzzleId, long rank) {
        OwnRequest.OwnRequestBuilder<NameListEntity> builder = new OwnRequest.OwnRequestBuilder<NameListEntity>(activity, new OwnRequest.OwnRequestCallback<NameListEntity>() {
            @Override
            protected void onRequestSuccess(NameListEntity nameListEntity) {
                // Example: rank 0 sends no rank parameter and reports onReceivedNameListSuccess,
                // while rank 20 sends rank=20 and reports onReceivedNameListAddSuccess. The
                // anonymous callback captures rank, so the routing matches the request that was
                // sent.
                if (rank == 0) {
                    callback.onReceivedNameListSuccess(nameListEntity);
                } else {
                    callback.onReceivedNameListAddSuccess(nameListEntity);
                }

            }

            @Override
            protected void onRequestFailed(int failed, String msg) {
                // Failure follows the same split, so a failed first page and a failed append reach
                // different view methods.
                if (rank == 0) {
                    callback.onReceivedNameListFailed();
                } else {
                    callback.onReceivedNameListAddFailed();
                }
            }

            @Override
            protected NameListEntity onParseData(JSONObject jsonObject) {
                // A null body yields a null entity without a parse attempt; the activity checks
                // for null before reading the header counts.
                if (jsonObject == null) return null;
                NameListEntity entity = new NameListEntity();
                entity.initSelf(jsonObject);
                return entity;
            }
        }).interfaceName("/v3/api/room/puzzle/winners").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("puzzleId", puzzleId);
        // 0 is left out of the query, so the server gets no rank at all for the first page.
        if (rank != 0) {
            builder.param("rank", String.valueOf(rank));
        }
        builder.isShowToast(true).buildOwn().enqueue();
    }

    @Override
    public void onDetailedList(Activity activity, String roomId, String puzzleId, long recordId) {
        OwnRequest.OwnRequestBuilder<PuzzleRecordsEntity> builder = new OwnRequest.OwnRequestBuilder<PuzzleRecordsEntity>(activity, new OwnRequest.OwnRequestCallback<PuzzleRecordsEntity>() {
            @Override
            protected void onRequestSuccess(PuzzleRecordsEntity puzzleRecordsEntity) {
                // Same 0-versus-non-zero routing as the name list, here keyed on recordId.
                if (recordId == 0) {
                    callback.onReceivedDetailedSuccess(puzzleRecordsEntity);
                } else {
                    callback.onReceivedDetailedAddSuccess(puzzleRecordsEntity);
                }
            }

            @Override
            protected void onRequestFailed(int failed, String msg) {
                if (recordId == 0) {
                    callback.onReceivedDetailedListFailed();
                } else {
                    callback.onReceivedDetailedListAddFailed();
                }
            }

            @Override
            protected PuzzleRecordsEntity onParseData(JSONObject jsonObject) {
                if (jsonObject == null) return null;
                PuzzleRecordsEntity puzzleRecordsEntity = new PuzzleRecordsEntity();
                puzzleRecordsEntity.initSelf(jsonObject);
                return puzzleRecordsEntity;
            }
        }).interfaceName("/v3/api/room/puzzle/records").httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("roomId", roomId)
                .param("puzzleId", puzzleId)
                .param("card", "all");
        // recordId is added only for later pages; the card filter goes out as "all" on first pages
        // and appends alike.
        if (recordId != 0) {
            builder.param("recordId", String.valueOf(recordId));
        }
        builder.isShowToast(true).buildOwn().enqueue();
    }
}
