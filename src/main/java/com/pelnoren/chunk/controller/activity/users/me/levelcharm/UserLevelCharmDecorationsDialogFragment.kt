/*
 * Shows one decoration reward from a level or charm privilege: a title saying whether it is
 * obtained, its name, its icon, a type tag and, for some types, an action button. The companion
 * factories keep a weak reference to the host activity and pack the entity's fields into
 * arguments, and onViewCreated reads them back into fields and views. Pressing the button runs
 * activateIndividualDress, which branches on the DecorationConfig. For ride, pendant, panel, home
 * and chat it asks GoldCoinGiftModel for details, and requestGetFirstTimeSuccess later opens the
 * matching preview activity and dismisses. show() only works when the factory-set activity
 * reference is still alive.
 */
package com.pelnoren.chunk.controller.activity.users.me.levelcharm

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseDialogFragment
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewCarActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewChatBubbleActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewHomeProfileActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewInMicQueueActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewOnMicQueueActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewPanelActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewPendantActivity
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewUnknownTypeActivity
import com.pelnoren.chunk.controller.activity.gold.get.GoldCoinGiftModel
import com.pelnoren.chunk.controller.activity.gold.info.DressEffectInfo
import com.pelnoren.chunk.controller.dialog.cp.MementoInfoDialog
import com.pelnoren.chunk.model.user.DecorationConfig
import com.pelnoren.chunk.model.user.charm.CharmPrivilegeInfoEntity
import com.pelnoren.chunk.model.user.level.newlevel.LevelPrivilegeInfoEntity
import com.pelnoren.party.R
import java.lang.ref.WeakReference

/**
 * 装扮提示的弹框
 */
class UserLevelCharmDecorationsDialogFragment :
    BaseDialogFragment(), DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider,
    GoldCoinGiftModel.IModelDataCallback {

    /** 装扮是否已领取 **/
    private var isDecorationsGet = false
    /** 装扮id **/
    private var decorationsItemId: String? = "-1"
    /** 装扮类型 **/
    private var decorationsType: String? = ""
    /** 装扮标题 **/
    private var decorationsTitle: String? = ""
    /** 装扮图片 **/
    private var decorationsIcon: String? = ""

    /**
     * View references are filled in onViewCreated and stay null until then, so every use goes
     * through a safe call.
     */
    private var dialogUserLevelCharmTitle: BaseTextView? = null
    private var dialogUserLevelCharmContent: BaseTextView? = null
    private var dialogUserLevelCharmTag: BaseTextView? = null
    private var dialogUserLevelCharmBtn: BaseTextView? = null
    private var dialogUserLevelCharmLine: View? = null
    private var dialogUserLevelCharmClose: View? = null
    /** The Dialog user level charm img. */
    private var dialogUserLevelCharmImg: ImageView? = null

    /**
     * Inflates with attachToRoot false because the dialog attaches the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        supportStatusBar(false)
        return inflater.inflate(
            R.layout.dialog_user_level_charm_decorations_view, container, false
        )
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Only the companion factories set arguments. Without them the defaults stay: not
        // obtained, id "-1" and empty strings.
        if (arguments != null) {
            isDecorationsGet = requireArguments().getBoolean("isDecorationsGet",false)
            decorationsItemId = requireArguments().getString("decorationsItemId")
            decorationsType = requireArguments().getString("decorationsType")
            decorationsTitle = requireArguments().getString("decorationsTitle")
            decorationsIcon = requireArguments().getString("decorationsIcon")
        }

        dialogUserLevelCharmTitle = view.findViewById(R.id.dialogUserLevelCharmTitle)
        dialogUserLevelCharmContent = view.findViewById(R.id.dialogUserLevelCharmContent)
        dialogUserLevelCharmBtn = view.findViewById(R.id.dialogUserLevelCharmBtn)
        dialogUserLevelCharmLine = view.findViewById(R.id.dialogUserLevelCharmLine)
        dialogUserLevelCharmTag = view.findViewById(R.id.dialogUserLevelCharmTag)
        dialogUserLevelCharmImg = view.findViewById(R.id.dialogUserLevelCharmImg)
        dialogUserLevelCharmClose = view.findViewById(R.id.dialogUserLevelCharmClose)

        // Both views share one listener, which dispatches on the clicked view's id.
        dialogUserLevelCharmClose?.setOnClickListener(mOnBaseClickListener)
        dialogUserLevelCharmBtn?.setOnClickListener(mOnBaseClickListener)

        dialogUserLevelCharmTitle?.let {
            it.text = if (isDecorationsGet) it.context.getString(R.string.user_level_charm_obtained) else it.context.getString(R.string.user_level_charm_no_obtained)
        }
        dialogUserLevelCharmContent?.text = decorationsTitle
        // The first access here builds the lazy options.
        ImageLoader.ins().displayImage(decorationsIcon, dialogUserLevelCharmImg, options)

        // A null config means the type string matched no DecorationConfig entry.
        val config = DecorationConfig.look(decorationsType)
        dialogUserLevelCharmTag?.apply {
            if (config != null) {
                visibility = View.VISIBLE
                setText(config.tagStringResId)
            } else {
                visibility = View.GONE
            }

            // The line and button appear for any known config except Dress. A Dress type shows
            // only the tag, and an unknown type shows neither tag nor button.
            if (config != null && config != DecorationConfig.Dress) {
                dialogUserLevelCharmLine?.visibility = View.VISIBLE
                dialogUserLevelCharmBtn?.visibility = View.VISIBLE
            } else {
                dialogUserLevelCharmLine?.visibility = View.GONE
                dialogUserLevelCharmBtn?.visibility = View.GONE
            }
        }
    }

    /**
     * Nothing is shown if the weak reference was never set or its activity has been collected.
     */
    override fun show() { mDependencyActivity?.get()?.supportFragmentManager?.let { super.show(it, "UserLevelCharmDecorationsDialogFragment") } }

    override fun onStart() {
        super.onStart()
        // The dialog window only exists once the dialog has been created, so it is looked up in
        // onStart rather than earlier.
        val window = if (dialog != null) { dialog!!.window } else null
        if (window != null) {
            window.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))
            // Gives the window a transparent background and centres it, passing 36dp converted to
            // pixels and a wrap-content height to the base helper.
            setWindowWidthMatchParentAfterDialogCreated(dialog, DipPxConversion.dip2px(36f), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        }
    }

    /**
     * Using state-loss dismissal avoids throwing when the dialog is dismissed after the host saved
     * its state. Any other exception is swallowed.
     */
    override fun dismiss() { try { super.dismissAllowingStateLoss() } catch (ignore: Exception) { } }

    /**
     * Reports true while the fragment is attached to an activity, not whether the dialog window is
     * visible.
     */
    override fun isShowing(): Boolean { return activity != null }

    /**
     * A fixed value reported through DialogHint.AutoPriorityProvider.
     */
    override fun providePriority(): Int { return 200 }

    /**
     * Falls back to the fragment's own activity when the weak reference is unset or cleared.
     */
    override fun provideActivity(): Activity? { return mDependencyActivity?.get() ?: activity }

    /**
     * A failed request is ignored and the dialog stays open.
     */
    override fun requestGetFailed(errno: Int, errMsg: String?) { }

    /**
     * This is reached through the callback registered on goldCoinGiftModel after a ride, pendant,
     * panel, home or chat button press.
     */
    override fun requestGetFirstTimeSuccess(
        mBaseInfo: com.pelnoren.chunk.model.user.dress.BaseInfo?, mDressEffectInfo: DressEffectInfo?, kdNum: Int, exchangeKdNum: Int
    ) {
        val mActivity = provideActivity()
        if (mActivity != null && !mActivity.isFinishing) {
            // The type comes from mBaseInfo first. Example: a base type of "" with an effect type
            // of X gives X. Every branch below still needs mBaseInfo, so a result carrying only
            // effect info opens nothing.
            var type = if (mBaseInfo != null) mBaseInfo.type else ""
            if (TextUtils.isEmpty(type) && mDressEffectInfo != null) type = mDressEffectInfo.type

            if (!TextUtils.isEmpty(type)) {
                // Ride, panel and pendant decide "in use" by comparing the user's current
                // decoration object with mBaseInfo.decorationId.
                if (type == DecorationConfig.Ride.key) {
                    if (mBaseInfo != null) {
                        val dressDetailsInfo = BaseUserConfig.ins().usingCarDecoration
                        val isUse = (dressDetailsInfo != null) && (dressDetailsInfo.decorationId == mBaseInfo.decorationId)
                        PreviewCarActivity.openFromLevelOrCharm(mActivity, mBaseInfo.decorationId, mBaseInfo.intro, isDecorationsGet, isDecorationsGet, isUse)
                    }

                } else if (type == DecorationConfig.Panel.key) {
                    if (mBaseInfo != null) {
                        val dressDetailsInfo = BaseUserConfig.ins().usingPanelDecoration
                        val isUse = (dressDetailsInfo != null) && (dressDetailsInfo.decorationId == mBaseInfo.decorationId)
                        PreviewPanelActivity.openFromLevelOrCharm(mActivity, mBaseInfo.sliceImage, mBaseInfo.intro, mBaseInfo.hasEffect(), mBaseInfo.decorationId, isDecorationsGet, isDecorationsGet, isUse)
                    }

                } else if (type == DecorationConfig.Pendant.key) {
                    if (mBaseInfo != null) {
                        val dressDetailsInfo = BaseUserConfig.ins().usingPendantDecoration
                        val isUse = (dressDetailsInfo != null) && (dressDetailsInfo.decorationId == mBaseInfo.decorationId)
                        PreviewPendantActivity.openFromLevelOrCharm(mActivity, mBaseInfo.sliceImage, mBaseInfo.intro, mBaseInfo.decorationId, isDecorationsGet, isDecorationsGet, isUse)
                    }

                } else if (type == DecorationConfig.Chat.key) {
                    if (mBaseInfo != null) {
                        // Chat and home instead compare a stored id with decorationsItemId, which
                        // must parse as an Int. The default "-1" becomes -1.
                        PreviewChatBubbleActivity.openFromLevelOrCharm(mActivity, mBaseInfo.decorationId, mBaseInfo.intro, isDecorationsGet, isDecorationsGet, (BaseUserConfig.ins().usingBubbleDecorationId == decorationsItemId!!.toInt()))
                    }

                } else if (type == DecorationConfig.Home.key) {
                    if (mBaseInfo != null) {
                        PreviewHomeProfileActivity.openFromLevelOrCharm(mActivity, mBaseInfo.decorationId, mBaseInfo.intro, isDecorationsGet, isDecorationsGet, (BaseUserConfig.ins().usingProfileDecorationId == decorationsItemId!!.toInt()))
                    }

                } else {
                    if (mBaseInfo != null) {
                        // Any other non-empty type opens a generic preview showing only the intro.
                        PreviewUnknownTypeActivity.open(context, mBaseInfo.intro)
                    }
                }
            }
        }
        // Runs after every success callback, whether or not a preview was opened or the activity
        // was finishing.
        dismiss()
    }

    /** 初始化点击事件监听 ****/
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v?.id) {
                R.id.dialogUserLevelCharmClose -> {
                    dismiss()
                }
                R.id.dialogUserLevelCharmBtn -> {
                    activateIndividualDress()
                }
            }

        }
    }

    /**
     * 激活个人装扮
     * 分为 1.在列表
     * 2.在麦上 进入和等待又有区分
     * **/
    private fun activateIndividualDress() {
        // Does nothing when the host activity is gone or finishing.
        val activity = mDependencyActivity?.get()
        if (activity != null && !activity.isFinishing) {
            val config = DecorationConfig.look(decorationsType)
            if (config != null) {
                when (config) {
                    // These five types need details fetched first. The dialog stays open until
                    // requestGetFirstTimeSuccess dismisses it. An id that does not parse as an Int
                    // throws here.
                    DecorationConfig.Ride, DecorationConfig.Pendant,
                    DecorationConfig.Panel, DecorationConfig.Home,
                    DecorationConfig.Chat -> { goldCoinGiftModel!!.requestGet(activity, decorationsItemId!!.toInt(), config.key) }

                    // On-mic and in-mic previews open directly with the parsed id. "In use" comes
                    // from comparing it with the current animation id.
                    DecorationConfig.OnMic -> {
                        val itemId = decorationsItemId!!.toInt()
                        PreviewOnMicQueueActivity.openFromLevelOrCharm(activity, itemId, isDecorationsGet, isDecorationsGet, (BaseUserConfig.ins().usingOnMicDecorationAnimationId == decorationsItemId!!.toInt()))
                        dismiss()
                    }

                    DecorationConfig.InMic -> {
                        val itemId = decorationsItemId!!.toInt()
                        PreviewInMicQueueActivity.openFromLevelOrCharm(activity, itemId, isDecorationsGet, isDecorationsGet, (BaseUserConfig.ins().usingInMicDecorationAnimationId == decorationsItemId!!.toInt()))
                        dismiss()
                    }

                    // The couple type passes the raw string id, with no Int parsing.
                    DecorationConfig.COUPLE -> {
                        if (decorationsItemId != null) {
                            MementoInfoDialog.show(activity, decorationsItemId!!)
                            dismiss()
                        }
                    }
                    else -> { }
                }
            }
        }
    }

    /**
     * Built on the first button press that needs it. It registers this fragment so request results
     * arrive in requestGetFirstTimeSuccess or requestGetFailed.
     */
    private val goldCoinGiftModel: GoldCoinGiftModel? by lazy { GoldCoinGiftModel().apply { setIModelDataCallback(this@UserLevelCharmDecorationsDialogFragment) } }

    /**
     * Uses mood_pic_default as the builder's drawable and takes EXIF data into account.
     */
    private val options : DisplayImageOptions by lazy { LoadImageUtils.getBuilder(R.drawable.mood_pic_default).setDuplicateLoadUriToDisplay(false).considerExifParams(true).build() }

    companion object {
        /**
         * Stores isLock as the obtained flag and copies the level entity's id, type, title and
         * icon into arguments. The keys must match the ones read in onViewCreated.
         */
        fun newInstanceLevelTip(activity: FragmentActivity?, isLock: Boolean, mLevelPrivilegeInfoEntity: LevelPrivilegeInfoEntity): UserLevelCharmDecorationsDialogFragment {
            val fragment = UserLevelCharmDecorationsDialogFragment()
            fragment.mDependencyActivity = WeakReference<FragmentActivity>(activity)
            val b = Bundle()
            b.putBoolean("isDecorationsGet", isLock)
            b.putString("decorationsItemId", mLevelPrivilegeInfoEntity.itemId)
            b.putString("decorationsType", mLevelPrivilegeInfoEntity.type)
            b.putString("decorationsTitle", mLevelPrivilegeInfoEntity.title)
            b.putString("decorationsIcon", mLevelPrivilegeInfoEntity.icon)
            fragment.arguments = b
            return fragment
        }

        /**
         * Same as newInstanceLevelTip, but it reads the fields from a charm privilege entity.
         */
        fun newInstanceCharmTip(activity: FragmentActivity?, isLock: Boolean, mCharmPrivilegeInfoEntity: CharmPrivilegeInfoEntity): UserLevelCharmDecorationsDialogFragment {
            val fragment = UserLevelCharmDecorationsDialogFragment()
            fragment.mDependencyActivity = WeakReference<FragmentActivity>(activity)
            val b = Bundle()
            b.putBoolean("isDecorationsGet", isLock)
            b.putString("decorationsItemId", mCharmPrivilegeInfoEntity.itemId)
            b.putString("decorationsType", mCharmPrivilegeInfoEntity.type)
            b.putString("decorationsTitle", mCharmPrivilegeInfoEntity.title)
            b.putString("decorationsIcon", mCharmPrivilegeInfoEntity.icon)
            fragment.arguments = b
            return fragment
        }
    }

    /**
     * Only the factories set this, so a fragment recreated by the system has no reference: show()
     * then does nothing, and provideActivity falls back to the attached activity.
     */
    private var mDependencyActivity: WeakReference<FragmentActivity>? = null
}
