/*
 * Parses a subject's details: its id, category, content strings, answers, timed tips, and the set
 * of answer ids not yet answered. Each array field becomes null when its JSON array is missing or
 * empty. notAnswered is created fresh on every call to initSelf and may be empty. The entity is
 * valid with a non-zero id and at least one answer.
 */
package com.pelnoren.chunk.model.guess.song;

import android.util.SparseIntArray;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessSongSubjectDetailEntity implements IEntity {


    private int subjectId;
    private String category;
    private String[] contents;
    private GuessSongSubjectAnswerEntity[] answers;
    private GuessSongSubjectTipEntity[] tips;
    private SparseIntArray notAnswered;

    public GuessSongSubjectDetailEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

        if (jsonObject != null) {

            subjectId = jsonObject.optInt("subjectId", 0);
            category = jsonObject.optString("category", "");
            JSONArray jsonArray = jsonObject.optJSONArray("contents");
            if (jsonArray != null) {

                int length = jsonArray.length();
                if (length > 0) {
                    contents = new String[length];
                    for (int index = 0; index < length; index++) {
                        // optString turns non-string elements into their text form, and a null
                        // element into "".
                        contents[index] = jsonArray.optString(index);
                    }
                } else {
                    contents = null;
                }
            } else {
                contents = null;
            }

            jsonArray = jsonObject.optJSONArray("answers");
            if (jsonArray != null) {

                int length = jsonArray.length();
                if (length > 0) {
                    answers = new GuessSongSubjectAnswerEntity[length];
                    for (int index = 0; index < length; index++) {

                        // Each element goes through GuessSongSubjectAnswerEntity, and invalid
                        // answers are kept rather than filtered out.
                        answers[index] = new GuessSongSubjectAnswerEntity(jsonArray.optJSONObject(index));

                    }
                } else {

                    answers = null;
                }
            } else {
                answers = null;
            }

            jsonArray = jsonObject.optJSONArray("tips");
            if (jsonArray != null) {

                int length = jsonArray.length();
                if (length > 0) {
                    tips = new GuessSongSubjectTipEntity[length];
                    for (int index = 0; index < length; index++) {
                        tips[index] = new GuessSongSubjectTipEntity(jsonArray.optJSONObject(index));

                    }
                } else {
                    tips = null;
                }

            } else {
                tips = null;
            }

            // A new map is created on each parse, so ids from an earlier initSelf call do not
            // carry over.
            notAnswered = new SparseIntArray();
            jsonArray = jsonObject.optJSONArray("notAnswered");
            if (jsonArray != null && jsonArray.length() > 0) {

                int length = jsonArray.length();
                for (int index = 0; index < length; index++) {
                    int answerId = jsonArray.optInt(index);
                    // The answer id is used as both key and value, so the map works as a set
                    // looked up by id. Duplicates collapse, and non-numeric elements become 0
                    // through optInt. For example, [3,7,3] gives the keys 3 and 7.
                    notAnswered.put(answerId, answerId);
                }
            }
        } else {
            // A null object resets only the id, the answers and notAnswered; category, contents
            // and tips keep whatever they held before.
            subjectId = 0;
            answers = null;
            notAnswered = new SparseIntArray();
        }
    }

    @Override
    public boolean assertSelfNonNull() {

        return subjectId != 0 && answers != null && answers.length > 0;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getCategory() {
        return category;
    }

    public String[] getContents() {
        return contents;
    }

    public GuessSongSubjectAnswerEntity[] getAnswers() {
        return answers;
    }

    public GuessSongSubjectTipEntity[] getTips() {
        return tips;
    }

    public SparseIntArray getNotAnswered() {
        return notAnswered;
    }
}
