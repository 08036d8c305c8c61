/*
 * Hosts a single RankingFragment, placed into the container when the views are built.
 */
package com.pelnoren.chunk.controller.activity.users.rank;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.controller.fragment.homepage.RankingFragment;
import com.pelnoren.party.R;

/**
 * 排行榜
 */

public class UserRankingActivity extends BaseActivity {
    @Override
    public void receiveParam() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        setContentView(R.layout.user_ranking_layout);

        // commitAllowingStateLoss lets the commit go ahead after state is saved, at the risk of
        // losing it on restore. Any exception from building or committing is swallowed, which
        // leaves the container empty.
        try {
            RankingFragment rankingFragment = new RankingFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ll_container, rankingFragment)
                    .commitAllowingStateLoss();
        } catch (Exception msg) {

        }
    }
}
