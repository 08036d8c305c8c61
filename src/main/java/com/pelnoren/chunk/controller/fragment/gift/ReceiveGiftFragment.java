/*
 * Hosts the received-gift record pages in a swipeable ViewPager2 with a tab strip, plus a row that
 * opens the gift ranking screen. The titles array drives both the page count and the tab labels,
 * and createFragment maps each pager position to its record fragment.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.MaterialTabLayout;
import com.pelnoren.chunk.controller.activity.users.gift.GiftRankActivity;
import com.pelnoren.party.R;

/**
 * 获取礼物(自己收到的)
 */
public class ReceiveGiftFragment extends BaseFragment {

    private ViewPager2 mViewPager2;

    /**
     * Index of the page shown first.
     */
    private final int currentIndex = 0;

    /**
     * String resource ids for the tab labels, in page order. Its length is the adapter's item
     * count, so adding a title also needs a matching case in createFragment.
     */
    private final Integer[] titles = new Integer[]{
            R.string.room_gift,
            R.string.consumption_record_voice_room_gift,
            R.string.receive_im_gift,
            R.string.consume_record_golden_gift,
            R.string.consume_record_mood_title,
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consume_record_receive_gift,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
    }

    private void initView() {

        MaterialTabLayout mPageTabView = (MaterialTabLayout) findViewById(R.id.page_tab_view);
        mViewPager2 = (ViewPager2) findViewById(R.id.mViewPager2);
        mViewPager2.setCurrentItem(currentIndex);
        // Keeps one page on each side of the current one built.
        mViewPager2.setOffscreenPageLimit(1);
        mViewPager2.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Positions 0, 2 and 3 and the default case get a Bundle with gift_type 0.
                // Position 1 is built by VoiceRoomGiftFragment.newInstance(false) and receives no
                // bundle here. With five titles, the default case serves position 4.
                Fragment fragment = null;
                Bundle bundle = new Bundle();
                bundle.putInt("gift_type",0);
                switch (position){
                    case 0:
                        fragment = new SongRoomGiftFragment().setRequestData();
                        fragment.setArguments(bundle);
                        break;
                    case 1:
                        fragment = VoiceRoomGiftFragment.newInstance(false);
                        break;
                    case 2:
                        fragment = new IMChatGiftFragment().setRequestData();
                        fragment.setArguments(bundle);
                        break;
                    case 3:
                        fragment = new GoldenGiftFragment().setRequestData();
                        fragment.setArguments(bundle);
                        break;
                    default:
                        fragment = new MoodGiftFragment().setRequestData();
                        fragment.setArguments(bundle);
                        break;
                }
                return fragment;
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });
        // Links the tab strip to the pager, labelling the tabs from titles in the same order.
        mPageTabView.attachTabText(mViewPager2,titles);

        View receiveRankLayout = findViewById(R.id.receiveRankLayout);
        // Tapping the rank row opens GiftRankActivity.
        receiveRankLayout.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                startEnterActivity(GiftRankActivity.class);
            }
        });
    }

}
