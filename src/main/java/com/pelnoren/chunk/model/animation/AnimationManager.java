/*
 * Keeps one lazily created shared instance that deletes an old animation resource directory and
 * posts animation download results to a statistics endpoint. The two public report methods differ
 * only in the source code they send ("2" or "1"). Both pass it to a private method that gives up
 * when no application context exists or the resource stat switch is off. Otherwise that method
 * builds a parameter map and enqueues a POST with no loading UI and a callback that ignores the
 * reply. The nested enum supplies the numeric reason and message sent on failure.
 */
package com.pelnoren.chunk.model.animation;

import android.content.Context;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

@Deprecated
public class AnimationManager {

    /**
     * volatile is needed for double-checked locking, so a thread reading a non-null value sees a
     * fully constructed object.
     */
    private volatile static AnimationManager instance;

    public static AnimationManager instance() {
        if (instance == null) {
            synchronized (AnimationManager.class) {
                // Checked again under the lock because two threads can both pass the first check
                // before either assigns.
                if (instance == null) {
                    instance = new AnimationManager();
                }
            }
        }
        return instance;
    }

    public void clean() {
        int version = HelperUtils.getHelperAppInstance().getAnimationResourceTrashVersion();
        // A version of 0 or below means there is nothing to delete; otherwise the version is
        // appended to the root, e.g. 3 gives ANIMATION_RESOURCE_ROOT + "3".
        if (version > 0) {
            SDCardUtils.deleteDirectory(SDCardConfig.ANIMATION_RESOURCE_ROOT + version);
        }
    }

    public void reportAnimation(boolean isSuccess, ReportAnimation type, String animationJson) {
        reportAnimation("2", isSuccess, type, animationJson);
    }

    public void reportAnimationCos(boolean isSuccess, ReportAnimation type, String animationJson) {
        reportAnimation("1", isSuccess, type, animationJson);
    }

    private void reportAnimation(String source, boolean isSuccess, ReportAnimation type, String animationJson) {
        Context context = BaseApplication.getContext();
        if (context == null) {
            return;
        }
        if (!HelperUtils.getHelperAppInstance().getResourceStatSwitch()) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("type", source);
        // "1" means success and "2" means failure.
        param.put("result", isSuccess ? "1" : "2");
        // type is read only on failure, so callers may pass null with a success but need a real
        // value with a failure; a success always reports reason "0" and no info.
        if (!isSuccess) {
            param.put("reason", String.valueOf(type.type));
            param.put("info", type.message);
        } else {
            param.put("reason", String.valueOf(0));
        }
        param.put("downloadUrl", animationJson);
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.IgnoreCallback())
                .interfaceName("/api/resource/download/stat")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .buildOwn().enqueue();
    }

    /**
     * Failure reasons with codes 1 to 9; the code becomes "reason" and the message becomes "info"
     * in the report.
     */
    public enum ReportAnimation {
        DownloadIO(1, "下载IO异常"),
        DownloadStorage(2, "下载存储空间不足异常"),
        MD5(3, "资源MD5校验异常"),
        Size(4, "资源大小校验异常"),
        Zip(5, "解压异常"),
        ZipStorage(6, "解压存储空间不足异常"),
        Combine(7, "本地资源合并异常"),
        Version(8, "版本号更新异常"),
        ImageLose(9, "使用时,发现资源缺失异常");

        public final int type;
        public final String message;

        ReportAnimation(int type, String message) {
            this.type = type;
            this.message = message;
        }
    }


}
