/*
 * Hands Runnables from producers to a single worker. enqueue puts them on a shared queue, and
 * QueueWorker.run takes them in order and passes each one to a one-thread executor, so tasks run
 * one at a time in submission order. Which of the two queues is used depends on useMainQueue,
 * which is read on every call.
 */
package app.logger

import app.device.SdkLog
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class TaskQueue {
    private var useMainQueue: Boolean = true
    private val mainQueue: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()
    private val backgroundQueue: LinkedBlockingQueue<Runnable> = LinkedBlockingQueue()

    fun pollTask(): Runnable? {
        return try {
            // Returns null at once when the queue is empty, unlike takeTask.
            if (useMainQueue) mainQueue.poll()
            else backgroundQueue.poll()
        } catch (e: Exception) {
            SdkLog.logException(e)
            null
        }
    }

    fun takeTask(): Runnable? {
        return try {
            // Blocks until a task arrives; an interrupt is logged and yields null.
            if (useMainQueue) mainQueue.take()
            else backgroundQueue.take()
        } catch (e: Exception) {
            SdkLog.logException(e)
            null
        }
    }

    fun enqueue(runnable: Runnable) {
        try {
            // The queues have no set capacity, so put only waits once Integer.MAX_VALUE tasks are
            // pending.
            if (useMainQueue) mainQueue.put(runnable)
            else backgroundQueue.put(runnable)
        } catch (e: Exception) {
            SdkLog.logException(e)
        }
    }

    companion object {
        private var instance: TaskQueue? = null

        @JvmStatic
        fun getInstance(): TaskQueue? {
            return instance
        }

        @JvmStatic
        fun setInstance(taskQueue: TaskQueue?) {
            instance = taskQueue
        }

        fun getOrCreate(): TaskQueue {
            try {
                if (getInstance() == null) {
                    setInstance(TaskQueue())
                }
            } catch (e: Exception) {
                SdkLog.logException(e)
            }
            return getInstance()!!
        }
    }


    class QueueWorker : Runnable {
        private var stopped: Boolean = false
        private var taskQueue: TaskQueue? = null
        private var executor: ExecutorService? = null

        val isStopped: Boolean
            get() = this.stopped

        /**
         * If setup throws, executor stays null and run returns without doing anything.
         */
        init {
            try {
                this.taskQueue = getOrCreate()
                val put = ThreadFactory { r: Runnable -> newThread(r) }
                // One core thread, one maximum thread and an unbounded queue keep execution
                // strictly sequential on a single thread.
                this.executor = ThreadPoolExecutor(
                    1,
                    1,
                    0L,
                    TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue(),
                    put
                )
            } catch (e: Exception) {
                SdkLog.logException(e)
            }
        }

        // Runs queued tasks until stopped, then drains what is left and shuts the executor down.
        override fun run() {
            executor?.run {
                try {
                    while (!this@QueueWorker.isStopped) {
                        // The calling thread blocks here and only hands tasks over. A null from an
                        // interrupted take is skipped, and the loop waits again.
                        taskQueue?.takeTask()?.let(this::execute)
                    }
                    while (true) {
                        val task = taskQueue?.pollTask()
                        if (task == null) {
                            // Shutdown still lets tasks already handed to the executor finish, but
                            // the executor accepts no new ones.
                            shutdown()
                            break
                        }
                        execute(task)
                    }
                } catch (e: Exception) {
                    SdkLog.logException(e)
                }
            }
        }


        companion object {
            private fun newThread(r: Runnable): Thread {
                return Thread(r, "")
            }
        }
    }
}
