/*
 * Tracks one upload transaction: the queue of pending items, the callback, a cancel flag and the
 * start time. Each finished item is recorded as an UploadInfo, and CDN responses are gathered into
 * one JSON array. getUploadTime and getUploadSize summarise the run from these.
 */
package com.pelnoren.chunk.app.tools.v2.upload.info;

import com.pelnoren.chunk.app.tools.v2.upload.FileUploadCallback;
import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadTask {
    public final String transactionId;
    public final LinkedBlockingQueue<?> info;
    public final FileUploadCallback callback;
    public final int size;
    private Object duringInfo;
    public final ArrayList<UploadInfo> completeInfo = new ArrayList<>();
    public int uploadCompletedCount = 0;
    public final CancelTask mCancelTask;
    public final long uploadStartTime;
    public final JSONArray cdnProvideResponse = new JSONArray();

    public UploadTask(String transactionId, LinkedBlockingQueue<?> info,CancelTask cancelTask, FileUploadCallback callback) {
        this.transactionId = transactionId;
        this.info = info;
        this.callback = callback;
        // size is a snapshot taken at construction, so later changes to the queue do not alter it;
        // a null queue gives 0.
        if (info != null) {
            size = info.size();
        } else {
            size = 0;
        }
        this.mCancelTask = cancelTask;
        completeInfo.clear();
        uploadStartTime = System.currentTimeMillis();
    }

    /**
     * Elapsed milliseconds since construction; for example, a start of 1000 and a current time of
     * 4500 give 3500. Returns 0 if the clock reads at or before the start.
     */
    public long getUploadTime(){
        long time = System.currentTimeMillis(),startTime = uploadStartTime;
        if (time <= startTime || startTime <= 0) {
            return 0;
        }
        return time - startTime;
    }

    /**
     * Sums SDCardUtils.getFileSize over each recorded local path, skipping null entries; an empty
     * list gives 0.
     */
    public long getUploadSize(){
        if (completeInfo.size() > 0) {
            long size = 0;
            for (int i = 0; i < completeInfo.size(); i++) {
                UploadInfo info = completeInfo.get(i);
                if (info != null) {
                    String fileLocalPath = info.getFileLocalPath();
                    long fileSize = SDCardUtils.getFileSize(fileLocalPath);
                    size += fileSize;
                }
            }
            return size;
        }
        return 0;
    }

    public int size(){
        return size;
    }

    public void setDuringInfo(Object obj){
        duringInfo = obj;
    }

    public Object getDuringInfo(){
        return duringInfo;
    }

    public void addCompleteInfo(QUploadInfo q){
        completeInfo.add(new UploadInfo(q.getToken(),q.getFileLocalPath(),q.getBucket(),q.getKey(),q.getUrl()));
    }

    /**
     * Here the decoded fileName fills the local-path slot.
     */
    public void addCompleteInfo(WasUploadInfo w){
        completeInfo.add(new UploadInfo(w.getToken(),w.getFileName(),w.getBucket(),w.getKey(),w.getUrl()));
    }

    /**
     * Null responses are skipped and any exception from put is swallowed.
     * getCDNProvideResponseArray returns this same live array.
     */
    public final void addCDNProvideResponse(JSONObject response) {
        if (response != null) {
            try {
                cdnProvideResponse.put(response);
            } catch (Exception ignore) {
            }
        }
    }

    public JSONArray getCDNProvideResponseArray(){
        return cdnProvideResponse;
    }
}
