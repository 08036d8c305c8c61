package com.pelnoren.chunk.app.push;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 振动提示：一次性振动与轻触反馈。A null context or a device without a vibrator does nothing.
 */
public final class VibratorHelper {
    private static final long TICK_MILLIS = 20L;

    private VibratorHelper() {
    }

    public static void vibratorOneshot(Context context, long milliseconds) {
        Vibrator vibrator = getVibrator(context);
        if (vibrator == null || milliseconds <= 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * A short tick, as for a key press.
     */
    public static void vibratorTick(Context context) {
        Vibrator vibrator = getVibrator(context);
        if (vibrator == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
        } else {
            vibratorOneshot(context, TICK_MILLIS);
        }
    }

    private static Vibrator getVibrator(Context context) {
        if (context == null) {
            return null;
        }
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            return vibrator != null && vibrator.hasVibrator() ? vibrator : null;
        } catch (Exception e) {
            return null;
        }
    }
}
