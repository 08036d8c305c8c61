package com.pelnoren.chunk.controller.activity.chat.mood;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.MaterialTabLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Comments and likes on the user's moods, one tab each. A tab loads when it is first shown; each
 * tab reports its loading through {@link #showLoading(boolean, String)}. The screen returns
 * RESULT_OK so the chat page can follow up once the user has looked at the messages.
 */
public class ChatCommentActivity extends BaseActivity implements ChatStateFragmentCallback {

    private ViewPager2 mViewPager;
    private View mLoadingView;
    private final ChatCommentFragment mCommentFragment = new ChatCommentFragment();
    private final ChatLikeFragment mLikeFragment = new ChatLikeFragment();
    private final Set<String> mLoadingTags = new HashSet<>();

    @Override
    protected void receiveParam() {
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_chat_comment);
        TopView titleView = findViewById(R.id.titleView);
        if (titleView != null) {
            titleView.initCommonTop(R.string.chat_comment_mg);
            titleView.showBottomLine(false);
        }
        mLoadingView = findViewById(R.id.chatCommentActivity_pb_loading);

        mCommentFragment.setCallback(this);
        mLikeFragment.setCallback(this);

        mViewPager = findViewById(R.id.chatCommentActivity_vp2_content);
        mViewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return position == 0 ? mCommentFragment : mLikeFragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mCommentFragment.loadData();
                } else {
                    mLikeFragment.loadData();
                }
            }
        });
        MaterialTabLayout tabLayout = findViewById(R.id.chatCommentActivity_mtl_tab);
        tabLayout.attachTabText(mViewPager, new Integer[]{R.string.chat_comment_tab_comment, R.string.chat_comment_tab_like});

        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean currentItem(Fragment fragment) {
        if (mViewPager == null) {
            return fragment == mCommentFragment;
        }
        return (mViewPager.getCurrentItem() == 0 ? mCommentFragment : mLikeFragment) == fragment;
    }

    /**
     * The loading view shows while any tab is loading.
     */
    public void showLoading(boolean isShow, String tag) {
        if (isShow) {
            mLoadingTags.add(tag);
        } else {
            mLoadingTags.remove(tag);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(mLoadingTags.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
