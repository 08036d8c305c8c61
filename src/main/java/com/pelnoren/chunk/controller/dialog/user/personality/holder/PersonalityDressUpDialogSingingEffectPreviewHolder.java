/*
 * Shows a preview of the current user's avatar playing a singing effect taken from a
 * DressDetailsInfo, with a toggle that shows or hides the user's pendant. onCreateView inflates
 * and wires the views, and onRefreshView is then called for each new data item. onRefreshView
 * stores the item in mCurrentData and hands the item to a Task. That task asks
 * FashionsResourceGenerator for the effect's animation, and the generator's callbacks post UI
 * updates for loading, success and failure. Each callback first checks that its item is still
 * mCurrentData, so results from a replaced item never reach the views.
 */
package com.pelnoren.chunk.controller.dialog.user.personality.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.widget.PendantAvatarWithFollowView;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

public class PersonalityDressUpDialogSingingEffectPreviewHolder extends PersonalityDressUpDialogPreviewHolder {
    public PersonalityDressUpDialogSingingEffectPreviewHolder(ViewGroup container) {
        super(container);
    }

    private ImageView headPendantIv;
    private BaseTextView headPendantTv;
    private View includeHeadPendant;
    /**
     * Latest item passed to onRefreshView, which may be null. Every asynchronous callback compares
     * its captured item with this field by identity and drops its work once a newer refresh has
     * replaced it.
     */
    private DressDetailsInfo mCurrentData;

    private PendantAvatarWithFollowView personalityDressUpDialogSingingEffectPreview_pawfv_avatar;
    private TextView personalityDressUpDialogSingingEffectPreview_tv_ownFlavourDesc;
    private TextView personalityDressUpDialogSingingEffectPreview_tv_hint;
    private View tvLoading;
    private View rvFailed;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View holderView = inflater.inflate(R.layout.part_personality_dress_up_dialog_preview_singing_effect, container, false);

        personalityDressUpDialogSingingEffectPreview_pawfv_avatar = holderView.findViewById(R.id.personalityDressUpDialogSingingEffectPreview_pawfv_avatar);

        personalityDressUpDialogSingingEffectPreview_tv_ownFlavourDesc = holderView.findViewById(R.id.personalityDressUpDialogSingingEffectPreview_tv_ownFlavourDesc);
        personalityDressUpDialogSingingEffectPreview_tv_hint = holderView.findViewById(R.id.personalityDressUpDialogSingingEffectPreview_tv_hint);

        includeHeadPendant = holderView.findViewById(R.id.includeHeadPendant);
        headPendantIv = holderView.findViewById(R.id.headPendantIv);
        headPendantTv = holderView.findViewById(R.id.headPendantTv);
        tvLoading = holderView.findViewById(R.id.tvLoading);
        rvFailed = holderView.findViewById(R.id.RvFailed);

        // The avatar stays hidden until an animation has been built for the current item.
        personalityDressUpDialogSingingEffectPreview_pawfv_avatar.setVisibility(View.GONE);

        OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Retry: swaps the failure view for the loading view and reruns the whole refresh
                // with the stored item. If mCurrentData is null, the refresh just hides
                // everything.
                if (v.getId() == R.id.tvFailed) {
                    tvLoading.setVisibility(View.VISIBLE);
                    rvFailed.setVisibility(View.GONE);
                    onRefreshView(mCurrentData);
                } else if (v.getId() == R.id.includeHeadPendant) {
                    // Reads the stored flag, inverts it, applies it to the views and then persists
                    // it. For example, a stored true gives show = false, so the pendant is
                    // cleared, the button switches to its "show" icon and text, and false is
                    // saved.
                    XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
                    boolean show = !helper.showPendantInQuickDressAndPreView();
                    showPendant(show);
                    helper.setPendantInQuickDressAndPreView(show);
                }
            }
        };
        holderView.findViewById(R.id.tvFailed).setOnClickListener(onBaseClickListener);
        includeHeadPendant.setOnClickListener(onBaseClickListener);
        // Runs after every view field is assigned, because initViews and showPendant use those
        // fields.
        initViews();
        return holderView;
    }

    @Override
    protected void onRefreshView(final DressDetailsInfo data) {
        personalityDressUpDialogSingingEffectPreview_pawfv_avatar.setVisibility(View.GONE);
        // Assigned before the early return so that callbacks still pending for an older item see a
        // mismatch and stop, including when the new value is null.
        mCurrentData = data;
        // With no item, or when the optimize config says to hide this QuickDress resource, all
        // preview parts are hidden and any running sing animation is stopped.
        if (data == null ||
                OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.QuickDress, 4)) {
            personalityDressUpDialogSingingEffectPreview_tv_ownFlavourDesc.setVisibility(View.GONE);
            personalityDressUpDialogSingingEffectPreview_tv_hint.setVisibility(View.GONE);

            personalityDressUpDialogSingingEffectPreview_pawfv_avatar.stopSingAnimation();
            includeHeadPendant.setVisibility(View.GONE);
            tvLoading.setVisibility(View.GONE);
            rvFailed.setVisibility(View.GONE);
            return;
        }
        includeHeadPendant.setVisibility(View.VISIBLE);
        personalityDressUpDialogSingingEffectPreview_tv_ownFlavourDesc.setText(data.getIntro());

        // Stops the previous item's animation before a new one is requested. The avatar stays
        // hidden until the build succeeds.
        personalityDressUpDialogSingingEffectPreview_pawfv_avatar.stopSingAnimation();
        personalityDressUpDialogSingingEffectPreview_tv_ownFlavourDesc.setVisibility(View.VISIBLE);
        personalityDressUpDialogSingingEffectPreview_tv_hint.setVisibility(View.VISIBLE);
        tvLoading.setVisibility(View.GONE);
        rvFailed.setVisibility(View.GONE);


        // The item is passed as the task's only parameter, so the handler can check whether it is
        // still current when it runs.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(final Task task, int what, Object[] params) {
                // Ignores the call unless there is exactly one parameter and it is the same object
                // as mCurrentData. A refresh that happened between posting and running makes this
                // test fail.
                if (params == null || params.length != 1 || !(params[0] instanceof DressDetailsInfo) || params[0] != mCurrentData) {
                    return;
                }
                final DressDetailsInfo info = (DressDetailsInfo) params[0];
                FashionsResourceGenerator resourceGenerator = new FashionsResourceGenerator();
                // Builds the during-sing animation for the item's effect id. The callback below
                // reports download progress and the final result.
                resourceGenerator.generateDuringSingAnimationResource(personalityDressUpDialogSingingEffectPreview_pawfv_avatar.getContext(), info.getEffectId(), false, true, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                    @Override
                    public void onDownloading() {
                        new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int what, Object[] params) {
                                // The download state is shown only while this item is still
                                // current, so a slow download for an old item cannot cover a newer
                                // preview.
                                if (info != mCurrentData) {
                                    return;
                                }
                                tvLoading.setVisibility(View.VISIBLE);
                                rvFailed.setVisibility(View.GONE);
                                personalityDressUpDialogSingingEffectPreview_pawfv_avatar.setVisibility(View.GONE);
                                includeHeadPendant.setVisibility(View.GONE);
                            }
                        }).postToUI();
                    }

                    @Override
                    public void onBuildFinished(final AbsLottieAnimationEntity buildEntity) {
                        // Checked here and again inside the posted handler, because mCurrentData
                        // can change between posting and running.
                        if (info != mCurrentData) {
                            return;
                        }
                        // A null entity means the build failed, so the else branch shows the retry
                        // view instead of the avatar.
                        if (buildEntity != null) {
                            new Task(-1, new ITaskHandler() {
                                @Override
                                public void handler(Task task, int what, Object[] params) {
                                    if (info != mCurrentData) {
                                        return;
                                    }
                                    tvLoading.setVisibility(View.GONE);
                                    rvFailed.setVisibility(View.GONE);
                                    if (mCurrentData != null && info.getEffectId() == mCurrentData.getEffectId()) {
                                        personalityDressUpDialogSingingEffectPreview_pawfv_avatar.setVisibility(View.VISIBLE);
                                        personalityDressUpDialogSingingEffectPreview_pawfv_avatar.stopSingAnimation();
                                        // Stops any animation already running before starting the
                                        // new entity, so only one plays at a time.
                                        personalityDressUpDialogSingingEffectPreview_pawfv_avatar.playSingAnimation(buildEntity);
                                        includeHeadPendant.setVisibility(View.VISIBLE);
                                    } else {
                                        rvFailed.setVisibility(View.VISIBLE);
                                    }
                                }
                            }).postToUI();
                        } else {
                            // Posted to the UI like the success path, since the callback may arrive
                            // off the UI thread.
                            new Task(-1, new ITaskHandler() {
                                @Override
                                public void handler(Task task, int what, Object[] params) {
                                    if (info != mCurrentData) {
                                        return;
                                    }
                                    tvLoading.setVisibility(View.GONE);
                                    rvFailed.setVisibility(View.VISIBLE);
                                }
                            }).postToUI();
                        }
                    }
                });
            }
        }, data).postToBackground();
    }

    /**
     * Restores the saved pendant choice and loads the user's portrait once, then hides the avatar
     * and the pendant toggle until a refresh finds something to show.
     */
    private void initViews() {
        XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
        showPendant(helper.showPendantInQuickDressAndPreView());
        personalityDressUpDialogSingingEffectPreview_pawfv_avatar.displayAvatar(BaseUserConfig.ins().getUserPortrait());
        personalityDressUpDialogSingingEffectPreview_pawfv_avatar.setVisibility(View.GONE);
        includeHeadPendant.setVisibility(View.GONE);
    }
    private void showPendant(boolean show) {
        if (show) {
            personalityDressUpDialogSingingEffectPreview_pawfv_avatar.displayPendant(BaseUserConfig.ins().getUserDressPendantUri());
        } else {
            personalityDressUpDialogSingingEffectPreview_pawfv_avatar.clearPendant();
        }
        // The button always offers the opposite action: with the pendant shown, it shows the hide
        // icon and the hide text.
        headPendantIv.setImageResource(show ? R.drawable.public_panel_head_btn_hide : R.drawable.public_panel_head_btn_show);
        headPendantTv.setText(show ? R.string.quick_change_dress_hide_pendant : R.string.quick_change_dress_show_pendant);
    }
}
