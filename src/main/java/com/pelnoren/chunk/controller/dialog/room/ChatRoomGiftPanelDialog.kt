/*
 * Shows a voice chat room's gift panel as a dialog. It has two pages (a gift list and a backpack
 * list), either a row of selectable recipients or a single target user, count buttons and a send
 * button. The companion make stores the members, the preselection, the target user and the
 * listener; onViewCreated then binds views, builds the pager and tabs, creates the recipient
 * adapter and subscribes to event 44 until onViewDestroyed. The two list fragments report
 * selections and status through listeners wired in init, and these drive onGiftSelected and
 * changedBottomStyle. Sending reads the current page's item with getSelectGift and the chosen
 * count, then hands both to GiftPanelDialogListener. The backpack page is fetched here by
 * requestBackPackList, which the requesting flag guards.
 */
package com.pelnoren.chunk.controller.dialog.room

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.InfiniteRotateImageView
import com.pelnoren.chunk.app.widget.MaterialTabLayout
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.dialog.GiftCustomSetCountDialog
import com.pelnoren.chunk.controller.dialog.GiftTipDialog
import com.pelnoren.chunk.controller.fragment.gift.ChatRoomBackpackListFragment
import com.pelnoren.chunk.controller.fragment.gift.ChatRoomGiftListFragment
import com.pelnoren.chunk.controller.fragment.gift.GiftPanelFragmentStatusListener
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity
import com.pelnoren.chunk.model.room.ImagePresentEntity
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity
import com.pelnoren.chunk.model.user.backpack.BackpackItemResponseEntity
import com.pelnoren.chunk.model.user.social.FriendsData
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import com.pelnoren.party.R
import org.json.JSONObject
import party.xlog.android.sdk.Event
import party.xlog.android.sdk.LogApi

/**
 * Besides the dialog base, it gives DialogHint a priority through providePriority and receives
 * EventProxy notifications through onNotify.
 */
class ChatRoomGiftPanelDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider, EventObserver {

    /**
     * Host callbacks through which the dialog reports what the user chose; the host carries out
     * purchases, sends and item use.
     */
    interface GiftPanelDialogListener {
        /**
         * 用户点击购买k豆
         */
        fun onBuyKDClicked()

        /**
         * 点击送出礼物
         * @param gift ImagePresentEntity        选择的礼物
         * @param num Long     数量
         * @param userList ArrayList<VoiceChatRoomMemberEntity>   用户列表
         */
        fun onSendGiftClicked(gift: ImagePresentEntity?, num: Long, userList: ArrayList<VoiceChatRoomMemberEntity>)

        /**
         * Used instead of onSendGiftClicked when make received a non-null userEntity;
         * panelUserSeatNo is passed through unchanged from make.
         */
        fun onSendGiftToTargetUser(
            gift: ImagePresentEntity?, num: Long,
            user: BaseUserEntity,
            panelUserSeatNo: Int
        )

        /**
         * 点击使用背包道具
         */
        fun onUseBackpackItemClicked(item: BackpackItemDetailEntity)

        /**
         * 礼物重新刷新
         */
        fun onGiftReload()
    }

    /**
     * Members offered as recipients. onViewCreated copies them into UserListAdapter once, so later
     * changes to this field do not reach the list.
     */
    private var userList: List<VoiceChatRoomMemberEntity>? = null

    /**
     * Passed to GiftTipDialog when the description text is clicked; only make sets these.
     */
    private var mKd2Integral = 0
    private var mKd2Charm = 0
    private var mGiftPanelDialogListener: GiftPanelDialogListener? = null
    /**
     * Initial recipient selection keyed by seat number. setSelectUserList negates the key of
     * exclusive-seat members when it copies the selection.
     */
    private var selectList: SparseArray<VoiceChatRoomMemberEntity>? = null
    /**
     * When non-null, the panel targets this one user. The recipient row is hidden,
     * receiveUserLayout is shown, and every send goes to onSendGiftToTargetUser with
     * panelUserSeatNo.
     */
    private var userEntity: BaseUserEntity? = null

    /**
     *  面板目标用户的座位号
     */
    private var panelUserSeatNo: Int = 0

    override fun provideTag(): String {
        return "ChatRoomGiftPanelDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimNoFloating
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_chat_room_gift, container, false)
    }

    /**
     * View references. All are assigned in onViewCreated and are null before it, which is why
     * every access uses a safe call.
     */
    private var mRootView: View? = null
    private var kDouValue: BaseTextView? = null
    private var kDouTopUp: BaseTextView? = null
    private var describeTv: BaseTextView? = null
    private var mSendNumRadioGroup: RadioGroup? = null
    private var tvNum1: RadioButton? = null
    private var tvNum10: RadioButton? = null
    private var tvNum66: RadioButton? = null
    private var tvNum99: RadioButton? = null
    private var tvCustom: BaseTextView? = null
    private var tvSend: BaseTextView? = null
    private var selectUserLayout: FrameLayout? = null
    private var userRecyclerView: RecyclerView? = null
    private var selectAllTv: BaseTextView? = null
    private var selectAllLayout: FrameLayout? = null
    private var selectAllFlag: InfiniteRotateImageView? = null
    private var noUserHint: BaseTextView? = null
    private var giftViewPage: ViewPager2? = null
    private var sendGiftTypeTab: MaterialTabLayout? = null

    private var receiveUserLayout: LinearLayout? = null
    private var userHeaderIv: ImageView? = null
    private var receiveUserNickName: BaseTextView? = null
    /**
     * Follow button for the target user. It shows only when that user is neither a friend nor
     * blacklisted, and it hides after a successful follow.
     */
    internal var attentionTv: BaseTextView? = null
    private var userItem: FrameLayout? = null
    /**
     * Both page fragments exist from construction, so init can attach their listeners before any
     * view exists. The pager adapter hands out these same instances.
     */
    private val giftListFragment = ChatRoomGiftListFragment()
    private val backpackListFragment = ChatRoomBackpackListFragment()
    /**
     * Last item passed to onGiftSelected, kept to tell whether the selection changed so the count
     * can go back to 1.
     */
    private var mGiftEntity: ImagePresentEntity? = null

    /**
     * Overlay shown over the recipients while a treasure item is selected. Its click goes to
     * mClickListener, which has no branch for it, so taps on the recipients are swallowed.
     */
    private var layerView: View? = null

    /**
     * Lets the first report of page 0 pass without resetting the backpack page; every later return
     * to page 0 resets it.
     */
    private var isFirst = true

    /**
     * Wiring happens at construction, before the views exist. Each callback reaches views only
     * through safe calls, so an early call leaves the views untouched.
     */
    init {
        giftListFragment.setActionListener(object : ChatRoomGiftListFragment.IActionListener {
            override fun onGiftSelected(giftEntity: ImagePresentEntity?) {
                this@ChatRoomGiftPanelDialog.onGiftSelected(giftEntity)
            }

            override fun onGiftListReload() {
                mGiftPanelDialogListener?.onGiftReload()
            }
        })

        // Reload requests from the backpack page fetch the list again here, because this dialog,
        // not the host, requests backpack data.
        backpackListFragment.mActionListener = object : ChatRoomBackpackListFragment.IActionListener {
            override fun backpackReload() {
                requestBackPackList()
            }

            override fun onRemindChanged(hasRemind: Boolean) {
                sendGiftTypeTab?.let {
                    // The backpack tab is index 1. Its custom view from the tab mediator is a
                    // FrameLayout whose second child should be the remind lamp. Until the delayed
                    // mediator has attached, there is no custom view and nothing changes.
                    val tab = it.getTabAt(1)
                    val customView = tab?.customView
                    if (customView is FrameLayout) {
                        val remindLampView = customView.getChildAt(1)
                        if (remindLampView is RemindLampView) {
                            remindLampView.visibility = if (hasRemind) View.VISIBLE else View.GONE
                        }
                    }
                }
            }

            override fun onGiftSelected(giftEntity: ImagePresentEntity?) {
                this@ChatRoomGiftPanelDialog.onGiftSelected(giftEntity)
            }
        }
        // Status reports change the count row only for the page currently shown: index 0 is gifts
        // and 1 is backpack.
        giftListFragment.setFragmentStatusListener(object : GiftPanelFragmentStatusListener {
            override fun onFragmentStatusChanged(status: Int, itemCount: Int) {
                changedBottomStyle(0, status, itemCount)
            }
        })
        backpackListFragment.setFragmentStatusListener(object : GiftPanelFragmentStatusListener {
            override fun onFragmentStatusChanged(status: Int, itemCount: Int) {
                changedBottomStyle(1, status, itemCount)
            }

        })
    }

    /**
     * Binds the views and chooses between the recipient row and the single-user header. It then
     * builds the two-page pager with its tabs, creates the recipient adapter and registers for
     * event 44. Last, it logs a panel event whose giftPanelType is 2 with a target user and 1
     * without.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        mRootView = findViewById<View>(R.id.rootView)
        kDouValue = findViewById<BaseTextView>(R.id.k_dou_value)
        kDouTopUp = findViewById<BaseTextView>(R.id.k_dou_top_up)
        selectAllTv = findViewById<BaseTextView>(R.id.selectAllTv)
        selectUserLayout = findViewById<FrameLayout>(R.id.selectUserLayout)
        userRecyclerView = findViewById<RecyclerView>(R.id.userRecyclerView)
        layerView = findViewById<View>(R.id.layerView)

        receiveUserLayout = findViewById<LinearLayout>(R.id.receiveUserLayout)
        userHeaderIv = findViewById<ImageView>(R.id.userHeaderIv)
        receiveUserNickName = findViewById<BaseTextView>(R.id.receiveUserNickName)
        attentionTv = findViewById<BaseTextView>(R.id.attentionTv)
        userItem = findViewById<FrameLayout>(R.id.userItem)

        // make sets userEntity before the dialog is shown, so the layout mode is decided once
        // here.
        if (userEntity != null) {
            selectUserLayout?.visibility = View.GONE
            receiveUserLayout?.visibility = View.VISIBLE
            bindReceivedUser()
        } else {
            selectUserLayout?.visibility = View.VISIBLE
            receiveUserLayout?.visibility = View.GONE
        }

        selectAllLayout = findViewById<FrameLayout>(R.id.selectAllLayout)
        selectAllFlag = findViewById<InfiniteRotateImageView>(R.id.selectAllFlag)
        noUserHint = findViewById<BaseTextView>(R.id.noUserHint)
        giftViewPage = findViewById<ViewPager2>(R.id.giftViewPage)
        sendGiftTypeTab = findViewById<MaterialTabLayout>(R.id.sendGiftTypeTab)
        describeTv = findViewById<BaseTextView>(R.id.describeTv)
        mSendNumRadioGroup = findViewById<RadioGroup>(R.id.sendNumRadioGroup)
        tvNum1 = findViewById<RadioButton>(R.id.tvNum1)
        tvNum10 = findViewById<RadioButton>(R.id.tvNum10)
        tvNum66 = findViewById<RadioButton>(R.id.tvNum66)
        tvNum99 = findViewById<RadioButton>(R.id.tvNum99)
        tvCustom = findViewById<BaseTextView>(R.id.tvCustom)
        tvSend = findViewById<BaseTextView>(R.id.tvSend)

        // A click on the root view dismisses the dialog; the other views each route to their own
        // branch in mClickListener.
        mRootView?.setOnClickListener(mClickListener)
        kDouTopUp?.setOnClickListener(mClickListener)
        selectAllTv?.setOnClickListener(mClickListener)
        selectAllLayout?.setOnClickListener(mClickListener)
        describeTv?.setOnClickListener(mClickListener)
        tvCustom?.setOnClickListener(mClickListener)
        tvSend?.setOnClickListener(mClickListener)
        attentionTv?.setOnClickListener(mClickListener)

        giftViewPage?.let {
            val tabs = arrayListOf<String>()
            tabs.add(resources.getString(R.string.gift_panel_tab_normal_gifts))
            tabs.add(resources.getString(R.string.user_profile_package))
            // The adapter is set only when a host activity exists. It returns the two prebuilt
            // fragments: gifts at position 0 and backpack at 1.
            provideActivity()?.let { activity ->
                it.adapter = object : FragmentStateAdapter(activity as FragmentActivity) {
                    override fun getItemCount(): Int {
                        return tabs.size
                    }

                    override fun createFragment(position: Int): Fragment {
                        return if (position == 0) giftListFragment else backpackListFragment
                    }
                }
            }
            val normalTextColor = ContextCompat.getColor(it.context, R.color.yc_70b)
            val selectTextColor = ContextCompat.getColor(it.context, R.color.white)
            sendGiftTypeTab?.let { tab ->
                it.postDelayed({
                    TabLayoutMediator(tab, it) { t, position ->
                        if (position == 1) {
                            // Only the backpack tab gets a custom view with a title and a remind
                            // lamp; the gift tab stays plain text.
                            val inflater = LayoutInflater.from(it.context)
                            // 注意：这里第三个参数是 false，添加布局的操作由 TabLayout 处理
                            val tabCustomView =
                                inflater.inflate(R.layout.gift_panel_dialog_backpack_tab_item, null, false) as FrameLayout
                            val textView = tabCustomView.findViewById<TextView>(R.id.tv_tab_title)
                            textView?.let {
                                it.text = tabs[position]
                            }

                            val userConfig = BaseUserConfig.ins()
                            val remindLampView = tabCustomView.findViewById<View>(R.id.tab_remind)

                            // The lamp shows when the stored treasure and free-gift remind counts
                            // add up to more than zero. For example, 0 + 2 shows it and 0 + 0
                            // hides it.
                            remindLampView.visibility =
                                if (userConfig.backpackTreasureRemindCount + userConfig.backpackFreeGiftRemindCount > 0)
                                    View.VISIBLE else View.GONE

                            // 将创建好的自定义视图设置给 Tab
                            t.customView = tabCustomView
                        } else t.text = tabs[position]
                    }.attach()
                }, 200)
                // Bold white styling applies only to tabs whose custom view contains tv_tab_title,
                // which is the backpack tab. The plain gift tab has no custom view and is left as
                // it is.
                tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        val titleTv = tab.customView?.findViewById<TextView>(R.id.tv_tab_title)
                        titleTv?.let {
                            it.setTextColor(selectTextColor)
                            it.setTypeface(null, Typeface.BOLD)
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {
                        val titleTv = tab.customView?.findViewById<TextView>(R.id.tv_tab_title)
                        titleTv?.let {
                            it.setTextColor(normalTextColor)
                            it.setTypeface(null, Typeface.NORMAL)
                        }
                    }

                    override fun onTabReselected(tab: TabLayout.Tab) {

                    }
                })
            }
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // The balance is refreshed on every page change. Page 1 then starts a fetch,
                    // which is ignored if one is already running.
                    updateKBeanNum()
                    if (position == 1) {
                        requestBackPackList()
                        // requesting is true both right after a new request starts and while an
                        // earlier one is still running, so the loading state covers both cases. If
                        // the context was missing, no request started and loading is not shown.
                        if (requesting)
                            backpackListFragment.setLoading()
                    } else {
                        // Returning to the gift page resets the backpack fragment and recomputes
                        // the lamp from the stored counts; this is skipped the first time page 0
                        // is reported.
                        if (isFirst)
                            isFirst = false
                        else {
                            backpackListFragment.reset()

                            val userConfig = BaseUserConfig.ins()
                            val remindLampView = sendGiftTypeTab?.getTabAt(1)?.customView?.findViewById<RemindLampView>(R.id.tab_remind)
                            remindLampView?.visibility =
                                if (userConfig.backpackTreasureRemindCount
                                    + userConfig.backpackFreeGiftRemindCount
                                    > 0
                                )
                                    View.VISIBLE
                                else
                                    View.GONE
                        }
                    }
                    // Reapplies the selection of the page now shown, so the buttons and the send
                    // label match it. The count row then shows only when that page's status pair
                    // has first 0 and second above 0, the same rule as changedBottomStyle.
                    onGiftSelected(getSelectGift())
                    val status = when (giftViewPage?.currentItem ?: 0) {
                        0 -> giftListFragment.getFragmentStatus()
                        1 -> backpackListFragment.getFragmentStatus()
                        else -> null
                    }
                    status?.let {
                        mSendNumRadioGroup?.visibility = if (it.first == 0 && it.second > 0) View.VISIBLE else View.INVISIBLE
                    }
                }
            })
        }

        userRecyclerView?.let {
            provideActivity()?.let { context ->
                userListAdapter = UserListAdapter(context, object : UserListActionListener {

                    // Looked up lazily on the first seat-label request. While no room manager
                    // instance exists it stays null, lookups return null, and bindView shows the
                    // raw seat number.
                    private var provideConsole: VoiceChatRoomConsole? = null

                    override fun isSelectAll(isSelectAll: Boolean) {
                        setSelectALlStyle(isSelectAll)
                    }

                    // Labels apply only in Chat play mode. In ONE_SIX mode seat 1 shows the
                    // compere name and seat n shows n − 1, so seat 4 shows 3. In TWO_SIX mode
                    // seats 1 and 2 use the compere-seat string with their number, and seat 5
                    // shows 3. Any other mode returns null.
                    override fun provideSeatNoDisplayText(seatNo: Int): String? {
                        if (provideConsole == null) {
                            val instance = VoiceChatRoomManager.currentNullableInstance()
                            provideConsole = instance?.provideConsole()
                        }
                        val console = provideConsole?.room() ?: return null
                        if (console.provideRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Chat) {
                            return null
                        }

                        if (console.provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.ONE_SIX) {
                            return if (seatNo == 1) {
                                getString(R.string.voice_chat_room_compere_name).trim()
                            } else {
                                (seatNo - 1).toString()
                            }
                        }
                        if (console.provideRoomSeatMode() == VoiceChatRoomConfig.VoiceChatRoomSeatMode.TWO_SIX) {
                            return if (seatNo <= 2) getString(R.string.voice_chat_room_compere_seat, seatNo.toString())
                            else (seatNo - 2).toString()
                        }
                        return null
                    }
                })
                // Copies the members and the initial selection. When that selection is non-empty,
                // setSelectUserList also sets the select-all style right away.
                userListAdapter?.setUserList(userList)?.setSelectUserList(selectList)
                it.adapter = userListAdapter
                it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
        }

        // With no members, the select-all control is hidden and the empty hint is shown.
        if (userList != null && userList?.isNotEmpty() == true) {
            noUserHint?.visibility = View.GONE
            selectAllLayout?.visibility = View.VISIBLE
        } else {
            noUserHint?.visibility = View.VISIBLE
            selectAllLayout?.visibility = View.GONE
        }
        // Event 44 refreshes the balance; onViewDestroyed removes this listener.
        EventProxy.addEventListener(this, 44)
        var map: HashMap<String, String> = HashMap<String, String>()
        map.put("name", "ChatGiftPanel")
        val ext = HashMap<String, String>()
        ext.put("giftPanelType", if (userEntity != null) "2" else "1")
        LogApi.ins().log(Event.DEVELOP, map, ext)
    }

    /**
     * Sends the current item using the count from the checked radio button, whose tag string is
     * parsed as that count. Without a target user the adapter's selection is forwarded; otherwise
     * the target user and panelUserSeatNo are.
     */
    private fun sendGift(selectGift: ImagePresentEntity?) {
        // If the adapter was never created because there was no activity, an empty selection is
        // sent.
        val selectUserList = userListAdapter?.selectUserList ?: SparseArray<VoiceChatRoomMemberEntity>()
        // 获取RadioGroup中被选中RadioButton的ID
        val checkedRadioButtonId: Int = mSendNumRadioGroup?.checkedRadioButtonId ?: 0
        var num = 0L

        // A checkedRadioButtonId of 0 is treated as "nothing checked", which leaves the count at
        // 0. RadioGroup itself reports -1 when no button is checked, which is treated the same
        // way. Each button's tag must be a numeric String.
        if (checkedRadioButtonId != 0 && checkedRadioButtonId != View.NO_ID) {
            mSendNumRadioGroup?.let {
                num = (it.findViewById<RadioButton>(checkedRadioButtonId).tag as String).toLong()
            }
        }
        if (userEntity == null)
            onSendGiftClicked(selectGift, num, selectUserList)
        else
            mGiftPanelDialogListener?.onSendGiftToTargetUser(getSelectGift(), num, userEntity!!, panelUserSeatNo)
    }

    /**
     * Handles status reports from either fragment and ignores reports from the page not shown. The
     * count row appears only for status 0 with at least one item: (0, 5) shows it, while (0, 0) or
     * (1, 5) hides it. INVISIBLE keeps the row's space, so the layout does not jump.
     */
    private fun changedBottomStyle(index: Int, status: Int, itemCount: Int) {
        if (giftViewPage?.currentItem == index) {
            if (status == 0 && itemCount > 0) mSendNumRadioGroup?.visibility = View.VISIBLE
            else mSendNumRadioGroup?.visibility = View.INVISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the balance every time the dialog resumes, for example after returning from a
        // top-up screen opened elsewhere.
        updateKBeanNum()
    }


    /**
     * Shows the follow button only when the IM layer knows the user as neither a friend nor
     * blacklisted. The portrait uses the shared rounded options.
     */
    private fun bindReceivedUser() {
        userEntity?.let {
            attentionTv?.visibility = if (!IMManagerParty.instance().extChat.hasFriend(it.userId)
                && !IMManagerParty.instance().extChat.isInBlacklist(it.userId)
            ) View.VISIBLE else View.GONE
            ImageLoader.ins().displayImage(it.portrait, userHeaderIv, options)
            receiveUserNickName?.text = it.name
        }
    }

    /**
     * Adjusts the bottom bar for the newly selected item. A different giftId checks the 1 button,
     * which resets the count; the same id, including two nulls, keeps the current count.
     */
    private fun onGiftSelected(giftEntity: ImagePresentEntity?) {
        val b = mGiftEntity?.giftId == giftEntity?.giftId
        if (!b) tvNum1?.isChecked = true
        mGiftEntity = giftEntity
        // Treasure items are used, not sent. The count buttons are hidden, the custom-count click
        // is removed and the send button takes the item's button text. The recipients are dimmed
        // to half alpha and the overlay blocks taps on them. The early return skips the reset
        // below.
        if (giftEntity is BackpackItemImagePresentDelegateEntity) {
            if (giftEntity.backpackItem.type == "treasure") {
                tvNum1?.visibility = View.INVISIBLE
                tvNum10?.visibility = View.INVISIBLE
                tvNum66?.visibility = View.INVISIBLE
                tvNum99?.visibility = View.INVISIBLE
                tvCustom?.visibility = View.INVISIBLE
                tvCustom?.setOnClickListener(null)
                tvSend?.let {
                    it.text = giftEntity.backpackItem?.msg?.button ?: ""
                }
                selectUserLayout?.alpha = 0.5f
                receiveUserNickName?.alpha = 0.5f
                userItem?.alpha = 0.5f
                layerView?.let {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener(mClickListener)
                }

                return
            }
        }
        // Any other selection, including null, undoes the treasure state: full alpha, visible
        // count buttons, restored custom-count click and a hidden overlay.
        selectUserLayout?.alpha = 1f
        receiveUserNickName?.alpha = 1f
        userItem?.alpha = 1F

        tvNum1?.visibility = View.VISIBLE
        tvNum10?.visibility = View.VISIBLE
        tvNum66?.visibility = View.VISIBLE
        tvNum99?.visibility = View.VISIBLE
        tvCustom?.visibility = View.VISIBLE
        tvCustom?.setOnClickListener(mClickListener)

        layerView?.let {
            it.visibility = View.GONE
            it.setOnClickListener(null)
        }

        // Backpack items other than roomGift show their own button text, or empty text if they
        // have none. Gifts and roomGift items show the standard send label.
        if (giftEntity is BackpackItemImagePresentDelegateEntity && giftEntity.backpackItem.type != "roomGift") {
            tvSend?.let {
                it.text = giftEntity.backpackItem.msg?.button ?: ""
            }
        } else {
            tvSend?.setText(R.string.vip_gift_user_list_gift)
        }
    }

    private var userListAdapter: UserListAdapter? = null

    /**
     * Horizontal recipient list. The selection lives in selectUserList, keyed by seat number and
     * negated for exclusive-seat members, so an exclusive seat never collides with a regular seat
     * of the same number. selectAll, setSelectUserList, clickListener and bindView all use that
     * key rule.
     */
    inner class UserListAdapter(
        context: Context,
        val mActionListener: UserListActionListener
    ) : BaseRecyclerViewAdapter<UserListAdapter.UserViewHolder>() {

        /**
         * Private copy of the members; setUserList replaces its contents.
         */
        val userList = mutableListOf<VoiceChatRoomMemberEntity>()
        val selectUserList = SparseArray<VoiceChatRoomMemberEntity>()

        private val inflater = LayoutInflater.from(context)
        private val textColorSelected = ContextCompat.getColor(context, R.color.white)
        private val textColorUnSelected = ContextCompat.getColor(context, R.color.yc_80b)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
            val itemView = inflater.inflate(R.layout.chat_room_send_gift_user_item, parent, false)
            return UserViewHolder(itemView, textColorSelected, textColorUnSelected)
        }

        override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
            holder.bindView(getItem(position), position)
        }


        override fun getItemCount(): Int {
            return userList.size
        }

        /**
         * Returns null for out-of-range positions instead of throwing.
         */
        fun getItem(position: Int): VoiceChatRoomMemberEntity? {
            if (position in 0..<itemCount) {
                return userList[position]
            }
            return null
        }

        /**
         * Clears and copies, so later changes to the passed list do not affect the adapter; a null
         * list empties it.
         */
        fun setUserList(userList: List<VoiceChatRoomMemberEntity>?): UserListAdapter {
            this.userList.clear()
            if (userList != null) {
                this.userList.addAll(userList)
            }
            notifyItemRangeChanged(0, itemCount)
            return this
        }

        /**
         * Works as a toggle. If the selection size differs from the member count, every member is
         * put in, overwriting entries with the same key; if the sizes match, the selection is
         * cleared. For example, 3 members with 1 selected become 3 selected, and 3 selected become
         * none.
         */
        fun selectAll() {

            val itemCount = getItemCount()
            val size = userList.size
            val size1 = selectUserList.size()
            if (size != size1) {
                userList.forEach {
                    if (it.isExclusiveSeat()) selectUserList.put(-it.seatNo, it)
                    else selectUserList.put(it.seatNo, it)
                }
            } else {
                selectUserList.clear()
            }
            // The select-all style turns on only when every member is selected and the list is
            // non-empty, so an empty list never shows the cancel state.
            mActionListener.isSelectAll(selectUserList.size() == userList.size && userList.size > 0)
            notify(itemCount)
        }

        /**
         * Replaces the selection with a copy of selectList, negating the key of each
         * exclusive-seat entry. The refresh and the style update run only when CollectionUtils
         * reports the input as non-empty; otherwise the select-all style stays as it was.
         */
        fun setSelectUserList(selectList: SparseArray<VoiceChatRoomMemberEntity>?): UserListAdapter {
            val itemCount = getItemCount()
            selectUserList.clear()
            if (selectList != null) {
                val size = selectList.size()
                for (i in 0 until size) {
                    val key = selectList.keyAt(i)
                    val value = selectList.valueAt(i)
                    if (value.isExclusiveSeat())
                        selectUserList.put(-key, value)
                    else selectUserList.put(key, value)
                }
            }
            if (!CollectionUtils.isEmpty(selectList)) {
                notify(itemCount)
                mActionListener.isSelectAll(selectUserList.size() == userList.size && userList.size > 0)
            }
            return this
        }

        /**
         * Toggles one member. It reads the member and its row position from the tags set in
         * bindView, flips the entry under the signed seat key, refreshes that row and updates the
         * select-all style.
         */
        private val clickListener: OnBaseClickListener = object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                v?.let {
                    val tag = it.tag
                    // The position tag is written in bindView together with the member tag, so a
                    // bound row always has both.
                    val index = it.getTag(R.id.tag_1) as Int
                    if (tag is VoiceChatRoomMemberEntity) {
                        var seatNo = tag.seatNo
                        if (tag.isExclusiveSeat()) seatNo = -seatNo
                        if (selectUserList.get(seatNo) != null) {
                            selectUserList.remove(seatNo)
                        } else {
                            selectUserList.put(seatNo, tag)
                        }
                        this@UserListAdapter.notifyItemChanged(index)
                        mActionListener.isSelectAll(selectUserList.size() == userList.size && userList.size > 0)
                    }
                }
            }

        }

        inner class UserViewHolder(itemView: View, private val textColorSelected: Int, private val textColorUnSelected: Int) :
            RecyclerView.ViewHolder(itemView) {
            private val selectedFlag: View? = itemView.findViewById<View>(R.id.selectedFlag)
            private val userHeaderIv: ImageView = itemView.findViewById<ImageView>(R.id.userHeaderIv)
            private val indexTv: TextView = itemView.findViewById<TextView>(R.id.indexTv)

            init {
                itemView.setOnClickListener(clickListener)
            }

            /**
             * Exclusive-seat members show a fixed label; others show the console's label or the
             * plain seat number. Rows in the selection get the selected flag, the selected
             * background and the selected text colour; other rows get the unselected look.
             */
            fun bindView(userInfo: VoiceChatRoomMemberEntity?, position: Int) {
                userInfo?.let {
                    if (userInfo.isExclusiveSeat()) {
                        indexTv.setText(R.string.chat_room_member_exclusive_mic2)
                    } else {
                        val seatNo = mActionListener.provideSeatNoDisplayText(userInfo.seatNo)

                        indexTv.text = seatNo ?: userInfo.seatNo.toString()
                    }
                    ImageLoader.ins().displayImage(it.portrait, userHeaderIv, options)
                    var seatNo = it.seatNo
                    if (it.isExclusiveSeat()) seatNo = -seatNo

                    if (selectUserList.get(seatNo) != null) {
                        selectedFlag?.visibility = View.VISIBLE
                        indexTv.setBackgroundResource(R.drawable.shape_rectangle_solid_ff583c)
                        indexTv.setTextColor(textColorSelected)
                    } else {
                        selectedFlag?.visibility = View.GONE
                        indexTv.setBackgroundResource(R.drawable.shape_rectangle_solid_white)
                        indexTv.setTextColor(textColorUnSelected)
                    }
                    // Tags are rewritten on every bind, so a recycled row reports its current
                    // member and position to clickListener.
                    itemView.setTag(R.id.tag_1, position)
                    itemView.tag = it
                }

            }
        }
    }

    /**
     * Links the adapter to the dialog: select-all state changes go out, and seat-label lookups
     * come back.
     */
    interface UserListActionListener {
        fun isSelectAll(isSelectAll: Boolean)
        fun provideSeatNoDisplayText(seatNo: Int): String?
    }

    /**
     * In the selected state the label reads cancel, the spinning flag shows and the layout loses
     * its background. Otherwise the label reads the all string on the layout's background.
     */
    private fun setSelectALlStyle(isSelectAll: Boolean) {
        selectAllTv?.let {
            if (isSelectAll) {
                selectAllLayout?.background = null
                selectAllFlag?.visibility = View.VISIBLE
                it.setText(R.string.cancel)
                it.setBackgroundResource(R.drawable.room_gift_user_select_all_cancel_bg)
            } else {
                it.setText(R.string.mood_pre_assembling_effect_category_all)
                selectAllLayout?.setBackgroundResource(R.drawable.room_gift_user_select_all_bg)
                selectAllFlag?.visibility = View.GONE
                it.background = null
            }
        }
    }

    /**
     * Only event 44 is handled, and it refreshes the balance.
     */
    override fun onNotify(sender: Any?, eventId: Int, vararg args: Any?) {
        when (eventId) {
            44 -> {
                updateKBeanNum()
            }
        }
    }

    /**
     * Unregisters before the base teardown, matching the registration in onViewCreated.
     */
    override fun onViewDestroyed() {
        EventProxy.removeEventListener(this)
        super.onViewDestroyed()
    }

    /**
     * Portrait options shared by the header and the recipient rows: a rounded displayer built from
     * 15 dp and 1 dp pixel values, with the default head as placeholder.
     */
    private val dp15 = DipPxConversion.dip2px(15f)
    private val dp1 = DipPxConversion.dip2px(1f)
    private val options: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
        .displayer(RoundedBitmapDisplayer(dp15, dp1))
        .build()


    /**
     * Reads the balance from BaseUserConfig; before the view exists it does nothing.
     */
    fun updateKBeanNum() {
        kDouValue?.text = BaseUserConfig.ins().kdNum.toString()
    }

    /**
     * Forwards gifts loaded by the host to the gift page, while the backpack list is loaded by
     * this dialog itself.
     */
    fun updateGifts(gifts: List<ImagePresentEntity>) {
        giftListFragment.updateList(gifts)
    }

    fun onRequestGiftFailed() {
        giftListFragment.requestListFailed()
    }

    /**
     * Forwards a count decrease for one backpack item to the backpack fragment.
     */
    fun decBackpackItemCount(itemId: Int, decCount: Int) {
        backpackListFragment.decBackpackItemCount(itemId, decCount)
    }

    /**
     * True while a backpack request is in flight. Both callbacks clear it, so at most one request
     * runs at a time.
     */
    private var requesting = false

    /**
     * Fetches backpack items with a GET to /api/user/backpack and type chatRoomItems, with no
     * loading UI and no toast. On success the treasure and free-gift remind counters are cleared
     * through RemindManager and the list is shown; on failure the fragment shows its failed state.
     */
    private fun requestBackPackList() {
        // Without a context nothing is requested and requesting stays false, so a later call can
        // still start.
        val context = this.context ?: return
        if (requesting) return
        requesting = true
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.OwnRequestCallback<List<BackpackItemImagePresentDelegateEntity>>() {
            override fun onRequestSuccess(response: List<BackpackItemImagePresentDelegateEntity>) {
                requesting = false
                RemindManager.instance().clearBackPackTreasureRemind()
                RemindManager.instance().clearBackPackFreeGiftRemind()
                backpackListFragment.updateList(response)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                requesting = false
                backpackListFragment.requestListFailed()
            }

            // Wraps each item in a delegate entity so the backpack page can handle items as gifts.
            // A null object, or a response that fails assertSelfNonNull, yields null.
            override fun onParseData(jsonObject: JSONObject?): List<BackpackItemImagePresentDelegateEntity>? {
                jsonObject ?: return null
                val backpackResponseEntity = BackpackItemResponseEntity(jsonObject)
                if (backpackResponseEntity.assertSelfNonNull()) {
                    val itemList = mutableListOf<BackpackItemImagePresentDelegateEntity>()
                    backpackResponseEntity.items.forEach {
                        itemList.add(BackpackItemImagePresentDelegateEntity(it))
                    }
                    return itemList
                }
                return null
            }
        }).interfaceName("/api/user/backpack")
            .httpMethodEnum(HttpMethodEnum.GET)
            .httpRequestLoadingEnum(
                HttpRequestLoadingEnum.HTTP_LOADING_NONE
            )
            .param("type", "chatRoomItems")
            .isShowToast(false)
            .buildOwn()
            .enqueue()
    }

    /**
     * Result of the custom-count dialog. It sends the current item with the entered count by the
     * same two routes as sendGift, without reading the radio buttons.
     */
    private val mCountDialogListener = object : GiftCustomSetCountDialog.IGiftCustomSetCountDialogListener {
        override fun onGetEditedContent(count: Long) {
            if (userEntity == null) {
                val selectUserList = userListAdapter?.selectUserList ?: SparseArray<VoiceChatRoomMemberEntity>()
                onSendGiftClicked(getSelectGift(), count, selectUserList)
            } else {
                mGiftPanelDialogListener?.onSendGiftToTargetUser(getSelectGift(), count, userEntity!!, panelUserSeatNo)
            }
        }

        override fun onResetCount() {
        }

    }

    /**
     * Holds the open custom-count dialog so that opening a new one dismisses and replaces it.
     */
    private var mGiftCustomSetCountDialog: DialogHint? = null

    /**
     * Page 0 reads the gift fragment and page 1 the backpack fragment; a missing pager gives null.
     */
    private fun getSelectGift(): ImagePresentEntity? {
        var entity: ImagePresentEntity? = null
        when (giftViewPage?.currentItem) {
            0 -> {
                entity = giftListFragment.getSelectItem()
            }

            1 -> {
                entity = backpackListFragment.getSelectItem()
            }
        }
        return entity;
    }

    /**
     * Flattens the selection into a list in SparseArray key order, which is ascending, so
     * exclusive-seat members with negative keys come first. For example, keys -3, 2 and 5 give the
     * exclusive seat 3 member, then seat 2, then seat 5.
     */
    private fun onSendGiftClicked(selectGift: ImagePresentEntity?, num: Long, userList: SparseArray<VoiceChatRoomMemberEntity>) {
        val userEntityList = arrayListOf<VoiceChatRoomMemberEntity>()
        val size = userList.size()
        for (i in 0 until size) {
            val key = userList.keyAt(i)
            val user = userList.valueAt(i)
            if (user.isExclusiveSeat()) {
                val exclusiveEntity = user
                userEntityList.add(exclusiveEntity)
            } else {
                userEntityList.add(user)
            }
        }
        mGiftPanelDialogListener?.onSendGiftClicked(selectGift, num, userEntityList)
    }

    /**
     * Dispatches clicks by the identity of the clicked view; a view that matches no branch, such
     * as layerView, does nothing.
     */
    private val mClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                if (v === mRootView) {
                    dismiss()
                } else if (v === kDouTopUp) {
                    mGiftPanelDialogListener?.onBuyKDClicked()
                    dismiss()
                } else if (v === describeTv) {
                    activity?.let {
                        DialogHint.make(GiftTipDialog.newInstance(it, true, mKd2Integral, mKd2Charm)).show()
                    }
                } else if (v === selectAllTv || v === selectAllLayout) {
                    userListAdapter?.selectAll()
                } else if (v === tvCustom) {
                    // The custom-count dialog opens only when the current page has a selected item
                    // and an activity exists; any earlier one is dismissed first.
                    val selectGift = getSelectGift()
                    selectGift?.let {
                        activity?.let {
                            if (mGiftCustomSetCountDialog != null) {
                                mGiftCustomSetCountDialog?.dismiss()
                                mGiftCustomSetCountDialog = null
                            }
                            val dialog = GiftCustomSetCountDialog.make(it, false, 4)
                            dialog.setListener(mCountDialogListener)
                            mGiftCustomSetCountDialog = DialogHint.make(dialog)
                            mGiftCustomSetCountDialog?.show()
                        }
                    }

                } else if (v === tvSend) {
                    // Backpack items branch on type. treasure is used through
                    // onUseBackpackItemClicked, roomGift is sent like a gift, and any other type
                    // only shows its tip text when it has one. Non-backpack selections, including
                    // null, go to sendGift.
                    val selectGift = getSelectGift()
                    if (selectGift is BackpackItemImagePresentDelegateEntity) {
                        if (selectGift.backpackItem?.type == "treasure") {
                            mGiftPanelDialogListener?.onUseBackpackItemClicked(selectGift.backpackItem)
                        } else if (selectGift.backpackItem?.type == "roomGift") {
                            sendGift(selectGift)
                        } else {
                            val msg = selectGift.backpackItem?.msg?.tip
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showText(v.context, msg)
                            }
                        }
                    } else
                        sendGift(selectGift)
                } else if (v === attentionTv) {
                    // Follows the target user; the button hides only when the request succeeds.
                    userEntity?.let {
                        FriendsData(v.context)
                            .addAttention(it, FollowConfig.FollowSource.GUESS_FOLLOW.source, object : FriendsData.AttentionListener() {
                                override fun onSuccess(t: FollowResponseOfPostEntity) {
                                    attentionTv?.visibility = View.GONE
                                }

                            })
                    }
                }
            }
        }

    }

    companion object {

        /**
         * Builds the dialog and stores its inputs before any view exists. onViewCreated reads
         * them, so they must be set here rather than after showing. The member list is required;
         * the selection and the target user may be null.
         */
        fun make(
            fragmentActivity: FragmentActivity?,
            voiceChatRoomMemberEntities: List<VoiceChatRoomMemberEntity>,
            giftPanelDialogListener: GiftPanelDialogListener,
            kd2Integral: Int,
            kd2Charm: Int,
            selectList: SparseArray<VoiceChatRoomMemberEntity>?,
            userEntity: BaseUserEntity?,
            panelUserSeatNo: Int
        ): ChatRoomGiftPanelDialog {
            val instance = ChatRoomGiftPanelDialog()
            instance.setDependentActivity(fragmentActivity)
            instance.userList = voiceChatRoomMemberEntities
            instance.mGiftPanelDialogListener = giftPanelDialogListener
            instance.mKd2Integral = kd2Integral
            instance.mKd2Charm = kd2Charm
            instance.selectList = selectList
            instance.userEntity = userEntity
            instance.panelUserSeatNo = panelUserSeatNo;
            return instance
        }
    }

    /**
     * Priority reported to DialogHint through AutoPriorityProvider.
     */
    override fun providePriority(): Int {
        return 150
    }


}
