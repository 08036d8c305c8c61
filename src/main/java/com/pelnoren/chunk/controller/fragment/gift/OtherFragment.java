/*
 * Hosts a ViewPager2 of three record pages with tab labels from titles. Position 0 builds
 * OtherKdFragment, position 1 builds OtherTreasureFragment, and every other position builds
 * VoiceChatRoomPopGiftFragment.newInstance(0, true).
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.widget.MaterialTabLayout;
import com.pelnoren.chunk.controller.activity.voicechat.pop.VoiceChatRoomPopGiftFragment;
import com.pelnoren.party.R;

/**
 * 其他礼物记录列表
 */
public class OtherFragment extends BaseFragment {

    /**
     * Order must match the positions in createFragment, and its length sets the page count.
     */
    private final Integer[] titles = {R.string.bao_kd_record_title, R.string.bao_box_record_title, R.string.voice_chat_room_pop_gift_title};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume_record_other, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        MaterialTabLayout tabLayout = (MaterialTabLayout) findViewById(R.id.page_tab_view);
        ViewPager2 viewPager2 = (ViewPager2) findViewById(R.id.mViewPager2);
        // Keeps one neighbouring page alive on each side of the current one.
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.setAdapter(new FragmentStateAdapter(OtherFragment.this) {
            @Override
            public Fragment createFragment(int position) {
                if (position == 0) {
                    return new OtherKdFragment();
                } else if (position == 1) {
                    return new OtherTreasureFragment();
                } else {
                    return VoiceChatRoomPopGiftFragment.newInstance(0, true);
                }
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });
        // Binds the tab texts to the pager so tabs and pages share the same positions.
        tabLayout.attachTabText(viewPager2, titles);
    }
}
