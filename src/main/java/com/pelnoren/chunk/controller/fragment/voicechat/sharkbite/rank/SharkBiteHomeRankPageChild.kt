/*
 * A rank page reports its tab position for indexing, and receives a listener for loading,
 * record-click and explain-URL events only while it is the current page.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.rank

import com.pelnoren.chunk.controller.activity.voicechat.sharkbite.SharkBiteHomePageChild

interface SharkBiteHomeRankPageChild {
    fun provideTabPosition(): Int
    fun setLoadingStateListener(listener: SharkBiteHomeRankPageChildListener?)

    interface SharkBiteHomeRankPageChildListener : SharkBiteHomePageChild.SharkBiteHomePageFragmentListener {
        fun onExplainUrlRequested(explainUrl: String?)
    }
}
