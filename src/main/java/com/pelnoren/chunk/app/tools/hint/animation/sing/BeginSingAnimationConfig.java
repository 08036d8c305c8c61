/*
 * Config for the begin-sing Lottie animation. It adds a doll image key and two frame numbers that
 * mark when user information appears and disappears. The constructor passes null in the two parent
 * slots that the level config fills with a colour map and an area config, and passes the source
 * File in the position where that config passes a String.
 */
package com.pelnoren.chunk.app.tools.hint.animation.sing;

import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationConfig;
import com.pelnoren.chunk.app.tools.hint.animation.core.LottieAnimationContent;

import java.io.File;
import java.util.List;

public class BeginSingAnimationConfig extends LottieAnimationConfig {
    private final String dollImage;
    private final int userInformationAppearFrame;
    private final int userInformationDisappearFrame;

    public BeginSingAnimationConfig(int type, File source, LottieAnimationContent content,List<String> copyWithReplacePrefix, String dollImage, int userInformationAppearFrame, int userInformationDisappearFrame) {
        super(type, null, copyWithReplacePrefix, source, content, null);
        this.dollImage = dollImage;
        this.userInformationAppearFrame = userInformationAppearFrame;
        this.userInformationDisappearFrame = userInformationDisappearFrame;
    }

    @Override
    public boolean isValid() {
        // A null doll image makes the config invalid even when the parent's checks pass. The two
        // frame numbers are not checked.
        return super.isValid() && dollImage != null;
    }

    public String getDollImage() {
        return dollImage;
    }

    public int getUserInformationAppearFrame() {
        return userInformationAppearFrame;
    }

    public int getUserInformationDisappearFrame() {
        return userInformationDisappearFrame;
    }
}
