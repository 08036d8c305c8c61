/*
 * Turns a score fraction into a rating word at construction and pairs it with a draw offset and a
 * curve position, so callers can check on each frame whether to draw the word.
 */
package com.pelnoren.chunk.app.widget.intonation.v2;

import android.text.TextUtils;

final class ScoreEntity {

    private static final String EXCELLENT = "perfect";
    private static final String GREAT = "great";
    private static final String GOOD = "good";
    private static final String COOL = "cool";
    /**
     * 小的时候表示越靠近底部，绘制在画布上的距离
     */
    final float startY;
    /**
     * 此道具在曲线上的位置
     */
    final int position;
    /**
     * 需要文案展示的结果
     */
    final String tips;

    /**
     * @param startY        小的时候表示越靠近底部，绘制在画布上的距离
     * @param scorePercent  得分百分比
     * @param position      此道具在曲线上的位置
     */
    ScoreEntity(float startY, float scorePercent, int position) {
        String tips = null;
        // 0.95 is inclusive but the lower bounds are strict, so 0.85 gives "good" and 0.65 or less
        // leaves tips null.
        if (scorePercent >= 0.95F) {
            tips = EXCELLENT;
        } else if (scorePercent > 0.85F) {
            tips = GREAT;
        } else if (scorePercent > 0.75F) {
            tips = GOOD;
        } else if (scorePercent > 0.65F) {
            tips = COOL;
        }
        this.tips = tips;

        this.startY = startY;
        this.position = position;
    }

    /**
     * 判断是否需要绘制文案
     */
    boolean hasAvailableTips(int currentLocate, int counts_duration) {
        // Position 10 with duration 5 shows tips for currentLocate up to 14.
        return !TextUtils.isEmpty(tips) && (currentLocate - position < counts_duration);
    }

}
