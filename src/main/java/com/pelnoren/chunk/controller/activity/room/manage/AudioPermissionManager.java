/*
 * Reports through a success or fail callback whether the app already holds the microphone
 * permission group, answering at once without requesting anything.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.content.Context;

import com.pelnoren.chunk.app.utils.permission.PermissionModel;
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher;

public final class AudioPermissionManager {

    /**
     * Package-private, so only code in this package can create an instance.
     */
    AudioPermissionManager() {
    }

    /**
     * 检测录音权限
     *
     * @param context
     * @param asyncResultListener
     */
    public void check(Context context, AsyncResultListener asyncResultListener) {
        // Without a listener there is nowhere to report, so the check is skipped entirely.
        if (asyncResultListener == null) {
            return;
        }
        // A null context is reported as a failure rather than thrown.
        if (context == null) {
            asyncResultListener.onFail();
            return;
        }
        //检测当前权限
        boolean hasSelfPermissions = PermissionsDispatcher.hasSelfPermissions(context.getApplicationContext(), PermissionModel.PermissionGroupModel.MICROPHONE);
        if (hasSelfPermissions) {
            asyncResultListener.onSuccess();
        } else {
            asyncResultListener.onFail();
        }
    }

    public interface AsyncResultListener {

        void onSuccess();

        void onFail();
    }
}
