/*
 * Callback interface for clearing a backpack item's reminder.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.backpack

interface IBackpackItemRemindListener {

    fun onBackpackItemRemindClear()
}
