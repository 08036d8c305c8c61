/*
 * Shows a room's puzzles in a vertical RecyclerView and drives paged loading through the
 * presenter. The first page is requested with lastTime 0, and later pages use the adapter's last
 * time when its load-more callback fires. A retry on the state layout asks for the first page
 * again. Each success carries the full accumulated list, which replaces the adapter's data, and
 * the state layout switches between numbered states based on the outcome.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.adapter.PuzzleNoteAdapter;
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.note.entity.PuzzlesNoteEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class PuzzleNoteActivity extends BaseMVPFrameActivity<PuzzleNoteContract.IPresenter, PuzzleNoteContract.IModel> implements PuzzleNoteContract.IView {

    private StateFrameLayout puzzleNoteActivity_stateFrameLayout;

    private RecyclerView puzzleNoteActivity_pullToRefreshRecyclerView;

    private PuzzleNoteAdapter puzzleNoteAdapter;

    @Override
    protected void initViews() {
        supportStatusBar(true);
        setContentView(R.layout.puzzle_note_layout);
        TopView topView = findViewById(R.id.puzzleNoteActivity_topView);
        topView.initCommonTop(R.string.chat_puzzle_list);

        supportTitleView(topView, true);

        puzzleNoteActivity_stateFrameLayout = findViewById(R.id.puzzleNoteActivity_stateFrameLayout);
        // Retry restarts from the first page: it returns the layout to state 1 and passes 0L,
        // which the model treats as clear and reload.
        puzzleNoteActivity_stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                puzzleNoteActivity_stateFrameLayout.setState(1);
                mPresenter.onPullUpToRefresh(0L);
            }
        });

        // Only the initial state is set here; the presenter issues the first request once the view
        // is created.
        puzzleNoteActivity_stateFrameLayout.setState(1);

        puzzleNoteActivity_pullToRefreshRecyclerView = findViewById(R.id.puzzleNoteActivity_pullToRefreshRecyclerView);

        puzzleNoteAdapter = new PuzzleNoteAdapter(onBaseClickListener);
        // Load-more asks for the page after the adapter's last time. A value of -1L sends no
        // request and switches the layout to state 4 instead.
        puzzleNoteAdapter.setLoadMoreCallback(() -> {
            long lastTime = puzzleNoteAdapter.getLastTime();
            if (lastTime != -1L) {
                mPresenter.onPullUpToRefresh(lastTime);
            } else {
                puzzleNoteActivity_stateFrameLayout.setState(4);
            }
        });
        puzzleNoteActivity_pullToRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        puzzleNoteActivity_pullToRefreshRecyclerView.setAdapter(puzzleNoteAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected PuzzleNoteContract.IPresenter providePresenter() {
        return new PuzzleNotePresenter();
    }

    @Override
    protected  PuzzleNoteContract.IModel provideModel() {
        return new PuzzleNoteModel();
    }


    @Override
    public void onReceivedSuccess(ArrayList<PuzzlesNoteEntity> data, int lastCount) {
        // data is the model's whole accumulated list, not just the new page, so setData replaces
        // the rows rather than appending them.
        if (this.puzzleNoteAdapter != null) this.puzzleNoteAdapter.setData(data);

        // lastCount is the size of the latest page alone: a page of 7 new items disables the
        // adapter, while 20 or more leaves it enabled.
        if (lastCount < 20) {
            if (this.puzzleNoteAdapter != null) this.puzzleNoteAdapter.disabled();
        }

        if (this.puzzleNoteAdapter != null) this.puzzleNoteAdapter.setLoadMoreCompleted(data.size() != 0);

        puzzleNoteActivity_stateFrameLayout.setState(3);
    }

    @Override
    public void onReceivedSuccessEmp() {
        puzzleNoteActivity_stateFrameLayout.setState(4);
        if (this.puzzleNoteAdapter != null) this.puzzleNoteAdapter.setLoadMoreCompleted(true);
    }

    @Override
    public void onRequestFailed(long lastTime) {
        // lastTime 0 marks a first-page failure, which gets state 2. A failed later page gets
        // state 3, so the rows already loaded stay shown.
        if (lastTime == 0L) {
            puzzleNoteActivity_stateFrameLayout.setState(2);
        } else {
            puzzleNoteActivity_stateFrameLayout.setState(3);
        }

        if (this.puzzleNoteAdapter != null) this.puzzleNoteAdapter.setLoadMoreCompleted(true);
    }

    /**
     * Only clicks on the answer item view whose tag is a PuzzlesNoteEntity reach the presenter;
     * other ids or tags are ignored.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if (view.getId() == R.id.puzzleNoteAdapter_AnswerItem) {
                Object object = view.getTag();
                if (object instanceof PuzzlesNoteEntity) mPresenter.onClickedItem((PuzzlesNoteEntity) object);
            }
        }
    };

}
