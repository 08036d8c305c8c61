/*
 * Parses a Lottie JSON composition from a file or a stream and stores its frame count and bounds
 * in two forms: the bounds as Lottie reports them, and those bounds divided by the device dp
 * scale. The private constructor computes every field once. Both generate factories wrap it,
 * swallow any exception and return null unless checkAvailable passes, so a non-null result has a
 * composition and positive sizes in both forms.
 */
package com.pelnoren.chunk.app.tools.hint.animation.core;

import android.graphics.Rect;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class LottieAnimationContent {
    public final int scaledWidth;
    public final int scaledHeight;

    public final int designWidthPx;
    public final int designHeightPx;

    public final int frameCount;
    public final LottieComposition composition;

    private LottieAnimationContent(LottieComposition composition) {
        this.composition = composition;
        // Adding 0.5 before truncating rounds the frame span to the nearest whole frame; e.g.
        // start 0 and end 59.6 give (int)(60.1) = 60.
        this.frameCount = (int) (composition.getEndFrame() - composition.getStartFrame() + 0.5f);
        Rect rect = composition.getBounds();
        if(rect != null){
            this.scaledWidth = rect.width();
            this.scaledHeight = rect.height();
        }else{
            this.scaledWidth = 0;
            this.scaledHeight = 0;
        }
        // Dividing by the dp scale turns the bounds back into unscaled sizes; e.g. bounds 750 wide
        // at scale 2.0 give 375. A zero scale leaves both at 0, and checkAvailable then fails.
        float scale = Utils.dpScale();
        int w = 0;
        int h = 0;
        if(scale != 0){
            w = (int) (scaledWidth / scale);
            h = (int) (scaledHeight / scale);
        }
        this.designWidthPx = w;
        this.designHeightPx = h;
    }

    public static LottieAnimationContent generate(File file){
        if(file != null){
            try {
                if(file.exists() && file.isFile()){
                    // A missing file, a directory or a failure to open the stream all end in the
                    // null return below.
                    return generate(new FileInputStream(file));
                }
            } catch (Exception e) {}
        }
        return null;
    }

    public static LottieAnimationContent generate(InputStream is){
        if(is != null){
            try {
                // Parsing runs synchronously on the calling thread. A null composition, a failed
                // availability check or any exception yields null.
                LottieComposition composition = LottieCompositionFactory.fromJsonInputStreamSync(is, null).getValue();
                if(composition != null){
                    LottieAnimationContent content = new LottieAnimationContent(composition);
                    if(content.checkAvailable()){
                        return content;
                    }
                }
            } catch (Exception e) {}
        }
        return null;
    }

    public boolean checkAvailable() {
        return composition != null && designWidthPx > 0 && designHeightPx > 0 && scaledWidth > 0 && scaledHeight > 0;
    }
}
