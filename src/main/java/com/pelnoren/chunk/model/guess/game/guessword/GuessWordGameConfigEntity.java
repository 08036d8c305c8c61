/*
 * Parses the guess-word settings: two values from a nested exposeCheck object, a pinyin switch, a
 * 0/1 button setting and example video links. Missing values default to -1 so that
 * assertSelfNonNull can reject an incomplete config.
 */
package com.pelnoren.chunk.model.guess.game.guessword;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public final class GuessWordGameConfigEntity implements IEntity {

    private long X;
    private int N;
    private boolean matchPinyinEnable = false; // 是否匹配拼音
    private int isActorSendMessage; // 0不显示'TA演唱'按钮,1显示
    /**
     * 示范视频链接
     */
    private String exampleVideoUrl;
    /**
     * 示范视频封面
     */
    private String exampleVideoImage;

    public GuessWordGameConfigEntity(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if (null != data) {
            JSONObject exposeCheck = data.optJSONObject("exposeCheck");
            if (null != exposeCheck) {
                // X and N each default to -1 when exposeCheck or the key is absent. The optInt
                // result is widened into the long field X.
                this.X = exposeCheck.optInt("X", -1);
                this.N = exposeCheck.optInt("N", -1);
            } else {
                this.X = -1;
                this.N = -1;
            }
            this.matchPinyinEnable = data.optInt("pySwitch") == 1;
            // The -1 default lets a missing key be told apart from an explicit 0, which
            // assertSelfNonNull accepts.
            this.isActorSendMessage = data.optInt("isActorSendMessage", -1);
            this.exampleVideoUrl = data.optString("exampleVideoUrl");
            this.exampleVideoImage = data.optString("exampleVideoImage");
        } else {
            this.X = -1;
            this.N = -1;
            this.matchPinyinEnable = false;
            this.isActorSendMessage = -1;
            // The links are null here. A present object without these keys instead gives
            // optString's empty string, so callers may see either value.
            this.exampleVideoUrl = null;
            this.exampleVideoImage = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // The check passes only when X and N are both positive and isActorSendMessage is exactly 0
        // or 1. For example, a missing exposeCheck sets X to -1, which gives false.
        return X > 0 && N > 0 && (isActorSendMessage == 0 || isActorSendMessage == 1);
    }

    public long getX() {
        return X;
    }

    public int getN() {
        return N;
    }

    public boolean isMatchPinyinEnable() {
        return matchPinyinEnable;
    }

    public int getIsActorSendMessage() {
        return isActorSendMessage;
    }

    public String getExampleVideoUrl() {
        return exampleVideoUrl;
    }

    public String getExampleVideoImage() {
        return exampleVideoImage;
    }
}
