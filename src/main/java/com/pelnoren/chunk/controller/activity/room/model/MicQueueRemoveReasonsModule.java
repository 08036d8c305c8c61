/*
 * Keeps the reasons offered when removing someone from the mic queue, cached in app preferences as
 * JSON together with a version string. The constructor loads that cache and falls back to a
 * built-in list with version "0" when the cache is missing, unparsable or empty.
 * checkVersionUpdate compares the stored version with the caller's. The stored one counts as "0"
 * when absent or when the cached JSON fails validation. If they differ, it sends a GET request
 * whose parse step saves the new version and raw JSON. An instance built before that save keeps
 * its old list.
 */
package com.pelnoren.chunk.controller.activity.room.model;

import android.text.TextUtils;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.model.room.MicQueueRemoveReasonsResponseEntity;
import com.pelnoren.chunk.model.room.MicqueueRemoveReasonEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MicQueueRemoveReasonsModule {
    /**
     * Both keys are shared by the instance loader and the static sync, so the version and the
     * cache are written together.
     */
    private static final String KEY_OF_MICQUEUE_REMOVE_REASON_VERSION = "key_of_micqueue_remove_reason_version";
    private static final String KEY_OF_MICQUEUE_REMOVE_REASON_CACHE = "key_of_micqueue_remove_reason_cache";

    /**
     * Holds "0" whenever the built-in list is in use; otherwise it holds the stored version
     * string.
     */
    private String version;
    private List<MicqueueRemoveReasonEntity> reasons;

    public MicQueueRemoveReasonsModule() {
        load();
    }

    public List<MicqueueRemoveReasonEntity> getReasons() {
        return reasons;
    }

    public String getVersion() {
        return version;
    }

    private void load() {
        version = HelperUtils.getHelperAppInstance().getSValue(KEY_OF_MICQUEUE_REMOVE_REASON_VERSION, "");
        // The cache is read only when a version is stored, because a successful sync writes the
        // version in the same step as the cache.
        if (!TextUtils.isEmpty(version)) {
            String jsonCache = HelperUtils.getHelperAppInstance().getSValue(KEY_OF_MICQUEUE_REMOVE_REASON_CACHE, "");
            if (jsonCache != null) {
                try {
                    JSONObject object = new JSONObject(jsonCache);
                    MicQueueRemoveReasonsResponseEntity responseEntity = new MicQueueRemoveReasonsResponseEntity(object);
                    // assertSelfNonNull serves as the validity check. A failed check or a JSON
                    // error leaves reasons null, which triggers the fallback below.
                    if (responseEntity.assertSelfNonNull()) {
                        reasons = responseEntity.getMicqueueRemoveReasons();
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }
        }

        // An empty cached list counts as missing. The fallback holds six reasons, ids 1 to 6, each
        // with cn, tw and hk texts; if even that literal fails to parse, reasons becomes an empty
        // list, not null.
        if (null == reasons || reasons.size() == 0) {
            //没有可用的缓存数据，使用本地兼容数据
            version = "0";
            try {
                MicQueueRemoveReasonsResponseEntity responseEntity = new MicQueueRemoveReasonsResponseEntity(new JSONObject("{\"micqueueRemoveReasons\":[{\"reasonId\":\"1\",\"cn\":\"\u5531\u529f\u6b20\u4f73\",\"tw\":\"\u5531\u529f\u6b20\u4f73\",\"hk\":\"\u5531\u529f\u6b20\u4f73\"},{\"reasonId\":\"2\",\"cn\":\"\u4eba\u58f0\u4e0d\u540c\u6b65\",\"tw\":\"\u4eba\u8072\u4e0d\u540c\u6b65\",\"hk\":\"\u4eba\u8072\u4e0d\u540c\u6b65\"},{\"reasonId\":\"3\",\"cn\":\"\u9738\u9ea6\u4e0d\u5531\u6b4c\",\"tw\":\"\u9738\u9ea5\u4e0d\u5531\u6b4c\",\"hk\":\"\u9738\u9ea5\u4e0d\u5531\u6b4c\"},{\"reasonId\":\"4\",\"cn\":\"\u8fb1\u9a82\u4ed6\u4eba\",\"tw\":\"\u8fb1\u7f75\u4ed6\u4eba\",\"hk\":\"\u8fb1\u7f75\u4ed6\u4eba\"},{\"reasonId\":\"5\",\"cn\":\"\u73af\u5883\u5608\u6742\uff0c\u5f71\u54cd\u5176\u4ed6\u7528\u6237\",\"tw\":\"\u74b0\u5883\u5608\u96dc\uff0c\u5f71\u97ff\u5176\u4ed6\u7528\u6236\",\"hk\":\"\u74b0\u5883\u5608\u96dc\uff0c\u5f71\u97ff\u5176\u4ed6\u7528\u6236\"},{\"reasonId\":\"6\",\"cn\":\"\u5176\u4ed6\u539f\u56e0\",\"tw\":\"\u5176\u4ed6\u539f\u56e0\",\"hk\":\"\u5176\u4ed6\u539f\u56e0\"}]}"));
                reasons = responseEntity.getMicqueueRemoveReasons();
            } catch (JSONException e) {
                reasons = new ArrayList<>();
            }

        }
    }

    public static void checkVersionUpdate(String newVersion) {
        String oldVersion = HelperUtils.getHelperAppInstance().getSValue(KEY_OF_MICQUEUE_REMOVE_REASON_VERSION, "");
        // With no stored version, the cache is dropped and "0" is used, so any caller version
        // other than "0" triggers a sync.
        if (TextUtils.isEmpty(oldVersion)) {
            HelperUtils.getHelperAppInstance().remove(KEY_OF_MICQUEUE_REMOVE_REASON_CACHE);
            oldVersion = "0";
        } else {
            boolean hasObvious = true;
            String jsonCache = HelperUtils.getHelperAppInstance().getSValue(KEY_OF_MICQUEUE_REMOVE_REASON_CACHE, "");
            try {
                JSONObject object = new JSONObject(jsonCache);
                MicQueueRemoveReasonsResponseEntity responseEntity = new MicQueueRemoveReasonsResponseEntity(object);
                if (!responseEntity.assertSelfNonNull()) {
                    hasObvious = false;
                    HelperUtils.getHelperAppInstance().remove(KEY_OF_MICQUEUE_REMOVE_REASON_CACHE);
                }
            } catch (JSONException e) {
                hasObvious = false;
                HelperUtils.getHelperAppInstance().remove(KEY_OF_MICQUEUE_REMOVE_REASON_CACHE);
            }

            // A cache that fails to parse or validate is removed and its version treated as "0".
            // This forces a resync even when versions match: stored "5", new "5" and a broken
            // cache still send a request.
            if (!hasObvious) {
                oldVersion = "0";
            }
        }

        if (!TextUtils.equals(oldVersion, newVersion)) {
            syncServerData(newVersion);
        }
    }

    private static void syncServerData(final String newVersion) {
        OwnRequest ownRequest = new OwnRequest.OwnRequestBuilder(BaseApplication.getContext(),
                new OwnRequest.OwnRequestCallback<MicQueueRemoveReasonsResponseEntity>() {

                    @Override
                    protected MicQueueRemoveReasonsResponseEntity onParseData(JSONObject object) {
                        if (null == object) {
                            return null;
                        }
                        MicQueueRemoveReasonsResponseEntity responseEntity = new MicQueueRemoveReasonsResponseEntity(object);
                        // Preferences are written only for a response that passes the check, so an
                        // invalid response keeps the previous cache and version.
                        if (responseEntity.assertSelfNonNull()) {
                            XMLSPHelperExtend xmlspHelperApp = HelperUtils.getHelperAppInstance();
                            xmlspHelperApp.setValue(KEY_OF_MICQUEUE_REMOVE_REASON_VERSION, newVersion);
                            xmlspHelperApp.setValue(KEY_OF_MICQUEUE_REMOVE_REASON_CACHE, responseEntity.getResponseJson().toString());
                        }
                        return responseEntity;
                    }

                    @Override
                    protected void onRequestSuccess(MicQueueRemoveReasonsResponseEntity object) {
                    }

                    @Override
                    protected void onRequestFailed(int errcode, String errmsg) {
                    }
                }).interfaceName("/api/room/micqueue/reasons")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .buildOwn();

        ownRequest.enqueue();

    }
}
