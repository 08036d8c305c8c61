/*
 * Decides whether a UI module should hide a given kind of animated resource under the app's
 * optimization setting. AnimationType holds one-bit flags, and each ModuleType stores the OR of
 * the flags it covers. The companion checks read the app-wide AppStatusConfig from
 * BaseApplication, apply its switch mode, and then test the module's mask. With no config, or with
 * an unknown mode, every check returns false.
 */
package com.pelnoren.chunk.app.config

import com.pelnoren.chunk.app.base.BaseApplication
import kotlin.annotation.AnnotationTarget

class OptimizeOpenConfig {
    @Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class AnimationType {
        /**
         * Each flag is a distinct bit from 1 to 128; Home (bit 5) is declared before Bubble (bit
         * 4), but no two flags share a bit.
         */
        companion object {
            /** 面板 */
            const val Panel = 1 shl 0
            /** 坐在麦位 */
            const val OnMic = 1 shl 1
            /** 进场 */
            const val InMic = 1 shl 2
            /** 座驾 */
            const val Car = 1 shl 3
            /** 家园 */
            const val Home = 1 shl 5
            /** 气泡 */
            const val Bubble = 1 shl 4
            /** token*/
            const val TOKEN = 1 shl 6
            /** 装扮*/
            const val DRESS = 1 shl 7
        }
    }

    /**
     * 各模块开启的动画类型（AnimationType 的位组合）
     */
    enum class ModuleType(private val animationTypeValue: Int) {
        SONG(
            AnimationType.OnMic
                    or AnimationType.InMic
                    or AnimationType.Car
                    or AnimationType.Bubble
        ),
        VoiceChat(
            AnimationType.OnMic
                    or AnimationType.InMic
                    or AnimationType.Car
                    or AnimationType.Bubble
        ),
        UserPanel(
            AnimationType.DRESS
                    or AnimationType.TOKEN
                    or AnimationType.Panel
        ),
        UserHome(
            AnimationType.DRESS
                    or AnimationType.TOKEN
                    or AnimationType.Home
        ),
        Ranking(
            AnimationType.DRESS
                    or AnimationType.TOKEN
        ),
        CP(
            AnimationType.DRESS
                    or AnimationType.TOKEN
        ),
        CosPlay(
            AnimationType.DRESS
        ),
        FlashDuet(
            AnimationType.Bubble
        ),
        Grab(
            AnimationType.Car
                    or AnimationType.Bubble
        ),
        Chat(AnimationType.Bubble),
        /**
         * 255 sets bits 0 to 7, so Preview and QuickDress cover every flag above.
         */
        Preview(255),
        QuickDress(255),
        /**
         * 127 sets bits 0 to 6, which is every flag except DRESS (128).
         */
        Shop(127),
        DRESS(AnimationType.TOKEN);

        fun hasType(@AnimationType type: Int): Boolean {
            // The infix and binds tighter than ==, so this is true only when every bit of type is
            // in the mask. For VoiceChat (mask 2+4+8+16 = 30), Panel gives 1 and 30 = 0, which is
            // false. A type of 0 is always true.
            return type == type and animationTypeValue
        }

        fun hasTypes(types: Int): Boolean {
            // Same all-bits test for a combined mask: VoiceChat with OnMic or Car is true, but
            // with OnMic or Panel it is false.
            return types == types and animationTypeValue
        }

        /**
         * 只要有其中一个类型
         */
        fun containOneType(types: Int): Boolean {
            // Parses as (types and mask) > 0, so any single shared bit is enough; VoiceChat with
            // OnMic or Panel gives 2, which is true.
            return types and animationTypeValue > 0
        }

    }


    @Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SwitchMode {
        /**
         * Matched against AppStatusConfig.optimizeSwitchMode by the checks below; any other value
         * makes them return false.
         */
        companion object {
            /** 所有模块和场景遵从总开关 */
            const val ALL = 1
            /** 关闭优化动画入口 */
            const val NONE = 0
            /** 仅在房间内（教学除外）遵从总开关 */
            const val ROOM = 2
        }
    }

    companion object {
        fun checkOptimizeSateToHideRes(moduleType: ModuleType, @AnimationType animationType: Int): Boolean {
            val appStatusConfig: AppStatusConfig? = BaseApplication.getAppStatusConfig()
            if (appStatusConfig != null) {
                when (appStatusConfig.optimizeSwitchMode) {
                    SwitchMode.ALL -> {
                        return appStatusConfig.isOptimizeOpen && moduleType.hasType(animationType)
                    }
                    SwitchMode.NONE -> {
                        return false
                    }
                    SwitchMode.ROOM -> {
                        // ROOM additionally requires isInRoomExceptTeaching, so outside such a
                        // room nothing is reported.
                        return appStatusConfig.isInRoomExceptTeaching && appStatusConfig.isOptimizeOpen
                                && moduleType.hasType(animationType)
                    }
                }
            }
            // Reached when there is no config or the mode is not one of the three listed.
            return false
        }

        /**
         * 不验证特定模块状态
         */
        fun checkOptimizeSateWithOutModule(): Boolean {
            // Same mode logic as checkOptimizeSateToHideRes but without the module mask, so it
            // reports only whether optimization applies in the current context.
            val appStatusConfig: AppStatusConfig? = BaseApplication.getAppStatusConfig()
            if (appStatusConfig != null) {
                when (appStatusConfig.optimizeSwitchMode) {
                    SwitchMode.ALL -> return appStatusConfig.isOptimizeOpen
                    SwitchMode.NONE -> return false
                    SwitchMode.ROOM -> return appStatusConfig.isInRoomExceptTeaching && appStatusConfig.isOptimizeOpen
                }
            }
            return false
        }
    }
}
