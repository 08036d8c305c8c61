/*
 * Immutable record of a part, holding a scenario id, start and end times and a choose value,
 * converted to and from JSON under the same four keys.
 */
package com.pelnoren.chunk.model.mood.edit;

import org.json.JSONObject;

public class MoodPartEntity {
    public final int officialScenarioId;
    public final int startTime;
    public final int endTime;
    public final int choose;

    public MoodPartEntity(int officialScenarioId, int startTime, int endTime, int choose) {
        this.officialScenarioId = officialScenarioId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.choose = choose;
    }

    public static MoodPartEntity parse(JSONObject json){
        if(null == json) return null;
        try{
            // getInt throws when any of the four keys is missing or not numeric; the exception is
            // swallowed and null is returned, so callers get either a full part or nothing.
            return new MoodPartEntity(json.getInt("officialScenarioId"), json.getInt("startTime"), json.getInt("endTime"), json.getInt("choose"));
        }catch (Exception e){}
        return null;
    }

    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try{
            json.put("officialScenarioId", officialScenarioId);
            json.put("startTime", startTime);
            json.put("endTime", endTime);
            json.put("choose", choose);
        }catch (Exception e){}
        return json;
    }
}
