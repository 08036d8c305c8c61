/*
 * Holds the result for one detected hand: keypoints, bounding rectangle, confidence, gesture
 * probabilities, chosen gesture and hand index. The constructor creates 30 point objects in
 * advance so results can be written into existing objects, and detailNum tells how many of them
 * are valid. The probability array is sized from the enum's trailing count entry, giving one slot
 * per gesture. Getters return the stored arrays themselves, so callers share them and can change
 * them in place.
 */
package com.megvii.facepp.multi.sdk.handskeleton;

public class HandInfo {
    /**
     * Capacity of pointDetails, which is larger than the 21 entries of HandPointTag.
     */
    private static int max_detail_num = 30;
    /**
     * Starts at 0, so no point counts as valid until setDetailNum changes it.
     */
    private int detailNum=0;
    private HandPoint[] pointDetails = new HandPoint[max_detail_num];
    private HandRect handRect = new HandRect();
    private float confidence;//手的置信度
    /**
     * TYPE_COUNT has ordinal 20, so this holds 20 floats, indexed by each gesture's ordinal from
     * UNKNOWN (0) to THANKS (19).
     */
    private float[] gestureProbabilities = new float[MG_GESTURE_TYPE.MG_GESTURE_TYPE_TYPE_COUNT.ordinal()];
    private MG_GESTURE_TYPE gesture;
    private int handIndex;//手编号

    public HandInfo(){
        for(int i = 0; i < max_detail_num; ++i){
            pointDetails[i] = new HandPoint();
        }
    }
    public int getDetailNum() {
        return detailNum;
    }

    public void setDetailNum(int detailNum) {
        this.detailNum = detailNum;
    }

    public HandPoint[] getPointDetails() {
        return pointDetails;
    }

    /**
     * Replaces the whole array, so its length need not match the 30 slots the constructor filled.
     */
    public void setPointDetails(HandPoint[] pointDetails) {
        this.pointDetails = pointDetails;
    }

    public HandRect getHandRect() {
        return handRect;
    }

    public void setHandRect(HandRect handRect) {
        this.handRect = handRect;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public float[] getGestureProbabilities() {
        return gestureProbabilities;
    }

    public void setGestureProbabilities(float[] gestureProbabilities) {
        this.gestureProbabilities = gestureProbabilities;
    }

    public MG_GESTURE_TYPE getGesture() {
        return gesture;
    }

    public void setGesture(MG_GESTURE_TYPE gesture) {
        this.gesture = gesture;
    }

    public int getHandIndex() {
        return handIndex;
    }

    public void setHandIndex(int handIndex) {
        this.handIndex = handIndex;
    }

    /**
     * Its 21 ordinals, 0 to 20, fit within the 30 slots of pointDetails.
     */
    public enum HandPointTag
    {
        MGH_WRIST,
        MGH_TMCP,
        MGH_TPIP,
        MGH_TDIP,
        MGH_TTIP,
        MGH_IMCP,
        MGH_IPIP,
        MGH_IDIP,
        MGH_ITIP,
        MGH_MMCP,
        MGH_MPIP,
        MGH_MDIP,
        MGH_MTIP,
        MGH_RMCP,
        MGH_RPIP,
        MGH_RDIP,
        MGH_RTIP,
        MGH_PMCP,
        MGH_PPIP,
        MGH_PDIP,
        MGH_PTIP
    }

    //手势类型
    public enum MG_GESTURE_TYPE
    {
        MG_GESTURE_TYPE_UNKNOWN,
        MG_GESTURE_TYPE_HEART_A,    //心形A
        MG_GESTURE_TYPE_HEART_B,    //心形B
        MG_GESTURE_TYPE_HEART_C,    //心形C
        MG_GESTURE_TYPE_HEART_D,    //心形D
        MG_GESTURE_TYPE_OK,//ok
        MG_GESTURE_TYPE_HAND_OPEN,// 手掌
        MG_GESTURE_TYPE_THUMB_UP,// 点赞
        MG_GESTURE_TYPE_THUMB_DOWN,// 差评
        MG_GESTURE_TYPE_ROCK,            // 摇滚
        MG_GESTURE_TYPE_NAMASTE,//合十
        MG_GESTURE_TYPE_PALM_UP,//托手
        MG_GESTURE_TYPE_FIST,             //拳头
        MG_GESTURE_TYPE_INDEX_FINGER_UP,//点赞（食指）
        MG_GESTURE_TYPE_DOUBLE_FINGER_UP,// 点赞（双指）
        MG_GESTURE_TYPE_VICTORY,     //胜利
        MG_GESTURE_TYPE_BIG_V,          //大V（伸开大拇指、小拇指的V）
        MG_GESTURE_TYPE_PHONECALL,   //打电话（小拇指和大拇指的动作）
        MG_GESTURE_TYPE_BEG,            //求你（抱拳礼）
        MG_GESTURE_TYPE_THANKS,            //谢谢（双手抱拳礼）
        /**
         * Must stay last, because its ordinal sizes gestureProbabilities; a new gesture has to go
         * before it.
         */
        MG_GESTURE_TYPE_TYPE_COUNT  //手势总数
    }
}
