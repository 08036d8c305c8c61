/*
 * Declares the camera-recording console. A static factory wraps the video kit's
 * MCCameraRecorderConsole in MCVideoRecorderImpl, and the console exposes three modules: camera,
 * effects (face beauty, filters and preassembling effects), and the recording itself. Recording
 * events come back through a RecordCallback and carry a mark id. Effect changes are observed
 * through subscribe methods that each return a Subscription.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage;

import android.content.Context;
import android.graphics.RectF;

import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.mood.record.manage.element.CameraReplaceElementBuilder;
import com.pelnoren.chunk.controller.activity.mood.record.manage.video.MCVideoRecorderImpl;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectExtraParam;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.mc.videokit.kit.record.console.MCCameraRecorderConsole;

import java.io.File;

public interface MoodRecordVideoConsole {

    /**
     * Each call builds a new MCVideoRecorderImpl around the given kit console, so callers depend
     * only on this interface.
     */
    static MoodRecordVideoConsole generateConsole(MCCameraRecorderConsole console) {
        return new MCVideoRecorderImpl(console);
    }

    CameraModule camera();
    EffectModule effect();
    RecordModule record();

    interface RecordModule {
        int SUCCEED = 0;
        int ERROR_CAN_NOT_CREATE_OUTPUT = 1;
        int ERROR_OUTPUT_NULL = 2;
        int ERROR_UNKNOWN = 3;

        void setMultipleVideoFile(File backgroundFile);

        /**
         * Output size, frame rate and audio sample rate are all passed on each call, and events
         * for this recording are reported through recordCallback.
         */
        void startRecord(long startTime, File outputFile, int outputWidth, int outputHeight, int frameRate, int audioSampleRate, RecordCallback recordCallback);
        void stopRecord();
        void pauseRecord();
        void resumeRecord();

        void updateMultipleVideoArea(RectF rect1, RectF rect2);

        /**
         * Each event carries a long mark id, together with the output file or the current time it
         * reports; onRecordError also passes an int reason.
         */
        interface RecordCallback {
            void onRecordStarted(long markId,File outputFile);
            void onRecordStopped(long markId, File outputFile);
            void onRecordProgressUpdated(long currentMarkId, long currentTime);
            void onRecordError(long currentMarkId, int errorReason, File outputFile);
        }
    }

    interface CameraModule {
        void openCamera();
        boolean isUsingBackgroundCamera();
        boolean canSwitchCamera();
        void switchCamera();
        /**
         * Takes any number of CameraReplaceElementBuilder arguments, including none.
         */
        void closeCamera(CameraReplaceElementBuilder ...elementBuilders);
        boolean isCameraOpened();
    }

    interface EffectModule {
        VideoRecordEffectParams provideParams();
        VideoRecordEffectParams provideCurrentParams();
        void saveCurrentParams();
        void initWithSavedOrDefaultParam(Context context);

        void enableFaceBeauty(boolean enable);
        boolean isFaceBeautySwitchOn();
        /**
         * The five facial settings share the ParamModule shape, so each one exposes its own range
         * and current value.
         */
        ParamModule whiten();
        ParamModule skinBuffing();
        ParamModule faceLift();
        ParamModule eyeEnlarge();
        ParamModule chin();

        MoodVideoFilterEntity[] provideSupportFilters();
        MoodVideoFilterEntity provideUsingFilter();
        void changeFilter(MoodVideoFilterEntity filterEntity);

        MoodVideoPreassemblingEffectResourceEntity provideUsingPreassemblingEffect();
        void changePreassemblingEffect(Context context,MoodVideoPreassemblingEffectResourceEntity entity,MoodVideoPreassemblingEffectExtraParam param);
        void resetPreassemblingEffect(Context context, MoodVideoPreassemblingEffectExtraParam param, boolean asSourceResource);

        /**
         * Each subscribe call returns a Subscription for that registration.
         */
        Subscription subscribeFaceBeautySwitchChanged(FaceBeautySwitchSubscriber subscriber);
        Subscription subscribeFilterChanged(FilterChangedSubscriber subscriber);
        Subscription subscribePreasssemblingEffectChanged(PreassemblingChangedSubscriber subscriber);

        /**
         * A bounded integer setting: max, min and defaultValue describe its range, current reads
         * it, and change sets it, with fromUser telling apart changes made by the user from
         * changes made by code.
         */
        interface ParamModule {
            int max();
            int min();
            int defaultValue();
            int current();
            void change(int value, boolean fromUser);
        }

        interface FaceBeautySwitchSubscriber {
            void onFaceBeautySwitchChanged(boolean isSwitchOn);
        }

        interface FilterChangedSubscriber {
            void onFilterChanged(MoodVideoFilterEntity currentFilter);
        }

        /**
         * A preassembling-effect change ends in one of two callbacks, applied or version not
         * supported, and both pass the entity concerned.
         */
        interface PreassemblingChangedSubscriber {
            void onPreassemblingChanged(MoodVideoPreassemblingEffectResourceEntity currentEffect);
            void onPreassemblingVersionNotSupported(MoodVideoPreassemblingEffectResourceEntity currentEffect);
        }
    }
}
