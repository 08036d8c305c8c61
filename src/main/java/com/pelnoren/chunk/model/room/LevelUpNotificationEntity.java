/*
 * Parses a level-up notice: an animation id, optional jump link text and target, a legacy single
 * text, a multi-language text and a list of rewards. initSelf keeps only rewards that pass their
 * own check. assertSelfNonNull then demands a non-zero animation id, text with content and at
 * least one kept reward. The same fields travel through a Parcel in a fixed order shared by
 * writeToParcel and the Parcel constructor.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LevelUpNotificationEntity implements IEntity, Parcelable {

    private int animationId;

    @Deprecated
    private String noticeText;

    private String jumpLinkText;

    private String jumpLinkData;

    private MultiLanguageString noticeTexts;

    /**
     * Null until at least one valid reward is parsed; initSelf never stores an empty list here.
     */
    private volatile List<LevelAndCharmRewardEntity> rewards;

    public LevelUpNotificationEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Deprecated
    public String getNoticeText() {
        return noticeText;
    }

    public MultiLanguageString getNoticeTexts() {
        return noticeTexts;
    }

    public String getJumpLinkText() {
        return jumpLinkText;
    }

    public String getJumpLinkData() {
        return jumpLinkData;
    }

    public int getAnimationId() {
        return animationId;
    }

    public List<LevelAndCharmRewardEntity> getRewards() {
        return rewards;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            animationId = jsonObject.optInt("animationId");

            // The link fields stay null unless "jumpLink" is present and is a JSON object.
            if (jsonObject.has("jumpLink")) {
                JSONObject jumpLink = jsonObject.optJSONObject("jumpLink");
                if (jumpLink != null) {
                    jumpLinkText = jumpLink.optString("text");
                    jumpLinkData = jumpLink.optString("link");
                }
            }
            noticeText = jsonObject.optString("noticeText");
            // A MultiLanguageString is built even when the key is missing; whether it counts as
            // usable is left to hasContent.
            noticeTexts = new MultiLanguageString(jsonObject.optJSONObject("noticeTexts"));

            JSONArray rewardArray = jsonObject.optJSONArray("rewards");
            if (rewardArray != null && rewardArray.length() > 0) {
                List<LevelAndCharmRewardEntity> rewardEntities = new ArrayList<>();
                LevelAndCharmRewardEntity rewardEntity;
                for (int i = 0; i < rewardArray.length(); i++) {
                    rewardEntity = new LevelAndCharmRewardEntity(rewardArray.optJSONObject(i));
                    // Entries failing their own check are dropped; for example, three array items
                    // with one invalid leave two rewards.
                    if (rewardEntity.assertSelfNonNull()) {
                        rewardEntities.add(rewardEntity);
                    }
                }

                // If every entry was dropped, rewards stays null and assertSelfNonNull returns
                // false.
                if (rewardEntities.size() > 0) {
                    rewards = rewardEntities;
                }
            }

        } else {
            // With null input, noticeTexts and rewards also stay null, so the notice fails
            // assertSelfNonNull.
            this.animationId = 0;
            this.noticeText = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return this.noticeText != null && this.animationId != 0 && noticeTexts != null && noticeTexts.hasContent() && rewards != null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: noticeText, animationId, link text,
        // link data, noticeTexts, rewards.
        dest.writeString(noticeText);
        dest.writeInt(animationId);

        dest.writeString(jumpLinkText);
        dest.writeString(jumpLinkData);
        dest.writeParcelable(noticeTexts, flags);
        // A null rewards list is written so that createTypedArrayList reads it back as null,
        // keeping the null or non-null state across the parcel.
        dest.writeTypedList(rewards);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected LevelUpNotificationEntity(Parcel in) {
        noticeText = in.readString();
        animationId = in.readInt();
        jumpLinkText = in.readString();
        jumpLinkData = in.readString();
        noticeTexts = in.readParcelable(MultiLanguageString.class.getClassLoader());
        rewards = in.createTypedArrayList(LevelAndCharmRewardEntity.CREATOR);
    }

    public static final Creator<LevelUpNotificationEntity> CREATOR = new Creator<LevelUpNotificationEntity>() {
        @Override
        public LevelUpNotificationEntity createFromParcel(Parcel in) {
            return new LevelUpNotificationEntity(in);
        }

        @Override
        public LevelUpNotificationEntity[] newArray(int size) {
            return new LevelUpNotificationEntity[size];
        }
    };
}
