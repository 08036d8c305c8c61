/*
 * Wraps native scene classification behind a lazily created singleton. Each call reads the shared
 * FaceppApi handle and stops early when it is 0: init returns MG_RETCODE_NO_MODEL, detection
 * returns null and release does nothing. Otherwise the image data, width, height, mode and angle
 * go to SceneDetectJni. The SceneResult array it returns, each entry holding a score and a name,
 * is passed back unchanged.
 */
package com.megvii.facepp.multi.sdk;

import com.megvii.facepp.multi.sdk.jni.SceneDetectJni;

/**
 * 场景检测算法接口封装
 */
public class SceneDetectApi {
    private static SceneDetectApi mInstance;

    private SceneDetectApi() {}

    /**
     * 权限：public
     * 功能：获取 SceneDetectApi 单例
     *
     * @return SceneDetectApi 单例
     */
    public static SceneDetectApi getInstance() {
        if (mInstance == null) {
            mInstance = new SceneDetectApi();
        }
        return mInstance;
    }

    /**
     * 权限：public
     * 功能：初始化场景检测，该函数仅需要在SDK初始化的时候调用一次即可
     *
     * @return 原生层返回码；SDK未初始化时返回MG_RETCODE_NO_MODEL
     */
    public int initSceneDetect() {
        long handle = FaceppApi.getInstance().getHandle();
        if (handle == 0) {
            return FaceppApi.MG_RETCODE_NO_MODEL;
        }
        return SceneDetectJni.instance().nativeInitSceneDetect(handle);
    }

    /**
     * 权限：public
     * 功能：场景检测
     *
     * @param image 图片数据
     * @return 场景检测信息
     */
    public SceneResult[] detectScene(FacePPImage image) {
        // Only a null image or one that fails checkContent is rejected here; gray images are not
        // filtered out the way hand detection does.
        if (image == null || !image.checkContent()) {
            return null;
        }

        long handle = FaceppApi.getInstance().getHandle();
        if (handle == 0) {
            return null;
        }

        return SceneDetectJni.instance().nativeDetectScene(handle, image.getData(), image.getWidth(),
                image.getHeight(), image.getMode(), image.getAngle());
    }

    /**
     * 权限：public
     * 功能：释放场景检测相关资源，在销毁SDK时调用
     */
    public void releaseSceneDetect() {
        long handle = FaceppApi.getInstance().getHandle();
        if (handle == 0) {
            return;
        }
        SceneDetectJni.instance().nativeReleaseSceneDetect(handle);
    }

    public static class SceneResult {
        /**
         * 分数
         */
        public float prop;

        /**
         * 场景名称
         */
        public String name;
    }
}
