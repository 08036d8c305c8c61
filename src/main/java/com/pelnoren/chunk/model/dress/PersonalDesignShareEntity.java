/*
 * Holds a user's dress-up share data: a count, a text, and three label lists (profile, tags,
 * interests). It is filled from JSON through initSelf or rebuilt from a Parcel, and the Parcel
 * constructor reads fields in the same order writeToParcel writes them. While parsing, profile
 * labels whose alias is "constellation" and whose name parses as an integer get that name replaced
 * by a localized string from ZodiacEnum and the application context. copy, getSaveConfig and
 * equals(PersonalDesignShareEntity) work on this parsed state: copy duplicates it, getSaveConfig
 * turns the selected labels of a given list into a string, and equals compares two instances field
 * by field.
 */
package com.pelnoren.chunk.model.dress;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.user.ZodiacEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalDesignShareEntity implements Parcelable, IEntity {

    private int dressUpSize;//装扮数量
    private String fashionText;//个性装扮
    /**
     * Stays null until initSelf sees a non-empty "profile" array; constellation entries in it may
     * carry a localized name instead of the number sent.
     */
    private List<PersonalDesignLabelEntity> profile;//个人标签
    private List<PersonalDesignLabelEntity> tags;//个人标签
    private List<PersonalDesignLabelEntity> interests;//个人偏好

    public PersonalDesignShareEntity() {
    }

    /**
     * Delegates to initSelf, so a null object leaves the count at 0, the text null and all three
     * lists null.
     */
    public PersonalDesignShareEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Must read in exactly the order writeToParcel writes: int, string, then the profile, tags and
     * interests lists; changing one side alone shifts every later field.
     */
    protected PersonalDesignShareEntity(Parcel in) {
        dressUpSize = in.readInt();
        fashionText = in.readString();
        profile = in.createTypedArrayList(PersonalDesignLabelEntity.CREATOR);
        tags = in.createTypedArrayList(PersonalDesignLabelEntity.CREATOR);
        interests = in.createTypedArrayList(PersonalDesignLabelEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list passed to writeTypedList is written as a null marker, which
        // createTypedArrayList turns back into null, so null lists survive the round trip.
        dest.writeInt(dressUpSize);
        dest.writeString(fashionText);
        dest.writeTypedList(profile);
        dest.writeTypedList(tags);
        dest.writeTypedList(interests);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PersonalDesignShareEntity> CREATOR = new Creator<PersonalDesignShareEntity>() {
        @Override
        public PersonalDesignShareEntity createFromParcel(Parcel in) {
            return new PersonalDesignShareEntity(in);
        }

        @Override
        public PersonalDesignShareEntity[] newArray(int size) {
            return new PersonalDesignShareEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            dressUpSize = jsonObject.optInt("dressUpSize");
            fashionText = jsonObject.optString("fashionText");
            JSONArray profileJsonArray = jsonObject.optJSONArray("profile");
            if (profileJsonArray != null && profileJsonArray.length() > 0) {
                // The list is created before the context check, so with no context profile ends up
                // empty and every profile entry is dropped.
                profile = new ArrayList<>();
                Context context = BaseApplication.getContext();
                if (context != null) {
                    for (int i = 0; i < profileJsonArray.length(); i++) {
                        PersonalDesignLabelEntity labelEntity = new PersonalDesignLabelEntity(profileJsonArray.optJSONObject(i));
                        // Example: a label with alias "constellation" and name "3" is parsed to 3
                        // and passed to ZodiacEnum.look; if that returns an enum, the name becomes
                        // the string from its textRes, and otherwise the name stays "3".
                        if (TextUtils.equals(labelEntity.getAlias(),"constellation")) {
                            try {
                                int constellation = Integer.parseInt(labelEntity.getName());
                                ZodiacEnum zodiacEnum = ZodiacEnum.look(constellation);
                                if (zodiacEnum != null) {
                                    labelEntity.setName(context.getString(zodiacEnum.textRes));
                                }
                            } catch (NumberFormatException | NullPointerException e) {

                            }
                        }

                        profile.add(labelEntity);
                    }
                }
            }

            JSONArray tagsJsonArray = jsonObject.optJSONArray("tags");
            if (tagsJsonArray != null && tagsJsonArray.length() > 0) {
                tags = new ArrayList<>();
                for (int i = 0; i < tagsJsonArray.length(); i++) {
                    // Tags need no context and get no name conversion, so every array element
                    // becomes one label in order.
                    PersonalDesignLabelEntity labelEntity = new PersonalDesignLabelEntity(tagsJsonArray.optJSONObject(i));
                    tags.add(labelEntity);
                }
            }

            JSONArray interestsJsonArray = jsonObject.optJSONArray("interests");
            if (interestsJsonArray != null && interestsJsonArray.length() > 0) {
                interests = new ArrayList<>();
                for (int i = 0; i < interestsJsonArray.length(); i++) {
                    PersonalDesignLabelEntity labelEntity = new PersonalDesignLabelEntity(interestsJsonArray.optJSONObject(i));
                    interests.add(labelEntity);
                }
            }

        } else {
            // Only the count and text are reset here; the lists keep whatever they held before.
            dressUpSize = 0;
            fashionText = null;
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public int getDressUpSize() {
        return dressUpSize;
    }

    public void setDressUpSize(int dressUpSize) {
        this.dressUpSize = dressUpSize;
    }

    public String getFashionText() {
        return fashionText;
    }

    public void setFashionText(String fashionText) {
        this.fashionText = fashionText;
    }

    public List<PersonalDesignLabelEntity> getProfile() {
        return profile;
    }


    public List<PersonalDesignLabelEntity> getTags() {
        return tags;
    }

    public void setTags(List<PersonalDesignLabelEntity> tags) {
        this.tags = tags;
    }

    public List<PersonalDesignLabelEntity> getInterests() {
        return interests;
    }


    /**
     * The new lists hold the same label objects, so changing a label's state through the copy also
     * changes it in the original; only adding or removing entries is independent.
     */
    public PersonalDesignShareEntity copy() {
        final PersonalDesignShareEntity entity = new PersonalDesignShareEntity();
        entity.dressUpSize = this.dressUpSize;
        entity.fashionText = this.fashionText;
        if (interests != null) {
            entity.interests = new ArrayList<>(this.interests);
        }
        if (tags != null) {
            entity.tags = new ArrayList<>(this.tags);
        }
        if (profile != null) {
            entity.profile = new ArrayList<>(this.profile);
        }
        return entity;
    }

    /**
     * Builds the string by hand from the list passed in, not from this object's fields, and only
     * selected labels are written. Example: selected labels with alias "a", weight 2 and alias
     * "b", weight 5 give [{"alias":"a","weight":2},{"alias":"b","weight":5}]; a null, empty or
     * all-unselected list gives [].
     */
    public String getSaveConfig(List<PersonalDesignLabelEntity> list) {
        StringBuilder config = new StringBuilder();
        config.append("[");
        if (!CollectionUtils.isEmpty(list)) {
            boolean hasAdd = false;
            for (PersonalDesignLabelEntity entity : list) {
                if (entity.isSelected()) {
                    // hasAdd puts a comma before every written entry except the first, so no comma
                    // leads or trails.
                    if (hasAdd) {
                        config.append(",");
                    } else {
                        hasAdd = true;
                    }
                    config.append("{\"alias\":\"").append(entity.getAlias()).append("\"")
                            .append(",\"weight\":").append(entity.getWeight()).append("}");
                }
            }
        }
        config.append("]");
        return config.toString();

    }

    /**
     * Overloads rather than overrides Object.equals, so it is only chosen when the argument's
     * static type is PersonalDesignShareEntity. Two null texts count as equal.
     */
    public boolean equals(PersonalDesignShareEntity entity) {
        if (this == entity) {
            return true;
        } else if (entity == null) {
            return false;
        } else {
            if (dressUpSize != entity.dressUpSize) {
                return false;
            } else if (fashionText != null && !fashionText.equals(entity.fashionText)) {
                return false;
            } else if (fashionText == null && entity.fashionText != null) {
                return false;
            }
            // Lists are compared element by element; both must be null or of the same size.
            if (profile == null ? entity.profile != null : entity.profile == null || profile.size() != entity.profile.size()) {
                return false;
            }
            if (profile != null) {
                int length = profile.size();
                for (int i = 0; i < length; i++) {
                    // Order matters: the same labels in a different order compare unequal, and
                    // each pair is checked with the label class's own equals.
                    if (!profile.get(i).equals(entity.profile.get(i))) {
                        return false;
                    }
                }
            }
            if (tags == null ? entity.tags != null : entity.tags == null || tags.size() != entity.tags.size()) {
                return false;
            }
            if (tags != null) {
                int length = tags.size();
                for (int i = 0; i < length; i++) {
                    if (!tags.get(i).equals(entity.tags.get(i))) {
                        return false;
                    }
                }
            }
            if (interests == null ? entity.interests != null : entity.interests == null || interests.size() != entity.interests.size()) {
                return false;
            }
            if (interests != null) {
                int length = interests.size();
                for (int i = 0; i < length; i++) {
                    if (!interests.get(i).equals(entity.interests.get(i))) {
                        return false;
                    }
                }
            }

        }
        return true;
    }
}
