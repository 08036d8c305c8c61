/*
 * Shows a settings panel for singing in a room: the microphone effect type, voice and
 * accompaniment volume, the original vocal track's on/off state and volume, a pitch shift, and
 * loopback. A static weak reference, gDialog, tracks the most recent instance. showDialog replaces
 * any earlier one and hands the new one to DialogHint, and the headset handlers forward to it.
 * initView runs from onCreateView, reconciles stored preferences with the sing engine and wires
 * the listeners. updateMicroType applies an effect type and its voice volume. onDismiss writes the
 * collected values back under the SP_KEY constants, but only while this instance is still the
 * tracked one. Volumes use a 0 to 100 scale.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.MicroPhoneCheckBox;
import com.pelnoren.chunk.app.widget.sing.BaseOnProgressChangedListener;
import com.pelnoren.chunk.app.widget.sing.BaseProgressBar;
import com.pelnoren.chunk.app.widget.sing.HorizontalSlideBarView;
import com.pelnoren.chunk.app.widget.sing.PitchScaleView;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.party.BuildConfig;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class RoomSingTuneDialog extends DialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Preference keys that onDismiss writes and that initView and operateSingEngineVolumeVoice
     * read back. The effect type is stored as 1 (other mic) or 2 (the other microphone choice),
     * and each type has its own stored voice volume.
     */
    public static final String SP_KEY_EFFECT_TYPE = "sp_key_effect_type";
    public static final String SP_KEY_OTHER_MIC_PERSON_VOLUME = "sp_key_other_mic_person_volume";
    public static final String SP_KEY_PELNOREN_MIC_PERSON_VOLUME = "sp_key_pelnoren_mic_person_volume";

    public static final String SP_KEY_ACCOMPANY_VOLUME = "sp_key_accompany_volume";
    /**
     * Stores 1 for loopback on and 0 for off; it only records choices made while effect type 1 is
     * active.
     */
    public static final String SP_KEY_LOOP_BACK_OTHER = "sp_key_loop_back_other";

    private BaseTextView btvPersonVoiceValue, btvAccompanyValue, btvOriginalValue, btvPelnorenMicPersonVoiceHint;
    private HorizontalSlideBarView sbPersonVoiceProgressSlideBar, accompanyProgressSlideBar, sbOriginalProgressSlideBar;

    private MicroPhoneCheckBox singTuneDialog_mpcb_pelnorenMic, singTuneDialog_mpcb_otherMic;

    /**
     * Colours resolved from resources in initView. yc_green tints the original-sing slider while
     * original sing is on, and yc_20b tints it while off.
     */
    private int yc_20b, yc_green, yc_main;
    /**
     * Starts from RoomManager.isOriginalSingOpened() in initView and is flipped by the
     * original-sing switch click.
     */
    private boolean isOriginalSingOn = false;
    /**
     * Both flags are set by showDialog before the dialog is displayed, so they already hold their
     * values when initView runs.
     */
    private boolean hasOriginalSing;
    private boolean isImportSong;
    private View vOriginalSwitch;
    /**
     * Held weakly so the statically tracked dialog does not keep the activity reachable on its
     * own.
     */
    private WeakReference<Activity> mActivity;

    /**
     * 调调控件
     */
    private PitchScaleView psvTone;
    /**
     * Overlays that intercept clicks: vOriginalForbidden is visible while original sing is off,
     * and vToneForbidden while it is on, which blocks pitch changes.
     */
    private View vOriginalForbidden;
    private View vToneForbidden;
    /**
     * Pitch as the engine sees it, from -5 to 5; the PitchScaleView holds the same value shifted
     * by +5.
     */
    private int currentToneIndex;
    /**
     * 点击事件
     */
    private final OnBaseClickListener mClickListener;
    /**
     * Most recently created dialog; volatile so the static helpers read the latest assignment. It
     * is cleared by dismissDialog and by onDismiss of the tracked instance.
     */
    private static volatile WeakReference<RoomSingTuneDialog> gDialog = null;
    /**
     * Accompaniment volume last applied to the engine, persisted on dismiss.
     */
    private float mSaveAccompanyVolume;
    /**
     * 人声效果, 1:其他, 2:好唱麦
     */
    private int mSaveEffectType;
    /**
     * A value of -1 means that mic type's volume has not been loaded yet, so
     * operateSingEngineVolumeVoice falls back to preferences. onDismiss skips negative values so
     * an untouched type keeps its stored volume.
     */
    private float mSavedPelnorenPersonVoice = -1, mSavedOtherPersonVoice = -1;

    /**
     * 1 means loopback on and 0 means off for effect type 1; loaded in initView.
     */
    private int mSaveLoopBackStatusOfOther;
    private CheckBox cbSingLoopback;
    /**
     * cbSingLoopback and vSingLoopbackDisable are only looked up when
     * RoomManager.hasIgnoreCheckHeadset() is true, so a null cbSingLoopback means every loopback
     * branch is skipped.
     */
    private View rlSingLoopback, llChoose, vSingLoopbackDisable;

    /**
     * Keeps at most one live tracked dialog: the previous one is dismissed first, even when the
     * new activity is null or finishing, in which case nothing new is shown. The flags are
     * assigned after construction but before DialogHint shows the dialog.
     */
    public static void showDialog(FragmentActivity activity, boolean hasOriginalSing, boolean isImportSong) {
        WeakReference<RoomSingTuneDialog> oldDialog = gDialog;
        if (oldDialog != null) {
            RoomSingTuneDialog dialog = oldDialog.get();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The activity is kept so show() can later reach its fragment manager.
        RoomSingTuneDialog dialog = new RoomSingTuneDialog().setActivity(activity);
        gDialog = new WeakReference<>(dialog);
        dialog.hasOriginalSing = hasOriginalSing;
        dialog.isImportSong = isImportSong;
        // Display goes through DialogHint rather than a direct show(); the dialog supplies its
        // activity and priority through the DialogHint interfaces it implements.
        DialogHint.make(dialog).show();

    }

    /**
     * gDialog is nulled before dismissing, so the onDismiss that follows finds no tracked instance
     * and does not write the settings to preferences.
     */
    public static void dismissDialog() {
        WeakReference<RoomSingTuneDialog> oldDialog = gDialog;
        gDialog = null;
        if (oldDialog != null) {
            RoomSingTuneDialog dialog = oldDialog.get();
            if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Called when the headset is removed. Returns true only when a live dialog had original sing
     * on and turned it off. Any live dialog is also switched back to effect type 1 and its
     * loopback controls are hidden.
     */
    public static boolean handleHeadsetPullOut() {
        WeakReference<RoomSingTuneDialog> oldDialog = gDialog;
        RoomSingTuneDialog dialog = oldDialog == null ? null : oldDialog.get();
        return dialog != null && dialog.stopOriginalSingByHeadsetChanged();
    }

    /**
     * Returns true when a live dialog has loopback controls, after making them visible.
     */
    public static boolean handleHeadsetPushIn() {
        WeakReference<RoomSingTuneDialog> oldDialog = gDialog;
        RoomSingTuneDialog dialog = oldDialog == null ? null : oldDialog.get();
        return dialog != null && dialog.onUpdateUiOfLoopbackOperate(true);
    }

    public RoomSingTuneDialog() {
        // Frameless style with the animated dialog theme; the single click listener below
        // dispatches on view id.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragmentWithAnim);
        mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (v != null) {
                    switch (v.getId()) {
                        // Tapping the full-screen root dismisses. container_layout also has this
                        // listener but no case, so taps inside the panel are consumed without
                        // reaching the root.
                        case R.id.root_layout:
                            dismiss();
                            break;
                        // Type 2 is the microphone choice and type 1 the other/headset choice,
                        // matching SP_KEY_EFFECT_TYPE.
                        case R.id.singTuneDialog_mpcb_pelnorenMic:
                            updateMicroType(2);
                            break;
                        case R.id.singTuneDialog_mpcb_otherMic:
                            updateMicroType(1);
                            break;
                        case R.id.btvToneUp:
                            if (psvTone != null) {
                                psvTone.addition();
                            }
                            break;
                        case R.id.btvToneDown:
                            if (psvTone != null) {
                                psvTone.subtraction();
                            }
                            break;
                        case R.id.vToneForbidden:
                            //原唱模式下禁止调调时提示
                            ToastUtils.showText(R.string.original_unusable);
                            break;
                        // This overlay is visible while original sing is off. Without an original
                        // track it shows a toast; otherwise the click does nothing.
                        case R.id.vOriginalForbidden:
                            if (!hasOriginalSing) {
                                ToastUtils.showText(R.string.original_none);
                                return;
                            }
                            break;
                        // The checks run in order: the song has an original track, the activity is
                        // alive, a headset is connected, and RoomManager reports an original
                        // track. Only when all pass is the flag flipped. The UI is updated before
                        // RoomManager opens or closes the track, and turning it on also resets the
                        // pitch to 0.
                        case R.id.vOriginalSwitch:
                            if (!hasOriginalSing) {
                                ToastUtils.showText(R.string.original_none);
                                return;
                            }
                            Activity dependentActivity = (Activity) getActivity();
                            if (dependentActivity == null || dependentActivity.isFinishing()) {
                                return;
                            }
                            if (!RoomManager.instance().isHeadsetConnected()) {
                                ToastUtils.showText(R.string.original_none_headset_hint);
                                return;
                            }
                            if (!RoomManager.instance().hasOriginalSing()) {
                                ToastUtils.showText(R.string.original_unknown_error);
                                return;
                            }
                            isOriginalSingOn = !isOriginalSingOn;
                            if (isOriginalSingOn) {
                                onUpdateUiOfOriginalSing(isOriginalSingOn);
                                RoomManager.instance().openOriginalSing();
                            } else {
                                onUpdateUiOfOriginalSing(isOriginalSingOn);
                                RoomManager.instance().closeOriginalSing();
                            }
                            break;
                        // The overlay sits over the checkbox, so loopback toggles arrive here.
                        // Under effect type 2, loopback is forced off with a hint and nothing is
                        // recorded. Under type 1, the checkbox toggles and 1 or 0 is stored for
                        // onDismiss to persist.
                        case R.id.vSingLoopbackDisable:
                            if (cbSingLoopback != null) {
                                if (mSaveEffectType == 2) {
                                    if (RoomManager.instance().hasLoopBack()) {
                                        RoomManager.instance().setLoopBack(false);
                                    }
                                    cbSingLoopback.setChecked(false);
                                    ToastUtils.showText(R.string.sing_loop_back_m6_hint);
                                    return;
                                }
                                if (cbSingLoopback.isChecked()) {
                                    mSaveLoopBackStatusOfOther = 0;
                                    RoomManager.instance().setLoopBack(false);
                                    cbSingLoopback.setChecked(false);
                                } else {
                                    mSaveLoopBackStatusOfOther = 1;
                                    RoomManager.instance().setLoopBack(true);
                                    cbSingLoopback.setChecked(true);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window is read before the super call. -1 is MATCH_PARENT, so the window fills the
        // screen with a transparent background, leaving the root layout around the panel to catch
        // dismissing taps.
        Window window = null;
        if (getDialog() != null) {
            window = getDialog().getWindow();
        }
        super.onActivityCreated(savedInstanceState);
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setLayout(-1, -1);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        WeakReference<RoomSingTuneDialog> oldDialog = gDialog;
        if (oldDialog != null && oldDialog.get() == this) {
            float ll = mSaveAccompanyVolume;
            float llMicVolume = mSavedOtherPersonVoice;
            float mMicVolume = mSavedPelnorenPersonVoice;
            int personVoiceType = mSaveEffectType;
            HelperUtils.getHelperAppInstance().setValue(SP_KEY_ACCOMPANY_VOLUME, ll);
            // For example, if only the type 1 volume was ever loaded, mSavedPelnorenPersonVoice
            // stays -1 and the stored type 2 volume is left as it was.
            if (llMicVolume >= 0) {
                HelperUtils.getHelperAppInstance().setValue(SP_KEY_OTHER_MIC_PERSON_VOLUME, llMicVolume);
            }
            if (mMicVolume >= 0) {
                HelperUtils.getHelperAppInstance().setValue(SP_KEY_PELNOREN_MIC_PERSON_VOLUME, mMicVolume);
            }
            HelperUtils.getHelperAppInstance().setValue(SP_KEY_EFFECT_TYPE, personVoiceType);
            int status = mSaveLoopBackStatusOfOther;
            HelperUtils.getHelperAppInstance().setValue(SP_KEY_LOOP_BACK_OTHER, status);
            // gDialog is re-read so that a dialog registered in the meantime is not dropped; only
            // the reference to this instance is cleared.
            if (gDialog == oldDialog) {
                oldDialog.clear();
                gDialog = null;
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnValue = inflater.inflate(R.layout.dialog_room_tone_layout, container);
        // initView relies on the flags that showDialog set before display.
        initView(inflater.getContext(), returnValue);
        return returnValue;
    }

    @Override
    public void show() {
        try {
            Activity activity = mActivity == null ? null : mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                show(activity.getFragmentManager(), "ROOM_SING_TUNE_DIALOG");
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void dismiss() {
        try {
            // Uses dismissAllowingStateLoss so dismissal does not fail after the activity has
            // saved its state; any exception is ignored.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isShowing() {
        Activity dependentActivity = (Activity) getActivity();
        return dependentActivity != null && !dependentActivity.isFinishing();
    }

    @Override
    public Activity provideActivity() {
        return mActivity == null ? null : mActivity.get();
    }

    private RoomSingTuneDialog setActivity(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
        return this;
    }

    @Override
    public int providePriority() {
        // Fixed priority reported to DialogHint.
        return  200;
    }

    /**
     * Order matters: cbSingLoopback must be looked up before updateMicroType, which consults it,
     * and the colours must be resolved before onUpdateUiOfOriginalSing tints the slider.
     */
    private void initView(Context context, View view) {
        view.findViewById(R.id.root_layout).setOnClickListener(mClickListener);
        view.findViewById(R.id.container_layout).setOnClickListener(mClickListener);

        rlSingLoopback = view.findViewById(R.id.rlSingLoopback);
        llChoose = view.findViewById(R.id.llChoose);
        mSaveLoopBackStatusOfOther = (int) HelperUtils.getHelperAppInstance().getIValue(SP_KEY_LOOP_BACK_OTHER, 0);
        // The loopback checkbox and its click overlay exist only in this case; its row starts
        // visible or hidden according to the current headset state.
        if (RoomManager.instance().hasIgnoreCheckHeadset()) {
            vSingLoopbackDisable = view.findViewById(R.id.vSingLoopbackDisable);
            vSingLoopbackDisable.setOnClickListener(mClickListener);
            cbSingLoopback = (CheckBox) view.findViewById(R.id.cbSingLoopback);
            cbSingLoopback.setBackgroundColor(Color.TRANSPARENT);
            onUpdateUiOfLoopbackOperate(RoomManager.instance().isHeadsetConnected());
        }
        //话筒选择
        //A:话筒
        singTuneDialog_mpcb_pelnorenMic = (MicroPhoneCheckBox) view.findViewById(R.id.singTuneDialog_mpcb_pelnorenMic);
        singTuneDialog_mpcb_pelnorenMic.setMicroPhone(R.drawable.choose_big_m_six, R.drawable.big_m_six, R.string.headset_in_type_mc);
        //设置选中标记和白色边框
        singTuneDialog_mpcb_pelnorenMic.configDrawable(R.drawable.microphone_white_hook, R.drawable.select_white_board, R.drawable.no_select_white_board);
        //B:耳机
        singTuneDialog_mpcb_otherMic = (MicroPhoneCheckBox) view.findViewById(R.id.singTuneDialog_mpcb_otherMic);
        singTuneDialog_mpcb_otherMic.configDrawable(R.drawable.microphone_white_hook, R.drawable.select_white_board, R.drawable.no_select_white_board);
        singTuneDialog_mpcb_otherMic.setMicroPhone(R.drawable.choose_big_earphone_etc, R.drawable.big_earphone_etc, R.string.headset_in_type_other);
        //人声设置
        sbPersonVoiceProgressSlideBar = (HorizontalSlideBarView) view.findViewById(R.id.sbPersonVoiceProgressSlideBar);
        sbPersonVoiceProgressSlideBar.setMax(100);
        btvPersonVoiceValue = (BaseTextView) view.findViewById(R.id.btvPersonVoiceValue);
        btvPelnorenMicPersonVoiceHint = (BaseTextView) view.findViewById(R.id.btvPelnorenMicPersonVoiceHint);
        //伴奏设置
        accompanyProgressSlideBar = (HorizontalSlideBarView) view.findViewById(R.id.sbAccompanyProgressSlideBar);
        btvAccompanyValue = (BaseTextView) view.findViewById(R.id.btvAccompanyValue);

        //原唱开关
        vOriginalForbidden = view.findViewById(R.id.vOriginalForbidden);
        btvOriginalValue = (BaseTextView) view.findViewById(R.id.btvOriginalValue);
        vOriginalSwitch = view.findViewById(R.id.vOriginalSwitch);
        sbOriginalProgressSlideBar = (HorizontalSlideBarView) view.findViewById(R.id.sbOriginalProgressSlideBar);
        vOriginalForbidden.setOnClickListener(mClickListener);

        //调调
        psvTone = (PitchScaleView) view.findViewById(R.id.psvTone);
        vToneForbidden = view.findViewById(R.id.vToneForbidden);

        Resources resources = context.getResources();
        yc_main = resources.getColor(R.color.yc_main);
        yc_20b = resources.getColor(R.color.yc_20b);
        yc_green = resources.getColor(R.color.yc_green);
        //人声效果
        int effectType = (int) HelperUtils.getHelperAppInstance().getIValue(SP_KEY_EFFECT_TYPE, 1);
        if(effectType != 1 && effectType != 2){
            effectType = 1;
        }
        if(effectType == 2 && !RoomManager.instance().isHeadsetConnected()){
            effectType = 1;
        }
        updateMicroType(effectType);
        singTuneDialog_mpcb_pelnorenMic.setOnClickListener(mClickListener);
        singTuneDialog_mpcb_otherMic.setOnClickListener(mClickListener);
        sbPersonVoiceProgressSlideBar.setOnProgressChangedListener(new BaseOnProgressChangedListener() {
            @Override
            public void onSlideChanged(boolean isUserSlide, int currentValue) {
                if (btvPersonVoiceValue != null) {
                    btvPersonVoiceValue.setText(String.valueOf(currentValue));
                }
            }

            @Override
            public void onStartTrackingTouch(BaseProgressBar progressBar) {
            }

            @Override
            public void onStopTrackingTouch(BaseProgressBar progressBar) {
                // The text follows the slider live, but the engine volume is set only when the
                // touch ends. The value is stored in the field for the current effect type.
                int progress = progressBar.getCurrent();
                AudioEngine.instance().singEngine().setVolumeVoice(progress);
                if(mSaveEffectType == 2){
                    mSavedPelnorenPersonVoice = progress;
                }else {
                    mSavedOtherPersonVoice = progress;
                }

            }
        });
        //伴奏音量
        accompanyProgressSlideBar.setMax(100);
        // -1 means nothing is stored. In that case the engine's value is used, and anything
        // outside (0, 100] becomes 35 and is pushed to the engine: an engine value of 0 gives 35.
        // A stored value is pushed to the engine only when it differs.
        mSaveAccompanyVolume = HelperUtils.getHelperAppInstance().getFValue(SP_KEY_ACCOMPANY_VOLUME, -1);
        if (mSaveAccompanyVolume < 0) {
            mSaveAccompanyVolume = AudioEngine.instance().singEngine().getVolumeAccompany();
            if (mSaveAccompanyVolume <= 0 || mSaveAccompanyVolume > 100) {
                mSaveAccompanyVolume = 35f;
                AudioEngine.instance().singEngine().setVolumeAccompany(mSaveAccompanyVolume);
            }
        } else {
            if (AudioEngine.instance().singEngine().getVolumeAccompany() != mSaveAccompanyVolume) {
                AudioEngine.instance().singEngine().setVolumeAccompany(mSaveAccompanyVolume);
            }
        }
        if (mSaveAccompanyVolume < 0) {
            mSaveAccompanyVolume = 0;
        }
        // Truncated for the slider and label, so 35.7 shows as 35.
        int vv = (int) mSaveAccompanyVolume;
        accompanyProgressSlideBar.setCurrent(vv);
        btvAccompanyValue.setText(String.valueOf(vv));
        accompanyProgressSlideBar.setOnProgressChangedListener(new BaseOnProgressChangedListener() {
            @Override
            public void onSlideChanged(boolean isUserSlide, int currentValue) {
                if (btvAccompanyValue != null) {
                    btvAccompanyValue.setText(String.valueOf(currentValue));
                }
            }

            @Override
            public void onStartTrackingTouch(BaseProgressBar progressBar) {
            }

            @Override
            public void onStopTrackingTouch(BaseProgressBar progressBar) {
                // Applied to the engine on release and remembered for onDismiss.
                int progress = progressBar.getCurrent();
                AudioEngine.instance().singEngine().setVolumeAccompany(progress);
                mSaveAccompanyVolume = progress;
            }
        });

        //伴奏区域顶部添加margin
        View rlAccompany = view.findViewById(R.id.rlAccompany);
        ViewGroup.LayoutParams params = rlAccompany.getLayoutParams();
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = resources.getDimensionPixelSize(R.dimen.margin_normal);
            rlAccompany.setLayoutParams(params);
        }

        // The whole original-sing row is hidden for imported songs.
        view.findViewById(R.id.rlOriginal).setVisibility(isImportSong ? View.GONE : View.VISIBLE);
        //原唱音量
        sbOriginalProgressSlideBar.setMax(100);
        sbOriginalProgressSlideBar.setOnProgressChangedListener(new BaseOnProgressChangedListener() {
            @Override
            public void onSlideChanged(boolean isUserSlide, int currentValue) {
                // Original volume is applied on every slide change. Without an original track,
                // each change only shows a toast and the label is not updated.
                if (hasOriginalSing) {
                    btvOriginalValue.setText(String.valueOf(currentValue));
                    RoomManager.instance().setOriginalSingVolume(currentValue);
                } else {
                    ToastUtils.showText(R.string.original_none);
                }
            }

        });
        vOriginalSwitch.setOnClickListener(mClickListener);
        int vol = RoomManager.instance().getOriginalSingVolume();
        sbOriginalProgressSlideBar.setCurrent(vol);
        btvOriginalValue.setText(String.valueOf(vol));
        isOriginalSingOn = RoomManager.instance().isOriginalSingOpened();
        // The switch is drawn as on only if RoomManager reports it open, a headset is connected
        // and the song is not imported; isOriginalSingOn itself keeps RoomManager's value.
        onUpdateUiOfOriginalSing(isOriginalSingOn && RoomManager.instance().isHeadsetConnected() && !isImportSong);

        // The pitch row is shown only when the build flag isTune is set.
        if(BuildConfig.isTune){
            view.findViewById(R.id.rl_pitch).setVisibility(View.VISIBLE);
            //设置禁止调调的点击事件
            vToneForbidden.setOnClickListener(mClickListener);
            // The slider runs from 0 to 10 while the engine pitch runs from -5 to 5, so the engine
            // pitch is shifted by +5: an engine pitch of -2 sets position 3.
            psvTone.setMax(10);
            psvTone.setValueOffset(5);
            currentToneIndex = AudioEngine.instance().singEngine().getPitch();
            psvTone.setCurrent(currentToneIndex + 5);
            psvTone.setOnProgressChangedListener(new BaseOnProgressChangedListener() {
                @Override
                public void onSlideChanged(boolean isUserSlide, int currentValue) {
                    //这里虽然自己维护了一个Tone值,但是事实上该值值取了UI的位置来进行中转的
                    currentToneIndex = currentValue - 5;
                    if (psvTone != null) {
                        AudioEngine.instance().singEngine().setPitch(currentToneIndex);
                    }
                }
            });
            View btvToneDown = view.findViewById(R.id.btvToneDown);
            btvToneDown.setOnClickListener(mClickListener);
            View btvToneUp = view.findViewById(R.id.btvToneUp);
            btvToneUp.setOnClickListener(mClickListener);
        }
        initDebugTuneActivity(view);
    }

    private void initDebugTuneActivity(View view) {
    }

    /**
     * 切换话筒类型
     */
    private void updateMicroType(int type) {
        mSaveEffectType = type;
        int personVoiceVolume;
        if (type == 2) {
            singTuneDialog_mpcb_pelnorenMic.setSelected(true);
            singTuneDialog_mpcb_otherMic.setSelected(false);
            btvPelnorenMicPersonVoiceHint.setVisibility(View.VISIBLE);
            btvPersonVoiceValue.setVisibility(View.INVISIBLE);
            // The returned volume is kept in the per-type field, so switching back later reuses it
            // instead of rereading preferences.
            mSavedPelnorenPersonVoice = operateSingEngineVolumeVoice(type, mSavedPelnorenPersonVoice);
            personVoiceVolume = (int) mSavedPelnorenPersonVoice;
            if(cbSingLoopback != null){
                cbSingLoopback.setChecked(false);
                RoomManager.instance().setLoopBack(false);
            }
        }else{
            singTuneDialog_mpcb_pelnorenMic.setSelected(false);
            singTuneDialog_mpcb_otherMic.setSelected(true);
            btvPelnorenMicPersonVoiceHint.setVisibility(View.GONE);
            btvPersonVoiceValue.setVisibility(View.VISIBLE);
            mSavedOtherPersonVoice = operateSingEngineVolumeVoice(type, mSavedOtherPersonVoice);
            personVoiceVolume = (int) mSavedOtherPersonVoice;
            if(cbSingLoopback != null){
                if(RoomManager.instance().isHeadsetConnected()){
                    if(mSaveLoopBackStatusOfOther == 1){
                        cbSingLoopback.setChecked(true);
                        RoomManager.instance().setLoopBack(true);
                    }else {
                        cbSingLoopback.setChecked(false);
                        RoomManager.instance().setLoopBack(false);
                    }
                }else {
                    cbSingLoopback.setChecked(false);
                    RoomManager.instance().setLoopBack(false);
                }
            }
        }
        sbPersonVoiceProgressSlideBar.setCurrent(personVoiceVolume);
        btvPersonVoiceValue.setText(String.valueOf(personVoiceVolume));
    }

    private float operateSingEngineVolumeVoice(int type, float saved){
        // The effect id is set first, then the volume is resolved. A remembered value of 0 or more
        // wins; otherwise the type's stored preference is read, falling back to SingEngine's
        // default for that type. A negative result becomes 40 and is always pushed. Above 100
        // becomes 40, so a stored 120 gives 40. The engine is updated only when its value differs.
        AudioEngine.instance().singEngine().setEffectId(type);
        SingEngine singEngine = AudioEngine.instance().singEngine();
        float personVoiceVolume;
        if(saved >= 0){
            personVoiceVolume = saved;
        }else {
            String saveKey = (type == 1 ? SP_KEY_OTHER_MIC_PERSON_VOLUME : SP_KEY_PELNOREN_MIC_PERSON_VOLUME);
            float defaultVoice = SingEngine.getDefaultVoice(type);
            personVoiceVolume = HelperUtils.getHelperAppInstance().getFValue(saveKey, defaultVoice);
        }
        if (personVoiceVolume < 0) {
            personVoiceVolume = 40f;
            singEngine.setVolumeVoice(personVoiceVolume);
        } else {
            if (personVoiceVolume > 100) {
                personVoiceVolume = 40f;
            }
            if (singEngine.getVolumeVoice() != personVoiceVolume) {
                singEngine.setVolumeVoice(personVoiceVolume);
            }
        }
        return personVoiceVolume;
    }

    /**
     * Turning on resets the engine pitch to 0 and the slider to position 5, shows the tone overlay
     * and hides the original overlay. Turning off reverses both overlays and leaves the pitch at
     * 0. postInvalidate redraws the slider after its colour changes.
     */
    private void onUpdateUiOfOriginalSing(boolean isShowOriginal) {
        if (isShowOriginal) {
            currentToneIndex = AudioEngine.instance().singEngine().getPitch();
            if (currentToneIndex != 0) {
                currentToneIndex = 0;
                AudioEngine.instance().singEngine().setPitch(currentToneIndex);
            }
            if (vOriginalSwitch != null) {
                vOriginalSwitch.setBackgroundResource(R.drawable.layer_list_original_sing_on);
            }
            if (sbOriginalProgressSlideBar != null) {
                sbOriginalProgressSlideBar.setSlideBarColor(yc_green);
            }
            if (psvTone != null && psvTone.getCurrent() != currentToneIndex + 5) {
                psvTone.setCurrent(currentToneIndex + 5);
            }
            if (vToneForbidden != null) {
                vToneForbidden.setVisibility(View.VISIBLE);
            }
            if (vOriginalForbidden != null) {
                vOriginalForbidden.setVisibility(View.GONE);
            }
        } else {
            if (vOriginalSwitch != null) {
                vOriginalSwitch.setBackgroundResource(R.drawable.layer_list_original_sing_off);
            }
            if (sbOriginalProgressSlideBar != null) {
                sbOriginalProgressSlideBar.setSlideBarColor(yc_20b);
            }
            if (vToneForbidden != null) {
                vToneForbidden.setVisibility(View.GONE);
            }
            if (vOriginalForbidden != null) {
                vOriginalForbidden.setVisibility(View.VISIBLE);
            }
        }
        if (sbOriginalProgressSlideBar != null) {
            sbOriginalProgressSlideBar.postInvalidate();
        }
    }

    private boolean onUpdateUiOfLoopbackOperate(boolean isShowLoopbackOperate) {
        // Returns false when loopback controls were never set up; otherwise shows or hides the
        // loopback row and chooser together and returns true.
        boolean returnValue = false;
        if(cbSingLoopback == null){
            return false;
        }
        if (isShowLoopbackOperate) {
            if (rlSingLoopback != null) {
                rlSingLoopback.setVisibility(View.VISIBLE);
            }
            if (llChoose != null) {
                llChoose.setVisibility(View.VISIBLE);
            }
        } else {
            if (rlSingLoopback != null) {
                rlSingLoopback.setVisibility(View.GONE);
            }
            if (llChoose != null) {
                llChoose.setVisibility(View.GONE);
            }
        }
        returnValue = true;
        return returnValue;
    }



    private boolean stopOriginalSingByHeadsetChanged() {
        // Only the dialog's flag and UI are reset here; no RoomManager call is made for the
        // original track. Returns true only when the track was on.
        boolean returnValue = false;
        if (hasOriginalSing && isOriginalSingOn) {
            isOriginalSingOn = false;
            onUpdateUiOfOriginalSing(false);
            returnValue = true;
        }
        //耳机拔出后切换回其他话筒
        updateMicroType(1);
        onUpdateUiOfLoopbackOperate(false);
        return returnValue;
    }


}
