/*
 * Extends the word-guessing subject with the full game detail: keywords, answers and pinyin answer
 * groups parsed from JSON. initSelf first lets the parent parse its fields, then builds each
 * array. Keyword and answer entries that fail their own validity check are dropped, and an array
 * that ends up empty is stored as null, so callers test for null rather than for length zero. The
 * nested PinyinAnswerEntity only wraps a JSON array.
 */
package com.pelnoren.chunk.model.guess;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GuessWordGameSubjectDetailEntity extends GuessWordSubjectEntity {
    /**
     * 所有关键词
     */
    private GuessWordKeyWordEntity[] keywords;

    /**
     * 所有答案
     */
    private GuessWordAnswerEntity[] answers;

    /**
     * One row per pinyinAnswers element; a row is null when its element is not a non-empty array,
     * so the outer array can hold null rows.
     */
    private String[][] pinyinAnswers;

    public GuessWordGameSubjectDetailEntity(JSONObject data) {
        super(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        super.initSelf(data);
        if(data != null) {
            JSONArray keywordArray = data.optJSONArray("keywords");
            if(keywordArray != null && keywordArray.length() > 0) {
                ArrayList<GuessWordKeyWordEntity> list = new ArrayList<>();
                for(int i = 0; i < keywordArray.length(); i++) {
                    GuessWordKeyWordEntity keywordEntity = new GuessWordKeyWordEntity(keywordArray.optJSONObject(i));
                    // An element that is not an object gives an entity with ID -1 and a null name,
                    // which this check drops.
                    if(keywordEntity.assertSelfNonNull()) {
                        list.add(keywordEntity);
                    }
                }
                if(list.size() > 0) {
                    keywords = new GuessWordKeyWordEntity[list.size()];
                    list.toArray(keywords);
                } else {
                    keywords = null;
                }
            } else {
                keywords = null;
            }

            JSONArray answerArray = data.optJSONArray("answers");
            if(answerArray != null && answerArray.length() > 0) {
                ArrayList<GuessWordAnswerEntity> list = new ArrayList<>();
                for(int i = 0; i < answerArray.length(); i++) {
                    // Answers here are always created as non-pinyin answers.
                    GuessWordAnswerEntity answerEntity = new GuessWordAnswerEntity(answerArray.optJSONObject(i), false);
                    if(answerEntity.assertSelfNonNull()) {
                        list.add(answerEntity);
                    }
                }
                if(list.size() > 0) {
                    answers = new GuessWordAnswerEntity[list.size()];
                    list.toArray(answers);
                } else {
                    answers = null;
                }
            } else {
                answers = null;
            }

            // Cleared first so that a missing or empty key leaves null instead of data from an
            // earlier parse.
            pinyinAnswers = null;
            JSONArray pinyinAnswerArray = data.optJSONArray("pinyinAnswers");
            if(pinyinAnswerArray != null && pinyinAnswerArray.length() > 0) {
                int length = pinyinAnswerArray.length();
                // For [["ni","hao"],[]] this gives a first row of two strings and a null second
                // row.
                pinyinAnswers = new String[length][];
                for(int i = 0; i < length; i++) {
                    final JSONArray jsonArray = pinyinAnswerArray.optJSONArray(i);
                    if(jsonArray != null && jsonArray.length() > 0) {
                        pinyinAnswers[i] = new String[jsonArray.length()];
                        for(int j = 0; j < jsonArray.length(); j ++) {
                            // optString converts non-string elements, so a number becomes its
                            // text.
                            pinyinAnswers[i][j] = jsonArray.optString(j);
                        }
                    }
                }
            }
        } else {
            // All parsed fields are reset on this path.
            keywords = null;
            answers = null;
            pinyinAnswers = null;
        }
    }

    public GuessWordKeyWordEntity[] getKeywords() {
        return keywords;
    }

    public GuessWordAnswerEntity[] getAnswers() {
        return answers;
    }

    public String[][] getPinyinAnswers() {
        return pinyinAnswers;
    }

    public static final class PinyinAnswerEntity {
        private final JSONArray answerMatchedPinyin;

        public PinyinAnswerEntity(JSONArray answerMatchedPinyin) {
            this.answerMatchedPinyin = answerMatchedPinyin;
        }

        public JSONArray getAnswerMatchedPinyin() {
            return answerMatchedPinyin;
        }
    }
}
