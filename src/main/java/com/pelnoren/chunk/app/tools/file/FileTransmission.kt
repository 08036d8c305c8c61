/*
 * Copies a single file or a whole directory tree from source to destination on up to five worker
 * threads, deleting each source file once its copy passes verification. start walks the tree into
 * source/destination pairs and gives each pair to the task with the smallest queued byte total. It
 * also registers every pair with one shared FileRenameCallbackImpl that counts pending pairs. Each
 * started task drains its queue through a single shared FileRename, whose checker requires enough
 * free space before the copy and matching length and MD5 after it. When the last pending pair
 * reports, the collected succeeded and failed pairs are delivered once through
 * onFileTransmissionFinished.
 */
package com.pelnoren.chunk.app.tools.file

import com.pelnoren.chunk.app.utils.HashUtils
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.SDCardUtils
import java.io.File
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class FileTransmission {

    private val source: File
    private val destination: File
    private val callback: FileTransmissionCallback?
    private val debug: Boolean
    private val hashUtil: HashUtils

    private val conditionChecker: FileRename.FileRenameConditionChecker = object : FileRename.FileRenameConditionChecker {
        override fun onPreCheck(source: File, destination: File): Boolean {
            // Requires strictly more free space than the source size. For example, a 100-byte
            // source with 100 bytes free fails the check.
            return SDCardUtils.sizeOfAvailableLong() > source.length()
        }

        override fun onPostCheck(source: File, destination: File): Boolean {
            // The conditions short-circuit, so both MD5 hashes are computed only when both files
            // exist and their lengths match.
            return source.exists() && source.isFile
                    && destination.exists() && destination.isFile
                    && source.length() == destination.length()
                    && hashUtil.md5File(source).equals(hashUtil.md5File(destination))
        }

    }

    interface FileTransmissionCallback {
        fun onFileTransmissionStarted()
        fun onFileTransmissionProgress(progress: Long, max: Long)
        fun onFileTransmissionFinished(succeed: Array<FileTransmissionPair>, failed: Array<FileTransmissionPair>)
    }

    /**
     * Merges per-file results from every worker thread into one transmission-level callback. The
     * pending count and progress are atomics, and each result list is guarded by its own lock.
     */
    internal class FileRenameCallbackImpl : FileRename.FileRenameCallback {

        private val mCallback: FileTransmissionCallback?
        private val mDebug: Boolean
        /**
         * Sum of source lengths taken at enqueue time and reported as the progress maximum. It is
         * filled only during enumeration, before any worker starts.
         */
        private var mTotalLength: Long = 0
        private val mProgress: AtomicLong
        /**
         * Number of pairs not yet reported; the report that brings it to zero triggers
         * callbackFinished. It is fully counted before any thread starts, so it cannot reach zero
         * while pairs are still being added.
         */
        private val mPairCount: AtomicInteger
        private val succeed: LinkedList<FileTransmissionPair> = LinkedList<FileTransmissionPair>()
        private val failed: LinkedList<FileTransmissionPair> = LinkedList<FileTransmissionPair>()
        private val mIsStarted: AtomicBoolean

        internal constructor(debug: Boolean, callback: FileTransmissionCallback? = null) : super() {
            mProgress = AtomicLong(0)
            mPairCount = AtomicInteger(0)
            mCallback = callback
            mIsStarted = AtomicBoolean(false)
            mDebug = debug
        }


        internal fun appendFileTransmission(pair: FileTransmissionPair) {
            mTotalLength += pair.source.length()
            mPairCount.incrementAndGet()
        }

        override fun onFileRenameStarted(source: File, destination: File) {
            // getAndSet lets only the first thread that starts a copy fire
            // onFileTransmissionStarted. If every pair fails before its copy begins, only the
            // finished event fires.
            if (!mIsStarted.getAndSet(true) && mCallback != null) {
                mCallback!!.onFileTransmissionStarted()
            }
            if (mDebug) {
                LogUtil.d(TAG_FILE_TRANSMISSION, "start file rename : "
                        + source.absolutePath + "  ->  " + destination.absolutePath)
            }
        }

        override fun onFileRenameProgress(source: File, destination: File, increment: Long, progress: Long, max: Long) {
            if (mCallback != null) {
                // Increments from all threads add into one running total. For example, 40 and then
                // 60 bytes against a 100-byte total report 40/100 and then 100/100.
                mCallback!!.onFileTransmissionProgress(mProgress.addAndGet(increment), mTotalLength)
            }
        }

        override fun onFileRenameSucceed(source: File, destination: File) {
            synchronized(succeed) {
                succeed.add(FileTransmissionPair(source, destination))
            }
            if (mDebug) {
                LogUtil.d(TAG_FILE_TRANSMISSION, "file rename succeed : "
                        + source.absolutePath + "  ->  " + destination.absolutePath)
            }
            // callback stop transmission
            if (mPairCount.decrementAndGet() == 0) {
                callbackFinished()
            }
        }

        override fun onFileRenameFailed(source: File, destination: File, errno: Int) {
            synchronized(failed) {
                failed.add(FileTransmissionPair(source, destination))
            }
            if (mDebug) {
                LogUtil.d(TAG_FILE_TRANSMISSION, "file rename failed : "
                        + source.absolutePath + "  ->  " + destination.absolutePath)
            }
            // callback stop transmission
            if (mPairCount.decrementAndGet() == 0) {
                callbackFinished()
            }
        }

        /**
         * Snapshots each list to an array and clears it under that list's lock, so the arrays
         * handed out are not touched again by this object. When no callback is set, nothing is
         * delivered and the lists are kept.
         */
        private fun callbackFinished() {
            if (mCallback != null) {
                val os = synchronized(succeed) {
                    val result = succeed.toTypedArray()
                    succeed.clear()
                    result
                }
                val fs = synchronized(failed) {
                    val result = failed.toTypedArray()
                    failed.clear()
                    result
                }
                mCallback!!.onFileTransmissionFinished(os, fs)
            }
        }
    }

    class FileTransmissionPair(source: File, destination: File) {
        val source: File
        val destination: File

        init {
            this.source = source
            this.destination = destination
        }
    }

    constructor(debug: Boolean, source: File, destination: File, callback: FileTransmissionCallback? = null) {
        this.source = source
        this.destination = destination
        this.callback = callback
        this.debug = debug
        this.hashUtil = HashUtils()
    }

    /**
     * Returns false when enumeration yields no pair, such as a missing source or a tree with only
     * empty directories, and then no callback fires. Otherwise it returns as soon as the threads
     * are started, without waiting for them to finish.
     */
    fun start() : Boolean {
        val callbackImpl = FileRenameCallbackImpl(debug, callback)
        val fileRename = FileRename(conditionChecker, callbackImpl)
        // All tasks share one FileRename, and through it one checker and one result aggregator.
        val tasks = Array(FILE_TRANSMISSION_THREAD_COUNT) {
            FileTransmissionTask(fileRename)
        }
        val queuedTasks = mutableSetOf<FileTransmissionTask>()

        enumerateFileTransmissions(source, destination, object : FileTransmissionsEnumerateCallback {
            override fun onFileTransmissionEnumerated(pair: FileTransmissionPair) {
                // Chooses the task with the smallest queued byte total, and the strict comparison
                // keeps the earlier task on ties. For example, with totals [10,0,0,0,0], a new
                // pair goes to tasks[1].
                var min: FileTransmissionTask = tasks[0]
                for (task in tasks) {
                    min = if (task.totalSize < min.totalSize) task else min
                }
                min.offer(pair)
                queuedTasks.add(min)
                // Registered for every enumerated pair, so the pending count and total length are
                // complete before any thread starts.
                callbackImpl.appendFileTransmission(pair)
            }
        })

        var hasThread = false
        for (task in tasks) {
            // Every task that was handed a pair is started, including one holding only
            // zero-length files.
            if (task in queuedTasks) {
                Thread(task).start()
                hasThread = true
            }
        }
        return hasThread
    }

    class FileTransmissionTask(private val fileRename: FileRename) : Runnable{

        private val queue: LinkedBlockingQueue<FileTransmissionPair> = LinkedBlockingQueue()
        /**
         * Bytes queued to this task, which start reads to balance new pairs. It is written only on
         * the starting thread during enumeration.
         */
        internal var totalSize : Long = 0L
            private set

        internal fun offer(pair: FileTransmissionPair) : Long {
            // A source that no longer exists is not queued and adds 0 bytes.
            if (pair.source.exists()) {
                queue.offer(pair)
                val size = pair.source.length()
                totalSize += size
                return size
            }
            return 0
        }

        override fun run() {
            // Nothing is added once the thread runs, so the iterator visits each queued pair once
            // in insertion order and the thread then ends.
            val iterator = queue.iterator()
            while (iterator.hasNext()) {
                val pair = iterator.next()
                iterator.remove()
                fileRename.renameTo(pair.source, pair.destination, true)
            }
        }

    }

    /**
     * Mirrors the tree: a file source maps to destination itself, while each file inside a
     * directory maps to the same relative path under destination. For example, a directory a
     * holding b/c.txt with destination d yields a/b/c.txt -> d/b/c.txt. Empty directories produce
     * no pair.
     */
    private fun enumerateFileTransmissions(source: File
                                           , destination: File
                                           , callback: FileTransmissionsEnumerateCallback) {
        if (!source.exists()) {
            return
        }
        if (source.isFile) {
            callback.onFileTransmissionEnumerated(FileTransmissionPair(source, destination))
            return
        }
        // listFiles returns null when the directory cannot be listed, which ends this branch
        // without producing any pair.
        for (child in source.listFiles() ?: return) {
            if (!child.exists()) {
                continue
            }
            if (child.isFile) {
                val name = child.name
                val localDestination = File(destination, name)
                callback.onFileTransmissionEnumerated(FileTransmissionPair(child, localDestination))
            } else {
                val name = child.name
                enumerateFileTransmissions(child, File(destination, name), callback)
            }
        }
    }

    internal interface FileTransmissionsEnumerateCallback {
        fun onFileTransmissionEnumerated(pair: FileTransmissionPair)
    }

    companion object {
        private const val TAG_FILE_TRANSMISSION = "FileTransmission"
        /**
         * Number of tasks created per start call, and so the most copies that run at once.
         */
        private const val FILE_TRANSMISSION_THREAD_COUNT = 5
    }
}
