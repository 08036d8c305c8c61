/*
 * Shows a full-screen dialog for inviting a friend to become a couple using a chosen memento card,
 * then sends the invitation to the server and an IM message. Callers go through show(), which
 * fills the memento list, friend, draft text and listener before the view exists, so that
 * onViewCreated can bind them. Picking a memento in the horizontal list calls bindMemento, which
 * asks MementoLoadManager for its resources; mementoLoadListener then shows either a static slice
 * or an SVGA enter animation followed by a standby loop. A global layout listener lifts the hint
 * above the soft keyboard. Tapping send runs invitation(), whose success leads to inviteSuccess
 * and ChatActivity, while two error codes lead to prompts and dismissal.
 */
package com.pelnoren.chunk.controller.dialog.cp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseApplication
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.MessageBackstageOperator
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.other.RemindManager
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.textview.LetterEditText
import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity
import com.pelnoren.chunk.controller.adapter.CpInviteDialogMementoAdapter
import com.pelnoren.chunk.model.cp.CoupleData
import com.pelnoren.chunk.model.cp.IMementoLoadListener
import com.pelnoren.chunk.model.cp.MementoForInvite
import com.pelnoren.chunk.model.cp.MementoLoadInfo
import com.pelnoren.chunk.model.cp.MementoLoadManager
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity

class CpInviteDialog : BaseDialogFragmentBizarreTypeDialog() {

    companion object {

        const val TAG = "CpInviteDialog"
        const val MAX_LINES = 4

        @JvmStatic
        fun show(activity: FragmentActivity?, mementoList: List<MementoForInvite>, friendsBean: FriendsInfo, inviteText: String?, actionListener: IActionListener): DialogHint? {
            var dialogHint: DialogHint? = null
            if (activity != null && !activity.isFinishing) {
                val dialog = CpInviteDialog()
                dialog.setDependentActivity(activity)
                dialog.setMementoList(mementoList)
                dialog.setFriend(friendsBean)
                dialog.setInviteText(inviteText)
                dialog.setActionListener(actionListener)
                dialogHint = DialogHint.make(dialog)
                dialogHint.show()
            }
            return dialogHint
        }
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideTag(): String {
        return TAG
    }

    /**
     * Makes the window fill the screen and lets back or an outside tap cancel it.
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        if (window != null) {
            window.attributes.width = LinearLayoutCompat.LayoutParams.MATCH_PARENT
            window.attributes.height = LinearLayoutCompat.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * The largest visible bottom seen so far, taken as the height with no keyboard; it only ever
     * grows.
     */
    private var sHeight = 0//窗口可见高度
    /**
     * Read from mementoListLayout on each layout pass until it is non-zero, and then kept.
     */
    private var bottomRecyclerHeight = 0//旁边recyclerView的高度
    private val dp15 = DipPxConversion.dip2px(15f) //基础间距的大小,px

    /**
     * The visible bottom from the last layout pass, so the margin is recomputed only when it
     * changes.
     */
    private var mCurrentViewHeight = 0

    /**
     * The margin last applied to inviteHint; it starts at dp15, the same value used when no
     * keyboard is shown.
     */
    private var mBottomMargin = dp15

    // moves the invite hint above the soft keyboard while it is shown
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {

        // The keyboard counts as open when it hides more than a quarter of sHeight. For example,
        // with sHeight 2000 and r.bottom 1200, 800 > 500, so the margin is 800 -
        // bottomRecyclerHeight + dp15; when r.bottom returns to 2000 the gap is 0 and the margin
        // falls back to dp15.
        override fun onGlobalLayout() {
            if (bottomRecyclerHeight == 0) {
                bottomRecyclerHeight = mementoListLayout?.height ?: 0
            }
            val r = Rect()
            dialog?.window?.decorView?.getWindowVisibleDisplayFrame(r)
            sHeight = Math.max(sHeight, r.bottom)
            if (mCurrentViewHeight != r.bottom) {
                mCurrentViewHeight = r.bottom
                val bottomMargin = if (sHeight - r.bottom > sHeight / 4) {
                    sHeight - r.bottom - bottomRecyclerHeight + dp15
                } else {
                    dp15
                }
                // The listener is detached while the layout params change and attached again
                // afterwards. The layout pass this triggers reports the same r.bottom, so the
                // mCurrentViewHeight check stops it from recomputing.
                if (mBottomMargin != bottomMargin) {
                    rootLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    mBottomMargin = bottomMargin
                    val inviteHintLayoutParams = inviteHint?.layoutParams as ConstraintLayout.LayoutParams
                    inviteHintLayoutParams.bottomMargin = bottomMargin
                    inviteHint?.layoutParams = inviteHintLayoutParams
                    rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(this)
                }
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(false, false)
        return inflater.inflate(R.layout.cp_invite_diaglog_layout, container, false)
    }

    /**
     * Finds the views and wires the clicks, then binds the stored draft text, the first memento
     * and the friend's nickname, and finally starts watching layout for the keyboard.
     */
    override fun onViewCreated() {
        super.onViewCreated()
        rootLayout = findViewById(R.id.rootLayout)
        closeIv = findViewById(R.id.closeIv)
        svgaIv = findViewById(R.id.svgaIv)
        previewIv = findViewById(R.id.previewIv)
        mementoLetter = findViewById(R.id.mementoLetter)
        nickNameTv = findViewById(R.id.nickNameTv)
        invitationTv = findViewById(R.id.invitationTv)
        editIcon = findViewById(R.id.editIcon)
        inviteSendLayout = findViewById(R.id.inviteSendLayout)
        inviteSendTv = findViewById(R.id.inviteSendTv)
        mementoByLayout = findViewById(R.id.mementoByLayout)
        goldNumTv = findViewById(R.id.goldNumTv)
        buyAndInviteTv = findViewById(R.id.buyAndInviteTv)
        inviteHint = findViewById(R.id.inviteHint)
        mementoRecyclerView = findViewById(R.id.mementoRecyclerView)
        mementoListLayout = findViewById(R.id.mementoListLayout)

        rootLayout?.setOnClickListener(mClickListener)
        editIcon?.setOnClickListener(mClickListener)
        findViewById<View>(R.id.invitationCardBg)?.setOnClickListener(mClickListener)
        mementoListLayout?.setOnClickListener(mClickListener)
        closeIv?.setOnClickListener(mClickListener)
        inviteSendLayout?.setOnClickListener(mClickListener)
        inviteSendTv?.setOnClickListener(mClickListener)

        invitationTv?.apply {
            isFocusableInTouchMode = true
            // Losing focus shows the edit icon and hides the keyboard; gaining focus hides the
            // icon and shows the keyboard. Focus moves here from mClickListener and editIcon.
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                if (!hasFocus) {
                    editIcon?.visibility = View.VISIBLE
                    imm?.hideSoftInputFromWindow(v.windowToken, 16)
                } else {
                    editIcon?.visibility = View.GONE
                    imm?.showSoftInput(v, 0)
                }
            }
            addTextChangedListener(object : TextWatcher {
                // The end of the text inserted by the latest change, i.e. start + count from
                // onTextChanged; it is 0 or start when the change only removed text.
                private var insertEnd = 0

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    insertEnd = start + count
                }

                override fun afterTextChanged(s: Editable?) {
                    // keeps the invitation within MAX_LINES lines
                    if (s != null && s.isNotEmpty() && lineCount > MAX_LINES) {
                        // Deletes the character just before insertEnd, which is the last one
                        // typed. For example, typing one character at index 10 gives insertEnd 11
                        // and removes the range 10..11. When insertEnd is 0 or past the end, the
                        // last character is removed instead. The delete runs this watcher again.
                        val end = if (insertEnd in 1..s.length) insertEnd else s.length
                        s.delete(end - 1, end)
                    }
                }
            })
        }

        mementoRecyclerView?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Selecting an item rebinds the card through bindMemento.
            val adapter = CpInviteDialogMementoAdapter(context, object : CpInviteDialogMementoAdapter.ISelectListener {
                override fun onSelect(mementoInfo: MementoForInvite) {
                    bindMemento(mementoInfo)
                }
            })
            val space = DipPxConversion.dip2px(2f)
            this.adapter = adapter
            adapter.setData(mMementoList)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Adds 2dp on the left and right of each item, so neighbours end up 4dp apart.
                    outRect.set(space, 0, space, 0)
                }
            })
        }

        mInviteText?.let {
            invitationTv?.setText(it)
        }

        // Only the first memento is bound at start; an empty or null list leaves currentMemento
        // null, so invitation() does nothing.
        mMementoList?.let {
            if (it.isNotEmpty()) {
                bindMemento(it[0])
            }
        }

        nickNameTv?.text = mFriendsBean?.nickname ?: ""
        rootLayout?.setState(3)
        rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }


    private var rootLayout: StateFrameLayout? = null
    private var closeIv: ImageView? = null//关闭
    private var svgaIv: SVGAImageView? = null//卡片动画，包含待绘状态
    private var previewIv: ImageView? = null//卡片，静态
    private var mementoLetter: BaseTextView? = null//待绘or回忆
    private var nickNameTv: BaseTextView? = null
    private var invitationTv: LetterEditText? = null//邀请语
    private var editIcon: ImageView? = null
    private var inviteSendLayout: FrameLayout? = null//发送视图
    private var inviteSendTv: BaseTextView? = null
    private var mementoByLayout: LinearLayoutCompat? = null//购买
    private var goldNumTv: BaseTextView? = null
    private var buyAndInviteTv: BaseTextView? = null
    private var inviteHint: BaseTextView? = null//邀请提示
    private var mementoRecyclerView: RecyclerView? = null//圆点
    private var mementoListLayout: LinearLayoutCompat? = null

    /**
     * Each click on a view other than invitationTv asks for focus, so a tap elsewhere can pull
     * focus away from the invitation field and trigger its focus listener. Then close dismisses,
     * the edit icon focuses the field, and both send views start the invitation.
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            v ?: return
            if (v != invitationTv) {
                v.requestFocus()
            }
            when (v) {
                closeIv -> {
                    dismiss()
                }

                editIcon -> {
                    invitationTv?.requestFocus()
                }

                inviteSendTv, inviteSendLayout -> {
                    invitation()
                }
            }
        }
    }

    /**
     * Filled by setMementoList and handed to the adapter in onViewCreated.
     */
    private var mMementoList: MutableList<MementoForInvite>? = null

    private var mInviteText: String? = null

    /**
     * The memento on screen; load callbacks for any other id are dropped, so a slow load for a
     * memento the user has moved past cannot overwrite the card.
     */
    private var currentMemento: MementoForInvite? = null

    private var mFriendsBean: FriendsInfo? = null

    private var mActionListener: IActionListener? = null

    private val mCpInviteMementoOptions: DisplayImageOptions = LoadImageUtils.getBuilder().build()

    private val mementoLoadListener = object : IMementoLoadListener() {

        // Called when the resource load was intercepted. It shows the static slice image in place
        // of the animation, but only if the id still matches currentMemento.
        override fun onLoadCompleteWithIntercept(mementoId: String, sliceUrl: String?) {
            if (currentMemento?.mementoId == null || !TextUtils.equals(currentMemento?.mementoId, mementoId)) {
                return
            }
            svgaIv?.visibility = View.INVISIBLE
            previewIv?.setImageResource(0)
            previewIv?.visibility = View.VISIBLE
            ImageLoader.ins().displayImage(sliceUrl, previewIv, mCpInviteMementoOptions)
        }

        // Intercepts only mementos that have an effect, and only when the CP module's optimize
        // check returns true.
        override fun isInterceptResLoad(mementoId: String, hasEffect: Boolean): Boolean {
            return hasEffect && OptimizeOpenConfig.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.CP, 64)
        }

        // Handles three cases for the current memento: an animation that is ready plays its enter
        // animation; an animation that is not ready leaves both views hidden; and no animation
        // shows the static slice. The log line fires when the resource info reports animation
        // resources even though the load info had no animation.
        override fun onLoadComplete(mementoLoadInfo: MementoLoadInfo) {
            if (currentMemento?.mementoId != null && TextUtils.equals(currentMemento?.mementoId, mementoLoadInfo.mementoId)) {
                val resourceInfo = mementoLoadInfo.mementoResourceInfo
                if (resourceInfo != null) {
                    if (mementoLoadInfo.hasAnim()) {
                        if (mementoLoadInfo.animIsReady()) {
                            previewIv?.visibility = View.INVISIBLE
                            svgaIv?.visibility = View.VISIBLE
                            svgaIv?.stopAnimation()
                            loadAndPlayAnim(mementoLoadInfo.enterVideoItem, mementoLoadInfo.standbyVideoItem, true)
                        } else {//加载异常
                            svgaIv?.apply {
                                stopAnimation()
                                visibility = View.INVISIBLE
                            }
                            previewIv?.visibility = View.INVISIBLE
                        }
                    } else {
                        svgaIv?.visibility = View.INVISIBLE
                        previewIv?.setImageResource(0)
                        previewIv?.visibility = View.VISIBLE
                        ImageLoader.ins().displayImage(resourceInfo.sliceUrl, previewIv, mCpInviteMementoOptions)
                        if (resourceInfo.hasAnimResource()) {
                            LogUtil.d(TAG, "enterVideoItem  is null  standbyVideoItem is null ")
                        }
                    }
                }
            }
        }
    }

    /**
     * currentMemento is set before the null check, so passing null clears the selection. Both card
     * views are hidden until the load listener decides which one to show. Owned mementos show the
     * send button; others show the gold price and the buy-and-invite button.
     */
    private fun bindMemento(memento: MementoForInvite?) {
        currentMemento = memento
        memento ?: return
        svgaIv?.apply {
            stopAnimation()
            visibility = View.INVISIBLE
        }
        previewIv?.visibility = View.INVISIBLE
        mementoLetter?.text = memento.letter ?: ""
        if (memento.hasOwned()) {
            inviteSendTv?.apply {
                visibility = View.VISIBLE
                text = memento.btnText ?: ""
            }
            mementoByLayout?.visibility = View.GONE
        } else {
            inviteSendTv?.visibility = View.GONE
            mementoByLayout?.apply {
                visibility = View.VISIBLE
                goldNumTv?.text = memento.gold.toString()
            }
            buyAndInviteTv?.text = memento.btnText ?: ""
        }
        // Loading starts only with a live activity and a non-empty id; otherwise the card stays
        // hidden.
        memento.mementoId?.also {
            val activity: Activity? = provideActivity()
            if (activity != null && !TextUtils.isEmpty(it)) {
                MementoLoadManager.loadManager.loadResource(activity, it, mementoLoadListener)
            }
        }
    }

    /**
     * The enter animation plays once, and its finish callback replays this method with isEnterAnim
     * false. The standby animation then runs with loops 0, which SVGAImageView treats as endless,
     * and with no callback. If the enter item is null, it goes straight to standby through one
     * recursive call.
     */
    private fun loadAndPlayAnim(enterVideoItem: SVGAVideoEntity?, standbyVideoItem: SVGAVideoEntity?, isEnterAnim: Boolean) {
        val mEnterVideoItem = if (isEnterAnim) enterVideoItem else standbyVideoItem
        if (mEnterVideoItem == null && isEnterAnim) {//进入类特效未加载完，使用待绘类
            loadAndPlayAnim(enterVideoItem, standbyVideoItem, false)
            return
        }
        svgaIv?.apply {
            if (isEnterAnim) {
                loops = 1
                callback = object : SVGACallback {
                    override fun onFinished() {
                        loadAndPlayAnim(enterVideoItem, standbyVideoItem, false)
                    }

                    override fun onPause() {}
                    override fun onRepeat() {}
                    override fun onStep(frame: Int, percentage: Double) {}
                }
            } else {
                loops = 0
                callback = null
            }
            setVideoItem(mEnterVideoItem)
            startAnimation()
        }
    }

    /**
     * Appends to the stored list. A new list is created only when none exists or the current one
     * is empty, so calling this twice with non-empty lists keeps both sets of items.
     */
    fun setMementoList(mementoList: List<MementoForInvite>) {
        if (mMementoList.isNullOrEmpty()) {
            mMementoList = ArrayList()
        }
        mMementoList?.addAll(mementoList)
    }

    fun setInviteText(inviteText: String?) {
        mInviteText = inviteText
    }

    fun setActionListener(actionListener: IActionListener?) {
        mActionListener = actionListener
    }

    fun setFriend(friendsBean: FriendsInfo) {
        mFriendsBean = friendsBean
    }

    /**
     * Returns quietly when the activity is gone or no friend or memento is set. buy is true when
     * the memento is not owned, so the server is told to buy it and invite in one request. The
     * request runs only for a non-empty mementoId, and rootLayout is put in state 1 for its
     * duration.
     */
    private fun invitation() {
        val activity = activity
        val friendsBean = mFriendsBean
        val memento = currentMemento
        if (activity == null || activity.isFinishing || activity.isDestroyed || friendsBean == null || memento == null) {
            return
        }
        val userId = friendsBean.userIdString
        val mementoId = memento.mementoId
        val buy = !memento.hasOwned()
        val invitation = invitationTv?.text?.toString() ?: ""
        if (mementoId != null && !TextUtils.isEmpty(mementoId)) {
            rootLayout?.setState(1)
            CoupleData().cpInvitation(activity, userId, mementoId, buy, invitation, object : CoupleData.InvitationListener {
                override fun onSuccess(invitationId: Int) {
                    rootLayout?.setState(3)
                    inviteSuccess(friendsBean, memento, invitationId)
                }

                // Any error code other than the two handled below only restores the layout state
                // and leaves the dialog open.
                override fun onFailed(errno: Int, errMsg: String?) {
                    rootLayout?.setState(3)
                    when (errno) {
                        // Shows the recharge prompt, hands the typed text to the listener so it
                        // can be kept, then dismisses.
                        450003 -> {
                            goldNotEnough()
                            mActionListener?.goldNotEnough(invitation)
                            dismiss()
                        }

                        // Shows the friend-already-paired message, worded by whether a purchase
                        // was attempted, then dismisses.
                        460100 -> {
                            friendOwnCp(buy, friendsBean)
                            dismiss()
                        }
                    }
                }
            })
        }
    }

    /**
     * The recharge button opens UserAccountActivity on whichever activity is on top of
     * ActivityStack, if it is not finishing; any exception from that path is swallowed.
     */
    private fun goldNotEnough() {
        activity?.apply {
            DialogHint.make(DialogConfig.Type.Cancelable, 1, this, getString(R.string.gift_box_need_recharge), R.string.common_recharge,
                    {
                        try {
                            ActivityStack.getTop()?.let {
                                if (!it.isFinishing) {
                                    UserAccountActivity.open(it, 1, null)
                                }
                            }
                        } catch (ignore: Exception) {
                        }
                    }, R.string.cancel, null).show()
        }
    }

    /**
     * The listener's friendHasCp is called even when the activity is already gone and no prompt is
     * shown.
     */
    private fun friendOwnCp(isBuy: Boolean, friendsBean: FriendsInfo) {
        activity?.apply {
            DialogHint.make(DialogConfig.Type.Cancelable, 1, this, getString(if (isBuy) R.string.cp_invite_friend_own_cp_with_buy_memento else R.string.cp_invite_friend_own_cp), R.string.confirm, null).show()
        }
        mActionListener?.friendHasCp(friendsBean)
    }

    /**
     * Runs after the server accepts the invitation. It sends the invite as an IM message carrying
     * the invitation id and the memento's slice image, and only moves on once the send finishes.
     */
    private fun inviteSuccess(friendsBean: FriendsInfo, memento: MementoForInvite, invitationId: Int) {
        val callback = object : MessageBackstageOperator.MessageSendCallback {
            override fun onSendStarted(targetUser: BaseUserEntity, message: PrivateAbstractMessage, oldMessage: PrivateAbstractMessage?): Boolean {
                return false
            }

            override fun onSendProcessing(targetUser: BaseUserEntity, message: PrivateAbstractMessage, oldMessage: PrivateAbstractMessage?) {
            }

            // Hides this activity's dialog hints and opens the chat with the friend. The
            // Parcelable cast requires FriendsInfo to implement Parcelable. FLAG_ACTIVITY_NEW_TASK
            // is needed because the start uses the application context. dismiss() runs before
            // inviteSuccess, so the listener receives dismiss(text) first.
            override fun onSendFinished(targetUser: BaseUserEntity, message: PrivateAbstractMessage, oldMessage: PrivateAbstractMessage?) {
                DialogHint.hideOwnDialog(activity)
                BaseApplication.getContext()?.apply {
                    val intent = Intent(this, ChatActivity::class.java)
                    intent.putExtra("base_user_entity", friendsBean as Parcelable)
                    intent.putExtra("show_unread_tip", false)
                    intent.putExtra("chat_from", 4)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
                dismiss()
                mActionListener?.inviteSuccess(friendsBean, memento, invitationId)
            }
        }
        IMManagerParty.instance().extChat.messageSender.sendCpInvite(friendsBean, invitationId, memento.sliceImage, callback)
    }

    /**
     * Reports the current field text to the listener, clears the backpack memento reminder, then
     * closes. Close, both handled errors and a finished send all come through here.
     */
    override fun dismiss() {
        val invitation = invitationTv?.text.toString()
        mActionListener?.dismiss(invitation)
        RemindManager.instance().clearBackPackMementoRemind()
        super.dismiss()
    }

    /**
     * Callbacks to the caller: inviteSuccess after the IM send finishes, goldNotEnough with the
     * draft text, dismiss with the text on every dismiss() call, and friendHasCp when the server
     * says the friend is already paired.
     */
    interface IActionListener {
        fun inviteSuccess(friendsBean: FriendsInfo, memento: MementoForInvite, invitationId: Int)
        fun goldNotEnough(invitation: String?)
        fun dismiss(invitation: String?)
        fun friendHasCp(friendsBean: FriendsInfo)
    }

}
