/*
 * Holds prebuilt fragments for a fragment pager. createFragment hands back the stored instance for
 * each position instead of building a new one.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.limit.songs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseFragmentStateAdapter

class LimitSongsViewPageAdapter constructor(activity: FragmentActivity) : BaseFragmentStateAdapter(activity) {

    private var mInfo = ArrayList<BaseFragment>()

    override fun getItemCount(): Int {
        return mInfo.size
    }

    override fun createFragment(position: Int): Fragment {
        return mInfo[position]
    }
    /**
     * Replaces any earlier pair, so the first argument becomes page 0 and the second page 1.
     */
    fun setData(fr:BaseFragment,hot:BaseFragment){
        val itemCount = itemCount
        mInfo.clear()
        mInfo.add(fr)
        mInfo.add(hot)
        notify(itemCount)
    }
}
