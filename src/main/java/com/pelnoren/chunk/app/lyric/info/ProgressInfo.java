/*
 * Mutable holder for lyric-following state: a current row index, the current word, that word's
 * share of its line as a float, and the earlier untimed text. Every field starts at 0 or an empty
 * string and has a plain getter and setter.
 */
package com.pelnoren.chunk.app.lyric.info;

/**
 * 跟随句与逐字相关内容
 *
 */
public class ProgressInfo {
    /**
     * 当前行索引
     */
    private int lrcIndex = 0;

    /**
     * 当前字
     */
    private String curWord = "";

    /**
     * 当前字在整行占的百分比
     */
    private float percent = 0;

    /**
     * 之前不拥有时间戳歌词的html内容
     */
    private String prevWords = "";

    public int getLrcIndex() {
        return lrcIndex;
    }

    public void setLrcIndex(int lrcIndex) {
        this.lrcIndex = lrcIndex;
    }

    public String getCurWord() {
        return curWord;
    }

    public void setCurWord(String curWord) {
        this.curWord = curWord;
    }

    public float getPercent() {
        return percent;
    }

    /**
     * Stores any float as given, without clamping it to a range.
     */
    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String getPrevWords() {
        return prevWords;
    }

    public void setPrevWords(String prevWords) {
        this.prevWords = prevWords;
    }
}
