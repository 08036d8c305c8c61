/*
 * Runs the VIP shop flow where the VIP is bought as a gift for another user instead of for the
 * current user. receiveParam stores the recipient, relationship and follow source from the
 * launching intent, and getUserId, initViews, buildShopPayIntentExtra and paySuccess read them
 * later. initData loads the gift product list, and onShopVipSuccess fills the free and paid
 * adapters when it arrives. After payment, the same recipient data is forwarded to the gift
 * success screen.
 */
package com.pelnoren.chunk.controller.activity.users.vip

import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.user.shop.VipProductEntity
import com.pelnoren.chunk.model.user.shop.VipShopData
import com.pelnoren.party.R

class VipGiftShopActivity : VipShopActivity() {
    private var userEntity: BaseUserEntity? = null
    private var relationShip = 0
    private var followSource: FollowConfig.FollowSource = FollowConfig.FollowSource.DEFAULT_FOLLOW

    private lateinit var contentLayout: ConstraintLayout

    /**
     * 魅力值提示
     */
    private var charmTips: BaseTextView? = null

    override fun receiveParam() {
        super.receiveParam()
        val intent = intent
        userEntity = intent.getParcelableExtraCompat("user_info", BaseUserEntity::class.java)
        relationShip = intent.getIntExtra("relationShip", 0)
        // A missing extra, or one that is not a FollowSource, falls back to DEFAULT_FOLLOW.
        followSource = intent.getSerializableExtra("followSource") as? FollowConfig.FollowSource
            ?: FollowConfig.FollowSource.DEFAULT_FOLLOW
    }

    override fun isVipGift() = true

    override fun initData() {
        mShopData = VipShopData(this, this)
        //获取赠送vip商品数据
        mShopData.getOnlineVipGiftProduct(mVipOriginFrom)
    }

    override fun initViews() {
        super.initViews()
        contentLayout = findViewById(R.id.content_layout)
        val tvGiftTitle = findViewById<BaseTextView>(R.id.tvGiftTitle)
        findViewById<BaseTextView>(R.id.tv_left_hint).visibility = View.INVISIBLE
        tvGiftTitle.visibility = View.VISIBLE
        val marginTop17dp = DipPxConversion.dip2px(this, 17f)
        val marginTop20dp = DipPxConversion.dip2px(this, 20f)
        tvGiftTitle.text = getString(R.string.vip_gift_pay_content, userEntity?.nickname)
        findViewById<BaseTextView>(R.id.tv_top_vip_privilege).visibility = View.GONE
        findViewById<View>(R.id.tv_top_hint).visibility = View.GONE
        (grid_view.layoutParams as ConstraintLayout.LayoutParams).run {
            marginStart = marginTop17dp
            topMargin = marginTop20dp
        }
        findViewById<View>(R.id.tv_grid_view_item_hint).visibility = View.GONE
        (tv_buy.layoutParams as ConstraintLayout.LayoutParams).run {
            topMargin = marginTop20dp
        }
        tv_buy.setText(R.string.vip_gift_user_list_gift)
        // The safe call leaves charmTips null if the layout has no charm_tips view; it shows the
        // current charm value and is refreshed in onShopVipSuccess.
        charmTips = findViewById<BaseTextView>(R.id.charm_tips)?.apply {
            visibility = View.VISIBLE
            text = getString(R.string.user_vip_tips, BaseUserConfig.ins().charmValue)

        }
    }

    override fun onShopVipSuccess(entity: VipProductEntity) {
        mVipProductEntity = entity
        mFreeAdapter.setData(entity.freeList)
        mAdapter.setData(entity.list, true, true)
        // With no free items, the first paid item is preselected (index 0); otherwise -1 leaves
        // the paid list unselected.
        mAdapter.setSelectIndex(if (entity.freeList.isNullOrEmpty()) 0 else -1)
        // Inserting at position 0 puts the free items ahead of the paid ones in the combined list.
        concatAdapter.addAdapter(0, mFreeAdapter)
        // Posting delays the animation until contentLayout has been laid out.
        contentLayout.post {
            onShowEnterDataAnimation(contentLayout)
        }
        charmTips?.also {
            it.text = getString(R.string.user_vip_tips, BaseUserConfig.ins().charmValue)
        }
    }

    override fun onVipProductItemClick(entity: VipProductEntity.VipProductDetailEntity) {
        super.onVipProductItemClick(entity)
        tv_grid_view_item_hint.visibility = View.GONE
    }


    override fun getUserId(): Int {
        // Without a recipient entity, 0 is returned as the user id.
        return userEntity?.userId ?: 0
    }

    override fun buildShopPayIntentExtra(
        intent: Intent?,
        detailEntity: VipProductEntity.VipProductDetailEntity
    ) {
        intent?.putExtra("pay_type", "pay_type_vip_gift")
        // The extra bundles the chosen product, the origin and the recipient's id string.
        intent!!.putExtra(
            "vip_product", VipProductEntity.VipProductDetailExtEntity(
                detailEntity,
                mVipOriginFrom,
                userEntity?.userIdString
            )
        )
    }

    override fun paySuccess(duration: String?) {
        val intent = Intent(this, VipGiftShopSuccessActivity::class.java)
        intent.putExtra("user_info", userEntity)
        intent.putExtra("relationShip", relationShip)
        // This passes followSource.source, not the enum object that receiveParam read.
        intent.putExtra("followSource", followSource.source)
        // A null or empty duration, for example "", falls back to the selected product's name.
        if (!TextUtils.isEmpty(duration))
            intent.putExtra("vipDuration", duration)
        else
            intent.putExtra("vipDuration", mVipProductDetailEntity.name)
        startEnterActivity(intent)
    }

}
