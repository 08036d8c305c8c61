/*
 * A callback that DressStoreDetailAdapter implements to receive the current dress map, keyed by
 * item id.
 */
package com.pelnoren.chunk.controller.adapter.cosplay.v2

import android.util.SparseArray

import com.pelnoren.chunk.model.cosplay.DressItemInfo

interface IOnCurrentDressChangeListener {
    fun onCurrentDressChanged(dressItem: SparseArray<DressItemInfo>)
}
