/*
 * Runs dense facial landmark detection in native code on a FacePPImage, using the shared handle
 * from FaceppApi plus coarse landmarks and a face rectangle relative to the full image. The points
 * and rectangle are flattened into primitive arrays before the native call. The native side fills
 * a DlmkFaceDetail that is then returned to the caller. FaceDetailType gives one bit per facial
 * region; regions are combined with bitwise OR and passed as a single int.
 */
package com.megvii.facepp.multi.sdk;

import android.graphics.PointF;
import android.graphics.Rect;

import com.megvii.facepp.multi.sdk.denselmk.DlmkFaceDetail;
import com.megvii.facepp.multi.sdk.jni.DenseLmkDetectJni;

public class DLmkDetectApi {

    private static DLmkDetectApi mInstance;

    private DLmkDetectApi(){ }

    public static DLmkDetectApi getInstance(){
        if(mInstance == null)
            mInstance = new DLmkDetectApi();
        return mInstance;
    }

    /**
     * Returns MG_RETCODE_NO_MODEL when the shared handle is 0, otherwise the native status.
     */
    public int initDLmkDetect() {
        long mFaceProHandle = FaceppApi.getInstance().getHandle();
        if(mFaceProHandle != 0){
            return DenseLmkDetectJni.instance().nativeInitDenseLmkDetect(mFaceProHandle);
        }else {
            return FaceppApi.MG_RETCODE_NO_MODEL;
        }
    }

    /**
     * detailType is a bitmask of FaceDetailType codes; getFullDetailType gives the mask that
     * selects every region.
     */
    public DlmkFaceDetail detectDenseLmk(FacePPImage facePPImage, PointF[] lmkRelativeToFullImage, Rect faceRectRelativeToFullImage, int detailType) {
        if(facePPImage != null && facePPImage.checkContent()){
            long mFaceProHandle = FaceppApi.getInstance().getHandle();
            if(mFaceProHandle != 0){
                // The new DlmkFaceDetail is filled in place by the native call and then returned.
                // Null comes back only for a null image, an image that fails checkContent, or a 0
                // handle.
                DlmkFaceDetail mdlmkFaceDetail = new DlmkFaceDetail();
                // Either converted array may be null, when no points or no rectangle are given,
                // and it is then passed to native code as null.
                float[] mlmkRelativeToFullImage = covertPointToFloat(lmkRelativeToFullImage);
                int[] mfaceRectRelativeToFullImage = covertRectToIntArray(faceRectRelativeToFullImage);
                DenseLmkDetectJni.instance().nativeDetectDenseLmk(mFaceProHandle, facePPImage.getData(), facePPImage.getWidth(), facePPImage.getHeight(), facePPImage.getMode(), facePPImage.getAngle(), mlmkRelativeToFullImage, mfaceRectRelativeToFullImage, detailType, mdlmkFaceDetail);
                return mdlmkFaceDetail;
            }else {
                return null;
            }
        }
        return null;
    }

    public void releaseDlmDetect() {
        long mFaceProHandle = FaceppApi.getInstance().getHandle();
        // Makes no native call when the handle is 0.
        if(mFaceProHandle == 0) return;
        DenseLmkDetectJni.instance().nativeReleaseDenseLmkDetect(mFaceProHandle);
    }

    private float[] covertPointToFloat(PointF[] lmkRelativeToFullImage) {
        if(lmkRelativeToFullImage == null || lmkRelativeToFullImage.length < 1){
            return null;
        }
        // Interleaves coordinates as x0, y0, x1, y1 and so on, so the points (1,2) and (3,4) give
        // [1, 2, 3, 4], twice the point count in length.
        float[] f = new float[lmkRelativeToFullImage.length * 2];
        for (int i = 0; i < lmkRelativeToFullImage.length; ++i) {
            f[2 * i] = lmkRelativeToFullImage[i].x;
            f[2 * i + 1] = lmkRelativeToFullImage[i].y;
        }
        return f;
    }

    private int[] covertRectToIntArray(Rect faceRectRelativeToFullImage) {
        if(faceRectRelativeToFullImage == null){
            return null;
        }else {
            // Stores the edges in the order left, top, right, bottom, so Rect(10, 20, 110, 140)
            // gives [10, 20, 110, 140].
            int[] rect = new int[4];
            rect[0] = faceRectRelativeToFullImage.left;
            rect[1] = faceRectRelativeToFullImage.top;
            rect[2] = faceRectRelativeToFullImage.right;
            rect[3] = faceRectRelativeToFullImage.bottom;
            return rect;
        }
    }

    public int getFullDetailType() {
        // ORs all ten region bits, 0x001 through 0x200, which gives 0x3FF (1023).
        return FaceDetailType.MGF_FACE_DETAIL_LEFT_EYEBROW.toInt() | FaceDetailType.MGF_FACE_DETAIL_RIGHT_EYEBROW.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_LEFT_EYE.toInt() | FaceDetailType.MGF_FACE_DETAIL_RIGHT_EYE.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_NOSE.toInt() | FaceDetailType.MGF_FACE_DETAIL_MOUTH.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_CONTOUR.toInt() | FaceDetailType.MGF_FACE_DETAIL_HAIRLINE.toInt()
                | FaceDetailType.MGF_FACE_DETAIL_FACE_MIDLINE.toInt() | FaceDetailType.MGF_FACE_DETAIL_NOSE_MIDLINE.toInt();
    }

    /**
     * MGF_FACE_DETAIL_HAIRLINE = 0x00000001,
     *     MGF_FACE_DETAIL_LEFT_EYEBROW = 0x00000002,
     *     MGF_FACE_DETAIL_RIGHT_EYEBROW = 0x00000004,
     *     MGF_FACE_DETAIL_LEFT_EYE = 0x00000008,
     *     MGF_FACE_DETAIL_RIGHT_EYE = 0x00000010,
     *     MGF_FACE_DETAIL_NOSE_MIDLINE=0x00000020,
     *     MGF_FACE_DETAIL_NOSE = 0x00000040,
     *     MGF_FACE_DETAIL_MOUTH = 0x00000080,
     *     MGF_FACE_DETAIL_CONTOUR = 0x00000100,
     *     MGF_FACE_DETAIL_FACE_MIDLINE=0x00000200,
     *
     */
    public enum FaceDetailType {

        MGF_FACE_DETAIL_HAIRLINE(0x00000001),
        MGF_FACE_DETAIL_LEFT_EYEBROW(0x00000002),
        MGF_FACE_DETAIL_RIGHT_EYEBROW(0x00000004),
        MGF_FACE_DETAIL_LEFT_EYE(0x00000008),
        MGF_FACE_DETAIL_RIGHT_EYE(0x00000010),
        MGF_FACE_DETAIL_NOSE_MIDLINE(0x00000020),
        MGF_FACE_DETAIL_NOSE(0x00000040),
        MGF_FACE_DETAIL_MOUTH(0x00000080),
        MGF_FACE_DETAIL_CONTOUR(0x00000100),
        MGF_FACE_DETAIL_FACE_MIDLINE(0x00000200);

        FaceDetailType(int code){
            this.code=code;
        }
        /**
         * Each code is a single bit, so codes combine into one mask without overlapping.
         */
        private int code;
        public int toInt(){
            return code;
        }
        public String toString(){
            String result;
            // Maps the bit code to a readable label; any code without a case gives "Failure".
            switch (code){
                case 0x00000001:
                    result="Hair Line.";
                    break;
                case 0x00000002:
                    result="Left Eyebrow";
                    break;
                case 0x00000004:
                    result="Right Eyebrow";
                    break;
                case 0x00000008:
                    result="Left Eye";
                    break;
                case 0x00000010:
                    result="Right Eye";
                    break;
                case 0x00000020:
                    result="Nose Mid Line";
                    break;
                case 0x00000040:
                    result="Nose";
                    break;
                case 0x00000080:
                    result="Mouth";
                    break;
                case 0x00000100:
                    result="Contour";
                    break;
                case 0x00000200:
                    result="Face Midline";
                    break;
                case 0x00000400:
                    result="Lmk 81";
                    break;
                default:
                    result="Failure";
                    break;
            }
            return result;
        }
        /**
         * These overloads compare only the bit code and do not override Object.equals, so
         * collections still compare by identity.
         */
        public boolean equals(FaceDetailType enumcode){
            return enumcode.code==this.code;
        }
        public boolean equals(int code){
            return code==this.code;
        }
        /**
         * index is a bit position, not an ordinal: index 3 matches 1<<3 = 0x8, which is LEFT_EYE.
         * An index whose bit has no constant, such as 10, returns null.
         */
        public static FaceDetailType valueOf(int index){
            FaceDetailType[] enums=FaceDetailType.values();
            for(int i=0;i<enums.length;i++){
                if(enums[i].code==1<<index){
                    return enums[i];
                }
            }
            return null;
        }
    }
}
