/*
 * Holds the shared constants of the guess-draw game: reason codes for seat, subject-selection and
 * vote status changes, result and score-reason codes, role strings, review actions and game-end
 * causes. Two static factories build entities for a player who ran away, and both use the run_away
 * drawable as the avatar and "-" as text. Marker annotations tag the int fields, methods,
 * parameters and locals that carry these codes. getPlayerScoreReason turns a score reason into a
 * string resource id.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config;

import androidx.annotation.IntDef;

import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 你画我猜常量
 */
public interface GuessDrawConfig {

    /**座位状态变更原因*/
    @interface SelfStatusChangeReason{
        /**
         * The codes are not listed in numeric order: seat change is 1 and subject selection is 2.
         */
        int REASON_NONE = 0;
        int REASON_SELECT_SUBJECT = 2;
        int REASON_SEAT_CHANGE = 1;
        int REASON_STATUS_SYNC = 3;
    }

    int GUESS_DRAW_CHECK_MEMBER_COUNT_VALUE = 3;

    int GUESS_DRAW_COUNT_DOWN_LIMIT = 10;//你画我猜倒计时开启临界阈值

    int GUESS_DRAW_INVITE_ROOM_ON_SEAT_TIME_LIMIT = 3000;

    long GUESS_DRAW_STAGE_TIP_ANIMATION_DURATION = 3000L;

    /**选题状态原因-准备好了*/
    int GUESS_DRAW_STATUS_REASON_OPERABLE = 1;
    /**选题状态原因-提交了主题*/
    int GUESS_DRAW_STATUS_REASON_SUBMITTED = 2;
    /**选题状态原因-结束时间变更*/
    int GUESS_DRAW_STATUS_REASON_FINISH_TIME_CHANGED = 3;

    /**猜测选择投票状态原因-提交了投票*/
    int GUESS_VOTE_STATUS_REASON_SUBMITTED = 1;
    /**猜测选择投票状态原因-未提交投票*/
    int GUESS_VOTE_STATUS_REASON_NOT_SUBMITTED = 2;
    /**猜测选择投票状态原因-结束时间变更*/
    int GUESS_VOTE_STATUS_REASON_FINISH_TIME_CHANGED = 3;

    int MAX_OFFSET_TIME = 2000;

    /**
     * Zero marks no result, and the four outcomes run from 1 to 4.
     */
    int RESULT_NONE = 0;
    /**结果状态-搭档*/
    int RESULT_COMPANION = 1;
    /**结果状态-神枪手*/
    int RESULT_TACIT_UNDERSTANDING = 2;
    /**结果状态-失败*/
    int RESULT_NOT_COMPANIONS = 3;
    /**结果状态-不猜/错过*/
    int RESULT_EXPOSED = 4;

    /**分值上涨原因-找到搭档*/
    int SCORE_REASON_FIND_PARTNER = 1;
    /**分值上涨原因-找到默契*/
    int SCORE_REASON_TACIT = 2;
    /**分值上涨原因-投票支持次数多*/
    int SCORE_REASON_VOTE_SUPPORT = 3;

    /**角色-无*/
    String PLAY_ROLE_NONE = "none";
    /**角色-画家*/
    String PLAY_ROLE_PAINTER = "painter";
    /**角色-搭档*/
    String PLAY_ROLE_PARTNER = "partner";

    /**复盘阶段*/

    /**开始复盘*/
    int REPLAY_START_REVIEW = 1;
    /**跳过复盘*/
    int SKIP_REVIEW = 3;
    /**延长复盘*/
    int EXTEND_REVIEW = 2;
    /**公布复盘结果*/
    int PUBLIC_REVIEW = 4;


    /**创建掉线成员实体*/
    static VoiceChatRoomMemberEntity generateEscapedMember(int seatId) {
        // The avatar is the drawable resource id as a string, wrapped in the downloader's DRAWABLE
        // scheme so that image loading resolves a local resource; generateUser gets user id 0 and
        // name "-", and the entity is placed at the given seat.
        return new VoiceChatRoomMemberEntity(IMConstant.UserID.Utils.generateUser(0, "-", ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.drawguess_run_away))), seatId);
    }

    /**
     * Builds a settlement row for a player who ran away, keeping the team number, type and
     * nickname; the avatar is the run_away drawable in the DRAWABLE scheme, "-" fills the other
     * text slot, and the last flag is true.
     */
    static GuessDrawUserEntity generateEscapedSettlementUser(int teamNo, int type, String nickname) {
        return new GuessDrawUserEntity(teamNo, ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.drawguess_run_away)), "-", nickname, type, true);
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface PlayersResultDef {
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface PlayerScoreReason {
    }

    /**
     * Limits lint-checked values to the three game-end causes, which chain from 1: normal is 1,
     * not enough people is 2, painter quit is 3.
     */
    @IntDef({
            GAME_END_NORMAL
            , GAME_END_PEOPLE_NUM_NOT_ENOUGH
            , GAME_END_PAINTER_QUIT
    })
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface GameEndDef {
    }

    int GAME_END_NORMAL = 1;

    int GAME_END_PEOPLE_NUM_NOT_ENOUGH = GAME_END_NORMAL + 1;

    int GAME_END_PAINTER_QUIT = GAME_END_PEOPLE_NUM_NOT_ENOUGH + 1;

    /**
     * Maps reason 2 to the tacit text, 1 to find-partner and 3 to vote-support; any other value
     * yields 0, which is not a resource id, so a caller must test for 0 before looking the string
     * up.
     */
    static int getPlayerScoreReason(@GuessDrawConfig.PlayerScoreReason int reason) {
        switch (reason) {
            case SCORE_REASON_TACIT:
                return R.string.voice_chat_guess_draw_result_score_detail_tacit;
            case SCORE_REASON_FIND_PARTNER:
                return R.string.voice_chat_guess_draw_result_score_detail_find_partner;
            case SCORE_REASON_VOTE_SUPPORT:
                return R.string.voice_chat_guess_draw_result_score_detail_vote_support;
            default:
                return 0;
        }
    }


    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface RoleDef {
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface ReplayDef {
    }

}
