/*
 * Builds one GuessSongStyleFragment per inner list and hands them to the pager as pages. Each call
 * to setData throws away the previous fragments. Every new fragment gets the same selection,
 * isPlayer flag and callback, plus its own list. The old page count is passed to the base class's
 * notify. createFragment returns the prebuilt instance rather than making a new one.
 */
package com.pelnoren.chunk.controller.adapter.voicechat.style

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseFragmentStateAdapter
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.v2.GuessSongStyleFragment
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity

class GuessSongStylePageAdapter(activity: FragmentActivity) :
    BaseFragmentStateAdapter(activity) {
    private val mFragments = mutableListOf<GuessSongStyleFragment>();
    fun setData(
        data: ArrayList<ArrayList<Any>>, selectStyle: SparseArray<GuessSongStyleV2Entity>,
        callback: GuessSongStyleAdapter.IOnItemClickListener, isPlayer: Boolean,
    ) {
        val preSize = getItemCount();
        mFragments.clear()
        data.forEach {
            val styleFragment =
                GuessSongStyleFragment.newInstance(selectStyle, isPlayer, callback)
            styleFragment.setData(it);
            mFragments.add(styleFragment);
        }
        notify(preSize)
    }

    override fun getItemCount(): Int {
        return mFragments.size;
    }

    override fun createFragment(position: Int): Fragment {
        return mFragments[position];
    }
}
