/*
 * Wires the settings panel inside a DrawerLayout. It finds each menu item by id, sends all their
 * clicks to one shared listener, and turns each click into starting another activity or web page
 * from the host activity. init must run first: it stores the drawer, registers a listener that
 * calls onRefresh each time the drawer opens, and runs onRefresh once so the decoration and shop
 * items match the current user config. The icon and text views of one item share one branch of the
 * click dispatch. onDestroy removes the drawer listener, and setEnabled locks or unlocks the
 * drawer.
 */
package com.pelnoren.chunk.controller.holder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import androidx.drawerlayout.widget.DrawerLayout
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.qrcode.ScanActivity
import com.pelnoren.chunk.controller.activity.qrcode.UserQRCodeActivity
import com.pelnoren.chunk.controller.activity.users.dress.v3.DressActivity2
import com.pelnoren.chunk.controller.activity.users.home.UserHomePagerV2Activity
import com.pelnoren.chunk.controller.activity.users.me.detail.UserDetailActivity
import com.pelnoren.chunk.controller.activity.users.moodcollection.UserMoodCollectionActivity
import com.pelnoren.chunk.controller.activity.users.party.MyPartyActivity
import com.pelnoren.chunk.controller.activity.vocal.VocalMainActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebViewActivityCompat
import com.pelnoren.chunk.model.user.DecorationConfig
import com.pelnoren.party.R

/**
 * The host activity is the Context for every launch and the object whose state checkRun inspects.
 */
class PelnoRenDrawerHolder(private val activity: Activity) {

    /**
     * Null until init runs; every use is null-safe, so calls made before init do nothing.
     */
    private var mDrawerLayout: DrawerLayout? = null
    private var mDrawerRight: View? = null

    /**
     * These four views are kept in fields because onRefresh later changes their visibility and
     * listeners; the other items are wired only once in init.
     */
    private var includeDrawerSettingIvShop: View? = null
    private var includeDrawerSettingTvShop: View? = null
    private var includeDrawerSettingIvPersonalDress: View? = null
    private var includeDrawerSettingTvPersonalDress: View? = null

    /**
     * Re-reads config on every open, so the shop and decoration entries follow changes made while
     * the drawer was closed.
     */
    private val mDrawerListener = object : DrawerLayout.SimpleDrawerListener() {
        override fun onDrawerOpened(drawerView: View) {
            super.onDrawerOpened(drawerView)
            onRefresh()
        }
    }

    /**
     * A single listener serves every item, and the branch is picked by the clicked view's id.
     */
    private val mOnClickListener = object : OnBaseClickListener() {

        override fun onBaseClick(v: View?) {
            // A null view gives a null id, so no branch matches and the click does nothing.
            val viewId = v?.id
            when {
                (viewId == R.id.includeDrawerSettingIvScan) || (viewId == R.id.includeDrawerSettingTvScan) -> onReceivedOpenActivityInstructions(ScanActivity::class.java, null)
                (viewId == R.id.includeDrawerSettingIvCode) || (viewId == R.id.includeDrawerSettingTvCode) -> onReceivedOpenActivityInstructions(UserQRCodeActivity::class.java, null)
                (viewId == R.id.includeDrawerSettingIvHomepage) || (viewId == R.id.includeDrawerSettingTvHomepage) -> {
                    // This branch checks liveness itself because it calls a static open helper
                    // rather than the guarded launch methods below.
                    if (!checkRun()) {
                        return
                    }
                    UserHomePagerV2Activity.open(activity, BaseUserConfig.ins().userId)
                }
                (viewId == R.id.includeDrawerSettingIvProfile) || (viewId == R.id.includeDrawerSettingTvProfile) -> {
                    val bundle = Bundle()
                    // Passes the current user, converted by the config singleton, under the key
                    // "base_user_entity".
                    bundle.putParcelable("base_user_entity", BaseUserConfig.ins().toNewPanelUserEntity())
                    // The result comes back to the host activity's onActivityResult with request
                    // code 1038.
                    onReceivedOpenActivityInstructionsForResult(UserDetailActivity::class.java, bundle, 1038)
                }
                (viewId == R.id.includeDrawerSettingIvPartyInvite) || (viewId == R.id.includeDrawerSettingTvPartyInvite) -> onReceivedOpenActivityInstructions(MyPartyActivity::class.java, null)
                (viewId == R.id.includeDrawerSettingIvMoodFavorites) || (viewId == R.id.includeDrawerSettingTvMoodFavorites) -> onReceivedOpenActivityInstructions(UserMoodCollectionActivity::class.java, null)
                (viewId == R.id.includeDrawerSettingIvRoomActivity) || (viewId == R.id.includeDrawerSettingTvRoomActivity) -> {
                    if (!checkRun()) return
                    MainWebActivity.openPage(activity, HelperUtils.getHelperAppInstance().activityApplyUrl)
                }
                (viewId == R.id.includeDrawerSettingIvShop) || (viewId == R.id.includeDrawerSettingTvShop) -> {
                    val shopUrl = HelperUtils.getHelperAppInstance().shopUrl
                    // Both conditions must hold: the activity is alive and the URL is http or
                    // https. Otherwise the click is dropped, which also covers a URL that changed
                    // since the last refresh.
                    if (!(checkRun() && URLUtil.isNetworkUrl(shopUrl))) return
                    WebViewActivityCompat.openPage(activity, shopUrl)
                }
                (viewId == R.id.includeDrawerSettingIvLearn) || (viewId == R.id.includeDrawerSettingTvLearn) -> onReceivedOpenActivityInstructions(VocalMainActivity::class.java, null)
                (viewId == R.id.includeDrawerSettingIvPersonalDress) || (viewId == R.id.includeDrawerSettingTvPersonalDress) -> {
                    val bundle = Bundle()
                    // The first reminder count equal to exactly 1, checked in this fixed order,
                    // picks the key stored as "title". For example, with car 0, pendant 1 and chat
                    // 1, the title is the Pendant key. If no count equals 1, the bundle stays
                    // empty.
                    BaseUserConfig.ins().let {
                        if (it.carDecorationRemindCount == 1) {
                            bundle.putString("title", DecorationConfig.Ride.key)
                        } else if (it.pedantDecorationRemindCount == 1) {
                            bundle.putString("title", DecorationConfig.Pendant.key)
                        } else if (it.panelDecorationRemindCount == 1) {
                            bundle.putString("title", DecorationConfig.Panel.key)
                        } else if (it.onMicQueueEffectRemindCount == 1) {
                            bundle.putString("title", DecorationConfig.OnMic.key)
                        } else if (it.inMicQueueEffectRemindCount == 1) {
                            bundle.putString("title", DecorationConfig.InMic.key)
                        } else if (it.chatBubbleRemindCount == 1) {
                            bundle.putString("title", DecorationConfig.Chat.key)
                        } else if (it.profileEffectRemindCount == 1) {
                            bundle.putString("title", DecorationConfig.Home.key)
                        }
                    }
                    // The bundle is never null here, so its extras are always copied, even when it
                    // is empty.
                    onReceivedOpenActivityInstructions(DressActivity2::class.java, bundle)
                }
            }
        }
    }

    /**
     * Items missing from the layout are skipped by the safe calls and simply get no listener.
     */
    fun init(root: DrawerLayout) {
        mDrawerLayout = root
        mDrawerRight = root.findViewById(R.id.pelnoRenDrawerRight)
        mDrawerLayout?.addDrawerListener(mDrawerListener)
        root.findViewById<View>(R.id.includeDrawerSettingIvScan)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingTvScan)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingIvCode)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingTvCode)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingIvHomepage)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingTvHomepage)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingIvProfile)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingTvProfile)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingIvPartyInvite)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingTvPartyInvite)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingIvRoomActivity)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingTvRoomActivity)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingIvMoodFavorites)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingTvMoodFavorites)?.setOnClickListener(mOnClickListener)
        // apply returns the view itself, so the field holds the found view, or null when the id is
        // absent.
        includeDrawerSettingIvShop = root.findViewById<View>(R.id.includeDrawerSettingIvShop)?.apply {
            setOnClickListener(mOnClickListener)
        }
        includeDrawerSettingTvShop = root.findViewById<View>(R.id.includeDrawerSettingTvShop)?.apply {
            setOnClickListener(mOnClickListener)
        }
        root.findViewById<View>(R.id.includeDrawerSettingIvLearn)?.setOnClickListener(mOnClickListener)
        root.findViewById<View>(R.id.includeDrawerSettingTvLearn)?.setOnClickListener(mOnClickListener)
        includeDrawerSettingIvPersonalDress = root.findViewById<View>(R.id.includeDrawerSettingIvPersonalDress)?.apply {
            setOnClickListener(mOnClickListener)
        }
        includeDrawerSettingTvPersonalDress = root.findViewById<View>(R.id.includeDrawerSettingTvPersonalDress)?.apply {
            setOnClickListener(mOnClickListener)
        }
        // The drawer listener fires only on later opens, so the first sync happens here.
        onRefresh()
    }

    /**
     * Only the drawer listener is removed; click listeners stay on their views.
     */
    fun onDestroy() {
        mDrawerLayout?.removeDrawerListener(mDrawerListener)
    }

    fun getActivity() = activity

    /**
     * True only while the activity is neither finishing nor destroyed.
     */
    private fun checkRun() = !(activity.isDestroyed || activity.isFinishing)

    /**
     * Builds an explicit intent to the target, copies any extras and starts it from the host. Any
     * exception is caught and dropped, so a failed launch has no visible effect.
     */
    private fun onReceivedOpenActivityInstructions(target: Class<*>, param: Bundle?) {
        try {
            if (checkRun()) {
                val intent = Intent(activity, target)
                if (null != param) {
                    intent.putExtras(param)
                }
                activity.startActivity(intent)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Works like onReceivedOpenActivityInstructions, but uses startActivityForResult so the host
     * receives the result under requestCode.
     */
    private fun onReceivedOpenActivityInstructionsForResult(target: Class<*>, param: Bundle?, requestCode: Int) {
        try {
            if (checkRun()) {
                val intent = Intent(activity, target)
                if (null != param) {
                    intent.putExtras(param)
                }
                activity.startActivityForResult(intent, requestCode)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The decoration entry follows isShowDecorationMenu. The shop entry is shown with its listener
     * only when shopUrl is a network URL; otherwise it is hidden and its listener is removed.
     */
    fun onRefresh() {
        if (BaseUserConfig.ins().isShowDecorationMenu) {//展示个性装扮
            includeDrawerSettingIvPersonalDress?.visibility = View.VISIBLE
            includeDrawerSettingTvPersonalDress?.visibility = View.VISIBLE
        } else {
            includeDrawerSettingIvPersonalDress?.visibility = View.GONE
            includeDrawerSettingTvPersonalDress?.visibility = View.GONE
        }
        //商店
        if (URLUtil.isNetworkUrl(HelperUtils.getHelperAppInstance().shopUrl)) {
            // Re-attaching is needed because an earlier refresh may have cleared the listener in
            // the else branch.
            includeDrawerSettingTvShop?.setOnClickListener(mOnClickListener)
            includeDrawerSettingIvShop?.setOnClickListener(mOnClickListener)
            includeDrawerSettingTvShop?.visibility = View.VISIBLE
            includeDrawerSettingIvShop?.visibility = View.VISIBLE
        } else {
            // Clearing the listener means a hidden shop item cannot fire a click.
            includeDrawerSettingTvShop?.setOnClickListener(null)
            includeDrawerSettingIvShop?.setOnClickListener(null)
            includeDrawerSettingTvShop?.visibility = View.GONE
            includeDrawerSettingIvShop?.visibility = View.GONE
        }
    }

    /**
     * Passing false locks the drawers closed, so the user cannot swipe them open. Passing true
     * restores normal swiping.
     */
    fun setEnabled(isEnable: Boolean) {
        if (isEnable) {
            mDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            mDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

}
