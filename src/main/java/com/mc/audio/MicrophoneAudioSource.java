/*
 * Captures microphone PCM audio and feeds it, with running timestamps, into a MediaEncoder's audio
 * writer. getStatus must run first: it builds and test-starts an AudioRecord and keeps it only if
 * recording began, and onStart, onStop and dispatch do nothing while recorder is null. onStart
 * restarts recording with the clock at zero, and each dispatch reads one buffer and advances
 * timeUs by that buffer's duration. The first read after the encoder reports video synced also
 * starts both writers' codecs.
 */
package com.mc.audio;

import android.media.AudioRecord;

import com.mc.encoder2.EncoderRef;
import com.mc.encoder2.MediaEncoder;
import com.mc.scheduler.TimedTask;
import com.mc.videokit.utils.MCLogger;

public final class MicrophoneAudioSource extends TimedTask {
  public final int sampleRate;
  public final int channelConfig;
  public final int audioFormat;
  public final int bytesPerSample;
  public final int bufferSize;
  public int frameSize;
  public byte[] buffer;

  public AudioRecord recorder;
  public long timeUs;

  public MicrophoneAudioSource() {
    this.sampleRate = 44100;
    this.channelConfig = 12;
    this.audioFormat = 2;
    this.bytesPerSample = 2;
    // The minimum size for these settings serves both as the recorder's buffer and as the chunk
    // size of each read.
    this.bufferSize = AudioRecord.getMinBufferSize(this.sampleRate, this.channelConfig, this.audioFormat);
  }

  // returns 0 when the recorder could be started, 1 otherwise
  @Override
  public int getStatus() {
    AudioRecord recorder = new AudioRecord(1, this.sampleRate, this.channelConfig, this.audioFormat, this.bufferSize);
    // This is bytes per second of audio, not per frame: for two channels, 2 × 2 bytes × 44100 Hz
    // gives 176400.
    this.frameSize = recorder.getChannelCount() * this.bytesPerSample * this.sampleRate;
    boolean b = recorder.getState() == 1;
    if (b) {
      recorder.startRecording();
      if (recorder.getRecordingState() == 3) {
        this.buffer = new byte[this.bufferSize];
        this.recorder = recorder;
      } else {
        b = false;
      }
      // Stopped after the test; onStart starts it again. A recorder that fails the state check is
      // released.
      recorder.stop();
    } else {
      MCLogger.e("MCMicrophoneAudioSource", "create microphone audio source failed.");
    }
    if (!b) {
      recorder.release();
    }

    return b ? 0 : 1;
  }

  @Override
  public void onStart() {
    if (this.recorder != null) {
      this.timeUs = 0L;
      this.recorder.startRecording();
    }

  }

  @Override
  public void onStop() {
    if (this.recorder != null) {
      this.recorder.stop();
      this.timeUs = 0L;
    }

  }

  @Override
  public void dispatch(Listener listener) {
    if (this.recorder != null) {
      int size = this.recorder.read(this.buffer, 0, this.bufferSize);
      if (size > 0) {
        byte[] bytes = this.buffer;

        // This is the chunk duration in seconds: 3528 bytes / 176400 gives 0.02, adding 20000 µs.
        // The clock advances before it is read, so each chunk is stamped with its end time.
        float rate = size * 1.0f / this.frameSize;
        this.timeUs += (long) (rate * 1000000.0f);
        final long presentationTime = this.timeUs;
        // The listener must be an EncoderRef; any other type throws ClassCastException.
        final EncoderRef provider = (EncoderRef)listener;

        MediaEncoder encoder = null;
        if((encoder = provider.encoder).videoSynced) {
          // The audioSynced check makes the codec starts happen once per encoder.
          if (!encoder.audioSynced) {
            MediaEncoder.setAudioSynced(encoder, true);
            if (encoder.videoWriter != null) {
              encoder.videoWriter.codec.start();
            }
            if (encoder.audioWriter != null) {
              encoder.audioWriter.codec.start();
            }
          }
        }

        if (encoder.audioWriter != null) {
          // Samples go to the audio writer's sink, and are written even before sync.
          encoder.audioWriter.codec.inputBytes(bytes, 0, size, presentationTime);
        }
      }
    }

  }
}
