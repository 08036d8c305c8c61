/*
 * Forwards body segmentation requests to native code with the handle held by FaceppApi. Every call
 * first checks that handle and returns a no-model code or null, or does nothing, when the handle
 * is 0. The single instance is created lazily on the first getInstance call.
 */
package com.megvii.facepp.multi.sdk;

import com.megvii.facepp.multi.sdk.jni.BodySegmentJni;
import com.megvii.facepp.multi.sdk.segment.SegmentResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BodySegmentApi {

    //segment mode
    public static final int SEGMENT_MODE_FAST = 0;
    public static final int SEGMENT_MODE_ROBUST = 1;
    /**
     * With source retention this marker annotation is dropped at compile time, so any int still
     * compiles as a mode.
     */
    @Retention(RetentionPolicy.SOURCE)
    public  @interface SegmentMode {}

    private static BodySegmentApi mInstance;

    private BodySegmentApi(){ }

    public static BodySegmentApi getInstance(){
        if(mInstance == null)
            mInstance = new BodySegmentApi();
        return mInstance;
    }

    /**
     *
     * @param maxSegmentNum Maximum number of subjects of body segement detection model.
     */
    public int initBodySegment(int maxSegmentNum, @SegmentMode int mode) {
        // Values below 1 are raised to 1, so 0 and -3 both become 1.
        if (maxSegmentNum < 1){
            maxSegmentNum = 1;
        }
        long mFaceProHandle = FaceppApi.getInstance().getHandle();
        if(mFaceProHandle != 0){
            return BodySegmentJni.instance().initBodySegment(mFaceProHandle, maxSegmentNum, mode);
        }else {
            return FaceppApi.MG_RETCODE_NO_MODEL;
        }
    }

    public float[] bodySegment(FacePPImage facePPImage) {
        // A null image, an image whose checkContent is false, and a 0 handle all yield null.
        if(facePPImage != null && facePPImage.checkContent()){
            long mFaceProHandle = FaceppApi.getInstance().getHandle();
            if(mFaceProHandle != 0){
                return BodySegmentJni.instance().bodySegment(mFaceProHandle, facePPImage.getData(), facePPImage.getWidth(), facePPImage.getHeight(), facePPImage.getMode(), facePPImage.getAngle());
            }else {
                return null;
            }
        }
        return null;

    }

    /**
     * Applies the same checks as bodySegment, but the native result is a SegmentResult instead of
     * a float array.
     */
    public SegmentResult segmentFrame(FacePPImage facePPImage) {
        if(facePPImage != null && facePPImage.checkContent()){
            long mFaceProHandle = FaceppApi.getInstance().getHandle();
            if(mFaceProHandle != 0){
                return BodySegmentJni.instance().segmentFrame(mFaceProHandle, facePPImage.getData(), facePPImage.getWidth(), facePPImage.getHeight(), facePPImage.getMode(), facePPImage.getAngle());
            }else {
                return null;
            }
        }
        return null;
    }

    /**
     * Makes no native call when the handle is 0.
     */
    public void reset(){
        long mFaceProHandle = FaceppApi.getInstance().getHandle();
        if(mFaceProHandle != 0){
            BodySegmentJni.instance().reset(mFaceProHandle);
        }
    }

    /**
     * Releases the native body segmentation resources.
     */
    public void releaseBodySegment(){
        long mFaceProHandle = FaceppApi.getInstance().getHandle();
        if(mFaceProHandle == 0) return;
        BodySegmentJni.instance().releaseBodySegment(mFaceProHandle);
    }
}
