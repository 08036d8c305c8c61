/*
 * Groups the constants for the grab-campaign room: time intervals in milliseconds, review reason
 * codes, mic removal reason strings, collect status codes and member display bounds. The nested
 * Utils class maps dice values to drawable resources and passes the score mode through from
 * SingEngine.
 */
package com.pelnoren.chunk.controller.activity.groom;

import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.party.R;

public interface GoldenMelodyGrabCampaignRoomConfig {
    int GIFT_TRACK_COUNT = 2;

    /**
     * 评论理由
     */
    interface ReviewReason {
        int NORMAL = 0;// 正常范围
        int HIGH_MIDI = 1;// MIDI过高
        int LOW_MIDI = -1;// MIDI过低
        int NOT_ENOUGH = -2;// 时长不足
    }

    @interface GoldenMelodyGrabCampaignRemoveMicReason {

    }

    /**
     * 麦下场原因
     */
    interface RemoveMicReason {
        String SING_FINISH = "sing_finish";
        String USER_ACTION = "user_action";
        String TELEPHONE_OFFHOOK = "telephone_offhook";//电话接入
        String ACCOMPANY_ERROR = "accompany_error";//伴奏资源错误
    }

    /**
     * Intervals are long milliseconds, so 3L * 1000L is 3000 ms.
     */
    long GRAB_AVAILABLE_INTERVAL = 3L * 1000L;// 马上唱歌上麦间隔
    long CHANGE_MODE_RETRY_INTERVAL = 1L * 1000L;// 切换模式重试间隔
    long TURN_MODE_DELAY_TIME = 2 * 1000L;// 等待点歌列表的显示时间
    int MAX_DISPLAY_MEMBER_FROM_TEAM_FIGHT_COUNT = 6;
    int MIN_DISPLAY_MEMBER_FROM_TEAM_FIGHT_COUNT = 2;
    /**
     * 高潮转到布局的时间
     */
    long RANDOM_GRAB_RESULT_INTERVAL = 5L * 1000L;
    /**
     * 1000 * 6 is computed as the int 6000 and then widened to long.
     */
    long REMOVE_SING_AVAILABLE_INTERVAL = 1000 * 6;
    /**
     * 音乐最大音量
     */
    float AUDIO_ENGINE_GUIDE_VOLUME_MAX = 50f;

    class Utils {

        public static int getGoldenMelodyGrabCampaignScoreMode() {
            return SingEngine.getSoreMode();
        }

        /**
         * Values 2 to 6 pick the matching dice image; 1 and any other value, such as 0 or 7, fall
         * through to dice_1.
         */
        public static int getDiceImageRes(int value) {
            int resId;
            switch (value) {
                case 2: {
                    resId = R.drawable.dice_2;
                    break;
                }
                case 3: {
                    resId = R.drawable.dice_3;
                    break;
                }
                case 4: {
                    resId = R.drawable.dice_4;
                    break;
                }
                case 5: {
                    resId = R.drawable.dice_5;
                    break;
                }
                case 6: {
                    resId = R.drawable.dice_6;
                    break;
                }
                case 1:
                default: {
                    resId = R.drawable.dice_1;
                }
            }
            return resId;
        }
    }

    interface CollectStatus {
        /**
         * UNKNOWN is 0, the default value of an unset int field.
         */
        int UNKNOWN = 0;
        int UNCOLLECT = 1;
        int COLLECTED = 2;
    }
}
