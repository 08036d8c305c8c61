/*
 * Models a survey with a title, labels for the submit and skip buttons, and a list of questions.
 * It is built either from JSON through initSelf or from a Parcel, so it can be passed between
 * Android components. Each question is parsed or unparcelled by SurveyQuestionsEntity, so the
 * question list nests that class's format.
 */
package com.pelnoren.chunk.model.survey;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyFaqEntity implements Parcelable, IEntity {

    /**
     * Android's Parcelable contract needs this public static field to rebuild single instances and
     * arrays.
     */
    public static final Parcelable.Creator<SurveyFaqEntity> CREATOR = new Parcelable.Creator<SurveyFaqEntity>() {
        public SurveyFaqEntity createFromParcel(Parcel source) {
            return new SurveyFaqEntity(source);
        }

        public SurveyFaqEntity[] newArray(int size) {
            return new SurveyFaqEntity[size];
        }
    };
    private String title;
    private String btnSubmit;
    private String btnSkip;
    private ArrayList<SurveyQuestionsEntity> questions;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side misreads
     * every later field. Questions come back through SurveyQuestionsEntity.CREATOR.
     */
    protected SurveyFaqEntity(Parcel in) {
        this.title = in.readString();
        this.btnSubmit = in.readString();
        this.btnSkip = in.readString();
        this.questions = in.createTypedArrayList(SurveyQuestionsEntity.CREATOR);
    }

    public SurveyFaqEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.btnSubmit);
        dest.writeString(this.btnSkip);
        dest.writeTypedList(this.questions);
    }

    public String getTitle() {
        return title;
    }

    public String getBtnSubmit() {
        return btnSubmit;
    }

    public String getBtnSkip() {
        return btnSkip;
    }

    public ArrayList<SurveyQuestionsEntity> getQuestions() {
        return questions;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves every field null, so assertSelfNonNull then fails.
        if (jsonObject == null) return;
        // optString yields an empty string, not null, for a missing key.
        title = jsonObject.optString("title");
        btnSubmit = jsonObject.optString("btnSubmit");
        btnSkip = jsonObject.optString("btnSkip");
        if (jsonObject.has("questions")) {
            JSONArray jsonArray = jsonObject.optJSONArray("questions");
            // An empty or non-array questions value leaves questions null, which assertSelfNonNull
            // treats as invalid, so a survey needs at least one question. Elements that are not
            // objects still add a question, built from null with all fields null.
            if (jsonArray != null && jsonArray.length() > 0) {
                questions = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    questions.add(new SurveyQuestionsEntity(jsonArray.optJSONObject(i)));
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return questions != null;
    }
}
