/*
 * Serves as the base type and factory for the upload kinds. Static factory methods create the
 * concrete uploads, and each concrete subclass implements start to ask the server for an upload
 * transaction. Subclasses pass the server's reply to startUpload. It reads the provider, builds a
 * queue of per-file upload infos from the matching array, and hands that queue to
 * FileUpLoadManger. The manager also receives the transaction id, the CancelTask created in start
 * and the callback.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.v2.upload.info.AWSUploadConfig;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.QUploadInfo;
import com.pelnoren.chunk.app.tools.v2.upload.info.WasUploadInfo;
import com.pelnoren.chunk.controller.album.info.LocalAlbumEntity;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Upload {

    public static Upload accompanyUpload(AccompanyInfo accompanyInfo, boolean isFormal){
        return new AccompanyAudioUpload(accompanyInfo, isFormal);
    }

    public static Upload gMELogUpload(HashMap<String, String> param){
        return new GMELogUpload(param);
    }

    public static Upload feedbackUpload(String type, String content, ArrayList<LocalAlbumEntity> imageList, String id, String tag) {
        return new FeedbackUpload(type, content, imageList, id, tag);
    }

    public static Upload fileAlbumImageUpload(ArrayList<AlbumImageInfo> imageInfos){
        return new FileAlbumImageUpload(imageInfos);
    }

    public static Upload UserAvatarUpload(AlbumImageInfo albumImageInfo){
        return new UserAvatarUpload(albumImageInfo);
    }

    public static Upload feedbackTuneUpload(HashMap<String, String> param){
        return new FeedbackTuneUpload(param);
    }

    /**
     * Returns a RecordFeedbackUpload, which posts to the beat feedback endpoint.
     */
    public static Upload recordFeedbackTuneUpload(HashMap<String, String> param){
        return new RecordFeedbackUpload(param);
    }

    public static Upload reportImageUpload(String type, String id, String content, ArrayList<LocalAlbumEntity> imageList) {
        return new ReportImageUpload(type, id, content, imageList);
    }

    public static Upload moodMaterialsUpload(HashMap<String, String> param){
        return new MoodMaterialsUpload(param);
    }

    public static Upload accompanyGroupCoverUpload(AlbumImageInfo albumImageInfo, String playlistId){
        return new UserAccompanyGroupCoverUpload(albumImageInfo, playlistId);
    }

    /**
     * Subclasses call this hook once their transaction request succeeds. It only delegates to the
     * provider switch, so a subclass can pass in its own wrapping callback, as UserAvatarUpload
     * does.
     */
    protected void startUpload(Context context, V2AppLogs.LogsModule appLogs, JSONObject result, CancelTask cancelTask, FileUploadCallback callback){
        switchQiOrWasUpload(context, appLogs, result, cancelTask, callback);
    }

    public abstract CancelTask start(final Context context, final V2AppLogs.LogsModule appLogs , final FileUploadCallback callback);

    private void switchQiOrWasUpload(Context context, V2AppLogs.LogsModule appLogs, JSONObject result, CancelTask cancelTask, FileUploadCallback callback){
        // A null reply ends here without calling any method on the callback.
        if (result == null){
            return;
        }
        // Both queues are handed the same transaction id from the reply.
        String transactionId = result.optString("transactionId");
        String provider = result.optString("provider");
        // The provider must equal "qiniu" or "s3" exactly. Any other value, including a missing
        // key, falls through without starting a transfer or calling the callback.
        if (TextUtils.equals("qiniu", provider)){
            LinkedBlockingQueue<QUploadInfo> queue = new LinkedBlockingQueue<>();
            JSONArray qiniu = result.optJSONArray("qiniu");
            // A missing array still produces an empty queue, which is passed to the manager.
            if (qiniu != null) {
                for (int i = 0; i < qiniu.length(); i++) {
                    JSONObject jsonObject = qiniu.optJSONObject(i);
                    // optJSONObject returns null for an entry that is not an object, and that null
                    // goes into the QUploadInfo constructor.
                    queue.offer(new QUploadInfo(jsonObject));
                }
            }
            FileUpLoadManger.ins().startQUpload(context, appLogs, transactionId, queue, cancelTask, callback);
        } else if (TextUtils.equals("s3", provider)){
            LinkedBlockingQueue<WasUploadInfo> queue = new LinkedBlockingQueue<>();
            JSONArray s3 = result.optJSONArray("s3");
            if (s3 != null) {
                for (int i = 0; i < s3.length(); i++) {
                    JSONObject jsonObject = s3.optJSONObject(i);
                    queue.offer(new WasUploadInfo(jsonObject));
                }
            }
            // The settings come from the reply's s3UploadConfig object, which optJSONObject yields
            // as null when it is absent.
            AWSUploadConfig config = new AWSUploadConfig(result.optJSONObject("s3UploadConfig"));
            // Unlike the "qiniu" branch, this call also receives the config built just above.
            FileUpLoadManger.ins().startWasUpload(context, appLogs, transactionId, queue, cancelTask, config, callback);
        }
    }

    interface UploadConfig{
        int UPLOAD_OLD_TYPE = 0;
        int UPLOAD_NEW_TYPE = 1;

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        @interface UploadTypeDef {}
    }

}
