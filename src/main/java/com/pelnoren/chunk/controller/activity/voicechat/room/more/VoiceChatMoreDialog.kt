/*
 * Shows a full-width, bottom-anchored dialog for a voice chat room with two swipeable pages, a
 * tools page and a basic page, under a tab strip. Both pages are fragment instances the dialog
 * owns, so the dialog feeds them state through per-page callback objects that read the room
 * console on each call. Clicks on the pages are passed to a VoiceChatMoreDialogCallback. While the
 * view exists, the dialog subscribes to the console's audio module and posts effect and loopback
 * changes to the pages on the UI thread. It also grows the pager to fit the taller page and loads
 * advertisement entries into the basic page.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.more

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.intent.WebIntent
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomAudioModuleSubscriberImp
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementCallback
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementData
import com.pelnoren.chunk.controller.dialog.room.info.RoomMoreDialogAdvertisementEntity
import com.pelnoren.chunk.model.home.BannerClickedReport
import com.pelnoren.party.R

/**
 * 语音聊天房 更多Fragment (底部)
 */
class VoiceChatMoreDialog : BaseDialogFragmentBizarreTypeDialog() {

    companion object {
        private const val TAG = "VoiceChatMoreDialog"

        @JvmStatic
        fun show(act: FragmentActivity, console: VoiceChatRoomConsole?, l: VoiceChatMoreDialogCallback?): VoiceChatMoreDialog {
            val dialog = VoiceChatMoreDialog()
            dialog.setDependentActivity(act)
            dialog.mConsole = console
            dialog.mListener = l
            DialogHint.make(dialog).show()
            return dialog
        }
    }

    /**
     * Set in onViewCreated; clicks on this view dismiss the dialog.
     */
    private var voiceChatMoreDialog_root: View? = null

    private var voiceChatMoreDialog_viewPager2: ViewPager2? = null

    /**
     * Shown only to users with manage permission; refreshWithAdminChanged can hide it again.
     */
    private var voiceChatMoreDialog_setting: View? = null

    /**
     * The adapter returns these same instances rather than new ones, so the dialog can call them
     * directly at any time.
     */
    internal val moreBasicFragment: VoiceChatMoreBasicFragment = VoiceChatMoreBasicFragment()
    internal val moreToolsFragment: VoiceChatMoreToolsFragment = VoiceChatMoreToolsFragment()

    /**
     * Page indexes must match the tab title order built in onViewCreated, where the tools title
     * comes first and the basic title second.
     */
    internal val postion_basic: Int = 1
    private val postion_tools: Int = 0

    /**
     * Assigned only in show(); every page callback reads it again on each call, so answers follow
     * the current room state.
     */
    private var mConsole: VoiceChatRoomConsole? = null

    private var mListener: VoiceChatMoreDialogCallback? = null

    /**
     * Holds at most one live audio subscription; subscribeAudio replaces it and unsubscribeAudio
     * clears it.
     */
    private var mAudioSubscription: Subscription? = null

    private val onBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when(v?.id) {
                R.id.voiceChatMoreDialog_root -> dismiss()
                // The listener is told, but the dialog does not dismiss itself here.
                R.id.voiceChatMoreDialog_setting -> {
                    mListener?.onSettingDismissed()
                }
            }
        }
    }

    /**
     * Audio events may arrive off the main thread, so each handler posts to the UI thread. If the
     * dialog has no activity, the update is dropped.
     */
    private val mAudioSubscriber: VoiceChatRoomAudioModuleSubscriber = object : VoiceChatRoomAudioModuleSubscriberImp() {


        // Only the user-operated flag reaches the basic page; `enabled` is ignored.
        override fun onEffectStatusChanged(enabled: Boolean, userOperateEffectEnabled: Boolean) {
            activity?.runOnUiThread({
                moreBasicFragment.updateEffectSwitchStatus(userOperateEffectEnabled)
            })
        }

        override fun onLoopbackStatusChanged(isLoopbackEnabled: Boolean, isWireHeadsetUsing: Boolean) {
            activity?.runOnUiThread({
                moreBasicFragment.updateLoopbackStatus(isLoopbackEnabled, isWireHeadsetUsing)
            })
        }

        override fun onReceivedHostEffectStatusChanged(enabled: Boolean) {
            super.onReceivedHostEffectStatusChanged(enabled)
            activity?.runOnUiThread({
                moreToolsFragment.onReceivedHostEffectStatusChanged(enabled)
            })
        }
    }


    override fun provideThemeStyle(): Int = R.style.CustomDialogFragmentWithAnimNoFloating

    override fun provideDialogFragmentStyle(): Int = STYLE_NO_FRAME

    override fun provideTag(): String = TAG

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view: View = inflater.inflate(R.layout.voice_chat_more_dialog, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reassigning the attributes is what makes the window apply the full-size, bottom-gravity,
        // zero-margin layout.
        dialog?.window?.attributes?.let {
            dialog?.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = WindowManager.LayoutParams.MATCH_PARENT
            it.gravity = Gravity.BOTTOM
            it.horizontalMargin = 0f
            it.verticalMargin = 0f
            dialog?.window?.attributes = it
        }
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a console, none of the callbacks can answer, so setup stops before anything is
        // wired.
        if (mConsole == null) {
            dismiss()
            return
        }

        supportStatusBar(false, false)

        // The title order must match the page indexes: index 0 is tools and index 1 is basic.
        val list = ArrayList<String>()
        view.resources.run {
            list.add(getString(R.string.voice_chat_room_tool))
            list.add(getString(R.string.voice_chat_room_basic))
        }

        voiceChatMoreDialog_root = view.findViewById(R.id.voiceChatMoreDialog_root)
        voiceChatMoreDialog_root?.setOnClickListener(onBaseClickListener)

        voiceChatMoreDialog_setting = view.findViewById(R.id.voiceChatMoreDialog_setting)
        // If the check fails, the setting view keeps whatever visibility the layout gives it.
        if (mConsole?.member()?.queryUserHasManagePermission(BaseUserConfig.ins().userIdInt) == true) {
            voiceChatMoreDialog_setting?.run {
                setOnClickListener(onBaseClickListener)
                visibility = View.VISIBLE
            }
        }


        val materialTabLayout: MaterialTabLayout = view.findViewById(R.id.voiceChatMoreDialog_materialTabLayout)

        moreToolsFragment.setMoreToolsFragmentCallback(object : VoiceChatMoreToolsFragment.MoreToolsFragmentCallback {
            override fun onClickRoomPlayMode(roomMorePlayEnum: VoiceChatRoomConfig.RoomMorePlayEnum?) {
                mListener?.onClickRoomPlayMode(roomMorePlayEnum)
            }

            override fun getVoiceRoomPlayModeEnum(): VoiceChatRoomConfig.VoiceRoomPlayModeEnum? {
                return mConsole?.room()?.provideRoomPlayMode()
            }

            override fun isRoomAdmin(): Boolean {
                return mConsole?.member()
                        ?.queryUserHasManagePermission(BaseUserConfig.ins().userIdInt) == true
            }

            override fun isUserOperateHostEffectEnabled(): Boolean {
                return mConsole?.audio()?.isUserOperateHostEffectEnabled == true
            }

            // A non-null member or exclusive entry for the current user counts as holding a mic.
            override fun hasMic(): Boolean {
                val hasMic: Boolean = mConsole?.member()
                        ?.queryUserInMembersOrExclusiveByUserId(BaseUserConfig.ins().userIdInt) != null
                return hasMic
            }

        })

        moreBasicFragment.setMoreBasicFragmentCallback(object : VoiceChatMoreBasicFragment.MoreBasicFragmentCallback {
            override fun onClickedItem(tag: VoiceChatRoomConfig.RoomMorePlayEnum) {
                mListener?.onClickRoomPlayMode(tag)
            }

            override fun onClickedWantPlay() {
                mListener?.onClickRoomPlayMode(VoiceChatRoomConfig.RoomMorePlayEnum.ROOM_WANT_PLAY)
            }

            override fun isGameIng(): Boolean {
                return mListener?.hasGameIng() == true
            }

            override fun hasAutoGame(): Boolean {
                return mConsole?.room()?.isAutoStartRoom == true
            }

            override fun getPlayMode(): VoiceChatRoomConfig.VoiceRoomPlayModeEnum? {
                return mConsole?.room()?.provideRoomPlayMode()
            }

            override fun isCollect(): Boolean {
                return mListener?.isCollect() == true
            }

            override fun isPlayer(): Boolean {
                return mListener?.isPlayer() == true
            }

            override fun isRoomAdmin(): Boolean {
                return mConsole?.member()
                        ?.queryUserHasManagePermission(BaseUserConfig.ins().userIdInt) == true
            }

            override fun hasOwner(): Boolean {
                // Compares against userId, not userIdInt, which the permission checks use.
                return mConsole?.room()?.provideRoomOwnerId() == BaseUserConfig.ins().userId
            }

            override fun onClickedAdvertisementItem(tag: RoomMoreDialogAdvertisementEntity) {
                context?.let {
                    WebIntent.Builder(it).setData(tag.link).build().show()
                    BannerClickedReport().reportBannerClicked(it, tag.bannerId)
                }
                // Runs even when context is null, so the dialog closes whether or not the page
                // opened.
                dismiss()
            }
        })


        voiceChatMoreDialog_viewPager2 = view.findViewById(R.id.voiceChatMoreDialog_viewPager2)
        voiceChatMoreDialog_viewPager2?.let {
            // A limit of 2 keeps both pages created, so either fragment can report its content
            // height and receive updates while off-screen.
            it.offscreenPageLimit = 2
            it.adapter = object : FragmentStateAdapter(this) {
                override fun getItemCount(): Int = 2

                override fun createFragment(position: Int): Fragment {
                    // Position 1 gives the basic page and any other position gives tools, which
                    // matches the two-item count.
                    if (position == postion_basic) {
                        return moreBasicFragment
                    } else {
                        return moreToolsFragment
                    }
                }
            }

            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Stores the last selected page so the next dialog reopens on it.
                    BaseUserConfig.ins().saveVoiceChatMoreDialogStatus(position)
                }
            })

            // Restores the saved page without animation.
            it.setCurrentItem(BaseUserConfig.ins().voiceChatMoreDialogStatus, false)

            materialTabLayout.attachTabText(it, list)
        }

        val mode = mConsole?.room()?.provideRoomPlayMode()


        // Applies the current play mode to both pages and subscribes to audio. Refresh also posts
        // its own subscribeAudio, but each call unsubscribes first, so only one subscription stays
        // live.
        refreshRoomMoreDialogByModeChanged(mode)
        subscribeAudio()

        // 非当前页的内容更高时，撑高 ViewPager
        if (voiceChatMoreDialog_viewPager2?.currentItem != postion_tools) {
            // When the basic page is showing, the pager is raised to the tools page's height so
            // that switching tabs does not clip it.
            setViewPagerHeight(moreToolsFragment.getContentHeight())
        }

        activity?.let { act ->
            RoomMoreDialogAdvertisementData().onRequestAdvertisingSpaceChatRoom(act, object : RoomMoreDialogAdvertisementCallback {
                override fun onRequestAdvertisementSuccess(top: ArrayList<RoomMoreDialogAdvertisementEntity>, list: ArrayList<RoomMoreDialogAdvertisementEntity>) {
                    mConsole?.room()?.provideRoomPlayMode()?.let { inner_mode ->
                        moreBasicFragment.onRequestAdvertisingSpaceChatRoomChanged(inner_mode, list)
                        // The basic page may have grown from the ads, so the pager is stretched
                        // when tools is the visible page.
                        if (voiceChatMoreDialog_viewPager2?.currentItem != postion_basic) {
                            setViewPagerHeight(moreBasicFragment.getContentHeight())
                        }
                    }
                }

                override fun onRequestAdvertisementFailed() {
                    mConsole?.room()?.provideRoomPlayMode()?.let { inner_mode ->
                        moreBasicFragment.onRequestAdvertisingSpaceChatRoomChanged(inner_mode, null)
                        if (voiceChatMoreDialog_viewPager2?.currentItem != postion_basic) {
                            setViewPagerHeight(moreBasicFragment.getContentHeight())
                        }
                    }
                }
            })
        }
    }

    /**
     * Only ever grows the pager. For example, with a pager 600 px high, 800 sets it to 800, while
     * 500 leaves it at 600.
     */
    private fun setViewPagerHeight(otherHeight: Int) {
        voiceChatMoreDialog_viewPager2?.let { inner ->
            if (otherHeight > inner.height) {
               val layoutParams = inner.layoutParams
                layoutParams.height = otherHeight
                inner.layoutParams = layoutParams
            }
        }

    }

    private fun subscribeAudio() {
        // Dropping any earlier subscription first keeps repeated calls from stacking audio
        // listeners.
        unsubscribeAudio()
        mConsole?.let {
            mAudioSubscription = it.audio().subscribe(mAudioSubscriber)
        }
    }

    private fun unsubscribeAudio() {
        // The field is cleared before unsubscribe runs, so a nested call sees null and does not
        // unsubscribe twice.
        val tmp = mAudioSubscription
        mAudioSubscription = null
        tmp?.unsubscribe()
    }

    override fun onViewDestroyed() {
        // Stops audio updates to the pages before the listener hears that the dialog is gone.
        unsubscribeAudio()
        mListener?.onDismissed()
    }

    fun updatePrivateChatRemind(visibility: Int, remindType: RemindLampView.RemindLampEnum, unreadCount: String) {
        // Safe to call from any thread; nothing happens if the dialog has no activity.
        activity?.runOnUiThread {
            moreBasicFragment.updatePrivateChatRemind(visibility, remindType, unreadCount)
        }
    }

    fun refreshRoomMoreDialogByModeChanged(mode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?) {
        // A null mode leaves both pages and the subscription unchanged.
        mode?.let {
            activity?.runOnUiThread {
                moreBasicFragment.refreshRoomMoreDialogByModeChanged(it)
                moreToolsFragment.refreshRoomMoreDialogByModeChanged(it)
                subscribeAudio()
            }
        }
    }

    fun refreshSelfIdentity() {
        // Unlike refreshRoomMoreDialogByModeChanged, this runs on the caller's thread, so it must
        // be called from the UI thread.
        mConsole?.room()?.provideRoomPlayMode()?.let {
            moreBasicFragment.refreshRoomMoreDialogByModeChanged(it)
            moreToolsFragment.refreshRoomMoreDialogByModeChanged(it)
            subscribeAudio()
        }
    }

    fun refreshWithAdminChanged() {
        val mode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum? = mConsole?.room()?.provideRoomPlayMode()
        // Refreshes both pages through a posted task, then re-checks permission to show or hide
        // the setting view and subscribes again.
        refreshRoomMoreDialogByModeChanged(mode)
        activity?.runOnUiThread {
            val isAdmin: Boolean = mConsole?.member()?.queryUserHasManagePermission(BaseUserConfig.ins().getUserIdInt()) == true
            if (isAdmin) {
                voiceChatMoreDialog_setting?.run {
                    setOnClickListener(onBaseClickListener)
                    visibility = View.VISIBLE
                }
            } else {
                voiceChatMoreDialog_setting?.visibility = View.GONE
            }
            subscribeAudio()
        }

    }

    /**
     * Forwarded without a thread hop, so the caller must be on the UI thread; the same applies to
     * onDrawGuessBgmSwitch.
     */
    fun updateCollectStatus(isCollect: Boolean) {
        moreBasicFragment.updateCollectStatus(isCollect)
    }

    fun onDrawGuessBgmSwitch() {
        moreBasicFragment.onDrawGuessBgmSwitch()
    }

    /**
     * Implemented by the room screen, which answers state questions from the basic page and
     * handles page clicks, the setting click and the end of the dialog's view.
     */
    interface VoiceChatMoreDialogCallback {

        fun onClickRoomPlayMode(roomMorePlayEnum : VoiceChatRoomConfig.RoomMorePlayEnum?)

        fun hasGameIng() : Boolean

        fun isCollect() : Boolean

        fun isPlayer() : Boolean

        fun onSettingDismissed()

        fun onDismissed()
    }


}
