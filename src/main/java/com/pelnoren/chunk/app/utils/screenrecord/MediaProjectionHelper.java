/*
 * Drives screen capture from an activity. startService asks the user for capture consent and binds
 * MediaProjectionService, whose binder hands back the service instance. The activity must pass its
 * result to createVirtualDisplay, which maps it to an AuthCode and, on success, has the service
 * mirror the screen onto the given surface. stop releases only the display, while stopService
 * unbinds and clears all state so startService can run again.
 */
package com.pelnoren.chunk.app.utils.screenrecord;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.view.Surface;

import com.pelnoren.chunk.app.utils.screenrecord.interfaces.NotificationBuilder;
import com.pelnoren.chunk.app.utils.screenrecord.service.MediaProjectionService;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public final class MediaProjectionHelper
{
    /**
     * Request code sent with the consent intent; createVirtualDisplay rejects results that carry
     * any other code.
     */
    public final int REQUEST_CODE;
    private final NotificationBuilder mNotificationBuilder;
    /**
     * Set only when the bind connects, so until onServiceConnected runs createVirtualDisplay
     * answers NO_SUPPORT.
     */
    private MediaProjectionService mediaProjectionService;
    private ServiceConnection serviceConnection;
    /**
     * Non-null marks a started session, and startService then returns true without prompting or
     * binding again.
     */
    private MediaProjectionManager mediaProjectionManager;

    public MediaProjectionHelper(int requestCode, NotificationBuilder notificationBuilder)
    {
        REQUEST_CODE = requestCode;
        mNotificationBuilder = notificationBuilder;
    }

    public boolean startService(Activity activity)
    {
        if (mediaProjectionManager != null) return true;
        mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager == null) return false;
        // The consent result comes back to the activity's onActivityResult under REQUEST_CODE and
        // must be passed on to createVirtualDisplay.
        activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
        serviceConnection = new ServiceConnection()
        {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // A binder of any other type is ignored, which leaves mediaProjectionService null.
                if (service instanceof MediaProjectionService.MediaProjectionBinder)
                {
                    mediaProjectionService = ((MediaProjectionService.MediaProjectionBinder) service)
                            .getService();
                    mediaProjectionService.setNotificationEngine(mNotificationBuilder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                mediaProjectionService = null;
            }
        };

        MediaProjectionService.bindService(activity, serviceConnection);
        return true;
    }

    public void stopService(Context context)
    {
        // Clearing mediaProjectionManager as well lets the next startService show the consent
        // screen again.
        mediaProjectionService = null;
        if (serviceConnection != null)
        {
            MediaProjectionService.unbindService(context, serviceConnection);
            serviceConnection = null;
        }
        mediaProjectionManager = null;
    }

    public int createVirtualDisplay(Context context, int requestCode, int resultCode, Intent data, int width, int height, int dpi, Surface surface)
    {
        // The checks run in this order, so a missing service gives -1 even when the user
        // cancelled. For example, requestCode 5 against REQUEST_CODE 7 gives -2 before resultCode
        // is read.
        if (mediaProjectionService == null) return AuthCode.NO_SUPPORT;
        if (REQUEST_CODE != requestCode) return AuthCode.UN_AUTH;
        if (resultCode != Activity.RESULT_OK)
        {
            // Cancelling unbinds and resets the helper, so a later startService prompts anew.
            stopService(context);
            return AuthCode.USER_CANCEL;
        }
        if (!mediaProjectionService.createVirtualDisplay(resultCode, data, width, height, dpi, surface)) return AuthCode.CREATE_VIRTUAL_FAILED;
        return AuthCode.AUTHOR_SUCCEED;
    }

    public void stop()
    {
        if (mediaProjectionService != null)
            mediaProjectionService.stopVirtual();
    }

    /**
     * 屏幕录制授权
     */
    public interface AuthCode
    {
        /**
         * 不支持
         */
        int NO_SUPPORT = -1;

        /**
         * 未授权
         */
        int UN_AUTH = -2;

        /**
         * 用户取消授权
         */
        int USER_CANCEL = -3;

        /**
         * 创建 VirtualDisplay失败
         */
        int CREATE_VIRTUAL_FAILED = -4;

        /**
         * 授权成功
         */
        int AUTHOR_SUCCEED = 0;

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface CodeDef
        {
        }
    }
}
