/*
 * Parses the detailed notice for claiming a noble seat. The base class reads the status,
 * countdown, remaining count and progress, and this subclass adds the gain interval, title,
 * remark, rule link and a list of tips. The detail object is built once from JSON. Later,
 * refreshFromSimpleInfo overwrites only the four base values from a lighter payload and leaves the
 * detail-only fields and tips as first parsed.
 */
package com.pelnoren.chunk.model.room;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详细版的领取贵族座的信息数据
 *
 * @see VoiceSeatsOpenReceiveSimpleEntity 简单版的领取贵族座的信息数据
 */
public class VoiceSeatsOpenReceiveEntity extends VoiceSeatsOpenReceiveSimpleEntity {

    private final int daysPerGain;
    private final String progressionTitle;
    private final String remark;
    private final String rulesUri;

    public VoiceSeatsOpenReceiveEntity(JSONObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {
            // Missing keys fall back to 0 or an empty string, the same values the null branch
            // uses, so the string getters never return null.
            daysPerGain = jsonObject.optInt("daysPerGain", 0);
            progressionTitle = jsonObject.optString("progressionTitle", "");
            remark = jsonObject.optString("remark", "");
            rulesUri = jsonObject.optString("rulesUri", "");
            // tipsList is already an empty list here even though it is declared further down,
            // because field initializers run before the constructor body.
            parseTips(jsonObject);
        } else {
            daysPerGain = 0;
            progressionTitle = "";
            remark = "";
            rulesUri = "";
        }
    }

    private void parseTips(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.optJSONArray("tips") != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("tips");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                // Each array element becomes one Tips, in array order. An absent or non-array
                // "tips" value leaves the list empty.
                tipsList.add(new Tips(jsonArray.optJSONObject(i)));
            }
        }
    }

    /**
     * Copies only status, remainTime, remainCount and progression from the simple entity, and
     * simpleEntity must be non-null.
     */
    public void refreshFromSimpleInfo(VoiceSeatsOpenReceiveSimpleEntity simpleEntity) {
        status = simpleEntity.status;
        remainTime = simpleEntity.remainTime;
        remainCount = simpleEntity.remainCount;
        progression = simpleEntity.progression;
    }

    public int getDaysPerGain() {
        return daysPerGain;
    }

    public String getProgressionTitle() {
        return progressionTitle;
    }

    public String getRemark() {
        return remark;
    }

    public String getRulesUri() {
        return rulesUri;
    }

    /**
     * Filled only during construction. The getter hands out this live list, so changes made by
     * callers show up here.
     */
    private final ArrayList<Tips> tipsList = new ArrayList<>();

    public ArrayList<Tips> getTipsList() {
        return tipsList;
    }

    public static class Tips {
        public String title;
        public String content;

        public Tips(JSONObject jsonObject) {
            // Missing keys become empty strings.
            title = jsonObject.optString("title", "");
            content = jsonObject.optString("content", "");
        }
    }
}
