/*
 * Parses one subject answer into two forms. The "answer" array becomes TextAnswerEntity objects
 * holding an id and a name. The "pinyin" array of arrays of string arrays becomes a three-level
 * String array. Missing or empty arrays become null rather than empty arrays, and
 * assertSelfNonNull needs only one text answer. The package-private constructor is what
 * GuessSongSubjectDetailEntity calls for each element of its "answers" array.
 */
package com.pelnoren.chunk.model.guess.song;

import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessSongSubjectAnswerEntity implements IEntity {


    private TextAnswerEntity[] textAnswers;
    private String[][][] pinyinAnswers;

    GuessSongSubjectAnswerEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

        if (jsonObject != null) {

            JSONArray jsonArray = jsonObject.optJSONArray("answer");
            if (jsonArray != null) {

                int length = jsonArray.length();
                if (length > 0) {
                    // Every slot is filled, even when optJSONObject returns null; such an entry
                    // keeps answerId 0 and a null name, and so fails its own check.
                    textAnswers = new TextAnswerEntity[length];
                    for (int index = 0; index < length; index++) {
                        textAnswers[index] = new TextAnswerEntity(jsonArray.optJSONObject(index));
                    }

                } else {
                    textAnswers = null;
                }

            } else {
                textAnswers = null;
            }

            jsonArray = jsonObject.optJSONArray("pinyin");
            if (jsonArray != null) {

                int length = jsonArray.length();
                if (length > 0) {
                    // Builds pinyinAnswers[i][j][k]; any inner array that is null or empty leaves
                    // its slot null. For example, [[["a","b"]],[]] gives pinyinAnswers[0][0] =
                    // {"a","b"} and pinyinAnswers[1] = null.
                    pinyinAnswers = new String[length][][];
                    for (int index = 0; index < length; index++) {

                        JSONArray subJsonArray = jsonArray.optJSONArray(index);
                        if (subJsonArray != null && subJsonArray.length() > 0) {

                            pinyinAnswers[index] = new String[subJsonArray.length()][];
                            for (int subIndex = 0; subIndex < subJsonArray.length(); subIndex++) {

                                JSONArray subSubJsonArray = subJsonArray.optJSONArray(subIndex);
                                if (subSubJsonArray != null && subSubJsonArray.length() > 0) {

                                    pinyinAnswers[index][subIndex] = new String[subSubJsonArray.length()];
                                    for (int idx = 0; idx < subSubJsonArray.length(); idx++) {
                                        pinyinAnswers[index][subIndex][idx] = subSubJsonArray.optString(idx);
                                    }

                                }
                            }

                        }
                    }


                } else {
                    pinyinAnswers = null;
                }

            } else {
                pinyinAnswers = null;
            }

        }
    }

    @Override
    public boolean assertSelfNonNull() {

        // Checks only that the array is non-empty, not that each entry passes its own check.
        return textAnswers != null && textAnswers.length > 0;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Returns an empty string when there are no text answers; the pinyin data is never
        // included.
        if (textAnswers != null) {
            builder.append("[answer:");
            for (TextAnswerEntity textAnswerEntity : textAnswers) {
                builder.append(textAnswerEntity.toString());
            }
            builder.append("]");
        }
        return builder.toString();
    }

    public TextAnswerEntity[] getTextAnswers() {
        return textAnswers;
    }

    public String[][][] getPinyinAnswers() {
        return pinyinAnswers;
    }

    /**
     * Wraps the given JSONArray reference as passed, with no parsing.
     */
    public static final class PinyinAnswerEntity {

        private final JSONArray answerMatchedPinyin;

        public PinyinAnswerEntity(JSONArray answerMatchedPinyin) {

            this.answerMatchedPinyin = answerMatchedPinyin;
        }

        public JSONArray getAnswerMatchedPinyin() {
            return answerMatchedPinyin;
        }
    }

    public static class TextAnswerEntity implements IEntity {

        private int answerId;
        private String name;

        TextAnswerEntity(JSONObject jsonObject) {
            initSelf(jsonObject);
        }

        @Override
        public void initSelf(JSONObject jsonObject) {

            if (jsonObject != null) {

                // Missing keys default to 0 and "". A null object leaves answerId 0 and name null.
                answerId = jsonObject.optInt("answerId", 0);
                name = jsonObject.optString("name", "");

            }
        }

        @Override
        public boolean assertSelfNonNull() {
            return answerId != 0 && !TextUtils.isEmpty(name);
        }

        public int getAnswerId() {
            return answerId;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {

            return "[answerId:" + answerId + ", name:" + name + "]";
        }
    }
}
