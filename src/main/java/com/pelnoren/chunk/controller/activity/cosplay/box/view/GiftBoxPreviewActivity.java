/*
 * Lists a gift box's items in a three-column grid filled page by page from GiftBoxModel.
 * receiveParam takes the box from the intent and initData asks for offset 0. The first page binds
 * the box name and the full data; later pages only append items. Reaching the bottom asks for
 * more, using the number of items loaded so far as the offset, until the box's total is reached.
 * The isLoading flag keeps requests from overlapping and is cleared by both result callbacks.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box.view;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.activity.cosplay.box.GiftBoxModel;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewInMicQueueActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewOnMicQueueActivity;
import com.pelnoren.chunk.controller.adapter.cosplay.box.GiftBoxPreviewAdapter;
import com.pelnoren.chunk.model.cosplay.DressItemInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxDetailInfo;
import com.pelnoren.chunk.model.cosplay.box.GiftBoxesInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**礼盒--礼盒详件物品
 */
public class GiftBoxPreviewActivity extends BaseActivity implements GiftBoxModel.IGiftPerViewListener {
    private GiftBoxesInfo mInfo;

    private boolean isLoading = false;
    private final GiftBoxModel model = new GiftBoxModel();

    private BaseTextView giftBoxName;

    private GiftBoxPreviewAdapter adapter;


    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if(intent != null){
            // A null intent or a missing extra leaves mInfo null, and then no request is ever
            // sent.
            mInfo = intent.getParcelableExtra("gift_box_data");
        }
    }

    @Override
    protected void initData() {
        requestGiftBoxDetail(0);
    }

    private void requestGiftBoxDetail(int offset){
        // A request is skipped, not queued, while another is in flight.
        if(mInfo != null && !isLoading){
            isLoading = true;
            model.requestGiftBoxDetail(this, mInfo.getBoxId(), offset, this);
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.gift_box_preview_panel);
        findViewById(R.id.rootView).setOnClickListener(mOnBaseClickListener);
        giftBoxName = findViewById(R.id.giftBoxName);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        final GridLayoutManager drawableLayoutManager = new GridLayoutManager(this, 3);
        // The span lookup makes ArrayList entries and DressItemInfo entries with item id -1 (the
        // header marker) fill all 3 columns; every other item takes one cell.
        drawableLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object object = adapter.getItemEntity(position);
                if(object instanceof ArrayList){
                    return 3;
                }
                if(object instanceof DressItemInfo){
                    DressItemInfo temp = (DressItemInfo) object;
                    if(temp.getItemId() == -1){
                        //header所占span
                        return 3;
                    }
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(drawableLayoutManager);
        int vertical = DipPxConversion.dip2px(5);
        int horizontal = DipPxConversion.dip2px(10);
        // Passing false keeps the outer edges flush; the span count must match the layout
        // manager's 3 for the column math to work.
        mRecyclerView.addItemDecoration(new GiftBoxItemDecoration(false, 3, horizontal, vertical));
        adapter = new GiftBoxPreviewAdapter(this);
        adapter.setGiftBoxClickListener(new GiftBoxPreviewAdapter.IGiftBoxClickListener() {
            @Override
            public void onItemClick(DressItemInfo info) {
                // Each tap builds a new detail panel for the tapped item.
                DialogHint.make(GiftBoxDetailPanel.make(GiftBoxPreviewActivity.this, info)).show();
            }

            @Override
            public void onLookEffect(boolean isInMicQueue, int effectId, boolean isOpenBox) {
                if(isInMicQueue){
                    PreviewInMicQueueActivity.openFromBox(GiftBoxPreviewActivity.this, effectId, isOpenBox);
                }else{
                    PreviewOnMicQueueActivity.openFromBox(GiftBoxPreviewActivity.this,effectId, isOpenBox);
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // More items are fetched once the last item is fully visible. For example, with 30
                // items plus the header, count is 30. When position 30 is fully visible and the
                // total is above 30, offset 30 is requested.
                int maxPosition = drawableLayoutManager.findLastCompletelyVisibleItemPosition();
                int count = adapter.getItemCount() - 1;
                if (maxPosition >= count && adapter.getItemCountWithOutHeader() < mInfo.getTotalItemNumber()) {
                    requestGiftBoxDetail(adapter.getItemCountWithOutHeader());
                }
            }
        });
    }

    private void bindData(GiftBoxDetailInfo info){
        if(mInfo != null){
            giftBoxName.setText(mInfo.getName());

            adapter.setData(info, mInfo);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Passing zeros removes the exit animation after finishing.
        overridePendingTransition(0, 0);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.rootView:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onRequestGiftBoxDetailSucceed(GiftBoxDetailInfo info, int pageNo) {
        // Later pages only append items; the name and header set by bindData are left as they are.
        if(pageNo > 0){
            addData(info.getDressItemInfos());
        } else {
            bindData(info);
        }
        // Cleared after the data is applied, so a scroll event fired by the update itself cannot
        // start a second request.
        isLoading = false;
    }

    private void addData(ArrayList<DressItemInfo> list){
        adapter.addData(list);
    }


    @Override
    public void onRequestGiftBoxDetailFailed(int pageNo, int retCode, String message) {
        // Cleared so a later scroll can try again. Only a failed first page closes the screen,
        // since nothing would be shown; failures on later pages keep the items already loaded.
        isLoading = false;
        if(pageNo == 0 && !isFinishing()){
            finish();
        }
    }

}
