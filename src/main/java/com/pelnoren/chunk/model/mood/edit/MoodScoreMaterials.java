/*
 * Immutable bundle of singing score data: skill counts, a pitch score, three percentages and three
 * line counts. parse and toJson map it to and from a compact JSON object, and parse reads the keys
 * toJson writes. A null skills array comes back as an empty array after a round trip.
 */
package com.pelnoren.chunk.model.mood.edit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoodScoreMaterials {
    public final MoodSkillEntity[] skills;
    public final int pitchScore;
    public final float pitchScorePercent;
    public final float stableScorePercent;
    public final float beatScorePercent;
    public final int singedLineCount;
    public final int selfSingedLineCount;
    public final int maxLineCount;

    public MoodScoreMaterials(MoodSkillEntity[] skills, int pitchScore, float pitchScorePercent, float stableScorePercent, float beatScorePercent, int singedLineCount, int selfSingedLineCount, int maxLineCount) {
        this.skills = skills;
        this.pitchScore = pitchScore;
        this.pitchScorePercent = pitchScorePercent;
        this.stableScorePercent = stableScorePercent;
        this.beatScorePercent = beatScorePercent;
        this.singedLineCount = singedLineCount;
        this.selfSingedLineCount = selfSingedLineCount;
        this.maxLineCount = maxLineCount;
    }

    public static MoodScoreMaterials parse(JSONObject json){
        if(null == json) return null;
        try{
            // Every key except sslc is required; a missing or mistyped key throws, the exception
            // is swallowed, and parse returns null rather than a partial result.
            JSONArray skillsJsonArray = json.getJSONArray("s");
            int skillsLength = skillsJsonArray.length();
            MoodSkillEntity[] skills = new MoodSkillEntity[skillsLength];
            for(int i=0; i<skillsLength; i++){
                // getJSONObject throws if an element is not an object, but an object with missing
                // fields still parses, because MoodSkillEntity falls back to -1.
                skills[i] = new MoodSkillEntity(skillsJsonArray.getJSONObject(i));
            }
            int sc = json.getInt("slc");
            // sslc is optional and defaults to the slc value; for example, slc of 12 with no sslc
            // gives a selfSingedLineCount of 12.
            return new MoodScoreMaterials(skills, json.getInt("ps"), (float) json.getDouble("psp"), (float) json.getDouble("ssp"), (float) json.getDouble("bsp"), sc, json.optInt("sslc", sc), json.getInt("mlc"));
        }catch (Exception e){}
        return null;
    }


    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try{
            JSONArray skillsJsonArray = new JSONArray();
            // A null or empty skills array is written as an empty JSON array, which parse reads
            // back as zero skills.
            if(null != skills && skills.length > 0){
                for(MoodSkillEntity skill:skills){
                    skillsJsonArray.put(skill.toJsonObject());
                }
            }
            json.put("s", skillsJsonArray);
            json.put("ps", pitchScore);
            // Each float is widened to double by put and narrowed back by parse's cast. A NaN or
            // infinite value makes put throw, and the catch then returns the object holding only
            // the keys written so far.
            json.put("psp", pitchScorePercent);
            json.put("ssp", stableScorePercent);
            json.put("bsp", beatScorePercent);
            json.put("slc", singedLineCount);
            json.put("sslc", selfSingedLineCount);
            json.put("mlc", maxLineCount);
        }catch (Exception e){}
        return json;
    }
}
