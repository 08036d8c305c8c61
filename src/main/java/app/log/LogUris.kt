/*
 * Builds the content URIs under the log provider's authority once per process. The first package
 * name passed to getOrCreate fixes them for every later caller.
 */
package app.log

import android.net.Uri

internal class LogUris(packageName: String) {
    private val flushUri: Uri
    private val eventsUri: Uri
    private val userIdUri: Uri
    private val tokenFcmUri: Uri

    init {
        var authority = LogProvider.buildAuthority(packageName)
        if (!authority.endsWith("/"))
            authority += "/"
        this.flushUri = Uri.parse("content://${authority}sub_process_flush_data")
        this.eventsUri = Uri.parse("content://${authority}events")
        this.userIdUri = Uri.parse("content://${authority}user_id")
        this.tokenFcmUri = Uri.parse("content://${authority}token_fcm")
    }

    fun getEventsUri(): Uri {
        return this.eventsUri
    }

    fun getFlushUri(): Uri {
        return this.flushUri
    }

    fun getUserIdUri(): Uri {
        return this.userIdUri
    }

    companion object {
        private var instance: LogUris? = null

        @JvmStatic
        fun getInstance(): LogUris? {
            return instance
        }

        @JvmStatic
        fun setInstance(e: LogUris?) {
            instance = e
        }

        @JvmStatic
        fun getOrCreate(packageName: String): LogUris {
            // Once created, the instance is kept even if a different package name is passed later.
            if (getInstance() == null) {
                setInstance(LogUris(packageName))
            }
            return getInstance()!!
        }
    }


}
