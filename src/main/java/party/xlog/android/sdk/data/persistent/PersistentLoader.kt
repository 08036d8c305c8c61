/*
 * Loads one SharedPreferences file on a background thread and hands out preference wrappers for
 * two known keys. The single process-wide instance is created by initialize(), which starts the
 * load and keeps the resulting Future. Each wrapper is built lazily from that Future the first
 * time it is requested. getStore() needs initialize() to have run first, and it maps a key string
 * to its wrapper, or to null for any other key.
 */
package party.xlog.android.sdk.data.persistent

import android.content.Context
import android.content.SharedPreferences
import prefs.FcmTokenPreference
import prefs.Preference
import prefs.UserIdPreference
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class PersistentLoader private constructor(context: Context) {
    private val prefsFuture: Future<SharedPreferences>

    /**
     * Kotlin's lazy is synchronized by default, so concurrent getStore calls share one wrapper.
     * Both wrappers receive the Future itself rather than loaded preferences.
     */
    private val userIdPreference by lazy { UserIdPreference(prefsFuture) }
    private val fcmTokenPreference by lazy { FcmTokenPreference(prefsFuture) }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Key {
        companion object {
            val userIdKey = "user_id"

            //token
            val fcmTokenKey = "token_fcm"
        }
    }

    class AsyncPrefsLoader {
        /**
         * Each AsyncPrefsLoader creates its own single-thread executor, and this class makes one
         * AsyncPrefsLoader per PersistentLoader.
         */
        val executor: Executor = Executors.newSingleThreadExecutor()
        fun loadPreferences(context: Context, prefsName: String): Future<SharedPreferences> {
            val callable = PrefsCallable(context, prefsName)
            // Wrapping the callable in a FutureTask lets holders call get(). That call blocks
            // until getSharedPreferences has finished on the executor thread.
            val task = FutureTask(callable)
            executor.execute(task)
            return task
        }

        class PrefsCallable(val context: Context, val prefsName: String) : Callable<SharedPreferences> {
            override fun call(): SharedPreferences {
                return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: PersistentLoader? = null

        @JvmStatic
        @Synchronized
        fun initialize(context: Context): PersistentLoader? {
            // Locked, so two threads cannot each create a loader with its own preference caches.
            if (instance == null) {
                instance = PersistentLoader(context)
            }
            return instance
        }

        @JvmStatic
        fun getStore(key: String?): Preference<*>? {
            if (instance == null) {
                throw RuntimeException("you should call 'PersistentLoader.init(Context)' first")
            }
            if (key == null || key.isBlank()) {
                throw IllegalArgumentException("key is empty")
            }
            // Copies the volatile field into a local once, so the null check and the use that
            // follows see the same object.
            val loader = instance
            return if (loader != null) {
                if (key == Key.userIdKey) {
                    loader.userIdPreference
                } else if (key == Key.fcmTokenKey) {
                    loader.fcmTokenPreference
                } else {
                    null
                }
            } else null
        }
    }

    init {
        // Starts the load on construction, using a fixed preferences name in private mode.
        prefsFuture = AsyncPrefsLoader().loadPreferences(context, "party.sdk.x.log")
    }
}
