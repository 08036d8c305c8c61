/*
 * Numbers the guess-draw game steps in play order from 1 to 8: STEP_NONE is 0b1, and each later
 * step adds one. The helpers rely on that order for range checks and for stepping back.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config;

import androidx.annotation.IntDef;

public interface GuessDrawGameStep {

    @IntDef({STEP_NONE
            , STEP_SHOW_PAINTER
            , STEP_SELECT_SUBJECT
            , STEP_DRAW
            , STEP_VOTE
            , STEP_ANNOUNCE_RESULT
            , STEP_REPLAY
            , STEP_FINISHED
    })
    @interface GuessDrawGameStepDef {

    }

    /**行为：无。展示：无画家。*/
    int STEP_NONE = 0b1;
    /**行为：展示画家。展示：画家告知身份*/
    int STEP_SHOW_PAINTER = STEP_NONE + 0b1;
    /**行为：展示词汇。展示：（画家展示词汇）词汇*/
    int STEP_SELECT_SUBJECT = STEP_SHOW_PAINTER + 0b1;
    /**行为：绘画。展示：绘制画面、倒计时*/
    int STEP_DRAW = STEP_SELECT_SUBJECT + 0b1;
    /**行为：投票。展示：投票看板*/
    int STEP_VOTE = STEP_DRAW + 0b1;
    /**行为：公布结果。展示：结果看板*/
    int STEP_ANNOUNCE_RESULT = STEP_VOTE + 0b1;
    /**行为：复盘。展示：绘制画面*/
    int STEP_REPLAY = STEP_ANNOUNCE_RESULT + 0b1;
    /**行为：结束。展示：无*/
    int STEP_FINISHED = STEP_REPLAY + 0b1;

    class Utils{

        /**
         * Inclusive at both ends, so isBetween(STEP_DRAW, STEP_VOTE, STEP_VOTE) is true.
         */
        public static boolean isBetween(@GuessDrawGameStepDef int start, @GuessDrawGameStepDef int end, @GuessDrawGameStepDef int step){
            return step >= start && step <= end;
        }

        /**是否游戏进行中*/
        public static boolean isGaming(@GuessDrawGameStepDef int step){
            // Only the two end markers count as not playing, so steps 2 through 7 return true.
            return step != STEP_NONE && step != STEP_FINISHED;
        }

        /**获取上一个步骤，不小于默认步骤*/
        public static int preStep(@GuessDrawGameStepDef int step, @GuessDrawGameStepDef int defaultStep) {
            // Steps back by one but never below the floor: preStep(STEP_DRAW, STEP_SHOW_PAINTER)
            // is 3 (STEP_SELECT_SUBJECT), and preStep(STEP_NONE, STEP_NONE) stays at 1.
            return Math.max(defaultStep, step - 0b1);
        }
    }
}
