/*
 * Parses one energy box: the energy threshold it sits at, its status code and its awards. As a
 * progress-view item, it uses the threshold as its mark position and treats status 2 as opened,
 * while status 1 reads as not yet received. changOpenState changes the status locally without any
 * request.
 */
package com.pelnoren.chunk.model.user.tasks;

import android.text.TextUtils;

import com.pelnoren.chunk.app.widget.progress.MarkProgressView;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskBoxInfo implements IEntity, MarkProgressView.IMarkProgressItemData {

    /**
     * Empty when the JSON has no "id", and that makes assertSelfNonNull return false.
     */
    private String id;
    private int    energy;
    private int status;

    /**
     * Stays null when "awards" is absent; null entries in the array are skipped.
     */
    private ArrayList<TaskRewardConfigInfo> awards;
    public TaskBoxInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // Null input leaves the id null, which also fails assertSelfNonNull.
        if (jsonObject != null) {
            id = jsonObject.optString("id");
            energy = jsonObject.optInt("energy");
            status = jsonObject.optInt("status");

            JSONArray awardArray = jsonObject.optJSONArray("awards");
            if (awardArray != null) {
                int length = awardArray.length();
                awards = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    JSONObject optItem = awardArray.optJSONObject(i);
                    if (optItem != null) {
                        TaskRewardConfigInfo info = new TaskRewardConfigInfo(optItem);
                        awards.add(info);
                    }
                }
            }

        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(id);
    }

    @Override
    public int getMarkProgress() {
        return energy;
    }

    public int getEnergy() {
        return energy;
    }

    public ArrayList<TaskRewardConfigInfo> getAwards() {
        return awards;
    }

    public int getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean isOpened() {
        return 2 == status;
    }

    public boolean isUnReceive(){
        return 1 == status;
    }

    @Override
    public void changOpenState(boolean open) {
        if(open){
            status = 2;
        }else{
            status = 0;
        }
    }
}
