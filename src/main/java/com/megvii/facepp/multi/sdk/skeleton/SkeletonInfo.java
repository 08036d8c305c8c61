package com.megvii.facepp.multi.sdk.skeleton;

import android.graphics.Rect;

/**
 * Skeleton info
 */
public class SkeletonInfo {

    /**
     * Plain data holder with no validation; setters keep the caller's array reference, so later
     * changes to that array show through the getters.
     */
    private SkeletonPoint[] points2d;

    private SkeletonPoint[] points3d;

    /**
     * No length check ties this to points2d or pointTags; callers must keep the arrays aligned
     * themselves.
     */
    private float[] score;

    /**
     * Holds int values; going by the name these would be PointTag ordinals, and the class never
     * converts or range-checks them.
     */
    private int[] pointTags;

    /**
     * May stay null until setRect is called; nothing here sets a default.
     */
    private Rect rect;

    /**
     * Same value as SkeletonResult.MIN_NEED_SCORE, but the two constants are separate, so changing
     * one does not change the other.
     */
    public static final float MIN_NEED_SCORE = 30.0f;


    public SkeletonPoint[] getPoints2d() {
        return points2d;
    }

    public void setPoints2d(SkeletonPoint[] points2d) {
        this.points2d = points2d;
    }

    public SkeletonPoint[] getPoints3d() {
        return points3d;
    }

    public void setPoints3d(SkeletonPoint[] points3d) {
        this.points3d = points3d;
    }

    public float[] getScore() {
        return score;
    }

    public void setScore(float[] score) {
        this.score = score;
    }

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public int[] getPointTags() {
        return pointTags;
    }

    public void setPointTags(int[] pointTags) {
        this.pointTags = pointTags;
    }

    /**
     * Constant order gives each tag its ordinal, starting with HEAD at 0 and SPINESHOULDER last.
     * Inserting or reordering entries shifts every later ordinal and breaks any int tag stored
     * under the old order.
     */
    public enum PointTag {
        MGSkeleton_HEAD, //头
        MGSkeleton_NECK, //颈部
        MGSkeleton_LEFTHAND, //左手
        MGSkeleton_LEFTELBOW, //左肘
        MGSkeleton_LEFTSHOULDER, //左肩
        MGSkeleton_RIGHTHAND, //右手
        MGSkeleton_RIGHTELBOW, //右肘
        MGSkeleton_RIGHTSHOULDER, //右肩
        MGSkeleton_LEFTBUTTOCKS, //左臀
        MGSkeleton_LEFTKNEE, //左膝
        MGSkeleton_LEFTFOOT, //左脚
        MGSkeleton_RIGHTBUTTOCKS, //右臀
        MGSkeleton_RIGHTKNEE, //右膝
        MGSkeleton_RIGHTFOOT, //右脚
        MGSkeleton_LEFTBREAST, //左胸
        MGSkeleton_RIGHTBREAST, //右胸
        MGSkeleton_LEFTWAIST, //左腰
        MGSkeleton_MIDWAIST, //中腰
        MGSkeleton_RIGHTWAIST, //右腰
        MGSkeleton_LEFTCROTCH, //左胯
        MGSkeleton_MIDCROTCH, //中胯
        MGSkeleton_RIGHTCROTCH, //右胯
        /**
         * Contour points come in pairs ending in 1 and 2, one pair for each place on the limb;
         * keep each pair next to each other when editing.
         */
        MGSkeleton_LEFTLEGBIGLEGKNEEONEQUARTERCONTOUR1, //左腿 大腿根往下四分之一处轮廓1
        MGSkeleton_LEFTLEGBIGLEGKNEEONEQUARTERCONTOUR2, //左腿 大腿根往下四分之一处轮廓2
        MGSkeleton_LEFTLEGBIGLEGKNEETWOQUARTERSCONTOUR1, //左腿 大腿根往下二分之一处轮廓1
        MGSkeleton_LEFTLEGBIGLEGKNEETWOQUARTERSCONTOUR2, //左腿 大腿根往下二分之一处轮廓2
        MGSkeleton_LEFTLEGBIGLEGKNEETHREEQUARTERSCONTOUR1, //左腿 大腿根往下四分之三处轮廓1
        MGSkeleton_LEFTLEGBIGLEGKNEETHREEQUARTERSCONTOUR2, //左腿 大腿根往下四分之三处轮廓2
        MGSkeleton_LEFTLEGKNEECONTOUR1, //左腿 膝盖处轮廓1
        MGSkeleton_LEFTLEGKNEECONTOUR2, //左腿 膝盖处轮廓2
        MGSkeleton_LEFTLEGCALFBEGINCONTOUR1, //左腿 小腿初始处轮廓1
        MGSkeleton_LEFTLEGCALFBEGINCONTOUR2, //左腿 小腿初始处轮廓2
        MGSkeleton_LEFTLEGCALFCONTOUR1, //左腿 小腿处轮廓1
        MGSkeleton_LEFTLEGCALFCONTOUR2, //左腿 小腿处轮廓2
        MGSkeleton_LEFTLEGCALFENDCONTOUR1, //左腿 小腿结束处轮廓1
        MGSkeleton_LEFTLEGCALFENDCONTOUR2, //左腿 小腿结束处轮廓2
        MGSkeleton_LEFTLEGTHINNESTCONTOUR1, //左腿 最细处轮廓1
        MGSkeleton_LEFTLEGTHINNESTCONTOUR2, //左腿 最细处轮廓2
        MGSkeleton_LEFTFOOTANKLECONTOUR1, //左腿 脚踝处轮廓1
        MGSkeleton_LEFTFOOTANKLECONTOUR2, //左腿 脚踝处轮廓2
        MGSkeleton_RIGHTLEGBIGLEGKNEEONEQUARTERCONTOUR1, //右腿 大腿根往下四分之一处轮廓1
        MGSkeleton_RIGHTLEGBIGLEGKNEEONEQUARTERCONTOUR2, //右腿 大腿根往下四分之一处轮廓2
        MGSkeleton_RIGHTLEGBIGLEGKNEETWOQUARTERSCONTOUR1, //右腿 大腿根往下二分之一处轮廓1
        MGSkeleton_RIGHTLEGBIGLEGKNEETWOQUARTERSCONTOUR2, //右腿 大腿根往下二分之一处轮廓2
        MGSkeleton_RIGHTLEGBIGLEGKNEETHREEQUARTERSCONTOUR1, //右腿 大腿根往下四分之三处轮廓1
        MGSkeleton_RIGHTLEGBIGLEGKNEETHREEQUARTERSCONTOUR2, //右腿 大腿根往下四分之三处轮廓2
        MGSkeleton_RIGHTLEGKNEECONTOUR1, //右腿 膝盖处轮廓1
        MGSkeleton_RIGHTLEGKNEECONTOUR2, //右腿 膝盖处轮廓2
        MGSkeleton_RIGHTLEGCALFBEGINCONTOUR1, //右腿 小腿初始处轮廓1
        MGSkeleton_RIGHTLEGCALFBEGINCONTOUR2, //右腿 小腿初始处轮廓2
        MGSkeleton_RIGHTLEGCALFCONTOUR1, //右腿 小腿处轮廓1
        MGSkeleton_RIGHTLEGCALFCONTOUR2, //右腿 小腿处轮廓2
        MGSkeleton_RIGHTLEGCALFENDCONTOUR1, //右腿 小腿结束处轮廓1
        MGSkeleton_RIGHTLEGCALFENDCONTOUR2, //右腿 小腿结束处轮廓2
        MGSkeleton_RIGHTLEGTHINNESTCONTOUR1, //右腿 最细处轮廓1
        MGSkeleton_RIGHTLEGTHINNESTCONTOUR2, //右腿 最细处轮廓2
        MGSkeleton_RIGHTFOOTANKLECONTOUR1, //右腿 脚踝处轮廓1
        MGSkeleton_RIGHTFOOTANKLECONTOUR2, //右腿 脚踝处轮廓2
        MGSkeleton_UPPERNECKCONTOUR1, //上颈处轮廓1
        MGSkeleton_UPPERNECKCONTOUR2, //上颈处轮廓2
        MGSkeleton_LOWERNECKCONTOUR1, //下颈处轮廓1
        MGSkeleton_LOWERNECKCONTOUR2, //下颈处轮廓2
        MGSkeleton_LEFTSHOULDERCONTOUR1, //左肩处轮廓1
        MGSkeleton_LEFTSHOULDERCONTOUR2, //左肩处轮廓2
        MGSkeleton_LEFTBIGARMHALFCONTOUR1, //左大臂半处轮廓1
        MGSkeleton_LEFTBIGARMHALFCONTOUR2, //左大臂半处轮廓2
        MGSkeleton_LEFTELBOWCONTOUR1,  //左手肘处轮廓1
        MGSkeleton_LEFTELBOWCONTOUR2, //左手肘处轮廓2
        MGSkeleton_LEFTSMALLARMWIDESTCONTOUR1, //左小臂最宽处轮廓1
        MGSkeleton_LEFTSMALLARMWIDESTCONTOUR2, //左小臂最宽处轮廓2
        MGSkeleton_LEFTWRISTCONTOUR1, //左手腕处轮廓1
        MGSkeleton_LEFTWRISTCONTOUR2, //左手腕处轮廓2
        MGSkeleton_RIGHTSHOULDERCONTOUR1, //右肩处轮廓1
        MGSkeleton_RIGHTSHOULDERCONTOUR2, //右肩处轮廓2
        MGSkeleton_RIGHTBIGARMHALFCONTOUR1, //右大臂半处轮廓1
        MGSkeleton_RIGHTBIGARMHALFCONTOUR2, //右大臂半处轮廓2
        MGSkeleton_RIGHTELBOWCONTOUR1,  //右手肘处轮廓1
        MGSkeleton_RIGHTELBOWCONTOUR2, //右手肘处轮廓2
        MGSkeleton_RIGHTSMALLARMWIDESTCONTOUR1, //右小臂最宽处轮廓1
        MGSkeleton_RIGHTSMALLARMWIDESTCONTOUR2, //右小臂最宽处轮廓2
        MGSkeleton_RIGHTWRISTCONTOUR1, //右手腕处轮廓1
        MGSkeleton_RIGHTWRISTCONTOUR2, //右手腕处轮廓2
        MGSkeleton_HIPLEGONEQUARTERCONTOUR1, //hip腿部往下四分之一处轮廓1
        MGSkeleton_HIPLEGONEQUARTERCONTOUR2, //hip腿部往下四分之一处轮廓2
        MGSkeleton_HIPLEGTWOQUARTERSCONTOUR1, //hip腿部往下二分之一处轮廓1
        MGSkeleton_HIPLEGTWOQUARTERSCONTOUR2, //hip腿部往下二分之一处轮廓2
        MGSkeleton_HIPLEGTHREEQUARTERSCONTOUR1, //hip腿部往下四分之三处轮廓1
        MGSkeleton_HIPLEGTHREEQUARTERSCONTOUR2, //hip腿部往下四分之三处轮廓2
        /**
         * Spine points come last, so adding tags after them does not move any earlier ordinal.
         */
        MGSkeleton_SPINEBASE, // 腰脊，脊柱最下处
        MGSkeleton_SPINEMID, // 脊柱中间处
        MGSkeleton_SPINESHOULDER // 脊柱肩胛处
    }

}
