/*
 * Declares recognition of a user's result against a guess-word subject, as a keyword or as an
 * answer, and against a guess-song subject. Outcomes are delivered through RecognitionCallback or
 * RecognitionSongCallback.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity;
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectDetailEntity;

import java.util.ArrayList;

public interface RecognitionModule {

    void recognitionKeyword(String userId, String result, String keyword, GuessWordGameSubjectDetailEntity subject, int delay, RecognitionCallback cb);

    void recognitionAnswer(String userId, String result, int inputType, String inputData, GuessWordGameSubjectDetailEntity subject, RecognitionCallback cb);

    void recognitionSongAnswer(String userId, String result, int inputType, int round, String inputData, GuessSongSubjectDetailEntity subject, boolean isValidGuess, RecognitionSongCallback cb);

    interface RecognitionCallback {

        void onKeyword(String userId, String result, GuessWordGameSubjectDetailEntity subject, int delay, boolean hit);

        void onAnswered(String userId, String result, GuessWordGameSubjectDetailEntity subject, int inputType, int round, boolean finish, boolean fromCurrent, GuessSongSubjectAnswerEntity.PinyinAnswerEntity inputData);
    }

    /**
     * Song answers report finish as an int and carry lists of text and pinyin answers. Word
     * answers report finish as a boolean with a single pinyin entry.
     */
    interface RecognitionSongCallback {

        void onAnswered(String userId, String result, int inputType, int round, int finish, ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity> texts, ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity> pinyins, boolean onlyFinishCurrentRound);
    }
}
