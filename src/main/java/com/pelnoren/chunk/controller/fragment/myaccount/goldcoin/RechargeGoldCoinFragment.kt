/*
 * Shows the gold coin recharge screen as a state layout wrapping one RecyclerView. onInitViews
 * finds the views, builds the product adapter and forwards its click events to the presenter,
 * along with retry clicks on the failure page. Presenter results come back through the IView
 * callbacks, which refresh the adapter and switch the state layout. The host activity gets
 * coin-change notices only between register and unregister calls, and newInstance passes the
 * source room to the screen through fragment arguments.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.goldcoin

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.adapter.users.myaccount.goldcoin.RechargeGoldCoinProductAdapter
import com.pelnoren.chunk.controller.adapter.users.myaccount.goldcoin.RechargeGoldCoinProductAdapterListener
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo
import com.pelnoren.chunk.model.user.shop.GoldCoinBannerEntity
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity
import com.pelnoren.party.R

/**
 * 充值金币界面
 */
class RechargeGoldCoinFragment : BaseMVPFrameFragment2<RechargeGoldCoinContract.IPresenter, RechargeGoldCoinContract.IModel>(), RechargeGoldCoinContract.IView {

    /**
     * Only a host activity that implements this is called, and only when reward information
     * arrives with hasGoldNumber set.
     */
    interface IUpdateGoldListener {
        fun onGoldCoinChanged()
    }

    private var rechargeGoldCoinFragment_sfl_state: NestedStateFrameLayout? = null
    private var rechargeGoldCoinFragment_rv_content: RecyclerView? = null

    /**
     * Created only when an activity is attached during onInitViews; if it is null, every
     * mProductsAdapter?. call below does nothing.
     */
    private var mProductsAdapter: RechargeGoldCoinProductAdapter? = null

    /**
     * Set and cleared only by the presenter-driven register and unregister callbacks, so notices
     * stop once it is null.
     */
    private var mListener: IUpdateGoldListener? = null

    override fun onReceivedRequestGoldCoinProductInformationSucceed(
            symbol: String,
            products: List<GoldCoinEntity>?,
            myCardEnabled: Boolean,
            empty: Boolean
    ) {
        // The adapter gets its data before the state switch, so the list is filled when the
        // content state is shown.
        mProductsAdapter?.refresh(symbol, products, myCardEnabled, empty)
        rechargeGoldCoinFragment_sfl_state?.setState(3)
    }

    override fun onReceivedRequestGoldCoinProductInformationFailed() {
        // Failure only changes the state layout; the adapter keeps whatever data it had.
        rechargeGoldCoinFragment_sfl_state?.setState(2)
    }

    override fun onReceivedFashionRewardInformation(
            nextFashionRewardNeedRecharge: Int,
            nextFashionRewards: List<SimpleDressItemInfo>?,
            notReceivedFashionRewards: List<SimpleDressItemInfo>?,
            banners: List<GoldCoinBannerEntity>?,
            hasGoldNumber: Boolean
    ) {
        mProductsAdapter?.refreshFashionRewardData(nextFashionRewardNeedRecharge, nextFashionRewards, notReceivedFashionRewards, banners)
        // The reward data is refreshed first, whatever the flag; only the host notice depends on
        // hasGoldNumber.
        if (hasGoldNumber) {
            mListener?.onGoldCoinChanged()
        }
    }

    override fun onReceivedPlayBannerInstructions() {
        mProductsAdapter?.setBannerPlayState(true)
    }

    /**
     * An activity that does not implement IUpdateGoldListener leaves mListener unchanged, so a
     * host that does not implement it never gets notices.
     */
    override fun onReceivedRegisterListener() {
        val activity = activity
        if (activity is IUpdateGoldListener) {
            mListener = activity
        }
    }

    override fun onReceivedUnRegisterListener() {
        mListener = null
    }

    /**
     * A new presenter and model are returned on each call; the base class decides how often it
     * asks.
     */
    override fun providePresenter(): RechargeGoldCoinContract.IPresenter {
        return RechargeGoldCoinPresenter()
    }

    override fun provideModel(): RechargeGoldCoinContract.IModel {
        return RechargeGoldCoinModel()
    }

    override fun onInitViews(view: View) {
        rechargeGoldCoinFragment_sfl_state = view.findViewById(R.id.rechargeGoldCoinFragment_sfl_state) as NestedStateFrameLayout?
        rechargeGoldCoinFragment_rv_content = view.findViewById(R.id.rechargeGoldCoinFragment_rv_content) as RecyclerView?

        rechargeGoldCoinFragment_sfl_state?.failedPageClickedListener = object : NestedStateFrameLayout.StateClickedListener {
            // A retry always asks for products with isRestarted false, then switches the layout to
            // state 1 while the request runs.
            override fun onClicked() {
                mPresenter.requestGoldCoinProducts(false)
                rechargeGoldCoinFragment_sfl_state?.state = 1
            }
        }

        // The adapter listener only forwards to the presenter, so click handling lives in the
        // presenter.
        activity?.let {
            mProductsAdapter = RechargeGoldCoinProductAdapter(it)
            mProductsAdapter?.listener = object : RechargeGoldCoinProductAdapterListener {
                override fun onFashionRewardClicked() {
                    mPresenter.openFashionRewardPage()
                }

                override fun onGoldCoinProductClicked(product: GoldCoinEntity) {
                    mPresenter.buyGoldCoin(product)
                }

                override fun onMyCardClicked() {
                    mPresenter.openMyCardPage()
                }

                override fun onGamesBerryClicked() {
                    mPresenter.openGamesBerryPage()
                }
            }
        }

        rechargeGoldCoinFragment_rv_content?.let {
            // The layout manager comes from the adapter, so the adapter decides the grid or list
            // shape; both are null if the adapter was not created.
            it.layoutManager = mProductsAdapter?.generateLayoutManager(it.context)
            it.adapter = mProductsAdapter
        }
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_recharge_gold_coin
    }

    companion object {
        /**
         * Null or empty values are left out of the arguments, so newInstance("", "x") stores only
         * room_type and newInstance() stores an empty bundle.
         */
        fun newInstance(sourceRoomId: String? = null, sourceRoomType: String? = null): RechargeGoldCoinFragment {
            val fragment = RechargeGoldCoinFragment()
            val bundle = Bundle()
            if (sourceRoomId?.isNotEmpty() == true) {
                bundle.putString("room_id", sourceRoomId)
            }
            if (sourceRoomType?.isNotEmpty() == true) {
                bundle.putString("room_type", sourceRoomType)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
