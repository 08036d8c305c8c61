/*
 * Supplies the id and notification used for startForeground.
 */
package com.pelnoren.chunk.app.utils.screenrecord.interfaces;

import android.app.Notification;

public interface NotificationBuilder
{

    int getNotificationId();

    Notification getNotification();

}
