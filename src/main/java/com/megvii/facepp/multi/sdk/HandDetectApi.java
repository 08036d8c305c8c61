/*
 * Wraps the native hand detection behind a lazily created singleton. Each method reads the shared
 * handle from FaceppApi and stops early when it is 0. In that case it returns an error code or
 * null, or does nothing for release. Otherwise it delegates to HandDetectJni. detectHand returns
 * HandInfo objects that carry only an index, and getHandPoint, getHandRectInfo and getGestureInfo
 * then pass that index back to fill each one. The expected order is initHandDetect once at SDK
 * init, then detectHand, then the per-hand getters, and releaseHandDetect at teardown.
 */
package com.megvii.facepp.multi.sdk;

import com.megvii.facepp.multi.sdk.handskeleton.HandDetectConfig;
import com.megvii.facepp.multi.sdk.handskeleton.HandInfo;
import com.megvii.facepp.multi.sdk.handskeleton.HandRect;
import com.megvii.facepp.multi.sdk.jni.HandDetectJni;

/**
 * 功能：该类用于实现手部关键点检测的算法封装，主要用于校验输入参数，避免非法数据进入algorithm模块，为用户提供易用的接口
 */
public class HandDetectApi {
    /**
     * Single instance shared by all callers; it stays null until the first getInstance call.
     */
    private static HandDetectApi mInstance;

    private HandDetectApi() {}

    /**
     * 功能：获取HandDetectApi的实例
     * <br>权限：public
     *
     * @return HandDetectApi的全局唯一实例
     */
    public static HandDetectApi getInstance() {
        // The first call creates the instance, and every later call returns that same object.
        if (null == mInstance) {
            mInstance = new HandDetectApi();
        }
        return mInstance;
    }

    /**
     * 功能：初始化手部检测，该函数仅需要在SDK初始化的时候调用一次即可
     * <br>权限：public
     *
     * @return 原生层返回码；SDK未初始化时返回MG_RETCODE_NO_MODEL
     */
    public int initHandDetect() {
        // A handle of 0 means the SDK is not initialized, so the native call is skipped and
        // MG_RETCODE_NO_MODEL is returned instead.
        long handle = FaceppApi.getInstance().getHandle();
        if (handle != 0) {
            return HandDetectJni.instance().nativeInitHandDetect(handle);
        } else {
            return FaceppApi.MG_RETCODE_NO_MODEL;
        }
    }

    /**
     * 功能：获取手部检测的配置信息，配置信息包括：感兴趣区域，最小手部尺寸
     * <br>权限：public
     *
     * @return 手部检测器的配置信息，获取失败返回null
     */
    public HandDetectConfig getConfig() {
        long handle = FaceppApi.getInstance().getHandle();
        if (handle != 0) {
            float[] config = HandDetectJni.instance().nativeGetConfig(handle);
            // 依次为 left, top, right, bottom, minHandSize
            if (null == config || config.length != 5) {
                return null;
            }
            HandDetectConfig cfg = new HandDetectConfig();
            HandRect rect = new HandRect();
            // The int cast truncates toward zero, so a native value of 10.7 becomes 10; the same
            // applies to the other three edges and to the minimum size.
            rect.left = (int) config[0];
            rect.top = (int) config[1];
            rect.right = (int) config[2];
            rect.bottom = (int) config[3];
            cfg.setRoi(rect);
            cfg.setMinHandSize((int) config[4]);
            return cfg;
        } else {
            return null;
        }
    }

    /**
     * 功能：设置手部检测的配置信息
     * <br>权限：public
     *
     * @param config 待设置的期望配置信息
     *
     * @return 原生层返回码；config为null时返回6，SDK未初始化时返回4
     */
    public int setConfig(HandDetectConfig config) {
        // The null check runs before the handle check, so a null config gives 6 even when the SDK
        // is not initialized.
        if (null == config) {
            return 6;
        }
        long handle = FaceppApi.getInstance().getHandle();
        if (handle != 0) {
            HandRect rect = config.getRoi();
            // The ROI edges go in left, top, right, bottom order, the same order getConfig reads
            // them back in.
            return HandDetectJni.instance().nativeSetConfig(handle, rect.left, rect.top, rect.right, rect.bottom,
                    config.getMinHandSize());
        } else {
            return 4;
        }
    }

    /**
     * 功能：手部检测器，可以通过该函数从图像中检测出手部信息
     * <br>权限：public
     *
     * @param image SDK为用户提供的，用于存储原始图像内容指针，并记录图像基本属性信息的变量，用户可借助FacePPImageUtil工具类对图像初始化成image
     *
     * @return 检测失败返回null，成功则通过返回数组大小确定检测出的手部个数
     */
    public HandInfo[] detectHand(FacePPImage image) {
        // Invalid input returns null before any native call.
        if (null == image || !image.checkContent()) {
            return null;
        }
        // Gray images are rejected before any native call and give null, the same as invalid
        // content.
        if (image.getMode() == FacePPImage.IMAGE_MODE_GRAY) {
            return null;
        }
        long handle = FaceppApi.getInstance().getHandle();
        if (handle != 0) {
            //获取手部检测结果的个数
            int handCount =
                    HandDetectJni.instance().nativeDetectHand(handle, image.getData(), image.getWidth(),
                            image.getHeight(), image.getMode(), image.getAngle());
            // The native call yields only a count. Each HandInfo created here holds just its
            // position, so a count of 2 gives indices 0 and 1. Points, rect and gesture are filled
            // later by the getters that pass this index back.
            HandInfo[] handResults = new HandInfo[handCount];
            for (int i = 0; i < handCount; i++) {
                HandInfo item = new HandInfo();
                item.setHandIndex(i);
                handResults[i] = item;
            }
            return handResults;
        } else {
            return null;
        }
    }

    /**
     * 功能：获取手部关键点相关信息
     * <br>权限：public
     *
     * @param handResult 存放手部所有关键点的信息
     *
     * @return 成功返回0，SDK未初始化时返回4
     */
    public int getHandPoint(HandInfo handResult) {
        long handle = FaceppApi.getInstance().getHandle();
        if (handle != 0) {
            // The native layer writes the points straight into handResult. Its return value is not
            // read, so the method returns 0 whenever the handle is nonzero.
            HandDetectJni.instance().nativeGetHandPoint(handle, handResult.getHandIndex(), handResult);
        } else {
            return 4;
        }
        return 0;
    }

    /**
     * 功能：获取手部Rect相关信息
     * <br>权限：public
     *
     * @param handResult 存放手部所有Rect的信息
     *
     * @return 成功返回0，SDK未初始化时返回4
     */
    public int getHandRectInfo(HandInfo handResult) {
        long handle = FaceppApi.getInstance().getHandle();
        if (handle != 0) {
            // The native layer fills a fresh HandInfo, and only the rect and confidence are copied
            // over. The caller's index, points and gesture are left untouched.
            HandInfo handInfo = new HandInfo();
            HandDetectJni.instance().nativeGetHandInfo(handle, handResult.getHandIndex(), handInfo);
            handResult.setHandRect(handInfo.getHandRect());
            handResult.setConfidence(handInfo.getConfidence());
        } else {
            return 4;
        }
        return 0;
    }

    /**
     * 功能：获取手部模型predict 后的信息，包括支持的手势的概率值和手势类别
     * <br>权限：public
     *
     * @param handResult 存放手部所有手势的概率值和手势类别
     *
     * @return 成功返回0，SDK未初始化时返回4
     */
    public int getGestureInfo(HandInfo handResult) {
        long handle = FaceppApi.getInstance().getHandle();
        if (handle != 0) {
            float[] probs = HandDetectJni.instance().nativePredictGesture(handle, handResult.getHandIndex());
            // The raw probabilities are stored first, because convertGestureProbabilities reads
            // them back from handResult to pick the gesture.
            handResult.setGestureProbabilities(probs);
            convertGestureProbabilities(handResult);
        } else {
            return 4;
        }
        return 0;
    }

    /**
     * 功能：释放手部检测相关资源，在销毁SDK时调用
     * <br>权限：public
     */
    public void releaseHandDetect() {
        // With a zero handle there is nothing to release, so the call does nothing.
        long handle = FaceppApi.getInstance().getHandle();
        if (handle != 0) {
            HandDetectJni.instance().nativeReleaseHandDetect(handle);
        }
    }

    /**
     * 功能：根据手势概率值进行手势类别判断
     * <br>权限：private
     */
    private void convertGestureProbabilities(HandInfo handResult) {
        HandInfo.MG_GESTURE_TYPE gesture = null;
        float[] probalities = handResult.getGestureProbabilities();
        // There must be one probability per gesture type declared before the count sentinel.
        // Otherwise the method returns and the gesture field keeps its previous value, although
        // the probabilities were already stored.
        if (probalities == null
                || probalities.length != HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_TYPE_COUNT.ordinal()) {
            return;
        }
        // The scan starts at 0 and uses a strict greater-than, so the first of several equal
        // maxima wins. With {0.1, 0.7, 0.7, ...}, index 1 is picked. If no value is above 0, the
        // gesture is set to null.
        float maxGestureProbalitie = 0;
        //获取最大手势概率对应的手势类别
        for (int i = 0; i < probalities.length; i++) {
            if (probalities[i] > maxGestureProbalitie) {
                gesture = getTypeByIndex(i);
                maxGestureProbalitie = probalities[i];
            }
        }
        handResult.setGesture(gesture);
    }

    /**
     * 功能：根据下标索引，匹配相对应的手势类别
     * <br>权限：private
     */
    private HandInfo.MG_GESTURE_TYPE getTypeByIndex(int index) {
        // This is a fixed table from position to gesture. Index 0 and any index outside 1 to 19
        // both map to UNKNOWN.
        if (index == 0) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_UNKNOWN;
        } else if (index == 1) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HEART_A;
        } else if (index == 2) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HEART_B;
        } else if (index == 3) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HEART_C;
        } else if (index == 4) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HEART_D;
        } else if (index == 5) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_OK;
        } else if (index == 6) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_HAND_OPEN;
        } else if (index == 7) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_THUMB_UP;
        } else if (index == 8) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_THUMB_DOWN;
        } else if (index == 9) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_ROCK;
        } else if (index == 10) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_NAMASTE;
        } else if (index == 11) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_PALM_UP;
        } else if (index == 12) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_FIST;
        } else if (index == 13) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_INDEX_FINGER_UP;
        } else if (index == 14) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_DOUBLE_FINGER_UP;
        } else if (index == 15) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_VICTORY;
        } else if (index == 16) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_BIG_V;
        } else if (index == 17) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_PHONECALL;
        } else if (index == 18) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_BEG;
        } else if (index == 19) {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_THANKS;
        } else {
            return HandInfo.MG_GESTURE_TYPE.MG_GESTURE_TYPE_UNKNOWN;
        }
    }
}
