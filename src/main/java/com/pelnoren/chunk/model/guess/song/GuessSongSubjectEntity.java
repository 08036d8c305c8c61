/*
 * Parses a guessing round: its id, answer window times, multi-language answers, style, optional
 * uploader, and parallel beat id lists. Beat ids and shadow beat ids are kept only when both
 * arrays exist, are non-empty and have equal length. beatIdsForCollect then takes, at each
 * position, the shadow id, or the beat id when the shadow id is 0. Null JSON resets every field.
 * The round is valid with an id, at least one answer and a style.
 */
package com.pelnoren.chunk.model.guess.song;

import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleEntity;
import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuessSongSubjectEntity implements IEntity {


    private int subjectId;
    private long answerStartTime;
    private long answerEndTime;
    private MultiLanguageString[] answers;
    private GuessSongStyleEntity styleEntity;
    private GuessSongQuestionerEntity questionerEntity;
    private int[] beatIds;
    private int[] shadowBeatIds;
    private int[] beatIdsForCollect;

    public GuessSongSubjectEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

        if (jsonObject != null) {

            subjectId = jsonObject.optInt("subjectId", 0);
            // Both times default to -1 when missing; the null branch below uses the same value.
            answerStartTime = jsonObject.optLong("answerStartTime", -1);
            answerEndTime = jsonObject.optLong("answerEndTime", -1);
            JSONArray jsonArray = jsonObject.optJSONArray("answers");
            if (jsonArray != null) {

                int length = jsonArray.length();
                if (length > 0) {
                    answers = new MultiLanguageString[length];
                    for (int index = 0; index < length; index++) {

                        // Null elements are still wrapped, so every slot holds a
                        // MultiLanguageString.
                        answers[index] = new MultiLanguageString(jsonArray.optJSONObject(index));
                    }
                } else {
                    answers = null;
                }
            } else {
                answers = null;
            }

            // A style object is created even when "style" is missing, so styleEntity is null only
            // after a null object, and only then does assertSelfNonNull fail on the style.
            styleEntity = new GuessSongStyleEntity(jsonObject.optJSONObject("style"));


            // has() tests only that the key is present. If "uploadUser" exists but is not an
            // object, the questioner is built from null and keeps null fields.
            if (jsonObject.has("uploadUser")) {
                questionerEntity = new GuessSongQuestionerEntity(jsonObject.optJSONObject("uploadUser"));
            } else {
                questionerEntity = null;
            }

            JSONArray beatArrays = jsonObject.optJSONArray("beatIds");
            JSONArray shadowBeatIdArrays = jsonObject.optJSONArray("shadowBeatIds");

            if (beatArrays != null && shadowBeatIdArrays != null) {

                int length = beatArrays.length();
                int lengthSadow = shadowBeatIdArrays.length();
                // For example, beatIds [11,12] and shadowBeatIds [0,42] give beatIdsForCollect
                // [11,42]. Lengths of 2 and 3 set all three arrays to null.
                if (length > 0 && length == lengthSadow) {

                    beatIds = new int[length];
                    shadowBeatIds = new int[length];
                    beatIdsForCollect = new int[length];

                    for (int index = 0; index < length; index++) {
                        beatIds[index] = beatArrays.optInt(index);
                        shadowBeatIds[index] = shadowBeatIdArrays.optInt(index);
                        // a shadow beat id of 0 means none, so fall back to the original beat
                        beatIdsForCollect[index] = shadowBeatIds[index] == 0 ? beatIds[index] : shadowBeatIds[index];
                    }

                } else {

                    beatIds = null;
                    shadowBeatIds = null;
                    beatIdsForCollect = null;

                }
            } else {
                beatIds = null;
                shadowBeatIds = null;
                beatIdsForCollect = null;
            }

        } else {
            subjectId = 0;
            answerStartTime = -1;
            answerEndTime = -1;
            answers = null;
            styleEntity = null;
            questionerEntity = null;
            beatIds = null;
            shadowBeatIds = null;
            beatIdsForCollect = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {

        return subjectId != 0 && answers != null && answers.length > 0 &&
                styleEntity != null;
    }


    public int getSubjectId() {
        return subjectId;
    }

    public long getAnswerStartTime() {
        return answerStartTime;
    }

    public long getAnswerEndTime() {
        return answerEndTime;
    }

    public MultiLanguageString[] getAnswers() {
        return answers;
    }

    public GuessSongStyleEntity getStyleEntity() {
        return styleEntity;
    }

    public GuessSongQuestionerEntity getQuestionerEntity() {
        return questionerEntity;
    }

    public boolean isSingleSubject() {

        // True only when exactly one answer was parsed. Null or several answers give false.
        return answers != null && answers.length == 1;
    }

    public int[] getBeatIdsForCollect() {
        return beatIdsForCollect;
    }
}
