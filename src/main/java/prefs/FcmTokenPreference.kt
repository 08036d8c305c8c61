/*
 * Holds a String preference under PersistentLoader.Key.fcmTokenKey, stored as-is, with an empty
 * string as the default.
 */
package prefs

import android.content.SharedPreferences
import java.util.concurrent.Future
import party.xlog.android.sdk.data.persistent.PersistentLoader

class FcmTokenPreference(
    loadStoredPreferences: Future<SharedPreferences>,
) : Preference<String>(
    loadStoredPreferences,
    PersistentLoader.Key.fcmTokenKey,
    object : Preference.Serializer<String> {
        override fun serialize(item: String?): String {
            // A null item is written as the empty default.
            return item ?: createDefault()
        }

        override fun deserialize(value: String): String {
            return value
        }

        override fun createDefault(): String {
            return ""
        }
    },
)
