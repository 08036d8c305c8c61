/*
 * Previews a car decoration animation in the personality dress-up dialog. onRefreshView stores the
 * item as mCurrentData, hides the preview and texts, and puts the view in preview mode. It then
 * asks LottieAnimationManager to build the animation from the decoration id and the user's id,
 * nickname, portrait and yacht state. The callback shows loading while downloading. When the build
 * ends, it shows either the failed view or the prepared animation, and then shows the intro and
 * the hint. Both the retry button and onViewRestarted rerun onRefreshView with the stored item.
 */
package com.pelnoren.chunk.controller.dialog.user.personality.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationView;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

public class PersonalityDressUpDialogCarDecorationPreviewHolder extends PersonalityDressUpDialogPreviewHolder{

    private CarDecorationAnimationView personalityDressUpDialogCarDecorationPreview_cdav_carDecoration;
    private TextView personalityDressUpDialogCarDecorationPreview_tv_ownFlavourDesc;
    private TextView personalityDressUpDialogCarDecorationPreview_tv_hint;

    /**
     * Latest item given to onRefreshView. Both callbacks compare their captured item against it by
     * reference.
     */
    private DressDetailsInfo mCurrentData;

    private View tvLoading;
    private View rvFailed;

    public PersonalityDressUpDialogCarDecorationPreviewHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup parent) {
        View rootView = layoutInflater.inflate(R.layout.part_personality_dress_up_dialog_preview_car_decoration, parent, false);
        personalityDressUpDialogCarDecorationPreview_cdav_carDecoration = rootView.findViewById(R.id.personalityDressUpDialogCarDecorationPreview_cdav_carDecoration);
        personalityDressUpDialogCarDecorationPreview_tv_ownFlavourDesc = rootView.findViewById(R.id.personalityDressUpDialogCarDecorationPreview_tv_ownFlavourDesc);
        personalityDressUpDialogCarDecorationPreview_tv_hint = rootView.findViewById(R.id.personalityDressUpDialogCarDecorationPreview_tv_hint);
        tvLoading = rootView.findViewById(R.id.tvLoading);
        rvFailed = rootView.findViewById(R.id.RvFailed);
        // Stays hidden until a built entity has been prepared into it.
        personalityDressUpDialogCarDecorationPreview_cdav_carDecoration.setVisibility(View.GONE);
        rootView.findViewById(R.id.tvFailed).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                tvLoading.setVisibility(View.VISIBLE);
                rvFailed.setVisibility(View.GONE);
                // If mCurrentData is null, the early-return branch hides the loading view that was
                // just made visible.
                onRefreshView(mCurrentData);
            }
        });
        return rootView;
    }

    @Override
    public void onViewRestarted() {
        // Rebuilds the preview for the stored item when the view restarts, so the download and
        // build callbacks run again.
        onRefreshView(mCurrentData);
    }

    @Override
    protected void onRefreshView(final DressDetailsInfo data) {
        mCurrentData = data;
        // With no item, or the optimize switch hiding this resource type, the preview, texts,
        // loading and failed views are hidden, since a late result for an earlier item is ignored.
        if(data == null || OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.QuickDress, 8)){
            tvLoading.setVisibility(View.GONE);
            rvFailed.setVisibility(View.GONE);
            personalityDressUpDialogCarDecorationPreview_cdav_carDecoration.setVisibility(View.GONE);
            personalityDressUpDialogCarDecorationPreview_tv_ownFlavourDesc.setVisibility(View.GONE);
            personalityDressUpDialogCarDecorationPreview_tv_hint.setVisibility(View.GONE);
            return;
        }
        personalityDressUpDialogCarDecorationPreview_tv_ownFlavourDesc.setText(data.getIntro());
        // The intro text is set now but stays hidden, along with the hint, until the build
        // finishes, so the texts appear only when the result is known.
        personalityDressUpDialogCarDecorationPreview_tv_ownFlavourDesc.setVisibility(View.GONE);
        personalityDressUpDialogCarDecorationPreview_tv_hint.setVisibility(View.GONE);
        personalityDressUpDialogCarDecorationPreview_cdav_carDecoration.setVisibility(View.GONE);
        personalityDressUpDialogCarDecorationPreview_cdav_carDecoration.setPreviewMode();
        BaseUserConfig baseUserConfig = BaseUserConfig.ins();
        LottieAnimationManager.ins().generateCarDecorationAnimation(
                getRootView().getContext(),
                data.getDecorationId(),
                baseUserConfig.getUserIdInt(),
                baseUserConfig.getUserNickname(),
                baseUserConfig.getUserPortrait(),
                baseUserConfig.getYachtLevel(),
                baseUserConfig.getYachtAvailable(TimeFormat.getServerTimeMillisByLocal()),
                false,
                false,
                true,
                new LottieAnimationManager.AnimationGenerateCallback<CarDecorationAnimationEntity>() {
            @Override
            public void onBuildFinished(CarDecorationAnimationEntity entity) {
                // A late result for an earlier selection is ignored, so it cannot replace the shown one.
                if(data != mCurrentData){
                    return;
                }
                // Loading ends either way. A null entity keeps the animation hidden and shows the
                // failed view with its retry.
                tvLoading.setVisibility(View.GONE);
                if(entity == null){
                    rvFailed.setVisibility(View.VISIBLE);
                }else {
                    rvFailed.setVisibility(View.GONE);
                    personalityDressUpDialogCarDecorationPreview_cdav_carDecoration.prepareAnimation(entity);
                    personalityDressUpDialogCarDecorationPreview_cdav_carDecoration.setVisibility(View.VISIBLE);
                }
                // The intro and the hint are shown after both success and failure, replacing the
                // hidden state set at the start of the refresh.
                personalityDressUpDialogCarDecorationPreview_tv_ownFlavourDesc.setVisibility(View.VISIBLE);
                personalityDressUpDialogCarDecorationPreview_tv_hint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDownloading() {
                // The downloading state applies only to the current item. It hides the animation
                // so that the loading view stands alone.
                if(data != mCurrentData){
                    return;
                }
                tvLoading.setVisibility(View.VISIBLE);
                rvFailed.setVisibility(View.GONE);
                personalityDressUpDialogCarDecorationPreview_cdav_carDecoration.setVisibility(View.GONE);
            }
        });
    }
}
