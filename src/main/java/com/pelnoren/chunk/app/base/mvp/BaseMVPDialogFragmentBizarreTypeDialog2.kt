/*
 * Abstract MVP base that lets a DialogFragment act as the view for a presenter and model: it
 * builds the presenter on first use, forwards lifecycle callbacks to it, and turns the presenter's
 * instructions (open page, toast, immersive hint, dialog, operator table, dismiss) into platform
 * calls. The presenter is first read in onViewCreated, which creates it and hands it the intent
 * stored by setIntent, so setIntent must come before the view is created. Most hints and dialogs
 * use the attached activity and do nothing while the fragment is detached; the OnTop dialogs use
 * ActivityStack.getTop instead. setDependentActivity supplies the Resources used to turn string
 * ids into immersive hint text.
 */
package com.pelnoren.chunk.app.base.mvp

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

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

/**
 * 以DialogFragment实现IView接口的MVP基类
 */
abstract class BaseMVPDialogFragmentBizarreTypeDialog2<
        V : MVPFrameContract.IView<*>,
        P : MVPFrameContract.IPresenter<V, M>,
        M : MVPFrameContract.IModel>
    : BaseDialogFragmentBizarreTypeDialog(), MVPFrameContract.IView<DialogFragment> {
    /**
     * Host activity passed in through setDependentActivity; in this class it is only used to
     * derive mResources.
     */
    private var mDependentActivity: FragmentActivity? = null
    /**
     * Intent handed to the presenter in onViewCreated; it stays null if setIntent was never
     * called.
     */
    private var mIntent: Intent? = null
    /**
     * Created on first read: providePresenter builds the presenter, then setVM binds it to this
     * fragment and to a model from provideModel. The cast to V only holds if the concrete subclass
     * also implements V.
     */
    val mPresenter: P by lazy {
        providePresenter().apply {
            setVM(this@BaseMVPDialogFragmentBizarreTypeDialog2 as V, provideModel())
        }
    }
    /**
     * Used to resolve string ids for immersive hints; while it is null, those overloads get null
     * content and show nothing.
     */
    protected var mResources: Resources? = null

    /**
     * Called once, when the lazy mPresenter is first read.
     */
    protected abstract fun providePresenter(): P

    /**
     * Called once, in the same lazy block right after providePresenter, so the presenter and model
     * are bound together.
     */
    protected abstract fun provideModel(): M

    /**
     * Posts to the host activity's UI thread; a null runnable or a detached fragment (activity
     * null) drops the call silently.
     */
    final override fun onPostToUi(runnable: Runnable?) {
        runnable?.let {
            activity?.runOnUiThread(it)
        }
    }

    /**
     * Lets the base class handle the activity first, then caches it and its Resources for the
     * immersive hint overloads.
     */
    override fun setDependentActivity(dependentActivity: FragmentActivity?) {
        super.setDependentActivity(dependentActivity)
        mDependentActivity = dependentActivity
        mResources = mDependentActivity?.resources
    }

    /**
     * Must be called before onViewCreated, because that is the only place the intent reaches the
     * presenter.
     */
    fun setIntent(intent: Intent?) {
        mIntent = intent
    }

    final override fun onProvideViewInstance(): DialogFragment {
        return this as DialogFragment
    }

    final override fun provideFragmentAct(): FragmentActivity? {
        return activity
    }

    /**
     * Builds an explicit intent from the attached activity and copies any extras from param; when
     * the fragment is detached nothing is started.
     */
    final override fun onReceivedOpenActivityInstructions(target: Class<*>?, param: Bundle?, finishSelf: Boolean) {
        activity?.let { act ->
            Intent(act, target).let {
                param?.let {
                    bundle -> it.putExtras(bundle)
                }
                onReceivedOpenActivityInstructions(it, finishSelf)
            }
        }
    }

    /**
     * Starts from the fragment; with isFinishSelf true only this dialog is dismissed, not the host
     * activity.
     */
    final override fun onReceivedOpenActivityInstructions(intent: Intent, isFinishSelf: Boolean) {
        startActivity(intent)
        if (isFinishSelf) {
            super.dismiss()
        }
    }

    /**
     * 定义Fragment中启动其他页面的方式
     */
    final override fun onReceivedOpenActivityForResultInstructions(target: Class<*>?, param: Bundle?, requestCode: Int, finishSelf: Boolean) {
        // Same as the non-result version: nothing happens while detached, and a null param means
        // the intent has no extras.
        activity?.let { act ->
            Intent(act, target).let {
                param?.let {
                    bundle -> it.putExtras(bundle)
                }
                onReceivedOpenActivityForResultInstructions(it, requestCode, finishSelf)
            }
        }
    }

    /**
     * Started through the fragment, so the request code belongs to this fragment's result
     * handling; finishSelf again only dismisses the dialog.
     */
    final override fun onReceivedOpenActivityForResultInstructions(intent: Intent, requestCode: Int, finishSelf: Boolean) {
        startActivityForResult(intent, requestCode)
        if (finishSelf) {
            super.dismiss()
        }
    }

    /**
     * Each toast overload passes its text or resource id and type straight to ToastUtils.
     */
    final override fun onReceivedToastNotify(resId: Int) {
        ToastUtils.showText(resId)
    }

    final override fun onReceivedToastNotify(resId: Int, type: Int) {
        ToastUtils.showText(resId, type)
    }

    final override fun onReceivedToastNotify(toastText: String?) {
        ToastUtils.showText(toastText)
    }

    final override fun onReceivedToastNotify(toastText: String?, type: Int) {
        ToastUtils.showText(toastText, type)
    }

    /**
     * The id is resolved through mResources. For example, if setDependentActivity was never
     * called, the content becomes null and showImmersiveHintOnTop returns without showing
     * anything.
     */
    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, content: Int) {
        showImmersiveHintOnTop(type, false, 0, false, 0, null, mResources?.getString(content), null, null)
    }

    /**
     * The false/0 pairs keep the hint's default display time and background colour.
     */
    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, content: String?) {
        showImmersiveHintOnTop(type, false, 0, false, 0, null, content, null, null)
    }

    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, name: String?, content: Int) {
        showImmersiveHintOnTop(type, false, 0, false, 0, name, mResources?.getString(content), null, null)
    }

    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, name: String?, content: String?) {
        showImmersiveHintOnTop(type, false, 0, false, 0, name, content, null, null)
    }

    /**
     * A non-null action also changes which activity hosts the hint; see showImmersiveHintOnTop.
     */
    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, content: String?, actionText: String?, action: HintAction?) {
        showImmersiveHintOnTop(type, false, 0, false, 0, null, content, actionText, action)
    }

    /**
     * redefineTime true makes the hint show with showTime instead of its default duration.
     */
    final override fun onReceivedImmersiveHintNotifyByCustomTime(type: ImmersiveConfig.Type?, showTime: Long, content: String?) {
        showImmersiveHintOnTop(type, true, showTime, false, 0, null, content, null, null)
    }

    final override fun onReceivedImmersiveHintNotifyByCustomTime(type: ImmersiveConfig.Type?, showTime: Long, content: String?, actionText: String?, action: HintAction?) {
        showImmersiveHintOnTop(type, true, showTime, false, 0, null, content, actionText, action)
    }

    /**
     * redefineColor true applies color as the hint background; the time stays at its default.
     */
    final override fun onReceivedImmersiveHintNotifyByCustomColor(type: ImmersiveConfig.Type?, color: Int, content: String?) {
        showImmersiveHintOnTop(type, false, 0, true, color, null, content, null, null)
    }

    /**
     * 定义了所有请求弹框的方式，如果需要单独重定义方法
     */
    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, message: CharSequence?, btnText: Int, action: HintAction?) {
        // A null message shows no dialog; overloads without a style argument pass style 1.
        message?.let {
            activity?.let { act ->
                DialogHint.make(type, 1, act, it, btnText, action)
                        .priority(priority).show()
            }
        }
    }

    /**
     * Like the overload above, but the caller picks the style.
     */
    final override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, message: CharSequence?, btnText: Int, action: HintAction?) {
        message?.let {
            activity?.let { act ->
                DialogHint.make(type, style, act, it, btnText, action)
                        .priority(priority).show()
            }
        }
    }

    /**
     * The resource id is used as is, with no null check needed; nothing is shown while the
     * fragment is detached.
     */
    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, resId: Int, btnText: Int, action: HintAction?) {
        activity?.let { act ->
            DialogHint.make(type, 1, act, resId, btnText, action)
                    .priority(priority).show()
        }
    }

    final override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, resId: Int, btnText: Int, action: HintAction?) {
        activity?.let { act ->
            DialogHint.make(type, style, act, resId, btnText, action)
                    .priority(priority).show()
        }
    }

    /**
     * Adds an extra hint line from extraHintResId on top of the styled single-button dialog.
     */
    final override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, message: CharSequence?, btnText: Int, action: HintAction?, extraHintResId: Int) {
        message?.let {
            activity?.let { act ->
                DialogHint.make(type, style, act, it, btnText, action)
                        .priority(priority).extraHint(extraHintResId).show()
            }
        }
    }

    /**
     * Sets a title resource above the content; null content skips the dialog.
     */
    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, title: Int, content: CharSequence?, btnText: Int, action: HintAction?) {
        content?.let {
            activity?.let { act ->
                DialogHint.make(type, 1, act, it, btnText, action)
                        .priority(priority).title(title).show()
            }
        }
    }

    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, title: Int, resId: Int, btnText: Int, action: HintAction?) {
        activity?.let { act ->
            DialogHint.make(type, 1, act, resId, btnText, action)
                    .priority(priority).title(title).show()
        }
    }

    /**
     * Two-button dialog; sureText pairs with sureAction and cancelText with cancelAction, and
     * priority is applied before show.
     */
    final override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, contentResId: Int, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?) {
        activity?.let { act ->
            DialogHint.make(type, 1, act, contentResId, sureText, sureAction, cancelText, cancelAction)
                    .priority(priority).show()
        }
    }

    final override fun onReceivedMultiDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, contentResId: Int, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?) {
        activity?.let { act ->
            DialogHint.make(type, style, act, contentResId, sureText, sureAction, cancelText, cancelAction)
                    .priority(priority).show()
        }
    }

    /**
     * The deprecated String overload still works: a null content skips the dialog, otherwise it
     * behaves like the resource-id version.
     */
    @Deprecated("Deprecated in Java")
    final override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, content: String?, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?) {
        content?.let {
            activity?.let { act ->
                DialogHint.make(type, 1, act, it, sureText, sureAction, cancelText, cancelAction)
                        .priority(priority).show()
            }
        }
    }

    /**
     * The content id is a format string; contentFormatArgs are spread into DialogHint.make to fill
     * it.
     */
    final override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?, content: Int, vararg contentFormatArgs: Any) {
        activity?.let { act ->
            DialogHint.make(type, 1, act, sureText, sureAction, cancelText, cancelAction, content, *contentFormatArgs)
                    .priority(priority).show()
        }
    }

    final override fun onReceivedMultiDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?, content: Int, vararg contentFormatArgs: Any) {
        activity?.let { act ->
            DialogHint.make(type, style, act, sureText, sureAction, cancelText, cancelAction, content, *contentFormatArgs)
                    .priority(priority).show()
        }
    }

    /**
     * Uses ActivityStack.getTop rather than the attached activity, so it does not depend on this
     * fragment being attached.
     */
    final override fun onReceivedSingleDialogNotifyOnTop(style: Int, type: DialogConfig.Type, priority: Int, resId: Int, btnText: Int, action: HintAction?) {
        DialogHint.make(type, style, ActivityStack.getTop(), resId, btnText, action)
                .priority(priority).show()
    }

    /**
     * Same top-activity anchoring; a null content shows nothing.
     */
    final override fun onReceivedSingleDialogNotifyOnTop(style: Int, type: DialogConfig.Type, priority: Int, content: CharSequence?, btnText: Int, action: HintAction?) {
        content?.let {
            DialogHint.make(type, style, ActivityStack.getTop(), it, btnText, action)
                    .priority(priority).show()
        }
    }

    final override fun onReceivedCloseAllDialogHintInstructions() {
    }

    /**
     * Defaults to OperatorConfig.Type.One and passes the items along with the spread operator.
     */
    final override fun onReceivedOneItemOperatorTable(vararg items: OperatorConfig.OneItem<*>) {
        onReceivedOneItemOperatorTable(OperatorConfig.Type.One, *items)
    }

    /**
     * A null type or a detached fragment shows no table; the items are added in the order given.
     */
    final override fun onReceivedOneItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.OneItem<*>>?, vararg items: OperatorConfig.OneItem<*>) {
        type?.let {
            activity?.let { act ->
                OperatorTable.make(type, act)
                        .addItems(*items).show()
            }
        }
    }

    /**
     * Defaults to OperatorConfig.Type.Two; the typed overload below does the work.
     */
    final override fun onReceivedTwoItemOperatorTable(vararg items: OperatorConfig.TwoItem<*>) {
        onReceivedTwoItemOperatorTable(OperatorConfig.Type.Two, *items)
    }

    final override fun onReceivedTwoItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.TwoItem<*>>?, vararg items: OperatorConfig.TwoItem<*>) {
        type?.let {
            activity?.let { act ->
                OperatorTable.make(type, act)
                        .addItems(*items).show()
            }
        }
    }

    /**
     * Defaults to OperatorConfig.Type.Three, with the same null-type and detached checks below.
     */
    final override fun onReceivedThreeItemOperatorTable(vararg items: OperatorConfig.ThreeItem<*>) {
        onReceivedThreeItemOperatorTable(OperatorConfig.Type.Three, *items)
    }

    final override fun onReceivedThreeItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.ThreeItem<*>>?, vararg items: OperatorConfig.ThreeItem<*>) {
        type?.let {
            activity?.let { act ->
                OperatorTable.make(type, act)
                        .addItems(*items).show()
            }
        }
    }

    /**
     * Open, unlike most overrides here, so subclasses can show their own loading state; by default
     * it does nothing.
     */
    override fun onReceivedDisplayLoadingInstructions() {
    }

    override fun onReceivedDismissLoadingInstructions() {
    }

    final override fun onReceivedConfigureResultInstructions(resultCode: Int, result: Intent?) {
    }

    /**
     * Both finish overloads close this dialog with dismiss.
     */
    final override fun onReceivedFinishInstructions() {
        dismiss()
    }

    final override fun onReceivedFinishInstructions(resultCode: Int, result: Intent?) {
        dismiss()
    }

    /**
     * For example, 300 posts dismiss on rootView to run after 300 ms, 0 posts it for the next loop
     * pass, and -1 dismisses at once. If rootView is null, a non-negative delay dismisses nothing.
     */
    final override fun onReceivedDelayFinishInstructions(delayMillis: Int) {
        if (delayMillis >= 0) {
            rootView?.postDelayed({
                dismiss()
            }, delayMillis.toLong())
        } else {
            dismiss()
        }
    }

    /**
     * resultCode and result are not used; only the delay is passed on.
     */
    final override fun onReceivedDelayFinishInstructions(resultCode: Int, result: Intent?, delayMillis: Int) {
        onReceivedDelayFinishInstructions(delayMillis)
    }

    /**
     * 对于DialogFragment使用onViewCreated
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The first read of mPresenter here creates it, and the intent arrives before
        // onIViewCreated, so the presenter already has it while handling creation.
        mPresenter.onIViewReceivedIntent(mIntent, false, null)
        mPresenter.onIViewCreated()
    }

    final override fun onStart() {
        // Each lifecycle override runs the framework's super first and then notifies the
        // presenter.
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

    final override fun onStop() {
        super.onStop()
        mPresenter.onIViewStopped()
    }

    /**
     * Called by the base class as this dialog's destroy hook; this is where the presenter hears
     * about destruction.
     */
    override fun onViewDestroyed() {//Dialog Fragment 手动处理相关操作
        mPresenter.onIViewDestroyed()
    }

    /**
     * 实际显示Hint的方法
     */
    private fun showImmersiveHintOnTop(type: ImmersiveConfig.Type?, redefineTime: Boolean, time: Long,
                                       redefineColor: Boolean, color: Int,
                                       name: String?, content: String?,
                                       actionText: String?, action: HintAction?) {
        // Both a type and non-null content are needed; string-id overloads reach here with null
        // content when mResources is null.
        if (type == null || content == null) return
        activity?.let { act ->
            //有点击事件且聊天页存在时以当前依附的Activity为参照，否则取栈顶Activity
            var current: Activity? = if (action == null || !ActivityStack.isExist(ChatActivity::class.java)) {
                // Without an action, or when no ChatActivity is on the stack, the top activity
                // hosts the hint.
                ActivityStack.getTop()
            } else {
                act
            }
            // A finishing candidate is replaced by the next entry ActivityStack.getAfter gives for
            // it.
            if (current != null && current.isFinishing) {
                current = ActivityStack.getAfter(current)
            }
            // For example, if the top is a RoomActivity2, or the stack gave nothing usable, the
            // hint falls back to the attached activity.
            if (current == null || current.isFinishing || current is RoomActivity2 || current is TextInputActivity) {
                current = act
            }
            // The chosen host activity, name, content and optional action all go into the hint
            // before any overrides are applied.
            val hint = ImmersiveHint.make(type, current, name, content, actionText, action)
            // The colour override is applied before show, so the hint is displayed with it.
            if (redefineColor) {
                hint.redefineBackgroundColor(color)
            }
            if (redefineTime) {
                hint.show(time)
            } else {
                hint.show()
            }
        }
    }

}
