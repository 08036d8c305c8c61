/*
 * Same binding contract as Bindable, except that change notifications are posted to a Handler on
 * the main looper and delivered to bound views from there. As a result, next runs on the main
 * thread for every notify, whichever thread called it. The initial dispatch requested through bind
 * still runs next on the thread that called bind.
 */
package com.pelnoren.chunk.app.tools.binding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 数据变化的通知在主线程中分发
 */
public abstract class MainThreadBindable<View> {

    private MainThreadDataBinding<MainThreadBindable<View>, View> mDataBinding;
    /**
     * Created with the object itself, so construction may happen on any thread; the handler holds
     * the object only weakly.
     */
    private final MainThreadHandler<View> mHandler = new MainThreadHandler<View>(this);

    public final DataBindingSubscription bind(int type, View view, boolean dispatchCurrent) {
        checkBinder(type, view);
        return generateBinder().bind(type, this, view, dispatchCurrent);
    }

    protected abstract void checkBinder(int type, View view) throws IllegalArgumentException;

    public final void notifyDataChanged(int type) {
        notifyDataChanged(type, null);
    }

    public final void notifyDataChanged(int type, Object data) {
        // Message arg1 carries the type and obj carries the extra data; handleMessage reads only
        // those two.
        mHandler.sendMessage(Message.obtain(mHandler, 1, type, 0, data));
    }

    /**
     * 通知数据(View)变化，用于更新View<br/>
     * 由主线程的Handler调用。
     *
     * @param type 标识
     * @param data - 更新数据时额外传送的数据
     */
    private void innerNotifyDataChanged(int type, Object data) {
        if (mDataBinding != null) {
            mDataBinding.notifyDataChanged(this, type, data);
        }
    }

    private MainThreadDataBinding<MainThreadBindable<View>, View> generateBinder() {
        if (mDataBinding == null) {
            synchronized (this) {
                if (mDataBinding == null) {
                    mDataBinding = new MainThreadDataBinding<MainThreadBindable<View>, View>();
                }
            }
        }

        return mDataBinding;
    }

    protected abstract void next(int type, View view, Object data);

    private static class MainThreadHandler<View> extends Handler {

        /**
         * Weak so that queued messages do not keep the bindable alive; once it is collected,
         * pending notifications are dropped.
         */
        private final WeakReference<MainThreadBindable<View>> mBindableReference;

        private MainThreadHandler(MainThreadBindable<View> bindable) {
            super(Looper.getMainLooper());
            mBindableReference = new WeakReference<MainThreadBindable<View>>(bindable);
        }

        @Override
        public void handleMessage(Message msg) {
            MainThreadBindable<View> bindable = mBindableReference.get();
            if (bindable != null) {
                bindable.innerNotifyDataChanged(msg.arg1, msg.obj);
            }
        }
    }

}
