package com.pelnoren.chunk.model.mood

import com.pelnoren.party.R

/**
 * 心情详情页「更多设置」数据类
 */
data class MoodMoreSettingConfig(
    /**
     * 导唱总开关
     */
    var guideSongVisible: Boolean = false,
    /**
     * 导唱UI是否可用(唱歌状态可用|停止录制状态不可用)
     */
    var guideSongEnable: Boolean = false,
    /**
     * 导唱是否打开(开启为红色/false关闭为白色)
     */
    var guideSongSelect: Boolean = false,
    /**
     * 是否手动操作导唱按钮
     */
    var guideSongManualTouch: Boolean = false,
    /**
     * 导唱字符串("开启"|"关闭")
     */
    var guideSongText: String? = "",
    /**
     * 导唱颜色#70b(开启为红色/false关闭为白色)
     */
    var guideSongTextColor: Int = R.color.yc_70b,
    /**
     * hq变化时，是否变化成hq
     */
    var hQChangedIsHq: Boolean = false,
    /**
     * 当前是否是hq
     */
    var hQStatusIsHQ: Boolean = false,
    /**
     * 当前是否是mv
     */
    var hQStatusIsMV: Boolean = false,
    /**
     * 是否显示分数
     */
    var showScore: Boolean = false,
    /**
     * 是否自动拥有此权限(未登录用户)
     */
    var hasProperty: Boolean = false,
    /**
     * 是否显示分数（作品权限）
     */
    var showScoreProperty: Boolean = false,
    /**
     * 是否保存到本地
     */
    var saveToLocal: Boolean = false,
    /**
     * 是否可以套用设置
     */
    var isAbleToApplyTemplate: Boolean = false
)
