/*
 * Shows one category's products in a paged RecyclerView and passes load-more requests and taps
 * back to the caller. When the adapter asks for more, onLoadMore receives classifyId and the
 * adapter's current item count as the offset. The caller is expected to answer with setData using
 * that offset, or with onReceiveLoadFailed. An offset of 0 replaces the list; any other offset
 * appends to it. The adapter is created lazily and kept by the fragment, so it survives a
 * recreated view.
 */
package com.pelnoren.chunk.controller.activity.gold.fr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseFragment
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.recycler.GridDecoration
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity
import com.pelnoren.chunk.controller.adapter.gold.GoldCoinShopGoodsAdapter
import com.pelnoren.party.R

class GoldCoinShopGoodsFragment : BaseFragment() {
    private var dp10 = DipPxConversion.dip2px(10f)

    private var listener: OnItemClickListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null

    /**
     * This stays at -1 unless it is set by newInstance or by a caller, because the property is
     * public.
     */
    var classifyId = -1
    private val mAdapter by lazy {
        GoldCoinShopGoodsAdapter().apply {
            setOnItemClickListener { entity ->
                listener?.onItemClick(entity)
            }
        }
    }

    fun interface OnItemClickListener {
        fun onItemClick(entity: GoldCoinProductsEntity)
    }

    fun interface OnLoadMoreListener {
        fun onLoadMore(classifyId: Int, offset: Int)
    }

    companion object {
        @JvmStatic
        fun newInstance(
            classifyId: Int,
            listener: OnItemClickListener,
            loadMoreListener: OnLoadMoreListener
        ): GoldCoinShopGoodsFragment {
            val fragment = GoldCoinShopGoodsFragment()
            fragment.classifyId = classifyId
            fragment.listener = listener
            fragment.loadMoreListener = loadMoreListener
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gold_shop_list_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvGoods = view.findViewById<RecyclerView>(R.id.rvGoods)
        if (rvGoods.adapter == null) {
            rvGoods.adapter = mAdapter
        }
        rvGoods.addItemDecoration(GridDecoration(dp10, 0, false, 1))
        mAdapter.setLoadMoreCallback {
            // The offset is the item count when the request fires. For example, after a 20-item
            // first page, the call is onLoadMore(classifyId, 20).
            loadMoreListener?.onLoadMore(classifyId, mAdapter.itemCount)
        }
    }

    /**
     * The default offset of 0 marks a first page, which replaces any existing items.
     */
    fun setData(list: List<GoldCoinProductsEntity>?, offset: Int = 0) {
        if (offset == 0) {
            mAdapter.setData(list)
            mAdapter.setLoadMoreCompleted(true)
        } else {
            // On a later page, a null or empty result is reported to the adapter as false and adds
            // nothing. A non-empty page is appended and reported as true.
            if (list.isNullOrEmpty()) {
                mAdapter.setLoadMoreCompleted(false)
            } else {
                mAdapter.addData(list)
                mAdapter.setLoadMoreCompleted(true)
            }
        }
    }

    /**
     * Exposes the adapter's count, for example to compute the next offset outside the fragment.
     */
    val itemCount: Int
        get() {
            return mAdapter.getItemCount()
        }

    fun onReceiveLoadFailed() {
        // A failed load is reported with true, the same as a successful page, and leaves the
        // current items unchanged.
        mAdapter.setLoadMoreCompleted(true)
    }

}
