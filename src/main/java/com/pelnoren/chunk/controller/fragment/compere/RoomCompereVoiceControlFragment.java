/*
 * Lets the host choose between two microphone modes and set the singer's voice volume and the
 * accompaniment volume on the shared SingEngine. On the first view creation, initView restores the
 * stored mode and accompaniment volume. switchEffectType then applies the mode through
 * operateSingEngineVolumeVoice, which takes a voice volume from the session field, the stored
 * value or a default, and pushes it to the engine. Dragging a slider updates its label live, but
 * the engine and the session fields change only when the drag ends. onDestroyView writes the
 * session fields back through HelperUtils, so the next creation starts from them.
 */
package com.pelnoren.chunk.controller.fragment.compere;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelnoren.audioengine.AudioEngine;
import com.pelnoren.audioengine.SingEngine;
import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.MicroPhoneCheckBox;
import com.pelnoren.chunk.app.widget.sing.BaseOnProgressChangedListener;
import com.pelnoren.chunk.app.widget.sing.BaseProgressBar;
import com.pelnoren.chunk.app.widget.sing.HorizontalSlideBarView;
import com.pelnoren.party.R;

public class RoomCompereVoiceControlFragment extends BaseFragment {

    /**
     * The two check boxes work as a radio pair: switchEffectType always selects one of them and
     * clears the other.
     */
    private MicroPhoneCheckBox compereDialog_mpcb_pelnorenMic;
    private MicroPhoneCheckBox compereDialog_mpcb_otherMic;

    private BaseTextView compereDialog_btv_PelnorenMicPersonVoiceHint;
    private BaseTextView compereDialog_btv_personVoiceValue;
    private BaseTextView compereDialog_btv_accompanyVoiceValue;
    private HorizontalSlideBarView compereDialog_btv_accompanyVoiceController;
    private HorizontalSlideBarView compereDialog_hsb_personVoiceController;

    private View mRootView;

    private float mSaveAccompanyVolume; // 记录上一次调节伴奏音量的值
    private int mSaveEffectType; // 记录当前唱歌模式
    /**
     * A value of -1 means no voice volume has been set for that mode in this fragment instance.
     * operateSingEngineVolumeVoice then falls back to the stored value, and onDestroyView skips
     * persisting it.
     */
    private float mSavedPelnorenMicPersonVoice = -1; // 记录本场录制上一次调节好唱使用响亮人声的值
    private float mSavedOtherMicPersonVoice = -1; // 记录本场录制上一次使用调节其他使用响亮人声的值

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once and kept, so later calls return the same view with its
        // listeners and restored values still in place.
        if (mRootView == null) {
            mRootView = initView(inflater, container, savedInstanceState);
            addListeners(mRootView);
        } else {
            // A cached view may still be attached to its previous parent, and Android throws
            // IllegalStateException when a view that has a parent is added again, so it is
            // detached first.
            ViewParent viewParent = mRootView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The accompaniment volume and the mode are always written. Each per-mode voice is written
        // only when it is 0 or more, so a mode never switched into keeps whatever value was
        // already stored.
        float saveAccompanyVolume = mSaveAccompanyVolume;
        float savedOtherMicPersonVoice = mSavedOtherMicPersonVoice;
        float savedPelnorenMicPersonVoice = mSavedPelnorenMicPersonVoice;
        int saveEffectType = mSaveEffectType; // 记录当前唱歌模式
        HelperUtils.getHelperAppInstance().setValue("sp_key_accompany_volume", saveAccompanyVolume);
        if (savedOtherMicPersonVoice >= 0) {
            HelperUtils.getHelperAppInstance().setValue("sp_key_other_mic_person_volume", savedOtherMicPersonVoice);
        }
        if (savedPelnorenMicPersonVoice >= 0) {
            HelperUtils.getHelperAppInstance().setValue("sp_key_pelnoren_mic_person_volume", savedPelnorenMicPersonVoice);
        }
        HelperUtils.getHelperAppInstance().setValue("sp_key_effect_type", saveEffectType);
    }

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views that switchEffectType touches must all be looked up before the mode is applied
        // below.
        View view = inflater.inflate(R.layout.dialog_room_compere_tone_layout, container, false);
        compereDialog_mpcb_pelnorenMic = (MicroPhoneCheckBox) view.findViewById(R.id.compereDialog_mpcb_pelnorenMic);
        compereDialog_mpcb_pelnorenMic.setMicroPhone(R.drawable.choose_big_m_six, R.drawable.big_m_six, R.string.headset_in_type_mc);
        compereDialog_mpcb_pelnorenMic.configDrawable(R.drawable.microphone_white_hook, R.drawable.select_white_board, R.drawable.no_select_white_board);

        compereDialog_mpcb_otherMic = (MicroPhoneCheckBox) view.findViewById(R.id.compereDialog_mpcb_otherMic);
        compereDialog_mpcb_otherMic.configDrawable(R.drawable.microphone_white_hook, R.drawable.select_white_board, R.drawable.no_select_white_board);
        compereDialog_mpcb_otherMic.setMicroPhone(R.drawable.choose_big_earphone_etc, R.drawable.big_earphone_etc, R.string.headset_in_type_other);

        compereDialog_btv_personVoiceValue = (BaseTextView) view.findViewById(R.id.compereDialog_btv_personVoiceValue);
        compereDialog_btv_PelnorenMicPersonVoiceHint = (BaseTextView) view.findViewById(R.id.compereDialog_btv_PelnorenMicPersonVoiceHint);

        compereDialog_btv_accompanyVoiceValue = (BaseTextView) view.findViewById(R.id.compereDialog_btv_accompanyVoiceValue);

        compereDialog_hsb_personVoiceController = (HorizontalSlideBarView) view.findViewById(R.id.compereDialog_hsb_personVoiceController);
        // Both sliders run from 0 to 100, the same upper bound that the volume checks below
        // accept.
        compereDialog_hsb_personVoiceController.setMax(100);

        compereDialog_btv_accompanyVoiceController = (HorizontalSlideBarView) view.findViewById(R.id.compereDialog_btv_accompanyVoiceController);
        compereDialog_btv_accompanyVoiceController.setMax(100);

        // 初始化唱歌模式
        int effectType = HelperUtils.getHelperAppInstance().getIValue("sp_key_effect_type", 1);
        // Any stored type other than 1 or 2 is treated as 1, the other-mic mode; for example, a
        // stored 5 becomes 1.
        effectType = (effectType == 1 || effectType == 2) ? effectType : 1;

        switchEffectType(effectType);

        SingEngine singEngine = AudioEngine.instance().singEngine();

        // 初始化伴奏音量
        mSaveAccompanyVolume = HelperUtils.getHelperAppInstance().getFValue("sp_key_accompany_volume", -1);
        if (mSaveAccompanyVolume < 0) {
            // Example: with nothing stored and the engine reporting 0 or 120, both fall back to 35
            // and the engine is updated; an engine value of 60 is kept and not written back.
            mSaveAccompanyVolume = singEngine.getVolumeAccompany();// 获取设定的伴奏音量
            if (mSaveAccompanyVolume <= 0 || mSaveAccompanyVolume > 100) { // 没有检测到设定的伴奏音量(或超过最大音量)就设置默认值
                mSaveAccompanyVolume = 35; // 设定默认伴奏音量
                singEngine.setVolumeAccompany(mSaveAccompanyVolume);
            }
        } else {

            // A stored value is pushed to the engine only when it differs; for example, a stored
            // 50 with the engine at 35 sets the engine to 50.
            if (singEngine.getVolumeAccompany() != mSaveAccompanyVolume) {
                singEngine.setVolumeAccompany(mSaveAccompanyVolume);
            }
        }

        if (mSaveAccompanyVolume < 0) {
            mSaveAccompanyVolume = 0;
        }
        // The float is truncated for the slider and label, so 50.7 shows as 50 while the field
        // keeps 50.7 for saving.
        int accompanyVolume = (int) mSaveAccompanyVolume;
        compereDialog_btv_accompanyVoiceController.setCurrent(accompanyVolume);
        compereDialog_btv_accompanyVoiceValue.setText(String.valueOf(accompanyVolume));
        return view;
    }

    private void addListeners(View view) {

        // One listener instance serves both check boxes and tells them apart by view id.
        InnerClickListener innerClickListener = new InnerClickListener();
        compereDialog_mpcb_pelnorenMic.setOnClickListener(innerClickListener);
        compereDialog_mpcb_otherMic.setOnClickListener(innerClickListener);

        compereDialog_hsb_personVoiceController.setOnProgressChangedListener(new BaseOnProgressChangedListener() {
            @Override
            public void onStartTrackingTouch(BaseProgressBar baseProgressBar) {

            }

            @Override
            public void onStopTrackingTouch(BaseProgressBar baseProgressBar) {
                // The volume goes to the engine only when the drag ends, and only into the slot of
                // the current mode. Type 1 is the other mic and type 2 is the Pelnoren mic.
                // onSlideChanged only updates the label while dragging.
                int current = baseProgressBar.getCurrent();
                AudioEngine.instance().singEngine().setVolumeVoice(current);
                if (mSaveEffectType == 1) {
                    mSavedOtherMicPersonVoice = current;
                } else if (mSaveEffectType == 2) {
                    mSavedPelnorenMicPersonVoice = current;
                }
            }

            @Override
            public void onSlideChanged(boolean b, int current) {
                if (compereDialog_btv_personVoiceValue != null) {
                    compereDialog_btv_personVoiceValue.setText(String.valueOf(current));
                }
            }
        });

        compereDialog_btv_accompanyVoiceController.setOnProgressChangedListener(new BaseOnProgressChangedListener() {
            @Override
            public void onStartTrackingTouch(BaseProgressBar baseProgressBar) {

            }

            @Override
            public void onStopTrackingTouch(BaseProgressBar baseProgressBar) {
                // Unlike the voice slider, the accompaniment value does not depend on the mode and
                // always goes into the same field.
                int current = baseProgressBar.getCurrent();
                AudioEngine.instance().singEngine().setVolumeAccompany(current);
                mSaveAccompanyVolume = current;
            }

            @Override
            public void onSlideChanged(boolean b, int current) {
                if (compereDialog_btv_accompanyVoiceValue != null) {
                    compereDialog_btv_accompanyVoiceValue.setText(String.valueOf(current));
                }
            }
        });
    }

    private class InnerClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            // The Pelnoren mic box maps to effect 2 and the other-mic box to effect 1. These are
            // the same ids the stored effect type is checked against.
            if (v.getId() == R.id.compereDialog_mpcb_pelnorenMic) {
                switchEffectType(2);
            } else if (v.getId() == R.id.compereDialog_mpcb_otherMic) {
                switchEffectType(1);
            }
        }
    }

    /**
     * 切换唱歌模式
     *
     * @param effectId 唱歌模式（2：好唱麦克风，其他：其他麦克风）
     */
    private void switchEffectType(int effectId) {
        float effectTypeVolume;

        // The mode is recorded first so that the voice slider's release handler writes into the
        // field for this mode.
        mSaveEffectType = effectId; // 记录当前的唱歌模式

        if (effectId == 2) { // 好唱模式

            compereDialog_mpcb_pelnorenMic.setSelected(true);
            compereDialog_mpcb_otherMic.setSelected(false);
            compereDialog_btv_PelnorenMicPersonVoiceHint.setVisibility(View.VISIBLE);
            // In Pelnoren mode the numeric label is hidden and a hint is shown in its place. The
            // label text is still updated below.
            compereDialog_btv_personVoiceValue.setVisibility(View.GONE);
            // The resolved volume replaces the session field, so after the first switch into a
            // mode its field is no longer -1, and later switches reuse it instead of reading the
            // stored value.
            mSavedPelnorenMicPersonVoice = operateSingEngineVolumeVoice(effectId, mSavedPelnorenMicPersonVoice);
            effectTypeVolume = mSavedPelnorenMicPersonVoice;
        } else { // 其他麦克风模式

            compereDialog_mpcb_pelnorenMic.setSelected(false);
            compereDialog_mpcb_otherMic.setSelected(true);
            compereDialog_btv_PelnorenMicPersonVoiceHint.setVisibility(View.GONE);
            compereDialog_btv_personVoiceValue.setVisibility(View.VISIBLE);
            mSavedOtherMicPersonVoice = operateSingEngineVolumeVoice(effectId, mSavedOtherMicPersonVoice);
            effectTypeVolume = mSavedOtherMicPersonVoice;
        }

        // The slider and the label both show the resolved volume truncated to an int.
        int volume = (int) effectTypeVolume;
        compereDialog_hsb_personVoiceController.setCurrent(volume);
        compereDialog_btv_personVoiceValue.setText(String.valueOf(volume));

    }

    /**
     * 用于对单例{@link SingEngine}的音量进行操作，并设定{@link SingEngine}的唱歌模式
     *
     * @param effectId                 唱歌模式
     * @param notChangedVolumeResource 本场记录的人声音量，小于0时读取保存的值
     */
    private float operateSingEngineVolumeVoice(int effectId, float notChangedVolumeResource) {
        // The effect id is set on the engine before the voice volume below is read and written.
        // When nothing is stored, SingEngine.getDefaultVoice supplies the default for this id.
        AudioEngine.instance().singEngine().setEffectId(effectId);

        SingEngine singEngine = AudioEngine.instance().singEngine();
        // A session value of 0 or more wins. Otherwise the stored per-mode value is used. Effect 1
        // reads the other-mic key, and any other id reads the Pelnoren key.
        float volumeVoice = notChangedVolumeResource >= 0 ? notChangedVolumeResource : HelperUtils.getHelperAppInstance().getFValue(effectId == 1 ? "sp_key_other_mic_person_volume" : "sp_key_pelnoren_mic_person_volume", SingEngine.getDefaultVoice(effectId));
        // The result always ends up between 0 and 100. A session -1 with nothing stored and a
        // negative default gives 40 and sets the engine. A stored 130 also becomes 40 and is
        // written only if the engine is not already at 40. A session 60 is used directly.
        if (volumeVoice < 0) { // 没有检测到设定的人声音量
            volumeVoice = 40; // 设定默认人声音量
            singEngine.setVolumeVoice(volumeVoice);
        } else { // 检测到设定的人声音量

            if (volumeVoice > 100) { // 大于最大音量
                volumeVoice = 40; // 设定默认人声音量
            }

            if (singEngine.getVolumeVoice() != volumeVoice) {
                singEngine.setVolumeVoice(volumeVoice);
            }
        }
        return volumeVoice;
    }
}
