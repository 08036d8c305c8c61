/*
 * Fragment that shows KBean recharge products in a RecyclerView. It sends product, MyCard and
 * GamesBerry clicks to the presenter and switches a NestedStateFrameLayout between states as loads
 * start, succeed or fail. The presenter and model come from the factory overrides. When the host
 * activity implements IUpdateKdListener, it is told about KD changes while registered.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.kbean

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.adapter.users.myaccount.kbean.RechargeKBeanProductAdapter
import com.pelnoren.chunk.controller.adapter.users.myaccount.kbean.RechargeKBeanProductAdapterListener
import com.pelnoren.chunk.model.user.shop.KDShopBannerEntity
import com.pelnoren.chunk.model.user.shop.KDShopEntity
import com.pelnoren.party.R

class RechargeKBeanFragment: BaseMVPFrameFragment2<RechargeKBeanContract.IPresenter, RechargeKBeanContract.IModel>(),
    RechargeKBeanContract.IView {

    private var rechargeKBeanFragment_sfl_state: NestedStateFrameLayout? = null
    private var rechargeKBeanFragment_rv_content: RecyclerView? = null

    private var mProductsAdapter: RechargeKBeanProductAdapter? = null

    private var mListener: IUpdateKdListener? = null

    companion object {

        /**
         * Null or empty room values are left out, so the arguments bundle simply lacks those keys.
         */
        fun newInstance(sourceRoomId: String? = null, sourceRoomType: String? = null): RechargeKBeanFragment {
            val fragment = RechargeKBeanFragment()
            val bundle = Bundle()
            if (null != sourceRoomId && sourceRoomId.isNotEmpty()) {
                bundle.putString("room_id", sourceRoomId)
            }
            if (null != sourceRoomType && sourceRoomType.isNotEmpty()) {
                bundle.putString("room_type", sourceRoomType)
            }
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun providePresenter(): RechargeKBeanContract.IPresenter {
        return RechargeKBeanPresenter()
    }

    override fun provideModel(): RechargeKBeanContract.IModel {
        return RechargeKBeanModel()
    }

    override fun onInitViews(view: View) {
        rechargeKBeanFragment_sfl_state = view.findViewById(R.id.rechargeKBeanFragment_sfl_state)
        rechargeKBeanFragment_rv_content = view.findViewById(R.id.rechargeKBeanFragment_rv_content)

        // Retry sends a non-restarted request and sets state 1 at once, without waiting for the
        // response.
        rechargeKBeanFragment_sfl_state?.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                mPresenter.requestKBeanProducts(false)
                rechargeKBeanFragment_sfl_state?.setState(1)
            }
        })
        // The adapter is only built when the fragment has an activity. Otherwise it stays null,
        // the list gets no adapter, and later refresh and banner calls do nothing.
        activity?.let {
            mProductsAdapter = RechargeKBeanProductAdapter(it)
            mProductsAdapter?.listener = object : RechargeKBeanProductAdapterListener {
                override fun onKBeanProductClicked(product: KDShopEntity) {
                    mPresenter.buyKBean(product)
                }

                override fun onMyCardClicked() {
                    mPresenter.openMyCardPage()
                }

                override fun onGamesBerryClicked() {
                    mPresenter.openGamesBerryPage()
                }
            }
        }
        rechargeKBeanFragment_rv_content?.let {
            // The layout manager comes from the adapter, so the adapter's own logic decides the
            // list's layout.
            it.layoutManager = mProductsAdapter?.generateLayoutManager(it.context)
            it.adapter = mProductsAdapter
        }
    }

    override fun onReceivedRequestKBeanProductInformationSucceed(symbol: String, products: List<KDShopEntity>?, myCardEnabled: Boolean, banners: List<KDShopBannerEntity>?, isKD: Boolean) {
        mProductsAdapter?.refresh(symbol, products, myCardEnabled, banners)
        rechargeKBeanFragment_sfl_state?.setState(3)
        // The host is only notified when isKD is true and a listener was registered.
        if (isKD) {//k币改变
            mListener?.onKdChanged()
        }
    }

    override fun onReceivedRequestKBeanProductInformationFailed() {
        rechargeKBeanFragment_sfl_state?.setState(2)
    }

    override fun onReceivedPlayBannerInstructions() {
        mProductsAdapter?.setBannerPlayState(true)
    }

    override fun onReceivedRegisterListener() {
        val activity = activity
        // Only a host activity that implements IUpdateKdListener is kept. Any other host gets no
        // KD change callbacks.
        if (activity is IUpdateKdListener) {
            mListener = activity
        }
    }

    override fun onReceivedUnRegisterListener() {
        // Dropping the reference stops onKdChanged from reaching the activity after unregistering.
        mListener = null
    }

    override fun provideLayoutResId(): Int {
        return R.layout.fragment_recharge_k_bean
    }

    interface IUpdateKdListener {
        fun onKdChanged()
    }
}
