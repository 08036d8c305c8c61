/*
 * Previews a begin-sing effect inside the personality dress-up dialog. onCreateView inflates the
 * layout and keeps its views. onRefreshView records the item as mCurrentData and picks which intro
 * texts to show from the user's dress switch. It then asks a FashionsResourceGenerator to build
 * the animation from the user's cos-play info, nickname, portrait and yacht state. The generator
 * reports back through onDownloading and onGenerateFinished, which compare their item with
 * mCurrentData so that a result for an earlier selection cannot overwrite the current one. The
 * failed view's retry reruns onRefreshView with the stored item.
 */
package com.pelnoren.chunk.controller.dialog.user.personality.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.sing.BeginSingAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

public class PersonalityDressUpDialogBeginSingEffectPreviewHolder extends PersonalityDressUpDialogPreviewHolder{

    /**
     * Hidden when created and at each refresh. It is shown only when a generated entity is played.
     */
    private BeginSingAnimationView personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect;
    private TextView personalityDressUpDialogBeginSingEffectPreview_tv_ownFlavourDesc;
    private TextView personalityDressUpDialogBeginSingEffectPreview_tv_hint;
    private TextView personalityDressUpDialogBeginSingEffectPreview_tv_privacyHiddenHint;

    /**
     * Loading and failed indicators. Every path in this class that shows one of the two also hides
     * the other.
     */
    private View tvLoading;
    private View rvFailed;

    public PersonalityDressUpDialogBeginSingEffectPreviewHolder(ViewGroup parent) {
        super(parent);
    }

    /**
     * Item most recently passed to onRefreshView, including null. Callbacks compare their captured
     * item with it by reference to detect a newer selection.
     */
    private DressDetailsInfo mCurrentData;

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup parent) {
        View rootView = layoutInflater.inflate(R.layout.part_personality_dress_up_dialog_preview_begin_sing_effect, parent, false);
        personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect = rootView.findViewById(R.id.personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect);
        // Set once here, so each played preview repeats until clear is called on a later refresh.
        personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect.loop(true);

        personalityDressUpDialogBeginSingEffectPreview_tv_ownFlavourDesc = rootView.findViewById(R.id.personalityDressUpDialogBeginSingEffectPreview_tv_ownFlavourDesc);
        personalityDressUpDialogBeginSingEffectPreview_tv_hint = rootView.findViewById(R.id.personalityDressUpDialogBeginSingEffectPreview_tv_hint);
        personalityDressUpDialogBeginSingEffectPreview_tv_privacyHiddenHint = rootView.findViewById(R.id.personalityDressUpDialogBeginSingEffectPreview_tv_privacyHiddenHint);
        tvLoading = rootView.findViewById(R.id.tvLoading);
        rvFailed = rootView.findViewById(R.id.RvFailed);
        personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect.setVisibility(View.GONE);
        rootView.findViewById(R.id.tvFailed).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                tvLoading.setVisibility(View.VISIBLE);
                rvFailed.setVisibility(View.GONE);
                // Retries with the stored item. If that item is null, the refresh takes its
                // early-return branch and hides the loading view that was just shown.
                onRefreshView(mCurrentData);
            }
        });
        return rootView;
    }

    @Override
    protected void onRefreshView(final DressDetailsInfo data) {
        mCurrentData = data;
        DressInfo csPlayInfo = BaseUserConfig.ins().getCosPlayInfo();
        // Nothing is previewed without an item or cos-play info, or when the optimize check for
        // the QuickDress module (queried with 2) says to hide the resource. In that case every
        // view is hidden and no generation starts.
        if(data == null || csPlayInfo == null
                || OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.QuickDress, 2)) {
            personalityDressUpDialogBeginSingEffectPreview_tv_ownFlavourDesc.setVisibility(View.GONE);
            personalityDressUpDialogBeginSingEffectPreview_tv_hint.setVisibility(View.GONE);
            personalityDressUpDialogBeginSingEffectPreview_tv_privacyHiddenHint.setVisibility(View.GONE);
            personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect.clear();
            tvLoading.setVisibility(View.GONE);
            rvFailed.setVisibility(View.GONE);
            return;
        }
        // The previous animation is cleared before a new build starts, so switching items never
        // leaves the old effect playing while the new one loads.
        personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect.clear();
        personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect.setVisibility(View.GONE);
        personalityDressUpDialogBeginSingEffectPreview_tv_ownFlavourDesc.setText(data.getIntro());
        // With the dress switch off, only the privacy hint shows; with it on, the intro and the
        // hint show instead.
        if(!BaseUserConfig.ins().hasDressSwitch()){
            personalityDressUpDialogBeginSingEffectPreview_tv_privacyHiddenHint.setVisibility(View.VISIBLE);
            personalityDressUpDialogBeginSingEffectPreview_tv_ownFlavourDesc.setVisibility(View.GONE);
            personalityDressUpDialogBeginSingEffectPreview_tv_hint.setVisibility(View.GONE);
        }else{
            personalityDressUpDialogBeginSingEffectPreview_tv_ownFlavourDesc.setVisibility(View.VISIBLE);
            personalityDressUpDialogBeginSingEffectPreview_tv_hint.setVisibility(View.VISIBLE);
            personalityDressUpDialogBeginSingEffectPreview_tv_privacyHiddenHint.setVisibility(View.GONE);
        }

        tvLoading.setVisibility(View.GONE);
        rvFailed.setVisibility(View.GONE);

        FashionsResourceGenerator fashionsResourceGenerator = new FashionsResourceGenerator();
        // The effect is built from the user's cos-play gender and items and the device width in
        // pixels. The two boolean flags are passed through as they stand.
        fashionsResourceGenerator.generateBeginSingAnimationResources(
                personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect.getContext(),
                data.getEffectId(),
                csPlayInfo.getGender(),
                csPlayInfo.getItems(),
                BaseUserConfig.ins().getUserNickname(),
                BaseUserConfig.ins().getUserPortrait(),
                BaseUserConfig.ins().getYachtLevel(),
                BaseUserConfig.ins().getYachtAvailable(TimeFormat.getServerTimeMillisByLocal()),
                DeviceConfig.deviceWidthPixels(),
                true,
                false,
                new FashionsResourceGenerator.Callback<BeginSingAnimationEntity>() {
                    @Override
                    public void onGenerateFinished(final BeginSingAnimationEntity entity) {
                        // Reference check: a build for an item that has since been replaced, even
                        // by an equal object, is dropped.
                        if(data != mCurrentData){
                            return;
                        }
                        if(entity != null){
                            // The handler runs later through Task.postToUI, and the selection may
                            // have changed again by then, so it checks once more.
                            new Task(-1, new ITaskHandler() {
                                @Override
                                public void handler(Task task, int what, Object[] taskParams) {
                                    tvLoading.setVisibility(View.GONE);
                                    rvFailed.setVisibility(View.GONE);
                                    // This second check compares effect ids. If the item was
                                    // cleared or now names another effect, the failed view shows
                                    // instead of a stale animation. A newer item with the same
                                    // effect id still plays this entity.
                                    if(mCurrentData == null
                                            || data.getEffectId() != mCurrentData.getEffectId()){
                                        rvFailed.setVisibility(View.VISIBLE);
                                        return;
                                    }
                                    personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect.setVisibility(View.VISIBLE);
                                    personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect.prepareAndPlayAnimation(entity);
                                }
                            }).postToUI();
                        }else{
                            // A null entity means the build failed. The failed view offers a retry
                            // through tvFailed.
                            tvLoading.setVisibility(View.GONE);
                            rvFailed.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onDownloading() {
                        // Download progress is posted the same way and applied only if this item
                        // is still current. It hides the animation so that the loading view stands
                        // alone.
                        new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int what, Object[] taskParams) {
                                if(data != mCurrentData){
                                    return;
                                }
                                tvLoading.setVisibility(View.VISIBLE);
                                rvFailed.setVisibility(View.GONE);
                                personalityDressUpDialogBeginSingEffectPreview_bsav_beginSingEffect.setVisibility(View.GONE);
                            }
                        }).postToUI();
                    }
                });
    }
}
