/*
 * Models a user's profile: birthday, birth year, zodiac id, the ids of working field, industry and
 * emotional state, and the display names that UserMetaManager looks up for those ids in a chosen
 * or default language. JSON goes in through initSelf, which resolves the names. toJson writes back
 * only the raw ids and strings, so the names are rebuilt on the next read. Parcels carry the ids,
 * names and secrecy flag, but not the tags, birthday switch or language. getChatUserTags merges a
 * zodiac tag with tags set from outside into one list, built once and then cached.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.tools.lang.LangTypeEnum;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.chat.ChatUserTag;
import com.pelnoren.chunk.model.user.UserMetaManager;
import com.pelnoren.chunk.model.user.ZodiacEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料实体
 */

public class ProfileEntity implements IEntity, Parcelable {
    private String birthday;// 日期
    private String birthYear;// 年
    private int   zodiacId; //星座Id
    private int   workingFieldId;
    private String workingField;// 工作领域
    private int   industryId;
    private String industry;// 行业
    private int   emotionalId;// 情感状态，5 为保密
    private String emotional;//感状态 单身/恋爱中/已婚/保密
    private String signature;// 签名

    /**
     * Chooses the language for the id-to-name lookups; when it is null, the shared UserMetaManager
     * instance is used.
     */
    private LangTypeEnum langTypeEnum;

    /**
     * True only when emotionalId is 5, the value the emotionalId comment marks as secret.
     */
    private boolean isSecretEmotional;//保密情况

    //生日
    private int birthdaySwitch;
    //标签
    private List<ChatUserTag> tags;

    /**
     * Cache filled on the first getChatUserTags call and never rebuilt.
     */
    private List<ChatUserTag> chatUserTags;

    public ProfileEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * The profile as saved locally for the signed-in user (BaseUserConfig); the ids stay 0.
     */
    public ProfileEntity(String birthday, String workingField, String industry, String emotional, String signature) {
        this.birthday = birthday;
        this.workingField = workingField;
        this.industry = industry;
        this.emotional = emotional;
        this.signature = signature;
    }

    public ProfileEntity(JSONObject jsonObject,LangTypeEnum langTypeEnum) {
        // Must be set before initSelf runs, because initSelf picks the lookup language from this
        // field.
        this.langTypeEnum = langTypeEnum;
        initSelf(jsonObject);
    }

    /**
     * Leaves tags, birthdaySwitch and langTypeEnum unset, since writeToParcel does not write them;
     * the read order must match writeToParcel field for field.
     */
    protected ProfileEntity(Parcel in) {
        birthday = in.readString();
        birthYear = in.readString();
        zodiacId = in.readInt();
        workingFieldId = in.readInt();
        workingField = in.readString();
        industryId = in.readInt();
        industry = in.readString();
        emotionalId = in.readInt();
        emotional = in.readString();
        signature = in.readString();
        isSecretEmotional = in.readByte() != 0;
    }

    public static final Creator<ProfileEntity> CREATOR = new Creator<ProfileEntity>() {
        @Override
        public ProfileEntity createFromParcel(Parcel in) {
            return new ProfileEntity(in);
        }

        @Override
        public ProfileEntity[] newArray(int size) {
            return new ProfileEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            UserMetaManager userMetaManager;
            // Without a language, the shared instance from UserMetaManager.ins() is used;
            // otherwise a new manager is created for this parse.
            if(langTypeEnum == null){
                userMetaManager = UserMetaManager.ins();
            }else{
                userMetaManager = new UserMetaManager(langTypeEnum);
            }
            birthday = jsonObject.optString("birthday", "");
            birthYear = jsonObject.optString("birthYear", "");
            try {
                // A missing constellation becomes -1, which getChatUserTags reads as no zodiac
                // tag.
                zodiacId = jsonObject.optInt("constellation", -1);
            } catch (Exception e) {
                zodiacId = -1;
            }
            try {
                workingFieldId = jsonObject.optInt("workingField", 0);
            } catch (Exception e) {
                workingFieldId = -1;
            }
            // The name is looked up from the id just read, so a missing workingField key still
            // sends id 0 to the lookup.
            workingField = userMetaManager.getWorkingFieldById(workingFieldId);
            try {
                industryId = jsonObject.optInt("industry", 0);
            } catch (Exception e) {
                industryId = -1;
            }
            industry = userMetaManager.getIndustryById(industryId);
            try {
                emotionalId = jsonObject.optInt("emotional", 0);
            } catch (Exception e) {
                emotionalId = -1;
            }
            isSecretEmotional = emotionalId == 5 ? true : false;
            emotional = userMetaManager.getEmotionalById(emotionalId);
            // A null JSON object leaves every field untouched, so a new instance keeps null
            // strings and fails assertSelfNonNull.
            signature = jsonObject.optString("signature", "");

        }
    }

    /**
     * Writes the ids under their JSON keys rather than the looked-up names, so passing the result
     * back to initSelf rebuilds the names in whatever language that parse uses.
     */
    public JSONObject toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("birthday",birthday);
            json.put("birthYear",birthYear);
            json.put("constellation",zodiacId);
            json.put("workingField",workingFieldId);
            json.put("industry",industryId);
            json.put("emotional",emotionalId);
            json.put("signature",signature);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return json;
    }

    @Override
    public boolean assertSelfNonNull() {
        // birthYear and the ids are not checked, so a profile from the five-string constructor
        // passes whenever none of those strings is null.
        return birthday != null && workingField != null && industry != null && emotional != null && signature != null;
    }

    public boolean isSecretEmotional() {
        return isSecretEmotional;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear){this.birthYear = birthYear;}

    public int getZodiacId() {
        return zodiacId;
    }

    public String getWorkingField() {
        return workingField;
    }

    public String getIndustry() {
        return industry;
    }

    public String getEmotional() {
        return emotional;
    }

    public String getSignature() {
        return signature;
    }

    public int getWorkingFieldId() {
        return workingFieldId;
    }

    public int getIndustryId() {
        return industryId;
    }

    public int getEmotionalId() {
        return emotionalId;
    }

    public String getUndustryOrWorkingField() {
        // Prefers the working field name and falls back to industry only when it is null or empty,
        // so the result can still be null or empty.
        if (workingField != null && !"".equals(workingField)) {
            return workingField;
        }
        return industry;
    }

    public LangTypeEnum getLangTypeEnum(){return langTypeEnum;}

    public void setTags(List<ChatUserTag> tags){
        this.tags = tags;
    }

    public void setBirthdaySwitch(int birthdaySwitch){
        this.birthdaySwitch = birthdaySwitch;
    }


    public List<ChatUserTag> getChatUserTags(){
        // Tags passed to setTags after the first call are not included, because the cached list is
        // returned as it is; call setTags before this.
        if(chatUserTags == null){
            chatUserTags = new ArrayList<>();
            int zodiacId = getZodiacId();
            if(zodiacId != -1){
                // The zodiac tag, when present, always comes before the tags set from outside.
                chatUserTags.add(new ChatUserTag(ZodiacEnum.look(zodiacId)));
            }

            //个性信息的标签
            if(null != tags && tags.size()>0){
                chatUserTags.addAll(tags);
            }

        }

        return chatUserTags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(birthday);
        dest.writeString(birthYear);
        dest.writeInt(zodiacId);
        dest.writeInt(workingFieldId);
        dest.writeString(workingField);
        dest.writeInt(industryId);
        dest.writeString(industry);
        dest.writeInt(emotionalId);
        dest.writeString(emotional);
        dest.writeString(signature);
        dest.writeByte((byte) (isSecretEmotional ? 1 : 0));
    }
}
