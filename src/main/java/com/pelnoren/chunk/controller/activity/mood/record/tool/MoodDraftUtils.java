/*
 * Reads a work's extra data as MoodMaterials and derives draft parameters from it. It sets whether
 * video materials exist and whether a cover style other than NONE is set. When score data is
 * present, it also picks a score level and a leading value from the pitch percentage. Any
 * exception while parsing is swallowed, and whatever was computed before it is kept.
 */
package com.pelnoren.chunk.controller.activity.mood.record.tool;

import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.mood.edit.MoodEditScoreConfig;
import com.pelnoren.chunk.controller.activity.mood.edit.cover.MoodCoverStyle;
import com.pelnoren.chunk.model.mood.draft.MoodDraftParamsEntity;
import com.pelnoren.chunk.model.mood.draft.MoodDraftScoreEntity;
import com.pelnoren.chunk.model.mood.edit.MoodMaterials;
import com.pelnoren.chunk.model.user.work.WorkInfo;

import java.util.ArrayList;
import java.util.Random;

/**
 * Mood草稿箱的相关工具
 */
public final class MoodDraftUtils {

    private MoodDraftUtils() {
    }

    public static MoodDraftParamsEntity parseMoodScore(WorkInfo workInfo) {
        MoodDraftScoreEntity moodDraftScoreEntity = null;
        boolean setCover = false;
        boolean setVideo = false;
        // A null work, a work type of 6 or a null extra returns a result with no score entity and
        // both flags false.
        if (workInfo != null && workInfo.getWorkType() != 6) {
            final String additionData = workInfo.getExtra();
            if (additionData != null) {
                try {
                    MoodMaterials moodMaterials = MoodMaterials.unmarshall(additionData);
                    if (moodMaterials == null) {
                        return new MoodDraftParamsEntity(moodDraftScoreEntity, setCover, setVideo);
                    }
                    setCover = moodMaterials.videoMaterials != null;
                    if (moodMaterials.hasScoreConfigure() && null != moodMaterials.scoreMaterials) {
                        if (moodMaterials.hasScoreConfigure()) {
                            MoodEditScoreConfig config = HelperUtils.getHelperAppInstance().getMoodEditScoreConfig();
                            // The score is a percentage of the maximum pitch score, counting 100
                            // per self-sung line. For example, a pitchScore of 4000 over 50 lines
                            // gives 4000 / 5000 = 0.8, which is scaled to 80 below. With zero
                            // lines the score is 0 rather than a division by zero.
                            float score = moodMaterials.scoreMaterials.selfSingedLineCount > 0 ? (float) moodMaterials.scoreMaterials.pitchScore / (float) ((float) moodMaterials.scoreMaterials.selfSingedLineCount * 100 * 1.0f) : 0;
                            score = score * 100;
                            ArrayList<MoodEditScoreConfig.Level> levels = config.getLevels();
                            if (levels != null) {
                                Random random = new Random();
                                // Takes the first level in list order whose proportion is at or
                                // below the score, so the list order decides the winner when
                                // several levels qualify.
                                for (int index = 0; index < levels.size(); index++) {
                                    MoodEditScoreConfig.Level level = levels.get(index);
                                    if (level.proportion <= score) {
                                        //计算Leading
                                        if (moodMaterials.scoreMaterials.pitchScore > 0) {
                                            if (moodMaterials.singScoreLeading == -1) {
                                                // Draws a leading in [min, max). If max equals min,
                                                // nextInt throws, the catch swallows the exception,
                                                // and no score entity is built.
                                                int n = random.nextInt(level.max - level.min) + (level.min);
                                                moodMaterials.setSingScoreLeading(level, n);
                                            } else {
                                                // A leading already stored in the materials (not -1)
                                                // is reused instead of drawing a random one.
                                                moodMaterials.setSingScoreLeading(level, moodMaterials.singScoreLeading);
                                            }
                                        } else {
                                            // A pitch score of zero still receives the level, but
                                            // with a leading of 0.
                                            moodMaterials.setSingScoreLeading(level, 0);
                                        }
                                        break;
                                    }
                                }
                            }
                            // The entity is built even when no level matched; the level and
                            // leading are then whatever the materials already held.
                            moodDraftScoreEntity = new MoodDraftScoreEntity(moodMaterials.scoreMaterials, moodMaterials.getSingScoreLevel(), moodMaterials.getSingScoreLeading());
                        }
                    }
                    setVideo = moodMaterials.getCoverStyleId() != MoodCoverStyle.NONE.getId();
                } catch (Exception e) {
                }
            }
        }
        return new MoodDraftParamsEntity(moodDraftScoreEntity, setCover, setVideo);
    }

}
