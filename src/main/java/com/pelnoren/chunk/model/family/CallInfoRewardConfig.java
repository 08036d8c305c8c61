/*
 * Parses the per-call gold amount and the list of reward entries, which the JSON sends under
 * "rewards". The object counts as valid only when that list exists and has at least one entry.
 */
package com.pelnoren.chunk.model.family;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallInfoRewardConfig implements IEntity {

    private int goldNum;//每次金币数量
    private ArrayList<CallInfoRewardTypeConfig> rewardCall;//領奖数据项

    public CallInfoRewardConfig(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing key gives -1 here, while a null object gives 0, so the two cases can be
            // told apart.
            goldNum = jsonObject.optInt("goldNum", -1);
            JSONArray jsRewards = jsonObject.optJSONArray("rewards");
            // Without a "rewards" array the list stays as it was, null on a new object.
            if (jsRewards != null) {
                rewardCall = new ArrayList<>();
                int rewardLength = jsRewards.length();
                JSONObject reward;
                for (int i = 0; i < rewardLength; i++) {
                    reward = jsRewards.optJSONObject(i);
                    // Non-object elements are skipped, so the list can be shorter than the array.
                    if (reward != null) {
                        rewardCall.add(new CallInfoRewardTypeConfig(reward));
                    }
                }
            }

        } else {
            goldNum = 0;
            rewardCall = null;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when at least one reward entry was parsed.
        return !CollectionUtils.isEmpty(rewardCall);
    }

    public int getGoldNum() {
        return goldNum;
    }

    public ArrayList<CallInfoRewardTypeConfig> getRewardCall() {
        return rewardCall;
    }
}
