/*
 * Supplies an interceptor that passes each request through unchanged, and only when the app config
 * reports it is not online. Otherwise get returns null, so callers must check for null before
 * adding it.
 */
package com.pelnoren.chunk.app.tools.http

import com.pelnoren.chunk.app.config.AppConfig
import okhttp3.Interceptor
import okhttp3.Response

class HttpVersionInterceptor private constructor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        return chain.proceed(original)
    }

    companion object {
        @JvmStatic
        fun get(): Interceptor? {
            return if (!AppConfig.isOnline()) HttpVersionInterceptor() else null
        }

    }
}
