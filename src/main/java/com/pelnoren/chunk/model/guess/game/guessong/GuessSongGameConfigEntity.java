/*
 * Holds the guess-song game settings read from one server JSON object. The constructor passes that
 * object to initSelf, which turns the 0/1 switches into booleans and copies the counts, and the
 * getters then return the stored values. When the object is null, every count stays at 0 and every
 * flag stays false. assertSelfNonNull accepts any instance.
 */
package com.pelnoren.chunk.model.guess.game.guessong;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public final class GuessSongGameConfigEntity implements IEntity {

    private boolean matchPinyinEnable = false; // 是否匹配拼音
    private int subjectNum; // 当前游戏猜题数量
    private boolean isShowFinger; // 作曲界面是否显示猜题手势
    private boolean isShowOnMic; // 抢麦按钮是否展示
    private int followPanelViewNum; // 跟唱面板引导次数
    private int panelViewNum; // 逻辑面板引导次数
    private int dayGuideFollowNum; // 跟唱逻辑面板TA演唱 每日引导次数
    private int playGuideFollowNum; // 跟唱面板TA演唱演唱 每局游戏引导次数
    private int isShowNewbieNotice; // 是否显示新手游
    private int answerByAsrEnabled; // 是否启用声音答题

    public GuessSongGameConfigEntity(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if (null != data) {
            // Only the value 1 turns a flag on. A missing key reads as 0, and any other value,
            // such as 2, also gives false.
            this.matchPinyinEnable = data.optInt("pySwitch") == 1;
            this.subjectNum = data.optInt("subjectNum");
            this.isShowFinger = data.optInt("isShowFinger") == 1;
            this.isShowOnMic = data.optInt("isShowOnMic") == 1;
            this.dayGuideFollowNum = data.optInt("dayGuideFollowNum");
            this.playGuideFollowNum = data.optInt("playGuideFollowNum");
            this.panelViewNum = data.optInt("panelViewNum");
            // The explicit 0 defaults equal what optInt returns for a missing key, so these three
            // fields behave like the ones above.
            this.followPanelViewNum = data.optInt("followPanelViewNum", 0);
            this.isShowNewbieNotice = data.optInt("isShowNewbieNotice", 0);
            this.answerByAsrEnabled = data.optInt("answerByAsrEnabled", 0);
        } else {
            // Only the pinyin flag is reset here. If initSelf is called again with null, the other
            // fields keep their earlier values.
            this.matchPinyinEnable = false;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The check always returns true, so validation through this method never rejects this
        // config, even one built from null.
        return true;
    }

    public boolean isMatchPinyinEnable() {
        return matchPinyinEnable;
    }

    public int getSubjectNum() {
        return subjectNum;
    }

    public boolean isShowFinger() {
        return isShowFinger;
    }

    public boolean isShowOnMic() {
        return isShowOnMic;
    }

    public int getDayGuideFollowNum() {
        return dayGuideFollowNum;
    }

    public int getPlayGuideFollowNum() {
        return playGuideFollowNum;
    }

    public int getPanelViewNum() {
        return panelViewNum;
    }

    public int getFollowPanelViewNum() {
        return followPanelViewNum;
    }

    /**
     * The value is stored as an int and converted only when read: 1 gives true, and 0, 2 or a
     * missing key give false.
     */
    public boolean isShowNewbieNotice() {
        return isShowNewbieNotice == 1;
    }

    public boolean isAnswerByAsrEnabled() {
        return answerByAsrEnabled == 1;
    }


}
