package com.pelnoren.chunk.controller.activity.users.party;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.MaterialTabLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.party.fragment.MyCreatePartyFragment;
import com.pelnoren.chunk.controller.activity.users.party.fragment.MyJoinPartyFragment;
import com.pelnoren.party.R;

/**
 * 我的派对：两页，我创建的派对和我参加的派对。
 */
public class MyPartyActivity extends BaseActivity {

    @Override
    protected void receiveParam() {
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_my_party);
        TopView topView = findViewById(R.id.topView);
        if (topView != null) {
            topView.initCommonTop(R.string.my_party_title);
        }
        ViewPager2 viewPager2 = findViewById(R.id.myPartyActivity_vp2_content);
        viewPager2.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return position == 0 ? new MyCreatePartyFragment() : new MyJoinPartyFragment();
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        MaterialTabLayout tabLayout = findViewById(R.id.myPartyActivity_mtl_tab);
        tabLayout.attachTabText(viewPager2, new Integer[]{R.string.my_party_tab_create, R.string.my_party_tab_join});
    }

    @Override
    protected void initData() {
    }
}
