package com.pelnoren.chunk.controller.activity.users.me.levelcharm

/**
 * Callback from each tab fragment to its host; the host applies the state only while that
 * fragment's page is current.
 */
interface OnLevelCharmListener {
    /**
     * 等级/魅力是否暗色显示
     * @param dark true 暗色，false 亮色
     */
    fun onRequestState(dark: Boolean)
}
