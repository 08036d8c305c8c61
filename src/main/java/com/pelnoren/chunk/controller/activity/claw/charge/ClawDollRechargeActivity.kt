/*
 * Shows the claw-doll recharge screen as a three-column grid of either coin exchange schemes or
 * ticket schemes. The launch Intent carries a RechargeType under "type". initViews builds the
 * views and asks the presenter for that type, which then decides grid spans, item spacing and the
 * adapter's mode. Results come back through the IView callbacks. Loading sets the StateFrameLayout
 * to state 1, failure to 2 and success to 3, and success also hands the list to the adapter. Retry
 * and item clicks either call back into the presenter or open other screens.
 */
package com.pelnoren.chunk.controller.activity.claw.charge

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.NewPayWebActivity
import com.pelnoren.chunk.controller.adapter.claw.recharge.ClawDollRechargeAdapter
import com.pelnoren.chunk.controller.dialog.claw.CraneMachineStorageConversionDialog
import com.pelnoren.chunk.model.claw.CraneMachinePhysicalBondEntry
import com.pelnoren.chunk.model.claw.CraneMachineStorageEntry
import com.pelnoren.party.R

class ClawDollRechargeActivity: BaseMVPFrameActivity<ClawDollRechargeContract.IPresenter, ClawDollRechargeContract.IModel>(),
        ClawDollRechargeContract.IView {

    private var clawDollChargeTvTitle: TextView? = null
    private var clawDollChargeIvTotal: ImageView? = null
    private var clawDollChargeTvTotal: TextView? = null
    private var clawDollChargeSflContent: StateFrameLayout? = null
    private var clawDollChargeRvRecyclerView: RecyclerView? = null

    /**
     * Shared by the span lookup, the click callbacks and the gold-change callback; it stays null
     * until initViews runs.
     */
    var rechargeAdapter: ClawDollRechargeAdapter? = null

    companion object {
        @JvmStatic
        fun open(context: Context, rechargeType: ClawDollRechargeModel.RechargeType) {
            val intent = Intent(context, ClawDollRechargeActivity::class.java)
            intent.putExtra("type", rechargeType)
            context.startActivity(intent)
        }
    }

    /**
     * Only the close button is wired to this listener. It leaves the screen through onBackPressed,
     * and any other id does nothing.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.clawDollCharge_iv_close -> {
                    onBackPressed()
                }
                else -> {
                }
            }
        }
    }

    override fun initViews() {
        setContentView(R.layout.layout_claw_doll_charge)
        StatusBarUtil.setStatusBarMode(this, R.color.white)
        findViewById<View>(R.id.clawDollCharge_iv_close).setOnClickListener(mClickListener)
        clawDollChargeTvTitle = findViewById(R.id.clawDollCharge_tv_title)
        clawDollChargeIvTotal = findViewById(R.id.clawDollCharge_iv_total)
        clawDollChargeTvTotal = findViewById(R.id.clawDollCharge_tv_total)

        // A retry on the state layout asks the presenter to request the list again.
        clawDollChargeSflContent = findViewById<StateFrameLayout>(R.id.clawDollCharge_sfl_content)?.apply {
            resetOnRetryListener{
                mPresenter.requestListData()
            }
        }
        clawDollChargeRvRecyclerView = findViewById<RecyclerView>(R.id.clawDollCharge_rv_recyclerView)?.apply {
            // The type is read once here and captured by both the span lookup and the item
            // decoration. If it is null, every span is 1 and the last item gets no spacing.
            val type = mPresenter.provideRechargeType()
            layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // In coin mode the last item fills the whole row
                    override fun getSpanSize(position: Int): Int {
                        if(type == ClawDollRechargeModel.RechargeType.COIN){
                            // With 7 coin items, positions 0 to 5 fill two rows of 3 and position
                            // 6 takes all 3 spans as its own row. The item count is read from
                            // rechargeAdapter on every call, so it follows data that is set later.
                            if(position == (rechargeAdapter?.itemCount ?: 0) - 1){
                                return 3
                            }
                        }
                        return 1
                    }

                }
            }
            // When the presenter gives no type, the adapter falls back to COIN mode.
            rechargeAdapter = ClawDollRechargeAdapter(mPresenter.provideRechargeType() ?: ClawDollRechargeModel.RechargeType.COIN, object : ClawDollRechargeAdapter.IRechargeListener{
                override fun onCoinItemClick(entity: CraneMachineStorageEntry) {
                    // The user's gold balance must cover the scheme's partyCoin price. If it does
                    // not, the account screen opens instead of the exchange dialog.
                    if(BaseUserConfig.ins().getGoldCoinNum() >= entity.partyCoin){
                        CraneMachineStorageConversionDialog.newInstance(this@ClawDollRechargeActivity, entity.partyCoin, entity.coin, object : CraneMachineStorageConversionDialog.IOnExchangeListener{
                            // After a successful exchange the recharge screen closes.
                            override fun onExchangeSuccess() {
                                onBackPressed()
                            }
                        }).show()
                    }else{
                        UserAccountActivity.open(context, 1, null)
                    }
                }

                override fun onTicketItemClick(entity: CraneMachinePhysicalBondEntry) {
                    // Ticket schemes are paid for in a web page that is opened with the entry's
                    // jsonObject.
                    NewPayWebActivity.open(context, entity.jsonObject)
                }

                override fun onAccountItemClick() {
                    UserAccountActivity.open(context, 1, null)
                }

            })
            adapter = rechargeAdapter

            addItemDecoration(object : RecyclerView.ItemDecoration(){
                // Read once, when the decoration is created.
                val paddingLarge = context.resources.getDimensionPixelSize(R.dimen.padding_large)
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val position = getChildAdapterPosition(view)
                    // Outside ticket mode the last item gets no spacing
                    if(type != ClawDollRechargeModel.RechargeType.TICKET && position == (adapter?.itemCount ?: 0) - 1) return
                    // If padding_large were 16px, each item would get 8px on both sides, so
                    // neighbouring columns sit 16px apart, with 16px above each row.
                    outRect.top = paddingLarge
                    outRect.left = paddingLarge/2
                    outRect.right = paddingLarge/2
                }
            })
        }
    }

    override fun initData() {
    }

    override fun providePresenter(): ClawDollRechargeContract.IPresenter {
        // Each call returns a new presenter.
        return ClawDollRechargePresenter()
    }

    override fun provideModel(): ClawDollRechargeContract.IModel {
        return ClawDollRechargeModel()
    }

    override fun onReceivedUserAccountChange(number: Long) {
        // The balance is shown as plain digits with no formatting.
        clawDollChargeTvTotal?.text = number.toString()
    }

    override fun onReceivedUserGoldChange() {
        // Gold changes go to the adapter rather than to the header total.
        rechargeAdapter?.updateGold()
    }

    override fun onReceivedTitle(titleString: String, rechargeRes: Int) {
        clawDollChargeTvTitle?.text = titleString
        // rechargeRes is a drawable resource id, shown in the total icon.
        clawDollChargeIvTotal?.setImageResource(rechargeRes)
    }

    override fun onReceivedDisplayLoadingInstructions() {
        // The base handling runs first, and only then is the content layout set to state 1.
        super.onReceivedDisplayLoadingInstructions()
        clawDollChargeSflContent?.setState(1)
    }

    override fun onReceivedRequestCoinSuccess(list: MutableList<CraneMachineStorageEntry>) {
        clawDollChargeSflContent?.setState(3)
        // The layout switches to state 3 before the adapter receives the coin list.
        rechargeAdapter?.setCoinData(list)
    }

    override fun onReceivedRequestFail(errno: Int, errMsg: String?) {
        // Only the layout state changes; errno and errMsg are not shown on this screen.
        clawDollChargeSflContent?.setState(2)
    }

    override fun onReceivedRequestTicketSuccess(list: MutableList<CraneMachinePhysicalBondEntry>) {
        clawDollChargeSflContent?.setState(3)
        rechargeAdapter?.setTicketData(list)
    }

}
