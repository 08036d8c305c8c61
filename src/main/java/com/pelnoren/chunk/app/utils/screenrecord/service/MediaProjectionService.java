/*
 * Bound service that owns the MediaProjection and the VirtualDisplay mirroring the screen onto a
 * caller's surface. Clients bind through the static helpers and reach the instance through
 * MediaProjectionBinder. createVirtualDisplay puts the service in the foreground, swaps any prior
 * projection for one built from the consent result, and then builds the display. onDestroy tears
 * all of this down and leaves the foreground.
 */
package com.pelnoren.chunk.app.utils.screenrecord.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.view.Surface;

import com.pelnoren.chunk.app.utils.screenrecord.interfaces.NotificationBuilder;

public class MediaProjectionService extends Service
{

	private NotificationBuilder notificationEngine;
	private MediaProjectionManager mediaProjectionManager;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplayMediaRecorder;

	public static void bindService(Context context, ServiceConnection conn)
	{
		Intent intent = new Intent(context, MediaProjectionService.class);
		// BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while
		// bound.
		context.bindService(intent, conn, BIND_AUTO_CREATE);
	}

	public static void unbindService(Context context, ServiceConnection conn)
	{
		context.unbindService(conn);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// getService returns the service object itself, so this binder works only for clients in
		// the same process.
		return new MediaProjectionBinder();
	}

	@Override
	public void onDestroy()
	{
		destroyProjection();
		super.onDestroy();
	}

	private void destroyProjection()
	{
		// The display is released before the projection stops; stopForeground(true) also removes
		// the notification.
		if (virtualDisplayMediaRecorder != null)
		{
			virtualDisplayMediaRecorder.release();
			virtualDisplayMediaRecorder = null;
		}

		if (mediaProjection != null)
		{
			mediaProjection.stop();
			mediaProjection = null;
		}

		if (mediaProjectionManager != null)
		{
			mediaProjectionManager = null;
		}

		stopForeground(true);
	}
	
	private void showNotification()
	{
		// Without a builder the service never enters the foreground.
		if(notificationEngine == null)
			return;

		startForeground(notificationEngine.getNotificationId(), notificationEngine.getNotification());
	}

	public void setNotificationEngine(NotificationBuilder notificationEngine) {
		this.notificationEngine = notificationEngine;
	}

	public boolean createVirtualDisplay(int RESULT_CODE, Intent data, int width, int height, int dpi, Surface surface)
	{

		if(data == null)
		{
			this.stopSelf();
			return false;
		}

		// Foreground state is set up before the projection is taken from the consent result.
		showNotification();

		mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

		if(mediaProjectionManager == null){
			this.stopSelf();
			return false;
		}

		// On a repeat call the old display is released first, so a new display is always built
		// with the new width, height and dpi.
		if (mediaProjection != null) {
			stopVirtual();
			mediaProjection.stop();
			mediaProjection = null;
		}

		mediaProjection = mediaProjectionManager.getMediaProjection(RESULT_CODE, data);
		if (mediaProjection == null) {
			this.stopSelf();
			return false;
		}

		// Width, height and dpi apply when a new display is created; an existing display only
		// has its surface swapped.
		if(virtualDisplayMediaRecorder == null)
			virtualDisplayMediaRecorder = mediaProjection.createVirtualDisplay("MediaRecorder",
					width, height, dpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
					surface, null, null);
		else
			virtualDisplayMediaRecorder.setSurface(surface);

		return true;
	}

	public void stopVirtual()
	{
		if(virtualDisplayMediaRecorder != null){
			virtualDisplayMediaRecorder.release();
			virtualDisplayMediaRecorder = null;
		}
	}

	public class MediaProjectionBinder extends Binder
	{

		public MediaProjectionService getService()
		{
			return MediaProjectionService.this;
		}
	}

}
