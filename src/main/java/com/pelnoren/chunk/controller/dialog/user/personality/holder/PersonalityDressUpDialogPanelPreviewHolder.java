/*
 * Shows a preview of the current user's own profile panel with a chosen panel decoration, plus an
 * optional dress-up doll that can be scaled in or out. onCreateView inflates the layout and builds
 * a UserPanelHolder whose listener supplies the user's data from BaseUserConfig and reacts to
 * decoration resource download events. onRefreshView stores the decoration id in mDecorationId so
 * those events are only acted on for the current decoration. The doll is built asynchronously from
 * the DressInfo, cached in mCrossDresses, and reapplied on each refresh unless the refresh came
 * from a reset. Subclasses supply the Activity, and onDismiss tears down the panel holder.
 */
package com.pelnoren.chunk.controller.dialog.user.personality.holder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.cosplay.CosPlayManager;
import com.pelnoren.chunk.app.cosplay.CosPlayView;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelHolder;
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelHolderListenerAdapter;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.AlbumEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.util.List;

public abstract class PersonalityDressUpDialogPanelPreviewHolder extends PersonalityDressUpDialogPreviewHolder {
    private final View.OnClickListener clickListener;
    private final AlbumEntity mAlbum;
    private final DressInfo mDressInfo;

    private CosPlayView mCpvUserPageCosPlayView;
    private ImageView panelDressIv;
    private View userPanelDressCl;
    /**
     * Kept so that a new show or hide toggle can end an animation that is still running before
     * starting its own.
     */
    private AnimatorSet mCosPlayShowAnimSet;
    /**
     * Null until the asynchronous doll build completes with a non-null result, so a refresh before
     * then passes null to the doll view.
     */
    private CrossDressDrawEntity mCrossDresses;

    private UserPanelHolder mHolder;
    /**
     * Decoration currently being previewed; zero when there is no data. Download callbacks compare
     * their id with this value and ignore results for other decorations.
     */
    private int mDecorationId;
    private FrameLayout previewPendantActivity_fl_container;
    private View tvLoading;
    /**
     * Last data passed to onRefreshView, reused by the retry button; it is null after a reset, so
     * retry then does nothing.
     */
    private DressDetailsInfo mCurrentData;
    /**
     * Set by onResetData just before each onRefreshView call from the base class; true means the
     * refresh is a reset and the doll must be cleared.
     */
    private boolean isResetData = false;

    public PersonalityDressUpDialogPanelPreviewHolder(ViewGroup container,
                                                      AlbumEntity album,
                                                      DressInfo dressInfo,
                                                      View.OnClickListener clickListener) {
        super(container);
        mAlbum = album;
        mDressInfo = dressInfo;
        this.clickListener = clickListener;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.part_personality_dress_up_dialog_preview_panel, container, false);
        previewPendantActivity_fl_container = rootView.findViewById(R.id.previewPendantActivity_fl_container);
        tvLoading = rootView.findViewById(R.id.tvLoading);
        // Failure view; it is shown when a download fails for the current decoration and hidden
        // again on retry or success.
        View lvFailed = rootView.findViewById(R.id.RvFailed);
        OnBaseClickListener baseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                int id = v.getId();
                switch (id) {
                    // Retry shows the loading view and hides the failure view first, then reruns
                    // the refresh with the cached data, which also resets mDecorationId.
                    case R.id.tvFailed:
                        if (mCurrentData != null) {
                            tvLoading.setVisibility(View.VISIBLE);
                            lvFailed.setVisibility(View.GONE);
                            onRefreshView(mCurrentData);
                        }
                        break;
                    default: {
                        // The toggle inverts the stored preference, but only while the dress
                        // switch is on: with the switch off, needShow is always false and the doll
                        // animates out. The choice is saved, so showCosplayView restores it the
                        // next time the view is created.
                        if (v.getId() == R.id.userPanelDressCl) {
                            XMLSPHelperExtend helperExtend = HelperUtils.getHelperAppInstance();
                            boolean needShow = BaseUserConfig.ins().hasDressSwitch() && !helperExtend.showPanelDressInQuickDressOrPreView();
                            cosPlayInOrOut(needShow);
                            helperExtend.setPanelDressInQuickDressOrPreView(needShow);
                        }
                        break;
                    }
                }
            }
        };
        // Only the retry text and the dress toggle area use this listener, and the default branch
        // checks the id again.
        rootView.findViewById(R.id.tvFailed).setOnClickListener(baseClickListener);

        // Every provider answers for the current user from BaseUserConfig; the isRemote argument
        // is ignored throughout.
        mHolder = new UserPanelHolder(new UserPanelHolderListenerAdapter() {
            @Override
            public void onCloseClicked(View v) {
                if (clickListener != null) clickListener.onClick(v);
            }

            @Override
            public Activity provideWorkerThreadActivity() {
                return provideActivity();
            }

            @Override
            public BaseUserEntity provideUser(boolean isRemote) {
                return BaseUserConfig.ins().newUserEntity();
            }

            @Override
            public int provideUserId(boolean isRemote) {
                return BaseUserConfig.ins().getUserIdInt();
            }

            @Override
            public String provideNickname(boolean isRemote) {
                return BaseUserConfig.ins().getUserNickname();
            }

            @Override
            public String providePortraitUrl(boolean isRemote) {
                return BaseUserConfig.ins().getUserPortrait();
            }

            @Override
            public int provideLevel(boolean isRemote) {
                return BaseUserConfig.ins().getLevel();
            }

            @Override
            public int provideGender(boolean isRemote) {
                return BaseUserConfig.ins().getGender();
            }

            @Override
            public long provideCharmNum() {
                return BaseUserConfig.ins().getCharm();
            }

            @Override
            public String provideDisplayLocation() {
                // Returns an empty location when the user has turned location display off.
                return BaseUserConfig.ins().isUserLocationSwitchOn() ? LocationUtil.getDisplayLocation(BaseUserConfig.ins().getUserCountry(), BaseUserConfig.ins().getUserProvince(), BaseUserConfig.ins().getUserCity()) : "";
            }

            @Override
            public AlbumEntity provideAlbum() {
                return mAlbum;
            }

            @Override
            public int provideZodiacId() {
                return BaseUserConfig.ins().getZodiac();
            }

            @Override
            public List<PersonalityItemsEntity> providePersonalityTags() {
                return BaseUserConfig.ins().getPersonalizedList();
            }

            @Override
            public UserCoupleInfo provideUserCoupleInfo() {
                return BaseUserConfig.ins().getCoupleUserInfo();
            }

            @Override
            public int provideCharmShow() {
                return BaseUserConfig.ins().getPrivacyCharmSwitch();
            }

            @Override
            public void onPanelResDownloading(int decoId) {
                // Loading state is shown only for the decoration currently being previewed, so
                // late events from an earlier selection cannot hide the panel.
                if (mDecorationId == decoId) {
                    tvLoading.setVisibility(View.VISIBLE);
                    previewPendantActivity_fl_container.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelResDownloadSucceed(int decoId) {
                if (mDecorationId == decoId) {
                    // An id of zero means no decoration, so a success event for it leaves the
                    // loading and panel visibility unchanged.
                    if (decoId != 0) {
                        tvLoading.setVisibility(View.GONE);
                        lvFailed.setVisibility(View.GONE);
                        previewPendantActivity_fl_container.post(() -> previewPendantActivity_fl_container.setVisibility(View.VISIBLE));
                    }
                }
            }

            @Override
            public void onPanelResDownloadFailed(int decoId) {
                if (mDecorationId == decoId) {
                    tvLoading.setVisibility(View.GONE);
                    lvFailed.setVisibility(View.VISIBLE);
                    previewPendantActivity_fl_container.setVisibility(View.GONE);
                }
            }

            @Override
            public FamilyEntity provideUserFamilyEntity() {
                return BaseUserConfig.ins().getUserFamily();
            }

            // The fixed answers below present the panel as the online user's own, detailed view.
            @Override
            public boolean requestBindDetailedData() {
                return true;
            }

            @Override
            public OptimizeOpenConfig.ModuleType getOptimizeModuleType() {
                return OptimizeOpenConfig.ModuleType.QuickDress;
            }

            @Override
            public boolean provideIsOnline() {
                return true;
            }

            @Override
            public boolean provideIsSelf() {
                return true;
            }

            @Override
            public boolean provideShowAt() {
                return true;

            }
        });
        // Hidden until onRefreshView or a successful download for the current decoration makes it
        // visible.
        previewPendantActivity_fl_container.setVisibility(View.GONE);
        previewPendantActivity_fl_container.addView(mHolder.create(inflater, previewPendantActivity_fl_container, true));

        userPanelDressCl = rootView.findViewById(R.id.userPanelDressCl);
        panelDressIv = rootView.findViewById(R.id.panelDressIv);
        mCpvUserPageCosPlayView = rootView.findViewById(R.id.mCpvUserPageCosPlayView);
        mCpvUserPageCosPlayView.setAnchorX(0.57f);
        mCpvUserPageCosPlayView.setAnchorY(0.9f);
        userPanelDressCl.setOnClickListener(baseClickListener);
        // The doll is built only when the dress switch is on and the QuickDress optimisation check
        // does not ask to hide the resource.
        if (BaseUserConfig.ins().hasDressSwitch() && !OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.QuickDress, 128)) {
            showCosplayView(mDressInfo);
        }

        return rootView;
    }

    /**
     * Used as the worker thread Activity handed to the panel holder.
     */
    protected abstract Activity provideActivity();

    @Override
    protected void onResetData(boolean reset) {
        super.onResetData(reset);
        // Remembered for the onRefreshView call that the base class always makes straight after
        // this one.
        isResetData = reset;
    }

    @Override
    protected void onRefreshView(DressDetailsInfo mData) {
        // Cached before the null check, so a reset leaves null here as well.
        mCurrentData = mData;
        if (mHolder != null) {
            String resInfo = null;
            boolean hasEffect = false;
            if (mData != null) {
                resInfo = mData.getSliceImage();
                hasEffect = mData.hasEffect();
                mDecorationId = mData.getDecorationId();

            } else {
                mDecorationId = 0;
            }

            // A decoration with an effect but no slice image yet waits for its download. For
            // example, hasEffect true with an empty sliceImage shows loading and hides the panel
            // until onPanelResDownloadSucceed. hasEffect false with a null image shows the panel
            // at once.
            if (hasEffect && TextUtils.isEmpty(resInfo)) {
                tvLoading.setVisibility(View.VISIBLE);
                previewPendantActivity_fl_container.setVisibility(View.GONE);
            } else {
                tvLoading.setVisibility(View.GONE);
                previewPendantActivity_fl_container.setVisibility(View.VISIBLE);
            }

            // Also called on reset with (null, false, 0), so the panel drops any previous
            // decoration.
            mHolder.refreshPanelDecoration(resInfo, hasEffect, mDecorationId);
        }
        // A reset clears the doll; a normal preview puts back the cached doll, which may still be
        // null if the build has not finished.
        if (isResetData) {
            mCpvUserPageCosPlayView.setCrossDress(null);
        } else {
            mCpvUserPageCosPlayView.setCrossDress(mCrossDresses);
        }
    }


    private void showCosplayView(DressInfo mDressInfo) {
        // With no DressInfo, the toggle area and doll view keep their layout visibility and no
        // build starts.
        if (mDressInfo == null) {
            return;
        }

        userPanelDressCl.setVisibility(View.VISIBLE);
        mCpvUserPageCosPlayView.setVisibility(View.VISIBLE);
        // The failure callback is empty, so a failed build leaves the doll blank with no error
        // shown.
        CosPlayManager.ins().buildCrossDressAsync(
                userPanelDressCl.getContext(),
                mDressInfo.getItems(),
                mDressInfo.getGender(),
                true, 1800, 2320, new CosPlayDollItemsCompleteListener() {
                    @Override
                    public void complete(CrossDressDrawEntity drawEntity, int[] items, int gender) {
                        if (drawEntity == null) {
                            return;
                        }
                        mCrossDresses = drawEntity;
                        // The finished drawing is applied to the view through a Task posted with
                        // postToUI, rather than directly inside the build callback.
                        new Task(-1, (task, code, data) -> {
                            mCpvUserPageCosPlayView.setCrossDress(drawEntity);
                        }).postToUI();
                    }

                    @Override
                    public void onFailed() {
                    }
                });

        // The initial state is set without animation. Scale 0 hides the doll and the stored scale
        // shows it, and the icon offers the opposite action.
        boolean show = BaseUserConfig.ins().hasDressSwitch() && HelperUtils.getHelperAppInstance().showPanelDressInQuickDressOrPreView();
        float scale = HelperUtils.getHelperAppInstance().getUserPanelDressScale();
        mCpvUserPageCosPlayView.setScaleX(show ? scale : 0);
        mCpvUserPageCosPlayView.setScaleY(show ? scale : 0);
        panelDressIv.setImageResource(show ? R.drawable.public_panel_avatar_btn_hide : R.drawable.public_panel_avatar_btn_show);
    }

    private void cosPlayInOrOut(boolean in) {
        // Ending a running set jumps it to its final scale, so two animations never drive the same
        // properties at once.
        if (mCosPlayShowAnimSet != null && mCosPlayShowAnimSet.isRunning()) {
            mCosPlayShowAnimSet.end();
        }
        AnimatorSet showSet = new AnimatorSet();
        float scale = HelperUtils.getHelperAppInstance().getUserPanelDressScale();
        ObjectAnimator animX = null;
        ObjectAnimator animY = null;
        // Each animation starts from a fixed value (0 or full scale), not from the doll's current
        // scale.
        if (in) {
            animX = ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleX", 0, scale);
            animY = ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleY", 0, scale);
        } else {
            animX = ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleX", scale, 0);
            animY = ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleY", scale, 0);
        }
        // Both axes run together for 500 ms with a decelerating curve.
        showSet.setDuration(500);
        showSet.setInterpolator(new DecelerateInterpolator());
        showSet.play(animX).with(animY);
        mCosPlayShowAnimSet = showSet;
        mCosPlayShowAnimSet.start();
        // The icon switches at once rather than when the animation finishes.
        panelDressIv.setImageResource(in ? R.drawable.public_panel_avatar_btn_hide : R.drawable.public_panel_avatar_btn_show);

    }

    /**
     * Does nothing if the view was never created, because mHolder is set only in onCreateView.
     */
    public void onDismiss() {
        if (mHolder != null)
            mHolder.dismiss();
    }
}
