/*
 * Records who sings one duet section; everything but the section can change.
 */
package com.pelnoren.chunk.controller.activity.room.tools

import com.pelnoren.chunk.app.lyric.info.LyricDuetSection

/**
 * 此类，用于记录二重唱某一小节的演唱角色
 */
class DuetSectionSingCharacterRecord(
    val duetSection: LyricDuetSection, //当前的小节
    var isAnchorStartSing: Boolean,//当前小节，主播是否是演唱态
    var singingUserId: Int //当前小节，正在演唱的用户ID
) {
    /**
     * Starts equal to isAnchorStartSing, but only module code can change it.
     */
    var isAnchorSinging: Boolean = isAnchorStartSing //是否是演唱态
        internal set



}
