/*
 * Base fragment that builds a presenter and model at creation, passes the fragment's lifecycle
 * steps from onCreate to onDestroyView on to the presenter, and carries out the presenter's view
 * instructions: opening activities, toasts, immersive hints, dialogs and operator tables. onCreate
 * builds the presenter from the abstract providers and hands it the arguments as an Intent. Later
 * setArguments calls feed new arguments the same way, and hasCallCreated chooses between a first
 * and a repeated delivery. The root view is inflated once and reused across view recreations, and
 * hasDoFirstStart lets onStart tell a first start from a restart. Dialogs shown on the fragment's
 * own activity are tracked through weak references in a queue that is pruned every fifth dialog
 * and emptied by the close-all instruction.
 */
package com.pelnoren.chunk.app.base.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.mvp.tools.MVPFramePerformanceAnalysis;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import party.xlog.android.sdk.LogApi;

/**
 * 基于MVP框架(IView接口)实现的Fragment基类, 负责将生命周期分发给Presenter并管理Dialog
 */
public abstract class BaseMVPFrameFragment2<P extends MVPFrameContract.IPresenter,
        M extends MVPFrameContract.IModel>
        extends BaseMVPFrameFragment
        implements MVPFrameContract.IView<Fragment> {

    private final MVPFramePerformanceAnalysis mDebugAnalysis = null;

    // ======================================================
    // Value field

    private View mContentView;
    /**
     * True once onStart has run for the current view. onCreateView resets it, so onStart calls
     * onIViewRestarted only for the second and later starts of each view.
     */
    private boolean hasDoFirstStart;

    /**
     * Dialogs shown through this fragment's activity, held weakly so the queue alone does not keep
     * a dialog reachable. Entries are added before show(), pruned in checkNotShowingDialog and
     * cleared by onReceivedCloseAllDialogHintInstructions; the two onTop variants never add here.
     */
    private final LinkedBlockingQueue<WeakReference<DialogHint>> mShowingDialogs = new LinkedBlockingQueue<>();
    /**
     * Number of dialog instructions between prunes of mShowingDialogs: with 5, the fifth, tenth,
     * fifteenth and so on call of checkNotShowingDialog scans the queue.
     */
    private final int DIALOG_CHECK_COUNT = 5;
    /**
     * Counts dialog instructions since the last prune. Only checkNotShowingDialog changes it, and
     * it wraps back to 0 on reaching DIALOG_CHECK_COUNT.
     */
    private int dialogInstructionCount = 0;

    // ======================================================
    // Presenter field

    /**
     * 触发创建指令
     */
    private boolean hasCallCreated = false;

    /**
     * Set once in onCreate and kept for the life of this object. The lifecycle forwards from
     * onViewCreated onward dereference it without a null check, so it must be non-null before the
     * view is created.
     */
    public P mPresenter;

    /**
     * Returns the root inflated by onCreateView. It is null until the first onCreateView, then the
     * same view for every later view creation, since it is never cleared.
     */
    protected final View getContentView() {
        return mContentView;
    }

    // ======================================================
    // Presenter Life Cycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Only the first onCreate of this object builds the presenter. When the fragment object is
        // created again with a presenter already set, only the platform onCreate runs and the
        // presenter receives no new intent.
        if (mPresenter == null) {
            if (mDebugAnalysis != null) {
                mDebugAnalysis.appendPoint(0);
            }

            // 模板方法,子类需要实现,用于预备初始化
            mPresenter = providePresenter();
            // The presenter is given this view and the model before onInitFuture runs, so subclass
            // setup in onInitFuture can already rely on a wired presenter.
            mPresenter.setVM(this, provideModel());

            // 模板方法,子类可重写,用于预备初始化
            onInitFuture();

            // Runs after the presenter is wired and before the intent is delivered, so the
            // delivery below happens with the platform creation already done.
            super.onCreate(savedInstanceState);

            // 将arguments转为Intent交给Presenter
            Intent intent = new Intent();
            // With no arguments the presenter still receives an empty Intent, never null.
            Bundle arguments = getArguments();
            if (arguments != null) {
                intent.putExtras(arguments);
            }

            // The second argument is true only when the platform passed a saved state bundle, as
            // on recreation after a configuration change or process restart; the bundle itself is
            // passed alongside.
            mPresenter.onIViewReceivedIntent(intent, savedInstanceState != null, savedInstanceState);
            // Marks the first delivery as done, so a later setArguments call is routed to
            // onIViewReceivedNewIntent instead.
            hasCallCreated = true;

            if (mDebugAnalysis != null) {
                mDebugAnalysis.releasePoint(0);
            }
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    public final void setArguments(@Nullable Bundle args) {
        // Before onCreate the presenter is still null, so the arguments go to the platform and are
        // read back in onCreate. Once it exists, the bundle is sent only to the presenter and
        // super.setArguments is not called, so getArguments() keeps returning the earlier bundle.
        if (mPresenter != null) {
            if (mDebugAnalysis != null) {
                mDebugAnalysis.appendPoint(0);
            }

            Intent intent = new Intent();
            if (args != null) {
                intent.putExtras(args);
            }

            // hasCallCreated is false here only when onDestroy has reset it while the presenter
            // was kept. That case is delivered as a fresh, non-restored intent with no saved
            // state, and it becomes the new first delivery.
            if (hasCallCreated) {
                mPresenter.onIViewReceivedNewIntent(intent);
            } else {
                mPresenter.onIViewReceivedIntent(intent, false, null);
                hasCallCreated = true;
            }

            if (mDebugAnalysis != null) {
                mDebugAnalysis.releasePoint(0);
            }
        } else {
            super.setArguments(args);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Each new view begins as not yet started, so the next onStart is treated as a first start
        // and skips onIViewRestarted.
        hasDoFirstStart = false;
        // Inflation and onInitViews happen only for the first view of this object; later view
        // creations return the same cached root without re-running onInitViews.
        if (mContentView == null) {
            mContentView = inflater.inflate(provideLayoutResId(), container, false);
            onInitViews(mContentView);
        } else {
            // A View can have only one parent, and the platform throws IllegalStateException when
            // adding a child that is still attached elsewhere. The cached root is therefore
            // detached from its old container before it is returned.
            ViewParent vp = mContentView.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(mContentView);
            }
        }
        return mContentView;
    }

    /**
     * Subclasses that override this must call super; otherwise the presenter never receives
     * onIViewCreated.
     */
    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(1);
        }
        mPresenter.onIViewCreated();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(1);
        }
    }

    @Override
    public final void onStart() {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(2);
        }
        super.onStart();
        // Example: the first onStart after onCreateView sends only onIViewStarted. After onStop,
        // the next onStart sends onIViewRestarted and then onIViewStarted.
        if (hasDoFirstStart) {
            if (mDebugAnalysis != null) {
                mDebugAnalysis.appendPoint(3);
            }
            mPresenter.onIViewRestarted();
            if (mDebugAnalysis != null) {
                mDebugAnalysis.releasePoint(3);
            }
        }
        mPresenter.onIViewStarted();
        // Set after the presenter calls, so a first start is never reported as a restart.
        hasDoFirstStart = true;
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(2);
        }
    }

    @Override
    public final void onResume() {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(4);
        }
        // The platform callback runs first and the presenter is told afterwards; onPause and
        // onStop keep the same order.
        super.onResume();
        mPresenter.onIViewResumed();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(4);
        }
    }

    @Override
    public final void onPause() {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(5);
        }
        super.onPause();
        mPresenter.onIViewPaused();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(5);
        }
    }

    @Override
    public final void onStop() {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(6);
        }
        super.onStop();
        mPresenter.onIViewStopped();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(6);
        }
    }

    @Override
    public void onDestroyView() {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(7);
        }
        super.onDestroyView();
        // The presenter is told it is destroyed when the view goes away, not in onDestroy. Because
        // the root and presenter are cached, a later onCreateView can follow on the same
        // presenter.
        mPresenter.onIViewDestroyed();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(7);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the delivery flag is reset, while the presenter and cached root stay. A later
        // setArguments on this object therefore sends onIViewReceivedIntent again rather than
        // onIViewReceivedNewIntent.
        hasCallCreated = false;
    }

    @Override
    public final void onPostToUi(Runnable action) {
        // A null action, or a fragment no longer attached to an activity, drops the work silently.
        // Otherwise runOnUiThread runs it at once when already on the UI thread, or posts it.
        if (action != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(action);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a presenter the result is not handled. The report carries only whether data was
        // present, the two codes and the concrete class name, not the Intent contents.
        if (mPresenter != null) {
            mPresenter.handleActivityResult(requestCode, resultCode, data);
        } else {
            // Presenter为空时上报相关信息
            HashMap<String, Object> params = new HashMap<>();
            // Only the presence of the Intent is recorded, as the string "null" or "not null".
            params.put("data", data != null ? "not null" : "null");
            params.put("requestCode", requestCode);
            params.put("resultCode", resultCode);
            params.put("class", getClass().getSimpleName());

            LogApi.ins().report("mvpFragment", params);
        }
    }

    @CallSuper
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The platform saves its state first, then the presenter adds its own entries to the same
        // bundle.
        super.onSaveInstanceState(outState);
        // 保存数据支持
        mPresenter.onIViewSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    public final void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // savedInstanceState is null on a first creation and is passed to the presenter as is, so
        // onIViewRestoreInstanceState must accept null.
        super.onViewStateRestored(savedInstanceState);
        // 保存数据支持
        mPresenter.onIViewRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final FragmentActivity provideFragmentAct() {
        // Returns null while the fragment is not attached.
        return getActivity();
    }

    // ======================================================
    // Event callback

    @Override
    public void onReceivedFinishInstructions() {
        // Nothing to do
    }

    @Override
    public void onReceivedFinishInstructions(int resultCode, Intent data) {
        // Nothing to do
    }

    @Override
    public void onReceivedDelayFinishInstructions(int time) {
        // Nothing to do
    }

    @Override
    public void onReceivedDelayFinishInstructions(int time, Intent data, int resultCode) {
        // Nothing to do
    }

    @Override
    public final void onReceivedOpenActivityInstructions(
            @NonNull Class targetActivity,
            Bundle data,
            boolean isFinishSelf) {
        // Builds an explicit Intent with the host activity as context and copies the optional
        // Bundle into its extras. When the fragment is detached, nothing is started.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, targetActivity);
            if (data != null) {
                intent.putExtras(data);
            }

            // Both Class-based overloads funnel into their Intent-based counterparts, so
            // attachment checks and exception handling live in one place each.
            onReceivedOpenActivityInstructions(intent, isFinishSelf);
        }
    }

    @Override
    public final void onReceivedOpenActivityInstructions(@NonNull Intent data,
                                                         boolean isFinishSelf) {
        try {
            // The start is skipped when the fragment is detached, and any exception is swallowed
            // here, so the presenter gets no signal that the start failed.
            if (getActivity() != null) {
                startActivity(data);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public final void onReceivedOpenActivityForResultInstructions(
            @NonNull Class targetActivity,
            Bundle data,
            int requestCode,
            boolean isFinishSelf
    ) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, targetActivity);
            if (data != null) {
                intent.putExtras(data);
            }
            onReceivedOpenActivityForResultInstructions(intent,
                    requestCode,
                    isFinishSelf);
        }
    }

    @Override
    public final void onReceivedOpenActivityForResultInstructions(@NonNull Intent data,
                                                                  int requestCode,
                                                                  boolean isFinishSelf) {
        try {
            if (getActivity() != null) {
                // Started on the fragment rather than the activity, so the result comes back to
                // this fragment's onActivityResult and from there to the presenter.
                this.startActivityForResult(data, requestCode);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void onReceivedConfigureResultInstructions(int code, Intent data) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Only sets the host activity's result; the activity is not finished here, and nothing
            // happens when the fragment is detached.
            activity.setResult(code, data);
        }
    }

    @Override
    public final void onReceivedToastNotify(int stringId) {
        // The int-only and String-only overloads fill in ToastUtils.ToastType.DEFAULT and delegate
        // to the typed versions.
        onReceivedToastNotify(stringId, ToastUtils.ToastType.DEFAULT);
    }

    @Override
    public final void onReceivedToastNotify(int stringId, int type) {
        ToastUtils.showText(stringId, type);
    }

    @Override
    public final void onReceivedToastNotify(@NonNull String content) {
        onReceivedToastNotify(content, ToastUtils.ToastType.DEFAULT);
    }

    @Override
    public final void onReceivedToastNotify(@NonNull String content, int type) {
        ToastUtils.showText(content, type);
    }

    @Override
    public final void onReceivedImmersiveHintNotify(@NonNull ImmersiveConfig.Type type,
                                                    int stringId) {
        // Resolved through the host activity. When the fragment is detached, safelyGetString
        // returns an empty string and the length check drops the hint.
        String content = safelyGetString(stringId);
        if (content != null && content.length() > 0) {
            // The positional arguments mean no custom time (0L unused), no custom colour (0
            // unused), no title, no action text and no callback.
            showImmersiveHintOnTop(type, false, 0L, false, 0, null, content, null, null);
        }
    }

    @Override
    public final void onReceivedImmersiveHintNotify(@NonNull ImmersiveConfig.Type type,
                                                    @NonNull String content) {
        showImmersiveHintOnTop(type, false, 0L, false, 0, null, content, null, null);
    }

    @Override
    public void onReceivedImmersiveHintNotify(@NonNull ImmersiveConfig.Type type,
                                              @NonNull String title, int messageResId) {
        // Same detached-fragment guard as the single-resource variant; the title string is passed
        // through unchecked.
        String text = safelyGetString(messageResId);
        if (text != null && text.length() > 0) {
            showImmersiveHintOnTop(type, false, 0L, false, 0, title, text, null,
                    null);
        }
    }

    @Override
    public void onReceivedImmersiveHintNotify(@NonNull ImmersiveConfig.Type type,
                                              @NonNull String title, @NonNull String message) {
        showImmersiveHintOnTop(type, false, 0L, false, 0, title, message, null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotify(@NonNull ImmersiveConfig.Type type,
                                                    @NonNull String content,
                                                    String actionText,
                                                    HintAction callback) {
        // actionText fills the description slot and callback the action slot of
        // showImmersiveHintOnTop.
        showImmersiveHintOnTop(type, false, 0L, false, 0, null, content, actionText, callback);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomTime(@NonNull ImmersiveConfig.Type type,
                                                                long time,
                                                                @NonNull String content) {
        // isUseCustomTime true makes showImmersiveHintOnTop call show(time) instead of the default
        // show().
        showImmersiveHintOnTop(type, true, time, false, 0, null, content, null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomTime(@NonNull ImmersiveConfig.Type type,
                                                                long time,
                                                                @NonNull String title,
                                                                String actionText,
                                                                HintAction callback) {
        showImmersiveHintOnTop(type, true, time, false, 0, null, title, actionText, callback);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomColor(@NonNull ImmersiveConfig.Type type,
                                                                 int color,
                                                                 @NonNull String content) {
        // isUseCustomColor true makes showImmersiveHintOnTop redefine the background colour before
        // showing.
        showImmersiveHintOnTop(type, false, 0L, true, color, null, content, null, null);
    }

    @Override
    public final void onReceivedSingleDialogNotify(@NonNull DialogConfig.Type type,
                                                   int priority,
                                                   CharSequence message,
                                                   int action,
                                                   HintAction callback) {
        // Flow shared by every dialog overload except the onTop ones: build the dialog on this
        // fragment's activity only when checkRun accepts it, queue a weak reference, show it, then
        // count the instruction so that every fifth one prunes the queue.
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint dialog = DialogHint.make(type, activity, message, action, callback)
                    .priority(priority);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public void onReceivedSingleDialogNotify(int code, @NonNull DialogConfig.Type type, int priority, CharSequence message, int action, HintAction callback) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            // Same flow, with the code also passed to DialogHint.make.
            DialogHint dialog = DialogHint.make(type, code, activity, message, action, callback).priority(priority);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public void onReceivedSingleDialogNotify(int code, @NonNull DialogConfig.Type type, int priority,
                                             int address, int action, HintAction callback) {
        FragmentActivity activity = getActivity();
        if(checkRun(activity)) {
            DialogHint dialog = DialogHint.make(type, code, activity, address, action, callback)
                    .priority(priority);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public void onReceivedSingleDialogNotify(int code, @NonNull DialogConfig.Type type, int priority,
                                             CharSequence message, int action, HintAction callback,
                                             int hintType) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint dialog = DialogHint.make(type, code, activity, message, action, callback)
                    .priority(priority).extraHint(hintType);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public final void onReceivedSingleDialogNotify(@NonNull DialogConfig.Type type,
                                                   int priority, int address,
                                                   int action,
                                                   HintAction callback) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint dialog = DialogHint.make(type, activity, address, action, callback)
                    .priority(priority);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public final void onReceivedSingleDialogNotify(@NonNull DialogConfig.Type type,
                                                   int priority, int title,
                                                   CharSequence message,
                                                   int action,
                                                   HintAction callback) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint dialog = DialogHint.make(type, activity, message, action, callback)
                    .priority(priority).title(title);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public final void onReceivedSingleDialogNotify(@NonNull DialogConfig.Type type,
                                                   int priority, int title,
                                                   int address,
                                                   int action,
                                                   HintAction callback) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint dialog = DialogHint.make(type, activity, address, action, callback)
                    .priority(priority).title(title);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public final void onReceivedMultiDialogNotify(@NonNull DialogConfig.Type type,
                                                  int priority, int address,
                                                  int confirmTextId,
                                                  int cancelTextId,
                                                  HintAction confirmCallback,
                                                  HintAction cancelCallback) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint dialog = DialogHint.make(type,
                    activity,
                    address,
                    confirmTextId,
                    confirmCallback,
                    cancelTextId,
                    cancelCallback)
                    .priority(priority);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public void onReceivedMultiDialogNotify(int code, @NonNull DialogConfig.Type type, int priority, int address, int confirmTextId, int cancelTextId, HintAction confirmCallback, HintAction cancelCallback) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint dialog = DialogHint.make(type,
                    code,
                    activity,
                    address,
                    confirmTextId,
                    confirmCallback,
                    cancelTextId,
                    cancelCallback)
                    .priority(priority);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public final void onReceivedMultiDialogNotify(@NonNull DialogConfig.Type type,
                                                  int priority,
                                                  String content,
                                                  int confirmTextId,
                                                  int cancelTextId,
                                                  HintAction confirmCallback,
                                                  HintAction cancelCallback) {

        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint dialog = DialogHint.make(type,
                    activity,
                    content,
                    confirmTextId,
                    confirmCallback,
                    cancelTextId,
                    cancelCallback)
                    .priority(priority);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public final void onReceivedMultiDialogNotify(@NonNull DialogConfig.Type type,
                                                  int priority,
                                                  int address,
                                                  int confirmTextId,
                                                  HintAction confirmCallback,
                                                  HintAction cancelCallback,
                                                  int cancelTextId,
                                                  Object... objects) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            // This overload passes the arguments to DialogHint.make in a different order from the
            // other multi-button ones, with each callback before its text id, followed by the
            // extra objects.
            DialogHint dialog = DialogHint.make(type,
                    activity,
                    address,
                    confirmCallback,
                    confirmTextId,
                    cancelCallback,
                    cancelTextId,
                    objects)
                    .priority(priority);
            mShowingDialogs.offer(new WeakReference<>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public final void onReceivedMultiDialogNotify(int code, @NonNull DialogConfig.Type type,
                                                  int priority, int address, int confirmTextId,
                                                  HintAction confirmCallback,
                                                  HintAction cancelCallback, int cancelTextId,
                                                  Object... objects) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            DialogHint dialog = DialogHint.make(type,
                    code,
                    activity,
                    address,
                    confirmCallback,
                    confirmTextId,
                    cancelCallback,
                    cancelTextId,
                    objects)
                    .priority(priority);
            mShowingDialogs.offer(new WeakReference<DialogHint>(dialog));
            dialog.show();
            checkNotShowingDialog();
        }
    }

    @Override
    public final void onReceivedSingleDialogNotifyOnTop(int code,
                                                        @NonNull DialogConfig.Type type,
                                                        int priority, int address,
                                                        int action, HintAction callback) {
        // Shows on whatever activity ActivityStack reports as top, without checkRun and without an
        // entry in mShowingDialogs, so onReceivedCloseAllDialogHintInstructions does not dismiss
        // it.
        Activity act = ActivityStack.getTop();
        DialogHint dialog = DialogHint.make(type, code, act, address, action, callback)
                .priority(priority);
        dialog.show();
    }

    @Override
    public void onReceivedSingleDialogNotifyOnTop(int code, @NonNull DialogConfig.Type type, int priority, CharSequence message, int action, HintAction callback) {
        Activity act = ActivityStack.getTop();
        DialogHint dialog = DialogHint.make(type, code, act, message, action, callback)
                .priority(priority);
        dialog.show();
    }

    @Override
    public final void onReceivedCloseAllDialogHintInstructions() {
        // Every entry is removed, whether it is showing, dismissed or already collected; only
        // dialogs still showing get dismiss(). The LinkedBlockingQueue iterator supports remove
        // and does not throw ConcurrentModificationException on concurrent offers.
        Iterator<WeakReference<DialogHint>> iterator = mShowingDialogs.iterator();
        while (iterator.hasNext()) {
            WeakReference<DialogHint> reference = iterator.next();
            if (reference != null) {
                DialogHint dialogHint = reference.get();
                if (dialogHint != null && dialogHint.isShowing()) {
                    dialogHint.dismiss();
                }
            }
            iterator.remove();
        }
    }

    @Override
    public final void onReceivedOneItemOperatorTable(OperatorConfig.OneItem<?>... items) {
        // The no-type overloads default to OperatorConfig.Type.One, Two or Three respectively.
        onReceivedOneItemOperatorTable(OperatorConfig.Type.One, items);
    }

    @Override
    public final void onReceivedOneItemOperatorTable(
            @NonNull OperatorConfig.Type<OperatorConfig.OneItem<?>> type,
            OperatorConfig.OneItem<?>... items) {
        FragmentActivity activity = getActivity();
        // Operator tables are shown only when checkRun accepts the activity and, unlike dialogs,
        // are not tracked for later dismissal.
        if (checkRun(activity)) {
            OperatorTable.make(type, activity)
                    .addItems(items)
                    .show();
        }
    }

    @Override
    public final void onReceivedTwoItemOperatorTable(OperatorConfig.TwoItem<?>... items) {
        onReceivedTwoItemOperatorTable(OperatorConfig.Type.Two, items);
    }

    @Override
    public final void onReceivedTwoItemOperatorTable(
            @NonNull OperatorConfig.Type<OperatorConfig.TwoItem<?>> type,
            OperatorConfig.TwoItem<?>... items) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            OperatorTable.make(type, activity)
                    .addItems(items)
                    .show();
        }
    }

    @Override
    public final void onReceivedThreeItemOperatorTable(OperatorConfig.ThreeItem<?>... items) {
        onReceivedThreeItemOperatorTable(OperatorConfig.Type.Three, items);
    }

    @Override
    public final void onReceivedThreeItemOperatorTable(
            @NonNull OperatorConfig.Type<OperatorConfig.ThreeItem<?>> type,
            OperatorConfig.ThreeItem<?>... items) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            OperatorTable.make(type, activity)
                    .addItems(items)
                    .show();
        }
    }

    @Override
    public void onReceivedDisplayLoadingInstructions() {
        // Nothing to do
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        // Nothing to do
    }

    // ======================================================
    // Private method

    private String safelyGetString(int id) {
        String content;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Only the detached case is handled here; an unknown id makes getString throw
            // Resources.NotFoundException to the caller.
            content = activity.getResources().getString(id);
        } else {
            content = "";
        }

        return content;
    }

    private void showImmersiveHintOnTop(@NonNull ImmersiveConfig.Type type,
                                        boolean isUseCustomTime, long time,
                                        boolean isUseCustomColor, int color,
                                        String title,
                                        String content,
                                        String description,
                                        HintAction callback) {
        // An activity qualifies only if the base condition accepts it and it is neither a
        // TextInputActivity nor a ChatActivity, so hints never appear over those screens.
        ActivityStack.ConditionWithoutFinish condition = new ActivityStack.ConditionWithoutFinish() {
            @Override
            public boolean onCompare(Activity activity) {
                boolean result = super.onCompare(activity);
                if (result) {
                    return !(activity instanceof TextInputActivity ||
                            activity instanceof ChatActivity);
                } else {
                    return false;
                }
            }
        };

        // The hint is dropped when no qualifying activity is found or the one found is finishing.
        Activity act = ActivityStack.getTop(condition);
        if (act != null && !act.isFinishing()) {
            ImmersiveHint hint = ImmersiveHint.make(type, act, title, content, description,
                    callback);
            // The colour is applied before show, so the hint appears with it.
            if (isUseCustomColor) {
                hint.redefineBackgroundColor(color);
            }

            if (isUseCustomTime) {
                hint.show(time);
            } else {
                hint.show();
            }
        }
    }

    // ======================================================
    // Dialog Safe check

    private void checkNotShowingDialog() {
        // Example: after four dialogs the counter is 4 and nothing is scanned. The fifth makes it
        // 5, resets it to 0 and removes every entry that is null, already collected or no longer
        // showing.
        dialogInstructionCount++;
        if (dialogInstructionCount >= DIALOG_CHECK_COUNT) {
            dialogInstructionCount = 0;

            Iterator<WeakReference<DialogHint>> iterator = mShowingDialogs.iterator();
            while (iterator.hasNext()) {
                WeakReference<DialogHint> reference = iterator.next();
                boolean needRemove = reference == null;
                if (!needRemove) {
                    DialogHint dialogHint = reference.get();
                    needRemove = dialogHint == null || !dialogHint.isShowing();
                }

                if (needRemove) {
                    iterator.remove();
                }
            }
        }
    }

    // ======================================================
    // Safe Jump Activity

    /**
     * 判断跳转参数中是否带有MC_IGNORE_START_ACTIVITY_EXCEPTION标记(优先读取options)
     */
    private boolean hasIgnoreStartActivityException(Intent intent, Bundle options) {
        boolean hasIgnore = false;
        // options take precedence: when options is non-null, the Intent extra is not read even if
        // options lacks the key. Example: non-null options without the key and an Intent carrying
        // true give false.
        if (options != null) {
            hasIgnore = options.getBoolean("MC_IGNORE_START_ACTIVITY_EXCEPTION", false);
        } else if (intent != null) {
            hasIgnore = intent.getBooleanExtra("MC_IGNORE_START_ACTIVITY_EXCEPTION", false);
        }
        return hasIgnore;
    }

    /**
     * 另一种跳转方式, 跳转出现异常时返回false
     */
    public boolean startActivity(Class activityClass) {
        // Returns false when the fragment has no context or when starting throws. The flag is put
        // on the Intent before the start.
        Context context = getContext();
        boolean result = false;
        if (context != null) {
            Intent intent = new Intent(context, activityClass);
            intent.putExtra("MC_IGNORE_START_ACTIVITY_EXCEPTION", true);
            try {
                startActivity(intent);
                result = true;
            } catch (Exception e) {
                // 捕获异常
            }
        }
        return result;
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        try {
            super.startActivity(intent, options);
        } catch (Exception e) {
            boolean ignoreException = hasIgnoreStartActivityException(intent, options);
            if (ignoreException) {
                throw e;
            }
        }
    }

    @Override
    public final Fragment onProvideViewInstance() {
        // The view handed to the presenter as IView<Fragment> is this fragment itself.
        return this;
    }

    /**
     * 模板方法, 提供Presenter层实例, 用于初始化
     */
    protected abstract P providePresenter();

    /**
     * 模板方法, 提供Model层实例, 用于初始化
     */
    protected abstract M provideModel();

    /**
     * 模板方法, 提供布局Id, 用于初始化
     */
    protected abstract int provideLayoutResId();

    /**
     * 模板方法, 提供控件初始化工作
     */
    protected abstract void onInitViews(View root);

    /**
     * 模板方法, 提供<b>onCreate阶段</b>前面的初始化工作
     */
    protected void onInitFuture() {
        // Nothing to do
    }
}
