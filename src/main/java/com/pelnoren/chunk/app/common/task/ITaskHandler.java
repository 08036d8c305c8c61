/*
 * Callback run for a posted Task, receiving the task, its code and its arguments.
 */
package com.pelnoren.chunk.app.common.task;

public interface ITaskHandler {
	void handler(Task task, int msg, Object[] obj);
}
