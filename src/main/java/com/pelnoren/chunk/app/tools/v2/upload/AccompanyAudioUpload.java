/*
 * Registers a user beat upload with the server, then uploads its files. The constructor turns an
 * AccompanyInfo into request parameters: a "beat" JSON object with the name, up to two singers, an
 * isHQ flag and the official beat id, plus, for beats that are not party imports, a "filesInfo"
 * object describing the local audio and lyric files. start posts these parameters to
 * /v2/api/upload/user/beats. On success, party imports get a simulated progress run driven by a
 * CountDownTimer instead of a real upload. Other beats are routed by the returned "provider" to
 * the qiniu or s3 path of FileUpLoadManger. Request failures go to the callback's onError.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.v2.upload.info.AWSUploadConfig;
import com.pelnoren.chunk.app.tools.v2.upload.info.CancelTask;
import com.pelnoren.chunk.app.tools.v2.upload.info.QUploadInfo;
import com.pelnoren.chunk.app.tools.v2.upload.info.UploadResultParamEntity;
import com.pelnoren.chunk.app.tools.v2.upload.info.WasUploadInfo;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 伴奏上传
 */
public class AccompanyAudioUpload extends Upload {

    /**
     * Decides in start whether files are really uploaded or progress is only simulated. It stays
     * false when accompanyInfo is null.
     */
    private boolean isPartyOfficial;//是否为台前原唱或伴奏
    /**
     * Filled only in the constructor. It stays empty when accompanyInfo is null, and start then
     * posts no parameters.
     */
    private final HashMap<String, String> map = new HashMap<>();

    /**
     * When false, start calls filterErrorCode(800001) on the request builder.
     */
    private final boolean showMaxLimitToast;

    AccompanyAudioUpload(AccompanyInfo accompanyInfo, boolean showMaxLimitToast) {
        this.showMaxLimitToast = showMaxLimitToast;
        if (null != accompanyInfo) {
            JSONObject beatObj = new JSONObject();
            // A JSONException is swallowed. Keys added before the failure remain, and "beat" is
            // still stored.
            try {
                beatObj.put("name", accompanyInfo.getName());
                JSONArray singersObj = new JSONArray();
                String singerName = accompanyInfo.getSingerName();
                // A singer is added only when its name is non-empty, so "singers" holds zero, one
                // or two entries.
                if (!TextUtils.isEmpty(singerName)) {
                    JSONObject object = new JSONObject();
                    object.put("name", singerName);
                    object.put("singerId", String.valueOf(accompanyInfo.getSingerId()));
                    singersObj.put(object);
                }
                String singerNameOne = accompanyInfo.getSingerNameOne();
                if (!TextUtils.isEmpty(singerNameOne)) {
                    JSONObject object = new JSONObject();
                    object.put("name", singerNameOne);
                    object.put("singerId", String.valueOf(accompanyInfo.getSingerIdOne()));
                    singersObj.put(object);
                }
                beatObj.put("singers", singersObj);
                // isHQ is 1 only for beat type 3 and 0 for every other type.
                beatObj.put("isHQ", accompanyInfo.getBeatType() == 3 ? 1 : 0);
                beatObj.put("officialBeatId", accompanyInfo.getPartyRelationImportBeatId());
            } catch (JSONException e) {
            }
            map.put("beat", beatObj.toString());

            isPartyOfficial = accompanyInfo.isPartyImport();
            // Party imports carry no filesInfo because no file is uploaded for them.
            if (!isPartyOfficial) {
                JSONObject filesInfo = new JSONObject();
                try {
                    String locAudio = accompanyInfo.getLocAudio();
                    if (!TextUtils.isEmpty(locAudio)) {
                        File file = new File(locAudio);
                        // A path that does not exist on disk is left out of filesInfo without any
                        // error.
                        if (file.exists()) {
                            JSONObject audioObj = new JSONObject();
                            audioObj.put("fileName", locAudio);
                            audioObj.put("size", file.length());
                            // METADATA_KEY_DURATION reports milliseconds as a string. A
                            // RuntimeException from setDataSource leaves audioDis null.
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            String audioDis = null;
                            try {
                                mmr.setDataSource(locAudio);
                                audioDis = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            } catch (RuntimeException e) {
                            } finally {
                                // The retriever is closed in every case, including after an
                                // exception.
                                SDCardUtils.closeSafely(mmr);
                            }
                            try {
                                // Integer.parseInt(null) throws NumberFormatException, so a failed
                                // extraction records duration 0. A value of "183000" becomes
                                // 183000.
                                audioObj.put("duration", Integer.parseInt(audioDis));
                            } catch (NumberFormatException e) {
                                audioObj.put("duration", 0);
                            }
                            // The audio md5 comes from accompanyInfo, while the lyric md5 below is
                            // computed from the file itself.
                            audioObj.put("md5", accompanyInfo.getFileMd5());
                            filesInfo.put("audio", audioObj);
                        }
                    }

                    String locKsc = accompanyInfo.getLocKsc();
                    if (!TextUtils.isEmpty(locKsc)) {
                        File file = new File(locKsc);
                        if (file.exists()) {
                            JSONObject lyricObj = new JSONObject();
                            lyricObj.put("fileName", locKsc);
                            lyricObj.put("size", file.length());
                            String md5 = new HashUtils().md5File(file);
                            lyricObj.put("md5", md5);
                            filesInfo.put("lyric", lyricObj);
                        }
                    }
                } catch (JSONException e) {
                }
                // This is "{}" when neither the audio nor the lyric file exists.
                map.put("filesInfo", filesInfo.toString());
            }
            // singCount and beatImportSource are sent for party imports and ordinary beats alike.
            map.put("singCount", String.valueOf(accompanyInfo.getSingingTimes()));
            map.put("beatImportSource", accompanyInfo.getBeatImportSource());
        }
    }


    @Override
    public CancelTask start(final Context context, final V2AppLogs.LogsModule appLogs, final FileUploadCallback callback) {
        final CancelTask cancelTask = new CancelTask();
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.JsonCallback() {
            @Override
            protected void onRequestSuccess(JSONObject result) {
                if (isPartyOfficial) {
                    partyOfficialBeatUpload(result, cancelTask, callback);
                } else {
                    startUpload(context, appLogs, result, cancelTask, callback);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String reason) {
                if (null != callback) {
                    callback.onError(errorCode, reason);
                }
            }
        })
                .interfaceName("/v2/api/upload/user/beats")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(map);
        if (!showMaxLimitToast) {
            builder.filterErrorCode(800001);
        }
        // The request runs asynchronously. The returned CancelTask is shared with the simulated or
        // real upload that follows, so cancelling it affects the later stage.
        builder.buildOwn().enqueue();

        return cancelTask;
    }

    /**
     * 原唱或者伴奏上传
     */
    private void partyOfficialBeatUpload(JSONObject result, CancelTask cancelTask, FileUploadCallback callback) {
        // A null result ends the flow without calling the callback.
        if (null == result) {
            return;
        }
        //虚拟上传
        int random = new Random().nextInt(3) + 1;
        final int time = random * 1000;
        new CountDownTimer(time,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!cancelTask.isCancel()){
                    // This gives the elapsed percentage. With time 2000 and 1500 ms left, progress
                    // is 500 / 2000 × 100 = 25.
                    float progress = (time - millisUntilFinished) * 1.0f / time * 100;
                    if (null != callback) {
                        callback.onProgress(progress);
                    }
                }

            }

            @Override
            public void onFinish() {
                // Cancelling suppresses progress and completion, but the timer itself keeps
                // running to its end.
                if (!cancelTask.isCancel()){
                    String transactionId = result.optString("transactionId");
                    if (null != callback) {
                        callback.onComplete(new UploadResultParamEntity(transactionId, null, 0L, 0L));
                    }
                }

            }
        }.start();
    }


    @Override
    public void startUpload(Context context, V2AppLogs.LogsModule appLogs, JSONObject transactionObj, CancelTask cancelTask, FileUploadCallback callback) {
        // A null transaction ends the flow without calling the callback.
        if (null == transactionObj) {
            return;
        }

        // Only "qiniu" and "s3" start an upload. Any other provider, or a missing one, returns
        // without notifying the callback.
        String transactionId = transactionObj.optString("transactionId");
        String provider = transactionObj.optString("provider");
        if (TextUtils.equals("qiniu", provider)) {
            // Audio is queued before lyric, and a section missing from the response is skipped.
            LinkedBlockingQueue<QUploadInfo> queue = new LinkedBlockingQueue<>();
            JSONObject qiniu = transactionObj.optJSONObject("qiniu");
            if (null != qiniu) {
                JSONObject audioObj = qiniu.optJSONObject("audio");
                if (null != audioObj) {
                    queue.offer(new QUploadInfo(audioObj));
                }
                JSONObject lyricObj = qiniu.optJSONObject("lyric");
                if (null != lyricObj) {
                    queue.offer(new QUploadInfo(lyricObj));
                }
            }
            FileUpLoadManger.ins().startQUpload(context, appLogs, transactionId, queue, cancelTask, callback);
        } else if (TextUtils.equals("s3", provider)) {
            LinkedBlockingQueue<WasUploadInfo> queue = new LinkedBlockingQueue<>();
            JSONObject s3 = transactionObj.optJSONObject("s3");
            if (null != s3) {
                JSONObject audioObj = s3.optJSONObject("audio");
                if (null != audioObj) {
                    queue.offer(new WasUploadInfo(audioObj));
                }
                JSONObject lyricObj = s3.optJSONObject("lyric");
                if (null != lyricObj) {
                    queue.offer(new WasUploadInfo(lyricObj));
                }
            }
            // optJSONObject returns null when "s3UploadConfig" is absent, and that null is passed
            // to AWSUploadConfig.
            AWSUploadConfig awsUploadConfig = new AWSUploadConfig(transactionObj.optJSONObject("s3UploadConfig"));
            FileUpLoadManger.ins().startWasUpload(context, appLogs, transactionId, queue, cancelTask, awsUploadConfig, callback);
        }
    }
}
