package com.pelnoren.chunk.app.base;

import android.app.Application;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.airbnb.lottie.model.Anti;
import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import party.xlog.android.sdk.LogApi;

abstract class AbsUploadLogApplication extends Application {
    protected final void asyncReport() {
        new Task(0, (task, what, params) -> {
            /**检测是否安装了WhatsApp，如果是则上报版本信息**/
            if (!HelperUtils.getHelperAppInstance().hasReportWhatsappV2()) {//上报一次即可
                String whatsappVersionName = SystemUtils.getAppVersionName(AbsUploadLogApplication.this,
                        "com.whatsapp");
                // An empty version name is treated as the package not being installed, so no event
                // is sent for it.
                if (!TextUtils.isEmpty(whatsappVersionName)) {
                    Map<String, Object> info = new HashMap<>();
                    info.put("appChannel", AppConfig.appChannel());
                    info.put("whatsapp", whatsappVersionName);
                    info.put("packageName", "com.whatsapp");
                    LogApi.ins().report("RAP", info);
                    HelperUtils.getHelperAppInstance().setReportWhatsapp();
                }
                whatsappVersionName = SystemUtils.getAppVersionName(AbsUploadLogApplication.this,
                        "com.whatsapp.w4b");
                if (!TextUtils.isEmpty(whatsappVersionName)) {
                    Map<String, Object> info = new HashMap<>();
                    info.put("appChannel", AppConfig.appChannel());
                    info.put("whatsapp", whatsappVersionName);
                    info.put("packageName", "com.whatsapp.w4b");
                    LogApi.ins().report("RAP", info);
                    HelperUtils.getHelperAppInstance().setReportWhatsapp();
                }
            }
            // The statistics task is chained after this one, so it is queued only once the package
            // check has finished.
            asyncReport2();
        }).postToBackground();
    }

    /**
     * 异步上报数据-相关统计数据
     */
    private void asyncReport2() {
        new Task(0, (task, what, params) -> {
            // Each section below is wrapped separately. A failure in one is reported and skips
            // only that section's keys, and the map is still uploaded.
            Map<String, Object> parentMap = new HashMap<>(20);

            // 屏幕信息
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                if (displayMetrics != null) {
                    parentMap.put("densityDpi", displayMetrics.densityDpi);
                    parentMap.put("density", displayMetrics.density);
                    parentMap.put("scaledDensity", displayMetrics.scaledDensity);
                    parentMap.put("heightPixels", displayMetrics.heightPixels);
                    parentMap.put("widthPixels", displayMetrics.widthPixels);
                    parentMap.put("xdpi", displayMetrics.xdpi);
                    parentMap.put("ydpi", displayMetrics.ydpi);
                }
            } catch (Exception e) {
                BuglyManager.report(e);
            }

            // 网络信息
            try {
                NetworkUtils.NetworkSnapshot snapshot = NetworkUtils.getNetworkSnapshot();
                // Only network state 5 is recorded as wifi=1; every other state maps to 0.
                parentMap.put("wifi", snapshot.getNetWorkState() == 5 ? 1 : 0);
                parentMap.put("proxy", snapshot.hasProxy() ? 1 : 0);
                parentMap.put("vpn", snapshot.hasVPN() ? 1 : 0);
            } catch (Exception e) {
                BuglyManager.report(e);
            }

            // 获取Anti检查的相关数据
            Anti anti = new Anti();
            // Anti检测-checkX
            try {
                long startTs = System.currentTimeMillis();
                parentMap.put("an", anti.checkX(AbsUploadLogApplication.this));
                long endTs = System.currentTimeMillis();
                // The duration covers only the checkX call. If that call throws, neither "an" nor
                // "anTime" is added.
                parentMap.put("anTime", endTs - startTs);
            } catch (Exception e) {
                BuglyManager.report(e);
            } finally {
                // Anti检测-Mechanic
                try {
                    long startTs = System.currentTimeMillis();
                    // The start timestamp is passed into the check and is also stored as "cs".
                    // This ties the "me"/"ops" result to that moment.
                    Pair<Boolean, String> pair = anti.hasMechanic(AbsUploadLogApplication.this, startTs);
                    long endTs = System.currentTimeMillis();
                    parentMap.put("me", pair.first);
                    // A null detail string is stored as empty, so "ops" is never null when
                    // present.
                    parentMap.put("ops", pair.second != null ? pair.second : "");
                    parentMap.put("meTime", endTs - startTs);
                    parentMap.put("cs", startTs);
                } catch (Exception e) {
                    BuglyManager.report(e);
                } finally {
                    // 更新Anti检测的相关数据并上报
                    try {
                        long endTs2 = System.currentTimeMillis();
                        // This receives the map as filled so far, including partial results from
                        // the steps above.
                        BuglyManager.updateUserConfig(AbsUploadLogApplication.this, parentMap,
                                anti.checkX2JsonArray(), endTs2);
                    } catch (Exception e) {
                        BuglyManager.report(e);
                    } finally {
                        // Inside the innermost finally, this upload runs even if every earlier
                        // step threw.
                        LogApi.ins().report("RAED", parentMap);
                    }
                }
            }
        }).postToBackground();
    }
}
