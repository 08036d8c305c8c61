/*
 * Gives access to the work table and tells registered listeners about changes. Each write goes
 * through the DAO; when it returns a non-negative result, every registered callback gets the
 * work's creation time as an insert, update or delete. Callbacks live in a static SparseArray and
 * are copied under callbackLock before dispatch. This means callbacks run outside the lock and may
 * add or remove themselves meanwhile. The shared instance is created lazily and is dropped only
 * while no callback is registered.
 */
package com.pelnoren.chunk.controller.activity.users.work;

import android.util.SparseArray;

import com.pelnoren.chunk.app.database.beat.WorkInfoDao;
import com.pelnoren.chunk.model.user.work.WorkInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WorkInfoModel {
	private static WorkInfoModel ins = null;
	/**
	 * This field is static, and so is its lock, callbackLock, so all instances share one lock.
	 */
	private static final SparseArray<IWorkInfoMoodProcessCallback> callbackList = new SparseArray<>();
	private static final Object callbackLock = new Object();
	private final WorkInfoDao workInfoDao;

	private WorkInfoModel() {
		workInfoDao = new WorkInfoDao();
	}

	/**
	 * Creates the shared instance on first call under the class lock; later calls return the same
	 * one.
	 */
	public static WorkInfoModel ins() {
		synchronized (WorkInfoModel.class) {
			if (ins == null) {
				ins = new WorkInfoModel();
			}
			return ins;
		}
	}

	/**
	 * Returns the shared instance if one exists; otherwise it returns a new instance with its own
	 * DAO that is not stored and not shared.
	 */
	public static WorkInfoModel instance() {
		WorkInfoModel workInfoModel;
		synchronized (WorkInfoModel.class) {
			workInfoModel = ins;
		}
		return workInfoModel == null ? new WorkInfoModel() : workInfoModel;
	}

	/**
	 * Locks are taken in the order class lock, then callbackLock. The call does nothing while any
	 * callback is registered, so the instance stays in place as long as a listener exists.
	 */
	static void releaseInstance() {
		synchronized (WorkInfoModel.class) {
			synchronized (callbackLock) {
				if (callbackList.size() > 0) {
					return;
				}
				if (ins != null) {
					ins = null;
				}
				callbackList.clear();
			}
		}
	}

	public int updateWorkInfo(WorkInfo workInfo) {
		int result = workInfoDao.updateWorkInfo(workInfo);
		// A negative result means no listener is told. With work status 0, a result of 0 sends
		// insert and a positive result sends update; any other status sends delete. Example:
		// status 0 and result 3 give update(createTime).
		if (result >= 0) {
			SparseArray<IWorkInfoMoodProcessCallback> clone;
			synchronized (callbackLock) {
				clone = callbackList.clone();
			}
			for (int i = 0; i < clone.size(); i++) {
				IWorkInfoMoodProcessCallback processCallback = clone.valueAt(i);
				if (processCallback != null) {
					if (workInfo.getWorkStatus() == 0) {
						if (result == 0) processCallback.insert(workInfo.getCreateTime());
						else processCallback.update(workInfo.getCreateTime());
					} else {
						processCallback.delete(workInfo.getCreateTime());
					}
				}
			}
		}
		return result;
	}

	public int modifyWorkInfo(long createTime, boolean visible) {
		int result = workInfoDao.modifyWorkInfo(createTime, visible);
		if (result >= 0) {
			SparseArray<IWorkInfoMoodProcessCallback> clone;
			synchronized (callbackLock) {
				clone = callbackList.clone();
			}
			for (int i = 0; i < clone.size(); i++) {
				IWorkInfoMoodProcessCallback processCallback = clone.valueAt(i);
				if (processCallback != null) {
					// Showing a work is reported as insert and hiding it as delete, matching how
					// listeners add or remove it.
					if (visible) processCallback.insert(createTime);
					else processCallback.delete(createTime);
				}
			}
		}
		return result;
	}

	public int deleteWorkInfo(long createTime) {
		int result = workInfoDao.deleteWorkInfo(createTime);
		if (result >= 0) {
			SparseArray<IWorkInfoMoodProcessCallback> clone;
			synchronized (callbackLock) {
				clone = callbackList.clone();
			}
			for (int i = 0; i < clone.size(); i++) {
				IWorkInfoMoodProcessCallback processCallback = clone.valueAt(i);
				if (processCallback != null) {
					processCallback.delete(createTime);
				}
			}
		}
		return result;
	}

	void addWorkInfoMoodProcessCallback(IWorkInfoMoodProcessCallback callback) {
		synchronized (callbackLock) {
			// Entries are keyed by hashCode, so adding the same callback twice keeps one entry,
			// and two callbacks with equal hashCodes replace each other; removal uses the same
			// key.
			callbackList.put(callback.hashCode(), callback);
		}
	}

	void removeWorkInfoMoodProcessCallback(IWorkInfoMoodProcessCallback callback) {
		synchronized (callbackLock) {
			callbackList.remove(callback.hashCode());
		}
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface WorkInfoFailReason {
		/**
		 * The codes follow one another: success 0, storage limited 1, number limited 2, others 3.
		 */
		int NONE_FAIL_SUCCEED = 0;
		int FAIL_STORAGE_LIMITED = NONE_FAIL_SUCCEED + 1;
		@Deprecated
		int FAIL_NUMBER_LIMITED = FAIL_STORAGE_LIMITED + 1;
		int FAIL_OTHERS = FAIL_NUMBER_LIMITED + 1;
	}

	public interface IWorkInfoMoodProcessCallback {
		void insert(long createTime);

		void update(long createTime);

		void delete(long createTime);
	}
}
