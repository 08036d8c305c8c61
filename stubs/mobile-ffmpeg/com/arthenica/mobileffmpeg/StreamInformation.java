// Stand-in for mobile-ffmpeg's StreamInformation (com.arthenica:mobile-ffmpeg, not served by Maven Central).
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

/**
 * One stream of a probed file. The full codec reads like ffmpeg's own description, e.g.
 * "aac (LC) (mp4a / 0x6134706D)".
 */
public class StreamInformation {

    private String type;
    private String codec;
    private String fullCodec;
    private Long sampleRate;
    private String channelLayout;

    public String getType() {
        return type;
    }

    public String getCodec() {
        return codec;
    }

    public String getFullCodec() {
        return fullCodec;
    }

    public Long getSampleRate() {
        return sampleRate;
    }

    public String getChannelLayout() {
        return channelLayout;
    }

    static StreamInformation fromJson(JSONObject json) {
        StreamInformation info = new StreamInformation();
        info.type = json.optString("codec_type", null);
        info.codec = json.optString("codec_name", null);
        StringBuilder full = new StringBuilder(info.codec == null ? "" : info.codec);
        String profile = json.optString("profile", null);
        if (profile != null && !profile.isEmpty()) {
            full.append(" (").append(profile).append(')');
        }
        String tag = json.optString("codec_tag_string", null);
        if (tag != null && !tag.isEmpty()) {
            full.append(" (").append(tag).append(" / ").append(json.optString("codec_tag", "").toUpperCase().replace("0X", "0x")).append(')');
        }
        info.fullCodec = full.toString();
        String rate = json.optString("sample_rate", null);
        if (rate != null) {
            try {
                info.sampleRate = Long.parseLong(rate);
            } catch (NumberFormatException ignore) {
            }
        }
        info.channelLayout = json.optString("channel_layout", null);
        return info;
    }
}
