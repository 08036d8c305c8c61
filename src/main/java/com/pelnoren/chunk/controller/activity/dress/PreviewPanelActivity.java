/*
 * Shows a full-screen preview of a user panel decoration built from the current user's own
 * profile, with an optional dress figure drawn over it. The static open and getNewIntent pack the
 * panel URL, description text, effect flag and decoration id into extras, which receiveParam reads
 * back into fields that initViews then uses. initViews gives a UserPanelHolder a listener that
 * feeds it the current user's data plus those fields, and the holder's download callbacks switch
 * between the loading, failed and panel container views. Tapping the dress button scales the
 * figure in or out and stores the new choice in the helper's preference.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.cosplay.CosPlayManager;
import com.pelnoren.chunk.app.cosplay.CosPlayView;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelHolder;
import com.pelnoren.chunk.controller.dialog.user.panel.UserPanelHolderListenerAdapter;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.user.couple.UserCoupleInfo;
import com.pelnoren.party.R;

import java.util.List;

/**
 * @Description: 创建预览面板装饰的 Activity 类。<br/>
 */

public class PreviewPanelActivity extends PreviewBaseActivity {

    private String mPreviewPanelUrl;
    /**
     * Starts empty, but receiveParam replaces it with the "text" extra whenever an intent is
     * present, and initViews puts the result on the description view unchanged.
     */
    private String mOwnFlavour = "";

    private CosPlayView mCpvUserPageCosPlayView;
    private View userPanelDressCl;
    private ImageView panelDressIv;
    private DressInfo mDressInfo;
    private AnimatorSet mCosPlayShowAnimSet;
    private UserPanelHolder mHolder;

    /**
     * Id of the decoration being previewed, or -1 when the extra is missing; each download
     * callback acts only when its id equals this one, so events for any other decoration are
     * ignored.
     */
    private int decorationId;
    private boolean hasEffect;

    /**
     * Returns without doing anything when the context is null. When the context is not an
     * Activity, NEW_TASK is added because Android requires that flag to start an activity from
     * outside an activity.
     */
    public static void open(Context context, String previewPanelUrl, String ownFlavour, boolean hasEffect, int panelDecorationId) {
        if (context == null) {
            return;
        }
        Intent intent = getNewIntent(context, previewPanelUrl, ownFlavour, hasEffect, panelDecorationId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The extra keys written here must stay the same as the keys read in receiveParam, or the
     * preview opens with default values.
     */
    public static Intent getNewIntent(Context context, String previewPanelUrl, String ownFlavour, boolean hasEffect, int panelDecorationId) {
        Intent intent = new Intent(context, PreviewPanelActivity.class);
        intent.putExtra("url", previewPanelUrl);
        intent.putExtra("text", ownFlavour);
        intent.putExtra("decoration_has_effect", hasEffect);
        intent.putExtra("decoration_id", panelDecorationId);
        return intent;
    }

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {
            mPreviewPanelUrl = intent.getStringExtra("url");
            mOwnFlavour = intent.getStringExtra("text");
            hasEffect = intent.getBooleanExtra("decoration_has_effect", false);
            // A missing id becomes -1. The holder is given that value through
            // providePanelDecorationId and reports it back in its callbacks.
            decorationId = intent.getIntExtra("decoration_id", -1);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        // The layout must be set before any of the findViewById calls below, because they would
        // otherwise find no views.
        setContentView(R.layout.activity_preview_panel);

        // Tapping the backdrop or the close icon finishes the screen. The onBaseClickListener
        // field is declared further down, but field initializers run during construction, so it is
        // already set by the time initViews runs.
        findViewById(R.id.previewPendantActivity_ll_root).setOnClickListener(onBaseClickListener);
        findViewById(R.id.previewPendantActivity_iv_close).setOnClickListener(onBaseClickListener);

        FrameLayout previewPendantActivity_fl_container = (FrameLayout) findViewById(R.id.previewPendantActivity_fl_container);
        TextView previewPendantActivity_tv_ownFlavourDesc = (TextView) findViewById(R.id.previewPendantActivity_tv_ownFlavourDesc);
        View tvLoading = findViewById(R.id.tvLoading);
        View lvFailed = findViewById(R.id.RvFailed);

        // A separate listener that serves both the retry view and the dress toggle button, telling
        // them apart by view id.
        OnBaseClickListener clickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.tvFailed) {
                    if (mHolder != null) {
                        tvLoading.setVisibility(View.VISIBLE);
                        lvFailed.setVisibility(View.GONE);
                        // Retry shows the loading view again and asks the holder to reload with
                        // the same URL, effect flag and id. The holder's download callbacks then
                        // decide whether the panel or the failure view is shown.
                        mHolder.refreshPanelDecoration(mPreviewPanelUrl, hasEffect, decorationId);
                    }
                } else if (v.getId() == R.id.userPanelDressCl) {
                    boolean checked;
                    XMLSPHelperExtend helper = HelperUtils.getHelperAppInstance();
                    // checked is whether the figure counts as shown right now: true when the dress
                    // switch is off, otherwise the stored preference. For example, with the switch
                    // on and the preference true, checked is true, so the figure is animated out
                    // and false is stored. With the switch off, checked is always true, so every
                    // tap hides the figure and stores false.
                    checked = !BaseUserConfig.ins().hasDressSwitch() || helper.showPanelDressInQuickDressOrPreView();
                    cosPlayInOrOut(!checked);
                    helper.setPanelDressInQuickDressOrPreView(!checked);
                }
            }
        };
        findViewById(R.id.tvFailed).setOnClickListener(clickListener);

        previewPendantActivity_tv_ownFlavourDesc.setText(mOwnFlavour);

        // Every user field comes from BaseUserConfig, and the partData flag never changes the
        // result, so the panel always shows the signed-in user. Only the panel URL, effect flag
        // and decoration id come from this preview.
        mHolder = new UserPanelHolder(new UserPanelHolderListenerAdapter() {
            @Override
            public void onCloseClicked(View view) {
                finish();
            }

            @Override
            public Activity provideWorkerThreadActivity() {
                return PreviewPanelActivity.this;
            }

            @Override
            public BaseUserEntity provideUser(boolean partData) {
                return BaseUserConfig.ins().newUserEntity();
            }

            @Override
            public int provideUserId(boolean partData) {
                return BaseUserConfig.ins().getUserIdInt();
            }

            @Override
            public String provideNickname(boolean partData) {
                return BaseUserConfig.ins().getUserNickname();
            }

            @Override
            public String providePortraitUrl(boolean partData) {
                return BaseUserConfig.ins().getUserPortrait();
            }

            @Override
            public int provideLevel(boolean partData) {
                return BaseUserConfig.ins().getLevel();
            }

            @Override
            public int provideGender(boolean partData) {
                return BaseUserConfig.ins().getGender();
            }

            @Override
            public long provideCharmNum() {
                return BaseUserConfig.ins().getCharm();
            }

            @Override
            public String providePanelUrl() {
                return mPreviewPanelUrl;
            }

            @Override
            public String provideDisplayLocation() {
                // Returns an empty location when the user has turned the location switch off.
                return BaseUserConfig.ins().isUserLocationSwitchOn() ? LocationUtil.getDisplayLocation(BaseUserConfig.ins().getUserCountry(), BaseUserConfig.ins().getUserProvince(), BaseUserConfig.ins().getUserCity()) : "";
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
            public FamilyEntity provideUserFamilyEntity() {
                return BaseUserConfig.ins().getUserFamily();
            }

            @Override
            public boolean provideIsSelf() {
                // Together with the fixed true values below, this makes the holder render the
                // panel as the user's own online profile with detailed data bound.
                return true;
            }

            @Override
            public boolean provideIsOnline() {
                return true;
            }

            @Override
            public boolean requestBindDetailedData() {
                return true;
            }

            @Override
            public boolean provideShowAt() {
                return true;
            }

            @Override
            public boolean provideHasEffect() {
                return hasEffect;
            }

            @Override
            public int providePanelDecorationId() {
                return decorationId;
            }

            @Override
            public void onPanelResDownloading(int panelDecorationId) {
                // Hides the dress figure and its button while the panel resources download, so
                // they do not sit over an empty container.
                if (decorationId == panelDecorationId) {
                    tvLoading.setVisibility(View.VISIBLE);
                    mCpvUserPageCosPlayView.setVisibility(View.GONE);
                    userPanelDressCl.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelResDownloadSucceed(int panelDecorationId) {
                if (decorationId == panelDecorationId) {
                    tvLoading.setVisibility(View.GONE);
                    lvFailed.setVisibility(View.GONE);
                    // The view changes are posted to the container's message queue, so they run on
                    // the UI thread after the current callback returns.
                    previewPendantActivity_fl_container.post(() -> {
                        // Uses the same condition as the initial showCosplayView call in
                        // initViews: the dress switch must be on and the optimize check for the
                        // Preview module, called with 1, must not hide resources.
                        if (BaseUserConfig.ins().hasDressSwitch() && !OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 1)) {
                            mCpvUserPageCosPlayView.setVisibility(View.VISIBLE);
                            userPanelDressCl.setVisibility(View.VISIBLE);
                        }
                        // The container was hidden right after the panel view was added, and it
                        // becomes visible only here, once the download succeeds.
                        previewPendantActivity_fl_container.setVisibility(View.VISIBLE);
                    });
                }
            }

            @Override
            public void onPanelResDownloadFailed(int panelDecorationId) {
                if (decorationId == panelDecorationId) {
                    tvLoading.setVisibility(View.GONE);
                    // On failure the retry view replaces the loading view, and the dress figure
                    // and button are hidden until a later success shows them again.
                    lvFailed.setVisibility(View.VISIBLE);
                    mCpvUserPageCosPlayView.setVisibility(View.GONE);
                    userPanelDressCl.setVisibility(View.GONE);
                }
            }


            @Override
            public OptimizeOpenConfig.ModuleType getOptimizeModuleType() {
                return OptimizeOpenConfig.ModuleType.Preview;
            }
        });

        // The holder inflates the panel into the container, which then stays GONE until
        // onPanelResDownloadSucceed makes it visible.
        View pendantView = mHolder.create(getLayoutInflater(), previewPendantActivity_fl_container, true);
        previewPendantActivity_fl_container.addView(pendantView);
        previewPendantActivity_fl_container.setVisibility(View.GONE);

        userPanelDressCl = findViewById(R.id.userPanelDressCl);
        panelDressIv = (ImageView) findViewById(R.id.panelDressIv);
        mCpvUserPageCosPlayView = (CosPlayView) findViewById(R.id.mCpvUserPageCosPlayView);
        mCpvUserPageCosPlayView.setAnchorX(0.57f);
        mCpvUserPageCosPlayView.setAnchorY(0.9f);
        userPanelDressCl.setOnClickListener(clickListener);
        // The user's saved dress info is kept in a field, but only its value at this moment is
        // passed to showCosplayView.
        mDressInfo = BaseUserConfig.ins().getCosPlayInfo();
        if (BaseUserConfig.ins().hasDressSwitch() && !OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.Preview, 1)) {
            showCosplayView(mDressInfo);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Does nothing when dressInfo is null. Otherwise it makes the figure and its button visible,
     * starts an asynchronous dress build from the info's items and gender, and sets the starting
     * scale from the stored preference.
     */
    private void showCosplayView(DressInfo dressInfo) {
        if (dressInfo != null) {
            userPanelDressCl.setVisibility(View.VISIBLE);
            mCpvUserPageCosPlayView.setVisibility(View.VISIBLE);
            CosPlayManager.ins().buildCrossDressAsync(userPanelDressCl.getContext(),
                    dressInfo.getItems(),
                    dressInfo.getGender(),
                    true,
                    1800,
                    2320,
                    new CosPlayDollItemsCompleteListener() {
                        @Override
                        public void complete(final CrossDressDrawEntity crossDrawEntity, int[] positions, int gender) {
                            // A null result is dropped, so the figure keeps whatever it showed
                            // before.
                            if (crossDrawEntity == null) {
                                return;
                            }
                            // The build result arrives through this callback, so the view update
                            // is wrapped in a Task and posted to the UI thread. The id -1 is not
                            // used by the lambda.
                            Task task = new Task(-1, (task1, what, args) -> mCpvUserPageCosPlayView.setCrossDress(crossDrawEntity));
                            task.postToUI();
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
            // A scale of 0 collapses the figure without changing its visibility, which lets
            // cosPlayInOrOut later grow it from 0. For example, with a stored scale of 1.2 and
            // showDress true, both axes are set to 1.2 and the button shows the hide icon.
            boolean showDress = BaseUserConfig.ins().hasDressSwitch() && HelperUtils.getHelperAppInstance().showPanelDressInQuickDressOrPreView();
            float scale = HelperUtils.getHelperAppInstance().getUserPanelDressScale();
            mCpvUserPageCosPlayView.setScaleX(showDress ? scale : 0f);
            mCpvUserPageCosPlayView.setScaleY(showDress ? scale : 0f);
            panelDressIv.setImageResource(showDress ? R.drawable.public_panel_avatar_btn_hide : R.drawable.public_panel_avatar_btn_show);
        }
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            finish();
        }
    };

    /**
     * The holder is dismissed on every finish path: the backdrop, the close icon and the holder's
     * own onCloseClicked.
     */
    @Override
    public void finish() {
        super.finish();

        if (mHolder != null) {
            mHolder.dismiss();
        }
    }

    /**
     * A running animation is ended first, which jumps it to its final values, so the new animation
     * starts from a settled state. Both axes are then animated together over 500 ms with
     * deceleration, between 0 and the stored scale. For example, with a scale of 1.2 and show
     * true, both axes go from 0 to 1.2. The button icon switches at once rather than when the
     * animation finishes.
     */
    private void cosPlayInOrOut(boolean show) {
        if (mCosPlayShowAnimSet != null && mCosPlayShowAnimSet.isRunning()) {
            mCosPlayShowAnimSet.end();
        }
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator moveX;
        ObjectAnimator moveY;
        float scale = HelperUtils.getHelperAppInstance().getUserPanelDressScale();
        if (show) {
            moveX = ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleX", 0, scale);
            moveY = ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleY", 0, scale);
        } else {
            moveX = ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleX", scale, 0);
            moveY = ObjectAnimator.ofFloat(mCpvUserPageCosPlayView, "scaleY", scale, 0);
        }
        set.setDuration(500);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(moveX).with(moveY);
        mCosPlayShowAnimSet = set;
        mCosPlayShowAnimSet.start();
        panelDressIv.setImageResource(show ? R.drawable.public_panel_avatar_btn_hide : R.drawable.public_panel_avatar_btn_show);
    }

}
