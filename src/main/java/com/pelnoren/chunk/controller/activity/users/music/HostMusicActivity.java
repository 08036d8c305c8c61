package com.pelnoren.chunk.controller.activity.users.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.IntentKey;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.accompany.AccompanyActivity;
import com.pelnoren.chunk.controller.adapter.music.HostMusicAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.List;

/**
 * The host's music list (room compere background music, or the voice chat room's BGM list): the
 * downloaded songs in play order, reordered by dragging, deleted from the list, and added to from
 * the accompaniment library.
 */
public class HostMusicActivity extends BaseActivity {

    public static void open(Context context, AccompanyOperateEnum operateEnum) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, HostMusicActivity.class);
        intent.putExtra(IntentKey.ACCOMPANY_OPERATE, (operateEnum != null ? operateEnum : AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC).ordinal());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private AccompanyOperateEnum mOperateEnum = AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC;
    private TextView hostMusicActivity_tv_num;
    private HostMusicAdapter mAdapter;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(IntentKey.ACCOMPANY_OPERATE)) {
            mOperateEnum = AccompanyOperateEnum.check(intent.getIntExtra(IntentKey.ACCOMPANY_OPERATE, AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC.ordinal()));
        }
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_host_music);
        TopView topView = findViewById(R.id.topView);
        if (topView != null) {
            topView.initCommonTop(R.string.host_music);
        }
        hostMusicActivity_tv_num = findViewById(R.id.hostMusicActivity_tv_num);
        findViewById(R.id.hostMusicActivity_tv_add).setOnClickListener(mClickListener);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new HostMusicAdapter(this);
        mAdapter.setDragItemListener(mDragItemListener);
        recyclerView.setAdapter(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                mAdapter.onItemMoveChange(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            /**
             * Dragging starts from the drag handle only.
             */
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                mAdapter.onMoveFinish();
            }
        });
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void initData() {
        RecordController.getInstance().setOperateEnum(mOperateEnum);
    }

    /**
     * Songs added in the library show up when the list comes back into view.
     */
    @Override
    public void onResume() {
        super.onResume();
        RecordController.getInstance().setOperateEnum(mOperateEnum);
        mAdapter.setDataList(RecordController.getInstance().getHostMusicDataList());
        updateCount();
    }

    private void updateCount() {
        if (hostMusicActivity_tv_num != null) {
            hostMusicActivity_tv_num.setText(getString(R.string.host_music_num, String.valueOf(mAdapter.getItemCount())));
        }
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.hostMusicActivity_tv_add) {
                Intent intent = new Intent(HostMusicActivity.this, AccompanyActivity.class);
                intent.putExtra(IntentKey.ACCOMPANY_OPERATE, mOperateEnum.ordinal());
                startActivity(intent);
            }
        }
    };

    private final HostMusicAdapter.IOnDragItemListener mDragItemListener = new HostMusicAdapter.IOnDragItemListener() {
        @Override
        public void startDragItem(boolean isDrag, HostMusicAdapter.ViewHolder holder) {
            if (isDrag && holder != null) {
                mItemTouchHelper.startDrag(holder);
            }
        }

        /**
         * The new order is the play order: it is written back once the drag ends.
         */
        @Override
        public void endDragItem() {
            List<AccompanyInfo> list = mAdapter.getDataList();
            RecordController.getInstance().upDateHostMusicSequence(list);
        }

        @Override
        public void onDeleteData(AccompanyInfo info) {
            RecordController.getInstance().deleteBeatInfo(info);
            updateCount();
        }
    };
}
