/*
 * Runs the gold coin shop screen: the presenter reports shop data to onReceivedShopListSuccess or
 * onReceivedShopListFailed, and the first response with a non-empty classify list builds two
 * ViewPager2s once, a paged classify grid of 10 entries per page and a goods pager with one
 * fragment per classify. originalClassifyList, goodsFragment and the vpContent page index share
 * one order, so a classifyId is turned into a page by its position in originalClassifyList.
 * stateFrameLayout.state codes are 1 loading, 2 failed, 3 content and 4 empty. onReceivePackEntity
 * caches consumedGold and draws the gift pack strip, whose views carry award entities in their
 * tags for the shared click listener.
 */
package com.pelnoren.chunk.controller.activity.gold.shop

import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.indicator.DesignV100PagerIndicator
import com.pelnoren.chunk.controller.activity.gold.fr.GoldCoinShopClassifyFragment
import com.pelnoren.chunk.controller.activity.gold.fr.GoldCoinShopGoodsFragment
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinAwardsEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinClassifyEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinPackEntity
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductsEntity
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.party.R

/**
 * 金币商店.
 * "source"字段取值: [SOURCE_LINK], [SOURCE_HOMEPAGE], [SOURCE_ROOM], [SOURCE_DRESS_COLLECTION]
 */
class GoldCoinShopActivityV2  : BaseMVPFrameActivity<GoldCoinShopContract.IPresenter, GoldCoinShopContract.IModel>(), GoldCoinShopContract.IView {

    override fun initViews() {

        StatusBarUtil.setStatusBarTranslucentMode(this, false)

        setContentView(R.layout.activity_gold_coin_shop)

        // When the status bar can be styled, the title's top margin is set to the status bar
        // height so the title starts below the translucent bar.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            findViewById<View>(R.id.vTitle).also {
                it.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    topMargin = StatusBarUtil.getStatusBarHeight(this@GoldCoinShopActivityV2)
                }
            }
        }

        // 左上返回按钮
        findViewById<ImageView>(R.id.imgBack)?.setOnClickListener(mClickListener)
        // 金币数量入口
        findViewById<LinearLayout>(R.id.goldLayout)?.setOnClickListener(mClickListener)
        // 右上礼物背包按钮
        findViewById<ImageView>(R.id.imgBackpack)?.setOnClickListener(mClickListener)

        // Swiping the goods pager is off, so its page changes only through classify taps, which
        // call setCurrentItem in initClassifyFragment.
        vpContent.isUserInputEnabled = false
        // Retry on the failed page: if the classify pager is showing, the current goods page's
        // classify is reloaded from offset 0; otherwise the whole shop list is requested again.
        stateFrameLayout.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                if (vpClassify.isVisible){ // 需要根据viewpager当前的页码拿数据
                    val currentClassifyIndex = vpContent.currentItem
                    // Matching on index is a lookup by the current page; if that index is not in
                    // the list, nothing is requested and the failed page stays.
                    originalClassifyList.withIndex().firstOrNull { it.index == currentClassifyIndex }?.also {
                        mPresenter.onReceiveRequestGoodsList(it.value.classifyId ,0)
                        stateFrameLayout.state = 1 // 加载中
                    }
                }else{ // 分类为空，只有分类为空的时候才会展示上一层的全部分类接口的失败界面
                    // classifyId -1 requests the unfiltered list, the same value
                    // onReceivedShopListSuccess routes to the first goods fragment.
                    mPresenter.onReceiveRequestGoodsList(-1 ,0)
                    stateFrameLayout.state = 1 // 加载中
                }
            }

        })
        // Taps on the empty page are ignored.
        stateFrameLayout.setEmptyPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
            override fun onClicked() {
                // do nothing.
            }
        })
    }

    /*
     * 获取当前控件.
     */
    private val totalGold by lazy { findViewById<BaseTextView>(R.id.totalGold) }
    /**
     * These lazies cache their first lookup, so the first access must come after setContentView in
     * initViews; an earlier access would cache a missing view.
     */
    private val vpClassify by lazy { findViewById<ViewPager2>(R.id.vpClassify) }
    private val indicator by lazy { findViewById<DesignV100PagerIndicator>(R.id.indicator) }
    private val stateFrameLayout by lazy { findViewById<NestedStateFrameLayout>(R.id.stateFrameLayout) }
    private val vpContent by lazy { findViewById<ViewPager2>(R.id.vpContent) }
    private val vsGiftPackMultipleStyle by lazy { findViewById<ViewStub>(R.id.vsGiftPackMultipleStyle) }
    private val vsGiftPackSingleStyle by lazy { findViewById<ViewStub>(R.id.vsGiftPackSingleStyle) }

    /**
     * Views inflated from the stubs, kept because a ViewStub can only be inflated once; null means
     * that style has not been shown yet.
     */
    private var giftPackMultipleView : View? = null
    private var giftPackSingleView : View? = null

    /**
     * classifyFragment holds one fragment per page of up to 10 classifies; goodsFragment holds one
     * per classify in originalClassifyList order; heights receives the height each classify page
     * reports.
     */
    private val classifyFragment = mutableListOf<GoldCoinShopClassifyFragment>()
    private val goodsFragment = mutableListOf<GoldCoinShopGoodsFragment>()
    private val heights = mutableListOf<Int>()

    /** 上层完整的原始分类列表. */
    private val originalClassifyList = mutableListOf<GoldCoinClassifyEntity>()

    /**
     * One listener serves back, gold, backpack and every gift view; gift views find their award
     * through the GoldCoinAwardsEntity stored in their tag.
     */
    private val mClickListener = object : OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            v ?: return
            when (v.id) {
                // The gold entry opens the account screen with 1, and the backpack button opens it
                // with 2.
                R.id.imgBack -> onBackPressed()

               R.id.goldLayout ->{
                   // 跳转到资产管理,金币Tab展示
                   UserAccountActivity.open(this@GoldCoinShopActivityV2,1,null)
                }

                R.id.imgBackpack -> {
                    UserAccountActivity.open(this@GoldCoinShopActivityV2,2,null)
                }

                R.id.tvGift1Amount,
                R.id.ivGift1,
                R.id.tvGift1AmountSingle,
                R.id.ivGift1Single,
                R.id.tvGift2Amount,
                R.id.ivGift2,
                R.id.tvGift2AmountSingle,
                R.id.ivGift2Single,
                R.id.tvGift3Amount,
                R.id.ivGift3,
                R.id.tvGift4Amount,
                R.id.ivGift4 -> {

                    // A view without an award tag does nothing. Example: award gold 500,
                    // consumedGold 600, not received → claimed at once; award gold 800 → the gift
                    // pack dialog opens instead.
                    val giftPackEntity = if (v.tag is GoldCoinAwardsEntity) {v.tag as GoldCoinAwardsEntity}else null
                    giftPackEntity?.also {
                        // 已消费金币达标且未领取时直接领取，否则展示礼包弹窗
                        if (giftPackEntity.gold <= consumedGold && !giftPackEntity.isReceived()){ // 立即领取
                            mPresenter.requestReceiveGoldGift(giftPackEntity)
                        }else {// 展示礼包弹窗
                            GoldGiftPackDialog.show(this@GoldCoinShopActivityV2, it,false, consumedGold)
                        }
                    }
                }
            }

        }
    }

    /** 已消费金币数. */
    private var consumedGold = 0
    /**
     * Shows the balance the presenter reports; consumedGold is a separate field, set only by
     * onReceivePackEntity.
     */
    override fun onRefreshGold(goldCoinNum : Long) {
        totalGold.text = goldCoinNum.toString() // 刷新当前余额
    }

    override fun onReceivedShopListSuccess(offset : Int,classifyId: Int, classifies: List<GoldCoinClassifyEntity>?, products: List<GoldCoinProductsEntity>?, pack: GoldCoinPackEntity?) {
        // The empty check runs only while the classify pager is still hidden, i.e. before any
        // classify list has been accepted; an empty first response shows the shop-empty layout and
        // returns without drawing packs or products.
        if (vpClassify.visibility == View.GONE){ // vpClassify 已经被隐藏了，说明第一次分类列表就为空
            if (classifies.isNullOrEmpty()){ //分类为空
                stateFrameLayout.setEmptyRes(R.layout.gold_shop_empty_layout)
                stateFrameLayout.state = 4 // 空页面
                return
            }
        }
        stateFrameLayout.state = 3 // 内容

        // 礼包layout
        onReceivePackEntity(pack) //多样式礼包布局与单一样式礼包布局

        // initClassify does anything only the first time it sees a non-empty list, so classifies
        // in later responses are ignored.
        initClassify(classifies) // viewpager-fragment + indicator

        // 分页加载商品
        val itemCount = originalClassifyList.withIndex().firstOrNull { it.value.classifyId == classifyId }?.let { goodsFragment.getOrNull(it.index)?.itemCount }

        // The list-empty page shows only when the response is empty and that classify has nothing
        // loaded yet. Example: a load-more at offset 20 that returns nothing, with 20 items
        // loaded, has itemCount 20 and falls through to setData.
        if(products.isNullOrEmpty() && itemCount==0){ // 该分类下没有商品，展示空页面
            stateFrameLayout.setEmptyRes(R.layout.gold_shop_list_empty_layout)
            stateFrameLayout.state = 4 // 空页面
        } else if (classifyId != -1){ // 请求某个特定分类下的商品
            originalClassifyList.withIndex().firstOrNull { it.value.classifyId == classifyId }?.also { po ->
                goodsFragment.getOrNull(po.index)?.setData(products,offset)
            }
        }else { // 默认行为，请求所有商品列表
            // Unfiltered results go to the first goods fragment.
            goodsFragment.getOrNull(0)?.setData(products,offset)
        }
    }

    /**
     * With no classify pager the whole screen shows the failed page; otherwise only the matching
     * goods fragment is told about the failure.
     */
    override fun onReceivedShopListFailed(classifyId : Int) {
        if (vpClassify.visibility == View.GONE){ // vpClassify 已经被隐藏了，说明第一次分类不展示，展示的是非分类列表
            stateFrameLayout.state = 2 // 失败
        }else { // 某个分类加载更多失败
            // 获取当前分类，判断current是否和classify相同
            val currentClassifyIndex = vpContent.currentItem
            originalClassifyList.withIndex().firstOrNull { it.value.classifyId == classifyId }?.let { goodsFragment.getOrNull(it.index)?.also {fragment ->
                fragment.onReceiveLoadFailed()
                // The full failed page also shows when the failing classify is the page on screen
                // and has no items, so a failed first load is not left on the loading state.
                if (it.index == currentClassifyIndex && fragment.itemCount == 0){
                    stateFrameLayout.state = 2 // 失败
                }
            } }
        }
    }

    /**
     * Presenter and model instances supplied to the MVP base activity.
     */
    override fun providePresenter(): GoldCoinShopPresenter {
        return GoldCoinShopPresenter()
    }

    override fun provideModel(): GoldCoinShopModel {
        return GoldCoinShopModel()
    }

    override fun initData() {
    }

    /**
     * Runs the setup only while vpClassify is not yet VISIBLE, so the pagers are built once.
     * Example: 23 classifies become pages of 10, 10 and 3, and with more than one page the
     * indicator is shown.
     */
    private fun initClassify(classifies: List<GoldCoinClassifyEntity>?) {
        // 有多个分类列表需要显示
        if (vpClassify.visibility != View.VISIBLE){
            if (classifies.isNullOrEmpty()){ // 分类为空时不处理
                return
            }
            vpClassify.visibility = View.VISIBLE
            val newItems = classifies.chunked(10) // 一页10个

            originalClassifyList.clear()
            originalClassifyList.addAll(classifies)
            // Marks the first classify as selected.
            classifies.getOrNull(0)?.also { it.isSelected = true } //第一个分类默认勾选

            if (newItems.size > 1) { indicator.visibility = View.VISIBLE } // 超过一页就展示页码指示器
            initClassifyFragment(newItems)
            initClassifyPager() // 初始化分类列表
            // Goods fragments must exist before initProductsPager, which sizes its offscreen limit
            // and adapter from goodsFragment.
            initProductsFragment() // 初始化商品列表fragments
            initProductsPager()
        }
    }

    /**
     * @param group : 按页分组的分类列表
     */
    private fun initClassifyFragment(group: List<List<GoldCoinClassifyEntity>>) {
        classifyFragment.clear()
        // Each page fragment gets two callbacks: a classify tap and a height report. A tap clears
        // the selection on every other classify page and then moves vpContent, without animation,
        // to the index of the tapped classifyId in originalClassifyList. A height report from page
        // i is inserted into heights at position i.
        group.withIndex().forEach { (i ,items) ->
            classifyFragment.add(GoldCoinShopClassifyFragment.newInstance(items, { click ->
                for ((i, fragment) in classifyFragment.withIndex()) {
                    if (i != vpClassify.currentItem) fragment.cancelSelection()
                }
                val newIndex: Int? = originalClassifyList.withIndex().firstOrNull { it.value.classifyId == click.classifyId }?.index
                newIndex?.also { vpContent.setCurrentItem(it,false) }
            }, { height ->
                heights.add(i, height)
            }))
        }
    }


    /**
     * One goods fragment per classify, in originalClassifyList order. Item taps ask the presenter
     * for dress details, and load-more requests the same classify from the given offset.
     */
    private fun initProductsFragment() {
        goodsFragment.clear()
        originalClassifyList.forEach {
            goodsFragment.add(GoldCoinShopGoodsFragment.newInstance(it.classifyId, listener = {
                mPresenter.requestGoldDressDetails(it)
            }, loadMoreListener = {classifyId , offset->
                mPresenter?.onReceiveRequestGoodsList(classifyId,offset)
            }))
        }
    }

    private fun initProductsPager() {
        // With the offscreen limit equal to the page count every goods page stays attached, so
        // loaded items and itemCount survive page switches; state saving is off and the adapter
        // hands out the prebuilt instances.
        vpContent.offscreenPageLimit = goodsFragment.size
        vpContent.isSaveEnabled = false
        vpContent.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = goodsFragment.size

            override fun createFragment(position: Int) = goodsFragment[position]
        }

        vpContent.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Selecting a goods page shows content, then starts the first page load, shown as
            // loading, only for a classify whose fragment has no items yet.
            override fun onPageSelected(position: Int) {
                stateFrameLayout.state = 3 // 内容
                goodsFragment.getOrNull(position)?.also {
                    // 请求获取商品列表第一页. itemCount == 0 表示该分类列表还没有加载过
                    if (it.itemCount==0){
                        mPresenter?.onReceiveRequestGoodsList(it.classifyId,0)
                        stateFrameLayout.state = 1 // 加载中
                    }
                }
            }
        })
    }

    private fun initClassifyPager() {
        // Up to 3 classify pages are kept offscreen on each side.
        vpClassify.offscreenPageLimit = 3 // 预加载3页
        vpClassify.isSaveEnabled = false
        // The indicator is bound to the classify pager before its adapter is set.
        indicator.bindViewPager2(vpClassify)

        vpClassify.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = classifyFragment.size

            override fun createFragment(position: Int) = classifyFragment[position]
        }
        vpClassify.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Blends the heights of the two pages being crossed so the pager resizes while
                // scrolling, and returns when the next page's height is unknown, including when
                // heights is empty. Example: heights 300 and 200 at offset 0.25 give 300×0.75 +
                // 200×0.25 = 275.
                if (position >= heights.size - 1) return
                val newHeight = (heights[position] * (1 - positionOffset) + heights[position + 1] * positionOffset).toInt()
                vpClassify.layoutParams = vpClassify.layoutParams.apply { height = newHeight }
            }
        })

    }

    /**
     * Both pack views are hidden first, and they stay hidden when pack is null or has no awards;
     * that return leaves onReceivePackEntity itself and keeps the previous consumedGold. One or
     * two awards use the single style, three or more the multiple style.
     */
    override fun onReceivePackEntity(pack: GoldCoinPackEntity?) {
        // 先隐藏礼包布局，有礼包时再显示
        giftPackSingleView?.also { it.visibility = View.GONE }
        giftPackMultipleView?.also { it.visibility = View.GONE }

        pack?.also { giftPackEntity ->
            // 缓存完成礼包金币数
            if (giftPackEntity.goldCoinAwardsEntities.isNullOrEmpty()) return
            consumedGold = giftPackEntity.consumedGold
            if ((giftPackEntity.goldCoinAwardsEntities.size) < 3){
                // 不超过2个礼包时使用单一样式礼包
                initShopGiftPackSingle(pack)
            }else{
                // 3个及以上礼包时使用多样式礼包
                initShopGiftPackMultiple(pack)
            }
        }

    }

    /**  多个礼包在一行 */
    private fun initShopGiftPackMultiple(pack: GoldCoinPackEntity){
        // The stub is inflated on first use only; later packs reuse the same view.
        if (giftPackMultipleView == null) { giftPackMultipleView =  vsGiftPackMultipleStyle.inflate() }

        giftPackMultipleView?.also {  parentView ->
            parentView.visibility = View.VISIBLE

            // Pack title and consumed gold total.
            parentView.findViewById<BaseTextView>(R.id.tvTitle).text = pack.title
            parentView.findViewById<BaseTextView>(R.id.tvAmount).text = pack.consumedGold.toString()

            // 礼包1
            pack.goldCoinAwardsEntities.getOrNull(0)?.also {
                val gift = parentView.findViewById<ImageFilterView>(R.id.ivGift1)
                val giftAmount = parentView.findViewById<BaseTextView>(R.id.tvGift1Amount)
                //  - 没有领取的礼包: "已消费的金币 >=金币配置"时显示原图，"已消费的金币 < 金币配置"时显示黑白图
                parentView.findViewById<View>(R.id.ivGift1Finish).also { finish ->
                    finish.visibility = if (it.isReceived()) View.VISIBLE else View.GONE
                }
                // Saturation 1 keeps the image in full color once consumed gold reaches the
                // award's gold; 0 makes it greyscale. Example: consumed 300 and award 500 give
                // greyscale.
                gift.setSaturation(if (pack.consumedGold >= it.gold) 1f else 0f)
                giftAmount.text = it.gold.toString()
                // Both the image and the amount are clickable and tagged with the award, which the
                // shared listener reads back.
                gift.setOnClickListener(mClickListener)
                giftAmount.setOnClickListener(mClickListener)
                gift.tag = it
                giftAmount.tag = it
            }
            // 礼包2
            pack.goldCoinAwardsEntities.getOrNull(1)?.also {
                val gift = parentView.findViewById<ImageFilterView>(R.id.ivGift2)
                val giftAmount = parentView.findViewById<BaseTextView>(R.id.tvGift2Amount)
                //  - 没有领取的礼包: "已消费的金币 >=金币配置"时显示原图，"已消费的金币 < 金币配置"时显示黑白图
                parentView.findViewById<View>(R.id.ivGift2Finish).also { finish ->
                    finish.visibility = if (it.isReceived()) View.VISIBLE else View.GONE
                }
                gift.setSaturation(if (pack.consumedGold >= it.gold) 1f else 0f)
                giftAmount.text = it.gold.toString()
                gift.setOnClickListener(mClickListener)
                giftAmount.setOnClickListener(mClickListener)
                gift.tag = it
                giftAmount.tag = it
            }
            // 礼包3
            pack.goldCoinAwardsEntities.getOrNull(2)?.also {
                val gift = parentView.findViewById<ImageFilterView>(R.id.ivGift3)
                val giftAmount = parentView.findViewById<BaseTextView>(R.id.tvGift3Amount)
                //  - 没有领取的礼包: "已消费的金币 >=金币配置"时显示原图，"已消费的金币 < 金币配置"时显示黑白图
                parentView.findViewById<View>(R.id.ivGift3Finish).also { finish ->
                    finish.visibility = if (it.isReceived()) View.VISIBLE else View.GONE
                }
                gift.setSaturation(if (pack.consumedGold >= it.gold) 1f else 0f)
                giftAmount.text = it.gold.toString()
                gift.setOnClickListener(mClickListener)
                giftAmount.setOnClickListener(mClickListener)
                gift.tag = it
                giftAmount.tag = it
            }
            // 礼包4
            pack.goldCoinAwardsEntities.getOrNull(3)?.also {
                val gift = parentView.findViewById<ImageFilterView>(R.id.ivGift4)
                val giftAmount = parentView.findViewById<BaseTextView>(R.id.tvGift4Amount)
                //  - 没有领取的礼包: "已消费的金币 >=金币配置"时显示原图，"已消费的金币 < 金币配置"时显示黑白图
                parentView.findViewById<View>(R.id.ivGift4Finish).also { finish ->
                    finish.visibility = if (it.isReceived()) View.VISIBLE else View.GONE
                }
                // Slot 4 is made visible here because a previous pack with three awards may have
                // hidden it in the branch below; awards past the fourth are not shown.
                gift.visibility = View.VISIBLE
                gift.setSaturation(if (pack.consumedGold >= it.gold) 1f else 0f)
                giftAmount.visibility = View.VISIBLE
                giftAmount.text = it.gold.toString()
                gift.setOnClickListener(mClickListener)
                giftAmount.setOnClickListener(mClickListener)
                gift.tag = it
                giftAmount.tag = it
            }?:kotlin.run {
                // With exactly three awards, the fourth slot and its finish mark are hidden.
                parentView.findViewById<View>(R.id.ivGift4).visibility = View.GONE
                parentView.findViewById<View>(R.id.tvGift4Amount).visibility = View.GONE
                parentView.findViewById<View>(R.id.ivGift4Finish).visibility = View.GONE
            }

        }
    }

    /**
     * Single style for up to two awards, with the same tag, saturation and finish-mark rules as
     * the multiple style.
     */
    private fun initShopGiftPackSingle(pack: GoldCoinPackEntity){
        if (giftPackSingleView == null) { giftPackSingleView =  vsGiftPackSingleStyle.inflate() }
        giftPackSingleView?.also {  parentView ->
            parentView.visibility = View.VISIBLE

            parentView.findViewById<BaseTextView>(R.id.tvTitle).text = pack.title
            parentView.findViewById<BaseTextView>(R.id.tvAmount).text = pack.consumedGold.toString()

            pack.goldCoinAwardsEntities.getOrNull(0)?.also {
                val gift = parentView.findViewById<ImageFilterView>(R.id.ivGift1Single)
                val giftAmount = parentView.findViewById<BaseTextView>(R.id.tvGift1AmountSingle)
                //  - 没有领取的礼包: "已消费的金币 >=金币配置"时显示原图，"已消费的金币 < 金币配置"时显示黑白图
                parentView.findViewById<View>(R.id.ivGift1Finish).also { finish ->
                    finish.visibility = if (it.isReceived()) View.VISIBLE else View.GONE
                }
                gift.setSaturation(if (pack.consumedGold >= it.gold) 1f else 0f)
                giftAmount.text = it.gold.toString()
                gift.setOnClickListener(mClickListener)
                giftAmount.setOnClickListener(mClickListener)
                gift.tag = it
                giftAmount.tag = it
            }

            pack.goldCoinAwardsEntities.getOrNull(1)?.also {
                // The progress image is shown whether or not a second award exists.
                parentView.findViewById<View>(R.id.ivProgress).also { it.visibility = View.VISIBLE }
                val gift = parentView.findViewById<ImageFilterView>(R.id.ivGift2Single)
                val giftAmount = parentView.findViewById<BaseTextView>(R.id.tvGift2AmountSingle)
                //  - 没有领取的礼包: "已消费的金币 >=金币配置"时显示原图，"已消费的金币 < 金币配置"时显示黑白图
                parentView.findViewById<View>(R.id.ivGift2Finish).also { finish ->
                    finish.visibility = if (it.isReceived()) View.VISIBLE else View.GONE
                }
                // The second slot is made visible again in case a one-award pack hid it earlier.
                gift.visibility = View.VISIBLE
                gift.setSaturation(if (pack.consumedGold >= it.gold) 1f else 0f)
                giftAmount.visibility = View.VISIBLE
                giftAmount.text = it.gold.toString()
                gift.setOnClickListener(mClickListener)
                giftAmount.setOnClickListener(mClickListener)
                gift.tag = it
                giftAmount.tag = it
            }?:kotlin.run {
                parentView.findViewById<View>(R.id.ivProgress).also { it.visibility = View.VISIBLE }
                // With one award, the second slot and its finish mark are hidden.
                parentView.findViewById<View>(R.id.ivGift2Single).visibility = View.GONE
                parentView.findViewById<View>(R.id.tvGift2AmountSingle).visibility = View.GONE
                parentView.findViewById<View>(R.id.ivGift2Finish).visibility = View.GONE
            }
        }
    }

    /**
     * Values for the "source" field listed in the class doc; none of them is read in this class.
     */
    companion object{
        const val SOURCE_DRESS_COLLECTION = "DressCollection"
        const val SOURCE_HOMEPAGE = "HomePage"
        const val SOURCE_LINK = "link"
        const val SOURCE_ROOM = "room"
    }
}
