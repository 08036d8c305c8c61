/*
 * Lets the user pick a gift from a two-row horizontal grid, choose a count (1, 10, 66, 99 or a
 * custom number) and send it for feedId. MoodGiftPanelMode holds the shared send count and coin
 * balance, loads the gifts and sends them. It reports back through onReceivedGifts, onLoading,
 * onSuccess and onFailed. mBtnSelect remembers the last preset so the shared count can be restored
 * after a custom count fails or is reset. On success, a gift with an effect goes to the listener
 * and the dialog closes; other gifts animate in the panel's own track view.
 */
package com.pelnoren.chunk.controller.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventObserver
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DownloadVideoGiftUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.controller.activity.mood.animation.AnimationGiftTrackView
import com.pelnoren.chunk.controller.activity.mood.animation.MoodGiftAnimationController
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.controller.adapter.gift.MoodGiftPanelAdapter
import com.pelnoren.chunk.model.gift.MoodGiftSendResponse
import com.pelnoren.chunk.model.gift.MoodGiftsPanelManager
import com.pelnoren.chunk.model.mood.gift.GiftSendEntity
import com.pelnoren.chunk.model.room.ImagePresentEntity
import com.pelnoren.party.R

/**
 * Serves as the dialog, the gift-data callback, the send callback and the custom-count dialog's
 * listener, so all of these results land on this one instance.
 */
class MoodGiftPanelDialog : BaseDialogFragmentBizarreTypeDialog(), DialogHint.AutoPriorityProvider, MoodGiftsPanelManager.GiftsCallback, MoodGiftPanelMode.SendGiftCallback,
        GiftCustomSetCountDialog.IGiftCustomSetCountDialogListener {

    private var tvCoin: BaseTextView? = null
    private var rvGifts: RecyclerView? = null
    private var panelGiftTrackView2: AnimationGiftTrackView? = null
    private var tvNum1: BaseTextView? = null
    private var tvNum10: BaseTextView? = null
    private var tvNum66: BaseTextView? = null
    private var tvNum99: BaseTextView? = null
    private var tvGiftRewardDesc: View? = null
    /**
     * Receives dismissal, send results and the request to open recharge; it may be null, and every
     * call is null-safe.
     */
    private var mListener: MoodGiftPanelDialogListener? = null
    private var giftState: StateFrameLayout? = null
    private var mLoading: View? = null
    /**
     * Last preset count the user chose, starting at 1 to match the initial highlight. onFailed and
     * onResetCount copy it back into MoodGiftPanelMode, which may hold a custom count at that
     * point.
     */
    private var mBtnSelect: Long = 1
    /**
     * Holds at most one custom-count dialog; a new one replaces and dismisses the old.
     */
    private var mGiftCustomSetCountDialog: DialogHint? = null

    /**
     * Sent with every gift, used as the animation key and set as the track view's tag.
     */
    private var feedId: String? = null

    companion object {
        /**
         * Fields are set here, before the dialog is shown, because onViewCreated reads feedId;
         * userName is not stored.
         */
        fun make(fragmentActivity: FragmentActivity?, feedId: String?, userName: String?, listener: MoodGiftPanelDialogListener?): MoodGiftPanelDialog {
            val dialog = MoodGiftPanelDialog()
            dialog.setDependentActivity(fragmentActivity)
            dialog.feedId = feedId
            dialog.mListener = listener
            return dialog
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_mood_send_gift, container, false)
    }

    override fun onDialogCreated(dialog: Dialog) {
        // Stops the soft keyboard from resizing or panning the panel.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onDestroyView() {
        // Pairs with the registration at the end of onViewCreated, so no event updates tvCoin
        // after the views are gone.
        EventProxy.removeEventListener(45, mGoldCoinChangedEventListener)
        super.onDestroyView()
    }

    override fun onViewCreated() {
        panelGiftTrackView2 = findViewById(R.id.PanelGiftTrackView2)
        tvCoin = findViewById(R.id.tvCoin)
        giftState = findViewById(R.id.giftPanelDialog_sfl_state)
        rvGifts = findViewById(R.id.rvGifts)
        tvNum1 = findViewById(R.id.tvNum1)
        tvNum10 = findViewById(R.id.tvNum10)
        tvNum66 = findViewById(R.id.tvNum66)
        tvNum99 = findViewById(R.id.tvNum99)
        mLoading = findViewById(R.id.mLoading)
        tvGiftRewardDesc = findViewById(R.id.tvGiftRewardDesc)
        initRecycler()
        findViewById<View>(R.id.tvCharge)?.setOnClickListener(mClickListener)
        findViewById<View>(R.id.tvCustom)?.setOnClickListener(mClickListener)
        findViewById<View>(R.id.tvSend)?.setOnClickListener(mClickListener)
        findViewById<View>(R.id.rootView)?.setOnClickListener(mClickListener)
        findViewById<View>(R.id.tvDescription)?.setOnClickListener(mClickListener)
        tvNum1?.setOnClickListener(mClickListener)
        tvNum10?.setOnClickListener(mClickListener)
        tvNum66?.setOnClickListener(mClickListener)
        tvNum99?.setOnClickListener(mClickListener)
        // State 1 is set before the request; onReceivedGifts later moves it to 3 on data or 4 on
        // an empty list.
        giftState?.setState(1)
        MoodGiftPanelMode.getGiftsData(context, this)
        // Brings the shared count back to 1 on each open, matching mBtnSelect's initial value and
        // the tvNum1 highlight below.
        MoodGiftPanelMode.setSendCount(1.toLong())
        switchNum(tvNum1)
        // Shows the cached balance at once; the event listener refreshes it later.
        tvCoin?.text = MoodGiftPanelMode.userCoin.toString()
        panelGiftTrackView2?.tag = feedId
        // When the hint is shown, moodGiftRewardHintAddSelf is called so the helper can count it.
        if (HelperUtils.getHelperAppInstance().canShowMoodGiftRewardHint()) {
            tvGiftRewardDesc?.visibility = View.VISIBLE
            HelperUtils.getHelperAppInstance().moodGiftRewardHintAddSelf()
        } else {
            tvGiftRewardDesc?.visibility = View.GONE
        }
        EventProxy.addEventListener(mGoldCoinChangedEventListener, 45)
    }

    private fun initRecycler() {
        rvGifts?.let {
            // With horizontal orientation the span count of 2 gives two rows that scroll sideways.
            val layoutManager = GridLayoutManager(it.context, 2)
            layoutManager.orientation = RecyclerView.HORIZONTAL
            it.layoutManager = layoutManager
            it.adapter = mAdapter
            // No item animator, so refreshData and check changes redraw items without animation.
            it.itemAnimator = null
        }
    }

    /**
     * Built lazily on first access, which is initRecycler, and reused for getCheckedItem by the
     * send and custom actions.
     */
    private val mAdapter: MoodGiftPanelAdapter by lazy {
        val adapter = MoodGiftPanelAdapter()
        adapter.setOnItemClickListener(object : MoodGiftPanelAdapter.OnItemClickListener {
            override fun onItemClick(presentEntity: ImagePresentEntity) {
                // Picking another gift always resets the count to 1. mBtnSelect is reset too, so
                // a later failure or reset restores the shown count of 1.
                MoodGiftPanelMode.setSendCount(1.toLong())
                mBtnSelect = 1.toLong()
                switchNum(tvNum1)
                // The effect file is downloaded ahead of time only when the gift has an effect or
                // preview URL.
                val isNullOrEmpty = TextUtils.isEmpty(presentEntity.effectUrl) && TextUtils.isEmpty(presentEntity.effectPreviewUrl)
                if (!isNullOrEmpty) {
                    DownloadVideoGiftUtils.downloadSingleOne(presentEntity.effectUrl, true)
                }
            }
        })
        adapter
    }

    /**
     * Clears all four presets to the default look, then highlights the given view if it is a
     * BaseTextView; passing null just clears them all.
     */
    fun switchNum(view: View?) {
        tvNum1?.let {
            it.setBackground(null)
            it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_70b))
        }
        tvNum10?.let {
            it.setBackground(null)
            it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_70b))
        }
        tvNum66?.let {
            it.setBackground(null)
            it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_70b))
        }
        tvNum99?.let {
            it.setBackground(null)
            it.setTextColor(ContextCompat.getColor(it.context, R.color.yc_70b))
        }
        view?.let {
            if (it is BaseTextView) {
                it.setBackgroundResource(R.drawable.shape_round_ff583c_alpha_15)
                it.setTextColor(ContextCompat.getColor(it.context, R.color.color_ff583c))
            }
        }
    }

    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v?.let {
                when (it.id) {
                    // A tap on the root view outside the panel content closes the dialog.
                    R.id.rootView -> dismiss()
                    R.id.tvDescription -> {
                        // The tip dialog is shown only if the host activity still exists and isn't
                        // finishing.
                        activity?.let { act ->
                            if (!act.isFinishing)
                                DialogHint.make(GiftTipDialog.newInstance(act)).show()
                        }
                    }
                    R.id.tvNum1 -> {
                        MoodGiftPanelMode.setSendCount(1.toLong())
                        mBtnSelect = 1.toLong()
                        switchNum(v)
                    }
                    R.id.tvNum10 -> {
                        MoodGiftPanelMode.setSendCount(10.toLong())
                        mBtnSelect = 10.toLong()
                        switchNum(v)
                    }
                    R.id.tvNum66 -> {
                        MoodGiftPanelMode.setSendCount(66.toLong())
                        mBtnSelect = 66.toLong()
                        switchNum(v)
                    }
                    R.id.tvNum99 -> {
                        MoodGiftPanelMode.setSendCount(99.toLong())
                        mBtnSelect = 99.toLong()
                        switchNum(v)
                    }
                    R.id.tvCharge -> UserAccountActivity.open(it.context, 1, null)
                    R.id.tvCustom -> {
                        // Custom counts need a selected gift, because the custom dialog's result
                        // sends right away.
                        if (mAdapter.getCheckedItem() != null) {
                            if (null != mGiftCustomSetCountDialog) {
                                mGiftCustomSetCountDialog?.dismiss()
                                mGiftCustomSetCountDialog = null
                            }
                            val customSetCountDialog = GiftCustomSetCountDialog()
                            customSetCountDialog.setListener(this@MoodGiftPanelDialog)
                            customSetCountDialog.setDependentActivity(activity)
                            mGiftCustomSetCountDialog = DialogHint.make(customSetCountDialog)
                            mGiftCustomSetCountDialog?.show()
                        }
                    }
                    R.id.tvSend -> {
                        // Passes the checked item as it is, even null; MoodGiftPanelMode gets it
                        // together with this dialog as its callback.
                        MoodGiftPanelMode.sendGift(it.context, mAdapter.getCheckedItem(), feedId, this@MoodGiftPanelDialog)
                    }
                }
            }
        }
    }

    override fun onViewDestroyed() {
        // Tells the listener whenever the view is destroyed, whether through dismiss or another
        // path.
        mListener?.onDismissed(this)
    }

    override fun provideDialogFragmentStyle(): Int = 2

    override fun onReceivedGifts(gifts: List<ImagePresentEntity>) {
        // Null-safe emptiness check; an empty or null list shows state 4 instead of the grid.
        if (!CollectionUtils.isEmpty(gifts)) {
            mAdapter.refreshData(gifts)
            giftState?.setState(3)
            if (gifts.isNotEmpty()) {
                // Only the first gift's effect is prefetched here, because the panel opens with
                // that gift in view.
                val isNullOrEmpty = TextUtils.isEmpty(gifts[0].effectUrl) && TextUtils.isEmpty(gifts[0].effectPreviewUrl)
                if (!isNullOrEmpty) {
                    DownloadVideoGiftUtils.downloadSingleOne(gifts[0].effectUrl, true)
                }
            }
        } else {
            giftState?.setState(4)
        }
    }

    override fun onGetEditedContent(count: Long) {
        // The custom count goes into the shared count without changing mBtnSelect or the
        // highlight, so a failure can put the preset back.
        MoodGiftPanelMode.setSendCount(count)
        MoodGiftPanelMode.sendGift(context, mAdapter.getCheckedItem(), feedId, this@MoodGiftPanelDialog)
    }

    override fun onResetCount() {
        // Called when the custom dialog reverts, for example a count of 66 with mBtnSelect 10
        // returns to 10.
        MoodGiftPanelMode.setSendCount(mBtnSelect)
    }

    @SuppressLint("StringFormatMatches")
    override fun onSuccess(sendCount: Long, gift: ImagePresentEntity, response: MoodGiftSendResponse) {
        // The callback may come after the fragment has detached; without a context nothing is
        // updated.
        val context = this.context ?: return
        // A late success after the panel has closed changes no views and does not notify the
        // listener.
        if (this.isShowing()) {
            mLoading?.visibility = View.GONE
            // After a successful send, the count goes back to 1 with the "1" button highlighted,
            // just as when the panel opens. mBtnSelect is reset too.
            MoodGiftPanelMode.setSendCount(1.toLong())
            mBtnSelect = 1.toLong()
            switchNum(tvNum1)
            ToastUtils.showText(context.getString(R.string.mood_send_gift_reward, response.integral))
            mListener?.onSendSuccess(response, feedId)
            tvCoin?.text = "${response.gold}"
            //播放礼物动画
            if (!TextUtils.isEmpty(gift.effectUrl) || !TextUtils.isEmpty(gift.effectPreviewUrl)) {
                // Effect gifts are played by the listener outside this panel, so the dialog closes
                // and the track view isn't used.
                mListener?.onSendEffectGift(sendCount, gift.giftId, gift.iconHoverUrl, gift.effectUrl, feedId)
                dismiss()
                return
            }
            val giftTag = feedId
            val view = panelGiftTrackView2
            // Builds the send info from the current user entity, the gift's ids and URLs, and the
            // count sent.
            val info = GiftSendEntity.buildSendInfo(BaseUserConfig.ins().newUserEntity(), gift.giftId, gift.iconHoverUrl, gift.effectUrl, sendCount)
            // Without a feedId or track view the animation is skipped, and the reward hint stays
            // as it was.
            if (null == giftTag || null == view) return
            tvGiftRewardDesc?.visibility = View.GONE
            MoodGiftAnimationController.get().playSendGiftAnim(giftTag, view, info, false, null)
        }
    }

    @SuppressLint("StringFormatMatches")
    override fun onFailed(errno: Int, errMsg: String?) {
        mLoading?.visibility = View.GONE
        // Restores the preset count, for example after a custom 500 fails the shared count goes
        // back to mBtnSelect.
        MoodGiftPanelMode.setSendCount(mBtnSelect)
        // Loading is hidden and the count restored before this check, so both happen even when
        // detached.
        val activity = this.activity ?: return
        when (errno) {
            // Both codes show a cancelable dialog at priority 200 whose confirm action reloads the
            // gift list with the extra false flag.
            150001, 150007 -> {
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, R.string.room_gift_invalid, R.string.confirm) {
                    MoodGiftPanelMode.getGiftsData(context, this, false)
                }
                        .priority(200)
                        .show()
            }
            // For this code recharge is left to the listener, and no toast is shown.
            450003 -> {
                mListener?.onShowGotoCharge()
            }
            else -> ToastUtils.showText(errMsg)
        }
    }

    override fun onLoading() {
        mLoading?.visibility = View.VISIBLE
    }

    private val mGoldCoinChangedEventListener = EventObserver { source, eventId, args ->
        if (eventId == 45) {
            // The text update is posted to the UI through Task.postToUI instead of being set
            // inside the event callback.
            Task(-1, { _, _, _ ->
                tvCoin?.text = MoodGiftPanelMode.userCoin.toString()
            }).postToUI()
        }
    }

    /**
     * Implemented by the host that calls make; callbacks arrive on dismissal, success, effect
     * gifts and recharge.
     */
    interface MoodGiftPanelDialogListener {
        fun onDismissed(dialog: MoodGiftPanelDialog)
        fun onSendSuccess(info: MoodGiftSendResponse, feedId: String?)
        fun onSendEffectGift(sendCount: Long, giftId: Int, icon: String, effectUrl: String, feedId: String?)
        fun onShowGotoCharge()//跳转充值
    }

    override fun provideTag(): String {
        return "MoodGiftPanelDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    /**
     * Priority 150 is what DialogHint.AutoPriorityProvider reports for this dialog, below the 200
     * used for the failure dialog.
     */
    override fun providePriority(): Int {
        return 150
    }
}
