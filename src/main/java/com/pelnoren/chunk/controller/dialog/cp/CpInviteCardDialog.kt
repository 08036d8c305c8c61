/*
 * Shows a couple invitation card in a full-screen dialog that can be cancelled. It fills the
 * card's text from a CoupleInviteCardInfo, picks a card style from the card's status, and then
 * loads an optional memento animation or preview image. The static show() must create the dialog,
 * so that the card info and action listener are stored before the view exists. onViewCreated finds
 * the views, attaches one shared click listener and calls bindView. bindView sets the background
 * and aspect ratio through initCardStyle, which rescales the card after the next layout pass, and
 * then asks MementoLoadManager for the memento resource, whose result arrives in
 * mementoLoadListener.
 */
package com.pelnoren.chunk.controller.dialog.cp

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.OptimizeOpenConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.textview.LetterEditText
import com.pelnoren.chunk.model.cp.BaseMementoInfo
import com.pelnoren.chunk.model.cp.CoupleInviteCardInfo
import com.pelnoren.chunk.model.cp.IMementoLoadListener
import com.pelnoren.chunk.model.cp.MementoLoadInfo
import com.pelnoren.chunk.model.cp.MementoLoadManager
import com.pelnoren.chunk.model.cp.MementoResourceInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlin.jvm.JvmStatic
import kotlin.ranges.coerceAtMost

/**
 * CP邀请卡片弹窗
 */
class CpInviteCardDialog : BaseDialogFragmentBizarreTypeDialog() {

    /**
     * Set by show() before the dialog is displayed. bindView reads it, and the load callback
     * compares against it to drop results for a different memento.
     */
    private var mCardInfo: CoupleInviteCardInfo? = null
    /**
     * Receives accept or refuse only after the dialog has dismissed itself. When it is null, both
     * buttons just close the dialog.
     */
    private var mActionListener: IActionListener? = null

    /**
     * Hidden unless the loaded memento has an animation that is ready to play.
     */
    private var svgaIv: SVGAImageView? = null
    /**
     * The card container. initCardStyle scales it uniformly so the card fits on screen.
     */
    private var constraintLayout: ConstraintLayout? = null

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithClipBoard
    }

    override fun provideDialogFragmentStyle(): Int {
        return 2
    }

    /**
     * The window is made full size, and a back press or an outside touch closes the dialog. That
     * full-size window is the space whose width and height initCardStyle measures against.
     */
    override fun onDialogCreated(dialog: Dialog) {
        super.onDialogCreated(dialog)
        dialog.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            val window = getWindow()
            if (window != null) {
                window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                window.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        supportStatusBar(false, false)
        return inflater.inflate(R.layout.cp_invite_card_diaglog_layout, container, false)
    }

    override fun provideTag(): String? {
        return TAG
    }

    override fun onViewCreated() {
        super.onViewCreated()
        // Every lookup is a nullable cast, so an id missing from the layout leaves its field null,
        // and all later code skips that view instead of crashing.
        rootLayout = findViewById<View>(R.id.rootLayout) as StateFrameLayout?
        constraintLayout = findViewById<View>(R.id.constraintLayout) as ConstraintLayout?
        closeIv = findViewById<View>(R.id.closeIv) as ImageView?
        svgaIv = findViewById<View>(R.id.svgaIv) as SVGAImageView?
        previewIv = findViewById<View>(R.id.previewIv) as ImageView?
        cpCardTo = findViewById<View>(R.id.cpCardTo) as ImageView?
        mementoLetter = findViewById<View>(R.id.mementoLetter) as BaseTextView?
        nickNameTv = findViewById<View>(R.id.nickNameTv) as BaseTextView?
        invitationTv = findViewById<View>(R.id.invitationTv) as LetterEditText?
        inviteOptionLayout = findViewById<View>(R.id.inviteOptionLayout) as FrameLayout?
        inviteRefuseTv = findViewById<View>(R.id.inviteRefuseTv) as BaseTextView?
        inviteAcceptLayout = findViewById<View>(R.id.inviteAcceptLayout) as FrameLayout?
        inviteAcceptTv = findViewById<View>(R.id.inviteAcceptTv) as BaseTextView?
        quotationMarkIcon = findViewById<View>(R.id.quotationMarkIcon) as ImageView?
        inviteHint = findViewById<View>(R.id.inviteHint) as BaseTextView?
        inviteInvalid = findViewById<View>(R.id.inviteInvalid) as BaseTextView?
        if (rootLayout != null) {
            // A tap on the root area outside the card dismisses the dialog.
            rootLayout!!.setOnClickListener(mClickListener)
        }
        // The card background gets the same listener, but mClickListener has no branch for it. A
        // tap on the card is therefore consumed there and does not reach rootLayout, so it does
        // not close the dialog.
        invitationCardBg = findViewById(R.id.invitationCardBg)
        if (invitationCardBg != null) {
            invitationCardBg!!.setOnClickListener(mClickListener)
        }
        if (closeIv != null) {
            closeIv!!.setOnClickListener(mClickListener)
        }
        if (inviteRefuseTv != null) {
            inviteRefuseTv!!.setOnClickListener(mClickListener)
        }
        if (inviteAcceptLayout != null) {
            inviteAcceptLayout!!.setOnClickListener(mClickListener)
        }
        // Must run after all the lookups above, because bindView and initCardStyle read these
        // fields and the background's layout params.
        bindView()
    }

    /**
     * Fills the texts from mCardInfo, styles the card by status, sets the root layout state and
     * starts the memento load. If mCardInfo is null, only the state change runs, and
     * bindMementoAnim returns at once because the memento is null.
     */
    private fun bindView() {
        val cardInfo = mCardInfo
        if (cardInfo != null) {
            if (invitationTv != null) {
                // The message is shown in an editable text view. Turning off focus makes it a
                // read-only display.
                invitationTv!!.setFocusable(false)
                invitationTv!!.setFocusableInTouchMode(false)
                invitationTv!!.setText(cardInfo.message)
            }
            if (nickNameTv != null) {
                val invitedUser: BaseUserEntity? = cardInfo.invitedUser
                // A missing invited user or nickname shows an empty name instead of null.
                val nickName = invitedUser?.nickname ?: ""
                nickNameTv!!.setText(nickName)
            }
            // Status values other than 1 to 4 never call initCardStyle, so the background and
            // ratio stay as the XML layout defines them.
            when (cardInfo.status) {
                // Status 1 shows expireDesc in the hint. Whether the accept and refuse buttons
                // appear depends on who sent the invitation.
                1 -> {
                    if (inviteHint != null) {
                        inviteHint!!.visibility = View.VISIBLE
                        inviteHint!!.setText(cardInfo.expireDesc)
                    }
                    val inviteUser: BaseUserEntity? = cardInfo.inviteUser
                    // Compares the inviter's id with the logged-in user's id. If user 1001 opens
                    // an invitation that 1001 sent, the short card is shown with the option row
                    // hidden.
                    if (inviteUser != null && inviteUser.userId == BaseUserConfig.ins().userIdInt) {
                        initCardStyle(CARD_TYPE_INVITATION_CANNOT_OPTION)
                        if (inviteOptionLayout != null) {
                            inviteOptionLayout!!.visibility = View.GONE
                        }
                    } else {
                        initCardStyle(CARD_TYPE_INVITATION_CAN_OPTION)
                        if (inviteOptionLayout != null) {
                            inviteOptionLayout!!.visibility = View.VISIBLE
                        }
                    }
                }
                // Statuses 2 and 3 show the short card. inviteOptionLayout is not touched here, so
                // it keeps the visibility set in the layout.
                2, 3 -> initCardStyle(CARD_TYPE_INVITATION_CANNOT_OPTION)
                // Status 4 switches to the invalid background, swaps each decoration for its fail
                // drawable or colour, and reveals the invalid label.
                4 -> {
                    initCardStyle(CARD_TYPE_INVITATION_INVALID)
                    if (closeIv != null) {
                        closeIv!!.setImageResource(R.drawable.public_cp_card_close_fail)
                    }
                    if (mementoLetter != null) {
                        mementoLetter!!.setTextColor(
                            ContextCompat.getColor(
                                mementoLetter!!.getContext(),
                                R.color.yc_80b_50
                            )
                        )
                    }
                    if (cpCardTo != null) {
                        cpCardTo!!.setImageResource(R.drawable.public_cp_card_to_fail)
                    }
                    if (nickNameTv != null) {
                        nickNameTv!!.setTextColor(
                            ContextCompat.getColor(
                                nickNameTv!!.getContext(),
                                R.color.yc_70b
                            )
                        )
                    }
                    if (invitationTv != null) {
                        invitationTv!!.setTextColor(
                            ContextCompat.getColor(
                                invitationTv!!.getContext(),
                                R.color.yc_80b_80
                            )
                        )
                        invitationTv!!.setUnderLineColor(
                            ContextCompat.getColor(
                                invitationTv!!.getContext(),
                                R.color.yc_80b_10
                            )
                        )
                    }
                    if (quotationMarkIcon != null) {
                        quotationMarkIcon!!.setImageResource(R.drawable.public_cp_card_symbol_fail)
                    }
                    if (inviteInvalid != null) {
                        inviteInvalid!!.visibility = View.VISIBLE
                    }
                }
            }
        }
        if (rootLayout != null) {
            // Runs whether or not card info exists, so the root layout always leaves its initial
            // state.
            rootLayout!!.setState(3)
        }
        // Reads through mCardInfo with safe calls, so a null card gives a null memento and no load
        // is started.
        val memento: BaseMementoInfo? = mCardInfo?.mementoInfo
        bindMementoAnim(memento)
    }

    /**
     * Maps a card type to a background drawable and a ConstraintLayout dimension ratio. An unknown
     * type keeps the normal defaults. For example, CARD_TYPE_INVITATION_CANNOT_OPTION gives
     * public_cp_card_short with ratio "340:385".
     */
    private fun initCardStyle(carType: Int) {
        var assetFileName = DIMENSION_RATIO_NORMAL
        var style: Int = R.drawable.public_cp_card_normal
        when (carType) {
            CARD_TYPE_INVITATION_CAN_OPTION -> {
                style = R.drawable.public_cp_card_normal
                assetFileName = DIMENSION_RATIO_NORMAL
            }
            CARD_TYPE_INVITATION_CANNOT_OPTION -> {
                style = R.drawable.public_cp_card_short
                assetFileName = DIMENSION_RATIO_SHORT
            }
            CARD_TYPE_INVITATION_INVALID -> {
                style = R.drawable.public_cp_card_fail
                assetFileName = DIMENSION_RATIO_FAIL
            }
        }
        if (invitationCardBg != null) {
            invitationCardBg!!.setBackgroundResource(style)
            val lp = invitationCardBg!!.getLayoutParams()
            val targetView: View? = invitationCardBg
            if (lp is ConstraintLayout.LayoutParams) {
                val constraintLayoutParams: ConstraintLayout.LayoutParams =
                    lp
                // The ratio is set, and a one-shot layout listener registered, only when the ratio
                // actually changes. If the ratio is the same, this call causes no relayout and no
                // rescale.
                if (!TextUtils.equals(constraintLayoutParams.dimensionRatio, assetFileName)) {
                    constraintLayoutParams.dimensionRatio = assetFileName
                    targetView!!.getViewTreeObserver()
                        .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                // The listener is removed first so it runs once, even though later
                                // layouts, including the one caused by scaling, would fire it
                                // again.
                                targetView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this)
                                if (constraintLayout == null) {
                                    return
                                }
                                // Scale the card to fit the container, capped at 1.5x
                                val targetW = constraintLayout!!.getWidth() - DipPxConversion.dip2px(
                                    20f
                                )
                                val targetH = constraintLayout!!.getHeight() - DipPxConversion.dip2px(
                                    95f
                                )
                                // Uses the smaller of the width and height fit. Example: a
                                // container of 1080×2000 px at density 3 gives targetW 1020 and
                                // targetH 1715. A card of 900×1100 then gives min(1.133, 1.559) =
                                // 1.133.
                                var targetScale = (targetW * 1.0f / targetView.getWidth()).coerceAtMost(
                                    targetH * 1.0f / targetView.getHeight()
                                )
                                if (targetScale > 1.5f) {
                                    targetScale = 1.5f
                                }
                                // Scales the whole container around its pivot, which by default is
                                // the view's centre, so the card grows or shrinks in place.
                                constraintLayout!!.setScaleX(targetScale)
                                constraintLayout!!.setScaleY(targetScale)
                            }
                        })
                    // Setting the same params object again requests a layout. That applies the new
                    // ratio and makes the listener above run.
                    targetView.setLayoutParams(lp)
                }
            }
        }
    }

    /**
     * Shows the memento letter, or an empty string if there is none, and requests the resource by
     * mementoId. The result comes back asynchronously in mementoLoadListener. A null or empty id,
     * or no activity, means no request is made.
     */
    private fun bindMementoAnim(memento: BaseMementoInfo?) {
        if (memento == null) return
        if (mementoLetter != null) {
            val letter = memento.letter
            mementoLetter!!.setText(if (letter == null) "" else letter)
        }
        val mementoId = memento.mementoId
        if (mementoId != null) {
            val activity: Activity? = provideActivity()
            if (activity != null && !TextUtils.isEmpty(mementoId)) {
                MementoLoadManager.getLoadManager()
                    .loadResource(activity, mementoId, mementoLoadListener)
            }
        }
    }

    /**
     * Plays the enter animation once and then the standby animation in a loop. If the enter item
     * is missing, playback goes straight to standby through the recursive call.
     */
    private fun loadAndPlayAnim(
        enterVideoItem: SVGAVideoEntity?,
        standbyVideoItem: SVGAVideoEntity?,
        isEnterAnim: Boolean
    ) {
        val videoItem = if (isEnterAnim) enterVideoItem else standbyVideoItem
        if (videoItem == null && isEnterAnim) {
            loadAndPlayAnim(enterVideoItem, standbyVideoItem, false)
            return
        }
        if (svgaIv != null) {
            if (isEnterAnim) {
                // Plays once. onFinished then calls back with isEnterAnim set to false to start
                // standby, which chains the two animations.
                svgaIv!!.setLoops(1)
                svgaIv!!.setCallback(object : SVGACallback {
                    override fun onFinished() {
                        loadAndPlayAnim(enterVideoItem, standbyVideoItem, false)
                    }

                    override fun onPause() {}
                    override fun onRepeat() {}
                    override fun onStep(frame: Int, percentage: Double) {}
                })
            } else {
                // Zero loops makes SVGAImageView repeat without end. Clearing the callback stops
                // the chain so standby does not restart itself.
                svgaIv!!.setLoops(0)
                svgaIv!!.setCallback(null)
            }
            svgaIv!!.setVideoItem(videoItem)
            svgaIv!!.startAnimation()
        }
    }

    /**
     * Called only from show(), before the dialog is displayed, so bindView finds the data when the
     * view is created.
     */
    private fun setCardInfo(cardInfo: CoupleInviteCardInfo) {
        mCardInfo = cardInfo
    }

    private fun setActionListener(actionListener: IActionListener?) {
        mActionListener = actionListener
    }

    private var rootLayout: StateFrameLayout? = null
    private var invitationCardBg: View? = null
    private var closeIv: ImageView? = null
    private var previewIv: ImageView? = null
    private var cpCardTo: ImageView? = null
    private var mementoLetter: BaseTextView? = null
    private var nickNameTv: BaseTextView? = null
    private var invitationTv: LetterEditText? = null
    private var inviteOptionLayout: FrameLayout? = null
    private var inviteRefuseTv: BaseTextView? = null
    private var inviteAcceptLayout: FrameLayout? = null
    private var inviteAcceptTv: BaseTextView? = null
    private var quotationMarkIcon: ImageView? = null
    private var inviteHint: BaseTextView? = null
    private var inviteInvalid: BaseTextView? = null

    /**
     * Shared by root, background, close, refuse and accept. Close and root only dismiss. Refuse
     * and accept dismiss first and then notify the listener. Any other view, such as the card
     * background, does nothing.
     */
    private val mClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            // Moves focus to the clicked view, except the message field, which bindView made
            // unfocusable.
            if (v !== invitationTv) {
                v.requestFocus()
            }
            if (v === closeIv || v === rootLayout) {
                dismiss()
            } else if (v === inviteRefuseTv) {
                dismiss()
                mActionListener?.onInviteRefuse()
            } else if (v === inviteAcceptLayout) {
                dismiss()
                mActionListener?.onInviteAccept()
            }
        }
    }

    private val mementoLoadListener: IMementoLoadListener =
        object : IMementoLoadListener() {
            // Ignores results whose memento id differs from the current card's. For example, a
            // late result for another memento is dropped. Otherwise there are three cases: the
            // animation is pending, the animation is ready, or there is no animation.
            override fun onLoadComplete(mementoLoadInfo: MementoLoadInfo) {
                val mementoId = mCardInfo?.mementoInfo?.getMementoId()
                if (!TextUtils.equals(mementoId, mementoLoadInfo.mementoId)) {
                    return
                }
                val resourceInfo: MementoResourceInfo = mementoLoadInfo.mementoResourceInfo
                    ?: return
                if (mementoLoadInfo.hasAnim()) {
                    // An animation is expected but not ready, so both the animation and the
                    // preview are hidden and the memento area stays blank.
                    if (!mementoLoadInfo.animIsReady()) {
                        if (svgaIv != null) {
                            svgaIv!!.stopAnimation()
                            svgaIv!!.setVisibility(View.INVISIBLE)
                        }
                        if (previewIv != null) {
                            previewIv!!.setVisibility(View.INVISIBLE)
                        }
                    } else {
                        if (previewIv != null) {
                            previewIv!!.setVisibility(View.INVISIBLE)
                        }
                        if (svgaIv != null) {
                            svgaIv!!.setVisibility(View.VISIBLE)
                            // Stops any current playback so the sequence restarts from the enter
                            // animation.
                            svgaIv!!.stopAnimation()
                        }
                        loadAndPlayAnim(
                            mementoLoadInfo.enterVideoItem,
                            mementoLoadInfo.standbyVideoItem,
                            true
                        )
                    }
                } else {
                    // Without an animation, the static slice image is shown in the preview
                    // instead.
                    if (previewIv != null) {
                        previewIv!!.setVisibility(View.VISIBLE)
                    }
                    if (svgaIv != null) {
                        svgaIv!!.setVisibility(View.INVISIBLE)
                    }
                    ImageLoader.ins().displayImage(resourceInfo.sliceUrl, previewIv)
                    // Only logs. The animation resource exists, yet this result has no animation,
                    // and the view stays on the preview.
                    if (resourceInfo.hasAnimResource()) {
                        LogUtil.d(
                            "CpInviteDialog",
                            "enterVideoItem  is null  standbyVideoItem is null "
                        )
                    }
                }
            }

            // Called when isInterceptResLoad returned true. The static slice is shown instead of
            // loading the animation.
            override fun onLoadCompleteWithIntercept(mementoId: String, sliceUrl: String?) {
                if (previewIv != null) {
                    previewIv!!.setVisibility(View.VISIBLE)
                }
                if (svgaIv != null) {
                    svgaIv!!.setVisibility(View.INVISIBLE)
                }
                ImageLoader.ins().displayImage(sliceUrl, previewIv)
            }

            // Intercepts only mementos that have an effect, and only when OptimizeOpenConfig asks
            // to hide resources for the CP module with this flag.
            override fun isInterceptResLoad(mementoId: String, hasEffect: Boolean): Boolean {
                return hasEffect &&
                    OptimizeOpenConfig.checkOptimizeSateToHideRes(
                        OptimizeOpenConfig.ModuleType.CP,
                        64
                    )
            }
        }

    /**
     * Both callbacks run from mClickListener after dismiss() has been called.
     */
    interface IActionListener {
        fun onInviteAccept()
        fun onInviteRefuse()
    }

    companion object {
        const val TAG = "CpInviteCardDialog"
        const val CARD_TYPE_INVITATION_CAN_OPTION =
            0 //可以接受或者拒绝[绑定CP]
        const val CARD_TYPE_INVITATION_CANNOT_OPTION =
            1 //只能看到邀请卡片，但是不能操作[绑定CP]
        const val CARD_TYPE_INVITATION_INVALID = 2 //邀请无效[绑定CP]
        /**
         * Width:height strings for ConstraintLayout. The width stays 340, so only the height
         * changes: 440 for normal, 385 for short and 410 for invalid.
         */
        private const val DIMENSION_RATIO_NORMAL = "340:440"
        private const val DIMENSION_RATIO_SHORT = "340:385"
        private const val DIMENSION_RATIO_FAIL = "340:410"

        /**
         * Returns null when the activity is null or finishing. Otherwise it sets the activity,
         * card and listener before showing, so bindView sees them, and returns the DialogHint
         * handle.
         */
        @JvmStatic
        fun show(activity: FragmentActivity?,
                 cardInfo: CoupleInviteCardInfo,
                 actionListener: IActionListener?): DialogHint? {
            if (activity != null && !activity.isFinishing) {
                val dialog = CpInviteCardDialog()
                dialog.setDependentActivity(activity)
                dialog.setCardInfo(cardInfo)
                dialog.setActionListener(actionListener)
                val dialogHint = DialogHint.make(dialog)
                dialogHint.show()
                return dialogHint
            }
            return null
        }
    }
}
