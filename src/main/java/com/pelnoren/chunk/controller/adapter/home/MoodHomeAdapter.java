/*
 * Feeds the mood home feed's RecyclerView, where each MoodHomeInfo's item type picks a banner row,
 * a topic-square row or an ordinary mood row inflated with MoodHolder. Banner and topic data are
 * held apart from the list through the two setters and read only when their rows bind, so they
 * should be set before the list is shown or rebound. The topic row's index is kept in
 * mTopicsPosition, found by a list scan after every setListData or addListData and overwritten
 * when that row binds. Clicks inside the topic row go to the presenter shared with MoodAdapter.
 */
package com.pelnoren.chunk.controller.adapter.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.banner.BannerView;
import com.pelnoren.chunk.app.widget.mood.video.MoodVideoView;
import com.pelnoren.chunk.app.widget.recycler.GridDecoration;
import com.pelnoren.chunk.controller.presenter.home.MoodHomePresenter;
import com.pelnoren.chunk.model.home.mood.MoodHomeBannerEntity;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsEntity;
import com.pelnoren.party.R;

import java.util.List;

public class MoodHomeAdapter extends MoodAdapter{

    public static final int TYPE_BANNER = 1;// 首页view类型
    public static final int TYPE_TOPIC_SQUARE = 2;// 首页view类型
    public final static int TYPE_NORMAL = 0;// 视频数据类型

    private MoodHomeBannerEntity mMoodHomeBannerEntity;// 首页Banner数据
    private MoodHomeTopicsEntity mMoodHomeTopicsEntity;// 首页Topic数据
    /**
     * Stays -1 while the current list has no topic-square item.
     */
    public int mTopicsPosition = -1;// 话题广场view位置
    /**
     * Spacing for the topic grid, 10 dp converted to pixels once for the class.
     */
    private static final int TopicSquareDecorate = DipPxConversion.dip2px(10.0F);


    public MoodHomeAdapter(Activity activity, RecyclerView recyclerView, MoodHomePresenter presenter, MoodVideoView.GiftTrackActionListener trackActionListener) {
        super(activity,recyclerView,presenter,trackActionListener);
    }

    public void setMoodHomeBannerEntity(MoodHomeBannerEntity entity) {
        this.mMoodHomeBannerEntity = entity;
    }

    public void setMoodHomeTopicsEntity(MoodHomeTopicsEntity entity) {
        this.mMoodHomeTopicsEntity = entity;
    }


    @Override
    public void setListData(List<MoodHomeInfo> listData) {
        super.setListData(listData);
        // The list was just replaced, so indexes shift and the topic row must be found again.
        findTopicsPosition();
    }

    @Override
    public void addListData(List<MoodHomeInfo> listData) {
        super.addListData(listData);
        findTopicsPosition();
    }

    /**
     * Any view type other than 1 or 2, including TYPE_NORMAL, gets the ordinary mood content
     * layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == TYPE_BANNER){
            View itemView = LayoutInflater.from(mContext.get()).inflate(R.layout.item_home_mood_banner_view, parent, false);
            return new BannerHolder(itemView);
        }else if(viewType == TYPE_TOPIC_SQUARE){
            View itemView = LayoutInflater.from(mContext.get()).inflate(R.layout.item_home_mood_topic_square_view, parent, false);
            return new TopicSquareHolder(itemView);
        }else {
            View itemView = LayoutInflater.from(mContext.get()).inflate(R.layout.item_mood_content, parent, false);
            return new MoodHolder(itemView);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The parent binds first, then the two home-only holders get their separately stored data.
        super.onBindViewHolder(holder,position);
        if(holder instanceof BannerHolder){
            ((BannerHolder) holder).onBindUI(mMoodHomeBannerEntity);
        }else if(holder instanceof TopicSquareHolder){
            // Records where the topic row actually bound, which can differ from the scanned value
            // if items move between scans.
            mTopicsPosition = position;
            ((TopicSquareHolder) holder).onBindUI(mMoodHomeTopicsEntity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from each item, so the row kind is decided by the data.
        return listData.get(position).getItemType();
    }


    /* **********************************************首页的项数据holder********************************************
     * **********************************************首页的项数据holder********************************************
     * **********************************************首页的项数据holder******************************************** */
    private class BannerHolder extends RecyclerView.ViewHolder {

        /**
         * Shows a loading layout until banner data arrives and the banner has had time to lay out.
         */
        private final BannerView itemHomeMoodBannerLlBannerView;// banner
        private final View loadingView; // 加载刷新布局
        protected  HomeBannerAdapter mHomeBannerAdapter;

        public BannerHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loadingView);
            itemHomeMoodBannerLlBannerView = (BannerView) itemView.findViewById(R.id.itemHomeMoodBannerLlBannerView);

            // Starts visible so an empty banner row shows loading rather than blank space.
            loadingView.setVisibility(View.VISIBLE);
        }

        public void onBindUI(MoodHomeBannerEntity entity) {
            if(entity != null){

                // A new banner adapter is built on every bind; the cast needs the context to be a
                // FragmentActivity, or it throws ClassCastException.
                mHomeBannerAdapter = new HomeBannerAdapter(((FragmentActivity)mContext.get()).getSupportFragmentManager(),itemHomeMoodBannerLlBannerView);

                itemHomeMoodBannerLlBannerView.setAdapter(mHomeBannerAdapter);

                mHomeBannerAdapter.setData(entity.getList());

                // After 250 ms the loading cover goes away and auto scroll starts with the
                // arguments 3000 and 0.
                loadingView.postDelayed(()->{
                    loadingView.setVisibility(View.GONE);
                    itemHomeMoodBannerLlBannerView.startAutoScroll(3000, 0);
                },250L);
            }else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Shows the topic list in a nested RecyclerView with a "more" link; both forward user actions
     * to the presenter.
     */
    private class TopicSquareHolder extends RecyclerView.ViewHolder {

        private final BaseTextView mBaseTextView;
        private final RecyclerView mRecyclerView;

        protected HomeMoodTopicSquareAdapter mHomeMoodTopicSquareAdapter;

        public TopicSquareHolder(View itemView) {
            super(itemView);
            mBaseTextView = (BaseTextView) itemView.findViewById(R.id.itemHomeMoodTopicViewMore);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.itemHomeMoodTopicViewRecycler);
        }

        public void onBindUI(MoodHomeTopicsEntity entity) {
            // Set on every bind, even with no data, so "more" works before topics load.
            mBaseTextView.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    if(presenter != null)
                        presenter.homeMoodTabViewMore();
                }
            });
            // A missing entity or list leaves whatever adapter the nested list already had.
            if(entity != null && entity.getList() != null){
                mHomeMoodTopicSquareAdapter = new HomeMoodTopicSquareAdapter();

                mHomeMoodTopicSquareAdapter.setOnHomeMoodTopicItemListener((topicId, topicTitle) -> {
                    if(presenter != null)
                        presenter.homeMoodTopicsToDetail(topicId,topicTitle);
                });

                mHomeMoodTopicSquareAdapter.setData(entity.getList());

                // The holder is reused across binds, so this check keeps a second decoration from
                // stacking extra spacing.
                if(mRecyclerView.getItemDecorationCount() == 0){
                    mRecyclerView.addItemDecoration(new GridDecoration(TopicSquareDecorate, 0,false,1));
                }
                mRecyclerView.setAdapter(mHomeMoodTopicSquareAdapter);
            }
        }
    }

    public int getTopicsPosition() {
        return mTopicsPosition;
    }

    /**
     * Takes the first topic-square item only. For types [0, 1, 2, 0, 2] the result is 2; for an
     * empty list or no match it stays -1.
     */
    private void findTopicsPosition() {
        mTopicsPosition = -1;
        if(listData.size() == 0){
            return;
        }
        int size = listData.size();
        for (int i = 0; i < size; i++) {
            if(listData.get(i).getItemType() == TYPE_TOPIC_SQUARE){
                mTopicsPosition = i;
                break;
            }
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it reach the adapter without a
     * notify.
     */
    public List<MoodHomeInfo> getCurrentData() {
        return listData;
    }
}
