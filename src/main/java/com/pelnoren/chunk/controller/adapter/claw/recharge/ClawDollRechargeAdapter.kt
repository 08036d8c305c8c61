/*
 * Feeds a RecyclerView of recharge options in one of two modes fixed at construction. In COIN mode
 * it shows one row per storage entry, followed by a single account-balance row. In TICKET mode it
 * shows one row per physical-bond entry. getItemCount and getItemViewType both derive from
 * rechargeType and the current list, and onCreateViewHolder maps the view type to one of three
 * holders. Each entry holder stores its bound entry as a tag on its clickable root. One shared
 * click listener reads that tag back by view id and forwards it to IRechargeListener. Callers
 * replace data with setCoinData or setTicketData and refresh the balance row with updateGold.
 */
package com.pelnoren.chunk.controller.adapter.claw.recharge

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.claw.charge.ClawDollRechargeModel
import com.pelnoren.chunk.model.claw.CraneMachinePhysicalBondEntry
import com.pelnoren.chunk.model.claw.CraneMachineStorageEntry
import com.pelnoren.party.R

/**
 * rechargeType stays the same for the adapter's whole life and decides row count, row types and
 * binding; listener may be null, in which case every tap is ignored.
 */
class ClawDollRechargeAdapter(private val rechargeType: ClawDollRechargeModel.RechargeType,
                              val listener: IRechargeListener?) : BaseRecyclerViewAdapter<ClawDollRechargeAdapter.ViewHolder>() {

    /**
     * Created from the parent's context on the first onCreateViewHolder call and reused for every
     * later row.
     */
    private var mLayoutInflater: LayoutInflater? = null

    /**
     * Stays null until setTicketData is called, so TICKET mode reports zero rows until then.
     */
    private var listTicket: List<CraneMachinePhysicalBondEntry>? = null    //实体券
    /**
     * Only read in COIN mode; while it is null, COIN mode still shows exactly one row, the account
     * row.
     */
    private var listCoin: List<CraneMachineStorageEntry>? = null           //游戏币，美豆
    private val ViewTypeTicket = 1                                         //实体券
    private val ViewTypeCoin = 2                                           //游戏币
    private val ViewTypeAccount = 3                                        //账户余额

    /**
     * In COIN mode the account row is always the last position: with 3 coin entries, positions 0–2
     * are coin rows and 3 is the account row, and with no entries position 0 is the account row.
     * TICKET mode never yields the account type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (rechargeType) {
            ClawDollRechargeModel.RechargeType.COIN -> {       //游戏币
                if (position == itemCount - 1) { //最后一个为显示账户余额item
                    ViewTypeAccount
                } else {
                    ViewTypeCoin
                }
            }
            ClawDollRechargeModel.RechargeType.TICKET -> {     //实体券
                ViewTypeTicket
            }
        }
    }

    /**
     * Any view type other than ticket or coin falls through to the account holder, and all three
     * holders receive the same mOnBaseClickListener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = with(parent) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.context)
        }
        when (viewType) {
            ViewTypeTicket -> TicketViewHolder(mLayoutInflater!!.inflate(R.layout.item_crane_machine_physical_bond, this, false), mOnBaseClickListener)
            ViewTypeCoin -> CoinViewHolder(mLayoutInflater!!.inflate(R.layout.item_crane_machine_storage, this, false), mOnBaseClickListener)
            else -> AccountViewHolder(mLayoutInflater!!.inflate(R.layout.item_recharge_account, this, false), mOnBaseClickListener)
        }
    }

    /**
     * Coin and ticket rows index their list directly by adapter position, which lines up because
     * the account row comes after the last coin entry, never before it.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is TicketViewHolder -> {
                holder.onBindView(position, listTicket?.get(position))
            }
            is CoinViewHolder -> holder.onBindView(listCoin?.get(position))
            is AccountViewHolder -> holder.onBindView(rechargeType)
        }

    }

    /**
     * For example, COIN mode with 4 entries gives 5 rows, while TICKET mode with 4 entries gives
     * 4.
     */
    override fun getItemCount(): Int {
        return when (rechargeType) {
            ClawDollRechargeModel.RechargeType.COIN -> (listCoin?.size ?: 0) + 1    //+1 为账户余额item
            ClawDollRechargeModel.RechargeType.TICKET -> listTicket?.size ?: 0
        }
    }

    /**
     * The row count is read before the list is swapped because itemCount is computed from the
     * list; going from 3 to 5 coin entries passes the old count 4 (account row included) to
     * notify, while the new count becomes 6.
     */
    fun setCoinData(list: List<CraneMachineStorageEntry>) {
        val itemCount = itemCount
        listCoin = list
        notify(itemCount)
    }

    /**
     * Same ordering as setCoinData: the old ticket count is captured before listTicket is replaced
     * and then passed to notify.
     */
    fun setTicketData(list: List<CraneMachinePhysicalBondEntry>) {
        val itemCount = itemCount
        listTicket = list
        notify(itemCount)
    }

    /**
     * Rebinds only the final row, whose holder reads the balance from BaseUserConfig at bind time;
     * in TICKET mode nothing is refreshed.
     */
    fun updateGold() {
        if (rechargeType == ClawDollRechargeModel.RechargeType.COIN) {
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * Common base so onCreateViewHolder can return any of the three holders and onBindViewHolder
     * can branch on the concrete type.
     */
    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Implemented by the host and invoked from mOnBaseClickListener, with the entry tagged on the
     * tapped row where there is one.
     */
    interface IRechargeListener {
        fun onCoinItemClick(entity: CraneMachineStorageEntry)
        fun onTicketItemClick(entity: CraneMachinePhysicalBondEntry)
        fun onAccountItemClick()
    }

    /**
     * Shows one physical-bond entry with its base amount, price, currency label, a position-based
     * logo and an optional bonus label.
     */
    class TicketViewHolder(itemView: View, onBaseClickListener: View.OnClickListener) : ViewHolder(itemView) {
        private var physicalBondPartyCoinTv: BaseTextView
        private var physicalBondPartyCoin: BaseTextView
        private val physicalBondCoin: StrokeTextView
        private val physicalBondGoldImg: ImageView
        private val physicalBondGive: BaseTextView
        private val rootView: View
        /**
         * Each holder loads its own Typeface from the asset file when it is created.
         */
        private val mFont: Typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")

        init {
            rootView =
                itemView.findViewById<View>(R.id.physical_bond_item_layout).apply { setOnClickListener(onBaseClickListener) }

            physicalBondCoin = itemView.findViewById(R.id.physical_bond_coin)
            physicalBondGoldImg = itemView.findViewById(R.id.physical_bond_gold_img)
            physicalBondGive = itemView.findViewById(R.id.physical_bond_give)
            physicalBondPartyCoinTv = itemView.findViewById(R.id.physical_bond_partyCoin_tv)
            physicalBondPartyCoin = itemView.findViewById(R.id.physical_bond_partyCoin)

        }

        /**
         * Nothing is bound when entry is null, so the row keeps whatever an earlier bind left on
         * it.
         */
        fun onBindView(position: Int, entry: CraneMachinePhysicalBondEntry?) {
            entry?.let {
                // The shared click listener reads this tag back to learn which entry was tapped.
                rootView.setTag(R.id.tag_0, it)
                // Shows the amount without the bonus; for example, diamond 120 and bonus 20
                // display 100, and rows from position 2 on show the 20 separately in the gift
                // label.
                physicalBondCoin.text = (it.diamond - it.bonus).toString()
                physicalBondPartyCoin.text = it.price
                // Default label; the currency block below replaces it for TWD, SGD or MYR, and any
                // other currency code leaves this text in place.
                physicalBondPartyCoinTv.text = itemView.context.getString(R.string.claw_stored_physical)
                physicalBondGive.typeface = mFont
                physicalBondPartyCoin.typeface = mFont
                physicalBondPartyCoinTv.typeface = mFont
                // The logo and bonus label depend on the row's position, not on the entry. Rows
                // 0–1 hide the bonus, and every row from 2 on shows it, with rows from 5 on using
                // the last logo.
                when (position) {
                    0, 1 -> {
                        physicalBondGoldImg.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.c_public_coupon_logo1))
                        physicalBondGive.visibility = View.GONE
                    }
                    2, 3 -> {
                        physicalBondGoldImg.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.c_public_coupon_logo2))
                        physicalBondGive.visibility = View.VISIBLE
                        physicalBondGive.text = itemView.context.getString(R.string.claw_stored_physical_gift, it.bonus)
                    }
                    4 -> {
                        physicalBondGoldImg.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.c_public_coupon_logo3))
                        physicalBondGive.visibility = View.VISIBLE
                        physicalBondGive.text = itemView.context.getString(R.string.claw_stored_physical_gift, it.bonus)
                    }
                    else -> {
                        physicalBondGoldImg.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.c_public_coupon_logo4))
                        physicalBondGive.visibility = View.VISIBLE
                        physicalBondGive.text = itemView.context.getString(R.string.claw_stored_physical_gift, it.bonus)
                    }
                }
                //处理货币显示，分别有TW/SG/MY
                when (it.currency) {
                    "TWD" -> {
                        physicalBondPartyCoinTv.text = physicalBondPartyCoinTv.context.getString(R.string.currency_symbol_tw)
                    }
                    "SGD" -> {
                        physicalBondPartyCoinTv.text = physicalBondPartyCoinTv.context.getString(R.string.currency_symbol_sg)
                    }
                    "MYR" -> {
                        physicalBondPartyCoinTv.text = physicalBondPartyCoinTv.context.getString(R.string.currency_symbol_my)
                    }
                }
            }
        }

    }

    /**
     * Shows one storage entry with its partyCoin and coin amounts and a logo picked by amount.
     */
    class CoinViewHolder(itemView: View, onBaseClickListener: View.OnClickListener) : ViewHolder(itemView) {
        private val partyCoin: BaseTextView
        private val coin: StrokeTextView
        private val coinTv: StrokeTextView
        private val storageGoldImg: ImageView
        private val rootView: View
        private val mFont: Typeface = Typeface.createFromAsset(itemView.context.assets, "fonts/Kelson Sans Bold.ttf")

        init {
            rootView = itemView.findViewById<View>(R.id.storage_item_layout).apply { setOnClickListener(onBaseClickListener) }
            storageGoldImg = itemView.findViewById(R.id.storage_gold_img)
            coin = itemView.findViewById(R.id.coin)
            coinTv = itemView.findViewById(R.id.coin_tv)
            partyCoin = itemView.findViewById(R.id.partyCoin)

        }

        fun onBindView(entry: CraneMachineStorageEntry?) {
            entry?.let {
                // Read back by mOnBaseClickListener and cast to CraneMachineStorageEntry when this
                // row is tapped.
                rootView.setTag(R.id.tag_0, it)
                partyCoin.text = it.partyCoin.toString()
                partyCoin.typeface = mFont
                coin.text = it.coin.toString()
                // Only partyCoin gets the custom typeface; the two stroke text views keep their
                // layout font.
                coinTv.text = itemView.context.getString(R.string.claw_stored_coin)
                // Logo chosen by exact partyCoin amount; any amount not listed here shows no
                // image.
                when (it.partyCoin) {
                    200, 600 -> {
                        storageGoldImg.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.c_public_gamecurrency_logo1))
                    }
                    1000, 2000 -> {
                        storageGoldImg.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.c_public_gamecurrency_logo2))
                    }
                    5000 -> {
                        storageGoldImg.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.c_public_gamecurrency_logo3))
                    }
                    11000 -> {
                        storageGoldImg.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.c_public_gamecurrency_logo4))
                    }
                    else -> storageGoldImg.setImageDrawable(null)
                }
            }
        }

    }

    /**
     * Balance row; it holds no entry, so its click reaches the listener without any data.
     */
    class AccountViewHolder(itemView: View, onBaseClickListener: View.OnClickListener) : ViewHolder(itemView) {
        private val conversionGoldNumb: TextView

        init {
            conversionGoldNumb = itemView.findViewById(R.id.conversion_gold_numb)
            itemView.findViewById<View>(R.id.conversion_gold_layout).setOnClickListener(onBaseClickListener)
        }

        /**
         * The amount is read from BaseUserConfig each time the row is bound, which is why
         * updateGold only needs to rebind this row.
         */
        fun onBindView(rechargeType: ClawDollRechargeModel.RechargeType) {
            conversionGoldNumb.text = when (rechargeType) {
                ClawDollRechargeModel.RechargeType.COIN -> conversionGoldNumb.context.getString(R.string.claw_stored_conversion_balance,
                                                                                                BaseUserConfig.ins().goldCoinNum)

                ClawDollRechargeModel.RechargeType.TICKET -> conversionGoldNumb.context.getString(R.string.claw_doll_recharge_account_physic,
                                                                                                   BaseUserConfig.ins().clawDollUserDiamond)
            }
        }
    }

    /**
     * Shared by every holder and dispatched on the id of the clicked root view; it is initialized
     * with the adapter, before RecyclerView asks for any holder, even though it is declared last.
     */
    private val mOnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) = with(v) {
            when (id) {
                R.id.storage_item_layout -> {   //美豆充值
                    // The cast relies on CoinViewHolder.onBindView having tagged this view with
                    // its coin entry.
                    val entry = getTag(R.id.tag_0) as CraneMachineStorageEntry
                    listener?.onCoinItemClick(entry)
                }
                R.id.conversion_gold_layout -> {  //查看兑换账户
                    listener?.onAccountItemClick()
                }
                R.id.physical_bond_item_layout -> { //实体券充值
                    // Likewise relies on TicketViewHolder.onBindView having stored a
                    // CraneMachinePhysicalBondEntry under tag_0.
                    val entry = getTag(R.id.tag_0) as CraneMachinePhysicalBondEntry
                    listener?.onTicketItemClick(entry)
                }
            }
        }
    }
}
