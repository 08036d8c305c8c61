/*
 * Binds one ViewPager2 page that shows rooms in a two-column grid inside a NestedStateFrameLayout.
 * onBind reads the OutRoomEntity's error, loading and entity fields to pick a frame state and fill
 * the inner OutRoomListAdapter, then asks the callback to check the guide. Reaching the bottom of
 * the grid asks the callback for data through a DataCallback, whose room list replaces the
 * adapter's contents. The owner calls onChildItemViewAttachedOrDetachedToWindow so the visible
 * room holders can update their svg state.
 */
package com.pelnoren.chunk.controller.activity.roomsub.out.adapter;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.controller.activity.roomsub.out.info.OutRoomEntity;
import com.pelnoren.chunk.controller.adapter.room.holder.BaseRoomHaveFamilySvgViewHolder;
import com.pelnoren.chunk.controller.fragment.homepage.song.entity.SongHomeRecEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class RoomOutViewPager2AdapterHolder extends RecyclerView.ViewHolder {

    private final RecyclerView recyclerView;
    private final OutRoomListAdapter mOutRoomListAdapter ;
    private final NestedStateFrameLayout stateFrameLayout;
    /**
     * Optional host callback; every use is null-checked, so a null callback only turns off auto
     * refresh and guide checks.
     */
    private final IRoomOutViewPager2AdapterHolderCallback mIRoomOutViewPager2AdapterHolderCallback;

    public RoomOutViewPager2AdapterHolder(@NonNull View itemView, OnBaseClickListener clickListener, IRoomOutViewPager2AdapterHolderRetryCallBack callBack, IRoomOutViewPager2AdapterHolderCallback callback, DisplayImageOptions options) {
        super(itemView);
        mIRoomOutViewPager2AdapterHolderCallback = callback;
        recyclerView  = itemView.findViewById(R.id.recyclerView);
        // Two columns, vertical. GridLayoutManager extends LinearLayoutManager, and the instanceof
        // check in onChildItemViewAttachedOrDetachedToWindow relies on that.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(),2, GridLayoutManager.VERTICAL, false));
        stateFrameLayout = itemView.findViewById(R.id.stateFrameLayout);
        stateFrameLayout.setState(3);
        stateFrameLayout.setFailedPageClickedListener(() -> {
            // Tapping the failed page switches the frame to state 0 and then hands the reload to
            // the retry callback.
            stateFrameLayout.setState(0);
            callBack.retry();
        });
        mOutRoomListAdapter = new OutRoomListAdapter(clickListener);
        recyclerView.setAdapter(mOutRoomListAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //没内容
                int curEnd = recyclerView.computeVerticalScrollOffset();
                // RecyclerView also calls onScrolled with zero deltas after a layout pass; at
                // offset 0 such calls are ignored, otherwise a list shorter than the viewport
                // would request a refresh on every layout.
                if(curEnd == 0 && dx ==0 && dy == 0){
                    return;
                }
                // Bottom test: offset plus visible extent reaching the total range. Example:
                // offset 800 + extent 400 = 1200 against range 1200 triggers; offset 700 does not.
                int totalCount = curEnd  + recyclerView.computeVerticalScrollExtent();
                int scrolRange  = recyclerView.computeVerticalScrollRange();
                if(totalCount >= scrolRange){
                    if(null != RoomOutViewPager2AdapterHolder.this.mIRoomOutViewPager2AdapterHolderCallback){
                        // Fires on every scroll event at the bottom, not just once; the returned
                        // room list replaces the adapter data instead of being appended.
                        RoomOutViewPager2AdapterHolder.this.mIRoomOutViewPager2AdapterHolderCallback.provideMeAutoRefresh(new IRoomOutViewPager2AdapterHolderCallback.DataCallback() {
                            @Override
                            public void onRequestOutRoomPageEntitySucceed(ArrayList<SongHomeRecEntity> outRoomEntities) {
                                if(null !=  RoomOutViewPager2AdapterHolder.this.mOutRoomListAdapter){
                                    RoomOutViewPager2AdapterHolder.this.mOutRoomListAdapter.setData(outRoomEntities);
                                }
                            }

                            @Override
                            public void onRequestOnlineFriendSucceed(ArrayList<FriendsInfo> friendsInfos) {

                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Walks the layout positions from the first to the last visible item and tells the adapter,
     * for each svg room holder, whether it is attached (show true) or detached. Does nothing when
     * the grid is empty.
     */
    public void onChildItemViewAttachedOrDetachedToWindow(boolean show){
        //需要在Attached或者Detached的时候,刷新其svg状态
        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            if(null == mOutRoomListAdapter){
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager.getItemCount() <= 0) {
                return;
            }
            // Both can be RecyclerView.NO_POSITION (-1); the loop then looks up position -1, finds
            // no holder and skips it.
            int lastItemVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstItemVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            RecyclerView.ViewHolder holder;
            for (int i = firstItemVisiblePosition; i <= lastItemVisiblePosition; i++) {
                holder = recyclerView.findViewHolderForLayoutPosition(i);
                if (holder instanceof BaseRoomHaveFamilySvgViewHolder) {
                    this.mOutRoomListAdapter.onSvgAttachedOrDetachedWindow((BaseRoomHaveFamilySvgViewHolder) holder, show);
                }
            }
        }
    }

    /**
     * Entity state is checked in the order error, loading, then empty or data; the loading path
     * returns without calling checkShowGuide.
     */
    @SuppressLint("SetTextI18n")
    public void onBind(OutRoomEntity outRoomEntity, int curPosition, int viewPagerScrollPosition) {
        //切换ViewPager则重新刷新
        if(curPosition != viewPagerScrollPosition){
            if(null != mOutRoomListAdapter){
                stateFrameLayout.setState(3);
                mOutRoomListAdapter.setData(null);
            }
        }
        //出错
        if(outRoomEntity.hasErrorState()){
            stateFrameLayout.setState(2);
            if(null !=  mIRoomOutViewPager2AdapterHolderCallback){
                mIRoomOutViewPager2AdapterHolderCallback.checkShowGuide();
            }
            return;
        }else{
            stateFrameLayout.setState(3);
        }

        //处理加载中
        if(outRoomEntity.hasLoadingState()){
            stateFrameLayout.setState(3);
            if(null !=  mOutRoomListAdapter){
                mOutRoomListAdapter.setData(null);
            }
            return;
        }

        // getEntities must return an ArrayList or null; any other List type makes this cast throw
        // ClassCastException.
        ArrayList<SongHomeRecEntity> entities = (ArrayList<SongHomeRecEntity>) outRoomEntity.getEntities();
        if(null == entities || entities.size() == 0){
            // Empty list: the text for getResErrorId goes into the frame's emptyView, and state 4
            // is shown with the grid cleared.
            BaseTextView emptyView = stateFrameLayout.findViewById(R.id.emptyView);
            if(null != emptyView){
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(outRoomEntity.getResErrorId());
            }else{
                // If emptyView is not in the hierarchy yet, the lookup is repeated in a posted
                // runnable, which runs after setState(4) below.
                stateFrameLayout.post(()->{
                    BaseTextView textView = stateFrameLayout.findViewById(R.id.emptyView);
                    if(null != textView){
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(outRoomEntity.getResErrorId());
                    }
                });
            }
            stateFrameLayout.setState(4);
            if(null !=  mOutRoomListAdapter){
                mOutRoomListAdapter.setData(null);
            }
        }
        //派发显示
        if(null != entities && entities.size() != 0){
            if(null !=  mOutRoomListAdapter){
                mOutRoomListAdapter.setData(entities);
            }
        }
        // Holds the bound list, including null or empty, and is overwritten on each bind that
        // reaches this point.
        stateFrameLayout.setTag(entities);
        if(null != mIRoomOutViewPager2AdapterHolderCallback){
            mIRoomOutViewPager2AdapterHolderCallback.checkShowGuide();
        }
    }
}
