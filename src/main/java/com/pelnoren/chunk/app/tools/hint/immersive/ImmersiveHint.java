package com.pelnoren.chunk.app.tools.hint.immersive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;

import java.lang.ref.WeakReference;

/**
 * 沉浸式提示：从当前界面顶部出现的提示条，使用{@link #make}创建实例，{@link #show()}交给
 * {@link ImmersiveHintManager}展示，到时自动收起，向上滑动可提前收起。
 * <p>
 * A text hint shows an optional icon, title, message and action button on the type's background;
 * a hint made with an {@link ImmersiveHintLayoutHolder} shows the holder's own view.
 */
public final class ImmersiveHint {
    /**
     * Stays until {@link #dismiss()} is called or the user slides it away.
     */
    public static final long INFINITY = -1L;

    private static final long ANIMATION_DURATION = 300L;

    private final ImmersiveTypeConfig mConfig;
    private final WeakReference<Activity> mActivityReference;
    private final CharSequence mTitle;
    private final CharSequence mMessage;
    private CharSequence mActionText;
    private final HintAction mAction;
    private final ImmersiveHintLayoutHolder mHolder;

    private Interpolator mInterpolator = new DecelerateInterpolator();
    private boolean isReplaceCurrent = true;
    private HintAction mDismissAction;
    private boolean isWithIcon = true;
    private Integer mBackgroundColor;
    private int mActionBackgroundRes;

    private GestureFrameLayout mRoot;
    private TextView mActionView;
    private boolean isHiding;

    private ImmersiveHint(ImmersiveConfig.Type type, Activity activity, CharSequence title, CharSequence message,
                          CharSequence actionText, HintAction action, ImmersiveHintLayoutHolder holder) {
        mConfig = ImmersiveHintManager.ins().findConfig(type);
        mActivityReference = new WeakReference<>(activity);
        mTitle = title;
        mMessage = message;
        mActionText = actionText;
        mAction = action;
        mHolder = holder;
        if (holder != null) {
            holder.onImmersiveHintCreated(this);
        }
    }

    /*******************
     * Builder
     *****************************************/
    public static ImmersiveHint make(ImmersiveConfig.Type type, Activity activity, @StringRes int message) {
        return make(type, activity, getSafeString(activity, message));
    }

    public static ImmersiveHint make(ImmersiveConfig.Type type, Activity activity, CharSequence message) {
        return new ImmersiveHint(type, activity, null, message, null, null, null);
    }

    public static ImmersiveHint make(ImmersiveConfig.Type type, Activity activity, ImmersiveHintLayoutHolder holder) {
        return new ImmersiveHint(type, activity, null, null, null, null, holder);
    }

    public static ImmersiveHint make(ImmersiveConfig.Type type, Activity activity, @StringRes int message, @StringRes int actionText, HintAction action) {
        return make(type, activity, getSafeString(activity, message), getSafeString(activity, actionText), action);
    }

    public static ImmersiveHint make(ImmersiveConfig.Type type, Activity activity, CharSequence message, @StringRes int actionText, HintAction action) {
        return make(type, activity, message, getSafeString(activity, actionText), action);
    }

    public static ImmersiveHint make(ImmersiveConfig.Type type, Activity activity, CharSequence message, CharSequence actionText, HintAction action) {
        return new ImmersiveHint(type, activity, null, message, actionText, action, null);
    }

    public static ImmersiveHint make(ImmersiveConfig.Type type, Activity activity, CharSequence title, CharSequence message, CharSequence actionText, HintAction action) {
        return new ImmersiveHint(type, activity, title, message, actionText, action, null);
    }

    /*********************
     * Static methods
     ********************************/

    /**
     * While at least one interceptor is registered, hints are not shown. Each call must be paired
     * with {@link #removeInterceptor()}.
     */
    public static void addInterceptor() {
        ImmersiveHintManager.ins().addInterceptor();
    }

    public static void removeInterceptor() {
        ImmersiveHintManager.ins().removeInterceptor();
    }

    /*********************
     * Method
     ********************************/
    public void show() {
        show(mConfig.getDuration());
    }

    public void show(long durationMillis) {
        ImmersiveHintManager.ins().enqueue(this, durationMillis, false);
    }

    /**
     * Shows at once, even while interceptors are registered, until dismissed.
     */
    public void showNowIgnoreIntercept() {
        ImmersiveHintManager.ins().enqueue(this, INFINITY, true);
    }

    /**
     * Shows on its activity outside the manager's queue, until dismissed.
     */
    public void showWithoutManage() {
        attach();
    }

    public void dismiss() {
        ImmersiveHintManager.ins().dequeue(this, false);
    }

    /**
     * Dismisses as if the user had slid the hint up.
     */
    public void dismissSimulateGesture() {
        ImmersiveHintManager.ins().dequeue(this, true);
    }

    public boolean isShowing() {
        return mRoot != null && mRoot.getParent() != null && !isHiding;
    }

    /**
     * Whether this hint shows the given holder's view.
     */
    public boolean is(ImmersiveHintLayoutHolder holder) {
        return holder != null && mHolder == holder;
    }

    public ImmersiveHint redefineInterpolator(Interpolator interpolator) {
        if (interpolator != null) {
            mInterpolator = interpolator;
        }
        return this;
    }

    /**
     * With false the hint waits for the one showing to leave instead of replacing it.
     */
    public ImmersiveHint redefineReplaceCurrent(boolean replaceCurrent) {
        isReplaceCurrent = replaceCurrent;
        return this;
    }

    /**
     * Run once the hint has left the screen, by any path.
     */
    public ImmersiveHint redefineDismiss(HintAction dismissAction) {
        mDismissAction = dismissAction;
        return this;
    }

    public ImmersiveHint withIcon(boolean withIcon) {
        isWithIcon = withIcon;
        return this;
    }

    public ImmersiveHint redefineBackgroundColor(@ColorInt int color) {
        mBackgroundColor = color;
        if (mRoot != null && mHolder == null) {
            mRoot.setBackgroundColor(color);
        }
        return this;
    }

    public ImmersiveHint redefineActionText(CharSequence actionText) {
        mActionText = actionText;
        if (mActionView != null) {
            mActionView.setText(actionText);
            mActionView.setVisibility(TextUtils.isEmpty(actionText) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public ImmersiveHint redefineActionBackgroundDrawable(@DrawableRes int drawableRes) {
        mActionBackgroundRes = drawableRes;
        if (mActionView != null) {
            mActionView.setBackgroundResource(drawableRes);
        }
        return this;
    }

    /*********************
     * Called by the manager
     ********************************/
    boolean isReplaceCurrent() {
        return isReplaceCurrent;
    }

    boolean isAlive() {
        return ImmersiveHintManager.isRunning(mActivityReference.get());
    }

    void dispatchIntercepted() {
        if (mHolder != null) {
            mHolder.onIntercepted();
        }
    }

    /**
     * Adds the hint's view to the top of its activity's window. Returns false when the activity is
     * gone.
     */
    boolean attach() {
        final Activity activity = mActivityReference.get();
        if (!ImmersiveHintManager.isRunning(activity) || activity.getWindow() == null) {
            return false;
        }
        final View decor = activity.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) {
            return false;
        }
        if (mRoot != null && mRoot.getParent() != null && !isHiding) {
            return true;
        }
        if (mRoot != null && mRoot.getParent() instanceof ViewGroup) {
            mRoot.animate().cancel();
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        isHiding = false;
        mRoot = buildViews(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        ((ViewGroup) decor).addView(mRoot, lp);
        animateIn();
        return true;
    }

    /**
     * Slides the view out and then removes it; slideUp forces the upward exit of a swipe.
     */
    void hideAnimated(boolean slideUp) {
        final GestureFrameLayout root = mRoot;
        if (root == null || root.getParent() == null) {
            dispatchHidden();
            return;
        }
        if (isHiding) {
            return;
        }
        isHiding = true;
        final int animation = slideUp ? ImmersiveTypeConfig.ANIMATION_VERTICAL : mConfig.getAnimation();
        if (animation == ImmersiveTypeConfig.ANIMATION_NONE) {
            hideNow();
            return;
        }
        root.animate().cancel();
        if (animation == ImmersiveTypeConfig.ANIMATION_HORIZONTAL) {
            root.animate().translationX(-root.getWidth());
        } else {
            root.animate().translationY(-root.getHeight());
        }
        root.animate().setDuration(ANIMATION_DURATION).setInterpolator(mInterpolator).withEndAction(this::hideNow).start();
    }

    /**
     * Removes the view at once.
     */
    void hideNow() {
        final GestureFrameLayout root = mRoot;
        if (root != null) {
            root.animate().cancel();
            ViewParent parent = root.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(root);
            }
        }
        dispatchHidden();
    }

    /*********************
     * private method
     ********************************/
    private boolean isHiddenDispatched = true;

    private void dispatchHidden() {
        isHiding = false;
        if (isHiddenDispatched) {
            ImmersiveHintManager.ins().processHidden(this);
            return;
        }
        isHiddenDispatched = true;
        if (mHolder != null) {
            mHolder.onDestroyView();
        }
        ImmersiveHintManager.ins().processHidden(this);
        if (mDismissAction != null) {
            mDismissAction.onAction();
        }
    }

    private void animateIn() {
        isHiddenDispatched = false;
        final GestureFrameLayout root = mRoot;
        final int animation = mConfig.getAnimation();
        if (animation == ImmersiveTypeConfig.ANIMATION_NONE) {
            return;
        }
        // The size is known only after layout; until then the view is kept invisible.
        root.setAlpha(0f);
        root.post(() -> {
            if (root != mRoot || isHiding) {
                return;
            }
            root.setAlpha(1f);
            if (animation == ImmersiveTypeConfig.ANIMATION_HORIZONTAL) {
                root.setTranslationX(root.getWidth());
                root.animate().translationX(0f);
            } else {
                root.setTranslationY(-root.getHeight());
                root.animate().translationY(0f);
            }
            root.animate().setDuration(ANIMATION_DURATION).setInterpolator(mInterpolator).start();
        });
    }

    private GestureFrameLayout buildViews(Activity activity) {
        final GestureFrameLayout root = new GestureFrameLayout(activity);
        root.setClickable(true);
        root.setPadding(0, StatusBarUtil.getStatusBarHeight(activity), 0, 0);
        root.setElevation(dp(activity, 8));
        if (mHolder != null) {
            final int backgroundRes = mHolder.provideBackgroundRes();
            if (backgroundRes != 0) {
                root.setBackgroundResource(backgroundRes);
            }
            View content = mHolder.onCreateView(LayoutInflater.from(activity), root);
            if (content != null) {
                ViewParent parent = content.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(content);
                }
                root.addView(content);
            }
            return root;
        }

        root.setBackgroundColor(mBackgroundColor != null ? mBackgroundColor : mConfig.getBackgroundColor());
        final int padding = dp(activity, 16);
        final LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setMinimumHeight(dp(activity, 48));

        if (isWithIcon && mConfig.getIconRes() != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(mConfig.getIconRes());
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(activity, 24), dp(activity, 24));
            iconLp.setMarginEnd(padding / 2);
            row.addView(icon, iconLp);
        }

        final LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(mTitle)) {
            TextView title = buildText(activity, mTitle, 15);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            texts.addView(title);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            texts.addView(buildText(activity, mMessage, 14));
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        mActionView = buildText(activity, mActionText, 14);
        mActionView.setTypeface(Typeface.DEFAULT_BOLD);
        mActionView.setGravity(Gravity.CENTER);
        mActionView.setPadding(padding / 2, padding / 4, padding / 2, padding / 4);
        mActionView.setVisibility(TextUtils.isEmpty(mActionText) ? View.GONE : View.VISIBLE);
        if (mActionBackgroundRes != 0) {
            mActionView.setBackgroundResource(mActionBackgroundRes);
        }
        mActionView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (mAction != null) {
                    mAction.onAction();
                }
                dismiss();
            }
        });
        LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionLp.setMarginStart(padding / 2);
        row.addView(mActionView, actionLp);

        root.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private TextView buildText(Context context, CharSequence text, int sp) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(mConfig.getTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return textView;
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static CharSequence getSafeString(Activity activity, @StringRes int res) {
        if (activity != null && res != 0) {
            try {
                return activity.getString(res);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * The hint's container: a slide upward beyond the touch slop that starts in the up-glide area
     * takes the touch from the children and dismisses the hint.
     */
    private final class GestureFrameLayout extends FrameLayout {
        private final int mTouchSlop;
        private float mDownY;
        private boolean isTracking;

        GestureFrameLayout(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getRawY();
                    isTracking = mHolder == null || mHolder.isTouchInUpglideArea(this, ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isTracking && mDownY - ev.getRawY() > mTouchSlop) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getRawY();
                    isTracking = mHolder == null || mHolder.isTouchInUpglideArea(this, ev);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (isTracking) {
                        setTranslationY(Math.min(0f, ev.getRawY() - mDownY));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isTracking && mDownY - ev.getRawY() > mTouchSlop) {
                        dismissSimulateGesture();
                    } else {
                        animate().translationY(0f).setDuration(ANIMATION_DURATION / 2).start();
                    }
                    isTracking = false;
                    return true;
                default:
                    return super.onTouchEvent(ev);
            }
        }
    }

    /**
     * Supplies the view of a custom immersive hint.
     */
    public interface ImmersiveHintLayoutHolder {
        View onCreateView(LayoutInflater inflater, ViewGroup container);

        /**
         * The hint has left the screen.
         */
        void onDestroyView();

        /**
         * Whether an upward slide starting with this event may dismiss the hint.
         */
        boolean isTouchInUpglideArea(View touchedParent, MotionEvent ev);

        /**
         * The hint was not shown because an interceptor is registered.
         */
        void onIntercepted();

        /**
         * A background drawable for the hint's container, or 0 for none.
         */
        int provideBackgroundRes();

        /**
         * Hands the holder the hint that shows it, so the holder can dismiss it.
         */
        default void onImmersiveHintCreated(ImmersiveHint hint) {
        }
    }
}
