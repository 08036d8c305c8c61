/*
 * Holds one reward entry with five string fields read from JSON; a missing key becomes an empty
 * string and a null object makes all five null. isSameConfigAndChangeData compares this entry with
 * another and, when they differ, copies the other's values in, so after the call this object
 * always matches the argument or is fully cleared.
 */
package com.pelnoren.chunk.model.family;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * @Description: 領奖数据配置
 */
public class CallInfoRewardTypeConfig implements IEntity {

    private String type;//类型
    private String title;//标题	值格式通知信箱中title规则一致	如：恭喜您获得"迪斯尼"等级装扮
    private String url;//资源地址
    private String bonus;//奖励值	值格式须与礼物配置一致
    private String bubble;//标签值


    public CallInfoRewardTypeConfig(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public CallInfoRewardTypeConfig() {
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            title = jsonObject.optString("title");
            url = jsonObject.optString("url");
            type = jsonObject.optString("type");
            bonus = jsonObject.optString("bonus");
            bubble = jsonObject.optString("bubble");
        } else {
            title = null;
            url = null;
            type = null;
            bonus = null;
            bubble = null;
        }
    }

    /**
     * 判断前后两个config是否相同
     * 如果第二个为空则将本身的全部值置为空
     * 如果自身为空则将第二个的值赋值给自身再返回false
     *
     * @param config
     * @return
     */
    public boolean isSameConfigAndChangeData(CallInfoRewardTypeConfig config) {
        // A null argument clears all five fields and reports a difference.
        if (config == null) {
            title = null;
            url = null;
            type = null;
            bonus = null;
            bubble = null;
            return false;
        } else {
            // hasNullData runs first so that equals is never called on a null field; in that case
            // the values are copied and false is returned. Example: url "a" against url "b" copies
            // the other's values and returns false, and a second call with the same argument then
            // returns true, provided none of the four checked fields is null.
            if (!hasNullData() && url.equals(config.url)
                    && title.equals(config.title)
                    && bubble.equals(config.bubble)
                    && bonus.equals(config.bonus)
                    && (type == null ? config.type == null : type.equals(config.type))
                    ) {
                return true;
            }
            title = config.title;
            url = config.url;
            type = config.type;
            bonus = config.bonus;
            bubble = config.bubble;
            return false;
        }
    }

    /**
     * type is not checked here because the comparison above handles a null type on its own.
     */
    private boolean hasNullData() {
        return url == null || title == null || bubble == null || bonus == null;
    }


    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public boolean isGift() {
        // True only for the exact string "freeGift"; a null or empty type gives false.
        return "freeGift".equals(type);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBonus() {
        return bonus;
    }

    public String getBubble() {
        return bubble;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setBubble(String bubble) {
        this.bubble = bubble;
    }
}
