/*
 * Process-wide holder of the native handle that FaceDetectApi reads through getHandle, along with
 * model inspection and version queries. initHandle must succeed before any detection call.
 * ReleaseHandle zeroes the handle, so later calls report an invalid handle until initHandle runs
 * again. getAbilityList turns the model's ability bit mask into Ability values and keeps the first
 * result it builds.
 */
package com.megvii.facepp.multi.sdk;

import com.megvii.facepp.multi.sdk.jni.FaceppJni;

import java.util.ArrayList;
import java.util.List;

public class FaceppApi {

    //能力
    private static final int MG_FPP_ABILITY_COMPARE = 0x00000080;
    /**
     * Bit flags tested against the mask from nativeGetModelAbility; each one maps to one Ability
     * value.
     */
    private static final int MG_FPP_ABILITY_DENSE_LANDMARK = 0x00000040;
    private static final int MG_FPP_ABILITY_LANDMARK_ATTR = 0x00000020;
    private static final int MG_FPP_ABILITY_LANDMARK = 0x00000010;
    private static final int MG_FPP_ABILITY_SCENE =0x00000400;
    private static final int MG_FPP_ABILITY_HAND=0x00000800;
    private static final int MG_FPP_ABILITY_SEGMENT=0x00000200;
    private static final int MG_FPP_ABILITY_SKELETON=0x00000100;

    /**
     * Return codes shared by the API classes; 0 means success.
     */
    public static final int MG_RETCODE_OK = 0;
    public static final int MG_RETCODE_INVALID_ARGUMENT = 1;
    public static final int MG_RETCODE_INVALID_HANDLE = 2;
    public static final int MG_RETCODE_EXPIRE = 3;
    public static final int MG_RETCODE_INVALID_BUNDLEID = 4;
    public static final int MG_RETCODE_INVALID_MODEL = 5;
    public static final int MG_RETCODE_FAILED = 6;
    public static final int MG_RETCODE_NO_MODEL = 7;


    private static FaceppApi mInstance;

    /**
     * Cached ability list; null until the first getAbilityList call.
     */
    private ArrayList<Ability> abilities;

    public enum Ability{
        FACE_DETECT, //	人脸检测
        FACE_DETECT_ATTRIBUTE, //人脸属性
        FACE_COMPARE, //人脸识别
        DENSE_LMK, //稠密点模型
        SEGMENT,
        SKELETON,
        HAND,
        SCENE;
    }

    //native handle
    private long mHandle = 0;

    private FaceppApi() {
        mHandle = 0;
    }
    /**
     * 返回FaceppApi 单例
     *
     * @return 单例
     */
    public static FaceppApi getInstance() {
        if (mInstance == null) {
            mInstance = new FaceppApi();
        }
        return mInstance;
    }

    /**
     * 获取model中的模型能力。
     *
     * @param mode 模型内容
     * @return 返回类型为 mg_fpp_ability
     */
    public long getModelAbility(byte[] mode) {
        return FaceppJni.instance().nativeGetModelAbility(mode);
    }

    /**
     * 获取 model 中的模型能力，结果在首次调用后缓存
     *
     * @param mode 待判断的模型
     * @return 返回 Ability 的列表
     */
    public List<Ability> getAbilityList(byte[] mode) {
        if(abilities!=null){
            return abilities;
        }else {
            // Filled only once, so a later call with a different model still returns the first
            // model's list. For example, a mask of 0x30 yields FACE_DETECT and
            // FACE_DETECT_ATTRIBUTE.
            abilities = new ArrayList<>();
            long ability = getModelAbility(mode);
            if ((ability & MG_FPP_ABILITY_LANDMARK) != 0) {
                abilities.add(Ability.FACE_DETECT);
            }
            if ((ability & MG_FPP_ABILITY_LANDMARK_ATTR) != 0) {
                abilities.add(Ability.FACE_DETECT_ATTRIBUTE);
            }
            if ((ability & MG_FPP_ABILITY_COMPARE) != 0) {
                abilities.add(Ability.FACE_COMPARE);
            }
            if ((ability & MG_FPP_ABILITY_DENSE_LANDMARK) != 0) {
                abilities.add(Ability.DENSE_LMK);
            }
            if ((ability & MG_FPP_ABILITY_SKELETON) != 0) {
                abilities.add(Ability.SKELETON);
            }
            if ((ability & MG_FPP_ABILITY_SEGMENT) != 0) {
                abilities.add(Ability.SEGMENT);
            }
            if ((ability & MG_FPP_ABILITY_HAND) != 0) {
                abilities.add(Ability.HAND);
            }

            if ((ability & MG_FPP_ABILITY_SCENE) != 0) {
                abilities.add(Ability.SCENE);
            }
        }
        return abilities;
    }

    /**
     * 初始化FaceppApi handle
     *
     * @param model 需要初始化使用的模型
     */
    public int initHandle(byte[] model) {
        if (mHandle == 0) {
            // A one-element array serves as the output slot for the native handle, which is copied
            // to mHandle only on success.
            long[] handle = {0};
            int retCode = FaceppJni.instance().nativeInitHandle(model, handle);
            if (MG_RETCODE_OK == retCode) {
                mHandle = handle[0];
            }
            return retCode;
        }
        // An existing handle is kept and the new model is ignored; 0 equals MG_RETCODE_OK.
        return 0;
    }

    /**
     * 释放FaceppApi handle
     */
    public int ReleaseHandle() {
        if (mHandle != 0) {
            int retCode = FaceppJni.instance().nativeReleaseHandle(mHandle);
            // Cleared even if the native release fails, so the old handle is not used again.
            mHandle = 0;
            return retCode;
        }
        return 0;
    }

    /**
     * 设置打印日志等级
     *
     * @param logLevel 打印日志等级
     */
    public void setLogLevel(int logLevel) {
        FaceppJni.instance().nativeSetLogLevel(logLevel);
    }

    /**
     * 获取key的名字
     *
     * @return key的名字
     */
    public long getApiName() {
        return FaceppJni.instance().nativeGetApiName();
    }

    /**
     * 获取版本号
     *
     * @return api的版本号
     */
    public String getApiVersion() {
        return FaceppJni.instance().nativeGetApiVersion();
    }

    /**
     * Zero means not initialized or already released; FaceDetectApi checks this before each native
     * call.
     */
    protected long getHandle(){
        return mHandle;
    }
    /**
     * 获取 SDK 版本信息 xxxxxxx,SDK_VERSION, BUILD_TIME
     */
    public String getBuildInfo() {
        return "79deb97c168147ea859e11e866abc58296aab771,54,20210108192501";
    }

}
