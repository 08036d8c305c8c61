/*
 * Orders ProfileLevelEntry values by ascending codec level only; the profile preference index
 * takes no part.
 */
package com.mc.codec;

import java.util.Comparator;

public class ProfileLevelComparator implements Comparator<MediaCodecSelector.ProfileLevelEntry> {

    public ProfileLevelComparator(final MediaCodecSelector selector) {
    }

    @Override
    public int compare(final MediaCodecSelector.ProfileLevelEntry lhs, final MediaCodecSelector.ProfileLevelEntry rhs) {
        return Integer.compare(lhs.level.level, rhs.level.level);
    }
}
