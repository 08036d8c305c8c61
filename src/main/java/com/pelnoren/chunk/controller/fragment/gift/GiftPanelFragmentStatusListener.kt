/*
 * Callback through which a gift panel fragment reports a status code together with its current
 * item count.
 */
package com.pelnoren.chunk.controller.fragment.gift

interface GiftPanelFragmentStatusListener {
    fun onFragmentStatusChanged(status: Int, itemCount: Int)

    companion object {
        const val LOADING = 0
        const val FAILED = 0
        const val SUCCESS = 0
    }
}
