// Stand-in for Tencent AAI speech SDK's AAIClient (not served by Maven Central): the recognition service is not reachable from here, so the audio is read and measured but no text comes back.
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;

public class AAIClient {

    private static final String TAG = "AAIClient";
    private static final int SAMPLES_PER_MS = 16;

    private final Object lock = new Object();
    private Session session;
    private boolean released;

    private final class Session implements Runnable {
        final AudioRecognizeRequest request;
        final AudioRecognizeResultListener resultListener;
        final AudioRecognizeStateListener stateListener;
        final AudioRecognizeConfiguration configuration;
        volatile boolean stopped;
        volatile boolean cancelled;

        Session(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
            this.request = request;
            this.resultListener = resultListener;
            this.stateListener = stateListener;
            this.configuration = configuration;
        }

        @Override
        public void run() {
            PcmAudioDataSource source = request.getPcmAudioDataSource();
            int slice = Math.max(configuration == null ? 40 : configuration.getSliceTime(), 1) * SAMPLES_PER_MS;
            long volumeEvery = configuration == null ? 80 : configuration.getMinVolumeCallbackTime();
            short[] buffer = new short[slice];
            long lastVolume = 0;
            while (!stopped && !cancelled) {
                int read = source.read(buffer, buffer.length);
                if (read <= 0) {
                    try {
                        Thread.sleep(slice / SAMPLES_PER_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                if (stateListener != null) {
                    stateListener.onNextAudioData(buffer, read);
                    long now = System.currentTimeMillis();
                    if (now - lastVolume >= volumeEvery) {
                        lastVolume = now;
                        stateListener.onVoiceVolume(request, volume(buffer, read));
                    }
                }
            }
            if (stateListener != null) {
                stateListener.onStopRecord(request);
            }
            if (!cancelled && resultListener != null) {
                resultListener.onSuccess(request, "");
            }
            AAILogger.info(TAG, "recognition " + request.getRequestId() + (cancelled ? " cancelled" : " stopped"));
        }
    }

    /** Volume 0..100 from the RMS level of the samples. */
    private static int volume(short[] samples, int count) {
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double rms = Math.sqrt(sum / count);
        if (rms < 1) {
            return 0;
        }
        double db = 20 * Math.log10(rms / 32767d);
        return (int) Math.max(0, Math.min(100, (db + 60) * 100 / 60));
    }

    public AAIClient(Context context, int appId, int projectId, String secretId, String secretKey, String token) {
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration)
            throws ClientException {
        if (request == null || request.getPcmAudioDataSource() == null) {
            throw new ClientException("no audio data source");
        }
        Session next = new Session(request, resultListener, stateListener, configuration);
        synchronized (lock) {
            if (released) {
                throw new ClientException("client released");
            }
            if (session != null && !session.stopped && !session.cancelled) {
                throw new ClientException("a recognition is already running");
            }
            request.getPcmAudioDataSource().start();
            session = next;
        }
        if (stateListener != null) {
            stateListener.onStartRecord(request);
        }
        AAILogger.info(TAG, "recognition " + request.getRequestId() + " started");
        new Thread(next, "AAIClient-" + request.getRequestId()).start();
    }

    private void end(boolean cancel) {
        Session current;
        synchronized (lock) {
            current = session;
            session = null;
        }
        if (current != null) {
            if (cancel) {
                current.cancelled = true;
            } else {
                current.stopped = true;
            }
            current.request.getPcmAudioDataSource().stop();
        }
    }

    public void stopAudioRecognize() {
        end(false);
    }

    public void cancelAudioRecognize() {
        end(true);
    }

    public void release() {
        end(true);
        synchronized (lock) {
            released = true;
        }
    }
}
