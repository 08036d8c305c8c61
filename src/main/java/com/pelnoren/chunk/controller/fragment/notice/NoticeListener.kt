/*
 * Declares one callback, hideRefresh, that implementers must provide.
 */
package com.pelnoren.chunk.controller.fragment.notice

interface NoticeListener {
    fun hideRefresh()
}
