/*
 * Pairs two nullable Lottie entities, one for each duet participant, as the field notes describe.
 */
package com.pelnoren.chunk.app.tools.hint.animation.sing

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity

data class AnchorDuetBackgroundAnim(
    val anchorBackgroundAnim:AbsLottieAnimationEntity?,//主播（主唱）的头像背景框动画
    val duetDeputyBackgroundAnim:AbsLottieAnimationEntity?//另一个合唱嘉宾（副唱）的头像背景框动画
)
