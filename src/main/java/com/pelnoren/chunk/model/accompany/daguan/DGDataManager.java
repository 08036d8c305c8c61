/*
 * A lazily created singleton that turns user actions on accompaniments (cancels, plays, searches,
 * recommendation events) into a JSON array string and hands it to one DGData instance for upload.
 * Each public reportData overload picks a scene type and builds the array through a matching
 * getAction overload. All of them then pass into the private reportData, which drops the report
 * when disable() is true or the string is empty. The upload result is only logged. The class also
 * caches an integer setting stored through HelperUtils under key_dg_value.
 */
package com.pelnoren.chunk.model.accompany.daguan;

import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGDataManager {
    private final String TAG = "DGDataManager";

    /**
     * volatile so that the double-checked locking in ins() hands other threads a fully built
     * instance.
     */
    private volatile static DGDataManager ins;
    private final DGData mDGData;
    private final String KEY_DG_VALUE = "key_dg_value";
    /**
     * Integer.MIN_VALUE means "not loaded yet"; the first getDGValue call reads the stored value,
     * which defaults to 0.
     */
    private int mDGValue = Integer.MIN_VALUE;

    private DGDataManager() {
        mDGData = new DGData();
        mDGData.setDGReportCallback(new DGData.IDGReportCallback() {
            @Override
            public void onSuccess() {
                LogUtil.d(TAG, "dg upload success");
            }

            @Override
            public void onFail(int code, String error) {
                LogUtil.d(TAG, "dg upload fail");
            }
        });
    }

    public static DGDataManager ins() {
        if (null == ins) {
            synchronized (DGDataManager.class) {
                if (null == ins) {
                    ins = new DGDataManager();
                }
            }
        }
        return ins;
    }

    private int getDGValue() {
        if (mDGValue == Integer.MIN_VALUE) {
            mDGValue = HelperUtils.getHelperInstance().getIValue(KEY_DG_VALUE,0);
        }
        return mDGValue;
    }

    /**
     * Writes to storage only when the value changes, so repeated calls with the same value do not
     * rewrite it.
     */
    public void setDGValue(int dgValue) {
        if (mDGValue != dgValue) {
            mDGValue = dgValue;
            HelperUtils.getHelperInstance().setValue(KEY_DG_VALUE,dgValue);
        }
    }

    private boolean disable() {
        return true;
    }

    /**
     * Builds one cancel entry per id: ["12","34"] gives
     * [{"type":"cancel","accompanyId":"12"},{"type":"cancel","accompanyId":"34"}]. Ids stay
     * strings here. Returns null when no entry was built.
     */
    private String getAction(String[] accompanyId) {
        if (CollectionUtils.isEmpty(accompanyId)) return null;
        JSONArray jsonArray = new JSONArray();
        try{
            for ( String beat : accompanyId) {
                JSONObject json = new JSONObject();
                json.put("type", DGConfig.IDGActionType.CANCEL);
                json.put("accompanyId", beat);
                jsonArray.put(json);
            }
        }catch (JSONException e) {}
        return jsonArray.length() > 0 ? jsonArray.toString() : null;
    }

    /**
     * Builds a single-entry array with the search type as "type": keyword "abc" with type "1"
     * gives [{"type":"1","keyword":"abc"}]. Returns null when either argument is empty.
     */
    private String getAction(String keyword,String searchType){
        if(TextUtils.isEmpty(keyword) || TextUtils.isEmpty(searchType)){
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject json = new JSONObject();
            json.put("type",searchType);
            json.put("keyword",keyword);
            jsonArray.put(json);
        }catch (JSONException e){}
        return jsonArray.length() > 0 ? jsonArray.toString() : null;
    }

    /**
     * Builds one entry per int id, all with the same action type. Empty varargs build nothing, so
     * the result is null.
     */
    private String getAction(@DGConfig.IDGActionType.IDGActionTypeRef String action, int ... accompanyId) {
        if (TextUtils.isEmpty(action)) return null;
        JSONArray jsonArray = new JSONArray();
        for (int beat : accompanyId) {
            JSONObject json = new JSONObject();
            try{
                json.put("type", action);
                json.put("accompanyId", beat);
                jsonArray.put(json);
            }catch (JSONException e) {}
        }
        return jsonArray.length() > 0 ? jsonArray.toString() : null;
    }

    /**
     * Applies several actions to one accompaniment, one entry per non-empty action, adding
     * recRequestId only when recId is non-empty. An id of 0 or less, or no actions, gives null.
     */
    private String getAction(int accompanyId, String recId, @DGConfig.IDGActionType.IDGActionTypeRef String ... action) {
        if (accompanyId > 0 && null != action && action.length > 0) {
            JSONArray jsonArray = new JSONArray();
            try{
                for (String item : action) {
                    if (!TextUtils.isEmpty(item)) {
                        JSONObject json = new JSONObject();
                        json.put("type", item);
                        json.put("accompanyId", accompanyId);
                        if (!TextUtils.isEmpty(recId)) {
                            json.put("recRequestId", recId);
                        }
                        jsonArray.put(json);
                    }
                }
            }catch (JSONException e) {}
            return jsonArray.length() > 0 ? jsonArray.toString() : null;
        }
        return null;
    }

    private String getAction(int accompanyId, int time, int duration, int playTimes, String recId, @DGConfig.IDGActionType.IDGActionTypeRef String ... action) {
        if (accompanyId > 0 && null != action && action.length > 0) {
            JSONArray jsonArray = new JSONArray();
            try{
                for (String item : action) {
                    if (!TextUtils.isEmpty(item)) {
                        JSONObject json = new JSONObject();
                        json.put("type", item);
                        json.put("accompanyId", accompanyId);
                        // Milliseconds are cut to whole seconds: time 95500 with duration 191000
                        // gives playDuration 95 and playRatio "0.5". A duration of 0 or less gives
                        // "0.0".
                        int playDuration = time / 1000;
                        float ratio = duration > 0 ? time * 1.0f / duration : 0f;
                        json.put("playDuration",playDuration);
                        // The ratio is formatted with the device locale, so its decimal separator
                        // follows that locale.
                        json.put("playRatio",String.format(Locale.getDefault(),"%.1f",ratio));
                        json.put("playTimes",playTimes);
                        if (!TextUtils.isEmpty(recId)) {
                            json.put("recRequestId", recId);
                        }
                        jsonArray.put(json);
                    }
                }
            }catch (JSONException e) {}
            return jsonArray.length() > 0 ? jsonArray.toString() : null;
        }
        return null;
    }

    /**
     * 搜索打点
     * @param keyword
     * @param searchType
     */
    public void reportData(String keyword,@DGConfig.IDGSearchType.IDGSearchTypeRef String searchType){
        // Trimming first means a keyword of only whitespace counts as empty and is not reported.
        if(keyword != null){
            keyword = keyword.trim();
        }
        if(TextUtils.isEmpty(keyword)){
            return;
        }
        reportData(null,getAction(keyword,searchType), null);
    }
    /**
     * 大观打点上传 --- 没有召回ID
     * @param action
     * @param beats
     */
    public void reportData(@DGConfig.IDGActionType.IDGActionTypeRef String action, int ...beats) {
        reportData(null,getAction(action,beats), null);
    }
    /**
     * 大观打点上报
     * @param actions
     * @param accompany
     */
    public void reportData(AccompanyInfo accompany, @DGConfig.IDGActionType.IDGActionTypeRef String ... actions) {
        String sceneType = null;
        // Items from the recommend tab get the recommendation scene, and only DG-recommended items
        // send their batch number as recRequestId. accompany must not be null because it is
        // dereferenced here.
        if(accompany.isFromRecommendTab()){
            sceneType = DGConfig.IDGSceneType.ACCOMPANY_REC_SCENE;
        }
        String batchNo = null;
        if(accompany.isDgRecommend()){
            batchNo = accompany.getBatchNo();
        }
        reportData(null,getAction(accompany.getBeatId(), batchNo, actions) , sceneType);
    }
    /**
     * 大观打点上传 --- 有召回ID
     * @param id
     * @param time 毫秒
     * @param totalTime 用于计算播放比例，单位为毫秒
     */
    public void reportData(int id, int time, int totalTime, int playCount, boolean useRecId,  boolean isDGRecommendTab, String recId) {
        String sceneType = null;
        if(isDGRecommendTab){
            sceneType = DGConfig.IDGSceneType.ACCOMPANY_REC_SCENE;
        }
        // recId is sent only when useRecId is true, and the action is always play.
        reportData(null, getAction(id, time, totalTime,playCount, useRecId ? recId : null ,DGConfig.IDGActionType.PLAY), sceneType);
    }

    /**
     * 大观打点上报
     * @param accompanyIds
     */
    public void reportData(String accompanyIds) {
        if (TextUtils.isEmpty(accompanyIds)) return;
        // Ids come comma-separated: "12,34" becomes two cancel entries. split drops trailing empty
        // pieces, so "12," gives one entry.
        String [] array = accompanyIds.split(",");
        if (array.length > 0) {
            reportData(null,getAction(array),null);
        }
    }

    /**
     * 大观数据打点
     * @param imei
     * @param action
     */
    private void reportData(String imei , String action ,String sceneType) {
        // A report goes to DGData only when disable() returns false and the action string is
        // non-empty.
        if (disable()) {
            return;
        }
        if (TextUtils.isEmpty(action)) return;
        mDGData.reportDGData(imei,action,sceneType);
    }
}
