/*
 * Callbacks that let the charm level screen show or hide refreshing.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm

/**
 * @Description: 魅力等级界面Listener
 */
interface UserLevelCharmListener {
    fun showRefresh()

    fun hideRefresh()
}
