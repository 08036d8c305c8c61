/*
 * Collects install-referrer data and advertising identifiers for the app's channel, and reports
 * each one to LogApi only when it differs from the value stored last time. check creates an
 * instance and passes every result through one IAsyncReferrerDataListener. asyncReferrerData picks
 * the providers to start from the channel. Each provider class is loaded by name through
 * reflection, so if a class cannot be loaded that provider just never calls back. Provider results
 * arrive through IAndroidListener or IHMSListener, get a source tag ("google" or "hms"), and are
 * compared with values kept in the XMLSPHelperExtend instance before reporting.
 */
package com.pelnoren.chunk.app.tools.referrer;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;

import java.util.HashMap;

import org.json.JSONObject;

import party.xlog.android.sdk.LogApi;

/**
 * The constructor is private, so instances come only from check.
 */
public final class AppInstallReferrer {
    private final Context context;

    private AppInstallReferrer(Context context) {
        this.context = context;
    }

    /**
     * Google and same-as-Google channels start only the Android provider. The abroad Huawei
     * channel starts both, so it can get referrer data from two sources plus both ADID and OAID.
     * Any other channel starts nothing, and the callback is never called.
     */
    public void asyncReferrerData(final IAsyncReferrerDataListener callback) {
        if (AppConfig.isGoogleChannel() || AppConfig.isSameGoogleChannel()) {
            asyncAndroid(callback);
        } else if (AppConfig.isAbroadHuaweiChannel()) {
            asyncHMS(callback);
            asyncAndroid(callback);
        }
    }

    private void asyncAndroid(final IAsyncReferrerDataListener callback) {
        // Adapts provider callbacks to the outer listener and tags referrer data with "google", so
        // check keeps a separate stored version per source.
        asyncAndroid(new IAndroidListener() {
            @Override
            public void onReferrerResult(HashMap<String, Object> data) {
                if (callback != null) {
                    callback.onReferrerResult("google", data);
                }
            }

            @Override
            public void onADIDResult(String adid, boolean isLimitAdTrackingEnabled) {
                if (callback != null) {
                    callback.onADIDResult(adid, isLimitAdTrackingEnabled);
                }
            }
        });
    }

    private void asyncAndroid(IAndroidListener listener) {
        // Without a context nothing is loaded or requested.
        if (listener != null && context != null) {
            Object instance = null;
            try {
                // Loading by name means this class does not refer to the provider class directly.
                // Any failure to find or construct it leaves instance null and is swallowed.
                Class clazz = Class.forName("com.pelnoren.chunk.app.tools.referrer.ReferrerAndroidCore");
                instance = clazz.getConstructor().newInstance();
            } catch (Exception e) {
                // ignored
            } finally {
                // The finally block also runs after a failed lookup, but instanceof is false for
                // null, so nothing starts then.
                if (instance instanceof IReferrer) {
                    IReferrer referrer = (IReferrer) instance;
                    // Both requests are started back to back and report on their own, so referrer
                    // and ADID results can arrive in either order.
                    referrer.asyncData(context, listener);
                    referrer.asyncADID(context, listener);
                }
            }
        }
    }

    private void asyncHMS(final IAsyncReferrerDataListener callback) {
        // The HMS results are tagged "hms", and onNotSupported is left empty, so an unsupported
        // device produces no callback at all.
        asyncHMS(new IHMSListener() {
            @Override
            public void onReferrerResult(HashMap<String, Object> data) {
                if (callback != null) {
                    callback.onReferrerResult("hms", data);
                }
            }

            @Override
            public void onOAIDResult(String oaid, boolean isLimitAdTrackingEnabled) {
                if (callback != null) {
                    callback.onOAIDResult(oaid, isLimitAdTrackingEnabled);
                }
            }

            @Override
            public void onNotSupported() {
            }
        });
    }

    private void asyncHMS(IHMSListener listener) {
        Object instance = null;
        try {
            // Same reflective loading as the Android path, for the HMS provider.
            Class clazz = Class.forName("com.pelnoren.chunk.app.tools.referrer.ReferrerHMSCore");
            instance = clazz.getConstructor().newInstance();
        } catch (Exception e) {
            // ignored
        } finally {
            if (instance instanceof IReferrerHMS) {
                ((IReferrerHMS) instance).asyncData(context, listener);
                ((IReferrerHMS) instance).asyncOAID(context, listener);
            }
        }
    }

    public static void check(Context context) {
        new AppInstallReferrer(context).asyncReferrerData(new IAsyncReferrerDataListener() {
            @Override
            public void onReferrerResult(String referrerSource, HashMap<String, Object> result) {
                // Null or empty referrer maps are dropped without touching stored state.
                if (result != null && result.size() != 0) {
                    JSONObject json = JsonUtils.buildJsonObject(result);
                    if (json != null) {
                        // Change detection: the JSON text is MD5-hashed and the hash string's
                        // hashCode becomes an int version stored per source. If the same JSON text
                        // comes back on a later launch, the version matches and nothing is
                        // reported again.
                        String hash = new HashUtils().md5String(json.toString());
                        if (hash != null) {
                            int hashVersion = hash.hashCode();
                            XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
                            if (helper.getReferrerVersion(referrerSource) != hashVersion) {
                                // Copies the map so that adding referrerSource and appChannel
                                // leaves the provider's map unchanged.
                                HashMap<String, Object> logResult = new HashMap<>(result);
                                logResult.put("referrerSource", referrerSource);
                                logResult.put("appChannel", AppConfig.appChannel());
                                LogApi.ins().report("REF", logResult);
                                // The version is saved only after report returns, so if report
                                // throws, the next run sees a mismatch and reports again.
                                helper.setReferrerVersion(referrerSource, hashVersion);
                            }
                        }
                    }
                }
            }

            @Override
            public void onADIDResult(String adid, boolean isLimitAdTrackingEnabled) {
                XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
                // The previous values must be read before setADID overwrites them, or the
                // comparison below would always see no change.
                String lastADID = helper.getADID();
                boolean lastADIDTrackingEnabled = helper.isADIDTrackingEnabled();
                helper.setADID(adid, isLimitAdTrackingEnabled);
                LogUtil.d("AppID", "adid:" + adid + ",isADIDTrackingEnabled:" + isLimitAdTrackingEnabled);
                // Reports when either the ID or the limit flag changed. TextUtils.equals treats
                // two nulls as equal. For example, the same ID with the flag turning from false to
                // true is reported.
                if (!TextUtils.equals(lastADID, adid) || isLimitAdTrackingEnabled != lastADIDTrackingEnabled) {
                    HashMap<String, Object> logResult = new HashMap<>();
                    // A null ID is sent as an empty string, and the flag is sent as 1 or 0.
                    logResult.put("adid", adid == null ? "" : adid);
                    logResult.put("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled ? 1 : 0);
                    logResult.put("appChannel", AppConfig.appChannel());
                    LogApi.ins().report("ADID", logResult);
                }
            }

            @Override
            public void onOAIDResult(String oaid, boolean isLimitAdTrackingEnabled) {
                XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
                // Same change check as ADID, using the separately stored OAID value and flag.
                String lastOAID = helper.getOAID();
                boolean lastOAIDTrackingEnabled = helper.isOAIDTrackingEnabled();
                helper.setOAID(oaid, isLimitAdTrackingEnabled);
                LogUtil.d("AppID", "oaid:" + oaid + ",isOAIDTrackingEnabled:" + isLimitAdTrackingEnabled);
                if (!TextUtils.equals(lastOAID, oaid) || isLimitAdTrackingEnabled != lastOAIDTrackingEnabled) {
                    HashMap<String, Object> logResult = new HashMap<>();
                    logResult.put("oaid", oaid == null ? "" : oaid);
                    logResult.put("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled ? 1 : 0);
                    logResult.put("appChannel", AppConfig.appChannel());
                    LogApi.ins().report("OAID", logResult);
                }
            }
        });
    }

    /**
     * Contract that the reflectively loaded Android provider must implement. ReferrerAndroidCore
     * implements it.
     */
    interface IReferrer {
        void asyncData(Context context, IAndroidListener listener);

        void asyncADID(Context context, IAndroidListener listener);
    }

    interface IHMSListener {
        void onReferrerResult(HashMap<String, Object> data);

        void onOAIDResult(String oaid, boolean isLimitAdTrackingEnabled);

        void onNotSupported();
    }

    interface IReferrerHMS {
        void asyncData(Context context, IHMSListener listener);

        void asyncOAID(Context context, IHMSListener listener);
    }

    /**
     * Public result listener. referrerSource is the tag set by the adapters above.
     */
    public interface IAsyncReferrerDataListener {
        void onReferrerResult(String referrerSource, HashMap<String, Object> data);

        void onADIDResult(String adid, boolean isLimitAdTrackingEnabled);

        void onOAIDResult(String oaid, boolean isLimitAdTrackingEnabled);
    }

    public interface IAndroidListener {
        void onReferrerResult(HashMap<String, Object> data);

        void onADIDResult(String adid, boolean isLimitAdTrackingEnabled);
    }
}
