/*
 * Pages between exactly two fragment instances. Index 0 is the first argument of setData and index
 * 1 is the second. createFragment returns the stored instance instead of building a new one.
 */
package com.pelnoren.chunk.controller.adapter.roomsub.limit.singer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseFragmentStateAdapter

class LimitSingerViewPageAdapter(fragmentActivity: FragmentActivity) : BaseFragmentStateAdapter(fragmentActivity) {
    private var mInfo = ArrayList<BaseFragment>()

    override fun getItemCount(): Int {
        return mInfo.size
    }

    override fun createFragment(position: Int): Fragment {
        return mInfo[position]
    }

    fun setData(fr: BaseFragment, hot: BaseFragment) {
        val lastCount = itemCount
        mInfo.clear()
        mInfo.add(fr)
        mInfo.add(hot)
        notify(lastCount)

    }
}
