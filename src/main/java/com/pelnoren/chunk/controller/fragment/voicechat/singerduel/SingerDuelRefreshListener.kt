/*
 * Declares a single refresh hook that singer duel screens can implement.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.singerduel

interface SingerDuelRefreshListener {

    fun refresh()

}
