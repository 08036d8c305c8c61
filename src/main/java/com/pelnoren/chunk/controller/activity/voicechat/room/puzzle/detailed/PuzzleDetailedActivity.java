/*
 * Shows a puzzle's two result lists, the winner name list and the answer records, as two pages of
 * a ViewPager2 whose tab labels switch pages and change colour when a page is selected. Each
 * fragment requests data through the callback interfaces this activity implements, and those calls
 * go on to the presenter. The model's results come back through the IView methods, which pass each
 * one to the matching fragment. A first page replaces list content, updates the header counts and
 * shows or hides the title, while later pages only append. The last first-page result is kept for
 * the settings panel.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.PuzzleAnswerConfigurationPanel;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRecordsEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleUserEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.adapter.PuzzleDetailedPageAdapter;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.entity.NameListEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.fr.DetailedFragment;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.fr.NameListFragment;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.fr.PuzzleDetailedFragmentCallback;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.detailed.fr.PuzzleNameFragmentCallback;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞猜 名单 答题记录
 */
public class PuzzleDetailedActivity extends BaseMVPFrameActivity<PuzzleDetailedContract.IPresenter,
        PuzzleDetailedContract.IModel>
        implements PuzzleDetailedContract.IView, PuzzleNameFragmentCallback,
        PuzzleDetailedFragmentCallback {
    /**
     * Page 0 holds the name list fragment and page 1 the detailed fragment, in the order they are
     * added to the adapter list; the tab clicks and the page-change colouring rely on that order.
     */
    private ViewPager2 puzzleDetailedActivity_viewPager;
    private NameListFragment nameListFragment;
    private DetailedFragment detailedFragment;
    private BaseTextView puzzleDetailedActivity_name;
    private BaseTextView puzzleDetailedActivity_detailed;
    /**
     * Last first-page result from either list; it stays null until one succeeds, and while it is
     * null the settings clicks do nothing. Appended pages never replace it.
     */
    private PuzzleRootEntity puzzleRootEntity;
    /**
     * Title header shown after any first-page success and hidden after any first-page failure,
     * whichever list the result came from.
     */
    private View puzzleDetailedActivity_title;
    private BaseTextView puzzleDetailedActivity_answers;
    private BaseTextView puzzleDetailedActivity_question;

    /**
     * Its refresh indicator is driven only by fragment results under "request_key"; its own
     * pull-to-refresh is switched off in initViews.
     */
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;

    @Override
    protected void initViews() {
        supportStatusBar(true);
        // The layout must be set before the lookups below, or each findViewById would return null.
        setContentView(R.layout.puzzle_name_list_layout);
        supportTitleView(findViewById(R.id.puzzleDetailedActivity_root), true);
        findViewById(R.id.puzzleDetailedActivity_ll_back_layout).setOnClickListener(onBaseClickListener);
        puzzleDetailedActivity_viewPager = (ViewPager2) findViewById(R.id.puzzleDetailedActivity_viewPager);
        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshSmartMoreLayout);
        ArrayList<Fragment> fragments = new ArrayList<>();
        nameListFragment = new NameListFragment();
        // Both fragments get this activity as their data callback and share the one click
        // listener, so the avatar ids handled in onBaseClick can come from either list.
        nameListFragment.setNameListFragment(this, onBaseClickListener);
        detailedFragment = new DetailedFragment();
        detailedFragment.setDetailedFragment(this, onBaseClickListener);
        fragments.add(nameListFragment);
        fragments.add(detailedFragment);
        puzzleDetailedActivity_title = findViewById(R.id.puzzleDetailedActivity_title);
        puzzleDetailedActivity_answers = (BaseTextView) findViewById(R.id.puzzleDetailedActivity_answers);
        puzzleDetailedActivity_question = (BaseTextView) findViewById(R.id.puzzleDetailedActivity_question);
        puzzleDetailedActivity_name = (BaseTextView) findViewById(R.id.puzzleDetailedActivity_name);
        puzzleDetailedActivity_name.setOnClickListener(onBaseClickListener);
        puzzleDetailedActivity_detailed = (BaseTextView) findViewById(R.id.puzzleDetailedActivity_detailed);
        puzzleDetailedActivity_detailed.setOnClickListener(onBaseClickListener);
        PuzzleDetailedPageAdapter pageAdapter = new PuzzleDetailedPageAdapter(this, fragments);
        puzzleDetailedActivity_viewPager.setAdapter(pageAdapter);
        puzzleDetailedActivity_viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Colours are resolved once, when the callback is built, not on every page change.
            final int color_yc_80b = ContextCompat.getColor(PuzzleDetailedActivity.this,
                    R.color.yc_80b);
            final int color_yc_50b = ContextCompat.getColor(PuzzleDetailedActivity.this,
                    R.color.yc_50b);

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mPresenter.onPageSelected(position);
                // Position 0 is the name list, so its tab gets the stronger yc_80b colour and the
                // other tab yc_50b; the only other page, 1, flips them.
                if (position == 0) {
                    puzzleDetailedActivity_name.setTextColor(color_yc_80b);
                    puzzleDetailedActivity_detailed.setTextColor(color_yc_50b);
                } else {
                    puzzleDetailedActivity_name.setTextColor(color_yc_50b);
                    puzzleDetailedActivity_detailed.setTextColor(color_yc_80b);
                }
            }
        });
        findViewById(R.id.puzzleDetailedActivity_ivSetting).setOnClickListener(onBaseClickListener);
        findViewById(R.id.puzzleDetailedActivity_btSetting).setOnClickListener(onBaseClickListener);
        // Turns off user pull-to-refresh; the indicator is still toggled through the fragment
        // result listener below.
        swipeRefreshSmartMoreLayout.setCanRefresh(false);
        // Any fragment that posts a result under "request_key" on this fragment manager toggles
        // the refresh indicator with its boolean "result_key"; a missing key reads as false and
        // stops the spinner. The listener is tied to this activity's lifecycle and is removed when
        // the activity is destroyed.
        getSupportFragmentManager().setFragmentResultListener("request_key", this,
                new FragmentResultListener() {
                    @Override
                    public void onFragmentResult(String requestKey, Bundle bundle) {
                        if (!requestKey.equals("request_key"))
                            return;
                        boolean refreshing = bundle.getBoolean("result_key");
                        swipeRefreshSmartMoreLayout.setRefreshing(refreshing);
                    }
                });

    }

    /**
     * Each activity instance gets a fresh presenter and model; the presenter registers itself as
     * the model's callback in onIViewCreated, so results come back through it.
     */
    @Override
    protected PuzzleDetailedContract.IPresenter providePresenter() {
        return new PuzzleDetailedPresenter();
    }

    @Override
    protected PuzzleDetailedContract.IModel provideModel() {
        return new PuzzleDetailedModel();
    }

    @Override
    protected void initData() {

    }

    /**
     * One listener serves the activity's own views and both fragments; the branch is chosen by
     * view id, and any other id falls through with no effect.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.puzzleDetailedActivity_ll_back_layout) {
                finish();
            } else if (viewId == R.id.puzzleDetailedActivity_ivSetting || viewId == R.id.puzzleDetailedActivity_btSetting) {
                // Settings needs a loaded first page, so before one arrives, or when every load so
                // far has failed, the click is ignored.
                if (puzzleRootEntity != null) {
                    PuzzleAnswerConfigurationPanel panel = new PuzzleAnswerConfigurationPanel();
                    panel.setDependentActivity(PuzzleDetailedActivity.this);
                    panel.setData(puzzleRootEntity);
                    panel.show();
                }
            } else if (viewId == R.id.puzzleDetailedActivity_name) {
                puzzleDetailedActivity_viewPager.setCurrentItem(0);
            } else if (viewId == R.id.puzzleDetailedActivity_detailed) {
                puzzleDetailedActivity_viewPager.setCurrentItem(1);
            } else if (viewId == R.id.nameFragmentAdapter_userAvatar || viewId == R.id.detailedFragmentAdapter_userAvatar) {
                // The avatar view's tag must hold a PuzzleUserEntity with a non-null user; any
                // other tag, or no tag, makes the click a no-op.
                Object tag = view.getTag();
                if (tag instanceof PuzzleUserEntity) {
                    BaseUserEntity userEntity = ((PuzzleUserEntity) tag).getUser();
                    if (userEntity != null) {
                        UserPanelDialog.show(PuzzleDetailedActivity.this, "dress_collect_rank",
                                userEntity.getUserId(), userEntity, false,
                                FollowConfig.FollowSource.GUESS_FOLLOW, null);
                    }
                }
            }
        }
    };


    /**
     * Pull-up on the detailed list passes the last loaded id straight on as the record id of the next page.
     */
    @Override
    public void onPullUpToRefresh(int lastId) {
        mPresenter.onPullUpToRefresh(lastId);
    }

    @Override
    public void onDetailedList(long lastId) {
        mPresenter.onDetailedList(lastId);
    }

    /**
     * Retry always reloads the detailed list from the start: 0 makes the model omit recordId and
     * report back through the first-page callbacks.
     */
    @Override
    public void onDetailedRetry() {
        mPresenter.onDetailedList(0);
    }

    /**
     * Unlike the detailed retry, this keeps the given id, so a non-zero lastNameId retries the
     * append and only 0 reloads the first page.
     */
    @Override
    public void onNameRetry(long lastNameId) {
        mPresenter.onNameList(lastNameId);
    }

    @Override
    public void onNameList(long rank) {
        mPresenter.onNameList(rank);
    }

    /**
     * The int last id is widened to long and sent as the rank, so 0 reloads the first page and any
     * other value appends.
     */
    @Override
    public void onPullNameUpToRefresh(int lastId) {
        mPresenter.onNameList(lastId);
    }

    /**
     * First name-list page: replaces the kept entity, hands the data to the fragment, refreshes
     * the header counts only when the entity is non-null, and shows the title even when it is
     * null.
     */
    @Override
    public void onReceivedNameListSuccess(NameListEntity nameListEntity) {
        puzzleRootEntity = nameListEntity;
        if (nameListFragment != null) {
            nameListFragment.onReceivedNameListSuccess(nameListEntity);
        }
        if (nameListEntity != null) {
            setAnswers(nameListEntity.getAnswerNum(), nameListEntity.getWinnerUser());
        }
        puzzleDetailedActivity_title.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the title but keeps puzzleRootEntity, so the settings panel can still open with data
     * from an earlier load.
     */
    @Override
    public void onReceivedNameListFailed() {
        if (nameListFragment != null) {
            nameListFragment.onReceivedNameListFailed();
        }
        puzzleDetailedActivity_title.setVisibility(View.GONE);
    }

    /**
     * Mirrors the name-list success path for the detailed list; whichever list's first page
     * arrives last becomes the entity the settings panel shows.
     */
    @Override
    public void onReceivedDetailedSuccess(PuzzleRecordsEntity puzzleRecordsEntity) {
        puzzleRootEntity = puzzleRecordsEntity;
        if (detailedFragment != null) {
            detailedFragment.onReceivedDetailedSuccess(puzzleRecordsEntity);
        }
        if (puzzleRecordsEntity != null) {
            setAnswers(puzzleRecordsEntity.getAnswerNum(), puzzleRecordsEntity.getWinnerUser());
        }
        puzzleDetailedActivity_title.setVisibility(View.VISIBLE);
    }

    /**
     * Appended pages reach only the fragment; header counts, title and the kept entity stay as the
     * first page left them.
     */
    @Override
    public void onReceivedDetailedAddSuccess(PuzzleRecordsEntity puzzleRecordsEntity) {
        if (detailedFragment != null) {
            detailedFragment.onReceivedDetailedAddSuccess(puzzleRecordsEntity);
        }
    }

    @Override
    public void onReceivedNameListAddSuccess(NameListEntity nameListEntity) {
        if (nameListFragment != null) {
            nameListFragment.onReceivedNameListAddSuccess(nameListEntity);
        }
    }

    @Override
    public void onReceivedNameListAddFailed() {
        if (nameListFragment != null) {
            nameListFragment.onReceivedNameListAddFailed();
        }
    }

    @Override
    public void onReceivedDetailedListAddFailed() {
        if (detailedFragment != null) {
            detailedFragment.onReceivedDetailedListAddFailed();
        }
    }

    private void setAnswers(int num, int winnerUser) {
        puzzleDetailedActivity_answers.setText(String.valueOf(winnerUser));
        puzzleDetailedActivity_question.setText(String.valueOf(num));
    }

    /**
     * A failed first page of either list hides the shared title, even if the other list loaded.
     */
    @Override
    public void onReceivedDetailedListFailed() {
        if (detailedFragment != null) {
            detailedFragment.onReceivedDetailedListFailed();
        }
        puzzleDetailedActivity_title.setVisibility(View.GONE);
    }
}
