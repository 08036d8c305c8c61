/*
 * Runs at most one upload task at a time through a lazily created shared instance. Starting a task
 * cancels whichever one is current. The finish listener handed to each task clears the slot only
 * if that task is still current, so a late finish from a cancelled task cannot drop its successor.
 * Every read and write of the current task happens while holding the instance's lock.
 */
package com.pelnoren.chunk.app.tools.fileupload;

import android.content.Context;

import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.model.accompany.Avatar;

public class FileUploadManger {
    private static FileUploadManger gIns = null;

    public static FileUploadManger getIns() {
        if (gIns == null) {
            gIns = new FileUploadManger();
        }
        return gIns;
    }

    /**
     * The task now running, or null; only touched while holding the manager's lock.
     */
    private FilesUploadTask<?, ?> currentSington;
    private FilesUploadTask.OnFinishListener mSingtonOnFinishListener = new FilesUploadTask.OnFinishListener() {

        @Override
        public void onFinish(FilesUploadTask<?, ?> task) {
            synchronized (FileUploadManger.this) {
                if (task == currentSington) {
                    currentSington = null;
                }
            }
        }
    };

    private FileUploadManger() {

    }

    public long uploadAvatar(Context context, OnUploadListener<String, Avatar> uploadListener, String filepath, String url) {
        FilesUploadTask<String, Avatar> task = new UploadAvatarTask(context, uploadListener, filepath, mSingtonOnFinishListener, null);
        return startSingtonTask(task, uploadListener, filepath, url);
    }

    /**
     * 开始上传文件
     */
    private <ARG, RESULT> long startSingtonTask(FilesUploadTask<ARG, RESULT> task, OnUploadListener<ARG, RESULT> uploadListener, ARG filepath, String url) {

        int netState = NetworkUtils.getNetWorkState();
        // With no network the task is never started: the listener and an event get networkError,
        // and 0 is returned instead of an id.
        if (netState == NetworkUtils.NetWorkType.UNAVAILABLE) {
            if (uploadListener != null)
                uploadListener.onError(filepath, OnUploadListener.UploadCodeEnum.networkError);
            EventProxy.notifyEvent(3, 0, filepath, OnUploadListener.UploadCodeEnum.networkError);
            return 0;
        } else {
            synchronized (this) {
                if (currentSington != null) {
                    currentSington.cancel();
                    currentSington = null;
                }
                currentSington = task;
                // The start time in milliseconds serves as the task id returned to the caller.
                currentSington.id = System.currentTimeMillis();
                currentSington.start(url);
                return currentSington.id;
            }
        }
    }

    public void cancelTaskByArgument(Object arguments) {
        if (arguments != null) {
            synchronized (this) {
                // Only the current task can be cancelled this way; arguments that match an
                // earlier, replaced task do nothing.
                if (currentSington != null && currentSington.equalArgument(arguments)) {
                    currentSington.cancel();
                    currentSington = null;
                }
            }
        }
    }
}
