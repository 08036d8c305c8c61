/*
 * Backs a fragment pager with an in-memory list of fragment instances. setData replaces the list,
 * both addData overloads append to it, and each calls notify with the count taken before the
 * change. createFragment returns the stored instance for a position rather than building a new
 * one.
 */
package com.pelnoren.chunk.controller.activity.users.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.widget.recycler.adapter.BaseFragmentStateAdapter

/**
 * <p>
 *     包名：com.pelnoren.chunk.controller.activity.users.home.adapter
 *     类名：UserHomePageFragmentAdapter
 * </p>
 */
class UserHomePageFragmentAdapter(fragmentActivity: FragmentActivity)
    : BaseFragmentStateAdapter(fragmentActivity) {

    private var mFragments : ArrayList<Fragment> = ArrayList()

    override fun getItemCount(): Int {
        return mFragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return mFragments[position]
    }

    /**
     * A null list is ignored and leaves the current fragments in place, while an empty list clears
     * them.
     */
    fun setData(fragment: List<Fragment>?) {
        if (fragment == null) return
        val offset = itemCount
        this.mFragments.clear()
        this.mFragments.addAll(fragment)
        notify(offset)
    }

    /**
     * Appends after the existing fragments; for example, 2 existing plus 3 new gives offset 2 and
     * a count of 5.
     */
    fun addData(fragment: List<Fragment>?) {
        if (fragment == null) return
        val offset = itemCount
        this.mFragments.addAll(fragment)
        notify(offset)
    }

    fun addData(fragment: Fragment?) {
        if (fragment == null) return
        val offset = itemCount
        this.mFragments.add(fragment)
        notify(offset)
    }
}
