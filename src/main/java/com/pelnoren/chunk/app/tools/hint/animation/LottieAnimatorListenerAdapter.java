package com.pelnoren.chunk.app.tools.hint.animation;

import android.animation.AnimatorListenerAdapter;

/**
 * Lottie动画监听器的空实现适配类, 按需覆写回调方法
 */
public class LottieAnimatorListenerAdapter extends AnimatorListenerAdapter {

}
