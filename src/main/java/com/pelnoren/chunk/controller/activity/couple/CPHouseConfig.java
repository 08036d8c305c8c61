/*
 * Holds the int codes for a couple house invite state and a daily check-in state, plus two @IntDef
 * annotations that let lint check that a marked value is one of its group's codes.
 */
package com.pelnoren.chunk.controller.activity.couple;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public interface CPHouseConfig {
    int CP_HOUSE_UN_INVITED_STATE = 0; //未邀请状态
    int CP_HOUSE_INVITED_STATE = 1; //被邀请状态
    int CP_HOUSE_ACCEPT_STATE = 2;//已接受邀请状态

    /**
     * As numbers, CP_CHECK_IN_ALL (3) equals CP_CHECK_IN_MYSELF (1) | CP_CHECK_IN_CP (2).
     */
    int CP_CHECK_IN_NONE = 0; //尚未打卡
    int CP_CHECK_IN_MYSELF = 1; //自己已经打卡
    int CP_CHECK_IN_CP = 2; //恋人已经打卡
    int CP_CHECK_IN_ALL = 3; //都已经打卡

    /**
     * The invite and check-in groups both use 0 to 2, so the annotation, not the number, shows
     * which group a value belongs to.
     */
    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @IntDef({CP_HOUSE_UN_INVITED_STATE, CP_HOUSE_INVITED_STATE, CP_HOUSE_ACCEPT_STATE})
    @interface CPInvitedDef {
    }

    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @IntDef({CP_CHECK_IN_NONE, CP_CHECK_IN_MYSELF, CP_CHECK_IN_CP, CP_CHECK_IN_ALL})
    @interface CPCheckInDef {
    }

}
