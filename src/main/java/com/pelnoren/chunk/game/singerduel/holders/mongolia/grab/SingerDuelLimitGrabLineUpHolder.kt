/*
 * Shows a dismissible panel that lists the given selected songs in a vertical list. The view is
 * inflated from its layout and wired up in onViewCreated. Clicks on the root layout and on the
 * close icon go to one listener, and both dismiss the panel. Attaching simply adds the view to the
 * container.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.widget.DispatchFrameLayout
import com.pelnoren.chunk.game.singerduel.adapter.SingerDuelLimitGrabLineUpAdapter
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongEntity
import com.pelnoren.chunk.game.singerduel.holders.mongolia.SingerDuelMongoliaHolder
import com.pelnoren.party.R

class SingerDuelLimitGrabLineUpHolder(
    container: ViewGroup,
    val selectSongs: Array<SingerDuelGameSelectSongEntity>?
) : SingerDuelMongoliaHolder(container) {

    private var singerDuelLimitGrabLineUp_iv_close: ImageView? = null

    private var singerDuelLimitGrabLineUp_recyclerView: RecyclerView? = null
    private var mDataAdapter: SingerDuelLimitGrabLineUpAdapter? = null

    override fun onCreateView(container: ViewGroup): View = LayoutInflater
        .from(container.context).inflate(R.layout.singer_duel_limit_grab_line_up_holder, container, false)

    override fun onViewCreated(viewRoot: View) {
        val root: DispatchFrameLayout = viewRoot.findViewById(R.id.singerDuelLimitGrabLineUp_root)
        // A click anywhere on the root dismisses the panel, the same as a click on the close icon.
        root.setOnClickListener(mOnClickListener)
        singerDuelLimitGrabLineUp_iv_close = viewRoot.findViewById(R.id.singerDuelLimitGrabLineUp_iv_close)
        singerDuelLimitGrabLineUp_iv_close?.setOnClickListener(mOnClickListener)

        singerDuelLimitGrabLineUp_recyclerView = viewRoot.findViewById(R.id.singerDuelLimitGrabLineUp_recyclerView)
        mDataAdapter = SingerDuelLimitGrabLineUpAdapter()
        singerDuelLimitGrabLineUp_recyclerView?.apply {
            layoutManager = LinearLayoutManager(viewRoot.context, RecyclerView.VERTICAL, false)
            adapter = mDataAdapter
        }
        // selectSongs may be null and is passed to the adapter as it is, once, when the view is
        // built.
        mDataAdapter?.setData(selectSongs)
    }

    private val mOnClickListener: OnBaseClickListener = object: OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            // Either id leads to dismiss().
            when(v?.id) {
                R.id.singerDuelLimitGrabLineUp_iv_close -> { dismiss() }
                else -> { dismiss() }
            }
        }
    }

    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        // finishDisplayTimeMillis is not used, so the panel is added at once and this method sets
        // no timed removal.
        container.addView(viewRoot)
    }

}
