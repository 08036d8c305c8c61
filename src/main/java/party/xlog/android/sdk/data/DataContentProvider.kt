/*
 * Exposes a LogProvider store through Android's ContentProvider interface and routes each call by
 * the code the shared UriMatcher returns for the URI. onCreate must run first, because it creates
 * the store and registers its URIs. Until then, or if there was no context, every operation
 * returns null or 0. Exceptions are logged and turned into the same empty results.
 */
package party.xlog.android.sdk.data

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import app.device.SdkLog
import app.log.LogProvider

class DataContentProvider : ContentProvider() {
    private var store: LogProvider? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        if (store != null) {
            try {
                val code = uriMatcher.match(uri)
                // code 3 is the events uri
                if (code == 3) {
                    // Only code 3 deletes rows. Every other code falls through to return 0.
                    return store!!.delete(selection, selectionArgs)
                }
            } catch (e: Exception) {
                SdkLog.logException(e)
            }
        }
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, contentValues: ContentValues?): Uri? {
        // Null or empty values are answered with null before the store is touched.
        if (contentValues != null && contentValues.size() != 0) {
            if (store != null) {
                try {
                    val code = uriMatcher.match(uri)
                    if (code == 3) {
                        return store!!.insert(uri, contentValues)
                    }
                    // Any other code, including UriMatcher.NO_MATCH (-1), is passed to
                    // applyUpdate. The caller gets back the same uri it sent.
                    store!!.applyUpdate(code, uri, contentValues)
                    return uri
                } catch (e: Exception) {
                    SdkLog.logException(e)
                }
            }
            return null
        }
        return null
    }

    override fun onCreate(): Boolean {
        var initialize = false
        try {
            val context = this.context
            if (context != null) {
                val impl = LogProvider(context)
                impl.addUris(uriMatcher, context.packageName)
                store = impl
            }
            // Set even when the context was null, so onCreate reports success with no store, and
            // later calls then return empty results.
            initialize = true
        } catch (e: Exception) {
            SdkLog.logException(e)
        }
        return initialize
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? {
        if (store != null) {
            try {
                val code = uriMatcher.match(uri)
                if (code == 3) {
                    return store!!.query("events", projection, selection, selectionArgs, sortOrder)
                }
                // Non-event codes get a cursor that the store builds from the code alone.
                // Projection and selection are ignored for these codes.
                return store!!.buildCursor(code)
            } catch (e: Exception) {
                SdkLog.logException(e)
            }
        }
        return null
    }

    override fun update(uri: Uri, contentValues: ContentValues?, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }

    companion object {
        /**
         * Shared by all instances of this provider. It matches nothing until addUris has
         * registered URIs during onCreate.
         */
        private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
    }
}
