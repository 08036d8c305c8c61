/*
 * Drives the claw-doll home screen. It asks the model for rooms and banners and turns each result
 * into view calls. On the first success with rooms it builds one prize fragment per non-empty room
 * list, and on later successes it pushes fresh lists into those same fragments. The view lifecycle
 * sets the order: creation registers the presenter as the model callback and as listener for event
 * 68, every resume re-requests with full loading, and destruction unregisters. Clicks go through
 * one shared listener to recharge screens or web pages, and error extras on incoming intents
 * become dialogs or toasts.
 */
package com.pelnoren.chunk.controller.activity.claw.home

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.ServerConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.activity.claw.charge.ClawDollRechargeActivity
import com.pelnoren.chunk.controller.activity.claw.charge.ClawDollRechargeModel
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.chunk.model.claw.home.ClawDollHomeRoomPair
import com.pelnoren.party.R

class ClawDollHomePresenter : ClawDollHomeContract.IPresenter(),
    ClawDollHomeContract.IModel.ClawDollHomeCallback, EventObserver {

    /**
     * Set on the first success callback, including empty results. It gates refreshUserCoin and is
     * what hasData reports.
     */
    private var isInit = false
    /**
     * Record which fragments were built on the first success, so later refreshes know whether a
     * real-room fragment exists and at which index it sits.
     */
    private var isRealFragInit = false
    private var isVirtualFragInit = false

    /**
     * Filled only once, on a success while the list is still empty. Later responses update these
     * fragments and never add or remove one.
     */
    private val mFrags = ArrayList<Fragment>()
    /**
     * Created once and handed out by onBaseClick. It reads mView at click time and does nothing
     * after the view is gone. The beans layout opens recharge as COIN and the gold layout as
     * TICKET. The four image buttons open portal pages under the doll API base with a localized
     * title.
     */
    private val mOnBaseClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if (mView == null) return
                val view = mView!!
                when (v?.id) {
                    R.id.mClawDollHomeBack -> {
                        view.onReceivedFinishInstructions()
                    }
                    R.id.mClawDollHomeBeansLayout -> {
                        ClawDollRechargeActivity.open(
                            view.onProvideViewInstance(),
                            ClawDollRechargeModel.RechargeType.COIN
                        )
                    }
                    R.id.mClawDollHomeGoldLayout -> {
                        ClawDollRechargeActivity.open(
                            view.onProvideViewInstance(),
                            ClawDollRechargeModel.RechargeType.TICKET
                        )
                    }
                    R.id.mClawDollHomeMyPrizeImg -> {
                        startWebAct(
                            "${ServerConfig.getDollAPI()}/portal/my-prize",
                            view.onProvideViewInstance().getString(R.string.claw_doll_home_my_prize)
                        )
                    }
                    R.id.mClawDollHomeGameRecordImg -> {
                        startWebAct(
                            "${ServerConfig.getDollAPI()}/portal/my-game-record",
                            view.onProvideViewInstance()
                                .getString(R.string.claw_doll_home_game_record)
                        )
                    }
                    R.id.mClawDollHomeExpensesRecordImg -> {
                        startWebAct(
                            "${ServerConfig.getDollAPI()}/portal/my-consumption",
                            view.onProvideViewInstance()
                                .getString(R.string.claw_doll_home_expenses_record)
                        )
                    }
                    R.id.mClawDollHomeQuestionsImg -> {
                        startWebAct(
                            "${ServerConfig.getDollAPI()}/portal/help",
                            view.onProvideViewInstance().getString(R.string.claw_doll_home_question)
                        )
                    }
                }
            }
        }
    }

    override val onBaseClick: OnBaseClickListener
        get() = mOnBaseClickListener

    override fun hasData(): Boolean {
        return isInit
    }

    /**
     * The result comes back through onClawDollHomeSuccess or onClawDollHomeFailure, which only
     * works after onIViewCreated has set this presenter as the model callback.
     */
    override fun request(showLoading: Boolean) {
        if (showLoading) {
            mView?.onFullLoading()
        }
        mModel?.request()
    }

    /**
     * Packs the page address and title under the keys url and title and asks the view to open the
     * web activity with them.
     */
    private fun startWebAct(url: String, title: String) {
        val bundle = Bundle()
        bundle.putString("url", url)
        bundle.putString("title", title)
        mView?.onReceivedOpenActivityInstructions(WebViewActivityCompat::class.java, bundle, false)
    }

    /**
     * Both extras must be present. A missing error_number reads as 0, which falls to the toast
     * branch of showErrorHint, and a null message shows nothing. Any exception while reading is
     * swallowed.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        if (intent != null && intent.hasExtra("error_number") && intent.hasExtra("error_message")) {
            try {
                val errno = intent.getIntExtra("error_number", 0)
                val msg = intent.getStringExtra("error_message")
                if (msg != null) showErrorHint(errno, msg)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Same handling as onIViewReceivedIntent, for an intent delivered to a screen that is already
     * running.
     */
    override fun onIViewReceivedNewIntent(intent: Intent?) {
        if (intent != null && intent.hasExtra("error_number") && intent.hasExtra("error_message")) {
            try {
                val errno = intent.getIntExtra("error_number", 0)
                val msg = intent.getStringExtra("error_message")
                if (msg != null) showErrorHint(errno, msg)
            } catch (e: Exception) {
            }
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // Listening for event 68 lets coin changes made elsewhere refresh the coin display;
        // onIViewDestroyed removes this same registration.
        EventProxy.addEventListener(this, 68)
        mModel?.setCallback(this)
    }

    /**
     * On the first resume isInit is still false, so refreshUserCoin does nothing until a request
     * succeeds. On later resumes the coin display refreshes at once and the list reloads with full
     * loading.
     */
    override fun onIViewResumed() {
        super.onIViewResumed()
        refreshUserCoin()
        request(true)
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        EventProxy.removeEventListener(68, this)
        mView?.onViewDestroyed()
    }

    override fun onClawDollHomeSuccess(
        info: ClawDollHomeRoomPair?,
        banner: ArrayList<RoomMoreDialogAdvertisementEntity>?
    ) {
        // Set first so that refreshUserCoin, called at the end or in the empty branch, actually
        // updates the coin display.
        isInit = true
        mView?.let { view ->

            if (!banner.isNullOrEmpty()) {
                view.onBannerShow(banner)
            } else {
                view.onBannerHide()
            }

            if (info != null) {
                // A response with neither list shows the empty state. The early return skips the
                // trailing refreshUserCoin, so it is called here instead.
                if (info.rooms.isNullOrEmpty() && info.actualRooms.isNullOrEmpty()) {
                    view.onClawDollHomeEmpty()
                    refreshUserCoin()
                    return
                }

                view.onClawDollHomeSuccess()

                // On the first build virtual rooms go in first and real rooms second, each only
                // when non-empty. Example: with rooms empty and actualRooms holding 5 entries, the
                // result is a single real fragment at index 0.
                if (mFrags.isEmpty()) {

                    if (info.rooms != null && info.rooms!!.size > 0) {
                        isVirtualFragInit = true
                        mFrags.add(ClawDollHomePrizeFragment.newInstance(info.rooms, false))
                    }

                    if (info.actualRooms != null && info.actualRooms!!.size > 0) {
                        isRealFragInit = true
                        mFrags.add(
                            ClawDollHomePrizeFragment.newInstance(
                                info.actualRooms,
                                true
                            )
                        )
                    }

                    view.onClawDollHomeFragment(mFrags)
                } else {
                    // The refresh path relies on list order: when virtual rooms existed at first
                    // build they sit at index 0, and real rooms follow. If the first response had
                    // only real rooms, mFrags[0] is the real fragment and isVirtualFragInit stays
                    // false, so the real fragment's index follows isVirtualFragInit.
                    if (mFrags.size > 0 && isVirtualFragInit) {
                        (mFrags[0] as ClawDollHomePrizeFragment).setNewData(info.rooms)
                    }
                    val realIndex = if (isVirtualFragInit) 1 else 0
                    // Example: with both fragments built, realIndex is 1 and mFrags has size 2, so
                    // the real fragment updates; the size check keeps the index inside the list.
                    if (mFrags.size > realIndex && isRealFragInit) {
                        (mFrags[realIndex] as ClawDollHomePrizeFragment).setNewData(info.actualRooms)
                    }
                }
            } else {
                // A null info also shows the empty state, but here the coin refresh below still
                // runs.
                view.onClawDollHomeEmpty()
            }
        }
        refreshUserCoin()
    }

    override fun onClawDollHomeFailure(errno: Int, msg: String?) {
        mView?.onClawDollHomeFailure(errno, msg)
    }

    /**
     * Only event 68 is handled, and only to refresh the user coin display.
     */
    override fun onNotify(sender: Any?, eventId: Int, vararg args: Any?) {
        when (eventId) {
            68 -> {
                refreshUserCoin()
            }
        }
    }

    private fun refreshUserCoin() {
        if (isInit) {
            mView?.let {
                it.onClawDollHomeUserCoin()
            }
        }
    }

    /**
     * Picks how to show the error from its number. For 700003 it shows a styled cancelable dialog
     * with title and bottom hint when an activity is available, and otherwise a toast. For 700007
     * it shows a single-button dialog with fixed text instead of errMsg. Any other number shows
     * errMsg as a toast.
     */
    private fun showErrorHint(errno: Int, errMsg: String) {
        val activity = mView?.onProvideViewInstance()
        when (errno) {
            // user banned from the room
            700003 -> {
                if (activity != null) {
                    DialogHint.make(
                        DialogConfig.Type.Cancelable, 3, activity,
                        errMsg, R.string.claw_doll_confirm, null
                    ).redefineContentTextTop(
                        activity.resources.getDimensionPixelOffset(R.dimen.padding_huge)
                    ).redefineContentTextColor(R.color.color_999999)
                        .redefineContentTextBold(true)
                        .contextGravity(Gravity.START)
                        .title(R.string.claw_doll_room_user_ban_title)
                        .extraHint(R.string.claw_doll_room_user_ban_bottom_hint)
                        .show()
                } else {
                    mView?.onReceivedToastNotify(errMsg)
                }
            }
            // room disabled
            700007 -> {
                mView?.onReceivedSingleDialogNotify(
                    3, DialogConfig.Type.Cancelable, 200,
                    R.string.claw_doll_game_claw_room_disable, R.string.claw_doll_confirm, null
                )
            }
            else -> {
                mView?.onReceivedToastNotify(errMsg)
            }
        }
    }
}
