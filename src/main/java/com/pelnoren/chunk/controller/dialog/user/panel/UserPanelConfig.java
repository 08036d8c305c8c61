/*
 * Holds shared constants for the user panel: display slot keys, guide limits, animation durations,
 * dress scale bounds and event key strings. It also declares three empty marker annotations that
 * fields, methods, parameters and locals can carry.
 */
package com.pelnoren.chunk.controller.dialog.user.panel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface UserPanelConfig {
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface DisplayDef {}
    String USER_PANEL_DISPLAY_TAG = "userTag"; // 个性、标签、才艺、故事的优先级
    String USER_PANEL_DISPLAY_RECOMMEND = "recommendReason"; // 推荐理由
    String USER_PANEL_DISPLAY_ROOM = "room"; // 房间状态
    float USER_PANEL_DRESS_GUIDE_COMPLETE_SCALE = 0.05f; // 珍藏舞台按钮引导达成条件
    int USER_PANEL_DRESS_GUIDE_DAY_COUNT = 1; // 珍藏舞台按钮引导最多天数
    int USER_PANEL_DRESS_GUIDE_TOTAL_COUNT = 3; // 珍藏舞台按钮引导最多次数
    int USER_PANEL_MORE_GUIDE_DAY_COUNT = 1; // 更多按钮引导最多天数
    int USER_PANEL_MORE_GUIDE_TOTAL_COUNT = 3; // 更多按钮引导最多次数

    int DRESS_GUIDE_0 = 0; // 发型向上
    int DRESS_GUIDE_1 = 1; // 发型向下
    int DRESS_GUIDE_2 = 2; // 衣服左右
    int DRESS_GUIDE_3 = 3; // 面饰向上
    int DRESS_GUIDE_4 = 4; // 面饰向下

    int ANIM_DURATION_200 = 200;
    int ANIM_DURATION_400 = 400;
    int ANIM_DURATION_100 = 100;

    /**
     * The panel default of 0.8 lies within the 0.5 to 1.1 bounds. The DRESS_ group below uses a
     * default of 0.86 within 0.5 to 1.0.
     */
    float PANEL_DRESS_MIN_SCALE = 0.5f;
    float PANEL_DRESS_MAX_SCALE = 1.1f;
    float PANEL_DRESS_DEFAULT_SCALE = 0.8f;
    float DRESS_MIN_SCALE = 0.5f;
    float DRESS_MAX_SCALE = 1.0f;
    float DRESS_DEFAULT_SCALE = 0.86f;
    float PANEL_DRESS_MOVE_DISTANCE = 400f;
    float DRESS_ANCHOR_Y_VALUE = 0.75f;
    String DRESS_SIZE_CHANGED = "dressSizeChanged";
    String DRESS_GUIDE_FINISHED = "dressGuideFinished";

    /**
     * Has the same targets and default retention as DisplayDef.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface PanelStatDef {

    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @interface GuideStepDef {

    }
}
