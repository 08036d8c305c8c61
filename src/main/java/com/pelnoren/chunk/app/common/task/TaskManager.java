/*
 * Owns the shared main-thread Handler and the AsyncTask-style type that Task posts to. init binds
 * uiTaskHandler to the application's main looper. Both TaskHandler and BlackGroundTask unwrap the
 * Task and call its handler with the task's own code and arguments. A null task or a null handler
 * is skipped silently.
 */
package com.pelnoren.chunk.app.common.task;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnoren.http.task.HttpAsyncTask;

public class TaskManager {

	/**
	 * This is the "what" of every queued task message, and it is also the key Task.cancel uses to
	 * remove those messages.
	 */
	static final int RUN_TASK = 100;
	static TaskHandler uiTaskHandler;

	public static void init(Application app) {
		uiTaskHandler = new TaskHandler(app.getMainLooper());
	}

	static class TaskHandler extends Handler {

		TaskHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RUN_TASK:
					Task t = (Task) msg.obj;
					if (t != null && t.taskHandler != null) {
						t.taskHandler.handler(t, t.msg, t.args);
					}
					break;
			}
		}
	}

	static class BlackGroundTask extends HttpAsyncTask<Task, Integer, Integer> {
		@Override
		protected Integer doInBackground(Task... task) {
			if (task != null && task.length > 0) {
				Task t = task[0];
				if (t != null && t.taskHandler != null) {
					t.taskHandler.handler(t, t.msg, t.args);
				}
			}
			return 0;
		}

		@Override
		public HttpAsyncTask<Task, Integer, Integer> execute(Task... task) {
			// The override sends plain execute to THREAD_POOL_EXECUTOR. executeSerial below is the
			// only route onto SERIAL_EXECUTOR.
			return super.executeOnExecutor(THREAD_POOL_EXECUTOR, task);
		}

		public HttpAsyncTask<Task, Integer, Integer> executeSerial(Task... task) {
			return super.executeOnExecutor(SERIAL_EXECUTOR, task);
		}
	}
}
