/*
 * Builds and shows styled toasts. Text, or a string resource, is inflated into one of two layouts
 * picked by ToastType and given a rounded background drawn in code. The result is wrapped in a
 * ToastUtils whose show() cancels the previously shown instance, which is kept in a static field.
 * The public showText overloads skip display while SystemUtils reports the app in the background,
 * and pass text through s2t when LangManager reports isTraditionalCh. On API 25 the toast view's
 * context is swapped by reflection so failures when the window is added are swallowed.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.PelnoRenApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.party.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Toast工具类
 *
 */
public class ToastUtils {

    /**
     * toast类型
     */
    @IntDef({ToastType.DEFAULT, ToastType.DRESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ToastType {
        int DEFAULT = 0;        // 默认样式
        int DRESS = 1;          // 装修样式（白色背景）
    }


    /**
     * Last instance passed to show(). The next show() cancels it before replacing it, so a new
     * toast removes the one still on screen.
     */
    private static volatile ToastUtils globalBoast;// store the last sent Boast

    private final Toast internalToast;

    /**
     * Y offset in pixels. It is applied with BOTTOM gravity below Android R and with CENTER
     * gravity for custom-view toasts, where it places the toast 300 px below the centre.
     */
    private static final int posY = 300;


    /**
     * innerCreator returns null for a null context or view, so this check turns that case into a
     * NullPointerException carrying this message.
     */
    private ToastUtils(final Toast wrappedToast) {
        Objects.requireNonNull(wrappedToast, "Boast.Boast(Toast) requires a non-null parameter.");

        this.internalToast = wrappedToast;
    }


    private static ToastUtils makeText(Context context, CharSequence text, int duration, @ToastType int type) {
        return new ToastUtils(innerCreator(type, context, text, duration));
    }

    /**
     * Resources.NotFoundException comes from context.getString when resId does not exist.
     */
    private static ToastUtils makeText(Context context, int resId, int duration, @ToastType int type) throws Resources.NotFoundException {
        return new ToastUtils(innerCreator(type, context, resId, duration));
    }

    /**
     * 创建默认样式的资源文本 toast，应用处于后台或 context 为空时返回 null.
     */
    public static ToastUtils makeText(Context context, int resId, int duration) throws Resources.NotFoundException {
        // Unlike the private overloads, this one checks background state and a null context first,
        // so callers get null rather than an exception in those cases.
        if (SystemUtils.isAppBroughtToBackground() || (context == null)) {//如果应用处于后台，不弹toast
            return null;
        }
        return new ToastUtils(innerCreator(ToastType.DEFAULT, context, resId, duration));
    }

    private static ToastUtils make(Context context, View contentView, int duration) {
        return new ToastUtils(innerCreator(context, contentView, duration));
    }


    /**
     * 根据传入的内容初始化一个 {@link Toast}
     * */
    private static Toast innerCreator(@ToastType int type, Context context, int resourceId, int duration) {
        // A null context gives a null Toast, which the ToastUtils constructor then rejects.
        if (context == null)
            return null;

        return innerCreator(type, context, context.getString(resourceId), duration);
    }
    /**
     * 根据传入的内容初始化一个 {@link Toast}
     * */
    private static Toast innerCreator(@ToastType int type, Context context, CharSequence text, int duration) {
        Toast newToast = null;

        if (context != null) {
            LayoutInflater inflate = LayoutInflater.from(context);
            View v;
            // DEFAULT and any value other than DRESS use common_toast_layout; only DRESS switches
            // to the white-background layout.
            int res = R.layout.common_toast_layout;
            if (type == ToastType.DRESS) {
                res = R.layout.white_bg_toast_layout;
            }
            v = inflate.inflate(res, null);
            // Both layouts must contain a TextView with id tvContent, or the next line throws
            // NullPointerException.
            TextView tv = v.findViewById(R.id.tvContent);
            tv.setText(text);
            BackgroundShape createShape = new BackgroundShape();
            // The drawable is built from tv's own context, so its radius and colour come from the
            // caller's resources, and it replaces any background the layout gave the text view.
            tv.setBackground(createShape.getDrawable(tv.getContext()));
            tv.bringToFront();

            // The view was inflated with the caller's context, but the Toast itself is built on
            // the application context.
            newToast = new Toast(context.getApplicationContext());
            // Gravity is only set below Android 11 (R); on R and later the Toast keeps the system
            // default position.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                if (type == ToastType.DRESS) {
                    newToast.setGravity(Gravity.CENTER, 0, 0);
                } else {
                    newToast.setGravity(Gravity.BOTTOM, 0, posY);
                }
            }
            newToast.setDuration(duration);
            newToast.setView(v);

            // Must run after setView, because the fix acts on toast.getView() and does nothing
            // while that is null.
            innerFixToastFor25(newToast, context);
        }

        return newToast;
    }

    /**
     * 指定显示的内容 {@link View}，来初始化一个 {@link Toast}
     * */
    private static Toast innerCreator(Context context, View view, int duration) {
        Toast newToast = null;

        if (context != null && view != null) {
            newToast = new Toast(context.getApplicationContext());
            newToast.setGravity(Gravity.CENTER, 0, posY);
            newToast.setDuration(duration);
            newToast.setView(view);

            innerFixToastFor25(newToast, context);
        }

        return newToast;
    }

    private static void innerFixToastFor25(Toast toast, Context context) {
        // Android 7.1 (API 25)：将 toast 视图的 Context 替换为 SafeToastContext
        SafeToastContext safeToastContext;
        // Only on API level 25, this sets View.mContext by reflection to a SafeToastContext. Later
        // lookups of the window manager through the view's application context then get
        // WindowManagerWrapper. Any reflection failure is ignored and the toast keeps its normal
        // context.
        if (android.os.Build.VERSION.SDK_INT == 25 && toast != null && toast.getView() != null) {
            safeToastContext = new SafeToastContext(context, toast);

            try {
                Field field = View.class.getDeclaredField("mContext");
                field.setAccessible(true);
                field.set(toast.getView(), safeToastContext);
            } catch (Throwable ignored) {
            }
        }
    }
    /**
     * 弹出内容，自动转换繁简体.
     */
    private static void showText(Context context, CharSequence text, int duration) {
        // Null and empty text both count as empty here. Note makeText(context, …) can still return
        // a null Toast when context is null.
        if (!TextUtils.isEmpty(text) && !SystemUtils.isAppBroughtToBackground()) {//如果应用处于后台，不弹toast
            text = LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance().s2t(text.toString()) : text;
            final ToastUtils toast = makeText(context, text, duration,ToastType.DEFAULT);
            toast.show();
        }
    }


    /**
     * 弹出内容，自动转换繁简体.
     */
    public static void showText(Context context, CharSequence text) {
        showText(context, text, false);
    }

    /**
     * 弹出内容，自动转换繁简体.
     */
    public static void showText(Context context, CharSequence text, boolean async) {
        // With async false only null is rejected, so "" still shows an empty toast. With async
        // true both null and "" are rejected. The flag does not move the work to another thread.
        if(!async && text == null){//text为null不弹
            return;
        }

        if(async && TextUtils.isEmpty(text)){//text为空不弹
            return;
        }

        if(SystemUtils.isAppBroughtToBackground()){//如果应用处于后台，不弹toast
            return;
        }

        text = LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance().s2t(text.toString()) : text;
        final ToastUtils toast = makeText(context, text, Toast.LENGTH_SHORT,ToastType.DEFAULT);
        toast.show();
    }

    /**
     * 弹出内容，自动转换繁简体.
     */
    public static void showText(CharSequence text) {

        // Called off the main thread, the work is posted to the UI thread through a Task, so the
        // view is always inflated on the main looper.
        if(Looper.getMainLooper() == Looper.myLooper()){
            showText(text, ToastType.DEFAULT);
        }else{
            new Task(0, (task, cmd, params) -> {
                showText(text, ToastType.DEFAULT);
            }).postToUI();
        }
    }


    /**
     * 弹出内容，自动转换繁简体.
     * @param type 弹出的toast类型，参考{@link ToastType}
     */
    public static void showText(CharSequence text, @ToastType int type) {
        // The application-wide context is used, so no caller context is needed. A null context,
        // empty text or background state makes this a no-op.
        Context context = PelnoRenApplication.getContext();
        if (context!= null && !TextUtils.isEmpty(text) && !SystemUtils.isAppBroughtToBackground()) {
            text = LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance().s2t(text.toString()) : text;
            final ToastUtils toast = makeText(context, text, Toast.LENGTH_SHORT, type);
            toast.show();
        }
    }

    /**
     * 弹出资源文本内容.
     */
    public static void showText(int resId) throws Resources.NotFoundException{
        showText(resId, ToastType.DEFAULT);
    }

    /**
     * 弹出资源文本内容.
     */
     public static void showText(Context context, int resId) throws Resources.NotFoundException{
        showText(context, resId, ToastType.DEFAULT);
     }

    /**
     * 弹出资源文本内容.
     * @param type 弹出的toast类型，参考{@link ToastType}
     */
    public static void showText(int resId,@ToastType int type) throws Resources.NotFoundException{
        // The null context makes the next overload substitute the application context.
        showText(null, resId, type);
    }

    /**
     * 弹出资源文本内容.
     * @param type 弹出的toast类型，参考{@link ToastType}
     */
    public static void showText(Context context, int resId, @ToastType int type) throws Resources.NotFoundException{
        Context _context = PelnoRenApplication.getContext();
        // When the caller passes null or the application context itself, it is replaced by
        // LangManager.attachBaseContext of the application context before getString runs. Any
        // other caller context is used as given.
        if(_context == context || context == null){
            context = LangManager.instance().attachBaseContext(_context);
        }
        if (!SystemUtils.isAppBroughtToBackground() && context != null) {//如果应用处于后台，不弹toast
            final ToastUtils toast = makeText(context, resId, Toast.LENGTH_SHORT, type);
            toast.show();
        }
    }

    /**
     * 弹出自定义视图.
     */
    private static void show(Context context, View contentView, int duration) {
        // A null context or view silently shows nothing.
        if(context != null && contentView != null){
            final ToastUtils toast = make(context, contentView, duration);
            toast.show();
        }
    }


    public void cancel() {
        this.internalToast.cancel();
    }

    public void show() {
        show(true);
    }

    private void show(boolean isLifoEnforced) {
        // With isLifoEnforced true (the only value passed from show()), the previous instance is
        // cancelled first. Cancelling the same instance twice is allowed, since it is then
        // replaced.
        if (isLifoEnforced && globalBoast != null) {
            globalBoast.cancel();
        }

        globalBoast = this;
        // Any Exception from Toast.show is swallowed; globalBoast has already been updated.
        try {
            internalToast.show();
        } catch (Exception ignored) {

        }
    }




    private static class BackgroundShape {
        public Drawable getDrawable(Context context) {
            Drawable rd;
            int dimension = context.getResources()
                    .getDimensionPixelSize(R.dimen.padding_huge);
            // RoundRectShape takes eight radii, an x/y pair per corner, so all four corners get
            // padding_huge. The nulls give no inner cutout.
            float[] outerR = new float[]{dimension, dimension, dimension, dimension, dimension,
                    dimension, dimension, dimension};
            RoundRectShape rr = new RoundRectShape(outerR, null, null);
            ShapeDrawable sd = new ShapeDrawable();
            sd.setShape(rr);
            sd.getPaint().setColor(ContextCompat.getColor(context, R.color.yc_80b_90));
            rd = sd;
            return rd;
        }
    }


    /**
     * The toast argument is accepted but not stored. Only getApplicationContext differs from a
     * plain ContextWrapper.
     */
    public static class SafeToastContext extends ContextWrapper {
        @SuppressWarnings("unused")
        SafeToastContext(Context base, Toast toast) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            // Each call builds a new wrapper around the base context's application context.
            return new ApplicationContextWrapper(getBaseContext().getApplicationContext());
        }

        private static final class ApplicationContextWrapper extends ContextWrapper {
            private ApplicationContextWrapper(Context base) {
                super(base);
            }

            @Override
            public Object getSystemService(@NonNull String name) {
                // Only WINDOW_SERVICE is wrapped; every other service name goes through the normal
                // ContextWrapper lookup.
                if (Context.WINDOW_SERVICE.equals(name)) {
                    return new WindowManagerWrapper((WindowManager) getBaseContext().getSystemService(name));
                }
                return super.getSystemService(name);
            }
        }

        /**
         * Forwards each shown method to the real WindowManager. addView swallows any Throwable,
         * such as WindowManager.BadTokenException, and removeViewImmediate swallows any Exception.
         * updateViewLayout and removeView still propagate errors.
         */
        private static final class WindowManagerWrapper implements WindowManager {
            private final static String TAG = "WindowManagerWrapper";

            private final WindowManager base;

            private WindowManagerWrapper(@NonNull WindowManager base) {
                this.base = base;
            }

            @NonNull
            @Override
            public Display getDefaultDisplay() {
                return base.getDefaultDisplay();
            }

            @Override
            public void removeViewImmediate(View view) {
                try {
                    base.removeViewImmediate(view);
                } catch (Exception e) {

                }
            }

            @Override
            public void addView(View view, ViewGroup.LayoutParams layoutParams) {
                try {
                    base.addView(view, layoutParams);
                } catch (Throwable badTokenException) {

                }
            }

            @Override
            public void updateViewLayout(View view, ViewGroup.LayoutParams layoutParams) {
                base.updateViewLayout(view, layoutParams);
            }

            @Override
            public void removeView(View view) {
                base.removeView(view);
            }

            public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
                base.requestAppKeyboardShortcuts(receiver, deviceId);
            }

            public Region getCurrentImeTouchRegion() {
                return base.getCurrentImeTouchRegion();
            }

        }
    }

}
