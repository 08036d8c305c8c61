/*
 * Holds a user's song-guess record summary parsed from JSON: totals for plays, MVPs and correct
 * answers, a win rate, a list of per-game records and a display text. correctNum is kept as a
 * string exactly as the JSON gives it. Each element of the list key becomes a GuessSongRecordInfo.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessSongRecordEntity implements IEntity {

    private int playNum;//	0	int	总对局数
    private int mvpNum;//	0	int	mvp总次数
    private String correctNum;//	0	string	答对总首数
    private int winRate;//	0	int	胜率
    private ArrayList<GuessSongRecordInfo> recordList;////	0	Json array	记录列表
    private String showText;

    public GuessSongRecordEntity(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if(data != null){
            playNum = data.optInt("playNum");
            mvpNum = data.optInt("mvpNum");
            correctNum = data.optString("correctNum");
            winRate = data.optInt("winRate");
            JSONArray array = data.optJSONArray("list");
            if(array != null){
                // Every element is wrapped, including non-object ones; those become a
                // GuessSongRecordInfo built from null, which fails its assertSelfNonNull.
                recordList = new ArrayList<>(array.length());
                for(int i = 0, len = array.length(); i < len; i++){
                    GuessSongRecordInfo info = new GuessSongRecordInfo(array.optJSONObject(i));
                    recordList.add(info);
                }
            }else{
                // A missing list yields an empty list rather than null, so getRecordList is
                // non-null after any non-null parse.
                recordList = new ArrayList<>(0);
            }

            showText = data.optString("showText");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public int getPlayNum() {
        return playNum;
    }

    public int getMvpNum() {
        return mvpNum;
    }

    public String getCorrectNum() {
        return correctNum;
    }

    public int getWinRate() {
        return winRate;
    }

    public String getShowText() {
        return showText;
    }

    public ArrayList<GuessSongRecordInfo> getRecordList() {
        return recordList;
    }
}
