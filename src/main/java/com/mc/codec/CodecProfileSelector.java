/*
 * Checks an audio codec's capabilities for a MIME type against a sample rate, a channel count and
 * a ranked list of profile values, and returns the matching profile levels sorted by level. Each
 * match keeps the position of its profile in the caller's list, so a later ordering can rank
 * codecs by that preference. The name arrays are fixed at construction, and getDefaultProfiles
 * builds a profile list the caller can pass as that ranked list.
 */
package com.mc.codec;

import android.media.MediaCodecInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class CodecProfileSelector {
    public final String[] googleNames;
    public final String[] blockedDecoders;
    public final String[] blockedEncoders;
    public final String[] extraDecoders;
    public final String[] extraEncoders;
    public final String[] extraProfiles;
    public final String[] deviceModels;

    public CodecProfileSelector() {
        this.googleNames = new String[] { "google" };
        this.blockedDecoders = new String[0];
        this.blockedEncoders = new String[0];
        this.extraDecoders = new String[0];
        this.extraEncoders = new String[0];
        this.extraProfiles = new String[0];
        this.deviceModels = new String[0];
    }

    /**
     * Returns null, not an empty array, in five cases: the codec has no capabilities for mime, it
     * has no audio capabilities, it does not support sampleRate, it accepts fewer input channels
     * than channelCount, or it lists no profile found in profileValues.
     */
    public ProfileLevelHolder[] findProfileLevels(final MediaCodecInfo item, final String mime, final int channelCount, final int sampleRate, final int[] profileValues) {
        ProfileLevelHolder[] profiles = null;
        MediaCodecInfo.CodecCapabilities capabilities = item.getCapabilitiesForType( mime );
        if( capabilities == null ) {
            return profiles;
        }

        MediaCodecInfo.AudioCapabilities audioCaps = capabilities.getAudioCapabilities();
        if( audioCaps == null || !audioCaps.isSampleRateSupported( sampleRate ) || audioCaps.getMaxInputChannelCount() < channelCount) {
            return profiles;
        }

        final MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
        MediaCodecInfo.CodecProfileLevel defaultLevel = null;
        ArrayList<ProfileLevelHolder> levelList = null;
        for( int m = 0; m < profileLevels.length; m++ ) {
            final MediaCodecInfo.CodecProfileLevel codecLevel = profileLevels[ m ];
            if( defaultLevel == null )
                defaultLevel = codecLevel;
            int valueIndex = 0;
            // Each codec level is kept at most once and tagged with the first position in
            // profileValues whose value equals its profile; with profileValues {2, 1}, a level of
            // profile 1 gets index 1.
            while( valueIndex < profileValues.length ) {
                if( codecLevel.profile == profileValues[ valueIndex ] ) {
                    if( levelList == null)
                        levelList = new ArrayList<ProfileLevelHolder>();
                    levelList.add( new ProfileLevelHolder( codecLevel, valueIndex ) );
                    break;
                }
                valueIndex++;
            }
        }
        if( levelList != null && levelList.size() > 0) {
            if( levelList.size() > 1)
                Collections.sort( levelList, new Comparator<ProfileLevelHolder>() {
                    @Override
                    public int compare( final ProfileLevelHolder lhs, final ProfileLevelHolder rhs ) {
                        return Integer.compare( lhs.level.level, rhs.level.level );
                    }
                });
            profiles = new ProfileLevelHolder[ levelList.size() ];
            levelList.toArray( profiles );
        }

        return profiles;
    }

    /**
     * Builds a new array on each call, so a caller may change the result without affecting later
     * calls.
     */
    public int[] getDefaultProfiles() {
        int[] player = null;
        final String model = Build.MODEL;
        for( int i = this.deviceModels.length, n = 0; n < i; ++n ) {
            if( this.deviceModels[ n ].equalsIgnoreCase( model ) ) {
                player = new int[] { 2, 1 };
                break;
            }
        }
        if( player == null )
            player = new int[] { 2, 1 };
        return player;
    }

    /**
     * Pairs a matched codec profile level with the position of its profile in the caller's
     * profileValues; a smaller index means a more preferred value.
     */
    public static class ProfileLevelHolder {
        public final MediaCodecInfo.CodecProfileLevel level;
        public final int index;

        public ProfileLevelHolder(final MediaCodecInfo.CodecProfileLevel level, final int index) {
            this.level = level;
            this.index = index;
        }
    }

    /**
     * Ties a codec to one of its profile levels and a rank index; CodecPriorityComparator sorts
     * these by index, then by higher level.
     */
    public static class CodecInfoProfile {
        public final MediaCodecInfo codecInfo;
        public final MediaCodecInfo.CodecProfileLevel profileLevel;
        public final int index;

        public CodecInfoProfile(final MediaCodecInfo codecInfo, final MediaCodecInfo.CodecProfileLevel profileLevel, final int index) {
            this.codecInfo = codecInfo;
            this.profileLevel = profileLevel;
            this.index = index;
        }

        @Override
        public String toString() {
            return "MediaCodecInfo[name:" + this.codecInfo.getName() + ",profile:" + this.profileLevel.profile + ",level:" + this.profileLevel.level + "]";
        }
    }
}
