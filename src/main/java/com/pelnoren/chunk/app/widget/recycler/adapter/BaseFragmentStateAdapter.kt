/*
 * Gives ViewPager2 fragment adapters a notify(preSize) helper that turns an old and new item count
 * into range notifications: positions both counts share are reported as changed, and only the
 * difference is reported as inserted or removed. The constructors only choose the FragmentManager
 * and Lifecycle passed to FragmentStateAdapter.
 */
package com.pelnoren.chunk.app.widget.recycler.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

abstract class BaseFragmentStateAdapter : FragmentStateAdapter{


    constructor(fragmentActivity: FragmentActivity) : super(fragmentActivity.supportFragmentManager,fragmentActivity.lifecycle)
    constructor(fragment: Fragment) : super(fragment.childFragmentManager,fragment.lifecycle)
    constructor(fragmentManager: FragmentManager, lifecycle: Lifecycle) : super(fragmentManager, lifecycle)

    /**
     * 数据变化时局部刷新
     * @param preSize 变化前的数据数(即刷新前的getItemCount)
     */
    fun notify(preSize: Int) {
        // newSize comes from itemCount, so the data must already be updated. For example, 5 to 8
        // gives changed 0..4 then inserted 5..7, and 8 to 5 gives changed 0..4 and removed 5..7.
        val newSize = itemCount
        if (preSize == 0) {
            if (newSize != 0) {
                notifyItemRangeInserted(0, newSize)
            }
        } else {
            //之前有数据
            if (newSize == 0) {
                notifyItemRangeRemoved(0, preSize)
            } else if (newSize > preSize) {
                notifyItemRangeChanged(0, preSize)
                notifyItemRangeInserted(preSize, newSize - preSize)
            } else {
                notifyItemRangeChanged(0, newSize)
                val dis = preSize - newSize
                if (dis > 0) {
                    notifyItemRangeRemoved(newSize, dis)
                }
            }
        }

    }

}
