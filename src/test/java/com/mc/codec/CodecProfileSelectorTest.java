package com.mc.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;

/** The AAC encoder's profile levels are matched against the wanted profiles, lowest level first. */
@RunWith(RobolectricTestRunner.class)
public class CodecProfileSelectorTest {

    @Test
    public void picksWantedProfilesSortedByLevel() {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setString("max-channel-count", "2");
        MediaCodecInfo info = MediaCodecInfoBuilder.newBuilder()
                .setName("c2.test.aac.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {
                                level(2, 16), level(5, 4), level(2, 4)})
                        .build())
                .build();

        CodecProfileSelector selector = new CodecProfileSelector();
        int[] wanted = selector.getDefaultProfiles();
        assertArrayEquals(new int[] {2, 1}, wanted);

        CodecProfileSelector.ProfileLevelHolder[] found =
                selector.findProfileLevels(info, MediaFormat.MIMETYPE_AUDIO_AAC, 2, 44100, wanted);
        assertEquals(2, found.length);
        assertEquals(4, found[0].level.level);
        assertEquals(16, found[1].level.level);
        assertEquals(0, found[0].index);

        // more channels than the encoder takes
        assertNull(selector.findProfileLevels(info, MediaFormat.MIMETYPE_AUDIO_AAC, 6, 44100, wanted));
    }

    private static MediaCodecInfo.CodecProfileLevel level(int profile, int level) {
        MediaCodecInfo.CodecProfileLevel pl = new MediaCodecInfo.CodecProfileLevel();
        pl.profile = profile;
        pl.level = level;
        return pl;
    }
}
