/*
 * Immutable holder for the animations a singer in a normal room uses: begin-sing, singing, and
 * three duet parts. Any of them may be null.
 */
package com.pelnoren.chunk.app.tools.hint.animation.sing;

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;

/**
 * 普通房间作为主播的动画配置信息
 */
public class NormalRoomAnchorAnimationPairs {

    /** 上麦动画 */
    public final BeginSingAnimationEntity beginSingAnim;
    /** 演唱动画 */
    public final AbsLottieAnimationEntity singingAnim;
    /** 合唱动画 */
    public final AbsLottieAnimationEntity duetInMicQueueAnim;
    /** 合唱背景动画, 作为两个录音人的背景 */
    public final AnchorDuetBackgroundAnim duetBackgroundAnim;
    /** 合唱连接动画 */
    public final AbsLottieAnimationEntity duetLinkAnim;

    /**
     * Stores the references as given. FashionsResourceGenerator passes null for the duet fields
     * outside duet mode, and for begin-sing when the on-mic queue is not requested.
     */
    public NormalRoomAnchorAnimationPairs( BeginSingAnimationEntity beginSingAnim, AbsLottieAnimationEntity singingAnim, AbsLottieAnimationEntity duetInMicQueueAnim, AnchorDuetBackgroundAnim duetBackgroundAnim, AbsLottieAnimationEntity duetLinkAnim ) {
        this.beginSingAnim = beginSingAnim;
        this.singingAnim = singingAnim;
        this.duetInMicQueueAnim = duetInMicQueueAnim;
        this.duetBackgroundAnim = duetBackgroundAnim;
        this.duetLinkAnim = duetLinkAnim;
    }

}
