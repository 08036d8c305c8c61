// Stand-in for mobile-ffmpeg's MediaInformation (com.arthenica:mobile-ffmpeg, not served by Maven Central).
package com.arthenica.mobileffmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What ffprobe reports about a file: duration in milliseconds, container metadata and streams.
 */
public class MediaInformation {

    private Long duration;
    private final Set<Map.Entry<String, String>> metadata = new LinkedHashSet<>();
    private final List<StreamInformation> streams = new ArrayList<>();

    public Long getDuration() {
        return duration;
    }

    public Set<Map.Entry<String, String>> getMetadataEntries() {
        return metadata;
    }

    public List<StreamInformation> getStreams() {
        return streams;
    }

    static MediaInformation fromJson(JSONObject json) {
        MediaInformation info = new MediaInformation();
        JSONObject format = json.optJSONObject("format");
        if (format != null) {
            String duration = format.optString("duration", null);
            if (duration != null) {
                try {
                    info.duration = (long) (Double.parseDouble(duration) * 1000);
                } catch (NumberFormatException ignore) {
                }
            }
            JSONObject tags = format.optJSONObject("tags");
            if (tags != null) {
                for (Iterator<String> keys = tags.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    info.metadata.add(new AbstractMap.SimpleEntry<>(key, tags.optString(key)));
                }
            }
        }
        JSONArray streams = json.optJSONArray("streams");
        if (streams != null) {
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.optJSONObject(i);
                if (stream != null) {
                    info.streams.add(StreamInformation.fromJson(stream));
                }
            }
        }
        return info;
    }
}
