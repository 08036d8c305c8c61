/*
 * Hosts two pages of uploaded accompaniments in a ViewPager2: page 0 is an
 * AccompanyUploadAllFragment, and page 1 is an AccompanyGroupFragment for the current user's
 * uploaded-accompaniment groups. The operate mode, replacement song and share flag read in
 * setArguments are passed unchanged to whichever child the adapter builds, so arguments must be
 * set before the view is created. Tab clicks only move the pager. The page-change callback then
 * records mCurrentIndex, restyles the two tab labels, and tells a parent activity that implements
 * IRefreshBindParent whether pull-to-refresh is allowed, which only page 0 permits.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshBindParent;
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum;
import com.pelnoren.chunk.controller.activity.users.home.fr.group.AccompanyGroupFragment;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

/**
 * 上传的伴奏
 */
public class AccompanyUploadFragment extends BaseFragment {

    /**
     * Used when no arguments bundle arrives, since setArguments only overwrites it for a non-null
     * bundle.
     */
    private AccompanyOperateEnum operateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC;
    private boolean isShareAccompany;
    private MicQueueUserEntity replaceSong;

    /**
     * Index of the selected page, 0 or 1, written only by the page-change callback; the click
     * listener and onPullRefreshData compare against it.
     */
    private int mCurrentIndex;
    private BaseTextView tvAll, tvMyGroup;
    protected ViewPager2 viewPager;
    /**
     * Kept so a pull-refresh can reach page 0; stays null until the adapter has built that page.
     */
    private AccompanyUploadAllFragment uploadAllFragment;

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (view.getId() == R.id.tvAll) {
                // Skips setCurrentItem when that page is already showing; the index itself is
                // updated in onPageSelected, not here.
                if (mCurrentIndex != 0) {
                    viewPager.setCurrentItem(0);
                }
            } else if (view.getId() == R.id.tvMyGroup) {
                if (mCurrentIndex != 1) {
                    viewPager.setCurrentItem(1);
                }
            }
        }
    };

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // These keys match the ones createFragment writes for page 0, where the enum travels
            // as its ordinal.
            operateEnum = AccompanyOperateEnum.check(args.getInt("accompany_operate"));
            replaceSong = args.getParcelable("song_bean");
            isShareAccompany = args.getBoolean("is_share_accompany");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_accompany_upload_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        tvAll = (BaseTextView) findViewById(R.id.tvAll);
        tvAll.setOnClickListener(mOnBaseClickListener);
        tvMyGroup = (BaseTextView) findViewById(R.id.tvMyGroup);
        tvMyGroup.setOnClickListener(mOnBaseClickListener);
        viewPager = (ViewPager2) findViewById(R.id.viewPager);
        // With only two pages, a limit of 2 keeps the page that is off screen alive as well, so
        // switching tabs does not rebuild it.
        viewPager.setOffscreenPageLimit(2);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The index is stored before restyling so that the click listener and
                // onPullRefreshData see the new page.
                mCurrentIndex = position;
                showCurrentTabView(position);
            }
        });
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                Fragment fragment;
                if (position == 0) {
                    // Each build replaces the held reference, so onPullRefreshData targets the
                    // newest page-0 instance.
                    uploadAllFragment = new AccompanyUploadAllFragment();
                    fragment = uploadAllFragment;
                    Bundle bundle = new Bundle();
                    bundle.putInt("accompany_operate", operateEnum.ordinal());
                    bundle.putParcelable("song_bean", replaceSong);
                    bundle.putBoolean("is_share_accompany", isShareAccompany);
                    fragment.setArguments(bundle);
                } else {
                    // Gets the same three values plus the current user's id and a trailing false,
                    // passed through the factory rather than a bundle.
                    fragment = AccompanyGroupFragment.newInstance(BaseUserConfig.ins().getUserId(),
                            AccompanyGroupEnum.UPLOADED_ACCOMPANY, operateEnum, replaceSong, isShareAccompany, false);
                }
                return fragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
    }

    /**
     * Positions other than 0 and 1 leave the tabs unchanged; resource id 0 removes the background
     * from the unselected tab.
     */
    private void showCurrentTabView(int position) {
        if (position == 0) {
            tvAll.setFakeBoldText(true);
            tvMyGroup.setFakeBoldText(false);
            tvAll.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_none_r_13_5);
            tvMyGroup.setBackgroundResource(0);
            setCanRefresh(true);
        } else if (position == 1) {
            tvAll.setFakeBoldText(false);
            tvMyGroup.setFakeBoldText(true);
            tvAll.setBackgroundResource(0);
            tvMyGroup.setBackgroundResource(R.drawable.shape_solid_f4f4f4_stroke_none_r_13_5);
            setCanRefresh(false);
        }
    }


    /**
     * Does nothing when the fragment has no activity or the activity does not implement
     * IRefreshBindParent.
     */
    private void setCanRefresh(boolean canRefresh) {
        FragmentActivity activity = getActivity();
        if (activity instanceof IRefreshBindParent) {
            ((IRefreshBindParent) activity).setCanRefresh(canRefresh);
        }
    }

    /**
     * A refresh while page 1 is showing, or before page 0 has been built, is dropped.
     */
    public void onPullRefreshData() {
        if (mCurrentIndex == 0) {
            if (uploadAllFragment != null) {
                uploadAllFragment.onPullRefreshData();
            }
        }
    }
}
