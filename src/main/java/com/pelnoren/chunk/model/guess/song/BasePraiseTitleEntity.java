/*
 * Holds a praise title parsed from JSON, whose title arrives either as a multi-language object or
 * as a plain string, and moves it to and from JSON and Android Parcels. initSelf fills the two ids
 * and one of the two title forms. getName prefers the multi-language form, resolved through
 * LangManager, and otherwise returns the plain string. The Parcel constructor reads fields in the
 * same order that writeToParcel writes them. toJsonObject rebuilds JSON through the overridable
 * appendSubElements, so subclasses can add their own keys.
 */
package com.pelnoren.chunk.model.guess.song;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class BasePraiseTitleEntity implements IEntity, Parcelable {


    private int praiseTitleId;
    private int praiseTemplateId;
    private MultiLanguageString title;
    private String titleStr;

    public BasePraiseTitleEntity(JSONObject json) {
        initSelf(json);
    }

    protected BasePraiseTitleEntity(Parcel in) {

        // Read order must match writeToParcel: title id, template id, title, then titleStr.
        praiseTitleId = in.readInt();
        praiseTemplateId = in.readInt();
        title = in.readParcelable(MultiLanguageString.class.getClassLoader());
        titleStr = in.readString();
    }

    /**
     * Copies the ids and the title references from another entity, so the new object and the
     * source share the same MultiLanguageString instance.
     */
    protected BasePraiseTitleEntity(BasePraiseTitleEntity entity) {
        this.praiseTitleId = entity.getPraiseTitleId();
        this.praiseTemplateId = entity.getPraiseTemplateId();
        this.title = entity.title;
        this.titleStr = entity.titleStr;
    }

    public String getName() {
        // If neither title form was set, this returns null, because titleStr is never given a
        // default.
        return title != null ? LangManager.instance().findValidText(title) : titleStr;
    }

    public int getPraiseTitleId() {
        return praiseTitleId;
    }

    public int getPraiseTemplateId() {
        return praiseTemplateId;
    }

    public MultiLanguageString getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(praiseTitleId);
        dest.writeInt(praiseTemplateId);
        dest.writeParcelable(title, flags);
        dest.writeString(titleStr);

    }

    @Override
    public void initSelf(JSONObject json) {

        // A null object zeroes the ids and clears title but does not touch titleStr, which
        // therefore stays null when this runs from the JSON constructor.
        if (json == null) {

            praiseTitleId = 0;
            praiseTemplateId = 0;
            title = null;
        } else {

            praiseTitleId = json.optInt("praiseTitleId");
            praiseTemplateId = json.optInt("praiseTemplateId");
            // "title" may be a multi-language object or a plain string
            JSONObject object = json.optJSONObject("title");
            // optJSONObject returns null when "title" holds a plain string, so the string branch
            // runs. For example, {"title":"Hero"} leaves title null and titleStr "Hero". When the
            // key is missing, optString sets titleStr to "".
            if (object != null) {
                title = new MultiLanguageString(object);
            } else {
                titleStr = json.optString("title");
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Requires a positive id and one non-empty title form. An entity with id 0 fails even when
        // its title is present.
        return praiseTitleId > 0 && (title != null || !TextUtils.isEmpty(titleStr));
    }


    public static final Creator<BasePraiseTitleEntity> CREATOR = new Creator<BasePraiseTitleEntity>() {
        @Override
        public BasePraiseTitleEntity createFromParcel(Parcel in) {
            return new BasePraiseTitleEntity(in);
        }

        @Override
        public BasePraiseTitleEntity[] newArray(int size) {
            return new BasePraiseTitleEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        appendSubElements(json);
        return json;
    }

    /**
     * Subclasses may override to add fields; a null title writes titleStr as a plain string title.
     */
    protected void appendSubElements(JSONObject json) {
        try {
            json.put("praiseTitleId", praiseTitleId);
            json.put("praiseTemplateId", praiseTemplateId);
            // When both title forms are null, org.json's put with a null value removes the "title"
            // key instead of writing it. Any exception is swallowed, which can leave the object
            // partly filled.
            json.put("title", title != null ? title.toJsonObject() : titleStr);
        } catch (Exception e) {
        }
    }


}
