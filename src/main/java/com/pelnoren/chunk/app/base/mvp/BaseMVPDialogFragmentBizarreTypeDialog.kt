/*
 * A deprecated abstract dialog fragment that creates a presenter and model pair and acts as the
 * presenter's view. It turns presenter instructions into UI actions: starting activities, toasts,
 * immersive hints, dialogs, operator tables and dismissal. The presenter is created on first use
 * with this fragment and a new model. Each lifecycle stage is then passed to it, and onViewCreated
 * first hands over the intent stored by setIntent. Most hint methods need the fragment to be
 * attached to an activity and do nothing when it is not.
 */
package com.pelnoren.chunk.app.base.mvp

import android.content.res.Resources
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract.IModel
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract.IPresenter
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract.IView
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.TextInputActivity
import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2

@Deprecated("use BaseMVPDialogFragmentBizarreTypeDialog2 instead.")
abstract class
BaseMVPDialogFragmentBizarreTypeDialog<V : IView<*>, P : IPresenter<V, M>, M : IModel> : BaseDialogFragmentBizarreTypeDialog(), IView<FragmentActivity> {

    // Returned first by onProvideViewInstance. It is set together with mResources, so both come
    // from the same activity.
    private var mDependentActivity: FragmentActivity? = null
    private var mIntent: Intent? = null
    // Comes from the dependent activity, not from the fragment's own host. Until
    // setDependentActivity gets a non-null activity, resource-id immersive hints resolve to null
    // content and are dropped.
    protected var mResources: Resources? = null

    @Suppress("UNCHECKED_CAST")
    protected val mPresenter: P by lazy {
        providePresenter().apply {
            setVM(this@BaseMVPDialogFragmentBizarreTypeDialog as V, provideModel())
        }
    }

    protected abstract fun providePresenter(): P
    protected abstract fun provideModel(): M

    // A null runnable is ignored, and a detached fragment has no activity, so the runnable is
    // silently dropped.
    final override fun onPostToUi(runnable: Runnable?) {
        if (runnable != null) {
            activity?.runOnUiThread(runnable)
        }
    }

    // Calls the base class first, then records the activity and its resources for later hint and
    // view lookups.
    override fun setDependentActivity(activity: FragmentActivity?) {
        super.setDependentActivity(activity)
        mDependentActivity = activity
        mResources = activity?.resources
    }

    // The intent reaches the presenter only in onViewCreated, so it must be set before the view is
    // created. A later call is stored but never delivered.
    fun setIntent(intent: Intent?) {
        mIntent = intent
    }

    // This prefers the activity given through setDependentActivity. Otherwise it takes the top
    // FragmentActivity on the stack, and the cast throws only if there is none.
    final override fun onProvideViewInstance() = mDependentActivity ?: ActivityStack.getTop { it is FragmentActivity } as FragmentActivity

    final override fun provideFragmentAct(): FragmentActivity? = activity

    // Forwards every result this fragment receives, including those from requests started by
    // onReceivedOpenActivityForResultInstructions below.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.handleActivityResult(requestCode, resultCode, data)
    }

    // Builds an explicit intent with the host activity as context, copying param as extras when
    // present. When detached, nothing is started.
    final override fun onReceivedOpenActivityInstructions(target: Class<*>?, param: Bundle?, finishSelf: Boolean) {
        activity?.let {
            Intent(it, target).apply { param?.let { putExtras(it) } }.let { onReceivedOpenActivityInstructions(it, finishSelf) }
        }
    }

    final override fun onReceivedOpenActivityInstructions(intent: Intent, isFinishSelf: Boolean) {
        startActivity(intent)
        if (isFinishSelf) {
            // super.dismiss() is used, so a subclass override of dismiss is skipped here. The
            // finish instructions below call dismiss() and do go through such an override.
            super.dismiss()
        }
    }

    final override fun onReceivedOpenActivityForResultInstructions(target: Class<*>?, param: Bundle?, requestCode: Int, finishSelf: Boolean) {
        activity?.let {
            Intent(it, target).apply { param?.let { putExtras(it) } }.let { onReceivedOpenActivityForResultInstructions(it, requestCode, finishSelf) }
        }
    }

    final override fun onReceivedOpenActivityForResultInstructions(intent: Intent, requestCode: Int, finishSelf: Boolean) {
        startActivityForResult(intent, requestCode)
        if (finishSelf) {
            super.dismiss()
        }
    }

    // The toast overloads go straight to ToastUtils and, unlike the dialog methods, do not check
    // whether the fragment is attached.
    final override fun onReceivedToastNotify(resId: Int) = ToastUtils.showText(resId)

    final override fun onReceivedToastNotify(resId: Int, type: Int) = ToastUtils.showText(resId, type)

    final override fun onReceivedToastNotify(errMsg: String?) = ToastUtils.showText(errMsg)

    final override fun onReceivedToastNotify(msg: String?, type: Int) = ToastUtils.showText(msg, type)

    // Each immersive overload maps onto showImmersiveHintOnTop. Passing false with 0L, and false
    // with 0, means the hint keeps its own display time and colour. A resource id is resolved
    // through mResources.
    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, content: Int) {
        showImmersiveHintOnTop(type, false, 0L, false, 0, null, mResources?.getString(content), null, null)
    }

    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, content: String?) {
        showImmersiveHintOnTop(type, false, 0L, false, 0, null, content, null, null)
    }

    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, name: String?, content: Int) {
        showImmersiveHintOnTop(type, false, 0L, false, 0, name, mResources?.getString(content), null, null)
    }

    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, name: String?, content: String?) {
        showImmersiveHintOnTop(type, false, 0L, false, 0, name, content, null, null)
    }

    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, content: String?, actionText: String?, action: HintAction?) {
        showImmersiveHintOnTop(type, false, 0L, false, 0, null, content, actionText, action)
    }

    // redefineTime is true here, so the hint is shown for showTime instead of its default
    // duration.
    final override fun onReceivedImmersiveHintNotifyByCustomTime(type: ImmersiveConfig.Type?, showTime: Long, content: String?) {
        showImmersiveHintOnTop(type, true, showTime, false, 0, null, content, null, null)
    }

    final override fun onReceivedImmersiveHintNotifyByCustomTime(type: ImmersiveConfig.Type?, showTime: Long, content: String?, actionText: String?, action: HintAction?) {
        showImmersiveHintOnTop(type, true, showTime, false, 0, null, content, actionText, action)
    }

    // redefineColor is true here, so color replaces the hint's background colour before it is
    // shown.
    final override fun onReceivedImmersiveHintNotifyByCustomColor(type: ImmersiveConfig.Type?, color: Int, content: String?) {
        showImmersiveHintOnTop(type, false, 0L, true, color, null, content, null, null)
    }

    // Overloads without a style argument pass style 1. A null message or a detached fragment means
    // no dialog is built.
    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, message: CharSequence?, btnText: Int, action: HintAction?) {
        message?.let {
            activity?.let {
                DialogHint.make(type, 1, it, message, btnText, action).priority(priority).show()
            }
        }
    }

    final override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, message: CharSequence?, btnText: Int, action: HintAction?) {
        message?.let {
            activity?.let {
                DialogHint.make(type, style, it, message, btnText, action).priority(priority).show()
            }
        }
    }

    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, resId: Int, btnText: Int, action: HintAction?) {
        activity?.let {
            DialogHint.make(type, 1, it, resId, btnText, action).priority(priority).show()
        }
    }

    final override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, resId: Int, btnText: Int, action: HintAction?) {
        activity?.let {
            DialogHint.make(type, style, it, resId, btnText, action).priority(priority).show()
        }
    }

    // Same as the styled message overload, but also sets an extra hint resource on the dialog
    // before showing it.
    final override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, message: CharSequence?, btnText: Int, action: HintAction?, extraHintResId: Int) {
        message?.let {
            activity?.let {
                DialogHint.make(type, style, it, message, btnText, action).priority(priority).extraHint(extraHintResId).show()
            }
        }
    }

    // The title is applied after the priority and the content comes from the CharSequence, so a
    // null content shows nothing.
    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, title: Int, content: CharSequence?, btnText: Int, action: HintAction?) {
        content?.let {
            activity?.let {
                DialogHint.make(type, 1, it, content, btnText, action).priority(priority).title(title).show()
            }
        }
    }

    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, title: Int, resId: Int, btnText: Int, action: HintAction?) {
        activity?.let {
            DialogHint.make(type, 1, it, resId, btnText, action).priority(priority).title(title).show()
        }
    }

    // The two-button variants pass the confirm text and action, then the cancel text and action,
    // to DialogHint.make in that order.
    final override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, contentResId: Int, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?) {
        activity?.let {
            DialogHint.make(type, 1, it, contentResId, sureText, sureAction, cancelText, cancelAction).priority(priority).show()
        }
    }

    final override fun onReceivedMultiDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, contentResId: Int, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?) {
        activity?.let {
            DialogHint.make(type, style, it, contentResId, sureText, sureAction, cancelText, cancelAction).priority(priority).show()
        }
    }

    @Deprecated("Deprecated in Java")
    final override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, content: String?, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?) {
        content?.let {
            activity?.let {
                DialogHint.make(type, 1, it, content, sureText, sureAction, cancelText, cancelAction).priority(priority).show()
            }
        }
    }

    // The content is a resource id formatted with contentFormatArgs, which are spread back into a
    // vararg for DialogHint.make.
    final override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?, content: Int, vararg contentFormatArgs: Any?) {
        activity?.let {
            DialogHint.make(type, 1, it, sureText, sureAction, cancelText, cancelAction, content, *contentFormatArgs).priority(priority).show()
        }
    }

    final override fun onReceivedMultiDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?, content: Int, vararg contentFormatArgs: Any?) {
        activity?.let {
            DialogHint.make(type, style, it, sureText, sureAction, cancelText, cancelAction, content, *contentFormatArgs).priority(priority).show()
        }
    }

    // Final and empty, so these two instructions have no effect for any dialog built on this
    // class.
    final override fun onReceivedCloseAllDialogHintInstructions() {
    }

    final override fun onReceivedConfigureResultInstructions(resultCode: Int, result: Intent?) {
    }

    // Unlike the empty methods above, the loading hooks are open, so subclasses can show or hide
    // their own loading UI.
    override fun onReceivedDismissLoadingInstructions() {
    }

    override fun onReceivedDisplayLoadingInstructions() {
    }

    // The OnTop variants use the top activity of ActivityStack instead of this fragment's host, so
    // they do not depend on the fragment being attached.
    final override fun onReceivedSingleDialogNotifyOnTop(style: Int, type: DialogConfig.Type, priority: Int, resId: Int, btnText: Int, action: HintAction?) {
        DialogHint.make(type, style, ActivityStack.getTop(), resId, btnText, action).priority(priority).show()
    }

    final override fun onReceivedSingleDialogNotifyOnTop(style: Int, type: DialogConfig.Type, priority: Int, content: CharSequence?, btnText: Int, action: HintAction?) {
        if (content != null) {
            DialogHint.make(type, style, ActivityStack.getTop(), content, btnText, action).priority(priority).show()
        }
    }

    // Without a type, the default single-column type One is used. The Two and Three overloads
    // below do the same with their own types.
    final override fun onReceivedOneItemOperatorTable(vararg items: OperatorConfig.OneItem<*>) {
        onReceivedOneItemOperatorTable(OperatorConfig.Type.One, *items)
    }

    // A null type or a detached fragment means no table is built.
    final override fun onReceivedOneItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.OneItem<*>>?, vararg items: OperatorConfig.OneItem<*>) {
        if (type != null) {
            activity?.let {
                OperatorTable.make(type, it).addItems(*items).show()
            }
        }
    }

    final override fun onReceivedTwoItemOperatorTable(vararg items: OperatorConfig.TwoItem<*>) {
        onReceivedTwoItemOperatorTable(OperatorConfig.Type.Two, *items)
    }

    final override fun onReceivedTwoItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.TwoItem<*>>?, vararg items: OperatorConfig.TwoItem<*>) {
        if (type != null) {
            activity?.let {
                OperatorTable.make(type, it).addItems(*items).show()
            }
        }
    }

    final override fun onReceivedThreeItemOperatorTable(vararg items: OperatorConfig.ThreeItem<*>) {
        onReceivedThreeItemOperatorTable(OperatorConfig.Type.Three, *items)
    }

    final override fun onReceivedThreeItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.ThreeItem<*>>?, vararg items: OperatorConfig.ThreeItem<*>) {
        if (type != null) {
            activity?.let {
                OperatorTable.make(type, it).addItems(*items).show()
            }
        }
    }

    final override fun onReceivedFinishInstructions() {
        dismiss()
    }

    // resultCode and result are ignored; the dialog is only dismissed.
    final override fun onReceivedFinishInstructions(resultCode: Int, result: Intent?) {
        dismiss()
    }

    // For example, a delay of 500 posts a dismiss onto the root view, which runs 500 ms later, and
    // 0 dismisses on a later pass of the message loop. A negative delay such as -1 dismisses at
    // once. If getRootView() returns null, the delayed dismiss is never posted.
    final override fun onReceivedDelayFinishInstructions(delayMillis: Int) {
        if (delayMillis >= 0) {
            getRootView()?.postDelayed({ dismiss() }, delayMillis.toLong())
        } else {
            dismiss()
        }
    }

    // The result arguments are dropped, and only the delay is used.
    final override fun onReceivedDelayFinishInstructions(resultCode: Int, result: Intent?, delayMillis: Int) {
        onReceivedDelayFinishInstructions(delayMillis)
    }

    // The stored intent is delivered before onIViewCreated, so the presenter has its input by the
    // time it reacts to the view being created.
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPresenter.onIViewReceivedIntent(mIntent, false, null)
        mPresenter.onIViewCreated()
    }

    override fun onStart() {
        super.onStart()
        mPresenter.onIViewStarted()
    }

    final override fun onResume() {
        super.onResume()
        mPresenter.onIViewResumed()
    }

    final override fun onPause() {
        super.onPause()
        mPresenter.onIViewPaused()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.onIViewStopped()
    }

    // The presenter's destroy callback is tied to this hook from the base dialog class rather than
    // to onDestroyView.
    override fun onViewDestroyed() {
        mPresenter.onIViewDestroyed()
    }

    // Chooses which activity hosts the immersive hint, then applies the optional colour and
    // duration before showing it. The hint falls back to this fragment's activity whenever the
    // chosen host is missing, finishing, a RoomActivity2 or a TextInputActivity.
    private fun showImmersiveHintOnTop(
            type: ImmersiveConfig.Type?,
            redefineTime: Boolean,
            time: Long,
            redefineColor: Boolean,
            color: Int,
            name: String?,
            content: String?,
            actionText: String?,
            action: HintAction?) {
        // Both the type and the content must be non-null; otherwise nothing is shown, so a missing
        // resource string silently drops the hint.
        if (type != null && content != null) {
            // A detached fragment shows nothing, because its activity is needed as the fallback
            // host.
            val activity = activity ?: return
            // 有操作按钮且ChatActivity存在时取当前界面，否则取栈顶界面
            val mHintHost =
                    if (action != null && ActivityStack.isExist(ChatActivity::class.java)) {
                        activity
                    } else {
                        ActivityStack.getTop()
                    }?.let {
                        if (it.isFinishing) {
                            // 如果界面已经finish，取它以后的界面
                            ActivityStack.getAfter(it)
                        } else {
                            // 否则，取它
                            it
                        }
                    }

            // 目标界面不可用、或为房间/文字输入界面时，改在当前界面展示
            val hint = if (mHintHost != null && !mHintHost.isFinishing && mHintHost !is RoomActivity2 && mHintHost !is TextInputActivity) {
                // For example, suppose there is an action, ChatActivity is on the stack and this
                // activity is finishing. The host becomes the activity after it from getAfter. If
                // that is null, the hint falls back to this fragment's own activity even though it
                // is finishing.
                ImmersiveHint.make(type, mHintHost, name, content, actionText, action)
            } else {
                ImmersiveHint.make(type, activity, name, content, actionText, action)
            }
            if (redefineColor) {
                // 重定义背景色
                hint.redefineBackgroundColor(color)
            }
            // When redefineTime is false, the time argument is ignored and the hint uses its
            // default duration.
            if (redefineTime) {
                hint.show(time)
            } else {
                hint.show()
            }
        }
    }
}
