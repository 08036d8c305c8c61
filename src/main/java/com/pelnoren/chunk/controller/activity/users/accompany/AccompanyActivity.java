/*
 * Hosts AccompanyFragment full-screen inside activity_accompany, built from two values the
 * presenter supplies plus the constant 1. The activity slides in from the bottom once start-up
 * finishes and slides back down whenever it finishes. The back key goes straight to finish(), so
 * that exit animation plays on both exit paths.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.controller.fragment.accompany.AccompanyFragment;
import com.pelnoren.party.R;

public class AccompanyActivity extends BaseMVPFrameActivity<AccompanyContract.IPresenter, AccompanyContract.IModel> implements AccompanyContract.IView {

    @Override
    protected AccompanyContract.IPresenter providePresenter() {
        return new AccompanyPresenter();
    }

    @Override
    protected AccompanyContract.IModel provideModel() {
        return new AccompanyModel();
    }

    @Override
    protected void onInitFuture() {
        super.onInitFuture();
        // Runs after the base start-up work, so the entry animation is applied once the activity
        // is ready to show.
        animBottomToTopJustSelf();
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white, true);
        setContentView(R.layout.activity_accompany);
        // This runs after setContentView because the fragment is placed into
        // R.id.accompanyRootView, which exists only once the layout is inflated.
        replaceFragment(AccompanyFragment.newInstance(mPresenter.onProvideOperate(), mPresenter.onProvideReplaceSong(), 1));
    }

    private void replaceFragment(BaseFragment accompanyFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            try {
                // Any exception from the commit is caught and ignored, so the activity stays open
                // without the fragment instead of crashing.
                fragmentTransaction.replace(R.id.accompanyRootView, accompanyFragment).commit();
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public synchronized void onBackPressed() {
        // super.onBackPressed() is not called, so the back key always closes the activity directly
        // through the overridden finish().
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        animTopToBottomJustSelf();
    }
}
