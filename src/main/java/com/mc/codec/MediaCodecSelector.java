/*
 * Chooses and orders the platform's regular decoders and encoders for a MIME type. findDecoders
 * keeps the decoders of the type and groups them by fixed name substrings: preferred names first,
 * then codecs matching no name, then secondary names, then lowest-priority names followed by every
 * name recorded as failed. findEncoders filters encoders by type, by the caller's color formats
 * and by profile values, sorts the matches by those preferences and can group them by name in the
 * same way. recordFailure fills the static failedCodecs list shared by all instances, which the
 * decoder ordering reads.
 */
package com.mc.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.mc.videokit.kit.log.VideoKitLogger;
import com.mc.videokit.kit.log.VideoKitLoggerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class MediaCodecSelector {
    /**
     * Holds codec names passed to recordFailure and is shared by every instance; within this class
     * it is read and written only while the MediaCodecSelector class lock is held.
     */
    public static final ArrayList<String> failedCodecs;
    public final String[] googleNames;
    /**
     * Empty above SDK level 23 and {"google"} otherwise; findEncoders uses it as the preferred
     * names when flag is false, so on newer SDK levels no encoder is pulled forward by name.
     */
    public final String[] sdkNames;
    public final String[] extraNames;
    public final String[] extraEncoders;
    public final String[] h264Decoders;
    public final String[] extraDecoders;
    public final String[] qcomDecoders;
    public final String[] exynosDecoders;
    public final String[] extraEncoderNames;
    public final String[] hisiDecoders;
    public final String[] emptyNames;
    public final String[] fallbackModels;

    static {
        failedCodecs = new ArrayList<String>();
    }

    public MediaCodecSelector() {
        this.googleNames = new String[] { "google" };
        String[] sdkNames;
        if (Build.VERSION.SDK_INT > 23) {
            sdkNames = new String[0];
        }
        else {
            sdkNames = new String[] { "google" };
        }
        this.sdkNames = sdkNames;

        this.extraNames = new String[0];
        this.extraEncoders = new String[0];
        // findDecoders looks for the strings in h264Decoders, exynosDecoders, qcomDecoders and
        // hisiDecoders inside codec names; the empty arrays add no names.
        this.h264Decoders = new String[] { "OMX.google.h264.decoder" };
        this.extraDecoders = new String[0];
        this.qcomDecoders = new String[] { "OMX.qcom.video.decoder.avc" };
        this.exynosDecoders = new String[] { "OMX.Exynos.avc.dec" };
        this.extraEncoderNames = new String[0];
        this.hisiDecoders = new String[] { "OMX.hisi.video.decoder.avc" };
        this.emptyNames = new String[0];
        this.fallbackModels = new String[] { "vivo X9L", "CPH1719", "RMX2020", "CPH1979" };
    }

    /**
     * Returns the decoders of mime in name-preference order, or null when none match. flag chooses
     * whether the h264Decoders or the exynosDecoders names come first, hisiCodec adds hisiDecoders
     * to the lowest group, and codecs in one group keep the platform's listing order.
     */
    public MediaCodecInfo[] findDecoders(final String mime, final boolean flag, final boolean hisiCodec) {
        MediaCodecInfo[] result = null;
        // Only the regular codecs are listed.
        final MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        ArrayList<MediaCodecInfo> decoders = new ArrayList<MediaCodecInfo>();
        if (codecInfos != null && codecInfos.length > 0) {
            for (MediaCodecInfo codecInfo : codecInfos) {
                if (codecInfo != null && !codecInfo.isEncoder()) {
                    final String[] supportTypes = codecInfo.getSupportedTypes();
                    if (supportTypes != null && supportTypes.length > 0) {
                        for (int i = 0; i < supportTypes.length; ++i) {
                            // Supported types are compared case-insensitively here, while
                            // findEncoders uses exact equality.
                            if (mime.equalsIgnoreCase(supportTypes[i])) {
                                decoders.add(codecInfo);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (decoders.size() > 0) {
            ArrayList<String> matchedNames = new ArrayList<String>();
            ArrayList<String> otherNames = new ArrayList<String>();
            ArrayList<String> failedNames = new ArrayList<String>();
            // Taking the same lock as recordFailure gives this block one consistent view of
            // failedCodecs, from the contains checks to the final addAll.
            synchronized (MediaCodecSelector.class) {
                int i;
                String[] array;
                // When flag is true the h264Decoders names are preferred and the exynos names are
                // secondary; when it is false the two swap. In both cases the hisi names, if
                // requested, and the qcom names go into the lowest group.
                if (flag) {
                    for (i = 0; i < this.h264Decoders.length; ++i) {
                        // Every loop below skips a name that is already in failedCodecs. That name
                        // returns only through the addAll at the end, so a decoder that failed
                        // loses its usual group.
                        if (!MediaCodecSelector.failedCodecs.contains(this.h264Decoders[i])) {
                            matchedNames.add(this.h264Decoders[i]);
                        }
                    }
                    for (i = 0; i < this.extraDecoders.length; ++i) {
                        if (!MediaCodecSelector.failedCodecs.contains(this.extraDecoders[i])) {
                            otherNames.add(this.extraDecoders[i]);
                        }
                    }
                    for (i = 0; i < this.exynosDecoders.length; ++i) {
                        if (!MediaCodecSelector.failedCodecs.contains(this.exynosDecoders[i])) {
                            otherNames.add(this.exynosDecoders[i]);
                        }
                    }
                    for (i = 0; i < this.extraEncoderNames.length; ++i) {
                        if (!MediaCodecSelector.failedCodecs.contains(this.extraEncoderNames[i])) {
                            otherNames.add(this.extraEncoderNames[i]);
                        }
                    }
                    if (hisiCodec) {
                        array = this.hisiDecoders;
                    }
                    else {
                        array = this.emptyNames;
                    }
                    final int length2 = array.length;
                    i = 0;
                    while (i < length2) {
                        final String name = array[i];
                        if (!MediaCodecSelector.failedCodecs.contains(name)) {
                            failedNames.add(name);
                        }
                        ++i;
                    }
                    for (i = 0; i < this.qcomDecoders.length; ++i) {
                        if (!MediaCodecSelector.failedCodecs.contains(this.qcomDecoders[i])) {
                            failedNames.add(this.qcomDecoders[i]);
                        }
                    }
                }
                else {
                    for (i = 0; i < this.exynosDecoders.length; ++i) {
                        if (!MediaCodecSelector.failedCodecs.contains(this.exynosDecoders[i])) {
                            matchedNames.add(this.exynosDecoders[i]);
                        }
                    }
                    for (i = 0; i < this.extraEncoderNames.length; ++i) {
                        if (!MediaCodecSelector.failedCodecs.contains(this.extraEncoderNames[i])) {
                            otherNames.add(this.extraEncoderNames[i]);
                        }
                    }
                    for (i = 0; i < this.h264Decoders.length; ++i) {
                        if (!MediaCodecSelector.failedCodecs.contains(this.h264Decoders[i])) {
                            otherNames.add(this.h264Decoders[i]);
                        }
                    }
                    for (i = 0; i < this.extraDecoders.length; ++i) {
                        if (!MediaCodecSelector.failedCodecs.contains(this.extraDecoders[i])) {
                            otherNames.add(this.extraDecoders[i]);
                        }
                    }
                    if (hisiCodec) {
                        array = this.hisiDecoders;
                    }
                    else {
                        array = this.emptyNames;
                    }
                    final int length2 = array.length;
                    i = 0;
                    while (i < length2) {
                        final String name = array[i];
                        if (!MediaCodecSelector.failedCodecs.contains(name)) {
                            failedNames.add(name);
                        }
                        ++i;
                    }
                    for (i = 0; i < this.qcomDecoders.length; ++i) {
                        if (!MediaCodecSelector.failedCodecs.contains(this.qcomDecoders[i])) {
                            failedNames.add(this.qcomDecoders[i]);
                        }
                    }
                }
                // Appending every recorded failure means a failed codec matches no earlier fixed
                // name of its own. It lands in the last group unless its name also contains
                // another, earlier name.
                failedNames.addAll(MediaCodecSelector.failedCodecs);
            }
            final String[] array = new String[matchedNames.size()];
            matchedNames.toArray(array);
            final String[] shortNames = new String[otherNames.size()];
            otherNames.toArray(shortNames);
            final String[] longNames = new String[failedNames.size()];
            failedNames.toArray(longNames);
            // names holds the matched names, then one null slot at index matched.length, then the
            // secondary names, then the lowest group; the + 1 reserves that slot. With flag true,
            // hisiCodec false and no failures it is [OMX.google.h264.decoder, null,
            // OMX.Exynos.avc.dec, OMX.qcom.video.decoder.avc], length 4.
            final int nameOrder = array.length + 0 + 1 + shortNames.length + longNames.length;
            final String[] names = new String[nameOrder];
            System.arraycopy(array, 0, names, 0, array.length);
            System.arraycopy(shortNames, 0, names, array.length + 0 + 1, shortNames.length);
            System.arraycopy(longNames, 0, names, array.length + 0 + 1 + shortNames.length, longNames.length);
            // each codec goes to the slot of the first name it contains; the free slot after the matched names takes the rest
            final Object[] codecClusters = new Object[nameOrder];
            for (MediaCodecInfo codecInfo : decoders) {
                String codecName = codecInfo.getName();
                // A codec whose getName() returns null gets no slot and is left out of the result.
                if (codecName != null) {
                    codecName = codecName.toLowerCase();
                    boolean match = false;
                    ArrayList<MediaCodecInfo> groupList;
                    for (int i = 0; i < nameOrder; ++i) {
                        // The null and empty checks skip the reserved slot. Matching is a
                        // case-insensitive substring test and the first matching slot wins, so a
                        // codec whose name contains names from two groups joins the earlier group.
                        if (names[i] != null && names[i].length() > 0 && codecName.contains(names[i].toLowerCase())) {
                            if (codecClusters[i] instanceof ArrayList) {
                                groupList = (ArrayList) codecClusters[i];
                            }
                            else {
                                groupList = new ArrayList<MediaCodecInfo>();
                                codecClusters[i] = groupList;
                            }
                            groupList.add(codecInfo);
                            match = true;
                            break;
                        }
                    }
                    // In the example above, a decoder whose name contains none of the four strings
                    // goes to slot 1: after the google decoder and before the Exynos and qcom
                    // ones.
                    if (!match) {
                        if (codecClusters[matchedNames.size()] instanceof ArrayList) {
                            groupList = (ArrayList) codecClusters[matchedNames.size()];
                        }
                        else {
                            groupList = new ArrayList<MediaCodecInfo>();
                            codecClusters[matchedNames.size()] = groupList;
                        }
                        groupList.add(codecInfo);
                    }
                }
            }
            // Rebuilding the list slot by slot gives the final order: groups in slot order, and
            // codecs within a group in the order they were added.
            decoders.clear();
            for (int i = 0; i < nameOrder; ++i) {
                if (codecClusters[i] instanceof ArrayList) {
                    final Object[] cluster = ((ArrayList) codecClusters[i]).toArray();
                    for (int j = 0; j < cluster.length; ++j) {
                        decoders.add((MediaCodecInfo) cluster[j]);
                    }
                }
            }
            if (decoders.size() > 0) {
                final MediaCodecInfo[] sorted = new MediaCodecInfo[decoders.size()];
                decoders.toArray(sorted);
                result = sorted;
            }
        }
        return result;
    }

    /**
     * Returns one MatchedCodec per supported color format and matched profile level of each
     * encoder of mime, or null. colorFormats and profileValues are preference lists where a
     * smaller position is preferred, and flag selects googleNames or sdkNames as the names pulled
     * to the front.
     */
    public MatchedCodec[] findEncoders(final boolean flag, final String mime, final int[] colorFormats, final int[] profileValues) {
        final MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        final ArrayList<MediaCodecInfo> encoderList = new ArrayList<MediaCodecInfo>();
        // find all encoders supporting the mime type
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                boolean hasMime = false;
                final String[] supportedTypes = codecInfo.getSupportedTypes();
                for (final String type : supportedTypes) {
                    // The MIME type must match exactly, including case.
                    if (type.equals(mime)) {
                        hasMime = true;
                        break;
                    }
                }
                if (!hasMime) {
                    continue;
                }
                encoderList.add(codecInfo);
            }
        }
        // find compatible color formats
        final ArrayList<ColorFormatEntry> colorFormatsList = new ArrayList<ColorFormatEntry>();
        if (encoderList.size() > 0) {
            for (MediaCodecInfo item : encoderList) {
                int[][] colorIndices = null;
                MediaCodecInfo.CodecCapabilities capabilities = item.getCapabilitiesForType(mime);
                if (capabilities != null) {
                    final int[] colorArray = capabilities.colorFormats;
                    ArrayList<int[]> indexList = new ArrayList<int[]>();
                    int firstColor = -1;
                    for (int colorId : colorArray) {
                        if (firstColor == -1) {
                            firstColor = colorId;
                        }
                        // Each codec color format found in colorFormats gives a pair {position in
                        // colorFormats, format value}, and formats that were not requested are
                        // dropped. colorFormats {1} and a codec listing {5, 1} give the single
                        // pair {0, 1}.
                        for (int i = 0; i < colorFormats.length; ++i) {
                            if (colorId == colorFormats[i]) {
                                indexList.add(new int[] { i, colorId });
                                break;
                            }
                        }
                    }
                    if (indexList.size() > 0) {
                        colorIndices = new int[indexList.size()][];
                        indexList.toArray(colorIndices);
                    }
                }
                if (colorIndices != null && colorIndices.length > 0) {
                    for (int[] indexColor : colorIndices) {
                        if (indexColor[0] >= 0) {
                            ColorFormatEntry holder = new ColorFormatEntry(item, indexColor[0], indexColor[1]);
                            colorFormatsList.add(holder);
                        }
                    }
                }
            }
        }

        // find compatible profile levels
        if (colorFormatsList.size() > 0) {
            final ArrayList<MatchedCodec> matchedList = new ArrayList<MatchedCodec>();
            // Profile matching is repeated for each color entry, so an encoder with two accepted
            // color formats and three matching levels produces six entries.
            for (ColorFormatEntry colorEntry : colorFormatsList) {
                MediaCodecInfo.CodecCapabilities capabilities = colorEntry.codecInfo.getCapabilitiesForType(mime);
                ProfileLevelEntry[] profiles = null;
                if (capabilities != null) {
                    final MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;
                    ArrayList<ProfileLevelEntry> profileList = new ArrayList<ProfileLevelEntry>();
                    MediaCodecInfo.CodecProfileLevel firstProfile = null;
                    for (MediaCodecInfo.CodecProfileLevel codecLevel : profileLevels) {
                        if (firstProfile == null) {
                            firstProfile = codecLevel;
                        }
                        for (int k = 0; k < profileValues.length; ++k) {
                            if (codecLevel.profile == profileValues[k]) {
                                profileList.add(new ProfileLevelEntry(codecLevel, k));
                                break;
                            }
                        }
                    }

                    if (profileList.size() > 0) {
                        if (profileList.size() > 1) {
                            Collections.sort(profileList, new ProfileLevelComparator(this));
                        }

                        profiles = new ProfileLevelEntry[profileList.size()];
                        profileList.toArray(profiles);
                    }
                }

                if (profiles != null && profiles.length > 0) {
                    for (ProfileLevelEntry profileLevel : profiles) {
                        // The constructor takes (codecInfo, profileLevel, colorIndex, colorFormat,
                        // levelIndex). So the field colorIndex receives the profile's position in
                        // profileValues, and levelIndex receives the color format's position in
                        // colorFormats.
                        MatchedCodec codec = new MatchedCodec(colorEntry.codecInfo, profileLevel.level, profileLevel.index, colorEntry.colorFormat, colorEntry.colorIndex);
                        matchedList.add(codec);
                    }
                }
            }

            if (matchedList.size() > 0) {
                // A single match is returned as it is, with no sorting or name grouping.
                if (matchedList.size() > 1) {
                    Collections.sort(matchedList , new Comparator<MatchedCodec>() {
                        @Override
                        public int compare( final MatchedCodec lhs, final MatchedCodec rhs ) {
                            // The order is the color format position (levelIndex) ascending, then
                            // the profile position (colorIndex) ascending, then the higher level
                            // first. For example, (color 0, profile 0, level 2) sorts before
                            // (color 0, profile 1, level 8).
                            int compare = Integer.compare( lhs.levelIndex, rhs.levelIndex );
                            if( compare == 0 ) {
                                compare = Integer.compare( lhs.colorIndex, rhs.colorIndex );
                                if( compare == 0 )
                                    compare = Integer.compare( rhs.profileLevel.level, lhs.profileLevel.level );
                            }
                            return compare;
                        }
                    });

                    String[] matchedNames;
                    if (flag) {
                        matchedNames = this.googleNames;
                    }
                    else {
                        matchedNames = this.sdkNames;
                    }
                    String[] otherNames = this.extraNames;
                    String[] shortNames = this.extraEncoders;
                    // The layout is the same as in findDecoders: preferred names, a null slot at
                    // index matchedNames.length for unmatched codecs, then extraNames and
                    // extraEncoders. With flag true it is [google, null]; with flag false above
                    // SDK level 23 it is [null], so every entry stays in slot 0 in sorted order.
                    String[] longNames = new String[matchedNames.length + 1 + otherNames.length + shortNames.length];
                    System.arraycopy(matchedNames, 0, longNames, 0, matchedNames.length);
                    System.arraycopy(otherNames, 0, longNames, matchedNames.length + 0 + 1, otherNames.length);
                    System.arraycopy(shortNames, 0, longNames, matchedNames.length + 0 + 1 + otherNames.length, shortNames.length);
                    // each codec goes to the slot of the first name it contains; the free slot after the matched names takes the rest
                    Object[] codecClusters = new Object[longNames.length];

                    ArrayList<MatchedCodec> groupList = null;
                    for (MatchedCodec codec2 : matchedList) {
                        final String codecName = codec2.codecInfo.getName();
                        // Entries whose codec name is null are dropped from the result.
                        if (codecName != null) {
                            boolean hits = false;
                            for (int m = 0; m < longNames.length; ++m) {
                                // These names are not lowercased, unlike in findDecoders, so only
                                // lowercase entries such as google can match the lowercased codec
                                // name.
                                if (longNames[m] != null && codecName.toLowerCase().contains(longNames[m])) {
                                    if (codecClusters[m] instanceof ArrayList) {
                                        groupList = (ArrayList<MatchedCodec>) codecClusters[m];
                                    }
                                    else {
                                        groupList = new ArrayList<MatchedCodec>();
                                        codecClusters[m] = groupList;
                                    }
                                    groupList.add(codec2);
                                    hits = true;
                                    break;
                                }
                            }
                            if (!hits) {
                                if (codecClusters[matchedNames.length] instanceof ArrayList) {
                                    groupList = (ArrayList) codecClusters[matchedNames.length];
                                }
                                else {
                                    groupList = new ArrayList<MatchedCodec>();
                                    codecClusters[matchedNames.length] = groupList;
                                }
                                groupList.add(codec2);
                            }
                        }
                    }
                    matchedList.clear();

                    // Groups are flattened in slot order and each keeps its sorted order, so name
                    // preference decides first and the sort decides within each name group.
                    for (int i = 0; i < longNames.length; ++i) {
                        if (codecClusters[i] instanceof ArrayList) {
                            groupList = (ArrayList) codecClusters[i];
                            final MatchedCodec[] items = new MatchedCodec[groupList.size()];
                            groupList.toArray(items);
                            for (MatchedCodec codecItem : items) {
                                matchedList.add(codecItem);
                            }
                        }
                    }
                }

                final MatchedCodec[] codecs = new MatchedCodec[matchedList.size()];
                matchedList.toArray(codecs);
                return codecs;
            }
        }

        // Reached when no encoder supports mime, none has a requested color format, or none has a
        // requested profile.
        return null;
    }

    /**
     * Adds codecName to failedCodecs once, under the class lock, so later findDecoders calls move
     * decoders containing that name toward the back. The listener, if set, is notified outside the
     * lock on every call, including repeat calls for a name already recorded.
     */
    public static void recordFailure(final String codecName) {
        synchronized (MediaCodecSelector.class) {
            if (!MediaCodecSelector.failedCodecs.contains(codecName)) {
                MediaCodecSelector.failedCodecs.add(codecName);
            }
        }
        final VideoKitLogger logger = VideoKitLogger.instance();
        final String deviceModel = Build.MODEL;
        final VideoKitLoggerListener listener = logger.listener;
        if (listener != null) {
            listener.onVideoDecodeException(deviceModel, codecName);
        }
    }

    /**
     * Without the model match this returns the hisiDecoders or emptyNames field itself, not a
     * copy, so writing into the result changes this selector's list. Only for the one model in the
     * string check is a new array built, with the qcom decoder name appended.
     */
    public String[] getAvcDecoderNames(final boolean byHisi) {
        String[] codecNames = null;
        if (byHisi) {
            codecNames = this.hisiDecoders;
        }
        else {
            codecNames = this.emptyNames;
        }
        final String deviceModel = Build.MODEL;
        if ("ONEPLUS A5000".equalsIgnoreCase(deviceModel)) {
            final String[] tmp = new String[codecNames.length + 1];
            System.arraycopy(codecNames, 0, tmp, 0, codecNames.length);
            tmp[tmp.length - 1] = "OMX.qcom.video.decoder.avc";
            codecNames = tmp;
        }
        return codecNames;
    }

    /**
     * When the result is passed to findEncoders as profileValues, each value's position becomes
     * its match index, so earlier values are preferred. Above SDK level 33, compatible chooses
     * between a one-value and a five-value list; at level 33 and below both get the same
     * nine-value list.
     */
    public int[] getProfileValues(final boolean compatible) {
        int[] profile = null;
        if (Build.VERSION.SDK_INT > 33) {
            if (compatible) {
                profile = new int[] { 2130708361 };
            }
            else {
                profile = new int[] { 2135033992, 2134288520, 2130747392, 2134292616, 6 };
            }
        }
        else {
            profile = new int[] { 39, 21, 20, 19, 40, 24, 23, 22, 2130708361 };
        }
        return profile;
    }

    /**
     * Returns a freshly built format list that findEncoders can take as colorFormats; the model
     * comparison runs only when isUHD is true.
     */
    public int[] getColorFormats(final boolean isUHD) {
        int[] formats = null;
        boolean isSpecial = false;
        if (isUHD) {
            final String deviceModel = Build.MODEL;
            for (int i = this.fallbackModels.length, j = 0; j < i; ++j) {
                if (this.fallbackModels[j].equalsIgnoreCase(deviceModel)) {
                    isSpecial = true;
                    break;
                }
            }
            if (!isSpecial && Build.VERSION.SDK_INT > 23) {
                formats = new int[] { 1 };
            }
            else {
                formats = new int[] { 1 };
            }
        }
        else {
            formats = new int[] { 1 };
        }
        return formats;
    }

    /**
     * A codec profile level paired with the position of its profile in profileValues.
     */
    public static class ProfileLevelEntry {
        public final int index;
        public final MediaCodecInfo.CodecProfileLevel level;

        public ProfileLevelEntry(final MediaCodecInfo.CodecProfileLevel level, final int index) {
            this.level = level;
            this.index = index;
        }
    }

    /**
     * One encoder choice made of a codec, a profile level and a color format, plus two preference
     * positions. As filled by findEncoders, colorIndex holds the profile's position and levelIndex
     * the color format's position.
     */
    public static class MatchedCodec {
        public final MediaCodecInfo codecInfo;
        public final MediaCodecInfo.CodecProfileLevel profileLevel;
        public final int colorIndex;
        public final int levelIndex;
        public final int colorFormat;

        public MatchedCodec(final MediaCodecInfo codecInfo, final MediaCodecInfo.CodecProfileLevel profileLevel, final int colorIndex, final int colorFormat,
                final int levelIndex) {
            this.codecInfo = codecInfo;
            this.profileLevel = profileLevel;
            this.colorIndex = colorIndex;
            this.levelIndex = levelIndex;
            this.colorFormat = colorFormat;
        }

        public String toString() {
            return "MediaCodecInfo[name:" + this.codecInfo.getName() + ",profile:" + this.profileLevel.profile + ",level:" + this.profileLevel.level + ",colorFormat:" + this.colorFormat + "]";
        }
    }

    /**
     * An encoder paired with one accepted color format value and that format's position in the
     * requested colorFormats list.
     */
    public static class ColorFormatEntry {
        public final MediaCodecInfo codecInfo;
        public final int colorIndex;
        public final int colorFormat;

        public ColorFormatEntry(final MediaCodecInfo codecInfo, final int colorIndex, final int colorFormat) {
            this.codecInfo = codecInfo;
            this.colorIndex = colorIndex;
            this.colorFormat = colorFormat;
        }
    }
}
