/*
 * Single-method callback interface; implementers get a no-argument notification and return
 * nothing.
 */
package com.pelnoren.chunk.controller.activity.groom.view.holder;

public interface ScoreDisplayHolderAnimatorListener {
	void onScoreNumberSizeNormaled();
}
