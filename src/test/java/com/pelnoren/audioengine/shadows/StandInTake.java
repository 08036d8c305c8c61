// Stand-in for libAudioEngine (a device's native library, not on this machine): the recording
// that its recorders run, shared by their shadows. Started, it reports the start on the main
// looper, then every tick the recorded time and the accompaniment's time (from the control start,
// ended once at the accompaniment's length or the control stop); stopped, it writes the take, the
// microphone's silence as 16-bit mono PCM WAV at the device's rate, to each output file and
// reports completion. A WAV accompaniment's length is read from its header; no other format is
// decoded here.
package com.pelnoren.audioengine.shadows;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.pelnoren.audioengine.utils.AudioDevice;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class StandInTake {

    /** The recorder's own Java relays that the native side calls. */
    interface Relays {
        void recordStart();

        void timeChanged(int recordTime, int accoTime);

        void accoPlayEnd();

        void recordComplete();
    }

    private static final int TICK_MILLIS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Relays relays;
    private final Runnable tick = this::tick;
    private String[] outputs = new String[0];
    private int accoLength;
    private int accoStart;
    private int accoStop;
    int recordTime;
    int accoTime;
    private long lastTime;
    private boolean running;
    boolean paused;
    private boolean accoEnded;

    StandInTake(Relays relays) {
        this.relays = relays;
    }

    void init(String accoFile, String... outputs) {
        this.outputs = outputs;
        accoLength = wavLength(accoFile);
    }

    void setControlTime(int start, int stop) {
        accoStart = start;
        accoStop = stop;
    }

    int accoLength() {
        return accoLength;
    }

    /** Where the accompaniment ends: its length, or the control stop before it; 0 if neither. */
    int accoEnd() {
        return accoStop > 0 && (accoLength <= 0 || accoStop < accoLength) ? accoStop : accoLength;
    }

    void start() {
        recordTime = 0;
        accoTime = accoStart;
        accoEnded = false;
        paused = false;
        running = true;
        lastTime = SystemClock.uptimeMillis();
        handler.removeCallbacks(tick);
        handler.post(relays::recordStart);
        handler.postDelayed(tick, TICK_MILLIS);
    }

    void pause() {
        advance();
        paused = true;
    }

    void resume() {
        lastTime = SystemClock.uptimeMillis();
        paused = false;
    }

    void seek(int record, int acco) {
        recordTime = record < 0 ? recordTime : record;
        accoTime = acco;
        accoEnded = false;
    }

    void stop() {
        if (!running) {
            return;
        }
        advance();
        running = false;
        handler.removeCallbacks(tick);
        for (String output : outputs) {
            writeSilence(output, recordTime);
        }
        handler.post(relays::recordComplete);
    }

    void release() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (running && !paused) {
            int passed = (int) (now - lastTime);
            recordTime += passed;
            if (!accoEnded) {
                int end = accoEnd();
                accoTime = end > 0 ? Math.min(end, accoTime + passed) : accoTime + passed;
            }
        }
        lastTime = now;
    }

    private void tick() {
        if (!running) {
            return;
        }
        if (!paused) {
            advance();
            relays.timeChanged(recordTime, accoTime);
            if (!accoEnded && accoEnd() > 0 && accoTime >= accoEnd()) {
                accoEnded = true;
                relays.accoPlayEnd();
            }
        }
        if (running) {
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }

    /** Length in ms of a PCM WAV file, 0 if the file is missing or no WAV. */
    static int wavLength(String path) {
        short[] samples = readWav(path);
        return samples == null ? 0 : (int) (samples.length * 1000L / AudioDevice.deviceSampleRate);
    }

    /**
     * The samples of a 16-bit mono PCM WAV file at the device's rate (the format the recorders
     * write); null if the file is missing or of another format.
     */
    static short[] readWav(String path) {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            byte[] id = new byte[4];
            in.readFully(id);
            if (!"RIFF".equals(new String(id, "US-ASCII"))) {
                return null;
            }
            in.skipBytes(8);
            boolean pcm = false;
            while (true) {
                in.readFully(id);
                int size = Integer.reverseBytes(in.readInt());
                String chunk = new String(id, "US-ASCII");
                if ("fmt ".equals(chunk)) {
                    int format = Short.reverseBytes(in.readShort());
                    int channels = Short.reverseBytes(in.readShort());
                    int rate = Integer.reverseBytes(in.readInt());
                    in.skipBytes(6);
                    int bits = Short.reverseBytes(in.readShort());
                    in.skipBytes(size - 16);
                    pcm = format == 1 && channels == 1 && bits == 16 && rate == AudioDevice.deviceSampleRate;
                } else if ("data".equals(chunk)) {
                    if (!pcm) {
                        return null;
                    }
                    short[] samples = new short[size / 2];
                    for (int i = 0; i < samples.length; i++) {
                        samples[i] = Short.reverseBytes(in.readShort());
                    }
                    return samples;
                } else {
                    in.skipBytes(size);
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Adds track's samples from offset on (none if it is null) to mix's, clipped to 16 bits. */
    static void addInto(short[] mix, short[] track, int offset) {
        for (int i = 0; track != null && i < mix.length && offset + i < track.length; i++) {
            mix[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mix[i] + track[offset + i]));
        }
    }

    /** Writes millis of silence as a 16-bit mono PCM WAV file at the device's sample rate. */
    static void writeSilence(String path, int millis) {
        writeWav(path, new short[(int) ((long) AudioDevice.deviceSampleRate * Math.max(0, millis) / 1000)]);
    }

    /** Writes the samples as a 16-bit mono PCM WAV file at the device's sample rate. */
    static boolean writeWav(String path, short[] samples) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        int rate = AudioDevice.deviceSampleRate;
        int dataSize = samples.length * 2;
        byte[] data = new byte[dataSize];
        for (int i = 0; i < samples.length; i++) {
            data[2 * i] = (byte) samples[i];
            data[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("RIFF".getBytes("US-ASCII"));
            writeInt(out, 36 + dataSize);
            out.write("WAVEfmt ".getBytes("US-ASCII"));
            writeInt(out, 16);
            writeShort(out, 1);
            writeShort(out, 1);
            writeInt(out, rate);
            writeInt(out, rate * 2);
            writeShort(out, 2);
            writeShort(out, 16);
            out.write("data".getBytes("US-ASCII"));
            writeInt(out, dataSize);
            out.write(data);
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    /**
     * Writes the samples as AAC in an MP4 file, as the video export muxes it, through the app's
     * ffmpeg (the mobile-ffmpeg stand-in).
     */
    static boolean writeAac(String path, short[] samples) {
        File wav = new File(path + ".wav");
        try {
            return writeWav(wav.getPath(), samples) && FFmpeg.execute("-i " + wav + " -c:a aac -f mp4 -y " + path) == 0;
        } finally {
            wav.delete();
        }
    }

    private static void writeInt(OutputStream out, int value) throws IOException {
        writeShort(out, value);
        writeShort(out, value >>> 16);
    }

    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >>> 8) & 0xff);
    }
}
