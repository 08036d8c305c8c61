/*
 * Uploads the listed image files one by one on a background task and reports progress, each file's
 * success, overall completion and failures to a listener on the UI thread. After setFileToken and
 * setFileListener, onStarted compresses each file with BitmapUtil and hands it to the upload
 * manager. It then waits on mObserveLock until that file's completion handler sets mUploadDone and
 * notifies. A failed response sets isError and a cancel sets isCancelled; the loop checks both
 * before each file, and the SDK polls the cancel flag through the cancellation signal.
 */
package com.pelnoren.chunk.app.tools.upload.base;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class  BaseFileUploadManger extends BaseFileUpload {


    public BaseFileUpload.IOnUpload2Listener mIOnUpload2Listener;

    /**
     * Read by the upload loop and by every completion handler, which marks entries by key and
     * checks whether all of them are marked.
     */
    private ArrayList<BaseFileToken> mFileToken = new ArrayList<>();
    private final Object mObserveLock = new Object();
    /**
     * Cleared before each put and set by the completion handler under mObserveLock; the wait loop
     * tests it, so a completion that arrives before the wait starts is not missed.
     */
    private volatile boolean mUploadDone = false;

    /**
     * Set when a response is not OK and never reset here; from then on the loop stops before its
     * next file.
     */
    private boolean isError  = false;


    /**
     * Only builds the upload manager through init; onStarted also calls it when mUploadManager is
     * still null.
     */
    @Override
    public void initToken() {
        super.init();
    }

    /**
     * Both overloads replace the current list rather than append to it.
     */
    public void setFileToken(ArrayList<BaseFileToken> token){
        mFileToken.clear();;
        mFileToken.addAll(token);
    }

    public void setFileToken(BaseFileToken info){
        mFileToken.clear();;
        mFileToken.add(info);
    }


    public boolean getCancelled(){
        return isCancelled;
    }

    public void setFileListener(IOnUploadListener listener){
        mIOnUpload2Listener = listener;
    }


    /**
     * Returns at once; the loop runs on a background Task, one file at a time, and every listener
     * call is posted to the UI thread.
     */
    public void onStarted() {
     new Task(0, new ITaskHandler() {
         @Override
         public void handler(Task task, int what, Object[] args) {

                 for (final BaseFileToken token : mFileToken) {
                     // Checked before each file: a cancel reports UPDATE_CANCEL and ends the loop
                     // before the next put.
                     if (isCancelled) {

                         new Task(0, new ITaskHandler() {
                             @Override
                             public void handler(Task task, int what, Object[] args) {
                                 if (mIOnUpload2Listener != null) {
                                     mIOnUpload2Listener.onFailure(EUpload2Error.UPDATE_CANCEL);
                                 }
                             }


                         }).postToUI();
                         break;
                     }
                     // An earlier failure has already posted UPLOAD_FAILURE, so the loop ends
                     // without another event and marks the run cancelled.
                     if(isError){
                         isCancelled = true;
                         break;
                     }
                     UploadOptions uploadOptions = new UploadOptions(null, null, false,
                             new UpProgressHandler() {
                                 public void progress(String key, final double percent) {
                                     LogUtil.i(TAG, "a 七牛上传progress:" + percent + "\n" + key);

                                     new Task(0, new ITaskHandler() {
                                         @Override
                                         public void handler(Task task, int what, Object[] args) {
                                             //上传源文件进度条
                                             if (mIOnUpload2Listener != null) {
                                                 // Scales the fraction to a percentage capped at 95:
                                                 // 0.5 is shown as 50 and 0.99 as 95, so this handler
                                                 // never reports 100.
                                                 mIOnUpload2Listener.onProgress(percent > 0.95 ? 95:percent * 100);
                                             }
                                         }
                                     }).postToUI();
                                 }
                             }, new UpCancellationSignal() {
                         // The SDK polls this during the put, so onCancelUpload(true) aborts the
                         // file in flight as well as the rest of the loop.
                         public boolean isCancelled() {
                             return isCancelled;
                         }
                     });

                     if (mUploadManager == null) {
                         initToken();
                     }

                 // Reset before the put so the wait below blocks until this file's completion
                 // handler runs.
                 mUploadDone = false;
                 if (token != null) {
                     // Compresses the image file named by the token, using the 200 KB and 1080 by
                     // 1920 limits declared below.
                     byte[] data  = BitmapUtil.zipBitmap(MAX_SIZE,MAX_WIDTH,MAX_HEIGHT,token.getFileName());
                     // Ends the loop only when compression gave no data and an earlier upload has
                     // already failed.
                     if(data == null && isError ){
                         isCancelled = true;
                         break;
                     }

                     mUploadManager.put(data,token.getKey(), token.getToken(),
                             new UpCompletionHandler() {
                                 @Override
                                 public void complete(String key, final ResponseInfo info, JSONObject response) {
                                     LogUtil.i("tag", "a 七牛上传 isOK:" + info.isOK() + ",isCancelled:" + info.isCancelled() + ",key:" + key + ",\r\n " + info + ",\r\n " + response);
                                     // A result that arrives after a cancel is dropped; the last
                                     // token's reports the cancel. The waiting loop is woken below.
                                     if (!isCancelled) {
                                     // On success, reports the single file, then marks every entry
                                     // whose key matches and checks whether all entries are now
                                     // marked.
                                     if (info.isOK()) {

                                         new Task(0, new ITaskHandler() {
                                             @Override
                                             public void handler(Task task, int what, Object[] args) {
                                                if(mIOnUpload2Listener != null){
                                                    mIOnUpload2Listener.onSingleComplete();
                                                }
                                             }
                                         }).postToUI();


                                         // Starts true and turns false on any unmarked entry; with
                                         // three files, only the handler that marks the last
                                         // remaining entry sees all three set and posts
                                         // onComplete.
                                         boolean isMark  =true;
                                         for(BaseFileToken fileKey:mFileToken){
                                             if(fileKey.getKey().equals(key)){
                                                 fileKey.setMarking(true);
                                             }
                                             if(!fileKey.isMarking()){
                                                 isMark =false;
                                             }
                                         }

                                         if(isMark){
                                             new Task(0, new ITaskHandler() {
                                                 @Override
                                                 public void handler(Task task, int what, Object[] args) {
                                                     if(mIOnUpload2Listener != null){
                                                         mIOnUpload2Listener.onComplete();
                                                     }
                                                 }
                                             }).postToUI();
                                         }

                                     } else {
                                         // Recorded so the loop stops before the next file; the
                                         // listener hears UPLOAD_FAILURE once, for this file.
                                         isError = true;
                                         new Task(0, new ITaskHandler() {
                                             @Override
                                             public void handler(Task task, int what, Object[] args) {
                                                 if (mIOnUpload2Listener != null) {
                                                     mIOnUpload2Listener.onFailure(EUpload2Error.UPLOAD_FAILURE);
                                                 }
                                             }
                                         }).postToUI();
                                     }
                                 } else if (token == mFileToken.get(mFileToken.size() - 1)) {
                                     new Task(0, new ITaskHandler() {
                                         @Override
                                         public void handler(Task task, int what, Object[] args) {
                                             if (mIOnUpload2Listener != null) {
                                                 mIOnUpload2Listener.onFailure(EUpload2Error.UPDATE_CANCEL);
                                             }
                                         }
                                     }).postToUI();
                                 }


                                     // 唤醒等待中的上传循环
                                     synchronized (mObserveLock) {
                                         try {
                                             // Set inside the lock before notify, so the waiter's
                                             // check and this write cannot interleave; exceptions
                                             // here are ignored.
                                             mUploadDone = true;
                                             mObserveLock.notify();
                                         } catch (Exception igore) {
                                         }
                                     }

                                 }
                             }, uploadOptions);
                 }



                     // 等待当前文件上传结束后再上传下一个
                     synchronized (mObserveLock) {
                         try {
                             // The while re-checks the flag so a spurious wakeup cannot start the
                             // next file early; an interrupt ends the wait and the loop moves on.
                             while (!mUploadDone) {
                                 mObserveLock.wait();
                             }
                         } catch (InterruptedException igore) {
                         }
                     }
                 }

         }
     }).postToBackground();
    }

    /**
     * Size limit passed to BitmapUtil.zipBitmap: 200 * 1024 = 204800.
     */
    private static final long MAX_SIZE = 200* 1024;

    private static final int MAX_WIDTH = 1080;

    private static final int MAX_HEIGHT = 1920;





    /**
     * Gives empty defaults for every callback, so a listener overrides only the ones it needs;
     * setFileListener accepts this type.
     */
    public static abstract class IOnUploadListener implements IOnUpload2Listener {
        @Override
        public void onProgress(double progress) {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onSingleComplete() {

        }

        @Override
        public void onFailure(EUpload2Error error) {

        }
    }



}
