/*
 * Models one survey question: its id, title, type, required flag, description and answer options,
 * parsed from JSON or restored from a Parcel. Type and required are kept as raw strings and
 * interpreted only by isRange and isRequired. Options are built one per array element by
 * SurveyOptionEntity. The public answer field is set by callers; neither initSelf nor the Parcel
 * code touches it.
 */
package com.pelnoren.chunk.model.survey;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyQuestionsEntity implements Parcelable, IEntity {

    public static final Parcelable.Creator<SurveyQuestionsEntity> CREATOR = new Parcelable.Creator<SurveyQuestionsEntity>() {
        public SurveyQuestionsEntity createFromParcel(Parcel source) {
            return new SurveyQuestionsEntity(source);
        }

        public SurveyQuestionsEntity[] newArray(int size) {
            return new SurveyQuestionsEntity[size];
        }
    };
    private String id;
    private String title;
    private String type;
    private String required;
    private ArrayList<SurveyOptionEntity> options;
    private String description;
    public String answer;

    public SurveyQuestionsEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Reads in the same order as writeToParcel, with options between required and description. A
     * change on one side must be mirrored on the other.
     */
    protected SurveyQuestionsEntity(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        this.required = in.readString();
        this.options = in.createTypedArrayList(SurveyOptionEntity.CREATOR);
        this.description = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeString(this.required);
        dest.writeTypedList(this.options);
        dest.writeString(this.description);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves every field null, so assertSelfNonNull fails.
        if (jsonObject == null) return;
        id = jsonObject.optString("id");
        title = jsonObject.optString("title");
        type = jsonObject.optString("type");
        required = jsonObject.optString("required");
        // Options stay null unless the key holds a non-empty array. Each element goes to
        // SurveyOptionEntity even if it is not an object; such an option has a null value and
        // fails its own assertSelfNonNull.
        if (jsonObject.has("options")) {
            JSONArray jsonArray = jsonObject.optJSONArray("options");
            if (jsonArray != null && jsonArray.length() > 0) {
                options = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    options.add(new SurveyOptionEntity(jsonArray.optJSONObject(i)));
                }
            }
        }
        description = jsonObject.optString("description");
    }

    @Override
    public boolean assertSelfNonNull() {
        // Validity rests only on a non-empty id; title, type and options may all be empty.
        return !TextUtils.isEmpty(id);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRange() {
        // Exact, case-sensitive match, so a type of "Range" is not a range question.
        return "range".equals(type);
    }

    public boolean isRequired() {
        // Only the string "1" counts as required. A JSON number 1 also passes because optString
        // turns it into "1", but "true" does not.
        return "1".equals(required);
    }

    public ArrayList<SurveyOptionEntity> getOptions() {
        return options;
    }

    public String getDescription() {
        return description;
    }
}
