/*
 * An abstract MVP view holder: it lazily builds its presenter, forwards each view lifecycle
 * callback to it, and turns presenter instructions into activity launches, toasts, immersive
 * hints, dialogs, operator tables and delayed detaches. The presenter is created on first access
 * of mPresenter and bound to this holder and to the model from provideModel. onViewCreated hands
 * over the intent before signalling creation. Dialogs shown on this holder's activity are queued
 * as weak references, so that one instruction can close them all. The queue is pruned on every
 * fifth such dialog. The status bar height is cached in a static field of BaseMVPFrameActivity,
 * which all holders share.
 */
package com.pelnoren.chunk.app.base.mvp

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract.IModel
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract.IPresenter
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract.IView
import com.pelnoren.chunk.app.base.mvp.tools.MVPFramePerformanceAnalysis
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.activity.TextInputActivity
import com.pelnoren.chunk.controller.activity.chat.ChatActivity
import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

/**
 * The holder passes itself to the presenter as V through an unchecked cast, so a concrete subclass
 * must itself implement the V interface that its presenter works with.
 */
abstract class BaseMVPFrameHolder<V : IView<BaseHolder>, P : IPresenter<V, M>, M : IModel> : BaseHolder, IView<BaseHolder> {
    /**
     * Set once by whichever constructor ran, and may be null. It is handed to the presenter in
     * onViewCreated before the presenter hears of creation.
     */
    protected val intent: Intent?
    /**
     * 性能分析
     */
    private val _debugAnalysis: MVPFramePerformanceAnalysis? = null

    /**
     * 延迟创建Presenter,并绑定View与Model
     */
    @get:JvmName("getMPresenterProperty")
    val mPresenter: P by lazy {
        // Runs once, on the first read of mPresenter. providePresenter and provideModel are each
        // called a single time, and setVM binds them before the presenter is returned to any
        // caller.
        providePresenter().apply {
            setVM(this@BaseMVPFrameHolder as V, provideModel())
        }
    }

    fun getMPresenter(): P = mPresenter

    /**
     * Counts dialogs queued since the last prune. checkNotShowingDialog raises it and resets it to
     * 0 when it reaches _dialogCheckCount.
     */
    private var dialogInstructionCount: Int = 0

    /**
     * The configure-result, display-loading and dismiss-loading instructions do nothing in this
     * base, so a subclass must override them to react.
     */
    override fun onReceivedConfigureResultInstructions(resultCode: Int, result: Intent?) {}

    override fun onReceivedDisplayLoadingInstructions() {}

    override fun onReceivedDismissLoadingInstructions() {}

    /**
     * Weak references, so the queue does not keep a dialog reachable once nothing else does. The
     * queue is unbounded, so offer always succeeds.
     */
    private val mShowingDialogs: LinkedBlockingQueue<WeakReference<DialogHint>> = LinkedBlockingQueue()
    /**
     * With 5, the fifth queued dialog triggers a prune, then the tenth, and so on.
     */
    private val _dialogCheckCount = 5 //对话框指令接受次数校验

    /**
     * The Fragment and FragmentActivity constructors differ only in the host given to BaseHolder.
     * Both store the intent unchanged.
     */
    constructor(dependencyFragment: Fragment, container: ViewGroup?, intent: Intent?) : super(dependencyFragment, container) {
        this.intent = intent
    }

    constructor(dependencyActivity: FragmentActivity, container: ViewGroup?, intent: Intent?) : super(dependencyActivity, container) {
        this.intent = intent
    }


    //********************界面生命周期

    override fun onViewCreated(contentView: View) {
        // Each lifecycle step is wrapped in its own numbered pair of analysis points, 0 for intent
        // delivery through 7 for destruction, and each point is appended before the presenter call
        // and released after it.
        _debugAnalysis?.appendPoint(0)
        // Usually the first read of mPresenter, so the presenter and model are built here. The
        // intent is delivered before onIViewCreated, so the presenter already has its arguments
        // when it handles creation.
        mPresenter.onIViewReceivedIntent(intent, false, null)
        _debugAnalysis?.releasePoint(0)

        _debugAnalysis?.appendPoint(1)
        mPresenter.onIViewCreated()
        _debugAnalysis?.releasePoint(1)
    }

    override fun onViewStarted(contentView: View) {
        _debugAnalysis?.appendPoint(2)
        mPresenter.onIViewStarted()
        _debugAnalysis?.releasePoint(2)
    }

    override fun onViewRestarted(contentView: View) {
        _debugAnalysis?.appendPoint(3)
        mPresenter.onIViewRestarted()
        _debugAnalysis?.releasePoint(3)
    }

    override fun onViewResumed(contentView: View) {
        _debugAnalysis?.appendPoint(4)
        mPresenter.onIViewResumed()
        _debugAnalysis?.releasePoint(4)
    }

    override fun onViewPaused(contentView: View) {
        _debugAnalysis?.appendPoint(5)
        mPresenter.onIViewPaused()
        _debugAnalysis?.releasePoint(5)
    }

    override fun onViewStopped(contentView: View) {
        _debugAnalysis?.appendPoint(6)
        mPresenter.onIViewStopped()
        _debugAnalysis?.releasePoint(6)
    }

    override fun onViewDestroyed(contentView: View) {
        _debugAnalysis?.appendPoint(7)
        mPresenter.onIViewDestroyed()
        _debugAnalysis?.releasePoint(7)
    }

    override fun onPostToUi(runnable: Runnable?) {
        // The fallback runs only when contentView is null. If post returns false, the elvis still
        // sees a non-null Boolean and runOnUiThread is skipped. With neither a view nor an
        // activity, the runnable is dropped.
        contentView?.post(runnable) ?: let {
            getActivity()?.runOnUiThread(runnable)
        }
    }

    abstract fun providePresenter(): P

    /**
     * Final, so the instance handed out as the view is always this holder itself.
     */
    final override fun onProvideViewInstance(): BaseHolder {
        return this
    }

    final override fun provideFragmentAct(): FragmentActivity? {
        return getActivity()
    }

    abstract fun provideModel(): M

    /***************指令***********************/

    override fun onReceivedOpenActivityInstructions(target: Class<*>?, param: Bundle?, finishSelf: Boolean) {
        // Does nothing when target is null or no activity is attached. Otherwise it builds an
        // explicit intent, copies the bundle into its extras and reuses the intent overload.
        if (target != null) {
            getActivity()?.apply {
                val intent = Intent(this, target)
                if (param != null) {
                    intent.putExtras(param)
                }
                onReceivedOpenActivityInstructions(intent, finishSelf)
            }
        }
    }

    override fun onReceivedOpenActivityInstructions(intent: Intent?, isFinishSelf: Boolean) {
        if (intent != null) {
            startActivity(intent)
        }
        // Checked even when intent is null, so finishSelf still detaches the holder when no
        // activity was started.
        if (isFinishSelf) detach()
    }

    override fun onReceivedOpenActivityForResultInstructions(target: Class<*>?, param: Bundle?, requestCode: Int,
                                                             finishSelf: Boolean) {
        if (target != null) {
            getActivity()?.apply {
                val intent = Intent(this, target)
                if (param != null) {
                    intent.putExtras(param)
                }
                onReceivedOpenActivityForResultInstructions(intent, requestCode, finishSelf)
            }
        }
    }

    override fun onReceivedOpenActivityForResultInstructions(intent: Intent?, requestCode: Int, finishSelf: Boolean) {
        // As with the plain launch, a null intent skips the start but finishSelf still calls
        // detach.
        if (intent != null) startActivityForResult(intent, requestCode)
        if (finishSelf) detach()
    }

    override fun onReceivedToastNotify(resId: Int) {
        // Both single-argument toast overloads fall back to ToastType.DEFAULT and end in
        // ToastUtils.showText.
        onReceivedToastNotify(resId, ToastUtils.ToastType.DEFAULT)
    }

    override fun onReceivedToastNotify(resId: Int, type: Int) {
        ToastUtils.showText(resId, type)
    }

    override fun onReceivedToastNotify(errMsg: String?) {
        onReceivedToastNotify(errMsg, ToastUtils.ToastType.DEFAULT)
    }

    override fun onReceivedToastNotify(msg: String?, type: Int) {
        ToastUtils.showText(msg, type)
    }

    override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type, content: Int) {
        // The resource is resolved through safelyGetString. Without an activity that yields an
        // empty string, and showImmersiveHintOnTop then drops the hint.
        showImmersiveHintOnTop(type, false, 0, false, 0, null, safelyGetString(content), null, null)
    }

    override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type, content: String?) {
        showImmersiveHintOnTop(type, false, 0, false, 0, null, content, null, null)
    }

    override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type, name: String?, content: Int) {
        showImmersiveHintOnTop(type, false, 0, false, 0, name, safelyGetString(content), null, null)
    }

    override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type, name: String?, content: String?) {
        showImmersiveHintOnTop(type, false, 0, false, 0, name, content, null, null)
    }

    override fun onReceivedImmersiveHintNotify(type: ImmersiveConfig.Type, content: String?, actionText: String?, action: HintAction?) {
        showImmersiveHintOnTop(type, false, 0, false, 0, null, content, actionText, action)
    }

    override fun onReceivedImmersiveHintNotifyByCustomTime(type: ImmersiveConfig.Type,
                                                           showTime: Long, content: String?) {
        // The custom-time overloads set redefineTime to true, so the hint is shown with showTime
        // instead of its default duration.
        showImmersiveHintOnTop(type, true, showTime, false, 0, null, content, null, null)
    }

    override fun onReceivedImmersiveHintNotifyByCustomTime(type: ImmersiveConfig.Type, showTime: Long,
                                                           content: String?, actionText: String?, action: HintAction?) {
        showImmersiveHintOnTop(type, true, showTime, false, 0, null, content, actionText, action)
    }

    override fun onReceivedImmersiveHintNotifyByCustomColor(type: ImmersiveConfig.Type, color: Int, content: String?) {
        // Only this overload sets redefineColor, which makes the hint's background use the given
        // color.
        showImmersiveHintOnTop(type, false, 0, true, color, null, content, null, null)
    }

    override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, message: CharSequence?,
                                              btnText: Int, action: HintAction?) {
        // Overloads that take no style argument build the dialog with style 1.
        onReceivedSingleDialogNotify(1, type, priority, message, btnText, action)
    }

    override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int,
                                              message: CharSequence?, btnText: Int, action: HintAction?) {
        // A null or empty message shows no dialog at all. The resource-id overloads have no such
        // check.
        if (message != null && message.isNotEmpty()) {
            getActivity()?.apply {
                val d = DialogHint.make(type, style, this, message, btnText,
                        action).priority(priority)
                // Queued before show so that onReceivedCloseAllDialogHintInstructions can reach
                // the dialog. checkNotShowingDialog follows so that every queued dialog counts
                // toward the next prune.
                mShowingDialogs.offer(WeakReference(d))
                d.show()
                checkNotShowingDialog()
            }
        }
    }

    override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int,
                                              resId: Int, btnText: Int, action: HintAction?) {
        getActivity()?.apply {
            val d = DialogHint.make(type, 1, this,
                    resId, btnText, action).priority(priority)
            mShowingDialogs.offer(WeakReference(d))
            d.show()
            checkNotShowingDialog()
        }
    }

    override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int,
                                              resId: Int, btnText: Int, action: HintAction?) {
        getActivity()?.apply {
            // The style parameter is passed through here.
            val d = DialogHint.make(type, style, this,
                    resId, btnText, action).priority(priority)
            mShowingDialogs.offer(WeakReference(d))
            d.show()
            checkNotShowingDialog()
        }
    }

    override fun onReceivedSingleDialogNotify(style: Int, type: DialogConfig.Type, priority: Int,
                                              message: CharSequence?, btnText: Int, action: HintAction?,
                                              extraHintResId: Int) {
        if (message != null && message.isNotEmpty()) {
            getActivity()?.apply {
                // The style parameter is passed through here as well.
                val d = DialogHint.make(type, style, this, message, btnText,
                        action).priority(priority).extraHint(extraHintResId)
                mShowingDialogs.offer(WeakReference(d))
                d.show()
                checkNotShowingDialog()
            }
        }
    }

    override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, title: Int,
                                              content: CharSequence?, btnText: Int, action: HintAction?) {
        if (content != null && content.isNotEmpty()) {
            getActivity()?.apply {
                // Like the message overload with style 1, but a title resource is also applied
                // before the dialog is shown.
                val d = DialogHint.make(type, 1, this, content, btnText,
                        action).priority(priority).title(title)
                mShowingDialogs.offer(WeakReference(d))
                d.show()
                checkNotShowingDialog()
            }
        }
    }

    override fun onReceivedSingleDialogNotify(type: DialogConfig.Type, priority: Int, title: Int,
                                              resId: Int, btnText: Int, action: HintAction?) {
        getActivity()?.apply {
            // The resource-id variant of the titled dialog: no emptiness check, style 1, with the
            // title applied.
            val d = DialogHint.make(type, 1, this,
                    resId, btnText, action).priority(priority).title(title)
            mShowingDialogs.offer(WeakReference(d))
            d.show()
            checkNotShowingDialog()
        }
    }

    override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, contentResId: Int,
                                             sureText: Int, cancelText: Int,
                                             sureAction: HintAction?, cancelAction: HintAction?) {
        getActivity()?.apply {
            // The two-button dialogs use the same queue, show and prune sequence as the
            // single-button ones, with separate confirm and cancel texts and actions.
            val d = DialogHint.make(type, 1, this,
                    contentResId, sureText, sureAction, cancelText, cancelAction)
                    .priority(priority)
            mShowingDialogs.offer(WeakReference(d))
            d.show()
            checkNotShowingDialog()
        }
    }

    override fun onReceivedMultiDialogNotify(style: Int, type: DialogConfig.Type, priority: Int,
                                             contentResId: Int, sureText: Int, cancelText: Int,
                                             sureAction: HintAction?, cancelAction: HintAction?) {
        getActivity()?.apply {
            val d = DialogHint.make(type, style, this,
                    contentResId, sureText, sureAction, cancelText,
                    cancelAction).priority(priority)
            mShowingDialogs.offer(WeakReference(d))
            d.show()
            checkNotShowingDialog()
        }
    }

    override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, content: String?,
                                             sureText: Int, cancelText: Int,
                                             sureAction: HintAction?, cancelAction: HintAction?) {
        // The string-content two-button overload is the only one that skips null or empty content.
        // The others pass content as a resource id.
        if (content != null && content.isNotEmpty()) {
            getActivity()?.apply {
                val d = DialogHint.make(type, 1, this,
                        content, sureText, sureAction, cancelText, cancelAction)
                        .priority(priority)
                mShowingDialogs.offer(WeakReference(d))
                d.show()
                checkNotShowingDialog()
            }
        }
    }

    override fun onReceivedMultiDialogNotify(type: DialogConfig.Type, priority: Int, sureText: Int,
                                             cancelText: Int, sureAction: HintAction?, cancelAction: HintAction?,
                                             content: Int, vararg contentFormatArgs: Any?) {
        getActivity()?.apply {
            // contentFormatArgs is spread back into varargs, so DialogHint.make receives the
            // format arguments individually rather than as one array.
            val d = DialogHint.make(type, 1, this,
                    sureText, sureAction, cancelText, cancelAction, content, *contentFormatArgs)
                    .priority(priority)
            mShowingDialogs.offer(WeakReference(d))
            d.show()
            checkNotShowingDialog()
        }
    }

    override fun onReceivedMultiDialogNotify(style: Int, type: DialogConfig.Type, priority: Int,
                                             sureText: Int, cancelText: Int, sureAction: HintAction?,
                                             cancelAction: HintAction?, content: Int, vararg contentFormatArgs: Any?) {
        getActivity()?.apply {
            val d = DialogHint.make(type, style, this,
                    sureText, sureAction, cancelText, cancelAction, content, *contentFormatArgs)
                    .priority(priority)
            mShowingDialogs.offer(WeakReference(d))
            d.show()
            checkNotShowingDialog()
        }
    }

    override fun onReceivedSingleDialogNotifyOnTop(style: Int, type: DialogConfig.Type, priority: Int,
                                                   resId: Int, btnText: Int, action: HintAction?) {
        // Built on ActivityStack.getTop() instead of this holder's activity, and never queued.
        // Close-all does not reach these dialogs, and they do not count toward pruning.
        DialogHint.make(type, style, ActivityStack.getTop(), resId, btnText,
                action).priority(priority).show()
    }

    override fun onReceivedSingleDialogNotifyOnTop(style: Int, type: DialogConfig.Type, priority: Int,
                                                   content: CharSequence?, btnText: Int, action: HintAction?) {
        // An empty or null content skips the top-level dialog, matching the other message-based
        // overloads.
        if (content != null && content.isNotEmpty()) {
            DialogHint.make(type, style, ActivityStack.getTop(), content, btnText,
                    action).priority(priority).show()
        }
    }

    override fun onReceivedCloseAllDialogHintInstructions() {
        // Every entry is removed whether or not its dialog was showing, so the queue is left empty
        // apart from entries offered concurrently. The queue's iterator supports remove.
        var iterator = mShowingDialogs.iterator()
        while (iterator.hasNext()) {
            val value = iterator.next()
            value?.get()?.apply {
                // Only dialogs that are still alive and showing are dismissed. Collected or
                // already-hidden ones are simply dropped.
                if (isShowing) {
                    dismiss()
                }
            }
            iterator.remove()
        }
    }

    override fun onReceivedOneItemOperatorTable(vararg items: OperatorConfig.OneItem<*>) {
        // The overloads without a type default to OperatorConfig.Type.One, Two or Three, to match
        // their item arity.
        onReceivedOneItemOperatorTable(OperatorConfig.Type.One, *items)
    }

    override fun onReceivedOneItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.OneItem<*>>, vararg items: OperatorConfig.OneItem<*>) {
        getActivity()?.apply {
            // An operator table needs an attached activity; without one the request is ignored.
            // Tables are not tracked in mShowingDialogs.
            OperatorTable.make(type, this).addItems(*items).show()
        }
    }

    override fun onReceivedTwoItemOperatorTable(vararg items: OperatorConfig.TwoItem<*>) {
        onReceivedTwoItemOperatorTable(OperatorConfig.Type.Two, *items)
    }

    override fun onReceivedTwoItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.TwoItem<*>>, vararg items: OperatorConfig.TwoItem<*>) {
        getActivity()?.apply {
            OperatorTable.make(type, this).addItems(*items).show()
        }
    }

    override fun onReceivedThreeItemOperatorTable(vararg items: OperatorConfig.ThreeItem<*>) {
        onReceivedThreeItemOperatorTable(OperatorConfig.Type.Three, *items)
    }

    override fun onReceivedThreeItemOperatorTable(type: OperatorConfig.Type<OperatorConfig.ThreeItem<*>>, vararg items: OperatorConfig.ThreeItem<*>) {
        getActivity()?.apply {
            OperatorTable.make(type, this).addItems(*items).show()
        }
    }

    override fun onReceivedFinishInstructions() {
        // Finishing means detaching this holder. Both finish overloads end here.
        detach()
    }

    override fun onReceivedFinishInstructions(resultCode: Int, result: Intent?) {
        // resultCode and result are not passed on by this base.
        onReceivedFinishInstructions()
    }

    override fun onReceivedDelayFinishInstructions(delayMillis: Int) {
        val c = Runnable {
            detach()
        }
        // A positive delay is posted on contentView, and if contentView is null nothing is
        // scheduled. Zero or a negative delay detaches immediately. For example, 300 posts detach
        // 300 ms later, while 0 detaches now.
        if (delayMillis > 0) {
            contentView?.postDelayed(c, delayMillis.toLong())
        } else {
            c.run()
        }
    }

    override fun onReceivedDelayFinishInstructions(resultCode: Int, result: Intent?, delayMillis: Int) {
        // Only the delay is forwarded; resultCode and result are not passed on.
        onReceivedDelayFinishInstructions(delayMillis)
    }

    /**
     * 配置标题栏参数
     * @param  title 需要配置的View
     * @param  configPaddingTop true:同时增加状态栏高度的上内边距
     */
    protected fun supportTitleView(title: View?, configPaddingTop: Boolean) {
        // A null view is ignored.
        if (title == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val params = title.layoutParams
            // Only an explicit pixel height is enlarged. WRAP_CONTENT and MATCH_PARENT are left
            // alone. For example, a 168 px bar with a 72 px status bar becomes 240 px. Each call
            // adds the height again, so call once per view.
            if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                params.height += getStatusBarHeight()
            }
            title.fitsSystemWindows = false
            if (configPaddingTop) {
                // The padding adds the same status bar height, so the content sits below the
                // status bar inside the taller view: 168 px of content area stays visible under a
                // 72 px inset.
                title.setPadding(title.paddingLeft, title.paddingTop + getStatusBarHeight(),
                        title.paddingRight, title.paddingBottom)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Applies the same height and padding changes as the Lollipop branch.
            val params = title.layoutParams
            if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                params.height += getStatusBarHeight()
            }
            title.fitsSystemWindows = false
            if (configPaddingTop) {
                title.setPadding(title.paddingLeft, title.paddingTop + getStatusBarHeight(),
                        title.paddingRight, title.paddingBottom)
            }
        } else {
            // Below KitKat no height or padding changes are made. The view only stops fitting
            // system windows.
            title.fitsSystemWindows = false
        }
    }

    /**
     * 配置辅助线参数(布局中使用GuideLine时使用)
     * @param guideline 布局中GuideLine控件
     */
    protected fun supportGuideLine(guideline: Guideline?) {
        if (guideline != null) {
            // Only ConstraintLayout params are adjusted. guideBegin grows by the status bar
            // height, for example from 100 px to 160 px with a 60 px bar, and reassigning
            // layoutParams requests a new layout.
            guideline.fitsSystemWindows = false
            val params = guideline.layoutParams
            if (params is ConstraintLayout.LayoutParams) {
                params.guideBegin += getStatusBarHeight()
                guideline.layoutParams = params
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    protected fun getStatusBarHeight(): Int {
        // -1 marks the height as not yet measured. The second check inside the class lock stops
        // two callers from both measuring. If no activity is attached, the value stays -1 and -1
        // is returned.
        if (BaseMVPFrameActivity.mStatusBarHeight == -1) {
            synchronized(BaseMVPFrameActivity::class.java) {
                if (BaseMVPFrameActivity.mStatusBarHeight == -1) {
                    getActivity()?.apply {
                        BaseMVPFrameActivity.mStatusBarHeight = StatusBarUtil.getStatusBarHeight(this)
                    }
                }
            }
        }
        // Once measured by any holder, the shared value is returned without touching the activity.
        return BaseMVPFrameActivity.mStatusBarHeight
    }

    /**
     * 安全获取文本
     */
    private fun safelyGetString(resId: Int): String {
        // Yields an empty string when there is no activity or no resources, instead of throwing.
        return getActivity()?.resources?.getString(resId) ?: ""
    }

    /**
     * 在最上层界面显示沉浸式提示
     */
    private fun showImmersiveHintOnTop(type: ImmersiveConfig.Type, redefineTime: Boolean,
                                       time: Long, redefineColor: Boolean, color: Int,
                                       name: String?, content: String?, actionText: String?,
                                       action: HintAction?) {
        // Null or empty content shows nothing. The resource-id callers rely on this when
        // safelyGetString returns an empty string.
        if (content == null || content.isEmpty()) return
        ActivityStack.getTop(object : ActivityStack.ConditionWithoutFinish() {
            override fun onCompare(top: Activity): Boolean {
                // The inherited condition must accept the activity first. TextInputActivity and
                // ChatActivity are then rejected, so immersive hints are not placed over those
                // screens. A null result from getTop shows nothing.
                return if (super.onCompare(top)) {
                    when (top) {
                        is TextInputActivity,
                        is ChatActivity -> false
                        else -> true
                    }
                } else {
                    false
                }
            }
        })?.apply {
            // Checked again on the chosen activity, so a hint is not attached to a screen that is
            // finishing.
            if (!isFinishing) {
                val i = ImmersiveHint.make(type, this, name, content, actionText, action)
                if (redefineColor) {
                    i.redefineBackgroundColor(color)
                }
                // A custom time calls show(time). Otherwise the hint's own default duration
                // applies through show().
                if (redefineTime) {
                    i.show(time)
                } else {
                    i.show()
                }
            }
        }
    }

    /**
     * 检查并修正处理中的对话框
     */
    private fun checkNotShowingDialog() {
        // Pre-increment, so calls one to four only count and the fifth scans the queue and resets
        // the counter to 0.
        if (++dialogInstructionCount >= _dialogCheckCount) {
            dialogInstructionCount = 0
            var iterator = mShowingDialogs.iterator()
            while (iterator.hasNext()) {
                val value = iterator.next()
                val weak = value?.get()
                // An entry is dropped if its reference is null, its dialog has been collected, or
                // the dialog is no longer showing. Showing dialogs stay queued for close-all.
                if (value == null || weak == null || !weak.isShowing) {
                    iterator.remove()
                }
            }
        }
    }
}
