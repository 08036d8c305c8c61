/*
 * Numbers the in-round gaming states from 0 to 11, each one higher than the last: painting,
 * showing the painting, asking and discussing with the partner, answer submit, vote, four publish
 * stages, and review last. The IntDef lists all twelve, so lint can flag an int outside this set
 * wherever the annotation is used. Code that compares states by size depends on this ascending
 * order.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config;

import androidx.annotation.IntDef;

public interface GuessDrawGamingStatus {

    /**状态0-无*/
    int GUESS_DRAW_NONE = 0;

    /**状态1-画家绘画中*/
    int GUESS_DRAW_PAINTING = GUESS_DRAW_NONE + 0b1;
    /**状态2-画作展示-可查看*/
    int GUESS_DRAW_PAINTED = GUESS_DRAW_PAINTING + 0b1;
    /**状态3-询问搭档-交流欣赏阶段*/
    int GUESS_DRAW_LOOKING = GUESS_DRAW_PAINTED + 0b1;
    /**状态4-搭档交流*/
    int GUESS_DRAW_DISCUSS = GUESS_DRAW_LOOKING + 0b1;
    /**状态5-玩家答题提交*/
    int GUESS_DRAW_SUBMIT = GUESS_DRAW_DISCUSS + 0b1;
    /**状态6-玩家交流猜测结果展示并投票*/
    int GUESS_DRAW_TICKET = GUESS_DRAW_SUBMIT + 0b1;

    /**状态7-公布搭档组合结果*/
    int GUESS_DRAW_PUBLISH_PARTNER = GUESS_DRAW_TICKET + 0b1;
    /**状态8-公布画家名称*/
    int GUESS_DRAW_PUBLISH_PAINTER = GUESS_DRAW_PUBLISH_PARTNER + 0b1;
    /**状态9-公布分数变更*/
    int GUESS_DRAW_PUBLISH_SCORE = GUESS_DRAW_PUBLISH_PAINTER + 0b1;
    /**状态10-公布结果成员状态*/
    int GUESS_DRAW_PUBLISH_RESULT = GUESS_DRAW_PUBLISH_SCORE + 0b1;

    /*非正常状态*/
    /**复盘*/
    int GUESS_DRAW_REVIEW = GUESS_DRAW_PUBLISH_RESULT + 0b1;

    @IntDef({GUESS_DRAW_NONE, GUESS_DRAW_PAINTING, GUESS_DRAW_PAINTED, GUESS_DRAW_LOOKING, GUESS_DRAW_DISCUSS, GUESS_DRAW_SUBMIT, GUESS_DRAW_TICKET, GUESS_DRAW_PUBLISH_PARTNER, GUESS_DRAW_PUBLISH_PAINTER, GUESS_DRAW_PUBLISH_SCORE, GUESS_DRAW_PUBLISH_RESULT, GUESS_DRAW_REVIEW})
    @interface GuessDrawGamingStatusDef {
    }


}
