/*
 * Stores skeleton keypoints for several people in one flat float array and copies single points
 * out on request. Each point takes three floats (x, y, score), and each person takes
 * m_skeletonLength floats, so a point lives at personId * m_skeletonLength + offset. Every getter
 * checks the person index and then hands the offset to setPWSBy, which bounds-checks it and copies
 * the three floats into a caller-supplied PointWithScore. Only the constructor assigns a value
 * here (the image size); the other fields are read but never set in this class.
 */
package com.megvii.facepp.multi.sdk.skeleton;

/**
 * Skeleton result.
 */

public class SkeletonResult {
    /**
     * A point whose score is at or below 30.0 counts as low in isFloatPerson.
     */
    public static final float MIN_NEED_SCORE = 30.0f;

    /**
     * Once this many of the first 15 points score low, isFloatPerson reports the person as
     * floating.
     */
    private static final int FP_MAX_POINTS = 4;

    private int m_persons;

    private int m_skeletonCount;

    /**
     * Stride in floats from one person to the next in m_skeletonLists; with a stride of 60, person
     * 2 starts at index 120.
     */
    private int m_skeletonLength;

    /**
     * Flat array of x, y, score triples, person after person.
     */
    private float[] m_skeletonLists;

    private float[] m_landmarkLists;

    private int[] m_bodyRect;

    private int m_nImageWidth;

    private int m_nImageHeight;

    public float[] getLandmarkLists() {
        return m_landmarkLists;
    }

    public int[] getBodyRect() {
        return m_bodyRect;
    }

    public int getM_skeletonLength() {
        return m_skeletonLength;
    }

    /**
     * Records only the image size; the keypoint arrays and counts stay null or zero here.
     */
    public SkeletonResult(int imageWidth, int imageHeight) {
        m_nImageWidth = imageWidth;
        m_nImageHeight = imageHeight;
    }

    public int getImageWidth() {
        return m_nImageWidth;
    }

    public int getImageHeight() {
        return m_nImageHeight;
    }

    public int persons() {
        return m_persons;
    }

    public int GetSkeletonTagCount() {
        return m_skeletonCount;
    }


    public float[] getSkeletonLists() {
        return m_skeletonLists;
    }

    /**
     * Out-parameter filled by the getters; it keeps its old values when a lookup is rejected.
     */
    public static class PointWithScore {
        public float x;
        public float y;
        public float score;
    }

    /*
  2d关键点取值方法
  */
    public static final int Head_OFFSET = 0;

    /**
     * Offsets grow by 3 because each point holds three floats; offset / 3 + 1 is the matching
     * index for getPWSBy, so Neck at 3 is index 2.
     */
    public static final int Neck_OFFSET = 3;

    public static final int TorsoMiddle_OFFSET = 6;

    public static final int LeftHand_OFFSET = 9;

    public static final int LeftElbow_OFFSET = 12;

    public static final int LeftShoulder_OFFSET = 15;

    public static final int RightHand_OFFSET = 18;

    public static final int RightElbow_OFFSET = 21;

    public static final int RightShoulder_OFFSET = 24;

    public static final int LeftButtocks_OFFSET = 27;

    public static final int LeftKnee_OFFSET = 30;

    public static final int LeftFoot_OFFSET = 33;


    public static final int RightButtocks_OFFSET = 36;

    public static final int RightKnee_OFFSET = 39;

    public static final int RightFoot_OFFSET = 42;


    /**
     * An out-of-range personId leaves p unchanged, so callers cannot tell a rejected call from a
     * stale point.
     */
    public void getHead(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + Head_OFFSET, p);
        }
    }

    /**
     * Index is 1-based, from 1 to 17; index 5 gives offset (5 - 1) * 3 = 12, the same slot as
     * LeftElbow_OFFSET.
     */
    public void getPWSBy(int personId, int index, PointWithScore p) {
        if (0 <= personId && personId < persons() && (index <= 17 && index >= 1)) {
            setPWSBy(personId * m_skeletonLength + ((index - 1) * 3), p);
        }
    }

    // 前15个点中低分点达到 FP_MAX_POINTS 个即视为无效
    public boolean isFloatPerson(int index) {
        // True when the person is floating or personId is out of range.
        boolean isFloating = false;
        // Out-of-range indices fall through to the else branch and count as floating.
        if (0 <= index && index < persons()) {
            int nCount = 0;
            // Reads the score float (offset + 2) of points 0 to 14; with scores 10, 50, 20, 5, 30
            // the low count reaches 4 at the fifth point and the loop stops early.
            for (int i = 0; i < 15; i++) {
                if (m_skeletonLists[m_skeletonLength * index + i * 3 + 2] <= MIN_NEED_SCORE) {
                    nCount++;
                    if (nCount >= FP_MAX_POINTS) {
                        break;
                    }
                }
            }
            // The early break leaves nCount at exactly FP_MAX_POINTS, so this test matches both
            // that case and a count that stops short.
            if (nCount >= FP_MAX_POINTS) {
                isFloating = true;
            }
        } else {
            isFloating = true;
        }
        return isFloating;
    }


    // 颈部
    public void getNeck(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + Neck_OFFSET, p);
        }
    }

    // 躯干中心点
    public void getTorsoMiddle(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + TorsoMiddle_OFFSET, p);
        }
    }

    // 左手
    public void getLeftHand(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + (LeftHand_OFFSET), p);
        }
    }

    // 左肘
    public void getLeftElbow(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + LeftElbow_OFFSET, p);
        }
    }

    //  左肩
    public void getLeftShoulder(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + (LeftShoulder_OFFSET), p);
        }
    }

    // 右手
    public void getRightHand(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + RightHand_OFFSET, p);
        }
    }

    // 右肘
    public void getRightElbow(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + (RightElbow_OFFSET), p);
        }
    }

    // 右肩
    public void getRightShoulder(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + (RightShoulder_OFFSET), p);
        }
    }

    // 左臀
    public void getLeftButtocks(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + LeftButtocks_OFFSET, p);
        }
    }

    // 左膝盖
    public void getLeftKnee(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + LeftKnee_OFFSET, p);
        }
    }
    // 左脚
    public void getLeftFoot(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + (LeftFoot_OFFSET), p);
        }
    }
    // 右臀
    public void getRightButtocks(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + RightButtocks_OFFSET, p);
        }
    }

    // 右膝盖
    public void getRightKnee(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + RightKnee_OFFSET, p);
        }
    }
    // 右脚
    public void getRightFoot(int personId, PointWithScore p) {
        if (0 <= personId && personId < persons()) {
            setPWSBy(personId * m_skeletonLength + (RightFoot_OFFSET), p);
        }
    }


    /**
     * Copies x, y and score starting at the given float index into p.
     */
    private void setPWSBy(int handmOffset, PointWithScore p) {
        // Needs all three floats in range; if the array is null or too short, p is left as it was.
        if (m_skeletonLists != null && handmOffset + 2 < (m_skeletonLists.length)) {
            p.x = (m_skeletonLists[handmOffset]);
            p.y = (m_skeletonLists[handmOffset + 1]);
            p.score = (m_skeletonLists[handmOffset + 2]);
        }
    }


}
