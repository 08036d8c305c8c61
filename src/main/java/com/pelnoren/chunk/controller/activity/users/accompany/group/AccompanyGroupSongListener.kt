/*
 * Callbacks through which a song-list fragment hands paging requests, add and delete actions and
 * playback taps to its host.
 */
package com.pelnoren.chunk.controller.activity.users.accompany.group

import com.pelnoren.chunk.model.accompany.AccompanyInfo

interface AccompanyGroupSongListener {
    fun onRefreshOrRetryClick(category: AccompanyGroupEnum?, keyword: String?, offset: Long = 0)
    fun onLoadMore(category: AccompanyGroupEnum?, keyword: String?, offset: Long = 0)
    /**
     * Returning true lets the fragment check the row, and false leaves it unchecked.
     */
    fun onAddSong(category: AccompanyGroupEnum?, beat: AccompanyInfo?): Boolean
    fun onDeleteSong(category: AccompanyGroupEnum?, beat: AccompanyInfo?)
    fun onFragmentLoadSuccess()
    fun onAccompanyPlayOrPause(info: AccompanyInfo)
}
