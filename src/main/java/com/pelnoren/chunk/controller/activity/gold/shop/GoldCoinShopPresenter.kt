/*
 * Drives the gold coin shop screen. It reads the entry source from the launch intent, loads the
 * first page when the view is created and shows the coin balance on every resume. View requests
 * for pages, details and gift claims reach the model only while activity.checkRun() is true. Model
 * results go back to the view, to a gift dialog or to GoldDressActivity. After a gift claim or a
 * return from GoldDressActivity, only the pack is reloaded, with isRefreshPack set so the result
 * reaches onReceivePackEntity instead of the product list.
 */
package com.pelnoren.chunk.controller.activity.gold.shop

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.controller.activity.gold.dress.GoldDressActivity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinAwardsEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinClassifyEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinPackEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity

class GoldCoinShopPresenter : GoldCoinShopContract.IPresenter(),
    GoldCoinShopContract.IModel.IModelCallback {

    /**
     * Stays empty unless the launch intent carries gold_source_type; when it is empty, the model
     * sends no source parameter.
     */
    private var source: String = ""

    companion object {
        /**
         * Request code passed when starting GoldDressActivity.
         */
        const val OPEN_CODE: Int = 0x111
    }

    override fun onIViewReceivedIntent(
        intent: Intent?,
        isRestored: Boolean,
        savedState: Bundle?
    ) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            source = intent.getStringExtra("gold_source_type").orEmpty()
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Must be registered before the first request, or the model would drop that request's
        // result.
        mModel.setModelDataCallback(this@GoldCoinShopPresenter)
        val activity: FragmentActivity = mView.onProvideViewInstance()
        mModel.requestGoldCoinShopData(activity, source)
    }

    override fun onIViewResumed() {
        super.onIViewResumed()

        onRefreshGold()
    }

    /**
     * Reads the balance from BaseUserConfig rather than the server, so it shows whatever value was
     * stored last.
     */
    private fun onRefreshGold() {

        mView.onRefreshGold(BaseUserConfig.ins().getGoldCoinNum())

    }

    override fun onReceiveRequestGoodsList(classifyId: Int, offset: Int) {
        val activity: FragmentActivity = mView.onProvideViewInstance()
        if (activity.checkRun()) {
            mModel.requestGoldCoinShopData(activity, source, classifyId, offset)
        }
    }

    override fun requestGoldDressDetails(entity: GoldCoinProductsEntity) {
        val activity: FragmentActivity = mView.onProvideViewInstance()
        if (activity.checkRun()) {
            mModel.requestProductDetail(activity, entity.productId)
        }
    }

    override fun requestReceiveGoldGift(entity: GoldCoinAwardsEntity) {
        val activity: FragmentActivity = mView.onProvideViewInstance()
        if (activity.checkRun()) {
            mModel.requestReceiveGift(activity, entity.awardId, entity)
        }

    }

    override fun onReceivedShopListSuccess(
        offset: Int,
        classifyId: Int,
        classifies: List<GoldCoinClassifyEntity>?,
        products: List<GoldCoinProductsEntity>?,
        pack: GoldCoinPackEntity?,
        isRefreshPack: Boolean
    ) {
        // Pack refreshes update only the pack; any classifications and products in that response
        // are not passed on.
        if (isRefreshPack) {
            mView.onReceivePackEntity(pack)
        } else {
            mView.onReceivedShopListSuccess(offset, classifyId, classifies, products, pack)
        }
    }

    override fun onReceivedShopListFailed(classifyId: Int, errno: Int, errMsg: String?) {
        mView.onReceivedShopListFailed(classifyId)
    }

    override fun onReceivedGiftSuccess(kdNum: Int, coinAwardsEntity: GoldCoinAwardsEntity, exchangeKdNum: Int) {
        val activity: FragmentActivity = mView.onProvideViewInstance()
        if (activity.checkRun()) {
            GoldGiftPackDialog.show(
                activity,
                coinAwardsEntity,
                true,
                0,
                exchangeKdNum
            ) {
                // Runs when the dialog invokes this lambda, and reloads only the pack.
                mModel.requestGoldCoinShopData(activity, source, isRefreshPack = true)
            }
        }
    }

    override fun onReceivedGiftFailed(errno: Int, errMsg: String?) {
        // Only errno 450041 and 450042 trigger a first-page reload; other failures leave the
        // screen as it is.
        when (errno) {
            450041, 450042 -> {
                val activity: FragmentActivity = mView.onProvideViewInstance()
                mModel.requestGoldCoinShopData(activity, source)
            }
        }
    }

    override fun onReceivedDetailSuccess(entity: GoldCoinProductDetailEntity) {
        val activity: FragmentActivity = mView.onProvideViewInstance()
        if (activity.checkRun()) {
            // putExtra needs GoldCoinProductDetailEntity to be Parcelable or Serializable; the
            // result returns through handleActivityResult.
            val intent = Intent(activity, GoldDressActivity::class.java)
            intent.putExtra("info", entity)
            activity.startActivityForResult(intent, OPEN_CODE)
        }
    }

    override fun onReceivedDetailFailed(errno: Int, errMsg: String?) {

    }

    /**
     * Reloads the pack for every result delivered here, whatever requestCode or resultCode
     * arrives.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.handleActivityResult(requestCode, resultCode, data)

        val activity: FragmentActivity = mView.onProvideViewInstance()
        if (activity.checkRun()) {
            mModel.requestGoldCoinShopData(activity, source, isRefreshPack = true)
        }
    }


}
