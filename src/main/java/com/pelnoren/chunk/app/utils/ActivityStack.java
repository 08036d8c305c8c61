/*
 * Tracks the app's live activities in one lock-guarded list, oldest first and newest last, fed by
 * activity lifecycle callbacks that init registers on the Application. The same callbacks count
 * started activities to flip a shared foreground/background flag and notify registered listeners
 * on each change. They also forward creation and resume events to a single stack listener. Static
 * methods delegate to the one instance to look up entries, find the top, or finish activities,
 * with condition objects deciding which entries count. Lifecycle tracking starts only once init
 * has registered the callbacks.
 */
package com.pelnoren.chunk.app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.controller.activity.roomsub.guide.RoomVideoGuideActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.search.NewAccompanySearchActivity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @Desc 堆栈管理工具类
 */
public final class ActivityStack {
    /**
     * Kept in add order: index 0 is the oldest and the last element is the top. The same activity
     * can appear twice if specialAddForImmersiveHintDialog adds one already listed.
     */
    private final LinkedList<Activity> mActivityLinkedList = new LinkedList<>();
    /**
     * The callbacks iterate this queue while other threads may offer or remove listeners. Its
     * iterators are weakly consistent, so this does not throw ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<AppBroughtToBackgroundListener> mAppBroughtToBackgroundListeners = new LinkedBlockingQueue<>();
    private final ReentrantLock mLocker = new ReentrantLock();
    /**
     * Starts true so the first activity start counts as coming to the foreground. It is static so
     * that isBackground() can read it without the instance.
     */
    private static volatile boolean isBackground = true;
    /**
     * Holds only one listener: init replaces it and destroy clears it.
     */
    private volatile IStackListener mActivityStackListener;

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbackListener = new Application.ActivityLifecycleCallbacks() {
        // Number of started activities not yet stopped. Changes to foreground and background are
        // detected when it reaches 1 or drops to 0.
        private int mCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The activity is added before the listener runs, so the listener already sees it at
            // the top of the list.
            add(activity);
            if (mActivityStackListener != null) {
                mActivityStackListener.onNewActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mCount++;
            // Only fires when the flag still says background. For example, with A running (count
            // 1), opening B starts B (count 2) before A stops (count 1), so no event fires.
            if (mCount == 1 && isBackground) {
                LogUtil.d("ActivityStack", "app on foreground");
                isBackground = false;
                for (Iterator<AppBroughtToBackgroundListener> itr = mAppBroughtToBackgroundListeners.iterator(); itr.hasNext(); ) {
                    final AppBroughtToBackgroundListener broughtToBackgroundListener = itr.next();
                    if (broughtToBackgroundListener == null) {
                        itr.remove();
                        continue;
                    }
                    // An exception from one listener is passed to BuglyManager.report and the loop
                    // moves on to the next listener.
                    try {
                        broughtToBackgroundListener.onAppToForeground();
                    } catch (Exception e) {
                        BuglyManager.report(e);
                    }
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (mActivityStackListener != null) {
                mActivityStackListener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            mCount--;
            // Fires once when the last started activity stops. The flag blocks a repeat call while
            // the count stays at or below zero.
            if (mCount <= 0 && !isBackground) {
                LogUtil.d("ActivityStack", "app on background");
                isBackground = true;
                for (Iterator<AppBroughtToBackgroundListener> itr = mAppBroughtToBackgroundListeners.iterator(); itr.hasNext(); ) {
                    final AppBroughtToBackgroundListener broughtToBackgroundListener = itr.next();
                    if (broughtToBackgroundListener == null) {
                        itr.remove();
                        continue;
                    }
                    try {
                        broughtToBackgroundListener.onAppToBackground();
                    } catch (Exception e) {
                        BuglyManager.report(e);
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Drops the newest list entry for this activity, so destroyed activities leave the
            // list.
            remove(activity);
        }
    };

    private ActivityStack() {

    }

    /**
     * 是否在后台
     *
     * @return 是否在后台
     */
    public static boolean isBackground() {
        return isBackground;
    }

    /**
     * 指定Activity是否存在
     *
     * @return 结果
     */
    public static boolean isExist(Class clazz) {
        // Matches the exact class only, so a subclass instance does not count. Activities that are
        // finishing but still listed do count.
        return INSTANCE.has(clazz);
    }


    /**
     * 初始化堆栈管理
     *
     * @param application           应用
     * @param activityStackListener 监听事件
     */
    public static void init(final Application application, final IStackListener activityStackListener) {
        INSTANCE.register(application, activityStackListener);
    }

    /**
     * 为沉浸消息弹窗特别添加
     *
     * @param activity activity
     */
    public static void specialAddForImmersiveHintDialog(Activity activity) {
        // Adds the activity without any lifecycle callback. The paired remove takes out the newest
        // matching entry, so a duplicate added here goes before the original.
        INSTANCE.add(activity);
    }

    /**
     * 为沉浸消息弹窗特别移除
     *
     * @param activity activity
     */
    public static void specialRemoveForImmersiveHintDialog(Activity activity) {
        INSTANCE.remove(activity);
    }

    /**
     * 退出应用，kill需要关闭的所有activity
     */
    public static void exit() {
        // Finishes every listed activity from the top down and empties the list, then calls
        // HelperUtils.sync().
        INSTANCE.clear();
        HelperUtils.sync();
    }

    /**
     * 获取位于顶层的Activity
     *
     * @return Activity
     */
    public static Activity getTop() {
        // Returns the newest entry that is not a RoomVideoGuideActivity, even if it is finishing,
        // or null when there is none.
        return INSTANCE.top(new ConditionSimple(null));
    }

    /**
     * 获取位于顶层的Activity
     *
     * @return Activity
     */
    public static Activity getTopWithoutFinish() {
        // Like getTop(), but also skips activities that are already finishing.
        return INSTANCE.top(new ConditionWithoutFinish());
    }

    /**
     * 获取指定条件下 位于顶层的Activity
     *
     * @param listener 回调事件
     * @return Activity
     */
    public static Activity getTop(final IConditionListener listener) {
        // The listener only sees entries that are not a RoomVideoGuideActivity, because
        // ConditionSimple rejects those before asking it.
        return INSTANCE.top(new ConditionSimple(listener));
    }

    /**
     * 获取顶层的两个Activity
     *
     * @return Activity
     */
    @Deprecated
    public static Pair<Activity, Activity> getTopPair() {
        return INSTANCE.topPair();
    }

    /**
     * 顶级activity是否可见
     *
     * @param listener 回调事件
     * @return 结果
     */
    public static boolean isTopVisible(final IConditionListener listener) {
        // The listener is used directly, not wrapped in ConditionSimple, so RoomVideoGuideActivity
        // entries can match here.
        return INSTANCE.hasTopVisible(listener);
    }


    /**
     * 找到指定activity 下一个
     *
     * @param target Activity
     * @return Activity
     */
    public static Activity getAfter(Activity target) {
        // Returns the entry just beneath the target, meaning the one added right before it. For
        // [A, B, C], target C gives B, while target A or an unlisted activity gives null.
        return INSTANCE.indexOfBefore(target);
    }

    /**
     * 是否在伴奏界面内
     *
     * @return 结果
     */
    public static boolean inAccompanyActivity() {
        // True if a NewAccompanySearchActivity is anywhere in the list, not just at the top.
        return INSTANCE.has(NewAccompanySearchActivity.class);
    }

    /**
     * 销毁堆栈管理
     *
     * @param application 应用
     */
    public static void destroy(final Application application) {
        INSTANCE.unregister(application);
    }

    public static void killAndClearTop(final Class<?> targetClass) {
        // See innerKillAndClearTop for which entries go.
        INSTANCE.innerKillAndClearTop(targetClass);
    }

    public static boolean killActivity(final Class<?> activityClass) {
        // Finishes every instance of the class, including one that is on top.
        return INSTANCE.innerKillActivity(activityClass, false);
    }

    public static boolean killActivity(final Class<?> activityClass, final boolean finishLast) {
        return INSTANCE.innerKillActivity(activityClass, finishLast);
    }

    /**
     * 注册应用进入后台监听
     *
     * @param listener 监听事件
     */
    public static void registerAppBroughtToBackgroundListener(final AppBroughtToBackgroundListener listener) {
        // Null is ignored. A listener offered twice is stored twice and receives each event twice.
        if (listener != null) {
            INSTANCE.mAppBroughtToBackgroundListeners.offer(listener);
        }
    }

    /**
     * 取消注册应用进入后台监听
     *
     * @param listener 监听事件
     */
    public static void unregisterAppBroughtToBackgroundListener(final AppBroughtToBackgroundListener listener) {
        if (listener != null) {
            // Removes one stored occurrence of the listener.
            INSTANCE.mAppBroughtToBackgroundListeners.remove(listener);
        }
    }

    private void register(final Application application, final IStackListener activityStackListener) {
        mLocker.lock();
        try {
            if (application != null) {
                // A null application skips registration, but the stack listener is still stored.
                application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbackListener);
            }
            mActivityStackListener = activityStackListener;
        } finally {
            mLocker.unlock();
        }
    }

    private void unregister(final Application application) {
        mLocker.lock();
        try {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbackListener);
            }
            mActivityStackListener = null;
        } finally {
            mLocker.unlock();
        }
    }


    private void add(final Activity activity) {
        // Null activities are never stored.
        if (activity == null) {
            return;
        }
        mLocker.lock();
        try {
            mActivityLinkedList.add(activity);
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * 判断是否存在
     *
     * @param clazzes 目标
     * @return 结果
     */
    private boolean has(Class... clazzes) {
        // True when any entry's exact class equals any of the given classes. Null or empty varargs
        // give false.
        if (clazzes == null || clazzes.length <= 0) {
            return false;
        }
        boolean has = false;
        mLocker.lock();
        try {
            for (Activity activity : mActivityLinkedList) {
                if (activity == null) {
                    continue;
                }
                Class clazz = activity.getClass();
                for (Class targetClass : clazzes) {
                    if (targetClass == clazz) {
                        has = true;
                        break;
                    }
                }
                if (has) {
                    break;
                }
            }
        } finally {
            mLocker.unlock();
        }
        return has;
    }

    private void remove(final Activity activity) {
        if (activity == null) {
            return;
        }
        mLocker.lock();
        try {
            // Scans from the top so a later duplicate is the one removed, and stops after a single
            // removal.
            for (int i = mActivityLinkedList.size() - 1; i >= 0; i--) {
                Activity item = mActivityLinkedList.get(i);
                if (item != null && item.equals(activity)) {
                    mActivityLinkedList.remove(i);
                    break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // ignore
        } finally {
            mLocker.unlock();
        }
    }

    private void clear() {
        mLocker.lock();
        try {
            // Each entry is removed before it is finished, so a later destroy callback finds
            // nothing to remove. Entries already finishing are dropped without another finish
            // call.
            while (mActivityLinkedList.size() > 0) {
                Activity activity = null;
                try {
                    activity = mActivityLinkedList.removeLast();
                } catch (NoSuchElementException e) {
                    // ignore
                }
                if (activity == null || activity.isFinishing()) {
                    continue;
                }
                try {
                    activity.finish();
                } catch (Exception e) {
                    // ignore
                }
            }
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * Gives (top, the one below) for two or more entries, (sole entry, null) for one, and null for
     * an empty list.
     */
    public Pair<Activity, Activity> topPair() {
        mLocker.lock();
        try {
            int size = mActivityLinkedList.size();
            if (size > 1) {
                Activity activity = mActivityLinkedList.get(size - 1);
                Activity before = mActivityLinkedList.get(size - 2);
                return new Pair<>(activity, before);
            } else if (size > 0) {
                Activity activity = mActivityLinkedList.get(0);
                return new Pair<>(activity, null);
            } else {
                return null;
            }
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * True when the newest activity matching the listener has only finishing activities above it.
     * For [A, B, C] where only B matches, the result is true if C is finishing and false if not.
     * It is false when nothing matches, the list is empty or the listener is null.
     */
    private boolean hasTopVisible(final IConditionListener listener) {
        if (listener == null) {
            return false;
        }
        boolean visible = false;
        mLocker.lock();
        try {
            int size = mActivityLinkedList.size();
            if (size > 0) {
                int offsetTopVisibility = -1;
                for (int i = size - 1; i >= 0; i--) {
                    if (listener.onCompare(mActivityLinkedList.get(i))) {
                        offsetTopVisibility = i;
                        break;
                    }
                }
                if (offsetTopVisibility > -1) {
                    for (int i = size - 1; i > 0 && i > offsetTopVisibility; i--) {
                        if (!mActivityLinkedList.get(i).isFinishing()) {
                            return visible;
                        }
                    }
                    visible = true;
                }
            }
        } finally {
            mLocker.unlock();
        }
        return visible;
    }

    /**
     * Returns the last entry, or null for an empty list through the caught NoSuchElementException.
     */
    private Activity top() {
        Activity activity = null;
        mLocker.lock();
        try {
            activity = mActivityLinkedList.getLast();
        } catch (NoSuchElementException e) {
            // ignore
        } finally {
            mLocker.unlock();
        }
        return activity;
    }

    /**
     * Walks from newest to oldest and returns the first entry the listener accepts, or null. The
     * public callers always pass a ConditionSimple.
     */
    private Activity top(final IConditionListener listener) {
        Activity activity = null;
        mLocker.lock();
        try {
            for (int i = mActivityLinkedList.size() - 1; i >= 0; i--) {
                Activity temp = mActivityLinkedList.get(i);
                if (listener.onCompare(temp)) {
                    activity = temp;
                    break;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // ignore
        } finally {
            mLocker.unlock();
        }
        return activity;
    }

    /**
     * 获取指定索引位置的Activity
     *
     * @param index 索引
     * @return Activity
     */
    private Activity index(final int index) {
        // Counts from the top: 1 is the newest and 2 the one below it. With three entries, index 1
        // reads position 2. Zero, negative values or values larger than the size give null.
        if (index <= 0) {
            return null;
        }
        mLocker.lock();
        try {
            Activity activity;
            int size = mActivityLinkedList.size();
            if (size >= index) {
                activity = mActivityLinkedList.get(size - index);
            } else {
                activity = null;
            }
            return activity;
        } catch (IndexOutOfBoundsException e) {
            // ignore
        } finally {
            mLocker.unlock();
        }
        return null;
    }

    /**
     * 获取指定Activity之前的Activity
     *
     * @param before 目标
     * @return 结果
     */
    private Activity indexOfBefore(Activity before) {
        // Matches by identity (==), not equals.
        if (before == null) {
            return null;
        }
        mLocker.lock();
        try {
            int index = -1;
            for (int i = 0; i < mActivityLinkedList.size(); i++) {
                Activity current = mActivityLinkedList.get(i);
                if (current == before) {
                    index = i - 1;
                    break;
                }
            }
            Activity result;
            if (index < 0 || index >= mActivityLinkedList.size()) {
                result = null;
            } else {
                result = mActivityLinkedList.get(index);
            }
            return result;
        } catch (IndexOutOfBoundsException e) {
            // ignore
        } finally {
            mLocker.unlock();
        }
        return null;
    }

    /**
     * Finds the oldest entry of exactly targetClass, then finishes and removes it and everything
     * above it. For [A, B, C, D] with B's class, D, C and B finish and only [A] is left. With no
     * match the list is untouched, and entries already finishing are removed without another
     * finish call.
     */
    private void innerKillAndClearTop(final Class<?> targetClass) {
        if (mActivityLinkedList == null) {
            return;
        }
        int size = mActivityLinkedList.size();
        int start = -1;
        for (int i = 0; i < size; i++) {
            if (mActivityLinkedList.get(i).getClass().equals(targetClass)) {
                start = i;
                break;
            }
        }
        if (start < 0) {
            // can not find!
            return;
        }
        for (int i = mActivityLinkedList.size() - 1; i >= (start); i--) {
            final Activity temp = mActivityLinkedList.get(i);
            if (temp != null && !temp.isFinishing()) {
                temp.finish();
            }
            mActivityLinkedList.remove(i);
        }
    }

    /**
     * Removes and finishes every entry whose exact class is activityClass and reports whether any
     * was found. With finishLast true, reaching a match that is the top entry returns false at
     * once and leaves that entry in place. Matches met earlier in the scan have already been
     * removed and finished by then.
     */
    private boolean innerKillActivity(final Class<?> activityClass, final boolean finishLast) {
        if (mActivityLinkedList == null) {
            return false;
        }
        boolean isActivityFound = false;
        mLocker.lock();
        try {
            for (Iterator<Activity> iterator = mActivityLinkedList.iterator(); iterator.hasNext(); ) {
                Activity item = iterator.next();
                if (item.getClass().equals(activityClass)) {
                    if (finishLast && item == mActivityLinkedList.getLast()) {
                        return false;
                    }
                    iterator.remove();
                    item.finish();
                    if (!isActivityFound) {
                        isActivityFound = true;
                    }
                }
            }
        } finally {
            mLocker.unlock();
        }
        return isActivityFound;
    }

    /**
     * 应用进入前后台状态监听
     */
    public interface AppBroughtToBackgroundListener {
        /**
         * 应用进入前台
         */
        void onAppToForeground();

        /**
         * 应用进入后台
         */
        void onAppToBackground();
    }

    /**
     * 堆栈状态监听
     */
    public interface IStackListener {
        /**
         * 当有新的Activity创建时
         *
         * @param activity 新创建的Activity
         * @param bundle   存储
         */
        void onNewActivityCreated(Activity activity, Bundle bundle);

        /**
         * 当有Activity恢复时
         *
         * @param activity 处于恢复的Activity
         */
        void onActivityResumed(Activity activity);
    }

    /**
     * activity过滤条件监听
     */
    public interface IConditionListener {
        /**
         * 检查是否满足条件
         *
         * @param activity 等待比较的Activity
         * @return 结果
         */
        boolean onCompare(Activity activity);
    }

    /**
     * Always rejects a RoomVideoGuideActivity or its subclasses. Otherwise it defers to the
     * wrapped listener, or accepts everything when none was given.
     */
    static class ConditionSimple implements IConditionListener {
        private final IConditionListener mListener;

        ConditionSimple(final IConditionListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onCompare(final Activity activity) {
            boolean result;
            if (activity instanceof RoomVideoGuideActivity) {
                //清唱房空引导页不算
                result = false;
            } else {
                if (mListener != null) {
                    result = mListener.onCompare(activity);
                } else {
                    result = true;
                }
            }

            return result;
        }
    }

    /**
     * Accepts only activities not yet finishing, on top of the rules of ConditionSimple.
     */
    public static class ConditionWithoutFinish extends ConditionSimple {

        public ConditionWithoutFinish() {
            super(activity -> !activity.isFinishing());
        }
    }
}
