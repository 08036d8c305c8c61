/*
 * Holds game-box panel content tied to a user id: title, text, a list of resource strings, a
 * description, an answer and an optional multi-language classify. It is parsed from JSON in
 * initSelf and passed between Android components as a Parcelable. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them. assertSelfNonNull always returns true, so
 * every instance counts as valid regardless of content.
 */
package com.pelnoren.chunk.model.guess;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceChatRoomGameBoxPanelEntity implements IEntity, Parcelable {

    private int userId;
    private String title;
    private String contentText;
    /**
     * Stays null when the JSON array is absent or empty, so callers of getContentResources must
     * handle null.
     */
    private String[] contentResources;
    private String describe;
    private String answer;

    private MultiLanguageString classify;


    public VoiceChatRoomGameBoxPanelEntity(JSONObject gameBoxPanel) {
        initSelf(gameBoxPanel);
    }


    @Override
    public void initSelf(JSONObject gameBoxPanel) {
        if (null != gameBoxPanel) {
            // These reads use no explicit fallback, so absent keys yield 0 for userId and an empty
            // string for the text fields.
            userId = gameBoxPanel.optInt("userId");
            title = gameBoxPanel.optString("title");
            contentText = gameBoxPanel.optString("contentText");
            JSONArray contentResourcesArray = gameBoxPanel.optJSONArray("contentResources");
            // Only a non-empty array is copied; a three-element array gives a String[3] with each
            // element read as a string by position.
            if (null != contentResourcesArray && contentResourcesArray.length() > 0) {
                contentResources = new String[contentResourcesArray.length()];
                for (int i = 0; i < contentResourcesArray.length(); i++) {
                    contentResources[i] = contentResourcesArray.optString(i);
                }
            }
            describe = gameBoxPanel.optString("describe");
            answer = gameBoxPanel.optString("answer");
            // classify is built only when the key exists; without it the field stays null.
            if (gameBoxPanel.has("classify")) {
                classify = new MultiLanguageString(gameBoxPanel.optJSONObject("classify"));
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public int getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public String[] getContentResources() {
        return contentResources;
    }

    public String getDescribe() {
        return describe;
    }

    public String getAnswer() {
        return answer;
    }

    public MultiLanguageString getClassify() {
        return classify;
    }

    /**
     * The result depends only on title being non-null and non-empty; the classify field is not
     * consulted.
     */
    public boolean hasClassify() {
        return !TextUtils.isEmpty(title);
    }

    /**
     * Reads fields in the same order writeToParcel writes them; createStringArray gives back null
     * when a null array was written.
     */
    protected VoiceChatRoomGameBoxPanelEntity(Parcel in) {
        userId = in.readInt();
        title = in.readString();
        contentText = in.readString();
        contentResources = in.createStringArray();
        describe = in.readString();
        answer = in.readString();
        // The class loader of MultiLanguageString is needed so the nested Parcelable can be
        // recreated; a null classify written out reads back as null.
        classify = in.readParcelable(MultiLanguageString.class.getClassLoader());
    }

    public static final Creator<VoiceChatRoomGameBoxPanelEntity> CREATOR = new Creator<VoiceChatRoomGameBoxPanelEntity>() {
        @Override
        public VoiceChatRoomGameBoxPanelEntity createFromParcel(Parcel in) {
            return new VoiceChatRoomGameBoxPanelEntity(in);
        }

        @Override
        public VoiceChatRoomGameBoxPanelEntity[] newArray(int size) {
            return new VoiceChatRoomGameBoxPanelEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(userId);
        parcel.writeString(title);
        parcel.writeString(contentText);
        parcel.writeStringArray(contentResources);
        parcel.writeString(describe);
        parcel.writeString(answer);
        // The flags passed to this method are forwarded unchanged to the nested Parcelable.
        parcel.writeParcelable(classify, i);
    }
}
