/*
 * Lottie animation configuration for charm rewards. It adds no behaviour and passes every
 * constructor argument unchanged to LottieAnimationConfig, so it only gives this animation its own
 * type.
 */
package com.pelnoren.chunk.app.tools.hint.animation.charm;

import android.support.v4.util.ArrayMap;

import com.pelnoren.chunk.app.tools.hint.animation.ClickAreaConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationConfig;

import java.io.File;

import org.json.JSONObject;

public class CharmRewardsAnimationConfig extends LottieAnimationConfig {
    public CharmRewardsAnimationConfig(int animationId, ArrayMap<String, String> replaceImagesName, File innerFolder, JSONObject animationPosJsonObject, ClickAreaConfig mCloseClickArea) {
        super(animationId, replaceImagesName, innerFolder, animationPosJsonObject, mCloseClickArea);
    }
}
