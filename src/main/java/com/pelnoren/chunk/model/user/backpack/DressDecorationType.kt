/*
 * Names the decoration type keys used as strings and maps each key to the string resource for its
 * display name. The keys are constants on the companion, so Java callers can reach them and the
 * static lookup without an instance.
 */
package com.pelnoren.chunk.model.user.backpack

import com.pelnoren.party.R

open class DressDecorationType {
    companion object {
        const val PANEL: String = "panel" // 边框
        const val CHAT_EFFECT: String = "chatEffect" // 发言气泡
        const val PROFILE_EFFECT: String = "profileEffect" // 头像环
        const val PENDANT: String = "pendant"
        const val CAR: String = "car" // 座驾
        const val ON_MIC_QUEUE: String = "onMicQueue" // 上麦特效
        const val IN_MIC_QUEUE: String = "inMicQueue" // 上麦特效（在麦上显示）
        const val PANEL_EFFECT: String = "panelEffect" // 边框特效

        /**
         * 装饰品类型名称 获取
         */
        @JvmStatic
        fun typeStringIdByType(type: String?): Int {
            // Matching is exact and case-sensitive. "chatEffect" yields
            // decoration_type_chat_effect, while "ChatEffect", any unknown key or null yields
            // def_string.
            return type?.let {
                when (it) {
                    PANEL -> R.string.decoration_type_panel
                    // Panel effects reuse the panel label instead of having a label of their own.
                    PANEL_EFFECT -> R.string.decoration_type_panel
                    CAR -> R.string.dress_car_str
                    ON_MIC_QUEUE -> R.string.decoration_type_on_mic
                    IN_MIC_QUEUE -> R.string.decoration_type_in_mic
                    PROFILE_EFFECT -> R.string.decoration_type_profile_effect
                    CHAT_EFFECT -> R.string.decoration_type_chat_effect
                    PENDANT -> R.string.decoration_type_pendent
                    else -> R.string.def_string
                }
            } ?: R.string.def_string
        }
    }
}
