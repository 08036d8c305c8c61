/*
 * Song-picking page that reuses the accompaniment list fragment in a room-restrict mode. It hides
 * the base layout's top bar and puts a search bar at the start of the app bar, and tapping that
 * bar hands the search over to the presenter.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.fragment.accompany.BaseAccompanyContract
import com.pelnoren.chunk.controller.fragment.accompany.BaseAccompanyFragment
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum
import com.pelnoren.party.R

/**
 * 点歌
 */
class LimitSongsChooseBaseFragment : BaseAccompanyFragment() {
    /**
     * Builds a separate fragment and leaves the receiver unchanged. The mode is stored as an enum
     * ordinal, so reordering AccompanyOperateEnum changes which mode this argument selects.
     */
    fun newInstance(): LimitSongsChooseBaseFragment {
        val fragment = LimitSongsChooseBaseFragment();
        val bundle = Bundle()
        bundle.putInt("accompany_operate", AccompanyOperateEnum.ACCOMPANY_ROOM_RESTRICT.ordinal)
        fragment.arguments = bundle
        return fragment
    }

    override fun initView(view: View?) {
        super.initView(view)
        view?.let {
            it.findViewById<View>(R.id.ll_top_view).visibility = View.GONE
            // Inserted at index 0 so the search bar sits above whatever the base fragment already
            // put in mAppBar.
            inflateSearchView(mAppBar)
        }
    }


    fun onStopPlayOriginal() {
    }

    private fun inflateSearchView(viewGroup: ViewGroup) {
        val inflate: View = layoutInflater.inflate(R.layout.fragment_accompany_search_layout, viewGroup, false)
        inflate.findViewById<View>(R.id.llSearchLayout).setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                (mPresenter as BaseAccompanyContract.IPresenter).onSearchAccompany()
            }
        })
        viewGroup.addView(inflate, 0)
    }
}
