/*
 * Listener with two no-argument hooks: refresh complete and scroll to top.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.items

interface IVoiceChatListListener {

    fun onRefreshComplete()

    fun onRecyclerViewScrollToTop()

}
