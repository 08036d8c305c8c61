/*
 * Shows the accompaniment import screen. Taps on the pending-upload row and the link, phone and PC
 * entries are handed to the presenter. The presenter calls initViewFragment to place an
 * AccompanyUploadFragment in flUploadFragment, and calls onReceivedImportDataCount to update the
 * pending-count row, which can play a pop animation. Pull-to-refresh is forwarded to that
 * fragment. A fragment result under "request_key" starts or stops the refresh spinner.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.fragment.accompany.AccompanyUploadFragment;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

/**
 * 描    述: 导入伴奏
 */
public class ImportAccompanyActivity extends BaseMVPFrameActivity<ImportAccompanyContract.IPresenter, ImportAccompanyContract.IModel>
        implements ImportAccompanyContract.IView, IRefreshBindParent {

    /**
     * clImportAccompany is the pending-upload row and is hidden whenever the count is zero or
     * less. imgAvatar is made visible only while the avatar part of the animation runs.
     */
    private View clImportAccompany, imgAvatar;
    /**
     * Built on the first animated count increase and reused on every later one.
     */
    private AnimatorSet animatorSet;
    private BaseTextView tvImportAccompanyNum;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    /**
     * Stays null until the presenter calls initViewFragment, so anything that forwards to it must
     * null-check.
     */
    private AccompanyUploadFragment uploadFragment;
    /**
     * Last count received, used to tell whether the next count grew. It starts at 0, but the
     * presenter sends isAnim false with its first count, so a first count above zero does not
     * animate.
     */
    private int mCount;

    /**
     * One listener shared by all four entries, routed by view id. importAccompanyByLink only
     * receives it when the link-import switch is on.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.clImportAccompany://待上传的伴奏列表
                    mPresenter.toImportAccompany();
                    break;

                case R.id.importAccompanyByLink://通过链接导入伴奏
                    mPresenter.importAccompanyByLink();
                    break;

                case R.id.importAccompanyByPhoneView://手机导入
                    mPresenter.importAccompanyByPhone();
                    break;

                case R.id.importAccompanyByPcView://电脑导入
                    mPresenter.importAccompanyByPc();
                    break;
            }
        }
    };

    @Override
    protected ImportAccompanyContract.IPresenter providePresenter() {
        return new ImportAccompanyPresenter();
    }

    @Override
    protected ImportAccompanyContract.IModel provideModel() {
        return new ImportAccompanyModel();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        // Set before setContentView so the status bar matches the white top area from the first
        // frame.
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_import_accompany);

        TopView topViewLayout = findViewById(R.id.topView);
        topViewLayout.initCommonTop(R.string.importAccompaniment);
        topViewLayout.showBottomLine(false);
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);

        // Only pull-to-refresh is used here; load-more is left empty.
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh can arrive before initViewFragment has created the fragment, in which
                // case it is ignored.
                if (uploadFragment != null) {
                    uploadFragment.onPullRefreshData();
                }
            }

            @Override
            public void onLoadMore() {
            }
        });

        View importAccompanyByLink = findViewById(R.id.importAccompanyByLink);
        ImageView phoneIcon = findViewById(R.id.importAccompanyByPhoneImg);
        ImageView pcIcon = findViewById(R.id.importAccompanyByPcImg);

        //外部智能导入开关
        if (HelperUtils.getHelperAppInstance().isShowBeatLinkImportSwitch()) {
            importAccompanyByLink.setVisibility(View.VISIBLE);
            importAccompanyByLink.setOnClickListener(mOnBaseClickListener);
            phoneIcon.setImageResource(R.drawable.import_iphone);
            pcIcon.setImageResource(R.drawable.import_computer);
        } else {
            // With the link entry gone, the phone and PC entries switch to their _big drawables
            // instead of the regular ones.
            phoneIcon.setImageResource(R.drawable.import_iphone_big);
            pcIcon.setImageResource(R.drawable.import_computer_big);
            importAccompanyByLink.setVisibility(View.GONE);
        }

        View importAccompanyByPhoneView = findViewById(R.id.importAccompanyByPhoneView);
        importAccompanyByPhoneView.setOnClickListener(mOnBaseClickListener);

        View importAccompanyByPcView = findViewById(R.id.importAccompanyByPcView);
        importAccompanyByPcView.setOnClickListener(mOnBaseClickListener);

        clImportAccompany = findViewById(R.id.clImportAccompany);
        imgAvatar = findViewById(R.id.imgAvatar);
        clImportAccompany.setOnClickListener(mOnBaseClickListener);

        tvImportAccompanyNum = findViewById(R.id.tvImportAccompanyNum);
        // The listener is bound to this activity's lifecycle. If "result_key" is missing the
        // default is false, which stops the spinner.
        getSupportFragmentManager().setFragmentResultListener("request_key", this, (requestKey, result) -> {
            if (TextUtils.equals(requestKey, "request_key")) {
                showRefreshLoading(result.getBoolean("result_key", false), ImportAccompanyActivity.class.getName());
            }
        });

    }


    @Override
    public void initViewFragment(AccompanyOperateEnum operateEnum, MicQueueUserEntity replaceSong) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            try {
                // Kept in a field so onRefresh can forward pull-to-refresh to this instance.
                uploadFragment = new AccompanyUploadFragment();

                Bundle args = new Bundle();
                // The operation travels as an enum ordinal, so reordering AccompanyOperateEnum
                // constants changes what the receiver reads.
                args.putInt("accompany_operate", operateEnum.ordinal());
                args.putParcelable("song_bean", replaceSong);
                args.putBoolean("is_share_accompany", false);
                uploadFragment.setArguments(args);

                // replace rather than add, so a repeat call swaps out the previous fragment. Any
                // exception thrown while building or committing is caught and ignored.
                fragmentTransaction.replace(R.id.flUploadFragment, uploadFragment)
                        .commit();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onReceivedImportDataCount(int count, boolean isAnim) {
        // Animates only when the count grew and the presenter allows it. For example, with mCount
        // 2, a count of 3 and isAnim true animates, while a count of 1 does not.
        if (count > mCount && isAnim) {
            startAnimation(tvImportAccompanyNum, imgAvatar);
        }
        // Updated even when no animation plays, so the next comparison is against the latest
        // count.
        mCount = count;

        if (count <= 0) {
            clImportAccompany.setVisibility(View.GONE);
        } else {
            clImportAccompany.setVisibility(View.VISIBLE);
            tvImportAccompanyNum.setText(getString(R.string.accompany_import_accompany_upload_num, count));
        }
    }

    private void startAnimation(final View numView, final View avatarView) {
        // All timings are multiples of 250 ms. The number view waits 1000 ms, then scales
        // 1→1.2→0.9→1 over 1000 ms, ending at 2000 ms. The avatar scales 0→1→1→0 over 1500 ms, and
        // from 1000 ms to 1500 ms moves up 50 px.
        int duration = 250;
        // The views are captured on the first call only. Later calls reuse the same animators,
        // which is fine because callers always pass the same two fields.
        if (animatorSet == null) {
            //第一个动画
            animatorSet = new AnimatorSet();

            AnimatorSet animatorSet1 = new AnimatorSet();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(numView, "scaleX", 1f, 1.2f, 0.9f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(numView, "scaleY", 1f, 1.2f, 0.9f, 1f);
            animatorSet1.setDuration(duration * 4);
            animatorSet1.play(scaleX).with(scaleY);
            animatorSet1.setStartDelay(duration * 4);

            AnimatorSet animatorSet2 = new AnimatorSet();
            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(avatarView, "scaleX", 0f, 1f, 1f, 0f);
            scaleX2.setDuration(duration * 6);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(avatarView, "scaleY", 0f, 1f, 1f, 0f);
            scaleY2.setDuration(duration * 6);
            ObjectAnimator tY2 = ObjectAnimator.ofFloat(avatarView, "translationY", 0f, -50f);
            tY2.setDuration(duration * 2);
            tY2.setStartDelay(duration * 4);
            animatorSet2.play(scaleX2).with(scaleY2).with(tY2);

            // The avatar is visible only between start and end or cancel, so it disappears once
            // the pop finishes.
            animatorSet2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    avatarView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    avatarView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    avatarView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Both sub-sets start together; their own start delays create the stagger.
            animatorSet.play(animatorSet1).with(animatorSet2);
        }
        // A new increase during a running animation restarts it from the beginning. cancel fires
        // onAnimationCancel, which hides the avatar, and start shows it again.
        if (animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet.start();
    }

    @Override
    public void setCanRefresh(boolean isCanRefresh) {
        // Turns pull-to-refresh on or off on the layout.
        swipeRefreshSmartMoreLayout.setCanRefresh(isCanRefresh);
    }

    @Override
    public void showRefreshLoading(boolean isRefresh, String activityName) {
        // Only isRefresh is used; activityName is ignored.
        swipeRefreshSmartMoreLayout.setRefreshing(isRefresh);
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }
}
