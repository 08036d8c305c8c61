/*
 * Wraps a camera recorder console, held only weakly, and exposes it as the app's record, effect
 * and camera modules. Face beauty values are converted between the app scale and the SDK scale
 * through MoodConfig.VideoFaceBeautyType. The effect state is kept here: the active filter, the
 * active preassembling effect, the face beauty switch, the values the user chose and the defaults
 * taken from the last parsed preassembling group. initWithSavedOrDefaultParam is the expected
 * first call: it parses the bundled default group, applies the saved values and builds the filter
 * list. Changes to the filter, the switch or the preassembling effect are pushed to queued
 * subscribers, and each subscribe call returns a Subscription that can remove its subscriber
 * again.
 */
package com.pelnoren.chunk.controller.activity.mood.record.manage.video;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.RectF;

import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.activity.mood.record.manage.element.CameraReplaceElementBuilder;
import com.pelnoren.chunk.model.mood.record.others.VideoRecordEffectParams;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoFilterEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectExtraParam;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.mc.videokit.kit.preassembling.MCPreassemblingGroup;
import com.mc.videokit.kit.preassembling.exception.MCPreassemblingVersionNotSupportException;
import com.mc.videokit.kit.preassembling.parser.MCPreassemblingGroupParser;
import com.mc.videokit.kit.record.callback.MCCameraRecorderRecordCallback;
import com.mc.videokit.kit.record.console.MCCameraRecorderConsole;
import com.mc.videokit.kit.record.console.MCCameraRecorderFilterConsole;
import com.mc.videokit.kit.record.filter.MCCameraRecorderColorLookupTableFrame;
import com.mc.videokit.kit.record.filter.MCCameraRecorderColorLookupTableResource;
import com.mc.videokit.kit.record.param.MCCameraRecorderRecordParams;
import com.mc.videokit.kit.record.param.MCCameraRecorderTextureVideoSourceElement;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The three module accessors at the end of the class all return this instance, so the record,
 * effect and camera views share the same console reference, subscriber queues and effect state.
 */
public final class MCVideoRecorderImpl implements MoodRecordVideoConsole,
        MoodRecordVideoConsole.RecordModule,
        MoodRecordVideoConsole.EffectModule,
        MoodRecordVideoConsole.CameraModule {
    private static final String TAG = "MCVideoRecorder";
    /**
     * Preference keys for the five slider values. saveCurrentParams writes them and
     * resetPreassemblingEffect reads them, so changing a key string leaves values stored under the
     * old key unread.
     */
    private final String KEY_WHITEN = "video_face_beauty_whiten_2_10_8";
    private final String KEY_SKIN_BUFFING = "video_face_beauty_skin_buffing_2_10_8";
    private final String KEY_EYE_ENLARGE = "video_face_beauty_eye_enlarge_2_10_8";
    private final String KEY_CHIN = "video_face_beauty_chin_2_10_8";
    private final String KEY_FACE_LIFT = "video_face_beauty_face_lift_2_10_8";
    /**
     * The switch is stored as an int, 1 or 0. resetPreassemblingEffect reads it with default 1, so
     * the switch starts on when nothing has been saved yet.
     */
    private final String KEY_FACE_BEAUTY_ENABLE = "video_face_beauty_enable";

    /**
     * Held weakly so this object does not keep the console alive. Every method reads it again;
     * once it has been cleared, most methods do nothing or return 0, false or the stored defaults.
     */
    private final WeakReference<MCCameraRecorderConsole> mMCRecorderConsoleReference;
    /**
     * One queue per event type. The subscribe methods add a subscriber only if contains() does not
     * already find it, and the Subscription classes remove it. Iterating a LinkedBlockingQueue
     * does not fail when it is changed at the same time.
     */
    private final LinkedBlockingQueue<MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber> mFilterChangedSubscribers;
    private final LinkedBlockingQueue<MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber> mFaceBeautySwitchSubscribers;
    private final LinkedBlockingQueue<MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber> mPreassemblingEffectChangedSubscribers;
    /**
     * Passed to every preassembling parser the console provides, for both the bundled default
     * group and the downloaded effect files.
     */
    private final BitmapResourceLoaderImpl mResourceLoader;
    /**
     * Indexed by VideoFaceBeautyType ordinal, on the app scale. Filled from saved values or extra
     * params during a reset, and from slider changes flagged as user operations. saveCurrentParams
     * persists these values, not the ones currently applied in the SDK.
     */
    private final int /*value by user setting*/[] mUserOperatedValues;
    /**
     * Also indexed by ordinal, on the app scale. Holds the values the most recently parsed
     * preassembling group carried before any override. Each ParamModule.defaultValue returns them,
     * and provideParams and provideCurrentParams fall back to them when the console is gone.
     */
    private final int /*value provided by preassemblingGroup file*/[] mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues;

    public MCVideoRecorderImpl(MCCameraRecorderConsole mcRecorderReference) {
        mMCRecorderConsoleReference = new WeakReference<>(mcRecorderReference);
        mFilterChangedSubscribers = new LinkedBlockingQueue<>();
        mFaceBeautySwitchSubscribers = new LinkedBlockingQueue<>();
        mPreassemblingEffectChangedSubscribers = new LinkedBlockingQueue<>();
        mResourceLoader = new BitmapResourceLoaderImpl();
        // Both arrays are sized from the enum, so each face beauty type gets its own slot, and
        // every slot starts at 0 until a reset fills it.
        MoodConfig.VideoFaceBeautyType[] faceBeautyTypes = MoodConfig.VideoFaceBeautyType.values();
        mUserOperatedValues = new int[faceBeautyTypes.length];
        mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues = new int[faceBeautyTypes.length];
    }

    /**
     * 1.读上次保存的美颜参数-开关/美颜/瘦脸/大眼/下巴/磨皮
     * 2.应用到预组合及美颜参数
     * 3.重置滤镜并通知订阅者
     * 4.解析可用滤镜列表
     */
    @Override
    public void initWithSavedOrDefaultParam(Context context) {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        // Without a console nothing is parsed and the filter list stays null, so
        // provideSupportFilters returns null until a later init succeeds.
        if (console == null) return;
        // Null extra params together with true means the saved slider values and the saved switch
        // state are applied on top of the bundled default group.
        resetPreassemblingEffect(context, null, true);
        // Built after the reset. The reset has already set mUsingFilter to null, so init always
        // ends with no filter active.
        buildSupportedFilters(context);
    }

    /**
     * 当前美颜参数及正在使用的滤镜
     */
    @Override
    public VideoRecordEffectParams provideCurrentParams() {
        VideoRecordEffectParams currentParams;
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        // When the console is gone the SDK values cannot be read, so the group defaults held here
        // are returned instead, with filter id 0.
        if (console == null) {
            currentParams = new VideoRecordEffectParams(isFaceBeautySwitchOn,
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.whiten.ordinal()],
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.skinBuffing.ordinal()],
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.eyeEnlarge.ordinal()],
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.chin.ordinal()],
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.faceLift.ordinal()],
                    0);
        } else {
            // The live filter. provideParams differs here: it reports the filter captured when
            // recording started.
            MoodVideoFilterEntity filterEntity = mUsingFilter;
            MCCameraRecorderFilterConsole filterConsole = console.filter();
            // Each value is read back from the SDK and converted to the app scale, so the result
            // shows what is applied right now. That includes preassembling group values and
            // changes not flagged as user operations, which mUserOperatedValues would not show.
            currentParams = new VideoRecordEffectParams(
                    isFaceBeautySwitchOn,
                    MoodConfig.VideoFaceBeautyType.whiten.convertSDKValueToAppValue(
                            filterConsole.faceBeauty().whitenValue()),
                    MoodConfig.VideoFaceBeautyType.skinBuffing.convertSDKValueToAppValue(
                            filterConsole.faceBeauty().skinBuffingValue()),
                    MoodConfig.VideoFaceBeautyType.eyeEnlarge.convertSDKValueToAppValue(
                            filterConsole.faceReshape().eyeEnlargeValue()),
                    MoodConfig.VideoFaceBeautyType.chin.convertSDKValueToAppValue(
                            filterConsole.faceReshape().chinValue()),
                    MoodConfig.VideoFaceBeautyType.faceLift.convertSDKValueToAppValue(
                            filterConsole.faceReshape().faceLiftValue()),
                    filterEntity == null ? 0 : filterEntity.id);
        }
        return currentParams;
    }

    /**
     * 美颜参数及开始录制时使用的滤镜
     */
    @Override
    public VideoRecordEffectParams provideParams() {
        VideoRecordEffectParams params;
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        // Same fallback as provideCurrentParams when the console is gone: the group defaults, with
        // filter id 0.
        if (console == null) {
            params = new VideoRecordEffectParams(isFaceBeautySwitchOn,
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.whiten.ordinal()],
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.skinBuffing.ordinal()],
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.eyeEnlarge.ordinal()],
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.chin.ordinal()],
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.faceLift.ordinal()],
                    0);
        } else {
            // onRecordStarted copies this from mUsingFilter, so a filter change made during
            // recording does not change the reported id. Before the first recording starts it is
            // null and id 0 is reported.
            MoodVideoFilterEntity filterEntity = mStartRecordFilter;
            MCCameraRecorderFilterConsole filterConsole = console.filter();
            params = new VideoRecordEffectParams(isFaceBeautySwitchOn,
                    MoodConfig.VideoFaceBeautyType.whiten.convertSDKValueToAppValue(
                            filterConsole.faceBeauty().whitenValue()),
                    MoodConfig.VideoFaceBeautyType.skinBuffing.convertSDKValueToAppValue(
                            filterConsole.faceBeauty().skinBuffingValue()),
                    MoodConfig.VideoFaceBeautyType.eyeEnlarge.convertSDKValueToAppValue(
                            filterConsole.faceReshape().eyeEnlargeValue()),
                    MoodConfig.VideoFaceBeautyType.chin.convertSDKValueToAppValue(
                            filterConsole.faceReshape().chinValue()),
                    MoodConfig.VideoFaceBeautyType.faceLift.convertSDKValueToAppValue(
                            filterConsole.faceReshape().faceLiftValue()),
                    filterEntity == null ? 0 : filterEntity.id);
        }
        return params;
    }

    /**
     * 保存用户调整的美颜参数及美颜开关
     * 预组合默认值不保存
     */
    @Override
    public void saveCurrentParams() {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        // Returns without saving when the console is gone, even though the values to save are held
        // in this object.
        if (console == null) return;
        // Saves the user values, not the SDK values. For example, if a preassembling effect set
        // whiten to a different level in the SDK, the saved whiten is still the last restored or
        // user-chosen value.
        saveValue(KEY_WHITEN, mUserOperatedValues[MoodConfig.VideoFaceBeautyType.whiten.ordinal()]);
        saveValue(KEY_SKIN_BUFFING, mUserOperatedValues[MoodConfig.VideoFaceBeautyType.skinBuffing.ordinal()]);
        saveValue(KEY_EYE_ENLARGE, mUserOperatedValues[MoodConfig.VideoFaceBeautyType.eyeEnlarge.ordinal()]);
        saveValue(KEY_CHIN, mUserOperatedValues[MoodConfig.VideoFaceBeautyType.chin.ordinal()]);
        saveValue(KEY_FACE_LIFT, mUserOperatedValues[MoodConfig.VideoFaceBeautyType.faceLift.ordinal()]);
        // The switch is stored as 1 for on and 0 for off, matching the check against 1 in
        // resetPreassemblingEffect.
        saveValue(KEY_FACE_BEAUTY_ENABLE, isFaceBeautySwitchOn ? 1 : 0);
    }

    private void saveValue(String key, int value) {
        // Writes through the app helper's key-value store. resetPreassemblingEffect later reads it
        // back through readValue with the same keys.
        HelperUtils.getHelperAppInstance().setValue(key, value);
    }

    private int readValue(String key, int defaultValue) {
        // Returns defaultValue when the key has never been written. That is how the group's own
        // values become the first-run values.
        return HelperUtils.getHelperAppInstance().getIValue(key, defaultValue);
    }

    /**
     * 订阅滤镜变化，订阅时立即回调当前滤镜
     */
    @Override
    public Subscription subscribeFilterChanged(MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber subscriber) {
        // A null or already queued subscriber is neither added nor called back, but a Subscription
        // is still returned. For a null subscriber that Subscription reports unsubscribed straight
        // away.
        if (subscriber != null && !mFilterChangedSubscribers.contains(subscriber)) {
            mFilterChangedSubscribers.offer(subscriber);
            // The new subscriber is called at once with the current filter, which is null when no
            // filter is active.
            subscriber.onFilterChanged(provideUsingFilter());
        }
        return new FilterChangedSubscription(this, subscriber);
    }

    @Override
    public Subscription subscribeFaceBeautySwitchChanged(MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber subscriber) {
        // Same rules as subscribeFilterChanged: the subscriber is added once and called at once
        // with the current switch state.
        if (subscriber != null && !mFaceBeautySwitchSubscribers.contains(subscriber)) {
            mFaceBeautySwitchSubscribers.offer(subscriber);
            subscriber.onFaceBeautySwitchChanged(isFaceBeautySwitchOn);
        }
        return new FaceBeautySwitchSubscription(this, subscriber);
    }

    @Override
    public MoodVideoFilterEntity[] provideSupportFilters() {
        // Null until buildSupportedFilters has run from initWithSavedOrDefaultParam with a live
        // console. The stored array itself is returned, so callers share it.
        return mSupportFilters;
    }

    @Override
    public MoodVideoFilterEntity provideUsingFilter() {
        return mUsingFilter;
    }

    /**
     * Starts on. A reset made through initWithSavedOrDefaultParam replaces it with the saved
     * preference.
     */
    private boolean isFaceBeautySwitchOn = true;

    @Override
    public void enableFaceBeauty(boolean switchOn) {
        // Only a real change does any work, so calling again with the same value sends no
        // notifications and makes no SDK calls.
        if (isFaceBeautySwitchOn != switchOn) {
            // The flag is updated before the console check. With no console the new state is still
            // kept, but nothing is applied to the SDK and no subscriber is told.
            isFaceBeautySwitchOn = switchOn;
            MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
            if (console != null) {
                // Face reshape and face beauty follow the switch directly, whatever preassembling
                // effect is active.
                console.filter().switchFaceReshape(isFaceBeautySwitchOn);
                console.filter().switchFaceBeauty(isFaceBeautySwitchOn);
                /*如果没有预组合，则开关才有效*/
                console.filter().switchFaceSticker(provideFaceStickerAndMakeupEnabled());
                console.filter().switchMakeup(provideFaceStickerAndMakeupEnabled());
                // Subscribers are told after the SDK has been updated. They receive the requested
                // value, which by now equals the stored flag.
                for (MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber subscription : mFaceBeautySwitchSubscribers) {
                    if (subscription != null) subscription.onFaceBeautySwitchChanged(switchOn);
                }
            }
        }
    }

    @Override
    public boolean isFaceBeautySwitchOn() {
        return isFaceBeautySwitchOn;
    }

    /**
     * Built once by buildSupportedFilters. mUsingFilter is the filter applied now, and
     * mStartRecordFilter is the one captured at the most recent recording start.
     */
    private MoodVideoFilterEntity[] mSupportFilters;
    private MoodVideoFilterEntity mUsingFilter;
    private MoodVideoFilterEntity mStartRecordFilter;

    @Override
    public void changeFilter(MoodVideoFilterEntity filterEntity) {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        // The comparison is by reference: passing the same entity object again is ignored, while
        // an equal but different object still switches. Null clears the filter. Without a console
        // the call is ignored and mUsingFilter stays unchanged.
        if (console != null && mUsingFilter != filterEntity) {
            mUsingFilter = filterEntity;
            // Entities built from filters without an assets path carry a null resource, so
            // choosing them also sends null to the SDK, the same as clearing.
            console.filter().videoFilter().switchFilter(
                    filterEntity == null ? null :
                            filterEntity.resource);
            for (MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber subscription : mFilterChangedSubscribers) {
                // Subscribers are told only after the SDK switch, and they receive the entity that
                // was requested, which may be null.
                if (subscription != null) subscription.onFilterChanged(filterEntity);
            }
        }
    }

    @Override
    public Subscription subscribePreasssemblingEffectChanged(MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber subscriber) {
        // Same rules as the other subscribe methods. The immediate callback receives the active
        // effect, which is null while the bundled default group is in use.
        if (subscriber != null && !mPreassemblingEffectChangedSubscribers.contains(subscriber)) {
            mPreassemblingEffectChangedSubscribers.offer(subscriber);
            subscriber.onPreassemblingChanged(mUsingPreassemblingEffect);
        }
        return new PreassemblingEffectChangedSubscription(this, subscriber);
    }

    /**
     * Null means the bundled default group is active. It is set only after a preassembling file
     * has parsed and been applied, and a reset sets it back to null.
     */
    private MoodVideoPreassemblingEffectResourceEntity mUsingPreassemblingEffect;

    @Override
    public void resetPreassemblingEffect(Context context,
                                         MoodVideoPreassemblingEffectExtraParam extraParam,
                                         boolean isDefaultPreassemblingApplied) {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console == null) return;
        // The parser is created for each reset and bound to the shared bitmap resource loader.
        MCPreassemblingGroupParser parser = console.filter().preassembling().provideParser(mResourceLoader);
        // Copies are taken before any write, so the catch block can restore both arrays if parsing
        // or any later step throws part way through.
        int[] previousUserOperatedValues = mUserOperatedValues.clone();
        int[] previousDefaultValues = mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues.clone();
        try {
            // The bundled asset path is parsed on every reset. The five blocks below are the same
            // for each type: record the group's value as the default, pick the value to apply,
            // write it into the group, then record it as the user value.
            MCPreassemblingGroup defaultPreassemblingGroup =
                    parser.parse(context,
                            0,
                            "preassembling/default");
            MoodConfig.VideoFaceBeautyType whiten = MoodConfig.VideoFaceBeautyType.whiten;
            int defaultPreassemblingWhiten = whiten.convertSDKValueToAppValue(
                    defaultPreassemblingGroup.provideWhitenValue());
            // The value is chosen in this order: the extraParam when given, otherwise the saved
            // preference, otherwise the group's own value. Example: with no extraParam, nothing
            // saved, and a group whiten that converts to 40 on the app scale, 40 becomes both the
            // default and the user value.
            int whitenValue = extraParam == null ? readValue(KEY_WHITEN,
                    defaultPreassemblingWhiten) : extraParam.whiten; //无额外参数时读取上次保存的值
            mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[whiten.ordinal()] = defaultPreassemblingWhiten;
            // The chosen app value is converted back to the SDK scale before it is written into
            // the group.
            defaultPreassemblingGroup.changeWhitenValue(whiten.convertAppValueToSDKValue(whitenValue));
            mUserOperatedValues[whiten.ordinal()] = whitenValue;

            MoodConfig.VideoFaceBeautyType skinBuffing = MoodConfig.VideoFaceBeautyType.skinBuffing;
            int defaultPreassemblingSkinBuffing = skinBuffing.convertSDKValueToAppValue(
                    defaultPreassemblingGroup.provideSkinBuffingValue());
            int skinBuffingValue = extraParam == null ? readValue(KEY_SKIN_BUFFING,
                    defaultPreassemblingSkinBuffing) : extraParam.skinBuffing;
            mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[skinBuffing.ordinal()] = defaultPreassemblingSkinBuffing;
            defaultPreassemblingGroup.changeSkinBuffingValue(skinBuffing.convertAppValueToSDKValue(skinBuffingValue));
            mUserOperatedValues[skinBuffing.ordinal()] = skinBuffingValue;

            MoodConfig.VideoFaceBeautyType eyeEnlarge = MoodConfig.VideoFaceBeautyType.eyeEnlarge;
            int defaultPreassemblingEyeEnlarge = eyeEnlarge.convertSDKValueToAppValue(
                    defaultPreassemblingGroup.provideEyeEnlargeValue());
            int eyeEnlargeValue = extraParam == null ? readValue(KEY_EYE_ENLARGE,
                    defaultPreassemblingEyeEnlarge) : extraParam.eyeEnlarge;
            mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[eyeEnlarge.ordinal()] = defaultPreassemblingEyeEnlarge;
            defaultPreassemblingGroup.changeEyeEnlargeValue(eyeEnlarge.convertAppValueToSDKValue(eyeEnlargeValue));
            mUserOperatedValues[eyeEnlarge.ordinal()] = eyeEnlargeValue;

            MoodConfig.VideoFaceBeautyType chin = MoodConfig.VideoFaceBeautyType.chin;
            int defaultPreassemblingChin = chin.convertSDKValueToAppValue(
                    defaultPreassemblingGroup.provideChinValue());
            int chinValue = extraParam == null ? readValue(KEY_CHIN,
                    defaultPreassemblingChin) : extraParam.chin;
            mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[chin.ordinal()] = defaultPreassemblingChin;
            defaultPreassemblingGroup.changeChinValue(chin.convertAppValueToSDKValue(chinValue));
            mUserOperatedValues[chin.ordinal()] = chinValue;

            MoodConfig.VideoFaceBeautyType faceLift = MoodConfig.VideoFaceBeautyType.faceLift;
            int defaultPreassemblingFaceLift = faceLift.convertSDKValueToAppValue(
                    defaultPreassemblingGroup.provideFaceLiftValue());
            int faceLiftValue = extraParam == null ? readValue(KEY_FACE_LIFT,
                    defaultPreassemblingFaceLift) : extraParam.faceLift;
            mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[faceLift.ordinal()] = defaultPreassemblingFaceLift;
            defaultPreassemblingGroup.changeFaceLiftValue(faceLift.convertAppValueToSDKValue(faceLiftValue));
            mUserOperatedValues[faceLift.ordinal()] = faceLiftValue;

            // The group goes to the SDK only after all five values have been written, so the SDK
            // receives the overridden values together rather than the group's raw ones.
            console.filter().preassembling().setPreassemblingGroup(defaultPreassemblingGroup);
            // Cleared before the switch calls below, so provideFaceStickerAndMakeupEnabled sees no
            // preassembling effect and makeup and sticker follow the face beauty switch.
            mUsingPreassemblingEffect = null;
            // Only the init path reloads the saved switch, with default 1. A reset that comes from
            // changePreassemblingEffect with a null effect keeps the current switch state.
            if (isDefaultPreassemblingApplied) {
                isFaceBeautySwitchOn = readValue(KEY_FACE_BEAUTY_ENABLE, 1) == 1;
            }
            console.filter().switchFaceReshape(isFaceBeautySwitchOn);
            console.filter().switchFaceBeauty(isFaceBeautySwitchOn);
            console.filter().switchMakeup(provideFaceStickerAndMakeupEnabled());
            console.filter().switchFaceSticker(provideFaceStickerAndMakeupEnabled());
            // Subscribers receive null, which marks the default group as active.
            for (MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber subscription : mPreassemblingEffectChangedSubscribers) {
                if (subscription != null)
                    subscription.onPreassemblingChanged(mUsingPreassemblingEffect);
            }
            // A reset also sets the active filter to none, and subscribers are told null just as
            // changeFilter(null) would tell them.
            mUsingFilter = null;
            for (MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber subscription : mFilterChangedSubscribers) {
                if (subscription != null) subscription.onFilterChanged(mUsingFilter);
            }
        } catch (Exception e) {
            // On failure the error is logged and both arrays are restored from the copies. Nothing
            // is rethrown and no subscriber is told, so callers only see that the state did not
            // change.
            LogUtil.e(TAG, "parse default preassemblingGroup Failed:" + e.getMessage());
            System.arraycopy(previousUserOperatedValues, 0, mUserOperatedValues, 0, mUserOperatedValues.length);
            System.arraycopy(previousDefaultValues, 0, mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues, 0,
                    mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues.length);
        }
    }

    @Override
    public void changePreassemblingEffect(Context context,
                                          MoodVideoPreassemblingEffectResourceEntity preassemblingEffect,
                                          MoodVideoPreassemblingEffectExtraParam extraParam) {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console == null) return;
        // A null effect falls through to resetPreassemblingEffect with the same extra params and
        // false, so the current switch state is kept.
        if (preassemblingEffect != null) {
            File preassemblingFile = preassemblingEffect.getLocalFile();
            // A missing or absent file is ignored: no state changes and no notification is sent.
            if (preassemblingFile != null && preassemblingFile.exists()) {
                MCPreassemblingGroupParser parser = console.filter().preassembling().provideParser(mResourceLoader);
                if (parser != null) {
                    try {
                        MCPreassemblingGroup preassemblingGroup = parser.parse(context,
                                2,
                                preassemblingFile.getAbsolutePath());
                        // The defaults are taken from the parsed group before any override, so
                        // each defaultValue() later returns the group's own values.
                        // mUserOperatedValues is not changed here, so saveCurrentParams keeps
                        // saving the earlier user values.
                        mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.whiten.ordinal()] = MoodConfig.VideoFaceBeautyType.whiten.convertSDKValueToAppValue(preassemblingGroup.provideWhitenValue());
                        mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.chin.ordinal()] = MoodConfig.VideoFaceBeautyType.chin.convertSDKValueToAppValue(preassemblingGroup.provideChinValue());
                        mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.faceLift.ordinal()] = MoodConfig.VideoFaceBeautyType.faceLift.convertSDKValueToAppValue(preassemblingGroup.provideFaceLiftValue());
                        mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.skinBuffing.ordinal()] = MoodConfig.VideoFaceBeautyType.skinBuffing.convertSDKValueToAppValue(preassemblingGroup.provideSkinBuffingValue());
                        mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.eyeEnlarge.ordinal()] = MoodConfig.VideoFaceBeautyType.eyeEnlarge.convertSDKValueToAppValue(preassemblingGroup.provideEyeEnlargeValue());
                        // Without an extraParam the group's own five values go to the SDK
                        // unchanged.
                        if (extraParam != null) {
                            preassemblingGroup.changeWhitenValue(MoodConfig.VideoFaceBeautyType.whiten.convertAppValueToSDKValue(extraParam.whiten));
                            preassemblingGroup.changeChinValue(MoodConfig.VideoFaceBeautyType.chin.convertAppValueToSDKValue(extraParam.chin));
                            preassemblingGroup.changeFaceLiftValue(MoodConfig.VideoFaceBeautyType.faceLift.convertAppValueToSDKValue(extraParam.faceLift));
                            preassemblingGroup.changeSkinBuffingValue(MoodConfig.VideoFaceBeautyType.skinBuffing.convertAppValueToSDKValue(extraParam.skinBuffing));
                            preassemblingGroup.changeEyeEnlargeValue(MoodConfig.VideoFaceBeautyType.eyeEnlarge.convertAppValueToSDKValue(extraParam.eyeEnlarge));
                        }
                        console.filter().preassembling().setPreassemblingGroup(preassemblingGroup);
                        // Set before the makeup and sticker calls, so both of them turn on
                        // whatever the face beauty switch says. The reshape and beauty switches
                        // are left as they were.
                        mUsingPreassemblingEffect = preassemblingEffect;
                        console.filter().switchMakeup(provideFaceStickerAndMakeupEnabled());
                        console.filter().switchFaceSticker(provideFaceStickerAndMakeupEnabled());
                        for (MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber subscription : mPreassemblingEffectChangedSubscribers) {
                            if (subscription != null)
                                subscription.onPreassemblingChanged(mUsingPreassemblingEffect);
                        }
                        // Applying an effect also sets the active filter to none and tells filter
                        // subscribers null.
                        mUsingFilter = null;
                        for (MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber subscription : mFilterChangedSubscribers) {
                            if (subscription != null) subscription.onFilterChanged(mUsingFilter);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "parse preassemblingGroup Failed:" + e.getMessage());
                        // A version the parser does not support keeps the file and tells
                        // subscribers which effect was refused. Any other failure deletes the
                        // local file, and errors from that delete are ignored. In both cases the
                        // active effect and filter stay as they were.
                        if (e instanceof MCPreassemblingVersionNotSupportException) {
                            for (MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber subscription : mPreassemblingEffectChangedSubscribers) {
                                if (subscription != null)
                                    subscription.onPreassemblingVersionNotSupported(preassemblingEffect);
                            }
                        } else {
                            try {
                                SDCardUtils.delete(preassemblingFile);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        } else {
            // Resetting also resets the filter and notifies both queues, exactly as described in
            // resetPreassemblingEffect.
            resetPreassemblingEffect(context, extraParam, false);
        }
    }

    @Override
    public MoodVideoPreassemblingEffectResourceEntity provideUsingPreassemblingEffect() {
        return mUsingPreassemblingEffect;
    }

    /**
     * Each call returns a new ParamModule that reads the console again on every call. faceLift,
     * eyeEnlarge and chin share the face reshape range, while skinBuffing and whiten share the
     * face beauty range.
     */
    @Override
    public MoodRecordVideoConsole.EffectModule.ParamModule faceLift() {
        return new MoodRecordVideoConsole.EffectModule.ParamModule() {
            @Override
            public int max() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                // max and min convert the shared face reshape limits with this type's own scale,
                // and return 0 when the console is gone.
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.faceLift.convertSDKValueToAppValue(console.filter().faceReshape().maxValue());
            }

            @Override
            public int min() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.faceLift.convertSDKValueToAppValue(console.filter().faceReshape().minValue());
            }

            @Override
            public int defaultValue() {
                // Needs no console: it returns the stored default from the last parsed group, not
                // from the SDK.
                return mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.faceLift.ordinal()];
            }

            @Override
            public int current() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                // The live SDK value converted to the app scale. It can differ from the user
                // value, for example after a preassembling group has been applied.
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.faceLift.convertSDKValueToAppValue(console.filter().faceReshape().faceLiftValue());
            }

            @Override
            public void change(int v, boolean isUserOperation) {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                if (console != null) {
                    // Only user operations update the value that saveCurrentParams persists.
                    // Changes made by code still reach the SDK, but the saved preference does not
                    // change.
                    if (isUserOperation) {
                        mUserOperatedValues[MoodConfig.VideoFaceBeautyType.faceLift.ordinal()] = v;
                    }
                    // The app value is converted to the SDK scale before it is applied. Without a
                    // console the call, user value included, is ignored.
                    console.filter().faceReshape().changeFaceLiftValue(MoodConfig.VideoFaceBeautyType.faceLift.convertAppValueToSDKValue(v));
                }
            }
        };
    }

    @Override
    public MoodRecordVideoConsole.EffectModule.ParamModule eyeEnlarge() {
        return new MoodRecordVideoConsole.EffectModule.ParamModule() {
            @Override
            public int max() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                // Same pattern as faceLift: the shared face reshape limits, converted with the
                // eyeEnlarge scale.
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.eyeEnlarge.convertSDKValueToAppValue(console.filter().faceReshape().maxValue());
            }

            @Override
            public int min() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.eyeEnlarge.convertSDKValueToAppValue(console.filter().faceReshape().minValue());
            }

            @Override
            public int defaultValue() {
                return mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.eyeEnlarge.ordinal()];
            }

            @Override
            public int current() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.eyeEnlarge.convertSDKValueToAppValue(console.filter().faceReshape().eyeEnlargeValue());
            }

            @Override
            public void change(int v, boolean isUserOperation) {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                if (console != null) {
                    // A user operation records the app value for saving. The SDK always receives
                    // the converted value while the console lives.
                    if (isUserOperation) {
                        mUserOperatedValues[MoodConfig.VideoFaceBeautyType.eyeEnlarge.ordinal()] = v;
                    }
                    console.filter().faceReshape().changeEyeEnlargeValue(MoodConfig.VideoFaceBeautyType.eyeEnlarge.convertAppValueToSDKValue(v));
                }
            }
        };
    }

    @Override
    public MoodRecordVideoConsole.EffectModule.ParamModule chin() {
        return new MoodRecordVideoConsole.EffectModule.ParamModule() {
            @Override
            public int max() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                // Chin also uses the shared face reshape limits, converted with the chin scale.
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.chin.convertSDKValueToAppValue(console.filter().faceReshape().maxValue());
            }

            @Override
            public int min() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.chin.convertSDKValueToAppValue(console.filter().faceReshape().minValue());
            }

            @Override
            public int defaultValue() {
                return mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.chin.ordinal()];
            }

            @Override
            public int current() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.chin.convertSDKValueToAppValue(console.filter().faceReshape().chinValue());
            }

            @Override
            public void change(int v, boolean isUserOperation) {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                if (console != null) {
                    // The same user-value rule as the other modules, stored in the chin slot.
                    if (isUserOperation) {
                        mUserOperatedValues[MoodConfig.VideoFaceBeautyType.chin.ordinal()] = v;
                    }
                    console.filter().faceReshape().changeChinValue(MoodConfig.VideoFaceBeautyType.chin.convertAppValueToSDKValue(v));
                }
            }
        };
    }

    @Override
    public MoodRecordVideoConsole.EffectModule.ParamModule skinBuffing() {
        return new MoodRecordVideoConsole.EffectModule.ParamModule() {
            @Override
            public int max() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                // Skin buffing uses the face beauty limits, not the reshape ones, converted with
                // the skinBuffing scale.
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.skinBuffing.convertSDKValueToAppValue(console.filter().faceBeauty().maxValue());
            }

            @Override
            public int min() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.skinBuffing.convertSDKValueToAppValue(console.filter().faceBeauty().minValue());
            }

            @Override
            public int defaultValue() {
                return mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.skinBuffing.ordinal()];
            }

            @Override
            public int current() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.skinBuffing.convertSDKValueToAppValue(console.filter().faceBeauty().skinBuffingValue());
            }

            @Override
            public void change(int v, boolean isUserOperation) {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                if (console != null) {
                    // The user value is stored on the app scale, and the SDK receives the
                    // converted value through faceBeauty.
                    if (isUserOperation) {
                        mUserOperatedValues[MoodConfig.VideoFaceBeautyType.skinBuffing.ordinal()] = v;
                    }
                    console.filter().faceBeauty().changeSkinBuffingValue(MoodConfig.VideoFaceBeautyType.skinBuffing.convertAppValueToSDKValue(v));
                }
            }
        };
    }

    @Override
    public MoodRecordVideoConsole.EffectModule.ParamModule whiten() {
        return new MoodRecordVideoConsole.EffectModule.ParamModule() {
            @Override
            public int max() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                // Whiten shares the face beauty limits with skin buffing, converted with the
                // whiten scale.
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.whiten.convertSDKValueToAppValue(console.filter().faceBeauty().maxValue());
            }

            @Override
            public int min() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.whiten.convertSDKValueToAppValue(console.filter().faceBeauty().minValue());
            }

            @Override
            public int defaultValue() {
                return mUsingPreassemblingEffectVideoFaceBeautyTypeDefaultValues[MoodConfig.VideoFaceBeautyType.whiten.ordinal()];
            }

            @Override
            public int current() {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                return console == null ? 0 : MoodConfig.VideoFaceBeautyType.whiten.convertSDKValueToAppValue(console.filter().faceBeauty().whitenValue());
            }

            @Override
            public void change(int v, boolean isUserOperation) {
                MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
                if (console != null) {
                    // The same user-value rule, stored in the whiten slot. The value reaches the
                    // SDK through faceBeauty.
                    if (isUserOperation) {
                        mUserOperatedValues[MoodConfig.VideoFaceBeautyType.whiten.ordinal()] = v;
                    }
                    console.filter().faceBeauty().changeWhitenValue(MoodConfig.VideoFaceBeautyType.whiten.convertAppValueToSDKValue(v));
                }
            }
        };
    }

    @Override
    public boolean canSwitchCamera() {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        // The three camera queries return false when the console is gone, so they cannot tell a
        // missing console apart from a negative answer.
        return console != null && console.camera().provideCanSwitchCamera();
    }

    @Override
    public boolean isCameraOpened() {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        return console != null && console.camera().isCameraOpened();
    }

    @Override
    public boolean isUsingBackgroundCamera() {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        return console != null && console.camera().isUsingBackgroundCamera();
    }

    @Override
    public void openCamera() {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console != null) {
            // Opening the camera means switching the video source back to the camera. closeCamera
            // switches it to textures instead.
            console.videoSource().changeVideoSourceToCamera();
        }
    }

    @Override
    public void closeCamera(CameraReplaceElementBuilder... elementBuilders) {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console != null) {
            LinkedList<MCCameraRecorderTextureVideoSourceElement> builders = new LinkedList<>();
            for (CameraReplaceElementBuilder builder : elementBuilders) {
                // Builders that are null, have no bitmap or have a recycled bitmap are skipped.
                // Only the rest become texture elements.
                if (builder != null && builder.bitmap != null && !builder.bitmap.isRecycled()) {
                    builders.add(buildElement(builder));
                }
            }

            // When no builder qualifies an empty array is still passed, so the source still
            // changes to texture, with no elements.
            MCCameraRecorderTextureVideoSourceElement[] elements = new MCCameraRecorderTextureVideoSourceElement[builders.size()];
            if (elements.length > 0) {
                builders.toArray(elements);
            }
            console.videoSource().changeVideoSourceToTexture(elements);
        }
    }

    @Override
    public void switchCamera() {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console != null) {
            console.camera().switchCamera();
        }
    }

    /**
     * 录制
     */
    @Override
    public void setMultipleVideoFile(File file) {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console != null) {
            // Forwarded only while the console exists; otherwise the call is ignored.
            console.record().setMultipleVideoFile(file);
        }
    }

    @Override
    public void updateMultipleVideoArea(RectF pipelineArea, RectF pipelineContentArea) {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console != null) {
            // Both areas are passed to the SDK unchanged. Without a console the update is dropped.
            console.record().updateMultipleVideoArea(pipelineArea, pipelineContentArea);
        }
    }

    @Override
    public void startRecord(long requestId,
                            final File outputFile,
                            int targetWidth,
                            int targetHeight,
                            int targetBitRate,
                            int delayStartTimeMillis,
                            final RecordModule.RecordCallback callback) {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console != null) {
            // Progress is reported every 1000 ms as set on the builder. The bit rate and the start
            // delay are passed through unchanged.
            console.record().startRecord(new MCCameraRecorderRecordParams.Builder(outputFile,
                    targetWidth,
                    targetHeight,
                    new MCCameraRecorderRecordCallback() {
                        @Override
                        public void onRecordStarted(File file) {
                            // Captures the filter in use at start, which provideParams reports
                            // afterwards.
                            mStartRecordFilter = mUsingFilter;
                            // The app callback receives requestId and the requested output file,
                            // not the file argument the SDK passes in.
                            if (callback != null) callback.onRecordStarted(requestId, outputFile);
                        }

                        @Override
                        public void onRecordProgressUpdated(long currentTimeMillis) {
                            if (callback != null)
                                callback.onRecordProgressUpdated(requestId, currentTimeMillis);
                        }

                        @Override
                        public void onRecordStopped(int resultCode, File file) {
                            if (callback != null) {
                                // 0 为录制成功
                                if (resultCode == 0) {
                                    callback.onRecordStopped(requestId, outputFile);
                                } else {
                                    // A non-zero code is mapped through parseSDKErrorCode and
                                    // reported together with the file the SDK passed.
                                    callback.onRecordError(requestId, parseSDKErrorCode(resultCode), file);
                                }
                            }
                        }
                    }).progressCallbackInterval(1000).bitRate(targetBitRate).setDelayStartTimeMillis(delayStartTimeMillis).build());
        } else {
            if (callback != null) {
                // With no console the error is reported at once, using code 3, the same value
                // parseSDKErrorCode returns for codes it does not map.
                callback.onRecordError(requestId, 3, outputFile);
            }
        }
    }

    @Override
    public void resumeRecord() {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console != null) {
            // resume, pause and stop are forwarded directly to the console's record module and are
            // ignored when the console is gone.
            console.record().resumeRecord();
        }
    }

    @Override
    public void pauseRecord() {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console != null) {
            console.record().pauseRecord();
        }
    }

    @Override
    public void stopRecord() {
        MCCameraRecorderConsole console = mMCRecorderConsoleReference.get();
        if (console != null) {
            console.record().stopRecord();
        }
    }

    /**
     * 构建可用滤镜列表（只构建一次）
     */
    private MoodVideoFilterEntity[] buildSupportedFilters(Context context) {
        // Double-checked: the outer test skips the lock once the list exists, and the inner test
        // stops a second thread from building it again.
        if (mSupportFilters == null) {
            synchronized (MCVideoRecorderImpl.this) {
                if (mSupportFilters == null) {
                    AssetManager assetManager = context.getAssets();
                    MoodConfig.VideoFilters[] supportedFilters = MoodConfig.VideoFilters.values();
                    ArrayList<MoodVideoFilterEntity> builders = new ArrayList<>();
                    // One entity per enum value, in declaration order, so the array order follows
                    // MoodConfig.VideoFilters.
                    for (MoodConfig.VideoFilters supportedFilter : supportedFilters) {
                        MoodVideoFilterEntity entity;
                        if (supportedFilter.assetsPath != null && supportedFilter.assetsPath.length() > 0) {
                            // A filter with a non-empty assets path gets a single-frame lookup
                            // table resource whose frame reads from that path through the asset
                            // manager.
                            entity = new MoodVideoFilterEntity(
                                    supportedFilter.id,
                                    supportedFilter.nameStringRes,
                                    supportedFilter.iconDrawableRes,
                                    new MCCameraRecorderColorLookupTableResource(new MCCameraRecorderColorLookupTableFrame[]{
                                            new MoodVideoFilterEntity.LookupTableFrameImpl(assetManager, supportedFilter)
                                    }, 1, -1L, 1.0F));
                        } else {
                            // A filter with no assets path gets a null resource, so choosing it
                            // sends null to switchFilter, the same as clearing the filter.
                            entity = new MoodVideoFilterEntity(
                                    supportedFilter.id,
                                    supportedFilter.nameStringRes,
                                    supportedFilter.iconDrawableRes,
                                    null);
                        }
                        builders.add(entity);
                    }
                    MoodVideoFilterEntity[] entities = new MoodVideoFilterEntity[builders.size()];
                    builders.toArray(entities);
                    // The field is assigned only after the array is fully filled, so later calls
                    // return the complete list.
                    mSupportFilters = entities;
                }
            }
        }
        return mSupportFilters;
    }

    private boolean provideFaceStickerAndMakeupEnabled() {
        // True when any preassembling effect is active or the switch is on. It is false only with
        // the default group active and the switch off.
        return mUsingPreassemblingEffect != null || isFaceBeautySwitchOn;
    }

    private MCCameraRecorderTextureVideoSourceElement buildElement(CameraReplaceElementBuilder elementBuilder) {
        // Copies the builder's translation, scale and rotation onto the SDK element. The rotation
        // also carries its per-millisecond offset.
        return new MCCameraRecorderTextureVideoSourceElement.Builder(
                elementBuilder.bitmap
        ).translate(elementBuilder.translationX, elementBuilder.translationY)
        .scale(elementBuilder.scaleX, elementBuilder.scaleY)
        .rotate(elementBuilder.rotation, elementBuilder.rotationDegreeOffsetPerMillisecond)
        .build();
    }

    private int parseSDKErrorCode(int sdkErrorCode) {
        // SDK codes 1 and 2 are passed through and every other code becomes 3. For example, SDK
        // code 5 is reported as 3.
        int errorCode = 3;
        switch (sdkErrorCode) {
            case 1:
                errorCode = 1;
                break;
            case 2:
                errorCode = 2;
                break;
        }
        return errorCode;
    }

    /**
     * Holds the recorder and the subscriber weakly, so a forgotten Subscription keeps neither
     * alive. The queue still holds the subscriber strongly until unsubscribe removes it.
     */
    private static class FilterChangedSubscription implements Subscription {
        private final WeakReference<MCVideoRecorderImpl> mObservableReference;
        private final WeakReference<MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber> mSubscriberReference;

        public FilterChangedSubscription(MCVideoRecorderImpl observable, MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber subscriber) {
            mObservableReference = new WeakReference<>(observable);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            MCVideoRecorderImpl videoRecorder = mObservableReference.get();
            MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber subscriber = mSubscriberReference.get();
            // Reports unsubscribed when either reference has been cleared or the subscriber is no
            // longer queued. A queued subscriber cannot be collected while its recorder is alive.
            return !(videoRecorder != null && subscriber != null && videoRecorder.mFilterChangedSubscribers.contains(subscriber));
        }

        @Override
        public void unsubscribe() {
            MCVideoRecorderImpl videoRecorder = mObservableReference.get();
            MoodRecordVideoConsole.EffectModule.FilterChangedSubscriber subscriber = mSubscriberReference.get();
            // When either side is already gone nothing is removed. After a successful removal both
            // references are cleared, so later calls do nothing and isUnsubscribed returns true.
            if (videoRecorder != null && subscriber != null) {
                videoRecorder.mFilterChangedSubscribers.remove(subscriber);
                mObservableReference.clear();
                mSubscriberReference.clear();
            }
        }
    }

    /**
     * Same pattern as FilterChangedSubscription, working on the face beauty switch queue.
     */
    private static class FaceBeautySwitchSubscription implements Subscription {
        private final WeakReference<MCVideoRecorderImpl> mObservableReference;
        private final WeakReference<MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber> mSubscriberReference;

        public FaceBeautySwitchSubscription(MCVideoRecorderImpl observable, MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber subscriber) {
            mObservableReference = new WeakReference<>(observable);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            MCVideoRecorderImpl videoRecorder = mObservableReference.get();
            MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber subscriber = mSubscriberReference.get();
            // True once the subscriber has left the switch queue or either reference is gone.
            return !(videoRecorder != null && subscriber != null && videoRecorder.mFaceBeautySwitchSubscribers.contains(subscriber));
        }

        @Override
        public void unsubscribe() {
            MCVideoRecorderImpl videoRecorder = mObservableReference.get();
            MoodRecordVideoConsole.EffectModule.FaceBeautySwitchSubscriber subscriber = mSubscriberReference.get();
            if (videoRecorder != null && subscriber != null) {
                videoRecorder.mFaceBeautySwitchSubscribers.remove(subscriber);
                mObservableReference.clear();
                mSubscriberReference.clear();
            }
        }
    }

    /**
     * Same pattern again, working on the preassembling effect queue.
     */
    private static class PreassemblingEffectChangedSubscription implements Subscription {
        private final WeakReference<MCVideoRecorderImpl> mObservableReference;
        private final WeakReference<MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber> mSubscriberReference;

        public PreassemblingEffectChangedSubscription(MCVideoRecorderImpl observable, MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber subscriber) {
            mObservableReference = new WeakReference<>(observable);
            mSubscriberReference = new WeakReference<>(subscriber);
        }

        @Override
        public boolean isUnsubscribed() {
            MCVideoRecorderImpl videoRecorder = mObservableReference.get();
            MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber subscriber = mSubscriberReference.get();
            return !(videoRecorder != null && subscriber != null && videoRecorder.mPreassemblingEffectChangedSubscribers.contains(subscriber));
        }

        @Override
        public void unsubscribe() {
            MCVideoRecorderImpl videoRecorder = mObservableReference.get();
            MoodRecordVideoConsole.EffectModule.PreassemblingChangedSubscriber subscriber = mSubscriberReference.get();
            // Removes the subscriber only from the preassembling queue. The same object stays in
            // any other queue it joined.
            if (videoRecorder != null && subscriber != null) {
                videoRecorder.mPreassemblingEffectChangedSubscribers.remove(subscriber);
                mObservableReference.clear();
                mSubscriberReference.clear();
            }
        }
    }

    @Override
    public CameraModule camera() {
        // camera(), effect() and record() all return this, so each module view works on the same
        // state.
        return this;
    }

    @Override
    public EffectModule effect() {
        return this;
    }

    @Override
    public RecordModule record() {
        return this;
    }

}
