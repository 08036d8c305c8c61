package com.pelnoren.chunk.app.base.input

import com.pelnoren.chunk.app.tools.memory.Subscription

/**
 * 在Activity界面 输入状态管理
 */
interface ActivitySoftKeyboardInputTypeProvider {

    /**
     * 当前Activity界面打开的键盘类型
     */
    @InputType
    fun provideCurrentInputType(): Int

    /**
     * 界面是否打开键盘
     */
    fun isSoftKeyboardOpened(): Boolean

    /**
     * 注册 订阅Activity界面键盘类型 切换至于指定类型
     */
    fun subscribeInputType(subscriber: ActivitySoftKeyboardInputTypeSubscriber): Subscription?
}
