/*
 * Runs a fixed number of display slots on a dedicated HandlerThread: callers on any thread post
 * messages, and every slot change happens on that thread, which reports it to one subscriber. An
 * inserted element takes a free slot or one picked by findReplaceTrack. It is then stepped every
 * update interval, each step subtracting calculateUpdateCount from its remaining count. After that
 * it waits REMOVE_TIME, with the remaining time reported every 50 ms, and is removed, with later
 * slots renumbered. Nothing can be posted until the thread's looper is prepared, and release stops
 * the thread.
 */
package com.pelnoren.chunk.app.tools.memory.track;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.chunk.app.tools.memory.Observable;
import com.pelnoren.chunk.app.tools.memory.Subscription;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 可变动格子显示。
 *
 * 例如
 *
 * 跑马灯；
 *
 * 模拟抢东西游戏（东西会一直被很多人抢夺）。
 */
public abstract class UpdatableVariationalTrackObservable<D> implements
		Observable<D, UpdatableVariationalTrackSubscriber<D>> {

	/**
	 * Message kinds travel in arg1 because what holds the slot index, so removeMessages(index)
	 * cancels one slot's pending work; messages posted by the public methods use what = -1.
	 */
	private final int MSG_UPDATE_TRACK = 1;
	private final int MSG_INSERT_TRACK = 3;
	private final int MSG_CLEAR_TRACK = 4;
	private final int MSG_STOP_TRACKS = 5;
	private final int MSG_UPDATE_REMOVING_TRACK = 6;
	private final int MSG_UPDATE_TRACK_COUNT = 7;
	private final int MSG_REMOVE_TRACK_COUNT_DOWN = 8;
	/**
	 * Period in milliseconds of both removal countdowns: deadline polling on the main handler and
	 * remaining-time ticks on the timer handler.
	 */
	private final long TIME_COUNT_DOWN_INTERVAL = 50L;

	protected final int TRACK_COUNT;
	// 等待被删除的格子停留的时间毫秒。
	protected final long REMOVE_TIME;

	/**
	 * Volatile because caller threads write it and the handler thread reads it each time it
	 * schedules the next step.
	 */
	private volatile long mUpdateInterval;
	private final LinkedBlockingQueue<ElementEntry<D>> mRecyclerPool;
	/**
	 * Held entries in slot order; each entry's trackIndex equals its position, restored by
	 * removeEntryAndSyncIndex after a removal. Only the handler thread changes it, but getElement
	 * and getEntry may read it from other threads.
	 */
	private final LinkedBlockingQueue<ElementEntry<D>> mTracks;
	private final HandlerThread mHandlerThread;
	/**
	 * Both handlers stay null until onLooperPrepared runs on the new thread, and release sets them
	 * back to null; the posting methods then do nothing.
	 */
	private Handler mHandler;
	private Handler mTrackTimerHandler;
	private UpdatableVariationalTrackSubscriber<D> mSubscriber;

	public UpdatableVariationalTrackObservable(int trackCount,
			long removingTimeMillis, long updateIntervalMillis, String name) {
		this.TRACK_COUNT = trackCount;
		this.REMOVE_TIME = removingTimeMillis;
		this.mUpdateInterval = updateIntervalMillis;
		mRecyclerPool = new LinkedBlockingQueue<ElementEntry<D>>();
		mTracks = new LinkedBlockingQueue<ElementEntry<D>>();
		mHandlerThread = new HandlerThread(name) {
			protected void onLooperPrepared() {
				Looper looper = getLooper();
				mHandler = new InnerHandler(looper);
				mTrackTimerHandler = new InnerTrackTimerHandler(looper);
				UpdatableVariationalTrackObservable.this
						.onLooperPrepared(looper);
			}

		};
		mHandlerThread.start();
	}

	protected void onLooperPrepared(Looper looper) {
	}

	/**
	 * 获取当前更新间隔。
	 * 
	 * @return
	 */
	public long getCurrentUpdateInterval() {
		return mUpdateInterval;
	}

	/**
	 * 改变更新间隔。
	 * 
	 * 注意：此方法调用后，下一个格子的更新间隔就会有效。。
	 * 
	 * @param updateIntervalMillis
	 */
	public void changeUpdateInterval(long updateIntervalMillis) {
		this.mUpdateInterval = updateIntervalMillis;
	}

	/**
	 * 获取格子内元素。
	 * 
	 * @param index
	 * @return
	 */
	public D getElement(int index) {
		D element = null;
		try {
			// Linear search by trackIndex; null when no slot holds that index, e.g. index 3 while
			// only slots 0 to 2 are held.
			Iterator<ElementEntry<D>> it = mTracks.iterator();
			while (it.hasNext()) {
				ElementEntry<D> entry = it.next();
				if (entry.trackIndex == index) {
					element = entry.element;
					break;
				}
			}
		} catch (Exception e) {
		}
		return element;
	}

	public ElementEntry<D> getEntry(int index) {
		ElementEntry<D> entry = null;
		try {
			Iterator<ElementEntry<D>> it = mTracks.iterator();
			while (it.hasNext()) {
				ElementEntry<D> e = it.next();
				if (e.trackIndex == index) {
					entry = e;
					break;
				}
			}
		} catch (Exception e) {
		}
		return entry;
	}

	@Override
	public boolean next(D data) {
		return nextWithCount(data, 0);
	}

	/**
	 * 往里面插入元素 。
	 * 
	 * @param data
	 * @param updateCount
	 * @return
	 */
	public boolean nextWithCount(D data, int updateCount) {
		// Read once so a concurrent release cannot null it between the check and the send; returns
		// false before the looper is ready or after release.
		final Handler handler = mHandler;
		boolean emited = handler != null;
		if (emited) {
			final ElementEntry<D> entry = provideElementEntry();
			entry.element = data;
			entry.updateCount = updateCount;
			Message msg = Message.obtain(handler, -1, MSG_INSERT_TRACK, 0,
					entry);
			handler.sendMessage(msg);
		}
		return emited;
	}

	public void updateRemoveTime(D data) {
		final Handler handler = mHandler;
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, -1,
					MSG_UPDATE_REMOVING_TRACK, 0, data));
		}
	}

	/**
	 * 停止某一个通道。
	 * 
	 * @param trackIndex
	 */
	public void stopTrack(int trackIndex) {
		// 去掉正在执行的任务。
		// A count of 0 makes MSG_UPDATE_TRACK_COUNT, on the handler thread, cancel the entry's work
		// and queue an MSG_UPDATE_TRACK that takes its completed branch and starts the removal
		// countdown.
		updateTrackCount(trackIndex, 0);
	}

	/**
	 * 停止所有的通道。
	 */
	public void stopTracks() {
		final Handler handler = mHandler;
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, -1,
					MSG_STOP_TRACKS, 0));
		}
	}

	@Override
	public void reset() {
		final Handler handler = mHandler;
		if (handler != null) {
			// Drops every pending step and queued insert first, so the clear is the next message
			// handled.
			handler.removeCallbacksAndMessages(null);
			Message msg = Message.obtain(handler, -1, MSG_CLEAR_TRACK,
					0);
			handler.sendMessage(msg);
		}
		final Handler timerHandler = mTrackTimerHandler;
		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void release() {
		Handler handler = mHandler;
		// Clearing mHandler first makes later posts return false; the subscriber is captured and
		// passed in the clear message so it still gets onClear.
		mHandler = null;
		final UpdatableVariationalTrackSubscriber<D> subscriber = mSubscriber;
		mSubscriber = null;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			if (subscriber != null) {
				Message msg = Message.obtain(handler, -1, MSG_CLEAR_TRACK,
						0, subscriber);
				handler.sendMessage(msg);
			}
		}
		Handler timerHandler = mTrackTimerHandler;
		mTrackTimerHandler = null;
		if (timerHandler != null) {
			timerHandler.removeCallbacksAndMessages(null);
		}
		// quitSafely, available from API 18, lets the queued clear run before the thread ends;
		// quit on older versions discards pending messages, so the clear may not run.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mHandlerThread.quitSafely();
		} else {
			mHandlerThread.quit();
		}
	}

	/**
	 * 获取回收池中的元素。
	 * 
	 * @return
	 */
	private ElementEntry<D> provideElementEntry() {
		ElementEntry<D> elementEntry = mRecyclerPool.poll();
		if (elementEntry == null) {
			elementEntry = new ElementEntry<D>();
		}
		return elementEntry;
	}

	private void recycleElementEntry(ElementEntry<D> entry) {
		mRecyclerPool.offer(entry);
	}

	@Override
	public Subscription subscribe(UpdatableVariationalTrackSubscriber<D> subscriber) {
		mSubscriber = subscriber;
		return new UpdatableVariationalTrackSubscription(this, subscriber);
	}

	void unsubscribe(UpdatableVariationalTrackSubscriber<D> subscriber) {
		// Identity check, so an older subscription cannot detach a subscriber that has since
		// replaced it.
		if (mSubscriber == subscriber) {
			mSubscriber = null;
		}
	}

	/**
	 * 寻找可以替换出来的通道位置。通常找最后一个已完成更新的通道。
	 * <p>
	 * 例如里面有人或者有类似的用户id，那就找更新次数比他少的替代。
	 * 
	 * @param pushedElementEntry
	 * @return
	 */
	private int findReplaceTrack(ElementEntry<D> pushedElementEntry) {
		// A same element with a smaller count than the pushed one wins at once; otherwise the last
		// completed slot (count 0) is kept. Example: counts [3, 0, 0] and a new element gives 2;
		// if the pushed element matches the first with count 5, it gives 0.
		Iterator<ElementEntry<D>> it = mTracks.iterator();
		int index = 0;
		int lessIndex = -1;
		while (it.hasNext()) {
			ElementEntry<D> entry = it.next();
			if (isSameElement(entry.element, pushedElementEntry.element)
					&& pushedElementEntry.updateCount > entry.updateCount) {
				lessIndex = index;
				break;
			}
			if (entry.updateCount == 0) {
				lessIndex = index;
			}
			index++;
		}

		if (lessIndex != -1) {
			// 相同元素或已完成的通道被替换。
			return lessIndex;
		} 
		if (pushedElementEntry.updateCount > 0) {
			// 更新次数大于0 的情况下，实在没有活动轨道替代。
			return 0;
		}

		// A pushed entry with count 0 finding no completed or matching slot gets -1, and the
		// insert does nothing.
		return -1;
	}

	/**
	 * 寻找相同元素。
	 * 
	 * @param target
	 * @return
	 */
	private ElementEntry<D> findSameElementEntry(D target) {
		Iterator<ElementEntry<D>> it = mTracks.iterator();
		while (it.hasNext()) {
			ElementEntry<D> entry = it.next();
			if (isSameElement(entry.element, target)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * 进行移除并更新索引。
	 * 
	 * @param index
	 */
	private void removeEntryAndSyncIndex(int index) {
		// Renumbers the survivors in queue order; i does not advance past the removed entry, and
		// index becomes -1 so no later position matches. Example: slots 0 to 3, remove 1, old 2
		// and 3 become 1 and 2.
		Iterator<ElementEntry<D>> it = mTracks.iterator();
		int i = 0;
		while (it.hasNext()) {
			ElementEntry<D> entry = it.next();
			if (i == index) {
				it.remove();
				recycleElementEntry(entry);
				index = -1;
			} else {
				entry.trackIndex = i;
				i++;
			}
		}
	}

	private class InnerHandler extends Handler {

		public InnerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Read once per message so all callbacks of one message go to the same subscriber.
			UpdatableVariationalTrackSubscriber<D> subscriber = mSubscriber;
			if (msg.arg1 == MSG_INSERT_TRACK) { // 插入轨道。
				ElementEntry<D> entry = (ElementEntry<D>) msg.obj;
				boolean insert = false;
				int size = mTracks.size();
				if (size < TRACK_COUNT) {
					// 如果还有空的。
					entry.trackIndex = size;
					mTracks.offer(entry);
					insert = true;
				} else {
					int replaceIndex = findReplaceTrack(entry);
					if (replaceIndex >= 0) {
						ElementEntry<D> replaced = getEntry(replaceIndex);
						// Cancels queued work carrying the removed entry, whatever index it was
						// keyed by.
						if (replaced != null) {
							removeCallbacksAndMessages(replaced);
						}
						removeEntryAndSyncIndex(replaceIndex);
						if (subscriber != null) {
							subscriber.onRemove(replaceIndex);
						}

						// The chosen slot was removed and later slots shifted down, so the new
						// entry takes the last slot.
						entry.trackIndex = TRACK_COUNT - 1;
						mTracks.offer(entry);
						insert = true;
					}
				}

				if (insert) {
					Handler trackHandler = mTrackTimerHandler;
					if (trackHandler != null) {
						trackHandler.removeMessages(entry.trackIndex);
					}
					if (subscriber != null) {
						subscriber.onInsert(entry.element,
								entry.trackIndex, entry.updateCount);
					}
					// A counting entry gets its first step after one update interval and fresh
					// remaining-time ticks; a count of 0 completes at once and starts the removal
					// wait.
					if (entry.updateCount > 0) {
						sendMessageDelayed(Message.obtain(this,
								entry.trackIndex, MSG_UPDATE_TRACK, 0,
								entry), mUpdateInterval);
						if (trackHandler != null) {
							trackHandler.sendMessageDelayed(Message.obtain(
									trackHandler, entry.trackIndex, REMOVE_TIME),
									TIME_COUNT_DOWN_INTERVAL);
						}
					} else {
						if (subscriber != null) {
							subscriber.onIndexCompleted(entry.element,
									entry.trackIndex);
						}
						entry.removeTimeMillis = System.currentTimeMillis() + REMOVE_TIME;
						sendMessage(Message.obtain(this, entry.trackIndex, MSG_REMOVE_TRACK_COUNT_DOWN, 0, entry));
					}
				}

			} else if (msg.arg1 == MSG_UPDATE_TRACK) { // 轨道更新。
				ElementEntry<D> entry = (ElementEntry<D>) msg.obj;
				Handler trackHandler = mTrackTimerHandler;
				if (trackHandler != null) {
					trackHandler.removeMessages(entry.trackIndex);
				}
				if (entry.updateCount > 0) {
					// Step from the subclass, clamped to what is left. Example: count 5, step 2:
					// reports (5, 2), 3 left; (3, 2), 1 left; 2 clamps to 1, 0 left; the next
					// message completes. A step of 0 or less completes at once.
					int count = calculateUpdateCount(entry.element);
					if (count <= 0) {
						if (subscriber != null) {
							subscriber.onIndexCompleted(entry.element, entry.trackIndex);
						}
						entry.removeTimeMillis = System.currentTimeMillis() + REMOVE_TIME;
						sendMessage(Message.obtain(this, entry.trackIndex, MSG_REMOVE_TRACK_COUNT_DOWN, 0, entry));
					} else {
						if (count > entry.updateCount) {
							count = entry.updateCount;
						}
						if (subscriber != null) {
							subscriber.onIndexUpdate(entry.element,
									entry.trackIndex, entry.updateCount, count);
						}
						entry.updateCount -= count;
						sendMessageDelayed(
								Message.obtain(this, entry.trackIndex,
										MSG_UPDATE_TRACK, 0, entry),
								mUpdateInterval);
						if (trackHandler != null) {
							trackHandler.sendMessageDelayed(Message.obtain(
									trackHandler, entry.trackIndex, REMOVE_TIME),
									TIME_COUNT_DOWN_INTERVAL);
						}
					}
				} else {
					if (subscriber != null) {
						subscriber.onIndexCompleted(entry.element, entry.trackIndex);
					}
					entry.removeTimeMillis = System.currentTimeMillis() + REMOVE_TIME;
					sendMessage(Message.obtain(this, entry.trackIndex, MSG_REMOVE_TRACK_COUNT_DOWN, 0, entry));
				}
				
			} else if (msg.arg1 == MSG_CLEAR_TRACK) {
				Handler trackHandler = mTrackTimerHandler;
				if (trackHandler != null) {
					trackHandler.removeCallbacksAndMessages(null);
				}
				// Only release passes a subscriber here, the one it detached; reset passes none,
				// so the current subscriber is used.
				UpdatableVariationalTrackSubscriber<D> sub = (UpdatableVariationalTrackSubscriber<D>) msg.obj;
				int oldSize = mTracks.size();
				// Also drops pending work of the cleared entries, so they are not recycled into the
				// pool; inserts queued after the clear are kept.
				for (ElementEntry<D> e : mTracks) {
					removeCallbacksAndMessages(e);
				}
				mTracks.clear();
				if (sub != null && oldSize > 0) {
					sub.onClear();
				} else {
					if (subscriber != null && oldSize > 0) {
						subscriber.onClear();
					}
				}
			} else if (msg.arg1 == MSG_STOP_TRACKS) {
				Iterator<ElementEntry<D>> entrys = mTracks.iterator();
				while (entrys.hasNext()) {
					ElementEntry<D> entry = entrys.next();
					if (entry.updateCount > 0) {
						// Cancels this slot's pending step, then posts an immediate one that, with
						// count 0, completes it.
						removeMessages(entry.trackIndex);
						entry.updateCount = 0;
						sendMessage(Message.obtain(this, entry.trackIndex,
								MSG_UPDATE_TRACK, 0, entry));
					}
				}
			} else if (msg.arg1 == MSG_UPDATE_REMOVING_TRACK) {
				D data = (D) msg.obj;
				if (data != null) {
					ElementEntry<D> entry = findSameElementEntry(data);
					// Pending messages on a completed entry's index mean its removal wait is
					// running; only then is the wait restarted at a full REMOVE_TIME, with
					// onIndexCompleted sent again.
					if (entry != null && entry.updateCount <= 0 && hasMessages(entry.trackIndex)) {
						removeMessages(entry.trackIndex);
						if (subscriber != null) {
							subscriber.onIndexCompleted(entry.element, entry.trackIndex);
						}
						entry.removeTimeMillis = System.currentTimeMillis() + REMOVE_TIME;
						sendMessage(Message.obtain(this, entry.trackIndex, MSG_REMOVE_TRACK_COUNT_DOWN, 0, entry));
					}
				}
			} else if (msg.arg1 == MSG_UPDATE_TRACK_COUNT) {
				int index = msg.what;
				int count = msg.arg2;
				
				ElementEntry<D> entry = getEntry(index);
				if (entry != null) {
					// Pending work for this slot gives way to one immediate step with the new
					// count: above 0 resumes counting, 0 completes.
					removeMessages(entry.trackIndex);
					entry.updateCount = count;
					sendMessage(Message.obtain(this, entry.trackIndex, MSG_UPDATE_TRACK, 0, entry));
				}
			} else if (msg.arg1 == MSG_REMOVE_TRACK_COUNT_DOWN) {
				ElementEntry<D> elementEntry = (ElementEntry<D>) msg.obj;
				long nowTime = System.currentTimeMillis();
				
				long removeTime = elementEntry.removeTimeMillis;
				// Polls every 50 ms until the deadline; e.g. 120 ms left reports about 120, 70,
				// 20, then removes.
				if (nowTime < removeTime) {
					int index = msg.what;
					long remainMillis = removeTime - nowTime;
					if (subscriber != null) {
						subscriber.onRemoveRemainTimeMillisUpdated(index, remainMillis);
					}
					sendMessageDelayed(Message.obtain(this, elementEntry.trackIndex, MSG_REMOVE_TRACK_COUNT_DOWN, 0, elementEntry), TIME_COUNT_DOWN_INTERVAL);
				} else {
					// The entry's current trackIndex may be lower than when the wait began if an
					// earlier slot was removed.
					int index = elementEntry.trackIndex;
					removeEntryAndSyncIndex(index);
					if (subscriber != null) {
						subscriber.onRemove(index);
					}
				}
			}
		}
	}
	
	public void updateTrackCount(int trackIndex, int count) {
		Handler handler = mHandler;
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, trackIndex, MSG_UPDATE_TRACK_COUNT, count));
		}
	}

	/**
	 * 用于判断是否是相同的元素。
	 * <p>
	 * 最好是用键来判定。
	 * 
	 * @param src
	 * @param target
	 * @return
	 */
	protected abstract boolean isSameElement(D src, D target);

	/**
	 * 计算更新格子动画的次数。
	 * <p>
	 * 比如从0到多少，是否需要动画，更新次数。
	 * 
	 * @param data
	 * @return
	 */
	protected int calculateUpdateCount(D data) {
		return 1;
	}

	private class InnerTrackTimerHandler extends Handler {

		public InnerTrackTimerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdatableVariationalTrackSubscriber<D> subscriber = mSubscriber;
			// Each tick subtracts 50 ms from the carried value and reschedules while more than 50
			// remain; REMOVE_TIME 200 reports 150, 100, 50, then stops.
			if (subscriber != null && msg.obj instanceof Long) {
				int index = msg.what;
				long count = (Long) msg.obj;
				count -= TIME_COUNT_DOWN_INTERVAL;
				subscriber.onRemoveRemainTimeMillisUpdated(index, count);
				if (count > TIME_COUNT_DOWN_INTERVAL) {
					Message countMsg = Message.obtain(this, index,
							Long.valueOf(count));
					sendMessageDelayed(countMsg, TIME_COUNT_DOWN_INTERVAL);
				}
			}
		}
	}

	private static class ElementEntry<D> {
		public D element;
		public int updateCount;
		private int trackIndex;
		private long removeTimeMillis;
	}

}
