/*
 * Shows the sent-gift consumption records as five swipeable tabs, one page per gift source. The
 * titles array sets both the page count and the tab labels, so the pager and the tab strip stay in
 * step. Once the view exists, initView finds the pager and installs an adapter that builds each
 * page on demand. Only then does it bind the tab strip to that pager. Four of the five pages are
 * built with setRequestData and a bundle whose gift_type is 1.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.widget.MaterialTabLayout;
import com.pelnoren.party.R;

/**
 * 赠送的礼物消费记录
 */
public class SendGiftFragment extends BaseFragment {
    private ViewPager2 mViewPager2;

    /**
     * String resource ids in tab order: index i labels the page that createFragment builds for
     * position i, and the array length is the page count.
     */
    private final Integer[] titles = new Integer[]{R.string.room_gift, R.string.consumption_record_voice_room_gift, R.string.receive_im_gift, R.string.consume_record_golden_gift, R.string.consume_record_mood_title};

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume_record_send_gift, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        MaterialTabLayout tabLayout = (MaterialTabLayout) findViewById(R.id.page_tab_view);
        mViewPager2 = (ViewPager2) findViewById(R.id.mViewPager2);
        // Keeps one neighbouring page on each side built while offscreen, so a page the user just
        // left is not rebuilt at once.
        mViewPager2.setOffscreenPageLimit(1);
        mViewPager2.setAdapter(new FragmentStateAdapter(SendGiftFragment.this) {
            @Override
            public int getItemCount() {
                return titles.length;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                Fragment fragment;
                // A fresh bundle per call, so every new page gets its own gift_type of 1;
                // SongRoomGiftFragment, for example, reads it into mGiftType in setArguments.
                Bundle bundle = new Bundle();
                bundle.putInt("gift_type", 1);
                switch (position) {
                    case 0:
                        fragment = new SongRoomGiftFragment().setRequestData();
                        fragment.setArguments(bundle);
                        break;
                    case 1:
                        // This page is set up through newInstance(true) and receives neither the
                        // bundle nor setRequestData.
                        fragment = VoiceRoomGiftFragment.newInstance(true);
                        break;
                    case 2:
                        fragment = new IMChatGiftFragment().setRequestData();
                        fragment.setArguments(bundle);
                        break;
                    case 3:
                        fragment = new GoldenGiftFragment().setRequestData();
                        fragment.setArguments(bundle);
                        break;
                    // Only position 4, the last title, reaches this branch.
                    default:
                        fragment = new MoodGiftFragment().setRequestData();
                        fragment.setArguments(bundle);
                        break;
                }
                return fragment;
            }
        });
        // Called after setAdapter, once the pager has its pages; the same titles array supplies
        // the tab text.
        tabLayout.attachTabText(mViewPager2, titles);
    }
}
