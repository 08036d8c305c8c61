/*
 * Lists recommended items as fixed-size cards, each with an icon and a localized name, and turns a
 * tap into a callback carrying that item's link and banner id. The host sets the card width, the
 * data and the listener. Cards are sized when created and resized on binding if the width has
 * changed. One shared click handler learns which item was tapped from two view tags written during
 * binding.
 */
package com.pelnoren.chunk.controller.fragment.homepage.profile.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.guess.BannerPlayItem;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class UserProfileRecommendAdapter extends BaseRecyclerViewAdapter<UserProfileRecommendAdapter.RecommendViewHolder> {

    /**
     * Starts at 0, so cards created before setItemWidth is called get zero width until they are
     * rebound with a real value.
     */
    private int itemWidth = 0;
    private final List<BannerPlayItem> mDataList = new ArrayList<>();
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.default_load)
            .setDuplicateLoadUriToDisplay(false)
            .build();

    /**
     * Example: changing the width from 0 to 300 with 5 items rebinds positions 0 to 4, and
     * bindData applies 300 to each card; passing the same value again does nothing.
     */
    public void setItemWidth(int itemWidth) {
        if (this.itemWidth != itemWidth) {
            this.itemWidth = itemWidth;
            int itemCount = getItemCount();
            if (itemCount > 0) {
                notifyItemRangeChanged(0, itemCount);
            }
        }
    }

    @NonNull
    @Override
    public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_profile_recommend_layout,
                parent, false);
        // Width comes from the adapter, and height is fixed at 80 dp in pixels, replacing what the
        // layout file declares.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = DipPxConversion.dip2px(80);
        view.setLayoutParams(layoutParams);
        return new RecommendViewHolder(view, mOptions, mOnBaseClickListener);
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {
        holder.bindData(itemWidth, mDataList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only taps on the card root are handled; tag_0 holds the link and tag_1 the banner
            // id, both set in bindData.
            if (v.getId() == R.id.myProfileRecommendRoot) {
                Object tag = v.getTag(R.id.tag_0);
                Object tag2 = v.getTag(R.id.tag_1);
                IUserProfileRecommendListener listener = mUserProfileRecommendListener;
                if (listener != null) {
                    listener.itemClick((String) tag, (Integer) tag2);
                }
            }
        }
    };

    /**
     * Keeps the tags on its root current so the shared handler can tell cards apart.
     */
    public static class RecommendViewHolder extends RecyclerView.ViewHolder {

        private final View myProfileRecommendRoot;
        private final CircleImageView myProfileRecommendIcon;
        private final BaseTextView myProfileRecommendTxt;
        private final DisplayImageOptions mOptions;

        public RecommendViewHolder(@NonNull View itemView, @NonNull DisplayImageOptions displayImageOptions, @NonNull OnBaseClickListener mOnBaseClickListener) {
            super(itemView);
            mOptions = displayImageOptions;
            myProfileRecommendRoot = itemView.findViewById(R.id.myProfileRecommendRoot);
            myProfileRecommendIcon = itemView.findViewById(R.id.myProfileRecommendIcon);
            myProfileRecommendTxt = itemView.findViewById(R.id.myProfileRecommendTxt);
            myProfileRecommendRoot.setOnClickListener(mOnBaseClickListener);
        }

        public void bindData(int itemWidth, BannerPlayItem item) {
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // A recycled holder may carry an older width, so the width is corrected and a layout
            // pass requested only when it differs.
            if (layoutParams != null && layoutParams.width != itemWidth) {
                layoutParams.width = itemWidth;
                itemView.requestLayout();
            }
            // A null item only gets its width updated.
            if (item != null) {
                ImageLoader.ins().displayImage(item.getIcon(), myProfileRecommendIcon, mOptions);
                myProfileRecommendTxt.setText(LangManager.instance().findValidText(item.getName()));
                myProfileRecommendRoot.setTag(R.id.tag_0, item.getLink());
                myProfileRecommendRoot.setTag(R.id.tag_1, item.getBannerId());
            }
        }
    }

    /**
     * Read at click time, so a listener set after binding still gets the next tap; with null, taps
     * are dropped.
     */
    private IUserProfileRecommendListener mUserProfileRecommendListener;

    public void setUserProfileRecommendListener(IUserProfileRecommendListener listener) {
        this.mUserProfileRecommendListener = listener;
    }

    public interface IUserProfileRecommendListener {
        void itemClick(String link, int bannerId);
    }

    /**
     * Replaces the whole list with the given items; the size before clearing is passed to notify.
     */
    public void setData(ArrayList<BannerPlayItem> situationItems) {
        int oldSize = getItemCount();
        boolean notifyChanged = false;
        // Example: 3 old items and a null or empty argument still clear and notify with 3, while
        // an empty old list and an empty new one skip notification.
        if (!mDataList.isEmpty()) {
            mDataList.clear();
            notifyChanged = true;
        }
        if (!CollectionUtils.isEmpty(situationItems)) {
            mDataList.addAll(situationItems);
            notifyChanged = true;
        }
        if (notifyChanged) {
            notify(oldSize);
        }
    }
}
