/*
 * Fetches a room's puzzles page by page and keeps every loaded entry in one growing list. A
 * lastTime of 0 clears that list and leaves out the lastTime parameter. Each parse appends the new
 * page and recomputes which entries start a new day, then returns the whole list. Results and
 * failures go to the callback set by setCallback.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.entity.PuzzlesNoteEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PuzzleNoteModel implements PuzzleNoteContract.IModel {

    private PuzzleNoteContract.IPresenter.Callback callback;

    /**
     * Accumulates every page since the last first-page request and is itself the parse result, so
     * the callback receives this list object.
     */
    private final ArrayList<PuzzlesNoteEntity> all = new ArrayList<>();

    @Override
    public void setCallback(PuzzleNoteContract.IPresenter.Callback callback) {
        this.callback = callback;
    }


    @Override
    public void onRequestPuzzles(FragmentActivity activity, String roomId, long lastTime) {
        if (lastTime == 0L)all.clear();
        HashMap<String, String> param = new HashMap<>();
        param.put("roomId", roomId);
        if (lastTime != 0) param.put("lastTime", String.valueOf(lastTime));

        new OwnRequest.OwnRequestBuilder<ArrayList<PuzzlesNoteEntity>>(activity, new OwnRequest.OwnRequestCallback<ArrayList<PuzzlesNoteEntity>>() {
            // Size of the page just parsed; onParseData sets it and onRequestSuccess reports it as
            // lastCount.
            int addOffset = 0;
            @Override
            protected void onRequestSuccess(ArrayList<PuzzlesNoteEntity> data) {
                callback.onReceivedSuccess(data, addOffset);
            }

            @Override
            protected void onRequestFailed(int code, String message) {
                callback.onRequestFailed(lastTime);
            }

            @Override
            protected ArrayList<PuzzlesNoteEntity> onParseData(JSONObject jsonObject) {
                // Clears header flags from the previous parse, because newly appended items can
                // change where each day run starts.
                if (all != null && all.size() != 0) {
                    for (int i = 0; i < all.size(); i++) {
                        PuzzlesNoteEntity entity = all.get(i);
                        entity.setHasShowTime(false);
                        entity.setShowTime(null);
                    }
                }

                ArrayList<PuzzlesNoteEntity> room = new ArrayList<>();
                if (null != jsonObject) {
                    JSONArray puzzles = jsonObject.optJSONArray("puzzles");

                    if (null != puzzles) {
                        for (int i = 0; i < puzzles.length(); i++) {
                            JSONObject find = puzzles.optJSONObject(i);
                            PuzzlesNoteEntity entity = new PuzzlesNoteEntity();
                            entity.initSelf(find);
                            room.add(entity);
                        }
                    }
                }
                // Measured before merging, so it counts only this page: for example, 5 when the
                // response holds 5 puzzles even if 40 were loaded before.
                addOffset = room.size();
                all.addAll(room);


                SimpleDateFormat format = new SimpleDateFormat(TimeFormat.Pattern.MM_dd);
                String lastShowTime = null;
                // Marks the first entry of each run of equal formatted days: days A, A, B, A give
                // headers on the first, third and fourth entries. Entries inside a run keep the
                // cleared false/null values.
                for (int i = 0; i < all.size(); i++) {
                    PuzzlesNoteEntity entity = all.get(i);
                    String showTime = format.format(new Date(entity.getCreateTime()));
                    boolean flag = lastShowTime == null ? true : !lastShowTime.equals(showTime);
                    if (flag) {
                        entity.setHasShowTime(flag);
                        entity.setShowTime(showTime);
                        lastShowTime = showTime;
                    }
                }
                return all;
            }
        }).interfaceName("/v3/api/room/puzzles").isShowToast(true).param(param).httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).buildOwn().enqueue();
    }

}
