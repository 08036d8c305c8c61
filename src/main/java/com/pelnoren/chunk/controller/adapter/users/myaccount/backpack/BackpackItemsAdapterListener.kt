/*
 * Callbacks the backpack grid sends for item taps, a selected item running out, and cleared new
 * markers.
 */
package com.pelnoren.chunk.controller.adapter.users.myaccount.backpack

import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity

interface BackpackItemsAdapterListener {

    fun onBackpackItemClicked(item: BackpackItemDetailEntity)

    fun onItemNumZero()

    fun onBackpackItemRemindClear()

}
