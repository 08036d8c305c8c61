/*
 * Plain holder pairing the begin-sing entity with a generally typed animation entity for singing.
 * Both fields are public and final, and either may be null.
 */
package com.pelnoren.chunk.app.tools.hint.animation.sing;

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;

public class BeginSingAnimationPairs {
    public final BeginSingAnimationEntity beginSingAnim;
    public final AbsLottieAnimationEntity singingAnim;

    public BeginSingAnimationPairs(BeginSingAnimationEntity beginSingAnim, AbsLottieAnimationEntity singingAnim) {
        this.beginSingAnim = beginSingAnim;
        this.singingAnim = singingAnim;
    }
}
