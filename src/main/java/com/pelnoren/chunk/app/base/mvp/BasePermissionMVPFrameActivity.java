/*
 * Base activity that creates its MVP presenter and model at creation and forwards each lifecycle
 * event and activity result to the presenter. It also carries out the presenter's UI requests:
 * starting or finishing activities, setting results, toasts, dialogs, operator tables and
 * immersive top hints. Subclasses supply the pair through providePresenter and provideModel, and
 * onCreate binds them with setVM before the superclass runs, so every later callback can use
 * mPresenter. Every setContentView overload records its root view in mContentView, and delayed
 * finishes are posted on that view. Status-bar helpers pad title and content views by a status bar
 * height that is fetched once and cached in a static field shared by all instances.
 */
package com.pelnoren.chunk.app.base.mvp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BasePermissionActivity;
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
 * DESC：基于{@link com.pelnoren.chunk.app.base.BasePermissionActivity} 实现的 MVP 基类
 */
public abstract class BasePermissionMVPFrameActivity<P extends MVPFrameContract.IPresenter,
        M extends MVPFrameContract.IModel> extends BasePermissionActivity
        implements MVPFrameContract.IView<FragmentActivity> {
    /**
     * 正常情况下，是{@link BasePermissionMVPFrameActivity#setContentView(int)} 设置的根视图
     * <p/>
     * 特殊情况下，是{@link BasePermissionMVPFrameActivity#setContentView(View, ViewGroup.LayoutParams)} 设置的根视图
     */
    private View mContentView;

    /**
     * 获取根视图，子类可以进一步自由处理 root view
     */
    protected final View getContentView() {
        // Null until one of the setContentView overloads runs; delayed finish requests do nothing
        // while it is null.
        return mContentView;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating against the decor view with attachToRoot false lets the layout root's
        // attributes resolve into layout params, while super.setContentView still does the
        // attaching; the inflated view is kept as mContentView.
        View view = getLayoutInflater().inflate(layoutResID, (ViewGroup) getWindow().getDecorView(), false);
        super.setContentView(mContentView = view);
    }

    @Override
    public void setContentView(View view) {
        // The assignment inside the call records the view before handing it on, so getContentView
        // returns whatever overload ran last.
        super.setContentView(mContentView = view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(mContentView = view, params);
    }

    //================================================================

    protected P mPresenter;
    /**
     * True when onCreate received a non-null saved state, meaning the activity is being recreated;
     * it is handed to the presenter together with the bundle in receiveParam.
     */
    private boolean isRestored = false;
    private Bundle savedState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // 创建 model / presenter
        mPresenter = providePresenter();
        // Presenter and model are bound before super.onCreate, so mPresenter is set before the
        // superclass does any work. The lifecycle forwards below dereference it without a null
        // check, so providePresenter must not return null.
        mPresenter.setVM(this, provideModel());
        // 子类可以拿到 model / presenter 之后，自己进行一些基础初始化
        onInitFuture();

        // 存储相关状态参数
        savedState = savedInstanceState;
        // Example: a first launch passes null, so isRestored is false; recreation after a
        // configuration change passes the saved bundle, so it is true.
        isRestored = savedInstanceState != null;

        // 设置截取媒体音量
        setInterceptMediaVolume(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void receiveParam() {
        // Hands the launching intent to the presenter along with the restore flag and the bundle
        // captured in onCreate.
        mPresenter.onIViewReceivedIntent(getIntent(), isRestored, savedState);
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Forwarded after super, so the presenter sees a fully created activity whose view state
        // has already been restored.
        mPresenter.onIViewCreated();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        mPresenter.onIViewStarted();
    }

    @Override
    protected final void onRestart() {
        super.onRestart();
        mPresenter.onIViewRestarted();
    }

    @Override
    public final void onResume() {
        super.onResume();
        mPresenter.onIViewResumed();
    }

    @Override
    public final void onPause() {
        super.onPause();
        mPresenter.onIViewPaused();
    }

    @Override
    protected final void onStop() {
        super.onStop();
        mPresenter.onIViewStopped();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // The presenter hears about destruction only after the framework's own teardown in
        // super.onDestroy has run.
        mPresenter.onIViewDestroyed();
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike the launching intent, a new intent is passed on alone, without the restore flag
        // or the saved bundle.
        mPresenter.onIViewReceivedNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its own state into the same bundle after the framework has saved
        // view state; that bundle comes back through onCreate and onRestoreInstanceState.
        mPresenter.onIViewSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mPresenter.onIViewRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the presenter, whatever its requestCode, and subclasses
        // cannot intercept it because the method is final.
        mPresenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Reached both from direct finish calls and from the finish instructions below; the
        // presenter is told after super.finish has marked the activity as finishing.
        mPresenter.onIViewFinishing();
    }
    //================================================================


    @Override
    public final void onPostToUi(Runnable r) {
        if (r != null) {
            // A null runnable is dropped. Otherwise it runs at once when already on the main
            // thread, or is posted to that thread.
            runOnUiThread(r);
        }
    }

    @Override
    public final void onReceivedOpenActivityInstructions(Class cls, Bundle bundle, boolean finish) {
        // Builds an explicit intent for cls, copies any bundle into its extras, then defers to the
        // Intent overload, which starts the activity and optionally finishes this one.
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        onReceivedOpenActivityInstructions(intent, finish);
    }

    /**
     * Any exception from startActivity is logged. In that case finish() is never reached, and
     * the current activity stays open.
     */
    @Override
    public final void onReceivedOpenActivityInstructions(Intent intent, boolean finish) {
        try {
            startActivity(intent);
            if (finish) {
                finish();
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "startActivity failed: " + intent, e);
        }
    }

    @Override
    public final void onReceivedOpenActivityForResultInstructions(Class cls, Bundle bundle, int requestCode, boolean finish) {
        try {
            // An exception while building the intent, or one escaping the Intent overload, is
            // swallowed here without logging; start failures inside that overload are logged
            // there.
            Intent intent = new Intent(this, cls);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            onReceivedOpenActivityForResultInstructions(intent, requestCode, finish);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onReceivedOpenActivityForResultInstructions(Intent intent, int requestCode, boolean finish) {
        try {
            startActivityForResult(intent, requestCode);
            if (finish) {
                finish();
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "startActivityForResult failed: " + intent, e);
        }
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
    }

    @Override
    public void onReceivedDisplayLoadingInstructions() {
    }

    @Override
    public final void onReceivedToastNotify(int resId) {
        // Toasts given without a type use ToastUtils.ToastType.DEFAULT; the two-argument overloads
        // let callers choose the type.
        onReceivedToastNotify(resId, ToastUtils.ToastType.DEFAULT);
    }

    @Override
    public final void onReceivedToastNotify(int resId, int type) {
        ToastUtils.showText(resId, type);
    }

    @Override
    public final void onReceivedToastNotify(String message) {
        onReceivedToastNotify(message, ToastUtils.ToastType.DEFAULT);
    }

    @Override
    public final void onReceivedToastNotify(String message, int type) {
        ToastUtils.showText(message, type);
    }

    @Override
    public final void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, int resId) {
        // Every immersive overload funnels into showImmersiveHintOnTop; here the default time and
        // colour are kept by passing false and 0 for both custom settings.
        showImmersiveHintOnTop(type, false, 0
                , false, 0, null, getString(resId), null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, String text) {
        showImmersiveHintOnTop(type, false, 0
                , false, 0, null, text, null, null);
    }

    @Override
    public void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, String title, int resId) {
        showImmersiveHintOnTop(type, false, 0
                , false, 0, title, getString(resId), null, null);
    }

    @Override
    public void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, String title, String text) {
        showImmersiveHintOnTop(type, false, 0
                , false, 0, title, text, null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, String title, String text, HintAction action) {
        // In the overloads that take a HintAction, title and text fill the text and hintLineAction
        // slots of showImmersiveHintOnTop, and its title slot is left null.
        showImmersiveHintOnTop(type, false, 0
                , false, 0, null, title, text, action);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type type, long showDuration, String text) {
        // A custom duration is passed through only here and in the other custom-time overload;
        // showImmersiveHintOnTop then calls show(showDuration) instead of show().
        showImmersiveHintOnTop(type, true, showDuration
                , false, 0, null, text, null, null);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type type, long showDuration, String title, String text, HintAction action) {
        showImmersiveHintOnTop(type, true, showDuration
                , false, 0, null, title, text, action);
    }

    @Override
    public final void onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type type, int bg, String text) {
        // bg is applied through redefineBackgroundColor after the hint has been built.
        showImmersiveHintOnTop(type, false, 0
                , true, bg, null, text, null, null);
    }

    @Override
    public final void onReceivedSingleDialogNotify(DialogConfig.Type type, int priority, CharSequence singleMessage, int singleText, HintAction action) {
        // Dialogs are built on this activity, and priority is set on the builder before show. The
        // overloads with an index pass it to DialogHint.make as an extra argument right after
        // type.
        DialogHint.make(type, this, singleMessage, singleText, action)
                .priority(priority)
                .show();
    }

    @Override
    public final void onReceivedSingleDialogNotify(int index, DialogConfig.Type type, int priority, CharSequence singleMessage, int singleText, HintAction action) {
        DialogHint.make(type, index, this, singleMessage, singleText, action)
                .priority(priority)
                .show();
    }

    @Override
    public void onReceivedSingleDialogNotify(int index, DialogConfig.Type type, int priority, int title, int singleText, HintAction action) {
        DialogHint.make(type, index, this, title, singleText, action)
                .priority(priority)
                .show();
    }

    @Override
    public final void onReceivedSingleDialogNotify(int index, DialogConfig.Type type, int priority, CharSequence singleMessage, int singleText, HintAction action, int enableDuration) {
        // enableDuration is handed to extraHint before show; everything else matches the index
        // overload above.
        DialogHint.make(type, index, this, singleMessage, singleText, action)
                .priority(priority)
                .extraHint(enableDuration)
                .show();
    }

    @Override
    public final void onReceivedSingleDialogNotify(DialogConfig.Type type, int priority, int title, int singleText, HintAction action) {
        DialogHint.make(type, this, title, singleText, action)
                .priority(priority)
                .show();
    }

    @Override
    public void onReceivedSingleDialogNotify(DialogConfig.Type type, int priority, int title, CharSequence singleMessage, int singleText, HintAction action) {
        // Here title reaches the dialog only through title(title); DialogHint.make receives just
        // the message, the button text and the action.
        DialogHint.make(type, this, singleMessage, singleText, action)
                .priority(priority)
                .title(title)
                .show();
    }

    @Override
    public void onReceivedSingleDialogNotify(DialogConfig.Type type, int priority, int title, int singleMessage, int singleText, HintAction action) {
        DialogHint.make(type, this, singleMessage, singleText, action)
                .priority(priority)
                .title(title)
                .show();
    }

    @Override
    public final void onReceivedMultiDialogNotify(DialogConfig.Type type, int priority, int message, int positive, int negative, HintAction positiveAction, HintAction negativeAction) {
        DialogHint.make(type, this, message, positive, positiveAction, negative, negativeAction)
                .priority(priority)
                .show();
    }

    @Override
    public final void onReceivedMultiDialogNotify(int index, DialogConfig.Type type, int priority, int message, int positive, int negative, HintAction positiveAction, HintAction negativeAction) {
        DialogHint.make(type, index, this, message, positive, positiveAction, negative, negativeAction)
                .priority(priority)
                .show();
    }

    @Override
    public final void onReceivedMultiDialogNotify(DialogConfig.Type type, int priority, String message, int positive, int negative, HintAction positiveAction, HintAction negativeAction) {
        DialogHint.make(type, this, message, positive, positiveAction, negative, negativeAction)
                .priority(priority)
                .show();
    }

    @Override
    public final void onReceivedMultiDialogNotify(DialogConfig.Type type, int priority, int title, int message, HintAction positiveAction, HintAction negativeAction, int extraHint, Object... args) {
        // The argument order differs from this method's parameters: make takes title,
        // positiveAction, message and negativeAction, then extraHint and args.
        DialogHint.make(type, this, title, positiveAction, message, negativeAction, extraHint, args)
                .priority(priority)
                .show();
    }

    @Override
    public final void onReceivedMultiDialogNotify(int index, DialogConfig.Type type, int priority, int title, int message, HintAction positiveAction, HintAction negativeAction, int extraHint, Object... args) {
        DialogHint.make(type, index, this, title, positiveAction, message, negativeAction, extraHint, args)
                .priority(priority)
                .show();
    }

    @Override
    public final void onReceivedSingleDialogNotifyOnTop(int index, DialogConfig.Type type, int priority, int singleMessage, int positiveText, HintAction singleAction) {
        // The OnTop variants attach the dialog to the activity returned by ActivityStack.getTop
        // rather than to this one.
        DialogHint.make(type, index, ActivityStack.getTop(), singleMessage, positiveText, singleAction)
                .priority(priority)
                .show();
    }

    @Override
    public void onReceivedSingleDialogNotifyOnTop(int index, DialogConfig.Type type, int priority, CharSequence singleMessage, int singleText, HintAction singleAction) {
        DialogHint.make(type, index, ActivityStack.getTop(), singleMessage, singleText, singleAction)
                .priority(priority)
                .show();
    }

    @Override
    public final void onReceivedCloseAllDialogHintInstructions() {
        DialogHint.hideOwnDialog(this);
    }

    @Override
    public final void onReceivedOneItemOperatorTable(OperatorConfig.OneItem<?>... items) {
        // The overloads taking only items pick the OperatorConfig.Type that matches the item kind
        // (One, Two or Three) and delegate to the typed overload.
        onReceivedOneItemOperatorTable(OperatorConfig.Type.One, items);
    }

    @Override
    public final void onReceivedOneItemOperatorTable(OperatorConfig.Type<OperatorConfig.OneItem<?>> type, OperatorConfig.OneItem<?>... items) {
        OperatorTable.make(type, this)
                .addItems(items)
                .show();
    }

    @Override
    public final void onReceivedTwoItemOperatorTable(OperatorConfig.TwoItem<?>... items) {
        onReceivedTwoItemOperatorTable(OperatorConfig.Type.Two, items);
    }

    @Override
    public final void onReceivedTwoItemOperatorTable(OperatorConfig.Type<OperatorConfig.TwoItem<?>> type, OperatorConfig.TwoItem<?>... items) {
        OperatorTable.make(type, this)
                .addItems(items)
                .show();
    }

    @Override
    public final void onReceivedThreeItemOperatorTable(OperatorConfig.ThreeItem<?>... items) {
        onReceivedThreeItemOperatorTable(OperatorConfig.Type.Three, items);
    }

    @Override
    public final void onReceivedThreeItemOperatorTable(OperatorConfig.Type<OperatorConfig.ThreeItem<?>> type, OperatorConfig.ThreeItem<?>... items) {
        OperatorTable.make(type, this)
                .addItems(items)
                .show();
    }

    @Override
    public void onReceivedConfigureResultInstructions(int resultCode, Intent intent) {
        // Sets the result without finishing; the activity keeps running until a finish instruction
        // arrives.
        setResult(resultCode, intent);
    }

    @Override
    public final void onReceivedFinishInstructions() {
        finish();
    }

    @Override
    public final void onReceivedFinishInstructions(int resultCode, Intent intent) {
        // setResult comes before finish, so the result is in place when the activity closes.
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public final void onReceivedDelayFinishInstructions(int delayMillis) {
        // Nothing happens, not even an immediate finish, when no content view has been set or
        // delayMillis is 0 or negative. Example: with 1500 the finish runs about 1.5 s later
        // through onReceivedFinishInstructions, and so reaches the presenter's onIViewFinishing.
        if (mContentView != null && delayMillis > 0) {
            mContentView.postDelayed(this::onReceivedFinishInstructions, delayMillis);
        }
    }

    @Override
    public final void onReceivedDelayFinishInstructions(int resultCode, Intent intent, int delayMillis) {
        if (mContentView != null && delayMillis > 0) {
            // The lambda captures resultCode and intent, and they are applied by setResult only
            // when the delay has elapsed, just before finish.
            mContentView.postDelayed(() -> onReceivedFinishInstructions(resultCode, intent), delayMillis);
        }
    }


    /*================================================================*/


    /**
     * 在 presenter 与 model 设置完成后调用，供子类进行初始化
     */
    protected void onInitFuture() {
    }

    /**
     * 提供 presenter，在 onCreate 中调用后会给{@link #mPresenter}设置 VM
     */
    protected abstract P providePresenter();

    /**
     * 提供 model，交由{@link #mPresenter}持有
     */
    protected abstract M provideModel();

    @Override
    public final FragmentActivity onProvideViewInstance() {
        // Both providers return this activity itself as the IView's FragmentActivity.
        return this;
    }

    @Override
    public final FragmentActivity provideFragmentAct() {
        return this;
    }

    protected final void supportStatusBar(boolean supportBlackFont) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above the translucent flags are cleared, so the transparent status bar
            // colour set below can take effect, drawn by the window through
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 指定状态栏是否为深色字体
            int value;
            // Dark status bar icons need API 23. With supportBlackFont false, or on API 21 and 22,
            // only the fullscreen and stable layout flags are set, so content is laid out behind
            // the status bar either way.
            if (supportBlackFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                value = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                value = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            window.getDecorView().setSystemUiVisibility(value);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (attributes != null) {
                    // On API 28 and above the window may lay out into the display cutout along the
                    // short edges, so content reaches the top of notched screens.
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(attributes);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 and 20 have no status bar colour setter, so a translucent status bar is used
            // instead; below API 19 nothing changes.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 切换状态栏亮色模式
     *
     * @param dark 是否设置状态栏亮色
     */
    private void changeStatusBarLight(boolean dark) {
        Window window = getWindow();
        if (window != null) {
            View decor = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Reads the current flags and toggles only the light status bar bit, so the other
                // system UI flags survive. True sets the bit and false clears it; below API 23
                // nothing changes.
                int ui = decor.getSystemUiVisibility();
                if (dark) {
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(ui);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            }
        }
    }

    /**
     * title 构造 StatusBar
     */
    protected final void supportTitleView(View title, boolean padding) {
        if (title == null) {
            return;
        }
        // API 21 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // title 增加 statusBar 高度
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            // WRAP_CONTENT and MATCH_PARENT are negative sentinel values, so only an explicit
            // height is grown; adding to a sentinel would give a meaningless size.
            if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                // Example: a 144 px title with a 72 px status bar becomes 216 px. The params
                // object is changed in place.
                lp.height += getStatusBarHeight();
            }
            title.setFitsSystemWindows(false);
            // title padding 增加 statusBar 真实高度
            if (padding) {
                // With padding true, the top padding also grows by the status bar height and
                // pushes the title's contents below the bar; the height and padding adjustments
                // can both apply.
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + getStatusBarHeight()
                        , title.getPaddingRight(), title.getPaddingBottom());
            }
            return;
        }
        // API 19 ~ 21 之间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 and 20 get the same adjustments as 21 and above, matching the translucent
            // status bar that supportStatusBar sets on those versions.
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.height += getStatusBarHeight();
            }
            title.setFitsSystemWindows(false);
            // title padding 增加 statusBar 真实高度
            if (padding) {
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + getStatusBarHeight()
                        , title.getPaddingRight(), title.getPaddingBottom());
            }
            return;
        }

        // API 19以下，不需要特殊处理 statusBar
        title.setFitsSystemWindows(false);
    }

    /**
     * 内容视图构造 StatusBar 适配屏幕
     */
    protected final void supportContentView(View content) {
        if (content == null) {
            return;
        }
        // API 21 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 使用 padding 的兼容方案
            content.setFitsSystemWindows(false);
            // A ViewGroup also stops clipping to its padding. Both a ViewGroup and a plain View
            // are pushed down by the status bar height.
            if (content instanceof ViewGroup) {
                ((ViewGroup) content).setClipToPadding(false);
                // Example: a top padding of 0 becomes the status bar height, so the first child
                // starts below the bar; with clipToPadding off, scrolled content can still draw
                // underneath it.
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + getStatusBarHeight()
                        , content.getPaddingRight(), content.getPaddingBottom());
            } else {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + getStatusBarHeight()
                        , content.getPaddingRight(), content.getPaddingBottom());
            }
            return;
        }
        // API 19 ~ 21 之间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 使用 padding 的兼容方案
            content.setFitsSystemWindows(false);
            if (content instanceof ViewGroup) {
                ((ViewGroup) content).setClipToPadding(false);
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + getStatusBarHeight()
                        , content.getPaddingRight(), content.getPaddingBottom());
            } else {
                content.setPadding(content.getPaddingLeft(), content.getPaddingTop() + getStatusBarHeight()
                        , content.getPaddingRight(), content.getPaddingBottom());
            }
            return;
        }

        // API 19以下，不需要特殊处理 statusBar
        content.setFitsSystemWindows(true);
        // Below API 19 the content is left for the system to fit to the window insets and clips to
        // its padding again, with no manual padding.
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).setClipToPadding(true);
        }
    }

    /**
     * 状态栏高度缓存，-1 表示尚未获取
     */
    static int mStatusBarHeight = -1;

    protected final int getStatusBarHeight() {
        // -1 means the height has not been read yet. The first call fetches it from StatusBarUtil,
        // and later calls on any instance return the cached value; the check is repeated inside a
        // lock on the class before fetching.
        if (mStatusBarHeight == -1) {
            synchronized (BasePermissionMVPFrameActivity.class) {
                if (mStatusBarHeight == -1) {
                    mStatusBarHeight = StatusBarUtil.getStatusBarHeight(this);
                }
            }
        }
        return mStatusBarHeight;
    }

    /**
     * 获取栈顶上的沉浸式悬浮显示
     *
     * @param type           悬浮类型
     * @param isCustomTime   是否是自定义时间
     * @param showDuration   自定义显示时长
     * @param isCustomColor  是否是自定义颜色
     * @param background     悬浮的颜色
     * @param title          标题
     * @param text           显示文案
     * @param hintLineAction 跳转路径
     * @param action         操作路径
     */
    private void showImmersiveHintOnTop(ImmersiveConfig.Type type, boolean isCustomTime
            , long showDuration, boolean isCustomColor, int background
            , String title, String text, String hintLineAction, HintAction action) {
        // With an action present and a ChatActivity anywhere in ActivityStack, the hint is
        // anchored to this activity; otherwise it goes on the top of the stack.
        Activity host;
        // 有操作且 ChatActivity 存在时，弹在当前 act 上
        if (action != null && ActivityStack.isExist(ChatActivity.class)) {
            host = this;
        } else {
            // 其它常规情况下，弹在 top act 上
            host = ActivityStack.getTop();
        }
        // 正在销毁时改用其后的 act
        if (host != null && host.isFinishing()) {
            // A finishing host is swapped for ActivityStack.getAfter(host); if that is null or
            // also finishing, the check below falls back to this activity.
            host = ActivityStack.getAfter(host);
        }

        // === 尝试跳过一些特殊页面
        ImmersiveHint hint;
        // Example: when the chosen host is a RoomActivity2 or a TextInputActivity, or no usable
        // host was found, the hint is made on this activity instead.
        if (host == null || host.isFinishing() || host instanceof RoomActivity2
                || host instanceof TextInputActivity) {
            // 这几个页面如果弹出 immersive hint ，需要重置在当前 act 上
            hint = ImmersiveHint.make(type, this, title, text, hintLineAction, action);
        } else {
            // 其余页面使用上面获取的栈顶 act
            hint = ImmersiveHint.make(type, host, title, text, hintLineAction, action);
        }

        if (isCustomColor) {
            // The colour is set after make, so it replaces whatever colour the hint was created
            // with.
            hint.redefineBackgroundColor(background);
        }

        if (isCustomTime) {
            // A custom duration uses show(showDuration); every other caller passes false and 0 and
            // takes the no-argument show.
            hint.show(showDuration);
        } else {
            hint.show();
        }
    }
}
