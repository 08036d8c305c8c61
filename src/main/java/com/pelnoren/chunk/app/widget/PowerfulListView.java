/*
 * Calls one registered IDataMonitor each time the list handles a data change, and the monitor's
 * return value decides whether later changes call it again. Registration turns the flag on, and a
 * false return turns it off until the next registration.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelnoren.chunk.app.base.BaseListView;

/**
 * 可以通过{@link #setIOnDataChangedListener(IDataMonitor)}设置数据变化监听回调的listview。
 */

public class PowerfulListView extends BaseListView {
    //监听回调
    private volatile IDataMonitor mIDataMonitor;
    /**
     * Set true on registration and replaced by each onChange result.
     */
    private volatile boolean hasDataChangedCallback = false;

    public interface IDataMonitor {
        /**
         * 数据变化监听。
         * <li>数据更新过程中要怎么处理由注册者确定，监听处理结束之后需要返回值决定当前实例是否可以继续注册该类的回调，</li>
         * <li>如果返回true则本次回调结束之后会继续每次回调都会调用本方法，</li>
         * <li>如果返回false则表示删除当前类的回调，后期如果需要重新监听，那么只需要将触发条件置为true，数据变化自然就会发生回调</li>
         *
         * @return 返回true则继续注册该类的该回调，如果返回false则移除该实例的该类回调
         */
        boolean onChange();
    }

    public PowerfulListView(Context context) {
        super(context);
    }

    public PowerfulListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerfulListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // The unlocked check avoids taking the lock when no callback is active; it is repeated
        // under the lock because another thread may change the flag or monitor in between.
        if (mIDataMonitor != null && hasDataChangedCallback) {
            synchronized (this) {
                //二次判断
                if (hasDataChangedCallback && mIDataMonitor != null)
                    hasDataChangedCallback = mIDataMonitor.onChange();
            }
        }
    }

    /**
     * 设定该实例的数据监听回调
     */
    public void setIOnDataChangedListener(IDataMonitor iDataMonitor) {
        synchronized (this) {
            // Registering always re-enables the callback, even after an earlier onChange returned
            // false.
            hasDataChangedCallback = true;
            mIDataMonitor = iDataMonitor;
        }
    }
}
