/*
 * Runs the screen that shows one gold-shop dress item, with a close button, a state frame for the
 * detail request, and one content fragment. The show methods from IView each build a fresh
 * fragment for one item kind and swap it into flContainerView, so only the most recent call stays
 * visible. Each fragment gets the item detail in its arguments and the IModelFrCallback on the
 * instance. The state frame is looked up only in needShowWifi, so the three receivedDetail/Emp
 * methods do nothing until needShowWifi has run once.
 */
package com.pelnoren.chunk.controller.activity.gold.dress;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.gold.dress.GoldDressContract.IModel;
import com.pelnoren.chunk.controller.activity.gold.dress.GoldDressContract.IModelFrCallback;
import com.pelnoren.chunk.controller.activity.gold.dress.GoldDressContract.IPresenter;
import com.pelnoren.chunk.controller.activity.gold.dress.GoldDressContract.IView;
import com.pelnoren.chunk.controller.activity.gold.dress.fr.BeginSingEffectFragment;
import com.pelnoren.chunk.controller.activity.gold.dress.fr.BubbleFragment;
import com.pelnoren.chunk.controller.activity.gold.dress.fr.CarDecorationFragment;
import com.pelnoren.chunk.controller.activity.gold.dress.fr.GoldDressUnKnownTypeFragment;
import com.pelnoren.chunk.controller.activity.gold.dress.fr.PanelFragment;
import com.pelnoren.chunk.controller.activity.gold.dress.fr.PendantFragment;
import com.pelnoren.chunk.controller.activity.gold.dress.fr.ProfileFragment;
import com.pelnoren.chunk.controller.activity.gold.dress.fr.SingingEffectFragment;
import com.pelnoren.chunk.controller.activity.gold.info.GoldCoinProductDetailEntity;
import com.pelnoren.party.R;

public class GoldDressActivity extends BaseMVPFrameActivity<IPresenter, IModel> implements IView {

    @Override
    protected IPresenter providePresenter() {
        return new GoldDressPresenter();
    }

    @Override
    protected IModel provideModel() {
        return new GoldDressModel();
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        setContentView(R.layout.gold_dress_layout);
        StatusBarUtil.setStatusBarTranslucentMode(this, false);
        // Root view adjustment is applied only where StatusBarUtil reports that the status bar can
        // be set.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            StatusBarUtil.supportView(findViewById(R.id.mRootView), true);
        }
        findViewById(R.id.close_iv).setOnClickListener(mClickListener);
    }

    /**
     * Shared click handler for the close icon; any click ends the activity.
     */
    final OnBaseClickListener mClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            finish();
        }
    };


    /**
     * Null until needShowWifi runs; the receivedDetail methods check for null so they cannot fail
     * before then.
     */
    private StateFrameLayout mStateFrameLayout;

    /**
     * Looks up the state frame, sets its empty and failed layouts, and puts it in state 1. Calling
     * it again repeats the lookup and resets the retry listener.
     */
    public void needShowWifi() {
        mStateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // On retry, the frame moves to state 3, the same state a successful detail load sets, and
        // the presenter is asked to load the detail again.
        mStateFrameLayout.resetOnRetryListener(() -> {
            mStateFrameLayout.setState(3);
            mPresenter.onReceivedDetail();
        });
        mStateFrameLayout.setEmptyRes(R.layout.item_state_gold_dress_emp);
        mStateFrameLayout.setFailedRes(R.layout.public_network_error_gold_dress_layout);
        mStateFrameLayout.setState(1);
    }

    public void receivedDetailSuccess() {
        // Returns early when needShowWifi has not run; otherwise sets state 3.
        if (null == mStateFrameLayout) return;
        mStateFrameLayout.setState(3);
    }

    public void receivedDetailFailed() {
        // Same null guard as above; failure maps to state 2.
        if (null == mStateFrameLayout) return;
        mStateFrameLayout.setState(2);
    }

    public void onReceivedDetailEmp() {
        // Same null guard; an empty result maps to state 4.
        if (null == mStateFrameLayout) return;
        mStateFrameLayout.setState(4);
    }

    @Override
    protected void initData() {

    }

    /**
     * Replaces whatever fragment is in flContainerView with the given one. Returns without action
     * if there is no fragment manager.
     */
    private void replaceFragment(final BaseFragment fragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (null == fragmentManager) return;
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the swap go through even after the activity's state is
        // saved, at the cost that the change may be lost on restore. Any exception from replace or
        // commit is caught and discarded, so callers get no signal.
        try {
            fragmentTransaction.replace(R.id.flContainerView, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Each show method has the same shape: new fragment, callback set on the instance, detail
     * stored under the key "info", then replaceFragment. Only the detail travels in the Bundle;
     * the callback lives on that fragment object alone.
     */
    public void showCarDecoration(GoldCoinProductDetailEntity info, final IModelFrCallback iModelFrCallback) {
        final CarDecorationFragment portionFragment = new CarDecorationFragment();
        portionFragment.setIModelFrCallback(iModelFrCallback);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("info", info);
        portionFragment.setArguments(bundle);
        replaceFragment(portionFragment);
    }

    public void showPendant(GoldCoinProductDetailEntity info, final IModelFrCallback iModelFrCallback) {
        final PendantFragment portionFragment = new PendantFragment();
        portionFragment.setIModelFrCallback(iModelFrCallback);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("info", info);
        portionFragment.setArguments(bundle);
        replaceFragment(portionFragment);
    }

    public void showPanel(GoldCoinProductDetailEntity info, final IModelFrCallback iModelFrCallback) {
        final PanelFragment portionFragment = new PanelFragment();
        portionFragment.setIModelFrCallback(iModelFrCallback);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("info", info);
        portionFragment.setArguments(bundle);
        replaceFragment(portionFragment);
    }

    public void showSingingEffect(GoldCoinProductDetailEntity info, final IModelFrCallback iModelFrCallback) {
        final SingingEffectFragment portionFragment = new SingingEffectFragment();
        portionFragment.setIModelFrCallback(iModelFrCallback);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("info", info);
        portionFragment.setArguments(bundle);
        replaceFragment(portionFragment);
    }

    public void showBeginSingEffect(GoldCoinProductDetailEntity info, final IModelFrCallback iModelFrCallback) {
        final BeginSingEffectFragment portionFragment = new BeginSingEffectFragment();
        portionFragment.setIModelFrCallback(iModelFrCallback);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("info", info);
        portionFragment.setArguments(bundle);
        replaceFragment(portionFragment);
    }

    public void showChatBubble(GoldCoinProductDetailEntity info, final IModelFrCallback iModelFrCallback) {
        final BubbleFragment portionFragment = new BubbleFragment();
        portionFragment.setIModelFrCallback(iModelFrCallback);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("info", info);
        portionFragment.setArguments(bundle);
        replaceFragment(portionFragment);
    }

    public void showHomeProfileEffect(GoldCoinProductDetailEntity info, final IModelFrCallback iModelFrCallback) {
        final ProfileFragment portionFragment = new ProfileFragment();
        portionFragment.setIModelFrCallback(iModelFrCallback);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("info", info);
        portionFragment.setArguments(bundle);
        replaceFragment(portionFragment);
    }

    /**
     * Used for item kinds without a dedicated fragment; built the same way as the other show
     * methods.
     */
    public void showUnKnownType(GoldCoinProductDetailEntity info, IModelFrCallback iModelFrCallback) {
        final GoldDressUnKnownTypeFragment portionFragment = new GoldDressUnKnownTypeFragment();
        portionFragment.setIModelFrCallback(iModelFrCallback);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("info", info);
        portionFragment.setArguments(bundle);
        replaceFragment(portionFragment);
    }
}
