/*
 * Runs as a foreground service whose notification title and text bound clients can temporarily
 * replace. Clients bind through bind, which returns a subscription that later unbinds them, and
 * the returned binder forwards update and restore calls to the service. Each update pushes a
 * record onto a list and shows it. A restore removes that client's record and, if that client was
 * the one displayed, shows the most recent remaining record. A lock serializes access to the
 * record list and the current connection.
 */
package com.pelnoren.chunk.controller.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.pelnoren.chunk.app.push.NotificationHelper;
import com.pelnoren.chunk.app.push.PushManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;
import com.pushsdk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import party.xlog.android.sdk.LogApi;

public final class AudioService extends Service {

    /**
     * Binds with BIND_AUTO_CREATE, so binding starts the service if needed; with a null context
     * nothing is bound and the returned subscription's unsubscribe does nothing.
     */
    public static Subscription bind(Context context, AudioServiceConnection connection) {
        if(context != null) context.bindService(new Intent(context, AudioService.class), connection, Context.BIND_AUTO_CREATE);
        return new AudioServiceSubscription(context, connection);
    }

    public static class AudioServiceBinder extends Binder {
        /**
         * Weak, so a binder still held by a client does not keep a destroyed service reachable;
         * after collection both forwarding methods do nothing.
         */
        private final WeakReference<AudioService> mServiceReference;
        private AudioServiceBinder(AudioService service) {
            mServiceReference = new WeakReference<>(service);
        }

        public void updateNotificationContent(AudioServiceConnection connection, String title, String content) {
            final AudioService service = mServiceReference.get();
            if(service != null) service.updateNotificationContent(connection, title, content);
        }

        public void restoreNotificationContent(AudioServiceConnection connection) {
            final AudioService service = mServiceReference.get();
            if(service != null) service.restoreNotificationContent(connection);
        }
    }

    public static class AudioServiceConnection implements ServiceConnection {

        private final String notificationTitle;
        private final String notificationContent;
        private AudioServiceBinder mBinder;

        public AudioServiceConnection(String notificationTitle, String notificationContent) {
            this.notificationTitle = notificationTitle;
            this.notificationContent = notificationContent;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
        }

        /**
         * The binder is cleared before restoring, so a repeated disconnect does not restore twice;
         * with no binder nothing is restored.
         */
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            final AudioServiceBinder binder = mBinder;
            mBinder = null;
            if(binder != null) binder.restoreNotificationContent(this);
        }
    }

    private static class AudioServiceSubscription implements Subscription {

        private final WeakReference<Context> mContextRef;
        private final WeakReference<AudioServiceConnection> mConnectionRef;

        private AudioServiceSubscription(Context context, AudioServiceConnection connection) {
            mContextRef = new WeakReference<>(context);
            mConnectionRef = new WeakReference<>(connection);
        }

        @Override
        public boolean isUnsubscribed() {
            // True only once both referents are gone, either cleared by unsubscribe or collected.
            return mContextRef.get() == null && mConnectionRef.get() == null;
        }

        @Override
        public void unsubscribe() {
            final Context context = mContextRef.get();
            final AudioServiceConnection connection = mConnectionRef.get();
            // Unbinds only while both context and connection are still reachable, then clears both
            // so later calls do nothing and isUnsubscribed turns true.
            if(context != null && connection != null) {
                context.unbindService(connection);
                mContextRef.clear();
                mConnectionRef.clear();
            }
        }
    }

    private static class AudioServiceNotificationRecord {
        private final AudioServiceConnection connection;
        private final String title;
        private final String content;
        public AudioServiceNotificationRecord(AudioServiceConnection connection, String title, String content) {
            this.connection = connection;
            this.title = title;
            this.content = content;
        }
    }

    /**
     * Guards mNotificationRecords and mCurrentConnection, which update and restore calls reach
     * through the binder.
     */
    private final ReentrantLock mLock = new ReentrantLock();
    /**
     * Used as a stack of requested notification texts, oldest first; the last entry is shown after
     * the displayed client restores.
     */
    private final ArrayList<AudioServiceNotificationRecord> mNotificationRecords = new ArrayList<>();
    private AudioServiceConnection mCurrentConnection;
    /**
     * Obtained once in onCreate and reused by every startForeground call, so each update replaces
     * the same notification.
     */
    private int mNotificationId;

    @Override
    public void onCreate() {
        super.onCreate();
        // The id must be set before this first configNotification, which enters the foreground
        // state with the default title and text.
        mNotificationId = NotificationHelper.getNotificationId();
        configNotification();
    }

    @Override
    public void onDestroy() {
        // Any failure from stopForeground is ignored so super.onDestroy still runs.
        try {
            stopForeground(true);
        }catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder that holds this service weakly.
        return new AudioServiceBinder(this);
    }

    private void updateNotificationContent(AudioServiceConnection connection, String title, String content) {
        mLock.lock();
        try {
            // A client that updates repeatedly adds one record per call, and the newest one is
            // shown at once.
            mNotificationRecords.add(new AudioServiceNotificationRecord(connection, title, content));
            mCurrentConnection = connection;
            configNotification(title, content);
        }finally {
            mLock.unlock();
        }
    }

    private void restoreNotificationContent(AudioServiceConnection connection) {
        mLock.lock();
        try {
            // Scans from the oldest record, dropping null entries on the way, and removes only the
            // first record of this connection. For example, with records [A, B, A] and A
            // displayed, restore(A) leaves [B, A], so A's latest text is shown again.
            for(Iterator<AudioServiceNotificationRecord> iterator = mNotificationRecords.iterator();iterator.hasNext();) {
                AudioServiceNotificationRecord record = iterator.next();
                if(record == null) {
                    iterator.remove();
                }else if(record.connection == connection) {
                    iterator.remove();
                    break;
                }
            }
            // The notification changes only when the restoring client was the displayed one; if no
            // records remain, mCurrentConnection stays null and the notification keeps its current
            // text.
            if(connection == mCurrentConnection) {
                mCurrentConnection = null;
                final int size = mNotificationRecords.size();
                if(size > 0) {
                    AudioServiceNotificationRecord record = mNotificationRecords.get(size - 1);
                    mCurrentConnection = record.connection;
                    configNotification(record.title, record.content);
                }
            }
        }finally {
            mLock.unlock();
        }
    }

    private void configNotification() {
        configNotification(null, null);
    }

    /**
     * A null title falls back to the app name and a null content to the running hint; any
     * exception is reported to LogApi rather than thrown.
     */
    private void configNotification(String title, String content) {
        try {
            final Object object = getSystemService(Context.NOTIFICATION_SERVICE);
            if(object instanceof NotificationManager) {
                final Resources resources = getResources();
                if(title == null) title = resources.getString(R.string.app_name);
                if(content == null) content = resources.getString(com.pelnoren.party.R.string.foreground_service_running_hint);
                final Notification.Builder builder;
                // From Android O a channel is required, so PushManager's channel for type 6 is
                // created with minimal importance before the builder uses its id.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final NotificationManager notificationManager = (NotificationManager) object;
                    final String channelId = PushManager.NotifyChannelType.getChannelIdAfter3_0_8(6);
                    final String channelName = PushManager.NotifyChannelType.getChannelName(this, 6);
                    final int channelImportance = NotificationManager.IMPORTANCE_MIN;
                    final NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
                    notificationManager.createNotificationChannel(channel);
                    builder = new Notification.Builder(this, channelId);
                }else {
                    builder = new Notification.Builder(this);
                }
                // Tapping the notification opens BrowserActivity through a pending intent.
                NotificationHelper.configSmallIcon(this, builder)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setLargeIcon(BitmapFactory.decodeResource(resources, com.mc.mediakit.R.mipmap.ic_launcher))
                        .setContentIntent(CommonUtils.getPendingIntentActivity(this,  0, BrowserActivity.generateIntent(this)));
                final Notification notification = builder.build();
                // From Android Q the media-playback foreground service type is passed along with
                // the notification.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(mNotificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
                } else {
                    startForeground(mNotificationId, notification);
                }
            }
        }catch (Exception e) {
            LogApi.ins().report(e, "AudioService");
        }
    }
}
