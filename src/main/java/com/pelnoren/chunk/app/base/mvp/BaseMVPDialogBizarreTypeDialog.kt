/*
 * Adapts a dialog built on BaseDialogBizarreTypeDialog to the MVP view contract, so a presenter
 * can drive toasts, immersive hints, hint dialogs, operator tables, activity launches and
 * dismissal without knowing it talks to a dialog. The presenter is built lazily from the two
 * abstract factories and then receives the dialog's lifecycle callbacks in a fixed order. Most UI
 * actions get the host activity from a weak reference and do nothing once it has been collected.
 * The variants that take result codes, request codes or result intents fall back to the plain open
 * and dismiss paths.
 */
package com.pelnoren.chunk.app.base.mvp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogBizarreTypeDialog
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.TextInputActivity
import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2
import java.lang.ref.WeakReference

/**
 * MVPFrameContract的[MVPFrameContract.IView]的[Dialog]封装：负责通用方法实现
 *
 *    @param V 继承自[MVPFrameContract.IView]类型的子类型
 *    @param P 继承自[MVPFrameContract.IPresenter]类型的子类型
 *    @param M 继承自[MVPFrameContract.IModel]类型的子类型
 */
public abstract class BaseMVPDialogBizarreTypeDialog<V, P, M>(dependencyActivity: FragmentActivity, private val intent: Intent?)
    : BaseDialogBizarreTypeDialog(dependencyActivity), MVPFrameContract.IView<Dialog>
    where V : MVPFrameContract.IView<*>, P : MVPFrameContract.IPresenter<V, M>, M : MVPFrameContract.IModel {

    /**
     * Captured once at construction; the immersive-hint overloads that take a string resource id
     * resolve it through this, so they still work after the activity reference is cleared.
     */
    protected val resources: Resources = dependencyActivity.resources

    /**
     * 依赖视图弱引用
     */
    protected val mDependencyActivityReference: WeakReference<FragmentActivity> = WeakReference(dependencyActivity)

    /**
     * MVP Presenter层
     */
    @Suppress("UNCHECKED_CAST")
    protected val mPresenter by lazy {
        // The lazy delegate (synchronized by default) runs this block on first access only, so
        // providePresenter and then provideModel are each called once per dialog, in that order.
        val presenter = providePresenter()
        // The cast to V is unchecked, because V is erased to its IView bound; the presenter gets
        // this dialog as its view and a fresh model before anything else can reach it.
        presenter.setVM(this as V, provideModel())
        presenter
    }

    /**
     * Exposes the dialog instance held by the base class as this view's concrete view object.
     */
    final override fun onProvideViewInstance(): Dialog = dialog

    /**
     * Returns null once the host activity has been collected; every caller below goes through
     * ?.let, so the action becomes a no-op instead of failing.
     */
    final override fun provideFragmentAct() = mDependencyActivityReference.get()

    /**
     * Activity.runOnUiThread runs the runnable at once when already on the UI thread and posts it
     * otherwise; a null runnable or a missing activity does nothing.
     */
    final override fun onPostToUi(runnable: Runnable?) {
        provideFragmentAct()?.let {
            if (runnable != null) it.runOnUiThread(runnable)
        }
    }

    /**
     * Builds an explicit intent from the host context and the optional extras, then hands off to
     * the intent overload so finish handling lives in one place.
     */
    final override fun onReceivedOpenActivityInstructions(target: Class<*>?, param: Bundle?, finishSelf: Boolean) {
        provideFragmentAct()?.let {
            val intent = Intent(it, target)
            if (param != null) intent.putExtras(param)
            onReceivedOpenActivityInstructions(intent, finishSelf)
        }
    }

    /**
     * The dismiss runs even when the activity is gone and nothing was started; super.dismiss()
     * calls the base class version directly, skipping any dismiss override in subclasses, unlike
     * the finish methods below.
     */
    final override fun onReceivedOpenActivityInstructions(intent: Intent?, isFinishSelf: Boolean) {
        provideFragmentAct()?.startActivity(intent)
        if (isFinishSelf) super.dismiss()
    }

    /**
     * requestCode is not passed on: the activity is opened with a plain startActivity, so no
     * result is routed back to this dialog.
     */
    final override fun onReceivedOpenActivityForResultInstructions(
        target: Class<*>?, param: Bundle?, requestCode: Int, finishSelf: Boolean) {
        onReceivedOpenActivityInstructions(target, param, finishSelf)
    }

    /**
     * Same fallback for a prebuilt intent; requestCode is dropped and only finishSelf is kept.
     */
    final override fun onReceivedOpenActivityForResultInstructions(intent: Intent?, requestCode: Int, finishSelf: Boolean) {
        onReceivedOpenActivityInstructions(intent, finishSelf)
    }

    final override fun onReceivedCloseAllDialogHintInstructions() {

    }

    /**
     * Open with an empty body: a subclass that wants a loading indicator overrides this and its
     * dismiss counterpart below.
     */
    override fun onReceivedDisplayLoadingInstructions() {

    }

    override fun onReceivedDismissLoadingInstructions() {

    }

    /**
     * Toasts go through ToastUtils without needing the host activity, so these four overloads
     * still show after the weak reference is cleared.
     */
    final override fun onReceivedToastNotify(resId: Int) {
        ToastUtils.showText(resId)
    }

    final override fun onReceivedToastNotify(resId: Int, type: Int) {
        ToastUtils.showText(resId, type)
    }

    final override fun onReceivedToastNotify(errMsg: String?) {
        ToastUtils.showText(errMsg)
    }

    final override fun onReceivedToastNotify(msg: String?, type: Int) {
        ToastUtils.showText(msg, type)
    }

    /**
     * Every immersive overload funnels into showImmersiveHintOnTop with time and color overrides
     * off unless its name says otherwise; a string id is resolved here, before the null check
     * there.
     */
    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, content: Int) {
        showImmersiveHintOnTop(type, false, 0,
            false, 0, null, resources.getString(content), null, null)
    }

    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, content: String?) {
        showImmersiveHintOnTop(type, false, 0,
            false, 0, null, content, null, null)
    }

    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, name: String?, content: Int) {
        showImmersiveHintOnTop(type, false, 0,
            false, 0, name, resources.getString(content), null, null)
    }

    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, name: String?, content: String?) {
        showImmersiveHintOnTop(type, false, 0,
            false, 0, name, content, null, null)
    }

    final override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type?, content: String?, actionText: String?, action: HintAction?) {
        showImmersiveHintOnTop(type, false, 0,
            false, 0, null, content, actionText, action)
    }

    /**
     * redefineTime is true here, so showImmersiveHintOnTop calls show(showTime) instead of the
     * default show().
     */
    final override fun onReceivedImmersiveHintNotifyByCustomTime(type: ImmersiveConfig.Type?, showTime: Long, content: String?) {
        showImmersiveHintOnTop(type, true, showTime,
            false, 0, null, content, null, null)
    }

    final override fun onReceivedImmersiveHintNotifyByCustomTime(type: ImmersiveConfig.Type?, showTime: Long, content: String?, actionText: String?, action: HintAction?) {
        showImmersiveHintOnTop(type, true, showTime,
            false, 0, null, content, actionText, action)
    }

    /**
     * redefineColor is true, so the given color is applied as background before the hint is shown.
     */
    final override fun onReceivedImmersiveHintNotifyByCustomColor(type: ImmersiveConfig.Type?, color: Int, content: String?) {
        showImmersiveHintOnTop(type, false, 0, true, color, null, content, null, null)
    }

    final override fun onReceivedConfigureResultInstructions(resultCode: Int, result: Intent?) {

    }

    /**
     * Overloads without a style argument pass style 1; a null message or missing host activity
     * shows no dialog, and priority is set on the builder before show.
     */
    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, message: CharSequence?, btnText: Int, action: HintAction?) {
        message?.let {
            provideFragmentAct()?.let { act ->
                DialogHint.make(type, 1, act, message, btnText, action).priority(priority).show()
            }
        }
    }

    final override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, message: CharSequence?, btnText: Int, action: HintAction?) {
        message?.let {
            provideFragmentAct()?.let { act ->
                DialogHint.make(type, style, act, message, btnText, action).priority(priority).show()
            }
        }
    }

    /**
     * Resource-id variant: no null check is needed on the content, only on the host activity.
     */
    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, resId: Int, btnText: Int, action: HintAction?) {
        provideFragmentAct()?.let { act ->
            DialogHint.make(type, 1, act, resId, btnText, action).priority(priority).show()
        }
    }

    final override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, resId: Int, btnText: Int, action: HintAction?) {
        provideFragmentAct()?.let { act ->
            DialogHint.make(type, style, act, resId, btnText, action).priority(priority).show()
        }
    }

    /**
     * Same as the styled message variant, plus an extra hint line taken from extraHintResId.
     */
    final override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, message: CharSequence?, btnText: Int, action: HintAction?, extraHintResId: Int) {
        message?.let {
            provideFragmentAct()?.let { act ->
                DialogHint.make(type, style, act, message, btnText, action).priority(priority).extraHint(extraHintResId).show()
            }
        }
    }

    /**
     * Adds a title resource to the default-style dialog; a null content still suppresses the whole
     * dialog.
     */
    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, title: Int, content: CharSequence?, btnText: Int, action: HintAction?) {
        content?.let {
            provideFragmentAct()?.let { act ->
                DialogHint.make(type, 1, act, content, btnText, action).priority(priority).title(title).show()
            }
        }
    }

    /**
     * Title plus content from resources, default style 1.
     */
    final override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, title: Int, resId: Int, btnText: Int, action: HintAction?) {
        provideFragmentAct()?.let { act ->
            DialogHint.make(type, 1, act, resId, btnText, action).priority(priority).title(title).show()
        }
    }

    /**
     * Unlike the other dialog overloads, these two use the activity returned by
     * ActivityStack.getTop() instead of the host activity, so they do not depend on the weak
     * reference.
     */
    final override fun onReceivedSingleDialogNotifyOnTop(style: Int, type: DialogConfig.Type, priority: Int, resId: Int,
        btnText: Int, action: HintAction?) {
        DialogHint.make(type, style, ActivityStack.getTop(), resId, btnText, action).priority(priority).show()
    }

    /**
     * Only the content is checked for null here; the top activity is passed to make as returned.
     */
    final override fun onReceivedSingleDialogNotifyOnTop(style: Int, type: DialogConfig.Type, priority: Int, content: CharSequence?,
        btnText: Int, action: HintAction?) {
        content?.let {
            DialogHint.make(type, style, ActivityStack.getTop(), content, btnText, action).priority(priority).show()
        }
    }

    /**
     * Two-button dialog: sure and cancel texts and actions are passed in that pairing, with
     * default style 1.
     */
    final override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, contentResId: Int,
        sureText: Int, cancelText: Int,
        sureAction: HintAction?, cancelAction: HintAction?) {
        provideFragmentAct()?.let { act ->
            DialogHint.make(type, 1, act,
                contentResId, sureText, sureAction, cancelText, cancelAction).priority(priority).show()
        }
    }

    final override fun onReceivedMultiDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, contentResId: Int,
        sureText: Int, cancelText: Int,
        sureAction: HintAction?, cancelAction: HintAction?) {
        provideFragmentAct()?.let { act ->
            DialogHint.make(type, style, act,
                contentResId, sureText, sureAction, cancelText, cancelAction).priority(priority).show()
        }
    }

    /**
     * The explicit cast to CharSequence selects the CharSequence overload of DialogHint.make for a
     * String content.
     */
    @Deprecated("Deprecated in Java")
    final override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, content: String?,
        sureText: Int, cancelText: Int,
        sureAction: HintAction?, cancelAction: HintAction?) {
        content?.let {
            provideFragmentAct()?.let { act ->
                DialogHint.make(type, 1, act,
                    content as CharSequence, sureText, sureAction, cancelText, cancelAction).priority(priority).show()
            }
        }
    }

    /**
     * The format arguments are spread into make, which receives the content id together with its
     * arguments.
     */
    final override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?, content: Int, vararg contentFormatArgs: Any) {
        provideFragmentAct()?.let { act ->
            DialogHint.make(type, 1, act,
                sureText, sureAction, cancelText, cancelAction, content, *contentFormatArgs).priority(priority).show()
        }
    }

    final override fun onReceivedMultiDialogNotify(style: Int, type: DialogConfig.Type, priority: Int, sureText: Int, cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?, content: Int, vararg contentFormatArgs: Any) {
        provideFragmentAct()?.let { act ->
            DialogHint.make(type, style, act,
                sureText, sureAction, cancelText, cancelAction, content, *contentFormatArgs).priority(priority).show()
        }
    }

    /**
     * Defaults the table type to OperatorConfig.Type.One and delegates to the typed overload.
     */
    final override fun onReceivedOneItemOperatorTable(vararg items: OperatorConfig.OneItem<*>?) {
        onReceivedOneItemOperatorTable(OperatorConfig.Type.One, *items)
    }

    /**
     * A null type or missing host activity shows no table; items are added in the order given,
     * nulls included.
     */
    final override fun onReceivedOneItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.OneItem<*>>?, vararg items: OperatorConfig.OneItem<*>?) {
        type?.let {
            provideFragmentAct()?.let { act ->
                OperatorTable.make(type, act).addItems(*items).show()
            }
        }
    }

    final override fun onReceivedTwoItemOperatorTable(vararg items: OperatorConfig.TwoItem<*>?) {
        onReceivedTwoItemOperatorTable(OperatorConfig.Type.Two, *items)
    }

    final override fun onReceivedTwoItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.TwoItem<*>>?, vararg items: OperatorConfig.TwoItem<*>?) {
        type?.let {
            provideFragmentAct()?.let { act ->
                OperatorTable.make(type, act).addItems(*items).show()
            }
        }
    }

    final override fun onReceivedThreeItemOperatorTable(vararg items: OperatorConfig.ThreeItem<*>?) {
        onReceivedThreeItemOperatorTable(OperatorConfig.Type.Three, *items)
    }

    final override fun onReceivedThreeItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.ThreeItem<*>>?, vararg items: OperatorConfig.ThreeItem<*>?) {
        type?.let {
            provideFragmentAct()?.let { act ->
                OperatorTable.make(type, act).addItems(*items).show()
            }
        }
    }

    /**
     * Calls the overridable dismiss(), so subclass dismiss logic runs, unlike super.dismiss() in
     * the open-activity path.
     */
    final override fun onReceivedFinishInstructions() {
        dismiss()
    }

    /**
     * resultCode and result are not used; this only dismisses the dialog.
     */
    final override fun onReceivedFinishInstructions(resultCode: Int, result: Intent?) {
        dismiss()
    }

    /**
     * Example: 500 posts a dismiss to rootView after 500 ms; 0 still posts, so it runs on a later
     * UI loop pass; -1 dismisses at once. With a null rootView a non-negative delay dismisses
     * nothing.
     */
    final override fun onReceivedDelayFinishInstructions(delayMillis: Int) {
        if (delayMillis >= 0) rootView?.postDelayed({ dismiss() }, delayMillis.toLong())
        else dismiss()
    }

    /**
     * resultCode and result are dropped; only the delay is used.
     */
    final override fun onReceivedDelayFinishInstructions(resultCode: Int, result: Intent?, delayMillis: Int) {
        onReceivedDelayFinishInstructions(delayMillis)
    }

    /**
     * 提供[MVPFrameContract.IModel]层的具体实现
     */
    protected abstract fun provideModel(): M

    /**
     * 提供[MVPFrameContract.IPresenter]层的具体实现
     */
    protected abstract fun providePresenter(): P

    /**
     *
     * 与[BaseMVPDialogBizarreTypeDialog]生命周期同级的[FragmentAct]生命周期[Activity.onCreate]执行时触发
     *
     * Called when the dependent [FragmentActivity] is being created.
     */
    protected final override fun onViewCreated(view: View) {
        // 交给MVP's Presenter
        mPresenter.onIViewReceivedIntent(intent, false, null)
        // The presenter receives the intent before the subclass hook runs, and onIViewCreated
        // comes after it, so subclass setup can read presenter state and the presenter's created
        // hook sees the views already set up.
        onCreated(view)
        mPresenter.onIViewCreated()
    }

    /**
     * 与[BaseMVPDialogBizarreTypeDialog]生命周期同级的[FragmentAct]生命周期[Activity.onStart]执行时触发
     *
     * Called when the dependent [FragmentActivity] is becoming visible.
     */
    protected final override fun onViewStarted() {
        // 交给MVP's Presenter
        mPresenter.onIViewStarted()
    }

    /**
     * 与[BaseMVPDialogBizarreTypeDialog]生命周期同级的[FragmentAct]生命周期[Activity.onResume]执行时触发
     *
     * Called when the dependent [FragmentActivity] is visible to the user and actively running.
     */
    protected final override fun onViewResumed() {
        // 交给MVP's Presenter
        mPresenter.onIViewResumed()
    }

    /**
     * 与[BaseMVPDialogBizarreTypeDialog]生命周期同级的[FragmentAct]生命周期[Activity.onPause]执行时触发
     */
    protected final override fun onViewPause() {
        // 交给MVP's Presenter
        mPresenter.onIViewPaused()
    }

    /**
     * 与[BaseMVPDialogBizarreTypeDialog]生命周期同级的[FragmentAct]生命周期[Activity.onStop]执行时触发
     *
     * Called when the dependent [FragmentActivity] is no longer visible.
     */
    protected final override fun onViewStopped() {
        // 交给MVP's Presenter
        mPresenter.onIViewStopped()
    }

    /**
     * 与[BaseMVPDialogBizarreTypeDialog]生命周期同级的[FragmentAct]生命周期[Activity.onDestroy]执行时触发
     *
     * Called when the dependent [FragmentActivity] is being destroyed.
     */
    protected final override fun onViewDestroyed() {
        // Teardown runs in reverse of creation: the subclass hook first, then the presenter, so
        // the subclass can still use the presenter while cleaning up.
        onDestroy()
        // 交给MVP's Presenter
        mPresenter.onIViewDestroyed()
    }

    /**
     * 由[BaseMVPDialogBizarreTypeDialog]生命周期控制的业务层的[onCreated]
     * 在该函数中实现[BaseMVPDialogBizarreTypeDialog]内的定义操作
     */
    protected open fun onCreated(view: View) {}

    /**
     * 由[BaseMVPDialogBizarreTypeDialog]生命周期控制的业务层的[onDestroy]
     * 在该函数中实现[BaseMVPDialogBizarreTypeDialog]内的定义操作
     */
    protected open fun onDestroy() {}

    /**
     * 显示不同类型的沉浸式提示
     */
    private fun showImmersiveHintOnTop(type: ImmersiveConfig.Type?, redefineTime: Boolean,
        time: Long, redefineColor: Boolean, color: Int,
        name: String? = null, content: String?, actionText: String? = null, action: HintAction? = null) {
        // A null type or content shows nothing, so resource-id callers are always non-null here
        // while string callers may pass null.
        if (type == null || content == null) return
        val activity = provideFragmentAct()
        // With an action and a ChatActivity somewhere in the stack, the hint goes to the host
        // activity; otherwise it targets the top of the activity stack.
        var target = if (action != null && ActivityStack.isExist(ChatActivity::class.java)) activity else ActivityStack.getTop()
        // A finishing target is swapped for the activity ActivityStack.getAfter returns for it,
        // which may itself be null or finishing.
        target?.let { if (it.isFinishing) target = ActivityStack.getAfter(it) }
        // Falls back to the host activity when no usable target remains or the target is
        // RoomActivity2 or TextInputActivity. Example: no action and TextInputActivity on top, so
        // the hint is made on the host activity; if that is gone too, hint is null.
        val hint = if (target == null || target!!.isFinishing || target is RoomActivity2 || target is TextInputActivity) {
            activity?.let { ImmersiveHint.make(type, it, name, content, actionText, action) }
        } else {
            // target is a var captured by the lambda above, so Kotlin cannot smart-cast it and the
            // !! is needed even after the null check.
            ImmersiveHint.make(type, target!!, name, content, actionText, action)
        }
        // The color is applied before show so the hint appears already recolored; show(time)
        // replaces the default display duration only when a custom time was requested.
        hint?.apply {
            if (redefineColor) redefineBackgroundColor(color)
            if (redefineTime) show(time) else show()
        }
    }
}
