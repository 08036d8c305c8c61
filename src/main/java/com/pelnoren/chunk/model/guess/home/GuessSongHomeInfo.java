/*
 * Builds the guess-song home screen model from one JSON response. The user is parsed first, then
 * the play record, the medals, the newbie state and the quick-join style settings, each taken from
 * its own nested key. A missing nested key leaves its fields at their defaults. assertSelfNonNull
 * depends only on the parsed user, and the newbie getters delegate to NewbieInfo.
 */
package com.pelnoren.chunk.model.guess.home;

import android.util.SparseIntArray;

import com.pelnoren.chunk.controller.activity.users.medal.entity.MedalWallsEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 猜歌乐主界面数据模型
 */

public class GuessSongHomeInfo implements IEntity {

    private BaseUserEntity userInfo; // 用户自身信息

    private int playNum; // 总场次

    private int mvpNum; // MVP次数

    private float correctNum; // 平均猜中数

    private int winRate; // 胜率

    private ArrayList<MedalWallsEntity> medalInfoList; // 勋章数据

    private NewbieInfo newbieInfo; //新手引导

    private int quickJoinMaxCount;// 可选风格数量上限

    private SparseIntArray selectStyle; // 未设置默认风格时，已勾选的风格ID

    private String userSelectStyleName;//允许用户自选的风格名称

    private int userSelectStyleMinLevel;//允许用户自选的最低用户和风格友好度等级

    public GuessSongHomeInfo(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        // A null payload leaves userInfo null, so assertSelfNonNull returns false, and the newbie
        // getters would then throw NullPointerException.
        if (null != data) {
            // 个人信息
            userInfo = new BaseUserEntity(data.optJSONObject("user"));

            // 猜歌乐战绩
            JSONObject history = data.optJSONObject("history");
            // Without a history object, all four stats stay at 0.
            if (null != history) {
                this.playNum = history.optInt("playNum");
                this.mvpNum = history.optInt("mvpNum");
                // optDouble defaults to 0 when the key is missing.
                this.correctNum = (float) history.optDouble("correctNum", 0);
                this.winRate = history.optInt("winRate");
            }

            // 猜歌乐勋章
            JSONArray medals = data.optJSONArray("medals");
            // A missing medals key leaves medalInfoList null, while an empty array gives an empty
            // list.
            if (null != medals) {
                int len = medals.length();
                medalInfoList = new ArrayList<MedalWallsEntity>(len);
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        MedalWallsEntity medalWallsEntity = new MedalWallsEntity(medals.optJSONObject(i));
                        // Medals that fail their own check are dropped, so the list can be shorter
                        // than the JSON array.
                        if (medalWallsEntity.assertSelfNonNull()) {
                            medalInfoList.add(medalWallsEntity);
                        }
                    }
                }
            }

            //新手信息
            newbieInfo = new NewbieInfo(data.optJSONObject("newbie"));

            JSONObject quickJoinConfig = data.optJSONObject("quickJoinConfig");
            // Without quickJoinConfig, the maximum count and the level stay 0, and the style name
            // and selectStyle stay null.
            if (null != quickJoinConfig) {
                quickJoinMaxCount = quickJoinConfig.optInt("maxStyleNum");
                userSelectStyleName = quickJoinConfig.optString("userSelectStyleName");
                userSelectStyleMinLevel = quickJoinConfig.optInt("userSelectMinStyleLevel");

                JSONArray styles = quickJoinConfig.optJSONArray("userSelectStyles");

                if (null != styles && styles.length() > 0) {
                    int len = styles.length();
                    selectStyle = new SparseIntArray(len);
                    for (int i = 0; i < len; i++) {
                        int styleId = styles.optInt(i);
                        // Each id is stored as both key and value, so the array works as a set for
                        // lookups. Duplicate ids collapse into one entry, and a non-numeric
                        // element reads as 0.
                        selectStyle.put(styleId, styleId);
                    }
                } else {
                    // An empty array is stored instead of null, so selectStyle can be queried
                    // whenever the config object was present.
                    selectStyle = new SparseIntArray(0);
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return null != userInfo && userInfo.assertSelfNonNull();
    }

    public BaseUserEntity getUserInfo() {
        return userInfo;
    }

    public int getPlayNum() {
        return playNum;
    }

    public int getMvpNum() {
        return mvpNum;
    }

    public float getCorrectNum() {
        return correctNum;
    }

    public int getWinRate() {
        return winRate;
    }

    public ArrayList<MedalWallsEntity> getMedalInfoList() {
        return medalInfoList;
    }

    public boolean hasNewbie() {
        // Any non-zero state, 1 or 2, counts as having newbie guidance.
        return newbieInfo.getHasNewbie() != 0;
    }

    //是否显示新手引导提示
    public boolean hasNewbieRemind() {
        return newbieInfo.getHasNewbie() == 2;
    }

    //是否开启新手教学模式
    public boolean isNoviceTeaching() {
        return newbieInfo.isNoviceTeaching();
    }

    public NewbieInfo getNewbieInfo() {
        return newbieInfo;
    }

    public int getQuickJoinMaxCount() {
        return quickJoinMaxCount;
    }

    public SparseIntArray getSelectStyle() {
        return selectStyle;
    }

    public String getUserSelectStyleName() {
        return userSelectStyleName;
    }

    public int getUserSelectStyleMinLevel() {
        return userSelectStyleMinLevel;
    }
}
