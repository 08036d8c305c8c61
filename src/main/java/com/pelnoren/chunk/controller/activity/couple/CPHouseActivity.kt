/*
 * Hosts a couple "house" screen whose content area shows exactly one of three lazily built
 * holders, chosen by which presenter callback arrives: uninvited, invited, or the full house. Each
 * show callback sets the state frame to 3, adjusts padding, background and the two top-right
 * icons, then attaches and binds its holder and detaches and drops the other two. Clicks, holder
 * events and activity results are forwarded to the presenter, which reaches back through the IView
 * methods. The no-house and failure callbacks set frame states 4 and 2 instead, and the retry
 * click sets state 1 and asks the presenter for data again.
 */
package com.pelnoren.chunk.controller.activity.couple

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.controller.activity.couple.holder.CPHouseHolder
import com.pelnoren.chunk.controller.activity.couple.holder.CPHouseInvitedHolder
import com.pelnoren.chunk.controller.activity.couple.holder.CPHouseUninvitedHolder
import com.pelnoren.chunk.controller.activity.couple.info.CPHouseCoupleEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleCheckInEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleInvitedUserEntity
import com.pelnoren.chunk.controller.activity.couple.info.CoupleTokenEntity
import com.pelnoren.chunk.controller.activity.couple.popup.CPValueHintPopupWindow
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.util.ArrayList

class CPHouseActivity : BaseMVPFrameActivity<CPHouseContract.IPresenter, CPHouseContract.IModel>() ,CPHouseContract.IView{

    companion object {
        /**
         * Does nothing for a null context; otherwise cpId is stored under "cp_id" even when it is
         * null.
         */
        fun open(activity: Context?, cpId: Int? = null) {
            if (null == activity){
                return
            }
            val intent = Intent(activity, CPHouseActivity::class.java)
            intent.putExtra("cp_id", cpId)
            activity.startActivity(intent)
        }
    }

    /**
     * All view fields stay null until initViews runs, so every access goes through safe calls.
     */
    private var cpHouseClRoot: ConstraintLayout? = null
    private var cpHouseIvBg: ImageView? = null
    private var cpHouseIvBack: ImageView? = null
    private var cpHouseIvDesc: ImageView? = null
    private var cpHouseIvSet: ImageView? = null
    private var cpHouseStateFrameLayout: NestedStateFrameLayout? = null
    private var cpHouseClContentContainer: ConstraintLayout? = null

    //已邀请
    private var mCPHouseHolder: CPHouseHolder? = null
    //未邀请
    private var mCPHouseUninvitedHolder: CPHouseUninvitedHolder? = null
    //被邀请
    private var mCPHouseInvitedHolder: CPHouseInvitedHolder? = null
    /**
     * Runs before initViews.
     */
    override fun onInitFuture() {
        supportStatusBar(true)
    }

    override fun initViews() {
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.activity_cp_house_layout)
        cpHouseClRoot = findViewById(R.id.cpHouseClRoot)
        supportTitleView(cpHouseClRoot, true)
        cpHouseIvBg = findViewById(R.id.cpHouseIvBg)
        // A negative top margin equal to the status bar height pulls the background up under the
        // status bar; with a 72 px bar, topMargin becomes -72.
        cpHouseIvBg?.layoutParams?.let {
            if (it is ViewGroup.MarginLayoutParams){
                it.topMargin = -getStatusBarHeight()
            }
        }
        cpHouseIvBack = findViewById(R.id.cpHouseIvBack)
        cpHouseIvBack?.setOnClickListener(mOnBaseClickListener)
        cpHouseIvDesc = findViewById(R.id.cpHouseIvDesc)
        cpHouseIvDesc?.setOnClickListener(mOnBaseClickListener)
        cpHouseIvSet = findViewById(R.id.cpHouseIvSet)
        cpHouseIvSet?.setOnClickListener(mOnBaseClickListener)
        cpHouseStateFrameLayout = findViewById(R.id.cpHouseStateFrameLayout)
        cpHouseClContentContainer = findViewById(R.id.cpHouseClContentContainer)
        // Tapping the failed page switches the frame to state 1 and asks the presenter to fetch
        // the house data again, whose reply lands in one of the onReceive callbacks.
        cpHouseStateFrameLayout?.setFailedPageClickedListener(object :NestedStateFrameLayout.StateClickedListener{
            override fun onClicked() {
                cpHouseStateFrameLayout!!.setState(1)
                mPresenter.onRequestCpHouseData()
            }
        })
        // Same upward shift as the background, so the frame and the image start at the same top
        // edge.
        cpHouseStateFrameLayout?.layoutParams?.let {
            if (it is ViewGroup.MarginLayoutParams){
                it.topMargin = -getStatusBarHeight()
            }
        }
    }

    override fun initData() {
    }

    override fun providePresenter(): CPHousePresenter? {
        return CPHousePresenter()
    }

    override fun provideModel(): CPHouseModel? {
        return CPHouseModel()
    }

    /**
     * Created on first use and reused after that; a show call for another state nulls this field,
     * so the next call builds a fresh holder. Every listener method except the popup one forwards
     * straight to the presenter.
     */
    private fun getCPHouseHolder(): CPHouseHolder? {
        if (null == mCPHouseHolder){
            mCPHouseHolder = CPHouseHolder(layoutInflater, cpHouseClContentContainer, object :CPHouseHolder.Listener{
                override fun openUserPanel(userEntity: BaseUserEntity) {
                    mPresenter.openUserPanel(userEntity)
                }

                override fun openKnapsack() {
                    mPresenter.openKnapsack()
                }

                override fun goCheckOnCP() {
                    mPresenter.checkOnCP()
                }

                // The holder gets the status bar height from the activity instead of computing it
                // itself.
                override fun getStatusBarHeight(): Int {
                    return this@CPHouseActivity.getStatusBarHeight()
                }

                override fun lookForCPValueDesc(anchor: View) {
                    mPresenter.lookForCPValueDesc(anchor)
                }

                override fun previewCpToken(entity: CoupleTokenEntity) {
                    mPresenter.previewCpToken(entity)
                }

                override fun openUserPanelLeft() {
                    mPresenter.openUserPanelLeft()
                }

                override fun openUserPanelRight() {
                    mPresenter.openUserPanelRight()
                }

                // The hint popup is opened here directly, without going through the presenter.
                override fun onShowCpValueHint(anchor: View) {
                    CPValueHintPopupWindow(this@CPHouseActivity, anchor).show()
                }

            })
        }
        return mCPHouseHolder
    }

    /**
     * Same lazy pattern as getCPHouseHolder, for the state with no invitation yet.
     */
    private fun getCPHouseUninvitedHolder(): CPHouseUninvitedHolder? {
        if (null == mCPHouseUninvitedHolder){
            mCPHouseUninvitedHolder = CPHouseUninvitedHolder(layoutInflater, cpHouseClContentContainer, object :CPHouseUninvitedHolder.Listener{
                override fun inviteCp() {
                    mPresenter.inviteCp()
                }

                override fun openUserPanel(userEntity: BaseUserEntity) {
                    mPresenter.openUserPanel(userEntity)
                }
            })
        }
        return mCPHouseUninvitedHolder
    }

    /**
     * Same lazy pattern, for the state where an invitation exists.
     */
    private fun getCPHouseInvitedHolder(): CPHouseInvitedHolder? {
        if (null == mCPHouseInvitedHolder){
            mCPHouseInvitedHolder = CPHouseInvitedHolder(layoutInflater, cpHouseClContentContainer, object :CPHouseInvitedHolder.Listener{
                override fun chatToCp(userEntity: BaseUserEntity) {
                    mPresenter.chatToCp(userEntity)
                }

                override fun openUserPanel(userEntity: BaseUserEntity) {
                    mPresenter.openUserPanel(userEntity)
                }
            })
        }
        return mCPHouseInvitedHolder
    }

    /**
     * Top padding equals the status bar height, the same amount the frame and background were
     * pulled up in initViews; the description icon shows and the settings icon hides.
     */
    override fun onReceiveShowCPHouseUninvitedStatus(desc: String?) {
        cpHouseStateFrameLayout?.setState(3)
        cpHouseClContentContainer?.setPadding(0,getStatusBarHeight(),0,0)
        cpHouseIvBg?.setImageResource(R.drawable.public_cp_invite_img_bg)
        cpHouseIvDesc?.visibility = View.VISIBLE
        cpHouseIvSet?.visibility = View.GONE
        // Attach and bind first, then detach and null the other two holders, so only this holder
        // stays in the container.
        getCPHouseUninvitedHolder()?.run {
            addToContainer(cpHouseClContentContainer)
            bindData(desc)
        }
        mCPHouseInvitedHolder?.removeFromContainer()
        mCPHouseInvitedHolder = null
        mCPHouseHolder?.removeFromContainer()
        mCPHouseHolder = null
    }

    /**
     * Mirrors the uninvited state with the invited holder, which also receives the invited user
     * entity.
     */
    override fun onReceiveShowCPHouseInvitedStatus(coupleInvitedUser: CoupleInvitedUserEntity?, desc: String?) {
        cpHouseClContentContainer?.setPadding(0,getStatusBarHeight(),0,0)
        cpHouseStateFrameLayout?.setState(3)
        cpHouseIvBg?.setImageResource(R.drawable.public_cp_invite_img_bg)
        cpHouseIvDesc?.visibility = View.VISIBLE
        cpHouseIvSet?.visibility = View.GONE
        getCPHouseInvitedHolder()?.run {
            addToContainer(cpHouseClContentContainer)
            bindData(coupleInvitedUser, desc)
        }
        mCPHouseUninvitedHolder?.removeFromContainer()
        mCPHouseUninvitedHolder = null
        mCPHouseHolder?.removeFromContainer()
        mCPHouseHolder = null
    }

    /**
     * Zero padding lets the house content reach the very top, under the status bar.
     */
    override fun onReceiveShowCPHouse(cpHouseCoupleEntity: CPHouseCoupleEntity?, mementoList: ArrayList<CoupleTokenEntity>?) {
        cpHouseClContentContainer?.setPadding(0,0,0,0)
        cpHouseStateFrameLayout?.setState(3)
        cpHouseIvBg?.setImageResource(R.drawable.public_cp_img_bg)
        // The "== true" test sends a null entity or null couple user to the else branch: for a
        // null entity the description icon shows and the settings icon hides.
        if (cpHouseCoupleEntity?.coupleUserEntity?.isSelf(BaseUserConfig.ins().userIdInt) == true) {
            cpHouseIvDesc?.visibility = View.GONE
            cpHouseIvSet?.visibility = View.VISIBLE
        } else {
            cpHouseIvDesc?.visibility = View.VISIBLE
            cpHouseIvSet?.visibility = View.GONE
        }
        // Unlike the other two states, this holder gets both the couple entity and the memento
        // list.
        getCPHouseHolder()?.run {
            addToContainer(cpHouseClContentContainer)
            bindData(cpHouseCoupleEntity, mementoList)
        }
        mCPHouseInvitedHolder?.removeFromContainer()
        mCPHouseInvitedHolder = null
        mCPHouseUninvitedHolder?.removeFromContainer()
        mCPHouseUninvitedHolder = null
    }

    /**
     * Both icons are hidden and the frame shows state 4; any attached holder is left in place.
     */
    override fun onReceivedNoCpHouse() {
        cpHouseClContentContainer?.setPadding(0,getStatusBarHeight(),0,0)
        cpHouseIvDesc?.visibility = View.GONE
        cpHouseIvSet?.visibility = View.GONE
        cpHouseStateFrameLayout?.setState(4)
    }

    /**
     * Only padding and frame state change here; icons, background and holders keep their previous
     * values.
     */
    override fun onReceivedCpHouseFail() {
        cpHouseClContentContainer?.setPadding(0,getStatusBarHeight(),0,0)
        cpHouseStateFrameLayout?.setState(2)
    }

    /**
     * Calls getCPHouseHolder, which creates the holder if it is absent but does not add it to the
     * container.
     */
    override fun onReceivedCheckInStatusChanged(checkInStatus: Int) {
        getCPHouseHolder()?.onReceivedCheckInStatusChanged(checkInStatus)
    }

    override fun onReceivedWearTokenSuccess(tokenId: String) {
        getCPHouseHolder()?.onReceivedRefreshWearToken(tokenId)
    }

    /**
     * Dispatches by view id to the three top-bar icons registered in initViews; any other id is
     * ignored.
     */
    private val mOnBaseClickListener = object :OnBaseClickListener(){
        override fun onBaseClick(v: View?) {
            when(v?.id){
                R.id.cpHouseIvBack -> {
                    mPresenter?.onBackClick()
                }
                R.id.cpHouseIvDesc -> {
                    mPresenter?.onCpDescClick()
                }
                R.id.cpHouseIvSet -> {
                    mPresenter?.onCpSetClick()
                }
            }
        }

    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires. Only RESULT_OK with data is handled, and the first
     * matching extra wins.
     */
    private val mStartActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.let {
                if (it.hasExtra("from_cp_invite")) {
                } else if (it.hasExtra("from_cp_set_dress")) {
                    val isDressStatusOpen = it.getBooleanExtra("from_cp_set_dress", false)
                    // The flag is inverted: an open dress status (true) passes forceHide = false,
                    // and false passes true.
                    mPresenter.changeCpDressVisibility(false == isDressStatusOpen)
                }
                else if (it.hasExtra("from_cp_set_exchange")) {
                } else if (it.hasExtra("disconnect_couple")) {
                    // A result carrying "disconnect_couple" closes this screen.
                    finish()
                }
            }
        }
    }

    /**
     * Hands the launcher to the base class so the presenter can start screens whose results come
     * back above.
     */
    override fun provideLauncher(): ActivityResultLauncher<Intent> {
        return mStartActivityLauncher
    }

    /**
     * Forwards to the house holder, creating it if needed.
     */
    override fun changeCpDressVisibility(forceHide: Boolean, cpHouseCoupleEntity: CPHouseCoupleEntity?) {
        getCPHouseHolder()?.changeCpDressVisibility(forceHide, cpHouseCoupleEntity)
    }

    /**
     * Forwards the refreshed check-in data to the house holder, creating it if needed.
     */
    override fun onReceivedRefreshCheckInStatus(coupleCheckInEntity: CoupleCheckInEntity) {
        getCPHouseHolder()?.onRefreshCheckInStatus(coupleCheckInEntity)
    }
}
