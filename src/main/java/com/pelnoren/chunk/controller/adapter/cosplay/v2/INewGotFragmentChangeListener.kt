/*
 * A single-method callback, separate from INewGotChangeListener, that passes one DressItemInfo
 * onward.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import com.pelnoren.chunk.model.cosplay.DressItemInfo

/**
 * 拥有的换装列表未读回调
 */
interface INewGotFragmentChangeListener {
    fun onNewGotFragmentChange(assistList: DressItemInfo)
}
