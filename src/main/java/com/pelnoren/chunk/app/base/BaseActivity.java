/*
 * Abstract activity base that adds shared lifecycle, key handling and activity-launch behaviour
 * for subclasses. onCreate may install the decor view early, runs super, then calls the subclass
 * hooks receiveParam, initViews and initData in that order. onResume and onPause notify
 * BaseActivityManager; onResume also cancels notifications, and both acquire or drop a weakly held
 * AudioManager used for volume-key interception. The launch helpers catch launch failures, wrap
 * them in StartActivityException or StartActivitiesException with a summary of the intent, and
 * report them through LogApi. Some of them rethrow instead when the
 * MC_FLAG_IGNORE_START_ACTIVITY_EXCEPTION flag is set. Forced-offline handling clears user state
 * and shows a blocking dialog that leads to LoginActivity.
 */
package com.pelnoren.chunk.app.base;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnoren.branch.analysis.BranchManager;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.model.user.UserDataClear;
import com.pelnoren.chunk.media.v55.MediaPlayerManager;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import party.xlog.android.sdk.LogApi;

/**
 * Base activity for manager activity.
 * <p>
 * Each orientation activity must inherits from the activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 标志位：被此标志的Intent在启动Activity发生异常后不进行日志打印。
     */
    public static final String MC_FLAG_IGNORE_START_ACTIVITY_EXCEPTION = "MC_IGNORE_START_ACTIVITY_EXCEPTION";

    /**
     * 标志位：默认转场动画。子类初始化时可更改。
     */
    private boolean hasDefaultTransitionAnim = true;

    /**
     * 标志位：是否拦截媒体音量。
     */
    private boolean hasInterceptMediaVolume = false;

    /**
     * 标志位：拦截媒体音量时，是否忽略当前的音频模式。
     */
    private boolean hasForceToAudioModeNormal = false;

    /**
     * 标志位：拦截媒体键盘功能键。
     */
    private boolean hasInterceptHeadsetHook = false;

    /**
     * Subclass hook called from onCreate after receiveParam and before initData, once
     * super.onCreate has run.
     */
    protected abstract void initViews();

    protected abstract void initData();

    /**
     * Called first of the three hooks, so incoming parameters are read before views and data are
     * set up.
     */
    protected abstract void receiveParam();

    /**
     * Filled only on resume while media-volume interception is enabled, and cleared on pause.
     * Volume keys can therefore only be intercepted between those two callbacks.
     */
    private WeakReference<AudioManager> mInterceptMediaAudioManager;

    /**
     * Filled lazily by checkNotification and fetched again once the weak referent has been
     * collected.
     */
    private WeakReference<NotificationManager> mNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so when a subclass returns true from
        // hasTryContentFrameLayout the decor view exists before the superclass creation logic.
        checkWindowDecorPadding();
        super.onCreate(savedInstanceState);
        // Order matters: parameters are read first, then views are built, then data is loaded, so
        // initData can rely on views from initViews.
        receiveParam();
        initViews();
        initData();
        // Autofill is switched off only on API 29 exactly, not on later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            disableAutoFill();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language manager wraps the context before the superclass stores it, so resources and
        // configuration seen by this activity come from the wrapped context.
        newBase = LangManager.instance().attachBaseContext(newBase);
        super.attachBaseContext(newBase);
    }

    private void checkWindowDecorPadding() {
        if (hasTryContentFrameLayout()) {
            Window window = getWindow();
            if (null != window) {
                // Forces the decor view to be installed.
                window.getDecorView();
            }
        }
    }

    /**
     * The default of false leaves the decor view to be installed lazily; a subclass returns true
     * to force early installation in onCreate.
     */
    protected boolean hasTryContentFrameLayout() {
        return false;
    }

    protected void setKeepScreenOn() {
        Window window = getWindow();
        if (null != window) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void removeScreenOn() {
        Window window = getWindow();
        if (null != window) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 用户被强制下线处理
     */
    public synchronized boolean onUserForceOffline(String eMsg) {
        // Runs in this order: user data is cleared, the branch session is logged out, IM is reset,
        // then an uncancelable dialog with priority 400 is shown whose confirm action calls
        // onLoginOut. Playback stops right after the dialog is shown, not after confirm. The
        // method always returns true.
        UserDataClear.clearUserData();
        BranchManager.ins().logout(this);
        IMManagerParty.reset(getApplicationContext());
        DialogHint.make(DialogConfig.Type.UnCancelable, this, TextUtils.isEmpty(eMsg) ? getString(R.string.error_http_login_force_offline) : eMsg,
                R.string.confirm, new HintAction() {
                    @Override
                    public void onAction() {
                        onLoginOut();
                    }
                }).priority(400).show();
        MediaPlayerManager.ins().stopPlayback();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume notifies the shared manager, cancels all notifications and, if volume
        // interception is on, acquires the AudioManager. onPause reverses only the audio
        // acquisition.
        BaseActivityManager.ins().onResume(this);
        checkNotification();
        checkInterceptMediaVolumeEnv(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        BaseActivityManager.ins().onPause(this);
        checkInterceptMediaVolumeEnv(false);
    }

    @Override
    public void finish() {
        // Dialogs owned by this activity are hidden both here and in onDestroy, so they go away
        // whether the activity finishes itself or is destroyed another way.
        DialogHint.hideOwnDialog(this);
        super.finish();
    }

    @Override protected void onDestroy() {
        DialogHint.hideOwnDialog(this);
        // Exceptions thrown by the superclass teardown are caught and dropped, so onDestroy never
        // propagates them.
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized void onBackPressed() {
        // Once finishing, a further back press neither runs the superclass handling nor plays the
        // transition again.
        if (isFinishing()) {
            return;
        }
        // An IllegalStateException from the superclass is swallowed, and the exit animation below
        // still plays in that case.
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
        }
        if (hasDefaultTransitionAnim) {
            animRightToLeft();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Volume keys are handled only while interception is enabled. A true result makes the
        // method skip super.onKeyDown for that key.
        if (hasInterceptMediaVolume && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            result = onInterceptMediaVolume(keyCode);
        }
        if (hasInterceptHeadsetHook) {
            // The headset hook and the listed media keys all go to onInterceptHeadsetMedia, whose
            // default of true consumes them. Other keys keep the result set above.
            switch (keyCode) {
                case KeyEvent.KEYCODE_HEADSETHOOK: {
                    result = onInterceptHeadsetMedia();
                }
                break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_CLOSE:
                case KeyEvent.KEYCODE_MEDIA_EJECT:
                case KeyEvent.KEYCODE_MEDIA_RECORD: {
                    result = onInterceptHeadsetMedia();
                }
                break;
            }
        }
        // Runs for every key, whether or not it was intercepted, before the result decides whether
        // the superclass sees the key.
        superLogicOnKeyDown(keyCode,event);
        return result ? result : super.onKeyDown(keyCode, event);
    }

    /**
     * 设置是否拦截媒体键盘功能键的监听。
     *
     * @param hasInterceptHeadsetHook true: 拦截监听，支持多级思路(成功拦截一级即停止)；false: 不拦截事件，可定制思路(若子类有自己的逻辑，可写这里)。
     */
    protected final void setInterceptHeadsetMedia(boolean hasInterceptHeadsetHook) {
        // Takes effect on the next key event, since onKeyDown reads the flag directly and nothing
        // needs to be fetched.
        this.hasInterceptHeadsetHook = hasInterceptHeadsetHook;
    }

    /**
     * 设置是否拦截媒体音量的事件。
     *
     * @param hasInterceptMediaVolume 若多个界面都有音量调节需求(很常见)时，可以统一录音，将需求分为两种：1、非媒体类(铃声、通话、通知等特殊类型音量) --- 外部已有控制；2、媒体类(非特殊外的剩余音量)---现统一控制。
     */
    protected final synchronized void setInterceptMediaVolume(boolean hasInterceptMediaVolume) {
        setInterceptMediaVolume(hasInterceptMediaVolume, false);
    }

    /**
     * 设置是否拦截媒体音量的事件。
     *
     * @param hasInterceptMediaVolume    若多个界面都有音量调节需求(很常见)时，可以统一录音，将需求分为两种：1、非媒体类(铃声、通话、通知等特殊类型音量) --- 外部已有控制；2、媒体类(非特殊外的剩余音量)---现统一控制。
     * @param hasForceToAudioModeNormal true: 拦截时不论手机当前处于何种音频模式都调节媒体音量，只有当拦截模式为true时有效；false: 只在正常模式下调节媒体音量。
     */
    protected final synchronized void setInterceptMediaVolume(boolean hasInterceptMediaVolume, boolean hasForceToAudioModeNormal) {
        // Only the flags change here; the AudioManager is fetched on the next onResume. Set this
        // before the activity resumes, for example in initData, or volume keys return false and
        // reach the superclass until the following resume.
        this.hasInterceptMediaVolume = hasInterceptMediaVolume;
        this.hasForceToAudioModeNormal = hasForceToAudioModeNormal;
    }

    /**
     * 拦截媒体音量的事件前置校验。
     */
    private synchronized void checkInterceptMediaVolumeEnv(boolean resumed) {
        // With interception disabled, nothing is fetched or released.
        if (false == hasInterceptMediaVolume) {
            return;
        }
        if (resumed) {
            // A new AudioManager is fetched only when none is cached or the weak referent was
            // collected, so repeated resumes reuse the same one.
            if (null == mInterceptMediaAudioManager || null == mInterceptMediaAudioManager.get()) {
                AudioManager audioManager = getSystemServiceSafely(AUDIO_SERVICE);
                if (null != audioManager) {
                    mInterceptMediaAudioManager = new WeakReference<>(audioManager);
                }
            }
        } else {
            // Clearing on pause makes onInterceptMediaVolume return false until the next resume.
            if (null != mInterceptMediaAudioManager) {
                mInterceptMediaAudioManager.clear();
            }
            mInterceptMediaAudioManager = null;
        }
    }

    /**
     * 拦截媒体键盘媒体键：音量调节。
     *
     * @param keyCode @see {@link KeyEvent#KEYCODE_VOLUME_UP}、{@link KeyEvent#KEYCODE_VOLUME_DOWN} 只会传入这两种
     * @return 默认为false, onKeyDown(int keyCode, KeyEvent event) 方法不会被拦截。
     */
    protected synchronized boolean onInterceptMediaVolume(int keyCode) {
        boolean result = false;
        if (hasInterceptMediaVolume) {
            // Example: with force off and the phone in a call mode, the private helper returns
            // false and the key reaches super.onKeyDown. With force on, the music stream is
            // adjusted anyway.
            boolean changeModeNormal = hasForceToAudioModeNormal;
            AudioManager audioManager = null;
            if (null != mInterceptMediaAudioManager) {
                audioManager = mInterceptMediaAudioManager.get();
            }
            if (null != audioManager) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    // On API 21 and later, a device with fixed volume is left alone, so result
                    // stays false and the key goes to the superclass. Older versions always try
                    // the adjustment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (false == audioManager.isVolumeFixed()) {
                            result = onInterceptMediaVolume(audioManager, true, changeModeNormal);
                        }
                    } else {
                        result = onInterceptMediaVolume(audioManager, true, changeModeNormal);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (false == audioManager.isVolumeFixed()) {
                            result = onInterceptMediaVolume(audioManager, false, changeModeNormal);
                        }
                    } else {
                        result = onInterceptMediaVolume(audioManager, false, changeModeNormal);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 调整media 音量
     *
     * @param isRaise 是否增加
     * @return 默认为false, onKeyDown(int keyCode, KeyEvent event) 方法不会被拦截。
     */
    private boolean onInterceptMediaVolume(AudioManager audioManager, boolean isRaise, boolean changeModeNormal) {
        boolean result = false;
        if (null != audioManager) {
            try {
                // Moves STREAM_MUSIC one step with the volume UI shown. The key counts as consumed
                // only when this branch completes without throwing; any exception leaves the
                // result false.
                if (audioManager.getMode() == AudioManager.MODE_NORMAL || changeModeNormal) {
                    if (isRaise) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    } else {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    }
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 拦截媒体键盘功能键。
     * <p>
     * 注意：暂时只提供拦截功能。
     *
     * @return 默认为true, onKeyDown(int keyCode, KeyEvent event) 方法会被拦截。
     */
    protected boolean onInterceptHeadsetMedia() {
        // By default this consumes the headset and media keys routed here; an override returning
        // false lets them reach the superclass.
        return true;
    }

    /**
     * 该函数对getSystemService无保护的调用，做强制保护。
     */
    @SuppressWarnings("unchecked")
    public final <T> T getSystemServiceSafely(String name) {
        Object result = null;
        try {
            // Calls the superclass lookup directly, so a subclass override of getSystemService is
            // bypassed. An IllegalStateException yields null silently; any other exception is
            // reported through LogApi first and then null is returned, so callers must handle
            // null.
            result = super.getSystemService(name);
        } catch (IllegalStateException e) {
            result = null;
        } catch (Exception e) {
            LogApi.ins().report(e);
            result = null;
        }
        return (T) (null != result ? result : null);
    }

    /**
     * Reuses the cached manager while its weak referent is alive, otherwise fetches and caches a
     * new one. Failures in cancelAll are ignored, so a resume never fails here.
     */
    private synchronized void checkNotification() {
        NotificationManager nManager = null;
        if (null != mNotificationManager) {
            nManager = mNotificationManager.get();
        }
        if (null == nManager) {
            nManager = (NotificationManager) getSystemServiceSafely(NOTIFICATION_SERVICE);
            if (null != nManager) {
                mNotificationManager = new WeakReference<>(nManager);
            }
        }
        if (null != nManager) {
            try {
                nManager.cancelAll();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Controls only the right-to-left animation played after a back press.
     */
    protected void setDefaultTransitionAnim(boolean hasDefaultTransitionAnim) {
        this.hasDefaultTransitionAnim = hasDefaultTransitionAnim;
    }

    private void handleResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> childFragment = fragment.getChildFragmentManager().getFragments();
        if (null != childFragment && !childFragment.isEmpty()) {
            for (Fragment f : childFragment) {
                if (null != f) {
                    handleResult(f, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Routes through the two-argument override, so single-argument launches get the same
        // catch-and-report handling.
        startActivity(intent, null);
    }

    /**
     * 当一个Activity即将启动时优先取Bundle中的{@link #MC_FLAG_IGNORE_START_ACTIVITY_EXCEPTION}属性
     * 当Bundle为Null时才去取Intent的{@link #MC_FLAG_IGNORE_START_ACTIVITY_EXCEPTION}属性，Intent也为Null时返回false。
     *
     * @return true: 启动Activity时不打印异常，代码中自己处理
     */
    private boolean hasIgnoreStartActivityException(Intent intent, Bundle bundle) {
        // Example: an options bundle with the flag false and an intent extra of true gives false,
        // because a non-null bundle is the only source read. With a null bundle the intent extra
        // decides, and a null intent gives false.
        return null != bundle ? bundle.getBoolean(MC_FLAG_IGNORE_START_ACTIVITY_EXCEPTION, false)
                : null == intent ? false : intent.getBooleanExtra(MC_FLAG_IGNORE_START_ACTIVITY_EXCEPTION, false);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        try {
            // A failed launch is rethrown only when the ignore flag is set. Otherwise it is
            // wrapped with a summary of the intent, reported, and the call returns normally.
            super.startActivity(intent, options);
        } catch (Exception e) {
            if (hasIgnoreStartActivityException(intent, options)) {
                throw e;
            } else {
                reportException(new StartActivityException(e, intent));
            }
        }
    }

    @Override
    public void startActivities(Intent[] intents) {
        try {
            // Batch launches have no ignore-flag check, so failures are always reported and never
            // rethrown.
            super.startActivities(intents);
        } catch (Exception e) {
            reportException(new StartActivitiesException(e, intents));
        }
    }

    private void reportException(Exception e) {
        LogApi.ins().report(e);
    }

    static class StartActivityException extends Exception {

        StartActivityException(Exception e, Intent intent) {
            // Example: action "act", no component, package "a.b" and cause message "boom" give
            // "Action:act,Class:Null,Package:a.b,Cause:boom". With a null intent the message is
            // the cause's own, or "No Exception Message". The cause is chained in both cases.
            super((String) (null == intent ? null == e.getMessage() ? "No Exception Message" : e.getMessage() :
                    String.format(Locale.ENGLISH, "Action:%1$s,Class:%2$s,Package:%3$s,Cause:%4$s",
                            null == intent.getAction() ? "Null" : intent.getAction(),
                            null == intent.getComponent() ? "Null" : intent.getComponent().getShortClassName(),
                            null != intent.getPackage() ? intent.getPackage() : "Null",
                            null == e.getMessage() ? "None" : e.getMessage())), e);
        }

    }

    static class StartActivitiesException extends Exception {

        StartActivitiesException(Exception e, Intent[] intents) {
            // Example: three intents and cause message "boom" give "intent count:3,eMsg:boom";
            // without a cause message only the count appears. A null array falls back to the cause
            // message or "No Exception Message".
            super(null == intents ? null == e.getMessage() ? "No Exception Message" : e.getMessage() :
                    null != e.getMessage() ?
                            String.format(Locale.ENGLISH, "intent count:%1$d,eMsg:%2$s", intents.length, e.getMessage()) :
                            String.format(Locale.ENGLISH, "intent count:%1$d", intents.length), e);
        }

    }

    public void startActivityWithoutTransition(Intent intent) {
        // Passing 0 for both resources makes overridePendingTransition play no animation.
        startActivityWithTransition(intent, 0, 0);
    }

    public void startActivityWithTransition(Intent intent, int enter, int exit) {
        try {
            // Goes straight to the superclass and skips the ignore flag, so every failure here is
            // reported and swallowed. The transition is applied only when the launch did not
            // throw.
            super.startActivity(intent, null);
            overridePendingTransition(enter, exit);
        } catch (Exception e) {
            reportException(new StartActivityException(e, intent));
        }
    }

    protected boolean startActivityForResultWithoutTransition(Class<?> target, int requestCode) {
        return startActivityForResultWithoutTransition(target, null, requestCode);
    }

    protected boolean startActivityForResultWithoutTransition(Class<?> target, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, target);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        return startActivityForResultWithoutTransition(intent, requestCode);
    }

    protected boolean startActivityForResultWithoutTransition(Intent intent, int requestCode) {
        return startActivityForResultWithTransition(intent, requestCode, 0, 0);
    }

    protected boolean startActivityForResultWithTransition(Intent intent, int requestCode, int enter, int exit) {
        // Returns true once the launch call returns. False means it threw and the failure was
        // reported.
        try {
            super.startActivityForResult(intent, requestCode);
            overridePendingTransition(enter, exit);
            return true;
        } catch (Exception e) {
            reportException(new StartActivityException(e, intent));
        }
        return false;
    }

    protected void startEnterActivity(Class<?> target) {
        startEnterActivity(target, null);
    }

    public void startEnterActivity(Class<?> target, Bundle bundle) {
        // A null target is silently ignored, and the bundle is copied into the new intent's
        // extras.
        if (null != target) {
            Intent intent = new Intent(this, target);
            if (null != bundle) {
                intent.putExtras(bundle);
            }
            startEnterActivity(intent);
        }
    }

    public void startEnterActivity(Intent intent) {
        try {
            // On success, plays the left-to-right enter animation. Failures are always reported
            // and never rethrown.
            super.startActivity(intent, null);
            animLeftToRight();
        } catch (Exception e) {
            reportException(new StartActivityException(e, intent));
        }
    }

    protected void startEnterActivityForResult(Class<?> target, int requestCode) {
        startEnterActivityForResult(target, null, requestCode);
    }

    protected void startEnterActivityForResult(Class<?> target, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, target);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        try {
            // Uses this class's startActivityForResult, so subclass overrides run. The ignore flag
            // is read from the caller's bundle; with a null bundle the new intent carries no
            // extras, so a failure is reported.
            startActivityForResult(intent, requestCode);
            animLeftToRight();
        } catch (Exception e) {
            if (hasIgnoreStartActivityException(intent, bundle)) {
                throw e;
            } else {
                reportException(new StartActivityException(e, intent));
            }
        }
    }

    public void startBackActivity(Intent intent) {
        try {
            super.startActivity(intent, null);
            // Same reporting as startEnterActivity, but with the right-to-left animation.
            animRightToLeft();
        } catch (Exception e) {
            reportException(new StartActivityException(e, intent));
        }
    }

    protected boolean onLoginOut() {
        boolean needFinish = false;
        // LoginActivity does not relaunch itself. Any other activity starts login in a new,
        // cleared task that replaces the activities of the current task, and true is returned only
        // in that case.
        if (!(this instanceof LoginActivity)) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startEnterActivity(intent);
            needFinish = true;
        }

        return needFinish;
    }

    /**
     * Each animation helper only overrides the pending transition, so it must be called right
     * after a start or finish call to affect that transition.
     */
    protected final void animLeftToRight() {
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    protected final void animRightToLeft() {
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    protected final void animBottomToTop() {
        overridePendingTransition(R.anim.slide_in_from_bottom,
                R.anim.slide_out_to_top);
    }

    protected final void animBottomToTopJustSelf() {
        overridePendingTransition(R.anim.slide_in_from_bottom2,
                R.anim.slide_none);
    }

    public final void animTopToBottom() {
        overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
    }

    public final void animTopToBottomJustSelf() {
        overridePendingTransition(R.anim.slide_none, R.anim.slide_out_to_bottom2);
    }

    /**
     * 返回该场景是否能接近软键盘
     */
    public boolean isCloseSoftKeyboardInTouch(MotionEvent event) {
        // The default accepts every event without inspecting it.
        return true;
    }

    /**
     * 监听到activity收到新的intent是调用此函数
     *
     * @return 若activity当前登录状态异常,返回true.
     */
    protected boolean onNewIntentCheckLogout() {
        // Returns false unless the application is a LogicApplication; in that case the application
        // decides whether this activity's user has been forced offline.
        boolean result = false;
        Application app = getApplication();
        if (app instanceof LogicApplication) {
            result = ((LogicApplication) app).hasUserForceOffline(this);
        }
        return result;
    }

    protected final void superLogicOnKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // The back key hides the popup owned by this activity, passing 6 unchanged. This
                // runs even when the key is otherwise consumed.
                PopupHint.hideOwnPopup(this, 6);
            }
            break;
        }
    }

    private void disableAutoFill() {
        Window window = getWindow();
        if (null != window) {
            View decorView = window.getDecorView();
            if (null != decorView) {
                decorView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }
    }

    protected final Fragment findFragmentByTagWithSupportFragmentManager(String tag) {
        Fragment result = null;
        // A null or empty tag returns null without consulting the fragment manager.
        if (!TextUtils.isEmpty(tag)) {
            FragmentManager fManager = getSupportFragmentManager();
            if (null != fManager) {
                result = fManager.findFragmentByTag(tag);
            }
        }
        return result;
    }

    protected final Intent getSystemHomeIntent() {
        Intent result = null;
        // A launcher intent is built only when both the package name and the class name are
        // non-empty; otherwise the method returns null. NEW_TASK is added to the built intent.
        Pair<String, String> launcherPair = CommonUtils.getLauncherPackageInfo(this);
        if (null != launcherPair && !TextUtils.isEmpty(launcherPair.first) && !TextUtils.isEmpty(launcherPair.second)) {
            result = new Intent();
            result.setClassName(launcherPair.first, launcherPair.second);
            result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return result;
    }

    protected void startActivityToSystemUserHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The flag makes the overridden startActivity rethrow instead of reporting, so the catch
        // below can fall back to the explicit launcher intent. That second intent carries no flag,
        // so a failure there is reported.
        intent.putExtra(MC_FLAG_IGNORE_START_ACTIVITY_EXCEPTION, true);
        try {
            startActivity(intent);
        } catch (Exception e) {
            intent = getSystemHomeIntent();
            startActivity(intent);
        }
    }
}
