package com.pelnoren.chunk.model.room.notice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.IntDef

/**
 * Values of the notification settings, and the way to the system's notification settings.
 */
class NoticeConfig {

    /**
     * Private chat notices: 0 off, 1 on, 2 off until the saved time.
     */
    @IntDef(0, 1, 2)
    @Retention(AnnotationRetention.SOURCE)
    annotation class PrivateChatDef

    /**
     * Do-not-disturb stage: 1 off, 2 to 4 the three stages offered.
     */
    @IntDef(1, 2, 3, 4)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ExcludeStageDef

    companion object {

        /**
         * Opens the system page of this app's notifications; where that page is missing, the
         * app's details page.
         */
        fun gotoSystemNotification(context: Context) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                if (context !is Activity) {
                    details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    context.startActivity(details)
                } catch (ignore: Exception) {
                }
            }
        }
    }
}
