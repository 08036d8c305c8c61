/*
 * Pairs a singing skill, looked up from an engine id through MoodConfig.RecordSingSkill, with a
 * count, and maps the pair to JSON under the keys i and c.
 */
package com.pelnoren.chunk.model.mood.edit;

import com.pelnoren.chunk.controller.activity.mood.MoodConfig;

import org.json.JSONObject;

public final class MoodSkillEntity {
    public final MoodConfig.RecordSingSkill skill;
    public final int count;

    public MoodSkillEntity(int engineId, int count) {
        this.skill = MoodConfig.RecordSingSkill.lookForEngineId(engineId);
        this.count = count;
    }

    public MoodSkillEntity(JSONObject json){
        if(null != json) {
            // A missing id is looked up as -1, and a missing count becomes -1.
            this.skill = MoodConfig.RecordSingSkill.lookForEngineId(json.optInt("i", -1));
            this.count = json.optInt("c", -1);
        }else{
            this.skill = null;
            this.count = -1;
        }
    }

    public JSONObject toJsonObject(){
        JSONObject json = new JSONObject();
        try {
            // A null skill is written as -1, the same default the JSON constructor uses for a
            // missing id.
            json.put("i", null == skill ? -1 : skill.engineId);
            json.put("c", count);
        }catch (Exception e){}
        return json;
    }
}
