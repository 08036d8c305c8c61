/*
 * Receives the clicks that the user panel adapters route from their item views, with one method
 * for each clickable section or decoration kind.
 */
package com.pelnoren.chunk.controller.dialog.user.panel

interface IUserPanelAdapterCallback {

    fun onAlbumClick()

    fun onDecorationCarClick()

    fun onDecorationPendantClick()

    fun onDecorationPanelClick()

    fun onDecorationOnMicQueueClick()

    fun onDecorationInMicQueueClick()

    fun onDecorationBubbleClick()

    fun onDecorationProfileClick()

    fun onMedalClick()

    fun onArtworkClick()
}
