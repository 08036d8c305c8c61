/*
 * Source-retained annotation whose companion holds string names for downloaded resource kinds,
 * plus a mapper from ResConfManager's internal types to those names. The chosen string ends up in
 * a task's downloadType, which reportDownLoadInfo sends as the type parameter.
 */
package com.pelnoren.chunk.app.common.download.manager

import com.pelnoren.chunk.app.tools.other.ResConfManager

@Retention(AnnotationRetention.SOURCE)
annotation class DownloadTypeDef {

    companion object {

        const val RES_DB = "resDB" //字典资源
        const val IN_MIC_QUEUE = "inMicQueue" //入口坐骑
        const val ON_MIC_QUEUE = "onMicQueue" //在麦坐骑
        const val CHAT_GIFT = "chatGift" //聊天引导页礼物
        const val CAR = "car" //坐骑
        const val PANEL = "panel" //MV背景
        const val EMOTE = "emote" //表情
        const val CHAT_ITEM_BG = "chatItemBG" //聊天气泡背景
        const val DRESS = "dress" //装扮
        const val USER_HOME_BG = "userHomeBg" //个人主页背景
        const val USER_HOME_FLOAT = "userHomeFloat" //个人主页飘窗
        const val CP_MEMENTO_ENTER = "cpMementoEnter" //CP备忘录出场动画
        const val CP_MEMENTO_STANDBY = "cpMementoStandby" //CP备忘录待机动画
        const val CP_MEMENTO_SLICE = "cpMementoSlice" //CP备忘录缩略图动态资源
        const val WEB_STATICS = "webStatics" //静态资源包
        const val TEACH_GUIDE: String = "teachGuide"
        /**
         * This string is frcEffect, while DownloadReasonDef.FRC_EFFECT is frc_effect, so reason
         * and type values for the same feature do not match.
         */
        const val FRC_EFFECT: String = "frcEffect" //远控特效
        const val MEDAL = "medal" //勋章
        const val BOX = "box" //宝箱
        const val OTHER = "other" //其他

        /**
         * Maps only five internal types to named constants: PANEL, CAR, ON_MIC, IN_MIC and DRESS.
         * ON_MIC and IN_MIC become onMicQueue and inMicQueue. Any other value falls through to
         * OTHER.
         */
        @JvmStatic
        fun convertType(type: ResConfManager.Internal.Type): String {
            return when (type) {
                ResConfManager.Internal.Type.PANEL -> PANEL
                ResConfManager.Internal.Type.CAR -> CAR
                ResConfManager.Internal.Type.ON_MIC -> ON_MIC_QUEUE
                ResConfManager.Internal.Type.IN_MIC -> IN_MIC_QUEUE
                ResConfManager.Internal.Type.DRESS -> DRESS
                else -> OTHER
            }
        }
    }

}
