/*
 * Wraps the native face detector: each public method reads the shared native handle from the
 * FaceppApi singleton, returns an error code or null when that handle is zero, calls one
 * FaceDetectJni routine, and unpacks the returned float array into a Face or FaceppConfig.
 * FaceppApi.initHandle must succeed first, then initFaceDetect, and only then setFaceppConfig.
 * detectFace creates Face objects that carry the native result index. The per-face getters pass
 * that index back to native code and fill more fields on the same object. Several getters write
 * the same fields (pitch, yaw and roll, and the age and gender scores), so whichever runs last
 * decides their values.
 */
package com.megvii.facepp.multi.sdk;

import android.graphics.PointF;
import android.graphics.Rect;

import com.megvii.facepp.multi.sdk.gaze.GazeInfo;
import com.megvii.facepp.multi.sdk.gaze.GazeResult;
import com.megvii.facepp.multi.sdk.jni.FaceDetectJni;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FaceDetectApi {
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static FaceDetectApi mInstance;

    //84点
    public static final int LMK_84 = 84;
    //106点
    public static final int LMK_106 = 106;

    /**
     * Landmark 的点数
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface lmkType {
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private FaceDetectApi() {
    }

    public static FaceDetectApi getInstance() {
        if (mInstance == null) {
            mInstance = new FaceDetectApi();
        }
        return mInstance;
    }

    /**
     * 初始化人脸检测模块。需要在{@link #setFaceppConfig}前使用
     *
     * @return 参见错误码
     * <p/>
     * MG_RETCODE_OK 初始化成功
     * <p/>
     * MG_RETCODE_NO_MODEL 句柄无效,请检查初始化时的结果
     */
    public int initFaceDetect() {
            long handle = FaceppApi.getInstance().getHandle();
            int retCode = FaceppApi.MG_RETCODE_NO_MODEL;
            // A zero handle means FaceppApi.initHandle has not succeeded or ReleaseHandle has run,
            // so the native call is skipped.
            if(handle != 0) {
                retCode = FaceDetectJni.instance().nativeInitFaceDetect(handle);
            }
            return retCode;

    }

    /**
     * 获取人脸检测模块内部的参数配置
     *
     * @return 返回类 {@link FaceppConfig}
     */
    public FaceppConfig getFaceppConfig() {
            long handle = FaceppApi.getInstance().getHandle();
            // Unlike the other methods, this one returns null instead of an error code when there
            // is no handle, so callers must check for null.
            FaceppConfig mFaceppConfig = null;
            if (handle != 0) {
                mFaceppConfig = new FaceppConfig();
                // The array is read by position: 0 is the minimum face size, 2 the mode, 3 to 6
                // the ROI edges, 7 the confidence filter and 8 a camera flag that is true when
                // nonzero. Floats are truncated to int where the field is an int.
                float[] faceppConfigs = FaceDetectJni.instance().nativeGetFaceppConfig(handle);
                mFaceppConfig.minFaceSize = (int) faceppConfigs[0];
                mFaceppConfig.detectionMode = (int) faceppConfigs[2];
                mFaceppConfig.roi_left = (int) faceppConfigs[3];
                mFaceppConfig.roi_top = (int) faceppConfigs[4];
                mFaceppConfig.roi_right = (int) faceppConfigs[5];
                mFaceppConfig.roi_bottom = (int) faceppConfigs[6];
                mFaceppConfig.face_confidence_filter = faceppConfigs[7];
                mFaceppConfig.is_back_camera = (int) faceppConfigs[8] != 0;
            }
            return mFaceppConfig;

    }

    /**
     * 对人脸检测模块内部参数进行设置
     *
     * @param mFaceppConfig 配置 {@link FaceppConfig}
     * @return 参见错误码
     * <p/>
     * MG_RETCODE_OK 设置成功
     * <p/>
     * MG_RETCODE_FAILED 参数类{@link FaceppConfig}不能为空
     * <p/>
     * MG_RETCODE_INVALID_HANDLE 无效句柄,请检查初始化时的结果
     */
    public int setFaceppConfig(FaceppConfig mFaceppConfig) {
        // The null check runs before the handle check, so a null config gives FAILED even when no
        // handle exists.
        if (mFaceppConfig == null) {
            return FaceppApi.MG_RETCODE_FAILED;
        }
            long handle = FaceppApi.getInstance().getHandle();
            int retCode = FaceppApi.MG_RETCODE_INVALID_HANDLE;
            if (handle != 0) {
                // Field values go to native code as they are, with no range checks on this side.
                retCode = FaceDetectJni.instance().nativeSetFaceppConfig(handle, mFaceppConfig.minFaceSize,
                        mFaceppConfig.detectionMode,
                        mFaceppConfig.roi_left, mFaceppConfig.roi_top,
                        mFaceppConfig.roi_right, mFaceppConfig.roi_bottom,
                        mFaceppConfig.face_confidence_filter,
                        mFaceppConfig.is_back_camera);
            }
            return retCode;

    }

    /**
     * 人脸检测并分析
     *
     * @param image 需要检测的图像 {@link FacePPImage}
     * @return 人脸列表，数组大小则为人脸数。图像无效或句柄无效时返回 null
     */
    public Face[] detectFace(FacePPImage image) {

        // checkContent rejects bad sizes, formats and rotations before any native call, and the
        // method then returns null.
        if (image == null || !image.checkContent()) {
            return null;
        }
            final long handle = FaceppApi.getInstance().getHandle();
            if (handle == 0) {
                return null;
            }
            // The return value is the number of faces found. It sizes the result array, so zero
            // faces give an empty array rather than null.
            int retCode = FaceDetectJni.instance().nativeFaceDetect(handle, image.getData(), image.getWidth(), image.getHeight(),
                    image.getMode(), image.getAngle());

            Face faces[] = new Face[retCode];
            for (int i = 0; i < retCode; i++) {
                // Each face's data is fetched separately by its position i in the native result.
                float[] faceInfo = FaceDetectJni.instance().nativeGetFaceInfo(handle, i);
                Face face = new Face();

                //set base
                loadFaceBaseInfo(face, faceInfo);

                //set landmark
                loadFacePointsInfo(face, faceInfo, 84, 10);

                faces[i] = face;
            }
            return faces;

    }

    /**
     * 获取face rect framerect
     *
     * @param face   需要获取的人脸，该参数中的 index 为需要获取的face 在人脸列表中的下标
     * @param isFull 是否为全脸选框
     * @return 参见错误码
     * <p/>
     * MG_RETCODE_OK 获取成功
     * <p/>
     * MG_RETCODE_INVALID_BUNDLEID 句柄无效,请检查初始化时的结果
     * <p/>
     * MG_RETCODE_FAILED 未检测到人脸
     */
    public int getRect(Face face, boolean isFull) {
        // Writes into the existing face.rect, so the Face must come from detectFace, which creates
        // that Rect. The array holds left, top, right and bottom, each truncated to int.
        long handle = FaceppApi.getInstance().getHandle();
        int retCode = FaceppApi.MG_RETCODE_INVALID_BUNDLEID;
        if (handle != 0) {
            float[] rectArray = FaceDetectJni.instance().nativeGetRect(handle, face.index, isFull);
            // A null array means no face at face.index; the rect is left unchanged.
            if (rectArray == null) {
                return FaceppApi.MG_RETCODE_FAILED;
            }
            face.rect.left = (int) rectArray[0];
            face.rect.top = (int) rectArray[1];
            face.rect.right = (int) rectArray[2];
            face.rect.bottom = (int) rectArray[3];
            retCode = FaceppApi.MG_RETCODE_OK;
        }
        return retCode;

    }

    /**
     * 获取face的其他属性
     * <p/>
     * {@link #getExpression(Face)}
     * <p/>
     * {@link #getEyeGaze(Face)}
     *
     * @param face 需要获取的人脸，该参数中的 index 为需要获取的face 在人脸列表中的下标
     * @return 参见错误码
     * <p/>
     * MG_RETCODE_OK 获取成功
     * <p/>
     * MG_RETCODE_INVALID_BUNDLEID 句柄无效,请检查初始化时的结果
     * <p/>
     * MG_RETCODE_FAILED 未检测到人脸
     */
    public int getAttribute(Face face) {
        long handle = FaceppApi.getInstance().getHandle();
        int retCode = FaceppApi.MG_RETCODE_INVALID_BUNDLEID;
        if (handle != 0) {
            float[] attributesArray = FaceDetectJni.instance().nativeGetAttribute(handle, face.index);
            if (attributesArray == null) {
                return FaceppApi.MG_RETCODE_FAILED;
            }
            // Fills pose, eye and mouth types, minority, blurness, age and the gender scores from
            // entries 0 to 10.
            loadFaceAttributeInfo(face, attributesArray);
            // Expression and gaze use their own native calls, and their return codes are ignored.
            // OK from this method therefore does not show that expressionType or gazeResult were
            // set; a failing call leaves their earlier values.
            getExpression(face); //表情
            getEyeGaze(face);
            retCode = FaceppApi.MG_RETCODE_OK;
        }
        return retCode;

    }

    /**
     * 获取face的表情
     *
     * @param face 需要获取的人脸，该参数中的 index 为需要获取的face 在人脸列表中的下标
     * @return 参见错误码
     * <p/>
     * MG_RETCODE_OK 获取成功
     * <p/>
     * MG_RETCODE_INVALID_HANDLE 无效句柄或结果长度不符
     * <p/>
     * MG_RETCODE_FAILED 未检测到人脸
     */
    public int getExpression(Face face) {
        long handle = FaceppApi.getInstance().getHandle();
        int retCode = FaceppApi.MG_RETCODE_INVALID_HANDLE;
        if (handle != 0) {
            float[] array = FaceDetectJni.instance().nativeGetExpression(handle, face.index);
            if (array == null) {
                return FaceppApi.MG_RETCODE_FAILED;
            }
            // Seven scores are expected, in the same order as ExpressionType. Any other length
            // leaves expressionType unchanged and returns INVALID_HANDLE.
            if (array != null && array.length == 7) {
                // Takes the largest score using strict comparisons, so a tie keeps the earlier
                // type and a score must be above zero to count. For example, [0.1, 0, 0, 0.6, 0.2,
                // 0, 0.1] gives HAPPY, and all zeros give NONE.
                float max = 0;
                ExpressionType eType = ExpressionType.MG_EXPRESSION_TYPE_NONE;
                if (array[0] > 0) {
                    max = array[0];
                    eType = ExpressionType.MG_EXPRESSION_TYPE_ANGRY;
                }
                if (array[1] > max) {
                    max = array[1];
                    eType = ExpressionType.MG_EXPRESSION_TYPE_DISGUST;
                }
                if (array[2] > max) {
                    max = array[2];
                    eType = ExpressionType.MG_EXPRESSION_TYPE_FEAR;
                }
                if (array[3] > max) {
                    max = array[3];
                    eType = ExpressionType.MG_EXPRESSION_TYPE_HAPPY;
                }
                if (array[4] > max) {
                    max = array[4];
                    eType = ExpressionType.MG_EXPRESSION_TYPE_SAD;
                }
                if (array[5] > max) {
                    max = array[5];
                    eType = ExpressionType.MG_EXPRESSION_TYPE_SURPRISE;
                }
                if (array[6] > max) {
                    max = array[6];
                    eType = ExpressionType.MG_EXPRESSION_TYPE_NEUTRAL;
                }
                face.expressionType = eType;
                retCode = FaceppApi.MG_RETCODE_OK;
            }
        }
        return retCode;

    }

    /**
     * 获取face的gaze
     *
     * @param face 需要获取的人脸，该参数中的 index 为需要获取的face 在人脸列表中的下标
     * @return 参见错误码
     * <p/>
     * MG_RETCODE_OK 获取成功
     * <p/>
     * MG_RETCODE_INVALID_HANDLE 无效句柄,请检查初始化时的结果
     * <p/>
     * MG_RETCODE_FAILED 未检测到人脸
     */
    public int getEyeGaze(Face face) {
        long handle = FaceppApi.getInstance().getHandle();
        int retCode = FaceppApi.MG_RETCODE_INVALID_HANDLE;
        if (handle != 0) {
            float[] array = FaceDetectJni.instance().nativeGetGaze(handle, face.index);
            if (array == null) {
                return FaceppApi.MG_RETCODE_FAILED;
            }
            // Expects 18 floats, nine per eye: the left eye in 0 to 8 and the right eye in 9 to
            // 17. Each eye holds centre x and y, vector x, y and z, roll, pitch, yaw and HwRatio.
            if (array.length != 18) {
                return FaceppApi.MG_RETCODE_FAILED;
            }
            GazeResult mGazeResult = new GazeResult();
            GazeInfo leftGazeInfo = new GazeInfo();
            leftGazeInfo.setCenterX(array[0]);
            leftGazeInfo.setCenterY(array[1]);
            leftGazeInfo.setVectorX(array[2]);
            leftGazeInfo.setVectorY(array[3]);
            leftGazeInfo.setVectorZ(array[4]);
            leftGazeInfo.setRoll(array[5]);
            leftGazeInfo.setPitch(array[6]);
            leftGazeInfo.setYaw(array[7]);
            leftGazeInfo.setHwRatio(array[8]);
            GazeInfo rightGazeInfo = new GazeInfo();
            rightGazeInfo.setCenterX(array[9]);
            rightGazeInfo.setCenterY(array[10]);
            rightGazeInfo.setVectorX(array[11]);
            rightGazeInfo.setVectorY(array[12]);
            rightGazeInfo.setVectorZ(array[13]);
            rightGazeInfo.setRoll(array[14]);
            rightGazeInfo.setPitch(array[15]);
            rightGazeInfo.setYaw(array[16]);
            rightGazeInfo.setHwRatio(array[17]);
            mGazeResult.setLeftEyeGaze(leftGazeInfo);
            mGazeResult.setRightEyeGaze(rightGazeInfo);
            // Replaces any gaze result already stored on the face.
            face.gazeResult = mGazeResult;
            retCode = FaceppApi.MG_RETCODE_OK;
        }
        return retCode;

    }

    /**
     * 获取face的点
     *
     * @param face        需要获取的人脸，该参数中的 index 为需要获取的face 在人脸列表中的下标
     * @param landmarkNum 需要获取的点数，84点或106点
     * @param isFull      是否是全脸
     * @return 参见错误码
     * <p/>
     * MG_RETCODE_OK 获取成功
     * <p/>
     * MG_RETCODE_INVALID_ARGUMENT 无效参数
     * <p/>
     * MG_RETCODE_INVALID_HANDLE 无效句柄,请检查初始化时的结果
     * <p/>
     * MG_RETCODE_FAILED 未检测到人脸
     */
    public int getLandmark(Face face, @lmkType int landmarkNum, boolean isFull) {
        // The point count is checked before the handle, so a bad count gives INVALID_ARGUMENT even
        // when there is no handle.
        if (landmarkNum != LMK_84 && landmarkNum != LMK_106) {
            return FaceppApi.MG_RETCODE_INVALID_ARGUMENT;
        }
        long handle = FaceppApi.getInstance().getHandle();
        int retCode = FaceppApi.MG_RETCODE_INVALID_HANDLE;
        if (handle != 0) {
            float[] landmarkArray = FaceDetectJni.instance().
                    nativeGetLandmark(handle, face.index, landmarkNum, isFull);
            if (landmarkArray == null) {
                return FaceppApi.MG_RETCODE_FAILED;
            }

            // This array holds only x,y pairs starting at offset 0; for example, 106 points read
            // entries 0 to 211. The result replaces the points set by detectFace.
            loadFacePointsInfo(face, landmarkArray, landmarkNum, 0);
            retCode = FaceppApi.MG_RETCODE_OK;
        }
        return retCode;

    }

    /**
     * 获取face的3D角度
     *
     * @param face 需要获取的人脸，该参数中的 index 为需要获取的face 在人脸列表中的下标
     * @return 参见错误码
     * <p/>
     * MG_RETCODE_OK 获取成功
     * <p/>
     * MG_RETCODE_INVALID_HANDLE 无效句柄,请检查初始化时的结果
     * <p/>
     * MG_RETCODE_FAILED 未检测到人脸
     */
    public int getPose3D(Face face) {
        long handle = FaceppApi.getInstance().getHandle();
        int retCode = FaceppApi.MG_RETCODE_INVALID_HANDLE;
        if (handle != 0) {
            float[] poseArray = FaceDetectJni.instance().nativeGetPose3D(handle, face.index);
            if (poseArray == null) {
                return FaceppApi.MG_RETCODE_FAILED;
            }
            // Overwrites the pitch, yaw and roll that getAttribute also writes, so the later call
            // wins.
            loadFace3DPoseInfo(face, poseArray);
            retCode = FaceppApi.MG_RETCODE_OK;
        }
        return retCode;

    }

    /**
     * 获取face的年龄和性别、男性和女性的分数
     *
     * @param face 需要获取的人脸，该参数中的 index 为需要获取的face 在人脸列表中的下标
     * @return 参见错误码
     * <p/>
     * MG_RETCODE_OK 获取成功
     * <p/>
     * MG_RETCODE_INVALID_HANDLE 无效句柄,请检查初始化时的结果
     * <p/>
     * MG_RETCODE_FAILED 未检测到人脸
     */
    public int getAgeGender(Face face) {
        long handle = FaceppApi.getInstance().getHandle();
        int retCode = FaceppApi.MG_RETCODE_INVALID_HANDLE;
        if (handle != 0) {
            float[] ageGenderArray = FaceDetectJni.instance().nativeGetAgeGender(handle, face.index);
            if (ageGenderArray == null) {
                return FaceppApi.MG_RETCODE_FAILED;
            }
            // Entries 0, 1 and 2 are age, female score and male score, overwriting the values
            // getAttribute may have set.
            loadFaceAgeGenderInfo(face, ageGenderArray);
            retCode = FaceppApi.MG_RETCODE_OK;
        }
        return retCode;

    }

    /**
     * 提取人脸特征
     *
     * @param face 需要获取的人脸，该参数中的 index 为需要获取的face 在人脸列表中的下标
     * @return 参见错误码
     * <p/>
     * MG_RETCODE_OK 获取成功
     * <p/>
     * MG_RETCODE_INVALID_ARGUMENT 无效参数
     * <p/>
     * MG_RETCODE_INVALID_HANDLE 无效句柄,请检查初始化时的结果
     * <p/>
     * MG_RETCODE_FAILED 未检测到人脸
     */
    public int getExtractFeature(Face face) {
        long handle = FaceppApi.getInstance().getHandle();
        // The handle is checked before the face, so a null face with no handle reports
        // INVALID_HANDLE.
        if (handle == 0) {
            return FaceppApi.MG_RETCODE_INVALID_HANDLE;
        }
        if (face == null) {
            return FaceppApi.MG_RETCODE_INVALID_ARGUMENT;
        }
        // Extraction takes two native steps. The first returns the feature length, which must be
        // positive; that length is then passed to fetch the bytes.
        int featureDims = FaceDetectJni.instance().nativeExtractFeature(handle, face.index);
        if (featureDims <= 0) {
            return FaceppApi.MG_RETCODE_FAILED;
        }
        byte[] faceFeature = FaceDetectJni.instance().nativeGetFeatureData(handle, featureDims);
        if (faceFeature == null) {
            return FaceppApi.MG_RETCODE_FAILED;
        }
        // The stored bytes are what faceCompare reads.
        face.feature = faceFeature;
        return FaceppApi.MG_RETCODE_OK;

    }

    /**
     * 比对两个人脸特征提取算子。
     *
     * @param face1 人脸1
     * @param face2 人脸2
     * @return 比对的置信度，如果返回值低于 0 则说明比对失败。
     */
    public double faceCompare(Face face1, Face face2) {
        long handle = FaceppApi.getInstance().getHandle();
        // Both faces need features from getExtractFeature; otherwise -1 is returned without
        // calling native code.
        if (handle != 0 && face1 != null && face2 != null
                && face1.feature != null && face2.feature != null) {
            // The length argument is face1's byte count divided by four; for example, 512 bytes
            // gives 128.
            return FaceDetectJni.instance().
                    nativeFaceCompare(handle, face1.feature, face2.feature,
                            face1.feature.length / 4);
        }
        return -1;
    }

    /**
     * 释放人脸检测模块
     */
    public void releaseFaceDetect() {
        // Releases only the detection module. The shared handle stays nonzero until
        // FaceppApi.ReleaseHandle runs.
        long handle = FaceppApi.getInstance().getHandle();
        if (handle != 0) {
            FaceDetectJni.instance().nativeReleaseFaceDetect(handle);
        }
    }


    /**
     * The first seven constants follow the order of the seven scores read by getExpression. NONE
     * is the result when no score is positive.
     */
    public enum ExpressionType {
        MG_EXPRESSION_TYPE_ANGRY, //生气
        MG_EXPRESSION_TYPE_DISGUST,//厌恶
        MG_EXPRESSION_TYPE_FEAR, //恐惧
        MG_EXPRESSION_TYPE_HAPPY, //高兴
        MG_EXPRESSION_TYPE_SAD, //伤心
        MG_EXPRESSION_TYPE_SURPRISE,//惊讶
        MG_EXPRESSION_TYPE_NEUTRAL,//中立
        MG_EXPRESSION_TYPE_NONE
    }

    public enum MouthStatus {
        MG_MOUTHSTATUS_MASK_OR_RESPIRATOR,//着口罩
        MG_MOUTHSTATUS_OTHER_OCCLUSION,//被遮挡
        MG_MOUTHSTATUS_CLOSE,//闭嘴
        MG_MOUTHSTATUS_OPEN//张嘴
    }

    public enum EyeStatus {
        MG_EYESTATUS_NOGLASSES_EYEOPEN,//未戴眼镜/眼睛睁开
        MG_EYESTATUS_NOGLASSES_EYECLOSE,//未戴眼镜/眼睛闭合
        MG_EYESTATUS_NORMALGLASSES_EYEOPEN,//普通眼镜/眼睛睁开
        MG_EYESTATUS_NORMALGLASSES_EYECLOSE,//普通眼镜/眼睛闭合
        MG_EYESTATUS_DARKGLASSES,//墨镜
        MG_EYESTATUS_OTHER_OCCLUSION//被遮挡
    }


    /**
     * Holds the detector settings read by getFaceppConfig and written by setFaceppConfig. The ROI
     * edges are truncated to int when read back.
     */
    public static class FaceppConfig {

        public int minFaceSize; // 最小人脸大小
        /**
         * Values for detectionMode.
         */
        public static final int DETECTION_MODE_DETECT = 0x0;
        public static final int DETECTION_MODE_TRACKING = 0x1;

        public int detectionMode; // 检测模式
        public int roi_left, roi_top, roi_right, roi_bottom;
        public float face_confidence_filter;
        public boolean is_back_camera = false;//是否是后置摄像头
    }

    /**
     * Filled in stages: detectFace sets trackID, index, confidence, rect and 84 points, and the
     * per-face getters add the other fields.
     */
    public static class Face {

        public int trackID;
        /**
         * Position of this face in the native result list; every per-face getter passes it back to
         * native code.
         */
        public int index = 0;
        public float confidence = 0;

        public PointF[] points; // 人脸关键点坐标

        public Rect rect; // 检测到的人脸框

        public float pitch = 0.0f; // 俯仰角
        public float yaw = 0.0f; // 偏航角
        public float roll = 0.0f; // 翻滚角

        /**
         * Raw ints copied from the attribute array; they are not converted to EyeStatus or
         * MouthStatus here.
         */
        public int leftEyeType;
        public int rightEyeType;

        public int mouthType;

        public float minority = 0.0f;

        public float blurness = 0.0f; // 模糊度

        public float age = 0.0f; // 年龄
        public float female = 0.0f; // 女性的分数
        public float male = 0.0f; // 男性的分数

        public ExpressionType expressionType;

        public GazeResult gazeResult;

        /**
         * faceCompare needs this to be non-null on both faces.
         */
        public byte[] feature;//人脸特征
    }

    /**
     * The caller must supply at least offset + 2 * pointsCount floats. The points array is
     * replaced, not merged.
     */
    private void loadFacePointsInfo(Face face, float[] resultFloat, int pointsCount, int offset) {
        face.points = new PointF[pointsCount];
        for (int i = 0; i < pointsCount; ++i) {
            PointF point = new PointF();
            point.x = resultFloat[offset + 2 * i];
            point.y = resultFloat[offset + 2 * i + 1];
            face.points[i] = point;
        }
    }

    /**
     * Creates a new Rect on each call, so detectFace always gives each Face its own rect.
     */
    private void loadFaceBaseInfo(Face face, float[] resultFloat) {
        face.trackID = (int) resultFloat[0];
        face.index = (int) resultFloat[1];
        face.confidence = resultFloat[2];
        face.rect = new Rect();
        face.rect.left = (int) resultFloat[3];
        face.rect.top = (int) resultFloat[4];
        face.rect.right = (int) resultFloat[5];
        face.rect.bottom = (int) resultFloat[6];

    }

    private void loadFaceAttributeInfo(Face face, float[] attributeResultFloat) {
        face.pitch = attributeResultFloat[0];
        face.yaw = attributeResultFloat[1];
        face.roll = attributeResultFloat[2];
        face.leftEyeType = (int) attributeResultFloat[3];
        face.rightEyeType = (int) attributeResultFloat[4];
        face.mouthType = (int) attributeResultFloat[5];
        face.minority = attributeResultFloat[6];
        face.blurness = attributeResultFloat[7];
        face.age = attributeResultFloat[8];
        face.female = attributeResultFloat[9];
        face.male = attributeResultFloat[10];

    }

    private void loadFace3DPoseInfo(Face face, float[] attributeResultFloat) {
        face.pitch = attributeResultFloat[0];
        face.yaw = attributeResultFloat[1];
        face.roll = attributeResultFloat[2];
    }

    private void loadFaceAgeGenderInfo(Face face, float[] ageGenderResultFloat) {
        face.age = ageGenderResultFloat[0];
        face.female = ageGenderResultFloat[1];
        face.male = ageGenderResultFloat[2];
    }

}
