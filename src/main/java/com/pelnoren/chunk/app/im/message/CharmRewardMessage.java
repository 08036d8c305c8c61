/*
 * Room message reporting a charm reward: reads an animation id, a charm count, a list of reward
 * entries and a multi-language notice text from the content object. Reward entries that fail their
 * own check are skipped, and the list stays null if none remain, which makes the message invalid.
 * Like the other reward-style messages here, it is only produced from JSON and serializes an empty
 * content object.
 */
package com.pelnoren.chunk.app.im.message;

import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharmRewardMessage extends AbsRoomMessage {
    public static final String ACTION = "CHARM_REWARD";
    /**
     * Used by the no-argument builder, which has no JSON, so build on that builder returns null.
     */
    private static final int VERSION = 2;

    private final int animationId;
    private final long charmNum;

    private List<LevelAndCharmRewardEntity> rewards;

    private final MultiLanguageString noticeText;

    private CharmRewardMessage(int minIMVersion, JSONObject rootJSONObject) throws JSONException {
        super(minIMVersion, rootJSONObject);
        // content is required: getJSONObject throws when it is missing, and build then returns
        // null.
        final JSONObject contentJson = rootJSONObject.getJSONObject("content");
        this.animationId = contentJson.optInt("animationId", 0);
        this.charmNum = contentJson.optLong("charmNum", 0);
        final JSONArray rewardArray = contentJson.optJSONArray("rewards");
        if (rewardArray != null && rewardArray.length() > 0) {
            final List<LevelAndCharmRewardEntity> rewardEntities = new ArrayList<>();
            for (int i = 0; i < rewardArray.length(); i++) {
                // Each element is wrapped and kept only if assertSelfNonNull passes; for example
                // three elements with one failing give a two-item list.
                LevelAndCharmRewardEntity reward = new LevelAndCharmRewardEntity(rewardArray.optJSONObject(i));
                if (reward.assertSelfNonNull()) {
                    rewardEntities.add(reward);
                }
            }
            // An array whose entries all fail leaves rewards null rather than an empty list.
            if (rewardEntities.size() > 0) {
                this.rewards = rewardEntities;
            }
        }
        // Built even when the key is absent, in which case MultiLanguageString receives a null
        // object.
        noticeText = new MultiLanguageString(contentJson.optJSONObject("noticeText"));
    }

    public int getAnimationId() {
        return animationId;
    }

    public long getCharmNum() {
        return charmNum;
    }

    public List<LevelAndCharmRewardEntity> getRewards() {
        return rewards;
    }

    public MultiLanguageString getNoticeText() {
        return noticeText;
    }

    @Override
    public boolean isValid() {
        // Example: animationId 3, charmNum 100 and one kept reward pass; a charmNum of 0, an
        // animationId of 0 or no kept rewards fails.
        return super.isValid() && animationId > 0 && charmNum > 0 && rewards != null;
    }

    @Override
    protected JSONObject getSubContentJson() throws JSONException {
        return null;
    }


    public static class Builder extends AbsRoomMessage.Builder<CharmRewardMessage, CharmRewardMessage.Builder> {

        public Builder(int minIMVersion, JSONObject rootJSONObject) {
            super(minIMVersion, rootJSONObject);
        }

        public Builder() {
            super(VERSION);
        }

        /**
         * Only a builder holding a root JSON object produces a message; any parsing error becomes
         * a null result.
         */
        @Override
        public CharmRewardMessage build() {
            CharmRewardMessage message = null;
            if (jsonObject != null) {
                try {
                    message = new CharmRewardMessage(minIMVersion, jsonObject);
                } catch (JSONException e) {
                }
            }
            return message;
        }

        @Override
        protected Builder getSubBuilder() {
            return this;
        }
    }
}
