package com.pelnoren.chunk.app.tools.binding;

/**
 * 可绑定对象
 */
public abstract class Bindable<View> {

    private DataBinding<Bindable < View>, View> mDataBinding;

    /**
     * 绑定View到数据
     *
     * @param type            标识
     * @param view            - View本身，用于绑定到数据
     * @param dispatchCurrent - 是否马上分发一次当前最新数据到View
     * @return 返回一个订阅，可以解订阅
     */
    public final DataBindingSubscription bind(int type, View view, boolean dispatchCurrent) {
        // checkBinder runs before the binder is created, so an invalid type or view throws before
        // anything is registered.
        checkBinder(type, view);
        return generateBinder().bind(type, this, view, dispatchCurrent);
    }

    /**
     * 检查绑定有效性，当type对应的View无效时请抛出IllegalArgumentException异常
     */
    protected abstract void checkBinder(int type, View view) throws IllegalArgumentException;

    /**
     * 通知数据(View)变化，需要调用此方法用于更新View
     *
     * @param type 标识
     */
    protected final void notifyDataChanged(int type) {
        notifyDataChanged(type, null);
    }

    /**
     * 通知数据(View)变化，需要调用此方法用于更新View
     *
     * @param type 标识
     * @param data - 更新数据时额外传送的数据
     */
    protected final void notifyDataChanged(int type, Object data) {
        // Before the first bind there is no binder, so notifications are silently dropped rather
        // than queued.
        if (mDataBinding != null) {
            mDataBinding.notifyDataChanged(this, type, data);
        }
    }

    /**
     * 获取绑定对象
     */
    private DataBinding<Bindable < View>, View> generateBinder() {
        // Lazily created with double-checked locking; the field is not volatile, so this relies on
        // the lock for the second check.
        if (mDataBinding == null) {
            synchronized (this) {
                if (mDataBinding == null) {
                    mDataBinding = new DataBinding<Bindable < View>, View>();
                }
            }
        }

        return mDataBinding;
    }

    /**
     * 数据绑定核心回调方法
     * @param type 标识
     * @param view - 需要更新的View
     * @param data - 更新的数据
     */
    protected abstract void next(int type, View view, Object data);

}
