/*
 * Shows a list of category entities in a RecyclerView and forwards item taps and the list's full
 * content height to callbacks supplied through newInstance. The data and both callbacks are kept
 * in plain fields rather than in the arguments Bundle, so only the instance built by newInstance
 * has them, and every use goes through a null-safe call. newInstance must run before
 * onViewCreated, which hands the stored list to the adapter. After the first layout pass, the
 * content height is reported once.
 */
package com.pelnoren.chunk.controller.activity.gold.fr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.GridDecoration
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinClassifyEntity
import com.pelnoren.chunk.controller.adapter.gold.GoldCoinShopClassifyAdapter
import com.pelnoren.party.R

class GoldCoinShopClassifyFragment : BaseFragment() {
    /**
     * Pixel value of 6dp, worked out when the fragment is constructed and used as the spacing for
     * the grid decoration.
     */
    private var dp6 = DipPxConversion.dip2px(6f)

    private var data: List<GoldCoinClassifyEntity>? = null
    private var listener: OnItemClickListener? = null
    private var globalLayoutListener: OnGlobalLayoutListener? = null

    /**
     * The click lambda reads listener at tap time, not at creation. If no listener was set, taps
     * are silently dropped.
     */
    private val mAdapter by lazy {
        GoldCoinShopClassifyAdapter().apply {
            setOnItemClickListener { entity ->
                listener?.onItemClick(entity)
            }
        }
    }

    fun interface OnItemClickListener {
        fun onItemClick(entity: GoldCoinClassifyEntity)
    }

    /**
     * Receives the total vertical extent of the list content in pixels, not just the visible
     * height.
     */
    fun interface OnGlobalLayoutListener {
        fun onGlobalLayout(height: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            data: List<GoldCoinClassifyEntity>, listener: OnItemClickListener
            , globalLayoutListener: OnGlobalLayoutListener
        ): GoldCoinShopClassifyFragment {
            val fragment = GoldCoinShopClassifyFragment()
            fragment.data = data
            fragment.listener = listener
            fragment.globalLayoutListener = globalLayoutListener
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gold_coin_shop_classify, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvClassify = view.findViewById<RecyclerView>(R.id.rvClassify)
        rvClassify.adapter = mAdapter
        rvClassify.addItemDecoration(GridDecoration(dp6, 0, false, 1))
        // Passes whatever list newInstance stored, or null if the fragment was created another
        // way.
        mAdapter.setData(data)
        rvClassify.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener before reporting means the height is sent only for the
                // first layout; later relayouts do not call the callback again.
                rvClassify.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The scroll range covers all rows, including those off screen, so a caller can
                // size a container to fit the whole category list.
                val computeVerticalScrollRange = rvClassify.computeVerticalScrollRange()
                globalLayoutListener?.onGlobalLayout(computeVerticalScrollRange)
            }
        })
    }


    /**
     * The selection state lives in the adapter, so clearing it is delegated there.
     */
    fun cancelSelection() {
        mAdapter.cancelSelect()
    }

}
