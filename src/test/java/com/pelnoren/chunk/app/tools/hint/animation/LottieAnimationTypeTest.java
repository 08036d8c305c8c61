package com.pelnoren.chunk.app.tools.hint.animation;

import static org.junit.Assert.assertEquals;

import com.pelnoren.chunk.app.config.SDCardConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LottieAnimationTypeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An animation's folder, named by its id under the animation resource root, is found. */
    @Test
    public void findsResourceFolderUnderAnimationRoot() throws Exception {
        String root = SDCardConfig.ANIMATION_RESOURCE_ROOT;
        try {
            SDCardConfig.ANIMATION_RESOURCE_ROOT = folder.getRoot().getPath() + File.separator;
            File anim = folder.newFolder("7");
            assertEquals(anim, LottieAnimationType.NORMAL.findResourceFile(7));
        } finally {
            SDCardConfig.ANIMATION_RESOURCE_ROOT = root;
        }
    }
}
