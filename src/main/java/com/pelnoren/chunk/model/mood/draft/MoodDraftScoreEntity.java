/*
 * Immutable holder for a draft's score data: the score materials, the chosen score level and a
 * leading value.
 */
package com.pelnoren.chunk.model.mood.draft;

import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditScoreConfig;
import com.pelnoren.chunk.model.mood.edit.MoodScoreMaterials;

public final class MoodDraftScoreEntity {
    public final MoodScoreMaterials scoreMaterials;
    public final MoodEditScoreConfig.Level scoreLevel;
    public final int singScoreLeading;

    public MoodDraftScoreEntity(MoodScoreMaterials scoreMaterials, MoodEditScoreConfig.Level scoreLevel, int leading) {
        this.scoreMaterials = scoreMaterials;
        this.scoreLevel = scoreLevel;
        // The constructor's leading argument is stored under the name singScoreLeading.
        this.singScoreLeading = leading;
    }
}
