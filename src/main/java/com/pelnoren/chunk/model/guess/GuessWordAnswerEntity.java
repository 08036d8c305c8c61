/*
 * Holds one answer of a word-guessing subject: an ID, its text, and a fixed flag saying whether it
 * is a pinyin answer. Two derived forms of the text, upper case and upper case with spaces turned
 * into dollar signs, are computed on first request and cached. An answer is valid only with a
 * non-negative ID and non-empty text.
 */
package com.pelnoren.chunk.model.guess;

import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class GuessWordAnswerEntity implements IEntity {
    /**
     * 是否为拼音答案
     */
    private final boolean isPinyinAnswer;

    /**
     * 答案id
     */
    private int answerId;

    /**
     * 答案内容
     */
    private String name;

    private String upperCaseName;

    private String pinyinSeparatorName;

    public GuessWordAnswerEntity(boolean isPinyinAnswer){
        this.isPinyinAnswer = isPinyinAnswer;
    }

    public GuessWordAnswerEntity(JSONObject data, boolean isPinyinAnswer) {
        this.isPinyinAnswer = isPinyinAnswer;
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        upperCaseName = null;
        pinyinSeparatorName = null;
        if(data != null) {
            // A missing answerId becomes -1 and a missing name the empty string, and both fail
            // assertSelfNonNull.
            answerId = data.optInt("answerId", -1);
            name = data.optString("name", "");
        } else {
            answerId = -1;
            name = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return answerId >= 0 && name != null && name.length() > 0;
    }

    public int getAnswerId() {
        return answerId;
    }

    public String getName() {
        return name;
    }

    /**
     * 获取名字的大写形式
     */
    public String getUpperCaseName() {
        // The cache is cleared by initSelf, so a new name yields a freshly computed upper-case
        // value.
        if(upperCaseName == null) {
            if(name != null) {
                upperCaseName = name.toUpperCase(Locale.ENGLISH);
            }
        }
        return upperCaseName;
    }

    /**
     * 获取答案的大写形式（空格替换为$）
     */
    public String getPinyinSeparatorName() {
        if(pinyinSeparatorName == null) {
            if(name != null) {
                Objects.requireNonNull(LangManager.instance());
                // For example "ni hao" becomes "NI$HAO". The dollar is escaped because replaceAll
                // treats $ in the replacement as a group reference, and Locale.ENGLISH keeps the
                // upper-casing independent of the device language.
                pinyinSeparatorName = name.replaceAll(" ", "\\$").toUpperCase(Locale.ENGLISH);
            }
        }
        return pinyinSeparatorName;
    }
}
