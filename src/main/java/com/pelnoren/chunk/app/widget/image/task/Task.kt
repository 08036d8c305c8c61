package com.pelnoren.chunk.app.widget.image.task

import android.os.Handler
import android.os.Looper

/**
 * Work run on an executor thread; results go back to the main thread through [handler].
 */
abstract class Task : Runnable {

    protected val handler: Handler
        get() = MAIN_HANDLER

    override fun run() {
        work()
    }

    abstract fun work()

    private companion object {
        val MAIN_HANDLER = Handler(Looper.getMainLooper())
    }
}
