/*
 * Screen for the user's decorations, with three tabs (car, pendant and panel background), each
 * backed by a fragment stacked in one container and switched by hiding and showing. A tab click
 * runs onToggleTab, which resets the chosen fragment, shows it, and for user clicks moves the tab
 * indicator and refreshes that fragment through onIconBottom. onButtonToggle stores the current
 * type and DressDetailsInfo, and both the use/stop button and the preview button act on them.
 * Apply and disuse requests go through IndividualDressData, whose listener updates the matching
 * fragment and then redraws the button.
 */
package com.pelnoren.chunk.controller.activity.users.dress;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.chunk.model.user.dress.IndividualDressData;
import com.pelnoren.party.R;

/**
 * 个人装扮界面
 */

public class IndividualDressActivity extends BaseActivity {

    private View ivCarView;
    private View ivPortraitView;
    private View ivBgView;
    private BaseTextView btEmployView;
    private PanelFragment mBgFragment;
    private PendantFragment mPendantFragment;
    private CarFragment mCarFragment;
    /**
     * Type last passed to onButtonToggle. It is null until then, which makes onShowCarDialog do
     * nothing.
     */
    private EShowDress onClickType;
    /**
     * Item last passed to onButtonToggle. The use/stop button reads its hasApply and hasObtain
     * flags.
     */
    private DressDetailsInfo mInfo;
    private IndividualDressData mIndividualDressData;
    /**
     * Hidden in initViews and on every tab change. Nothing in this class shows it again.
     */
    private View mBottomBarView;

    @Override
    public void receiveParam() {
        // After the activity is re-created, the fragment manager already holds the fragments, so
        // they are looked up by tag and reused. Only when one is missing are three new fragments
        // created and added to rootFrameView, and all of them stay visible until onToggleTab hides
        // two.
        mBgFragment = (PanelFragment) getSupportFragmentManager().findFragmentByTag("dress_bg");
        mCarFragment = (CarFragment) getSupportFragmentManager().findFragmentByTag("dress_car");
        mPendantFragment = (PendantFragment) getSupportFragmentManager().findFragmentByTag("dress_pendant");
        if (mBgFragment != null && mCarFragment != null && mPendantFragment != null) {
            return;
        }
        mBgFragment = new PanelFragment();//背景
        mCarFragment = new CarFragment();//座驾
        mPendantFragment = new PendantFragment();//吊坠

        getSupportFragmentManager().beginTransaction()
                .add(R.id.rootFrameView, mBgFragment, "dress_bg")
                .add(R.id.rootFrameView, mCarFragment, "dress_car")
                .add(R.id.rootFrameView, mPendantFragment, "dress_pendant")
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LottieAnimationManager.ins().checkResourcesMismatch();
    }

    /**
     * The bottom bar is hidden even when the activity is finishing, but fragment transactions are
     * skipped in that case. The chosen fragment is reset first, then shown with the other two
     * hidden in a single transaction. isUser is false on the intent path, which has already called
     * onIconBottom itself.
     */
    private void onToggleTab(EShowDress eShowDress, boolean isUser) {
        mBottomBarView.setVisibility(View.GONE);
        if (isFinishing()) {
            return;
        }
        switch (eShowDress) {
            case PANEL:
                if (mBgFragment != null) {
                    mBgFragment.onBgReduction();
                }

                getSupportFragmentManager().beginTransaction()
                        .hide(mCarFragment)
                        .hide(mPendantFragment)
                        .show(mBgFragment)
                        .commit();
                break;
            case CAR:
                if (mCarFragment != null) {
                    mCarFragment.onCarReduction();
                }
                getSupportFragmentManager().beginTransaction()
                        .hide(mBgFragment)
                        .hide(mPendantFragment)
                        .show(mCarFragment)
                        .commit();
                break;
            case PENDANT:
                if (mPendantFragment != null) {
                    mPendantFragment.onPendantReduction();
                }
                getSupportFragmentManager().beginTransaction()
                        .hide(mCarFragment)
                        .hide(mBgFragment)
                        .show(mPendantFragment)
                        .commit();
                break;
        }
        if (isUser){
            onIconBottom(eShowDress);
        }
    }

    @Override
    public void initData() {
        // The listener is registered once. Results of the apply and disuse calls made from the
        // button click arrive here.
        mIndividualDressData = new IndividualDressData();
        mIndividualDressData.setIDressStateListener(new IndividualDressData.IDressStateListener() {
            @Override
            public void onSuccess(EShowDress eShowDress, int operation, int decorationId) {
                // Operation 2 marks the decoration as selected in the matching fragment, and any
                // other operation value disables it there. Both paths then redraw the button.
                if (operation == 2){
                    switch (eShowDress){
                        case PANEL:
                            if (mBgFragment != null){
                               mBgFragment.setDressDetailsSelect(decorationId);
                            }
                            break;
                        case CAR:
                            if (mCarFragment != null){
                              mCarFragment.setDressDetailsSelect(decorationId);
                            }
                            break;
                        case PENDANT:
                            if (mPendantFragment != null){
                                    mPendantFragment.setDressDetailsSelect(decorationId);
                            }
                            break;
                    }
                    // Redraws from the stored mInfo object, which is not replaced here, so the
                    // label follows whatever its hasApply and hasObtain now report.
                    onButtonToggle(eShowDress, mInfo);
                }else {
                    switch (eShowDress){
                        case PANEL:
                            if (mBgFragment != null){
                                mBgFragment.onDisableDress(decorationId);
                            }
                            break;
                        case CAR:
                            if (mCarFragment != null){
                                mCarFragment.onDisableDress(decorationId);
                            }
                            break;
                        case PENDANT:
                            if (mPendantFragment != null){
                                    mPendantFragment.onDisableDress(decorationId);
                            }
                            break;
                    }
                    onButtonToggle(eShowDress, mInfo);
                }
            }
            @Override
            public void onFail(int errorNo,String errMsg) {
                // Failure is only logged. The fragments and the button keep their current state.
                LogUtil.d("tag","装扮失败");
            }
        });
    }

    /**
     * Stores the constant's name, for example "PENDANT" rather than the lowercase value, under
     * "title", which is the form onGetIntent reads back with valueOf. A null type throws before
     * the intent is touched.
     */
    public static Intent getIntent(Intent mIntent, EShowDress eShowDress) throws Exception {
        if (null == eShowDress) {
            throw new Exception("必须传递");
        }
        mIntent.putExtra("title", eShowDress.name());
        return mIntent;
    }

    @Override
    public void initViews() {
        // Translucent status bar, so the back arrow is pushed down by the status bar height below
        // when that is supported.
        StatusBarUtil.setStatusBarTranslucentMode(this,false);
        setContentView(R.layout.individual_dress_layout);
        View ivBackView = findViewById(R.id.ivBackView);//箭头
        ivBackView.setOnClickListener(onBaseClickListener);
        findViewById(R.id.llTabCarView).setOnClickListener(onBaseClickListener);//座驾
        findViewById(R.id.llPortraitView).setOnClickListener(onBaseClickListener);//吊坠
        findViewById(R.id.llBgView).setOnClickListener(onBaseClickListener);//背景

        mBottomBarView = findViewById(R.id.bottomBarView);
        ivCarView = findViewById(R.id.ivCarView);
        ivPortraitView = findViewById(R.id.ivPortraitView);
        ivBgView = findViewById(R.id.ivBgView);
        btEmployView = (BaseTextView) findViewById(R.id.btEmployView);
        btEmployView.setOnClickListener(onBaseClickListener);
        BaseTextView btShowView = (BaseTextView) findViewById(R.id.btShowView);//展示形象
        btShowView.setOnClickListener(onBaseClickListener);
        ivCarView.setVisibility(View.GONE);
        ivPortraitView.setVisibility(View.GONE);
        ivBgView.setVisibility(View.GONE);
        mBottomBarView.setVisibility(View.GONE);
        // Re-arms onGetIntent so the first call after these views are built selects the starting
        // tab.
        isFirstGetData = true;

        if (StatusBarUtil.isAbleToSetStatusBar()){
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivBackView.getLayoutParams();
            lp.setMargins(0,StatusBarUtil.getStatusBarHeight(this),0,0);
            ivBackView.setLayoutParams(lp);
        }
    }

    /**
     * One-shot guard for onGetIntent, so later calls do not reset the tab the user has picked.
     */
    boolean isFirstGetData = true;

    /**
     * Picks the starting tab from the "title" extra, or CAR when the intent or the extra is
     * missing. onIconBottom runs first to refresh the tab, and onToggleTab then gets false so the
     * refresh is not repeated.
     */
    public void onGetIntent() {
        if (isFirstGetData){
            isFirstGetData = false;
            Intent intent = getIntent();
            if (intent != null) {
                String title = intent.getStringExtra("title");
                if (!TextUtils.isEmpty(title)) {
                    // valueOf needs the exact constant name. Any other non-empty title makes it
                    // throw IllegalArgumentException.
                    EShowDress eShowDress = EShowDress.valueOf(title);
                    onIconBottom(eShowDress);
                    onToggleTab(eShowDress, false);
                } else {
                    onIconBottom(EShowDress.CAR);
                    onToggleTab(EShowDress.CAR, false);
                }
            } else {
                onIconBottom(EShowDress.CAR);
                onToggleTab(EShowDress.CAR, false);
            }
        }
    }

    private OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.ivBackView:
                    finish();
                    break;
                case R.id.llTabCarView:
                    onToggleTab(EShowDress.CAR, true);
                    break;
                case R.id.llPortraitView:
                    onToggleTab(EShowDress.PENDANT, true);
                    break;
                case R.id.llBgView:
                    onToggleTab(EShowDress.PANEL, true);
                    break;
                case R.id.btShowView:
                    onShowCarDialog();
                    break;
                // An applied item sends a disuse request and an owned but unapplied item sends an
                // apply request, both for the stored type. An item that is not owned, or no item
                // at all, does nothing.
                case R.id.btEmployView:
                    if (mInfo != null){
                        if (mInfo.hasApply()){
                            if (mIndividualDressData != null){
                                mIndividualDressData.onDisuseDecorations(IndividualDressActivity.this,mInfo.getDecorationId(), onClickType);
                            }

                        }else if (mInfo.hasObtain() && !mInfo.hasApply()){
                            if (mIndividualDressData != null){
                                mIndividualDressData.onApplyDecorations(IndividualDressActivity.this,mInfo.getDecorationId(),onClickType);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Opens the preview dialog for whichever type is stored, not only for cars, and does so only
     * after onButtonToggle has run once.
     */
    public void onShowCarDialog() {
        if (onClickType != null) {
            DressDialog dressDialog = new DressDialog(onClickType, mInfo);
            dressDialog.show(this);
        }
    }

    /**
     * The type and item are stored even when the item is null, but the button is only redrawn for
     * a non-null item. Applied items show the stop label and owned items the use label, both on
     * the red background. Items that are not owned keep the use label on a grey background colour.
     */
    public void onButtonToggle(EShowDress onClickType, DressDetailsInfo mDressDetailsInfo) {
        this.onClickType = onClickType;
        this.mInfo = mDressDetailsInfo;
        if (mInfo != null) {
            if (mInfo.hasApply()) {//装扮中
                btEmployView.setText("停止使用");
                btEmployView.setBackgroundResource(R.drawable.me_dress_redbutton);
            } else if (mInfo.hasObtain() && !mInfo.hasApply()) {//拥有没装扮
                btEmployView.setText("立即使用");
                btEmployView.setBackgroundResource(R.drawable.me_dress_redbutton);
            } else if (!mInfo.hasObtain()){
                btEmployView.setText("立即使用");
                btEmployView.setBackgroundColor(getResources().getColor(R.color.color_a3a9b5));
            }
        }
    }

    /**
     * Clears all three tab indicators, then shows the chosen one and asks the matching fragment to
     * refresh, calling isNeedRefresh before onRefresh.
     */
    private void onIconBottom(EShowDress eShowDress) {
        ivCarView.setVisibility(View.GONE);
        ivPortraitView.setVisibility(View.GONE);
        ivBgView.setVisibility(View.GONE);
        switch (eShowDress) {
            case PANEL:
                ivBgView.setVisibility(View.VISIBLE);
                if (mBgFragment != null) {
                    mBgFragment.isNeedRefresh();
                    mBgFragment.onRefresh();
                }
                break;
            case CAR:
                ivCarView.setVisibility(View.VISIBLE);
                if (mCarFragment != null) {
                    mCarFragment.isNeedRefresh();
                    mCarFragment.onRefresh();
                }
                break;
            case PENDANT:
                ivPortraitView.setVisibility(View.VISIBLE);
                if (mPendantFragment != null) {
                    mPendantFragment.isNeedRefresh();
                    mPendantFragment.onRefresh();
                }
                break;
        }
    }

}
