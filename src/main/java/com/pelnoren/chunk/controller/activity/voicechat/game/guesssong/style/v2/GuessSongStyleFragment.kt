package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.v2

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.GridSpaceDecoration
import com.pelnoren.chunk.controller.adapter.voicechat.style.GuessSongStyleAdapter
import com.pelnoren.chunk.controller.adapter.voicechat.style.GuessSongStyleAdapter.IOnItemClickListener
import com.pelnoren.chunk.model.guess.style.GuessSongStyleV2Entity
import com.pelnoren.party.R

/**
 * Shows guess-song styles in a two-column grid and passes item clicks to the given listener.
 * newInstance stores the isPlayer flag in the arguments and sets the selected styles and the
 * listener. setData has to be called before the view is created, because initRecycler hands the
 * styles to the adapter only once. The adapter is built lazily on first use, inside initRecycler,
 * so it uses the isPlayer, selectStyle and callback values set up to that point.
 */
class GuessSongStyleFragment : BaseFragment() {
    private var callback: IOnItemClickListener? = null
    private var isPlayer = false

    private var recyclerStyle: RecyclerView? = null

    /**
     * The flag, selection and listener are copied in once, so changes made after the first access
     * do not reach the adapter.
     */
    private val mAdapter: GuessSongStyleAdapter by lazy {
        GuessSongStyleAdapter(isPlayer, selectStyle).apply {
            setOnItemClickListener(callback)
        }
    }
    private var selectStyle: SparseArray<GuessSongStyleV2Entity>? = null
    /**
     * 16dp converted to pixels, used for all four spacing sides.
     */
    private val space16 = DipPxConversion.dip2px(16f)
    private var styles: ArrayList<Any>? = null
    /**
     * Reads the player flag whenever arguments are set, including the assignment made in
     * newInstance.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            isPlayer = it.getBoolean(IS_PLAYER)
        }
    }

    /**
     * Only stores the list; calls after the view is built do not update the adapter.
     */
    fun setData(styles: ArrayList<Any>) {
        this.styles = styles
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_guess_song_style, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerStyle = view.findViewById(R.id.recyclerStyle)
        initRecycler()
    }

    private fun initRecycler() {
        // Nothing is set up if the view has no recyclerStyle.
        val recycler = recyclerStyle ?: return
        val manager = GridLayoutManager(recycler.context, 2)
        recycler.layoutManager = manager
        recycler.addItemDecoration(GridSpaceDecoration(space16, space16, space16, space16))
        recycler.adapter = mAdapter
        mAdapter.setData(styles)
        // View type 0 takes both columns and every other type takes one, so one type-0 row
        // followed by three items gives a full-width row, then a row of two items, then a
        // half-filled row.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mAdapter.getItemViewType(position) == 0) 2 else 1
            }
        }
    }

    companion object {
        private const val IS_PLAYER = "isPlayer"

        fun newInstance(selectStyle: SparseArray<GuessSongStyleV2Entity>, isPlayer: Boolean, itemClickListener: IOnItemClickListener): GuessSongStyleFragment {
            val fragment = GuessSongStyleFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(IS_PLAYER, isPlayer)
            }
            // Set directly rather than through the arguments Bundle, so these values come only
            // from newInstance.
            fragment.selectStyle = selectStyle
            fragment.callback = itemClickListener
            return fragment
        }
    }
}
