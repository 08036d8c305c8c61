// Stand-in for mobile-ffmpeg's FFmpeg (com.arthenica:mobile-ffmpeg, not served by Maven Central).
// It runs the command with the host's own ffmpeg / ffprobe when they are on the PATH; without
// them execute returns 1 and getMediaInformation null.
package com.arthenica.mobileffmpeg;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {

    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static volatile Process running;
    private static volatile boolean canceled;

    /**
     * Runs "ffmpeg <command>" and returns its exit code; stderr lines go to the log callback and
     * the reported time to the statistics callback.
     */
    public static int execute(String command) {
        return execute(parseArguments(command).toArray(new String[0]));
    }

    /**
     * Runs "ffmpeg <arguments>", each element one argument as given, e.g. a path with spaces.
     */
    public static int execute(String[] arguments) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-hide_banner");
        args.addAll(Arrays.asList(arguments));
        Process process;
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
        } catch (IOException e) {
            Config.log("ffmpeg is not available: " + e.getMessage());
            return 1;
        }
        canceled = false;
        running = process;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Config.log(line);
                Matcher m = TIME.matcher(line);
                if (m.find()) {
                    float seconds = Integer.parseInt(m.group(1)) * 3600f + Integer.parseInt(m.group(2)) * 60f
                            + Float.parseFloat(m.group(3));
                    Config.statistics((int) (seconds * 1000));
                }
            }
            int rc = process.waitFor();
            return canceled ? RETURN_CODE_CANCEL : rc;
        } catch (IOException | InterruptedException e) {
            process.destroy();
            return canceled ? RETURN_CODE_CANCEL : 1;
        } finally {
            running = null;
        }
    }

    public static void cancel() {
        Process process = running;
        if (process != null) {
            canceled = true;
            process.destroy();
        }
    }

    /**
     * Probes the file with ffprobe; null when ffprobe is missing or cannot read it.
     */
    public static MediaInformation getMediaInformation(String path) {
        List<String> args = new ArrayList<>();
        args.add("ffprobe");
        args.add("-v");
        args.add("quiet");
        args.add("-print_format");
        args.add("json");
        args.add("-show_format");
        args.add("-show_streams");
        args.add(path);
        try {
            Process process = new ProcessBuilder(args).start();
            String json = readAll(process.getInputStream());
            if (process.waitFor() != 0 || json.isEmpty()) {
                return null;
            }
            return MediaInformation.fromJson(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits a command line on spaces, keeping text inside single or double quotes together; the
     * quotes stay in the argument, for ffmpeg's own option parser (the app quotes filter options
     * such as enable='between(t,0,4)' that way).
     */
    static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
                current.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                current.append(c);
            } else if (c == ' ') {
                if (current.length() > 0) {
                    args.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            args.add(current.toString());
        }
        return args;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
