package com.pelnoren.audioengine;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The native layer's callbacks, as NativeProcessManager hands them on to the app.
 */
public class NativeProcessManagerTest {

    @After
    public void tearDown() {
        NativeProcessManager.getInstance().releaseInstance();
    }

    @Test
    public void codecProgressFillsOneBarOverBothPhasesAndCompletesAtTheEnd() {
        final List<String> events = new ArrayList<>();
        NativeProcessManager manager = NativeProcessManager.getInstance();
        manager.setOnCodecListener(new NativeProcessManager.OnCodecListener() {
            @Override
            public void onProgressChanged(int percent, int isConverting) {
                events.add(isConverting + ":" + percent);
            }

            @Override
            public void onCodecCompleted() {
                events.add("done");
            }

            @Override
            public void onError(int errCode) {
                events.add("error " + errCode);
            }
        });

        manager.codecProgressChanged(51, 1);
        manager.codecProgressChanged(100, 1);
        manager.codecProgressChanged(40, 2);
        manager.codecProgressChanged(100, 2);
        manager.codecProgressChanged(70, 0);
        manager.codecError(CodecConsts.CODEC_INPUT_FILE_NOT_EXISTS);

        assertEquals("[1:25, 1:50, 2:70, 2:100, done, 0:0, error -5]", events.toString());
    }

    @Test
    public void streamCodesOutsideTheKnownRangeFallBackToPlayAndNone() {
        final List<String> events = new ArrayList<>();
        NativeProcessManager manager = NativeProcessManager.getInstance();
        manager.setStreamNotifyListener(new RecordingStreamListener() {
            @Override
            public void streamStatusNotify(NativeProcessManager.MCLiveStreamType type, NativeProcessManager.MCLiveStreamStatus status, int error) {
                events.add(type + " " + status + " " + error);
            }
        });

        manager.streamStatusNotify(3, 2, 0);
        manager.streamStatusNotify(9, 7, -1);

        assertEquals("[MCLiveStreamTypePushSing MCLiveStreamStatusConnectSuccess 0, "
                + "MCLiveStreamTypePlay MCLiveStreamStatusNone -1]", events.toString());
    }

    @Test
    public void playerEventsReachTheListenerAsEventThenType() {
        final List<String> events = new ArrayList<>();
        NativeProcessManager manager = NativeProcessManager.getInstance();
        manager.setStreamNotifyListener(new RecordingStreamListener() {
            @Override
            public void streamPlayerNotify(int playerEvent, int type, int errorCode) {
                events.add(playerEvent + " " + type + " " + errorCode);
            }
        });

        // the native layer reports stream type 1 (pulled karaoke), player event 5, no error
        manager.streamPlayerNotify(1, 5, 0);

        assertEquals("[5 1 0]", events.toString());
    }

    /** Listener for the stream callbacks a test does not look at. */
    static class RecordingStreamListener implements NativeProcessManager.StreamNotifyListener {
        @Override
        public void streamStatusNotify(NativeProcessManager.MCLiveStreamType type, NativeProcessManager.MCLiveStreamStatus status, int error) {
        }

        @Override
        public void streamInfoNotify(int streamType, int type, int value1, int value2) {
        }

        @Override
        public void streamDuetInfoNotify(int streamType, int duetState, int userId, boolean randSeek, int randSeekStart, int randSeekEnd) {
        }

        @Override
        public void streamChatNotify(int userId, boolean isON, boolean chatStatus) {
        }

        @Override
        public void streamGuessPlayerNotify(int userId, boolean isGuessGame, boolean isStart) {
        }

        @Override
        public void streamPlayerNotify(int playerEvent, int type, int errorCode) {
        }

        @Override
        public void streamIPNotify(NativeProcessManager.MCLiveStreamType streamType, String ip, int port) {
        }

        @Override
        public void streamDNSNotify(NativeProcessManager.MCLiveStreamType streamType, String url, String ip) {
        }

        @Override
        public void streamMicChangedNotify(int index, int userId) {
        }

        @Override
        public void streamRemotePushEndNotify(int userId, AudioEngine.MCLiveMode mode) {
        }

        @Override
        public void streamSingerChangedNotify(int source, int currentSonId, int nextSingerUserId, int nextMathodId) {
        }

        @Override
        public void streamInteractChangedNotify(int source, int taskId) {
        }

        @Override
        public void streamBufferDropNotify(NativeProcessManager.MCLiveStreamType streamType, int lostBlock, int totalBlock) {
        }

        @Override
        public void streamMsgNotify(byte[][] dataList) {
        }
    }
}
