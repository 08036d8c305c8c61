package com.pelnoren.audioengine.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnoren.audioengine.model.PreviewData;
import com.pelnoren.audioengine.shadows.ShadowAudioDevice;
import com.pelnoren.audioengine.shadows.ShadowAudioRecorder;
import com.pelnoren.audioengine.shadows.ShadowChorusRecorder;
import com.pelnoren.audioengine.shadows.ShadowEffectUtils;
import com.pelnoren.audioengine.widget.TuningSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.pelnoren.audioengine",
        shadows = {ShadowAudioDevice.class, ShadowEffectUtils.class, ShadowAudioRecorder.class, ShadowChorusRecorder.class})
public class TuneEffectToolsActivityTest {

    @Test
    public void eachFilterTabShowsOneSeekBarPerParameter() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuneEffectToolsActivity.class)
                .putExtra("EffectType", 2);
        TuneEffectToolsActivity activity = Robolectric.buildActivity(TuneEffectToolsActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        assertEquals(PreviewData.compressorParams.length, countSeekBars(root));
        findButton(root, "混响").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreviewData.reverbsParams.length, countSeekBars(root));
        findButton(root, "延时").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreviewData.delayParams.length, countSeekBars(root));
    }

    private static int countSeekBars(View view) {
        if (view instanceof TuningSeekBar) {
            return 1;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                count += countSeekBars(group.getChildAt(i));
            }
        }
        return count;
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
