/*
 * Shows a bottom dialog where a singer in a room tunes their live audio and sees a lyric preview.
 * The panel covers reverberation and effect presets (with a strength sub-page), in-ear loopback,
 * pitch steps, and accompaniment, voice and guide volumes. The static showDialog keeps at most one
 * live instance through a weak reference and fills its fields before showing it. onViewCreated
 * builds each area from those fields and subscribes to the tune module and to EventProxy events.
 * onViewDestroyed releases those subscriptions, and onDismiss saves and reports the final
 * settings. Closing first plays the MotionLayout back to its start state, and the real dismiss
 * runs only when that transition completes.
 */
package com.pelnoren.chunk.controller.dialog.room.tune;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.motion.widget.TransitionAdapter;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.lyric.info.NewLrcSentence;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.lyric.view.LyricView3;
import com.pelnoren.chunk.app.lyric.view.LyricView3ExtendChorus;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.tools.hint.popup.PopupConfig;
import com.pelnoren.chunk.app.tools.hint.popup.PopupHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.MuteLampView;
import com.pelnoren.chunk.app.widget.TuneVolumeSeekBar;
import com.pelnoren.chunk.app.widget.recycler.FixScrollToCenterLinearLayoutManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.room.manage.TuneParametersModule;
import com.pelnoren.chunk.controller.activity.room.manage.controller.tune.TuneController;
import com.pelnoren.chunk.controller.adapter.room.effect.RoomSingTuneEffectsAdapter;
import com.pelnoren.chunk.controller.adapter.room.effect.RoomSingTuneReverberationsAdapter;
import com.pelnoren.chunk.controller.dialog.TuneConfirmDialog;
import com.pelnoren.chunk.controller.manage.stream.StreamManager;
import com.pelnoren.chunk.model.accompany.AccompanyConfig;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.accompany.NormalRoomPushStreamParams;
import com.pelnoren.chunk.model.room.audio.RoomEffectType;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports a fixed priority of 200 through providePriority. All collaborators arrive as plain
 * fields set by showDialog, not through fragment arguments, so a recreated instance would have
 * them null; onViewCreated dismisses in that case.
 */
public class RoomSingTuneDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {
    /**
     * Holds the most recently shown instance. Every reader copies it into a local first, so a
     * concurrent reset to null cannot land between the null check and the use.
     */
    private static volatile WeakReference<RoomSingTuneDialog> gDialog;

    /**
     * Any earlier instance is dismissed before the activity check. A finishing activity therefore
     * still closes the old dialog but opens no new one. The new instance is registered in gDialog
     * before it is shown, so dismissDialog can reach it straight away.
     */
    public static void showDialog(FragmentActivity activity,
                                  MicQueueUserEntity anchor,
                                  boolean isSelfAnchor,
                                  NormalRoomPushStreamParams pushStreamParams,
                                  TuneParametersModule tuneParametersModule,
                                  boolean isOriginalSingExists,
                                  boolean disableOriginalSing,
                                  LyricView3ExtendChorus roomLyricView,
                                  TuneVipEffectListener tuneVipEffectListener,
                                  onDismissListener dismissListener) {
        WeakReference<RoomSingTuneDialog> weakGDialog = gDialog;
        if (weakGDialog != null) {
            RoomSingTuneDialog dialog = weakGDialog.get();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        // Returns after the old dialog is closed, so no instance is created for an activity that
        // is gone or going.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        RoomSingTuneDialog roomSingTuneDialog = new RoomSingTuneDialog();
        roomSingTuneDialog.setDependentActivity(activity);
        // Registered before the fields are copied and before show(). onDismiss uses identity with
        // this reference to decide whether to save the tune parameters.
        gDialog = new WeakReference<>(roomSingTuneDialog);

        roomSingTuneDialog.mAnchor = anchor;
        roomSingTuneDialog.isSelfAnchor = isSelfAnchor;
        roomSingTuneDialog.mPushStreamParams = pushStreamParams;
        roomSingTuneDialog.mTuneParametersModule = tuneParametersModule;
        roomSingTuneDialog.isOriginalSingExists = isOriginalSingExists;
        roomSingTuneDialog.disableOriginalSing = disableOriginalSing;
        roomSingTuneDialog.roomLyricView = roomLyricView;
        roomSingTuneDialog.mListener = tuneVipEffectListener;
        roomSingTuneDialog.mDismissListener = dismissListener;

        DialogHint.make(roomSingTuneDialog).show();
    }

    /**
     * gDialog is cleared before the dismiss. When the dismissed instance's onDismiss later runs,
     * it finds no matching reference and skips the save step, though it still reports the tuning.
     */
    public static void dismissDialog() {
        WeakReference<RoomSingTuneDialog> weakGDialog = gDialog;
        gDialog = null;

        if (weakGDialog != null) {
            RoomSingTuneDialog dialog = weakGDialog.get();
            // Only a dialog that is actually showing is dismissed; a collected or never-shown
            // instance is left alone.
            if (dialog != null
                    && dialog.getDialog() != null
                    && dialog.getDialog().isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Page state 0 shows the tune panel. States 1 and 2 slide in the custom strength area for the
     * selected reverberation or effect. The state also decides what the reset button restores.
     */
    private final int PAGE_STATE_NORMAL = 0;
    private final int PAGE_STATE_REVERBERATION_STRENGTH = 1;
    private final int PAGE_STATE_EFFECT_STRENGTH = 2;
    /**
     * Drawable-scheme URI of the default avatar. It is built once in the constructor and used
     * wherever there is no duet deputy to show.
     */
    private final String noneUserAvatarUri;
    /**
     * Avatar display options with duplicate URI loading turned off, shared by the anchor and
     * deputy avatars in the labels.
     */
    private final DisplayImageOptions mAvatarDisplayOptions;

    /**
     * Set only by showDialog. Told when the view is created and destroyed, together with whether
     * the lyric area is visible.
     */
    private onDismissListener mDismissListener;
    /**
     * Told when a VIP reverberation or effect is tapped but the module reports VIP effects
     * unusable and tuning is not globally enabled.
     */
    private TuneVipEffectListener mListener;
    /**
     * True when the local user is the anchor. It picks saveAnchorAll or saveDeputyAll, enables
     * pitch and accompaniment editing, and decides which duet label reads as the local user.
     */
    private boolean isSelfAnchor;
    private MicQueueUserEntity mAnchor;
    private NormalRoomPushStreamParams mPushStreamParams;
    private TuneParametersModule mTuneParametersModule;
    /**
     * Gates the guide toggle (a toast when false) and the full-alpha look of the guide status.
     */
    private boolean isOriginalSingExists;
    /**
     * When true, the guide volume, its background button and its status icon and text are all
     * hidden, so the guide click branch is never reached.
     */
    private boolean disableOriginalSing;
    /**
     * The lyric view outside this dialog. Duet characters are cloned from it, and text lyrics sync
     * their scroll to it.
     */
    private LyricView3ExtendChorus roomLyricView;
    /**
     * Each of the three subscriptions is created during onViewCreated and released exactly once in
     * onViewDestroyed.
     */
    private Subscription mDuetDeputyPitchLevelChangedSubscription;
    private Subscription mHeadsetStatusSubscription;
    private Subscription mDuetSingingCharacterChangedSubscription;
    /**
     * Last character passed to refreshDuetSingingCharacter. It starts at 0, so the first animated
     * refresh snaps the labels instead of fading them.
     */
    private int mDuetSingingCharacter = 0;
    /**
     * Whether a duet deputy is currently present. When false, refreshDuetSingingCharacter hides
     * both singing labels whatever the character is.
     */
    private boolean hasDuetDeputy = false;

    /**
     * View references below are bound in onInflateView and stay null until then; dismiss() checks
     * the container for null for that reason.
     */
    private MotionLayout roomSingTuneDialog_ml_container;
    private ConstraintLayout roomSingTuneDialog_cl_lyricArea;
    private ConstraintLayout roomSingTuneDialog_cl_tunePanel;
    private ConstraintLayout roomSingTuneDialog_cl_customStrengthArea;
    private ImageView roomSingTuneDialog_iv_close;
    private LyricView3ExtendChorus roomSingTuneDialog_lv_lyric;
    private MuteLampView roomSingTuneDialog_mv_muteLamp;
    private LinearLayout roomSingTuneDialog_ll_anchorSinging;
    private ImageView roomSingTuneDialog_iv_anchorAvatar;
    private TextView roomSingTuneDialog_tv_anchorSinging;
    private LinearLayout roomSingTuneDialog_ll_deputySinging;
    private ImageView roomSingTuneDialog_iv_deputyAvatar;
    private TextView roomSingTuneDialog_tv_deputySinging;
    private TextView roomSingTuneDialog_tv_reverberation;
    private TextView roomSingTuneDialog_tv_effect;
    private View roomSingTuneDialog_v_effectTypeIndicator;
    private RecyclerView roomSingTuneDialog_rv_reverberations;
    private RecyclerView roomSingTuneDialog_rv_effects;
    private ConstraintLayout roomSingTuneDialog_cl_loopbackArea;
    private ConstraintLayout roomSingTuneDialog_cl_pitchArea;
    private TuneVolumeSeekBar roomSingTuneDialog_tvs_accompanyVolume;
    private TuneVolumeSeekBar roomSingTuneDialog_tvs_voiceVolume;
    private View roomSingTuneDialog_v_guideBg;
    private ImageView roomSingTuneDialog_iv_guideStatus;
    private TextView roomSingTuneDialog_tv_guideStatus;
    private TuneVolumeSeekBar roomSingTuneDialog_tvs_guideVolume;
    private TextView roomSingTuneDialog_tv_customStrengthTitle;
    private ImageView roomSingTuneDialog_iv_customStrengthReset;
    private TextView roomSingTuneDialog_tv_customStrengthReset;
    private ImageView roomSingTuneDialog_iv_customStrengthAreaClose;
    private TuneVolumeSeekBar roomSingTuneDialog_tvs_customStrengthVolume;
    private LinearLayout roomSingTuneDialog_ll_volumeIndicator;
    private TextView roomSingTuneDialog_tv_volumeIndicatorVolume;
    private LinearLayout roomSingTuneDialog_ll_customStrengthVolumeIndicator;
    private TextView roomSingTuneDialog_tv_customStrengthVolumeIndicatorVolume;

    /**
     * Holders and adapters created in the init methods of onViewCreated. Click handlers reach them
     * through these fields.
     */
    private TuneLoopbackAreaHolder mLoopbackAreaHolder;
    private TunePitchAreaHolder mPitchAreaHolder;
    private RoomSingTuneReverberationsAdapter mReverberationsAdapter;
    private RoomSingTuneEffectsAdapter mEffectsAdapter;

    /**
     * Only changePageState writes this. Because the animator does not exist before the first
     * layout, the state stays 0 until then.
     */
    private int mPageState = PAGE_STATE_NORMAL;
    /**
     * Created in the first global layout callback. While null, changePageState does nothing and
     * isAnimating reports false.
     */
    private ValueAnimator mPageStateAnimator;
    /**
     * True while the lyric view shows only the first part of a half-song duet lyric. Event 32 with
     * section mode 0 swaps in the full lyric once and clears it.
     */
    private boolean isDisplayingHalfLyric;

    /**
     * One listener serves every clickable view and dispatches on view id. All clicks are dropped
     * while the page slide is running, or once the push parameters are gone.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            NormalRoomPushStreamParams pushStreamParams = mPushStreamParams;
            if (v == null
                    || isAnimating()
                    || pushStreamParams == null) {
                return;
            }

            int id = v.getId();
            if (id == R.id.roomSingTuneDialog_tv_reverberation) {
                // The reverberation tab shows its list and moves the indicator under it; the
                // effect tab does the mirror image.
                changeTuneTab(true);
            } else if (id == R.id.roomSingTuneDialog_tv_effect) {
                changeTuneTab(false);
            } else if (id == R.id.roomSingTuneDialog_lv_lyric
                    || id == R.id.roomSingTuneDialog_ml_container) {
                dismiss();
            } else if (id == R.id.roomSingTuneDialog_iv_close) {
                restorePageOrDismiss();
            } else if (id == R.id.roomSingTuneDialog_v_guideBg) {
                if (!isOriginalSingExists) {
                    ToastUtils.showText(R.string.original_none);
                    return;
                }

                TuneParametersModule tuneParametersModule = mTuneParametersModule;
                if (tuneParametersModule == null) {
                    ToastUtils.showText(R.string.original_unknown_error);
                    return;
                }

                if (!tuneParametersModule.headset().isAnyHeadsetConnected()) {
                    ToastUtils.showText(R.string.original_none_headset_hint);
                    return;
                }

                if (!tuneParametersModule.originalSing().hasOriginalSing()) {
                    ToastUtils.showText(R.string.original_unknown_error);
                    return;
                }

                // For a non-anchor the guide cannot be switched while the module's pitch level is
                // off its default. This matches the greyed state set when the anchor's pitch
                // differs.
                if (!isSelfAnchor
                        && tuneParametersModule.tune().providePitchLevel() != tuneParametersModule.tune().provideDefaultPitchLevel()) {
                    ToastUtils.showText(R.string.room_duet_guide_disable_by_anchor_pitch);
                    return;
                }

                // The module chooses the next status in its cycle. Only a real change is applied
                // and redrawn, so a cycle that returns the same status leaves everything
                // untouched.
                int originStatus = tuneParametersModule.originalSing().getOriginalStatus();
                int newStatus = tuneParametersModule.originalSing().findNextOriginalStatus();
                if (newStatus != originStatus) {
                    tuneParametersModule.originalSing().setOriginalSingMode(newStatus);
                    updateGuideStatus(newStatus, isOriginalSingExists);
                    // 2: smart guide mode
                    if (newStatus == 2) {
                        // The smart-mode count on the helper is bumped only when the module wants
                        // the hint during this song. The three-second popup above the tapped view
                        // then appears only if the helper still allows the bubble.
                        if (mTuneParametersModule.needShowSmartGuideHintDuringCurrentSing()) {
                            HelperUtils.getHelperAppInstance().addOpenOriginalSmartModeCount();
                            boolean canShowHintPopup = HelperUtils.getHelperAppInstance().canShowOriginalSmartModeBubble();
                            if (canShowHintPopup) {
                                showGuideSingPopup(v, R.string.mood_record_guide_smart_mode_hint);
                            }
                        }
                    }
                    // Any non-zero guide status forces the pitch back to its default level. The
                    // pitch area is redrawn with that level and the unchanged bounds, and
                    // changePitch refuses steps while the guide is on.
                    if (newStatus != 0
                            && tuneParametersModule.tune().providePitchLevel() != tuneParametersModule.tune().provideDefaultPitchLevel()) {
                        tuneParametersModule.tune().changePitchLevel(tuneParametersModule.tune().provideDefaultPitchLevel());
                        TunePitchAreaHolder pitchAreaHolder = mPitchAreaHolder;
                        if (pitchAreaHolder != null) {
                            pitchAreaHolder.updatePitchStatus(tuneParametersModule.tune().providePitchLevel(),
                                    tuneParametersModule.tune().providePitchMinLevel(),
                                    tuneParametersModule.tune().providePitchMaxLevel());
                        }
                    }
                }
            } else if (id == R.id.roomSingTuneDialog_iv_customStrengthAreaClose) {
                // Returning to the normal page also passes a null seek listener, so the strength
                // slider stops writing to the last chosen reverberation or effect.
                changePageState(PAGE_STATE_NORMAL, null);
            } else if (id == R.id.roomSingTuneDialog_iv_customStrengthReset
                    || id == R.id.roomSingTuneDialog_tv_customStrengthReset) {
                TuneParametersModule tuneParametersModule = mTuneParametersModule;
                if (tuneParametersModule == null) {
                    return;
                }

                // Reset restores the default strength of whichever item opened the page. It writes
                // it to the module and moves the slider, which does not go through the seek
                // listener.
                if (mPageState == PAGE_STATE_REVERBERATION_STRENGTH) {
                    RoomReverberationType reverberationType = tuneParametersModule.tune().provideReverberation();
                    // With no reverberation selected there is nothing to reset, and the tap does
                    // nothing.
                    if (reverberationType != null) {
                        int defaultStrengthValue = reverberationType.defaultStrengthValue;
                        tuneParametersModule.tune().changeReverberationStrength(reverberationType, defaultStrengthValue);
                        roomSingTuneDialog_tvs_customStrengthVolume.setProgress(defaultStrengthValue);
                    }
                } else if (mPageState == PAGE_STATE_EFFECT_STRENGTH) {
                    RoomEffectType effectType = tuneParametersModule.tune().provideEffect();
                    int defaultStrengthValue = effectType.defaultStrengthValue;
                    tuneParametersModule.tune().changeEffectStrength(effectType, defaultStrengthValue);
                    roomSingTuneDialog_tvs_customStrengthVolume.setProgress(defaultStrengthValue);
                }
            }
        }
    };

    /**
     * Registered for events 28 and 30 whenever a lyric exists, and also for 31, 32 and 29 in duet
     * mode. Any event that arrives after the push parameters become null closes the dialog.
     */
    private final EventObserver mEventObserver = new EventObserver() {
        @Override
        public void onNotify(Object eventDispatcher, int event, Object... args) {
            NormalRoomPushStreamParams pushStreamParams = mPushStreamParams;
            if (pushStreamParams == null) {
                dismiss();
                return;
            }

            // Event 28 carries two integers; the second is the playback progress that drives both
            // the lyric view and the mute lamp countdown.
            if (event == 28
                    && args != null
                    && args.length == 2
                    && args[0] instanceof Integer
                    && args[1] instanceof Integer) {
                int progress = (int) args[1];
                roomSingTuneDialog_lv_lyric.updateProgress(progress, false);
                roomSingTuneDialog_mv_muteLamp.setProgress(progress);
            } else if (event == 31
                    && args != null
                    && args.length == 3
                    && args[0] instanceof MicQueueUserEntity) {
                MicQueueUserEntity replaceDeputy = (MicQueueUserEntity) args[0];
                CurrentDuetDeputyUserEntity currentDeputy = (CurrentDuetDeputyUserEntity) args[2];
                if (mAnchor == null
                        || !TextUtils.equals(mAnchor.getTaskId(), replaceDeputy.getTaskId())) {
                    dismiss();
                    return;
                }

                // The deputy flag and avatar are refreshed before the label refresh. A missing
                // deputy shows the default avatar and hides both singing labels.
                hasDuetDeputy = currentDeputy != null;
                String currentDeputyPortrait = currentDeputy == null ? noneUserAvatarUri : currentDeputy.getPortrait();
                roomSingTuneDialog_lv_lyric.configDestinationAvatar(currentDeputyPortrait);
                ImageLoader.ins().displayGifImage(currentDeputyPortrait, roomSingTuneDialog_iv_deputyAvatar, mAvatarDisplayOptions);

                // 刷新唱歌状态
                refreshDuetSingingCharacter(mDuetSingingCharacter, hasDuetDeputy, false);
            } else if (event == 32
                    && args.length == 2
                    && args[0] instanceof Integer
                    && args[1] instanceof Integer) {
                // The first integer is a section mode. Mode 0 while the half lyric is shown
                // reloads the full lyric at the current and minimum progress, with no lock end. It
                // then re-splits it into duet characters, which happens once because the flag is
                // cleared.
                int sectionMode = (int) args[0];
                if (isDisplayingHalfLyric
                        && sectionMode == 0) {
                    isDisplayingHalfLyric = false;
                    NewLyricInfo lyricInfo = pushStreamParams.getLyric();
                    roomSingTuneDialog_lv_lyric.config(lyricInfo, roomSingTuneDialog_lv_lyric.getCurrentProgress(), false, roomSingTuneDialog_lv_lyric.getMinimumProgress(), -1);
                    roomSingTuneDialog_lv_lyric.allocateCharacters(NewLyricParse.getInstance().parseDuetSection(lyricInfo), false);
                }
            } else if (event == 29
                    && args.length == 3
                    && args[0] instanceof MicQueueUserEntity
                    && args[1] instanceof Integer
                    && args[2] instanceof Integer) {
                // Event 29 carries the anchor and two integers that are passed on as anchor and
                // deputy difficulties. They apply only when the task id matches this dialog's
                // anchor.
                MicQueueUserEntity anchor = (MicQueueUserEntity) args[0];
                int anchorDifficulty = (int) args[1];
                int deputyDifficulty = (int) args[2];
                if (mAnchor != null
                        && TextUtils.equals(mAnchor.getTaskId(), anchor.getTaskId())) {
                    roomSingTuneDialog_lv_lyric.replaceSourceCharacter(anchorDifficulty, deputyDifficulty);
                }
            }
        }
    };

    /**
     * Built only for duet lyrics in initLyricArea. Each fades one singing label in and the other
     * out over 1000 ms, and they stay null otherwise.
     */
    private AnimatorSet mCharacterChangedToAnchorAnimator;
    private AnimatorSet mCharacterChangedToDeputyAnimator;

    /**
     * The default-avatar URI and avatar options are computed once per instance, so both final
     * fields are ready before any view or event code runs.
     */
    public RoomSingTuneDialog() {
        noneUserAvatarUri = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.public_room_library_icn_defavatar));
        mAvatarDisplayOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .build();
    }

    @Override
    public Dialog onCreateDialog(Context context, Bundle savedInstanceState) {
        // Back goes through restorePageOrDismiss, so a back press on the strength page only slides
        // back to the tune panel.
        return new Dialog(context, this.getTheme()) {
            @Override
            public void onBackPressed() {
                restorePageOrDismiss();
            }
        };
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragment;
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        // The status bar setup is applied before the base class finishes creating the dialog, then
        // cancel on outside touch is turned on.
        supportStatusBar(false, false);
        super.onDialogCreated(dialog);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Saving happens only when this instance is still the one in gDialog; one replaced by a newer
     * dialog or cleared by dismissDialog skips it. Reporting the final tuning to BehaviorManager
     * happens on every dismiss that still has a module.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        WeakReference<RoomSingTuneDialog> weakGDialog = gDialog;
        TuneParametersModule tuneParametersModule = mTuneParametersModule;

        if (weakGDialog != null
                && weakGDialog.get() == this) {
            if (tuneParametersModule != null) {
                // The anchor and the deputy keep separate saved parameter sets, chosen by
                // isSelfAnchor.
                if (isSelfAnchor) {
                    tuneParametersModule.saveAnchorAll();
                } else {
                    tuneParametersModule.saveDeputyAll();
                }
            }

            // gDialog is checked again after saving, so a newer instance registered meanwhile is
            // not cleared.
            if (gDialog == weakGDialog) {
                weakGDialog.clear();
                gDialog = null;
            }
        }

        if (tuneParametersModule != null) {
            TuneController.Tune tune = tuneParametersModule.tune();
            if (tune != null) {
                RoomReverberationType roomReverberationType = tune.provideReverberation();
                // Missing reverberation or effect selections are reported as engine id 0.
                int reverberationId = roomReverberationType == null ? 0 : roomReverberationType.engineId;
                RoomEffectType roomEffectType = tune.provideEffect();
                int effectId = roomEffectType == null ? 0 : roomEffectType.engineId;
                TuneController.Headset headset = tuneParametersModule.headset();
                TuneController.OriginalSing originalSing = tuneParametersModule.originalSing();
                if (headset != null && originalSing != null) {
                    RoomManager roomManager = RoomManager.currentNullableInstance();
                    int roomId = 0;
                    int accompanyId = 0;
                    if (roomManager != null) {
                        // Room and accompaniment ids stay 0 when there is no current room. The
                        // configured room id is parsed with Integer.parseInt, so it must be a
                        // decimal string.
                        roomId = Integer.parseInt(roomManager.getConfigurationManager().getRoomId());
                        // The accompaniment id comes from the first mic-sequence entry and stays 0
                        // when that entry or its accompaniment is missing.
                        MicQueueUserEntity microphoneSequence = roomManager.getMembersAndMicSequenceManager().getFirstMicSequence();
                        if (microphoneSequence != null) {
                            AccompanyEntity accompany = microphoneSequence.getAccompany();
                            if (accompany != null) {
                                accompanyId = accompany.getAccompanyId();
                            }
                        }
                    }
                    // The guide status is reduced to 0 for off and 1 for any other mode, and
                    // loopback to 1 or 0. Volumes and pitch are sent as the module currently
                    // provides them.
                    BehaviorManager.ins().singSetTuning(reverberationId,
                            effectId,
                            tune.providePersonVolume(),
                            tune.provideAccompanyVolume(),
                            originalSing.getOriginalStatus() == 0 ? 0 : 1,
                            originalSing.provideOriginalSingVolume(),
                            tune.providePitchLevel(),
                            headset.isLoopbackOn() ? 1 : 0,
                            accompanyId,
                            roomId);
                }
            }
        }
    }

    /**
     * Once the container is laid out, closing plays the transition back to start. The listener
     * added in onViewCreated then calls the base dismiss. Before layout, for example when
     * onViewCreated rejects missing inputs, the base dismiss runs at once.
     */
    @Override
    public void dismiss() {
        if (roomSingTuneDialog_ml_container != null
                && roomSingTuneDialog_ml_container.isLaidOut()) {
            roomSingTuneDialog_ml_container.transitionToStart();
        } else {
            super.dismiss();
        }
    }

    @Override
    protected String provideTag() {
        return "RoomSingTuneDialog";
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        // Binds every view used later. The two preset lists get horizontal layout managers here
        // because the adapters assume horizontal scrolling to the selected item.
        View contentView = inflater.inflate(R.layout.dialog_room_sing_tune, container);
        roomSingTuneDialog_ml_container = contentView.findViewById(R.id.roomSingTuneDialog_ml_container);
        roomSingTuneDialog_cl_lyricArea = contentView.findViewById(R.id.roomSingTuneDialog_cl_lyricArea);
        roomSingTuneDialog_cl_tunePanel = contentView.findViewById(R.id.roomSingTuneDialog_cl_tunePanel);
        roomSingTuneDialog_cl_customStrengthArea = contentView.findViewById(R.id.roomSingTuneDialog_cl_customStrengthArea);
        roomSingTuneDialog_lv_lyric = contentView.findViewById(R.id.roomSingTuneDialog_lv_lyric);
        roomSingTuneDialog_mv_muteLamp = contentView.findViewById(R.id.roomSingTuneDialog_mv_muteLamp);
        roomSingTuneDialog_ll_anchorSinging = contentView.findViewById(R.id.roomSingTuneDialog_ll_anchorSinging);
        roomSingTuneDialog_iv_anchorAvatar = contentView.findViewById(R.id.roomSingTuneDialog_iv_anchorAvatar);
        roomSingTuneDialog_tv_anchorSinging = contentView.findViewById(R.id.roomSingTuneDialog_tv_anchorSinging);
        roomSingTuneDialog_ll_deputySinging = contentView.findViewById(R.id.roomSingTuneDialog_ll_deputySinging);
        roomSingTuneDialog_iv_deputyAvatar = contentView.findViewById(R.id.roomSingTuneDialog_iv_deputyAvatar);
        roomSingTuneDialog_tv_deputySinging = contentView.findViewById(R.id.roomSingTuneDialog_tv_deputySinging);
        roomSingTuneDialog_tv_reverberation = contentView.findViewById(R.id.roomSingTuneDialog_tv_reverberation);
        roomSingTuneDialog_tv_effect = contentView.findViewById(R.id.roomSingTuneDialog_tv_effect);
        roomSingTuneDialog_v_effectTypeIndicator = contentView.findViewById(R.id.roomSingTuneDialog_v_effectTypeIndicator);
        roomSingTuneDialog_iv_close = contentView.findViewById(R.id.roomSingTuneDialog_iv_close);
        roomSingTuneDialog_rv_reverberations = contentView.findViewById(R.id.roomSingTuneDialog_rv_reverberations);
        roomSingTuneDialog_rv_reverberations.setLayoutManager(new FixScrollToCenterLinearLayoutManager(roomSingTuneDialog_rv_reverberations.getContext(), RecyclerView.HORIZONTAL, false));
        roomSingTuneDialog_rv_effects = contentView.findViewById(R.id.roomSingTuneDialog_rv_effects);
        roomSingTuneDialog_rv_effects.setLayoutManager(new FixScrollToCenterLinearLayoutManager(roomSingTuneDialog_rv_effects.getContext(), RecyclerView.HORIZONTAL, false));
        roomSingTuneDialog_cl_loopbackArea = contentView.findViewById(R.id.roomSingTuneDialog_cl_loopbackArea);
        roomSingTuneDialog_cl_pitchArea = contentView.findViewById(R.id.roomSingTuneDialog_cl_pitchArea);
        roomSingTuneDialog_tvs_accompanyVolume = contentView.findViewById(R.id.roomSingTuneDialog_tvs_accompanyVolume);
        roomSingTuneDialog_tvs_voiceVolume = contentView.findViewById(R.id.roomSingTuneDialog_tvs_voiceVolume);
        roomSingTuneDialog_v_guideBg = contentView.findViewById(R.id.roomSingTuneDialog_v_guideBg);
        roomSingTuneDialog_iv_guideStatus = contentView.findViewById(R.id.roomSingTuneDialog_iv_guideStatus);
        roomSingTuneDialog_tv_guideStatus = contentView.findViewById(R.id.roomSingTuneDialog_tv_guideStatus);
        roomSingTuneDialog_tvs_guideVolume = contentView.findViewById(R.id.roomSingTuneDialog_tvs_guideVolume);
        roomSingTuneDialog_tv_customStrengthTitle = contentView.findViewById(R.id.roomSingTuneDialog_tv_customStrengthTitle);
        roomSingTuneDialog_iv_customStrengthReset = contentView.findViewById(R.id.roomSingTuneDialog_iv_customStrengthReset);
        roomSingTuneDialog_tv_customStrengthReset = contentView.findViewById(R.id.roomSingTuneDialog_tv_customStrengthReset);
        roomSingTuneDialog_iv_customStrengthAreaClose = contentView.findViewById(R.id.roomSingTuneDialog_iv_customStrengthAreaClose);
        roomSingTuneDialog_tvs_customStrengthVolume = contentView.findViewById(R.id.roomSingTuneDialog_tvs_customStrengthVolume);
        roomSingTuneDialog_ll_volumeIndicator = contentView.findViewById(R.id.roomSingTuneDialog_ll_volumeIndicator);
        roomSingTuneDialog_tv_volumeIndicatorVolume = contentView.findViewById(R.id.roomSingTuneDialog_tv_volumeIndicatorVolume);
        roomSingTuneDialog_ll_customStrengthVolumeIndicator = contentView.findViewById(R.id.roomSingTuneDialog_ll_customStrengthVolumeIndicator);
        roomSingTuneDialog_tv_customStrengthVolumeIndicatorVolume = contentView.findViewById(R.id.roomSingTuneDialog_tv_customStrengthVolumeIndicatorVolume);
        return contentView;
    }

    /**
     * Sets up the window, arms the first-layout page setup, rejects missing inputs, then builds
     * each area in turn. It adds deputy-only anchor syncing, greys the guide when pitch is off
     * default, and finally tells the dismiss listener the view is ready.
     */
    @Override
    protected void onViewCreated() {
        supportStatusBar(false);
        // The root fills the window, the pages at its foot; set once the window's decor is installed
        // (above), which gives a floating dialog's window a wrapped size.
        setWindowWidthMatchParentAfterDialogCreated(null, 0, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);

        // init page view state
        roomSingTuneDialog_ml_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the enter transition and panel placement
                // run only on the first layout pass.
                roomSingTuneDialog_ml_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                roomSingTuneDialog_ml_container.transitionToEnd();
                if (mPageState == PAGE_STATE_NORMAL) {
                    roomSingTuneDialog_cl_tunePanel.setScrollY(0);
                    // A negative scrollY pushes the strength area's content below its bounds,
                    // hiding it while the tune panel shows in place.
                    roomSingTuneDialog_cl_customStrengthArea.setScrollY(-roomSingTuneDialog_cl_customStrengthArea.getHeight());
                } else {
                    roomSingTuneDialog_cl_tunePanel.setScrollY(roomSingTuneDialog_cl_tunePanel.getHeight());
                    roomSingTuneDialog_cl_customStrengthArea.setScrollY(0);
                }

                // Fraction 0 shows the tune panel and fraction 1 the strength area. With both
                // heights at 400, fraction 0.5 gives the strength area scrollY -200 and the tune
                // panel 200, so the two slide together. The animator is only created here;
                // changePageState starts or reverses it.
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                valueAnimator.setDuration(250);
                valueAnimator.addUpdateListener(animation -> {
                    float fraction = animation.getAnimatedFraction();
                    roomSingTuneDialog_cl_customStrengthArea.setScrollY((int) ((1 - fraction) * -roomSingTuneDialog_cl_customStrengthArea.getHeight()));
                    roomSingTuneDialog_cl_tunePanel.setScrollY((int) (fraction * roomSingTuneDialog_cl_tunePanel.getHeight()));
                });
                mPageStateAnimator = valueAnimator;
            }
        });

        final MicQueueUserEntity anchor = mAnchor;
        final TuneParametersModule tuneParametersModule = mTuneParametersModule;
        final NormalRoomPushStreamParams streamParams = mPushStreamParams;

        // Without the anchor, module or push parameters no area can be built. Because the
        // container is not laid out yet, dismiss() closes immediately and the dismiss listener's
        // onViewCreated is never called.
        if (anchor == null || tuneParametersModule == null || streamParams == null) {
            dismiss();
            return;
        }

        // init root area
        roomSingTuneDialog_ml_container.setOnClickListener(mClickListener);
        roomSingTuneDialog_lv_lyric.setOnClickListener(mClickListener);
        // Reaching the start state means a close was requested through dismiss(), so the base
        // dismiss runs here. Calling the overridden dismiss instead would start the transition
        // again.
        roomSingTuneDialog_ml_container.addTransitionListener(new TransitionAdapter() {
            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                if (currentId == com.mc.mediakit.R.id.start) {
                    RoomSingTuneDialog.super.dismiss();
                }
            }
        });
        roomSingTuneDialog_iv_close.setOnClickListener(mClickListener);

        // init reverberations and effects area
        initEffectsAndReverberationsArea(anchor, tuneParametersModule, streamParams);

        // init loopback area
        initLoopbackArea(anchor, tuneParametersModule, streamParams);

        // init pitch area
        initPitchArea(anchor, tuneParametersModule, streamParams);

        // init volumes area
        initVolumesArea(anchor, tuneParametersModule, streamParams);

        // init lyric area
        initLyricArea(anchor, tuneParametersModule, streamParams);

        // init custom strength area
        initCustomStrengthArea(anchor, tuneParametersModule, streamParams);

        // A deputy mirrors the anchor's settings. When the anchor's pitch differs from the local
        // level the guide shows as off and greyed; when they match it is restored if an original
        // track exists. The pitch area always displays the anchor's level.
        if (!isSelfAnchor) {
            mDuetDeputyPitchLevelChangedSubscription = tuneParametersModule.duet().subscribeAnchorTuneParametersChanged(new TuneController.Duet.DuetAnchorTuneParametersSubscriber() {
                @Override
                public void onDuetAnchorPitchLevelChanged(int anchorPitchLevel) {
                    TuneParametersModule module = mTuneParametersModule;
                    if (module == null) {
                        return;
                    }
                    if (anchorPitchLevel != module.tune().providePitchLevel()) {
                        updateGuideStatus(0, false);
                    } else {
                        if (isOriginalSingExists) {
                            updateGuideStatus(module.originalSing().getOriginalStatus(), true);
                        }
                    }

                    TunePitchAreaHolder tunePitchAreaHolder = mPitchAreaHolder;
                    if (tunePitchAreaHolder != null) {
                        tunePitchAreaHolder.updatePitchStatus(anchorPitchLevel,
                                module.tune().providePitchMinLevel(),
                                module.tune().providePitchMaxLevel());
                    }
                }

                @Override
                public void onDuetAnchorAccompanyVolumeChanged(float anchorAccompanyVolume) {
                    // The anchor's accompaniment volume is truncated to an int, and only the
                    // slider moves; the local module is not changed.
                    roomSingTuneDialog_tvs_accompanyVolume.setProgress((int) anchorAccompanyVolume);
                }
            });
        }

        // On open, an original track combined with an off-default pitch greys the guide as off.
        // This replaces the status drawn earlier in initVolumesArea.
        if (isOriginalSingExists && mTuneParametersModule.tune().providePitchLevel() != mTuneParametersModule.tune().provideDefaultPitchLevel()) {
            updateGuideStatus(0, false);
        }
        if (null != mDismissListener) {
            mDismissListener.onViewCreated(roomSingTuneDialog_cl_lyricArea.getVisibility() == View.VISIBLE);
        }
    }

    @Override
    protected void onViewDestroyed() {
        // Lyric scroll syncing is released first, then each subscription field is nulled before
        // unsubscribing so none is released twice. The observer is removed from all five events it
        // may have joined.
        if (roomSingTuneDialog_lv_lyric != null) {
            roomSingTuneDialog_lv_lyric.clearScrollYSyncTargets();
        }
        Subscription duetDeputyPitchLevelChangedSubscription = mDuetDeputyPitchLevelChangedSubscription;
        mDuetDeputyPitchLevelChangedSubscription = null;
        if (duetDeputyPitchLevelChangedSubscription != null) {
            duetDeputyPitchLevelChangedSubscription.unsubscribe();
        }
        Subscription headsetStatusSubscription = mHeadsetStatusSubscription;
        mHeadsetStatusSubscription = null;
        if (headsetStatusSubscription != null) {
            headsetStatusSubscription.unsubscribe();
        }
        Subscription duetSingingCharacterChangedSubscription = mDuetSingingCharacterChangedSubscription;
        mDuetSingingCharacterChangedSubscription = null;
        if (duetSingingCharacterChangedSubscription != null) {
            duetSingingCharacterChangedSubscription.unsubscribe();
        }
        EventProxy.removeEventListener(28, mEventObserver);
        EventProxy.removeEventListener(30, mEventObserver);
        EventProxy.removeEventListener(31, mEventObserver);
        EventProxy.removeEventListener(32, mEventObserver);
        EventProxy.removeEventListener(29, mEventObserver);
        if (null != mDismissListener) {
            mDismissListener.onViewDestroyed(roomSingTuneDialog_cl_lyricArea.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * The popup is skipped when the activity fails checkRun. Otherwise it appears above the given
     * view for 3000 ms.
     */
    private void showGuideSingPopup(View v, int stringId) {
        FragmentActivity currentActivity = getActivity();
        boolean canRun = checkRun(currentActivity);
        if (!canRun) {
            return;
        }
        PopupHint popupHint = PopupHint.make(PopupConfig.Type.LightAbove, currentActivity, v, stringId);
        popupHint.show(3000);
    }

    /**
     * Status 1 and 2 enable the guide volume bar with their own icon and text, and any other value
     * disables it with the shut icon. Availability only sets alpha: status 2 with available false
     * still enables the bar, but draws icon and text at 40%.
     */
    private void updateGuideStatus(int status, boolean available) {
        switch (status) {
            case 1:
                roomSingTuneDialog_tvs_guideVolume.setEnabled(true);
                roomSingTuneDialog_iv_guideStatus.setImageResource(R.drawable.public_room_icn_singing_open);
                roomSingTuneDialog_tv_guideStatus.setText(R.string.original_sing);
                break;
            case 2:
                roomSingTuneDialog_tvs_guideVolume.setEnabled(true);
                roomSingTuneDialog_iv_guideStatus.setImageResource(R.drawable.public_room_icn_singing_ai);
                roomSingTuneDialog_tv_guideStatus.setText(R.string.mood_record_guide_smart_mode);
                break;
            default:
                roomSingTuneDialog_tvs_guideVolume.setEnabled(false);
                roomSingTuneDialog_iv_guideStatus.setImageResource(R.drawable.public_room_icn_singing_shut);
                roomSingTuneDialog_tv_guideStatus.setText(R.string.original_sing);
                break;
        }

        if (available) {
            roomSingTuneDialog_tv_guideStatus.setAlpha(1);
            roomSingTuneDialog_iv_guideStatus.setAlpha(1);
        } else {
            roomSingTuneDialog_tv_guideStatus.setAlpha(0.4f);
            roomSingTuneDialog_iv_guideStatus.setAlpha(0.4f);
        }
    }

    /**
     * True only while the page slide runs. Preset clicks and all mClickListener clicks are ignored
     * during that time.
     */
    private boolean isAnimating() {
        ValueAnimator pageStateAnimator = mPageStateAnimator;
        return pageStateAnimator != null && pageStateAnimator.isRunning();
    }

    /**
     * Shared by the close icon and back press, so both leave the strength page before they ever
     * close the dialog.
     */
    private void restorePageOrDismiss() {
        if (mPageState != PAGE_STATE_NORMAL) {
            changePageState(PAGE_STATE_NORMAL, null);
        } else {
            dismiss();
        }
    }

    /**
     * Does nothing before the animator exists or when the state is unchanged. The seek listener is
     * swapped before the slide, so the strength slider writes to the newly chosen item from the
     * start of the animation.
     */
    private void changePageState(int newState, TuneVolumeSeekBar.OnSeekListener simpleSeekListener) {
        ValueAnimator pageStateAnimator = mPageStateAnimator;
        if (pageStateAnimator != null
                && mPageState != newState) {
            mPageState = newState;
            // A running slide is cancelled, so reverse or start runs the new slide in full.
            if (pageStateAnimator.isRunning()) {
                pageStateAnimator.cancel();
            }
            roomSingTuneDialog_tvs_customStrengthVolume.setSeekListener(simpleSeekListener);
            if (newState == PAGE_STATE_NORMAL) {
                // Normal reverses toward fraction 0, showing the tune panel. Either strength state
                // plays forward toward the strength area.
                pageStateAnimator.reverse();
            } else {
                pageStateAnimator.start();
            }
        }
    }

    /**
     * The selected tab is shown as disabled, its list becomes visible and the other is removed
     * from layout. The indicator's start and end constraints are re-pointed so it spans the
     * selected tab.
     */
    private void changeTuneTab(boolean toReverberation) {
        if (toReverberation) {
            roomSingTuneDialog_tv_reverberation.setEnabled(false);
            roomSingTuneDialog_tv_effect.setEnabled(true);
            roomSingTuneDialog_rv_reverberations.setVisibility(View.VISIBLE);
            roomSingTuneDialog_rv_effects.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = roomSingTuneDialog_v_effectTypeIndicator.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).startToStart = R.id.roomSingTuneDialog_tv_reverberation;
                ((ConstraintLayout.LayoutParams) lp).endToEnd = R.id.roomSingTuneDialog_tv_reverberation;
                roomSingTuneDialog_v_effectTypeIndicator.setLayoutParams(lp);
            }
        } else {
            roomSingTuneDialog_tv_effect.setEnabled(false);
            roomSingTuneDialog_tv_reverberation.setEnabled(true);
            roomSingTuneDialog_rv_reverberations.setVisibility(View.GONE);
            roomSingTuneDialog_rv_effects.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = roomSingTuneDialog_v_effectTypeIndicator.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).startToStart = R.id.roomSingTuneDialog_tv_effect;
                ((ConstraintLayout.LayoutParams) lp).endToEnd = R.id.roomSingTuneDialog_tv_effect;
                roomSingTuneDialog_v_effectTypeIndicator.setLayoutParams(lp);
            }
        }
    }

    /**
     * Both adapters start from the supported list, the module's current selection and the global
     * tune-enabled flag. A tap applies the item, updates the selection and scrolls it into view.
     * Items that support strength open the strength page, with the slider preloaded to the
     * current, default and maximum values. The reverberation tab is selected at the end.
     */
    private void initEffectsAndReverberationsArea(MicQueueUserEntity anchor, TuneParametersModule tuneParametersModule, NormalRoomPushStreamParams streamParams) {
        roomSingTuneDialog_tv_reverberation.setOnClickListener(mClickListener);
        roomSingTuneDialog_tv_effect.setOnClickListener(mClickListener);
        final RoomSingTuneReverberationsAdapter reverberationsAdapter =
                new RoomSingTuneReverberationsAdapter(RoomReverberationType.provideSupportedReverberations(),
                        mTuneParametersModule.tune().provideReverberation(),
                        TuneParametersModule.hasTuneEnable(),
                        new RoomSingTuneReverberationsAdapter.Listener() {
                            @Override
                            public void onEffectClicked(final RoomReverberationType reverberationType) {
                                if (isAnimating()) {
                                    return;
                                }
                                // A VIP item is refused only when the module says VIP effects are
                                // unusable and tuning is not globally enabled. The listener
                                // decides what to show, and nothing is changed.
                                if (reverberationType.isVipType
                                        && !mTuneParametersModule.tune().isVipEffectUsable()
                                        && !TuneParametersModule.hasTuneEnable()) {
                                    if (mListener != null) {
                                        mListener.onVipReverberationUnusable(reverberationType);
                                    }
                                    return;
                                }
                                mTuneParametersModule.tune().changeReverberation(reverberationType);
                                mReverberationsAdapter.updateSelecting(reverberationType);
                                roomSingTuneDialog_rv_reverberations.smoothScrollToPosition(mReverberationsAdapter.provideSelectedPosition());
                                // Title, label and slider values are set before the page slides
                                // in, so the strength area is already filled when it appears.
                                if (reverberationType.supportStrength) {
                                    int currentStrengthValue = mTuneParametersModule.tune().provideReverberationStrength();
                                    roomSingTuneDialog_tv_customStrengthTitle.setText(reverberationType.nameStringRes);
                                    roomSingTuneDialog_tvs_customStrengthVolume.setVolumeTypeText(R.string.reverberation);
                                    roomSingTuneDialog_tvs_customStrengthVolume.updateVolumes(currentStrengthValue,
                                            reverberationType.defaultStrengthValue,
                                            reverberationType.maxStrengthValue);
                                    changePageState(PAGE_STATE_REVERBERATION_STRENGTH, new TuneVolumeSeekBar.OnSeekListener() {
                                        @Override
                                        public void onSeekStart() {

                                        }

                                        @Override
                                        public void onSeeking(int progress) {
                                            // Strength is written both while dragging and on
                                            // release, so the sound follows the thumb and the
                                            // final value is always applied.
                                            mTuneParametersModule.tune().changeReverberationStrength(reverberationType, progress);
                                        }

                                        @Override
                                        public void onSeekEnd(int progress) {
                                            mTuneParametersModule.tune().changeReverberationStrength(reverberationType, progress);
                                        }
                                    });
                                }
                            }

                            @Override
                            public boolean onEffectLongClicked(RoomReverberationType reverberationType) {
                                // A long press opens the confirm dialog with its own type
                                // argument, and its result tells the adapter whether the press was
                                // consumed. The effects list passes a different argument.
                                return TuneConfirmDialog.open(RoomSingTuneDialog.this, 2);
                            }
                        });
        roomSingTuneDialog_rv_reverberations.setAdapter(reverberationsAdapter);
        // Jumps without animation so the current selection is visible when the dialog opens; later
        // taps use the smooth scroll.
        roomSingTuneDialog_rv_reverberations.scrollToPosition(reverberationsAdapter.provideSelectedPosition());
        mReverberationsAdapter = reverberationsAdapter;

        final RoomSingTuneEffectsAdapter effectsAdapter = new RoomSingTuneEffectsAdapter(RoomEffectType.provideSupportedEffects(),
                mTuneParametersModule.tune().provideEffect(),
                TuneParametersModule.hasTuneEnable(),

                new RoomSingTuneEffectsAdapter.Listener() {
                    @Override
                    public void onEffectClicked(final RoomEffectType effectType) {
                        if (isAnimating()) {
                            return;
                        }
                        if (effectType.isVipType
                                && !mTuneParametersModule.tune().isVipEffectUsable()
                                && !TuneParametersModule.hasTuneEnable()) {
                            if (mListener != null) {
                                mListener.onVipToneUnusable(effectType);
                            }
                            return;
                        }
                        mTuneParametersModule.tune().changeEffect(effectType);
                        mEffectsAdapter.updateSelecting(effectType);
                        roomSingTuneDialog_rv_effects.smoothScrollToPosition(mEffectsAdapter.provideSelectedPosition());
                        if (effectType.supportStrength) {
                            int currentStrengthValue = mTuneParametersModule.tune().provideEffectStrength();
                            int tileStringRes;
                            // The chorus engine gets its own strength hint label; every other
                            // effect shares the generic one.
                            if (effectType.engineId == RoomEffectType.chorusEngineId()) {
                                tileStringRes = R.string.sound_effects_chorus_strength_hint;
                            } else {
                                tileStringRes = R.string.sound_effects_adjust_strength_hint;
                            }
                            roomSingTuneDialog_tv_customStrengthTitle.setText(effectType.nameStringRes);
                            roomSingTuneDialog_tvs_customStrengthVolume.setVolumeTypeText(tileStringRes);
                            roomSingTuneDialog_tvs_customStrengthVolume.updateVolumes(currentStrengthValue,
                                    effectType.defaultStrengthValue,
                                    effectType.maxStrengthValue);
                            changePageState(PAGE_STATE_EFFECT_STRENGTH, new TuneVolumeSeekBar.OnSeekListener() {
                                @Override
                                public void onSeekStart() {

                                }

                                @Override
                                public void onSeeking(int progress) {
                                    mTuneParametersModule.tune().changeEffectStrength(effectType, progress);
                                }

                                @Override
                                public void onSeekEnd(int progress) {
                                    mTuneParametersModule.tune().changeEffectStrength(effectType, progress);
                                }
                            });
                        }
                    }

                    @Override
                    public boolean onEffectLongClicked(RoomEffectType effectType) {
                        return TuneConfirmDialog.open(RoomSingTuneDialog.this, 1);
                    }
                });
        roomSingTuneDialog_rv_effects.setAdapter(effectsAdapter);
        roomSingTuneDialog_rv_effects.scrollToPosition(effectsAdapter.provideSelectedPosition());
        mEffectsAdapter = effectsAdapter;
        changeTuneTab(true);
    }

    /**
     * A tap turns loopback off if it is on. Otherwise only a wired headset in use can turn it on;
     * Bluetooth and no-headset cases only get a toast. The holder is redrawn after each real
     * change.
     */
    private void initLoopbackArea(MicQueueUserEntity anchor, TuneParametersModule tuneParametersModule, NormalRoomPushStreamParams streamParams) {
        final TuneController.Headset headset = tuneParametersModule.headset();
        TuneLoopbackAreaHolder tuneLoopbackAreaHolder = new TuneLoopbackAreaHolder(roomSingTuneDialog_cl_loopbackArea, loopbackAreaHolder -> {

            TuneParametersModule module = mTuneParametersModule;
            if (module == null) {
                return;
            }

            boolean isSurelyWiredHeadsetUsing = module.headset().isSurelyWiredHeadsetUsing();
            boolean isBluetoothHeadsetConnected = mTuneParametersModule.headset().isBluetoothHeadsetConnected();
            boolean isBluetoothHeadsetUsing = mTuneParametersModule.headset().isBluetoothHeadsetUsing();
            if (module.headset().isLoopbackOn()) {
                // 当前正开启着 loopback
                mTuneParametersModule.headset().toggleLoopback(false, true);
                loopbackAreaHolder.updateLoopbackStatus(true, isSurelyWiredHeadsetUsing, false);
            } else {
                if (isSurelyWiredHeadsetUsing) {
                    mTuneParametersModule.headset().toggleLoopback(true, true);
                    loopbackAreaHolder.updateLoopbackStatus(true, true, true);
                    // On block-listed devices, or where hardware support exists but its API is not
                    // open, only the delay hint is shown, and the daily timestamp is not updated.
                    if (StreamManager.ins().isBlockListDevice() || StreamManager.ins().supportHw() && !StreamManager.ins().hasOpenedHwApi()) {
                        ToastUtils.showText(R.string.room_headset_delay_hint);
                    } else {
                        // 检查每日第一次使用耳返
                        long preOpenLoopbackTimeMillis = mTuneParametersModule.providePreOpenLoopbackTimestampMillis();
                        long now = System.currentTimeMillis();
                        // A timestamp of 0 or less means loopback was never opened. Either that or
                        // a different calendar day from now shows the daily hint once.
                        if (preOpenLoopbackTimeMillis <= 0 || !TimeFormat.isSameDay(preOpenLoopbackTimeMillis, now)) {
                            ToastUtils.showText(R.string.room_daily_open_loopback_hint);
                        }
                        // 更新最后一次使用耳返时间
                        mTuneParametersModule.updatePreOpenLoopbackTimeMillis(now);
                    }
                } else if (isBluetoothHeadsetUsing || isBluetoothHeadsetConnected) {
                    ToastUtils.showText(R.string.room_bluetooth_headset_can_not_loopback);
                } else {
                    ToastUtils.showText(R.string.room_loopback_need_headset_hint);
                }
            }
        });
        mLoopbackAreaHolder = tuneLoopbackAreaHolder;
        // Every headset change redraws the loopback holder from the headset's current state. It
        // also refreshes the guide, available only when an original exists and the user is the
        // anchor or the pitch is at default.
        mHeadsetStatusSubscription = tuneParametersModule.headset().subscribeHeadsetStatus(
                (surelyWiredHeadset, bluetoothHeadset, bluetoothHeadsetRequestedUse, bluetoothHeadsetRequestingUse) -> {
                    if (mLoopbackAreaHolder != null) {
                        mLoopbackAreaHolder.updateLoopbackStatus(true,
                                headset.isSurelyWiredHeadsetUsing(),
                                headset.isLoopbackOn());
                    }
                    updateGuideStatus(mTuneParametersModule.originalSing().getOriginalStatus(),
                            isOriginalSingExists && (isSelfAnchor || tuneParametersModule.tune().providePitchLevel() == tuneParametersModule.tune().provideDefaultPitchLevel()));
                }, true);
    }

    /**
     * Only the anchor can step pitch, and only while the guide is off; otherwise a toast explains.
     * A step outside the module's bounds is ignored: at level 2 with max 2, up gives 3, which
     * fails the range check, so nothing changes.
     */
    private void initPitchArea(MicQueueUserEntity anchor, TuneParametersModule tuneParametersModule, NormalRoomPushStreamParams streamParams) {
        TunePitchAreaHolder tunePitchAreaHolder = new TunePitchAreaHolder(roomSingTuneDialog_cl_pitchArea, new TunePitchAreaHolderListener() {
            @Override
            public void onPitchDownClicked(TunePitchAreaHolder holder) {
                changePitch(-1, holder);
            }

            @Override
            public void onPitchUpClicked(TunePitchAreaHolder holder) {
                changePitch(1, holder);
            }

            private void changePitch(int diff, TunePitchAreaHolder holder) {
                if (isSelfAnchor) {
                    TuneParametersModule module = mTuneParametersModule;
                    if (module == null) {
                        return;
                    }
                    int status = module.originalSing().getOriginalStatus();
                    if (status != 0) {
                        ToastUtils.showText(R.string.original_unusable);
                    } else {
                        int pitchLevel = module.tune().providePitchLevel();
                        pitchLevel += diff;
                        int pitchMinLevel = module.tune().providePitchMinLevel();
                        int pitchMaxLevel = module.tune().providePitchMaxLevel();
                        if (pitchMinLevel <= pitchLevel && pitchLevel <= pitchMaxLevel) {
                            mTuneParametersModule.tune().changePitchLevel(pitchLevel);
                            holder.updatePitchStatus(pitchLevel,
                                    pitchMinLevel,
                                    pitchMaxLevel);
                        }
                    }
                }
            }
        });
        // The holder is drawn from the module's current level and bounds, and it is enabled only
        // for the anchor.
        tunePitchAreaHolder.updatePitchStatus(tuneParametersModule.tune().providePitchLevel(),
                tuneParametersModule.tune().providePitchMinLevel(),
                tuneParametersModule.tune().providePitchMaxLevel());
        tunePitchAreaHolder.setEnable(isSelfAnchor);
        mPitchAreaHolder = tunePitchAreaHolder;
    }

    private void initVolumesArea(MicQueueUserEntity anchor, TuneParametersModule tuneParametersModule, NormalRoomPushStreamParams streamParams) {
        // Shared by the three volume sliders. It floats one indicator at the slider's left edge
        // plus the thumb offset, level with the slider's top, showing the live value.
        final TuneVolumeSeekBar.TouchingLocationListener touchingLocationListener = new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouching(TuneVolumeSeekBar sender, int offsetX, int progress) {
                roomSingTuneDialog_ll_volumeIndicator.setTranslationX(sender.getLeft() + offsetX);
                roomSingTuneDialog_ll_volumeIndicator.setTranslationY(sender.getTop());
                roomSingTuneDialog_ll_volumeIndicator.setVisibility(View.VISIBLE);
                roomSingTuneDialog_tv_volumeIndicatorVolume.setText(String.valueOf(progress));
            }

            @Override
            public void onTouchingFinished() {
                roomSingTuneDialog_ll_volumeIndicator.setVisibility(View.GONE);
            }
        };

        TuneController.Tune tune = tuneParametersModule.tune();
        // Module volumes are truncated to int for the sliders.
        final int currentAccompanyVolume = (int) tune.provideAccompanyVolume();
        final int defaultAccompanyVolume = tune.provideAccompanyDefaultVolume();
        final int maxAccompanyVolume = tune.provideAccompanyMaxVolume();
        roomSingTuneDialog_tvs_accompanyVolume.updateVolumes(currentAccompanyVolume, defaultAccompanyVolume, maxAccompanyVolume);
        // Only the anchor can drag the accompaniment; for a deputy the slider is disabled and
        // follows the anchor through the duet subscription.
        if (isSelfAnchor) {
            roomSingTuneDialog_tvs_accompanyVolume.setEnabled(true);
            roomSingTuneDialog_tvs_accompanyVolume.setTouchingLocationListener(touchingLocationListener);
            roomSingTuneDialog_tvs_accompanyVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
                @Override
                public void onSeeking(int progress) {
                    final TuneParametersModule module = mTuneParametersModule;
                    if (null != module) {
                        module.tune().changeAccompanyVolume(progress);
                    }
                }

                @Override
                public void onSeekEnd(int progress) {
                    final TuneParametersModule module = mTuneParametersModule;
                    if (null != module) {
                        module.tune().changeAccompanyVolume(progress);
                    }
                }
            });
        } else {
            roomSingTuneDialog_tvs_accompanyVolume.setEnabled(false);
        }

        final int currentVoiceVolume = (int) tune.providePersonVolume();
        final int defaultVoiceVolume = tune.providePersonDefaultVolume();
        final int maxVoiceVolume = tune.providePersonMaxVolume();
        roomSingTuneDialog_tvs_voiceVolume.updateVolumes(currentVoiceVolume, defaultVoiceVolume, maxVoiceVolume);
        roomSingTuneDialog_tvs_voiceVolume.setTouchingLocationListener(touchingLocationListener);
        roomSingTuneDialog_tvs_voiceVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
            @Override
            public void onSeeking(int progress) {
                final TuneParametersModule module = mTuneParametersModule;
                if (null != module) {
                    module.tune().changePersonVolume(progress);
                }
            }

            @Override
            public void onSeekEnd(int progress) {
                final TuneParametersModule module = mTuneParametersModule;
                if (null != module) {
                    module.tune().changePersonVolume(progress);
                }
            }
        });

        // With the original disabled, all guide controls are hidden and never get a listener, so
        // the guide branch in mClickListener cannot be reached.
        if (disableOriginalSing) {
            roomSingTuneDialog_tvs_guideVolume.setVisibility(View.GONE);
            roomSingTuneDialog_v_guideBg.setVisibility(View.GONE);
            roomSingTuneDialog_tv_guideStatus.setVisibility(View.GONE);
            roomSingTuneDialog_iv_guideStatus.setVisibility(View.GONE);
        } else {
            roomSingTuneDialog_tvs_guideVolume.setVisibility(View.VISIBLE);
            roomSingTuneDialog_v_guideBg.setVisibility(View.VISIBLE);
            roomSingTuneDialog_tv_guideStatus.setVisibility(View.VISIBLE);
            roomSingTuneDialog_iv_guideStatus.setVisibility(View.VISIBLE);

            TuneController.OriginalSing originalSing = tuneParametersModule.originalSing();
            final int currentOriginalVolume = (int) originalSing.provideOriginalSingVolume();
            final int defaultOriginalVolume = originalSing.provideOriginalSingDefaultVolume();
            final int maxOriginalVolume = originalSing.provideOriginalSingMaxVolume();
            roomSingTuneDialog_tvs_guideVolume.updateVolumes(currentOriginalVolume, defaultOriginalVolume, maxOriginalVolume);
            roomSingTuneDialog_tvs_guideVolume.setTouchingLocationListener(touchingLocationListener);
            roomSingTuneDialog_tvs_guideVolume.setSeekListener(new TuneVolumeSeekBar.OnSimpleSeekListener() {
                @Override
                public void onSeeking(int progress) {
                    final TuneParametersModule module = mTuneParametersModule;
                    if (null != module) {
                        module.originalSing().changeOriginalSingVolume(progress);
                    }
                }

                @Override
                public void onSeekEnd(int progress) {
                    final TuneParametersModule module = mTuneParametersModule;
                    if (null != module) {
                        module.originalSing().changeOriginalSingVolume(progress);
                    }
                }
            });
            // The guide's initial look uses the stored status, with availability set only by
            // whether an original track exists.
            updateGuideStatus(originalSing.getOriginalStatus(), isOriginalSingExists);
            roomSingTuneDialog_v_guideBg.setOnClickListener(mClickListener);
        }
    }

    /**
     * Shows the lyric area only when the push parameters carry a lyric. It computes the lock range
     * and the countdown start, configures the lyric view and mute lamp, and subscribes to progress
     * events. For duets it sets up characters, avatars, singing labels and more events.
     */
    private void initLyricArea(MicQueueUserEntity anchor, TuneParametersModule tuneParametersModule, NormalRoomPushStreamParams streamParams) {
        NewLyricInfo lyricInfo = streamParams.getLyric();
        if (lyricInfo != null) {
            roomSingTuneDialog_cl_lyricArea.setVisibility(View.VISIBLE);
            RoomConfig.SingModeEnum singModeEnum = streamParams.getSingMode();
            int lockedTime = streamParams.getAccompanyStartTimeMillis();
            int muteLampStringTime = lockedTime + streamParams.getMuteLampDuration();
            int muteLampDuration = streamParams.getMuteLampDuration();
            ArrayList<NewLrcSentence> lyricSentences = lyricInfo.getSentences();
            int LockedProgressStart;
            int LockedProgressEnd;
            if (lyricInfo.isTextLyric()) {
                LockedProgressStart = -1;
                LockedProgressEnd = -1;
            } else {
                // Sung lyrics lock from the first sentence at or after the accompaniment start
                // plus the mute lamp duration. With start 10000 and duration 5000, sentences at
                // 12000 and 16000 give a lock start and countdown target of 16000. Text lyrics
                // lock nothing and keep the countdown target at 15000.
                LockedProgressStart = -1;
                if (singModeEnum != RoomConfig.SingModeEnum.NORMAL) {
                    // 找到大于delay的第一个句子的startTime作为锁定进度起点
                    for (int index = 0; index < lyricSentences.size(); index++) {
                        NewLrcSentence sentence = lyricSentences.get(index);
                        if (sentence != null) {
                            if (sentence.getStartTime() >= muteLampStringTime) {
                                LockedProgressStart = sentence.getStartTime();
                                muteLampStringTime = LockedProgressStart;
                                break;
                            }
                        }
                    }
                } else if (lyricSentences.size() > 0) {
                    muteLampStringTime = lyricSentences.get(0).getStartTime();
                }
                if (singModeEnum == RoomConfig.SingModeEnum.REFRAIN) {
                    // Refrain mode locks progress up to 4000 ms before the accompaniment end;
                    // every other mode has no end lock.
                    LockedProgressEnd = streamParams.getAccompanyEndTimeMillis() - 4 * 1000;
                } else {
                    LockedProgressEnd = -1;
                }
            }
            NewLyricInfo displayLyricInfo;
            // Half-song duets show rows 0 up to the row before the one the parser marks as locked.
            // Event 32 later swaps in the full lyric.
            if (anchor.isDuetHalfSongMode()) {
                isDisplayingHalfLyric = true;
                displayLyricInfo = lyricInfo.buildNewWithPart(0, NewLyricParse.getInstance().findDuetSectionHalfModeLockedRowIndex(lyricInfo) - 1);
            } else {
                isDisplayingHalfLyric = false;
                displayLyricInfo = lyricInfo;
            }
            // The start progress is never earlier than the accompaniment start, and the optional
            // watermark is built from the same start time.
            roomSingTuneDialog_lv_lyric.config(displayLyricInfo, Math.max(streamParams.getProgress(), lockedTime), false, LockedProgressStart, LockedProgressEnd, buildLyricWaterMark(anchor, lyricInfo, lockedTime));
            // Duet characters are copied from the room's lyric view when one is given, otherwise
            // they are parsed from the lyric.
            if (anchor.isDuet()
                    && roomLyricView != null) {
                roomLyricView.cloneCharacters(roomSingTuneDialog_lv_lyric);
            } else if (anchor.isDuet()
                    && roomLyricView == null) {
                roomSingTuneDialog_lv_lyric.allocateCharacters(NewLyricParse.getInstance().parseDuetSection(lyricInfo), false);
            }

            // 显示mv歌词倒计时，开唱前5秒开始显示
            int delaySeconds = 5;
            // Only modes other than normal and refrain shorten the countdown. It is 5 s for a mute
            // lamp of at least 5000 ms, 3 s for at least 3000 ms, and 0 when shorter with a
            // positive start. The lamp begins that many milliseconds before its target: target
            // 16000 with 3 s starts at 13000.
            if (singModeEnum != RoomConfig.SingModeEnum.NORMAL && singModeEnum != RoomConfig.SingModeEnum.REFRAIN) {
                if (muteLampDuration >= 5 * 1000) {
                    delaySeconds = 5;
                } else if (muteLampDuration >= 3 * 1000) {
                    delaySeconds = 3;
                } else {
                    if (lockedTime > 0) {
                        delaySeconds = 0;
                    }
                }
            }
            int stringTime = delaySeconds * 1000;
            roomSingTuneDialog_mv_muteLamp.setVisibility(View.VISIBLE);
            roomSingTuneDialog_mv_muteLamp.config(stringTime, 0, delaySeconds, muteLampStringTime - stringTime);
            roomSingTuneDialog_ll_anchorSinging.setVisibility(View.GONE);
            roomSingTuneDialog_ll_deputySinging.setVisibility(View.GONE);

            // Progress events are needed for every lyric, duet or not, so they are registered
            // before the duet branch.
            EventProxy.addEventListener(mEventObserver, 28, 30);

            if (anchor.isDuet()) {
                // Two opposite one-second crossfades between the singing labels;
                // refreshDuetSingingCharacter picks one and cancels the other.
                AnimatorSet characterChangedToAnchorAnimator = new AnimatorSet();
                characterChangedToAnchorAnimator.playTogether(
                        ObjectAnimator.ofFloat(roomSingTuneDialog_ll_anchorSinging, "alpha", 0f, 1f).setDuration(1000),
                        ObjectAnimator.ofFloat(roomSingTuneDialog_ll_deputySinging, "alpha", 1f, 0f).setDuration(1000)
                );
                mCharacterChangedToAnchorAnimator = characterChangedToAnchorAnimator;
                AnimatorSet characterChangedToDeputyAnimator = new AnimatorSet();
                characterChangedToDeputyAnimator.playTogether(
                        ObjectAnimator.ofFloat(roomSingTuneDialog_ll_anchorSinging, "alpha", 1f, 0f).setDuration(1000),
                        ObjectAnimator.ofFloat(roomSingTuneDialog_ll_deputySinging, "alpha", 0f, 1f).setDuration(1000)
                );
                mCharacterChangedToDeputyAnimator = characterChangedToDeputyAnimator;

                CurrentDuetDeputyUserEntity currentDuetDeputyUser = anchor.getCurrentDuetDeputyUser();
                hasDuetDeputy = currentDuetDeputyUser != null;
                String deputyAvatarUri = currentDuetDeputyUser == null ? noneUserAvatarUri : currentDuetDeputyUser.getPortrait();
                roomSingTuneDialog_lv_lyric.setMode(7);
                int normalTintColor = ContextCompat.getColor(roomSingTuneDialog_lv_lyric.getContext(), R.color.color_ff3f8d);
                roomSingTuneDialog_lv_lyric.updateUsedAndStrongTextColor(normalTintColor);
                roomSingTuneDialog_lv_lyric.configCharacterAvatar(anchor.getPortrait(), deputyAvatarUri);
                ImageLoader.ins().displayGifImage(anchor.getPortrait(), roomSingTuneDialog_iv_anchorAvatar, mAvatarDisplayOptions);
                ImageLoader.ins().displayGifImage(deputyAvatarUri, roomSingTuneDialog_iv_deputyAvatar, mAvatarDisplayOptions);
                // The label on the local user's side always reads as the local user, so the anchor
                // and deputy texts swap when the user is the deputy.
                if (isSelfAnchor) {
                    roomSingTuneDialog_tv_anchorSinging.setText(R.string.room_duet_me_sing);
                    roomSingTuneDialog_tv_deputySinging.setText(R.string.room_duet_other_sing);
                } else {
                    roomSingTuneDialog_tv_anchorSinging.setText(R.string.room_duet_other_sing);
                    roomSingTuneDialog_tv_deputySinging.setText(R.string.room_duet_me_sing);
                }
                // The singing labels stay hidden until the countdown ends. The listener clears
                // itself, so they are shown only once.
                roomSingTuneDialog_mv_muteLamp.setOnMuteLampEndListener(new MuteLampView.OnMuteLampEndListener() {
                    @Override
                    public void isMuteLampEnd() {
                        roomSingTuneDialog_mv_muteLamp.setOnMuteLampEndListener(null);
                        roomSingTuneDialog_ll_anchorSinging.setVisibility(View.VISIBLE);
                        roomSingTuneDialog_ll_deputySinging.setVisibility(View.VISIBLE);
                    }
                });
                mDuetSingingCharacterChangedSubscription = tuneParametersModule.duet().subscribeDuetSingingCharacterChanged(
                        new TuneController.Duet.DuetSingingCharacterChangedSubscriber() {
                            @Override
                            public void onDuetSingingCharacterChanged(int newCharacter) {
                                // Character changes are posted to the lyric view's thread before
                                // being applied with animation, using the deputy flag current at
                                // that time.
                                roomSingTuneDialog_lv_lyric.post(() -> refreshDuetSingingCharacter(newCharacter, hasDuetDeputy, true));
                            }
                        }, true);

                EventProxy.addEventListener(mEventObserver, 31, 32, 29);

            } else {
                // Solo lyrics use a different display mode and highlight color, and have no
                // character labels or duet events.
                roomSingTuneDialog_lv_lyric.setMode(4);
                int normalTintColor = ContextCompat.getColor(roomSingTuneDialog_lv_lyric.getContext(), R.color.yc_new_main);
                roomSingTuneDialog_lv_lyric.updateUsedAndStrongTextColor(normalTintColor);
            }
            if (lyricInfo.isTextLyric() && roomLyricView != null){
                // 只有文本歌词的时候需要同步悬浮窗tab歌词
                roomSingTuneDialog_lv_lyric.addScrollYSyncTarget(roomLyricView, true);
            }
        } else {
            roomSingTuneDialog_cl_lyricArea.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the strength page's floating value indicator and its reset and close buttons. The
     * slider's seek listener is not set here; changePageState supplies it per selected item.
     */
    private void initCustomStrengthArea(MicQueueUserEntity anchor,
                                        TuneParametersModule tuneParametersModule,
                                        NormalRoomPushStreamParams streamParams) {
        final TuneVolumeSeekBar.TouchingLocationListener touchingLocationListener = new TuneVolumeSeekBar.TouchingLocationListener() {
            @Override
            public void onTouching(TuneVolumeSeekBar sender, int offsetX, int progress) {
                roomSingTuneDialog_ll_customStrengthVolumeIndicator.setTranslationX(sender.getLeft() + offsetX);
                roomSingTuneDialog_ll_customStrengthVolumeIndicator.setTranslationY(sender.getTop());
                roomSingTuneDialog_ll_customStrengthVolumeIndicator.setVisibility(View.VISIBLE);
                roomSingTuneDialog_tv_customStrengthVolumeIndicatorVolume.setText(String.valueOf(progress));
            }

            @Override
            public void onTouchingFinished() {
                roomSingTuneDialog_ll_customStrengthVolumeIndicator.setVisibility(View.GONE);
            }
        };
        roomSingTuneDialog_iv_customStrengthReset.setOnClickListener(mClickListener);
        roomSingTuneDialog_tv_customStrengthReset.setOnClickListener(mClickListener);
        roomSingTuneDialog_iv_customStrengthAreaClose.setOnClickListener(mClickListener);
        roomSingTuneDialog_tvs_customStrengthVolume.setTouchingLocationListener(touchingLocationListener);
    }

    /**
     * The target is forced to 0 without a deputy. Animation runs only when requested and the
     * previous character was non-zero. An animated call with an unchanged character is skipped,
     * while a non-animated call always re-applies alphas. From 1 to 2 with a deputy, the anchor
     * fade is cancelled and the deputy fade starts.
     */
    private void refreshDuetSingingCharacter(int newCharacter, boolean hasDeputy, boolean useAnimation) {
        // 1: anchor singing, 2: deputy singing, otherwise nobody
        int targetCharacter = hasDeputy ? newCharacter : 0;
        boolean animate = useAnimation && mDuetSingingCharacter != 0;
        if (mDuetSingingCharacter != newCharacter
                || !useAnimation) {
            AnimatorSet characterChangedToAnchorAnimator = mCharacterChangedToAnchorAnimator;
            AnimatorSet characterChangedToDeputyAnimator = mCharacterChangedToDeputyAnimator;
            // The raw character is stored even when no deputy forces the target to 0, so a deputy
            // arriving later through event 31 restores the right label.
            mDuetSingingCharacter = newCharacter;
            if (targetCharacter == 1) {
                if (characterChangedToDeputyAnimator != null && characterChangedToDeputyAnimator.isRunning()) {
                    characterChangedToDeputyAnimator.cancel();
                }
                if (animate && characterChangedToAnchorAnimator != null) {
                    characterChangedToAnchorAnimator.start();
                } else {
                    if (characterChangedToAnchorAnimator != null && characterChangedToAnchorAnimator.isRunning()) {
                        characterChangedToAnchorAnimator.cancel();
                    }
                    roomSingTuneDialog_ll_anchorSinging.setAlpha(1f);
                    roomSingTuneDialog_ll_deputySinging.setAlpha(0f);
                }
            } else if (targetCharacter == 2) {
                if (characterChangedToAnchorAnimator != null && characterChangedToAnchorAnimator.isRunning()) {
                    characterChangedToAnchorAnimator.cancel();
                }
                if (animate && characterChangedToDeputyAnimator != null) {
                    characterChangedToDeputyAnimator.start();
                } else {
                    if (characterChangedToDeputyAnimator != null && characterChangedToDeputyAnimator.isRunning()) {
                        characterChangedToDeputyAnimator.cancel();
                    }
                    roomSingTuneDialog_ll_anchorSinging.setAlpha(0f);
                    roomSingTuneDialog_ll_deputySinging.setAlpha(1f);
                }
            } else {
                if (characterChangedToAnchorAnimator != null && characterChangedToAnchorAnimator.isRunning()) {
                    characterChangedToAnchorAnimator.cancel();
                }
                if (characterChangedToDeputyAnimator != null && characterChangedToDeputyAnimator.isRunning()) {
                    characterChangedToDeputyAnimator.cancel();
                }
                roomSingTuneDialog_ll_anchorSinging.setAlpha(0f);
                roomSingTuneDialog_ll_deputySinging.setAlpha(0f);
            }
        }
    }

    /**
     * Returns null unless the activity passes checkRun, the lyric and accompaniment exist, both
     * the accompaniment config and the helper allow a watermark, and the first sentence starts
     * more than 6000 ms after the locked start. It ends at the first sentence minus 4000 ms plus
     * the lamp's delay percent in seconds: 20000 with 0.5 gives 15500, floored at 0.
     */
    private LyricView3.LyricWaterMark buildLyricWaterMark(MicQueueUserEntity anchor,
                                                          NewLyricInfo lyricInfo,
                                                          int lockedStartTimeMillis) {
        FragmentActivity activity = getActivity();
        AccompanyEntity accompanyEntity = anchor.getAccompany();
        if (!checkRun(activity)
                || lyricInfo == null
                || accompanyEntity == null
                || !AccompanyConfig.isShowAccompanyLyricWatermark(accompanyEntity.getAccompanyId(),
                accompanyEntity.getRelationOfficialBeatId())
                || !HelperUtils.getHelperAppInstance().isShowLyricWatermark()) {
            return null;
        }

        // The first sentence's start time decides both whether there is room for a watermark and
        // where it ends.
        NewLrcSentence sentence = lyricInfo.getSentenceByIndex(0);
        if (sentence == null) {
            return null;
        }

        int firstSentenceStartTime = sentence.getStartTime();
        if (firstSentenceStartTime - lockedStartTimeMillis <= 1000 * 6) {
            return null;
        }

        int maxHideSeconds = 4;
        float percent = roomSingTuneDialog_mv_muteLamp.getPointDelayPercent();
        int muteMaxDelayMillis = (int) (Math.max(0, maxHideSeconds) * 1000 + percent * 1000);
        int waterMarkEndTimeMillis = Math.max(0, firstSentenceStartTime - muteMaxDelayMillis);
        String beatImportSource = anchor.getBeatImportSource();
        String lyricWaterMarkText = getLyricWaterMark(beatImportSource);
        if (TextUtils.isEmpty(lyricWaterMarkText)) {
            return null;
        }

        return new LyricView3.LyricWaterMark(lyricWaterMarkText, 0, waterMarkEndTimeMillis);
    }

    /**
     * Reads the helper's import-source setting as a JSON array and returns the "text" of the first
     * object whose "source" equals the beat source, or null when there is no match. An empty beat
     * source falls back to a fixed default key. optString gives an empty string for a missing
     * text, which the caller treats as no watermark.
     */
    private String getLyricWaterMark(String beatImportSource) {
        String importSource = HelperUtils.getHelperAppInstance().getImportSource();
        if (TextUtils.isEmpty(importSource)) {
            return null;
        }

        JSONArray importSources = JsonUtils.getJSONArray(importSource);
        if (importSources == null || importSources.length() <= 0) {
            return null;
        }

        if (TextUtils.isEmpty(beatImportSource)) {
            beatImportSource = "10";
        }

        for (int i = 0; i < importSources.length(); i++) {
            JSONObject object = importSources.optJSONObject(i);
            if (object != null
                    && TextUtils.equals(beatImportSource,
                    object.optString("source"))) {
                return object.optString("text");
            }
        }
        return null;
    }

    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * onViewCreated is called only when setup passes the input check; both callbacks report
     * whether the lyric area is visible.
     */
    public interface onDismissListener {
        void onViewDestroyed(boolean lyricAreaVisible);

        void onViewCreated(boolean lyricAreaVisible);
    }
}
