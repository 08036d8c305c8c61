/*
 * Models the guess-game home screen, parsed from one JSON object: stamina counts, the current
 * user, lifetime play statistics, example video fields, a stamina recovery text and optional
 * leaderboard entries. The constructor parses immediately, and initSelf leaves every field as it
 * was when given null. The rank flag and the four leaderboard fields are filled only when a rank
 * object is present. Each leaderboard user stays null when its own entry is missing, so callers
 * must check both isRank and null before using them.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GuessHomeEntity implements IEntity {

//    {free}	1	int	体力免费次数
//    {hpPurchased}	1	int	体力购买次数
//    {hpFreeMax	1	int	免费体力总数
//    {hpRecoverTime}	1	string	回复满体力时间，文案
//    {user}	1	json	用户信息
//    {playNum	1	int	总对局数
//    {mvpNum}	1	int	mvp总次数
//    {correctNum}	1	int	答对总首数
//    {winRate	1	int	胜率
//    {rank}	1	Json	该用户的排名信息
//            {mvpUser}	1	Json	MVP排名
//    {actUser}	1	Json	行动排名
//    {smartUser}	1	Json	答对首数排名
//            {tacitUser}	1	Json	默契排名
//    {rank}	1	boolean	排名信息（true有排行，false没排行）

    private BaseUserEntity userEntity;
    /**
     * Read from the hpFree key, not a key named free.
     */
    private int free;
    private int hpPurchased;
    private int hpFreeMax;
    private BaseUserEntity mvpUser;
    private BaseUserEntity actUser;
    private BaseUserEntity smartUser;
    private ArrayList<BaseUserEntity> tacitUser;
    private long playNum;
    private long mvpNum;
    private long correctNum;
    private int winRate;
    /**
     * Public, and also exposed through isRank; it becomes true only when a rank object was parsed.
     */
    public boolean rank;
    public String exampleVideoUrl;
    public String exampleVideoImage;
    private String hpRecoverTime;


    public GuessHomeEntity(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        // Returning early keeps earlier values, so calling initSelf again with null does not clear
        // a previously parsed entity.
        if(data == null) {
            return;
        }

        free = data.optInt("hpFree");
        hpPurchased = data.optInt("hpPurchased");
        hpFreeMax = data.optInt("hpFreeMax");

        // The user entity is created even when the user key is absent, with null passed to
        // BaseUserEntity, so getUserEntity is non-null after any non-null parse.
        userEntity = new BaseUserEntity(data.optJSONObject("user"));
        playNum = data.optLong("playNum");
        mvpNum = data.optLong("mvpNum");
        correctNum = data.optLong("correctNum");
        winRate = data.optInt("winRate");
        exampleVideoUrl = data.optString("exampleVideoUrl");
        exampleVideoImage = data.optString("exampleVideoImage");
        hpRecoverTime = data.optString("hpRecoverTime");

        JSONObject rankObj = data.optJSONObject("rank");
        if(rankObj != null) {
            // rank is set before the sub-entries are checked, so it can be true while all four
            // leaderboard fields stay null.
            rank = true;
            JSONObject mvpUserObj = rankObj.optJSONObject("mvpUser");
            if(mvpUserObj != null) {
                mvpUser = new BaseUserEntity(mvpUserObj);
            }

            JSONObject actUserObj = rankObj.optJSONObject("actUser");
            if(actUserObj != null) {
                actUser = new BaseUserEntity(actUserObj);
            }

            JSONObject smaerUserObj = rankObj.optJSONObject("smartUser");
            if(smaerUserObj != null) {
                smartUser = new BaseUserEntity(smaerUserObj);
            }

            JSONArray tacitUserArray = rankObj.optJSONArray("tacitUser");
            if(tacitUserArray != null) {
                // tacitUser is a list, unlike the single-user entries. Non-object elements are
                // skipped, so its size can be smaller than the JSON array's, and it stays null
                // when the key is missing.
                tacitUser = new ArrayList<>();
                for(int i = 0; i < tacitUserArray.length(); i++) {
                    JSONObject tacitUserObj = tacitUserArray.optJSONObject(i);
                    if(tacitUserObj != null){
                        tacitUser.add(new BaseUserEntity(tacitUserObj));
                    }
                }
            }
        }
    }


    @Override
    public boolean assertSelfNonNull() {
        // No field is required, so every parsed home entity counts as valid.
        return true;
    }

    public int getFree() {
        return free;
    }

    public int getHpPurchased() {
        return hpPurchased;
    }

    public int getHpFreeMax() {
        return hpFreeMax;
    }

    public com.pelnoren.chunk.model.room.BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public long getPlayNum() {
        return playNum;
    }

    public long getMvpNum() {
        return mvpNum;
    }

    public long getCorrectNum() {
        return correctNum;
    }

    public int getWinRate() {
        return winRate;
    }

    public boolean isRank() {
        return rank;
    }

    public com.pelnoren.chunk.model.room.BaseUserEntity getMvpUser() {
        return mvpUser;
    }

    public com.pelnoren.chunk.model.room.BaseUserEntity getActUser() {
        return actUser;
    }

    public com.pelnoren.chunk.model.room.BaseUserEntity getSmartUser() {
        return smartUser;
    }

    public ArrayList<com.pelnoren.chunk.model.room.BaseUserEntity> getTacitUser() {
        return tacitUser;
    }

    public String getExampleVideoUrl() {
        return exampleVideoUrl;
    }

    public String getExampleVideoImage() {
        return exampleVideoImage;
    }

    public String getHpRecoverTime() {
        return hpRecoverTime;
    }
}
