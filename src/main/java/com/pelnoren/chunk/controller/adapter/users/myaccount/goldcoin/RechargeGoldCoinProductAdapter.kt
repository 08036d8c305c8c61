/*
 * Builds a three-column recharge grid: an optional full-width banner row first, then one cell per
 * gold coin product, then an optional card cell last. refresh and refreshFashionRewardData store
 * state in fields that getItemCount, getItemViewType and getItem all read, so positions are
 * derived on each call rather than stored. Holders tag their root view with themselves, and one
 * shared click listener reads that tag to forward taps to listener. The banner holder builds a new
 * banner adapter on every bind, and setBannerPlayState rebinds position 0 to start or stop auto
 * scroll.
 */
package com.pelnoren.chunk.controller.adapter.users.myaccount.goldcoin

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.PriceUtil
import com.pelnoren.chunk.app.widget.banner.BannerViewV2
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.adapter.users.myaccount.goldcoin.banner.RechargeGoldCoinProductBannerAdapter
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo
import com.pelnoren.chunk.model.user.shop.GoldCoinBannerEntity
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity
import com.pelnoren.party.R

/**
 * No rows appear until refresh supplies a non-empty product list, because the count stays zero
 * while the list is null or empty.
 */
class RechargeGoldCoinProductAdapter(private var mFragmentActivity: FragmentActivity) :
    BaseRecyclerViewAdapter<RechargeGoldCoinProductAdapter.AbsHolder>() {
    private var TYPE_BANNER = 0
    private var hasBannerList: Boolean = false
    private val TYPE_GOLD_COIN_PRODUCT = 1
    private val TYPE_MY_CARD = 2
    private var mKBeanProducts: List<GoldCoinEntity>? = null
    private var mSymbol: String? = null
    private var hasMyCardItem: Boolean = false
    /**
     * Product and card holders share this listener, and the tag set in each holder's init tells
     * which kind was tapped. A product holder whose last bind got a null item is ignored.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val tag = v?.tag
            if (tag is GoldCoinProductHolder) {
                val entity = tag.mHolderReferenceProduct ?: return
                listener?.onGoldCoinProductClicked(entity)
            } else if (tag is MyCardProductHolder) {
                listener?.onMyCardClicked()
            }
        }
    }
    private var mNextFashionRewardNeedRecharge = 0
    private var mNextFashionRewards: List<SimpleDressItemInfo>? = null
    private var mNotReceivedFashionRewards: List<SimpleDressItemInfo>? = null
    private var mBannerEntity: List<GoldCoinBannerEntity>? = null
    /**
     * Starts off, so the banner does not auto scroll until setBannerPlayState(true) is called.
     */
    private var mBannerState = false
    var listener: RechargeGoldCoinProductAdapterListener? = null
    /**
     * The banner spans all three columns and every other cell takes one. With six products, a
     * banner and the card, the banner fills row one, the products fill rows two and three, and the
     * card sits alone at the start of row four.
     */
    fun generateLayoutManager(context: Context): RecyclerView.LayoutManager? {
        val gridLayoutManager = GridLayoutManager(context, 3)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    TYPE_BANNER -> {
                        3
                    }
                    else -> {
                        1
                    }
                }
            }
        }
        return gridLayoutManager
    }

    fun refresh(symbol: String, kbeanProducts: List<GoldCoinEntity>?, hasMyCardItem: Boolean, hasBannerList: Boolean) {
        // The old count must be read before the fields change, because itemCount is computed from
        // them; notify receives the count from before this update.
        val oldItemCount = itemCount
        mSymbol = symbol
        mKBeanProducts = kbeanProducts
        this.hasMyCardItem = hasMyCardItem
        this.hasBannerList = hasBannerList
        notify(oldItemCount)
    }

    fun refreshFashionRewardData(
        nextFashionRewardNeedRecharge: Int,
        nextFashionRewards: List<SimpleDressItemInfo>?,
        notReceivedFashionRewards: List<SimpleDressItemInfo>?,
        bannerEntity: List<GoldCoinBannerEntity>?
    ) {
        mNextFashionRewardNeedRecharge = nextFashionRewardNeedRecharge
        mNextFashionRewards = nextFashionRewards
        mNotReceivedFashionRewards = notReceivedFashionRewards
        mBannerEntity = bannerEntity
        // Only position 0 is rebound; that is the banner row when hasBannerList is set, and
        // BannerHolder.bind then reads these fields again.
        notifyItemChanged(0)
    }

    override public fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsHolder {
        val holder: AbsHolder
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == TYPE_BANNER) {
            val view = inflater.inflate(R.layout.item_k_d_and_gold_banner, parent, false)
            // Reward values given here are replaced with the current ones on every bind.
            holder = BannerHolder(
                view,
                mFragmentActivity,
                mNextFashionRewardNeedRecharge,
                mNextFashionRewards,
                mNotReceivedFashionRewards
            )
        } else if (viewType == TYPE_MY_CARD) {
            val view = inflater.inflate(R.layout.item_gold_coin_product_my_card, parent, false)
            holder = MyCardProductHolder(view, mClickListener)
        } else {
            val view = inflater.inflate(R.layout.item_gold_coin_product, parent, false)
            holder = GoldCoinProductHolder(view, mClickListener)
        }
        return holder
    }

    /**
     * Card holders have no bind step; their click routing is set once in init.
     */
    override public fun onBindViewHolder(holder: AbsHolder, position: Int) {
        if (holder is GoldCoinProductHolder) {
            holder.bind(getItem(position), mSymbol ?: "")
        } else if (holder is BannerHolder) {
            holder.bind(mBannerEntity,mBannerState, mNextFashionRewardNeedRecharge, mNextFashionRewards, mNotReceivedFashionRewards)
        }
    }

    /**
     * A null or empty product list gives zero even when the banner or card flag is set. Otherwise
     * each flag adds one to the product count, so six products with both flags give eight.
     */
    override public fun getItemCount(): Int {
        var itemCount = 0
        if (!mKBeanProducts.isNullOrEmpty()) {
            var productItemSize = mKBeanProducts!!.size
            if (hasBannerList) {
                productItemSize += 1
            }
            if (hasMyCardItem) {
                productItemSize += 1
            }
            itemCount = productItemSize
        }
        return itemCount
    }

    /**
     * The banner takes position 0 and the card takes the last position. With eight items, position
     * 7 is the card and positions 1 to 6 are products.
     */
    override public fun getItemViewType(position: Int): Int {
        return if (position == 0 && hasBannerList) {
            TYPE_BANNER
        } else {
            if (hasMyCardItem && position == itemCount - 1) TYPE_MY_CARD else TYPE_GOLD_COIN_PRODUCT
        }
    }

    /**
     * The index shifts down by one when the banner holds position 0. Positions with no product,
     * such as the banner (index -1) or the card slot (index equal to size), return null instead of
     * throwing.
     */
    fun getItem(position: Int): GoldCoinEntity? {
        if (mKBeanProducts.isNullOrEmpty()) {
            return null
        }
        val index = if (hasBannerList) {
            position - 1
        } else {
            position
        }
        return if (index < 0 || index >= mKBeanProducts!!.size) null else mKBeanProducts!![index]
    }

    /**
     * Common base that lets onCreateViewHolder return any of the three holders and lets
     * onBindViewHolder pick the work by concrete type.
     */
    abstract class AbsHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class GoldCoinProductHolder(itemView: View, clickListener: View.OnClickListener) : AbsHolder(itemView) {
        private val itemGoldCoinProduct_tv_kBeanNum: TextView
        private val itemGoldCoinProduct_tv_kBeanPrice: TextView
        private val itemGoldCoinProduct_tv_sendAfterRecharge: TextView
        private val itemGoldCoinProduct_tv_firstRechargeHint: TextView
        /**
         * The shared click listener reads this to learn which product was tapped. It is reset on
         * every bind, so a recycled view never reports an earlier product.
         */
        internal var mHolderReferenceProduct: GoldCoinEntity? = null
        /**
         * A null item clears the product reference but leaves the old texts in place. Each
         * visibility is set in both branches, so a recycled view never keeps a hint from another
         * product.
         */
        internal fun bind(item: GoldCoinEntity?, symbol: String) {
            mHolderReferenceProduct = item
            if (item != null) {
                itemGoldCoinProduct_tv_kBeanNum.text = item.quantity.toString()
                itemGoldCoinProduct_tv_kBeanPrice.text = PriceUtil.getPrice(
                    itemGoldCoinProduct_tv_kBeanPrice.context,
                    symbol,
                    item.price
                )
                val sendAfterRechargeHint = item.rewardText
                // A null or empty reward text hides the gift line instead of showing the formatted
                // string with nothing in it.
                if (sendAfterRechargeHint.isNullOrEmpty()) {
                    itemGoldCoinProduct_tv_sendAfterRecharge.text = ""
                    itemGoldCoinProduct_tv_sendAfterRecharge.visibility = View.GONE
                } else {
                    val sendAfterRechargeHintText =
                        itemGoldCoinProduct_tv_sendAfterRecharge.resources.getString(
                            R.string.gold_shop_item_gift_hint,
                            sendAfterRechargeHint
                        )
                    itemGoldCoinProduct_tv_sendAfterRecharge.text = sendAfterRechargeHintText
                    itemGoldCoinProduct_tv_sendAfterRecharge.visibility = View.VISIBLE
                }
                if (item.isFirst) {
                    itemGoldCoinProduct_tv_firstRechargeHint.visibility = View.VISIBLE
                } else {
                    itemGoldCoinProduct_tv_firstRechargeHint.visibility = View.GONE
                }
            }
        }

        init {
            itemGoldCoinProduct_tv_kBeanNum = itemView.findViewById(R.id.itemGoldCoinProduct_tv_kBeanNum)
            itemGoldCoinProduct_tv_kBeanPrice = itemView.findViewById(R.id.itemGoldCoinProduct_tv_kBeanPrice)
            itemGoldCoinProduct_tv_sendAfterRecharge =
                itemView.findViewById(R.id.itemGoldCoinProduct_tv_sendAfterRecharge)
            itemGoldCoinProduct_tv_firstRechargeHint =
                itemView.findViewById(R.id.itemGoldCoinProduct_tv_firstRechargeHint)
            // Tagging the root with the holder lets mClickListener find the bound product without
            // looking up a position.
            itemView.tag = this
            itemView.setOnClickListener(clickListener)
        }
    }

    class MyCardProductHolder(itemView: View, clickListener: View.OnClickListener) : AbsHolder(itemView) {
        init {
            // The tag marks taps on this view as the card entry for mClickListener.
            itemView.tag = this
            itemView.setOnClickListener(clickListener)
        }
    }

    class BannerHolder(
        itemView: View,
        private val fragmentActivity: FragmentActivity,
        nextFashionRewardNeedRecharge: Int,
        nextRechargeCosPlayItemList: List<SimpleDressItemInfo>?,
        canReceiveCosPlayItemList: List<SimpleDressItemInfo>?
    ) :
        AbsHolder(itemView) {
        /**
         * bind gives the holder a new banner adapter, so its pages carry the current reward values.
         */
        private val bannerView: BannerViewV2 = itemView.findViewById(R.id.bannerView)
        /**
         * Replaced on each bind; the adapter built in init serves only until the first bind.
         */
        private var mUserProfileBannerAdapter: RechargeGoldCoinProductBannerAdapter?

        init {
            mUserProfileBannerAdapter = RechargeGoldCoinProductBannerAdapter(
                fragmentActivity, nextFashionRewardNeedRecharge,
                nextRechargeCosPlayItemList, canReceiveCosPlayItemList
            )
            bannerView.setAdapter(mUserProfileBannerAdapter)
        }

        internal fun bind(bannerEntity: List<GoldCoinBannerEntity>?, bannerState: Boolean, nextFashionRewardNeedRecharge: Int,
                          nextRechargeCosPlayItemList: List<SimpleDressItemInfo>?, canReceiveCosPlayItemList: List<SimpleDressItemInfo>?) {
            // A null or empty banner list hides the view and returns before the adapter or auto
            // scroll is touched, so the previous scroll state stays as it was.
            if (CollectionUtils.isEmpty(bannerEntity)) {
                bannerView.visibility = View.GONE
                return
            }
            bannerView.visibility = View.VISIBLE
            mUserProfileBannerAdapter = RechargeGoldCoinProductBannerAdapter(
                fragmentActivity, nextFashionRewardNeedRecharge,
                nextRechargeCosPlayItemList, canReceiveCosPlayItemList
            )
            bannerView.setAdapter(mUserProfileBannerAdapter)
            // The data goes to the new adapter built just above, after that adapter is attached.
            mUserProfileBannerAdapter?.setData(bannerEntity as MutableList<GoldCoinBannerEntity>?)
            if (bannerState) {
                // Auto scroll runs only while play state is on; it stops when the state goes off.
                bannerView.startAutoScroll(3000, 0)
            } else {
                bannerView.stopAutoScroll()
            }
        }
    }

    /**
     * Rebinding is skipped when the state has not changed, because each BannerHolder.bind builds a
     * new banner adapter.
     */
    fun setBannerPlayState(state: Boolean) {
        if (mBannerState != state) {
            mBannerState = state
            notifyItemChanged(0)
        }
    }


}
