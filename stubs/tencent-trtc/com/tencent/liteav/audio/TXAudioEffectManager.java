// Stand-in for Tencent LiteAV's TXAudioEffectManager (served only with native libraries that cannot load on the JVM): nothing is heard; a music starts at once and completes after its length (endTimeMS, or the file's duration times its loops) when that is known.
package com.tencent.liteav.audio;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;

public class TXAudioEffectManager {

    private final Handler handler;
    private final SparseArray<TXMusicPlayObserver> observers = new SparseArray<>();
    private final SparseArray<Playback> playing = new SparseArray<>();

    /** One music in play; completes when its remaining time runs out, if its length is known. */
    private final class Playback implements Runnable {
        final int id;
        final long lengthMs;
        long remainingMs;
        long resumedAt;
        boolean held;

        Playback(int id, long lengthMs) {
            this.id = id;
            this.lengthMs = lengthMs;
            this.remainingMs = lengthMs;
        }

        void schedule() {
            held = false;
            resumedAt = SystemClock.uptimeMillis();
            if (remainingMs >= 0) {
                handler.postDelayed(this, remainingMs);
            }
        }

        void hold() {
            if (held) {
                return;
            }
            held = true;
            handler.removeCallbacks(this);
            if (remainingMs >= 0) {
                remainingMs = Math.max(0, remainingMs - (SystemClock.uptimeMillis() - resumedAt));
            }
        }

        @Override
        public void run() {
            synchronized (TXAudioEffectManager.this) {
                if (playing.get(id) != this) {
                    return;
                }
                playing.remove(id);
            }
            TXMusicPlayObserver observer = observer(id);
            if (observer != null) {
                observer.onPlayProgress(id, lengthMs, lengthMs);
                observer.onComplete(id, 0);
            }
        }
    }

    public TXAudioEffectManager(Handler handler) {
        this.handler = handler;
    }

    /** The music's full play time in ms, or -1 when it is unknown or endless. */
    private static long lengthOf(AudioMusicParam param) {
        if (param.endTimeMS > 0) {
            return param.endTimeMS;
        }
        if (param.loopCount == Integer.MAX_VALUE || param.path.startsWith("http")) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(param.path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Long.parseLong(duration) * (Math.max(param.loopCount, 0) + 1);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean startPlayMusic(final AudioMusicParam param) {
        if (param == null || param.path == null || param.path.isEmpty()) {
            return false;
        }
        final int id = param.id;
        stopPlayMusic(id);
        final Playback playback = new Playback(id, lengthOf(param));
        synchronized (this) {
            playing.put(id, playback);
        }
        handler.post(() -> {
            synchronized (TXAudioEffectManager.this) {
                if (playing.get(id) != playback) {
                    return;
                }
            }
            TXMusicPlayObserver observer = observer(id);
            if (observer != null) {
                observer.onStart(id, 0);
            }
            playback.schedule();
        });
        return true;
    }

    private synchronized TXMusicPlayObserver observer(int id) {
        return observers.get(id);
    }

    public synchronized void stopPlayMusic(int id) {
        Playback playback = playing.get(id);
        if (playback != null) {
            handler.removeCallbacks(playback);
            playing.remove(id);
        }
    }

    public synchronized void stopAll() {
        for (int i = 0; i < playing.size(); i++) {
            handler.removeCallbacks(playing.valueAt(i));
        }
        playing.clear();
    }

    public synchronized void pausePlayMusic(int id) {
        Playback playback = playing.get(id);
        if (playback != null) {
            playback.hold();
        }
    }

    public synchronized void resumePlayMusic(int id) {
        Playback playback = playing.get(id);
        if (playback != null && playback.held) {
            playback.schedule();
        }
    }

    public void setMusicPlayoutVolume(int id, int volume) {
    }

    public void setMusicPublishVolume(int id, int volume) {
    }

    public synchronized void setMusicObserver(int id, TXMusicPlayObserver observer) {
        if (observer == null) {
            observers.remove(id);
        } else {
            observers.put(id, observer);
        }
    }

    public void enableVoiceEarMonitor(boolean enable) {
    }

    public void setVoiceEarMonitorVolume(int volume) {
    }

    public static class AudioMusicParam {
        public int id;
        public String path;
        public boolean publish;
        public boolean isShortFile;
        public int loopCount;
        public long endTimeMS;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    public interface TXMusicPlayObserver {

        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }
}
