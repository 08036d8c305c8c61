package com.pelnoren.chunk.app.base.mvp;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Contract binding the three MVP layers: a presenter that receives lifecycle and result callbacks,
 * a model, and a view that carries out UI instructions (toasts, hints, dialogs, operator tables,
 * loading, navigation, finishing). Presenters talk to the screen only through the IView methods,
 * so a new kind of UI instruction has to be added here and in every view implementation.
 */
public interface MVPFrameContract {

    /**
     * MVP架构体系P层基类，作为一个回调代理
     * @param <V>  与之搭配的V层接口，约束关联的V层
     * @param <M>  为V层支持服务的M层接口
     */
    abstract class IPresenter<V extends IView, M extends IModel> {

        /**
         * Outcome codes for one permission request, delivered as the requestResult argument of
         * PermissionRequestCallback. Exception is 0, so an int left at its default reads as an
         * exception rather than as granted or denied.
         */
        protected static final int PERMISSION_REQUEST_RESULT_EXCEPTION =   0;
        protected static final int PERMISSION_REQUEST_RESULT_GRANTED = 1;
        protected static final int PERMISSION_REQUEST_RESULT_DENIED = 2;

        /**
         * Source-retained IntDef, so only lint checks it. At runtime any int can still reach code
         * annotated with it, and switches over these values should handle unknown input.
         */
        @IntDef(value = {
                PERMISSION_REQUEST_RESULT_EXCEPTION,
                PERMISSION_REQUEST_RESULT_GRANTED,
                PERMISSION_REQUEST_RESULT_DENIED})
        @Retention(RetentionPolicy.SOURCE)
        @interface PermissionRequestResult {
        }

        //V层实例对象
        public V mView;

        //M层实例对象
        public M mModel;

        /**
         * 注入VM实例。
         */
        final void setVM(V v, M m){
            // Package-private and final, so only code in this package can inject the layers and
            // subclasses cannot override the injection. Until it runs, mView and mModel are null,
            // so presenter code must not use them before the injection step. Nothing here prevents
            // passing null, or calling it again to swap layers.
            this.mView = v;
            this.mModel = m;
        }

        /**
         * view创建时回调。
         */
        protected void onIViewCreated(){}

        /**
         * view启动时回调。
         */
        protected void onIViewStarted(){}

        /**
         * view重新启动时回调。
         */
        protected void onIViewRestarted(){}

        /**
         * view显现时回调。
         */
        protected void onIViewResumed(){}

        /**
         * view不再显现时回调。
         */
        protected void onIViewPaused(){}

        /**
         * view不再显示时回调。
         */
        protected void onIViewStopped(){}

        /**
         * view销毁时回调。
         */
        protected void onIViewDestroyed(){}

        /**
         * view关闭之前回调。
         */
        protected void onIViewFinishing(){}

        /**
         * Default no-op; override to write presenter state into outState so it survives the view
         * being recreated. Keys must match what onIViewRestoreInstanceState reads back.
         */
        protected void onIViewSaveInstanceState(Bundle outState) {
        }

        /**
         * Default no-op; reads back what onIViewSaveInstanceState stored. The bundle holds only
         * keys this presenter wrote, so missing keys must fall back to defaults.
         */
        protected void onIViewRestoreInstanceState(Bundle savedInstanceState) {
        }

        /**
         * Default no-op. Receives results of screens opened through
         * onReceivedOpenActivityForResultInstructions; match on the same requestCode that was
         * passed there, and expect data may be null when the opened screen set no result intent.
         */
        protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        }

        /**
         * Default no-op. Receives the raw platform arrays, where permissions and grantResults line
         * up by index. Either array may be empty if the request was interrupted, so check lengths
         * before indexing.
         */
        protected void handleRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        /**
         * 接收首次启动时的Intent回调。
         */
        protected void onIViewReceivedIntent(Intent intent, boolean fromActivity, Bundle savedInstanceState) {
        }

        /**
         * 接收再次启动时的Intent回调。
         */
        protected void onIViewReceivedNewIntent(Intent intent) {
        }
    }

    /**
     * Per-permission callback: each permission in a request reports separately, with its
     * requestCode so concurrent requests can be told apart.
     */
    interface PermissionRequestCallback {

        /**
         * requestResult is one of the PermissionRequestResult values (0 exception, 1 granted, 2
         * denied).
         */
        void onRequestPermissionResult(int requestCode, @NonNull String permission, int requestResult);
    }

    /**
     * MVP架构体系M层基类，用于异步任务执行或耗时操作。
     */
    interface IModel{

    }


    /**
     * MVP架构体系V层基类。
     * @param <T> 表现层实例。{@link #onProvideViewInstance()}
     */
    interface IView<T> {

        /**
         * Returns the concrete screen object of type T, such as the activity or fragment.
         * Presenters use it when they need the real instance rather than the IView facade.
         */
        T onProvideViewInstance();

        /**
         * Host activity used for work that needs an activity, such as showing dialogs or starting
         * screens. Callers should allow for it being unavailable once the view is detached.
         */
        FragmentActivity provideFragmentAct();

        /**
         * App内Toast提醒。
         */
        void onReceivedToastNotify(@StringRes int messageResId);

        /**
         * App内Toast提醒。
         */
        void onReceivedToastNotify(String message);

        /**
         * App内Toast提醒。
         */
        void onReceivedToastNotify(@StringRes int messageResId, int type);

        /**
         * App内Toast提醒。
         */
        void onReceivedToastNotify(String message, int type);

        /**
         * App内沉浸式的提醒。
         * @param type
         * @param message
         */
        void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, String message);

        /**
         * App内沉浸式的提醒。
         * @param type
         * @param messageResId
         */
        void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, @StringRes int messageResId);

        /**
         * App内沉浸式的提醒。
         * @param type
         * @param title
         * @param message
         */
        void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, String title, String message);

        /**
         * App内沉浸式的提醒。
         * @param type
         * @param title
         * @param messageResId
         */
        void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, String title, @StringRes int messageResId);

        /**
         * App内沉浸式的提醒。
         * @param type
         * @param message
         * @param buttonText
         * @param action
         */
        void onReceivedImmersiveHintNotify(ImmersiveConfig.Type type, String message, String buttonText, HintAction action);

        /**
         * App内沉浸式的提醒，更换颜色。
         * @param type
         * @param colorValue
         * @param message
         */
        void onReceivedImmersiveHintNotifyByCustomColor(ImmersiveConfig.Type type, int colorValue, String message);

        /**
         * App内沉浸式的提醒，更换时长。
         * @param type
         * @param expendTime
         * @param message
         */
        void onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type type, long expendTime, String message);

        /**
         * App内沉浸式的提醒，更换时长，并可添加交互。
         * @param type
         * @param expendTime
         * @param message
         * @param buttonText
         * @param action
         */
        void onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type type, long expendTime, String message, String buttonText, HintAction action);

        /**
         * App内并列式对话框的提醒。
         * @param type
         * @param startDrawableRes
         * @param titleRes
         * @param messageRes
         * @param positiveContentRes
         * @param positiveAction
         */
        void onReceivedSingleDialogNotify(DialogConfig.Type type, @DrawableRes int startDrawableRes, @StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveContentRes, HintAction positiveAction);

        /**
         * App内并列式对话框的提醒。
         * @param type
         * @param titleRes
         * @param messageRes
         * @param positiveContentRes
         * @param positiveAction
         */
        void onReceivedSingleDialogNotify(DialogConfig.Type type, @StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveContentRes, HintAction positiveAction);

        /**
         * App内并列式对话框的提醒。
         * @param type
         * @param startDrawableRes
         * @param titleRes
         * @param message
         * @param positiveContentRes
         * @param positiveAction
         */
        void onReceivedSingleDialogNotify(DialogConfig.Type type, @DrawableRes int startDrawableRes, @StringRes int titleRes, CharSequence message, @StringRes int positiveContentRes, HintAction positiveAction);

        /**
         * App内并列式对话框的提醒。
         * @param type
         * @param titleRes
         * @param message
         * @param positiveContentRes
         * @param positiveAction
         */
        void onReceivedSingleDialogNotify(DialogConfig.Type type, @StringRes int titleRes, CharSequence message, @StringRes int positiveContentRes, HintAction positiveAction);

        /**
         * App内并列式对话框的提醒，需回调结果时使用。
         * 注意：回调结果需重构{@link IView#onReceivedConfigureResultInstructions(int, Intent)}方法。
         * @param requestCode
         * @param type
         * @param titleRes
         * @param messageRes
         * @param positiveContentRes
         * @param positiveAction
         */
        void onReceivedSingleDialogNotify(int requestCode, DialogConfig.Type type, @StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveContentRes, HintAction positiveAction);

        /**
         * App内并列式对话框的提醒，需回调结果时使用。
         * 注意：回调结果需重构{@link IView#onReceivedConfigureResultInstructions(int, Intent)}方法。
         * @param requestCode
         * @param type
         * @param titleRes
         * @param message
         * @param positiveContentRes
         * @param positiveAction
         */
        void onReceivedSingleDialogNotify(int requestCode, DialogConfig.Type type, @StringRes int titleRes, CharSequence message, @StringRes int positiveContentRes, HintAction positiveAction);

        /**
         * App内并列式对话框的提醒，需回调结果时使用，重写布局使用。
         * 注意：回调结果需重构{@link IView#onReceivedConfigureResultInstructions(int, Intent)}方法。
         * @param requestCode
         * @param type
         * @param titleRes
         * @param message
         * @param positiveContentRes
         * @param positiveAction
         * @param customLayoutRes
         */
        void onReceivedSingleDialogNotify(int requestCode, DialogConfig.Type type, @StringRes int titleRes, CharSequence message, @StringRes int positiveContentRes, HintAction positiveAction, @LayoutRes int customLayoutRes);

        /**
         * App内并列式对话框的提醒，需回调结果时使用。
         * 注意：回调结果需重构{@link IView#onReceivedConfigureResultInstructions(int, Intent)}方法。
         * @param requestCode
         * @param type
         * @param startDrawableRes
         * @param titleRes
         * @param messageRes
         * @param positiveContentRes
         * @param positiveAction
         * @param negativeAction
         */
        void onReceivedMultiDialogNotify(int requestCode, DialogConfig.Type type, @DrawableRes int startDrawableRes, @StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveContentRes,
                                         HintAction positiveAction, HintAction negativeAction);

        /**
         * App内并列式对话框的提醒，需回调结果时使用，重写布局使用。
         * 注意：回调结果需重构{@link IView#onReceivedConfigureResultInstructions(int, Intent)}方法。
         * @param requestCode
         * @param type
         * @param startDrawableRes
         * @param titleRes
         * @param messageRes
         * @param positiveAction
         * @param negativeAction
         * @param customLayoutRes
         * @param formatArgs
         */
        void onReceivedMultiDialogNotify(int requestCode, DialogConfig.Type type, @DrawableRes int startDrawableRes, @StringRes int titleRes, @StringRes int messageRes,
                                         HintAction positiveAction, HintAction negativeAction, @LayoutRes int customLayoutRes, Object... formatArgs);

        /**
         * App内置顶式对话框的提醒，需回调结果时使用。
         * 注意：回调结果需重构{@link IView#onReceivedConfigureResultInstructions(int, Intent)}方法。
         * @param requestCode
         * @param type
         * @param titleRes
         * @param messageRes
         * @param positiveContentRes
         * @param positiveAction
         */
        void onReceivedSingleDialogNotifyOnTop(int requestCode, DialogConfig.Type type, @StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveContentRes, HintAction positiveAction);

        /**
         * App内置顶式对话框的提醒，需回调结果时使用。
         * 注意：回调结果需重构{@link IView#onReceivedConfigureResultInstructions(int, Intent)}方法。
         * @param requestCode
         * @param type
         * @param titleRes
         * @param message
         * @param positiveContentRes
         * @param positiveAction
         */
        void onReceivedSingleDialogNotifyOnTop(int requestCode, DialogConfig.Type type, @StringRes int titleRes, CharSequence message, @StringRes int positiveContentRes, HintAction positiveAction);

        /**
         * App内并列式对话框的提醒。
         * @param type
         * @param startDrawableRes
         * @param titleRes
         * @param messageRes
         * @param positiveContentRes
         * @param positiveAction
         * @param negativeAction
         */
        void onReceivedMultiDialogNotify(DialogConfig.Type type, @DrawableRes int startDrawableRes, @StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveContentRes,
                                         HintAction positiveAction, HintAction negativeAction);

        /**
         * App内并列式对话框的提醒，重写布局使用。
         * @param type
         * @param startDrawableRes
         * @param titleRes
         * @param messageRes
         * @param positiveAction
         * @param negativeAction
         * @param customLayoutRes
         * @param formatArgs
         */
        void onReceivedMultiDialogNotify(DialogConfig.Type type, @DrawableRes int startDrawableRes, @StringRes int titleRes, @StringRes int messageRes,
                                         HintAction positiveAction, HintAction negativeAction, @LayoutRes int customLayoutRes, Object... formatArgs);

        /**
         * App内并列式对话框的提醒。
         * @param type
         * @param titleRes
         * @param message
         * @param positiveContentRes
         * @param negativeContentRes
         * @param positiveAction
         * @param negativeAction
         */
        @Deprecated
        void onReceivedMultiDialogNotify(DialogConfig.Type type, @StringRes int titleRes, String message, @StringRes int positiveContentRes, @StringRes int negativeContentRes,
                                                HintAction positiveAction, HintAction negativeAction);

        /**
         * App内对话框的关闭。
         */
        void onReceivedCloseAllDialogHintInstructions();

        /**
         * App内操作列表弹窗提醒。
         * @param type
         * @param items
         */
        void onReceivedOneItemOperatorTable(OperatorConfig.Type<OperatorConfig.OneItem<?>> type,
                                            @NonNull OperatorConfig.OneItem<?>  ...items);

        /**
         * App内操作列表弹窗提醒。
         * @param items
         */
        void onReceivedOneItemOperatorTable(@NonNull OperatorConfig.OneItem<?>  ...items);

        /**
         * App内操作列表弹窗提醒。
         * @param type
         * @param items
         */
        void onReceivedTwoItemOperatorTable(OperatorConfig.Type<OperatorConfig.TwoItem<?>> type,
                                            @NonNull OperatorConfig.TwoItem<?>  ...items);

        /**
         * App内操作列表弹窗提醒。
         * @param items
         */
        void onReceivedTwoItemOperatorTable(@NonNull OperatorConfig.TwoItem<?>  ...items);

        /**
         * App内操作列表弹窗提醒。
         * @param type
         * @param items
         */
        void onReceivedThreeItemOperatorTable(OperatorConfig.Type<OperatorConfig.ThreeItem<?>> type,
                                              @NonNull OperatorConfig.ThreeItem<?>  ...items);

        /**
         * App内操作列表弹窗提醒。
         * @param items
         */
        void onReceivedThreeItemOperatorTable(@NonNull OperatorConfig.ThreeItem<?>  ...items);

        /**
         * 接收显示加载指令。
         */
        void onReceivedDisplayLoadingInstructions();

        /**
         * 接收隐藏加载指令。
         */
        void onReceivedDismissLoadingInstructions();

        /**
         * 跳转Activity指令。
         * @param intent
         * @param isFinish
         */
        void onReceivedOpenActivityInstructions(Intent intent, boolean isFinish);

        /**
         * 跳转Activity指令。
         * @param targetActivityClass
         * @param bundle
         * @param isFinish
         */
        void onReceivedOpenActivityInstructions(Class targetActivityClass, Bundle bundle, boolean isFinish);

        /**
         * 跳转Activity指令，自带回调。
         * 注意：回调结果需重构{@link IView#onReceivedConfigureResultInstructions(int, Intent)}方法。
         * @param intent
         * @param requestCode
         * @param isFinish
         */
        void onReceivedOpenActivityForResultInstructions(Intent intent, int requestCode, boolean isFinish);

        /**
         * 跳转Activity指令，自带回调。
         * 注意：回调结果需重构{@link IView#onReceivedConfigureResultInstructions(int, Intent)}方法。
         * @param targetActivityClass
         * @param bundle
         * @param requestCode
         * @param isFinish
         */
        void onReceivedOpenActivityForResultInstructions(Class targetActivityClass, Bundle bundle, int requestCode, boolean isFinish);

        /**
         * 接收回调设置结果指令。
         * @param code
         * @param intent
         */
        void onReceivedConfigureResultInstructions(int code, Intent intent);

        /**
         * 接收界面关闭指令。
         */
        void onReceivedFinishInstructions();

        /**
         * 接收界面关闭指令。
         */
        void onReceivedFinishInstructions(int resultCode, Intent intent);

        /**
         * 接收延迟界面关闭指令。
         * @param delay
         */
        void onReceivedDelayFinishInstructions(int delay);

        /**
         * 接收延迟界面关闭指令。
         * @param delay
         * @param intent
         * @param resultCode
         */
        void onReceivedDelayFinishInstructions(int delay, Intent intent, int resultCode);

        /**
         * 将任务投递到UI线程执行。
         * @param runnable
         */
        void onPostToUi(Runnable runnable);
    }
}
