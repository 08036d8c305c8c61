/*
 * Caches one preference value in memory and keeps it in SharedPreferences under a fixed key;
 * subclasses supply the key and a Serializer that converts values to and from strings. get loads
 * lazily: the first call waits on the SharedPreferences future and deserializes the stored string,
 * or writes the default through set when none is found. get and set hold the same ReentrantLock,
 * and the volatile cachedValue lets get skip the lock once a value is cached.
 */
package prefs

import android.content.SharedPreferences
import app.device.SdkLog
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.locks.ReentrantLock

abstract class Preference<T>(

    val sharedPreferencesFuture: Future<SharedPreferences>,

    val key: String,

    val serializer: Preference.Serializer<T>,
) {
    interface Serializer<T> {
        fun serialize(item: T?): String

        fun deserialize(value: String): T

        fun createDefault(): T
    }

    val logTag: String = "laPersistent"

    val lock: ReentrantLock = ReentrantLock()

    @Volatile
    var cachedValue: T? = null

    fun get(): T {
        var value: T
        // The unlocked null check is repeated under the lock, so when threads race, only one of
        // them loads.
        if (cachedValue == null) {
            lock.lock()
            try {
                val current = cachedValue
                if (current != null) {
                    return current
                }
                // A failed load is treated like a missing value, so the default is cached and
                // written. An interrupted load returns the default without caching or writing it.
                val stored = try {
                    val preferences = sharedPreferencesFuture.get()
                    preferences?.getString(key, null)
                } catch (e: ExecutionException) {
                    SdkLog.logInfo(logTag, "Cannot read distinct ids from sharedPreferences.", e.cause)
                    null
                } catch (e: InterruptedException) {
                    SdkLog.logInfo(logTag, "Cannot read distinct ids from sharedPreferences.", e)
                    Thread.currentThread().interrupt()
                    return serializer.createDefault()
                }
                if (stored == null) {
                    // nothing stored yet: persist the default value
                    set(serializer.createDefault().also { cachedValue = it })
                } else {
                    cachedValue = serializer.deserialize(stored)
                }
            } finally {
                lock.unlock()
            }
        }
        value = cachedValue!!
        return value
    }

    fun set(item: T) {
        lock.lock()
        try {
            // The cache is updated before the write, so if the SharedPreferences cannot be
            // obtained, the new value stays in memory only.
            cachedValue = item
            var preferences: SharedPreferences? = null
            try {
                preferences = sharedPreferencesFuture.get()
            } catch (e: ExecutionException) {
                SdkLog.logInfo(logTag, "Cannot read distinct ids from sharedPreferences.", e.cause)
            } catch (e: InterruptedException) {
                SdkLog.logInfo(logTag, "Cannot read distinct ids from sharedPreferences.", e)
                Thread.currentThread().interrupt()
            }
            if (preferences == null) {
                return
            }
            val editor = preferences.edit()
            if (cachedValue == null) {
                cachedValue = serializer.createDefault()
            }
            editor.putString(key, serializer.serialize(cachedValue))
            // apply commits the edit asynchronously instead of blocking the caller.
            editor.apply()
        } finally {
            lock.unlock()
        }
    }
}
