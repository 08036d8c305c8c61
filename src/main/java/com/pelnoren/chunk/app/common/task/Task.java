/*
 * Bundles an int code, a handler and arguments so the handler can run later, either on the main
 * looper or on a background executor. postToUI queues a RUN_TASK message on
 * TaskManager.uiTaskHandler, and each background post builds a fresh BlackGroundTask. The flag
 * field records which route was used last, so cancel knows whether to remove queued messages or
 * cancel the async task. TaskManager.init must run first, because uiTaskHandler stays null until
 * then and posting to the UI would throw.
 */
package com.pelnoren.chunk.app.common.task;

import android.os.Message;

import com.pelnoren.chunk.app.utils.LogUtil;

import java.util.concurrent.RejectedExecutionException;

public class Task {
	private static final int FLAG_UI = 1;
	private static final int FLAG_BG = 2;

	final int msg;
	final ITaskHandler taskHandler;
	final Object[] args;
	/**
	 * Stays 0 until a post succeeds, and cancel does nothing while it is 0.
	 */
	int flag = 0;    // 1 : MAIN , 2 : BG

	/**
	 * Each background post replaces this reference, so cancel reaches only the most recent
	 * BlackGroundTask.
	 */
	TaskManager.BlackGroundTask mBlackGroundTask;

	public Task(int msg, ITaskHandler taskHandler, Object... args) {
		this.msg = msg;
		this.taskHandler = taskHandler;
		this.args = args;
	}

	public Task(int msg, ITaskHandler taskHandler) {
		this(msg, taskHandler, new Object[0]);
	}

	/**
	 * A handler typed by the task it runs in; Kotlin callers build it as a lambda.
	 */
	public interface Task1<A, B> extends ITaskHandler {
	}

	/**
	 * The work of a task, written as a lambda by Kotlin callers.
	 */
	public interface Body extends ITaskHandler {
	}

	public void postToUI() {
		Message m = TaskManager.uiTaskHandler.obtainMessage(TaskManager.RUN_TASK, this);
		m.sendToTarget();
		flag = FLAG_UI;
	}

	public void postToBackground() {
		// The flag is assigned after execute, so if the executor throws, the flag keeps its
		// previous value and the error is only logged.
		try {
			mBlackGroundTask = new TaskManager.BlackGroundTask();
			mBlackGroundTask.execute(this);
			flag = FLAG_BG;
		} catch (IllegalStateException | RejectedExecutionException e) {
			LogUtil.e(e);
		}
	}

	public void postToBackgroundSerial() {
		mBlackGroundTask = new TaskManager.BlackGroundTask();
		mBlackGroundTask.executeSerial(this);
		flag = FLAG_BG;
	}

	public void postToUI(long delayMillis) {
		TaskManager.uiTaskHandler.sendMessageDelayed(TaskManager.uiTaskHandler.obtainMessage(TaskManager.RUN_TASK, this), delayMillis);
		flag = FLAG_UI;
	}

	public void cancel() {
		if (flag <= 0) return;

		switch (flag) {
			case FLAG_UI:
				// Removes only messages still queued for this instance; a handler that has already
				// run is unaffected.
				TaskManager.uiTaskHandler.removeMessages(TaskManager.RUN_TASK, this);
				break;
			case FLAG_BG:
				if (mBlackGroundTask != null) {
					mBlackGroundTask.cancel(false);
				}
				break;
		}
	}
}
