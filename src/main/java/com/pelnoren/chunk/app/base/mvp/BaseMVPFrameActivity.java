/*
 * Adapts an Android activity lifecycle to a presenter in a model-view-presenter setup, and carries
 * out the view instructions that presenter sends back. onCreate builds the presenter from
 * providePresenter, binds it to this view and to the model from provideModel, then forwards every
 * later lifecycle event, result and permission callback to it after the superclass has handled
 * that event. The presenter drives the screen through the IView callbacks implemented here:
 * opening activities, toasts, immersive hints, dialogs, operator tables, results and plain or
 * delayed finishing. Helpers for drawing behind a transparent status bar share one status-bar
 * height, cached in a static field for all instances.
 */
package com.pelnoren.chunk.app.base.mvp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.mvp.tools.MVPFramePerformanceAnalysis;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.TextInputActivity;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;

/**
 * Subclasses supply the presenter type P and the model type M through providePresenter and
 * provideModel, and receive lifecycle hooks only through the presenter or the non-final overrides,
 * since most lifecycle methods are final.
 */
public abstract class BaseMVPFrameActivity<P extends MVPFrameContract.IPresenter, M extends MVPFrameContract.IModel>
        extends BaseActivity
        implements MVPFrameContract.IView<FragmentActivity> {
    /**
     * Status-bar height in pixels shared by every instance, with -1 meaning not yet measured. It
     * is volatile because getStatusBarHeight reads it outside the lock in a double-checked
     * initialisation.
     */
    static volatile int mStatusBarHeight = -1;

    private final MVPFramePerformanceAnalysis mDebugAnalysis = null;

    /**
     * Root view recorded by each setContentView overload. It stays null until one of them runs,
     * and the delayed-finish methods do nothing while it is null.
     */
    private View mContentView;

    /**
     * True when onCreate got a non-null saved bundle, meaning the activity is being recreated
     * rather than freshly launched; handed to the presenter in receiveParam.
     */
    private boolean isRestored = false;

    /**
     * Assigned once in onCreate before super.onCreate, so every lifecycle forwarder below assumes
     * it is non-null.
     */
    public P mPresenter;

    /**
     * Bundle captured in onCreate so receiveParam can hand it to the presenter later.
     */
    private Bundle savedState;

    protected final View getContentView() {return mContentView;}

    @Override
    public void setContentView(int layoutResID) {
        // Inflating against the decor view with attachToRoot false lets the layout's root take
        // layout params from a real parent without being attached; super.setContentView then
        // attaches it, and the same instance is kept in mContentView.
        mContentView = getLayoutInflater().inflate(layoutResID, ((ViewGroup) getWindow().getDecorView()), false);
        super.setContentView(mContentView);
    }

    @Override
    public void setContentView(View view) {
        mContentView = view;
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentView = view;
        super.setContentView(view, params);
    }

    @CallSuper
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(0);
        }
        // Presenter and model are created and bound before super.onCreate, so anything the
        // superclass does during creation can already reach mPresenter. providePresenter must not
        // return null, or setVM throws.
        mPresenter = providePresenter();
        mPresenter.setVM(this, provideModel());
        onInitFuture();
        // receiveParam reads savedState and isRestored, so both are stored here before the
        // superclass creation step.
        savedState = savedInstanceState;
        isRestored = (savedInstanceState != null);
        setInterceptMediaVolume(true);
        super.onCreate(savedInstanceState);
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(0);
        }
    }

    /**
     * Called after the presenter is bound to its view and model,
     * before super.onCreate(Bundle).
     * */
    protected void onInitFuture() {}

    @CallSuper
    @Override
    public final void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public final void receiveParam() {
        mPresenter.onIViewReceivedIntent(getIntent(), isRestored, savedState);
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(1);
        }
        super.onPostCreate(savedInstanceState);
        mPresenter.onIViewCreated();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(1);
        }
    }

    @CallSuper
    @Override
    protected void onStart() {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(2);
        }
        super.onStart();
        mPresenter.onIViewStarted();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(2);
        }
    }

    @CallSuper
    @Override
    protected final void onRestart() {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(3);
        }
        super.onRestart();
        // Called only when the activity comes back from stopped. onStart and its presenter
        // callback follow it.
        mPresenter.onIViewRestarted();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(3);
        }
    }

    @CallSuper
    @Override
    public final void onResume() {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(4);
        }
        super.onResume();
        mPresenter.onIViewResumed();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(4);
        }
    }

    @CallSuper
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

    @CallSuper
    @Override
    protected void onStop() {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(6);
        }
        super.onStop();
        mPresenter.onIViewStopped();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(6);
        }
    }

    @CallSuper
    @Override
    protected final void onDestroy() {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(7);
        }
        // The presenter is told of destruction after the superclass has finished tearing down.
        super.onDestroy();
        mPresenter.onIViewDestroyed();
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(7);
        }
    }

    @CallSuper
    @Override
    protected final void onNewIntent(Intent intent) {
        if (mDebugAnalysis != null) {
            mDebugAnalysis.appendPoint(8);
        }
        super.onNewIntent(intent);
        // No setIntent call is made here, so getIntent, which receiveParam reads, keeps returning
        // the launching intent. The new intent reaches the presenter only through this argument.
        mPresenter.onIViewReceivedNewIntent(intent);
        if (mDebugAnalysis != null) {
            mDebugAnalysis.releasePoint(8);
        }
    }

    @CallSuper
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes into the same bundle after the superclass has saved view state, so
        // its keys sit beside the framework's.
        mPresenter.onIViewSaveInstanceState(outState);
    }

    @CallSuper
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs only on recreation, after onStart. The presenter gets the same bundle it already
        // saw through receiveParam.
        mPresenter.onIViewRestoreInstanceState(savedInstanceState);
    }

    @CallSuper
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handed straight to the presenter, which must match requestCode against the
        // codes it passed to the for-result instructions below.
        mPresenter.handleActivityResult(requestCode, resultCode, data);
    }

    @CallSuper
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPresenter.handleRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @CallSuper
    @Override
    public void finish() {
        // The presenter is notified after super.finish, so isFinishing already reports true inside
        // onIViewFinishing. Every finish path in this class, delayed ones included, comes through
        // here.
        super.finish();
        mPresenter.onIViewFinishing();
    }

    @Override
    public final void onPostToUi(Runnable runnable) {
        // A null runnable is ignored. runOnUiThread runs the task at once when already on the main
        // thread and otherwise posts it.
        if (runnable != null) {
            runOnUiThread(runnable);
        }
    }

    @Override
    public final void onReceivedOpenActivityInstructions(Class clazz, Bundle data, boolean finishBefore) {
        // Builds an explicit intent for the target class and copies any extras, then defers to the
        // Intent overload so launching and error handling stay in one place.
        Intent intent = new Intent(this, clazz);
        if (data != null) {
            intent.putExtras(data);
        }
        onReceivedOpenActivityInstructions(intent, finishBefore);
    }

    @Override
    public final void onReceivedOpenActivityInstructions(Intent intent, boolean finishBefore) {
        // finish() runs only after startActivity returns normally. If the start throws, the
        // exception is logged and this activity stays open.
        try {
            startActivity(intent);
            if (finishBefore) {
                finish();
            }
        }catch (Exception e) {
            Log.e(getClass().getSimpleName(), "startActivity failed: " + intent, e);
        }
    }

    @Override
    public final void onReceivedOpenActivityForResultInstructions(Class clazz, Bundle data, int request, boolean finishBefore) {
        try{
            // Same construction as the plain open instruction, routed to the for-result overload
            // with the caller's request code.
            Intent intent = new Intent(this, clazz);
            if (data != null) {
                intent.putExtras(data);
            }
            onReceivedOpenActivityForResultInstructions(intent, request, finishBefore);
        }catch(Exception e) {}
    }

    @Override
    public final void onReceivedOpenActivityForResultInstructions(Intent intent, int request, boolean finishBefore) {
        try {
            // With finishBefore true this activity finishes right after launching the target.
            startActivityForResult(intent, request);
            if (finishBefore) {
                finish();
            }
        }catch (Exception e) {
            Log.e(getClass().getSimpleName(), "startActivityForResult failed: " + intent, e);
        }
    }

    @Override
    public final void onReceivedToastNotify(@StringRes int resId) {
        // Overloads without a type fall back to ToastUtils.ToastType.DEFAULT; the others pass the
        // caller's type to ToastUtils.showText unchanged.
        onReceivedToastNotify(resId, ToastUtils.ToastType.DEFAULT);
    }

    @Override
    public final void onReceivedToastNotify(@StringRes int resId, int type) {
        ToastUtils.showText(resId, type);
    }

    @Override
    public final void onReceivedToastNotify(String text) {
        onReceivedToastNotify(text, ToastUtils.ToastType.DEFAULT);
    }

    @Override
    public final void onReceivedToastNotify(String text, int type) {
        ToastUtils.showText(text, type);
    }

    @Override
    public final void onReceivedImmersiveHintNotify(ImmersiveConfig.Type hint, @StringRes int msgId) {
        // Every immersive-hint overload funnels into showImmersiveHintOnTop. False flags and zero
        // values mark the custom time and colour as unused, and resource ids are resolved to text
        // here with getString.
        showImmersiveHintOnTop(hint, false, 0L, false, 0, null, getString(msgId), null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotify(ImmersiveConfig.Type hint, String msg) {
        showImmersiveHintOnTop(hint, false, 0L, false, 0, null, msg, null, null);
    }

    @Override
    public void onReceivedImmersiveHintNotify(ImmersiveConfig.Type hint, String title, final int resId) {
        showImmersiveHintOnTop(hint, false, 0L, false, 0, title, getString(resId), null, null);
    }

    @Override
    public void onReceivedImmersiveHintNotify(ImmersiveConfig.Type hint, String title, String msg) {
        showImmersiveHintOnTop(hint, false, 0L, false, 0, title, msg, null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotify(ImmersiveConfig.Type hint, String msg, String subText, @NonNull HintAction action) {
        showImmersiveHintOnTop(hint, false, 0L, false, 0, null, msg, subText, action);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type hint, long custom, String msg) {
        // Passes customTime true, so the hint is shown with the caller's duration instead of its
        // default one.
        showImmersiveHintOnTop(hint, true, custom, false, 0, null, msg, null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type hint, long custom, String msg, String subText, @NonNull HintAction action) {
        showImmersiveHintOnTop(hint, true, custom, false, 0, null, msg, subText, action);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type hint, @ColorInt int color, String msg) {
        // Passes customColor true, so the hint's background colour is replaced before it is shown.
        showImmersiveHintOnTop(hint, false, 0L, true, color, null, msg, null, null);
    }

    @Override
    public final void onReceivedSingleDialogNotify(DialogConfig.Type type, int group, CharSequence msg, int positive, HintAction listener) {
        // Builds the dialog on this activity with a single positive button, tags it with the group
        // through priority, then shows it.
        DialogHint
                .make(type, this, msg, positive, listener)
                .priority(group)
                .show();
    }

    @Override
    public final void onReceivedSingleDialogNotify(int priority, DialogConfig.Type type, int title, CharSequence msg, int positive, HintAction listener) {
        DialogHint
                .make(type, priority, this, msg, positive, listener)
                .priority(title)
                .show();
    }

    @Override
    public void onReceivedSingleDialogNotify(int priority, DialogConfig.Type type, int title, int msg, int positive, HintAction listener) {
        DialogHint
                .make(type, priority, this, msg, positive, listener)
                .priority(title)
                .show();
    }

    @Override
    public final void onReceivedSingleDialogNotify(int priority, DialogConfig.Type type, int title, CharSequence msg, int positive, HintAction listener, int color) {
        DialogHint
                .make(type, priority, this, msg, positive, listener)
                .priority(title)
                .extraHint(color)
                .show();
    }

    @Override
    public final void onReceivedSingleDialogNotify(DialogConfig.Type type, int group, int msg, int positive, HintAction listener) {
        DialogHint
                .make(type, this, msg, positive, listener)
                .priority(group)
                .show();
    }

    @Override
    public void onReceivedSingleDialogNotify(DialogConfig.Type result, int code, int request, CharSequence descInfo, int code1, HintAction handler) {
        // Same single-button dialog with a title from the request argument, set on the builder
        // before show.
        DialogHint
                .make(result, this, descInfo, code1, handler)
                .priority(code)
                .title(request)
                .show();
    }

    @Override
    public void onReceivedSingleDialogNotify(DialogConfig.Type result, int code, int request, int descId, int code1, HintAction handler) {
        DialogHint
                .make(result, this, descId, code1, handler)
                .priority(code)
                .title(request)
                .show();
    }

    @Override
    public final void onReceivedMultiDialogNotify(DialogConfig.Type type, int group, int msg, int positive, int negative, HintAction positiveListener, HintAction negativeListener) {
        // Two-button dialogs pair each button label with its own listener, positive first and
        // negative second, in the make call.
        DialogHint
                .make(type, this, msg, positive, positiveListener, negative, negativeListener)
                .priority(group)
                .show();
    }

    @Override
    public final void onReceivedMultiDialogNotify(int priority, DialogConfig.Type type, int group, int msg, int positive, int negative, HintAction positiveListener, HintAction negativeListener) {
        DialogHint
                .make(type, priority, this, msg, positive, positiveListener, negative, negativeListener)
                .priority(group)
                .show();
    }

    @Override
    public final void onReceivedMultiDialogNotify(DialogConfig.Type type, int group, String msg, int positive, int negative, HintAction positiveListener, HintAction negativeListener) {
        DialogHint
                .make(type, this, msg, positive, positiveListener, negative, negativeListener)
                .priority(group)
                .show();
    }

    @Override
    public void onReceivedMultiDialogNotify(DialogConfig.Type type, int result, int priority, int positive, HintAction positiveListener, HintAction negativeListener, int msgId, Object... formatArgs) {
        // The message comes from msgId formatted with formatArgs, so the number and types of those
        // arguments must match the format placeholders in that string.
        DialogHint
                .make(type, this, priority, positiveListener, positive, negativeListener, msgId, formatArgs)
                .priority(result)
                .show();
    }

    @Override
    public final void onReceivedMultiDialogNotify(int result, DialogConfig.Type type, int priority, int positive, int negative, HintAction positiveListener, HintAction negativeListener, int msgId, Object... formatArgs) {
        DialogHint
                .make(type, result, this, positive, positiveListener, negative, negativeListener, msgId, formatArgs)
                .priority(priority)
                .show();
    }

    @Override
    public final void onReceivedSingleDialogNotifyOnTop(int group, DialogConfig.Type type, int priority, int msg, int positive, HintAction listener) {
        // OnTop variants attach the dialog to whatever activity ActivityStack reports as top, not
        // to this one, so it can appear over a different screen.
        DialogHint
                .make(type, group, ActivityStack.getTop(), msg, positive, listener)
                .priority(priority)
                .show();
    }

    @Override
    public void onReceivedSingleDialogNotifyOnTop(int code, DialogConfig.Type result, int request, CharSequence descInfo, int code1, HintAction handler) {
        DialogHint
                .make(result, code, ActivityStack.getTop(), descInfo, code1, handler)
                .priority(request)
                .show();
    }

    @Override
    public final void onReceivedCloseAllDialogHintInstructions() {
        // Closes the dialogs that DialogHint holds for this activity.
        DialogHint.hideOwnDialog(this);
    }

    @Override
    public final void onReceivedOneItemOperatorTable(OperatorConfig.OneItem<?>... items) {
        // Defaults the table type to One. The Two and Three overloads below do the same with their
        // own types.
        onReceivedOneItemOperatorTable(OperatorConfig.Type.One, items);
    }

    @Override
    public final void onReceivedOneItemOperatorTable(OperatorConfig.Type<OperatorConfig.OneItem<?>> type, OperatorConfig.OneItem<?>... items) {
        // Shares the make, addItems and show chain with the other operator tables, with this
        // activity as host.
        OperatorTable
                .make(type, this)
                .addItems(items)
                .show();
    }

    @Override
    public final void onReceivedTwoItemOperatorTable(OperatorConfig.TwoItem<?>... items) {
        onReceivedTwoItemOperatorTable(OperatorConfig.Type.Two, items);
    }

    @Override
    public final void onReceivedTwoItemOperatorTable(OperatorConfig.Type<OperatorConfig.TwoItem<?>> type, OperatorConfig.TwoItem<?>... items) {
        OperatorTable
                .make(type, this)
                .addItems(items)
                .show();
    }

    @Override
    public final void onReceivedThreeItemOperatorTable(OperatorConfig.ThreeItem<?>... items) {
        onReceivedThreeItemOperatorTable(OperatorConfig.Type.Three, items);
    }

    @Override
    public final void onReceivedThreeItemOperatorTable(OperatorConfig.Type<OperatorConfig.ThreeItem<?>> type, OperatorConfig.ThreeItem<?>... items) {
        OperatorTable
                .make(type, this)
                .addItems(items)
                .show();
    }

    @Override
    public void onReceivedConfigureResultInstructions(int result, Intent data) {
        // Sets the result without finishing, so it is delivered whenever the activity later
        // finishes.
        setResult(result, data);
    }

    @Override
    public final void onReceivedFinishInstructions() {
        finish();
    }

    @Override
    public final void onReceivedFinishInstructions(int result, Intent data) {
        // setResult must come before finish, or the caller may not receive this result.
        setResult(result, data);
        finish();
    }

    @Override
    public final void onReceivedDelayFinishInstructions(int delayTimeMillis) {
        // Ignored when no content view has been set yet or when the delay is zero or negative, so
        // a delay of 0 does not finish at once. With 1500 the finish runs on the main thread about
        // 1.5 s later through the content view's handler.
        if (mContentView != null && delayTimeMillis > 0) {
            mContentView.postDelayed(this::onReceivedFinishInstructions, delayTimeMillis);
        }
    }

    @Override
    public final void onReceivedDelayFinishInstructions(int result, Intent data, int delayTimeMillis) {
        if (mContentView != null && delayTimeMillis > 0) {
            // The lambda captures result and data now, so the values given here are the ones set
            // when the delayed finish runs.
            mContentView.postDelayed(() -> onReceivedFinishInstructions(result, data), delayTimeMillis);
        }
    }

    // ================================================================================
    // 状态栏沉静式效果的使用支持
    // ================================================================================

    protected final void supportStatusBar(boolean supportBlackFont) {
        // Draws content behind a transparent status bar. On Lollipop and above the translucent
        // flags are cleared and layout-fullscreen flags set. supportBlackFont asks for dark icons,
        // which exist only from M. On KitKat only the translucent status flag is available.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (supportBlackFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            View decorView = window.getDecorView();
            if (decorView == null) {
                decorView = window.getDecorView();
            }

            if (decorView != null) {
                decorView.setSystemUiVisibility(visibility);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // With the bar drawn by the window and made transparent, the content placed behind it
            // by the layout flags shows through.
            window.setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and later, short-edges cutout mode lets the window extend into the
                // display cutout along the short edges, so the transparent bar covers that area as
                // well.
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (layoutParams != null) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(layoutParams);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Reads the decor view's current flags and only sets or clears the light-status-bar bit,
     * keeping the others; dark true asks for dark icons. Before M it does nothing.
     */
    private void changeStatusBarLight(boolean dark) {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int systemUiVisibility = decorView.getSystemUiVisibility();
                    if (dark) {
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    } else {
                        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }

                    decorView.setSystemUiVisibility(systemUiVisibility);
                }
            }
        }
    }

    /**
     * Grows a title bar by the status-bar height when content is drawn behind the bar. A fixed
     * height is increased, for example 144 px plus 72 px gives 216 px. Calling it twice adds the
     * height twice.
     */
    protected final void supportTitleView(View view, boolean preferIncreaseMargin) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                // WRAP_CONTENT and MATCH_PARENT are negative constants rather than sizes, so
                // adding pixels to them would corrupt the value; only explicit heights are
                // changed.
                if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT
                        && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height += getStatusBarHeight();
                }
            }
            view.setFitsSystemWindows(false);
            // With preferIncreaseMargin the extra room goes into top padding, so the title's
            // children move below the status bar.
            if (preferIncreaseMargin) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(),
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT
                        && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height += getStatusBarHeight();
                }
            }
            view.setFitsSystemWindows(false);
            if (preferIncreaseMargin) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(),
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        }else{
            view.setFitsSystemWindows(false);
        }
    }

    /**
     * Moves a guideline down by the status-bar height by adding to guideBegin. Only
     * ConstraintLayout params are handled, and repeated calls add up.
     */
    protected final void supportGuideLine(Guideline view) {
        if (view != null) {
            view.setFitsSystemWindows(false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams dataMirror = (ConstraintLayout.LayoutParams) layoutParams;
                dataMirror.guideBegin += getStatusBarHeight();
                view.setLayoutParams(dataMirror);
            }
        }
    }

    protected final void supportContentView(View contentView) {
        if (contentView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.setFitsSystemWindows(false);
            // A ViewGroup only stops clipping to its padding, while a plain view gets the
            // status-bar height added to its top padding.
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(false);
            } else {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + getStatusBarHeight(),
                        contentView.getPaddingRight(), contentView.getPaddingBottom());
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            contentView.setFitsSystemWindows(false);
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(false);
            } else {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + getStatusBarHeight(),
                        contentView.getPaddingRight(), contentView.getPaddingBottom());
            }
        }else{
            // Before KitKat the bar cannot be made translucent, so the view goes back to fitting
            // system windows and clipping to padding.
            contentView.setFitsSystemWindows(true);
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(true);
            }
        }
    }

    /**
     * Measured once under the class lock, and later calls on any instance return the cached value.
     * For example, if the first call reads 72, every later activity gets 72 without measuring.
     */
    protected final int getStatusBarHeight() {
        if (mStatusBarHeight == -1) {
            synchronized (BaseMVPFrameActivity.class) {
                if (mStatusBarHeight == -1) {
                    mStatusBarHeight = StatusBarUtil.getStatusBarHeight(this);
                }
            }
        }
        return mStatusBarHeight;
    }

    /**
     * Picks the activity that hosts the hint. The trace runs: with an action and a ChatActivity in
     * the stack, use this; otherwise use the stack top; if that top is finishing, use the one
     * after it.
     */
    private void showImmersiveHintOnTop(ImmersiveConfig.Type type, boolean customTime, long time,
                                        boolean customColor, @ColorInt int color, String title,
                                        String msg, String subText, @Nullable HintAction action) {
        Activity top = null;
        if (top == null && action != null
                && ActivityStack.isExist(ChatActivity.class)) {
            top = this;
        }
        if (top == null) {
            top = ActivityStack.getTop();
        }
        if (top != null && top.isFinishing()) {
            top = ActivityStack.getAfter(top);
        }
        ImmersiveHint hint;
        // Falls back to this activity when no usable host is found, or when the chosen host is a
        // RoomActivity2 or TextInputActivity.
        if (top == null || top.isFinishing() || top instanceof RoomActivity2
                || top instanceof TextInputActivity) {
            hint = ImmersiveHint.make(type, this, title, msg, subText, action);
        } else {
            hint = ImmersiveHint.make(type, top, title, msg, subText, action);
        }
        // The colour override is applied before show, so the hint is shown with the new colour.
        if (customColor) {
            hint.redefineBackgroundColor(color);
        }
        // The custom duration is used only when customTime is true; otherwise show uses the hint's
        // own timing.
        if (customTime) {
            hint.show(time);
        } else {
            hint.show();
        }
    }

    /**
     * Called exactly once, at the start of onCreate, before provideModel. The result is kept in
     * mPresenter for the activity's whole life.
     */
    protected abstract P providePresenter();

    /**
     * Called once in onCreate, right after providePresenter, and passed into setVM together with
     * this view.
     */
    protected abstract M provideModel();

    @Override
    public final FragmentActivity onProvideViewInstance() {
        return this;
    }

    @Override
    public void onReceivedDisplayLoadingInstructions() {

    }

    @Override
    public void onReceivedDismissLoadingInstructions() {

    }

    @Override
    public final FragmentActivity provideFragmentAct() {
        return this;
    }
}
