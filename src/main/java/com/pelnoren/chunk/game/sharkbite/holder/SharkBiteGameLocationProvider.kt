package com.pelnoren.chunk.game.sharkbite.holder

import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider

/**
 * 闹我游戏位置提供器
 */
interface SharkBiteGameLocationProvider {

    /**
     * 头像事件效果区域
     */
    fun provideAvatarAreaLocation(seatIndex: Int): ViewLocationProvider?

    /**
     * 卡牌打出统一提供区域
     */
    fun provideCardPlayAreaLocation(): ViewLocationProvider?

    /**
     *座位手牌区域
     */
    fun provideSeatHandCardsLocation(seatIndex: Int): ViewLocationProvider?

    /**
     * 中间卡牌效果区域
     */
    fun provideCenterCardSkillAreaLocation(): ViewLocationProvider?

    /**
     * 非指向性卡牌效果区域
     */
    fun provideNotDirectionalTypeCardSkillAreaLocation(): ViewLocationProvider?

    /**
     * 手牌换牌提供位置
     */
    fun provideSwappedHandCardsLocation(): ViewLocationProvider?

    /**
     * 手牌被换提供位置
     */
    fun provideBeSwappedHandCardsLocation(): ViewLocationProvider?

    /**
     * 手牌单方给出时提供区域(样式可能不是同手牌)
     */
    fun provideOneSideEmptySwapHandCardsLocation(): ViewLocationProvider?

    /**
     * 提供发牌位置
     */
    fun provideDealDeckViewLocation(): ViewLocationProvider?

    /**
     * 上方卡牌卡区域, 为了显示盖牌
     */
    fun provideTopCardSkillAreaLocation(): ViewLocationProvider?
}
