/*
 * Shows the user's personality tags in a drag-to-reorder flow layout and lets the user save the
 * new order. The presenter pushes the tag list through onReceivedPersonalities. Dragging
 * rearranges the adapter's data, and the title bar's right-hand save text hands that same data
 * back to the presenter as the order to return.
 */
package com.pelnoren.chunk.controller.activity.users.me.sequence;

import android.view.View;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.widget.DragSupportSingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.adapter.users.me.sequence.SequencePersonalitiesAdapter;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class SequencePersonalitiesActivity extends BaseMVPFrameActivity<SequencePersonalitiesContract.IPresenter, SequencePersonalitiesContract.IModel> implements SequencePersonalitiesContract.IView {
    private TopView sequencePersonalitiesActivity_tv_title;
    private DragSupportSingleTypeFlowLayout sequencePersonalitiesActivity_dsstfl_content;

    private SequencePersonalitiesAdapter mAdapter;

    @Override
    protected void initViews() {
        supportStatusBar(true);
        setContentView(R.layout.activtity_sequence_personalities);
        sequencePersonalitiesActivity_tv_title = findViewById(R.id.sequencePersonalitiesActivity_tv_title);
        supportTitleView(sequencePersonalitiesActivity_tv_title, true);

        sequencePersonalitiesActivity_tv_title.setRightTextViewText(R.string.interest_save);
        sequencePersonalitiesActivity_tv_title.setRightTextViewEnable(true);
        sequencePersonalitiesActivity_tv_title.getRightTextView().setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // The adapter exists only after the first list arrives, so a tap before then
                // passes null, which the presenter treats as nothing to save.
                mPresenter.saveCurrentPersonalitiesSequence(mAdapter == null ? null : mAdapter.getData());
            }
        });

        sequencePersonalitiesActivity_tv_title.setAppTitle(R.string.sequence_tag_title);
        sequencePersonalitiesActivity_tv_title.setLeftImageVisibility(View.VISIBLE);
        sequencePersonalitiesActivity_tv_title.setLeftImgOnClickListener();

        sequencePersonalitiesActivity_dsstfl_content = findViewById(R.id.sequencePersonalitiesActivity_dsstfl_content);
    }

    @Override
    protected SequencePersonalitiesContract.IPresenter providePresenter() {
        return new SequencePersonalitiesPresenter();
    }

    @Override
    protected SequencePersonalitiesContract.IModel provideModel() {
        return new SequencePersonalitiesModel();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onReceivedPersonalities(ArrayList<TagItemEntity> list) {
        // The first delivery builds the adapter and enables dragging. Later deliveries only
        // refresh the data, so the drag helper is not attached a second time.
        if (mAdapter == null) {
            mAdapter = new SequencePersonalitiesAdapter(list);
            sequencePersonalitiesActivity_dsstfl_content.setAdapter(mAdapter);
            sequencePersonalitiesActivity_dsstfl_content.enableDragging(new DragSupportSingleTypeFlowLayout.DraggingHelper() {
                @Override
                public void onStartDragging(int orgPosition, View trackingView) {

                }

                @Override
                public void onEndDragging(int orgPosition, int destPosition, View trackingView) {
                    // Moves the dragged item from its start index to its drop index in the adapter
                    // data, which the save button later submits.
                    mAdapter.swicthItem(orgPosition, destPosition, false);
                }
            }, new DragSupportSingleTypeFlowLayout.DefaultDraggingDecoration());
        } else {
            mAdapter.refreshData(list);
        }
    }
}
