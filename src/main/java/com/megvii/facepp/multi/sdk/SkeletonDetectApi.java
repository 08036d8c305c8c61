/*
 * Wraps native body skeleton detection for still images and video frames behind a lazily created
 * singleton. Both detect methods first check the image and the shared FaceppApi handle. They then
 * let the native layer fill a SkeletonResult sized to the image and unpack its flat arrays into
 * one SkeletonInfo per person. Each SkeletonInfo holds a body Rect, 2D points, 3D points,
 * per-point scores and tags. initSkeletonDetect runs once at SDK init and releaseSkeletonDetect at
 * teardown; with a zero handle they return MG_RETCODE_NO_MODEL or do nothing.
 */
package com.megvii.facepp.multi.sdk;

import android.graphics.Rect;

import com.megvii.facepp.multi.sdk.jni.SkeletonDetectJni;
import com.megvii.facepp.multi.sdk.skeleton.SkeletonInfo;
import com.megvii.facepp.multi.sdk.skeleton.SkeletonPoint;
import com.megvii.facepp.multi.sdk.skeleton.SkeletonResult;

/**
 * 骨骼检测算法接口封装
 */
public class SkeletonDetectApi {
    private static SkeletonDetectApi mInstance;

    private SkeletonDetectApi() {}

    /**
     * 权限：public
     * 功能：获取 SkeletonDetectApi 单例
     *
     * @return SkeletonDetectApi 单例
     */
    public static SkeletonDetectApi getInstance() {
        if (mInstance == null) {
            mInstance = new SkeletonDetectApi();
        }
        return mInstance;
    }

    /**
     * 权限：public
     * 功能：初始化骨骼检测，该函数仅需要在SDK初始化的时候调用一次即可
     *
     * @return 原生层返回码；SDK未初始化时返回MG_RETCODE_NO_MODEL
     */
    public int initSkeletonDetect() {
        long handle = FaceppApi.getInstance().getHandle();
        if (handle == 0) {
            return FaceppApi.MG_RETCODE_NO_MODEL;
        }
        return SkeletonDetectJni.instance().nativeInitSkeletonDetect(handle);
    }

    /**
     * 权限：public
     * 功能：骨骼检测
     *
     * @param image 图片数据
     * @return 骨骼人体检测信息
     */
    public SkeletonInfo[] detectSkeleton(FacePPImage image) {
        if (image == null || !image.checkContent()) {
            return null;
        }

        long handle = FaceppApi.getInstance().getHandle();
        if (handle == 0) {
            return null;
        }

        // The result is created with the image size and then filled in place by the native call,
        // which returns nothing that is read here.
        SkeletonResult skeletonResult = new SkeletonResult(image.getWidth(), image.getHeight());
        SkeletonDetectJni.instance().nativeDetectSkeletonImage(handle, image.getData(), image.getWidth(),
                image.getHeight(), image.getMode(), image.getAngle(), skeletonResult);

        // When no person is found the method returns null, not an empty array, so callers get the
        // same value as for invalid input.
        if(skeletonResult.persons() == 0) {
            return null;
        }

        SkeletonInfo[] out = new SkeletonInfo[skeletonResult.persons()];
        // Body rects are packed four ints per person in left, top, right, bottom order. Person i
        // starts at i*4, so person 2 uses elements 8 to 11.
        int[] bodyRect = skeletonResult.getBodyRect();
        float[] pointLists = skeletonResult.getSkeletonLists();
        int listIndex = 0;
        float[] pointLandmarkLists = skeletonResult.getLandmarkLists();
        int listLandmarkIndex = 0;

        for(int i = 0; i < skeletonResult.persons(); i++) {
            SkeletonInfo item = new SkeletonInfo();

            int index = i * 4;
            item.setRect(new Rect(bodyRect[index + 0], bodyRect[index + 1], bodyRect[index + 2], bodyRect[index + 3]));

            SkeletonPoint[] points2d = new SkeletonPoint[skeletonResult.GetSkeletonTagCount()];
            SkeletonPoint[] points3d = new SkeletonPoint[skeletonResult.GetSkeletonTagCount()];
            int[] tags = new int[skeletonResult.GetSkeletonTagCount()];
            float[] probs = new float[skeletonResult.GetSkeletonTagCount()];

            // Each keypoint takes three floats. In the skeleton list the triple is x, y and score;
            // in the landmark list it is x, y and z. With tag count N, point j of person i starts
            // at i*3N + 3j. For example, with N of 10, person 1 point 2 starts at 36.
            int size = 3 * skeletonResult.GetSkeletonTagCount();

            for(int j = 0; j < skeletonResult.GetSkeletonTagCount(); j++) {
                SkeletonPoint point = new SkeletonPoint();

                listIndex = i * size + j * 3;
                point.setX(pointLists[listIndex + 0]);
                point.setY(pointLists[listIndex + 1]);
                points2d[j] = point;
                probs[j] = pointLists[listIndex + 2];

                SkeletonPoint point3d = new SkeletonPoint();

                listLandmarkIndex = i * size + j * 3;
                point3d.setX(pointLandmarkLists[listLandmarkIndex + 0]);
                point3d.setY(pointLandmarkLists[listLandmarkIndex + 1]);
                point3d.setZ(pointLandmarkLists[listLandmarkIndex + 2]);
                points3d[j] = point3d;

                // A point's tag is simply its position j in the per-person list.
                tags[j] = j;
            }

            item.setPoints2d(points2d);
            item.setPoints3d(points3d);
            item.setPointTags(tags);
            item.setScore(probs);

            out[i] = item;
        }

        return out;
    }

    /**
     * 权限：public
     * 功能：骨骼检测（视频帧）
     *
     * @param image 图片数据
     * @return 骨骼人体检测信息
     */
    public SkeletonInfo[] detectSkeletonFrame(FacePPImage image) {
        if (image == null || !image.checkContent()) {
            return null;
        }

        long handle = FaceppApi.getInstance().getHandle();
        if (handle == 0) {
            return null;
        }

        // The unpacking below matches detectSkeleton exactly and only the native entry differs, so
        // any change to the array layout has to be made in both methods.
        SkeletonResult skeletonResult = new SkeletonResult(image.getWidth(), image.getHeight());
        SkeletonDetectJni.instance().nativeDetectSkeletonFrame(handle, image.getData(), image.getWidth(),
                image.getHeight(), image.getMode(), image.getAngle(), skeletonResult);

        if(skeletonResult.persons() == 0) {
            return null;
        }

        SkeletonInfo[] out = new SkeletonInfo[skeletonResult.persons()];
        int[] bodyRect = skeletonResult.getBodyRect();
        float[] pointLists = skeletonResult.getSkeletonLists();
        int listIndex = 0;
        float[] pointLandmarkLists = skeletonResult.getLandmarkLists();
        int listLandmarkIndex = 0;

        for(int i = 0; i < skeletonResult.persons(); i++) {
            SkeletonInfo item = new SkeletonInfo();

            int index = i * 4;
            item.setRect(new Rect(bodyRect[index + 0], bodyRect[index + 1], bodyRect[index + 2], bodyRect[index + 3]));

            SkeletonPoint[] points2d = new SkeletonPoint[skeletonResult.GetSkeletonTagCount()];
            SkeletonPoint[] points3d = new SkeletonPoint[skeletonResult.GetSkeletonTagCount()];
            int[] tags = new int[skeletonResult.GetSkeletonTagCount()];
            float[] probs = new float[skeletonResult.GetSkeletonTagCount()];

            int size = 3 * skeletonResult.GetSkeletonTagCount();

            for(int j = 0; j < skeletonResult.GetSkeletonTagCount(); j++) {
                SkeletonPoint point = new SkeletonPoint();

                listIndex = i * size + j * 3;
                point.setX(pointLists[listIndex + 0]);
                point.setY(pointLists[listIndex + 1]);
                points2d[j] = point;
                probs[j] = pointLists[listIndex + 2];

                SkeletonPoint point3d = new SkeletonPoint();

                listLandmarkIndex = i * size + j * 3;
                point3d.setX(pointLandmarkLists[listLandmarkIndex + 0]);
                point3d.setY(pointLandmarkLists[listLandmarkIndex + 1]);
                point3d.setZ(pointLandmarkLists[listLandmarkIndex + 2]);
                points3d[j] = point3d;

                tags[j] = j;
            }

            item.setPoints2d(points2d);
            item.setPoints3d(points3d);
            item.setPointTags(tags);
            item.setScore(probs);

            out[i] = item;
        }

        return out;
    }

    /**
     * 权限：public
     * 功能：释放骨骼检测相关资源，在销毁SDK时调用
     */
    public void releaseSkeletonDetect() {
        // With a zero handle the native release is skipped.
        long handle = FaceppApi.getInstance().getHandle();
        if (handle == 0) {
            return;
        }
        SkeletonDetectJni.instance().nativeReleaseSkeleton(handle);
    }
}
