package com.pelnoren.audioengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.pelnoren.audioengine.model.SkillType;
import com.pelnoren.audioengine.shadows.ShadowAudioDevice;
import com.pelnoren.audioengine.shadows.ShadowAudioRecorder;
import com.pelnoren.audioengine.shadows.ShadowChorusRecorder;
import com.pelnoren.audioengine.shadows.ShadowEffectUtils;
import com.pelnoren.audioengine.utils.HWDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.pelnoren.audioengine",
        shadows = {ShadowAudioDevice.class, ShadowEffectUtils.class, ShadowAudioRecorder.class, ShadowChorusRecorder.class})
public class AudioRecorderTest {

    @Test
    public void skillEventsReachTheListenerAsSkillTypesAndUnknownCodesAsNull() {
        AudioRecorder recorder = new AudioRecorder(RuntimeEnvironment.getApplication());
        final List<String> skills = new ArrayList<>();
        recorder.setListener(new RecordingListener() {
            @Override
            public void onAudioSkill(SkillType type, float score, int index, int lineNum) {
                skills.add(type + " " + score + " " + index + " " + lineNum);
            }
        });

        recorder.audioSkill(1, 0.5f, 3, 2);
        recorder.audioSkill(2, 1f, 4, 2);
        recorder.audioSkill(9, 0f, 5, 3);

        assertEquals("[Vibrato 0.5 3 2, HighPitch 1.0 4 2, null 0.0 5 3]", skills.toString());
        // This machine is no Huawei device, so the karaoke kit is never used.
        assertFalse(HWDevice.isKaraokeSupported());
    }

    /** Listener for the recorder callbacks a test does not look at. */
    static class RecordingListener implements AudioRecorder.AudioRecorderListener {
        @Override
        public void onAudioVadPoint(int time, boolean vallo) {
        }

        @Override
        public void onAudioVadLine(int index, boolean val) {
        }

        @Override
        public void onAudioPointScore(float pitch, float std, float score, int index) {
        }

        @Override
        public void onAudioLineScore(float score, int num, boolean total) {
        }

        @Override
        public void onAudioSkill(SkillType type, float score, int index, int lineNum) {
        }

        @Override
        public void onRecordTimeChanged(int time) {
        }

        @Override
        public void onRecordStart() {
        }

        @Override
        public void onRecordComplete() {
        }

        @Override
        public void onAccoTimeChanged(int time) {
        }

        @Override
        public void onAccoPlayEnd() {
        }
    }
}
