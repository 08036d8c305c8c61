/*
 * Keeps reusable objects in FIFO queues kept in a SparseArray by int type. obtain takes from the
 * matching queue and returns null if there is none or it is empty; recycle adds to the queue,
 * creating it on first use.
 */
package com.pelnoren.chunk.app.widget;

import android.util.SparseArray;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * 复用池, 按类型存放可复用的对象<br/>
 * @param <T> 复用对象的类型
 */
public class MultiTypeRecyclePool<T> {
	private final SparseArray<LinkedBlockingDeque<T>> mPool = new SparseArray<LinkedBlockingDeque<T>>();

	public T obtain(int type) {
		LinkedBlockingDeque<T> queue = mPool.get(type);
		return queue == null ? null : queue.poll();
	}
	public void recycle(int type, T t) {
		if (t == null) return;
		LinkedBlockingDeque<T> queue = mPool.get(type);
		if (queue == null) {
			queue = new LinkedBlockingDeque<T>();
			mPool.put(type, queue);
		}
		queue.offer(t);
	}
	public void clear() {
		mPool.clear();
	}
}
