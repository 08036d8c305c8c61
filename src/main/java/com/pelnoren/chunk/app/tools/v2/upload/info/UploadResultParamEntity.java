/*
 * Result bundle for one finished upload transaction: its id, the completed UploadInfo list,
 * elapsed time and byte count, plus an optional array of CDN responses.
 */
package com.pelnoren.chunk.app.tools.v2.upload.info;

import java.util.ArrayList;

import org.json.JSONArray;

public class UploadResultParamEntity {
    private String transactionId;
    private ArrayList<UploadInfo> completeInfo;
    private long upTime;
    private long upSize;
    //cdn callback
    private JSONArray cdnResponseArray = null;

    public UploadResultParamEntity(String transactionId, ArrayList<UploadInfo> completeInfo, long upTime, long upSize) {
        this.transactionId = transactionId;
        this.completeInfo = completeInfo;
        this.upTime = upTime;
        this.upSize = upSize;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public ArrayList<UploadInfo> getCompleteInfo() {
        return completeInfo;
    }

    public void setCompleteInfo(ArrayList<UploadInfo> completeInfo) {
        this.completeInfo = completeInfo;
    }

    public long getUpTime() {
        return upTime;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public long getUpSize() {
        return upSize;
    }

    public void setUpSize(long upSize) {
        this.upSize = upSize;
    }

    /**
     * Ignores null and empty arrays, so the field keeps its earlier value. getCdnResponseArray
     * returns null until a non-empty array has been set, and then returns the caller's own array
     * object.
     */
    public final void setCDNProvideResponse(JSONArray responseArr) {
        if (responseArr != null && responseArr.length() > 0) {
            cdnResponseArray = responseArr;
        }
    }

    public JSONArray getCdnResponseArray() {
        return cdnResponseArray;
    }
}
