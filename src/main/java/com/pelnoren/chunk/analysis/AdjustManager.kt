/*
 * Holds the process-wide IAdjust instance. The initialising ins overload creates an AdjustImpl
 * once, or stores a no-op Impl when the token is blank. The plain ins returns whatever was stored,
 * so callers never need null checks.
 */
package com.pelnoren.chunk.analysis

import android.content.Context
import com.pelnoren.chunk.app.utils.LogUtil

/**
 * Adjust 归属工作类
 */

class AdjustManager {

    companion object {

        private var ins : IAdjust? = null

        @JvmStatic
        fun ins() : IAdjust {
            // Nothing is stored here: before init, each call yields a fresh no-op Impl.
            return ins ?: Impl()
        }

        @JvmStatic
        fun ins(context: Context, appToken : String?, callBack: InitCallBack) : IAdjust {
            if (ins == null) {
                // A blank or null token permanently stores the no-op Impl, so later calls with a
                // real token do not replace it.
                if (appToken.isNullOrBlank()) {
                    ins = Impl()
                } else {
                    synchronized(Companion::class.java) {
                        ins = init(context, appToken)
                    }
                }
            }
            // Runs on every call, including repeat calls and failed inits, on the caller's thread.
            callBack.initDone()
            // If init returned null, ins is still null, so a no-op Impl is returned instead.
            return ins ?: Impl()
        }

        /**
         * Constructor exceptions become null, leaving ins unset, so a later call can try again.
         */
        private fun init(context: Context, appToken: String) : IAdjust? {
            try {
                return AdjustImpl(context, appToken)
            } catch (e: Exception) {
                LogUtil.e("AdjustImpl", e)
                return null
            }
        }
    }

    interface IAdjust {
        fun reportAdjustId()

        fun doSomething(eventParam: String)
    }

    class Impl : IAdjust {
        override fun reportAdjustId() {}

        override fun doSomething(eventParam: String) {}
    }

    interface InitCallBack {
        fun initDone()
    }
}
