/*
 * Holds the shared constants, lookup enums and small static helpers for a voice chat room whose
 * play modes include song guessing, drawing and guessing, and word guessing. Nested interfaces
 * group the values for each game, such as timings, result codes, sound resource ids and the
 * playback slot each sound uses. The enums pair a server-side string or int code with local
 * resource ids, and their look methods turn an incoming server value back into a constant, usually
 * falling back to a default instead of returning null. The static methods map seat numbers to
 * teams, round countdowns to whole seconds, pack two ints into one long and parse stage strings.
 * Writes to shared state happen only in RoomMessageSwitch.setSwitchValue, which stores a flag
 * through HelperUtils.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.game.sharkbite.activity.resource.SharkBiteResourceDownloadActivity;
import com.pelnoren.chunk.game.singerduel.resource.SingerDuelResourceDownloadActivity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.user.EnterRoomConfig;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Every field declared here is implicitly public static final, and every nested type is implicitly
 * static, so callers read these values as VoiceChatRoomConfig.NAME or through an implementing
 * class. The interface-level static methods cannot be inherited and must be called through the
 * interface name.
 */
public interface VoiceChatRoomConfig {

    /**
     * Groups the song-guessing values: timings, numeric codes for why a subject changed or a game
     * ended, the two team enums, button states, raw audio ids with their playback slots, video
     * asset paths and category strings.
     */
    interface GuessSong{

        // 动态猜歌答案标签
        String ANSWER_TAG_AVATAR_1 = "avatar1";
        /**
         * The three avatar tags are plain string keys; code that matches an answer against them
         * has to use exactly these spellings, so renaming one breaks the match.
         */
        String ANSWER_TAG_AVATAR_2 = "avatar2";
        String ANSWER_TAG_AVATAR_3 = "avatar3";

        // 题目强提示需要展示的时间
        long CATEGORY_WARNING_MIN_SHOW_TIME = 500;

        // 动态播放答案时，答案需隐藏的时间
        long ANSWER_TIME_COUNT_DOWN_DELAY_DISPLAY_TIME = 1000;

        // 题目抢拍最少展示的时间
        long CATEGORY_GRAB_MIN_SHOW_TIME = 500;

        // 题目抢拍超时最少展示的时间
        long CATEGORY_GRAB_TIMEOUT_MIN_SHOW_TIME = 500;

        // 正确答案最少展示的时间
        long CORRECT_ANSWER_MIN_SHOW_TIME = 1000;

        // 强提示
        int ANIMATED_STRONG_REMINDER_COUNTDOWN_BY_SECOND = 5;

        /**
         * 未准备下麦时长
         */
        long NO_PREPARE_LEAVE_SEAT_DURATION = 15000;

        /**
         * 全员准备就绪点击音效的时长
         */
        Long SOUND_EFFECT_CLICK_ALL_READY = 3336L;

        /**
         * 点击音效的时长
         */
        Long SOUND_EFFECT_CLICK_DURATION = 667L;

        /**
         * 轮询退出房间提示，或者开始游戏提示时间
         */
        int PREPARE_STYLE_OR_START_TIP_INTERVAL = 7 * 1000;

        /**
         * Written as 10 * 1000, that is 10000, in the same seconds-times-1000 form as the other
         * GuessSong durations.
         */
        long ROBOT_TIP_PREPARE_SOUND_EFFECTS = 10 * 1000;

        /**
         * Written as 3 * 1000, that is 3000, which is shorter than the 10000 of
         * ROBOT_TIP_PREPARE_SOUND_EFFECTS just above it.
         */
        long ROBOT_TIP_PREPARE_SOUND_EFFECTS_INTO_SEAT = 3 * 1000;

        /**
         * 回合结束最大播放时间
         */
        int ROUND_STOP_MAX_DURATION = 1 * 1000;

        /**
         * 空麦位提醒延迟
         */
        long GAME_PREPARE_EMPTY_SEAT_ALARM_DELAY = 500;

        /**
         * 空麦位提醒时长
         */
        long GAME_PREPARE_EMPTY_SEAT_ALARM_DURATION = 10 * 1000;

        /**
         * 答题最大延迟时间
         */
        int SUBJECT_ANSWER_MAX_DELAY_DURATION = 4 * 1000;

        /**
         * 题目抢拍最大延迟时间
         */
        int SUBJECT_GRAB_MAX_DELAY_DURATION = 3 * 1000;

        /**
         * 正常
         */
        int SUBJECT_CHANGE_REASON_NORMAL = 0;
        /**
         * 超时
         */
        int SUBJECT_CHANGE_REASON_TIMEOUT = 1;
        /**
         * 回答正确
         */
        int SUBJECT_CHANGE_REASON_ANSWER_CORRECT = 2;

        /**
         * 无人答对
         */
        int SUBJECT_CHANGE_REASON_ANSWER_NO_ONE_CORRECT = 3;

        /**
         * 超时，并且无人答对
         */
        int SUBJECT_CHANGE_REASON_TIMEOUT_AND_NO_ONE_CORRECT = 4;

        /**
         * 跳题，并且无人答对
         */
        int SUBJECT_CHANGE_REASON_SKIPPED_AND_NO_ONE_CORRECT = 7;

        /**
         * 答题时跳题，并且无人答对
         */
        int SUBJECT_CHANGE_REASON_SKIPPED_IN_ANSWERING_AND_NO_ONE_CORRECT = 6;

        /**
         * 正常结束
         */
        int GAME_OVER_REASON_NORMAL = 0;

        /**
         * 蓝队在开始游戏前离场
         */
        int GAME_OVER_REASON_BLUE_TEAM_STARTING_LEAVE = 3;
        /**
         * 红队在开始游戏前离场
         */
        int GAME_OVER_REASON_RED_TEAM_STARTING_LEAVE = 4;
        /**
         * 蓝队在游戏开始后离场
         */
        int GAME_OVER_REASON_BLUE_TEAM_LEAVE = 1;
        /**
         * 红队在游戏开始后离场
         */
        int GAME_OVER_REASON_RED_TEAM_LEAVE = 2;

        /**
         * Carries no members, no retention and no target, so Java's defaults apply; the
         * SUBJECT_CHANGE_REASON_* codes above are the values meant for it, and they are numbered
         * by value rather than by where they appear in the list.
         */
        @interface SubjectChangeReason {
        }

        /**
         * Marker for the GAME_OVER_REASON_* codes: 0 is a normal end, 1 and 2 are the blue and red
         * team leaving after the start, and 3 and 4 are the same teams leaving before the start.
         */
        @interface GameOverReason {
        }

        /**
         * Turns a server result string into a team outcome; each constant's string is the same
         * text as GUESS_SONG_TEAM_RED or GUESS_SONG_TEAM_BLUE.
         */
        enum Winner {
            Red("red"),
            Blue("blue"),
            Draw("draw");

            /**
             * The exact string the server sends for this outcome, read back through getTeamType.
             */
            private final String teamType;

            private Winner(String teamType) {
                this.teamType = teamType;
            }

            public String getTeamType() {
                return teamType;
            }

            /**
             * Matching is case-sensitive, because it uses equals, unlike Team.look. Any string
             * that is not exactly "red" or "blue", including null, empty text or "RED", falls
             * through to Draw.
             */
            public static Winner get(String teamType) {

                // The call runs on the constant's own string, so a null argument only makes equals
                // return false and never throws.
                if (Winner.Red.teamType.equals(teamType)) {
                    return Winner.Red;
                }
                if (Winner.Blue.teamType.equals(teamType)) {
                    return Winner.Blue;
                }
                // Draw is the fallback for every other input, so an unrecognised or missing value
                // reads as a tie rather than as an error.
                return Winner.Draw;
            }
        }

        /**
         * The two teams of a song-guessing match, each with its server string and a string
         * resource for its display name. Seat numbers map onto them through isRedTeam and
         * isBlueTeam further down.
         */
        enum Team {
            Red("red", R.string.guess_song_team_red),
            Blue("blue", R.string.guess_song_team_blue);

            private final String teamType;
            /**
             * A string resource id (R.string), not literal text; resolve it through a Context
             * before showing it.
             */
            private final int teamName;

            private Team(String teamType, int teamName) {
                this.teamType = teamType;
                this.teamName = teamName;
            }

            /**
             * Unlike Winner.get, this match ignores case, so "RED" and "red" both give Red. A null
             * or empty input, or any other word, gives null, so callers must check for null, as
             * isSameTeam does.
             */
            public static Team look(String team) {
                // TextUtils.isEmpty treats null and "" alike, which keeps the equalsIgnoreCase
                // call below from running on a null receiver.
                if (!TextUtils.isEmpty(team)) {
                    Team[] list = values();
                    if (null != list && list.length > 0) {
                        for (Team item : list) {
                            // The loop returns at the first match; the two team strings differ, so
                            // at most one constant can match.
                            if (team.equalsIgnoreCase(item.teamType)) {
                                return item;
                            }
                        }
                    }
                }
                // Null, not a default team: an unknown team is kept apart from a known one so that
                // isSameTeam can answer false.
                return null;
            }

            public String getTeamType() {
                return teamType;
            }

            public int getTeamName() {
                return teamName;
            }
        }

        /**
         * The button-state codes are not in display order. VS is 0, start enabled is 1, start
         * disabled is 2, not yet prepared is 3, cancel prepare is 4, no button is 5 and auto-start
         * is 6. Compare states by constant name, never by ordering.
         */
        @interface ButtonState {
            /**
             * 未准备
             */
            int BUTTON_STATE_PREPARE = 3;

            /**
             * 准备之后的按钮
             * 开始都可以点击
             */
            int BUTTON_STATE_START_ENABLE = 1;

            /**
             * 准备之后的按钮
             * 开始不可以点击
             */
            int BUTTON_STATE_START_DISABLE = 2;

            /**
             * vs模式
             */
            int BUTTON_STATE_VS = 0;

            /**
             * 没有按钮
             */
            int BUTTON_STATE_NONE = 5;

            /**
             * 取消准备
             */
            int BUTTON_STATE_UNPREPARE = 4;

            /**
             * 自动开始状态
             */
            int BUTTON_STATE_AUTO_START = 6;

        }

        /**
         * Empty marker annotation; the CATEGORY_REASON_* strings at the end of GuessSong are the
         * values it goes with.
         */
        @interface CategoryReason {
        }

        /**
         * Three seat hint modes numbered 0 to 2; as fields of an annotation type they are
         * implicitly public static final ints and can be used as switch case labels.
         */
        @interface AutoIntoSeatHintMode {
            int GUESS_SONG_MIC_HINT_MODE_FREE = 0;
            int GUESS_SONG_MIC_HINT_MODE_APPLY = 1;
            int GUESS_SONG_MIC_HINT_MODE_OWNER_UNLOCK = 2;
        }

        /**
         * Each value is an R.raw resource id, so the numbers are assigned by the Android build and
         * change between builds; never store or compare them across processes or save them to
         * disk. GuessSongGamingAudioConfig gives each sound its playback slot.
         */
        interface GuessSongAudioPath {
            // 【准备就绪】
            int GUESS_SONG_AUDIO_ALL_READY = R.raw.guess_song_all_ready;
            // 【抢答】
            int GUESS_SONG_AUDIO_SNATCH = R.raw.guess_song_snatch;
            // 【无人答对】
            int GUESS_SONG_AUDIO_NO_ANSWER = R.raw.guess_song_no_answer;
            // 【比分领先】
            int GUESS_SONG_AUDIO_AHEAD_SCORE = R.raw.guess_song_ahead_score;
            // 【即将开始】
            int GUESS_SONG_AUDIO_WILL_START = R.raw.guess_song_will_start;
            // 【状态燃爆】
            int GUESS_SONG_AUDIO_STATE_BURNING = R.raw.guess_song_state_burning;
            // 【答题超时】
            int GUESS_SONG_AUDIO_ANSWER_TIMEOUT = R.raw.guess_song_answer_timeout;
            // 【回答正确】
            int GUESS_SONG_AUDIO_CORRECT_ANSWER = R.raw.guess_song_correct_answer;
            // 【MVP】
            int GUESS_SONG_AUDIO_MVP = R.raw.guess_song_mvp;
            // 【答题时间不足提示】
            int GUESS_SONG_AUDIO_EARLY_WARNING = R.raw.guess_song_early_warning;
            // 【切换题型音效】
            int GUESS_SONG_AUDIO_TRANSITION = R.raw.guess_song_transition;
            // 【这一轮结束了】
            int GUESS_SONG_AUDIO_ROUND_OVER = R.raw.guess_song_round_over;
            // 【点击音效】
            int GUESS_SONG_AUDIO_CLICK = R.raw.guess_song_click;
            // 【连续答对】
            int GUESS_SONG_AUDIO_CONTINUOUSLY_ANSWERED = R.raw.guess_song_continuously_answered;
            // 【听前奏猜歌】
            int GUESS_SONG_LISTEN_INTRO_GUESS_SONG = R.raw.guess_song_type_listen_intro;
            // 【听歌词猜歌】
            int GUESS_SONG_LISTEN_LYRIC_GUESS_SONG = R.raw.guess_song_type_listen_lyric;
            // 【听旋律猜歌】
            int GUESS_SONG_LISTEN_MELODY_GUESS_SONG = R.raw.guess_song_type_listen_melody;
            // 【听串烧猜歌】
            int GUESS_SONG_LISTEN_OVERLAPPED_GUESS_SONG = R.raw.guess_song_type_listen_overlapped_songs;
            // 【听歌猜歌】
            int GUESS_SONG_LISTEN_SONG_GUESS_SONG = R.raw.guess_song_type_listen_song;
            // 【看表情猜歌】
            int GUESS_SONG_LOOK_EMOJI_GUESS_SONG = R.raw.guess_song_type_look_emoji;
        }

        /**
         * 猜歌音效的播放索引
         */
        interface GuessSongGamingAudioConfig {
            /**
             * Fixed slot numbers for the preloaded song-guessing sounds, kept apart from the
             * resource ids in GuessSongAudioPath. A sound's id and its slot have to be paired by
             * name wherever the sounds are loaded.
             */
            int EFFECT_INDEX_GUESS_SONG_AUDIO_ALL_READY = 0;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_SNATCH = 1;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_NO_ANSWER = 2;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_AHEAD_SCORE = 3;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_WILL_START = 4;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_STATE_BURNING = 5;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_CORRECT_ANSWER = 7;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_ANSWER_TIMEOUT = 8;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_TRANSITION = 9;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_EARLY_WARNING = 10;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_ROUND_OVER = 11;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_GRAB_CLICK = 12;
            int EFFECT_INDEX_GUESS_SONG_AUDIO_CONTINUOUSLY_ANSWERED = 13;
            int EFFECT_INDEX_GUESS_SONG_LISTEN_INTRO_GUESS_SONG = 14;
            int EFFECT_INDEX_GUESS_SONG_LISTEN_LYRIC_GUESS_SONG = 15;
            int EFFECT_INDEX_GUESS_SONG_LISTEN_MELODY_GUESS_SONG = 16;
            int EFFECT_INDEX_GUESS_SONG_LISTEN_OVERLAPPED_GUESS_SONG = 17;
            int EFFECT_INDEX_GUESS_SONG_LISTEN_SONG_GUESS_SONG = 18;
            int EFFECT_INDEX_GUESS_SONG_LOOK_EMOJI_GUESS_SONG = 19;
            /**
             * One more than the highest slot, 19, so an array of this length indexed by the
             * constants above covers them all. Raise it whenever a slot past 19 is added, or
             * indexing that slot will run past the end.
             */
            int EFFECT_INDEX_COUNT = 20;
        }

        /**
         * Asset-relative paths under a "v/" folder, not resource ids, so they must stay in step
         * with the file names that ship with the app.
         */
        interface GuessSongVideoPath {

            /**
             * 【答题正确】
             */
            String GUESS_SONG_VIDEO_CORRECT_ANSWER = "v/guess_song_correct_answer.mp4";

            /**
             * 【双队伍】
             */
            String GUESS_SONG_VIDEO_DOUBLE_TRACK = "v/guess_song_double_track.mp4";

            /**
             * 【无人答题】
             */
            String GUESS_SONG_VIDEO_NO_ANSWER = "v/guess_song_no_answer.mp4";

            /**
             * 【单队伍】
             */
            String GUESS_SONG_VIDEO_SINGLE_TRACK = "v/guess_song_single_track.mp4";

            /**
             * 【题型转换】
             */
            String GUESS_SONG_VIDEO_TRANSITION = "v/guess_song_transition.mp4";

        }

        /**
         * 题型的原因 -> 串烧
         */
        String CATEGORY_REASON_OVERLAPPED = "overlapped";

        /**
         * 题型的原因 -> MV
         */
        String CATEGORY_REASON_MV = "mv";

        /**
         * 题型的原因 -> 原唱
         */
        String CATEGORY_REASON_LYRIC_AUDIO = "lyricAudio";

        /**
         * 题型的原因 -> 歌词
         */
        String CATEGORY_REASON_LYRIC = "lyric";

        /**
         * 题型的原因 -> AI
         */
        String CATEGORY_REASON_AI = "ai";

        /**
         * 题型的原因 -> 引导
         */
        String CATEGORY_REASON_GUIDE = "guide";

        /**
         * 题型的原因 -> 清唱
         */
        String CATEGORY_REASON_ACAPELLA = "acapella";

        /**
         * 题型的原因 -> 看表情
         */
        String CATEGORY_REASON_EMOJI = "emoji";

        /**
         * 题型的原因 -> 前奏
         */
        String CATEGORY_REASON_PRELUDE = "prelude";

    }

    /**
     * Numeric ids for the three audio sources. The top-level HOST_EFFECT_ID, BG_MUSIC_ID and
     * GAME_BGM_ID hold the same values 1, 2 and 3, so changing one set without the other makes the
     * two disagree.
     */
    interface RtcAudioConfig {
        /**
         * 音效播放
         */
        int HOST_EFFECT_ID = 1;

        /**
         * 背景音乐
         */
        int BG_MUSIC_ID = 2;

        /**
         * 游戏背景音乐
         */
        int GAME_BGM_ID = 3;
    }

    /**
     * Drawing-and-guessing values: raw sound ids, their playback slots, thresholds for the guide
     * flow, timings and a seat-leave state.
     */
    interface GuessDraw {
        /**
         * Every entry holds an R.raw resource id, including the ones whose names start with
         * EFFECT_INDEX_. Those names do not make them slot numbers; the matching slots live in
         * GuessDrawGamingAudioConfig under the same suffixes.
         */
        interface GuessDrawAudioPath {
            // 【倒计时】
            int GUESS_DRAW_COUNTDOWN = R.raw.guess_draw_countdown;
            // 【答案公布】
            int GUESS_DRAW_ANNOUNCE_WORD = R.raw.guess_draw_announce_word;
            // 【你们发现了彼此】
            int GUESS_DRAW_DISCOVER_PARTNER = R.raw.guess_draw_discover_partner;
            // 【第一轮】
            int GUESS_DRAW_ROUND_ONE = R.raw.guess_draw_round_one;
            // 【第二轮】
            int GUESS_DRAW_ROUND_TWO = R.raw.guess_draw_round_two;
            // 【第三轮】
            int GUESS_DRAW_ROUND_THREE = R.raw.guess_draw_round_three;

            // 结算公布
            int GUESS_DRAW_PUBLISH_SUBJECT = R.raw.guess_draw_publish_subject;
            /**
             * The run of PUBLISH_* sounds goes with the settlement (结算公布) group started by the
             * comment above, and each one has a slot of the same suffix in
             * GuessDrawGamingAudioConfig.
             */
            int GUESS_DRAW_PUBLISH_WORD = R.raw.guess_draw_publish_word;
            int GUESS_DRAW_PUBLISH_BG_MUSIC = R.raw.guess_draw_publish_music_bg;
            int GUESS_DRAW_PUBLISH_TICKET = R.raw.guess_draw_publish_ticket;
            int GUESS_DRAW_PUBLISH_IDENTITY = R.raw.guess_draw_publish_identity;
            int GUESS_DRAW_PUBLISH_PARTNER = R.raw.guess_draw_publish_partner;
            int GUESS_DRAW_PUBLISH_FIND_PARTNER = R.raw.guess_draw_publish_find_partner;
            int GUESS_DRAW_PUBLISH_NOT_FIND_PARTNER = R.raw.guess_draw_publish_not_find_partner;
            int GUESS_DRAW_PUBLISH_GREAT_UNDERSTANDING = R.raw.guess_draw_publish_great_understanding;
            int GUESS_DRAW_PUBLISH_PEER_EXPOSURE = R.raw.guess_draw_publish_peer_exposure;
            int GUESS_DRAW_PUBLISH_RESULT = R.raw.guess_draw_publish_result;

            // 【作画中】
            int GUESS_DRAW_PAINTING = R.raw.guess_draw_painting;
            // 【找答案中】
            int EFFECT_INDEX_GUESS_DRAW_ANSWER_WORD = R.raw.guess_draw_answer_word;
            // 【你的搭档在找答案中】
            int EFFECT_INDEX_GUESS_DRAW_THEIR_ANSWER_WORD = R.raw.guess_draw_their_answer_word;

            // 讨论时间
            int EFFECT_INDEX_GUESS_DRAW_DISCUSSION_TIME = R.raw.guess_draw_discussion_time;
            // 结算默契
            int EFFECT_INDEX_GUESS_DRAW_SETTLEMENT_TACIT = R.raw.guess_draw_settkement_great_understanding;
            // 投票阶段提示语音
            int EFFECT_INDEX_GUESS_DRAW_VOTE_TIP = R.raw.guess_draw_vote_tip;
            // 投票完成
            int GUESS_DRAW_VOTE_FINISH = R.raw.guess_draw_vote_finish;
            // 本轮得分
            int GUESS_DRAW_SETTLEMENT_SCORE = R.raw.guess_draw_settlement_score;
            // 游戏结束
            int EFFECT_INDEX_GUESS_DRAW_GAME_OVER = R.raw.guess_draw_game_over;
            // 【泡泡提示语音】
            int EFFECT_INDEX_GUESS_DRAW_BUBBLE_TIP = R.raw.guess_draw_bubble_tip;
            // 【点击语音】
            int EFFECT_INDEX_GUESS_DRAW_BTN_CLICK = R.raw.guess_draw_btn_click;
        }

        /**
         * 开始游戏的最少人数
         */
        int GUESS_DRAW_START_MIN_MEMBER_NUM = 4;

        /**
         * 投票倒计时阈值 s
         */
        int GUESS_DRAW_VOTE_COUNTDOWN_THRESHOLD = 35;

        /**
         * 投票动画间隔
         */
        int GUESS_DRAW_VOTE_ANIM_INTERVAL = 4;

        /**
         * 引导流程 -> 投票阶段气泡显示次数
         */
        int GUESS_DRAW_GUIDE_VOTE_TIPS_NUM = 2;

        /**
         * 引导流程 -> 投票阈值
         */
        long GUESS_DRAW_GUIDE_VOTE_THRESHOLD = 30 * 1000;

        /**
         * 引导流程 -> 提示次数
         */
        int GUESS_DRAW_GUIDE_TRICK_TIPS_NUM = 4;

        /**
         * 引导流程 -> 发表面板气泡
         */
        int GUESS_DRAW_GUIDE_PUBLISH_GLOSSARY_TIPS_NUM = 2;

        /**
         * 倒计时时间（s）
         */
        long ANIMATED_STRONG_REMINDER_COUNTDOWN_BY_SECOND = 3;

        /**
         * 准备阶段底部提示轮播间隔
         */
        long GUESS_DRAW_READY_BOTTOM_TIP_INTERVAL = 5000L;

        /**
         * Playback slots for the drawing-game sounds, numbered 0 to 26 with no gaps. A sound's
         * resource id in GuessDrawAudioPath has to be paired with its slot here by name suffix
         * when the sounds are loaded.
         */
        interface GuessDrawGamingAudioConfig {
            int EFFECT_INDEX_GUESS_DRAW_GUESS_DRAW_COUNTDOWN = 0;
            int EFFECT_INDEX_GUESS_DRAW_DISCOVER_PARTNER = 1;
            int EFFECT_INDEX_GUESS_DRAW_ANNOUNCE_WORD = 2;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_RESULT = 3;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_NOT_FIND_PARTNER = 4;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_GREAT_UNDERSTANDING = 5;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_PEER_EXPOSURE = 6;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_FIND_PARTNER = 7;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_TICKET = 8;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_IDENTITY = 9;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_PARTNER = 10;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_SUBJECT = 11;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_WORD = 12;
            int EFFECT_INDEX_GUESS_DRAW_PAINTING = 13;
            int EFFECT_INDEX_GUESS_DRAW_PUBLISH_BG_MUSIC = 14;
            int EFFECT_INDEX_GUESS_DRAW_ROUND_ONE = 15;
            int EFFECT_INDEX_GUESS_DRAW_ROUND_TWO = 16;
            int EFFECT_INDEX_GUESS_DRAW_ROUND_THREE = 17;
            int EFFECT_INDEX_GUESS_DRAW_VOTE_FINISH = 18;
            int EFFECT_INDEX_GUESS_DRAW_SETTLEMENT_TACIT = 19;

            int EFFECT_INDEX_GUESS_DRAW_ANSWER_WORD = 20;
            int EFFECT_INDEX_GUESS_DRAW_BTN_CLICK = 21;
            int EFFECT_INDEX_GUESS_DRAW_BUBBLE_TIP = 22;
            int EFFECT_INDEX_GUESS_DRAW_THEIR_ANSWER_WORD = 23;
            int EFFECT_INDEX_GUESS_DRAW_DISCUSSION_TIME = 24;
            int EFFECT_INDEX_GUESS_DRAW_VOTE_TIP = 25;
            int EFFECT_INDEX_GUESS_DRAW_GAME_OVER = 26;
            /**
             * 27 is one more than the highest slot, 26, so it is the size for an array indexed by
             * these slots; add one for each new slot.
             */
            int EFFECT_INDEX_COUNT = 27;
        }

        /**
         * Two seat-leave states: 0 is the starting state and 1 means the player has left the room.
         * Code that checks this should treat any other value as not matching either one.
         */
        @interface SeatLeaveStatus {
            /**
             * 初始状态
             */
            int STATE_NONE = 0;

            /**
             * 玩家离开房间
             */
            int STATE_LEAVED = 1;
        }
    }

    /**
     * 你画我猜画笔配置
     */
    interface GuessDrawPaintStyleConfig {
        /**
         * Plain numeric tuning values for the drawing canvas. Their units and how they are applied
         * are not given here, so change them only together with the drawing code that reads them.
         */
        int DRAW_PAINTING_COUNT = 6;
        /**
         * Two scale factors, 100 and 10000, a factor of 100 apart; keep that ratio in mind if
         * either one is changed.
         */
        float DRAW_PAINTING_PAINT_MULTIPLE = 100.0F;
        float DRAW_PAINTING_POINT_MULTIPLE = 10000.0F;
        /**
         * A 30L interval for the drawing loop, the same figure as the 30 in the guide vote
         * threshold but not connected to it.
         */
        long GUESS_DRAW_LOOP_INTERVAL = 30L;
        /**
         * Upper bound on the redo count; a redo history that trims to this bound keeps at most 20
         * entries.
         */
        int MAX_REDO_COUNT = 20;

        /**
         * Three eraser widths keyed by style 1 to 3. iconSize is the picker icon size, which grows
         * from 12 to 24, and eraserSize is a small fraction, from 0.04 to 0.11, that grows in the
         * same order. All three share one color resource.
         */
        enum GuessDrawPaintEraserEnum {
            PAINT_ERASER_ONE(1, 12.0F, 0.04F, R.color.design_80b),
            PAINT_ERASER_TWO(2, 17.0F, 0.07F, R.color.design_80b),
            PAINT_ERASER_THREE(3, 24.0F, 0.11F, R.color.design_80b);

            private final int style;
            private final float iconSize;
            /**
             * Kept well below 1, unlike iconSize, so it reads as a fraction of some reference
             * length rather than a pixel size.
             */
            private final float eraserSize;
            private final int color;

            GuessDrawPaintEraserEnum(int style, float iconSize, float eraserSize, int color) {
                this.style = style;
                this.iconSize = iconSize;
                this.eraserSize = eraserSize;
                this.color = color;
            }

            /**
             * Finds a style by a linear scan over values(). An unknown style, such as 0 or 4,
             * gives PAINT_ERASER_ONE instead of null, so a bad value from a peer still produces a
             * working eraser.
             */
            public static GuessDrawPaintEraserEnum look(int style) {
                // Set to the default before the loop so that a miss returns the first, smallest
                // eraser.
                GuessDrawPaintEraserEnum result = PAINT_ERASER_ONE;
                for (GuessDrawPaintEraserEnum item : values()) {
                    // Style numbers are unique within the enum, so the break at the first match
                    // cannot pass over a better one.
                    if (item.style == style) {
                        result = item;
                        break;
                    }
                }
                return result;
            }

            public int getStyle() {
                return style;
            }

            public float getIconSize() {
                return iconSize;
            }

            public float getEraserSize() {
                return eraserSize;
            }

            public int getColor() {
                return color;
            }
        }

        /**
         * Ten brush colors keyed by style 1 to 10, all with the same 24.0F icon size. look falls
         * back to PAINT_COLOR_ONE, so for example look(11) gives the first color.
         */
        enum GuessDrawPaintColorEnum {
            PAINT_COLOR_ONE(1, 24.0F, R.color.color_303030),
            PAINT_COLOR_TWO(2, 24.0F, R.color.color_C7C7C7),
            PAINT_COLOR_THREE(3, 24.0F, R.color.color_F5484E),
            PAINT_COLOR_FOUR(4, 24.0F, R.color.color_FF9F3E),
            PAINT_COLOR_FIVE(5, 24.0F, R.color.color_FFE046),
            PAINT_COLOR_SIX(6, 24.0F, R.color.color_60E18B),
            PAINT_COLOR_SEVEN(7, 24.0F, R.color.color_6DC4F1),
            PAINT_COLOR_EIGHT(8, 24.0F, R.color.color_C4A0F9),
            PAINT_COLOR_NINE(9, 24.0F, R.color.color_FFA8D1),
            PAINT_COLOR_TEN(10, 24.0F, R.color.color_C4732C);

            private final int style;
            private final float iconSize;
            private final int color;

            GuessDrawPaintColorEnum(int style, float iconSize, int color) {
                this.style = style;
                this.iconSize = iconSize;
                this.color = color;
            }

            /**
             * Same scan and same fallback as the eraser lookup: look(3) returns PAINT_COLOR_THREE,
             * and look(0) or look(-1) returns PAINT_COLOR_ONE.
             */
            public static GuessDrawPaintColorEnum look(int style) {
                GuessDrawPaintColorEnum result = PAINT_COLOR_ONE;
                for (GuessDrawPaintColorEnum item : values()) {
                    if (item.style == style) {
                        result = item;
                        break;
                    }
                }
                return result;
            }

            public int getStyle() {
                return style;
            }

            public float getIconSize() {
                return iconSize;
            }

            public int getColor() {
                return color;
            }
        }

        /**
         * Five brush widths keyed by style 1 to 5. iconSize grows from 12 to 39 and paintSize from
         * 0.01 to 0.07, both in the same order, so a larger style always draws a thicker line.
         */
        enum GuessDrawPaintSizeEnum {
            PAINT_SIZE_ONE(1, 12.0F, 0.01F, R.color.design_80b),
            PAINT_SIZE_TWO(2, 17.0F, 0.02F, R.color.design_80b),
            PAINT_SIZE_THREE(3, 24.0F, 0.034F, R.color.design_80b),
            PAINT_SIZE_FOUR(4, 32.0F, 0.056F, R.color.design_80b),
            PAINT_SIZE_FIVE(5, 39.0F, 0.07F, R.color.design_80b);

            private final int style;
            private final float iconSize;
            /**
             * A fraction like eraserSize. For a given style number the brush is thinner than the
             * eraser: style 2 gives 0.02 against 0.07.
             */
            private final float paintSize;
            private final int color;

            GuessDrawPaintSizeEnum(int style, float iconSize, float paintSize, int color) {
                this.style = style;
                this.iconSize = iconSize;
                this.paintSize = paintSize;
                this.color = color;
            }

            /**
             * An unmatched style returns PAINT_SIZE_ONE, the thinnest brush. For example, look(5)
             * gives PAINT_SIZE_FIVE and look(9) gives PAINT_SIZE_ONE.
             */
            public static GuessDrawPaintSizeEnum look(int style) {
                GuessDrawPaintSizeEnum result = PAINT_SIZE_ONE;
                for (GuessDrawPaintSizeEnum item : values()) {
                    if (item.style == style) {
                        result = item;
                        break;
                    }
                }
                return result;
            }

            public int getStyle() {
                return style;
            }

            public float getIconSize() {
                return iconSize;
            }

            public float getPaintSize() {
                return paintSize;
            }

            public int getColor() {
                return color;
            }
        }

        /**
         * Operation codes 0 to 4 for a drawing step: line, eraser, clear, undo and redo. Any
         * sender and receiver that exchange them have to use the same numbers, so do not renumber
         * them.
         */
        interface GuessDrawTypeConfig {
            /**
             * 点划
             */
            int GUESS_DRAW_TYPE_LINE_TO = 0;
            /**
             * 橡皮
             */
            int GUESS_DRAW_TYPE_ERASER_TO = 1;
            /**
             * 清空
             */
            int GUESS_DRAW_TYPE_CLEAR = 2;
            /**
             * 撤销
             */
            int GUESS_DRAW_TYPE_UNDO = 3;
            /**
             * 重做
             */
            int GUESS_DRAW_TYPE_REDO = 4;
        }
    }

    /**
     * String keys and prefixes used to build and recognise local page addresses. The three web
     * prefixes nest: each longer one starts with the shorter one, and localUrlPrefix ends with the
     * text of localUrlPrefixEnd. Edit them together so that prefix checks keep agreeing.
     */
    interface GameBoxConfig {
        int GAME_BOX_QUERY_DATA = 1;
        String content = "content";
        String describe = "describe";
        /**
         * A path prefix rather than a web prefix; it is the only one here without a scheme.
         */
        String localFileTagPrefix = "/dist";
        String localPageTagPrefix = "https://localweb.example/index";
        String localResTagPrefix = "https://localweb.example";
        String localUrlExtraPrefix = "&edit=1";
        String localUrlPrefix = "https://localweb.example/index.html?rid=";
        String localUrlPrefixEnd = "?rid=";
    }

    // 歌曲答对策略，通过asr来判断
    String GUESS_SONG_ANSWERED_STRATEGY_ASR = "asr";
    /**
     * The other answer-checking strategy next to GUESS_SONG_ANSWERED_STRATEGY_ASR; both are
     * lower-case strings and are compared as given.
     */
    String GUESS_SONG_ANSWERED_STRATEGY_TEXT = "text";
    /**
     * 红队
     */
    String GUESS_SONG_TEAM_RED = "red";

    /**
     * 蓝队
     */
    String GUESS_SONG_TEAM_BLUE = "blue";

    /**
     * 每队最大人数
     */
    int GUESS_SONG_TEAM_MAX = 3;

    /**
     * 未知身份
     */
    int IDENTITY_UNKNOWN = -1;

    /**
     * 未在房间内
     */
    int IDENTITY_NOT_IN_ROOM = 0;

    /**
     * 选手身份
     */
    int IDENTITY_PLAYER = 1;

    /**
     * 观战者
     */
    int IDENTITY_WATCHER = 2;

    /**
     * 专属麦位
     */
    int IDENTITY_EXCLUSIVE = 3;

    /**
     * 用户正常状态
     */
    int MEMBER_STATE_NORMAL = 0x1;

    /**
     * 用户退出房间
     */
    int MEMBER_STATE_QUIT = 0x2;

    /**
     * 用户离线
     */
    int MEMBER_STATE_OFFLINE = 0x3;

    // 成员变更原因
    int MEMBER_CHANGE_REASON_NONE = -1;
    /**
     * Member-change reason codes run 0 to 13 and then jump to 25 and 27, with -1 meaning no
     * reason. They are matched by exact value, so the gaps must not be filled by renumbering.
     */
    int MEMBER_CHANGE_REASON_ENTER_ROOM = 0;
    int MEMBER_CHANGE_REASON_QUIT_ROOM = 1;
    int MEMBER_CHANGE_REASON_OWNER_CHANGE = 2;
    int MEMBER_CHANGE_REASON_SEAT_CHANGE = 3;
    int MEMBER_CHANGE_REASON_STATE_CHANGE = 4;
    int MEMBER_CHANGE_REASON_KICKED = 5;
    int MEMBER_CHANGE_REASON_MIC_STATE_CHANGE = 6;
    int MEMBER_CHANGE_REASON_TURN_MIC_CHANGE = 7;
    int MEMBER_CHANGE_REASON_PLAY_MODE = 8;
    int MEMBER_CHANGE_REASON_LOCK_SEAT_STATE = 9;
    int MEMBER_CHANGE_REASON_INVITE = 10;
    int MEMBER_CHANGE_REASON_ADMIN_UPDATE = 11;
    int MEMBER_CHANGE_REASON_SEAT_MODE_CHANGED = 12;
    int MEMBER_CHANGE_REASON_GAME_RESET = 13;
    /**
     * 25 and 27 break the run that ends at 13; keep these exact numbers, since nothing here
     * derives them.
     */
    int MEMBER_CHANGE_REASON_AUTO_START_PREPARE_TIMEOUT = 25;
    int MEMBER_CHANGE_REASON_OFFLINE = 27;

    /**
     * 主持人音效
     */
    int HOST_EFFECT_ID = 1;

    /**
     * 进入房间的用户缓存
     */
    int ENTER_ROOM_USER_CACHE_SIZE = 50;

    /**
     * 独占麦位数量
     */
    int EXCLUSIVE_SEAT_COUNT = 2;

    /**
     * 换题间隔
     * 2000
     */
    long CHANGE_SUBJECT_INTERVAL = 2 * 1000;

    /**
     * 你画我猜RTC自定义消息ID
     */
    int GUESS_DRAW_RTC_CMD_ID = 1;

    /**
     * 查询房间信息的时间间隔
     */
    long GUESS_ROOM_QUERY_ROOM_DURATION = 10 * 1000;

    /**
     * 猜词配置语音时长
     */
    long GUESS_CONFIG_VOICE_DURATION = 3000L;

    /**
     * 最大麦位数
     */
    int MAX_SEAT_COUNT = 8;

    /**
     * 其他模式麦位数
     */
    int OTHER_MODE_SEAT_COUNT = 6;

    /**
     * 无效用户ID
     */
    int NONE_USER_ID = -1;

    /**
     * 座位ID 无目标ID
     */
    int NO_TARGET_SEAT_INDEX = -1;

    /**
     * 座位ID 无效目标ID
     */
    int NO_TARGET_SEAT_INVALID_INDEX = -2;

    /**
     * 上麦申请人数上限
     */
    int SEAT_APPLY_NUM_MAX = 99;

    /**
     * 短震动时长
     */
    long SHORT_VIBRATE_DURATION = 500;

    /**
     * 猜歌场景震动时长
     */
    long SHORT_VIBRATE_GUESS_SONG_SCENES = 500;

    /**
     * 抢答短震动时长
     */
    long SHORT_VIBRATE_GUESS_SONG_RUSH_ANSWER = 200;

    /**
     * 上麦震动时长
     */
    long SHORT_VIBRATE_IN_MIC_DURATION = 300;

    /**
     * 长震动时长
     */
    long LONG_VIBRATE_DURATION = 1000;

    /**
     * 主播异常下麦等待时长
     */
    long ACTOR_EXCEPTION_OFF_MICROPHONE_WAITING_DURATION = 20000L;

    /**
     * 主播异常等待时长
     */
    long ACTOR_EXCEPTION_WAITING_DURATION = 30000L;

    /**
     * 倒计时刷新间隔
     */
    long COUNT_DOWN_TIME_INTERVAL = 33L;

    /**
     * 300L, about nine times the 33L refresh interval above it. The two are separate values, and
     * neither one is derived from the other.
     */
    long COUNT_DOWN_TIME_SECONDS_INTERVAL = 300L;

    // 猜词音效索引
    int EFFECT_INDEX_ROUND_WILL_START = 0;
    /**
     * The word-guessing sound slots run 0 to 6, and EFFECT_INDEX_COUNT is 7, one more than the
     * highest. This set is separate from the per-game slot numbers in GuessSong and GuessDraw,
     * which reuse the same low numbers.
     */
    int EFFECT_INDEX_ROUND_STARTED = 1;
    int EFFECT_INDEX_ROUND_WILL_FINISH = 2;
    int EFFECT_INDEX_ROUND_FINISHED = 3;
    int EFFECT_INDEX_ANSWERED = 4;
    int EFFECT_INDEX_NO_ANSWERED = 5;
    int EFFECT_INDEX_BE_GRAB = 6;
    /**
     * Shares its name with the EFFECT_INDEX_COUNT fields nested in GuessSongGamingAudioConfig (20)
     * and GuessDrawGamingAudioConfig (27). Which one a caller gets depends on how the name is
     * qualified.
     */
    int EFFECT_INDEX_COUNT = 7;

    /**
     * 游戏阶段：进行中
     */
    String GAME_STAGE_PLAY = "playing";

    /**
     * 游戏阶段：等待中
     */
    String GAME_STAGE_WAITING = "waiting";

    /**
     * SOURCE retention means the annotation is dropped at compile time and never exists at run
     * time. It serves only as a compile-time marker for parameters, fields and the like that take
     * ALL (0) or TEAM (1).
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE, ElementType.FIELD,
            ElementType.TYPE_PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.METHOD})
    @interface VoiceMode {
        /**
         * 公聊
         */
        int ALL = 0;
        /**
         * 队伍
         */
        int TEAM = 1;
    }

    /**
     * AutoInvite is the tip key for an anchor who has not taken a seat in time. None is the empty
     * string and marks that no tip applies.
     */
    interface ChatRoomTips {
        // 主播超时未上麦邀请文案
        String AutoInvite = "autoInvite";
        /**
         * An empty string rather than null, so callers can call string methods on it without a
         * null check.
         */
        String None = "";
    }

    /**
     * 回合开始前播放音效的提前时间
     */
    long PLAY_ROUND_START_EFFECT_BEFORE_START_INTERVAL = 500;

    /**
     * 回合开始倒计时
     * 3000
     */
    long ROUND_START_COUNTDOWN_TIME = 3 * 1000;

    /**
     * 公共音频频道
     */
    int AUDIO_CHANNEL_PUBLIC = 0;

    /**
     * 回合结束时长
     */
    long ROUND_FINISH_DURATION = 2000L;

    /**
     * 回合结束音效提示秒数
     */
    int ROUND_FINISH_EFFECT_HINT_SECONDS = 10;

    // 回合结束原因
    int ROUND_FINISH_TIME_END = 0;
    /**
     * The round-finish reasons run 0 to 3; NONE_PRE (3) sits at the end rather than at -1, unlike
     * SUBJECT_CHANGE_NONE_PRE.
     */
    int ROUND_FINISH_NO_VOICE = 1;
    int ROUND_FINISH_QUIT_ROOM = 2;
    int ROUND_FINISH_NONE_PRE = 3;

    // 跳过回合原因
    String ROUND_SKIP_CLIENT_TIMEOUT = "clientTimeout";
    /**
     * Round-skip reasons are camelCase strings, compared by exact text.
     */
    String ROUND_SKIP_MICROPHONE_CLOSED = "microphoneClosed";

    /**
     * 炸弹题目字数
     */
    int EXPLODE_SUBJECT_CHARACTER_COUNT = 2;

    /**
     * 主播说话间隔时长
     */
    long ACTOR_SPEAKING_INTERVAL = 5 * 1000;

    /**
     * 无变更原因
     */
    int SUBJECT_CHANGE_NONE_PRE = -1;

    /**
     * 答出，玩家需要变更题目
     */
    int SUBJECT_CHANGE_ANSWERED = 0;

    /**
     * 炸弹，玩家需要变更题目
     */
    int SUBJECT_CHANGE_EXPLODE = 1;

    /**
     * 超时，玩家需要变更题目
     */
    int SUBJECT_CHANGE_TIMEOUT = 2;

    /**
     * 主动换题
     */
    int SUBJECT_CHANGE_USER_ACTION = 3;

    /**
     * Wraps TimeFormat.getServerTimeMillisByLocalWithoutNTP so that callers share one source of
     * server time. Switching the time source here changes it for every caller.
     */
    static long provideServerTimeMillis() {
        return TimeFormat.getServerTimeMillisByLocalWithoutNTP();
    }

    /**
     * Turns remaining milliseconds into whole seconds by rounding up, so any partial second still
     * shows as one more second. For example, 1001 ms gives 2, 1000 ms gives 1, 1 ms gives 1 and 0
     * ms gives 0.
     */
    static int formatTimeCountdownMillisToSeconds(long timeCountdownMillis){
        // Dividing by 1000.0 rather than 1000 keeps the fraction; integer division would truncate
        // 1500 to 1 before ceil could round it up to 2.
        double targetValue = Math.ceil(timeCountdownMillis/1000.0);
        // Negative input is clamped: -1500 ms gives ceil(-1.5) = -1, which max turns into 0. The
        // cast from double to int saturates at Integer.MAX_VALUE for very large longs.
        return Math.max(0, (int) targetValue);
    }

    /**
     * 引导流程，换题提示
     */
    static boolean needShowChangeSubjectHint() {
        // Returns true until the helper store records that the change-subject hint has been shown.
        // Nothing here sets that flag, so repeated calls keep returning true until some other code
        // records it.
        return !HelperUtils.getHelperAppInstance().hasShowGuessWordGameChangeSubjectHint();
    }

    /**
     * 题目类型 为 说话 时，换题提示
     */
    static boolean firstStageNeedShowVoiceDescriptionTopicHint() {
        // The same pattern as needShowChangeSubjectHint, but for a separate flag, so the two hints
        // are tracked independently.
        return !HelperUtils.getHelperAppInstance().hasShowGuessWordGameChangeDescriptionTopicSubjectHint();
    }

    /**
     * 人气排行榜自动关闭时间
     * 20 * 1000
     */
    long RANK_PAGE_TIME_COUNT_DOWN_DURATION = 20 * 1000;

    /**
     * 唱聊房 - 申请上麦，等待中
     */
    String CHAT_ROOM_SEAT_APPLY_SUCCESS = "waiting";

    /**
     * 唱聊房 - 上麦成功
     */
    String CHAT_ROOM_SEAT_SUCCESS = "successful";

    /**
     * 唱聊房 - 被踢下麦
     * 参数字段：kickout
     */
    String CHAT_ROOM_TURN_MIC_KICKOUT_REASON = "kickout";

    /**
     * 唱聊房 - 用户主动下麦
     * 参数字段：self
     */
    String CHAT_ROOM_TURN_MIC_SELF_REASON = "self";

    /**
     * 唱聊房 - 上麦但未准备，被动下麦
     * 参数字段：noPrepare
     */
    String CHAT_ROOM_TURN_MIC_NO_PREPARE_REASON = "noPrepare";

    /**
     * 唱聊房 - 超时自动下麦
     */
    String CHAT_ROOM_TURN_MIC_TIMEOUT_REASON = "timeout";

    /**
     * 唱聊房 - 惩罚中开始游戏
     * 参数字段：punishment
     */
    String CHAT_ROOM_TURN_MIC_START_GAME_IN_PUNISH_REASON = "punishment";

    /**
     * 唱聊房 - 自动开始游戏时取消准备
     * 参数字段：cancelPrepare
     */
    String CHAT_ROOM_TURN_MIC_AUTO_START_GAME_CANCEL_PREPARE_REASON = "cancelPrepare";

    /**
     * 弹幕消息发送频率控制
     */
    long CHAT_MESSAGE_FREQUENCY_CONTROL_INTERVAL = 500;

    /**
     * 拉流地址-TRTC协议
     */
    String PULL_STREAM_TRTC = "trtc";

    /**
     * 拉流地址-RTMP协议
     */
    String PULL_STREAM_RTMP = "rtmp";

    /**
     * Compares case-insensitively and is called on the constant, so "TRTC" matches and null simply
     * gives false.
     */
    static boolean isTrtcType(String streamType) {
        return PULL_STREAM_TRTC.equalsIgnoreCase(streamType);
    }

    /**
     * Same rule as isTrtcType: "RTMP" and "rtmp" both match, and null gives false.
     */
    static boolean isRtmpType(String streamType) {
        return PULL_STREAM_RTMP.equalsIgnoreCase(streamType);
    }

    /**
     * Only the exact, case-sensitive string "playing" maps to GAME_STAGE_PLAY. Null, "", "Playing"
     * or any other stage becomes GAME_STAGE_WAITING, so the result is always one of the two
     * constants.
     */
    static String parseGameStage(String stage) {
        return GAME_STAGE_PLAY.equals(stage) ? GAME_STAGE_PLAY : GAME_STAGE_WAITING;
    }

    /**
     * Uses the same test as parseGameStage but returns a page state: PAGE_STATE_GAMING (3) for
     * "playing" and PAGE_STATE_WAITING (1) for anything else. It never yields PAGE_STATE_NONE or
     * PAGE_STATE_STARTING.
     */
    static int parsePageState(String stage) {
        return GAME_STAGE_PLAY.equals(stage) ? PAGE_STATE_GAMING : PAGE_STATE_WAITING;
    }

    /**
     * 昵称超过6个字符时截断并补省略号
     */
    static String processNickname(String nickname) {
        // Null becomes the empty string, so callers can display the result without a null check.
        if (nickname == null) {
            return "";
        }
        // Length counts Java char units. A name of exactly six units, such as "abcdef", comes back
        // unchanged with no ellipsis.
        if (nickname.length() <= 6) {
            return nickname;
        }
        // Keeps the first six units and appends three dots: "abcdefgh" becomes "abcdef...", so a
        // truncated name is always nine units long.
        return nickname.substring(0, 6) + "...";
    }

    /**
     * TRTC降低后的音量
     */
    int TRTC_REDUCE_VOLUME = 70;

    /**
     * TRTC默认音量
     */
    int TRTC_DEFAULT_VOLUME = 100;

    /**
     * TRTC静音音量
     */
    int TRTC_MUTE_VOLUME = 0;

    /**
     * 进行音频通話说话状态回调的间隔，单位：ms
     */
    int TRTC_SPEAK_STATUS_INTERVAL = 500;

    /**
     * 进行音频通話回调，说话音量阀值
     */
    int TRTC_SPEAK_STATUS_VOLUME = 20;

    /**
     * 音频流中断超时
     */
    long AUDIO_STREAM_DISCONNECT_TIMEOUT = 5000;

    /**
     * IM群消息中断超时
     */
    long IM_GROUP_DISCONNECT_TIMEOUT = 10 * 1000;

    /**
     * IM重连超时时间
     */
    long IM_RECONNECTION_TIME_OUT = 5 * 60 * 1000;

    /**
     * True only for IDENTITY_PLAYER (1) and IDENTITY_EXCLUSIVE (3).
     */
    static boolean isAnchorIdentity(int identity) {
        switch (identity) {
            case IDENTITY_EXCLUSIVE:
            case IDENTITY_PLAYER:
                return true;
            case IDENTITY_WATCHER:
            case IDENTITY_NOT_IN_ROOM:
            // IDENTITY_UNKNOWN (-1) has no case label of its own and reaches this default, so it
            // is also not an anchor.
            default:
                return false;
        }
    }

    /**
     * Animation timings, each described in its comment. Several are written as products, such as
     * 14 * 1000 = 14000, and the number repeated in the comment has to be edited by hand whenever
     * the value changes.
     */
    interface AnimationParams {

        /**
         * 描述题目提示时长
         * 14000
         */
        long ACTOR_SUBJECT_DESCRIPTION_TOPIC = 14 * 1000;

        /**
         * 头像出现/消失动画时长
         * 500
         */
        long ACTOR_AVATAR_APPEAR_DISAPPEAR_DURATION = 500;

        /**
         * 开门动画时长
         * 500
         */
        long ROUND_START_DOOR_OPEN_DURATION = 500l;

        /**
         * 开门后，成员区域动画时长
         * 500
         */
        long GAME_START_MEMBER_AREA_DURATION = 500l;

        /**
         * 准备开始倒计时 - 每秒
         * 750
         */
        long ROUND_PREPARING_COUNTDOWN_TIME_DURATION = 750l;

        /**
         * 无换题机会提示时长
         * 2000
         */
        long ACTOR_NONE_CHANGE_SUBJECT_CHANCE_HINT_DURATION = 2 * 1000;

        /**
         * 主播换题原因展示时长
         * 2500
         */
        long ACTOR_SUBJECT_CHANGE_REASON_DURATION = 2500;

        /**
         * 答题者换题原因展示时长
         * 3000
         */
        long ANSWERER_SUBJECT_CHANGE_REASON_DURATION = 3000;

        /**
         * 换题文字结束时长
         * 4500
         */
        long ACTOR_SUBJECT_CHANGE_WORDS_OVER_DURATION = 4500;

        /**
         * 超时 -> 主播角色动画 -> 透明度动画时长
         */
        long ACTOR_SUBJECT_TIMEOUT_ALPHA_DURATION = 200;

        /**
         * 超时 -> 主播角色动画 -> 延迟时间
         */
        long ACTOR_SUBJECT_TIMEOUT_ALPHA_DELAY = 500;
        /**
         * 超时 -> 主播角色动画 -> 文字移动时长
         */
        long ACTOR_SUBJECT_TIMEOUT_TRANSLATE_DURATION = 300;

        /**
         * 超时 -> 主播角色动画 -> 文字移动延迟
         */
        long ACTOR_SUBJECT_TIMEOUT_TRANSLATE_DELAY = 1200;

        /**
         * 炸弹动画时间
         * 2500
         */
        long EXPLODE_ANIM_DURATION = 2500;

        /**
         * 主播第一次题目呈现
         */
        long ACTOR_FIRST_SUBJECT_DURATION = 500;

        /**
         * 主播第一次题目呈现后，延迟时间
         */
        long ACTOR_SUBJECT_START_DELAY = 1000;
    }

    /**
     * 录屏帧率
     */
    int SCREEN_RECORD_FRAME_RATE = 25;

    /**
     * 录屏时长
     */
    long SCREEN_RECORD_MAX_DURATION_MILLISECONDS = 30 * 60 * 1000;

    /**
     * 录屏片尾时长
     */
    long ENDING_FRAMES_DURATION_MILLISECONDS = 3 * 1000;

    /**
     * 录屏片尾刷新间隔
     */
    long ENDING_FRAMES_INTERVAL_MILLISECONDS = 1000 / 25;

    /**
     * 不支持录屏，弹出提示
     */
    long SCREEN_RECORD_HINT_DURATION = 3 * 1000;

    /**
     * 布局动画时长
     */
    int LAYOUT_ANIMATION_DURATION = 500;

    /**
     * 心跳间隔
     */
    int PING_INTERVAL = 10 * 1000;

    /**
     * Declared as 0 with no other value attached, so any wait that uses it adds nothing.
     */
    long NO_GUESS_ACTOR_SKIP_TIME = 0;

    /**
     * 找歌房展示关注引导的礼物值
     */
    int VoiceChatGuessSongShowFollowGuideGiftValue = 30;

    /**
     * Two scene codes, 1 and 2, for the follow guide; 0 is not assigned to any scene.
     */
    @interface VoiceChatGuessSongFollowGuideScene{
        /**
         * 小贴场景 - 完美匹配
         */
        int PERFECT_MATCH = 1;

        /**
         * 小贴场景 - 送礼
         */
        int GIVE_GIFT = 2;
    }

    /**
     * Seat flags 0 to 3 for a member during a game, with 0 meaning still playing. Other values
     * mean the member ran away, left or lost contact, so only 0 should count as active.
     */
    @interface GameMemberState {
        /**
         * 座位标识：游戏中
         */
        int GAME_STATE_NORMAL = 0;
        /**
         * 座位标识：逃跑
         */
        int GAME_STATE_RUN_AWAY = 1;
        /**
         * 座位标识：离场
         */
        int GAME_STATE_LEAVED = 2;
        /**
         * 座位标识：失联
         */
        int GAME_STATE_OBSOLETE = 3;
    }

    /**
     * Returns false for a null member rather than throwing. Otherwise it applies the same seat
     * range as isBlueTeam(int), but written inline, so a change to the range must be made in both
     * overloads.
     */
    static boolean isBlueTeam(VoiceChatRoomMemberEntity member) {
        if (null == member) {
            return false;
        }
        int seatNo = member.getSeatNo();
        // Blue holds seats 1 to 3, three seats, which matches GUESS_SONG_TEAM_MAX. Seat 0 or a
        // negative seat number belongs to neither team.
        return seatNo > 0 && seatNo <= 3;
    }

    static boolean isRedTeam(VoiceChatRoomMemberEntity member) {
        if (null == member) {
            return false;
        }
        int seatNo = member.getSeatNo();
        // Red holds seats 4 to 6. Seats 7 and 8, which exist in the eight-seat modes, belong to
        // neither team.
        return seatNo > 3 && seatNo <= 6;
    }

    /**
     * Tells whether a seat belongs to the team named by a string. For example, isSameTeam(5,
     * "RED") resolves the name case-insensitively to Red and checks 3 < 5 <= 6, giving true, while
     * isSameTeam(5, "blue") gives false.
     */
    static boolean isSameTeam(int seatNo, String team) {
        boolean sameTeam = false;
        // Team.look returns null for null, empty or unknown names, and the early return below
        // turns that into false.
        GuessSong.Team lookTeam = GuessSong.Team.look(team);
        if (null == lookTeam) {
            return false;
        }
        // The switch lists both Team constants and leaves no path where sameTeam could stay at its
        // false default after a team is found.
        switch (lookTeam) {
            case Red:
                sameTeam = isRedTeam(seatNo);
                break;
            case Blue:
                sameTeam = isBlueTeam(seatNo);
                break;
        }
        // Only a team lookup together with a matching seat range gives true; every other path ends
        // up false.
        return sameTeam;
    }

    /**
     * The int overload used by isSameTeam. A seat number can sit in at most one of the two ranges,
     * so a seat is never in both teams.
     */
    static boolean isBlueTeam(int seatNo) {
        return seatNo > 0 && seatNo <= 3;
    }

    /**
     * Mirrors isBlueTeam(int) for seats 4 to 6.
     */
    static boolean isRedTeam(int seatNo) {
        return seatNo > 3 && seatNo <= 6;
    }

    /**
     * 低32位与高32位合成long
     */
    static long generateLongFromLowAndHighInt(int low, int high) {
        // The masks stop sign extension, because without them a negative low int would fill the
        // upper 32 bits with ones. By Java operator precedence this reads as (low & mask) | ((high
        // & mask) << 32). For example, low = -1 and high = 1 give 0x1_FFFFFFFF.
        return low & 0xffffffffL | (high & 0xffffffffL) << 32;
    }

    static int getLongHighInt(long value) {
        // An arithmetic right shift by 32, then a cast that keeps the lower 32 bits, returns the
        // original high int. For 0x1_FFFFFFFF that is 1, and for a negative packed value it is the
        // negative high int.
        return (int) (value >> 32);
    }

    static int getLongLowInt(long value) {
        // Masking keeps the lower 32 bits, and the cast to int reads them back as signed. For
        // 0x1_FFFFFFFF this gives -1, so generateLongFromLowAndHighInt followed by these two
        // getters returns the original pair.
        return (int) (value & 0xffffffffL);
    }

    /**
     * 房间跳转状态
     */
    @interface VoiceChatRoomJumpState {
        /**
         * 退出
         */
        int QUIT = 0;
        /**
         * 跳转
         */
        int JUMP = 1;
        /**
         * 新建
         */
        int CREATE = 2;
    }

    /**
     * 语音识别语种
     */
    @interface VoiceRecognitionLanguage {
        /**
         * 无效值
         */
        int NONE = -1;

        /**
         * 普通话
         */
        int ZH = 0;

        /**
         * 粤语
         */
        int YUE_YU = 1;
    }

    /**
     * Maps a recognition language to the server's name for it: YUE_YU gives "cantonese", and every
     * other value gives "chinese".
     */
    static String foundVoiceRecognitionLanguageServerText(int languageType){
        switch (languageType){
            case VoiceRecognitionLanguage.YUE_YU:
                return "cantonese";
            case VoiceRecognitionLanguage.ZH:
            // NONE (-1) and any unknown code fall into this default together with ZH, so the
            // server never receives an empty language name.
            default:
                return "chinese";
        }
    }

    /**
     * 房间最大聊天信息记录
     */
    int VOICE_CHAT_ROOM_CARD_CHAT_MAX = 50;

    // 礼物轨道相关属性
    /**
     * 礼物轨道 空
     */
    int GIFT_TRACK_STATE_EMPTY = 0;
    /**
     * 礼物轨道 他人连续点击
     */
    int GIFT_TRACK_STATE_OTHER = 1;
    /**
     * 礼物轨道 自己连续点击
     */
    int GIFT_TRACK_STATE_MYSELF = 2;

    /**
     * Marker for the three gift-track states above it: 0 for an empty track, 1 for another user's
     * repeated taps and 2 for one's own.
     */
    @interface GiftTrackStateDef {
    }

    /**
     * 礼物轨道数量
     */
    int GIFT_TRACK_COUNT = 2;

    /**
     * 礼物队列最大长度
     */
    int GIFT_QUEUE_MAX_SIZE = 50;

    /**
     * 首页送礼展示最大数量
     */
    int HOME_GIFT_SHOW_MAX_COUNT = 20;

    /**
     * 首页送礼展示时间间隔
     */
    int HOME_GIFT_SHOW_INTERVAL = 250;

    // 页面状态
    /**
     * 未收到状态
     */
    int PAGE_STATE_NONE = 0;
    /**
     * 等待游戏开始
     */
    int PAGE_STATE_WAITING = 1;
    /**
     * 游戏开始中
     */
    int PAGE_STATE_STARTING = 2;
    /**
     * 游戏中
     */
    int PAGE_STATE_GAMING = 3;

    /**
     * 猜词游戏 - 游戏结果页时长
     */
    long GUESS_WORD_GAME_RESULT_PAGE_DURATION = 15000;

    /**
     * 背景音乐
     */
    int BG_MUSIC_ID = 2;

    /**
     * 游戏背景音乐
     */
    int GAME_BGM_ID = 3;

    /**
     * 语音识别结果分隔符
     */
    String RECOGNITION_REGEX = "[，。；、,.;]";

    /**
     * Song difficulty levels keyed by the server numbers 10, 20 and 30, with drawables, strings
     * and colors for each. The two lookups differ only in what they return on a miss.
     */
    enum GuessSongStyleDifficultyEnum {
        EASY(10, R.drawable.shape_dot_9dp_4cc1a1_border_transparent_1, R.drawable.shape_dot_9dp_88ffde_border_white_1,
                R.string.guess_song_difficulty_easy, R.string.guess_song_short_difficulty_easy, R.color.color_4fb09e,
                R.drawable.shape_radius_10_4cc1a1_10_border_1_4fb09e),
        NORMAL(20, R.drawable.shape_dot_9dp_ecbd6b_border_transparent_1, R.drawable.shape_dot_9dp_ffdda4_border_white_1,
                R.string.guess_song_difficulty_normal, R.string.guess_song_short_difficulty_normal,
                R.color.color_c79949, R.drawable.shape_radius_10_ecca6b_10_border_1_c79949),
        HARD(30, R.drawable.shape_dot_9dp_ff7070_border_transparent_1, R.drawable.shape_dot_9dp_ff9b9b_border_white_1,
                R.string.guess_song_difficulty_hard, R.string.guess_song_short_difficulty_hard, R.color.color_d26169,
                R.drawable.shape_radius_10_ff7070_10_border_1_d26169);

        /**
         * The public final fields are read directly and have no getters; all except levelNum are
         * Android resource ids.
         */
        public final int levelNum;
        public final int levelDotDrawableId;
        public final int levelDotSelectedDrawableId;
        public final int levelStringResId;
        public final int levelShortStringResId;
        public final int levelTextColorResId;
        public final int levelBgDrawableResId;

        GuessSongStyleDifficultyEnum(int levelNum, int levelDotDrawableId, int levelDotSelectedDrawableId,
                int levelStringResId, int levelShortStringResId, int levelTextColorResId, int levelBgDrawableResId) {
            this.levelNum = levelNum;
            this.levelDotDrawableId = levelDotDrawableId;
            this.levelDotSelectedDrawableId = levelDotSelectedDrawableId;
            this.levelStringResId = levelStringResId;
            this.levelShortStringResId = levelShortStringResId;
            this.levelTextColorResId = levelTextColorResId;
            this.levelBgDrawableResId = levelBgDrawableResId;
        }

        /**
         * 找不到时返回EASY
         */
        public static GuessSongStyleDifficultyEnum look(int level) {
            // A miss, such as look(15) or look(0), returns EASY. Use findStyleByLevel instead when
            // an unknown level must be told apart from EASY.
            GuessSongStyleDifficultyEnum result = EASY;
            for (GuessSongStyleDifficultyEnum item : values()) {
                if (item.levelNum == level) {
                    result = item;
                    break;
                }
            }
            return result;
        }

        /**
         * 找不到时返回null
         */
        public static GuessSongStyleDifficultyEnum findStyleByLevel(int level) {
            // Returns the first level whose number matches, for example findStyleByLevel(30) gives
            // HARD.
            for (GuessSongStyleDifficultyEnum item : values()) {
                if (item.levelNum == level) {
                    return item;
                }
            }
            // Null on a miss, so callers must check for null before reading any field.
            return null;
        }
    }

    /**
     * Two ways of receiving the treasure box, keyed by the server values 0 and 1. Both entries
     * carry a name and a hint string resource.
     */
    enum VoiceRoomTreasureBoxReceiveMode {
        NO_LIMIT(0, R.string.room_treasure_box_receive_no_limit, R.string.room_treasure_box_receive_no_limit_hint),
        SAFETY_VERIFY(1, R.string.room_treasure_box_receive_safety_verify,
                R.string.room_treasure_box_receive_safety_hint);

        public final int serverTypeValue;
        public final int nameResId;
        public final int descResId;

        VoiceRoomTreasureBoxReceiveMode(int serverTypeValue, int nameResId, int descResId) {
            this.serverTypeValue = serverTypeValue;
            this.nameResId = nameResId;
            this.descResId = descResId;
        }

        /**
         * An unknown server value, such as 2, gives NO_LIMIT, so a value added on the server later
         * shows as the first mode rather than failing.
         */
        public static VoiceRoomTreasureBoxReceiveMode look(int serverTypeValue) {
            VoiceRoomTreasureBoxReceiveMode result = NO_LIMIT;
            for (VoiceRoomTreasureBoxReceiveMode item : values()) {
                if (item.serverTypeValue == serverTypeValue) {
                    result = item;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * The room play modes. type is the server string, name is a string resource, and the two flags
     * tell whether audio blacklisting applies and whether resources must be downloaded before
     * entry. The ordinal is significant because lookForOrdinal depends on the order of
     * declaration.
     */
    enum VoiceRoomPlayModeEnum{
        Chat("chat", R.string.room_guess_create_room_chat_mode, false, false),
        Guess("guess", R.string.room_guess_create_room_guess_mode, true, false),
        GuessSong("songquiz", R.string.room_guess_create_room_song_mode, true, false),
        GuessDraw("drawguess", R.string.room_guess_create_room_guess_draw_mode, true, false),
        SingerDuel("singerduel", R.string.singer_duel, true, true),
        SharkBite("sharkbite", R.string.shark_bite, true, true),
        Unknown("", com.pushsdk.R.string.app_name, false, false);

        public final String type;
        public final int name;
        public final boolean supportAudioBlacklist;
        /**
         * True only for SingerDuel and SharkBite, which are exactly the two modes handled by
         * openResourceDownloadPage.
         */
        public final boolean shouldDownloadResource;

        VoiceRoomPlayModeEnum(String type, int name, boolean supportAudioBlacklist, boolean shouldDownloadResource) {
            this.type = type;
            this.name = name;
            this.supportAudioBlacklist = supportAudioBlacklist;
            this.shouldDownloadResource = shouldDownloadResource;
        }

        /**
         * Compares case-insensitively on this constant's type. For Unknown, compare("") is true,
         * and compare(null) is false for every mode.
         */
        public boolean compare(String s){
           return type.equalsIgnoreCase(s);
        }

        /**
         * Null or empty text returns Unknown straight away, so the empty type of Unknown is never
         * reached by the loop. Other text matches case-insensitively, for example "SongQuiz" gives
         * GuessSong.
         */
        public static VoiceRoomPlayModeEnum look(String type){
            VoiceRoomPlayModeEnum result = Unknown;
            // This guard also keeps the equalsIgnoreCase call in the loop from running on a null
            // receiver.
            if(type == null || type.length() <= 0){
                return result;
            }
            for (VoiceRoomPlayModeEnum item : values()) {
               if(null == item)continue;
               // Returns the first match in declaration order. The type strings differ from one
               // another, so at most one constant can match.
               if(type.equalsIgnoreCase(item.type)){
                   return item;
               }
            }
            return result;
        }

        /**
         * Returns a drawable for each game mode. Chat and Unknown have no case, so they leave the
         * result at 0, which is not a valid resource id and should be treated as having no icon.
         */
        public static int lookWantPlayIconRes(final VoiceChatRoomConfig.VoiceRoomPlayModeEnum mode) {
            // 0 is the value returned when no case sets an icon.
            int drawableResId = 0;
            switch (mode) {
                case Guess:
                    drawableResId = R.drawable.public_game_type_wordplay;
                    break;
                case GuessSong:
                    drawableResId = R.drawable.public_game_type_songquiz;
                    break;
                case GuessDraw:
                    drawableResId = R.drawable.public_game_type_drawmate;
                    break;
                case SingerDuel:
                    drawableResId = R.drawable.music_killers_icn_large_160;
                    break;
                case SharkBite:
                    drawableResId = R.drawable.home_chatroom_card_shark_bite;
                    break;
            }
            return drawableResId;
        }

        /**
         * Looks up a mode by position in values(). There are seven constants, so ordinals 0 to 6
         * are valid: 0 gives Chat and 6 gives Unknown, while -1 or 7 gives defaultMode. Adding or
         * reordering constants changes which mode an ordinal that was saved earlier refers to.
         */
        public static VoiceRoomPlayModeEnum lookForOrdinal(int ordinal, VoiceRoomPlayModeEnum defaultMode) {
            VoiceRoomPlayModeEnum[] items = values();
            // The bounds check stops an ArrayIndexOutOfBoundsException. A value out of range
            // becomes null and is then replaced by defaultMode.
            VoiceRoomPlayModeEnum targetMode = ordinal >= 0 && ordinal < items.length ? items[ordinal] : null;
            return null != targetMode ? targetMode : defaultMode;
        }

        /**
         * Opens the matching download screen only for SingerDuel or SharkBite. Every other mode
         * returns without doing anything, so callers that need a download step should check
         * shouldDownloadResource first.
         */
        public static void openResourceDownloadPage(VoiceRoomPlayModeEnum playModeEnum, Context context, EnterRoomConfig enterRoomConfig) {
            if (playModeEnum == SingerDuel) {
                SingerDuelResourceDownloadActivity.open(context, enterRoomConfig);
            } else if (playModeEnum == SharkBite) {
                SharkBiteResourceDownloadActivity.open(context, enterRoomConfig);
            }
        }
    }

    /**
     * Room backgrounds keyed by id. Default is the only one with id 0. The four game backgrounds
     * all use -1, and SingerDuel has drawableRes 0, meaning no drawable.
     */
    enum RoomBackground{
        Default(0, R.drawable.home_page_bg_chatroom),
        GuessSongDefault(-1, R.drawable.songquiz_room_bg),
        GuessSongAutoStartDefault(-1, R.drawable.songquiz_bg_match01),
        GuessDrawDefault(-1, R.drawable.drawguess_room_bg),
        SingerDuel(-1, 0);

        public final int id;
        public final int drawableRes;

        RoomBackground(int id, int drawableRes) {
            this.id = id;
            this.drawableRes = drawableRes;
        }

        /**
         * 将id对应的背景取出来，找不到时返回Default
         */
        public static RoomBackground look(int type){
            // Any id other than 0 or -1 returns Default.
            RoomBackground result = Default;
            for (RoomBackground item : values()) {
                if(null == item)continue;
                // Because four constants share id -1, look(-1) always returns the first of them in
                // declaration order, GuessSongDefault, and never the others.
                if(type == item.id){
                    return item;
                }
            }
            return result;
        }

        /**
         * Returns a new array holding only Default each time it is called, so a list of selectable
         * backgrounds never includes the game-specific ones. Changes to the returned array do not
         * touch the enum.
         */
        public static RoomBackground[] visibleValues() {
            return new RoomBackground[]{Default};
        }
    }

    /**
     * Room message switches keyed by a server type string, each tied to a key in the helper's flag
     * store.
     */
    enum RoomMessageSwitch{
        /**
         * None has a null key, so setSwitchValue does nothing for it and getSwitchValue always
         * returns false.
         */
        None("", null),
        FullServer("fullServer", "voice_room_do_not_disturb_full_server");

        public final String type;
        public final String xmlKeyName;

        RoomMessageSwitch(String type, String xmlKeyName) {
            this.type = type;
            this.xmlKeyName = xmlKeyName;
        }

        /**
         * 将type对应的开关取出来，找不到时返回None
         */
        public static RoomMessageSwitch look(String type){
            // An unmatched type gives None; "" matches None itself, and "FULLSERVER" matches
            // FullServer because the comparison ignores case.
            RoomMessageSwitch result = None;
            for (RoomMessageSwitch item : values()) {
                if(null == item)continue;
                // The comparison is made on the argument, so a null type would throw rather than
                // fall back to None.
                if(type.equalsIgnoreCase(item.type)){
                    return item;
                }
            }
            return result;
        }

        /**
         * Stores the flag through HelperUtils under this switch's key. A later getSwitchValue call
         * reads the same key back.
         */
        public void setSwitchValue(boolean open) {
            if(null != xmlKeyName){
                HelperUtils.getHelperAppInstance().setValue(xmlKeyName , open);
            }
        }

        /**
         * Returns false when there is no key, or when the key has never been set, because the
         * default passed to getBValue is false.
         */
        public boolean getSwitchValue() {
            return null != xmlKeyName && HelperUtils.getHelperAppInstance().getBValue(xmlKeyName, false);
        }
    }

    /**
     * The entries of the room's "more" menu. Each holds a string key, an on icon, an off icon, an
     * on label and an off label. A 0 for iconOff or stringIdOff means that entry has no separate
     * off resource, so callers must not pass that 0 to a resource lookup.
     */
    enum RoomMorePlayEnum {
        ROOM_GUESS_EFFECT(
                "room_guess_effect",
                R.drawable.public_icn_music_white_48,
                R.drawable.public_icn_musicoff_white_48,
                R.string.guess_word_room_effect,
                0
        ),
        ROOM_GUESS_RECORD(
                "room_guess_record",
                R.drawable.more_icn_record_white_48,
                0,
                R.string.voice_chat_room_record,
                0
        ),
        ROOM_GUESS_RANKING(
                "room_guess_ranking",
                R.drawable.more_icn_ranking_white_48,
                0,
                R.string.voice_chat_room_ranking,
                0
        ),
        ROOM_CHAT_PLAY_MODE(
                "room_chat_play_mode",
                R.drawable.more_icn_play_white_48,
                0,
                R.string.voice_chat_room_play_mode,
                0
        ),
        ROOM_CHAT_SETTING(
                "room_chat_setting",
                R.drawable.more_icn_set_white_48,
                0,
                R.string.room_guess_room_setting,
                0
        ),
        ROOM_CHAT_SHARE(
                "room_chat_share",
                R.drawable.public_icn_share_white_48,
                0,
                R.string.guess_word_room_share,
                0
        ),
        ROOM_CHAT_CHAT(
                "room_chat_chat",
                R.drawable.more_icn_chat_white_48,
                0,
                R.string.room_private_chat,
                0
        ),
        ROOM_CHAT_MIC_DOWN(
                "room_chat_mic_down",
                R.drawable.more_icn_sofaout_white_48,
                0,
                R.string.room_mic_quit,
                0
        ),
        ROOM_CHAT_RECORD_SCREEN(
                "room_chat_record_screen",
                R.drawable.more_icn_video_white_48,
                0,
                R.string.voice_chat_room_record_screen,
                0
        ),
        ROOM_CHAT_REPORT(
                "room_chat_report",
                R.drawable.more_icn_inform_white_48,
                0,
                R.string.voice_chat_room_report,
                0
        ),
        ROOM_CHAT_COMPERE_BGS(
                "room_chat_compere_bgs",
                R.drawable.chatroom_icn_roomtool_hoston,
                R.drawable.chatroom_icn_roomtool_hostoff,
                R.string.chat_room_more_host_effect,
                0
        ),
        ROOM_CHAT_PUZZLE(
                "room_chat_puzzle",
                R.drawable.chatroom_icn_roomtool_clicker,
                0,
                R.string.chat_room_more_puzzle,
                0
        ),
        ROOM_CHAT_COLLECT(
                "room_chat_collect",
                R.drawable.room_btn_favorited,
                R.drawable.room_btn_favorite,
                R.string.chat_room_collect,
                R.string.chat_room_collected
        ),
        ROOM_CHAT_BG_MUSIC(
                "room_chat_bg_music",
                R.drawable.chatroom_icn_roomtool_bgm,
                R.drawable.chatroom_icn_roomtool_bgm,
                R.string.host_music,
                R.string.host_music
        ),
        ROOM_GUESS_VOTE(
                "room_guess_vote",
                R.drawable.chatroom_icn_roomtool_vote,
                R.drawable.chatroom_icn_roomtool_vote,
                R.string.room_more_vote,
                R.string.room_more_vote
        ),
        ROOM_CHAT_LOOPBACK(
                "room_chat_loopback",
                R.drawable.more_icn_back_to_ear_off_48,
                R.drawable.more_icn_back_to_ear_white_48,
                R.string.sing_loop_back,
                R.string.sing_loop_back
        ),
        ROOM_GUESS_SONG_RECORD(
                "room_guess_song_record",
                R.drawable.more_icn_record_white_48,
                0,
                R.string.voice_chat_room_record,
                0
        ),
        ROOM_GUESS_SONG_RANKING(
                "room_guess_song_ranking",
                R.drawable.more_icn_ranking_white_48,
                0,
                R.string.voice_chat_room_ranking,
                0
        ),

        ROOM_GUESS_SPEECH_RECOGNITION(
                "room_guess_speech_recognition",
                R.drawable.more_icn_speech_recognition_48,
                0,
                R.string.voice_chat_room_speech_recognition,
                0
        ),
        ROOM_WANT_PLAY(
                "room_want_play",
                R.drawable.public_icn_playnow_48,
                0,
                R.string.want_play_voice_chat,
                0
        ),
        ROOM_DO_NOT_DISTURB(
                "room_do_not_disturb",
                R.drawable.public_icn_inform_white_48,
                0,
                R.string.voice_room_do_not_disturb,
                0
        ),

        ROOM_GAME_BOX(
                "room_game_box",
                R.drawable.chatroom_icn_roomtool_gamebox,
                0,
                R.string.voice_chat_game_box,
                0
        ),
        ROOM_GUESS_DRAW_RECORD(
                "room_guess_draw_record",
                R.drawable.more_icn_record_white_48,
                0,
                R.string.voice_chat_room_record,
                0
        ),
        ROOM_GUESS_DRAW_RANKING(
                "room_guess_draw_ranking",
                R.drawable.more_icn_ranking_white_48,
                0,
                R.string.voice_chat_room_ranking,
                0
        ),

        ROOM_DRAW_BGM_EFFECT(
                "room_draw_bgm_effect",
                R.drawable.public_icn_bgmusic_white_48,
                R.drawable.public_icn_bgmusicoff_white_48,
                R.string.voice_game_musice,
                0
        );

        /**
         * shareType has no getter and is package-private, so only code in this package can read
         * it.
         */
        final String shareType;
        /*选中/未选中的图标*/
        final int iconOn;
        /**
         * Some entries, such as ROOM_CHAT_BG_MUSIC, use the same drawable for on and off, so a
         * toggle does not always change the icon.
         */
        final int iconOff;
        final int stringId;
        final int stringIdOff;

        RoomMorePlayEnum(
                String shareType,
                int iconOn,
                int iconOff,
                int stringId,
                int stringIdOff
        ) {
            this.shareType = shareType;
            this.iconOn = iconOn;
            this.iconOff = iconOff;
            this.stringId = stringId;
            this.stringIdOff = stringIdOff;
        }

        public int getIconOn() {
            return iconOn;
        }

        public int getIconOff() {
            return iconOff;
        }

        public int getStrId() {
            return stringId;
        }

        public int getStringIdOff() {
            return stringIdOff;
        }
    }

    /**
     * A value of 1000 with no stated unit. It is added to nothing in this interface, so check the
     * code that uses it before changing it.
     */
    long PROCEDURE_MESSAGE_TIMEOUT_OFFSET = 1000;

    /**
     * Seat permission modes keyed by server int: 0 lets users take a seat freely, 1 requires an
     * application, and -1 is the fallback.
     */
    enum VoiceRoomMicPermissionEnum{
        FreeWheat(0),
        ApplyWheat(1),
        Unknown(-1);

        public final int type;

        VoiceRoomMicPermissionEnum(int type) {
            this.type = type;
        }

        public boolean compare(int type){
            return this.type == type;
        }

        /**
         * An unknown type gives Unknown, and look(-1) matches Unknown directly because its type is
         * -1.
         */
        public static VoiceRoomMicPermissionEnum look(int type){
            VoiceRoomMicPermissionEnum result = Unknown;
            for (VoiceRoomMicPermissionEnum item : values()) {
                if(null == item)continue;
                if(type == item.type){
                    return item;
                }
            }
            return result;
        }
    }

    /**
     * Seat layouts with their seat count, server name, display-name string and preview layout.
     * EIGHT and TWO_SIX both have eight seats, and the two singer-duel modes use 0 for no preview
     * layout.
     */
    enum VoiceChatRoomSeatMode {
        SIX(6, "six", R.string.voice_chat_room_seat_mode_6, R.layout.holder_chat_room_six_member_layout),
        EIGHT(8, "eight", R.string.voice_chat_room_seat_mode_8, R.layout.holder_chat_room_eight_member_layout),
        ONE_SIX(7, "oneAndSix", R.string.voice_chat_room_seat_mode_1_and_6,
                R.layout.holder_chat_room_one_six_member_layout),
        TWO_SIX(8, "twoAndSix", R.string.voice_chat_room_seat_mode_2_and_6,
                R.layout.holder_chat_room_two_six_member_layout),
        SINGER_DUEL_1V1(2, "1v1", R.string.singer_duel_1v1, 0),
        SINGER_DUEL_2V2(4, "2v2", R.string.singer_duel_2v2, 0);

        /**
         * The largest count here is 8, which equals MAX_SEAT_COUNT. SIX uses 6, which equals
         * OTHER_MODE_SEAT_COUNT.
         */
        public final int seatCount;
        public final String serverName;
        public final int localNameRes;
        public final int localPreviewLayoutRes;

        VoiceChatRoomSeatMode(int seatCount, String serverName, int localNameRes, int localPreviewLayoutRes) {
            this.seatCount = seatCount;
            this.serverName = serverName;
            this.localNameRes = localNameRes;
            this.localPreviewLayoutRes = localPreviewLayoutRes;
        }

        /**
         * 找不到时返回defaultMode
         */
        public static VoiceChatRoomSeatMode lookForServerName(String serverName, VoiceChatRoomSeatMode defaultMode) {
            // A null name skips the loop and returns defaultMode, which may itself be null if the
            // caller passes null.
            if (serverName != null) {
                for (VoiceChatRoomSeatMode item : values()) {
                    // TextUtils.equals is case-sensitive, so "Six" does not match SIX here even
                    // though compare("Six") would return true.
                    if (item != null && TextUtils.equals(item.serverName, serverName)) {
                        return item;
                    }
                }
            }
            return defaultMode;
        }

        /**
         * Ignores case, unlike lookForServerName. For example, SIX.compare("SIX") is true, and
         * compare(null) is false.
         */
        public boolean compare(String s) {
            return serverName.equalsIgnoreCase(s);
        }
    }
}
