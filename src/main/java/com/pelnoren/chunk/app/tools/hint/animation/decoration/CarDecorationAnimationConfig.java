/*
 * Lottie animation configuration for car decorations. It adds no behaviour and passes every
 * constructor argument unchanged to LottieAnimationConfig, so it only serves as a distinct type
 * for this animation.
 */
package com.pelnoren.chunk.app.tools.hint.animation.decoration;

import android.support.v4.util.ArrayMap;

import com.pelnoren.chunk.app.tools.hint.animation.ClickAreaConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationConfig;

import java.io.File;

import org.json.JSONObject;

public class CarDecorationAnimationConfig extends LottieAnimationConfig {

    public CarDecorationAnimationConfig(int animationId, ArrayMap<String, String> replaceImagesName, File innerFolder, JSONObject animationPosJsonObject, ClickAreaConfig mCloseClickArea) {
        super(animationId, replaceImagesName, innerFolder, animationPosJsonObject, mCloseClickArea);
    }
}
