/*
 * Loads gold coin product information through a model subscription, forwards it to the view, and
 * starts the pay screen for a chosen product. onIViewCreated subscribes to the model and registers
 * the pay result launcher, so it must run before buyGoldCoin. onIViewReceivedIntent supplies the
 * room extras that buyGoldCoin forwards. When the pay screen returns, the product list is reloaded
 * silently, and on success a dialog shows the quantity bought. Loading state is kept in
 * currentRefreshing and published to the host activity's FragmentManager as a fragment result. It
 * is only published while the fragment is resumed, unless the caller forces it.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.goldcoin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.controller.activity.users.shop.GoldCoinRebateActivity
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity
import com.pelnoren.chunk.controller.activity.users.shop.v2.card.MyCardListActivity
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.GamesBerryActivity
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity
import com.pelnoren.party.R
import java.util.Locale

class RechargeGoldCoinPresenter : RechargeGoldCoinContract.IPresenter() {

    private var mSourceRoomId: String? = null
    private var mSourceRoomType: String? = null
    private var mModelSubscription: Subscription? = null
    /**
     * Last successful product information. It stays null until the first load succeeds, and until
     * then buyGoldCoin sends no currency symbol or vendor extras.
     */
    private var mGoldCoinProductInformation: GoldCoinEntity.PackagedEntity? = null

    /**
     * Set just before the pay screen is launched and read when its result comes back to build the
     * success message. It is never cleared, so it holds the most recently chosen product.
     */
    private var mCurrentPayingProduct: GoldCoinEntity? = null

    private val mModelSubscriber: RechargeGoldCoinContract.IModel.Subscriber =
        object : RechargeGoldCoinContract.IModel.Subscriber {

            override fun onRequestGoldCoinProductInformationSucceed(productInformation: GoldCoinEntity.PackagedEntity) {
                mGoldCoinProductInformation = productInformation
                // The loading flag is cleared before the view gets the data, so the published
                // state never reports loading over fresh content.
                notifyRefreshState(false)
                mView.onReceivedRequestGoldCoinProductInformationSucceed(
                    productInformation.currencySymbol ?: "",
                    productInformation.productList,
                    productInformation.isMyCardPointEnabled,
                    !CollectionUtils.isEmpty(productInformation.bannerList)
                )
                val nextRechargeCosPlayItems = productInformation.nextRechargeCosPlayItems
                val canReceiveItemIds = productInformation.canReceiveItemIds
                // The banner list goes to both callbacks. The first callback only learns whether
                // that list is non-empty.
                mView.onReceivedFashionRewardInformation(
                    productInformation.nextRechargeGoldCount,
                    nextRechargeCosPlayItems,
                    canReceiveItemIds,
                    productInformation.bannerList,
                    productInformation.hasGoldNumber()
                )
            }

            override fun onRequestGoldCoinProductInformationFailed(errno: Int, errMsg: String?, isRestarted: Boolean) {
                notifyRefreshState(false)
                // Failures of silent reloads (isRestarted true) are not reported, so content
                // already on screen stays visible. Only the first load and manual retries surface
                // the failure.
                if (!isRestarted) {
                    mView.onReceivedRequestGoldCoinProductInformationFailed()
                }
            }
        }

    /**
     * Holds the last flag passed to notifyRefreshState, including values that were not published
     * because the fragment was not resumed. onIViewResumed publishes it again.
     */
    private var currentRefreshing = false
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        // These intent keys differ from the "roomId"/"roomType" keys under which buyGoldCoin
        // passes the same values to the pay screen.
        mSourceRoomId = intent?.getStringExtra("room_id")
        mSourceRoomType = intent?.getStringExtra("room_type")
    }

    private var mPayLauncher: ActivityResultLauncher<Intent>? = null
    override fun onIViewCreated() {
        mModelSubscription = mModel.subscribe(mModelSubscriber)
        val fragment = mView.onProvideViewInstance() as Fragment
        // AndroidX only accepts this registration before the fragment is started, which is why it
        // happens here rather than in buyGoldCoin.
        mPayLauncher =
            fragment.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                requestGoldCoinProducts(true)
                val activity = fragment.activity
                if (activity != null && !activity.isFinishing) {
                    if (result != null && result.resultCode == Activity.RESULT_OK) {
                        // The dialog appears only on RESULT_OK and only when a product was
                        // remembered. Its text is the pay_success string formatted with that
                        // product's quantity.
                        if (null != mCurrentPayingProduct) {
                            mView.onReceivedSingleDialogNotify(
                                1,
                                DialogConfig.Type.Cancelable,
                                200,
                                String.format(
                                    Locale.CHINA,
                                    activity.resources.getString(R.string.gold_shop_pay_success),
                                    mCurrentPayingProduct!!.quantity
                                ),
                                R.string.confirm,
                                null
                            )
                        }
                    }
                }
            }

        //寄存监听
        mView.onReceivedRegisterListener()
        // The initial load is not a restart, so it publishes loading = true before the request
        // goes out.
        requestGoldCoinProducts(false)
    }

    override fun onIViewRestarted() {
        requestGoldCoinProducts(true)
    }

    override fun onIViewResumed() {
        mView.onReceivedPlayBannerInstructions()
        // compel skips the RESUMED check, so the stored flag is republished whatever lifecycle
        // state the fragment reports at this point.
        notifyRefreshState(currentRefreshing, true)
    }

    override fun onIViewDestroyed() {
        //移除监听
        mView.onReceivedUnRegisterListener()
        // Unsubscribing stops the model from calling mModelSubscriber after the view is gone.
        mModelSubscription?.unsubscribe()
        mModelSubscription = null
    }

    override fun requestGoldCoinProducts(isRestarted: Boolean) {
        val fragment = mView.onProvideViewInstance() as Fragment
        val context: FragmentActivity? = fragment.getActivity()
        // With no activity, or one that is finishing, nothing happens: no request is sent and the
        // loading flag is left as it was.
        if (null != context && !context.isFinishing) {
            if (!isRestarted) {
                notifyRefreshState(true, true)
            }
            // The result arrives asynchronously through mModelSubscriber, which clears the loading
            // flag whether the request succeeds or fails.
            mModel.requestKBeanProductInformation(context, isRestarted)
        }
    }

    override fun buyGoldCoin(product: GoldCoinEntity) {
        val fragment = mView.onProvideViewInstance() as Fragment
        val context: FragmentActivity? = fragment.getActivity()
        if (null != context && !context.isFinishing) {
            mCurrentPayingProduct = product
            val intent = Intent(context, ShopPayActivity::class.java)
            if (null != mSourceRoomId) {
                intent.putExtra("roomId", mSourceRoomId)
            }
            if (null != mSourceRoomType) {
                intent.putExtra("roomType", mSourceRoomType)
            }
            intent.putExtra("GOLD_COIN", product)
            // Currency and vendor extras are only added once product information has loaded. A
            // purchase made before that sends only the product and the pay type.
            if (null != mGoldCoinProductInformation) {
                intent.putExtra("currency_symbol", mGoldCoinProductInformation!!.currencySymbol)
                intent.putExtra("currency_pay_vendors", product.paymentVendorsEntitiesArrays())
                if (null != product.paymentVendorsOriginalData) {
                    intent.putExtra(
                        "currency_pay_vendors_original_data",
                        product.paymentVendorsOriginalData.toString()
                    )
                }
            }
            intent.putExtra("pay_type", "pay_type_gold")
            mPayLauncher?.launch(intent)
        }
    }

    override fun openFashionRewardPage() {
        mView.onReceivedOpenActivityInstructions(GoldCoinRebateActivity::class.java, null, false)
    }

    override fun openMyCardPage() {
        val bundle = Bundle()
        bundle.putString("platform_pay", "GOLD_COIN")
        mView.onReceivedOpenActivityInstructions(MyCardListActivity::class.java, bundle, false)
    }

    override fun openGamesBerryPage() {
        val bundle = Bundle()
        bundle.putString("platform_pay", "GOLD_COIN")
        mView.onReceivedOpenActivityInstructions(GamesBerryActivity::class.java, bundle, false)
    }

    /**
     * Always stores isShow, but without compel it returns early unless the fragment is RESUMED.
     * For example, if a load fails while paused, false is stored but not sent, and onIViewResumed
     * later sends it with compel = true.
     */
    fun notifyRefreshState(isShow: Boolean, compel: Boolean = false) {
        currentRefreshing = isShow
        if (!compel && (mView.onProvideViewInstance() as Fragment).lifecycle.currentState != Lifecycle.State.RESUMED) {
            return
        }
        val context: FragmentActivity? = mView.provideFragmentAct()
        context?.lifecycle?.currentState
        if (context != null) {
            val fragmentManager = context.supportFragmentManager
            if (fragmentManager != null) {
                val bundle = Bundle().apply {
                    putBoolean("result_key", currentRefreshing)
                }
                // Goes to the activity's FragmentManager under "request_key". AndroidX keeps the
                // bundle until a listener for that key is registered, and a newer result replaces
                // an older one.
                fragmentManager.setFragmentResult("request_key", bundle)
            }
        }
    }
}
