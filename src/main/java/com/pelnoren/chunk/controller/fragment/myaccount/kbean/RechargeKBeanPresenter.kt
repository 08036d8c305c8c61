/*
 * Drives the recharge screen from model results and view lifecycle calls. On creation it
 * subscribes to the model, registers a pay-result launcher on the fragment and requests products;
 * results are cached and passed to the view. buyKBean stores the chosen product and starts the pay
 * activity, and the launcher callback shows a success dialog for that stored product. The refresh
 * state is kept in currentRefreshing and published as a fragment result, but only while the
 * fragment is resumed unless forced. buyKBean does nothing until onIViewCreated has set the
 * launcher.
 */
package com.pelnoren.chunk.controller.fragment.myaccount.kbean

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity
import com.pelnoren.chunk.controller.activity.users.shop.v2.card.MyCardListActivity
import com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.GamesBerryActivity
import com.pelnoren.chunk.model.user.shop.KDEntity
import com.pelnoren.chunk.model.user.shop.KDShopEntity
import com.pelnoren.party.R
import java.util.Locale

class RechargeKBeanPresenter : RechargeKBeanContract.IPresenter() {

    private var mSourceRoomId: String? = null

    private var mSourceRoomType: String? = null

    private var mKBeanProductInformation: KDEntity? = null

    private var mCurrentPayingProduct: KDShopEntity? = null

    private var mModelSubscription: Subscription? = null

    private var mPayLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * The last requested state is kept so that onIViewResumed can publish a state that was held
     * back while the fragment was not resumed.
     */
    private var currentRefreshing = false

    private val mModelSubscriber = object : RechargeKBeanContract.IModel.Subscriber {
        override fun onRequestKBeanProductInformationSucceed(info: KDEntity) {
            mKBeanProductInformation = info
            // The stored count is updated only when the entity carries one, so a response without
            // it keeps the previous value.
            if (info.hasKdNumb()) {
                BaseUserConfig.ins().kdNum = info.kdNumb
            }
            notifyRefreshState(false)
            this@RechargeKBeanPresenter.mView.onReceivedRequestKBeanProductInformationSucceed(
                info.currencySymbol ?: "",
                info.info,
                info.isMyCardPointEnabled(),
                info.banner,info.hasKdNumb()
            )
        }

        override fun onRequestKBeanProductInformationFailed(isRestarted: Boolean) {
            notifyRefreshState(false)
            // A failed fetch after a restart clears the refresh indicator but shows no failure, so
            // only the first fetch reports errors to the view.
            if (!isRestarted) {
                this@RechargeKBeanPresenter.mView.onReceivedRequestKBeanProductInformationFailed()
            }
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        mSourceRoomId = intent?.getStringExtra("room_id")
        mSourceRoomType = intent?.getStringExtra("room_type")
    }

    override fun onIViewCreated() {
        mModelSubscription = mModel.subscribe(mModelSubscriber)
        val fragment = mView.onProvideViewInstance() as Fragment
        // AndroidX requires result launchers to be registered before the fragment is started,
        // which is why this happens here rather than in buyKBean.
        mPayLauncher = fragment
            .registerForActivityResult(
                ActivityResultContracts
                    .StartActivityForResult()
            ) { result: ActivityResult? ->
                val activity = fragment.activity
                // A null result or any code other than RESULT_OK is treated as not paid, so no
                // dialog appears.
                val flag = result != null && result.resultCode == Activity.RESULT_OK
                // This is the product from the most recent buyKBean call, which is the one named
                // in the success message.
                val product = mCurrentPayingProduct
                if (null != activity && !activity.isFinishing && flag && product != null) {
                    mView.onReceivedSingleDialogNotify(
                        1,
                        DialogConfig.Type.Cancelable,
                        200,
                        String.format(
                            Locale.CHINA,
                            activity.resources.getString(R.string.string_pay_success),
                            product.name
                        ),
                        R.string.confirm,
                        null
                    )
                }
            }
        mView.onReceivedRegisterListener()
        requestKBeanProducts(false)
    }

    override fun onIViewRestarted() {
        // Passing true means a failure of this refetch stays silent, as handled in
        // onRequestKBeanProductInformationFailed.
        requestKBeanProducts(true)
    }

    override fun onIViewResumed() {
        mView.onReceivedPlayBannerInstructions()
        // This republishes the stored state in case an update was suppressed while the fragment
        // was paused.
        notifyRefreshState(currentRefreshing)
    }

    override fun onIViewDestroyed() {
        mView.onReceivedUnRegisterListener()
        mModelSubscription?.unsubscribe()
        mModelSubscription = null
    }

    override fun requestKBeanProducts(isRestarted: Boolean) {
        val fragment = mView.onProvideViewInstance() as Fragment
        val activity = fragment.activity
        if (null != activity && !activity.isFinishing) {
            // The start of a fetch is forced out even when not resumed. The matching false from
            // the result is published only if the fragment is resumed, or later from
            // onIViewResumed.
            notifyRefreshState(true, true)
            mModel.requestKBeanProductInformation(activity as Context, isRestarted)
        }
    }

    override fun buyKBean(product: KDShopEntity) {
        val fragment = mView.onProvideViewInstance() as Fragment
        val activity = fragment.activity
        if (null != activity && !activity.isFinishing) {
            mCurrentPayingProduct = product
            val intent = Intent(activity as Context, ShopPayActivity::class.java)
            intent.putExtra("KD_BEAN", product as Parcelable)
            val roomId = mSourceRoomId
            if (null != roomId) {
                intent.putExtra("roomId", roomId)
            }
            val roomType = mSourceRoomType
            if (null != roomType) {
                intent.putExtra("roomType", roomType)
            }
            // Currency and vendor extras are added only once product information has loaded.
            // Before that, the pay activity receives only the product, room and pay type.
            val productInformation = mKBeanProductInformation
            if (null != productInformation) {
                intent.putExtra("currency_symbol", productInformation.currencySymbol)
                intent.putExtra(
                    "currency_pay_vendors", product.paymentVendorsEntitiesArrays() as Array<out Parcelable>?
                )
                val originalData = product.paymentVendorsOriginalData
                if (null != originalData) {
                    intent.putExtra(
                        "currency_pay_vendors_original_data", originalData.toString()
                    )
                }
            }
            intent.putExtra("pay_type", "pay_type_kd")
            mPayLauncher?.launch(intent)
        }
    }

    override fun openMyCardPage() {
        val params = Bundle()
        params.putString("platform_pay", "KD_BEAN")
        mView.onReceivedOpenActivityInstructions(MyCardListActivity::class.java, params, false)
    }

    override fun openGamesBerryPage() {
        val params = Bundle()
        params.putString("platform_pay", "KD_BEAN")
        mView.onReceivedOpenActivityInstructions(GamesBerryActivity::class.java, params, false)
    }

    fun notifyRefreshState(isShow: Boolean, compel: Boolean = false) {
        currentRefreshing = isShow
        // Example: a fetch starts while the fragment is paused, so true is published. On success,
        // false is stored but not published, and onIViewResumed later publishes false. The
        // non-null assertion throws if the view returns no instance.
        if (!compel && mView.onProvideViewInstance()!!.lifecycle.currentState != Lifecycle.State.RESUMED) return
        val mActivity = mView.provideFragmentAct()
        mActivity?.lifecycle?.currentState
        // Publish the refresh state to the hosting activity's fragment result listeners
        mActivity?.supportFragmentManager?.setFragmentResult(
            "request_key", Bundle().apply { putBoolean("result_key", currentRefreshing) }
        )
    }

}
