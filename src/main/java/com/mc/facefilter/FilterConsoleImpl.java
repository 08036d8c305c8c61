/*
 * Implements the recorder's filter console over a FaceFilterGroup, held weakly so the console does
 * not keep it alive. The five on/off switches map to the group's step indices and, after setting a
 * step, report the change to a single optional subscriber, which also receives all five current
 * states when it subscribes. Each per-effect console is built once in the constructor. The
 * lookup-table, makeup, sticker and preassembling consoles reach into the group's steps, current
 * frame and pending state, while the beauty and reshape consoles write slider values to engine
 * objects they hold directly.
 */
package com.mc.facefilter;

import android.content.Context;
import android.os.Looper;

import com.mc.beauty.BeautyEngine;
import com.mc.framecache.FrameCache;
import com.mc.gl.GlFilter;
import com.mc.lut.LookupFilter;
import com.mc.filter4.BeautyStep;
import com.mc.makeupfilter.MakeupMaskFilter;
import com.mc.makeupfilter.MakeupPupilFilter;
import com.mc.render2.RenderPipeline;
import com.mc.warp.FaceValues;
import com.mc.videokit.kit.preassembling.MCPreassemblingBitmapResourceLoader;
import com.mc.videokit.kit.preassembling.MCPreassemblingGroup;
import com.mc.videokit.kit.preassembling.parser.MCPreassemblingGroupParser;
import com.mc.videokit.kit.record.console.MCCameraRecorderFilterConsole;
import com.mc.videokit.kit.record.filter.MCCameraRecorderColorLookupTableResource;
import com.mc.videokit.kit.record.filter.makeup.MCCameraRecorderMakeupResource;
import com.mc.videokit.kit.record.sticker.fullscreen.MCCameraRecorderFullscreenStickerResources;
import com.mc.videokit.kit.record.sticker.plane.MCCameraRecorderPlaneFaceStickerResources;
import com.mc.videokit.utils.subscribe.MCSubscriber;
import com.mc.videokit.utils.subscribe.MCSubscription;
import com.mc.videokit.utils.subscribe.MCSubscriptionNormalImpl;

import java.lang.ref.WeakReference;

/**
 * 步骤下标：0 美颜、1 美妆、2 美型、3 滤镜、4 人脸贴纸
 */
public final class FilterConsoleImpl implements MCCameraRecorderFilterConsole
{
    @Override
    public MCCameraRecorderFilterConsole.FaceBeautyConsole faceBeauty() {
        return this.faceBeautyConsole;
    }

    @Override
    public FaceReshapeConsole faceReshape() {
        return this.faceReshapeConsole;
    }

    @Override
    public FaceStickerConsole faceSticker() {
        return this.faceStickerConsole;
    }

    @Override
    public MCCameraRecorderFilterConsole.MakeupConsole makeup() {
        return this.makeupConsole;
    }

    @Override
    public PreassemblingConsole preassembling() {
        return this.preassemblingConsole;
    }

    /**
     * Each provide...On method returns false once the owner is collected, so false cannot tell a
     * disabled step from a missing group.
     */
    @Override
    public boolean provideFaceBeautyOn() {
        FaceFilterGroup faceFilterGroup = this.ownerRef.get();
        return faceFilterGroup != null
                && faceFilterGroup.isStepEnabled(0);
    }

    @Override
    public boolean provideFaceReshapeOn() {
        FaceFilterGroup faceFilterGroup = this.ownerRef.get();
        return faceFilterGroup != null
                && faceFilterGroup.isStepEnabled(2);
    }

    @Override
    public boolean provideFaceStickerOn() {
        FaceFilterGroup faceFilterGroup = this.ownerRef.get();
        return faceFilterGroup != null
                && faceFilterGroup.isStepEnabled(4);
    }

    @Override
    public boolean provideFilterOn() {
        FaceFilterGroup faceFilterGroup = this.ownerRef.get();
        return faceFilterGroup != null
                && faceFilterGroup.isStepEnabled(3);
    }

    @Override
    public boolean provideMakeupOn() {
        FaceFilterGroup faceFilterGroup = this.ownerRef.get();
        return faceFilterGroup != null
                && faceFilterGroup.isStepEnabled(1);
    }


    /**
     * Every switch method sets the step first and then notifies the subscriber with the requested
     * value; if the owner is gone neither happens, so the subscriber is not told.
     */
    @Override
    public void switchFaceBeauty(boolean s) {
        FaceFilterGroup faceFilterGroup = this.ownerRef.get();
        if (faceFilterGroup != null) {
            faceFilterGroup.setStepEnabled(0, s);
            FilterSwitchStatusSubscriber subscriber = this.switchStatusSubscriber;
            if (subscriber != null) {
                subscriber.onFaceBeautySwitchStatusChanged(s);
            }
        }
    }

    @Override
    public void switchFaceReshape(boolean s) {
        FaceFilterGroup faceFilterGroup = this.ownerRef.get();
        if (faceFilterGroup != null) {
            faceFilterGroup.setStepEnabled(2, s);
            FilterSwitchStatusSubscriber subscriber = this.switchStatusSubscriber;
            if (subscriber != null) {
                subscriber.onFaceReshapeSwitchStatusChanged(s);
            }
        }
    }

    @Override
    public void switchFaceSticker(boolean s) {
        FaceFilterGroup faceFilterGroup = this.ownerRef.get();
        if (faceFilterGroup != null) {
            faceFilterGroup.setStepEnabled(4, s);
            FilterSwitchStatusSubscriber subscriber = this.switchStatusSubscriber;
            if (subscriber != null) {
                subscriber.onFaceStickerSwitchStatusChanged(s);
            }
        }
    }

    @Override
    public void switchFilter(boolean s) {
        FaceFilterGroup faceFilterGroup = this.ownerRef.get();
        if (faceFilterGroup != null) {
            faceFilterGroup.setStepEnabled(3, s);
            FilterSwitchStatusSubscriber subscriber = this.switchStatusSubscriber;
            if (subscriber != null) {
                subscriber.onFilterSwitchStatusChanged(s);
            }
        }
    }

    @Override
    public void switchMakeup(boolean s) {
        FaceFilterGroup faceFilterGroup = this.ownerRef.get();
        if (faceFilterGroup != null) {
            faceFilterGroup.setStepEnabled(1, s);
            FilterSwitchStatusSubscriber subscriber = this.switchStatusSubscriber;
            if (subscriber != null) {
                subscriber.onMakeupSwitchStatusChanged(s);
            }
        }
    }


    @Override
    public MCCameraRecorderFilterConsole.VideoFilterConsole videoFilter() {
        return this.videoFilterConsole;
    }


    /**
     * The group is dereferenced here for its beauty engine and face values, so a null group throws
     * NullPointerException; the accessor methods return the sub-consoles created here.
     */
    public FilterConsoleImpl(Looper looper, FaceFilterGroup faceFilterGroup) {
        this.ownerRef = new WeakReference<>(faceFilterGroup);
        this.preassemblingConsole = new PreassemblingConsoleImpl(looper, faceFilterGroup);
        this.videoFilterConsole = new VideoFilterConsoleImpl(looper, faceFilterGroup);
        // The beauty and reshape consoles keep strong references to the engine and face values, so
        // those objects stay reachable through this console even if the group itself is collected.
        this.faceBeautyConsole = new FaceBeautyConsoleImpl(faceFilterGroup.beautyEngine);
        this.makeupConsole = new MakeupConsoleImpl(looper, faceFilterGroup);
        this.faceReshapeConsole = new FaceReshapeConsoleImpl(faceFilterGroup.faceValues);
        this.faceStickerConsole = new FaceStickerConsoleImpl(looper, faceFilterGroup);
    }
    public final WeakReference<FaceFilterGroup> ownerRef;
    public final PreassemblingConsole preassemblingConsole;
    public final VideoFilterConsole videoFilterConsole;
    public final FaceBeautyConsole faceBeautyConsole;
    public final FaceReshapeConsole faceReshapeConsole;
    public final FaceStickerConsole faceStickerConsole;
    public final MakeupConsole makeupConsole;
    /**
     * Swaps in a new render pipeline built from a preassembling group, keeping the replaced
     * pipeline in the group's frame queue.
     */
    public static class PreassemblingConsoleImpl implements PreassemblingConsole
    {
        @Override
        public MCPreassemblingGroupParser provideParser(MCPreassemblingBitmapResourceLoader bitmapResourceLoader) {
            // Passes whatever the weak reference still holds, which is null once the looper is
            // collected.
            return new MCPreassemblingGroupParser(this.looperRef.get(), bitmapResourceLoader);
        }


        @Override
        public void setPreassemblingGroup(MCPreassemblingGroup preassemblingGroup) {
            FaceFilterGroup faceFilterGroup = this.ownerRef.get();
            if (faceFilterGroup != null) {
                Looper looper = this.looperRef.get();
                // The stored looper and lookup table are cleared before any check, so even a null
                // group or a missing context drops the lookup-table selection made by the video
                // filter console.
                faceFilterGroup.looper = null;
                faceFilterGroup.lookupTable = null;
                Context context = faceFilterGroup.contextRef.get();
                if (preassemblingGroup != null
                        && context != null
                ) {
                    //创建一个新的帧
                    RenderPipeline newFrame = new RenderPipeline(context, looper, preassemblingGroup);
                    //拷贝各个step激活状态
                    newFrame.enabledFilters[0] = faceFilterGroup.stepEnabled[0];
                    // The pipeline slots use a different order from the step indices: slot 1 takes
                    // step 2, slot 2 takes step 1, slot 3 takes step 4, and step 3 is not copied.
                    // For example, with only makeup on, stepEnabled[1] is true and lands in
                    // enabledFilters[2].
                    newFrame.enabledFilters[1] = faceFilterGroup.stepEnabled[2];
                    newFrame.enabledFilters[2] = faceFilterGroup.stepEnabled[1];
                    newFrame.enabledFilters[3] = faceFilterGroup.stepEnabled[4];
                    ///当存在已有帧的时候，把它放入队列中
                    RenderPipeline curFrame = faceFilterGroup.currentFrame;
                    if (curFrame != null) {
                        // The previous pipeline is queued rather than discarded, so it stays
                        // reachable through frameQueue.
                        faceFilterGroup.frameQueue.offer(curFrame);
                    }
                    //顶替现有的帧
                    faceFilterGroup.currentFrame = newFrame;
                }
            }
        }


        public final WeakReference<FaceFilterGroup> ownerRef;
        public final WeakReference<Looper> looperRef;
        public PreassemblingConsoleImpl(Looper looper, FaceFilterGroup owner) {
            this.looperRef = new WeakReference<>(looper);
            this.ownerRef = new WeakReference<>(owner);
        }
    }
    /**
     * Applies a color lookup table to step 3 and to the active frame, and records the table and
     * looper on the group.
     */
    public static class VideoFilterConsoleImpl implements VideoFilterConsole
    {
        @Override
        public void switchFilter(MCCameraRecorderColorLookupTableResource lookupTableResource) {
            FaceFilterGroup owner = this.ownerRef.get();
            if (owner != null) {
                Looper looper = this.looperRef.get();
                // Looper and table are stored before the step type check, so they are recorded
                // even when step 3 is not a LookupFilter and nothing else changes.
                owner.looper = looper;
                owner.lookupTable = lookupTableResource;
                GlFilter filter = owner.steps[3];
                if (filter instanceof LookupFilter) {
                    RenderPipeline curFrame = owner.getActiveFrame();
                    // A resource is usable only with a non-empty frames array; a null resource or
                    // an empty array takes the reset branch.
                    if (lookupTableResource != null
                            && lookupTableResource.frames != null
                            && lookupTableResource.frames.length > 0
                    ) {
                        //把查找表数据赋给帧
                        if (curFrame != null) {
                            // The same frames, loop type, interval and intensity go to both the
                            // active frame and the filter so the two match; with no active frame
                            // only the filter is updated.
                            curFrame.setFrames(
                                    looper,
                                    lookupTableResource.frames,
                                    lookupTableResource.loopType,
                                    lookupTableResource.intervalNanoseconds,
                                    lookupTableResource.intensity
                            );
                        }
                        //把查找表数据赋给滤镜
                        ((LookupFilter)filter).setFrames(
                                looper,
                                lookupTableResource.frames,
                                lookupTableResource.loopType,
                                lookupTableResource.intervalNanoseconds,
                                lookupTableResource.intensity
                        );
                    }else{
                        //清空帧的查找表数据
                        if (curFrame != null) {
                            // Reset passes a null looper and frames, loop type 1, a zero interval
                            // and intensity 1.0, identically to the frame and the filter.
                            curFrame.setFrames(null, null, 1, 0L, 1.0f);
                        }
                        //清空滤镜的查找表数据
                        ((LookupFilter)filter).setFrames(null, null, 1, 0L, 1.0f);
                    }
                }
            }
        }

        public final WeakReference<FaceFilterGroup> ownerRef;
        public final WeakReference<Looper> looperRef;
        public VideoFilterConsoleImpl(Looper looper, FaceFilterGroup owner) {
            this.looperRef = new WeakReference<>(looper);
            this.ownerRef = new WeakReference<>(owner);
        }
    }
    /**
     * Single subscriber slot: subscribing replaces any previous subscriber without telling it.
     */
    public FilterSwitchStatusSubscriber switchStatusSubscriber;
    @Override
    public boolean isSubscribing(FilterSwitchStatusSubscriber subscriber) {
        FilterSwitchStatusSubscriber switchSubscriber = (FilterSwitchStatusSubscriber) subscriber;
        // Compares by identity, so an equal but different subscriber object is not considered
        // subscribed.
        return this.switchStatusSubscriber == switchSubscriber;
    }

    @Override
    public MCSubscription subscribe(FilterSwitchStatusSubscriber subscriber) {
        FilterSwitchStatusSubscriber switchSubscriber = (FilterSwitchStatusSubscriber) subscriber;
        // Passing null clears the slot, and then no states are replayed.
        this.switchStatusSubscriber = switchSubscriber;
        if (switchSubscriber != null) {
            //校准初始化的事件状态
            FaceFilterGroup faceFilterGroup = this.ownerRef.get();
            // Replays current states in the order filter, beauty, makeup, reshape, sticker; the
            // owner is re-read before each, so a group collected mid-replay yields false for the
            // remaining switches.
            switchSubscriber.onFilterSwitchStatusChanged(
                    faceFilterGroup != null
                            && faceFilterGroup.isStepEnabled(3)
            );

            faceFilterGroup = this.ownerRef.get();
            switchSubscriber.onFaceBeautySwitchStatusChanged(
                    faceFilterGroup != null
                            && faceFilterGroup.isStepEnabled(0)
            );

            faceFilterGroup = this.ownerRef.get();
            switchSubscriber.onMakeupSwitchStatusChanged(
                    faceFilterGroup != null
                            && faceFilterGroup.isStepEnabled(1)
            );

            faceFilterGroup = this.ownerRef.get();
            switchSubscriber.onFaceReshapeSwitchStatusChanged(
                    faceFilterGroup != null
                            && faceFilterGroup.isStepEnabled(2)
            );

            faceFilterGroup = this.ownerRef.get();
            switchSubscriber.onFaceStickerSwitchStatusChanged(
                    faceFilterGroup != null
                            && faceFilterGroup.isStepEnabled(4)
            );

        }
        // A subscription object is returned even for a null subscriber.
        return new MCSubscriptionNormalImpl<>(this, switchSubscriber);
    }

    @Override
    public void unsubscribe(FilterSwitchStatusSubscriber subscriber) {
        FilterSwitchStatusSubscriber switchSubscriber = (FilterSwitchStatusSubscriber) subscriber;
        // Only the current subscriber is removed; unsubscribing one that was already replaced
        // leaves the newer subscriber in place.
        if (this.switchStatusSubscriber == switchSubscriber) {
            this.switchStatusSubscriber = null;
        }
    }
    /**
     * Maps the whitening and skin-smoothing sliders to engine value indices 0 and 1.
     */
    public static class FaceBeautyConsoleImpl implements FaceBeautyConsole
    {
        @Override
        public void changeWhitenValue(float value) {
            // Values go straight to the engine; minValue and maxValue report 0 to 1, but this
            // class does not clamp.
            this.beautyEngine.setValue(0, value);
        }

        @Override
        public void changeSkinBuffingValue(float value) {
            this.beautyEngine.setValue(1, value);
        }

        @Override
        public float minValue() {
            return 0;
        }

        @Override
        public float maxValue() {
            return 1f;
        }

        @Override
        public float whitenValue() {
            return this.beautyEngine.getValue(0);
        }

        @Override
        public float skinBuffingValue() {
            return this.beautyEngine.getValue(1);
        }


        public final BeautyEngine beautyEngine;
        public FaceBeautyConsoleImpl(BeautyEngine beautyEngine) {this.beautyEngine = beautyEngine;}
    }
    /**
     * Maps each reshape slider to a FaceValues index: 0 lift, 1 shave, 3 chin, 4 eye distance, 5
     * eye enlarge, 6 eye length, 7 eye position, 8 nose thin, 9 philtrum, 10 proboscis, 11 mouth
     * length; no method here uses index 2.
     */
    public static class FaceReshapeConsoleImpl implements FaceReshapeConsole {

        @Override
        public void changeFaceLiftValue(float value) {
            // Each setter and its getter must use the same index; changing one without the other
            // makes the slider read back a different value.
            this.reshapeEngine.setValue(0, value);
        }

        @Override
        public void changeFaceShaveValue(float value) {
            this.reshapeEngine.setValue(1, value);
        }

        @Override
        public void changeNoseThinValue(float value) {
            this.reshapeEngine.setValue(8, value);
        }

        @Override
        public void changePhiltrumValue(float value) {
            this.reshapeEngine.setValue(9, value);
        }

        @Override
        public void changeProboscisValue(float value) {
            this.reshapeEngine.setValue(10, value);
        }

        @Override
        public void changeChinValue(float value) {
            this.reshapeEngine.setValue(3, value);
        }

        @Override
        public void changeEyeLengthValue(float value) {
            this.reshapeEngine.setValue(6, value);
        }

        @Override
        public void changeEyeDistanceValue(float value) {
            this.reshapeEngine.setValue(4, value);
        }

        @Override
        public void changeEyeEnlargeValue(float value) {
            this.reshapeEngine.setValue(5, value);
        }

        @Override
        public void changeEyePositionValue(float value) {
            this.reshapeEngine.setValue(7, value);
        }

        @Override
        public void changeMouthLengthValue(float value) {
            this.reshapeEngine.setValue(11, value);
        }

        @Override
        public float minValue() {
            // The reported range is 0 to 1 for every slider, and the setters pass values through
            // without clamping here.
            return 0;
        }

        @Override
        public float maxValue() {
            return 1f;
        }

        @Override
        public float faceLiftValue() {
            return this.reshapeEngine.getValue(0);
        }

        @Override
        public float faceShaveValue() {
            return this.reshapeEngine.getValue(1);
        }

        @Override
        public float noseThinValue() {
            return this.reshapeEngine.getValue(8);
        }

        @Override
        public float philtrumValue() {
            return this.reshapeEngine.getValue(9);
        }

        @Override
        public float proboscisValue() {
            return this.reshapeEngine.getValue(10);
        }

        @Override
        public float chinValue() {
            return this.reshapeEngine.getValue(3);
        }

        @Override
        public float eyeLengthValue() {
            return this.reshapeEngine.getValue(6);
        }

        @Override
        public float eyeDistanceValue() {
            return this.reshapeEngine.getValue(4);
        }

        @Override
        public float eyeEnlargeValue() {
            return this.reshapeEngine.getValue(5);
        }

        @Override
        public float eyePositionValue() {
            return this.reshapeEngine.getValue(7);
        }

        @Override
        public float mouthLengthValue() {
            return this.reshapeEngine.getValue(11);
        }


        public final FaceValues reshapeEngine;
        public FaceReshapeConsoleImpl(FaceValues reshapeEngine) {this.reshapeEngine = reshapeEngine;}
    }
    /**
     * Feeds makeup effects into the BeautyStep at step 1; nothing happens if that step holds
     * another filter type or the owner is gone.
     */
    public static class MakeupConsoleImpl implements MakeupConsole
    {
        @Override
        public void updateMakeupMask(MCCameraRecorderMakeupResource makeupResource) {
            FaceFilterGroup owner = this.ownerRef.get();
            if (owner != null) {
                Looper looper = this.looperRef.get();
                GlFilter filter = owner.steps[1];
                if (filter instanceof BeautyStep) {
                    BeautyStep makeupWrapperFilter = (BeautyStep) filter;
                    if (makeupResource != null
                            && makeupResource.frames != null
                            && makeupResource.frames.length > 0
                            && makeupResource.settings != null
                    ) {
                        // Each call wraps the resource frames in a new FrameCache, so every update
                        // builds a fresh cache instead of reusing one.
                        MakeupMaskFilter d = new MakeupMaskFilter(
                                new FrameCache(
                                        looper,
                                        makeupResource.frames,
                                        makeupResource.loopType,
                                        makeupResource.intervalNanoseconds
                                ),
                                makeupResource.settings,
                                makeupResource.intensity
                        );
                        // finishPending runs before enqueueTask, so pending work on the step is
                        // finished before the new mask is queued; an unusable resource (null,
                        // empty frames or no settings) leads only to finishPending.
                        makeupWrapperFilter.finishPending();
                        makeupWrapperFilter.enqueueTask(d);
                    }else{
                        makeupWrapperFilter.finishPending();
                    }
                }
            }
        }

        @Override
        public void updateMakeupPupil(MCCameraRecorderMakeupResource makeupResource) {
            FaceFilterGroup owner = this.ownerRef.get();
            if (owner != null) {
                Looper looper = this.looperRef.get();
                GlFilter filter = owner.steps[1];
                if (filter instanceof BeautyStep) {
                    BeautyStep makeupWrapperFilter = (BeautyStep) filter;
                    // Unlike the mask path, the pupil filter also needs the owner's context; a
                    // collected context takes the same branch as an unusable resource.
                    Context context = owner.contextRef.get();
                    if (context != null
                            && makeupResource != null
                            && makeupResource.frames != null
                            && makeupResource.frames.length > 0
                            && makeupResource.settings != null
                    ) {
                        // The pupil filter gets the context first, then the same FrameCache,
                        // settings and intensity arguments as the mask filter.
                        MakeupPupilFilter d = new MakeupPupilFilter(
                                context,
                                new FrameCache(
                                        looper,
                                        makeupResource.frames,
                                        makeupResource.loopType,
                                        makeupResource.intervalNanoseconds
                                ),
                                makeupResource.settings,
                                makeupResource.intensity
                        );
                        makeupWrapperFilter.finishPending();
                        makeupWrapperFilter.enqueueTask(d);

                    }else{
                        makeupWrapperFilter.finishPending();
                    }
                }
            }
        }


        public final WeakReference<FaceFilterGroup> ownerRef;
        public final WeakReference<Looper> looperRef;
        public MakeupConsoleImpl(Looper looper, FaceFilterGroup owner) {
            this.looperRef = new WeakReference<>(looper);
            this.ownerRef = new WeakReference<>(owner);
        }
    }
    public static class FaceStickerConsoleImpl implements FaceStickerConsole
    {
        @Override
        public void updateFullscreenSticker(MCCameraRecorderFullscreenStickerResources resources) {
            // The looper is read from its weak reference when the renderer is built and may be
            // null by then.
            FaceFilterGroup faceFilterGroup = this.ownerRef.get();
            if (faceFilterGroup != null) {
                // Both sticker kinds go through setPendingLutState, and a null resource passes null. A
                // fullscreen sticker and a plane sticker therefore share the same slot.
                faceFilterGroup.setPendingLutState(
                        resources == null
                                ? null
                                : new com.mc.texture.TextureRenderer(
                                        this.looperRef.get(),
                                        resources.frames,
                                        resources.frameCount,
                                        resources.durationMillis)
                );
            }
        }

        /**
         * Plane stickers use the render3 TextureRenderer, while fullscreen stickers use the one
         * from the texture package; both take the looper, frames, frame count and duration in
         * milliseconds.
         */
        @Override
        public void updatePlaneFaceSticker(MCCameraRecorderPlaneFaceStickerResources resources) {
            FaceFilterGroup faceFilterGroup = this.ownerRef.get();
            if (faceFilterGroup != null) {
                faceFilterGroup.setPendingLutState(
                        resources == null
                                ? null
                                : new com.mc.render3.TextureRenderer(
                                        this.looperRef.get(),
                                        resources.frames,
                                        resources.frameCount,
                                        resources.durationMillis)
                );
            }
        }


        public final WeakReference<FaceFilterGroup> ownerRef;
        public final WeakReference<Looper> looperRef;
        public FaceStickerConsoleImpl(Looper looper, FaceFilterGroup owner) {
            this.ownerRef = new WeakReference<>(owner);
            this.looperRef = new WeakReference<>(looper);
        }
    }

}
