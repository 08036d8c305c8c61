/*
 * Feeds a RecyclerView with up to four photo thumbnails of one user. setData copies the leading
 * photos, stores the host prefix and user id shared by every row, then calls notify with the
 * previous count. onBindViewHolder hands these values and the click listener to the holder for
 * each row.
 */
package com.pelnoren.chunk.controller.adapter.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.room.PhotosEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class FollowV2ViewHolderAdapter extends BaseRecyclerViewAdapter<FollowV2ViewHolderAdapterHolder> {

    private final ArrayList<PhotosEntity> photosEntities = new ArrayList<>();
    private final DisplayImageOptions mDisplayImageOptions;
    private final OnBaseClickListener mOnBaseClickListener;

    private String photosHost;
    private int userId;

    public FollowV2ViewHolderAdapter(OnBaseClickListener listener, DisplayImageOptions options) {
        this.mOnBaseClickListener = listener;
        this.mDisplayImageOptions = options;
    }

    @Override
    public FollowV2ViewHolderAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowV2ViewHolderAdapterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_v2_view_holder_adapter_item_layout, parent, false), this.mDisplayImageOptions);
    }

    @Override
    public void onBindViewHolder(FollowV2ViewHolderAdapterHolder holder, int position) {
        holder.onBind(photosHost, photosEntities.get(position), userId, mOnBaseClickListener);
    }

    @Override
    public int getItemCount() {
        return photosEntities.size();
    }

    public void setData(String photosHost, int userId, ArrayList<PhotosEntity> photosEntities) {
        // The old count is read before the list is cleared, and notify gets it after the new items
        // are in place.
        int itemCount = getItemCount();

        this.photosEntities.clear();

        for (int i = 0; i < photosEntities.size(); i++) {
            this.photosEntities.add(photosEntities.get(i));

            // The check follows the add, so indices 0 to 3 are copied and the loop stops after the
            // fourth; 10 photos give 4 rows and 2 photos give 2.
            if (i >= 3) {
                break;
            }
        }

        this.photosHost = photosHost;
        this.userId = userId;

        notify(itemCount);
    }
}
