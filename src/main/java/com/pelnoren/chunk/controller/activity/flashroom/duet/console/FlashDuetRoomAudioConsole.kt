/*
 * Gathers the duet room's audio controls behind one entry point that hands out three sub-consoles:
 * device input and monitoring through io(), the original vocal guide through originalSing(), and
 * effects and volume through tune(). Status changes reach callers by subscription; every subscribe
 * method here takes a nullable subscriber and returns a nullable Subscription handle. Several
 * values come as default, current and max triples, so a caller can bound a slider and reset it
 * without hard-coding numbers.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.console

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController
import com.pelnoren.chunk.model.room.audio.RoomEffectType
import com.pelnoren.chunk.model.room.audio.RoomReverberationType

interface FlashDuetRoomAudioConsole {

    /**
     * The returned console's loopback and headset subscriber interfaces extend
     * TuneController.Headset's subscribers, so an object implementing one of them can also be
     * passed wherever TuneController expects the matching type.
     */
    fun io(): IOConsole

    /**
     * Mode and status values on the returned console are plain Ints marked with
     * TuneController.GuideStatus.GuideStatusDef rather than an enum.
     */
    fun originalSing(): OriginalSingConsole

    /**
     * On the returned console each change call adjusts one setting, and strength changes name the
     * effect or reverberation type they apply to. The current effect and reverberation may be
     * null, so readers must handle a null result.
     */
    fun tune(): TuneConsole

    /**
     * toggleMicrophone and toggleLoopback both take isUserOperate, which lets implementations tell
     * a user action from an automatic change. Headset checks split into 'Using' methods about the
     * device in use and 'Connected' methods that ignore use, plus the stricter
     * isSurelyWiredHeadsetUsing. updatePreOpenLoopbackTimeMillis and
     * providePreOpenLoopbackTimestampMillis pair up to store and read the pre-open loopback time
     * in milliseconds.
     */
    interface IOConsole {

        /**
         * 订阅麦克风状态
         */
        fun subscribeMicrophoneStatus(subscriber: MicrophoneStatusSubscriber?): Subscription?

        /**
         * 打开/关闭麦克风
         */
        fun toggleMicrophone(enabled: Boolean, isUserOperate: Boolean)

        /**
         * 检测麦克风是否开启
         */
        fun isMicrophoneEnabled(): Boolean

        /**
         * 提供预开耳返时间戳
         */
        fun providePreOpenLoopbackTimestampMillis(): Long

        /**
         * memory the pre open loopback timestamp
         */
        fun updatePreOpenLoopbackTimeMillis(timestampMillis: Long)

        /**
         * 订阅耳返状态
         */
        fun subscribeLoopbackStatus(subscriber: LoopbackStatusSubscriber?): Subscription?

        /**
         * 打开/关闭耳返
         */
        fun toggleLoopback(enabled: Boolean, isUserOperate: Boolean)

        /**
         * 检测耳返是否开启
         */
        fun isLoopbackEnabled(): Boolean

        /**
         * 判断当前是否使用蓝牙耳机(不判断是否可用)
         */
        fun isBluetoothHeadsetUsing(): Boolean

        /**
         * 判断當前是否使用有線耳機
         */
        fun isWiredHeadsetUsing(): Boolean

        /**
         * 检测是否连接耳机，无论耳机是否在使用
         */
        fun isAnyHeadsetConnected(): Boolean

        /**
         * 检测是否有蓝牙耳机连接，无论耳机是否在使用
         */
        fun isBluetoothHeadsetConnected(): Boolean

        /**
         * 检测是否有有线耳机连接
         */
        fun isWiredHeadsetConnected(): Boolean

        /**
         * 确定有线耳机正在使用
         */
        fun isSurelyWiredHeadsetUsing(): Boolean

        /**
         * 订阅耳机状态
         */
        fun subscribeHeadsetStatus(subscriber: HeadsetStatusSubscriber?): Subscription?

        /**
         * 麦克风状态订阅者
         */
        interface MicrophoneStatusSubscriber {

            /**
             * 麦克风状态变化
             *
             * @param enabled 麦克风是否打开
             */
            fun onMicrophoneStatusChanged(enabled: Boolean)
        }

        /**
         * 耳返状态订阅者
         */
        interface LoopbackStatusSubscriber : TuneController.Headset.LoopbackStatusSubscriber

        /**
         * 耳机状态订阅者
         */
        interface HeadsetStatusSubscriber : TuneController.Headset.HeadsetStatusSubscriber
    }

    /**
     * findNextOriginalStatus only looks up the status that follows the current one;
     * setOriginalSingMode must still be called to apply it. The subscriber's callback is named
     * onMicrophoneStatusChanged but receives a GuideStatusDef status, not the microphone state.
     * Original vocal volume exposes default, current and max values next to
     * changeOriginalSingVolume.
     */
    interface OriginalSingConsole {

        /**
         * 订阅原唱状态
         */
        fun subscribeOriginalSingStatus(subscriber: OriginalSingStatusSubscriber?, notifyNow: Boolean): Subscription?

        /**
         * 原唱(人声)状态
         */
        @TuneController.GuideStatus.GuideStatusDef
        fun getOriginalStatus(): Int

        /**
         * 设置原唱模式
         */
        fun setOriginalSingMode(@TuneController.GuideStatus.GuideStatusDef mode: Int)

        /**
         * 查询下一个状态
         */
        @TuneController.GuideStatus.GuideStatusDef
        fun findNextOriginalStatus(): Int

        /**
         * 当前演唱歌曲是否有原唱
         */
        fun isSingingSongHasOriginalSing(): Boolean

        /**
         * 当前是否有歌曲正在演唱
         */
        fun isAnySongSinging(): Boolean

        /**
         * 当前是否需要展示智能指导提示
         */
        fun needShowSmartGuideHintDuringCurrentSing(): Boolean

        /**
         * 原唱音量调整
         */
        fun changeOriginalSingVolume(volume: Int)

        /**
         * 提供默认原唱音量
         */
        fun provideOriginalSingDefaultVolume(): Int

        /**
         * 提供当前原唱音量
         */
        fun provideOriginalSingVolume(): Int

        /**
         * 提供原唱最大音量
         */
        fun provideOriginalSingMaxVolume(): Int

        /**
         * 是否有原唱
         */
        fun hasOriginalSing(): Boolean

        /**
         * 原唱状态订阅者
         */
        interface OriginalSingStatusSubscriber {
            /**
             * 原唱状态变化
             *
             * @param status 人声状态
             */
            fun onMicrophoneStatusChanged(@TuneController.GuideStatus.GuideStatusDef status: Int)
        }
    }

    /**
     * 调音台
     */
    interface TuneConsole {

        /**
         * 提供当前音效
         */
        fun provideEffect(): RoomEffectType?

        /**
         * 提供当前音效强度
         */
        fun provideEffectStrength(): Int

        /**
         * 提供当前混响
         */
        fun provideReverberation(): RoomReverberationType?

        /**
         * 提供当前混响强度
         */
        fun provideReverberationStrength(): Int

        /**
         * 全部保存
         */
        fun save()

        /**
         * 当前个人音量
         */
        fun providePersonVolume(): Int

        /**
         * 提供默认个人音量
         */
        fun providePersonDefaultVolume(): Int

        /**
         * 提供最大个人音量
         */
        fun providePersonMaxVolume(): Int

        /**
         * VIP 音效能否使用
         */
        fun isVipEffectUsable(): Boolean

        /**
         * 音效调整
         */
        fun changeEffect(effect: RoomEffectType)

        /**
         * 音效强度调整
         */
        fun changeEffectStrength(effect: RoomEffectType, strength: Int)

        /**
         * 混响调整
         */
        fun changeReverberation(reverberation: RoomReverberationType)

        /**
         * 混响强度调整
         */
        fun changeReverberationStrength(reverberation: RoomReverberationType, strength: Int)

        /**
         * 个人音量调整
         */
        fun changePersonVolume(volume: Int)
    }
}
