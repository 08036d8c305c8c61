/*
 * Enumerates the accompaniment feedback questions, pairing each with a numeric id and the string
 * resource shown for it.
 */
package com.pelnoren.chunk.controller.report;

import com.pelnoren.party.R;

/**
 * 举报问题
 */
public enum QuestionType {
    //找不到歌曲
    NOT_FOUND_SONG(1, R.string.accompany_feedback_question_1),
    //找不到版本
    NOT_FOUND_VERSIONS(2, R.string.accompany_feedback_question_2),
    //伴奏不完整
    ACCOMPANY_NOT_FULL(3, R.string.accompany_feedback_question_3),
    //歌名写错
    NAME_ERROR(4, R.string.accompany_feedback_question_4),
    //无原声
    NO_ORIGINAL(5, R.string.accompany_feedback_question_5),
    //歌词不对
    LYRIC_ERROR(6, R.string.accompany_feedback_question_6),
    //其他问题
    OTHER_QUESTION(7, R.string.accompany_feedback_question_7);

    QuestionType(int id, int strId) {
        this.id = id;
        this.strId = strId;
    }

    /**
     * Numeric id, running from 1 to 7 in declaration order.
     */
    public final int id;

    /**
     * String resource id of the question text, looked up in R.
     */
    public final int strId;
}
