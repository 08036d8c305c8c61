/*
 * Callback for a tapped backpack item, passing the item and two optional runnables for context
 * actions and decoration drawing.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.backpack

import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity

interface BackpackFragmentItemSelectedListener {

    /**
     * 当点击某项背包物品时触发
     *
     * @param item 背包物品
     * @param contextRunnable 语境跟随操作
     */
    fun onBackpackItemSelected(
        item: BackpackItemDetailEntity?,
        contextRunnable: Runnable?,
        decorationDrawRunnable: Runnable?,
    )

}
