/*
 * Callbacks a dress-item list sends its host for long touches, their cancellation, link taps and
 * item taps.
 */
package com.pelnoren.chunk.controller.activity.cosplay.v2

import com.pelnoren.chunk.model.cosplay.DressItemInfo

interface IBaseAssistListActionListener {
    fun onAssistLongTouch(dressItemInfo: DressItemInfo)
    fun onAssistLongTouchCancel()
    fun onLinkClick(link: String)
    fun onAttireClick(dressItemInfo: DressItemInfo)
}
