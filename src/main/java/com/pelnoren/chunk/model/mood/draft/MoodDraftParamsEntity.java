/*
 * Immutable holder that groups a draft's score settings with two flags, isMv and hasCover.
 */
package com.pelnoren.chunk.model.mood.draft;

public class MoodDraftParamsEntity {
    public final MoodDraftScoreEntity score;
    public final boolean isMv;
    public final boolean hasCover;

    public MoodDraftParamsEntity(MoodDraftScoreEntity score, boolean isMv, boolean hasCover) {
        this.score = score;
        this.isMv = isMv;
        this.hasCover = hasCover;
    }
}
