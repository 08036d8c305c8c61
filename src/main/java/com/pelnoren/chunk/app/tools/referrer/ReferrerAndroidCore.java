/*
 * Android provider that AppInstallReferrer loads through reflection. It reads Play
 * install-referrer details through InstallReferrerClient and the Google advertising ID through
 * AdvertisingIdClient, and hands both to an IAndroidListener. Reading the referrer is
 * callback-driven: startConnection reports setup, then a new thread reads the details, delivers
 * them and ends the connection. The client sits in a volatile field that these steps share. The
 * ADID lookup runs on its own thread, because getAdvertisingIdInfo blocks and must not run on the
 * main thread.
 */
package com.pelnoren.chunk.app.tools.referrer;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ReferrerAndroidCore implements AppInstallReferrer.IReferrer {
    final String TAG = "ReferrerAndroidCore";
    /**
     * Written on the calling thread, then read and cleared from the listener and worker threads,
     * hence volatile. stop sets it back to null.
     */
    private volatile InstallReferrerClient mReferrerClient;
    /**
     * A public no-argument constructor is required, because AppInstallReferrer creates this class
     * with getConstructor().newInstance().
     */
    public ReferrerAndroidCore(){

    }

    @Override
    public void asyncData(Context context, AppInstallReferrer.IAndroidListener callback) {
        if (context == null || callback == null) {
            return;
        }
        // Below Android M nothing is requested, and the listener is never called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // The details are read off the listener thread. stop runs afterwards whatever the
                // response code, so the connection is closed once it has been used.
                new Thread(() -> {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        HashMap<String, Object> res = getInstallReferrer();
                        // res is null only when reading the details threw.
                        if (res != null) {
                            callback.onReferrerResult(res);
                        }
                    }
                    stop();
                }).start();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                LogUtil.d(TAG, "onInstallReferrerServiceDisconnected");
                // A disconnect closes and clears the client. No reconnect is attempted.
                stop();
            }
        });
    }

    @Override
    public void asyncADID(Context context, AppInstallReferrer.IAndroidListener listener) {
        new Thread(() -> {
            // tryFind returns early when the context is null, so no null check is needed here.
            new ADID().tryFind(context, listener);
        }).start();
    }

    private HashMap<String, Object> getInstallReferrer() {
        // If details is null, the empty map is returned, and check ignores empty maps. Timestamps
        // are in seconds. Optional strings are left out when null.
        HashMap<String, Object> res = new HashMap<>(10);
        try {
            ReferrerDetails details = mReferrerClient.getInstallReferrer();
            if (details != null) {
                String referrer = details.getInstallReferrer();
                String installVersion = details.getInstallVersion();
                long referrerClickTime = details.getReferrerClickTimestampSeconds();
                long referrerClickTimeServer = details.getReferrerClickTimestampServerSeconds();
                long installTime = details.getInstallBeginTimestampSeconds();
                long installTimeServer = details.getInstallBeginTimestampServerSeconds();
                boolean googlePlayInstant = details.getGooglePlayInstantParam();
                if (referrer != null) {
                    res.put("referrer", referrer);
                }
                res.put("referrerClickTime", referrerClickTime);
                res.put("referrerClickTimeServerSeconds", referrerClickTimeServer);
                res.put("installTime", installTime);
                res.put("installBeginTimeServerSeconds", installTimeServer);
                if (installVersion != null) {
                    res.put("installVersion", installVersion);
                }
                res.put("googlePlayInstantParam", googlePlayInstant ? 1 : 0);
                res.put("type", "gms");
            }
        } catch (Exception x) {
            // Any failure becomes null, so asyncData delivers nothing.
            res = null;
        }
        return res;
    }

    /**
     * The field is cleared in finally even if endConnection throws, so a second call does nothing.
     */
    private void stop() {
        if (mReferrerClient != null) {
            try {
                mReferrerClient.endConnection();
            } catch (Exception x) {
                // ignored
            } finally {
                mReferrerClient = null;
            }
        }
    }

    public static class ADID {
        public void tryFind(final Context context, AppInstallReferrer.IAndroidListener listener) {
            if (context == null) {
                return;
            }
            final ArrayList<ServiceConnection> leakableServiceList = new ArrayList<>(1);
            try {
                // Watches bindService calls for the ad-ID service action and package, and records
                // each connection before delegating, so the finally block can unbind it.
                Context proxyContext = new ContextWrapper(context) {
                    @Override
                    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                        if ("com.google.android.gms.ads.identifier.service.START".equals(service.getAction()) &&
                                "com.google.android.gms".equals(service.getPackage())) {
                            leakableServiceList.add(conn);
                        }
                        return super.bindService(service, conn, flags);
                    }
                };
                AdvertisingIdClient.setShouldSkipGmsCoreVersionCheck(true);
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(proxyContext);
                // A null info or listener means no callback.
                if (info != null && listener != null) {
                    listener.onADIDResult(info.getId(), info.isLimitAdTrackingEnabled());
                }
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException |
                    IOException | IllegalStateException x) {
                // not exists or not available
                LogUtil.w("ADID", "fetch Google Ads is failed. exception message=" + x.getMessage());
            } finally {
                // Unbinds every recorded connection. Errors are ignored, for example when a
                // connection is already unbound.
                for (ServiceConnection serviceConnection : leakableServiceList) {
                    try {
                        context.unbindService(serviceConnection);
                    } catch (Throwable x) {
                        // ignored
                    }
                }
            }
        }
    }
}
